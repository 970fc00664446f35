/*
 * Slides a catalog's pagers one page to the right to show the previous pager, or springs the
 * current pager back when it is the first one. startAction reads the drag offset, velocity and
 * release flags from paramsObject. It freezes triggers on the pagers involved, then drives a Tween
 * whose onTick lays the pagers out frame by frame. onFinished writes the new stored X positions
 * and calls endAndClearAction. endAction re-enables triggers, clears the next pager's bitmaps and
 * extra views, and moves the catalog's current pager index back by one. The index, flags and next
 * pager live in fields so both methods and the callbacks share them.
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

public class PrevPagerAction extends AbstractAction {
	private static final String TAG = "PrevPagerAction";
  /**
   * Fields rather than locals so the anonymous tween callbacks and endAction can read values
   * assigned in either branch; current_pager keeps the index from the start, even after endAction
   * changes the catalog's current pager.
   */
  int current_pager, currentPagerInitialXPos, nextPagerInitialXPos, prevPagerActualX;
  int currentPagerActualX, nextPagerActualX, nextPagerYPos, nextPagerObjWidth, nextPagerObjHeight;
  int velocityX, prevButton, fromActionUp;
  DiaporamaPager nextPager;
  int xCurrentPagerSpan;
  
	public PrevPagerAction(AbstractContainer caller,
            AbstractContainer initiator, Object target, Boolean confirmation,
            Map<String, String> paramsObject) {
        super(caller, initiator, target, confirmation, paramsObject);
	}

  @Override
  public void startAction() {
	  final Catalog target = (Catalog) getTargetObject();
	  final int targetObjWidth;
	  final DiaporamaPager currentPager;
	  final DiaporamaPager prevPager;
	  final int currentPagerYPos, currentPagerObjWidth, currentPagerObjHeight;
	  final int prevPagerInitialXPos, prevPagerYPos, prevPagerObjWidth, prevPagerObjHeight;
	  final int nextPagerInitialXPos;
	  final int initialXPos;
	  current_pager = target.getCurrentPager();
	  if(current_pager > 0) {
	    //cancel image download task if it's running
	    if(FileManager.dwn_imageTask != null) {
	      FileManager.dwn_imageTask.cancel(true);
	      FileManager.dwn_imageTask = null;
	    }
    	//Unhide imageviews in current pager
      for(int i=0; i<target.getPagers().get(current_pager).getChildCount(); i++) {
        target.getPagers().get(current_pager).getChildAt(i).setVisibility(View.VISIBLE);
      }
		  targetObjWidth = (int)target.getObjectWidth();
    	// Catalog children hold all pages first and then the pagers, so pager i is child
    	// pages.size()+i; with 10 pages, pager 2 is child 12.
    	currentPager = (DiaporamaPager) target.getChildAt(current_pager+target.getPages().size());
    	//Disable current and prev triggers
      currentPager.disableTriggers();
	    // A move_distance parameter means the user dragged the pager by that many pixels; without
	    // it the slide starts from rest, as from a button.
	    if(paramsObject.get("move_distance") != null) {
	      prevButton = 0;
	      fromActionUp = 0;
    	  currentPagerInitialXPos = (int)currentPager.getXPos();
    	  int move_distance = Integer.parseInt(paramsObject.get("move_distance"));
    	  currentPagerActualX = currentPagerInitialXPos + move_distance; 
    	  if(paramsObject.get("from_action_up") != null) {
    	    velocityX = 0;
    	    fromActionUp = 1;
    	  } else {
      	  // Integer division, so "2500" gives 2 and any magnitude under 1000 gives 0.
      	  velocityX = Integer.parseInt(paramsObject.get("velocityX"))/1000; 
    	  }
	    } else {
	      prevButton = 1;
	      fromActionUp = 0;
	      currentPagerInitialXPos = (int)currentPager.getXPos();
	      currentPagerActualX = (int)currentPager.getXPos(); 
	      velocityX = 0;
	    }
    	// The previous pager sits one full width to the left of the current one, wherever the drag
    	// left it.
    	prevPagerActualX = currentPagerActualX - targetObjWidth;
  	  prevPager = (DiaporamaPager) target.getChildAt(current_pager+target.getPages().size()-1);
      prevPager.disableTriggers();
  	  currentPagerYPos = (int)currentPager.getYPos();
  	  currentPagerObjWidth = (int)currentPager.getObjectWidth();
  	  currentPagerObjHeight = (int)currentPager.getObjectHeight();
  	  prevPagerInitialXPos = currentPagerInitialXPos - targetObjWidth;
  	  prevPagerYPos = (int)prevPager.getYPos();
  	  prevPagerObjWidth = (int)prevPager.getObjectWidth();
  	  prevPagerObjHeight = (int)prevPager.getObjectHeight();
  	  nextPagerActualX = 0;
  	  nextPagerYPos = 0; 
  	  nextPagerObjWidth = 0;
  	  nextPagerObjHeight = 0;
  	  // A next pager exists only when the current one is not the last, so it is moved only then
  	  // and its layout values otherwise stay 0.
  	  if(current_pager < target.getPagers().size()-1) {
  		  nextPager = (DiaporamaPager) target.getChildAt(current_pager+target.getPages().size()+1);
  	    nextPager.disableTriggers();
  		  nextPagerActualX = currentPagerActualX + targetObjWidth;
  		  nextPagerYPos = (int)nextPager.getYPos();
  		  nextPagerObjWidth = (int)nextPager.getObjectWidth();
  		  nextPagerObjHeight = (int)nextPager.getObjectHeight();
  	  }
  		// This assigns the final local declared above, which shadows the field of the same name;
  		// the callbacks in this branch read the local.
  		nextPagerInitialXPos = currentPagerInitialXPos + targetObjWidth; 
  		initialXPos = currentPagerInitialXPos;
  	  Tween.TweenCallback tweenCallback = new Tween.TweenCallback()
  	  {
  	    @Override
  	    public void onTick(float time, long duration)
  	    {
  	      int xSpan;
  	      // The remaining distance is one width minus what was already dragged; it is eased when
  	      // the slide starts from rest or the finger was lifted, otherwise carried on from the
  	      // fling velocity.
  	      if(prevButton == 1 || fromActionUp == 1) {
  	        xSpan = (int) Tween.strongEaseInOut(time, 0, targetObjWidth-(currentPagerActualX-initialXPos), duration);
  	      } else {
  	        xSpan = (int) Tween.moveByInitialVelocity(time, 0, targetObjWidth-(currentPagerActualX-initialXPos), duration, velocityX);	        
  	      }
  	      // Each tick lays out every pager from its position at the start plus the same offset, so
  	      // they stay one width apart; at the end the previous pager lands where the current one
  	      // began.
  	      currentPager.layout(currentPagerActualX + xSpan, currentPagerYPos, currentPagerActualX + xSpan + currentPagerObjWidth, currentPagerYPos + currentPagerObjHeight);
  	      prevPager.layout(prevPagerActualX + xSpan, prevPagerYPos, prevPagerActualX + xSpan + prevPagerObjWidth, prevPagerYPos + prevPagerObjHeight);
  	      if(current_pager < target.getPagers().size()-1) {
  	        nextPager.layout(nextPagerActualX + xSpan, nextPagerYPos, nextPagerActualX + xSpan + nextPagerObjWidth, nextPagerYPos + nextPagerObjHeight);
  		    }
  	    }
  	    
  	    @Override
  	    public void onFinished()
  	    {
  	      //Set X Positions of pagers
  	      for(int i=0;i<target.getPagers().size();i++) {
  	        int newXPos = 0;
  	        if(i == current_pager+1) {
  	          newXPos = nextPagerInitialXPos + targetObjWidth;
  	        } else if(i == current_pager) {
  	          newXPos = initialXPos + targetObjWidth;
  	        } else if(i == current_pager-1) {
  	          newXPos = prevPagerInitialXPos + targetObjWidth;
  	        } else {
  	          newXPos = (int) (target.getPagers().get(i).getXPos() + targetObjWidth);
  	        }
  	        target.getPagers().get(i).setXPos(""+newXPos);
  	      }
  	      endAndClearAction();
  	    }
  	  };
  	
  	  // slide over 500 ms, scaled by the remaining distance
  	  Tween tween = new Tween(tweenCallback);
  	  // The already dragged share of the width shortens the animation: with width 1000 and
  	  // move_distance 300, the prevPager offset is 300, proc is 70 and the slide lasts 350 ms.
  	  int proc = 100 - ((prevPagerActualX - prevPagerInitialXPos)*100) / targetObjWidth;
  	  tween.start(500*proc/100);
	  } else {
	    // No previous pager exists here, so the current pager is only brought back to where it
	    // stood before the drag.
	    targetObjWidth = (int)target.getObjectWidth();
      currentPager = (DiaporamaPager) target.getChildAt(current_pager+target.getPages().size());
      //Disable current trigger
      currentPager.disableTriggers();
      if(paramsObject.get("move_distance") != null) {
        currentPagerInitialXPos = (int)currentPager.getXPos();
        int move_distance = Integer.parseInt(paramsObject.get("move_distance"));
        currentPagerActualX = currentPagerInitialXPos + move_distance; 
      } else {
        currentPagerInitialXPos = (int)currentPager.getXPos();
        currentPagerActualX = (int)currentPager.getXPos(); 
      }
      currentPagerYPos = (int)currentPager.getYPos();
      currentPagerObjWidth = (int)currentPager.getObjectWidth();
      currentPagerObjHeight = (int)currentPager.getObjectHeight();
      nextPagerActualX = 0;
      nextPagerYPos = 0; 
      nextPagerObjWidth = 0;
      nextPagerObjHeight = 0;
      if(current_pager < target.getPagers().size()-1) {
        nextPager = (DiaporamaPager) target.getChildAt(current_pager+target.getPages().size()+1);
        nextPager.disableTriggers();
        // The local of this name is unassigned in this branch, so the field is written and later
        // read through PrevPagerAction.this.
        this.nextPagerInitialXPos = currentPagerInitialXPos + targetObjWidth;
        nextPagerActualX = currentPagerActualX + targetObjWidth;
        nextPagerYPos = (int)nextPager.getYPos();
        nextPagerObjWidth = (int)nextPager.getObjectWidth();
        nextPagerObjHeight = (int)nextPager.getObjectHeight();
      }
      Tween.TweenCallback tweenCallback = new Tween.TweenCallback()
      {
        @Override
        public void onTick(float time, long duration)
        {
        	// The offset grows from 0 to the dragged distance and is subtracted, moving the pager
        	// back to its initial X; with no drag the distance is 0 and nothing moves.
        	int xSpan = (int) Tween.strongEaseInOut(time, 0, currentPagerActualX-currentPagerInitialXPos, duration);
        	currentPager.layout(currentPagerActualX - xSpan, currentPagerYPos, currentPagerActualX - xSpan + currentPagerObjWidth, currentPagerYPos + currentPagerObjHeight);
          if(current_pager < target.getPagers().size()-1) {
            nextPager.layout(nextPagerActualX - xSpan, nextPagerYPos, nextPagerActualX - xSpan + nextPagerObjWidth, nextPagerYPos + nextPagerObjHeight);
        	}
        }
        
        @Override
        public void onFinished()
        {
        	//Set X Positions of pagers
          currentPager.setXPos(""+currentPagerInitialXPos);
          if(current_pager < target.getPagers().size()-1) {
          	nextPager.setXPos(""+PrevPagerAction.this.nextPagerInitialXPos);
      	  }
        	endAndClearAction();
        }
      };
    	
      // slide back over 500 ms
      Tween tween = new Tween(tweenCallback);
      tween.start(500);
	  }
  }

	@Override
	protected void endAction() {
    final Catalog target = (Catalog) getTargetObject();
    if(current_pager > 0) {
      // Looked up by the index saved at start, so these are the same views the slide moved.
      DiaporamaPager currentPager = (DiaporamaPager) target.getChildAt(current_pager+target.getPages().size());
      DiaporamaPager prevPager = (DiaporamaPager) target.getChildAt(current_pager+target.getPages().size()-1);
      if(current_pager < target.getPagers().size()-1) {
        nextPager = (DiaporamaPager) target.getChildAt(current_pager+target.getPages().size()+1);
        nextPager.enableTriggers();
        //Remove Bitmaps of ImageViews
        for(int i=0; i<=nextPager.getNrDiapoPages()-1; i++) {
          ((ImageView) ((DiaporamaPage)nextPager.getChildAt(i)).getChildAt(0)).setImageBitmap(null);
          ((ImageView) ((DiaporamaPage)nextPager.getChildAt(i)).getChildAt(0)).setImageDrawable(null);
        }
        //Remove inactive imageviews
        for(int i=nextPager.getChildCount()-1; i>=nextPager.getNrDiapoPages(); i--) {
          nextPager.removeViewAt(i);
        }
      }
      // The pager to the left becomes current.
      target.setCurrentPager(current_pager-1);
      // The folder is named from the catalog description under the app's external files directory
      // and is created if absent before FileManager checks files against it.
      File folder = new File(target.getContext().getExternalFilesDir(null) + "/" + target.getCatalogInfo().getCatalogDesc());
      folder.mkdirs();
      // Passes the index saved at start, not the newly decremented one.
      FileManager.verifyCurrentPager(current_pager, target, folder);
      prevPager.setActionString("id:diaporamaPagerActions");
      currentPager.enableTriggers();
      // Triggers on the previous pager are turned off and back on after its action string is set,
      // so they start again from a disabled state.
      prevPager.disableTriggers();
      prevPager.enableTriggers();
    } else {
      // First-pager case: nothing moved position, so only the triggers disabled in startAction are
      // turned back on.
      DiaporamaPager currentPager = (DiaporamaPager) target.getChildAt(current_pager+target.getPages().size());
      if(current_pager < target.getPagers().size()-1) {
        nextPager = (DiaporamaPager) target.getChildAt(current_pager+target.getPages().size()+1);
        nextPager.enableTriggers();
      }
      currentPager.enableTriggers();
    }
	}
}
