package obrano.maisonsdumonde.utils.wheel;

/**
 * Hears when a WheelView starts and stops being turned
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
