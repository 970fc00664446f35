package obrano.maisonsdumonde.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Drives an animation: calls back on the UI thread about every frame with the elapsed time, a last time with
 * time == duration, then once onFinished. Holds Penner's easing equations (t elapsed, b start, c change, d duration).
 */
public class Tween {

	public interface TweenCallback {
		void onTick(float time, long duration);

		void onFinished();
	}

	private static final int FRAME_MS = 16;

	private final TweenCallback callback;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long startTime;
	private long duration;
	private boolean finished;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (finished) {
				return;
			}
			long elapsed = SystemClock.uptimeMillis() - startTime;
			if (elapsed >= duration) {
				callback.onTick(duration, duration);
				finish();
			} else {
				callback.onTick(elapsed, duration);
				if (!finished) {
					handler.postDelayed(this, FRAME_MS);
				}
			}
		}
	};

	public Tween(TweenCallback callback) {
		this.callback = callback;
	}

	public void start(int durationMs) {
		duration = Math.max(0, durationMs);
		finished = false;
		startTime = SystemClock.uptimeMillis();
		handler.removeCallbacks(frame);
		handler.post(frame);
	}

	/**
	 * Stops the ticks; onFinished still runs, once.
	 */
	public void forceStop() {
		handler.removeCallbacks(frame);
		finish();
	}

	private void finish() {
		if (!finished) {
			finished = true;
			callback.onFinished();
		}
	}

	/** quintic ease-in-out */
	public static float strongEaseInOut(float t, float b, float c, float d) {
		if (d <= 0) {
			return b + c;
		}
		t = t / (d / 2);
		if (t < 1) {
			return c / 2 * t * t * t * t * t + b;
		}
		t -= 2;
		return c / 2 * (t * t * t * t * t + 2) + b;
	}

	/** quintic ease-out */
	public static float strongEaseOut(float t, float b, float c, float d) {
		if (d <= 0) {
			return b + c;
		}
		t = t / d - 1;
		return c * (t * t * t * t * t + 1) + b;
	}

	/** quadratic ease-out */
	public static float regularEaseOut(float t, float b, float c, float d) {
		if (d <= 0) {
			return b + c;
		}
		t = t / d;
		return -c * t * (t - 2) + b;
	}

	/**
	 * Starts at b with the speed v (px per ms) and reaches b + c at t = d.
	 */
	public static float moveByInitialVelocity(float t, float b, float c, float d, int v) {
		if (d <= 0) {
			return b + c;
		}
		float r = t / d;
		return b + v * t + (c - v * d) * r * r;
	}
}
