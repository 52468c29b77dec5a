/*
 * Callback contract for the six lifecycle events of an animation.
 */
package app.animation;

public interface AnimationListener
{
	void onAnimationPause();
	void onAnimationRepeat();
	void onAnimationResume();
	void onAnimationCancel();
	void onAnimationEnd();
	void onAnimationStart();
	
}
