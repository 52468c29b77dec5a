package com.calnonia.plugin.pulltorefresh.library.internal;

import android.view.View;

/**
 * Animation frame helper of the pull-to-refresh views.
 */
public class ViewCompat {

    /** Runs the runnable on the view at the next animation frame. */
    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
