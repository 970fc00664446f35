/*
 * Acts as the central registry for event handlers and translates touch gestures into named events.
 * registerHandler stores each handler in a static list plus trigger, listener and target indexes.
 * For native handlers it also attaches a touch listener to the target view that feeds Android's
 * scale and gesture detectors. The detector callbacks turn raw motion into named events such as
 * drag, pinch, fling and taps, and send them through the static dispatch, which calls doAction on
 * handlers whose trigger matches and whose target is the given object. Gesture state lives in
 * static fields and in the view field, so it is shared by all registered views and reset on each
 * touch down.
 */
package obrano.maisonsdumonde.catalog.eventHandlerPack;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.objects.Txt;
import obrano.maisonsdumonde.utils.EditTextBackEvent;

public class EventHandlerCore extends GestureDetector.SimpleOnGestureListener{

	 
	 private static final String TAG = "EventHandlerCore";
	 
	 // We can be in one of these states
	 public static final int NONE = 0;
	 static final int DRAG = 1;
	 static final int ZOOM = 2;
	 static final int FLING = 3;
	 /**
	  * mode is static, so one gesture state covers every view: onDown resets it to NONE, scrolling
	  * sets DRAG, scaling sets ZOOM, and a fling or a long enough drag release sets FLING.
	  */
	 public static int mode = NONE;
	 //Scale
	 float ePrev;
	 ScaleGestureDetector mScaleDetector;
	 protected ScaleListener mScaleListener;
	// scroll
	 public static float move_distance = 0;
	 public static float move_distance_y = 0;
	 public static float total_move_on_y = 0;
	 GestureDetector gestureDetector;
	 public static float difX;
	 public static float difY;
	 /**
	  * Horizontal offset from the down point recorded at each scroll; onFling reads it back to
	  * choose a direction.
	  */
	 public static List<Integer> difScroll = new Vector<Integer>(0);
	 /**
	  * Container touched most recently; onTouch sets it and every gesture callback uses it as the
	  * dispatch target.
	  */
	 AbstractContainer view;
	 
	 /**
	  * Lookup indexes used by filterHandlers. deleteHandler trims handlers and every index, and
	  * drops a target from byTarget once it has no handlers left.
	  */
	 Map<String, List<EventHandler>> byTrigger = new HashMap<String, List<EventHandler>>();
	 Map<Method, List<EventHandler>> byListener = new HashMap<Method, List<EventHandler>>();
	 Map<Object, List<EventHandler>> byTarget = new HashMap<Object, List<EventHandler>>();
	 
	 // List of events
	 public static ArrayList<EventHandler> handlers = new ArrayList<EventHandler>();

	 // Scale listeners class
	class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		 @Override
		 public boolean onScale(ScaleGestureDetector detector) {
			
			 // Scaling is ignored while a drag or a fling owns the gesture.
			 if( mode == NONE || mode == ZOOM ){
				 mode = ZOOM;
				 Map<String, String> params = new HashMap<String, String>();
				 params.put( "detectorScaleFactor" , ""+detector.getScaleFactor());
				 params.put( "detectorFocusX" , ""+detector.getFocusX());
				 params.put( "detectorFocusY" , ""+detector.getFocusY());
				 				 
				 EventHandlerCore.dispatch("pinch", params, view);
			 }
		     return true; 
		 }
		 
		 @Override
		 public void onScaleEnd(ScaleGestureDetector detector) {
				// pinchEnd is also sent from onTouch when a pointer leaves the container in the
				// middle of a pinch.
				if( mode == NONE || mode == ZOOM ){
					mode = ZOOM;
					Map<String, String> params = new HashMap<String, String>();
				    params.put( "onScaleEnd" , "onScaleEndTrue");
					EventHandlerCore.dispatch("pinchEnd", params, view);
				}
		 }
	 }
	
	 // On the Container Events starts here.
	 View.OnTouchListener gestureListener;
	 
	// Launched when the Handler is Created and find where to store it
	 public void registerHandler(EventHandler handler){
		 // If the event is native
		 if(handler.getIsNative()){
			 if(handler.getTarget() == null){
				 throw new Error (" If event is native a target is compulsory");
			 }else{
					
					// The detectors are fields, so each native registration replaces the ones that
					// every touch listener attached earlier reads at call time.
					mScaleListener = new ScaleListener();
					mScaleDetector = new ScaleGestureDetector(((View) handler.getTarget()).getContext(), mScaleListener);
					// The detector gets this object as its listener; as a SimpleOnGestureListener
					// it also receives the double-tap and single-tap-confirmed callbacks.
					gestureDetector = new GestureDetector(((View) handler.getTarget()).getContext(), this, null, true);
					
					gestureListener = new View.OnTouchListener() {
										
										@Override 
										public boolean onTouch(View v, MotionEvent event) {
											// Every gesture callback dispatches to this view, so
											// it must be set before the detectors run.
											view = ((AbstractContainer)v);
											// Handle pinch events and update View if necessary
											if(event.getPointerCount()>1){ // If the event contains more than 1 pointer
												// Scaling needs both of the first two pointers
												// inside the container's bounds; if one leaves while
												// a scale is in progress, pinchEnd is sent instead.
												if(event.getX(1) < v.getWidth() && event.getY(1) < v.getHeight() && event.getX(1) >= 0 && event.getY(1) >= 0 && event.getX(0) < v.getWidth() && event.getY(0) < v.getHeight() && event.getX(0) >= 0 && event.getY(0) >= 0){ // If both pointers are inside the Container
													mScaleDetector.onTouchEvent( event );
												}else if(mScaleDetector.isInProgress() && (mode == NONE || mode == ZOOM)){
													mode = ZOOM;
													
													Map<String, String> params = new HashMap<String, String>();
													params.put( "onScaleEnd" , "onScaleEndTrue");
													
													EventHandlerCore.dispatch("pinchEnd", params, view);
												}
											}
											
											// Handle scroll and fling events if there is only one pointer
											if(event.getPointerCount() == 1){
												// This runs before the release check below, so a
												// fling detected on ACTION_UP has already set mode
												// to FLING and the drag-release branch is skipped.
												gestureDetector.onTouchEvent( event );
											}
											
											if(event.getPointerCount() == 1){
												if(event.getAction() == MotionEvent.ACTION_UP){
													if(mode == DRAG){
														// A release counts as a fling when the drag offset
														// reaches half the container width: with width 400,
														// an offset of -250 gives flingToLeft and an offset
														// of 150 gives actionUp.
														if(Math.abs(move_distance) >= (int)view.getObjectWidth()/2){
															mode = FLING;
															Map<String, String> params = new HashMap<String, String>();
															params.put("move_distance",""+(int)move_distance);
															params.put("from_action_up","true");
															
															if(move_distance < 0){
																EventHandlerCore.dispatch("flingToLeft", params, view);
															}else{
																EventHandlerCore.dispatch("flingToRight", params, view);
															}
														}else{
															Map<String, String> params = new HashMap<String, String>();
															params.put("move_distance",""+(int)move_distance);
															EventHandlerCore.dispatch("actionUp", params, view);
														}
													}
													
													// Sent on every single-pointer release, whatever the
													// mode, with the vertical total since touch down.
													Map<String, String> params = new HashMap<String, String>();
													params.put("total_move_on_y",""+(int)total_move_on_y);
													
													EventHandlerCore.dispatch("actionUpIn3DMode", params, view);
												}
											}
											return true;
										}
									};
					
					// Special treatment for Txt object for edittext event
					if((AbstractContainer) handler.getTarget() instanceof Txt) {
						final Txt tmpTxt = (Txt)handler.getTarget();
						if("input".equals(tmpTxt.getTxtType())) {
							final EditTextBackEvent editTxt = tmpTxt.getEditText();
							editTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
								@Override
								public void onFocusChange(View v, boolean hasFocus) {
									// On focus the current text is saved and the field is cleared
									// before typing starts.
									if(hasFocus) {										
										// Store the actual text content
										tmpTxt.setEditTextActualContent(editTxt.getText());
										// Open keyboard
										InputMethodManager imm = (InputMethodManager)((Activity)editTxt.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
								        imm.showSoftInput(editTxt, 0);
										editTxt.setText("");
									}
								}
							});
							
							editTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
								@Override
								public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
									boolean handled = false;
									// && binds tighter than ||, so this matches a search action, a
									// done action, or an Enter key-down event.
									if (actionId == EditorInfo.IME_ACTION_SEARCH 
											|| actionId == EditorInfo.IME_ACTION_DONE
									        || event != null
									        && event.getAction() == KeyEvent.ACTION_DOWN
									        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
												// Send the entered text
												Map<String, String> params = new HashMap<String, String>();
												params.put("text", ""+editTxt.getText());
												EventHandlerCore.dispatch("tapOnEditTxt", params, tmpTxt);
												handled = true;
									}
									
									return handled;
								}
							});
							
							// Code here executing when back Button on keyboard is pushed
							editTxt.setOnKeyListener(new View.OnKeyListener() {
								@Override
								public boolean onKey(View v, int keyCode, KeyEvent event) {
									
									// Fires for every back key event, down and up alike; returning
									// false lets the key go on to its default handling.
									if(keyCode == KeyEvent.KEYCODE_BACK) {
										Map<String, String> params = new HashMap<String, String>();
										params.put("keycodeBack", "true");
										EventHandlerCore.dispatch("tapOnEditTxt", params, tmpTxt);
									}
									return false;
								}
							});
						}
					} // End of Txt object specix case
					
				 	((AbstractContainer) handler.getTarget()).setOnTouchListener(gestureListener);
				 
			 }
		 }
		 
		 
		// Create internal map used to sort Events Handlers
			if(byTarget.get(handler.getTarget()) == null){
			// Index lists are created the first time a key is used; null targets and null
			// listeners are valid HashMap keys.
			byTarget.put(handler.getTarget(), new Vector<EventHandler>());
			}
			byTarget.get(handler.getTarget()).add(handler);
			
			if(byListener.get(handler.getListener()) == null){
			byListener.put(handler.getListener(), new Vector<EventHandler>());
			}
			byListener.get(handler.getListener()).add(handler);
			
			if(byTrigger.get(handler.getEventTrigger()) == null){
			byTrigger.put(handler.getEventTrigger(), new Vector<EventHandler>());
			}
			byTrigger.get(handler.getEventTrigger()).add(handler);

			// End of the map creation and push to public array container.
			handlers.add(handler);

	 }
	 

	 // HANDLE THE EVENT DISPATCH
	 // Called from code to dispatch Events defined by handlers.
	 public static void dispatch(String eventTrigger, Map<String, String> params, Object eventTarget){

		 // Triggers are matched by equals and targets by identity; a null target matches every
		 // handler with the trigger, and a null trigger throws.
		 for(int i = 0; i < handlers.size(); i++){
			 if(eventTrigger.equals(handlers.get(i).getEventTrigger())){
				 if(eventTarget!=null){
					 if(eventTarget == handlers.get(i).getTarget()){
						 handlers.get(i).doAction(params);
					 }
				 }else {
					 handlers.get(i).doAction(params);
				 }
			 }
			} 


		 
	 }
	   
	 
	 // Handler to remove event
	 public void removeHandler(String      eventTrigger, 
			 				   Method 	   eventListener, 
							   Object      eventTarget, 
							   EventHandler eventHandler){
		 
		 List<EventHandler> toClear = new Vector<EventHandler>();
		 
		 
		 // When a handler is given, it alone is removed and the other arguments are ignored.
		 if(eventHandler != null){ // direct call from object
			 
			 toClear.add(eventHandler);
			 
		 }else{ // call with parameters only
			 
			 // Otherwise the arguments act as filters, so removal by trigger alone clears every
			 // handler for that trigger.
			 toClear = filterHandlers(eventTrigger, eventListener, eventTarget);
			 
		 }
		 
		 for(int i = 0; i < toClear.size(); i++){
			 deleteHandler(toClear.get(i));
		 }
		 
	 }
	 
	 
	 private void deleteHandler(EventHandler handler){
		 
		 if(handler.getIsNative()){
		 }
		 
		 // Taking the handler out of the shared list is what stops dispatch from reaching it; the
		 // index cleanup only affects later removals by filter.
		 for(int i = 0; i < handlers.size(); i++){
			 if(handlers.get(i)==handler){
				 handlers.remove(i);
			 }
		 }
		 
		 removeFromIndex(byTrigger, handler.getEventTrigger(), handler, false);
		 removeFromIndex(byListener, handler.getListener(), handler, false);
		 // Only the target index drops keys that become empty; trigger and listener keys keep
		 // empty lists, so later filtering on them finds nothing instead of throwing.
		 removeFromIndex(byTarget, handler.getTarget(), handler, true);
	 }
	 
	 private static <K> void removeFromIndex(Map<K, List<EventHandler>> index, K key, EventHandler handler, boolean dropEmpty){
		 List<EventHandler> list = index.get(key);
		 if(list == null){
			 return;
		 }
		 // Walks backwards so that removing an entry does not skip the one after it.
		 for(int i = list.size() - 1; i >= 0; i--){
			 if(list.get(i) == handler){
				 list.remove(i);
			 }
		 }
		 if(dropEmpty && list.isEmpty()){
			 index.remove(key);
		 }
	 }
	 
	 // Called from OntouchListener when performing scroll on object
	 @Override
     public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			 

		 
		 boolean result = true;
		 
		 // The detector can pass a null start event, and the scroll is then ignored.
		 if(e1==null || e2==null){
			 return false;
		 }
		 
		 
		 if(mode == NONE){
			 // The first scroll of a gesture seeds the previous Y from the down event.
			 ePrev = e1.getRawY();
		 }
		 if(mode != ZOOM) {
			 mode = DRAG;
			 // difX is the offset from the down point, not since the last call, so move_distance
			 // takes the latest offset: 10, 20, 30 gives 30.
			 difX = e2.getX()-e1.getX();
			 // With raw Y 100 at down, then 110 and 125, difY is 10 and then 15, and
			 // total_move_on_y reaches 25.
			 difY = e2.getRawY() - ePrev;
			 ePrev = e2.getRawY();
			 difScroll.add((int)difX);
			 move_distance = difX;
			 move_distance_y = difY;
			 total_move_on_y += move_distance_y;
			 
			 Map<String, String> params = new HashMap<String, String>();
			 params.put("move_distance",""+(int)move_distance);
			 params.put("move_distance_y",""+(int)move_distance_y);
			 params.put("distanceX",""+distanceX);
			 params.put("distanceY",""+distanceY);
			 
			 EventHandlerCore.dispatch("drag", params, view);
			 
			 result = true;
		 }else{
			 // During a pinch, scrolls are not consumed and no drag is sent.
			 result = false; 
		 }
		 return result;
     }
	
	 // Called from OntouchListener when performing FLing on an object
	 @Override
     public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		 
		 boolean result = false;
		 
		 if(e1==null || e2==null){
			 return result;
		 }

		 // During a pinch the fling is ignored and not consumed.
		 if(mode != ZOOM){
			 mode = FLING;
			 Map<String, String> params = new HashMap<String, String>();
			 params.put("move_distance",""+(int)move_distance);
			 params.put("velocityX",""+(int)Math.abs(velocityX));
			 
			 if(difScroll!=null){
				 int size = difScroll.size();
				 
				 if(size != 0){
				 // Trailing zero offsets are trimmed so the last real movement sets the direction:
				 // [5, 12, 0, 0] trims to [5, 12] and sends flingToRight.
				 while(difScroll != null && difScroll.get(size - 1) == 0){
					 difScroll.remove(size - 1);
					 size--;
					 if(size==0)break;
				 }
				 
				 
				 if(size!=0){
					 if(difScroll.get(size - 1) > 0){
						EventHandlerCore.dispatch("flingToRight", params, view);
					 }else{
					    EventHandlerCore.dispatch("flingToLeft", params, view);
					 }
				 }
				 }
				 
			 }
			 
//			 Manage Fling
				final float diffX = e2.getX() - e1.getX();
			    final float diffY = e2.getY() - e1.getY();
			    final float time = e2.getEventTime() - e1.getEventTime();
			    
			    // The generic fling event needs more than 800 px/s on either axis.
			    if(Math.abs(velocityX) > 800 || Math.abs(velocityY) > 800){
			    	Map<String, String> params1 = new HashMap<String, String>();
			    	params1.put("diffX",""+diffX);
		    		params1.put("diffY",""+diffY);
		    		params1.put("velocityX",""+velocityX);
		    		params1.put("velocityY",""+velocityY);
		    		params1.put("time",""+time);
			    	EventHandlerCore.dispatch("fling", params1, view);
			    }
			    
			    
			    
//			    Manage 3D mode
			 params = new HashMap<String, String>();
			 params.put("move_distance_y",""+(int)move_distance_y);
			 params.put("total_move_on_y",""+(int)total_move_on_y);
			 params.put("velocityY",""+(int)Math.abs(velocityY));
			 EventHandlerCore.dispatch("flingIn3DMode", params, view);
			 
			 result = true;
		 }

		 return result;
     }
	
	@Override
	public boolean onDown(MotionEvent event) {
		// Each touch down starts a new gesture and clears the mode and all scroll accumulators.
		mode = NONE;
		difScroll = new Vector<Integer>(0);
		move_distance = 0;
		move_distance_y = 0;
		total_move_on_y = 0;
		difX = 0;
		difY = 0;

    	return  true;
	}
	
	// Enable Doubletap
	@Override
    public boolean onDoubleTap(MotionEvent event) {
		
		Map<String, String> params = new HashMap<String, String>();
		 params.put("startPointX", "" + event.getX());
		 params.put("startPointY", "" +event.getY());
		
		EventHandlerCore.dispatch("doubleTap", params, view);
		
        return super.onDoubleTap(event);
    }
	
	@Override
	public void onLongPress(MotionEvent e) {
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		
		// New tap system since it is 100% sure it is only a tap
			
			Map<String, String> params = new HashMap<String, String>();
			 params.put("startPointX", "" + e.getX());
			 params.put("startPointY", "" + e.getY());
			
			EventHandlerCore.dispatch("singleTap", params, view);
		
		return false;
	}
	
	/**
	 * Narrows by trigger, then listener, then target. A trigger or listener key that was never
	 * registered has no list and throws; a target with no handlers gives an empty result. With
	 * all three null the result is empty.
	 */
	private List<EventHandler> filterHandlers(String eventTrigger, Method eventListener, Object eventTarget)
	{
		List<EventHandler> foundHandlers = new Vector<EventHandler>();
		List<EventHandler> tmpByListener = new Vector<EventHandler> ();
		List<EventHandler> tmpByTarget = new Vector<EventHandler> ();
		
		int i = 0;
		
		// Each filter step copies the matches into a new list and replaces foundHandlers, so the
		// index lists are left unchanged here.
		if(eventTrigger != null)
		{
			i = 0;
			
			while(i < byTrigger.get(eventTrigger).size())
			{foundHandlers.add(byTrigger.get(eventTrigger).get(i));
				i++;
			}
			
			if(eventListener != null){
			i = 0;
			
				while(i < foundHandlers.size())
				{
					// Listeners are matched by Method equality, so overloads stay distinct.
					if(eventListener.equals(foundHandlers.get(i).getListener())){
					tmpByListener.add(foundHandlers.get(i));
					}
					i++;
				}

			foundHandlers = tmpByListener;
			}
			
			
			if(eventTarget != null){
			i = 0;
			
				while(i < foundHandlers.size())
				{
					// Targets are compared by identity, as in dispatch.
					if(foundHandlers.get(i).getTarget() == eventTarget){
					tmpByTarget.add(foundHandlers.get(i));
					}
					i++;
				}
				
				foundHandlers = tmpByTarget;
			}
			
		}else
		{
			if(eventListener != null){
				i = 0;
				
				while(i<byListener.get(eventListener).size())
				{foundHandlers.add(byListener.get(eventListener).get(i));
					i++;
				}
				
				if(eventTarget != null)
				{
					i = 0;
					
						while(i < foundHandlers.size())
						{
							if(foundHandlers.get(i).getTarget() == eventTarget){
								tmpByTarget.add(foundHandlers.get(i));
							}
						i++;
					}
					
					foundHandlers = tmpByTarget;
					
				}
					
			}else if(eventTarget != null){
				i = 0;
				
				while(byTarget.containsKey(eventTarget) && i < byTarget.get(eventTarget).size())
				{foundHandlers.add(byTarget.get(eventTarget).get(i));
					i++;
				}
				
			}else{
				foundHandlers = new Vector<EventHandler>();
			}
			
			return foundHandlers;
		}
		return foundHandlers;
	}
}
