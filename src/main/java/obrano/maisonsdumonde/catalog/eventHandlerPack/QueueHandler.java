/*
 * Runs a list of IQueueable items either one after another or all at once, then invokes an
 * optional callback. The queue registers a handler on its own generated id whose listener is
 * queueListener. Each item receives that id through setQueueId, and a dispatch of the id marks the
 * running item as finished and starts the next. A QueueHandler is itself IQueueable, so queues can
 * nest: on ending, callQueue dispatches the parent's id.
 */
package obrano.maisonsdumonde.catalog.eventHandlerPack;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obrano.maisonsdumonde.catalog.actions.AbstractAction;

public class QueueHandler implements IQueueable{
	
private static final String TAG = "QueueHandler";
	private static int inc = 0;
	
	private ArrayList items = new ArrayList();
	private String internalId = null;
	private Boolean isPaused = false;
	/**
	 * True while a started item has not signalled back; resumeQueue checks it so that a second
	 * item is not started.
	 */
	private Boolean hasObjectRunning = false;
	private Boolean initialized = false;
	Method queueListener = null;
	private Boolean executeAll;
	
	
	private Method callBackFunction;
	Object returnObject;
	
	private String queueId;
	
	public QueueHandler(ArrayList queueItems, Boolean autoStartQueue, Method returnFunction, Object returnObj,  Boolean queueExecuteAll){
			
		items        = queueItems;
		executeAll   = queueExecuteAll;
		callBackFunction = returnFunction;
		internalId   = "queue" + inc;
		inc++;
		returnObject = returnObj;
		
			if(autoStartQueue && queueItems.size()>0){
		// initQueue
				
				// setupListener
			try {
				Class<QueueHandler> c = QueueHandler.class;
				Class[] paramTypes = {Map.class};
				// Found by reflection so that it can be registered as a listener; it must keep
				// this name and a single Map parameter.
				queueListener = c.getDeclaredMethod("queueListener", paramTypes);
			} catch (SecurityException e) {e.printStackTrace();
			} catch (NoSuchMethodException e) {e.printStackTrace();}
				
				// Registers trigger internalId, invoked on this queue, with no target, not native,
				// unlimited repeats, and no delay or cooldown.
				EventHandler.addHandler(internalId, queueListener, this, null, false, 0, 0, 0);
				initialized = true;
				// set is paused
				isPaused = false;
				// launchQueue
				startQueue();
			}
	}
	
	public static QueueHandler addQueue(ArrayList queueItems, Boolean autoStartQueue, Method returnFunction, Object returnObj, Boolean queueExecuteAll){
		
		return new QueueHandler(queueItems, autoStartQueue, returnFunction, returnObj, queueExecuteAll);
	}
	
		public void queueListener(Map<String, String> params){
		
		// Any dispatch of the queue's id lands here: the running item is done, so the next one
		// starts unless the queue is paused.
		hasObjectRunning = false;
		
		if(!isPaused){
			startQueue();
		}
	}
		
		@Override
		public void initObject(){
			
			// Used when nested: the parent sets queueId first, so a queue never given one cannot
			// run as an item.
			if(queueId != null){
				startQueue();
			}else{
				throw new Error(" Cannot start a queue without a Valid queueId");
			}
		}
		
		public void startQueue(){
			if(!initialized){
				initialized = true;
				// setupListener
				try {
					Class<QueueHandler> c = QueueHandler.class;
					Class[] paramTypes = {Map.class};
					queueListener = c.getDeclaredMethod("queueListener", paramTypes);
				} catch (SecurityException e) {e.printStackTrace();
				} catch (NoSuchMethodException e) {e.printStackTrace();}
					
					EventHandler.addHandler(internalId, queueListener, this, null, false, 0, 0, 0);
					// set is paused
					isPaused = false;
			}
			
			if(!isPaused){
				// All items start together and the queue ends immediately, without waiting for
				// them to signal back.
				if(executeAll){
					for (int i = 0; i < items.size(); i++) {
						IQueueable item = (IQueueable)items.get(i);
						item.setQueueId(internalId);
						item.initObject();
					}
					this.endQueue();
					callQueue();
				}else{
					if(items != null && items.size() > 0){
						IQueueable item = (IQueueable)items.get(0);
						// Items are removed as they start, so a finished queue has an empty list
						// and cannot be replayed.
						items.remove(0);
						item.setQueueId(internalId);
						item.initObject();
						hasObjectRunning = true;
					}else{
						this.endQueue();
						this.callQueue();
					}
				}
				
			}
		}
		
		public void pauseQueue(){
			if(!isPaused){
				// Pausing does not stop the running item; it only keeps queueListener from
				// starting the next one.
				isPaused = true;
			}
		}
		
		public void resumeQueue(){
			if(isPaused){
				isPaused = false;
				// If an item is still running, its completion resumes the sequence instead.
				if(!hasObjectRunning){
					this.startQueue();
				}
			}
		}
		
		private void getNewId(){
			if(internalId == null){
				internalId = "queue"+inc;
				inc++;
			}
		}
		
		public void addItemToQueue(AbstractAction newItem){
			((AbstractAction) newItem).setQueueId(this.internalId);
			if(items == null){
			items = new ArrayList();
			}
			items.add(newItem);
		}
		
		public void endQueue(){
			
			if(callBackFunction != null){
				try{
					callBackFunction.invoke(returnObject);
				}catch(IllegalArgumentException err){
					err.printStackTrace();
				}catch(IllegalAccessException e){
					e.printStackTrace();
				}catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				
			}
			
			try {
				Class<QueueHandler> c = QueueHandler.class;
				Class[] paramTypes = {Map.class};
				queueListener = c.getDeclaredMethod("queueListener", paramTypes);
			} catch (SecurityException e) {e.printStackTrace();
			} catch (NoSuchMethodException e) {e.printStackTrace();}
			
			
			// Removes every handler with this trigger and listener, so later dispatches of the id
			// do nothing.
			EventHandler.removeHandler(internalId, queueListener, null, null);
		}

		@Override
		public void setQueueId(String newQueueId) {
			queueId = newQueueId;
		}

		@Override
		public void callQueue() {
			// A top-level queue has no queueId and dispatches nothing; a nested one signals its
			// parent with null parameters and no target filter.
			if(queueId != null){
				Map<String, String> empty = new HashMap<String, String>();
				empty.put("justForTest", "justForTest");
				EventHandler.dispatch(queueId,null,null);
			}
		}
		
}
