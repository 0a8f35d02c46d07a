/*
 * Squares t, so motion starts slow: 0.5 gives 0.25.
 */
package interpolator;

import android.animation.TimeInterpolator;

public class EaseInInterpolator implements TimeInterpolator {
    @Override
    public float getInterpolation(float t) {
        return t * t;
    }
}
