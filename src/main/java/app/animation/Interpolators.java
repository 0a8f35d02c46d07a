/*
 * Shared, stateless interpolation helpers: fixed TimeInterpolator instances that animations reuse,
 * plus linear blending of floats and ints by a fraction t.
 */
package app.animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import interpolator.EaseInInterpolator;
import interpolator.EaseInOutInterpolator;
import interpolator.EaseOutInterpolator;

public abstract class Interpolators {

	public static final TimeInterpolator linearInterpolator = new LinearInterpolator();
	public static final TimeInterpolator easeInInterpolator = new EaseInInterpolator();
	public static final TimeInterpolator easeOutInterpolator = new EaseOutInterpolator();
	public static final TimeInterpolator easeInOutInterpolator = new EaseInOutInterpolator();
	public static final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();

    public static float lerp(float from, float to, float t) {
        return from + t * (to - from);
    }

	/**
	 * Only the offset is rounded, so the result is exactly from at t = 0. For example, from 10, to
	 * 13 and t 0.5 give 10 + round(1.5) = 12.
	 */
	public static int lerpInt(int from, int to, float t) {
		return from + Math.round(t * (to - from));
	}

	/**
	 * Pins the result to x0 below threshold0 and to x1 above threshold1. In between, t is rescaled
	 * to u in 0..1; thresholds 0.2 and 0.6 with t 0.4 give u 0.5, the midpoint of x0 and x1.
	 */
	public static float lerpClamped(float x0, float x1, float threshold0, float threshold1, float t) {
		if (t < threshold0) return x0;
		if (t > threshold1) return x1;
		float u = (t - threshold0) / (threshold1 - threshold0);
		return x0 + u * (x1 - x0);
	}
}
