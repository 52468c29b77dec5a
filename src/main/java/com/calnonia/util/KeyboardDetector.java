package com.calnonia.util;

import android.app.Activity;
import android.app.Application;
import android.view.View;

/**
 * Watches every screen of the app for the soft keyboard opening and closing, and posts a
 * KeyboardEvent on the EventBus at each change.
 */
public class KeyboardDetector {

    private static KeyboardDetector instance;
    private boolean attached;

    public static synchronized KeyboardDetector getInstance() {
        if (instance == null) {
            instance = new KeyboardDetector();
        }
        return instance;
    }

    public synchronized void attach(Application application) {
        if (attached || application == null) {
            return;
        }
        application.registerActivityLifecycleCallbacks(new ActivityLayoutWatcher(this));
        attached = true;
    }

    /** The view whose layout shrinks when the keyboard opens. */
    public View getRootView(Activity activity) {
        return activity.getWindow().getDecorView();
    }
}
