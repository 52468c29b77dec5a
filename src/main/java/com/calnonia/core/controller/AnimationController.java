package com.calnonia.core.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one running animation per view (or per key): a new animation for the same view or key
 * cancels the one before it. While disabled, animations handed in are ended at once, so views
 * jump to their final state.
 */
public class AnimationController {

    private final Map<Object, Animator> running = new HashMap<Object, Animator>();
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            cancelAll();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Tracks the animation of the view. */
    public void attach(Animator animator, View view) {
        track(view, animator);
    }

    /** Tracks the animation of the view under the key. */
    public void addAnimation(Animator animator, View view, long key) {
        track(key, animator);
    }

    private void track(final Object key, final Animator animator) {
        Animator previous = running.remove(key);
        if (previous != null && previous != animator) {
            previous.cancel();
        }
        if (!enabled) {
            animator.end();
            return;
        }
        running.put(key, animator);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (running.get(key) == animator) {
                    running.remove(key);
                }
            }
        });
    }

    /** Cancels every animation still running. */
    public void cancelAll() {
        for (Animator animator : running.values().toArray(new Animator[0])) {
            animator.cancel();
        }
        running.clear();
    }
}
