/*
 * Finishes or undoes a zoom on the catalog's current page. With an "onScaleEnd" parameter, a pinch
 * that left the image below scale 1 is animated back to 1. Otherwise the objects from child index
 * 3 are placed at the current scale and shown. Without the parameter, any zoom above 1 is animated
 * back to 1 around the view centre; else the action ends at once. It uses the same two-matrix
 * scheme as the zoom action: every scale and translation goes to both the ZoomPage's supplementary
 * matrix and the ImageView's image matrix. endAction then sets zoom mode from the scale factor and
 * restores the plain page view and page0 when it is off.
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

import java.util.Map;

import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.catalog.CatalogActivity;
import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.hotspotsAndMaps.HotspotObject;
import obrano.maisonsdumonde.catalog.managers.ScopingManager;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.Page;
import obrano.maisonsdumonde.catalog.objects.Page0;
import obrano.maisonsdumonde.catalog.objects.ZoomPage;
import obrano.maisonsdumonde.utils.Tween;

public class ZoomPageEndAction extends AbstractAction {
	private static final String TAG = "ZoomPageEndAction";
	
	/**
	 * Same limits as the zoom action: 0.1 and 2, with both maxima raised to 4 when
	 * getDeviceRealOrientation returns 2.
	 */
	float MIN_ZOOM;
	float MAX_ZOOM;
	float MAX_ZOOMDbTap;
	float mCurrentScaleFactor;
	Catalog target;
	ImageView iv;
	int current_page;
	Page currentPage;

	PointF start;

	/**
	 * The ZoomPage's supplementary matrix; getScale reads the zoom from it and changes are saved
	 * back to the ZoomPage.
	 */
	Matrix mSuppMatrix;
	Matrix matrix;
	float[] mMatrixValues; 

	int mDoubleTapDirection;

	float targetScale;

	public ZoomPageEndAction(AbstractContainer caller, AbstractContainer initiator, Object target, Boolean confirmation, Map<String,String> params) {
		super(caller, initiator, target, confirmation,params);
	}

	@Override
	public void startAction() {
		
		this.matrix = new Matrix();
		this.start = new PointF();
		this.mMatrixValues = new float[9];
		this.MIN_ZOOM 		= 0.1f;
		this.MAX_ZOOM 		= 2f;
		this.MAX_ZOOMDbTap 	= 2f;

		this.target = (Catalog)this.getTargetObject();
	
		if(CatalogActivity.getDeviceRealOrientation(this.target.getContext()) == 2)
		{
			this.MAX_ZOOM = 4f;
			this.MAX_ZOOMDbTap = 4f;
		}
		//if we are in the diapoMode we dont execute this action
		if(!this.target.getIsInDiapoMode())
		{
			this.current_page = this.target.getCurrentPage();
			this.currentPage = (Page)this.target.getChildAt(this.current_page);
			
			this.mDoubleTapDirection = this.currentPage.getDoubleTapDirection();
			this.mCurrentScaleFactor = this.currentPage.getCurrentScaleFactor();
			// Child 1 of the page is the ZoomPage, whose child 0 is the ImageView; it is shown and
			// the page's plain view at child 0 is hidden.
			this.mSuppMatrix  = ((ZoomPage)this.currentPage.getChildAt(1)).getSuppMatrix();
			
			this.currentPage.getChildAt(1).setVisibility(View.VISIBLE);
			this.currentPage.getChildAt(0).setVisibility(View.GONE);
			
			this.iv = (ImageView)((ZoomPage)this.currentPage.getChildAt(1)).getChildAt(0);
			this.matrix = iv.getImageMatrix();

			
			// The onScaleEnd parameter only has to be non-null; its value is not read.
			if(this.paramsObject.get("onScaleEnd")!=null)
			{ 
					// A pinch that ended below scale 1 grows back to 1 over 50 ms around the view
					// centre, e.g. from 0.6 to 1.
					if(this.getScale() <  1f )
					{			
						this.targetScale = 1f;
						zoomTo(1f,50.0f); 
						// Factor and direction are reset on the Page, so the next double-tap, with
						// direction 1 and scale below 1.5, zooms in.
						this.mCurrentScaleFactor = 1f;
						this.currentPage.setCurrentScaleFactor(1f);
						this.currentPage.setDoubleTapDirection(1);

					}
					else
					{
						// At scale 1 or above the image is left as it is. The overlay children,
						// which the pinch step hid, are placed relative to the bitmap's top-left
						// at the current scale and then shown.
						final float scale   = this.getScale();
						final RectF rect = getBitmapRect();
						final float left = rect.left;
						final float top = rect.top;
						int count = this.currentPage.getChildCount();        
						for(int i = 3; i < count; i++){
							AbstractContainer v = (AbstractContainer) this.currentPage.getChildAt(i);

							//update ratio position
							v.layout((int) (v.getXPos()*(scale)+(left)),
									(int)(v.getYPos()*(scale)+(top)),
									(int)(v.getXPos()*(scale)+(left)) + (int)((v.getObjectWidth())*(scale)),
									(int)(v.getYPos()*(scale)+(top))+ (int)((v.getObjectHeight())*(scale)));
							v.invalidate();

						}
						
						for(int i = 3; i < count; i++){
							AbstractContainer v = (AbstractContainer) this.currentPage.getChildAt(i);
							v.setVisibility(View.VISIBLE);

							//check the animation hotspots properties
							if(this.target.getCatalogInfo().getAnimHotspots().equals("true") && v instanceof HotspotObject  )
							{
								Animation myFadeInAnimation = AnimationUtils.loadAnimation(this.target.getContext(), R.anim.fade_in_infinite);
								v.startAnimation(myFadeInAnimation);
							}

						}
						
						endAndClearAction();
					}
			}
			else
			{
				// Without onScaleEnd, a zoomed-in page hides its overlays and animates back to 1
				// over 500 ms; at scale 1 or below nothing moves and the action ends.
				if(this.getScale() >  1f )
				{
					this.targetScale = 1f;
					int count = this.currentPage.getChildCount();        
					for(int i = 3; i < count; i++){
						AbstractContainer v = (AbstractContainer) this.currentPage.getChildAt(i);
						v.clearAnimation();
						v.setVisibility(View.GONE);
					}
					zoomTo(1f,500.0f);
					this.mCurrentScaleFactor = 1f;
					this.currentPage.setCurrentScaleFactor(1f);
					this.currentPage.setDoubleTapDirection(1);
				}
				else
				{
					endAndClearAction();
				}
			}
		}
		else
		{
			endAndClearAction();
		}
		
	}	
	
	/**
	 * Zooms about the centre of the ImageView, e.g. a 1080 by 1920 view gives 540, 960.
	 */
	public void zoomTo(float scale, float durationMs) {
		final float cx = iv.getWidth() / 2f;
		final float cy = iv.getHeight() / 2f;

		zoomTo(scale, cx, cy, durationMs);

	}
	
	/**
	 * Same toggle rule as in the zoom action: it returns maxZoom and sets direction -1 when
	 * direction is 1 and scale is under 1.5. Otherwise it returns 1 and sets direction 1, storing
	 * the direction on the Page.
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
	 * Each tween tick applies an absolute eased scale through the immediate zoomTo. When the tween
	 * finishes, the overlays are placed at the final scale and shown, and the action ends.
	 */
	protected void zoomTo(float scale, float centerX, float centerY, float durationMs) {

		final float oldScale = getScale();

		Tween tween = new Tween(new Tween.TweenCallback() {

			@Override
			public void onTick(float time, long duration) {

				// The eased offset runs from 0 to scale-oldScale; e.g. zooming from 1.8 to 1 it
				// goes from 0 down to -0.8.
				float incrementPerMs = Tween.regularEaseOut(time, 0, scale-oldScale, duration);
				// This local float shadows the Catalog field target inside onTick only; onFinished
				// uses the field.
				float target = oldScale + incrementPerMs;

				// We pinch to 'target', this time WITHOUT animation!
				zoomTo(target,centerX,centerY);
			}

			@Override
			public void onFinished() {
				
				//layout the hotspots with the new scale and make the animation visible
				final RectF rect = getBitmapRect();
				final float left = rect.left;
				final float top = rect.top;
				int count = currentPage.getChildCount();        
				
				// Position and size are in unscaled image units; e.g. yPos 40 and height 20 at
				// scale 1 with top 0 span 40 to 60.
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

					//check the animation hotspots property 
					if(target.getCatalogInfo().getAnimHotspots().equals("true") && v instanceof HotspotObject  )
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
	 * Caps at MAX_ZOOM only. It converts the absolute scale into a ratio of the current one, e.g.
	 * target 1 from 0.5 gives 2, scales about the centre, then recentres.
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

	protected void center(boolean horizontal, boolean vertical) {
		RectF rect = getCenter(horizontal, vertical); 

		if (rect.left != 0 || rect.top != 0) {
			postTranslate(rect.left, rect.top);
		}
	}

	/**
	 * The shift per axis is returned in left and top. A bitmap smaller than the view is centred;
	 * otherwise a gap at either edge is closed. E.g. view width 1080, image width 1200, left 30
	 * gives deltaX -30.
	 */
	protected RectF getCenter(boolean horizontal, boolean vertical) {
		RectF rect = getBitmapRect();
		float height = rect.height();
		float width = rect.width();
		float deltaX = 0, deltaY = 0;

		if (vertical) {

			int viewHeight = iv.getHeight(); 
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
		} 

		return new RectF(deltaX, deltaY, 0, 0);
	}


	/**
	 * The same translation goes to both matrices, so the scale and the mapped rectangle stay in
	 * step.
	 */
	protected void postTranslate(float deltaX, float deltaY) {

		mSuppMatrix.postTranslate(deltaX, deltaY);
		((ZoomPage)currentPage.getChildAt(1)).setSuppMatrix(mSuppMatrix);
		matrix.postTranslate(deltaX,deltaY);
		iv.setImageMatrix(matrix);
		iv.invalidate();
	}

	/**
	 * Maps the drawable's intrinsic bounds through the image matrix to its place in the ImageView;
	 * iv must hold a drawable.
	 */
	protected RectF getBitmapRect() {

		Matrix m = this.matrix;

		RectF rect = new RectF(0, 0,
				iv.getDrawable().getIntrinsicWidth(),
				iv.getDrawable().getIntrinsicHeight());
		m.mapRect(rect);
		return rect;
	}

	/**
	 * The same scale about the same point goes to both matrices; the supplementary one is saved on
	 * the ZoomPage.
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

	/**
	 * Fills the shared nine-value buffer and returns one entry, so each call overwrites the
	 * previous values.
	 */
	protected float getValue(Matrix matrix, int whichValue) { 
		matrix.getValues(this.mMatrixValues); 
		return this.mMatrixValues[whichValue];
	}

	/**
	 * Zoom is MSCALE_X of the supplementary matrix; every scale here uses equal x and y factors.
	 */
	public float getScale() {
		return getScale(this.mSuppMatrix);
		
	}


	
	@Override
	protected void endAction() {
		
		//if we are in the DiapoMode the zoom state is left unchanged
		if(!this.target.getIsInDiapoMode())
		{
			// Exact float comparison: the branches that zoom back set exactly 1f, which restores
			// the plain view and ends zoom mode.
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
		}

		// Page0 is shown again only on page 0, in landscape, once zoom mode is off.
		if(this.current_page == 0 && this.target.getCatalogInfo().getPage0()!= null && !this.target.getIsInZoomMode() && this.target.getOrientation()==Configuration.ORIENTATION_LANDSCAPE)
		{
			((Page0) ScopingManager.getInstance().getObjectById("page0")).setVisibility(View.VISIBLE);
		}
		
	
	}

}
