/*
 * Opens the help screen for the catalog, unless the catalog is in search mode, in which case it
 * queues "goBackFromSearch" and starts that queue instead. On the help path, it first sends a
 * click event through the EasyTracker analytics instance for the catalog's context, then starts
 * the CatalogImageHelp activity from that same context.
 */
package obrano.maisonsdumonde.catalog.actions;

import android.content.Intent;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.List;
import java.util.Map;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.eventHandlerPack.QueueHandler;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalogues.CatalogImageHelp;

public class HelpAction extends AbstractAction {

	private static final String TAG = "HelpAction";

	public HelpAction(AbstractContainer caller,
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

		
		// The target must be a Catalog; it supplies both the search flag and the Android context
		// used below.
		Catalog target = (Catalog) getTargetObject();

		
		
		// Search takes priority: no analytics event is sent and no help screen opens while
		// searching.
		if(target.getIsInSearch()){
			
			QueueHandler mainQue = QueueHandler.addQueue(null,false, null, null, false);
			
			List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromSearch", null, null, target.getInternalId(), "goBackFromSearch", false, paramsObject);
			
			
			for(AbstractAction abstractAction : actions){
				
				mainQue.addItemToQueue(abstractAction);
			}
			
			
			
			mainQue.startQueue();
		}else{
			
		    EasyTracker easyTracker = EasyTracker.getInstance(target.getContext());
		    
		    // The event is built with MapBuilder.createEvent and sent before the activity starts,
		    // so it is recorded even if starting the activity fails.
		    easyTracker.send(MapBuilder
		        .createEvent(
		        		"obrano.maisondumonde.catalog.CatalogActivity",   // Event category
		            "click",        // Event action
		            "Launch Help",     // Event label
		            (long) 15)            // Event value
		        .build());
			
			// launch CatalogImageHelp intent from here
			Intent intent = new Intent(target.getContext(), CatalogImageHelp.class);
			// The help activity is started from the catalog's own context rather than from a new
			// task.
			target.getContext().startActivity(intent);
		}
		
		
	}

}
