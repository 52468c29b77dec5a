package easing;

import animation.Easing;

/**
 * Eases in over the first half of d and out over the second.
 */
public class EaseInOutBack extends Easing {

    private float tension;

    @Override
    public Float interpolate(float t, float b, float c, float d) {
        // tx runs from 0 to 2, and the first half is tx < 1.
        float tx = t / (d / 2);
        if (tx < 1) {
            tension= (float) (tension *1.525);
            return c / 2 * (tx * tx * (((tension) + 1) * tx - (tension))) + b;
        }
        // Shifts tx into [-1, 0]. At t = d, tx = 0, so the result is c / 2 * 2 + b = b + c.
        tx = tx - 2;
        tension= (float) (tension *1.525);
        return c / 2 * (tx * tx * (((tension) + 1) * tx + (tension)) + 2) + b;
    }
}
