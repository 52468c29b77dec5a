package com.calnonia.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import org.greenrobot.eventbus.EventBus;

/**
 * Layout listener of one screen's root view: the keyboard counts as open when more than a
 * quarter of the root is covered; each change is posted as a KeyboardEvent.
 */
class ViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final ActivityLayoutWatcher watcher;
    private final Activity activity;
    private final View rootView;

    ViewLayoutListener(ActivityLayoutWatcher watcher, Activity activity, View rootView) {
        this.watcher = watcher;
        this.activity = activity;
        this.rootView = rootView;
    }

    @Override
    public void onGlobalLayout() {
        if (activity.isFinishing()) {
            return;
        }
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int height = rootView.getRootView().getHeight();
        boolean open = height > 0 && height - visible.bottom > height / 4;
        if (open != watcher.keyboardVisible) {
            watcher.keyboardVisible = open;
            EventBus.getDefault().post(new KeyboardEvent(open));
        }
    }
}
