/*
 * Represents one subscription: a trigger name, a reflected listener method, the object it is
 * invoked on, and an optional target container, with repeat, delay and cooldown limits. The
 * constructor registers the handler at once with one shared EventHandlerCore. The core's static
 * dispatch finds matching handlers and calls doAction, which applies the cooldown and delay,
 * invokes the listener with the event's string parameters, and counts down repeats.
 */
package obrano.maisonsdumonde.catalog.eventHandlerPack;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;

public class EventHandler {

	/**
	 * One core serves every handler, so registration, removal and the lookup indexes all live in
	 * this single instance.
	 */
	private static EventHandlerCore eventCore = new EventHandlerCore();
	private static int inc = 0;
	
	private int internalId = 0;
	private String  eventTriggerName;
	private Method  eventListener;
	private Object  eventTrigger;
	private Object  eventTarget;
	private Boolean eventIsNative;
	/**
	 * A value of zero or less allows unlimited calls; a positive count is decremented on each
	 * call.
	 */
	private int     eventRepeat;
	private int 	eventDelay;
	private int     eventCoolDown;
	
	/**
	 * Time in ms of the last invocation; 0 means never called, which skips the cooldown check.
	 */
	private long    lastCall = 0;
	
	public EventHandler(String      newEventName, 
						Method      newListener, 
						Object      trigger, 
						Object      newTarget,
						Boolean	    isNative,
						int         newRepeat,
						int		    newDelay,
						int         newCoolDown){


			eventTriggerName    = newEventName;
			eventListener       = newListener;
			eventTrigger        = trigger;
			// A non-null target must be an AbstractContainer or this cast throws; a null target
			// passes through.
			eventTarget         = (AbstractContainer)newTarget;
			eventIsNative       = isNative;
			eventRepeat         = newRepeat;
			eventDelay          = newDelay;
			eventCoolDown       = newCoolDown;
			internalId          = inc;
			inc++;
			
			//I send myself to Core
			eventCore.registerHandler(this);
	
		}


	public static EventHandler addHandler(String       newEventName, 
										  Method       newListener, 
										  Object       trigger, 
						                  Object       newTarget,
										  Boolean	   isFlashNative,
										  int          newRepeat,		
										  int		   newDelay,
										  int          newCoolDown){
			EventHandler newHandler = new EventHandler(newEventName, newListener, trigger, newTarget, isFlashNative, newRepeat, newDelay, newCoolDown);
			return newHandler;
	}
	
	public static void dispatch(String eventTrigger, Map<String, String> params, Object target){
		EventHandlerCore.dispatch(eventTrigger, params, target);
	}
	
	public static void removeHandler(String handlerTriggerName, Method targetListener, Object targetObject, EventHandler handler){
		eventCore.removeHandler(handlerTriggerName, targetListener, targetObject, handler);
	}
	
	
	// Called from core
	public void doAction(Map<String, String> params){
		long callTime = 0;
		long endTime = 0;
		boolean callNow = false;
		
		
		// Fires when there is no cooldown, on the first call, or once the cooldown has passed;
		// with cooldown 500 and lastCall 1000 it fires at 1500 or later.
		if(eventCoolDown <= 0 || lastCall == 0 || (lastCall + eventCoolDown) <= System.currentTimeMillis() ){
			
			callNow = true;
		}
		
		
			if(callNow){
				if(eventDelay > 0){
					callTime = System.currentTimeMillis();
					endTime  = callTime + eventDelay;
					
					// Spins on the clock until the delay has passed, blocking the dispatching
					// thread before the listener runs.
					while(System.currentTimeMillis() <= endTime){
						
					}
					
					this.callListenerFunction(params);
					
				}else{
					this.callListenerFunction(params);
				}
			}
	}
	
	//Called from doAction()
	private void callListenerFunction(Map<String, String> params){
		// With no invocation object nothing runs, and neither the cooldown stamp nor the repeat
		// count changes.
		if(eventTrigger!=null){
			lastCall = System.currentTimeMillis();
			
			
			try{ // Call invoke
				// The listener must take a single Map argument; invocation failures are only
				// printed and still count as a call for repeats.
				eventListener.invoke(eventTrigger, params);
				
			}catch(IllegalArgumentException err){
				err.printStackTrace();
			}catch(IllegalAccessException e){
				e.printStackTrace();
			}catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		
			//If the repeat is active decrements .Autoclear if needed
			if(eventRepeat>0){
				eventRepeat--;
				// With repeat 2, the second call brings the count to 0 and the handler removes
				// itself from the core.
				if(eventRepeat==0){
					removeHandler(null, null, null , this);
				}
			}
		}
	}
	
	public String getEventTrigger(){return eventTriggerName;}
	public Method getListener(){return eventListener;}
	public Object getTarget(){return eventTarget;}
	public Boolean getIsNative(){return eventIsNative;}
	public int  getRepeat(){return eventRepeat;}
	public int  getDelay(){return eventDelay;}
	public int  getCoolDown(){return eventCoolDown;}
	
	@Override
	public String toString(){
		return "EventHandler" + internalId;
	}


}    //class EventHandler
