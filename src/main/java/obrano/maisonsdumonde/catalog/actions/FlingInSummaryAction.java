/*
 * Scrolls a column of summary rows after a vertical fling, then settles them into position.
 * startAction disables the scroll's triggers, reads the fling distance from the parameters and
 * runs a tween whose ticks shift every row by the eased change since the previous tick, stopping
 * early once the first row passes the scroll's vertical midpoint or the last row's bottom rises
 * above it. When that tween finishes, a second tween either aligns the rows with the top or bottom
 * edge, when their summed height exceeds the scroll's height, or centres the block when it fits.
 * If neither case applies, the action ends at once. Each row's YPos string holds its stored
 * position, layout draws it, and the static animation flag is true only while a settling tween
 * runs.
 */
package obrano.maisonsdumonde.catalog.actions;

import java.util.Map;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.DiaporamaPage;
import obrano.maisonsdumonde.catalog.objects.SummaryRow;
import obrano.maisonsdumonde.catalog.objects.SummaryScroll;
import obrano.maisonsdumonde.utils.Tween;

public class FlingInSummaryAction extends AbstractAction {

    private static final String TAG = "FlingInSummaryAction";

    /**
     * Signed total fling distance in pixels, read from the "move_distance_y" parameter; its sign
     * sets the scroll direction.
     */
    int move_distance_y;

    Tween      tween;
    SummaryScroll summaryScroll;
    int velocityY;
    Catalog target;
    int topMargin;
    DiaporamaPage diapoPage3D;
    /**
     * Scratch field shared by every tick and every tween below; it is overwritten for each row
     * before use, so it holds no lasting state.
     */
    int newYPos;

    /**
     * Set true only while a settling tween runs and false when it finishes; startAction resets it
     * in case an earlier run was stopped part way.
     */
    public static boolean animation = false;


    public FlingInSummaryAction(AbstractContainer caller,
                                AbstractContainer initiator, Object target,
                                Boolean confirmation, Map<String, String> params) {
        super(caller, initiator, target, confirmation, params);
    }

    @Override
    public void startAction() {
        animation = false;

        this.summaryScroll = (SummaryScroll) getInitiatorObject();
        // Triggers stay off for the whole fling and settle; endAction turns them back on.
        summaryScroll.disableTriggers();
        // Integer.parseInt throws NumberFormatException if the parameter is missing or not a whole
        // number, so both parameters must be present.
        move_distance_y = Integer.parseInt(paramsObject.get("move_distance_y"));
        velocityY = Integer.parseInt(paramsObject.get("velocityY")) / 1000;

        this.target = (Catalog) getTargetObject();
        // Added to each row's height when measuring the column, so the spacing between rows counts
        // in every bound below.
        topMargin = target.getCatalogInfo().getMarginTop();
        tween = new Tween(new Tween.TweenCallback() {


            // Cumulative eased distance reached on the previous tick; the flinging tween moves
            // rows by differences from it, because each tick writes the new positions back into
            // YPos.
            int previousSpan = 0;

            @Override
            public void onTick(float time, long duration) {
                boolean stopTween = false;
                // The easing runs on the absolute distance and the sign is restored next, so a
                // fling of -300 gives the same curve as 300, just mirrored.
                int ySpan = (int) Tween.strongEaseOut(time, 0, Math.abs(move_distance_y), duration);
                if (move_distance_y < 0) ySpan *= -1;
                int easedSpan = ySpan;
                // Turns the cumulative value into this tick's step: if the curve reads 120 now and
                // read 90 before, rows move 30.
                ySpan -= previousSpan;
                previousSpan = easedSpan;


                // Upper bound: with a scroll 1000 high and the first row at 450, a step of 100
                // would reach 550 past the midpoint 500, so the step becomes 50 and the tween
                // stops. get(0) needs at least one row.
                if (((int)summaryScroll.getSummaryRows().get(0).getYPos() + ySpan) > (((int) summaryScroll.getObjectHeight()) / 2)) {
                    ySpan = (((int) summaryScroll.getObjectHeight()) / 2) - (int)summaryScroll.getSummaryRows().get(0).getYPos() ;
                    stopTween = true;
                }

                // Lower bound: the last row's bottom, including topMargin, may not rise above the
                // midpoint; the step is cut so that bottom lands exactly on it.
                int lastRowYPos = (int)summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getYPos();
                if ( ((int)summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getObjectHeight() +
                        lastRowYPos +
                        topMargin) + ySpan < (((int) summaryScroll.getObjectHeight()) / 2)) {
                    ySpan = (((int) summaryScroll.getObjectHeight()) / 2) - ( (int)summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getYPos() +( (int)summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getObjectHeight() + topMargin));
                    stopTween = true;
                }

                // The same step goes to every row, so the gaps between rows never change.
                for (int index = 0; index < summaryScroll.getSummaryRows().size(); index++) {

                    newYPos = (int) (summaryScroll.getSummaryRows().get(index).getYPos() + ySpan);
                    // The new position is stored first, so the next tick and the bounds above read
                    // it.
                    summaryScroll.getSummaryRows().get(index).setYPos(newYPos + "");


                    // Places the row's view at its stored position with its own width and height.
                    summaryScroll.getSummaryRows().get(index).layout((int) summaryScroll.getSummaryRows().get(index).getXPos(),
                            (int) summaryScroll.getSummaryRows().get(index).getYPos(),
                            (int) summaryScroll.getSummaryRows().get(index).getXPos() +
                                    (int) summaryScroll.getSummaryRows().get(index).getObjectWidth(),
                            (int) summaryScroll.getSummaryRows().get(index).getYPos() +
                                    (int) summaryScroll.getSummaryRows().get(index).getObjectHeight());
                }
                // The step is applied before stopping, so the clamped row ends exactly on the
                // midpoint.
                if (stopTween) {
                    tween.forceStop();
                }
            }

            @Override
            public void onFinished() {

                // Column height as the bounds see it: each row's height plus topMargin, e.g. three
                // rows of 200 with margin 20 give 660.
                int total_height = 0;
                for(SummaryRow summaryRow : summaryScroll.getSummaryRows()){
                    total_height += ((int) summaryRow.getObjectHeight()) + topMargin;
                }

                // Taller than the scroll: settle against an edge. Otherwise the else branch
                // centres the column.
                if(total_height > (int) summaryScroll.getObjectHeight()) {


                    /*
                     * On remonte quand le premier onglet descend trop bas ou quand le dernier onglet est trop haut
                     */
                    if( (int) summaryScroll.getSummaryRows().get(0).getYPos() <= ((int) summaryScroll.getObjectHeight()) / 2 && (int) summaryScroll.getSummaryRows().get(0).getYPos() > 0) {
                        // First row lies between the top edge and the midpoint, so every row moves
                        // up by its YPos, bringing the first row to 0.
                        final int distance_to_move_on_y = (int) summaryScroll.getSummaryRows().get(0).getYPos();
                        Tween tween = new Tween(new Tween.TweenCallback() {
                            @Override
                            public void onTick(float time, long duration) {
                                int ySpan = (int) Tween.strongEaseOut(time, 0, distance_to_move_on_y, duration);

                                // Ticks only lay rows out and leave YPos unchanged, so subtracting
                                // the cumulative eased value from the stored YPos gives the
                                // absolute position for this frame.
                                for (int i = 0; i < summaryScroll.getSummaryRows().size(); i++) {
                                    newYPos = (int) (summaryScroll.getSummaryRows().get(i).getYPos() - ySpan);
                                    summaryScroll.getSummaryRows().get(i).layout((int) summaryScroll.getSummaryRows().get(i).getXPos(),
                                            newYPos,
                                            (int) summaryScroll.getSummaryRows().get(i).getXPos() +
                                                    (int) summaryScroll.getSummaryRows().get(i).getObjectWidth(),
                                            newYPos +
                                                    (int) summaryScroll.getSummaryRows().get(i).getObjectHeight());
                                }
                            }

                            @Override
                            public void onFinished() {

                                // The full distance is committed to YPos once, at the end, which
                                // is why the ticks could work from the unchanged start position.
                                for (int i = 0; i < summaryScroll.getSummaryRows().size(); i++) {
                                    newYPos = (int) (summaryScroll.getSummaryRows().get(i).getYPos() - distance_to_move_on_y);
                                    summaryScroll.getSummaryRows().get(i).setYPos(newYPos + "");
                                }
                                animation = false;

                                endAndClearAction();

                            }
                        });
                        // Set before start so the flag is already true during the first tick.
                        animation = true;
                        tween.start(500);
                    }
                    else if ((int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getYPos() >= ((int) summaryScroll.getObjectHeight()) / 2 - ((int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getObjectHeight() + topMargin) &&
                            (int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getYPos() < ((int) summaryScroll.getObjectHeight()) - ((int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getObjectHeight() + topMargin)){

                        // Distance that brings the last row's bottom, height plus topMargin, down
                        // to the scroll's bottom edge; with height 1000, a last row of 180, margin
                        // 20 and YPos 700, the rows move down 100.
                        final int distance_to_move_on_y = ((int) summaryScroll.getObjectHeight()) - ((int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getObjectHeight() + topMargin) - (int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getYPos();

                        Tween tween = new Tween(new Tween.TweenCallback() {
                            @Override
                            public void onTick(float time, long duration) {
                                int ySpan = (int) Tween.strongEaseOut(time, 0, distance_to_move_on_y, duration);

                                for (int i = 0; i < summaryScroll.getSummaryRows().size(); i++) {
                                    newYPos = (int) (summaryScroll.getSummaryRows().get(i).getYPos() + ySpan);
                                    summaryScroll.getSummaryRows().get(i).layout((int) summaryScroll.getSummaryRows().get(i).getXPos(),
                                            newYPos,
                                            (int) summaryScroll.getSummaryRows().get(i).getXPos() +
                                                    (int) summaryScroll.getSummaryRows().get(i).getObjectWidth(),
                                            newYPos +
                                                    (int) summaryScroll.getSummaryRows().get(i).getObjectHeight());
                                }
                            }

                            @Override
                            public void onFinished() {

                                for (int i = 0; i < summaryScroll.getSummaryRows().size(); i++) {
                                    newYPos = (int) (summaryScroll.getSummaryRows().get(i).getYPos() + distance_to_move_on_y);
                                    summaryScroll.getSummaryRows().get(i).setYPos(newYPos + "");
                                }
                                animation = false;

                                endAndClearAction();

                            }
                        });
                        animation = true;
                        tween.start(500);
                    }
                    else{
                        // No bound crossed, so the rows stay where the fling left them.
                        endAndClearAction();
                    }
                }
                else {


                /*
                 * On remonte quand le premier onglet descend trop bas ou quand le dernier onglet est trop haut
                 */
                    if ((int) summaryScroll.getSummaryRows().get(0).getYPos() <= ((int) summaryScroll.getObjectHeight()) / 2 && (int) summaryScroll.getSummaryRows().get(0).getYPos() > ((int) summaryScroll.getObjectHeight() - total_height) / 2) {
                        // Target top is half the free space: a scroll of 1000 with a column of 600
                        // gives 200. A first row at 350 therefore moves up 150.
                        final int distance_to_move_on_y = (int) summaryScroll.getSummaryRows().get(0).getYPos() - (((int) summaryScroll.getObjectHeight() - total_height) / 2);

                        Tween tween = new Tween(new Tween.TweenCallback() {
                            @Override
                            public void onTick(float time, long duration) {
                                int ySpan = (int) Tween.strongEaseOut(time, 0, distance_to_move_on_y, duration);

                                for (int i = 0; i < summaryScroll.getSummaryRows().size(); i++) {
                                    newYPos = (int) (summaryScroll.getSummaryRows().get(i).getYPos() - ySpan);
                                    summaryScroll.getSummaryRows().get(i).layout((int) summaryScroll.getSummaryRows().get(i).getXPos(),
                                            newYPos,
                                            (int) summaryScroll.getSummaryRows().get(i).getXPos() +
                                                    (int) summaryScroll.getSummaryRows().get(i).getObjectWidth(),
                                            newYPos +
                                                    (int) summaryScroll.getSummaryRows().get(i).getObjectHeight());
                                }
                            }

                            @Override
                            public void onFinished() {

                                for (int i = 0; i < summaryScroll.getSummaryRows().size(); i++) {
                                    newYPos = (int) (summaryScroll.getSummaryRows().get(i).getYPos() - distance_to_move_on_y);
                                    summaryScroll.getSummaryRows().get(i).setYPos(newYPos + "");
                                }

                                animation = false;

                                endAndClearAction();
                            }
                        });
                        animation = true;
                        tween.start(500);
                    } else if ((int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getYPos() >= ((int) summaryScroll.getObjectHeight()) / 2 - ((int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getObjectHeight() + topMargin) &&
                            (int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getYPos() < ((int) summaryScroll.getObjectHeight()) - (((int) summaryScroll.getObjectHeight() - total_height) / 2) - ((int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getObjectHeight() + topMargin)) {

                        // Moves the rows down until the last row's bottom sits the same half of
                        // the free space above the scroll's bottom edge, centring the column from
                        // below.
                        final int distance_to_move_on_y = ((int) summaryScroll.getObjectHeight()) - (((int) summaryScroll.getObjectHeight() - total_height) / 2) - ((int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getObjectHeight() + topMargin) - (int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getYPos();

                        Tween tween = new Tween(new Tween.TweenCallback() {
                            @Override
                            public void onTick(float time, long duration) {
                                int ySpan = (int) Tween.strongEaseOut(time, 0, distance_to_move_on_y, duration);

                                for (int i = 0; i < summaryScroll.getSummaryRows().size(); i++) {
                                    newYPos = (int) (summaryScroll.getSummaryRows().get(i).getYPos() + ySpan);
                                    summaryScroll.getSummaryRows().get(i).layout((int) summaryScroll.getSummaryRows().get(i).getXPos(),
                                            newYPos,
                                            (int) summaryScroll.getSummaryRows().get(i).getXPos() +
                                                    (int) summaryScroll.getSummaryRows().get(i).getObjectWidth(),
                                            newYPos +
                                                    (int) summaryScroll.getSummaryRows().get(i).getObjectHeight());
                                }
                            }

                            @Override
                            public void onFinished() {

                                for (int i = 0; i < summaryScroll.getSummaryRows().size(); i++) {
                                    newYPos = (int) (summaryScroll.getSummaryRows().get(i).getYPos() + distance_to_move_on_y);
                                    summaryScroll.getSummaryRows().get(i).setYPos(newYPos + "");
                                }
                                animation = false;

                                endAndClearAction();

                            }
                        });
                        animation = true;
                        tween.start(500);
                    } else {
                        // The column already lies inside both centring bounds, so nothing moves.
                        endAndClearAction();
                    }
                }

            }
        });

        tween.start(500);
    }

    @Override
    protected void endAction() {
        // Undoes the disableTriggers call made at the start of startAction.
        this.summaryScroll.enableTriggers();
    }
}
