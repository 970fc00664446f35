/*
 * Chooses how to move the catalog forward one page from its current display mode, and runs the
 * move as a queue of actions looked up by name. It casts the target to a Catalog and tests its
 * mode flags in a fixed order: 3D, zoom, summary, search, diaporama, favorites, then a default.
 * For the first flag that is set, it asks the ActionManager singleton for named actions bound to
 * the catalog's internal id, adds each returned action to a QueueHandler, and starts that queue.
 * In the 3D, zoom and summary branches, a step that leaves the mode, then "doNothing", then
 * "nextPage" are queued in that order.
 */
package obrano.maisonsdumonde.catalog.actions;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.eventHandlerPack.QueueHandler;
import obrano.maisonsdumonde.catalog.objects.Catalog;

public class GoToNextPageAction extends AbstractAction {

	private static final String TAG = "GoToNextPageAction";

	public GoToNextPageAction(AbstractContainer caller,
			AbstractContainer initiator,
			Object targetObject,
			Boolean usesWait,
			Map<String,String> paramsObject) {

		
		super(caller, initiator, targetObject, usesWait, paramsObject);
		
		
		
	}

	@Override
	protected void endAction() {
		
		

	}

	@Override
	public void startAction() {

		// The cast requires the target object to be a Catalog; any other type throws
		// ClassCastException before a queue is obtained.
		Catalog target = (Catalog) getTargetObject();
		
		
    	// Only the first true flag is acted on, so a catalog flagged as both zoomed and in summary
    	// takes the zoom branch alone.
    	if(target.getIsIn3DMode()){
    		
    		// Every branch gets its queue with the same fixed arguments and adds all its actions
    		// before startQueue is called.
    		QueueHandler mainQue = QueueHandler.addQueue(null,false, null, null, false);
    		
    		
    		// The action name is passed twice, along with this catalog's internal id, and the
    		// paramsObject given to the constructor is forwarded unchanged.
    		List<AbstractAction> actions = ActionManager.getInstance().getAction("flip3D", null, null, target.getInternalId(), "flip3D", false, paramsObject);
    		
    		
    		// An empty list adds nothing here, and the later lookups and startQueue still run.
    		for (Iterator<AbstractAction> it = actions.iterator(); it.hasNext(); ) {
					
				AbstractAction abstractAction = it.next();

				mainQue.addItemToQueue(abstractAction);
				
			}
    		
    		
    		actions = ActionManager.getInstance().getAction("doNothing", null, null, target.getInternalId(), "doNothing", false, paramsObject);
    		
    		
    		for (Iterator<AbstractAction> it = actions.iterator(); it.hasNext(); ) {
    			
    			AbstractAction abstractAction = it.next();
    			
    			mainQue.addItemToQueue(abstractAction);
    			
    		}
    		
    		
    		
    		// Only the page-turn lookup passes the initiator, cast to AbstractContainer, as its
    		// third argument; the earlier lookups pass null there.
    		actions = ActionManager.getInstance().getAction("nextPage", null, (AbstractContainer) getInitiatorObject(), target.getInternalId(), "nextPage", false, paramsObject);
    		
    		
    		for (Iterator<AbstractAction> it = actions.iterator(); it.hasNext(); ) {
    			
    			AbstractAction abstractAction = it.next();
    			
    			mainQue.addItemToQueue(abstractAction);
    			
    		}
    		
    		
    		// The queue now holds the flip, doNothing and nextPage actions in the order they were
    		// added.
    		mainQue.startQueue();
    		
    		
    	}else if(target.getIsInZoomMode()){
    		
    		
    		QueueHandler mainQue = QueueHandler.addQueue(null,false, null, null, false);
    		
    		
    		// In zoom mode, "zoomPageEnd" takes the place of the 3D flip as the first step; the
    		// rest of the sequence matches the 3D branch.
    		List<AbstractAction> actions = ActionManager.getInstance().getAction("zoomPageEnd", null, null, target.getInternalId(), "zoomPageEnd", false, paramsObject);
    		
    		
    		for (Iterator<AbstractAction> it = actions.iterator(); it.hasNext(); ) {
    			
    			AbstractAction abstractAction = it.next();
    			
    			mainQue.addItemToQueue(abstractAction);
    			
    		}
    		
    		
    		actions = ActionManager.getInstance().getAction("doNothing", null, null, target.getInternalId(), "doNothing", false, paramsObject);
    		
    		
    		for (Iterator<AbstractAction> it = actions.iterator(); it.hasNext(); ) {
    			
    			AbstractAction abstractAction = it.next();
    			
    			mainQue.addItemToQueue(abstractAction);
    			
    		}
    		
    		
    		
    		actions = ActionManager.getInstance().getAction("nextPage", null, (AbstractContainer) getInitiatorObject(), target.getInternalId(), "nextPage", false, paramsObject);
    		
    		
    		for (Iterator<AbstractAction> it = actions.iterator(); it.hasNext(); ) {
    			
    			AbstractAction abstractAction = it.next();
    			
    			mainQue.addItemToQueue(abstractAction);
    			
    		}
    		
    		
    		mainQue.startQueue();
    		
    		
    				
    	}else if(target.getIsInSummary()){

    		QueueHandler mainQue = QueueHandler.addQueue(null,false, null, null, false);
    		
    		
    		// In summary mode, the first queued step is "goToSummary", followed by the same
    		// doNothing and nextPage lookups.
    		List<AbstractAction> actions = ActionManager.getInstance().getAction("goToSummary", null, null, target.getInternalId(), "goToSummary", false, paramsObject);
    		
    		
    		for (Iterator<AbstractAction> it = actions.iterator(); it.hasNext(); ) {
    			
    			AbstractAction abstractAction = it.next();
    			
    			mainQue.addItemToQueue(abstractAction);
    			
    		}
    		
    		
    		actions = ActionManager.getInstance().getAction("doNothing", null, null, target.getInternalId(), "doNothing", false, paramsObject);
    		
    		
    		for (Iterator<AbstractAction> it = actions.iterator(); it.hasNext(); ) {
    			
    			AbstractAction abstractAction = it.next();
    			
    			mainQue.addItemToQueue(abstractAction);
    			
    		}
    		
    		
    		
    		actions = ActionManager.getInstance().getAction("nextPage", null, (AbstractContainer) getInitiatorObject(), target.getInternalId(), "nextPage", false, paramsObject);
    		
    		
    		for (Iterator<AbstractAction> it = actions.iterator(); it.hasNext(); ) {
    			
    			AbstractAction abstractAction = it.next();
    			
    			mainQue.addItemToQueue(abstractAction);
    			
    		}
    		
    		
    		mainQue.startQueue();
    		
    		
    	}else if(target.getIsInSearch()){
    		
    		
    		QueueHandler mainQue = QueueHandler.addQueue(null,false, null, null, false);
    		
    		// In search mode no page is turned; only "goBackFromSearch" is queued.
    		List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromSearch", null, null, target.getInternalId(), "goBackFromSearch", false, paramsObject);
    		
    		
    		for(AbstractAction abstractAction : actions){
    			
    			mainQue.addItemToQueue(abstractAction);
    		}
    		
    		
    		
    		mainQue.startQueue();
    		
    	}else if(target.getIsInDiapoMode()){
    		
    		
    		QueueHandler mainQue = QueueHandler.addQueue(null,false, null, null, false);
    		
    		// Diaporama mode moves forward through the "nextPager" actions, queued as a single
    		// step.
    		List<AbstractAction> actions = ActionManager.getInstance().getAction("nextPager", null, null, target.getInternalId(), "nextPager", false, paramsObject);
    		
    		
    		for(AbstractAction abstractAction : actions){
    			
    			mainQue.addItemToQueue(abstractAction);
    		}
    		
    		
    		
    		mainQue.startQueue();
    		
    	}else if(target.getIsInFavoritesList()){
    		

    		QueueHandler mainQue = QueueHandler.addQueue(null,false, null, null, false);
    		
    		// The favorites list uses the same "nextPager" lookup as diaporama mode.
    		List<AbstractAction> actions = ActionManager.getInstance().getAction("nextPager", null, null, target.getInternalId(), "nextPager", false, paramsObject);
    		
    		
    		for(AbstractAction abstractAction : actions){
    			
    			mainQue.addItemToQueue(abstractAction);
    		}
    		
    		
    		
    		mainQue.startQueue();
    		
    	}else if(!target.getIsInDiapoMode()){
    		
    		
    		QueueHandler mainQue = QueueHandler.addQueue(null,false, null, null, false);
    		
    		
    		// The default turn queues "nextPage" alone and passes null rather than the initiator.
    		List<AbstractAction> actions = ActionManager.getInstance().getAction("nextPage", null, null, target.getInternalId(), "nextPage", false, paramsObject);
    		

    		for(AbstractAction abstractAction : actions){
    			
    			mainQue.addItemToQueue(abstractAction);
    		}
    		
    		
    		mainQue.startQueue();
    		
    	}

	}

}
