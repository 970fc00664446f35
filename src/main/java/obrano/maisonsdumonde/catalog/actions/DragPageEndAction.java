/*
 * Slides the pages back after a drag ends. The current page starts at its stored x plus
 * "move_distance", and the offset is removed over a strong ease-in-out tween with a duration of
 * 500. The neighbouring pages are placed one catalog width away from the current page and move by
 * the same span. Triggers of the involved NormalPages are disabled during the slide and enabled
 * again when it finishes, after the stored x positions are written back.
 */
package obrano.maisonsdumonde.catalog.actions;

import android.content.res.Configuration;
import android.view.View;

import java.util.Map;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.managers.ScopingManager;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.NormalPage;
import obrano.maisonsdumonde.catalog.objects.Page;
import obrano.maisonsdumonde.catalog.objects.Page0;
import obrano.maisonsdumonde.utils.Tween;

public class DragPageEndAction extends AbstractAction {

	private static final String TAG = "DragPageEndAction"; 
	
	/**
	 * The distance already slid back by the tween.
	 */
	int xCurrentPageSpan;
	
	/**
	 * The pages next to the current one.
	 */
	Page nextPage, prevPage;

	
	/**
	 * The pages' x positions before the drag, restored when the slide finishes.
	 */
	int xInitCurrentPage;
	int xInitNextPage;
	int xInitPrevPage;
	
	
	/**
	 * The next page's layout at the start of the slide.
	 */
	int nextPageXPos;
	int nextPageYPos;
	int nextPageObjWidth;
	int nextPageObjHeight;
	
	/**
	 * The previous page's layout at the start of the slide.
	 */
	int prevPageXPos;
	int prevPageYPos;
	int prevPageObjWidth;
	int prevPageObjHeight;
	
	
	/**
	 * The class constructor
	 */	
	public DragPageEndAction(AbstractContainer caller, AbstractContainer initiator, Object target, Boolean confirmation, Map<String, String> params) {
		super(caller, initiator, target, confirmation, params);
	}
	
	
	/**
	 * Starts the action immediately.<br>
	 * Slides the dragged pages back to their initial positions.
	 */
	@Override
	public void startAction() {
		
		final Catalog target = (Catalog)getTargetObject();
		final int current_page = target.getCurrentPage();
		final Page currentPage = (Page) target.getChildAt(current_page);
		((NormalPage)currentPage.getChildAt(0)).disableTriggers();
		
		xInitCurrentPage = (int)currentPage.getXPos();
		// For example, stored x 0 and move_distance -200 give a start of -200, and the tween
		// brings the page back to 0.
		final int currentPageXPos = xInitCurrentPage + Integer.parseInt(paramsObject.get("move_distance"));
		final int currentPageYPos = (int)currentPage.getYPos();
		final int currentPageObjWidth = (int)currentPage.getObjectWidth();
		final int currentPageObjHeight = (int)currentPage.getObjectHeight();
		
		// Zeroed so a missing neighbour leaves 0 here; those layouts are skipped by the same
		// bounds checks.
		nextPageXPos = 0;
		nextPageYPos = 0;
		nextPageObjWidth = 0;
		nextPageObjHeight = 0;
		prevPageXPos = 0;
		prevPageYPos = 0;
		prevPageObjWidth = 0;
		prevPageObjHeight = 0;
		
		if(current_page < target.getPages().size()-1){
			nextPage = (Page) target.getChildAt(current_page+1);
			((NormalPage)nextPage.getChildAt(0)).disableTriggers();
			// The next page's home is one catalog width to the right. With width 1024 and current
			// x 0 it is 1024, and its dragged start is 1024 + currentPageXPos.
			xInitNextPage = xInitCurrentPage + (int)target.getObjectWidth();
			nextPageXPos =  (int)target.getObjectWidth() + currentPageXPos; 
			nextPageYPos = (int)nextPage.getYPos();
			nextPageObjWidth = (int)nextPage.getObjectWidth();
			nextPageObjHeight = (int)nextPage.getObjectHeight();
		}
		
		if(current_page != 0){
			prevPage = (Page) target.getChildAt(current_page-1); 
			((NormalPage)prevPage.getChildAt(0)).disableTriggers();
			// The previous page's home is one catalog width to the left of the current page.
			xInitPrevPage = xInitCurrentPage - (int)target.getObjectWidth();
			prevPageXPos = currentPageXPos - (int)target.getObjectWidth();
			prevPageYPos = (int)prevPage.getYPos();
			prevPageObjWidth = (int)prevPage.getObjectWidth();
			prevPageObjHeight = (int)prevPage.getObjectHeight();
		}

		new Tween(new Tween.TweenCallback() {			
			public void onFinished() {
				// setXPos takes a string; this restores the stored position that the drag left
				// untouched.
				currentPage.setXPos(""+xInitCurrentPage);
				((NormalPage)currentPage.getChildAt(0)).enableTriggers();
				
				if(current_page < target.getPages().size()-1){
					nextPage.setXPos(""+xInitNextPage);
					((NormalPage)nextPage.getChildAt(0)).enableTriggers();
				}
				if(current_page != 0){
					prevPage.setXPos(""+xInitPrevPage);
					((NormalPage)prevPage.getChildAt(0)).enableTriggers();
				}
				
				// page0 is shown again only when the catalog sits on its first page.
				if(current_page == 0 && target.getCatalogInfo().getPage0() != null && target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE){
					Page0 page0 = (Page0)ScopingManager.getInstance().getObjectById("page0");
					page0.setVisibility(View.VISIBLE);
				}
			}

			
			public void onTick(float time, long duration) {
				// The span eases from 0 to the drag offset. Subtracting it from the dragged
				// position moves the page from -200 back to 0 in the example above.
				xCurrentPageSpan = (int)Tween.strongEaseInOut(time, 0, currentPageXPos - xInitCurrentPage, duration);
				currentPage.layout(currentPageXPos - xCurrentPageSpan, currentPageYPos, currentPageXPos - xCurrentPageSpan + currentPageObjWidth, currentPageYPos + currentPageObjHeight);
				
				if(current_page < target.getPages().size()-1)
				{
					// The same span is used, so the neighbours stay one width from the current
					// page throughout.
					nextPage.layout(nextPageXPos - xCurrentPageSpan, nextPageYPos, nextPageXPos - xCurrentPageSpan + nextPageObjWidth, nextPageYPos + nextPageObjHeight);
				}
				
				if(current_page != 0)
				{
					prevPage.layout(prevPageXPos - xCurrentPageSpan, prevPageYPos, prevPageXPos - xCurrentPageSpan + prevPageObjWidth, prevPageYPos + prevPageObjHeight);
				}
			}
			
		}).start(500);	 
	}
}
