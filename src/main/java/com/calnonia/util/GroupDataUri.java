/*
 * Builds a toast from its parts and shows it from any thread. post runs the Runnable that shows it
 * at once when already on the main thread, and otherwise queues it on the main Looper through a
 * shared Handler. The plain and centred forms differ only in the gravity set before show.
 */
package com.calnonia.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * One toast to show: made on any thread, shown on the main thread. duration 0 is short, any
 * other value long. The alternative form shows it in the middle of the screen.
 */
public class GroupDataUri {

    /**
     * Bound to the main Looper, so posted Runnables run on the UI thread, where a Toast must be
     * created and shown.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final CharSequence message;
    private final Drawable icon;
    private final int tintColor;
    private final int textColor;
    private final int duration;
    private final boolean withIcon;
    private final boolean shouldTint;

    private GroupDataUri(Context context, CharSequence message, Drawable icon, int tintColor, int textColor,
                         int duration, boolean withIcon, boolean shouldTint) {
        // The application context is kept when there is one, so a queued toast does not hold on to
        // an Activity that may already be finishing.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.message = message;
        this.icon = icon;
        this.tintColor = tintColor;
        this.textColor = textColor;
        this.duration = duration;
        this.withIcon = withIcon;
        this.shouldTint = shouldTint;
    }

    public static GroupDataUri make(Context context, CharSequence message, Drawable icon, int tintColor,
                                    int textColor, int duration, boolean withIcon, boolean shouldTint) {
        return new GroupDataUri(context, message, icon, tintColor, textColor, duration, withIcon, shouldTint);
    }

    public static void show(GroupDataUri toast) {
        post(toast, false);
    }

    public static void showAlt(GroupDataUri toast) {
        post(toast, true);
    }

    private static void post(final GroupDataUri toast, final boolean centered) {
        // A null toast is ignored instead of being posted.
        if (toast == null) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast t = Toast.makeText(toast.context, toast.message,
                        toast.duration == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
                if (centered) {
                    // Centred on the screen with zero x and y offsets.
                    t.setGravity(Gravity.CENTER, 0, 0);
                }
                t.show();
            }
        };
        // On the main thread the toast is shown directly, with no wait in the queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }
}
