/*
 * Slides a catalog's diaporama pagers one width to the left so the next pager becomes current, or,
 * when the current pager is the last, eases a dragged pager back to where it started. startAction
 * reads the drag offset and speed from the params, disables triggers on the previous, current and
 * next pagers, and moves them frame by frame through a Tween callback. On finishing it stores the
 * new X positions and calls endAndClearAction. endAction re-enables triggers, frees the previous
 * pager's images and extra children, advances the catalog's current pager and has FileManager
 * check the pager after the new current one.
 */
package obrano.maisonsdumonde.catalog.actions;

import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.Map;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.managers.FileManager;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.DiaporamaPage;
import obrano.maisonsdumonde.catalog.objects.DiaporamaPager;
import obrano.maisonsdumonde.utils.Tween;

public class NextPagerAction extends AbstractAction {

    private static final String TAG = "NextPagerAction";

    /**
     * Pager index read when the action starts; endAction reads it again, so both methods work on
     * the same pager.
     */
    int current_pager;
    /**
     * fromActionUp is 1 when a drag ended through from_action_up, which picks the eased curve over
     * the velocity curve.
     */
    int velocityX, fromActionUp;
    /**
     * In the last-pager branch the callback reads these fields directly; in the advancing branch,
     * final locals with the same names shadow currentPagerInitialXPos and prevPagerInitialXPos.
     */
    int currentPagerInitialXPos, currentPagerActualX, nextPagerActualX, prevPagerActualX;
    int prevPagerObjWidth, prevPagerObjHeight, prevPagerYPos, prevPagerInitialXPos;
    int xCurrentPagerSpan;
    /**
     * 1 when no move_distance is given; the move then covers a full width from rest in 500 ms.
     */
    int nextButton;

    /**
     * Assigned only when current_pager > 0, and each use is guarded by that same check.
     */
    DiaporamaPager prevPager;

    public NextPagerAction(AbstractContainer caller, AbstractContainer initiator, Object target, Boolean confirmation, Map<String, String> params) {

        super(caller, initiator, target, confirmation, params);
    }

    @Override
    public void startAction() {

        // The target must be a Catalog, or the cast throws ClassCastException.
        final Catalog target = (Catalog) getTargetObject();
        current_pager = target.getCurrentPager();

        // Only a pager that is not the last can advance; the else branch rolls a dragged pager
        // back instead.
        if (current_pager < (target.getPagers().size() - 1)) {
            //se não é a ultima pagina pode passar para a proxima

            if (FileManager.dwn_imageTask != null) {
                // Cancels the shared static download task and clears the reference before the
                // pagers move.
                FileManager.dwn_imageTask.cancel(true);
                FileManager.dwn_imageTask = null;
            }

            //visible all childs of current_pager
            for (int i = 0; i < target.getPagers().get(current_pager).getChildCount(); i++)
                target.getPagers().get(current_pager).getChildAt(i).setVisibility(View.VISIBLE);

            final int targetObjWidth = (int) target.getObjectWidth();

            // Pagers sit in the catalog's child list after all the pages, so pager n is child n +
            // pages.size(); with 4 pages, pager 2 is child 6.
            final DiaporamaPager currentPager = (DiaporamaPager) target.getChildAt(current_pager + target.getPages().size());
            currentPager.disableTriggers();

            final int currentPagerInitialXPos;

            // move_distance is the drag offset already applied on screen; a negative value leaves
            // the pager left of its stored X.
            if (paramsObject.get("move_distance") != null) {

                nextButton = 0;
                fromActionUp = 0;

                currentPagerInitialXPos = (int) currentPager.getXPos();
                final int move_distance = Integer.parseInt(paramsObject.get("move_distance"));
                currentPagerActualX = currentPagerInitialXPos + move_distance;

                if (paramsObject.get("from_action_up") != null) {
                    velocityX = 0;
                    fromActionUp = 1;
                } else {
                    // velocityX must be present and numeric here, or parseInt throws. Integer
                    // division truncates, so 2500 becomes 2 and anything under 1000 becomes 0.
                    velocityX = Integer.parseInt(paramsObject.get("velocityX")) / 1000;
                }

            } else {

                nextButton = 1;
                fromActionUp = 0;

                currentPagerInitialXPos = (int) currentPager.getXPos();
                currentPagerActualX = (int) currentPager.getXPos();
                velocityX = 0;
            }

            // The next pager sits one catalog width to the right of the current one and follows
            // the same drag offset.
            nextPagerActualX = currentPagerActualX + targetObjWidth;

            final DiaporamaPager nextPager = (DiaporamaPager) target.getChildAt(current_pager + target.getPages().size() + 1);
            nextPager.disableTriggers();

            final int currentPagerYPos = (int) currentPager.getYPos();
            final int currentPagerObjWidth = (int) currentPager.getObjectWidth();
            final int currentPagerObjHeight = (int) currentPager.getObjectHeight();
            final int nextPagerInitialXPos = currentPagerInitialXPos + targetObjWidth;
            final int nextPagerYPos = (int) nextPager.getYPos();
            final int nextPagerObjWidth = (int) nextPager.getObjectWidth();
            final int nextPagerObjHeight = (int) nextPager.getObjectHeight();

            // Zeroed so that, on the first pager, which has no previous one, no values from an
            // earlier run remain.
            prevPagerActualX = 0;
            prevPagerYPos = 0;
            prevPagerObjWidth = 0;
            prevPagerObjHeight = 0;

            if (current_pager > 0) {

                prevPager = (DiaporamaPager) target.getChildAt(current_pager + target.getPages().size() - 1);
                prevPager.disableTriggers();

                prevPagerActualX = currentPagerActualX - targetObjWidth;
                prevPagerYPos = (int) prevPager.getYPos();
                prevPagerObjWidth = (int) prevPager.getObjectWidth();
                prevPagerObjHeight = (int) prevPager.getObjectHeight();
            }

            // These are final locals, so the anonymous callback captures the values fixed at this
            // point.
            final int prevPagerInitialXPos = currentPagerInitialXPos - targetObjWidth;
            final int currentPagerStartXPos = currentPagerInitialXPos;

            Tween.TweenCallback callback = new Tween.TweenCallback() {

                @Override
                public void onTick(float time, long duration) {

                    float xSpan;

                    if ((nextButton == 1) || (fromActionUp == 1)) {

                        //velocidade de arranque normal
                        int distance = targetObjWidth - (currentPagerStartXPos - currentPagerActualX);
                        // distance is the travel still left: the width minus how far the drag
                        // already went. With width 1000 and a drag of -300 it is 700, and xSpan
                        // eases from 0 to 700.
                        xSpan = Tween.strongEaseInOut(time, 0, distance, duration);
                    } else {

                        int startVelocity = velocityX;
                        int initialDistance = targetObjWidth - (currentPagerStartXPos - currentPagerActualX);

                        // A flung drag starts at startVelocity instead of from rest, over the same
                        // remaining distance.
                        xSpan = Tween.moveByInitialVelocity(time, 0, initialDistance, duration, startVelocity);
                    }

                    // All three pagers shift left by the same xSpan and keep their widths and Y,
                    // so they move as one strip.
                    currentPager.layout(currentPagerActualX - (int) xSpan, currentPagerYPos, (currentPagerActualX - (int) xSpan) + currentPagerObjWidth, currentPagerYPos + currentPagerObjHeight);
                    nextPager.layout(nextPagerActualX - (int) xSpan, nextPagerYPos, (nextPagerActualX - (int) xSpan) + nextPagerObjWidth, nextPagerYPos + nextPagerObjHeight);

                    if (current_pager > 0)
                        prevPager.layout(prevPagerActualX - (int) xSpan, prevPagerYPos, (prevPagerActualX - (int) xSpan) + prevPagerObjWidth, prevPagerYPos + prevPagerObjHeight);
                }

                @Override
                public void onFinished() {

                    // Every pager's stored X moves one width left. The three pagers that moved are
                    // computed from their start positions rather than read, so a current pager
                    // that started at 0 ends at -1000.
                    for (int i = 0; i < target.getPagers().size(); i++) {

                        int newXPos;

                        if (i == current_pager - 1) {
                            newXPos = prevPagerInitialXPos - targetObjWidth;
                        } else if (i == current_pager) {
                            newXPos = currentPagerStartXPos - targetObjWidth;
                        } else if (i == current_pager + 1) {
                            newXPos = nextPagerInitialXPos - targetObjWidth;
                        } else {
                            newXPos = (int) (target.getPagers().get(i).getXPos() - targetObjWidth);
                        }

                        // setXPos takes a String, hence the concatenation.
                        target.getPagers().get(i).setXPos("" + newXPos);
                    }

                    endAndClearAction();
                }
            };

            Tween tween = new Tween(callback);
            // nextPagerInitialXPos - nextPagerActualX equals -move_distance, so proc = 100 +
            // move_distance*100/width. Width 1000 with a drag of -300 gives 70, which is 350 ms; a
            // button press gives 100, which is 500 ms. The width must be non-zero.
            int proc = (100 - (nextPagerInitialXPos - nextPagerActualX) * 100 / (targetObjWidth));//percentagem da distancia que ainda falta movimentar
            tween.start((proc * 500) / 100);

        } else {

            final int targetObjWidth = (int) target.getObjectWidth();

            final DiaporamaPager currentPager = (DiaporamaPager) target.getChildAt(current_pager + target.getPages().size());
            currentPager.disableTriggers();

            if (paramsObject.get("move_distance") != null) {

                // The fields, not locals, are assigned here, and the callback reads them through
                // the action instance.
                currentPagerInitialXPos = (int) currentPager.getXPos();
                final int move_distance = Integer.parseInt(paramsObject.get("move_distance"));
                currentPagerActualX = currentPagerInitialXPos + move_distance;

            } else {

                currentPagerInitialXPos = (int) currentPager.getXPos();
                currentPagerActualX = (int) currentPager.getXPos();

            }

            final int currentPagerYPos = (int) currentPager.getYPos();
            final int currentPagerObjWidth = (int) currentPager.getObjectWidth();
            final int currentPagerObjHeight = (int) currentPager.getObjectHeight();

            prevPagerActualX = 0;
            prevPagerYPos = 0;
            prevPagerObjWidth = 0;
            prevPagerObjHeight = 0;

            if (current_pager > 0) {

                prevPager = (DiaporamaPager) target.getChildAt(current_pager + target.getPages().size() - 1);
                prevPager.disableTriggers();

                // Set only when a previous pager exists; onFinished reads it under the same guard.
                prevPagerInitialXPos = currentPagerInitialXPos - targetObjWidth;
                prevPagerActualX = currentPagerActualX - targetObjWidth;
                prevPagerYPos = (int) prevPager.getYPos();
                prevPagerObjWidth = (int) prevPager.getObjectWidth();
                prevPagerObjHeight = (int) prevPager.getObjectHeight();
            }

            Tween.TweenCallback callback = new Tween.TweenCallback() {

                @Override
                public void onTick(float time, long duration) {

                    // distance is -move_distance, so the pager travels from its dragged X back to
                    // its stored X; a drag of -300 makes xSpan run from 0 to 300.
                    final int distance = currentPagerInitialXPos - currentPagerActualX;
                    float xSpan = Tween.strongEaseInOut(time, 0, distance, duration);

                    currentPager.layout(currentPagerActualX + (int) xSpan, currentPagerYPos, (currentPagerActualX + (int) xSpan) + currentPagerObjWidth, currentPagerYPos + currentPagerObjHeight);

                    if (current_pager > 0)
                        prevPager.layout(prevPagerActualX + (int) xSpan, prevPagerYPos, (prevPagerActualX + (int) xSpan) + prevPagerObjWidth, prevPagerYPos + prevPagerObjHeight);
                }

                @Override
                public void onFinished() {

                    // Restores the stored X positions to the values read before the rollback.
                    currentPager.setXPos("" + currentPagerInitialXPos);

                    if (current_pager > 0)
                        prevPager.setXPos("" + prevPagerInitialXPos);

                    endAndClearAction();
                }
            };

            Tween tween = new Tween(callback);
            // The rollback always takes 500 ms, whatever the drag distance.
            tween.start(500);
        }
    }

    @Override
    protected void endAction() {

        final Catalog target = (Catalog) getTargetObject();

        // Same test as in startAction on the same current_pager, so the branch matches the
        // animation that ran, provided the pager count has not changed.
        if (current_pager < (target.getPagers().size() - 1)) {
            //se não é a ultima pagina pode passar para a proxima

            final DiaporamaPager currentPager = (DiaporamaPager) target.getChildAt(current_pager + target.getPages().size());
            final DiaporamaPager nextPager = (DiaporamaPager) target.getChildAt(current_pager + target.getPages().size() + 1);

            //remover os conteudos da pagina anterior
            if (current_pager > 0) {

                prevPager = (DiaporamaPager) target.getChildAt(current_pager + target.getPages().size() - 1);
                prevPager.enableTriggers();

                // Clears the image on the first child of each of the first getNrDiapoPages
                // children. Each of those children must be a DiaporamaPage whose first child is an
                // ImageView.
                for (int i = 0; i <= prevPager.getNrDiapoPages() - 1; i++) {
                    ((ImageView) ((DiaporamaPage) prevPager.getChildAt(i)).getChildAt(0)).setImageBitmap(null);
                    ((ImageView) ((DiaporamaPage) prevPager.getChildAt(i)).getChildAt(0)).setImageDrawable(null);
                }

                // Removes the children past the page count from the end backwards, so the indexes
                // still to be removed stay valid.
                for (int i = prevPager.getChildCount() - 1; i >= prevPager.getNrDiapoPages(); i--)
                    prevPager.removeViewAt(i);
            }

            // Advanced only after the old previous pager is handled, because every child index
            // above is computed from current_pager.
            target.setCurrentPager(current_pager + 1);

            // The folder is the app's external files dir plus the catalog description; mkdirs
            // returns false without error when it already exists.
            File folder = new File(target.getContext().getExternalFilesDir(null) + "/" + target.getCatalogInfo().getCatalogDesc());
            folder.mkdirs();

            // Passes the index one past the new current pager.
            FileManager.verifyCurrentPager(current_pager + 2, target, folder);

            // The new current pager gets the diaporamaPagerActions action string before its
            // triggers are disabled and then enabled, which leaves them enabled.
            nextPager.setActionString("id:diaporamaPagerActions");

            currentPager.enableTriggers();
            nextPager.disableTriggers();
            nextPager.enableTriggers();
        } else {
            // Last pager: nothing advances, and only the triggers disabled in startAction are
            // turned back on.
            final DiaporamaPager currentPager = (DiaporamaPager) target.getChildAt(current_pager + target.getPages().size());

            if (current_pager > 0) {
                prevPager = (DiaporamaPager) target.getChildAt(current_pager + target.getPages().size() - 1);
                prevPager.enableTriggers();
            }

            currentPager.enableTriggers();
        }
    }
}
