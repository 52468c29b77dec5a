/*
 * Back ease-in from b to b+c over d, first dipping below b by an amount set by tension.
 */
package easing;

import animation.Easing;

public class EaseInBack extends Easing {
    private float tension = 1.70158f;

    @Override
    public Float interpolate(float t, float b, float c, float d) {
        float tx = t/d;
        return c*tx*tx*((tension+1)*tx - tension) + b;
    }
}
