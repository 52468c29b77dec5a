package app.easing2;

import easing.EasingFunction;

public class ElasticEaseIn extends EasingFunction {

	@Override
	public Float compute(float t, float b, float c, float d) {
		if(t == 0) return b;

		// t becomes the 0..1 fraction of d; at exactly 1, b+c is returned with no oscillation.
		if((t /= d) == 1) return b+c;

		float p = 0.3f*d;
		float a = c;
		float s = p/4;

		// exponentially growing amplitude, t is shifted by one period fraction first
		float postFix = a*(float)Math.pow(2, 10*(t-=1));
		return -(postFix * (float)Math.sin((t*d-s)*(2*(float) Math.PI)/p )) + b;
	}
}
