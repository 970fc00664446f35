/*
 * Ends a drag in the search results list: the row stack snaps back toward the top or the bottom,
 * and older drags can start loading more rows. The sign of the "total_move_on_y" parameter gives
 * the direction. A positive value snaps the first row up to Y 0 if it lies in the top half. A
 * negative value snaps the last row to the bottom, or the first row back to the top when the
 * results are short. endAction then adds the snap's movement to the running total in
 * ShowSearchResultAction. After an upward drag with rows still unloaded, it sizes the next batch
 * from that class's static counters and starts a new download task.
 */
package obrano.maisonsdumonde.catalog.actions;

import android.os.AsyncTask;
import android.os.Build;

import java.util.Map;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.DiaporamaPage;
import obrano.maisonsdumonde.catalog.objects.SearchScroll;
import obrano.maisonsdumonde.catalog.objects.SummaryRow;
import obrano.maisonsdumonde.utils.Tween;

/**
 * Action move search rows into the screen
 */
public class DragEndInSearchAction extends AbstractAction {

    private static final String TAG = "DragEndInSearchAction";
    DiaporamaPage diapoPage3D;
    SearchScroll searchScroll;
    Catalog target;
    /**
     * distance_to_move_on_y is fixed before a tween starts and read by its callbacks; newYPos is
     * per-row scratch space.
     */
    int newYPos, distance_to_move_on_y, total_move_on_y;
    int init_pos, topMargin;

    public DragEndInSearchAction(AbstractContainer caller, AbstractContainer initiator, Object target, Boolean confirmationRequested, Map<String, String> paramsOfAction) {
        super(caller, initiator, target, confirmationRequested, paramsOfAction);
    }

    @Override
    public void startAction() {
        searchScroll = (SearchScroll) getInitiatorObject();
        // The parameter arrives as a String; a missing key or a non-numeric value makes parseInt
        // throw.
        total_move_on_y = Integer.parseInt((String) paramsObject.get("total_move_on_y"));
        target = (Catalog) (getTargetObject());
        topMargin = target.getCatalogInfo().getMarginTop();
        // Recorded before any snap, so endAction can measure how far this action moved the first
        // row.
        init_pos = (int) searchScroll.getSearchRows().get(0).getYPos();

        // No return is needed: for zero, both direction checks below are false.
        if(total_move_on_y == 0)
            endAndClearAction();

        if (total_move_on_y > 0) {
            // Positive drag with the first row at Y 1 to half the height; an empty row list throws
            // on get(0).
            if ((int) searchScroll.getSearchRows().get(0).getYPos() <= (int) searchScroll.getObjectHeight() / 2 && (int) searchScroll.getSearchRows().get(0).getYPos() > 0) {
                distance_to_move_on_y = (int) searchScroll.getSearchRows().get(0).getYPos();
                Tween tween2 = new Tween(new Tween.TweenCallback() {
                    @Override
                    public void onTick(float elapsedTime, long duration) {
                        int toPos = (int) Tween.strongEaseOut(elapsedTime, 0, distance_to_move_on_y, duration);
                        for (int i = 0; i < searchScroll.getSearchRows().size(); i++) {
                            newYPos = (int) (searchScroll.getSearchRows().get(i).getYPos() - toPos);
                            searchScroll.getSearchRows().get(i).layout((int) searchScroll.getSearchRows().get(i).getXPos(),
                                    newYPos,
                                    (int) searchScroll.getSearchRows().get(i).getXPos() + (int) searchScroll.getSearchRows().get(i).getObjectWidth(),
                                    newYPos + (int) searchScroll.getSearchRows().get(i).getObjectHeight());
                        }
                    }

                    @Override
                    public void onFinished() {
                        for (int i = 0; i < searchScroll.getSearchRows().size(); i++) {
                            newYPos = (int) (searchScroll.getSearchRows().get(i).getYPos() - distance_to_move_on_y);
                            searchScroll.getSearchRows().get(i).setYPos("" + newYPos);
                        }
                        searchScroll.enableTriggers();

                        endAndClearAction();
                    }
                });
                // Triggers are disabled just before the tween starts and re-enabled in onFinished;
                // endAction does not touch them.
                searchScroll.disableTriggers();
                tween2.start(500);
            } else {
                endAndClearAction();
            }
        }

        if (total_move_on_y < 0) {
            // The band is based on the last row's own height. With height 1000, row height 150 and
            // top margin 50, it is [300, 800).
            if ((int) searchScroll.getSearchRows().get(searchScroll.getSearchRows().size() - 1).getYPos() >= ((int) searchScroll.getObjectHeight() / 2) - ((int) searchScroll.getSearchRows().get(searchScroll.getSearchRows().size() - 1).getObjectHeight() + topMargin) && (int) searchScroll.getSearchRows().get(searchScroll.getSearchRows().size() - 1).getYPos() < (int) searchScroll.getObjectHeight() - ((int) searchScroll.getSearchRows().get(searchScroll.getSearchRows().size() - 1).getObjectHeight() + topMargin)) {

                // Results taller than the scroll: the last row is brought to height minus (row
                // height + margin); in the example a last row at 500 moves 300 to reach 800.
                if (ShowSearchResultAction.total_rows_height > ((int) searchScroll.getObjectHeight())) {
                    distance_to_move_on_y = (int) searchScroll.getObjectHeight() - ((int) searchScroll.getSearchRows().get(searchScroll.getSearchRows().size() - 1).getObjectHeight() + topMargin) - (int) searchScroll.getSearchRows().get(searchScroll.getSearchRows().size() - 1).getYPos();
                } else if (ShowSearchResultAction.total_rows_height > ( (int) searchScroll.getObjectHeight() /2) ) {
                    distance_to_move_on_y = - (int) searchScroll.getSearchRows().get(0).getYPos();
                }

                Tween tween2 = new Tween(new Tween.TweenCallback() {
                    @Override
                    public void onTick(float elapsedTime, long duration) {
                        int toPos = (int) Tween.strongEaseOut(elapsedTime, 0, distance_to_move_on_y, duration);
                        for (int i = 0; i < searchScroll.getSearchRows().size(); i++) {
                            // The sign of distance_to_move_on_y chooses the direction, so one
                            // tween serves both the downward and the upward snap.
                            newYPos = (int) (searchScroll.getSearchRows().get(i).getYPos() + toPos);
                            searchScroll.getSearchRows().get(i).layout((int) searchScroll.getSearchRows().get(i).getXPos(), newYPos,
                                    (int) searchScroll.getSearchRows().get(i).getXPos() + (int) searchScroll.getSearchRows().get(i).getObjectWidth(),
                                    newYPos + (int) searchScroll.getSearchRows().get(i).getObjectHeight());

                        }
                    }

                    @Override
                    public void onFinished() {
                        for (int i = 0; i < searchScroll.getSearchRows().size(); i++) {
                            newYPos = (int) (searchScroll.getSearchRows().get(i).getYPos() + distance_to_move_on_y);
                            searchScroll.getSearchRows().get(i).setYPos("" + newYPos);
                        }
                        searchScroll.enableTriggers();

                        endAndClearAction();
                    }
                });
                searchScroll.disableTriggers();
                tween2.start(500);
            } else {
                endAndClearAction();
            }
        }
    }

    @Override
    protected void endAction() {
        // Adds only the snap shift, for example -300 when the first row went from 300 to 0; the
        // drag's own movement is not part of current Y minus init_pos.
        ShowSearchResultAction.total_move_on_y += (int) searchScroll.getSearchRows().get(0).getYPos() - init_pos;
        // More rows are fetched only after an upward drag, and only while the loaded count differs
        // from the total to load.
        if( total_move_on_y < 0 && ShowSearchResultAction.rowsLoaded != ShowSearchResultAction.totalRowsToLoad) {

            if(ShowSearchResultAction.searchWord !=null ) {
                // Remaining rows = pages of searchWord minus rowsLoaded. With 12 pages, 10 loaded
                // and 5 rows on screen, 2 remain, so only 2 are requested.
                if((ShowSearchResultAction.searchWord.getPagesSeparated().size() - ShowSearchResultAction.rowsLoaded > 0) &&  (ShowSearchResultAction.searchWord.getPagesSeparated().size() - ShowSearchResultAction.rowsLoaded <= ShowSearchResultAction.rowsOnScreen )){
                    ShowSearchResultAction.rowsToLoadOnce = ShowSearchResultAction.searchWord.getPagesSeparated().size() - ShowSearchResultAction.rowsLoaded;
                    if(ShowSearchResultAction.searchWordPl !=null ) {
                        // Pages of searchWordPl count toward the same batch: 2 remaining plus 2
                        // gives 4, which fits in 5; 2 plus 4 gives 6, so a full screen of 5 is
                        // requested.
                        if(((ShowSearchResultAction.searchWord.getPagesSeparated().size() - ShowSearchResultAction.rowsLoaded)+ShowSearchResultAction.searchWordPl.getPagesSeparated().size() > 0) &&  ((ShowSearchResultAction.searchWord.getPagesSeparated().size() - ShowSearchResultAction.rowsLoaded)+ShowSearchResultAction.searchWordPl.getPagesSeparated().size() <= ShowSearchResultAction.rowsOnScreen )){
                            ShowSearchResultAction.rowsToLoadOnce = ShowSearchResultAction.searchWord.getPagesSeparated().size() - ShowSearchResultAction.rowsLoaded + ShowSearchResultAction.searchWordPl.getPagesSeparated().size() ;
                        }else{
                            ShowSearchResultAction.rowsToLoadOnce = ShowSearchResultAction.rowsOnScreen;
                        }
                    }
                }else{
                    // More than a screen remains, or none does, so a full screen of rows is
                    // requested; if searchWord is null, rowsToLoadOnce keeps its previous value.
                    ShowSearchResultAction.rowsToLoadOnce = ShowSearchResultAction.rowsOnScreen;
                }
            }

            // A new task instance is created each time, because an AsyncTask can be executed only
            // once.
            ShowSearchResultAction.dwn_Task = new ShowSearchResultAction.Dwn_task();
            // From Honeycomb on, execute() runs tasks one after another on a single thread; the
            // thread pool lets this download run alongside other tasks.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                ShowSearchResultAction.dwn_Task.execute(ShowSearchResultAction.catalog.getContext());
            } else {
                ShowSearchResultAction.dwn_Task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ShowSearchResultAction.catalog.getContext());
            }
        }
    }
}
