/*
 * Cubic ease-in: change times (time/duration) cubed, plus start. For example, time 1 of 2 with
 * change 8 gives start plus 1.
 */
package easing2;

import easing.EasingFunction;

public class EaseInCubic extends EasingFunction {
	@Override
	public Float calculate(float time, float start, float change,
			float duration) {
		return Float
				.valueOf(change
						* (time /= duration)
						* time
						* time
						+ start);
	}

}
