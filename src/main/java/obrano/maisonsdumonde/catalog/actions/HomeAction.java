/*
 * Takes the user from the catalog back to the home screen, or only out of search when the catalog
 * is searching. Outside search, it returns at once while either summary animation flag is set.
 * Otherwise it cancels each static download task it checks and sets each to null, then frees
 * images and removes views from page0, the catalog pages, the diaporama pagers, and the diaporama,
 * summary and search scrolls looked up through ScopingManager, replacing each owning list with an
 * empty Vector. Only after this cleanup does it start HomeView with FLAG_ACTIVITY_CLEAR_TOP and
 * finish the catalog's activity.
 */
package obrano.maisonsdumonde.catalog.actions;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.ImageView;

import java.util.Iterator;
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
import obrano.maisonsdumonde.start.HomeView;

public class HomeAction extends AbstractAction {

	private static final String TAG = "HomeAction";

	public HomeAction(AbstractContainer caller,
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

		// The cast requires a Catalog, whose context, flags, pages and pagers drive everything
		// below.
		Catalog target = (Catalog) getTargetObject();


		// if in search mode, go back out of it without coming to the homepage
		if(target.getIsInSearch()){
			
			// On the search path nothing is cancelled or cleared; only the "goBackFromSearch"
			// actions are queued and started.
			QueueHandler mainQue = QueueHandler.addQueue(null,false, null, null, false);
			
			List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromSearch", null, null, target.getInternalId(), "goBackFromSearch", false, paramsObject);
			
			
			for(AbstractAction abstractAction : actions){
				
				mainQue.addItemToQueue(abstractAction);
			}
			
			
			
			mainQue.startQueue();
		}else{
			
			// if summary and swipe left/right animations are running
			if (DragEndInSummaryAction.animation == true || FlingInSummaryAction.animation == true) {
				
				//do nothing
				return;

			}else{

				// cancel every task still running
				
				// cancel FileManager task if still running
				if(FileManager.dwn_imageTask != null){
					// Each task is cancelled with interruption allowed, and its static field is
					// set to null so that a later null check sees no running task.
					FileManager.dwn_imageTask.cancel(true);
					FileManager.dwn_imageTask = null;
				}
				
				if(DownloadOneFileAction.dwn_imageTask != null){
					DownloadOneFileAction.dwn_imageTask.cancel(true);
					DownloadOneFileAction.dwn_imageTask = null;
				}

				if(Flip3DAction.dwn_imageTask != null){
					// Here the boolean returned by cancel(true) is kept in a CatalogActivity flag
					// rather than discarded; the diaporama scroll task below is handled the same
					// way.
					CatalogActivity.flip3DTaskIsCancelled = Flip3DAction.dwn_imageTask.cancel(true);
					Flip3DAction.dwn_imageTask = null;
				}

				if(DiaporamaScroll.dwn_imageTask != null){
					CatalogActivity.diapoScrollTaskIsCancelled = DiaporamaScroll.dwn_imageTask.cancel(true);
					DiaporamaScroll.dwn_imageTask = null;
				}

				// set summary to false
				target.setIsInSummary(false);

				// cancel the goToSummary task
				if(GoToSummaryAction.dwn_imageTask != null){

					GoToSummaryAction.dwn_imageTask.cancel(true);
					GoToSummaryAction.dwn_imageTask = null;

				}

				if(SummaryScroll.dwn_imageTask != null){
					SummaryScroll.dwn_imageTask.cancel(true);
					SummaryScroll.dwn_imageTask = null;
				}

				// remove page0 content and page0 itself if orientation is landscape and page0 is not null
				if(target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE){

					// page0 is fetched by the id "page0" and is assumed to be a Page0 whose first
					// child is an ImageView.
					if(target.getCatalogInfo().getPage0() != null){

						((ImageView) ((Page0) ScopingManager.getInstance().getObjectById("page0")).getChildAt(0)).setImageBitmap(null);
						((ImageView) ((Page0) ScopingManager.getInstance().getObjectById("page0")).getChildAt(0)).setImageDrawable(null);

						((Page0) ScopingManager.getInstance().getObjectById("page0")).removeAllViews();

						// page0 is detached from the view registered as "mainframe" only after its
						// own children have been removed.
						ScopingManager.getInstance().getObjectById("mainframe").removeView(((Page0) ScopingManager.getInstance().getObjectById("page0")));

					}

				}
				// remove catalog pages content and catalog pages themselves
				for (Iterator<Page> i = target.getPages().iterator(); i.hasNext();) {
					// Each page is assumed to hold a NormalPage, a ZoomPage and a DiaporamaPage at
					// child indices 0, 1 and 2, each with an ImageView first. Clearing the bitmap
					// and drawable before removeAllViews drops the ImageViews' references to their
					// images.
					Page page = i.next();

					((ImageView) ((NormalPage) page.getChildAt(0)).getChildAt(0)).setImageBitmap(null);
					((ImageView) ((NormalPage) page.getChildAt(0)).getChildAt(0)).setImageDrawable(null);
					((NormalPage) page.getChildAt(0)).removeAllViews();

					((ImageView) ((ZoomPage) page.getChildAt(1)).getChildAt(0)).setImageBitmap(null);
					((ImageView) ((ZoomPage) page.getChildAt(1)).getChildAt(0)).setImageDrawable(null);
					((ZoomPage) page.getChildAt(1)).removeAllViews();

					((ImageView) ((DiaporamaPage) page.getChildAt(2)).getChildAt(0)).setImageBitmap(null);
					((ImageView) ((DiaporamaPage) page.getChildAt(2)).getChildAt(0)).setImageDrawable(null);
					((DiaporamaPage) page.getChildAt(2)).removeAllViews();

					page.removeAllViews();

					// The page leaves both the catalog's items list and its view children.
					target.items.remove(page);
					target.removeView(page);

				}
				// The page list is replaced after the loop rather than changed inside it, so the
				// iterator above is not disturbed.
				target.setPages(new Vector<Page>(0));

				// remove pagers content and remove pagers themselves
				for(int w=0; w<target.getPagers().size(); w++){

					// Only the first getNrDiapoPages children of each pager are cleared, and each
					// is assumed to be a DiaporamaPage with an ImageView first.
					for(int r=0; r<((DiaporamaPager) target.getPagers().get(w)).getNrDiapoPages(); r++){

						((ImageView) ((DiaporamaPage) ((DiaporamaPager) target.getPagers().get(w)).getChildAt(r)).getChildAt(0)).setImageBitmap(null);
						((ImageView) ((DiaporamaPage) ((DiaporamaPager) target.getPagers().get(w)).getChildAt(r)).getChildAt(0)).setImageDrawable(null);


					}

					((DiaporamaPager) target.getPagers().get(w)).removeAllViews();


				}
				// Pagers are assumed to follow the pages among the catalog's children, so the
				// current page count gives the first pager index.
				int offset = target.getPages().size();

				// Removal runs from the highest index down so that each removal leaves lower
				// indices unchanged; for example, with 0 pages and 3 pagers, u takes the values 2,
				// 1 and 0. Removing by index from items keeps that list aligned with the child
				// views.
				for(int u=(target.getPages().size()+target.getPagers().size()-1); u>=offset; u--){

					target.removeViewAt(u);

					target.items.remove(u);


				}

				// The pager list is reset only after the loop above has used its size.
				target.setPagers(new Vector<DiaporamaPager>(0));

				// clear diapoScroll content
				DiaporamaScroll diapoScroll = (DiaporamaScroll) ScopingManager.getInstance().getObjectById("diapoScroll");

				// A scroll that is not registered under its id comes back null and is skipped.
				if(diapoScroll!=null){
					
					for (Iterator<DiaporamaPage> i = diapoScroll.getDiapoPages().iterator(); i.hasNext();) {
						
						DiaporamaPage diapoPage = i.next();
						
						((ImageView) diapoPage.getChildAt(0)).setImageBitmap(null);
						((ImageView) diapoPage.getChildAt(0)).setImageDrawable(null);


						diapoScroll.items.remove(diapoPage);

					}

					// The diaporama pages are removed from items one by one, and the list that was
					// iterated is replaced afterwards.
					diapoScroll.setDiapoPages(new Vector<DiaporamaPage>(0));

					diapoScroll.removeAllViews();


				}



				// clear summaryScroll content
				SummaryScroll summaryScroll = (SummaryScroll) ScopingManager.getInstance().getObjectById("summaryScroll");

				if(summaryScroll!=null){

					for (Iterator<SummaryRow> i = summaryScroll.getSummaryRows().iterator(); i.hasNext();) {

						SummaryRow summaryRow =  i.next();

						// check that summaryRow has child
						if(summaryRow.getChildCount() > 1){

							((ImageView) summaryRow.getChildAt(2)).setImageBitmap(null);

							((ImageView) summaryRow.getChildAt(2)).setImageDrawable(null);


						}

						summaryRow.removeAllViews();

						summaryScroll.items.remove(summaryRow);

					}

					// Each row was removed from items during the loop, and the row list is
					// replaced afterwards.
					summaryScroll.setSummaryRows(new Vector<SummaryRow>(0));

					summaryScroll.removeAllViews();

				}

				// clear searchScroll content
				SearchScroll searchScroll = (SearchScroll) ScopingManager.getInstance().getObjectById("searchScroll");

				if(searchScroll!=null){

					// Search rows are SummaryRow objects and are cleared the same way as summary
					// rows, but without a child-count check.
					for (Iterator<SummaryRow> i = searchScroll.getSearchRows().iterator(); i.hasNext();) {

						SummaryRow searchRow =  i.next();

						// search rows always have child
						((ImageView) searchRow.getChildAt(2)).setImageBitmap(null);
						((ImageView) searchRow.getChildAt(2)).setImageDrawable(null);

						searchRow.removeAllViews();

						searchScroll.items.remove(searchRow);

					}

					searchScroll.setSearchRows(new Vector<SummaryRow>(0));

					searchScroll.removeAllViews();

				}

			}
			
			// create new intent
			Intent intent = new Intent(target.getContext(), HomeView.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, if a HomeView is already in the task, the activities
			// above it are closed instead of a new HomeView being stacked on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Runs only once cleanup has completed. The finish cast
			// below requires the target's context to be an Activity.
			target.getContext().startActivity(intent);

			((Activity) target.getContext()).finish();
			
		}

	}

}
