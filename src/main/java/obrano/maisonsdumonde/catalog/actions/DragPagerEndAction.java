/*
 * Animates the current diaporama pager, and each neighbour that exists, from where a drag left it
 * back to its resting horizontal position. startAction reads the drag offset from the
 * move_distance parameter. It works out where each pager is drawn now and where it rests, then
 * hands both to a Tween. onTick lays out all pagers with one shared eased offset, and onFinished
 * stores the rest positions and turns triggers back on. Neighbour geometry is kept in fields so
 * the anonymous callback can read it, and these fields are reset on every call.
 */
package obrano.maisonsdumonde.catalog.actions;

import java.util.Map;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.DiaporamaPager;
import obrano.maisonsdumonde.utils.Tween;

/**
 * En fin de mouvement, ramène les pagers à leur position initiale avec une animation
 */
public class DragPagerEndAction extends AbstractAction {
    private static final String TAG = "DragPagerEndAction";

    /**
     * Each neighbour is set only when it exists; the tween callbacks test the same index
     * conditions before using it.
     */
    DiaporamaPager prevPager, nextPager;

    int prevPagerXPos, nextPagerXPos;
    int prevPagerYPos, nextPagerYPos;
    int prevPagerObjWidth, nextPagerObjWidth;
    int prevPagerObjHeight, nextPagerObjHeight;

    /**
     * Resting X positions are written back with setXPos when the animation ends. The neighbours
     * rest one catalog width to either side of the current pager.
     */
    int xInitPrevPager, xInitNextPager, xInitCurrentPager;
    /**
     * Eased offset of the current tick, applied to all three pagers so they move as a single
     * strip.
     */
    int xCurrentPagerSpan;

    public DragPagerEndAction(AbstractContainer caller, AbstractContainer initiator, Object target, Boolean confirmation, Map<String, String> params) {
        super(caller, initiator, target, confirmation, params);
    }

    @Override
    public void startAction() {
        Catalog target = (Catalog) this.getTargetObject();
        int current_pager = target.getCurrentPager();

        // Catalog children hold all pages first and then the pagers, so pager n is at child index
        // pages.size() + n.
        final DiaporamaPager currentPager = (DiaporamaPager) target.getChildAt(target.getPages().size() + current_pager);
        // Triggers stay off for the whole animation and are turned back on in onFinished.
        currentPager.disableTriggers();

        // On stocke les infos de la pager courante avant déplacement
        xInitCurrentPager = (int) currentPager.getXPos();

        // On calcul les positions XY
        int move_distance_x = Integer.parseInt(this.paramsObject.get("move_distance"));
        // Where the pager is drawn now: its stored X plus the drag offset. For example, X 0 and
        // move_distance 120 give 120.
        final int currentPagerXPos = xInitCurrentPager + move_distance_x;
        final int currentPagerYPos = (int) currentPager.getYPos();
        final int currentPagerObjWidth = (int) currentPager.getObjectWidth();
        final int currentPagerObjHeight = (int) currentPager.getObjectHeight();

        // Cleared on every call so that a missing neighbour keeps no geometry from an earlier run.
        nextPagerXPos = 0; nextPagerYPos = 0; nextPagerObjWidth = 0; nextPagerObjHeight = 0;
        prevPagerXPos = 0; prevPagerYPos = 0; prevPagerObjWidth = 0; prevPagerObjHeight = 0;

        // A next pager exists only when the current one is not the last.
        if(current_pager < target.getPagers().size() - 1) {

            nextPager = (DiaporamaPager) target.getChildAt(target.getPages().size() + current_pager + 1);
            nextPager.disableTriggers();

            // On stocke les infos de la pager suivante avant traitement
            xInitNextPager = xInitCurrentPager + (int) target.getObjectWidth();

            // On calcul les position XY
            nextPagerXPos = (int) target.getObjectWidth() + currentPagerXPos;
            // The next pager is drawn one catalog width to the right of the current one. With
            // width 800 and the example above, it starts at 920 and rests at 800.
            nextPagerYPos = (int) nextPager.getYPos();
            nextPagerObjWidth = (int) nextPager.getObjectWidth();
            nextPagerObjHeight = (int) nextPager.getObjectHeight();
        }

        // Index 0 has no previous pager. Otherwise, in the example, the previous pager starts at
        // -680 and rests at -800.
        if(current_pager != 0) {

            prevPager = (DiaporamaPager) target.getChildAt(target.getPages().size() + current_pager - 1);
            prevPager.disableTriggers();

            // On stocke les infos de la pager précédente avant traitement
            xInitPrevPager = xInitCurrentPager - (int) target.getObjectWidth();

            // On calcul les position XY
            prevPagerXPos = currentPagerXPos - (int) target.getObjectWidth();
            prevPagerYPos = (int) prevPager.getYPos();
            prevPagerObjWidth = (int) prevPager.getObjectWidth();
            prevPagerObjHeight = (int) prevPager.getObjectHeight();
        }

        Tween tween = new Tween(new Tween.TweenCallback() {
            public void onTick(float time, long duration) {

                // The span eases from 0 to move_distance, so subtracting it carries each pager
                // from its drawn X to its resting X. In the example the current pager goes from
                // 120 to 0.
                xCurrentPagerSpan = (int)Tween.strongEaseInOut(time, 0, currentPagerXPos - xInitCurrentPager, duration);

                // Mouvement sur la pager courante
                currentPager.layout(
                        currentPagerXPos - xCurrentPagerSpan,
                        currentPagerYPos,
                        currentPagerXPos - xCurrentPagerSpan + currentPagerObjWidth,
                        currentPagerYPos + currentPagerObjHeight
                );
                // Mouvement sur la pager suivante
                if(current_pager < target.getPagers().size() - 1) {

                    nextPager.layout(
                            nextPagerXPos - xCurrentPagerSpan,
                            nextPagerYPos,
                            nextPagerXPos - xCurrentPagerSpan + nextPagerObjWidth,
                            nextPagerYPos + nextPagerObjHeight
                    );
                }
                // Mouvement sur la pager précédente
                if(current_pager != 0) {

                    prevPager.layout(
                            prevPagerXPos - xCurrentPagerSpan,
                            prevPagerYPos,
                            prevPagerXPos - xCurrentPagerSpan + prevPagerObjWidth,
                            prevPagerYPos + prevPagerObjHeight
                    );
                }

            }

            @Override
            public void onFinished() {

                // Layout only moved the views, so the stored X, kept as a string, is reset here
                // and later drags start from the resting positions.
                currentPager.setXPos(""+xInitCurrentPager);
                currentPager.enableTriggers();

                if(current_pager < target.getPagers().size() - 1) {
                    nextPager.setXPos("" + xInitNextPager);
                    nextPager.enableTriggers();
                }

                if(current_pager != 0) {
                    prevPager.setXPos("" + xInitPrevPager);
                    prevPager.enableTriggers();
                }
            }
        });
        // 500 is the duration that is passed to every onTick.
        tween.start(500);
    }
}
