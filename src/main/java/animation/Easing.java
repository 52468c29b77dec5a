package animation;

import easing.EasingFunction;

/** An easing curve (EasingFunction), under the name some curves extend. */
public abstract class Easing extends EasingFunction {
}
