/*
 * Leaves catalog search mode, either by opening the page of a tapped search result or by returning
 * to the page that was current. It first makes the current page visible again. With a SearchScroll
 * as initiator, it finds the result row under startPointY, tears down the search views and queues
 * goToPage actions for that row's page. Without an initiator, it tears the search views down
 * directly, may check the current page's downloaded files, and ends the action at once.
 */
package obrano.maisonsdumonde.catalog.actions;

import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.eventHandlerPack.QueueHandler;
import obrano.maisonsdumonde.catalog.managers.FileManager;
import obrano.maisonsdumonde.catalog.managers.ScopingManager;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.Page0;
import obrano.maisonsdumonde.catalog.objects.SearchScroll;
import obrano.maisonsdumonde.catalog.objects.SearchView;
import obrano.maisonsdumonde.catalog.objects.SummaryRow;
import obrano.maisonsdumonde.catalog.objects.Txt;

@SuppressWarnings("rawtypes")
public class GoBackFromSearchAction extends AbstractAction {
	private static final String TAG = "GoBackFromSearchAction";
	int new_position = -1;

	public GoBackFromSearchAction(AbstractContainer caller,
			AbstractContainer caller2, Object target2, Boolean conf,
			Map<String, String> params) {
		super(caller, caller2, target2, conf, params);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void startAction() {

		Catalog target = (Catalog) getTargetObject();

		// Make the current page visible
		target.getCurrentPageObj().setVisibility(View.VISIBLE);
		// Page 0 has its own Page0 object, looked up by id, which is shown only in landscape and
		// only when the catalog info defines it.
		if (target.getCurrentPage() == 0 && target.getCatalogInfo().getPage0() != null
				&& target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE){
			((Page0) ScopingManager.getInstance().getObjectById("page0")).setVisibility(View.VISIBLE);		
		}		
		
		// The queue is filled and started only in the initiator branch; the else branch finishes
		// without it.
		QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null,
				false);

		if (getInitiatorObject() != null) {
			SearchScroll searchScroll = (SearchScroll) getInitiatorObject();
			SummaryRow searchRow;
			for (Iterator iterator = searchScroll.getSearchRows().iterator(); iterator
					.hasNext();) {
				searchRow = (SummaryRow) iterator.next();
				// A row matches when startPointY lies strictly between (int)yPos and (int)yPos +
				// (int)height, so a touch exactly on a boundary matches neither row.
				if (Float.parseFloat(paramsObject.get("startPointY")) > (int) searchRow.getYPos()
						&& Float.parseFloat(paramsObject.get("startPointY")) < (int) searchRow.getYPos()
								+ (int) searchRow.getObjectHeight()) {
					new_position = searchRow.getPageNr();
					break;
				}
			}
			if (new_position != -1) {
				target.setIsInSearch(false);
				// Row page numbers are one higher than the value goToPage receives: a row with
				// pageNr 5 sends "4".
				int page = new_position - 1;
				paramsObject.put("new_position", page+"");
				
				//Clear Search Views
				for (Iterator iterator2 = searchScroll.getSearchRows().iterator(); iterator2
						.hasNext();) {
					// Each row must hold an ImageView at child index 2. Its bitmap and drawable
					// are cleared, then the row's views and its entry in the scroll's items are
					// removed.
					searchRow = (SummaryRow) iterator2.next();
					((ImageView)searchRow.getChildAt(2)).setImageBitmap(null);
					((ImageView)searchRow.getChildAt(2)).setImageDrawable(null);
					searchRow.removeAllViews();
					searchScroll.items.remove(searchRow);
				}
				// Once the rows are gone, the scroll, the search field and the search view are
				// detached from both the target's view tree and its items list.
				searchScroll.setSearchRows(new Vector<SummaryRow>(0));			
				searchScroll.removeAllViews();
				target.removeView(searchScroll);
				target.items.remove(searchScroll);				
				Txt searchField = (Txt) ScopingManager.getInstance().getObjectById("searchField");
				target.removeView(searchField);				
				target.items.remove(searchField);
				SearchView searchView = (SearchView) ScopingManager.getInstance().getObjectById("searchView");
				target.removeView(searchView);
				target.items.remove(searchView);
			}		
	
			// goToPage actions are queued even when no row matched, but the queue starts only when
			// one did.
			List<AbstractAction> actions = ActionManager.getInstance().getAction("goToPage", null, null,
					target.getInternalId(), "goToPage", false,
					paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}
	
			if (new_position != -1) {
				// Analytics event sent once per page opened from search, with a fixed value of 10.
				EasyTracker easyTracker = EasyTracker.getInstance(target.getContext());
				easyTracker.send(MapBuilder.createEvent(
						"obrano.maisondumonde.catalog.CatalogActivity",
						"click", "Number of Pages launched from Search", 10L)
						.build());
				mainQue.startQueue();
			}
		} else {
			// No row is chosen here: search mode ends on the page already current, which is passed
			// back into setCurrentPage.
			target.setIsInSearch(false);
			target.setCurrentPage(target.getCurrentPage());
			
			//Clear Search Views
			SearchScroll searchScroll = (SearchScroll) ScopingManager.getInstance().getObjectById("searchScroll");
			// The scroll may not be found by id; the search field and search view are removed in
			// either case.
			if (searchScroll != null) {
				SummaryRow searchRow;
				Iterator iterator2 = searchScroll.getSearchRows().iterator();
				while (iterator2.hasNext()) {
					searchRow = (SummaryRow) iterator2.next();
					((ImageView)searchRow.getChildAt(2)).setImageBitmap(null);
					((ImageView)searchRow.getChildAt(2)).setImageDrawable(null);					
					searchRow.removeAllViews();
					searchScroll.items.remove(searchRow);
				}
				searchScroll.setSearchRows(new Vector<SummaryRow>(0));			
				searchScroll.removeAllViews();
				target.removeView(searchScroll);
				target.items.remove(searchScroll);	
					
				Txt searchField = (Txt) ScopingManager.getInstance().getObjectById("searchField");
				target.removeView(searchField);
				target.items.remove(searchField);
				SearchView searchView = (SearchView) ScopingManager.getInstance().getObjectById("searchView");
				target.removeView(searchView);
				target.items.remove(searchView);
			} else {
				Txt searchField = (Txt) ScopingManager.getInstance().getObjectById("searchField");
				target.removeView(searchField);
				target.items.remove(searchField);
				SearchView searchView = (SearchView) ScopingManager.getInstance().getObjectById("searchView");
				target.removeView(searchView);
				target.items.remove(searchView);
			}
			
			// Only for catalogs flagged "y" for full download, and only when no "toDiapo" param is
			// given. The folder under the app's external files dir, named by the catalog
			// description, is created if needed before the current page is checked in it.
			if ("y".equals(target.getCatalogInfo().getDwndAll())&& paramsObject.get("toDiapo") == null) {
				File folder = new File((target.getContext().getExternalFilesDir(null))
						+ "/" + target.getCatalogInfo().getCatalogDesc() );
				folder.mkdirs();
				FileManager.verifyCurrentPage(folder.getPath(), target.getCurrentPage(), target.getCatalogInfo().getDwndAll());
			}			

			// Nothing was queued in this branch, so the action ends here.
			endAndClearAction();
		}
	}

	@Override
	protected void endAction() {

	}
}
