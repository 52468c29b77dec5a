/*
 * Returns endValue times fraction, divided by startValueFraction, plus startValue, as a Float.
 */
package app.animation2;

public class FractionEvaluator extends animation.BaseEvaluator {
    @Override
    public Float calculate(float fraction, float startValue, float endValue, float startValueFraction) {
        return ((endValue * fraction) / startValueFraction) + startValue;
    }
}
