/*
 * Turns a paged catalog back by one page, either for a previous-page button or for a horizontal
 * swipe, or leaves search mode when the catalog is searching. startAction reads the catalog's
 * current page and uses a Tween to move the current page, the previous page and any next page
 * frame by frame. After the slide, a delayed Runnable shifts every page's stored x position by one
 * page width and ends the action. On the first page the same Tween instead springs a dragged page
 * back to its resting place. endAction uses the page index recorded by startAction to update the
 * current page, free the old next page's images and extra views, and re-enable the page triggers
 * that startAction disabled.
 */
package obrano.maisonsdumonde.catalog.actions;

import android.content.res.Configuration;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;
import java.util.List;
import java.util.Map;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.eventHandlerPack.QueueHandler;
import obrano.maisonsdumonde.catalog.managers.FileManager;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.DiaporamaPage;
import obrano.maisonsdumonde.catalog.objects.NormalPage;
import obrano.maisonsdumonde.catalog.objects.Page;
import obrano.maisonsdumonde.catalog.objects.ZoomPage;
import obrano.maisonsdumonde.utils.Tween;

public class PrevPageAction extends AbstractAction{
	private static final String TAG = "PrevPageAction";
	
	// Class variables
	int current_page;
	/**
	 * Working positions and sizes in pixels. They are kept as fields so the Tween and Runnable
	 * callbacks can read values assigned after those callbacks are created; current_page is set in
	 * startAction and read again in endAction.
	 */
	int nextPageInitialXPos;
    int currentPageActualX;
    int currentPageInitialXPos;
    int nextPageActualX;
    int nextPageYPos;
    int nextPageObjWidth;
    int nextPageObjHeight;
    /**
     * prevButton is 1 when no move_distance param was passed. fromActionUp is 1 when a drag ended
     * with from_action_up set. Either flag selects the eased curve over the velocity-based one.
     */
    int prevButton;
    int velocityX;
    int fromActionUp;
    int prevPageActualX;
    /**
     * Assigned, and later laid out, only when the current page is not the last one.
     */
    Page nextPage;
    int xCurrentPageSpan;

	


    //Constructor
	public PrevPageAction(AbstractContainer caller, AbstractContainer initiator, Object targetObj, Boolean resume,  Map<String,String> params) {   
	   super(caller, initiator, targetObj, resume, params);
	   

    }
	
	
	@Override
	public void startAction(){
		final Catalog target = (Catalog)this.getTargetObject();
		
		// In search mode no page turns. The goBackFromSearch actions for this catalog run in a
		// fresh queue instead.
		if( target.getIsInSearch() ){
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
			
			List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromSearch", null, null, target.getInternalId(), "goBackFromSearch", false, paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}
			
			mainQue.startQueue();
			
		}else{
			current_page = target.getCurrentPage();
			if(current_page > 0){
				
				// Track Google analitics event 
				EasyTracker easyTracker = EasyTracker.getInstance(target.getContext());
				easyTracker.send(MapBuilder.createEvent("obrano.maisondumonde.catalog.CatalogActivity", "click", "Number of Pages Viewed", 14L).build());
				// Landscape sends the same event a second time, so each turn is counted twice
				// there.
				if(target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE){
					easyTracker.send(MapBuilder.createEvent("obrano.maisondumonde.catalog.CatalogActivity", "click", "Number of Pages Viewed", 14l).build());
				}
				
				final int targetObjWidth = (int) target.getObjectWidth();
				
				// Each page taking part in the slide has its triggers disabled here; endAction
				// enables them again.
				final Page currentPage = (Page) target.getChildAt(current_page);
				((NormalPage) currentPage.getChildAt(0)).disableTriggers();
				// A move_distance param means a swipe, so the page already sits that many pixels
				// right of its stored x. velocityX uses integer division, so a value of 2500
				// becomes 2.
				if(paramsObject.get("move_distance") != null){
					prevButton = 0;
					fromActionUp = 0;
					currentPageInitialXPos = (int) currentPage.getXPos();
					currentPageActualX = currentPageInitialXPos + Integer.parseInt(paramsObject.get("move_distance"));
					if(paramsObject.get("from_action_up") != null){
						velocityX = 0;
						fromActionUp = 1;
					}else{
						velocityX = Integer.parseInt(paramsObject.get("velocityX")) / 1000;
					}
				}else{
					prevButton = 1;
					fromActionUp = 0;
					currentPageInitialXPos = (int) currentPage.getXPos();
					currentPageActualX = (int) currentPage.getXPos();
					velocityX = 0;
				}
				// The previous page is placed one catalog width left of wherever the current page
				// is now.
				prevPageActualX = currentPageActualX - targetObjWidth;
				
				
				
				final Page prevPage = (Page) target.getChildAt(current_page - 1);
				((NormalPage) prevPage.getChildAt(0)).disableTriggers();
				
				final int currentPageStartX = currentPageInitialXPos;
				final int currentPageYPos = (int) currentPage.getYPos();
				final int currentPageObjWidth = (int) currentPage.getObjectWidth();
				final int currentPageObjHeight = (int) currentPage.getObjectHeight();
				final int prevPageInitialXPos = currentPageInitialXPos - targetObjWidth;
				final int prevPageYPos = (int) prevPage.getYPos();
				final int prevPageObjWidth = (int) prevPage.getObjectWidth();
				final int prevPageObjHeight = (int) prevPage.getObjectHeight();
				nextPageActualX = 0;
	            nextPageYPos = 0;
	            nextPageObjWidth = 0;
	            nextPageObjHeight = 0;
	            if(current_page < target.getPages().size()-1){
	            	nextPage = (Page) target.getChildAt(current_page + 1);
	            	((NormalPage) nextPage.getChildAt(0)).disableTriggers();
	            	nextPageActualX = currentPageActualX + targetObjWidth;
	           		nextPageYPos = (int) nextPage.getYPos();
	         		nextPageObjWidth = (int) nextPage.getObjectWidth();
	         		nextPageObjHeight = (int) nextPage.getObjectHeight();
	            }
		
				// Slot positions from before the slide; the Runnable below uses them to write the
				// new x values.
				final int nextPageInitialXPos = currentPageInitialXPos + targetObjWidth;
				
				Tween tween = new Tween(new Tween.TweenCallback() {		 	
					@Override
					public void onTick(float progress, long elapsedTime) {
						// xSpan grows from 0 to the distance still left: a full width minus what
						// the drag already covered. For example, width 800 dragged 200 right ends
						// at 600.
						int xSpan = 0;
						if(prevButton == 1 || fromActionUp == 1)
							xSpan = (int) Tween.strongEaseInOut(progress, 0, targetObjWidth - (currentPageActualX - currentPageStartX), elapsedTime);
						else
							xSpan = (int) Tween.moveByInitialVelocity(progress, 0, targetObjWidth - (currentPageActualX - currentPageStartX), elapsedTime, velocityX);
						// All pages get the same xSpan, so they move as one strip.
						currentPage.layout(currentPageActualX + xSpan, currentPageYPos, currentPageActualX + xSpan + currentPageObjWidth, currentPageYPos + currentPageObjHeight);
						prevPage.layout(prevPageActualX + xSpan, prevPageYPos, prevPageActualX + xSpan + prevPageObjWidth, prevPageYPos + prevPageObjHeight);
        		    	    if(current_page < target.getPages().size()-1)
        		    	    	nextPage.layout(nextPageActualX + xSpan, nextPageYPos, nextPageActualX + xSpan + nextPageObjWidth, nextPageYPos + nextPageObjHeight);
					}									
					@Override
					public void onFinished() {				
					}			
				});
				
				// prevPageActualX - prevPageInitialXPos equals move_distance, so proc is the
				// percentage of the width still to travel. Width 800 and a 200 pixel drag give
				// proc 75: 375 goes to the tween and 425 ms to postDelayed. A button press gives
				// proc 100.
				int proc = 100 - (prevPageActualX - prevPageInitialXPos) * 100 / targetObjWidth;
				tween.start(proc * 500 / 100);
				
				// Once the slide is over, shift every page's stored x position by one page width
				currentPage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    	// Pages beside the current one add the width to the slot positions
                    	// captured before the slide. Every other page adds it to its own stored x,
                    	// and the result is written back as a string.
                    	for (int i = 0; i < target.getPages().size(); i++) {
    			    		int newXPos;
    			    		if(i == current_page + 1){
    			    			newXPos = nextPageInitialXPos + targetObjWidth;
    			    		}else if(i == current_page){
    			    			newXPos = currentPageStartX + targetObjWidth;
    			    		}else if(i == current_page - 1){
    			    			newXPos = prevPageInitialXPos + targetObjWidth;
    			    		}else{
    			    			newXPos = (int) (((Page) target.getPages().get(i)).getXPos() + targetObjWidth);
    			    		}
    			    		((Page) target.getPages().get(i)).setXPos("" + newXPos);
    			    	}
                    	// The action ends from this Runnable, since the tween's onFinished does
                    	// nothing.
                    	PrevPageAction.this.endAndClearAction();
                    }
                }, proc * 500 / 100 + 50);
			}else{
				// No earlier page exists, so a dragged page springs back to its stored x over 500,
				// and any next page moves with it.
				int targetObjWidth = (int) target.getObjectWidth();
				final Page currentPage = (Page) target.getChildAt(current_page);
				((NormalPage) currentPage.getChildAt(0)).disableTriggers();
				
				if(paramsObject.get("move_distance") != null){
					currentPageInitialXPos = (int) currentPage.getXPos();
					currentPageActualX = currentPageInitialXPos + Integer.parseInt(paramsObject.get("move_distance"));
				}else{
					currentPageInitialXPos = (int) currentPage.getXPos();
					currentPageActualX = (int) currentPage.getXPos();
				}
				final int currentPageYPos = (int) currentPage.getYPos();
				final int currentPageObjWidth = (int) currentPage.getObjectWidth();
				final int currentPageObjHeight = (int) currentPage.getObjectHeight();
				nextPageActualX = 0;
	            nextPageYPos = 0;
	            nextPageObjWidth = 0;
	            nextPageObjHeight = 0;
	            if(current_page < target.getPages().size()-1){
	            	nextPage = (Page) target.getChildAt(current_page + 1);
	            	((NormalPage) nextPage.getChildAt(0)).disableTriggers();
	            	// This field, unlike the local in the other branch, is what onFinished writes
	            	// back below.
	            	nextPageInitialXPos = currentPageInitialXPos + targetObjWidth;
	            	nextPageActualX = currentPageActualX + targetObjWidth;
	           		nextPageYPos = (int) nextPage.getYPos();
	         		nextPageObjWidth = (int) nextPage.getObjectWidth();
	         		nextPageObjHeight = (int) nextPage.getObjectHeight();
	            }

				Tween tween = new Tween(new Tween.TweenCallback() {		 	

					@Override
					public void onTick(float progress, long elapsedTime) {
						// xSpan runs from 0 to the drag distance and is subtracted. A page dragged
						// 120 pixels right therefore ends exactly at its stored x.
						int xSpan = (int) Tween.strongEaseInOut(progress, 0, currentPageActualX - currentPageInitialXPos, elapsedTime);
						currentPage.layout(currentPageActualX - xSpan, currentPageYPos, currentPageActualX - xSpan + currentPageObjWidth, currentPageYPos + currentPageObjHeight);
        		    	    if(current_page < target.getPages().size()-1)
        		    	    	nextPage.layout(nextPageActualX - xSpan, nextPageYPos, nextPageActualX - xSpan + nextPageObjWidth, nextPageYPos + nextPageObjHeight);
						
					}

					@Override
					public void onFinished() {
						// Stored positions return to their pre-drag values; the next page's is
						// written only if it exists.
						currentPage.setXPos("" + currentPageInitialXPos);
	        	    	if(current_page < target.getPages().size()-1){
	        	    		nextPage.setXPos("" + nextPageInitialXPos);
	        	    	}
	        	    	endAndClearAction();
					}	    
				});
				tween.start(500);
			}
		}
		
	}
    
    
	@Override
	protected void endAction(){
		Catalog target = (Catalog)this.getTargetObject();
		// Page state is left alone while getIsInDiapoMode or getIsInFavoritesList is true.
		if(!target.getIsInDiapoMode() && !target.getIsInFavoritesList()){
		    // current_page still holds the index from before the turn, as recorded by startAction.
		    if(current_page > 0){
		    	
		    	Page currentPage = (Page) target.getChildAt(current_page);
        	    final Page prevPage = (Page) target.getChildAt(current_page - 1);
        	    
        	    target.setCurrentPage(current_page - 1);
        	    
        	    // The old next page is now two places right of the new current page. Its triggers
        	    // are re-enabled and the images in its first three child views are released.
        	    if(current_page < target.getPages().size()-1){
	            	nextPage = (Page) target.getChildAt(current_page + 1);
	            	((NormalPage) nextPage.getChildAt(0)).enableTriggers();
	            	int nextPageChildren = nextPage.getChildCount();
	            	
	            	((ImageView)((NormalPage)nextPage.getChildAt(0)).getChildAt(0)).setImageBitmap(null);
	           		((ImageView)((ZoomPage)nextPage.getChildAt(1)).getChildAt(0)).setImageBitmap(null);
	           		((ImageView)((DiaporamaPage)nextPage.getChildAt(2)).getChildAt(0)).setImageBitmap(null);
	           		((ImageView)((NormalPage)nextPage.getChildAt(0)).getChildAt(0)).setImageDrawable(null);
	           		((ImageView)((ZoomPage)nextPage.getChildAt(1)).getChildAt(0)).setImageDrawable(null);
	           		((ImageView)((DiaporamaPage)nextPage.getChildAt(2)).getChildAt(0)).setImageDrawable(null);
	           		
	        		// Children from index 3 up are removed from the end so earlier indices stay
	        		// valid. items is trimmed at the same index to stay in step with the views.
	        		for (int i = nextPageChildren - 1; i >= 3; i--) {
	        			nextPage.getChildAt(i).clearAnimation();
	        			nextPage.removeViewAt(i);
	        			nextPage.items.remove(i);
	            	}
        	    }
   

            	// A folder named after the catalog description is created under the app's external
            	// files directory if absent. FileManager then checks the new current page,
            	// current_page - 1, with the string "n".
            	File folder = new File(target.getContext().getExternalFilesDir(null)+ "/" + target.getCatalogInfo().getCatalogDesc());

        	    folder.mkdirs();    
        	    FileManager.verifyCurrentPage(folder.getPath(), current_page - 1, "n");
        	    
				((NormalPage) prevPage.getChildAt(0)).setActionString("id:normalPageActions");
				((ZoomPage) prevPage.getChildAt(1)).setActionString("id:zoomPageActions");
				
        	    ((NormalPage) currentPage.getChildAt(0)).enableTriggers();
				((NormalPage) prevPage.getChildAt(0)).disableTriggers();
				((NormalPage) prevPage.getChildAt(0)).enableTriggers();
		    }else{
		    	// In the spring-back case the page index is unchanged, so only the triggers
		    	// disabled in startAction are enabled again.
		    	Page currentPage = (Page) target.getChildAt(current_page);
		    	
		    	if(current_page < target.getPages().size()-1){
	            	nextPage = (Page) target.getChildAt(current_page + 1);
	            	((NormalPage) nextPage.getChildAt(0)).enableTriggers();
	            }
            	
		      ((NormalPage) currentPage.getChildAt(0)).enableTriggers();
		    }
		}

	}
}
