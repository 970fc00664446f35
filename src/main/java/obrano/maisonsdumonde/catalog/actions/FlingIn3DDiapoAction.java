/*
 * Carries on a vertical fling on the 3D diaporama scroll, moving every diapo page and its title
 * view together by an eased distance taken from move_distance_y. The movement is clamped so the
 * list cannot slide past the middle of the scroll. When that tween ends, onFinished checks whether
 * the first page sits in the top half or the last page sits above the bottom region. In either
 * case a second tween snaps the list to that edge. Every path ends in endAndClearAction, and
 * endAction turns back on the scroll triggers that startAction turned off. Y positions are stored
 * on the pages themselves, and each step reads and updates them.
 */
package obrano.maisonsdumonde.catalog.actions;

import android.view.View;

import java.util.Map;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.DiaporamaPage;
import obrano.maisonsdumonde.catalog.objects.DiaporamaScroll;
import obrano.maisonsdumonde.utils.Tween;

/**
 * Animation lors d'un mouvement rapide (fling) avec vélocité
 */
public class FlingIn3DDiapoAction extends AbstractAction {
    private static final String TAG = "FlingIn3DDiapoAction";

    /**
     * Initiator of the gesture; its pages and title children are the views being moved.
     */
    DiaporamaScroll diapoScroll;
    int move_distance_y;
    int velocityY;
    /**
     * Scratch value reused for both page Y and title Y inside every loop.
     */
    int newYPos;
    DiaporamaPage diapoPage3D;

    /**
     * Kept as a field so that onTick can call forceStop on it from inside its own callback.
     */
    Tween tween;

    public FlingIn3DDiapoAction(AbstractContainer caller, AbstractContainer initiator, Object target,
                                Boolean confirmation, Map<String, String> params) {
        super(caller, initiator, target, confirmation, params);
    }

    @Override
    public void startAction() {
        diapoScroll = (DiaporamaScroll) getInitiatorObject();
        // Turned off until endAction runs, so no new gesture acts on the scroll during the fling.
        diapoScroll.disableTriggers();

        move_distance_y = Integer.parseInt(this.paramsObject.get("move_distance_y"));
        // Integer division, so a value such as 2500 becomes 2.
        velocityY = Integer.parseInt(this.paramsObject.get("velocityY")) / 1000;

        final Catalog target = (Catalog) getTargetObject();
        // The diaporama size is a pipe-separated pair whose second value is the page height; for
        // example "600|400" gives 400. Height plus topMargin is the extent of the last page used
        // by the clamps below.
        final int diapoHeight = Integer.parseInt(target.getCatalogInfo().getDiaporamaSize().split("\\|")[1]);
        final int topMargin = target.getCatalogInfo().getMarginDiapo();

        tween = new Tween(new Tween.TweenCallback() {
            // Eased span already applied by the previous ticks.
            int previousSpan = 0;

            public void onTick(float time, long duration) {

                boolean stopTween = false;
                // The absolute distance is eased and the sign restored afterwards, so a negative
                // move_distance_y moves the pages up.
                int easedSpan = (int) Tween.strongEaseOut(time, 0, Math.abs(move_distance_y), duration);
                if (move_distance_y < 0) easedSpan = -easedSpan;
                // Only the change since the previous tick is applied, because each tick writes the
                // new Y back into the pages. For example, eased values of 40 then 70 apply 40 then
                // 30.
                int ySpan = easedSpan - previousSpan;
                previousSpan = easedSpan;

                // Top clamp: the first page may not go below half the scroll height. With height
                // 1000 and the first page at 450, a span of 80 would give 530, so it is cut to 50
                // and the tween is stopped.
                if ((int) diapoScroll.getDiapoPages().get(0).getYPos() + ySpan > (int) diapoScroll.getObjectHeight() / 2) {
                    ySpan = ((int) diapoScroll.getObjectHeight() / 2) - (int) diapoScroll.getDiapoPages().get(0).getYPos();
                    stopTween = true;
                }

                // Bottom clamp: the bottom of the last page (Y + diapoHeight + topMargin) may not
                // rise above the middle. The span is cut so that bottom lands exactly on the
                // middle.
                if ((int) diapoScroll.getDiapoPages().get(diapoScroll.getDiapoPages().size() - 1).getYPos() + diapoHeight + topMargin + ySpan < (int) diapoScroll.getObjectHeight() / 2) {

                    ySpan = ((int) diapoScroll.getObjectHeight() / 2) - ((int) diapoScroll.getDiapoPages().get(diapoScroll.getDiapoPages().size() - 1).getYPos() + diapoHeight + topMargin);
                    stopTween = true;
                }

                // Each page gets the same span and its Y is saved before layout, so the layout
                // reads the updated value.
                for(int i = 0; i < diapoScroll.getDiapoPages().size(); i++) {

                    // On peuple le nouveau YPos
                    newYPos = (int) (diapoScroll.getDiapoPages().get(i).getYPos() + ySpan);
                    diapoScroll.getDiapoPages().get(i).setYPos("" + newYPos);

                    // Mouvement sur les diaporamas 3D
                    DiaporamaPage page = diapoScroll.getDiapoPages().get(i);
                    page.layout(
                            (int) diapoScroll.getDiapoPages().get(i).getXPos(),
                            (int) diapoScroll.getDiapoPages().get(i).getYPos(),
                            (int) diapoScroll.getDiapoPages().get(i).getXPos() + (int) diapoScroll.getDiapoPages().get(i).getObjectWidth(),
                            (int) diapoScroll.getDiapoPages().get(i).getYPos() + (int) diapoScroll.getDiapoPages().get(i).getObjectHeight()
                    );
                    // Positionnement des titres de diapo
                    newYPos = diapoScroll.getDiapoPages().get(i).getTxtViewYPos() + ySpan;
                    diapoScroll.getDiapoPages().get(i).setTxtViewYPos(newYPos);
                    // Title views are children placed after all the pages, so the title of page i
                    // is child size + i.
                    diapoScroll.getChildAt(diapoScroll.getDiapoPages().size() + i).layout(
                            diapoScroll.getDiapoPages().get(i).getTxtViewXPos(),
                            newYPos,
                            diapoScroll.getDiapoPages().get(i).getTxtViewXPos() + diapoScroll.getDiapoPages().get(i).getTxtViewWidth(),
                            newYPos + diapoScroll.getDiapoPages().get(i).getTxtViewHeight()
                    );
                }

                // Arrêt forcé lorsque les extrêmes sont atteints
                if(stopTween) tween.forceStop();

            }

            @Override
            public void onFinished() {

                // Snap to top: the first page's Y is above 0 and at most the middle, which
                // includes a stop by the top clamp. The list is moved up by that Y so the first
                // page ends at 0.
                if ((int) diapoScroll.getDiapoPages().get(0).getYPos() <= (int) diapoScroll.getObjectHeight() / 2 && (int) diapoScroll.getDiapoPages().get(0).getYPos() > 0) {

                    int distance_to_move_on_y = (int) diapoScroll.getDiapoPages().get(0).getYPos();

                    // This local shadows the field, so the field still refers to the fling tween.
                    Tween tween = new Tween(new Tween.TweenCallback() {
                        @Override
                        public void onTick(float time, long duration) {

                            // Here ySpan is the total eased offset, not a delta. Stored Y values
                            // are left unchanged during ticks, and the offset is subtracted from
                            // them afresh each time.
                            int ySpan = (int) Tween.strongEaseOut(time, 0, distance_to_move_on_y, duration);

                            for(int i = 0; i < diapoScroll.getDiapoPages().size(); i++) {

                                // On peuple le nouveau YPos
                                newYPos = (int) (diapoScroll.getDiapoPages().get(i).getYPos() - ySpan);
                                // Mouvement sur les diaporamas 3D
                                DiaporamaPage page = diapoScroll.getDiapoPages().get(i);
                                page.layout(
                                        (int) diapoScroll.getDiapoPages().get(i).getXPos(),
                                        newYPos,
                                        (int) diapoScroll.getDiapoPages().get(i).getXPos() + (int) diapoScroll.getDiapoPages().get(i).getObjectWidth(),
                                        newYPos + (int) diapoScroll.getDiapoPages().get(i).getObjectHeight()
                                );
                                // Positionnement des titres de diapo
                                newYPos = diapoScroll.getDiapoPages().get(i).getTxtViewYPos() - ySpan;
                                diapoScroll.getChildAt(diapoScroll.getDiapoPages().size() + i).layout(
                                        diapoScroll.getDiapoPages().get(i).getTxtViewXPos(),
                                        newYPos,
                                        diapoScroll.getDiapoPages().get(i).getTxtViewXPos() + diapoScroll.getDiapoPages().get(i).getTxtViewWidth(),
                                        newYPos + diapoScroll.getDiapoPages().get(i).getTxtViewHeight()
                                );
                            }

                        }

                        @Override
                        public void onFinished() {
                            for(int i = 0; i < diapoScroll.getDiapoPages().size(); i++) {

                                // Stored positions are shifted only once, by the full distance,
                                // when the snap ends, matching the layout of the last tick.
                                newYPos = (int) (diapoScroll.getDiapoPages().get(i).getYPos() - distance_to_move_on_y);
                                diapoScroll.getDiapoPages().get(i).setYPos("" + newYPos);

                                newYPos = diapoScroll.getDiapoPages().get(i).getTxtViewYPos() - distance_to_move_on_y;
                                diapoScroll.getDiapoPages().get(i).setTxtViewYPos(newYPos);
                            }
                            endAndClearAction();
                        }
                    });
                    tween.start(500);

                } else if(((int) diapoScroll.getDiapoPages().get(diapoScroll.getDiapoPages().size() - 1).getYPos() >= (int) diapoScroll.getObjectHeight() / 2 - (diapoHeight + topMargin)) && ((int) diapoScroll.getDiapoPages().get(diapoScroll.getDiapoPages().size() - 1).getYPos() < (int) diapoScroll.getObjectHeight() - (diapoHeight + topMargin))) {

                    // Snap to bottom: chosen when the last page's Y is at least half height minus
                    // its extent and below full height minus its extent. The distance places its
                    // bottom on the scroll's bottom; for example height 1000, extent 450 and Y 300
                    // give 250, ending at Y 550.
                    int distance_to_move_on_y = (int) diapoScroll.getObjectHeight() - (diapoHeight + topMargin) - (int) diapoScroll.getDiapoPages().get(diapoScroll.getDiapoPages().size() - 1).getYPos();

                    Tween tween2 = new Tween(new Tween.TweenCallback() {
                        @Override
                        public void onTick(float time, long duration) {

                            // Same total-offset scheme as the top snap, with the offset added
                            // instead of subtracted.
                            int ySpan = (int) Tween.strongEaseOut(time, 0, distance_to_move_on_y, duration);

                            for(int i = 0; i < diapoScroll.getDiapoPages().size(); i++) {

                                // On peuple le nouveau YPos
                                newYPos = (int) (diapoScroll.getDiapoPages().get(i).getYPos() + ySpan);
                                // Mouvement sur les diaporamas 3D
                                DiaporamaPage page = diapoScroll.getDiapoPages().get(i);
                                page.layout(
                                        (int) diapoScroll.getDiapoPages().get(i).getXPos(),
                                        newYPos,
                                        (int) diapoScroll.getDiapoPages().get(i).getXPos() + (int) diapoScroll.getDiapoPages().get(i).getObjectWidth(),
                                        newYPos + (int) diapoScroll.getDiapoPages().get(i).getObjectHeight()
                                );
                                // Positionnement des titres de diapo
                                newYPos = diapoScroll.getDiapoPages().get(i).getTxtViewYPos() + ySpan;
                                diapoScroll.getChildAt(diapoScroll.getDiapoPages().size() + i).layout(
                                        diapoScroll.getDiapoPages().get(i).getTxtViewXPos(),
                                        newYPos,
                                        diapoScroll.getDiapoPages().get(i).getTxtViewXPos() + diapoScroll.getDiapoPages().get(i).getTxtViewWidth(),
                                        newYPos + diapoScroll.getDiapoPages().get(i).getTxtViewHeight()
                                );
                            }

                        }

                        @Override
                        public void onFinished() {
                            // The full distance is committed to every page and title so that the
                            // stored values match the final layout.
                            for(int i = 0; i < diapoScroll.getDiapoPages().size(); i++) {

                                newYPos = (int) (diapoScroll.getDiapoPages().get(i).getYPos() + distance_to_move_on_y);
                                diapoScroll.getDiapoPages().get(i).setYPos("" + newYPos);

                                newYPos = diapoScroll.getDiapoPages().get(i).getTxtViewYPos() + distance_to_move_on_y;
                                diapoScroll.getDiapoPages().get(i).setTxtViewYPos(newYPos);
                            }
                            endAndClearAction();
                        }
                    });
                    tween2.start(500);
                } else {

                    // Neither edge region applies, so the list stays where the fling left it.
                    endAndClearAction();
                }
            }
        });
        tween.start(500);
    }

    @Override
    protected void endAction() {
        // Counterpart of the disableTriggers call at the start of startAction.
        diapoScroll.enableTriggers();
    }
}
