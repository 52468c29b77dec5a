/*
 * Cubic ease-in-out: speeds up over the first half and slows down over the second, reaching start
 * plus change/2 at mid-duration.
 */
package easing2;

import easing.EasingFunction;

public class EaseInOutCubic extends EasingFunction {

	@Override
	public Float calculate(float time, float start, float change,
			float duration) {
		// progress runs from 0 to 2 over the duration. At time 1.5 of 2 with change 10, progress
		// 1.5 shifts to -0.5, giving 5 × 1.875 = 9.375.
		float progress = time / (duration / 2.0F);
		if (progress < 1.0F)
			return Float.valueOf(change / 2.0F * progress * progress * progress + start);
		return Float
				.valueOf(change
						/ 2.0F
						* ((progress -= 2.0F) * progress * progress + 2.0F)
						+ start);
	}

}
