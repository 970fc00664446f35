/*
 * Draws a bitmap through a matrix built from two parts. The base matrix scales the whole bitmap to
 * fit the view and centres it, and it is rebuilt on each layout or new bitmap. The user matrix
 * holds the pinch zoom and drag pan. Every change ends in center(), which pulls the user matrix
 * back so the image stays over the view, then installs base followed by user as the image matrix.
 * Each touch goes first to the optional screen gesture detector, then to the pinch detector, then
 * to the drag code.
 */
package obrano.maisonsdumonde.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its bitmap to the view, zooms with a pinch and pans the zoomed image with a drag.
 * Every touch also reaches the screen's gesture detector (single taps).
 */
public class ImageViewTouch extends ImageView {

	/**
	 * Upper bound of the user zoom relative to the fitted size; zoomBy uses 1 as the lower bound,
	 * so the image never shrinks below fit.
	 */
	private static final float MAX_ZOOM = 4f;

	private final Matrix baseMatrix = new Matrix();
	/**
	 * User zoom and pan, applied after baseMatrix; it is kept across a new bitmap unless the
	 * caller asks for a reset.
	 */
	private final Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private GestureDetector screenGestureDetector;
	private Bitmap bitmap;
	private float lastX, lastY;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The detector's factor is relative to the previous event, so zoomBy multiplies it
				// into the current scale around the pinch focus.
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	public void setScreenGestureDetector(GestureDetector detector) {
		screenGestureDetector = detector;
	}

	/**
	 * Shows the bitmap; with reset the zoom goes back to the whole image fitted in the view.
	 */
	public void setImageBitmapReset(Bitmap bitmap, boolean reset) {
		this.bitmap = bitmap;
		setImageBitmap(bitmap);
		if (reset) {
			suppMatrix.reset();
		}
		fitBase();
	}

	/**
	 * Only uniform scales are ever posted, so the x scale is the zoom level, 1 when not zoomed.
	 */
	private float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float scale = getScale();
		// Clamps the new scale to [1, MAX_ZOOM] and posts only the ratio that reaches it; e.g. at
		// scale 3.5 a factor 1.5 targets 4, so the posted ratio is 4/3.5 ≈ 1.14.
		float target = Math.max(1f, Math.min(MAX_ZOOM, scale * factor));
		suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
		center();
	}

	private void panBy(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		center();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fitBase();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (screenGestureDetector != null) {
			screenGestureDetector.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		// When zoomed, or while two fingers are down, the parent may not intercept, so pans and
		// pinches stay here; at fit scale a one-finger drag is left to the parent.
		boolean zoomed = getScale() > 1f;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(zoomed || event.getPointerCount() > 1);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move during a pinch or with several pointers does not pan, but lastX/lastY still
			// follow it so the next pan starts without a jump.
			if (zoomed && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				panBy(event.getX() - lastX, event.getY() - lastY);
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// With two pointers, the one left after a finger lifts is index 1 if index 0 lifted,
			// otherwise 0; the drag then continues from it.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(remaining);
			lastY = event.getY(remaining);
			break;
		default:
			break;
		}
		return true;
	}

	private void fitBase() {
		baseMatrix.reset();
		// Before layout the view has zero size, so the base matrix stays identity until onLayout
		// calls again.
		if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
			// Fits inside the view: a 1000×500 bitmap in a 400×400 view takes min(0.4, 0.8) = 0.4,
			// giving 400×200, then moves by (0, 100) to centre it.
			float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
			baseMatrix.postScale(scale, scale);
			baseMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
					(getHeight() - bitmap.getHeight() * scale) / 2f);
		}
		center();
	}

	/**
	 * Keeps the zoomed image over the view: no empty border where the image is larger than the view.
	 */
	private void center() {
		if (bitmap != null) {
			RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			displayMatrix.set(baseMatrix);
			displayMatrix.postConcat(suppMatrix);
			displayMatrix.mapRect(rect);
			float dx = 0, dy = 0;
			// An image narrower than the view is centred; a wider one is shifted only as far as
			// needed so no gap shows at its left or right edge.
			if (rect.width() <= getWidth()) {
				dx = (getWidth() - rect.width()) / 2f - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < getWidth()) {
				dx = getWidth() - rect.right;
			}
			if (rect.height() <= getHeight()) {
				dy = (getHeight() - rect.height()) / 2f - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < getHeight()) {
				dy = getHeight() - rect.bottom;
			}
			suppMatrix.postTranslate(dx, dy);
		}
		// Also runs without a bitmap, so the image matrix always matches the current matrices.
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		setImageMatrix(displayMatrix);
	}
}
