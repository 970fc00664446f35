/*
 * Starts or leaves the catalog's search mode, with the target object taken as the Catalog. If the
 * catalog is already searching, it stops the download queues and queues the actions that leave
 * search. If it is in zoom, 3D, diapo, favorites or summary mode, it queues the action that leaves
 * that mode, then a doNothing action, then a fresh search action, so the search runs again once
 * the mode is left. Otherwise it builds a search panel with a text input at the catalog's right
 * edge and marks the catalog as searching. Every queued action gets the static paramsObject map.
 */
package obrano.maisonsdumonde.catalog.actions;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obrano.maisonsdumonde.BaseActivity;
import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.catalog.CatalogActivity;
import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.eventHandlerPack.QueueHandler;
import obrano.maisonsdumonde.catalog.managers.FileManager;
import obrano.maisonsdumonde.catalog.managers.ScopingManager;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.Item;
import obrano.maisonsdumonde.catalog.objects.Page0;
import obrano.maisonsdumonde.catalog.objects.SearchView;
import obrano.maisonsdumonde.catalog.objects.Txt;

public class SearchAction extends AbstractAction{
	
	private final static String TAG = "SearchAction";
	Txt searchField;
	Catalog catalog;
	int leftMargin;
	/**
	 * Static and shared by every instance. A new gesture starts it afresh; the actions queued from it
	 * receive this map itself, and keys such as "toSearch" stay set for them.
	 */
	public static Map<String, String> paramsObject = new HashMap<String, String>();
	
	public SearchAction(AbstractContainer caller, AbstractContainer initiatorObject, Object targetObject,
			Boolean validateItem, Map<String, String> paramsObj) {
		super(caller, initiatorObject, targetObject, validateItem, paramsObj);
		// The identity check matters: a re-queued search passes paramsObject itself, and clearing
		// it first would wipe the very map being copied. paramsObj must be non-null, since
		// HashMap.putAll throws NullPointerException on null.
		if (paramsObj != paramsObject) paramsObject.clear();
		paramsObject.putAll(paramsObj);
	}

	@Override
	public void startAction() {
		// Reset on every run, before any branch is chosen.
		ShowSearchResultAction.search_offline = false;
		catalog = (Catalog)this.getTargetObject();
		
		// Only favorite_on is checked for null; favorite_off is expected to exist whenever
		// favorite_on does. Both toggles are hidden while search is entered or left.
		if (((Item)ScopingManager.getInstance().getObjectById("favorite_on")) != null){
			((Item)ScopingManager.getInstance().getObjectById("favorite_on")).setVisibility(View.GONE);
			((Item)ScopingManager.getInstance().getObjectById("favorite_off")).setVisibility(View.GONE);
		}
		
		if (catalog.getIsInSearch()){
			// Both queues are ended before the search is left, and again in the last branch before
			// the panel is built.
			if (FileManager.mainQue != null)
				FileManager.mainQue.endQueue();
			if (CatalogActivity.queueDwndAll != null)
				CatalogActivity.queueDwndAll.endQueue();
			
			
			// Passes the catalog's own current page back to setCurrentPage, so that setter runs
			// again for the same page.
			catalog.setCurrentPage(catalog.getCurrentPage());
			QueueHandler exitFromSearch = QueueHandler.addQueue(null, false, null, null, false);
			// getAction may return several actions for one name; each is added in order, and the
			// queue starts only after all are in.
			List<AbstractAction> goBackAction = ActionManager.getInstance().getAction("goBackFromSearch", null, null, catalog.getInternalId(), "goBackFromSearch", false, paramsObject);
			for (AbstractAction action:goBackAction){
				exitFromSearch.addItemToQueue(action);
			}
			exitFromSearch.startQueue();
		}else if (catalog.getIsInZoomMode()){
			// Leave the current mode first, then run the search again
			QueueHandler backFromZoomQueue = QueueHandler.addQueue(null, false, null, null, false);
			List<AbstractAction> goBackFromZoomAction = ActionManager.getInstance().getAction("zoomPageEnd", null, null, catalog.getInternalId(), "zoomPageEnd", false, paramsObject);
			for (AbstractAction action:goBackFromZoomAction){
				backFromZoomQueue.addItemToQueue(action);
			}
			goBackFromZoomAction = ActionManager.getInstance().getAction("doNothing", null, null, catalog.getInternalId(), "doNothing", false, paramsObject);
			for (AbstractAction action:goBackFromZoomAction){
				backFromZoomQueue.addItemToQueue(action);
			}
			// The search action is queued last and keeps this action's initiator, so it runs after
			// the exit action and doNothing have run.
			goBackFromZoomAction = ActionManager.getInstance().getAction("search", null, (AbstractContainer)this.getInitiatorObject(), catalog.getInternalId(), "search", false, paramsObject);
			for (AbstractAction action:goBackFromZoomAction){
				backFromZoomQueue.addItemToQueue(action);
			}
			backFromZoomQueue.startQueue();
		}else if (catalog.getIsIn3DMode()){
			QueueHandler backFrom3DQueue = QueueHandler.addQueue(null, false, null, null, false);
			List<AbstractAction> goBackFromZoomAction = ActionManager.getInstance().getAction("flip3D", null, null, catalog.getInternalId(), "flip3D", false, paramsObject);
			for (AbstractAction action:goBackFromZoomAction){
				backFrom3DQueue.addItemToQueue(action);
			}
			goBackFromZoomAction = ActionManager.getInstance().getAction("doNothing", null, null, catalog.getInternalId(), "doNothing", false, paramsObject);
			for (AbstractAction action:goBackFromZoomAction){
				backFrom3DQueue.addItemToQueue(action);
			}
			goBackFromZoomAction = ActionManager.getInstance().getAction("search", null, (AbstractContainer)this.getInitiatorObject(), catalog.getInternalId(), "search", false, paramsObject);
			for (AbstractAction action:goBackFromZoomAction){
				backFrom3DQueue.addItemToQueue(action);
			}
			backFrom3DQueue.startQueue();
		}else if (catalog.getIsInDiapoMode()){
			// Any running image download is cancelled and the field cleared, so later null checks
			// see no task.
			if (FileManager.dwn_imageTask != null){
				FileManager.dwn_imageTask.cancel(true);
				FileManager.dwn_imageTask = null;
			}
			QueueHandler backFromDiapoQueue = QueueHandler.addQueue(null, false, null, null, false);
			// Set before getAction so the goBackFromDiapoPage actions built here, and the later
			// ones that share this map, find "toSearch" in it.
			paramsObject.put("toSearch", "true");
			List<AbstractAction> goBackFromDiapoAction = ActionManager.getInstance().getAction("goBackFromDiapoPage", null, null, catalog.getInternalId(), "goBackFromDiapoPage", false, paramsObject);
			for (AbstractAction action:goBackFromDiapoAction){
				backFromDiapoQueue.addItemToQueue(action);
			}
			goBackFromDiapoAction = ActionManager.getInstance().getAction("doNothing", null, null, catalog.getInternalId(), "doNothing", false, paramsObject);
			for (AbstractAction action:goBackFromDiapoAction){
				backFromDiapoQueue.addItemToQueue(action);
			}
			goBackFromDiapoAction = ActionManager.getInstance().getAction("search", null, (AbstractContainer)this.getInitiatorObject(), catalog.getInternalId(), "search", false, paramsObject);
			for (AbstractAction action:goBackFromDiapoAction){
				backFromDiapoQueue.addItemToQueue(action);
			}
			backFromDiapoQueue.startQueue();
		}else if (catalog.getIsInFavoritesList()){
			QueueHandler backFromFavoritesQueue = QueueHandler.addQueue(null, false, null, null, false);
			// Favorites mode leaves through the same goBackFromDiapoPage action, with the same
			// "toSearch" flag.
			paramsObject.put("toSearch", "true");
			List<AbstractAction> goBackFromFavoriteAction = ActionManager.getInstance().getAction("goBackFromDiapoPage", null, null, catalog.getInternalId(), "goBackFromDiapoPage", false, paramsObject);
			for (AbstractAction action:goBackFromFavoriteAction){
				backFromFavoritesQueue.addItemToQueue(action);
			}
			goBackFromFavoriteAction = ActionManager.getInstance().getAction("doNothing", null, null, catalog.getInternalId(), "doNothing", false, paramsObject);
			for (AbstractAction action:goBackFromFavoriteAction){
				backFromFavoritesQueue.addItemToQueue(action);
			}
			goBackFromFavoriteAction = ActionManager.getInstance().getAction("search", null, (AbstractContainer)this.getInitiatorObject(), catalog.getInternalId(), "search", false, paramsObject);
			for (AbstractAction action:goBackFromFavoriteAction){
				backFromFavoritesQueue.addItemToQueue(action);
			}
			backFromFavoritesQueue.startQueue();
		}else if (catalog.getIsInSummary()){
			QueueHandler goBackToSummaryQueue = QueueHandler.addQueue(null, false, null, null, false);
			List<AbstractAction> goBackFromFavoriteAction = ActionManager.getInstance().getAction("goToSummary", null, null, catalog.getInternalId(), "goToSummary", false, paramsObject);
			for (AbstractAction action:goBackFromFavoriteAction){
				goBackToSummaryQueue.addItemToQueue(action);
			}
			goBackFromFavoriteAction = ActionManager.getInstance().getAction("doNothing", null, null, catalog.getInternalId(), "doNothing", false, paramsObject);
			for (AbstractAction action:goBackFromFavoriteAction){
				goBackToSummaryQueue.addItemToQueue(action);
			}
			goBackFromFavoriteAction = ActionManager.getInstance().getAction("search", null, (AbstractContainer)this.getInitiatorObject(), catalog.getInternalId(), "search", false, paramsObject);
			for (AbstractAction action:goBackFromFavoriteAction){
				goBackToSummaryQueue.addItemToQueue(action);
			}
			goBackToSummaryQueue.startQueue();
		}else{
			if (FileManager.mainQue != null)
				FileManager.mainQue.endQueue();
			if (CatalogActivity.queueDwndAll != null)
				CatalogActivity.queueDwndAll.endQueue();
			
			
			// The page0 view is hidden only when the catalog has one, shows page 0 and is in
			// landscape.
			if (    catalog.getCurrentPage() == 0 && 
					catalog.getCatalogInfo().getPage0() != null &&
					catalog.getOrientation() == Configuration.ORIENTATION_LANDSCAPE){
				((Page0)ScopingManager.getInstance().getObjectById("page0")).setVisibility(View.GONE);
			}
			
			leftMargin = catalog.getCatalogInfo().getMarginDiapo();
			if (!catalog.getIsInSearch()){
				checkSize(catalog.getContext());
				
				DisplayMetrics dm = new DisplayMetrics();
				((Activity)catalog.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
				int screenWidth = dm.widthPixels;
				
				SearchView searchView = new SearchView(catalog.getContext());
				searchView.setInternalId("searchView");
				searchView.setParentSize((int)catalog.getObjectWidth(), (int)catalog.getObjectHeight());
				int desiredWidth = (int)catalog.getObjectWidth();
				// On large and xlarge screens the panel takes part of the display width; elsewhere
				// it spans the whole catalog. Example: portrait display 1200 px wide gives 600 px,
				// and a landscape display 1920 px wide gives 640 px.
				if ((BaseActivity.screenSize.equals("large")) || (BaseActivity.screenSize.equals("xlarge"))){
					if (catalog.getCatalogInfo().getOrientation() == Configuration.ORIENTATION_PORTRAIT)
						desiredWidth = screenWidth/2;
					if (catalog.getCatalogInfo().getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
						desiredWidth = screenWidth/3;
				}
				int desiredHeight = (int)catalog.getObjectHeight();
				// Sets the panel flush with the catalog's right edge. Example: catalog width 1200
				// and panel width 600 give x = 600; when the panel spans the catalog, x is 0. The
				// height is the catalog's, so y is always 0.
				int desiredXpos = (int)(catalog.getObjectWidth() - desiredWidth);
				int desiredYpos = (int)(catalog.getObjectHeight() - desiredHeight);
				
				// Size and position are passed as strings; layout then sets the same box in
				// pixels.
				searchView.setObjectSize(desiredWidth+"", desiredHeight+"");
				searchView.setXPos(desiredXpos+"");
				searchView.setYPos(desiredYpos+"");
				
				searchView.layout(
						desiredXpos,
		                desiredYpos,
		                desiredXpos + desiredWidth,
		                desiredYpos + desiredHeight);
				
				searchView.setBackgroundDrawable(catalog.getContext().getResources().getDrawable(R.drawable.menu_bkg));
				
				// The panel is measured against the catalog's size, while the field below is
				// measured against the panel's size.
				catalog.addChildWithParentDim(searchView, catalog.getObjectWidth(), catalog.getObjectHeight());
				
				searchField = new Txt(catalog.getContext());
				searchField.setInternalId("searchField");
				searchField.setParentSize(desiredWidth, desiredHeight);
				// The field is inset by the diapo margin on each side and fixed at 50 high.
				// Example: panel x 600, width 600 and margin 20 give a field 560 wide at x = 620,
				// level with the panel's top.
				int searchFieldWidth = desiredWidth - leftMargin*2;
				searchField.setObjectSize(searchFieldWidth+"", "50");
				
				int searchFieldXPos = desiredXpos + leftMargin;
				int searchFieldYPos = desiredYpos;
				searchField.setXPos(searchFieldXPos+"");
				searchField.setYPos(searchFieldYPos+"");
				searchField.setTxtType("input");
				// The EditText settings below read child 0 of this field, so they come after this
				// call.
				searchField.createTextView();
				searchField.setDefaultTxt(((Activity)catalog.getContext()).getResources().getString(R.string.search_default_value));
				
				// Once laid out, its EditText is set to plain text input with a Done key
				// and left gravity, before the field is attached.
				searchField.layout(searchFieldXPos, searchFieldYPos, searchFieldXPos + searchFieldWidth, searchFieldYPos + (int)searchField.getObjectHeight());
				
				((EditText)searchField.getChildAt(0)).setImeOptions(EditorInfo.IME_ACTION_DONE);
				((EditText)searchField.getChildAt(0)).setInputType(InputType.TYPE_CLASS_TEXT);
				((EditText)searchField.getChildAt(0)).setGravity(Gravity.LEFT);
				catalog.addChildWithParentDim(searchField, desiredWidth, desiredHeight);
				
				searchField.setActionString("id:searchFieldActions");
			}
			// Only this branch sets the flag, so the next run takes the first branch and leaves
			// search.
			catalog.setIsInSearch(true);
		}
		
		// Each branch reaches this line; the queues started above carry on apart from this action.
		this.endAndClearAction();
	}

}
