/*
 * Switches a catalog between its normal page view and a view in which the current page turns aside
 * and a vertical scroll of page images fills the freed space. startAction reads the catalog's mode
 * flags. From zoom, search, diaporama or favorites it queues an exit action and then a new flip3D.
 * From summary it removes the summary list and builds the scroll at once. Otherwise it toggles the
 * 3D flag and animates the page. Entering goes through animationEnd, which builds the scroll, and
 * setDiapoPages, which lays out one frame and one number label per page and starts a chain of
 * Dwn_images tasks that share diapoIndex and fill one frame each.
 */
package obrano.maisonsdumonde.catalog.actions;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.catalog.CatalogActivity;
import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.eventHandlerPack.QueueHandler;
import obrano.maisonsdumonde.catalog.hotspotsAndMaps.HotspotObject;
import obrano.maisonsdumonde.catalog.managers.FileManager;
import obrano.maisonsdumonde.catalog.managers.ScopingManager;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.DiaporamaPage;
import obrano.maisonsdumonde.catalog.objects.DiaporamaScroll;
import obrano.maisonsdumonde.catalog.objects.NormalPage;
import obrano.maisonsdumonde.catalog.objects.Page;
import obrano.maisonsdumonde.catalog.objects.Page0;
import obrano.maisonsdumonde.catalog.objects.SummaryRow;
import obrano.maisonsdumonde.catalog.objects.SummaryScroll;
import obrano.maisonsdumonde.catalog.objects.Txt;
import obrano.maisonsdumonde.utils.FlipAnimation;

/**
 * Flip3DAction switches the catalog between the normal page view and the 3D (diaporama) view.
 * When the catalog is in summary, zoom, search, diaporama or favorites mode, that mode is left first.
 *
 */
public class Flip3DAction extends AbstractAction {

	@SuppressWarnings("unused")
	private static final String TAG = "Flip3DAction";

	/**
	 * Max rotation angle of the 3D effect
	 */
	private int mMaxRotationAngle = 45;
	/**
	 * Old Rotation angle
	 */
	int oldRotation = 0;
	/**
	 * Target catalog object
	 */
	Catalog target;
	/**
	 * Current page object
	 */
	Page currentPage;
	/**
	 * Diaporama scroll object
	 */
	DiaporamaScroll diapoScroll;
	/**
	 * Asynch task for diaporama images downloading
	 */
	public static Dwn_images dwn_imageTask;
	/**
	 * Page image view
	 */
	ImageView iv;
	/**
	 * Current page index
	 */
	int current_page, index = 0, diapoIndex = 0;
	/**
	 * Diaporama scroll object width
	 */
	int scrollWidth;
	/**
	 * Diaporama scroll object height
	 */
	int scrollHeight;
	/**
	 * Boolean set to true when object is in 3D mode, set to false when object is not in 3D mode
	 */
	boolean is_in_3D_mode;
	
	/**
	 * Constructor passing essential arguments
	 * 
	 * @param caller caller object
	 * @param initiator object which initiate the call
	 * @param target target object
	 * @param confirmation confirmation flag
	 * @param params action params
	 */
	public Flip3DAction(AbstractContainer caller, AbstractContainer initiator, Object target, Boolean confirmation, Map<String, String> params) {
		super(caller, initiator, target, confirmation, params);
	}

	/**
	 * The flags are tested in a fixed order (summary, zoom, search, diaporama, favorites) and only
	 * the first one set is handled. Only the summary branch and the final branch flip the 3D flag
	 * here. In the queued branches this call only schedules work: the exit action, a doNothing
	 * action and a fresh flip3D action run in that order, so the new flip3D runs only after the
	 * exit action.
	 */
	@Override
	public void startAction() {
		target = (Catalog) getTargetObject();
		// Share of pages already downloaded, in whole percent by integer division: 37 of 120 pages
		// gives 3700 / 120 = 30. The catalog's page count must be nonzero for this division.
		int percentage = (target.getPageDwnd() * 100) / target.getCatalogInfo().getPagesNr();
		// Below 100 the title shows the catalog name with the percentage in brackets; at 100 it
		// shows the name alone.
		if(percentage < 100)
			((Txt)ScopingManager.getInstance().getObjectById("catalogTitle")).getTextView().setText(target.getCatalogInfo().getCatalogName()+" ("+percentage+"%)");
		else
			((Txt)ScopingManager.getInstance().getObjectById("catalogTitle")).getTextView().setText(""+target.getCatalogInfo().getCatalogName());
		
		// Actions performed if from summary
		if (target.getIsInSummary()) {
			// Coming from summary always leads to animationEnd below, so the flag is flipped here
			// and the scroll is built without a page turn animation first.
			is_in_3D_mode = target.getIsIn3DMode();
			target.setIsIn3DMode(!target.getIsIn3DMode());

			// Removal of the SummaryScroll object
    		target.setIsInSummary(false);
            current_page = target.getCurrentPage();
			currentPage = ((Page) target.getChildAt(current_page));
			iv = (ImageView) ((NormalPage) currentPage.getChildAt(0)).getChildAt(0);
            
            SummaryScroll summaryScroll = (SummaryScroll) ScopingManager.getInstance().getObjectById("summaryScroll");
            // Rows with more than one child hold an image at child 2, whose bitmap and drawable
            // are cleared before the row is emptied and dropped from the scroll's items.
            for (SummaryRow summaryRow : summaryScroll.getSummaryRows()) {
            	if(summaryRow.getChildCount() > 1){
            		((ImageView)summaryRow.getChildAt(2)).setImageBitmap(null);
                	((ImageView)summaryRow.getChildAt(2)).setImageDrawable(null);
            	}
            	summaryRow.removeAllViews();
            	summaryScroll.items.remove(summaryRow);
			}

            // The summary scroll leaves both the view hierarchy and the catalog's own items list,
            // after its rows are replaced by an empty vector.
            summaryScroll.setSummaryRows(new Vector<SummaryRow>(0));
            summaryScroll.removeAllViews();
            target.removeView(summaryScroll);
			target.items.remove(summaryScroll);

			target.setLenghtTree(0);
			target.setTree(new String[5]);

			// Builds the thumbnail scroll straight away; unlike the final branch there is no flip
			// animation and no delay before it.
			animationEnd();
		} 
		// Actions performed if from pages zoomed
		else if (target.getIsInZoomMode()) {
			// A fresh queue; the three action lists below are appended in order and run once
			// startQueue is called.
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
        	List<AbstractAction> actions = ActionManager.getInstance().getAction("zoomPageEnd", null, null, target.getInternalId(), "zoomPageEnd", false, paramsObject);
    		Iterator<AbstractAction> actionIterator = actions.iterator();
    		while (actionIterator.hasNext()) {
    			AbstractAction abstractAction = (AbstractAction) actionIterator.next();
    			mainQue.addItemToQueue(abstractAction);
    		}

    		actions = ActionManager.getInstance().getAction("doNothing", null, null, target.getInternalId(), "doNothing", false, paramsObject);
    		actionIterator = actions.iterator();
    		while (actionIterator.hasNext()) {
    			AbstractAction abstractAction = (AbstractAction) actionIterator.next();
    			mainQue.addItemToQueue(abstractAction);
    		}

    		// The follow-up flip3D keeps this action's initiator and the same paramsObject, so the
    		// toggle runs again once zoom has been left.
    		actions = ActionManager.getInstance().getAction("flip3D", null, ((AbstractContainer) getInitiatorObject()), target.getInternalId(), "flip3D", false, paramsObject);
    		actionIterator = actions.iterator();
    		while (actionIterator.hasNext()) {
    			AbstractAction abstractAction = (AbstractAction) actionIterator.next();
    			mainQue.addItemToQueue(abstractAction);
    		}
			mainQue.startQueue();
		} 
		// Actions performed if from pages found in search
		else if (target.getIsInSearch()) {
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
        	List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromSearch", null, null, target.getInternalId(), "goBackFromSearch", false, paramsObject);
    		Iterator<AbstractAction> actionIterator = actions.iterator();
    		while (actionIterator.hasNext()) {
    			AbstractAction abstractAction = (AbstractAction) actionIterator.next();
    			mainQue.addItemToQueue(abstractAction);
    		}

    		actions = ActionManager.getInstance().getAction("doNothing", null, null, target.getInternalId(), "doNothing", false, paramsObject);
    		actionIterator = actions.iterator();
    		while (actionIterator.hasNext()) {
    			AbstractAction abstractAction = (AbstractAction) actionIterator.next();
    			mainQue.addItemToQueue(abstractAction);
    		}

    		actions = ActionManager.getInstance().getAction("flip3D", null, ((AbstractContainer) getInitiatorObject()), target.getInternalId(), "flip3D", false, paramsObject);
    		actionIterator = actions.iterator();
    		while (actionIterator.hasNext()) {
    			AbstractAction abstractAction = (AbstractAction) actionIterator.next();
    			mainQue.addItemToQueue(abstractAction);
    		}
			mainQue.startQueue();
		} 
		// Actions performed if from pages in diaporama mode
		else if (target.getIsInDiapoMode()) {
			// Cancels and clears the image task held by FileManager, if any, before the diaporama
			// is left.
			if(FileManager.dwn_imageTask!=null){
				FileManager.dwn_imageTask.cancel(true);
				FileManager.dwn_imageTask=null;
			}
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
			// The to3DMode entry goes into the shared paramsObject, so the exit action and the
			// follow-up flip3D both receive it.
			paramsObject.put("to3DMode", "true");
        	List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromDiapoPage", null, null, target.getInternalId(), "goBackFromDiapoPage", false, paramsObject);
    		Iterator<AbstractAction> actionIterator = actions.iterator();
    		while (actionIterator.hasNext()) {
    			AbstractAction abstractAction = (AbstractAction) actionIterator.next();
    			mainQue.addItemToQueue(abstractAction);
    		}

    		actions = ActionManager.getInstance().getAction("doNothing", null, null, target.getInternalId(), "doNothing", false, paramsObject);
    		actionIterator = actions.iterator();
    		while (actionIterator.hasNext()) {
    			AbstractAction abstractAction = (AbstractAction) actionIterator.next();
    			mainQue.addItemToQueue(abstractAction);
    		}

    		actions = ActionManager.getInstance().getAction("flip3D", null, ((AbstractContainer) getInitiatorObject()), target.getInternalId(), "flip3D", false, paramsObject);
    		actionIterator = actions.iterator();
    		while (actionIterator.hasNext()) {
    			AbstractAction abstractAction = (AbstractAction) actionIterator.next();
    			mainQue.addItemToQueue(abstractAction);
    		}
			mainQue.startQueue();
		}
		// Actions performed if from pages in favorites mode
		else if (target.getIsInFavoritesList()) {
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
			// Favorites are left through the same goBackFromDiapoPage action as the diaporama,
			// also with to3DMode set, but FileManager's image task is not cancelled first.
			paramsObject.put("to3DMode", "true");
        	List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromDiapoPage", null, null, target.getInternalId(), "goBackFromDiapoPage", false, paramsObject);
    		Iterator<AbstractAction> actionIterator = actions.iterator();
    		while (actionIterator.hasNext()) {
    			AbstractAction abstractAction = (AbstractAction) actionIterator.next();
    			mainQue.addItemToQueue(abstractAction);
    		}

    		actions = ActionManager.getInstance().getAction("doNothing", null, null, target.getInternalId(), "doNothing", false, paramsObject);
    		actionIterator = actions.iterator();
    		while (actionIterator.hasNext()) {
    			AbstractAction abstractAction = (AbstractAction) actionIterator.next();
    			mainQue.addItemToQueue(abstractAction);
    		}

    		actions = ActionManager.getInstance().getAction("flip3D", null, ((AbstractContainer) getInitiatorObject()), target.getInternalId(), "flip3D", false, paramsObject);
    		actionIterator = actions.iterator();
    		while (actionIterator.hasNext()) {
    			AbstractAction abstractAction = (AbstractAction) actionIterator.next();
    			mainQue.addItemToQueue(abstractAction);
    		}
			mainQue.startQueue();
		} 
		// Else
		else {
			// is_in_3D_mode keeps the state from before the toggle, so false below means the
			// catalog is entering 3D and true means it is leaving.
			is_in_3D_mode = target.getIsIn3DMode();
			target.setIsIn3DMode(!target.getIsIn3DMode());

			current_page = target.getCurrentPage();
			currentPage = ((Page) target.getChildAt(current_page));
			// The page image is child 0 of the NormalPage at child 0 of the current page; it is
			// the view that turns.
			iv = (ImageView) ((NormalPage) currentPage.getChildAt(0)).getChildAt(0);

			Animation[] an = new Animation[2];

			 //Center of animation
			float centerX = 0f;
		    // The pivot sits on the left edge at half the image height, so the page swings around
		    // its left side.
		    float centerY = (float) iv.getHeight() / 2.0f;

			if (!is_in_3D_mode) {
				////Disable actions on triggers
				((NormalPage) currentPage.getChildAt(0)).disableTriggers();
				
				////Hide page0 when we're too zoom
				if(target.getCurrentPage()==0&&target.getCatalogInfo().getPage0()!=null&&target.getOrientation()==Configuration.ORIENTATION_LANDSCAPE){
					((Page0)ScopingManager.getInstance().getObjectById("page0")).setVisibility(View.GONE);
				}
				////Hide all children of page
				int count = currentPage.getChildCount();
				// Children from index 3 up are the page's overlays, hotspots among them; they are
				// hidden and their running animations cleared so they do not stay over the turned
				// page. Children 0 to 2 stay as they are.
				for (int i = 3; i < count; i++) {
					AbstractContainer ac = (AbstractContainer) currentPage.getChildAt(i);
					ac.clearAnimation();
			        ac.setVisibility(View.GONE);
				}
				////Flip3D in animation
				an[0] = new FlipAnimation(iv, oldRotation,	mMaxRotationAngle, centerX, centerY, 1f, FlipAnimation.ScaleUpDownEnum.SCALE_NONE);
				
			    // Turns from oldRotation (0) to mMaxRotationAngle (45) over 500 ms; setFillAfter
			    // keeps the final transform once the animation stops.
			    an[0].setDuration(500);
			    an[0].setFillAfter(true);
			    an[0].setInterpolator(new AccelerateInterpolator());

				iv.setAnimation(an[0]);
				iv.startAnimation(an[0]);

				// The 550 ms delay is 50 ms past the 500 ms turn, so the scroll is built after the
				// page has finished moving.
				iv.postDelayed(new Runnable() {
					public void run() {
						animationEnd();
					}
				}, 550);
			} 
			// Leaving 3D mode
			else {
				////Hide keyboard
				InputMethodManager imm = (InputMethodManager) ((Activity)target.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides any soft keyboard and moves focus to the main frame's parent before the
                // page turns back.
                imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
                ((FrameLayout) ((ScopingManager.getInstance().getObjectById("mainframe"))).getParent()).requestFocus();
                
                ////Flip3D out animation
				an[1] = new FlipAnimation(iv, mMaxRotationAngle, oldRotation, centerX, centerY, 1f, FlipAnimation.ScaleUpDownEnum.SCALE_NONE);

			    an[1].setDuration(500);
			    an[1].setFillAfter(true);
			    an[1].setInterpolator(new AccelerateInterpolator());

				// The reverse animation is assigned now but started only after the scroll is torn
				// down below, so the page turns back once the thumbnails are gone.
				iv.setAnimation(an[1]);
				
				
				////Remove Diaporama pages
				DiaporamaScroll diapoScroll = (DiaporamaScroll) ScopingManager.getInstance().getObjectById("diapoScroll");
				// The scroll found by id is the one animationEnd registered as diapoScroll. Each
				// frame's bitmap and drawable are cleared and the frame dropped from the scroll's
				// items before the list is replaced with an empty vector.
				for (DiaporamaPage diapoPage : diapoScroll.getDiapoPages()) {
					 ((ImageView)diapoPage.getChildAt(0)).setImageBitmap(null);
					 ((ImageView)diapoPage.getChildAt(0)).setImageDrawable(null);
					 diapoScroll.items.remove(diapoPage);
				}
				diapoScroll.setDiapoPages(new Vector<DiaporamaPage>(0));
				diapoScroll.removeAllViews();
				// The scroll leaves both the view tree and the catalog's items list; entering 3D
				// again builds a new one in animationEnd.
				target.removeView(diapoScroll);
				target.items.remove(diapoScroll);
				
				iv.startAnimation(an[1]);
				// Runs 50 ms after the 500 ms turn back and restores what entering 3D disabled or
				// hid.
				iv.postDelayed(new Runnable() {
					public void run() {

						////Reacitvate actions on triggers
						((NormalPage) currentPage.getChildAt(0)).enableTriggers();
						
						
						////Show pages item on normal catalogPage
						int count = currentPage.getChildCount();
						// Mirrors the hiding loop: the same overlays from index 3 up become
						// visible again, and each HotspotObject gets the endless fade-in animation
						// when the catalog's animHotspots value is the string true.
						for (int i = 3; i < count; i++) {
							AbstractContainer ac = (AbstractContainer) currentPage.getChildAt(i);
							ac.setVisibility(View.VISIBLE);

							if(target.getCatalogInfo().getAnimHotspots().equals("true")){
								if (ac instanceof HotspotObject){
									Animation myFadeInAnimation = AnimationUtils.loadAnimation(target.getContext(), R.anim.fade_in_infinite);
									ac.startAnimation(myFadeInAnimation);
								}
							}
						}
						
						////Show page0 when we're not too zoom
						if(target.getCurrentPage()==0&&target.getCatalogInfo().getPage0()!=null&&target.getOrientation()==Configuration.ORIENTATION_LANDSCAPE){
							((Page0)ScopingManager.getInstance().getObjectById("page0")).setVisibility(View.VISIBLE);
						}
						
						//Set next page for downloading if all offline mode is activated
						if("y".equals(target.getCatalogInfo().getDwndAll())&&paramsObject.get("toDiapo")==null){
							// With the download-all setting y and no toDiapo parameter, the
							// catalog folder is created if needed and passed to
							// FileManager.verifyCurrentPage with the current page's number.
							File folder = new File(target.getContext().getExternalFilesDir(null)+"/"+target.getCatalogInfo().getCatalogDesc());
							folder.mkdirs();
							FileManager.verifyCurrentPage(folder.getPath(), currentPage.getPageNr(), target.getCatalogInfo().getDwndAll());
						}
						
						// Leaving 3D ends the action here; entering ends it from the image task
						// chain instead.
						endAndClearAction();
					}
				}, 550);
			}
		}
	}

	/**
	 * Left empty: the paths that change mode end the action through endAndClearAction, either from
	 * the delayed runnable when leaving 3D or from Dwn_images when image loading stops.
	 */
	@Override
	protected void endAction() {

	}

	/**
	 * Set the diaporama pages of the catalog
	 */
	public void setDiapoPages() {
		// The diaporama size is read as width|height. In landscape each frame shows a two-page
		// spread, so the width is doubled: 300|400 gives pageWidth 600 and pageHeight 400.
		int pageWidth = Integer.parseInt(target.getCatalogInfo().getDiaporamaSize().split("\\|")[0]);
		if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE){
			pageWidth = Integer.parseInt(target.getCatalogInfo().getDiaporamaSize().split("\\|")[0]) * 2;
		}
		int pageHeight = Integer.parseInt(target.getCatalogInfo().getDiaporamaSize().split("\\|")[1]);

		// Frames are spaced vertically by twice the diaporama margin, and labels are that tall
		// too: a margin of 10 gives 20.
		int margin = target.getCatalogInfo().getMarginDiapo() * 2;
		int pageTxtHeight = margin;

		// Offset that centres a full-width frame in the scroll: scrollWidth 800 and pageWidth 600
		// give 100.
		int leftMargin = (scrollWidth - pageWidth) / 2;
		int xPos;
		int yPos;

		int parentWidth = (int) diapoScroll.getObjectWidth();
		int parentHeight = (int) diapoScroll.getObjectHeight();
		DiaporamaPage dPage;
		ImageView img;

		// One frame per catalog page, stacked by list index. Java's && binds tighter than ||, so
		// the test reads (middle page in landscape) or portrait: portrait pages and landscape
		// middle spreads get the full width, and the first and last landscape pages get a
		// single-page frame. With pageHeight 400 and margin 20, index 2 sits at y = 840.
		for (diapoIndex = 0; diapoIndex < target.getPages().size(); diapoIndex++) {
			if(((Page) target.getPages().get(diapoIndex)).getPageNr()>0 && ((Page) target.getPages().get(diapoIndex)).getPageNr()<target.getPages().size()-1 && target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE||target.getOrientation()==Configuration.ORIENTATION_PORTRAIT){
				dPage = new DiaporamaPage(target.getContext());
				xPos = leftMargin;
				yPos = diapoIndex * (pageHeight + margin);

				// The frame's page number is its list index, not the catalog page's own number;
				// the label loop reads it back.
				dPage.setPageNr(diapoIndex);
				dPage.setParentSize(parentWidth, parentHeight);
				dPage.setXPos("" + xPos);
				dPage.setYPos("" + yPos);
				dPage.setObjectSize(""+ pageWidth, ""+ pageHeight);
				// Frames are placed by hand at absolute positions inside the scroll, each holding
				// an empty ImageView sized to fill it, which Dwn_images fills later.
				dPage.layout(xPos, yPos, xPos + pageWidth, yPos + pageHeight);
				diapoScroll.getDiapoPages().add(dPage);
				
				
				img = new ImageView(target.getContext());
				img.layout(0, 0, pageWidth, pageHeight);
				dPage.addView(img);


				diapoScroll.addChild(dPage);
			}else{
				// First or last page in landscape is a single page
				int singlePageWidth = Integer.parseInt(target.getCatalogInfo().getDiaporamaSize().split("\\|")[0]);
				xPos = (scrollWidth - singlePageWidth) / 2;
				dPage = new DiaporamaPage(target.getContext());
				yPos = (diapoIndex * (pageHeight + margin));

				dPage.setPageNr(diapoIndex);
				dPage.setParentSize(parentWidth, parentHeight);
				dPage.setXPos(""+ xPos);
				dPage.setYPos(""+ yPos);
				dPage.setObjectSize("" + singlePageWidth, ""+pageHeight);
				dPage.layout(xPos, yPos, xPos + singlePageWidth, yPos + pageHeight);
				diapoScroll.getDiapoPages().add(dPage);
				
				
				img = new ImageView(target.getContext());
				img.layout(0, 0, singlePageWidth, pageHeight);
				dPage.addView(img);

				diapoScroll.addChild(dPage);
			}
		}
		
		// At this point the scroll's children are the frames just added, so child j is frame j,
		// and every label appended below comes after all frames.
		int childCount = diapoScroll.getChildCount();
		int posForTextView = childCount;
		String actual_page_string = "";
		TextView txtView;
		int nextXPos, nextYPos;
		
		for (int j = 0; j <= (childCount - 1); j++) {
		txtView = new TextView(diapoScroll.getContext());
		// Full-width frames get a label half the frame wide starting a quarter in, so it is
		// centred: pageWidth 600 gives x + 150, width 300. Single landscape frames get a quarter
		// of the spread width starting at x + 75, centred on a 300-wide page. Either way the label
		// starts one margin above the frame's bottom and is two margins tall, so it straddles that
		// edge.
		if (target.getOrientation() == Configuration.ORIENTATION_PORTRAIT || (((DiaporamaPage)diapoScroll.getChildAt(j)).getPageNr() != 0 && ((DiaporamaPage)diapoScroll.getChildAt(j)).getPageNr() != target.getPages().size()-1)) {
			nextXPos = (int) (((DiaporamaPage) diapoScroll.getChildAt(j)).getXPos() + (pageWidth / 4));
			nextYPos = (int) (((DiaporamaPage) diapoScroll.getChildAt(j)).getYPos() + ((DiaporamaPage) diapoScroll.getChildAt(j)).getHeight() - target.getCatalogInfo().getMarginDiapo());
			txtView.measure(View.MeasureSpec.makeMeasureSpec(pageWidth / 2, MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(pageTxtHeight,
							MeasureSpec.EXACTLY));
			txtView.layout(nextXPos, nextYPos,
					nextXPos + pageWidth / 2, nextYPos + pageTxtHeight);
			
			((DiaporamaPage) diapoScroll.getChildAt(j)).setTxtViewXPos(nextXPos);
			((DiaporamaPage) diapoScroll.getChildAt(j)).setTxtViewYPos(nextYPos);
			((DiaporamaPage) diapoScroll.getChildAt(j)).setTxtViewWidth(pageWidth / 2);
			((DiaporamaPage) diapoScroll.getChildAt(j)).setTxtViewHeight(pageTxtHeight);
		} else {
			nextXPos = (int) (((DiaporamaPage) diapoScroll.getChildAt(j)).getXPos() + (pageWidth / 4) - pageWidth / 8);
			nextYPos = (int) (((DiaporamaPage) diapoScroll.getChildAt(j)).getYPos() + ((DiaporamaPage) diapoScroll.getChildAt(j)).getHeight() - target.getCatalogInfo().getMarginDiapo());
			txtView.measure(View.MeasureSpec.makeMeasureSpec(pageWidth / 4, MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(pageTxtHeight,
							MeasureSpec.EXACTLY));
			txtView.layout(nextXPos, nextYPos,
					nextXPos + pageWidth / 4, nextYPos + pageTxtHeight);
			
			((DiaporamaPage) diapoScroll.getChildAt(j)).setTxtViewXPos(nextXPos);
			((DiaporamaPage) diapoScroll.getChildAt(j)).setTxtViewYPos(nextYPos);
			((DiaporamaPage) diapoScroll.getChildAt(j)).setTxtViewWidth(pageWidth / 4);
			((DiaporamaPage) diapoScroll.getChildAt(j)).setTxtViewHeight(pageTxtHeight);
		}

			txtView.setGravity(Gravity.CENTER);
			
			txtView.setTextColor(Color.WHITE);
			txtView.setTextSize(10);
			
			txtView.setBackgroundDrawable(diapoScroll.getContext().getResources().getDrawable(R.drawable.round_corners_background));

			// Printed numbers are shifted by the catalog's offset. pages_nr counts frames: one per
			// page in portrait, pagesNr / 2 + 1 spreads in landscape, so 20 pages give 11.
			int offset = target.getCatalogInfo().getOffset();
			int pages_nr = 0;
			if(target.getOrientation()==Configuration.ORIENTATION_PORTRAIT){
				pages_nr = target.getCatalogInfo().getPagesNr();
			}else{
				pages_nr = (target.getCatalogInfo().getPagesNr() / 2) + 1;
			}

			// Portrait: number = frame number - offset + 1. With offset 2, frame 0 gives -1 and an
			// empty label, and frame 3 gives 2.
			if(target.getOrientation()==Configuration.ORIENTATION_PORTRAIT){
				int current_diapo_page = ((DiaporamaPage) diapoScroll.getChildAt(j)).getPageNr();
				int actual_page = current_diapo_page - offset + 1;
				if(actual_page > 0){
					actual_page_string = actual_page+"";
				}else{
					actual_page_string = "";
				}
			}else{
				// Landscape: the spread's left page is frame * 2 - offset. The first frame shows
				// that value + 1, and the last frame shows the value itself. Any other frame shows
				// both pages, or only the right one when the left is at or below zero. Offset 0
				// and frame 3 give 6-7; offset 2 and frame 1 give 0, so the label is 1.
				int current_diapo_page = ((DiaporamaPage) diapoScroll.getChildAt(j)).getPageNr();
				int actual_page = current_diapo_page * 2 - offset;
				if(current_diapo_page==0){
					if(actual_page + 1 > 0){
						actual_page_string = ""+(actual_page + 1);
					}else{
						actual_page_string = "";
					}
				}else{
					if(current_diapo_page==pages_nr-1){
						if(actual_page > 0){
							actual_page_string = actual_page+"";
						}else{
							actual_page_string = "";
						}
					}else{
						if(actual_page > 0){
							if(actual_page + 1 > 0){
								actual_page_string = actual_page+"-"+(actual_page + 1);
							}else{
								actual_page_string = actual_page+"";
							}
						}else if(actual_page + 1 > 0){
							actual_page_string = (actual_page + 1)+"";
						}else{
							actual_page_string = "";
						}
					}
				}
			}
			
			// A page or spread whose number falls at or below zero gets an empty label, so that label
			// i stays child pages.size() + i of the list.
			if(!"".equals(actual_page_string)){
				// A middle landscape spread labelled with a single number shows only its right
				// page, so the label moves over that half: with pageWidth 600 it starts at x + 375
				// and is 150 wide, centred at x + 450.
				if(target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && !actual_page_string.contains("-") && ((DiaporamaPage)diapoScroll.getChildAt(j)).getPageNr() != target.getPages().size()-1 && ((DiaporamaPage)diapoScroll.getChildAt(j)).getPageNr() != 0){
					nextXPos = (int) (((DiaporamaPage) diapoScroll.getChildAt(j)).getXPos() + (3 * pageWidth / 4)- pageWidth / 8);
					nextYPos = (int) (((DiaporamaPage) diapoScroll.getChildAt(j)).getYPos() + ((DiaporamaPage) diapoScroll.getChildAt(j)).getHeight() - target.getCatalogInfo().getMarginDiapo());
					txtView.measure(View.MeasureSpec.makeMeasureSpec(pageWidth/4, MeasureSpec.EXACTLY),
							View.MeasureSpec.makeMeasureSpec(pageTxtHeight,
									MeasureSpec.EXACTLY));
					txtView.layout(nextXPos, nextYPos,
							nextXPos + pageWidth/4, nextYPos + pageTxtHeight);
					
					((DiaporamaPage) diapoScroll.getChildAt(j)).setTxtViewXPos(nextXPos);
					((DiaporamaPage) diapoScroll.getChildAt(j)).setTxtViewYPos(nextYPos);
					((DiaporamaPage) diapoScroll.getChildAt(j)).setTxtViewWidth(pageWidth/4);
					((DiaporamaPage) diapoScroll.getChildAt(j)).setTxtViewHeight(pageTxtHeight);
				}
			}
			// Every frame gets a label, even one with empty text.
			diapoScroll.addView(txtView);
			txtView.setText("" + actual_page_string);
			posForTextView++;
		}

		// The image chain starts from the first frame; each Dwn_images task handles frame
		// diapoIndex and then advances it.
		diapoIndex = 0;

		dwn_imageTask = new Dwn_images();
		// From API 11 plain execute runs tasks one at a time, so the thread pool executor is
		// chosen there; executeOnExecutor does not exist on older platforms, which use execute.
		if (Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
			dwn_imageTask.execute(new Context[] { target.getContext() });
		} else {
			dwn_imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Context[] { target.getContext() });
		}
	}

	/**
	 * When the Flip3D animation is finished
	 */
	public void animationEnd() {
		////End Queues
		if(FileManager.mainQue!=null)
    	{
			// Ends the queues held by FileManager and CatalogActivity, when present, before the
			// thumbnails start loading. It relies on target and currentPage having been set by
			// startAction.
			FileManager.mainQue.endQueue();
    	}
    	if(CatalogActivity.queueDwndAll!= null){
        	CatalogActivity.queueDwndAll.endQueue();
        }

		diapoScroll = new DiaporamaScroll(target.getContext());

		// The scroll takes the width the page gives up when it turns: page width minus
		// FlipAnimation.finalWidth, and in landscape also minus the NormalPage's x offset. Width
		// 1280, finalWidth 300 and offset 40 give 940. Its height is the catalog height less the
		// top margin on both sides.
		scrollWidth = (int) currentPage.getObjectWidth() - FlipAnimation.finalWidth;
		if(target.getOrientation()==Configuration.ORIENTATION_LANDSCAPE){
			scrollWidth = ((int) currentPage.getObjectWidth() - FlipAnimation.finalWidth)-(int)((NormalPage) currentPage.getChildAt(0)).getXPos();
		}
		scrollHeight = (int) target.getObjectHeight() - (target.getCatalogInfo().getMarginTop() * 2);

		// The id diapoScroll is how startAction finds this scroll again to remove it when leaving
		// 3D.
		diapoScroll.setInternalId("diapoScroll");
		diapoScroll.setParentSize((int) target.getObjectWidth(), (int) target.getObjectHeight());
		diapoScroll.setObjectSize(scrollWidth+"", scrollHeight+"");

		// The scroll starts after the turned page: the page's x plus finalWidth, plus the
		// NormalPage offset in landscape, so pageX + 340 with the numbers above.
		int scrollXpos = (int) currentPage.getXPos() + FlipAnimation.finalWidth;
		if(target.getOrientation()==Configuration.ORIENTATION_LANDSCAPE){
			scrollXpos = (int) currentPage.getXPos()+(int)((NormalPage) currentPage.getChildAt(0)).getXPos() + FlipAnimation.finalWidth;
		}
		diapoScroll.setXPos(""+ scrollXpos);
		diapoScroll.setYPos(""+target.getCatalogInfo().getMarginTop());

		diapoScroll.layout(scrollXpos, target.getCatalogInfo().getMarginTop(), scrollXpos + scrollWidth, target.getCatalogInfo().getMarginTop() + scrollHeight);
		target.addChild(diapoScroll);
		diapoScroll.setActionString("id:diapoScrollActions");
		// Frames are built only after the scroll is sized and added, because setDiapoPages reads
		// its object size and scrollWidth.
		setDiapoPages();
	}
	
	/**
	 * Asynchronous task for page images downloading
	 *
	 */
	public class Dwn_images extends AsyncTask<Context, Integer, Void> {
		/**
		 * The task's fields let doInBackground and onPostExecute share the folder made in
		 * onPreExecute; file, from and to are reassigned for each page image.
		 */
		File folder;
		File file;
		String from, to;

		/**
		 * Runs on the UI thread before the background step, so the folder exists when file paths
		 * are built.
		 */
		protected void onPreExecute() {
			////Create catalog folder
			 folder = new File(target.getContext().getExternalFilesDir(null)+"/"+target.getCatalogInfo().getCatalogDesc());
			folder.mkdirs();
		}

		@Override
		protected Void doInBackground(Context... params) {
			// Fetches the images for frame diapoIndex. A file name is the page number padded to
			// four digits plus the diaporama image extension, and the URL joins the catalog's base
			// URL, data path and that name. The page test matches the one in setDiapoPages.
			if(!isCancelled())
			{
				// Normal page
				if (((Page) target.getPages().get(diapoIndex)).getPageNr()>0 && ((Page) target.getPages().get(diapoIndex)).getPageNr()<target.getPages().size()-1 && target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE||target.getOrientation()==Configuration.ORIENTATION_PORTRAIT) {
					// Portrait orientation
					if (target.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
						// Portrait frame i maps to file i + 1, so frame 0 reads 0001.
						String formatedi = String.format(Locale.US, "%04d", diapoIndex + 1);
						file = new File(folder.getPath(), formatedi+ target.getCatalogInfo().getImgDiapoExtension());
						from = target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi+ target.getCatalogInfo().getImgDiapoExtension();
						to = file.getPath();
						// A file is fetched only if it is absent or empty and its URL is not in
						// the catalog's in-progress list, so a URL already being fetched is not
						// requested again.
						if (!file.isFile() || file.length() == 0) {
							if (!target.getInProgress().contains(from)) {
								CatalogActivity.downloadFile(file, folder.getPath(), target, from, to);
							}
						}
					} 
					// Landscape orientation
					else {
						// A landscape spread i needs pages 2i and 2i + 1: spread 3 reads 0006 and
						// 0007, each checked on its own.
						String formatediToAdd = String.format(Locale.US, "%04d", diapoIndex * 2);
						String formatediToAddPlus = String.format(Locale.US, "%04d", diapoIndex * 2 + 1);
						file = new File(folder.getPath(), formatediToAdd+ target.getCatalogInfo().getImgDiapoExtension());
						from = target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediToAdd+ target.getCatalogInfo().getImgDiapoExtension();
						to = file.getPath();
						if (!file.isFile() || file.length() == 0) {
							if (!target.getInProgress().contains(from)) {
								CatalogActivity.downloadFile(file, folder.getPath(), target, from, to);
							}
						}
						
						file = new File(folder.getPath(), formatediToAddPlus+ target.getCatalogInfo().getImgDiapoExtension());
						from = target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediToAddPlus+ target.getCatalogInfo().getImgDiapoExtension();
						to = file.getPath();
						if (!file.isFile() || file.length() == 0) {
							if (!target.getInProgress().contains(from)) {
								CatalogActivity.downloadFile(file, folder.getPath(), target, from, to);
							}
						}
					}
				}
				// first or last page
				else {
					String formatedi;
					// The first landscape frame shows page 0001; the last frame i shows page 2i.
					if(diapoIndex == 0){
						formatedi = String.format(Locale.US, "%04d", diapoIndex * 2 + 1);
					}else{
						formatedi = String.format(Locale.US, "%04d", diapoIndex * 2);
					}

					file = new File(folder.getPath(), formatedi+ target.getCatalogInfo().getImgDiapoExtension());
					from = target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgDiapoExtension();
					to = file.getPath();
					if (!file.isFile() || file.length() == 0) {
						if (!target.getInProgress().contains(from)) {
							CatalogActivity.downloadFile(file, folder.getPath(), target, from, to);
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		
		/**
		 * A cancelled task ends the action without starting another.
		 */
		@Override
        protected  void onCancelled()
		{
			endAndClearAction();
        }

		/**
		 * Runs on the UI thread after each frame's background step.
		 */
		@Override
		protected void onPostExecute(Void result) {
			// Clears the static reference; a successor started below replaces it.
			dwn_imageTask = null;
			
			// A false flip3DTaskIsCancelled stops the chain: the flag is set back to true and the
			// action ends, so one stop uses up the flag.
			if(!CatalogActivity.flip3DTaskIsCancelled){
				CatalogActivity.flip3DTaskIsCancelled=true;
				endAndClearAction();
			}else{
				// If the catalog has left 3D mode in the meantime, the chain stops without
				// touching the frames.
				if (!target.getIsIn3DMode()) {
					endAndClearAction();
				} 
				else {
					////Add bitmap to Imageview with/without animation
					// Normal page
					if (((Page) target.getPages().get(diapoIndex)).getPageNr()>0 && ((Page) target.getPages().get(diapoIndex)).getPageNr()<target.getPages().size()-1 && target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE||target.getOrientation()==Configuration.ORIENTATION_PORTRAIT) {
						// Portrait orientation
						if (target.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
							// Frame diapoIndex is child diapoIndex of the scroll, because frames
							// precede labels. CatalogActivity.bitmap is reset after the load. A
							// failed read only prints the stack trace, and the fade-in still runs.
							String formatedi = String.format(Locale.US, "%04d", diapoIndex + 1);
							file = new File(folder.getPath(), formatedi + target.getCatalogInfo().getImgDiapoExtension());
							try {
								((ImageView) ((DiaporamaPage) diapoScroll.getChildAt(diapoIndex)).getChildAt(0)).setImageBitmap(CatalogActivity.loadFromUri(target.getContext(), file, target.getApiLevel(), target.getMemoryClass()));
								CatalogActivity.bitmap=null;
							} catch (IOException e) {
								e.printStackTrace();
							}
							Animation animationFadeIn = AnimationUtils.loadAnimation(((Activity)target.getContext()).getBaseContext(), R.anim.fade_in);
							((ImageView) ((DiaporamaPage) diapoScroll.getChildAt(diapoIndex)).getChildAt(0)).setAnimation(animationFadeIn);
							((ImageView) ((DiaporamaPage) diapoScroll.getChildAt(diapoIndex)).getChildAt(0)).startAnimation(animationFadeIn);
							((ImageView) ((DiaporamaPage) diapoScroll.getChildAt(diapoIndex)).getChildAt(0)).invalidate();
						} 
						// Landscape orientation
						else {
							// Both page images of the spread are loaded and passed to
							// CatalogActivity.combineImages, whose result is shown as one bitmap;
							// a page that fails to load is passed on as null.
							Bitmap bitmap1 = null;
							Bitmap bitmap2 = null;
							String formatediToAdd = String.format(Locale.US, "%04d", diapoIndex * 2);
							String formatediToAddPlus = String.format(Locale.US, "%04d", diapoIndex * 2 + 1);
							file = new File(folder.getPath(), formatediToAdd + target.getCatalogInfo().getImgDiapoExtension());
							try {
								bitmap1 = CatalogActivity.loadFromUri(target.getContext(), file, target.getApiLevel(), target.getMemoryClass());
								CatalogActivity.bitmap=null;
							} catch (IOException e) {
								e.printStackTrace();
							}
							
							file = new File(folder.getPath(), formatediToAddPlus + target.getCatalogInfo().getImgDiapoExtension());
							try {
								bitmap2 = CatalogActivity.loadFromUri(target.getContext(), file, target.getApiLevel(), target.getMemoryClass());
								CatalogActivity.bitmap=null;
							} catch (IOException e) {
								e.printStackTrace();
							}
							((ImageView) ((DiaporamaPage) diapoScroll.getChildAt(diapoIndex)).getChildAt(0)).setImageBitmap(CatalogActivity.combineImages(bitmap1, bitmap2, target.getApiLevel(), target.getMemoryClass()));
							// CatalogActivity.combo is reset once the combined image is set.
							CatalogActivity.combo=null;
							Animation animationFadeIn = AnimationUtils.loadAnimation(((Activity)target.getContext()).getBaseContext(), R.anim.fade_in);
							((ImageView) ((DiaporamaPage) diapoScroll.getChildAt(diapoIndex)).getChildAt(0)).setAnimation(animationFadeIn);
							((ImageView) ((DiaporamaPage) diapoScroll.getChildAt(diapoIndex)).getChildAt(0)).startAnimation(animationFadeIn);
							((ImageView) ((DiaporamaPage) diapoScroll.getChildAt(diapoIndex)).getChildAt(0)).invalidate();
						}
					}
					// first or last page
					else {
						String formatedi;
						if(diapoIndex == 0){
							formatedi = String.format(Locale.US, "%04d", diapoIndex * 2 + 1);
						}else{
							formatedi = String.format(Locale.US, "%04d", diapoIndex * 2);
						}

						file = new File(folder.getPath(), formatedi + target.getCatalogInfo().getImgDiapoExtension());
						try {
							((ImageView) ((DiaporamaPage) diapoScroll.getChildAt(diapoIndex)).getChildAt(0)).setImageBitmap(CatalogActivity.loadFromUri(target.getContext(), file, target.getApiLevel(), target.getMemoryClass()));
							CatalogActivity.bitmap=null;
						} catch (IOException e) {
							e.printStackTrace();
						}
						Animation animationFadeIn = AnimationUtils.loadAnimation(((Activity)target.getContext()).getBaseContext(), R.anim.fade_in);
						((ImageView) ((DiaporamaPage) diapoScroll.getChildAt(diapoIndex)).getChildAt(0)).setAnimation(animationFadeIn);
						((ImageView) ((DiaporamaPage) diapoScroll.getChildAt(diapoIndex)).getChildAt(0)).startAnimation(animationFadeIn);
						((ImageView) ((DiaporamaPage) diapoScroll.getChildAt(diapoIndex)).getChildAt(0)).invalidate();
					}
					
					
					////Set next Diaporama page
					if (diapoIndex < (target.getPages().size() - 1) ) {
						// Moves to the next frame and starts a new task for it, so frames load one
						// after another from top to bottom; after the last frame the action ends.
						diapoIndex++;
						dwn_imageTask = new Dwn_images();

						if (Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
							dwn_imageTask.execute(new Context[] { target.getContext() });
						} else {
							dwn_imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Context[] { target.getContext() });
						}
					} else {
						endAndClearAction();
					}
				}
			}
		}

	}
}
