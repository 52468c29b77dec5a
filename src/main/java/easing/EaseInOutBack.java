/*
 * Back ease in and out: the first half of d covers c/2 with the in-curve, and the second half
 * reaches b+c with the out-curve, tension scaled by 1.525.
 */
package easing;

import animation.Easing;

public class EaseInOutBack extends Easing {

    private float tension = 1.70158f;

    @Override
    public Float interpolate(float t, float b, float c, float d) {
        float tx = t / (d / 2);
        float s = (float) (tension * 1.525);
        if (tx < 1) {
            return c / 2 * (tx * tx * (((s) + 1) * tx - (s))) + b;
        }
        tx = tx - 2;
        return c / 2 * (tx * tx * (((s) + 1) * tx + (s)) + 2) + b;
    }
}
