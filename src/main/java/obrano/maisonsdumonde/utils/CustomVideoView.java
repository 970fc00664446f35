/*
 * A VideoView that, once resizeVideo has a size, reports exactly that size in pixels to layout and
 * to its surface, whatever the parent's measure specs.
 */
package obrano.maisonsdumonde.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that can be given its exact size
 */
public class CustomVideoView extends VideoView {

	private int videoWidth;
	private int videoHeight;

	public CustomVideoView(Context context) {
		super(context);
	}

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void resizeVideo(int width, int height) {
		videoWidth = width;
		videoHeight = height;
		// Fixes the surface buffer to the same size so the frames match the view.
		getHolder().setFixedSize(width, height);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Until both sides are positive, for example before resizeVideo or after resizeVideo(0,
		// 0), VideoView's own measuring applies.
		if (videoWidth > 0 && videoHeight > 0) {
			setMeasuredDimension(videoWidth, videoHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
