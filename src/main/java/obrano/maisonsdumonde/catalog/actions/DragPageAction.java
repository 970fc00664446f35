/*
 * Handles one step of a horizontal page drag in a catalog. It shifts the on-screen layout of the
 * current page and of its next and previous pages by the "move_distance" parameter. If the catalog
 * is in search, it instead clears the shared gesture state in EventHandlerCore and runs the
 * "goBackFromSearch" actions on a new queue. In landscape with a page0 configured, it hides page0
 * during the drag; DragPageEndAction shows it again only when on page 0.
 */
package obrano.maisonsdumonde.catalog.actions;

import android.content.res.Configuration;
import android.view.View;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.eventHandlerPack.EventHandlerCore;
import obrano.maisonsdumonde.catalog.eventHandlerPack.QueueHandler;
import obrano.maisonsdumonde.catalog.managers.ScopingManager;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.Page;
import obrano.maisonsdumonde.catalog.objects.Page0;

public class DragPageAction extends AbstractAction {

	private static final String TAG = "DragPageAction"; 
	
	/**
	 * The action's move_distance.
	 */
	int move_distance;
	
		
	/**
	 * The class constructor
	 */	
	public DragPageAction(AbstractContainer caller, AbstractContainer initiator, Object target, Boolean confirmation, Map<String, String> params) {
		super(caller, initiator, target, confirmation, params);
	}
	
	
	/**
	 * Starts the action immediately.<br>
	 * Moves the current, next and previous pages by move_distance, or leaves the search when the catalog is in search.
	 */	
	@Override
	public void startAction() {		
		// Parsed before the search check, so a bad value fails even in search mode.
		move_distance = Integer.parseInt(paramsObject.get("move_distance"));
		
		Catalog target = (Catalog)getTargetObject();
		if(target.getIsInSearch()){
			// Clears the static gesture fields (mode, accumulated distances and differences)
			// before leaving search.
			EventHandlerCore.mode = EventHandlerCore.NONE;
			EventHandlerCore.difScroll = new Vector<>(0);
			EventHandlerCore.move_distance = 0;
			EventHandlerCore.move_distance_y = 0;
			EventHandlerCore.total_move_on_y = 0;
			EventHandlerCore.difX = 0;
			EventHandlerCore.difY = 0;
			//run the go back from search actions on a new queue
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
			List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromSearch", null, null, target.getInternalId(), "goBackFromSearch", false, paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}
			mainQue.startQueue();
		}else{
			//prev, next, current
			int auxPos;
			
			int current_page = target.getCurrentPage();
			// The page index doubles as the child index, so pages are the catalog's first
			// children.
			Page currentPage = (Page) target.getChildAt(current_page);	
			
			auxPos = (int)currentPage.getXPos() + move_distance;
	    	// Only the layout moves; the stored x is not set here. DragPageEndAction takes stored
	    	// x plus move_distance as the dragged position, so move_distance is an offset from the
	    	// stored x.
	    	currentPage.layout(auxPos, (int)currentPage.getYPos(), (int)currentPage.getObjectWidth() + auxPos, (int)(currentPage.getYPos() + currentPage.getObjectHeight()));
			
	    	// A next page exists only when the current page is not the last; with 10 pages, page 9
	    	// has none.
	    	if(current_page < target.getPages().size()-1){
	    		Page nextPage = (Page) target.getChildAt(current_page+1);    	
	    		auxPos =  (int)nextPage.getXPos() + move_distance; 
	    		nextPage.layout(auxPos, (int)nextPage.getYPos(), (int)(auxPos + nextPage.getObjectWidth()), (int)(nextPage.getYPos() + nextPage.getObjectHeight()));
	    	}
			
	    	// Page 0 has no previous page.
	    	if(current_page != 0){
	    		Page prevPage = (Page) target.getChildAt(current_page-1);   	    	
		    	auxPos = (int)prevPage.getXPos() + move_distance;
		    	prevPage.layout(auxPos, (int)prevPage.getYPos(), (int)(auxPos + prevPage.getObjectWidth()), (int)(prevPage.getYPos() + prevPage.getObjectHeight()));
	    	}
	    	
	    	if(target.getCatalogInfo().getPage0() != null && target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE){
	    		Page0 page0 = (Page0)ScopingManager.getInstance().getObjectById("page0");
		    	page0.setVisibility(View.GONE);
	    	}
		}	
	}
}
