package obrano.maisonsdumonde.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

/**
 * Turns a view about the Y axis from one angle to another around (centerX, centerY), with an optional scale.
 * finalWidth is the width in px that the view covers on screen once turned to the end angle.
 */
public class FlipAnimation extends Animation {

	public enum ScaleUpDownEnum {
		SCALE_UP, SCALE_DOWN, SCALE_NONE
	}

	/** distance of the camera from the view, in px (Camera's default of -8 inches at 72 px an inch) */
	private static final float CAMERA_DISTANCE = 576f;

	public static int finalWidth;

	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private final float scale;
	private final ScaleUpDownEnum scaleMode;
	private Camera camera;

	public FlipAnimation(ImageView view, float fromDegrees, float toDegrees, float centerX, float centerY, float scale,
			ScaleUpDownEnum scaleMode) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.scale = scale;
		this.scaleMode = scaleMode;
		double angle = Math.toRadians(toDegrees);
		int width = view.getWidth();
		double left = -centerX;
		double right = width - centerX;
		finalWidth = (int) Math.round(right * Math.cos(angle) * CAMERA_DISTANCE
				/ (CAMERA_DISTANCE + right * Math.sin(angle))
				- left * Math.cos(angle) * CAMERA_DISTANCE / (CAMERA_DISTANCE + left * Math.sin(angle)));
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
		float s = 1f;
		if (scaleMode == ScaleUpDownEnum.SCALE_UP) {
			s = 1f + (scale - 1f) * interpolatedTime;
		} else if (scaleMode == ScaleUpDownEnum.SCALE_DOWN) {
			s = scale + (1f - scale) * interpolatedTime;
		}
		if (s != 1f) {
			matrix.postScale(s, s, centerX, centerY);
		}
	}
}
