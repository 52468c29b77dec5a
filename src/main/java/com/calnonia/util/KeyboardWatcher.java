/*
 * Reports soft-keyboard changes by watching the activity's window layout: each global layout pass
 * compares the visible display frame's bottom with the last one seen and, when it moved, derives
 * the keyboard height from the root view's height.
 */
package com.calnonia.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/** Reports the soft keyboard's height of one screen whenever it changes. */
public class KeyboardWatcher {

    public interface Listener {
        /** height: the keyboard now (0 closed); dh: the change, negative while it opens. */
        void onKeyboardChanged(int height, int dh);
    }

    public static void watch(Activity activity, final Listener listener) {
        if (activity == null || listener == null) {
            return;
        }
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // -1 means no pass has been seen yet, so the first report carries dh 0; both fields
            // persist across passes inside the listener.
            private int lastVisibleBottom = -1;
            private int lastHeight;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                if (visible.bottom == lastVisibleBottom) {
                    return;
                }
                int total = root.getRootView().getHeight();
                int height = total - visible.bottom;
                // Gaps under a fifth of the screen count as closed: total 2000 and bottom 1900
                // give 100, below 400, so 0.
                if (height < total / 5) {
                    height = 0;
                }
                // Bottom moving from 2000 to 1200 gives dh -800 as the keyboard opens.
                int dh = lastVisibleBottom < 0 ? 0 : visible.bottom - lastVisibleBottom;
                lastVisibleBottom = visible.bottom;
                if (height != lastHeight || dh != 0) {
                    lastHeight = height;
                    listener.onKeyboardChanged(height, dh);
                }
            }
        });
    }
}
