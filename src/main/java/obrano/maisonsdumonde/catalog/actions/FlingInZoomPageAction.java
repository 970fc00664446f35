package obrano.maisonsdumonde.catalog.actions;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.widget.ImageView;

import java.util.Map;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.Page;
import obrano.maisonsdumonde.catalog.objects.ZoomPage;
import obrano.maisonsdumonde.utils.Cubic;

/**
 * Drives a short eased pan of the zoomed page image after a fling, then snaps it back inside or to
 * the center of the view.
 */
@SuppressWarnings("rawtypes")
public class FlingInZoomPageAction extends AbstractAction {
	private static final String TAG = "FlingInZoomPageAction";
	Page currentPage;
	Matrix matrix, mSuppMatrix;
	Handler mHandler;
	Catalog target;
	ImageView iv;
	int current_page;

	public FlingInZoomPageAction(AbstractContainer caller,
			AbstractContainer caller2, Object target2, Boolean conf,
			Map<String, String> params) {
		super(caller, caller2, target2, conf, params);
	}

	@Override
	public void startAction() {
		matrix = new Matrix();
		mHandler = new Handler();

		target = (Catalog) getTargetObject();
		current_page = target.getCurrentPage();
		currentPage = (Page) target.getChildAt(current_page);
		// The page's child at index 1 is taken to be the ZoomPage, and that child's own child 0 to
		// be the ImageView.
		mSuppMatrix = ((ZoomPage) currentPage.getChildAt(1)).getSuppMatrix();	
		
		iv =   (ImageView) ((ZoomPage) currentPage.getChildAt(1)).getChildAt(0);
		// From here on, matrix is the ImageView's image matrix, so the Matrix created above is not
		// used.
		matrix = iv.getImageMatrix();

		// Fling
		float diffX = 0, diffY = 0;
		// Only diffX is checked, but diffY, velocityX, velocityY and time are parsed too. If any
		// of them is missing, Float.parseFloat throws a NullPointerException.
		if (paramsObject.get("diffX") != null) {
			diffX = Float.parseFloat(paramsObject.get("diffX"));
			diffX = (float) diffX / 2.0f;
			float velocityX = Float.parseFloat(paramsObject.get("velocityX"));
			 // The distance is half the drag plus time*velocity/1000. For example, diffX 200, time
			 // 300 and velocityX 1000 give 100 + 300 = 400.
			 diffX += ((float)(Float.parseFloat(paramsObject.get("time"))*velocityX))/1000.0f;
			diffY = Float.parseFloat(paramsObject.get("diffY"));
			diffY = (float) diffY / 2.0f;
			float velocityY = Float.parseFloat(paramsObject.get("velocityY"));
			 diffY += ((float)(Float.parseFloat(paramsObject.get("time"))*velocityY))/1000.0f;
			scrollBy(diffX, diffY, 300);
		}
	}

	protected void scrollBy(float distanceX, float distanceY, float duration) {
		
		final float dx = distanceX;
		final float dy = distanceY;
		final long startTime = System.currentTimeMillis();

		mHandler.post(new Runnable() {
			float old_x = 0;
			float old_y = 0;

			@Override
			public void run() {
				long now = System.currentTimeMillis();
				// currentMs is clamped to duration, so the last frame lands exactly on dx/dy.
				float currentMs = Math.min((float) duration, (float) (now - startTime));
				float x = Cubic.easeOut(currentMs, 0, (float) dx, duration);
				float y = Cubic.easeOut(currentMs, 0, (float) dy, duration);
				// The easing returns the total offset so far, so each frame pans only by the
				// change since the last frame. The frames add up to dx/dy.
				panBy((x - old_x), (y - old_y));
				old_x = x;
				old_y = y;
				if (currentMs < duration) {
					mHandler.post(this);
				} else {
					// Once the animation ends, any gap left at an edge is closed in one step, with
					// no animation.
					RectF centerRect = getCenter(true, true);
					if (centerRect.left != 0 || centerRect.top != 0)
						scrollBy(centerRect.left, centerRect.top);
				}
			}
		});
		return;
	}

	public void scrollBy(float distanceX, float distanceY) {
		panBy((float) distanceX, (float) distanceY);
	}

	/**
	 * Pans the bitmap by the given amount in X and Y.
	 * 
	 * @param dx : the amount to pan the bitmap in X
	 * @param dy : the amount to pan the bitmap in Y
	 * 
	 */
	@SuppressWarnings("deprecation")
	protected void panBy(float dx, float dy) {
		// rect is measured before this pan's translation, so rect plus srect gives the new origin
		// for the overlays below.
		RectF rect = getBitmapRect();
		RectF srect = new RectF(dx, dy, 0, 0);

		// srect.left/top carry dx/dy, not a rectangle. They are clamped in place.
		updateRect(rect, srect);
		postTranslate(srect.left, srect.top);
		
		center(true, true);
		float currentScale = currentPage.getCurrentScaleFactor();
		
		int count = currentPage.getChildCount();
		// Children from index 3 on are overlays placed at their page position times scale plus the
		// bitmap origin. Indices 0 to 2 are left as they are.
		for (int i = 3; i < count; i++) {
			AbstractContainer child = (AbstractContainer) currentPage.getChildAt(i);
			child.layout((int) (child.getXPos() * currentScale + srect.left
					+ rect.left),
					(int) (child.getYPos() * currentScale + srect.top
							+ rect.top),
					(int) (child.getXPos() * currentScale + srect.left
							+ rect.left)
							+ (int) (child.getObjectWidth() * currentScale),
					(int) (child.getYPos() * currentScale + srect.top
							+ rect.top)
							+ (int) (child.getObjectHeight() * currentScale));
		}		
	}

	/**
	 * Makes sure that the picture remains in the imageView
	 * 
	 * @param bitmapRect
	 * @param scrollRect
	 */
	protected void updateRect(RectF bitmapRect, RectF scrollRect) {
		int viewWidth = iv.getWidth();
		int viewHeight = iv.getHeight();

		if (bitmapRect.top >= 0 && bitmapRect.bottom <= viewHeight)
			scrollRect.top = 0;
		if (bitmapRect.left >= 0 && bitmapRect.right <= viewWidth)
			scrollRect.left = 0;
		// When the bitmap overflows the view, vertical travel is limited so the top or bottom edge
		// never goes past the view edge. Values are cut to int.
		if (bitmapRect.top + scrollRect.top >= 0
				&& (bitmapRect.bottom > viewHeight))
			scrollRect.top = (int) (0 - bitmapRect.top);
		if ((bitmapRect.bottom + scrollRect.top) <= (viewHeight - 0)
				&& (bitmapRect.top < 0))
			scrollRect.top = (int) (viewHeight - 0 - bitmapRect.bottom);
		if (bitmapRect.left + scrollRect.left >= 0
				&& (bitmapRect.right > viewWidth))
			scrollRect.left = (int) (0 - bitmapRect.left);
		// This rule is checked after the left edge rule.
		if ((bitmapRect.right + scrollRect.left) <= (viewWidth - 0)
				&& (bitmapRect.left < 0))
			scrollRect.left = (int) (viewWidth - 0 - bitmapRect.right);
	}

	/**
	 * Centers the image in the view if it is a small image
	 * 
	 * @param horizontal : if is it the x axis
	 * @param vertical : if is it the y axis
	 */
	protected void center(boolean horizontal, boolean vertical) {
		RectF rect = getCenter(horizontal, vertical);
		if (rect.left != 0 || rect.top != 0) {			
			postTranslate(rect.left, rect.top);			
		}
	}

	/**
	 * Returns the centered Rect
	 * 
	 * @param horizontal : if is it the x axis
	 * @param vertical : if is it the y axis
	 */
	protected RectF getCenter(boolean horizontal, boolean vertical) {
		RectF rect = getBitmapRect();
		float height = rect.height();
		float width = rect.width();
		float deltaX = 0, deltaY = 0;
		if (vertical) {
			int viewHeight = iv.getHeight();
			if (height < viewHeight) {
				// A bitmap smaller than the view is centered. For example, viewHeight 800, height
				// 600 and top 50 give deltaY = 100 - 50 = 50. A larger bitmap has any gap at an
				// edge pulled flush.
				deltaY = (viewHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
		}

		if (horizontal) {
			int viewWidth = iv.getWidth();
			if (width < viewWidth) {
				deltaX = (viewWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
		}
		return new RectF(deltaX, deltaY, 0, 0);
	}

	/**
	 * Applies a translation to mSuppMatrix and matrix
	 * 
	 * @param deltaX : the amount to pan the bitmap in X
	 * @param deltaY : the amount to pan the bitmap in Y
	 * 
	 */
	protected void postTranslate(float deltaX, float deltaY) {
		// Both matrices get the same translation so the stored supp matrix and the drawn matrix
		// stay in step.
		mSuppMatrix.postTranslate(deltaX, deltaY);	
		
		((ZoomPage) currentPage.getChildAt(1)).setSuppMatrix(mSuppMatrix);
		
		matrix.postTranslate(deltaX, deltaY);
		iv.setImageMatrix(matrix);
		iv.invalidate();		
	}

	/**
	 * Returns the Rect that contains the bitmap in the imageView.
	 */
	protected RectF getBitmapRect() {
		Matrix m = matrix;
		// The drawable's intrinsic bounds are mapped through the current matrix, so the ImageView
		// must hold a drawable.
		RectF rect = new RectF(0, 0, iv.getDrawable().getIntrinsicWidth(), iv
				.getDrawable().getIntrinsicHeight());
		m.mapRect(rect);
		return rect;
	}
}
