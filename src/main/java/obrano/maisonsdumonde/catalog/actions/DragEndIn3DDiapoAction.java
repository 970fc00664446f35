/*
 * Snaps the pages of a 3D diaporama scroll back into place when a drag ends, sliding them with a
 * 500 ms strong ease-out tween. If the first page sits inside the top half, every page moves up
 * until that page reaches Y 0. If the last page sits in a band near the bottom, every page moves
 * down until that page rests one slide height plus margin above the bottom edge. Each tick lays
 * out page views and their caption views from the stored positions, and onFinished writes the full
 * shift into those positions before ending the action. Triggers stay disabled while a tween runs.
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
 * Action move pages into the screen
 */
public class DragEndIn3DDiapoAction extends AbstractAction{

    private static final String TAG = "DragEndIn3DDiapoAction";
    DiaporamaPage diapoPage3D;
    DiaporamaScroll diapoScroll;
    /**
     * Fields rather than locals because the anonymous tween callbacks read them; newYPos is
     * scratch space for both the page and the caption Y in each loop pass.
     */
    int newYPos, distance_to_move_on_y;
    /** Set when a snap disables the scroll's triggers, which endAction then enables again. */
    boolean triggersDisabled = false;

    public DragEndIn3DDiapoAction(AbstractContainer caller, AbstractContainer initiator, Object target, Boolean confirmationRequested, Map<String,String> paramsOfAction) {
        super(caller, initiator, target, confirmationRequested, paramsOfAction);
    }

    @Override
    public void startAction() {
        diapoScroll = (DiaporamaScroll)getInitiatorObject();
        Catalog target = (Catalog)(getTargetObject());
        // The second '|'-separated field of the diaporama size is the slide height; a size string
        // without '|' or with a non-numeric second field throws here.
        int diapoHeight = Integer.parseInt((target.getCatalogInfo().getDiaporamaSize().split("\\|")[1]));
        int topMargin = target.getCatalogInfo().getMarginDiapo();


        // A first page between 1 and half the scroll height means the list was dragged down past
        // its top; an empty page list throws on get(0).
        if((int)diapoScroll.getDiapoPages().get(0).getYPos() <=(int)diapoScroll.getObjectHeight()/2 && (int)diapoScroll.getDiapoPages().get(0).getYPos() > 0){
            // Drag triggers are off during the animation, so a new gesture cannot move the pages
            // while the tween also lays them out.
            diapoScroll.disableTriggers();
            triggersDisabled = true;
            distance_to_move_on_y = (int)diapoScroll.getDiapoPages().get(0).getYPos();
            Tween tween = new Tween(new Tween.TweenCallback() {
                @Override
                public void onTick(float elapsedTime, long duration) {
                    // Eased offset that runs from 0 to the full distance over the tween's
                    // duration.
                    int toPos = (int) Tween.strongEaseOut(elapsedTime, 0, distance_to_move_on_y, duration);
                    for (int i = 0; i < diapoScroll.getDiapoPages().size(); i++) {
                        // The stored Y is only updated in onFinished, so each tick lays out from
                        // the same base and the offset never accumulates between ticks.
                        newYPos = (int) (diapoScroll.getDiapoPages().get(i).getYPos() -toPos);
                        diapoScroll.getDiapoPages().get(i).layout((int) diapoScroll.getDiapoPages().get(i).getXPos(),
                                newYPos,
                                (int) diapoScroll.getDiapoPages().get(i).getXPos() + (int) diapoScroll.getDiapoPages().get(i).getObjectWidth(),
                                newYPos + (int) diapoScroll.getDiapoPages().get(i).getObjectHeight());
                        newYPos = (int)diapoScroll.getDiapoPages().get(i).getTxtViewYPos() - toPos;

                        // The caption view of page i is read at child index pages.size() + i, so
                        // all page views must come before all caption views, in the same order.
                        diapoScroll.getChildAt(diapoScroll.getDiapoPages().size() + i).layout(
                                diapoScroll.getDiapoPages().get(i).getTxtViewXPos(),
                                newYPos,
                                diapoScroll.getDiapoPages().get(i).getTxtViewXPos() + diapoScroll.getDiapoPages().get(i).getTxtViewWidth(),
                                newYPos + diapoScroll.getDiapoPages().get(i).getTxtViewHeight());
                    }
                }

                @Override
                public void onFinished() {
                    for (int i = 0; i < diapoScroll.getDiapoPages().size(); i++) {
                        // Commits the whole distance, which the last tick may have missed because
                        // of int truncation, so later drags start from the snapped positions.
                        newYPos =  (int)(diapoScroll.getDiapoPages().get(i).getYPos() - distance_to_move_on_y);
                        diapoScroll.getDiapoPages().get(i).setYPos(""+newYPos);

                        newYPos =  (int)diapoScroll.getDiapoPages().get(i).getTxtViewYPos() - distance_to_move_on_y;
                        diapoScroll.getDiapoPages().get(i).setTxtViewYPos(newYPos);
                    }
                    endAndClearAction();
                }
            });
            tween.start(500);
        }else if((int)diapoScroll.getDiapoPages().get(diapoScroll.getDiapoPages().size()-1).getYPos() >=((int)diapoScroll.getObjectHeight()/2)-(diapoHeight+topMargin) && (int)diapoScroll.getDiapoPages().get(diapoScroll.getDiapoPages().size()-1).getYPos() < (int)diapoScroll.getObjectHeight()-(diapoHeight+topMargin)){
            diapoScroll.disableTriggers();
            triggersDisabled = true;

            // Continuing that example, a last page at 400 gives a distance of 800 - 220 - 400 =
            // 180, which brings it to 580.
            distance_to_move_on_y = (int)diapoScroll.getObjectHeight() -(diapoHeight+topMargin) - (int)diapoScroll.getDiapoPages().get(diapoScroll.getDiapoPages().size()-1).getYPos();

            Tween tween = new Tween(new Tween.TweenCallback() {
                @Override
                public void onTick(float elapsedTime, long duration) {

                    int toPos = (int) Tween.strongEaseOut(elapsedTime, 0, distance_to_move_on_y, duration);

                    for (int i = 0; i < diapoScroll.getDiapoPages().size(); i++) {
                        newYPos = (int) (diapoScroll.getDiapoPages().get(i).getYPos() + toPos);
                        diapoScroll.getDiapoPages().get(i).layout((int) diapoScroll.getDiapoPages().get(i).getXPos(), newYPos,
                                (int) diapoScroll.getDiapoPages().get(i).getXPos() + (int) diapoScroll.getDiapoPages().get(i).getObjectWidth(),
                                newYPos + (int) diapoScroll.getDiapoPages().get(i).getObjectHeight());
                        newYPos = (int)diapoScroll.getDiapoPages().get(i).getTxtViewYPos() + toPos;
                        diapoScroll.getChildAt(diapoScroll.getDiapoPages().size() + i).layout(
                                diapoScroll.getDiapoPages().get(i).getTxtViewXPos(), newYPos,
                                diapoScroll.getDiapoPages().get(i).getTxtViewXPos()+diapoScroll.getDiapoPages().get(i).getTxtViewWidth(),
                                newYPos + diapoScroll.getDiapoPages().get(i).getTxtViewHeight());
                    }
                }

                @Override
                public void onFinished() {
                    for (int i = 0; i < diapoScroll.getDiapoPages().size(); i++) {
                        newYPos =  (int)(diapoScroll.getDiapoPages().get(i).getYPos() + distance_to_move_on_y);
                        diapoScroll.getDiapoPages().get(i).setYPos(""+newYPos);

                        newYPos =  (int)diapoScroll.getDiapoPages().get(i).getTxtViewYPos() + distance_to_move_on_y;
                        diapoScroll.getDiapoPages().get(i).setTxtViewYPos(newYPos);
                    }
                    endAndClearAction();
                }
            });
            tween.start(500);

        }else{
            // No snap applies, so the action ends at once and triggersDisabled stays false.
            endAndClearAction();
        }
    }

    @Override
    protected void endAction() {
        // Without a snap the triggers are still on; enabling them again would register them
        // twice.
        if (triggersDisabled) diapoScroll.enableTriggers();
    }
}
