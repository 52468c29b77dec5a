/*
 * Keeps one keyboard watcher per activity, created on first request and stored in a map keyed
 * weakly by the activity. The constructor adds a global layout listener to the decor view. On each
 * layout pass it measures how far the visible window frame ends above the bottom of the root view.
 * When that gap differs from the last one seen, every registered listener is told whether the gap
 * is above zero and how large it is.
 */
package com.calnonia.ismpbc.controller;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Watches the soft keyboard of an activity: its height is what the window's visible area lost at
 * the bottom. Listeners hear each change.
 */
public class KeyboardHelper {

    public interface KeyboardListener {
        void onKeyboardChanged(boolean show, int height);
    }

    private static final WeakHashMap<Activity, KeyboardHelper> helpers = new WeakHashMap<Activity, KeyboardHelper>();

    private final ArrayList<KeyboardListener> listeners = new ArrayList<KeyboardListener>();
    /**
     * Starts at -1 so the first layout pass always reports, even a closed keyboard at height 0.
     */
    private int lastHeight = -1;

    /**
     * Synchronized because the map is shared; only the first call for an activity installs a
     * layout listener, and later calls reuse that helper.
     */
    public static synchronized KeyboardHelper getInstance(Activity activity) {
        KeyboardHelper helper = helpers.get(activity);
        if (helper == null) {
            helper = new KeyboardHelper(activity);
            helpers.put(activity, helper);
        }
        return helper;
    }

    private KeyboardHelper(Activity activity) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                // Example: a root 2000 px tall with a visible bottom of 1200 gives 800, reported
                // as shown. A frame that reaches past the root is clamped to 0.
                int height = Math.max(0, root.getRootView().getHeight() - visible.bottom);
                if (height != lastHeight) {
                    lastHeight = height;
                    // Loops over a copy, so a listener may add or remove listeners during its
                    // callback without a ConcurrentModificationException.
                    for (KeyboardListener listener : new ArrayList<KeyboardListener>(listeners)) {
                        listener.onKeyboardChanged(height > 0, height);
                    }
                }
            }
        });
    }

    public void addListener(KeyboardListener listener) {
        listeners.add(listener);
    }

    public void removeListener(KeyboardListener listener) {
        listeners.remove(listener);
    }
}
