/*
 * Handles a zoom request on the catalog's current page. A request with a start point is a toggle
 * zoom, animated around that point. A request without one is a pinch step, applied at once around
 * the gesture focus. Before zooming, the page's plain view at child 0 is swapped for its ZoomPage
 * at child 1, and children from index 3 up are hidden; the animated path lays them out again when
 * it finishes. Every scale and pan goes to two matrices together: the ZoomPage's supplementary
 * matrix, which gives the current scale, and the ImageView's image matrix, which gives the
 * on-screen bitmap rectangle used for centring and placement. In search mode the action only
 * queues and runs the goBackFromSearch actions, and endAction sets zoom mode from the final scale
 * factor.
 */
package obrano.maisonsdumonde.catalog.actions;

import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.catalog.CatalogActivity;
import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.eventHandlerPack.QueueHandler;
import obrano.maisonsdumonde.catalog.hotspotsAndMaps.HotspotObject;
import obrano.maisonsdumonde.catalog.managers.ScopingManager;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.Page;
import obrano.maisonsdumonde.catalog.objects.Page0;
import obrano.maisonsdumonde.catalog.objects.ZoomPage;
import obrano.maisonsdumonde.utils.Tween;

public class ZoomPageAction extends AbstractAction {
	private static final String TAG = "ZoomPageAction";
	
	/**
	 * Zoom limits, reset to 0.1 and 2 on each start; both maxima rise to 4 when
	 * CatalogActivity.getDeviceRealOrientation returns 2.
	 */
	float MIN_ZOOM;
	float MAX_ZOOM;
	float MAX_ZOOMDbTap;
	/**
	 * Scale factor kept on the Page between actions; endAction compares it with exactly 1 to
	 * decide whether zoom mode ends.
	 */
	float mCurrentScaleFactor;
	Catalog target;
	ImageView iv;
	int current_page;
	
	Page currentPage;
	
	PointF start;

	/**
	 * Supplementary matrix held by the ZoomPage; getScale reads the zoom from it, and every change
	 * is written back with setSuppMatrix so the next action starts from it.
	 */
	Matrix mSuppMatrix;
	/**
	 * Image matrix of the ImageView, changed in step with mSuppMatrix; getBitmapRect maps the
	 * drawable through it.
	 */
	Matrix matrix;
	/**
	 * Scratch buffer for the nine values of a 3x3 Matrix, overwritten by every getValue call.
	 */
	float[] mMatrixValues; 

	/**
	 * Toggle state copied from the Page: with 1 the next double-tap zooms in if the scale is under
	 * 1.5; with -1 it goes back to 1.
	 */
	int mDoubleTapDirection;

	/**
	 * Scale the action heads for, clamped to MIN_ZOOM..MAX_ZOOM before use.
	 */
	float targetScale;


	public ZoomPageAction(AbstractContainer caller, AbstractContainer initiator, Object target, Boolean confirmation, Map<String,String> params) {
		super(caller, initiator, target, confirmation,params);
	}

	@Override
	public void startAction()
	{
		// Placeholder only; in the zoom path it is replaced by the ImageView's image matrix once
		// the page is known.
		this.matrix = new Matrix();
		this.start = new PointF();
		this.mMatrixValues = new float[9];
		this.MIN_ZOOM 		= 0.1f;
		this.MAX_ZOOM 		= 2f;
		this.MAX_ZOOMDbTap 	= 2f;

		this.target 	  				= (Catalog)this.getTargetObject();
		
		
		// In search mode nothing is zoomed: the goBackFromSearch actions are added to a new queue
		// in order and the queue is started.
		if(this.target.getIsInSearch())
		{
			QueueHandler mainQue = QueueHandler.addQueue(null, false,null, null,false);

			List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromSearch", null,null, this.target.getInternalId(), "goBackFromSearch", false,this.paramsObject);

			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);

			}
			mainQue.startQueue();
		}
		
		else
		{

			if(CatalogActivity.getDeviceRealOrientation(this.target.getContext()) == 2)
			{
				this.MAX_ZOOM 		= 4f;
				this.MAX_ZOOMDbTap 	= 4f;
			}

			this.current_page 		      = this.target.getCurrentPage();

			// Pages are the Catalog's children indexed by page number; each holds its plain view
			// at child 0, its ZoomPage at child 1 and, from child 3, objects positioned over the
			// image.
			this.currentPage = (Page)this.target.getChildAt(this.current_page);
			
			
			//if we are in page0 and in landscape we need to hide the page0 container
			if(this.current_page == 0 && this.target.getCatalogInfo().getPage0()!= null && this.target.getOrientation()==Configuration.ORIENTATION_LANDSCAPE)
			{
				((Page0) ScopingManager.getInstance().getObjectById("page0")).setVisibility(View.GONE);

			}
			
			// State left by earlier actions on this page: toggle direction, scale factor and the
			// supplementary matrix, so zooms build on each other.
			this.mDoubleTapDirection = this.currentPage.getDoubleTapDirection();
			this.mCurrentScaleFactor = this.currentPage.getCurrentScaleFactor();
			this.mSuppMatrix  = ((ZoomPage)this.currentPage.getChildAt(1)).getSuppMatrix();
			this.iv = (ImageView)((ZoomPage)this.currentPage.getChildAt(1)).getChildAt(0);
			this.matrix = iv.getImageMatrix();

			//if we are in the diapoMode we dont execute this action
			if(!this.target.getIsInDiapoMode())
			{
				// The ZoomPage stays shown for the whole zoom; endAction swaps the views back only
				// when the factor returns to 1.
				this.currentPage.getChildAt(1).setVisibility(View.VISIBLE);
				this.currentPage.getChildAt(0).setVisibility(View.GONE);

				//zoom around the given start point
				if(this.paramsObject.get("startPointX")!=null)
				{ 
					//disable double tap and scale gesture while the animated zoom runs
					((ZoomPage)this.currentPage.getChildAt(1)).disableTriggers();

					// Both coordinates arrive as strings and must parse as floats; only
					// startPointX is checked for null.
					this.start.set(Float.parseFloat(this.paramsObject.get("startPointX")), Float.parseFloat(this.paramsObject.get("startPointY")));
					this.targetScale = getScale();
					// Example: with direction 1 and scale 1 this returns MAX_ZOOMDbTap (2, or 4)
					// and flips direction to -1; the next tap, with direction -1, returns 1 and
					// flips it back. The returned value replaces the targetScale that
					// onDoubleTapPost sets.
					this.targetScale = onDoubleTapPost(this.targetScale, MAX_ZOOMDbTap); 
					this.targetScale = Math.min(this.MAX_ZOOM, Math.max(this.targetScale, this.MIN_ZOOM));
					// The target factor is stored on the Page before the animation starts;
					// endAction compares this value.
					this.mCurrentScaleFactor= this.targetScale;
					this.currentPage.setCurrentScaleFactor(this.targetScale);

					// Overlay children are hidden while the image scales, because their layout
					// only matches the bitmap again after onFinished repositions them.
					int count = this.currentPage.getChildCount();        
					for(int i = 3; i < count; i++){
						AbstractContainer v = (AbstractContainer) this.currentPage.getChildAt(i);
						v.clearAnimation();
						v.setVisibility(View.GONE);
					}
					//animate the zoom and add the hotspot visible animation
					zoomTo(targetScale, start.x , start.y ,500.0f); 
				}
				//zoom from the scale detector values
				else
				{ 
					int count = this.currentPage.getChildCount();        
					for(int i = 3; i < count; i++){
						AbstractContainer v = (AbstractContainer) this.currentPage.getChildAt(i);
						v.clearAnimation();
						v.setVisibility(View.GONE);
					}
					// Pinch step: the stored factor times the detector's factor, e.g. 1.5 × 2 = 3,
					// clamped to 2 under the default MAX_ZOOM.
					this.targetScale = this.mCurrentScaleFactor*(Float.parseFloat(this.paramsObject.get("detectorScaleFactor")));
					this.targetScale	= Math.min(this.MAX_ZOOM, Math.max(this.targetScale, this.MIN_ZOOM));
					// Applied at once around the gesture focus with no animation; this branch
					// leaves the overlay children hidden and does not lay them out.
					zoomTo(this.targetScale,Float.parseFloat(this.paramsObject.get("detectorFocusX")),Float.parseFloat(this.paramsObject.get("detectorFocusY")));

					this.mCurrentScaleFactor	= Math.min(this.MAX_ZOOM, Math.max(this.targetScale, this.MIN_ZOOM));
					this.currentPage.setCurrentScaleFactor(this.mCurrentScaleFactor);
					// After a pinch the toggle is reset, so the next double-tap compares the scale
					// with 1.5 again.
					this.mDoubleTapDirection = 1;
					this.currentPage.setDoubleTapDirection(this.mDoubleTapDirection);
				}
				
			}
		}
	}

	/**
	 * Chooses the double-tap target: maxZoom when direction is 1 and scale is below 1.5, otherwise
	 * 1; it also flips the direction and stores it on the Page. E.g. direction 1 with scale 1.8
	 * gives 1 and keeps direction 1.
	 */
	protected float onDoubleTapPost(float scale, float maxZoom) {
		if (mDoubleTapDirection == 1) {
			if ((scale < 1.5f)) {
				mDoubleTapDirection = -1;
				this.currentPage.setDoubleTapDirection(mDoubleTapDirection);
				this.targetScale = maxZoom; 
			} else {
				mDoubleTapDirection = 1;
				this.currentPage.setDoubleTapDirection(mDoubleTapDirection);
				this.targetScale = 1;
				maxZoom = 1;
			}
		} else {
			mDoubleTapDirection = 1;
			this.currentPage.setDoubleTapDirection(mDoubleTapDirection);
			this.targetScale = 1;
			maxZoom = 1;
		}
		return maxZoom;
	}

	/**
	 * Captures the start scale; each tween tick then sets an absolute eased scale through the
	 * immediate zoomTo, so ticks never compound. When the tween finishes, it lays out and shows
	 * the overlays and ends the action.
	 */
	protected void zoomTo(float scale, float centerX, float centerY, float durationMs) {

		float oldScale = getScale();
		

		Tween tween = new Tween(new Tween.TweenCallback() {

			@Override
			public void onTick(float time, long duration) {

				// The eased offset runs from 0 to the full change; e.g. from scale 1 to 2 it grows
				// from 0 to 1.
				float incrementPerMs = Tween.regularEaseOut(time, 0, scale-oldScale, duration);
				// This local float shadows the Catalog field target only inside onTick; onFinished
				// uses the field.
				float target = oldScale + incrementPerMs;

				// We pinch to 'target', this time WITHOUT animation!
				zoomTo(target,centerX,centerY);
			}

			@Override
			public void onFinished() { //layout the hotspots with the new scale and make the animation visible

				int count = currentPage.getChildCount();        
				// Bitmap rectangle after the final centring; its top-left is the origin for
				// placing the overlays.
				final RectF rect = getBitmapRect();
				final float left = rect.left;
				final float top = rect.top;

				// Children store position and size in unscaled image units; e.g. xPos 100 at scale
				// 2 with left -50 lands at x 150, and the width doubles.
				for(int i = 3; i < count; i++){
					AbstractContainer v = (AbstractContainer) currentPage.getChildAt(i);

					//update ratio position
					v.layout((int) (v.getXPos()*(scale)+(left)),
							(int)(v.getYPos()*(scale)+(top)),
							(int)(v.getXPos()*(scale)+(left)) + (int)((v.getObjectWidth())*(scale)),
							(int)(v.getYPos()*(scale)+(top))+ (int)((v.getObjectHeight())*(scale)));
					v.invalidate();

				}
				for(int i = 3; i < count; i++){
					AbstractContainer v = (AbstractContainer) currentPage.getChildAt(i);
					v.setVisibility(View.VISIBLE);

					//check the animation hotspots properties
					if(target.getCatalogInfo().getAnimHotspots().equals("true") && v instanceof HotspotObject )
					{
						Animation myFadeInAnimation = AnimationUtils.loadAnimation(target.getContext(), R.anim.fade_in_infinite);
						v.startAnimation(myFadeInAnimation);
					}

				}
				endAndClearAction();
			}

		});

		tween.start((int)durationMs);

	}


	/**
	 * Caps the absolute scale at MAX_ZOOM only, not at MIN_ZOOM. It turns the scale into a ratio
	 * of the current one, e.g. 1.5 from 1.2 gives 1.25, scales about the centre point, then
	 * recentres.
	 */
	protected void zoomTo(float scale, float centerX, float centerY) { 
		
		if (scale > MAX_ZOOM) { 
			scale = MAX_ZOOM;
		}

		float oldScale = getScale();

		float deltaScale = scale / oldScale;
		
		postScale(deltaScale, centerX, centerY);
		
		center(true, true);
	}

	/**
	 * Applies the correction from getCenter and skips the translate when both offsets are zero.
	 */
	protected void center(boolean horizontal, boolean vertical) { 
		RectF rect = getCenter(horizontal, vertical); 

		if (rect.left != 0 || rect.top != 0) {
			postTranslate(rect.left, rect.top);
		}
	}

	/**
	 * The needed shift is returned in the RectF's left (x) and top (y); right and bottom stay 0.
	 */
	protected RectF getCenter(boolean horizontal, boolean vertical) { 
		RectF rect = getBitmapRect();

		float height = rect.height();
		float width = rect.width(); 

		float deltaX = 0, deltaY = 0; 

		if (vertical) {
			int viewHeight = iv.getHeight(); 
			// A bitmap smaller than the view is centred, e.g. view 1000, image 600, top 100 gives
			// (1000-600)/2-100 = 100. A larger one has any gap at the top or bottom edge closed.
			if (height < viewHeight) { 
				deltaY = (viewHeight - height)/2 - rect.top; 
			} else if (rect.top > 0) { 
				deltaY = -rect.top; 
			} else if (rect.bottom < viewHeight) { 
				deltaY = viewHeight - rect.bottom;
			}
		} 

		if (horizontal) { 
			int viewWidth = iv.getWidth(); 
			if (width < viewWidth) { 
				deltaX = (viewWidth - width)/2 - rect.left; 
			} else if (rect.left > 0) { 
				deltaX = -rect.left; 
			} else if (rect.right < viewWidth) { 
				deltaX = viewWidth - rect.right; 
			}
		} return new RectF(deltaX, deltaY, 0,0); 

	}

	
	/**
	 * Both matrices get the same translation, so the scale read from mSuppMatrix and the rectangle
	 * mapped through matrix stay in step.
	 */
	protected void postTranslate(float deltaX, float deltaY) { 

		mSuppMatrix.postTranslate(deltaX, deltaY);
		((ZoomPage)currentPage.getChildAt(1)).setSuppMatrix(mSuppMatrix);
		matrix.postTranslate(deltaX,deltaY);
		iv.setImageMatrix(matrix);
		iv.invalidate();
	}

	/**
	 * Maps the drawable's intrinsic bounds through the image matrix, giving where the bitmap sits
	 * in the ImageView; iv must hold a drawable.
	 */
	protected RectF getBitmapRect() { 
		Matrix m = this.matrix; 

		RectF rect = new RectF(0, 0,iv.getDrawable().getIntrinsicWidth(), iv.getDrawable().getIntrinsicHeight()); 
		m.mapRect(rect); 
		return rect;
	}

	/**
	 * The same scale about the same point goes to both matrices; the supplementary one is saved on
	 * the ZoomPage and the view is redrawn.
	 */
	protected void postScale(float scale, float centerX, float centerY) { 

		mSuppMatrix.postScale(scale, scale, centerX, centerY);
		((ZoomPage)currentPage.getChildAt(1)).setSuppMatrix(mSuppMatrix);
		this.matrix.postScale(scale, scale, centerX, centerY);
		iv.setImageMatrix(this.matrix);
		iv.invalidate();
		
	}

	protected float getScale(Matrix matrix) { 
		return getValue(matrix, Matrix.MSCALE_X);
	}

	protected float getValue(Matrix matrix, int whichValue) {
		matrix.getValues(this.mMatrixValues); 
		return this.mMatrixValues[whichValue];
	}

	/**
	 * Zoom is MSCALE_X of the supplementary matrix; every scale here uses equal x and y factors.
	 */
	public float getScale(){ 
		return getScale(this.mSuppMatrix);
	}


	@Override
	protected void endAction() {
		//back at scale 1 the canvas page is shown again and zoom mode ends
		if(this.mCurrentScaleFactor == 1f)
		{
			this.currentPage.getChildAt(0).setVisibility(View.VISIBLE);
			this.currentPage.getChildAt(1).setVisibility(View.GONE);
			this.target.setIsInZoomMode(false);
			
		}
		else
		{
			this.target.setIsInZoomMode(true);
		}
		((ZoomPage)this.currentPage.getChildAt(1)).enableTriggers();
		
		// Counterpart of the hiding in startAction: page0 comes back on page 0 in landscape only
		// once zoom mode is off.
		if(this.current_page == 0 && this.target.getCatalogInfo().getPage0()!= null && !this.target.getIsInZoomMode() && this.target.getOrientation()==Configuration.ORIENTATION_LANDSCAPE)
		{
			((Page0) ScopingManager.getInstance().getObjectById("page0")).setVisibility(View.VISIBLE);
		}

	}



}
