// Stand-in for GSYVideoPlayer's OnTransitionListener (the library is not served): a transition
// listener whose callbacks do nothing unless overridden.
package com.shuyu.gsyvideoplayer.listener;

import android.transition.Transition;

public class OnTransitionListener implements Transition.TransitionListener {
    @Override
    public void onTransitionStart(Transition transition) { }

    @Override
    public void onTransitionEnd(Transition transition) { }

    @Override
    public void onTransitionCancel(Transition transition) { }

    @Override
    public void onTransitionPause(Transition transition) { }

    @Override
    public void onTransitionResume(Transition transition) { }
}
