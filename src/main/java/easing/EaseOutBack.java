/*
 * Back ease-out: starts at b, overshoots b+c, and settles on it when t reaches d.
 */
package easing;

import animation.Easing;

public class EaseOutBack extends Easing {
    private float tension = 1.70158f;
    @Override
    public Float interpolate(float t, float b, float c, float d) {
        float tx = t/d - 1;
        return  c*(tx*tx*((tension+1)*tx + tension ) + 1) + b;
    }

}
