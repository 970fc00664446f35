package obrano.maisonsdumonde.utils;

/**
 * Cubic easing (Penner's equations): t elapsed time, b start value, c change, d duration
 */
public class Cubic {

	public static float easeOut(float t, float b, float c, float d) {
		t = t / d - 1;
		return c * (t * t * t + 1) + b;
	}
}
