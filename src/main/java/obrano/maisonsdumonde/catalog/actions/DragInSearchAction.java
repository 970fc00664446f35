/*
 * Moves every search result row by the same amount for one vertical drag step and adds that amount
 * to ShowSearchResultAction.total_move_on_y. When ShowSearchResultAction.total_rows_height exceeds
 * half the scroll height, the move is clamped. The clamp keeps the first row's top at or above
 * mid-height and the last row's bottom at or below it. Otherwise a step that would lift the first
 * row above 0, or push the last row's top to mid-height or lower, is dropped entirely.
 */
package obrano.maisonsdumonde.catalog.actions;

import java.util.Map;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.objects.SearchScroll;
import obrano.maisonsdumonde.catalog.objects.SummaryRow;

public class DragInSearchAction extends AbstractAction {

	// Constants
	private final static String TAG = "DragInSearchAction";
	/*Objects*/
	SearchScroll searchScroll;
	int move_distance_y;


	public DragInSearchAction(AbstractContainer caller, AbstractContainer initiator, Object summaryScroll, Boolean confirmationTarget, Map<String, String> params) {
		super(caller, initiator, summaryScroll, confirmationTarget, params);
	}
	
	@Override
	public void startAction(){

		searchScroll = (SearchScroll) getInitiatorObject();

		// Expects a non-empty row list and a numeric parameter.
		move_distance_y = Integer.parseInt(paramsObject.get("move_distance_y"));

		if(ShowSearchResultAction.total_rows_height > (int) searchScroll.getObjectHeight() / 2){

			// Check what borders we have reached

			if( (int) searchScroll.getSearchRows().get(0).getYPos() + move_distance_y > (int) searchScroll.getObjectHeight() / 2 ) {

				move_distance_y = ((int) searchScroll.getObjectHeight() / 2) - (int) searchScroll.getSearchRows().get(0).getYPos();

			}

			if(((int) searchScroll.getSearchRows().get(searchScroll.getSearchRows().size() - 1).getYPos()) + ((int) searchScroll.getSearchRows().get(searchScroll.getSearchRows().size() - 1).getObjectHeight()) + move_distance_y < (int) searchScroll.getObjectHeight() / 2){

				move_distance_y = ((int) searchScroll.getObjectHeight() / 2) - ((int) searchScroll.getSearchRows().get(searchScroll.getSearchRows().size() - 1).getYPos()  + (int) searchScroll.getSearchRows().get(searchScroll.getSearchRows().size() - 1).getObjectHeight());

			}

		} else {

			// Short list: instead of clamping, a step that would cross a limit is cancelled, so
			// the rows stay put.
			if((int) searchScroll.getSearchRows().get(0).getYPos() + move_distance_y < 0) {

				move_distance_y = 0;

			}

			if((int) searchScroll.getSearchRows().get(searchScroll.getSearchRows().size() - 1).getYPos() + move_distance_y >= (int) searchScroll.getObjectHeight() / 2) {

				move_distance_y = 0;

			}

		}

		for (int i = 0; i < searchScroll.getSearchRows().size(); i++) {

			int newYPos = (int) searchScroll.getSearchRows().get(i).getYPos() + move_distance_y;

			searchScroll.getSearchRows().get(i).setYPos("" + newYPos);
			searchScroll.getSearchRows().get(i).layout((int) searchScroll.getSearchRows().get(i).getXPos(), newYPos, (int) searchScroll.getSearchRows().get(i).getXPos() + (int) searchScroll.getSearchRows().get(i).getObjectWidth(), newYPos + (int) searchScroll.getSearchRows().get(i).getObjectHeight());

		}

		// The clamped or zeroed step is added, so the running total matches how far the rows
		// actually moved.
		ShowSearchResultAction.total_move_on_y += move_distance_y;


	}


	@Override
	protected void endAction() {

	}

}
