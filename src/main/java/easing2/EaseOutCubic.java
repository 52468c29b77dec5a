/*
 * Cubic ease-out: subtracts one from time/duration, cubes the result and adds one. Time 1 of 2
 * with change 8 gives start plus 7.
 */
package easing2;

import easing.EasingFunction;

public class EaseOutCubic extends EasingFunction {


	@Override
	public Float calculate(float time, float start, float change,
			float duration) {
		return Float
				.valueOf(change
						* ((time = time / duration - 1.0F)
								* time * time + 1.0F)
						+ start);
	}

}
