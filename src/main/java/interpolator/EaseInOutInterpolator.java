/*
 * Smoothstep, slow at both ends: 0.5 gives 0.5, 0.25 gives 0.15625.
 */
package interpolator;

import android.animation.TimeInterpolator;

public class EaseInOutInterpolator implements TimeInterpolator {
    @Override
    public float getInterpolation(float t) {
        return t * t * (3 - 2 * t);
    }
}
