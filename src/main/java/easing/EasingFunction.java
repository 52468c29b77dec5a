package easing;

import animation.BaseEvaluator;

/**
 * An easing curve f(t, b, c, d): t elapsed time out of d, starting at b and changing by c.
 * Curves implement it under one of its names (calculate, compute or interpolate); the others pass
 * on to it, and a curve that implements none is linear.
 */
public abstract class EasingFunction extends BaseEvaluator {

    @Override
    public Float calculate(float t, float b, float c, float d) {
        return compute(t, b, c, d);
    }

    public Float compute(float t, float b, float c, float d) {
        return interpolate(t, b, c, d);
    }

    public Float interpolate(float t, float b, float c, float d) {
        return d == 0 ? b + c : c * t / d + b;
    }
}
