/*
 * Moves the catalog to a requested page. The number comes either from text typed in the page field
 * ("text") or from the 3D diaporama ("new_position"), and is converted to the catalog's position
 * numbering and checked against the page range. In summary, 3D, search, diaporama, zoom or
 * favorites mode the page does not move directly: a queue is built with that mode's exit action, a
 * doNothing step and a fresh goToPage action, so the move is retried once the mode has closed.
 * goToPage() does one of two things. With no first_time parameter it queues a download of the
 * target page only; otherwise it slides the current and target pages one catalog width with a
 * Tween, then re-places every page around the target. startAction must run first, because it sets
 * target, firstPage, current_page and new_position, which goToPage(), setPageNumber() and the
 * tween callbacks all read.
 */
package obrano.maisonsdumonde.catalog.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import obrano.maisonsdumonde.catalog.CatalogActivity;
import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.eventHandlerPack.QueueHandler;
import obrano.maisonsdumonde.catalog.managers.FileManager;
import obrano.maisonsdumonde.catalog.managers.ScopingManager;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.DiaporamaPage;
import obrano.maisonsdumonde.catalog.objects.NormalPage;
import obrano.maisonsdumonde.catalog.objects.Page;
import obrano.maisonsdumonde.catalog.objects.Page0;
import obrano.maisonsdumonde.catalog.objects.Txt;
import obrano.maisonsdumonde.catalog.objects.ZoomPage;
import obrano.maisonsdumonde.utils.Tween;

/**
 * Action dealing with the process of scrolling the catalog to the requested page
 */
public class GoToPageAction
        extends
        AbstractAction {

    private static final String TAG = "GoToPageAction";

    /**
     * The catalog being paged. It is cast from the target object in startAction and read again
     * from it just before a download is queued.
     */
    Catalog                                      target;
    /**
     * Raw page-field text, stored only after it is found to be non-null and non-empty.
     */
    String                                       text;
    /**
     * Requested position in the same numbering as current_page (list index plus firstPage). In
     * landscape, a converted number counts two-page spreads rather than single pages.
     */
    int                                          new_position;
    /**
     * Position shown when the action started: the catalog's current index plus firstPage.
     * setPageNumber formats this value, so a rejected or cancelled request puts back the number
     * already on screen.
     */
    int                                          current_page;

    /**
     * The page sliding out and the page sliding in. Both are set just before the tween starts and
     * are read by its callbacks.
     */
    Page                                         currentPage, goToPage;
    /**
     * Base of the position numbering: list index = position - firstPage.
     */
    int                                          firstPage;
    /**
     * Start geometry of the current page. It is captured once, so each tween tick lays the page
     * out from this fixed origin.
     */
    int                                          currentPageXPos, currentPageYPos;
    int                                          currentPageObjWidth, currentPageObjHeight;
    /**
     * Start geometry of the target page, after it has been parked beside the current page.
     */
    int                                          goToPageXPos, goToPageYPos;
    int                                          goToPageObjWidth, goToPageObjHeight;
    /**
     * Scratch X coordinate. It parks the target page next to the current one, and is reused in
     * onFinished to re-place every page.
     */
    int                                          newXPos;
    /**
     * True when the request came as new_position from the 3D diaporama. goToPage() then skips
     * hiding the soft keyboard.
     */
    boolean                                      from3DDiapo = false;

    /**
     * Passes all arguments unchanged to AbstractAction. No state of this class is set until
     * startAction runs.
     */
    public GoToPageAction(final AbstractContainer caller,
            final AbstractContainer initiator,
            final Object target,
            final Boolean confirmation,
            final Map<String,String> paramsObject) {
        super(caller, initiator, target, confirmation, paramsObject);
    }

    /**
     * Works out the requested position and then either moves now, queues a mode exit plus a
     * retried goToPage, or restores the page field. The blocks after the diaporama one are tested
     * one after another. With keycodeBack set, the mode branches are skipped, so a valid number
     * goes straight to goToPage(); the final block then also restores the field and ends the
     * action.
     */
    @Override
    public void startAction() {
    	// Cleared first, so only a request that carries new_position in this run skips the
    	// keyboard handling in goToPage().
    	from3DDiapo = false;
    	
        this.target = (Catalog) getTargetObject();
        firstPage = target.getCatalogInfo().getFirstPage();
        // current_page is kept in position numbering so it can be compared directly with
        // new_position. Example: firstPage 1 and catalog index 4 give 5.
        current_page = target.getCurrentPage() + firstPage;

        // hide the info page while leaving the first page
        if (current_page == firstPage+0
                && this.target.getCatalogInfo().getPage0() != null
                && target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            ((Page0) ScopingManager.getInstance().getObjectById("page0")).setVisibility(View.GONE);
        }

        // position coming from the 3D diaporama
        if (paramsObject.get("new_position") != null) {
        	
        	from3DDiapo = true;
        	
            // A value that is not an integer throws NumberFormatException here; this block does
            // not catch it.
            this.new_position = Integer.parseInt(paramsObject.get("new_position"));
            
            if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape shows two pages per spread, so the page number becomes a spread
                // number: (n+1)/2 with integer division, shifted by firstPage/2. Example: with
                // firstPage 0, n=5 gives 3 and n=4 gives 2.
                this.new_position = ((this.new_position + 1) / 2) + (firstPage/2);
            }
            
            // Moves at once. This path has no range check and none of the mode handling used for
            // typed numbers below.
            goToPage();

        }

        if (paramsObject.get("text") != null && !("").equals(paramsObject.get("text"))) {

            this.text = paramsObject.get("text");
            // Records whether the text parsed. Only a real number gets the offset and the spread
            // conversion.
            boolean textIsNumber = true;

            try {

                // Typed numbers count from 1, so one is taken off before the catalog offset is
                // added below.
                this.new_position = Integer.parseInt(text) - 1; 

            } catch (NumberFormatException e) {
                // Non-numeric text falls back to the page already shown. When that position lies
                // in range, the request becomes a same-page goToPage().
                new_position = current_page;
                textIsNumber = false;
                e.printStackTrace();
            }
            
            if (textIsNumber) {
                // The catalog offset shifts printed page numbers to positions. Example: text "10"
                // with offset 2 gives 9 + 2 = 11.
                new_position += this.target.getCatalogInfo().getOffset();
            }
            
            // The spread conversion applies only to numbers inside [offset+firstPage,
            // pagesNr+firstPage). Other numbers keep their page value and are judged by the range
            // check below. Continuing the example with firstPage 0 in landscape: (11+1)/2 = 6.
            if (textIsNumber && target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE
            		&& new_position >= target.getCatalogInfo().getOffset()+firstPage
            		&& new_position < target.getCatalogInfo().getPagesNr()+firstPage) {
                new_position = ((new_position + 1) / 2) + (firstPage/2);
            }
            
            // The lower bound must use the same unit as new_position. In landscape the offset is
            // turned into spreads: offset 2 becomes (2+1)/2 = 1.
            int position_offset = target.getCatalogInfo().getOffset();
            
            if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            	position_offset = (position_offset + 1) / 2;
            }
            
            // Accepted positions run from the converted offset up to the last list index plus
            // firstPage. Anything outside falls to the Txt branch, or is ignored when another
            // container started the action.
            if (new_position >= position_offset + firstPage
                    && new_position <= target.getPages().size() + firstPage - 1) {
            	
            	 // Analytics sends one "Number of Pages Viewed" event per accepted request, plus a
            	 // second one in landscape, where a spread shows two pages.
            	 EasyTracker easyTracker = EasyTracker.getInstance(target.getContext());
                 
                 easyTracker.send(MapBuilder
                     .createEvent("obrano.maisondumonde.catalog.CatalogActivity",     // Event category (required)
                                  "click",  // Event action (required)
                                  "Number of Pages Viewed",   // Event label
                                  14L)            // Event value
                     .build());
            	
            	// Send 2 page view
                if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                	easyTracker.send(MapBuilder
                            .createEvent("obrano.maisondumonde.catalog.CatalogActivity",     // Event category (required)
                                         "click",  // Event action (required)
                                         "Number of Pages Viewed",   // Event label
                                         14L)            // Event value
                            .build());
                }

                // Modes are tested in this order, and only the first match acts. Each mode branch
                // builds a new queue of three groups: the mode's exit action, doNothing, then a
                // new goToPage with the same initiator. startAction does not end the action in
                // these branches.
                if (target.getIsInSummary()
                        && paramsObject.get("keycodeBack") == null) {

                    QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

                    // getAction returns a list, and every returned action is queued in list order.
                    List<AbstractAction> actions = ActionManager.getInstance()
                            .getAction("goToSummary",
                                    null,
                                    null,
                                    target.getInternalId(),
                                    "goToSummary",
                                    false,
                                    paramsObject);

                    for (AbstractAction abstractAction : actions) {
                        mainQue.addItemToQueue(abstractAction);
                    }

                    Iterator<AbstractAction> iterator = ActionManager.getInstance()
                            .getAction("doNothing",
                                    null,
                                    null,
                                    target.getInternalId(),
                                    "doNothing",
                                    false,
                                    paramsObject)
                            .iterator();

                    while (iterator.hasNext()) {
                        AbstractAction abstractAction = iterator.next();
                        mainQue.addItemToQueue(abstractAction);
                    }

                    // Passing the initiator lets the retried action cast it for the page-number
                    // text and the keyboard, as this run does. paramsObject is passed as it is, so
                    // the retry sees the same text.
                    iterator = ActionManager.getInstance()
                            .getAction("goToPage",
                                    null,
                                    (AbstractContainer) getInitiatorObject(),
                                    target.getInternalId(),
                                    "goToPage",
                                    false,
                                    paramsObject)
                            .iterator();

                    while (iterator.hasNext()) {
                        AbstractAction abstractAction = iterator.next();
                        mainQue.addItemToQueue(abstractAction);
                    }

                    // Nothing moves until the queue runs the retried goToPage.
                    mainQue.startQueue();

                }
                else if (target.getIsIn3DMode()
                        && paramsObject.get("keycodeBack") == null) {

                    // 3D mode is left through flip3D before the retried goToPage.
                    QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

                    List<AbstractAction> actions = ActionManager.getInstance()
                            .getAction("flip3D",
                                    null,
                                    null,
                                    target.getInternalId(),
                                    "flip3D",
                                    false,
                                    paramsObject);

                    Iterator<AbstractAction> iterator = actions.iterator();

                    while (iterator.hasNext()) {
                        AbstractAction abstractAction = iterator.next();
                        mainQue.addItemToQueue(abstractAction);
                    }

                    iterator = ActionManager.getInstance()
                            .getAction("doNothing",
                                    null,
                                    null,
                                    target.getInternalId(),
                                    "doNothing",
                                    false,
                                    paramsObject)
                            .iterator();

                    while (iterator.hasNext()) {
                        AbstractAction abstractAction = iterator.next();
                        mainQue.addItemToQueue(abstractAction);
                    }

                    iterator = ActionManager.getInstance()
                            .getAction("goToPage",
                                    null,
                                    (AbstractContainer) getInitiatorObject(),
                                    target.getInternalId(),
                                    "goToPage",
                                    false,
                                    paramsObject)
                            .iterator();

                    while (iterator.hasNext()) {
                        AbstractAction abstractAction = iterator.next();
                        mainQue.addItemToQueue(abstractAction);
                    }

                    mainQue.startQueue();
                }
            	
                else if (target.getIsInSearch()
                        && paramsObject.get("keycodeBack") == null) {

                    // Search mode is left through goBackFromSearch before the retried goToPage.
                    QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

                    List<AbstractAction> actions = ActionManager.getInstance()
                            .getAction("goBackFromSearch",
                                    null,
                                    null,
                                    target.getInternalId(),
                                    "goBackFromSearch",
                                    false,
                                    paramsObject);

                    Iterator<AbstractAction> iterator = actions.iterator();

                    while (iterator.hasNext()) {
                        AbstractAction abstractAction = iterator.next();
                        mainQue.addItemToQueue(abstractAction);
                    }

                    iterator = ActionManager.getInstance()
                            .getAction("doNothing",
                                    null,
                                    null,
                                    target.getInternalId(),
                                    "doNothing",
                                    false,
                                    paramsObject)
                            .iterator();

                    while (iterator.hasNext()) {
                        AbstractAction abstractAction = iterator.next();
                        mainQue.addItemToQueue(abstractAction);
                    }

                    iterator = ActionManager.getInstance()
                            .getAction("goToPage",
                                    null,
                                    (AbstractContainer) getInitiatorObject(),
                                    target.getInternalId(),
                                    "goToPage",
                                    false,
                                    paramsObject)
                            .iterator();

                    while (iterator.hasNext()) {
                        AbstractAction abstractAction = iterator.next();
                        mainQue.addItemToQueue(abstractAction);
                    }

                    mainQue.startQueue();
                }

                else if (target.getIsInDiapoMode()
                        && paramsObject.get("keycodeBack") == null) {

                    // END THE DOWNLOAD OF ALL PAGES
                    if (FileManager.dwn_imageTask != null) {
                        // The shared image task is cancelled and cleared before leaving the
                        // diaporama. Later null checks of FileManager.dwn_imageTask then see no
                        // task.
                        FileManager.dwn_imageTask.cancel(true);
                        FileManager.dwn_imageTask = null;
                    }

                    QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

                    // go back from diaporama
                    Map<String,String> paramsObjectCopy = new HashMap<String,String>();
                    // Two copies keep the shared paramsObject unchanged. The exit action gets
                    // first_time "false" and toGoToPage "true"; the retried goToPage gets its own
                    // copy below.
                    paramsObjectCopy.putAll(paramsObject);
                    paramsObjectCopy.put("first_time", "false");
                    paramsObjectCopy.put("toGoToPage", "true");                
                    List<AbstractAction> actions = ActionManager.getInstance()
                            .getAction("goBackFromDiapoPage",
                                    null,
                                    null,
                                    target.getInternalId(),
                                    "goBackFromDiapoPage",
                                    false,
                                    paramsObjectCopy);

                    Iterator<AbstractAction> iterator = actions.iterator();

                    while (iterator.hasNext()) {
                        AbstractAction abstractAction = iterator.next();
                        mainQue.addItemToQueue(abstractAction);
                    }

                    iterator = ActionManager.getInstance()
                            .getAction("doNothing",
                                    null,
                                    null,
                                    target.getInternalId(),
                                    "doNothing",
                                    false,
                                    paramsObject)
                            .iterator();

                    while (iterator.hasNext()) {
                        AbstractAction abstractAction = iterator.next();
                        mainQue.addItemToQueue(abstractAction);
                    }

                    // then go to page
                    Map<String,String> paramsObjectCopy1 = new HashMap<String,String>();
                    paramsObjectCopy1.putAll(paramsObject);
                    // A null first_time sends the retried goToPage() down its download-only branch
                    // instead of the tween.
                    paramsObjectCopy1.put("first_time", null);
                    iterator = ActionManager.getInstance()
                            .getAction("goToPage",
                                    null,
                                    (AbstractContainer) getInitiatorObject(),
                                    target.getInternalId(),
                                    "goToPage",
                                    false,
                                    paramsObjectCopy1)
                            .iterator();

                    while (iterator.hasNext()) {
                        AbstractAction abstractAction = iterator.next();
                        mainQue.addItemToQueue(abstractAction);
                    }

                    mainQue.startQueue();
                }
                else if (target.getIsInFavoritesList()
                        && paramsObject.get("keycodeBack") == null) {

                    // Favorites mode leaves through the same goBackFromDiapoPage action, with the
                    // same parameter copies as the diaporama branch. Unlike that branch, it does
                    // not cancel the image task.
                    QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
                    Map<String,String>paramsObjectCopy = new HashMap<String,String>();
                    paramsObjectCopy.putAll(paramsObject);
                    paramsObjectCopy.put("first_time", "false");
                    paramsObjectCopy.put("toGoToPage", "true"); 
                    List<AbstractAction> actions = ActionManager.getInstance()
                            .getAction("goBackFromDiapoPage",
                                    null,
                                    null,
                                    target.getInternalId(),
                                    "goBackFromDiapoPage",
                                    false,
                                    paramsObjectCopy);

                    Iterator<AbstractAction> iterator = actions.iterator();

                    while (iterator.hasNext()) {
                        AbstractAction abstractAction = iterator.next();
                        mainQue.addItemToQueue(abstractAction);
                    }

                    iterator = ActionManager.getInstance()
                            .getAction("doNothing",
                                    null,
                                    null,
                                    target.getInternalId(),
                                    "doNothing",
                                    false,
                                    paramsObject)
                            .iterator();

                    while (iterator.hasNext()) {
                        AbstractAction abstractAction = iterator.next();
                        mainQue.addItemToQueue(abstractAction);
                    }

                    Map<String,String>paramsObjectCopy1 = new HashMap<String,String>();
                    paramsObjectCopy1.putAll(paramsObject);
                    paramsObjectCopy1.put("first_time", null);
                    iterator = ActionManager.getInstance()
                            .getAction("goToPage",
                                    null,
                                    (AbstractContainer) getInitiatorObject(),
                                    target.getInternalId(),
                                    "goToPage",
                                    false,
                                    paramsObjectCopy1)
                            .iterator();

                    while (iterator.hasNext()) {
                        AbstractAction abstractAction = iterator.next();
                        mainQue.addItemToQueue(abstractAction);
                    }

                    mainQue.startQueue();

                } // end on favorites mode
                else {
                    // There is no mode to leave, or keycodeBack is set, so the move happens
                    // directly.
                    goToPage();
                }

            } else if (getInitiatorObject() instanceof Txt) {
                // position out of limits, restore the page number. A goto item of a popup starts
                // from its hotspot or zone, not the page field, and leaves the catalogue as it is.
                this.setPageNumber();

			    // Hiding the keyboard and focusing the main frame's parent ends the editing of the
			    // number.
			    InputMethodManager inputManager = (
			            InputMethodManager)((Activity) ((Txt) getInitiatorObject()).getContext()).
			            getSystemService(Context.INPUT_METHOD_SERVICE);

			        inputManager.hideSoftInputFromWindow(((Txt) getInitiatorObject()).getWindowToken(), 0); 
			        ((FrameLayout) ScopingManager.getInstance()
	                        .getObjectById("mainframe").getParent()).requestFocus();


            }
        }

        // An empty field counts as a cancel: the shown number is put back, the keyboard is hidden
        // and the action ends. The initiator is cast to Txt without a check, so this path expects
        // the page field to have started the action.
        if (paramsObject.get("text") != null && ("").equals(paramsObject.get("text"))) {
            this.setPageNumber();
		    InputMethodManager inputManager = (
		            InputMethodManager)((Activity) ((Txt) getInitiatorObject()).getContext()).
		            getSystemService(Context.INPUT_METHOD_SERVICE);

		        inputManager.hideSoftInputFromWindow(((Txt) getInitiatorObject()).getWindowToken(), 
		                0);
		        ((FrameLayout) ScopingManager.getInstance()
                        .getObjectById("mainframe").getParent()).requestFocus();
            endAndClearAction();
        }

        // A back key press restores the number and ends the action without hiding the keyboard.
        // This block runs even when the text block above has already called goToPage().
        if (paramsObject.get("keycodeBack") != null) {
            this.setPageNumber();
            ((FrameLayout) ScopingManager.getInstance()
                    .getObjectById("mainframe").getParent()).requestFocus();
            endAndClearAction();
        }

    }

    /**
     * Show the new page number in the page number Txt
     */
    void setPageNumber() {

        // Starts empty, so positions that work out at or below firstPage leave the field blank.
        String actual_page_string = "";
        int actual_page;
        int next_page;
        // A local copy that shadows the field; it holds the same value as the field set in
        // startAction.
        int firstPage = target.getCatalogInfo().getFirstPage();

        if (target.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait has one page per position, turned back into a printed number. Example:
            // current_page 3 with offset 2 gives 2; current_page 1 gives 0, which stays blank when
            // firstPage is 0.
            actual_page = (current_page + 1) - target.getCatalogInfo().getOffset();
            if (actual_page > firstPage+0) {
                actual_page_string = "" + actual_page;
            }
        } else {
            // Landscape doubles the spread number back into pages. Example: firstPage 0,
            // current_page 3 and offset 2 give 6 - 2 = 4 and next_page 5, shown as "4-5".
            actual_page = ((current_page - firstPage) * 2 + firstPage) - target.getCatalogInfo().getOffset();
            next_page = actual_page + 1;

            // The first spread shows only its second page number, and only when that number is
            // above firstPage.
            if (current_page == firstPage+0) {
                if (next_page > firstPage+0) {
                    actual_page_string = "" + next_page;
                }
            } else if (current_page == target.getPages().size()+ firstPage - 1) {
                // The last spread shows only its first page number.
                if (actual_page > firstPage+0) {
                    actual_page_string = "" + actual_page;
                }
            } else {
                // Middle spreads show nothing when both numbers are at or below firstPage, only
                // the second when just the first is, and otherwise a range such as "4-5".
                if (actual_page <= firstPage+0 && next_page <= firstPage+0) {
                    actual_page_string = "";
                } else if (actual_page <= firstPage+0) {
                    actual_page_string = "" + next_page;
                } else {
                    actual_page_string = actual_page + "-" + next_page;
                }
            }
        }

        ((Txt) getInitiatorObject()).getEditText().setText("" + actual_page_string);
    }

    /**
     * Tween the current page out and the target page in
     */
    void goToPage() {
    	
        // if in zoom mode close the zoom and then go to page
        if (target.getIsInZoomMode() && current_page != new_position) {
        	
    	    // In zoom mode the move is deferred. The keyboard is hidden, zoomPageEnd, doNothing
    	    // and a fresh goToPage are queued, and this action ends at once. A request for the
    	    // page already shown skips this and takes the normal path.
    	    InputMethodManager inputManager = (
    	            InputMethodManager)((Activity) ((AbstractContainer) getInitiatorObject()).getContext()).
    	            getSystemService(Context.INPUT_METHOD_SERVICE);

    	        inputManager.hideSoftInputFromWindow(((AbstractContainer) getInitiatorObject()).getWindowToken(), 
    	                0);
    	        ((FrameLayout) ScopingManager.getInstance().getObjectById("mainframe")
    	                .getParent()).requestFocus();
        	
        	
        	
            QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

            List<AbstractAction> actions = ActionManager.getInstance()
                    .getAction("zoomPageEnd",
                            null,
                            null,
                            target.getInternalId(),
                            "zoomPageEnd",
                            false,
                            paramsObject);

            Iterator<AbstractAction> iterator = actions.iterator();

            while (iterator.hasNext()) {
                AbstractAction abstractAction = iterator.next();
                mainQue.addItemToQueue(abstractAction);
            }

            iterator = ActionManager.getInstance()
                    .getAction("doNothing",
                            null,
                            null,
                            target.getInternalId(),
                            "doNothing",
                            false,
                            paramsObject)
                    .iterator();

            while (iterator.hasNext()) {
                AbstractAction abstractAction = iterator.next();
                mainQue.addItemToQueue(abstractAction);
            }

            iterator = ActionManager.getInstance()
                    .getAction("goToPage",
                            null,
                            (AbstractContainer) getInitiatorObject(),
                            target.getInternalId(),
                            "goToPage",
                            false,
                            paramsObject)
                    .iterator();

            while (iterator.hasNext()) {
                AbstractAction abstractAction = iterator.next();
                mainQue.addItemToQueue(abstractAction);
            }

            mainQue.startQueue();
            // Ends now, because the queued goToPage carries on with the move.
            endAndClearAction();

        } else {

            // release the neighbour pages that are not the target page
            if (current_page != new_position) {

                // Pages next to the current one lose their bitmaps unless one of them is the
                // target. Children 0 to 2 are cast to the NormalPage, ZoomPage and DiaporamaPage
                // layers, and each layer's child 0 is the ImageView that is cleared. Both the
                // bitmap and the drawable are set to null.
                if (current_page > firstPage+0 && current_page - 1 != new_position) {

                    // List index is position minus firstPage, so the previous page sits at
                    // current_page - firstPage - 1.
                    Page prevPage = (Page) target.getPages().get(current_page-firstPage - 1);

                    ((ImageView) ((NormalPage) prevPage.getChildAt(0)).getChildAt(0)).setImageBitmap(null);

                    ((ImageView) ((NormalPage) prevPage.getChildAt(0)).getChildAt(0)).setImageDrawable(null);
                    ((ImageView) ((ZoomPage) prevPage.getChildAt(1)).getChildAt(0)).setImageBitmap(null);
                    ((ImageView) ((ZoomPage) prevPage.getChildAt(1)).getChildAt(0)).setImageDrawable(null);
                    ((ImageView) ((DiaporamaPage) prevPage.getChildAt(2)).getChildAt(0)).setImageBitmap(null);
                    ((ImageView) ((DiaporamaPage) prevPage.getChildAt(2)).getChildAt(0)).setImageDrawable(null);

                    // also release the info page image
                    if (prevPage.getPageNr() == firstPage+0
                            && target.getCatalogInfo().getPage0() != null
                            && target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                        ((ImageView) ((Page0) ScopingManager.getInstance().getObjectById("page0")).getChildAt(0)).setImageBitmap(null);
                        ((ImageView) ((Page0) ScopingManager.getInstance().getObjectById("page0")).getChildAt(0)).setImageDrawable(null);
                    }

                    // Extra children from index 3 up are removed from the end backwards, so each
                    // removal leaves the lower indexes valid. Their animations are cleared before
                    // each removal.
                    count = prevPage.getChildCount();
                    for (int childIndex = count - 1; childIndex >= 3; childIndex--) {
                        prevPage.getChildAt(childIndex).clearAnimation();
                        prevPage.removeViewAt(childIndex);
                    }
                }

                // A next page exists only when current_page is below the last position,
                // pages.size() + firstPage - 1.
                if (current_page < target.getPages().size()+ firstPage - 1
                        && current_page + 1 != new_position) {
                    
                    Page nextPage = (Page) target.getPages().get(current_page-firstPage + 1);

                    ((ImageView) ((NormalPage) nextPage.getChildAt(0)).getChildAt(0)).setImageBitmap(null);
                    ((ImageView) ((NormalPage) nextPage.getChildAt(0)).getChildAt(0)).setImageDrawable(null);
                    ((ImageView) ((ZoomPage) nextPage.getChildAt(1)).getChildAt(0)).setImageBitmap(null);
                    ((ImageView) ((ZoomPage) nextPage.getChildAt(1)).getChildAt(0)).setImageDrawable(null);
                    ((ImageView) ((DiaporamaPage) nextPage.getChildAt(2)).getChildAt(0)).setImageBitmap(null);
                    ((ImageView) ((DiaporamaPage) nextPage.getChildAt(2)).getChildAt(0)).setImageDrawable(null);

                    count = nextPage.getChildCount();
                    for (int childIndex = count - 1; childIndex >= 3; childIndex--) {
                        nextPage.getChildAt(childIndex).clearAnimation();
                        nextPage.removeViewAt(childIndex);
                    }
                    
                }

            }

            // without a first_time flag only queue the download of the target page,
            // otherwise tween to it
            if (paramsObject.get("first_time") == null) {

                // Any running FileManager queue and the activity's download-all queue are ended
                // before the target page's own download is queued.
                if (FileManager.mainQue != null) {
                    FileManager.mainQue.endQueue();
                }

                if (CatalogActivity.queueDwndAll != null) {
                    CatalogActivity.queueDwndAll.endQueue();
                }

                if (!from3DDiapo) {

				    InputMethodManager inputManager = (
				            InputMethodManager)((Activity) ((AbstractContainer) getInitiatorObject()).getContext()).
				            getSystemService(Context.INPUT_METHOD_SERVICE);

				        inputManager.hideSoftInputFromWindow(((AbstractContainer) getInitiatorObject()).getWindowToken(), 
				                0);
                }

                // The target is read again from the action's target object before the storage path
                // is built.
                target = (Catalog) getTargetObject();

                // Pages live under the app's external files directory, in a folder named by the
                // catalog description. mkdirs creates it when missing, and its result is ignored.
                File folder = new File(target.getContext()
                        .getExternalFilesDir(null) + "/" + target.getCatalogInfo().getCatalogDesc());
                folder.mkdirs();

                // These keys are written into the shared paramsObject, not a copy, and are handed
                // to the fileManager action. current_page here is the list index: position 7 with
                // firstPage 1 gives 6.
                paramsObject.put("fromGoToPage", "true");
                paramsObject.put("path", folder.getPath());
                int aux_position = this.new_position  - firstPage;
                paramsObject.put("current_page", "" + aux_position);
                paramsObject.put("dwndOnlyCurrentPage", "true");

                QueueHandler mainQue = QueueHandler.addQueue(null,
                        false,
                        null,
                        null,
                        false);

                List<AbstractAction> actions = ActionManager.getInstance()
                        .getAction("fileManager",
                                null,
                                null,
                                target.getInternalId(),
                                "fileManager",
                                false,
                                paramsObject);

                for (AbstractAction abstractAction : actions) {
                    mainQue.addItemToQueue(abstractAction);
                }

                // This branch changes no page layout and does not end the action; only the queued
                // download follows.
                mainQue.startQueue();

            } else {

                // if on next page
                if (current_page < new_position) {
                    // Going forward, the target page is parked one catalog width to the right of
                    // the current page, whatever the distance. The slide therefore always looks
                    // like a single page turn. Example: current X 0 and width 800 give 800.
                    this.newXPos = (int) ((Page) target.getPages().get(current_page-firstPage)).getXPos()
                            + (int) target.getObjectWidth();

                    ((Page) target.getPages().get(new_position-firstPage)).setXPos("" + this.newXPos);
                    
                    ((Page) target.getPages().get(new_position-firstPage))
                            .layout(newXPos,
                                    (int) ((Page) target.getPages().get(new_position-firstPage)).getYPos(),
                                    this.newXPos
                                            + (int) ((Page) target.getPages().get(new_position-firstPage))
                                                    .getObjectWidth(),
                                    (int) ((Page) target.getPages().get(new_position-firstPage)).getYPos()
                                            + (int) ((Page) target.getPages().get(new_position-firstPage))
                                                    .getObjectHeight());
                }

                // if on previous page
                if (current_page > new_position) {
                    // Going back, the target page is parked one catalog width to the left.
                    // Example: current X 0 and width 800 give -800.
                    this.newXPos = (int) ((Page) target.getPages().get(current_page-firstPage)).getXPos()
                            - (int) target.getObjectWidth();

                    ((Page) target.getPages().get(new_position-firstPage)).setXPos("" + this.newXPos);
                    
                    ((Page) target.getPages().get(new_position-firstPage))
                            .layout(newXPos,
                                    (int) ((Page) target.getPages().get(new_position-firstPage)).getYPos(),
                                    this.newXPos
                                            + (int) ((Page) target.getPages().get(new_position-firstPage))
                                                    .getObjectWidth(),
                                    (int) ((Page) target.getPages().get(new_position-firstPage)).getYPos()
                                            + (int) ((Page) target.getPages().get(new_position-firstPage))
                                                    .getObjectHeight());
                }

                // tween pages to the newXPos
                this.currentPage = (Page) target.getPages().get(current_page-firstPage);
                this.goToPage = (Page) target.getPages().get(new_position-firstPage);

                ((NormalPage) goToPage.getChildAt(0)).setActionString("id:normalPageActions");
                ((ZoomPage) goToPage.getChildAt(1)).setActionString("id:zoomPageActions");

                // Both pages' start positions are read after the target was parked. Each tick adds
                // the eased offset to these values rather than to the last layout, so steps do not
                // accumulate.
                currentPageXPos = (int) currentPage.getXPos();
                currentPageYPos = (int) currentPage.getYPos();
                currentPageObjWidth = (int) currentPage.getObjectWidth();
                currentPageObjHeight = (int) currentPage.getObjectHeight();

                goToPageXPos = (int) goToPage.getXPos();
                goToPageYPos = (int) goToPage.getYPos();
                goToPageObjWidth = (int) goToPage.getObjectWidth();
                goToPageObjHeight = (int) goToPage.getObjectHeight();

                final Tween tween = new Tween(new Tween.TweenCallback() {

                    @Override
                    public void onTick(float time,
                            long duration) {

                        if (current_page < new_position) {

                            // xSpan eases from 0 to one catalog width over the duration. Both
                            // pages move left by it, so the target ends where the current page
                            // started.
                            int xSpan = (int) Tween.strongEaseInOut(time,
                                    0,
                                    (int) target.getObjectWidth(),
                                    duration);

                            currentPage.layout(currentPageXPos - xSpan,
                                    currentPageYPos,
                                    currentPageXPos - xSpan + currentPageObjWidth,
                                    currentPageYPos + currentPageObjHeight);

                            goToPage.layout(goToPageXPos - xSpan,
                                    goToPageYPos,
                                    goToPageXPos - xSpan + goToPageObjWidth,
                                    goToPageYPos + goToPageObjHeight);
                        }

                        if (current_page > new_position) {

                            int xSpan = (int) Tween.strongEaseInOut(time,
                                    0,
                                    (int) target.getObjectWidth(),
                                    duration);

                            // Going back, the same eased offset is added instead, moving both
                            // pages right.
                            currentPage.layout(currentPageXPos + xSpan,
                                    currentPageYPos,
                                    currentPageXPos + xSpan + currentPageObjWidth,
                                    currentPageYPos + currentPageObjHeight);

                            goToPage.layout(goToPageXPos + xSpan,
                                    goToPageYPos,
                                    goToPageXPos + xSpan + goToPageObjWidth,
                                    goToPageYPos + goToPageObjHeight);
                        }

                    }

                    @Override
                    public void onFinished() {

                        // After a real move every page is re-placed from its page number. Pages
                        // between the old and new positions, which the slide skipped, then end up
                        // in order as well.
                        if (current_page != new_position) {
                            // X = catalog width × (page number − target index) + (parentWidth −
                            // page width) / 2, which centres the target. Example: width 800,
                            // parent 1000, page width 800 and target 3 put page 3 at 100, page 4
                            // at 900 and page 2 at -700.
                            for (int pageIndex = 0; pageIndex < target.getPages().size(); pageIndex++) {

                                // move all other pages to new position
                                newXPos = (int) target.getObjectWidth()
                                        * ((((Page) target.getPages().get(pageIndex)).getPageNr() - (new_position-firstPage)))
                                        + (int) ((((Page) target.getPages().get(pageIndex)).getParentWidth() - ((Page) target.getPages()
                                                .get(pageIndex)).getObjectWidth()) / 2.0f);

                                ((Page) target.getPages().get(pageIndex)).setXPos("" + newXPos);
                                
                                ((Page) target.getPages().get(pageIndex))
                                        .layout((int) ((Page) target.getPages().get(pageIndex)).getXPos(),
                                                (int) ((Page) target.getPages().get(pageIndex)).getYPos(),
                                                (int) ((Page) target.getPages().get(pageIndex)).getXPos()
                                                        + (int) ((Page) target.getPages().get(pageIndex))
                                                                .getObjectWidth(),
                                                (int) ((Page) target.getPages().get(pageIndex)).getYPos()
                                                        + (int) ((Page) target.getPages().get(pageIndex))
                                                                .getObjectHeight());

                            }
                            
                            // The catalog stores the list index, not the position.
                            target.setCurrentPage(new_position-firstPage);

                            // clean the old page
                            if (current_page + 1 != new_position
                                    && current_page - 1 != new_position) {

                                ((ImageView) ((NormalPage) currentPage.getChildAt(0)).getChildAt(0)).setImageBitmap(null);

                                ((ImageView) ((NormalPage) currentPage.getChildAt(0)).getChildAt(0)).setImageDrawable(null);

                                ((ImageView) ((ZoomPage) currentPage.getChildAt(1)).getChildAt(0)).setImageBitmap(null);

                                ((ImageView) ((ZoomPage) currentPage.getChildAt(1)).getChildAt(0)).setImageDrawable(null);

                                ((ImageView) ((DiaporamaPage) currentPage.getChildAt(2)).getChildAt(0)).setImageBitmap(null);

                                ((ImageView) ((DiaporamaPage) currentPage.getChildAt(2)).getChildAt(0)).setImageDrawable(null);

                                // also release the info page image
                                if (current_page == firstPage+0
                                        && target.getCatalogInfo().getPage0() != null
                                        && target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                                    ((ImageView) ((Page0) ScopingManager.getInstance().getObjectById("page0")).getChildAt(0)).setImageBitmap(null);
                                    ((ImageView) ((Page0) ScopingManager.getInstance().getObjectById("page0")).getChildAt(0)).setImageDrawable(null);
                                }

                                // This point is reached only when the old page is not next to the
                                // target. An adjacent old page stays loaded as one of the target's
                                // neighbours.
                                int count = currentPage.getChildCount();

                                for (int childIndex = count - 1; childIndex >= 3; childIndex--) {
                                    currentPage.getChildAt(childIndex).clearAnimation();
                                    currentPage.removeViewAt(childIndex);
                                }
                            }

                            // verifyCurrentPage receives the catalog's flag when it is "y", and
                            // "n" otherwise, so any other value is passed on as "n".
                            if ("y".equals(target.getCatalogInfo().getDwndAll())) {

                                File folder = new File(target.getContext()
                                        .getExternalFilesDir(null) + "/" + target.getCatalogInfo()
                                        .getCatalogDesc());
                                folder.mkdirs();

                                FileManager.verifyCurrentPage(folder.getPath(),
                                        new_position-firstPage,
                                        target.getCatalogInfo().getDwndAll());

                            }
                            else {
                            	
                                File folder = new File(target.getContext()
                                        .getExternalFilesDir(null) + "/" + target.getCatalogInfo()
                                        .getCatalogDesc());
                                folder.mkdirs();

                                FileManager.verifyCurrentPage(folder.getPath(), new_position-firstPage, "n");

                            }
                        } else {
                        	
                            // A same-page request changes no layout; it only sets the current
                            // index and checks the page's file.
                            target.setCurrentPage(new_position-firstPage);
                            
                            if ("y".equals(target.getCatalogInfo().getDwndAll())) {
                                File folder = new File(target.getContext().getExternalFilesDir(null) + "/" + target.getCatalogInfo().getCatalogDesc());
                                folder.mkdirs();

                                FileManager.verifyCurrentPage(folder.getPath(), new_position-firstPage, target.getCatalogInfo().getDwndAll());

                            }
                            else {
                            	
                                File folder = new File(target.getContext().getExternalFilesDir(null) + "/" + target.getCatalogInfo().getCatalogDesc());
                                folder.mkdirs();

                                FileManager.verifyCurrentPage(folder.getPath(), new_position-firstPage, "n");

                            }

                        }

                        ((FrameLayout) ScopingManager.getInstance()
                                .getObjectById("mainframe").getParent()).requestFocus();

                        // The action ends only after the layout, the page check and the focus
                        // change are done.
                        endAndClearAction();

                    }

                });

                // A same-page request still runs the tween, with 10 instead of 500 as its
                // duration. onTick moves nothing in that case, and onFinished does the
                // bookkeeping.
                if (current_page == new_position) {
                    tween.start(10);
                } else {
                    tween.start(500);
                }
                
            } // end on first time going to page
        }
    }

    /**
     * Empty: this action has nothing of its own to release when it ends.
     */
    @Override
    protected void endAction() {

    }
    
    /**
     * Shows a cancelable message dialog whose only button, "OK", dismisses it. The given context
     * is only checked: it must be non-null and its Activity must not be finishing. The builder
     * itself uses the catalog's context.
     */
    public void showAlertCreateBuilder(String message, final Context context){
    	
    	if (context != null && !((Activity)context).isFinishing()) {
    		
            AlertDialog.Builder builderW = new AlertDialog.Builder(
                    target.getContext());
    		
    	    // set dialog message
    	    builderW.setCancelable(true).setNeutralButton("OK",
    	            new DialogInterface.OnClickListener() {
    	            @Override
    	            public void onClick(DialogInterface dialog, int id) {
    	                dialog.cancel();
    	            }
    	        });

    	    builderW.setMessage(message).create().show();
    	
    	}    	
    }
    
}
