/*
 * Leaves the catalog for the Tendances activity, or first leaves search mode if the catalog is
 * showing search results. Outside search, unless a summary drag or fling animation flag is set, it
 * cancels the image tasks held in other classes' static fields. It then detaches and empties every
 * page, pager, diaporama page, summary row and search row, nulling their images first. Analytics,
 * the launch of Tendances with CLEAR_TOP and finishing the current activity still run when the
 * teardown is skipped.
 */
package obrano.maisonsdumonde.catalog.actions;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import obrano.maisonsdumonde.catalog.CatalogActivity;
import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.eventHandlerPack.QueueHandler;
import obrano.maisonsdumonde.catalog.managers.FileManager;
import obrano.maisonsdumonde.catalog.managers.ScopingManager;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.DiaporamaPage;
import obrano.maisonsdumonde.catalog.objects.DiaporamaPager;
import obrano.maisonsdumonde.catalog.objects.DiaporamaScroll;
import obrano.maisonsdumonde.catalog.objects.NormalPage;
import obrano.maisonsdumonde.catalog.objects.Page;
import obrano.maisonsdumonde.catalog.objects.Page0;
import obrano.maisonsdumonde.catalog.objects.SearchScroll;
import obrano.maisonsdumonde.catalog.objects.SummaryRow;
import obrano.maisonsdumonde.catalog.objects.SummaryScroll;
import obrano.maisonsdumonde.catalog.objects.ZoomPage;
import obrano.maisonsdumonde.tendances.Tendances;

public class TendancesAction extends AbstractAction {
	
	private static final String TAG = "TendancesAction";

	public TendancesAction(AbstractContainer caller,
			AbstractContainer initiator, Object targetObject,
			Boolean forceAnimation, Map<String, String> objectParams) {
		super(caller, initiator, targetObject, forceAnimation, objectParams);
	}

	@Override
	protected void endAction() {
	}
	
	@Override
	public void startAction() {
		Catalog parentContainer = (Catalog)getTargetObject();
		
		if(parentContainer.getIsInSearch()) {
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
			
			// This is the same search exit as sharing: the named actions are queued and started,
			// and Tendances is not opened on this call.
			List<AbstractAction> actionSet = ActionManager.getInstance().getAction("goBackFromSearch", null, null, parentContainer.getInternalId(), "goBackFromSearch", false, paramsObject);
			
			for (AbstractAction abstractAction : actionSet) {
				mainQue.addItemToQueue(abstractAction);
			}
			mainQue.startQueue();
		}
		else {
			// While either animation flag is set, all teardown is skipped, but the analytics event
			// and launch below still run.
			if (DragEndInSummaryAction.animation || FlingInSummaryAction.animation) {}
			else {
				// Each static task is cancelled with interruption and its field set to null, so no
				// download keeps writing into views that are about to be removed.
				if (FileManager.dwn_imageTask != null) {
					FileManager.dwn_imageTask.cancel(true);
					FileManager.dwn_imageTask = null;
				}
				if (DownloadOneFileAction.dwn_imageTask != null) {
					DownloadOneFileAction.dwn_imageTask.cancel(true);
					DownloadOneFileAction.dwn_imageTask = null;
				}
				if (Flip3DAction.dwn_imageTask != null) {
					// cancel returns false if the task had already finished or been cancelled.
					// That result is kept in CatalogActivity's static flags for Flip3D and
					// DiaporamaScroll only.
					CatalogActivity.flip3DTaskIsCancelled = Flip3DAction.dwn_imageTask.cancel(true);
					Flip3DAction.dwn_imageTask = null;
				}
				if (DiaporamaScroll.dwn_imageTask != null) {
					CatalogActivity.diapoScrollTaskIsCancelled = DiaporamaScroll.dwn_imageTask.cancel(true);
					DiaporamaScroll.dwn_imageTask = null;
				}
				parentContainer.setIsInSummary(false);
				if (GoToSummaryAction.dwn_imageTask != null) {
					GoToSummaryAction.dwn_imageTask.cancel(true);
					GoToSummaryAction.dwn_imageTask = null;
				}
				if (SummaryScroll.dwn_imageTask != null) {
					SummaryScroll.dwn_imageTask.cancel(true);
					SummaryScroll.dwn_imageTask = null;
				}
				
				// 2 = landscape orientation
				if (parentContainer.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && parentContainer.getCatalogInfo().getPage0() != null ) {
					((ImageView)(ImageView)((Page0)ScopingManager.getInstance().getObjectById("page0")).getChildAt(0)).setImageBitmap(null);
		    		((ImageView)(ImageView)((Page0)ScopingManager.getInstance().getObjectById("page0")).getChildAt(0)).setImageDrawable(null);
		    		((Page0)ScopingManager.getInstance().getObjectById("page0")).removeAllViews();
		    		(ScopingManager.getInstance().getObjectById("mainframe")).removeView((Page0)ScopingManager.getInstance().getObjectById("page0"));
				}
				// Each Page is expected to hold a NormalPage, ZoomPage and DiaporamaPage at
				// children 0, 1 and 2, each with an ImageView first. Both the bitmap and the
				// drawable are set to null before the views and the catalog's items entry are
				// removed.
				for (Page tmpPage : parentContainer.getPages()) {
					((ImageView)((NormalPage)tmpPage.getChildAt(0)).getChildAt(0)).setImageBitmap(null);
					((ImageView)((NormalPage)tmpPage.getChildAt(0)).getChildAt(0)).setImageDrawable(null);
					((NormalPage)tmpPage.getChildAt(0)).removeAllViews();
					
					((ImageView)((ZoomPage)tmpPage.getChildAt(1)).getChildAt(0)).setImageBitmap(null);
					((ImageView)((ZoomPage)tmpPage.getChildAt(1)).getChildAt(0)).setImageDrawable(null);
					((ZoomPage)tmpPage.getChildAt(1)).removeAllViews();
					
					((ImageView)((DiaporamaPage)tmpPage.getChildAt(2)).getChildAt(0)).setImageBitmap(null);
					((ImageView)((DiaporamaPage)tmpPage.getChildAt(2)).getChildAt(0)).setImageDrawable(null);
					((DiaporamaPage)tmpPage.getChildAt(2)).removeAllViews();
					
					tmpPage.removeAllViews();
					((Catalog)parentContainer).items.remove(tmpPage);
					parentContainer.removeView(tmpPage);
				}
				// The pages list becomes empty here, which the index loop below relies on.
				parentContainer.setPages((new Vector<Page>(0)));
				// Each pager has its first getNrDiapoPages children's images nulled and its views
				// removed. The pagers themselves stay attached to the catalog until the next loop.
				for (int i=0; i<parentContainer.getPagers().size(); i++) {
					for (int j=0; j<parentContainer.getPagers().get(i).getNrDiapoPages(); j++) {
						((ImageView)((DiaporamaPage)((DiaporamaPager)parentContainer.getPagers().get(i)).getChildAt(j)).getChildAt(0)).setImageBitmap(null);
						((ImageView)((DiaporamaPage)((DiaporamaPager)parentContainer.getPagers().get(i)).getChildAt(j)).getChildAt(0)).setImageDrawable(null);
						
					}
					((DiaporamaPager)parentContainer.getPagers().get(i)).removeAllViews();
					
				}
				// With the pages list now empty, i runs from pagers.size()-1 down to 0. For
				// example, 3 pagers remove catalog children and items at 2, 1, then 0. Going
				// downward keeps each lower index valid after a removal, and the pagers list must
				// still be full when the loop bounds are read.
				for (int i=parentContainer.getPages().size()+parentContainer.getPagers().size()-1; i>=parentContainer.getPages().size(); i--) {
					parentContainer.removeViewAt(i);
					parentContainer.items.remove(i);
				}

				// The pagers list is cleared only after the loop above, because that loop's bounds
				// use its size.
				parentContainer.setPagers(new Vector<DiaporamaPager>(0));
				// Each scroll view is looked up by id through ScopingManager and may be absent,
				// hence the null checks.
				DiaporamaScroll diapoScroll = ((DiaporamaScroll)ScopingManager.getInstance().getObjectById("diapoScroll"));
				if (diapoScroll != null) {
					for (DiaporamaPage tmpDiapoPage : diapoScroll.getDiapoPages()) {
						((ImageView)tmpDiapoPage.getChildAt(0)).setImageBitmap(null);
						((ImageView)tmpDiapoPage.getChildAt(0)).setImageDrawable(null);
						diapoScroll.items.remove(tmpDiapoPage);
					}
					diapoScroll.setDiapoPages(new Vector<DiaporamaPage>(0));
					diapoScroll.removeAllViews();
				}
				SummaryScroll summaryScroll = ((SummaryScroll)ScopingManager.getInstance().getObjectById("summaryScroll"));
				if (summaryScroll != null) {
					for (SummaryRow summaryRo : summaryScroll.getSummaryRows()) {
						// Only rows with more than one child get the view at index 2 cleared as an
						// image.
						if (summaryRo.getChildCount() > 1) {
							((ImageView)summaryRo.getChildAt(2)).setImageBitmap(null);
							((ImageView)summaryRo.getChildAt(2)).setImageDrawable(null);
						}
						summaryRo.removeAllViews();
						summaryScroll.items.remove(summaryRo);
					}
					summaryScroll.setSummaryRows(new Vector<SummaryRow>(0));
					summaryScroll.removeAllViews();
				}
				SearchScroll searchScroll = ((SearchScroll)ScopingManager.getInstance().getObjectById("searchScroll"));
				if (searchScroll != null) {
					// Search rows have the view at index 2 cleared unconditionally, with no
					// child-count check.
					for (SummaryRow searchRo : searchScroll.getSearchRows()) {
						((ImageView)searchRo.getChildAt(2)).setImageBitmap(null);
						((ImageView)searchRo.getChildAt(2)).setImageDrawable(null);
						searchRo.removeAllViews();
						searchScroll.items.remove(searchRo);
					}
					searchScroll.setSearchRows(new Vector<SummaryRow>(0));
					searchScroll.removeAllViews();
				}
			}
			// Google Analytics : Launch tendances
			EasyTracker easyTracker = EasyTracker.getInstance(parentContainer.getContext());
			easyTracker.send(MapBuilder
						.createEvent("obrano.maisondumonde.catalog.CatalogActivity",     // Event category (required)
								"click",  // Event action (required)
								"Launch Tendances from catalog",   // Event label
								16L)            // Event value
						.build()
			);
			
			// The inherited URL_TYPE field is set to "tendances" before the new activity starts.
			URL_TYPE = "tendances";
			
			Intent intentTendances = new Intent(parentContainer.getContext(), Tendances.class);
			// With CLEAR_TOP, an existing Tendances instance in the task has the activities above
			// it finished. The context must be an Activity, because it is cast and finished right
			// after the start.
			intentTendances.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			parentContainer.getContext().startActivity(intentTendances);
			((Activity) parentContainer.getContext()).finish();
		}
	}

}
