/*
 * Animates a fling over a list of search result rows. startAction eases each row's vertical
 * position by the requested distance, clamped so the first row never goes below half the scroll's
 * height and the last row's bottom never rises above that line. When the rows then rest with a gap
 * at the top or bottom, a second eased tween snaps them into place. endAction adds the net move to
 * static state in ShowSearchResultAction and, after an upward fling with rows still unloaded,
 * sizes the next batch and starts a new background download task. Row triggers are disabled in
 * startAction and re-enabled in endAction.
 */
package obrano.maisonsdumonde.catalog.actions;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.util.Map;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.DiaporamaPage;
import obrano.maisonsdumonde.catalog.objects.SearchScroll;
import obrano.maisonsdumonde.catalog.objects.SummaryRow;
import obrano.maisonsdumonde.utils.Tween;

public class FlingInSearchAction extends AbstractAction{
	private static final String 	TAG 				= "FlingInSearchAction";
		SearchScroll searchScroll;
		DiaporamaPage diapoPage3D;
		int newYPos;	
		/**
		 * Signed fling distance read from params; a negative value moves the rows upward.
		 */
		int move_distance_y;
		/**
		 * Y of the first row when the fling started; endAction subtracts it to get the net move.
		 */
		int init_pos;
		Catalog target;
		int topMargin;
		/**
		 * Per-tick Y delta applied to every row by the main tween.
		 */
		int ySpan;
		Tween tween;
	public FlingInSearchAction (AbstractContainer caller, AbstractContainer initiator, Object target, Boolean confirm, Map<String, String> params) {
	super(caller, initiator, target, confirm, params);
	
	
	}

	@Override
	public  void startAction()
	{
		searchScroll = (SearchScroll)getInitiatorObject();
		searchScroll.disableTriggers();
		// Integer.parseInt throws NumberFormatException if the param is missing or not an integer.
		move_distance_y = Integer.parseInt(paramsObject.get("move_distance_y"));
		target = (Catalog)getTargetObject();
		topMargin = target.getCatalogInfo().getMarginTop();
		init_pos = (int)((SummaryRow)searchScroll.getSearchRows().get(0)).getYPos();
		// An upward fling on a list already at the top whose rows fill less than half the scroll
		// cannot move anything, so the action ends without animating.
		if(init_pos ==0 && move_distance_y<0 && ShowSearchResultAction.total_rows_height<(int)searchScroll.getObjectHeight()/2)
		{

			endAndClearAction();
		}
		else
		{
			tween = new Tween(new Tween.TweenCallback()
			{
				// Cumulative eased offset reached on the previous tick.
				int prevSpan = 0;

				@Override
				public void onTick(float time, long delay) {
					boolean stopTween;
					stopTween = false;
					// strongEaseOut gives the cumulative eased offset from 0 toward
					// |move_distance_y|. Subtracting the previous value below turns it into a
					// per-tick delta, because rows move relative to their current position. For
					// example, move_distance_y -300 with eased values 120 then 200 gives deltas
					// -120 then -80.
					ySpan = (int)Tween.strongEaseOut(time, (float)0, (float)Math.abs(move_distance_y), delay);
					if(move_distance_y<0)
					{
						ySpan = -ySpan;
					}
					int easedSpan = ySpan;
					ySpan -= prevSpan;
					prevSpan = easedSpan;
					// Clamps the delta so the first row stops exactly at half the scroll height
					// instead of passing it.
					if((int)((SummaryRow)searchScroll.getSearchRows().get(0)).getYPos()+ySpan>(int)searchScroll.getObjectHeight()/2){
						ySpan = (int)searchScroll.getObjectHeight()/2-(int)((SummaryRow)searchScroll.getSearchRows().get(0)).getYPos();
						stopTween = true;
					}
					int lastYPos = (int)((SummaryRow)searchScroll.getSearchRows().get(searchScroll.getSearchRows().size()-1)).getYPos();
					// Clamps the delta so the last row's bottom, plus topMargin, stops at half the
					// scroll height.
					if(lastYPos+(int)((SummaryRow)searchScroll.getSearchRows().get(searchScroll.getSearchRows().size()-1)).getObjectHeight()+topMargin+ySpan<(int)searchScroll.getObjectHeight()/2){
						ySpan = (int)searchScroll.getObjectHeight()/2-((int)((SummaryRow)searchScroll.getSearchRows().get(searchScroll.getSearchRows().size()-1)).getObjectHeight()+(int)((SummaryRow)searchScroll.getSearchRows().get(searchScroll.getSearchRows().size()-1)).getYPos()+topMargin);
						stopTween = true;
					}
					for (int i = 0; i < searchScroll.getSearchRows().size(); i++) {
						// The new Y is stored before layout so that the next tick's clamps and
						// deltas read the moved position.
						newYPos =(int) (((SummaryRow) searchScroll.getSearchRows().get(i)).getYPos()+ySpan);
						((SummaryRow) searchScroll.getSearchRows().get(i)).setYPos(""+newYPos);
						((SummaryRow) searchScroll.getSearchRows().get(i)).layout((int)((SummaryRow) searchScroll.getSearchRows().get(i)).getXPos(), (int)((SummaryRow) searchScroll.getSearchRows().get(i)).getYPos(), (int)((SummaryRow) searchScroll.getSearchRows().get(i)).getXPos()+(int)((SummaryRow) searchScroll.getSearchRows().get(i)).getObjectWidth(), (int)((SummaryRow) searchScroll.getSearchRows().get(i)).getYPos()+(int)((SummaryRow) searchScroll.getSearchRows().get(i)).getObjectHeight());
					}
					// The clamped delta has already been applied, so the rows rest on the bound
					// when the tween stops.
					if(stopTween){
						tween.forceStop();

					}
				}

				@Override
				public void onFinished() {
					int total_height = 0;
					for (SummaryRow summaryRow : searchScroll.getSearchRows()){
						total_height+=(int)summaryRow.getObjectHeight()+topMargin;
					}
					// The first row sits below the top (0 < y <= half height): a second tween
					// moves every row up by that gap so the first row ends at 0.
					if((int)((SummaryRow) searchScroll.getSearchRows().get(0)).getYPos()<=(int)searchScroll.getObjectHeight()/2 && (int)((SummaryRow) searchScroll.getSearchRows().get(0)).getYPos()>0){
						final int distance_to_move_on_y = (int)((SummaryRow) searchScroll.getSearchRows().get(0)).getYPos();
						Tween tween = new Tween(new Tween.TweenCallback()
						{

							@Override
							public void onTick(float time, long delay) 
							{	int completionSpan = (int)Tween.strongEaseOut(time, (float)0, (float)distance_to_move_on_y, delay);

							// Each tick lays rows out at the stored Y minus the cumulative eased
							// span without storing it, so every frame starts from the same base.
							// onFinished then commits the full distance.
							for (int i = 0; i < searchScroll.getSearchRows().size(); i++) {
								newYPos = (int) (((SummaryRow) searchScroll.getSearchRows().get(i)).getYPos() - completionSpan);
								((SummaryRow) searchScroll.getSearchRows().get(i)).layout((int)((SummaryRow) searchScroll.getSearchRows().get(i)).getXPos(), newYPos, (int)((SummaryRow) searchScroll.getSearchRows().get(i)).getXPos()+(int)((SummaryRow) searchScroll.getSearchRows().get(i)).getObjectWidth(), newYPos+(int)((SummaryRow) searchScroll.getSearchRows().get(i)).getObjectHeight());
							}

							}

							@Override
							public void onFinished() {
								for (int i = 0; i < searchScroll.getSearchRows().size(); i++) {
									newYPos = (int) (((SummaryRow) searchScroll.getSearchRows().get(i)).getYPos() - distance_to_move_on_y);
									((SummaryRow) searchScroll.getSearchRows().get(i)).setYPos(""+newYPos);
								}
								endAndClearAction();

							}	
						});
						tween.start(500);
					}
					else if((int)((SummaryRow) searchScroll.getSearchRows().get(searchScroll.getSearchRows().size()-1)).getYPos()>=(int)searchScroll.getObjectHeight()/2-(((int)((SummaryRow) searchScroll.getSearchRows().get(searchScroll.getSearchRows().size()-1)).getObjectHeight()+topMargin))&& 
							(int)((SummaryRow) searchScroll.getSearchRows().get(searchScroll.getSearchRows().size()-1)).getYPos()<(int)searchScroll.getObjectHeight()-(((int)((SummaryRow) searchScroll.getSearchRows().get(searchScroll.getSearchRows().size()-1)).getObjectHeight()+topMargin))){
						final int distance_to_move_on_y;
						// Rows taller than the scroll move down until the last row's bottom meets
						// the scroll's bottom. For example, height 800, last row 100, margin 10
						// and last Y 500 give 800-110-500 = 190. Rows filling more than half the
						// scroll snap the first row to 0, and shorter lists stay where they are.
						if(ShowSearchResultAction.total_rows_height>(int)searchScroll.getObjectHeight()){
						distance_to_move_on_y = (int)searchScroll.getObjectHeight()-((int)((SummaryRow) searchScroll.getSearchRows().get(searchScroll.getSearchRows().size()-1)).getObjectHeight()+topMargin)-(int)((SummaryRow) searchScroll.getSearchRows().get(searchScroll.getSearchRows().size()-1)).getYPos();
						}else if(ShowSearchResultAction.total_rows_height>(int)searchScroll.getObjectHeight()/2){
							distance_to_move_on_y = -(int)((SummaryRow) searchScroll.getSearchRows().get(0)).getYPos();
						}else{
							distance_to_move_on_y = 0;
						}
						Tween tween2 = new Tween(new Tween.TweenCallback()
						{

							@Override
							public void onTick(float time, long delay) {
								int completionSpan = (int)Tween.strongEaseOut(time, (float)0, (float)distance_to_move_on_y, delay);
								for (int i = 0; i < searchScroll.getSearchRows().size(); i++) {
									// As in the first snap tween, the offset is drawn from the
									// stored Y and committed only in onFinished.
									newYPos = (int) (((SummaryRow) searchScroll.getSearchRows().get(i)).getYPos() + completionSpan);
									((SummaryRow) searchScroll.getSearchRows().get(i)).layout((int)((SummaryRow) searchScroll.getSearchRows().get(i)).getXPos(), newYPos, (int)((SummaryRow) searchScroll.getSearchRows().get(i)).getXPos()+(int)((SummaryRow) searchScroll.getSearchRows().get(i)).getObjectWidth(), newYPos+(int)((SummaryRow) searchScroll.getSearchRows().get(i)).getObjectHeight());
								}
							}

							@Override
							public void onFinished() {
								for (int i = 0; i < searchScroll.getSearchRows().size(); i++) {
									newYPos = (int) (((SummaryRow) searchScroll.getSearchRows().get(i)).getYPos() + distance_to_move_on_y);
									((SummaryRow) searchScroll.getSearchRows().get(i)).setYPos(""+newYPos);
								}
								endAndClearAction();

							}	
						});
						tween2.start(500);
					}
					else{
						endAndClearAction();
					}

				}

			});
			tween.start(500);
		}
	}

	@Override
	protected void endAction()
	{
		// Adds this fling's net move, the first row's final Y minus init_pos, to the running
		// total.
		ShowSearchResultAction.total_move_on_y+=(int)((SummaryRow)searchScroll.getSearchRows().get(0)).getYPos()-init_pos;
		// Only an upward fling while rows remain unloaded triggers loading more rows.
		if((move_distance_y<0)&&(ShowSearchResultAction.rowsLoaded!=ShowSearchResultAction.totalRowsToLoad)){
			if(ShowSearchResultAction.searchWord!=null){
				// When the rows left for searchWord fit in one screen, the batch is just those
				// rows. With searchWordPl present, its pages are added if the sum still fits,
				// otherwise a full screen is loaded. For example, 12 pages, 10 loaded and 5 on
				// screen give a batch of 2.
				if(((ShowSearchResultAction.searchWord.getPagesSeparated().size()-ShowSearchResultAction.rowsLoaded)>0)&&((ShowSearchResultAction.searchWord.getPagesSeparated().size()-ShowSearchResultAction.rowsLoaded)<=ShowSearchResultAction.rowsOnScreen)){
					ShowSearchResultAction.rowsToLoadOnce = ShowSearchResultAction.searchWord.getPagesSeparated().size()-ShowSearchResultAction.rowsLoaded;
					if(ShowSearchResultAction.searchWordPl!=null){
						if(((ShowSearchResultAction.searchWord.getPagesSeparated().size()-ShowSearchResultAction.rowsLoaded)+ShowSearchResultAction.searchWordPl.getPagesSeparated().size()>0)&&((ShowSearchResultAction.searchWord.getPagesSeparated().size()-ShowSearchResultAction.rowsLoaded)+ShowSearchResultAction.searchWordPl.getPagesSeparated().size()<=ShowSearchResultAction.rowsOnScreen)){
							ShowSearchResultAction.rowsToLoadOnce = (ShowSearchResultAction.searchWord.getPagesSeparated().size()-ShowSearchResultAction.rowsLoaded)+ShowSearchResultAction.searchWordPl.getPagesSeparated().size();
						}else{
							ShowSearchResultAction.rowsToLoadOnce = ShowSearchResultAction.rowsOnScreen;
						}
					}

				}else{
					ShowSearchResultAction.rowsToLoadOnce = ShowSearchResultAction.rowsOnScreen;
				}
			}
			// A new task is created every time because an AsyncTask instance can be executed only
			// once.
			ShowSearchResultAction.dwn_Task=new ShowSearchResultAction.Dwn_task();
			// executeOnExecutor exists only from API 11. From that level on, plain execute runs
			// tasks serially, so the thread pool executor lets this download run alongside other
			// tasks.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			
				ShowSearchResultAction.dwn_Task.execute(new Context[]{ShowSearchResultAction.catalog.getContext()});
			} else {
				
				ShowSearchResultAction.dwn_Task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Context[]{ShowSearchResultAction.catalog.getContext()});

			}
		}
		// Re-enables the triggers disabled at the start of startAction.
		searchScroll.enableTriggers();

	}



}
