package animation;

import android.animation.TypeEvaluator;

/**
 * Evaluator over an easing curve written as calculate(time, start, change, duration), the form
 * easing equations use. The animator's fraction is mapped onto a duration of 1 unless another is
 * set.
 */
public abstract class BaseEvaluator implements TypeEvaluator<Number> {
    private float duration = 1f;

    public void setDuration(float duration) {
        this.duration = duration;
    }

    @Override
    public final Float evaluate(float fraction, Number startValue, Number endValue) {
        float t = duration * fraction;
        float b = startValue.floatValue();
        float c = endValue.floatValue() - startValue.floatValue();
        return calculate(t, b, c, duration);
    }

    /**
     * @param t elapsed time, 0 to d
     * @param b start value
     * @param c total change
     * @param d duration
     */
    public abstract Float calculate(float t, float b, float c, float d);
}
