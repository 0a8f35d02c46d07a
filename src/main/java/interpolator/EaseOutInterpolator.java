/*
 * Mirror of ease-in, fast at the start: 0.5 gives 0.75.
 */
package interpolator;

import android.animation.TimeInterpolator;

public class EaseOutInterpolator implements TimeInterpolator {
    @Override
    public float getInterpolation(float t) {
        return 1 - (1 - t) * (1 - t);
    }
}
