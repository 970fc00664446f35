/*
 * Snaps the summary rows into a resting position with an eased animation once a drag in the
 * summary list ends. startAction reads the drag direction from the "total_move_on_y" parameter and
 * sums the row heights plus the catalog's top margin. It then picks one of four cases: the list is
 * taller or shorter than the scroll, and the drag went down past the first row or up past the
 * last. Each case disables the scroll's triggers and starts a 500 ms tween that shifts every row.
 * When the tween finishes it commits the final Y values and calls endAndClearAction, and endAction
 * turns the triggers back on.
 */
package obrano.maisonsdumonde.catalog.actions;

import java.util.Map;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.DiaporamaPage;
import obrano.maisonsdumonde.catalog.objects.SummaryRow;
import obrano.maisonsdumonde.catalog.objects.SummaryScroll;
import obrano.maisonsdumonde.utils.Tween;

public class DragEndInSummaryAction extends AbstractAction {

	// Constants
	private final static String TAG = "DragEndInSummaryAction";
	/*Objects*/
	SummaryScroll summaryScroll;
	Catalog target;
	/**
	 * distance_to_move_on_y holds the full shift for the chosen case, and newYPos is reused by
	 * every tick and by the final commit.
	 */
	int total_move_on_y,topMargin,newYPos,distance_to_move_on_y;
	/**
	 * Shared by all instances: set true just before a tween starts and back to false in its
	 * onFinished.
	 */
	public static boolean animation;
	DiaporamaPage diapoPage3D;


	public DragEndInSummaryAction(AbstractContainer caller, AbstractContainer initiator, Object target, Boolean confirmationTarget, Map<String, String> params) {
		super(caller, initiator, target, confirmationTarget, params);
	}
	
	@Override
	public void startAction(){

		// Reset at each start, so a call that matches no branch leaves it false.
		animation = false;

		summaryScroll = (SummaryScroll) getInitiatorObject();

		// The sign picks the case: positive checks the first row, negative checks the last row,
		// and zero matches no branch, so nothing moves. Integer.parseInt throws
		// NumberFormatException if the value is missing or not a number.
		total_move_on_y = Integer.parseInt(paramsObject.get("total_move_on_y"));

		target = (Catalog) getTargetObject();

		topMargin = target.getCatalogInfo().getMarginTop();

		// Each row counts its height plus topMargin; three 200 px rows with a 20 px margin give
		// 660.
		int total_height = 0;

		for (SummaryRow summaryRow : summaryScroll.getSummaryRows()) {

			total_height = (int) summaryRow.getObjectHeight() + total_height + topMargin;

		}

		// Content taller than the scroll: the first row rests at Y 0, and the last row rests at
		// scroll height minus its own height and margin.
		if(total_height > (int) summaryScroll.getObjectHeight()) {

			// Swipe around the first row
			if( total_move_on_y > 0 && (int) summaryScroll.getSummaryRows().get(0).getYPos() <= (int) summaryScroll.getObjectHeight() / 2 && (int) summaryScroll.getSummaryRows().get(0).getYPos() > 0) {

				// The first row was pulled down into the upper half but is still below the top,
				// and the triggers stay off until endAction.
				summaryScroll.disableTriggers();

				// Rows move up by exactly the first row's Y, so it ends at 0.
				distance_to_move_on_y = (int) summaryScroll.getSummaryRows().get(0).getYPos();

				// Animation
				Tween tween = new Tween(new Tween.TweenCallback() {

					@Override
					public void onTick(float progress, long duration) {

						// The offset grows from 0 toward distance_to_move_on_y along the ease
						// curve.
						int newProgress = (int)Tween.strongEaseOut(progress, 0.0f, distance_to_move_on_y, duration); //calculates the eased offset for the new position

						for (int i = 0; i < summaryScroll.getSummaryRows().size(); i++) {

							// Stored Y values do not change during ticks, so each tick places a
							// row from its pre-animation position instead of piling offsets onto
							// each other.
							newYPos = (int) summaryScroll.getSummaryRows().get(i).getYPos() - newProgress;

							summaryScroll.getSummaryRows().get(i).layout((int) summaryScroll.getSummaryRows().get(i).getXPos(), newYPos, (int) summaryScroll.getSummaryRows().get(i).getXPos() + (int) summaryScroll.getSummaryRows().get(i).getObjectWidth(), newYPos + (int) summaryScroll.getSummaryRows().get(i).getObjectHeight());

						}

					}

					@Override
					public void onFinished(){

						for (int i = 0; i < summaryScroll.getSummaryRows().size(); i++) {

							newYPos = (int) summaryScroll.getSummaryRows().get(i).getYPos() - distance_to_move_on_y;
							// The full distance is written to the stored Y once, at the end, so
							// the layout and the stored values agree at rest.
							summaryScroll.getSummaryRows().get(i).setYPos("" + newYPos);

						}

						animation = false;

						endAndClearAction();

					}
				});

				animation = true;
				tween.start(500);

			}

			// Swipe around the last row
			if( total_move_on_y < 0 && (int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getYPos() >= (((int) summaryScroll.getObjectHeight() / 2) - ((int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getObjectHeight() + topMargin)) && (int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getYPos() < (int) summaryScroll.getObjectHeight() - ((int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getObjectHeight() + topMargin)) {

				summaryScroll.disableTriggers();

				// A positive distance moves rows down until the last row's Y equals scroll height
				// minus (its height plus topMargin).
				distance_to_move_on_y = (int) summaryScroll.getObjectHeight() - ((int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getObjectHeight() + topMargin) - (int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getYPos();

				Tween tween = new Tween(new Tween.TweenCallback() {

					@Override
					public void onTick(float progress, long duration) {

						int newProgress = (int)Tween.strongEaseOut(progress, 0.0f, distance_to_move_on_y, duration); //calculates the eased offset for the new position

						for (int i = 0; i < summaryScroll.getSummaryRows().size(); i++) {

							// Same as the first-row tick but the offset is added, which moves rows
							// down.
							newYPos = (int) summaryScroll.getSummaryRows().get(i).getYPos() + newProgress;

							summaryScroll.getSummaryRows().get(i).layout((int) summaryScroll.getSummaryRows().get(i).getXPos(), newYPos, (int) summaryScroll.getSummaryRows().get(i).getXPos() + (int) summaryScroll.getSummaryRows().get(i).getObjectWidth(), newYPos + (int) summaryScroll.getSummaryRows().get(i).getObjectHeight());

						}

					}

					@Override
					public void onFinished(){

						for (int i = 0; i < summaryScroll.getSummaryRows().size(); i++) {

							newYPos = (int) summaryScroll.getSummaryRows().get(i).getYPos() + distance_to_move_on_y;
							summaryScroll.getSummaryRows().get(i).setYPos("" + newYPos);

						}

						animation = false;

						endAndClearAction();

					}
				});

				animation = true;
				tween.start(500);

			}

		} else {

			// Swipe around the first row
			if( total_move_on_y > 0 && (int) summaryScroll.getSummaryRows().get(0).getYPos() <= (int) summaryScroll.getObjectHeight() / 2 && (int) summaryScroll.getSummaryRows().get(0).getYPos() > ((int) summaryScroll.getObjectHeight() - total_height) / 2) {

				// Content fits: the block is centred, so the first row's resting Y is (height -
				// total_height) / 2. With a scroll of 1000, a total of 660 and the first row at
				// 300 after a downward drag, 300 is at most 500 and above 170. The rows therefore
				// move up by 130 and the first row lands at 170.
				summaryScroll.disableTriggers();

				distance_to_move_on_y = (int) summaryScroll.getSummaryRows().get(0).getYPos() - (((int) summaryScroll.getObjectHeight() - total_height) / 2);

				// Animation
				Tween tween = new Tween(new Tween.TweenCallback() {

					@Override
					public void onTick(float progress, long duration) {

						int newProgress = (int)Tween.strongEaseOut(progress, 0.0f, distance_to_move_on_y, duration); //calculates the eased offset for the new position

						for (int i = 0; i < summaryScroll.getSummaryRows().size(); i++) {

							newYPos = (int) summaryScroll.getSummaryRows().get(i).getYPos() - newProgress;

							summaryScroll.getSummaryRows().get(i).layout((int) summaryScroll.getSummaryRows().get(i).getXPos(), newYPos, (int) summaryScroll.getSummaryRows().get(i).getXPos() + (int) summaryScroll.getSummaryRows().get(i).getObjectWidth(), newYPos + (int) summaryScroll.getSummaryRows().get(i).getObjectHeight());

						}

					}

					@Override
					public void onFinished(){

						for (int i = 0; i < summaryScroll.getSummaryRows().size(); i++) {

							newYPos = (int) summaryScroll.getSummaryRows().get(i).getYPos() - distance_to_move_on_y;
							summaryScroll.getSummaryRows().get(i).setYPos("" + newYPos);

						}

						animation = false;

						endAndClearAction();

					}
				});

				animation = true;
				tween.start(500);

			}

			// Swipe around the last row
			if( total_move_on_y < 0 && (int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getYPos() >= (((int) summaryScroll.getObjectHeight() / 2) - ((int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getObjectHeight() + topMargin)) && (int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getYPos() < ((int) summaryScroll.getObjectHeight() - (((int) summaryScroll.getObjectHeight() - total_height) / 2)) - ((int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getObjectHeight() + topMargin)) {

				summaryScroll.disableTriggers();

				// The last row's resting Y mirrors the centred layout: scroll height, minus the
				// bottom gap (height - total_height) / 2, minus its height and margin.
				distance_to_move_on_y = (int) summaryScroll.getObjectHeight() - (((int) summaryScroll.getObjectHeight() - total_height) / 2) - ((int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getObjectHeight() + topMargin) - (int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getYPos();

				Tween tween = new Tween(new Tween.TweenCallback() {

					@Override
					public void onTick(float progress, long duration) {

						int newProgress = (int)Tween.strongEaseOut(progress, 0.0f, distance_to_move_on_y, duration); //calculates the eased offset for the new position

						for (int i = 0; i < summaryScroll.getSummaryRows().size(); i++) {

							newYPos = (int) summaryScroll.getSummaryRows().get(i).getYPos() + newProgress;

							summaryScroll.getSummaryRows().get(i).layout((int) summaryScroll.getSummaryRows().get(i).getXPos(), newYPos, (int) summaryScroll.getSummaryRows().get(i).getXPos() + (int) summaryScroll.getSummaryRows().get(i).getObjectWidth(), newYPos + (int) summaryScroll.getSummaryRows().get(i).getObjectHeight());

						}

					}

					@Override
					public void onFinished(){

						for (int i = 0; i < summaryScroll.getSummaryRows().size(); i++) {

							newYPos = (int) summaryScroll.getSummaryRows().get(i).getYPos() + distance_to_move_on_y;
							summaryScroll.getSummaryRows().get(i).setYPos("" + newYPos);

						}

						animation = false;

						endAndClearAction();

					}
				});

				animation = true;
				tween.start(500);

			}

		}

	}


	@Override
	protected void endAction() {

		// Undoes the disableTriggers call made when a tween branch started.
		summaryScroll.enableTriggers();

	}

}
