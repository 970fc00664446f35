/*
 * Moves every page of the 3D diaporama and its text view by the same amount for one vertical drag
 * step. The distance comes from the "move_distance_y" parameter and is clamped twice. The first
 * clamp keeps the first page's top at or above mid-height, and the second keeps the last page's
 * bottom at or below it. Each new position is stored on the page and applied through layout
 * straight away, and endAction does nothing.
 */
package obrano.maisonsdumonde.catalog.actions;

import java.util.Map;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.DiaporamaPage;
import obrano.maisonsdumonde.catalog.objects.DiaporamaScroll;

public class DragIn3DDiapoAction extends AbstractAction {

	// Constants
	private final static String TAG = "DragIn3DDiapoAction";
	/*Objects*/
	DiaporamaScroll diapoScroll;
	Catalog target;
	int move_distance_y;


	public DragIn3DDiapoAction(AbstractContainer caller, AbstractContainer initiator, Object diapoScroll, Boolean confirmationTarget, Map<String, String> params) {
		super(caller, initiator, diapoScroll, confirmationTarget, params);
	}
	
	@Override
	public void startAction(){

		diapoScroll = (DiaporamaScroll) getInitiatorObject();
		
		target = (Catalog) getTargetObject();

		// Integer.parseInt throws NumberFormatException if the parameter is missing or not
		// numeric; the page list is expected to be non-empty.
		move_distance_y = Integer.parseInt(paramsObject.get("move_distance_y"));

		// Check what borders we have reached
		if( (int) diapoScroll.getDiapoPages().get(0).getYPos() + move_distance_y > (int) diapoScroll.getObjectHeight() / 2 ){

			// With a height of 800 and the first page at 350, a drag of 100 would reach 450, so
			// the move becomes 50 and the top lands exactly at 400.
			move_distance_y = ((int) diapoScroll.getObjectHeight() / 2) - (int) diapoScroll.getDiapoPages().get(0).getYPos();

		}

		// Checked after the first clamp, so this one wins when both apply.
		if(((int) diapoScroll.getDiapoPages().get(diapoScroll.getDiapoPages().size() - 1).getYPos()) + ((int) diapoScroll.getDiapoPages().get(diapoScroll.getDiapoPages().size() - 1).getObjectHeight()) + move_distance_y < (int) diapoScroll.getObjectHeight()/ 2){

			move_distance_y = ((int) diapoScroll.getObjectHeight() / 2) - ((int) diapoScroll.getDiapoPages().get(diapoScroll.getDiapoPages().size() - 1).getYPos()  + (int) diapoScroll.getDiapoPages().get(diapoScroll.getDiapoPages().size() - 1).getObjectHeight());

		}

		for (int i = 0; i < diapoScroll.getDiapoPages().size(); i++){

			// Diapo Pages
			int newYPos = (int) diapoScroll.getDiapoPages().get(i).getYPos() + move_distance_y;

			diapoScroll.getDiapoPages().get(i).setYPos("" + newYPos);
			diapoScroll.getDiapoPages().get(i).layout((int) diapoScroll.getDiapoPages().get(i).getXPos(), newYPos, (int) diapoScroll.getDiapoPages().get(i).getXPos() + (int) diapoScroll.getDiapoPages().get(i).getObjectWidth(), newYPos + (int) diapoScroll.getDiapoPages().get(i).getObjectHeight());

			// Back Text Pages

			newYPos = diapoScroll.getDiapoPages().get(i).getTxtViewYPos() + move_distance_y;

			diapoScroll.getDiapoPages().get(i).setTxtViewYPos(newYPos);

			// Relies on the scroll's children holding the pages first, with page i's text view at
			// index pages.size() + i.
			diapoScroll.getChildAt(diapoScroll.getDiapoPages().size() + i).layout(diapoScroll.getDiapoPages().get(i).getTxtViewXPos(), newYPos, diapoScroll.getDiapoPages().get(i).getTxtViewXPos() + diapoScroll.getDiapoPages().get(i).getTxtViewWidth(), newYPos + diapoScroll.getDiapoPages().get(i).getTxtViewHeight());

		}

	}


	@Override
	protected void endAction() {

	}

}
