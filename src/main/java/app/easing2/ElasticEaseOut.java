package app.easing2;

import easing.EasingFunction;

public class ElasticEaseOut extends EasingFunction {
	@Override
	public Float compute(float t, float b, float c, float d) {
		if(t == 0) return b;

		// t is normalized to 0..1 here; both endpoints return b and b+c exactly.
		if((t /= d) == 1) return b+c;

		float p = 0.3f*d;
		// exponentially decaying sine oscillation around the end value
		return c*(float)Math.pow(2, -10*t) * (float)Math.sin((t*d-p/4)*(2*(float)Math.PI)/p ) + c + b;
	}
}
