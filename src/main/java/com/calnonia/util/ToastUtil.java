/*
 * Routes many method names into two paths: on-screen messages built by GroupDataUri from the
 * application instance, and Android logcat writes. The toast variants drop empty messages and any
 * message containing the account-token-expired text. They then pass a mode, which is 0 by default
 * and 1 for the long variants. Every Context parameter is ignored, and the application instance is
 * used instead. A single FadeToast is created on first use and reused for titled messages.
 */
package com.calnonia.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import app.account.BaseApplication;

import com.calnonia.core.widget.view.FadeToast;

public class ToastUtil {
    /**
     * showDialog creates this lazily and keeps it for the life of the process; nothing here clears
     * it.
     */
    private static FadeToast dialog;

    public static void showToast(String message) {
        showToastWithMode(message, 0);
    }

    /**
     * The token check is a substring match, so a longer message that includes that phrase is also
     * silenced.
     */
    public static void showToastWithMode(String message, int mode) {
        if(TextUtils.isEmpty(message))
            return;

        //账户token失效不再处理
        if(message.contains("账户token失效"))
            return;

        // make receives the message, the colour black and the mode; the other arguments are the
        // same for every toast.
        GroupDataUri.show(GroupDataUri.make(BaseApplication.getInstance(), message, null, -1, Color.BLACK, mode, false, false));
    }

    public static void showAltToast(String message) {
        showToastWithMode(message, 0);
    }

    /**
     * Applies the same filtering as showToastWithMode but hands the result to
     * GroupDataUri.showAlt.
     */
    public static void showAltToastWithMode(String message, int mode) {
        if(TextUtils.isEmpty(message))
            return;

        //账户token失效不再处理
        if(message.contains("账户token失效"))
            return;

        GroupDataUri.showAlt(GroupDataUri.make(BaseApplication.getInstance(), message, null, -1, Color.BLACK, mode, false, false));
    }

    /**
     * The first call creates the FadeToast from the application instance; every later call reuses
     * that one instance.
     */
    public static void showDialog(String tilte,String message){
        if(dialog == null){
            dialog = new FadeToast(BaseApplication.getInstance());
        }
        dialog.showMessage(tilte,message);
    }

    // ---------- toasts: every spelling shows through showToastWithMode ----------

    /** The text shown when a request could not reach the server. */
    public static final String NETWORK_ERROR = "网络异常";

    /**
     * Each one-message overload forwards to showToast, so it gets mode 0 and the same
     * empty-message and token filtering.
     */
    public static void show(String message) { showToast(message); }
    public static void show(Context context, String message) { showToast(message); }
    /**
     * The duration argument is passed on unchanged as the display mode.
     */
    public static void show(Context context, String message, int duration) { showToastWithMode(message, duration); }
    public static void show(String message, int duration) { showToastWithMode(message, duration); }
    public static void showToast(Context context, String message) { showToast(message); }
    public static void showToast(Context context, String message, int duration) { showToastWithMode(message, duration); }
    public static void showToastWithDuration(Context context, String message, int duration) { showToastWithMode(message, duration); }
    public static void showMessage(String message) { showToast(message); }
    public static void showMessage(Context context, String message) { showToast(message); }
    public static void showMessageIn(Context context, String message) { showToast(message); }
    public static void showError(String message) { showToast(message); }
    public static void showError(Context context, String message) { showToast(message); }
    public static void showErrorToast(String message) { showToast(message); }
    public static void showFailure(String message) { showToast(message); }
    public static void showWarning(String message) { showToast(message); }
    public static void showNotice(String message) { showToast(message); }
    public static void showTip(String message) { showToast(message); }
    public static void showTip(Context context, String message) { showToast(message); }
    /** A message for the user on a screen (a toast), under the logger's name. */
    public static void info(Context context, String message) { showToast(message); }
    public static void showText(String message) { showToast(message); }
    public static void showText(Context context, String message) { showToast(message); }
    public static void showTextIn(Context context, String message) { showToast(message); }
    public static void showWithContext(Context context, String message) { showToast(message); }
    public static void showToastWithContext(Context context, String message) { showToast(message); }
    public static void showContextToast(Context context, String message) { showToast(message); }
    public static void showToastIn(Context context, String message) { showToast(message); }
    public static void showIn(Context context, String message) { showToast(message); }
    public static void showOn(Context context, String message) { showToast(message); }
    public static void showWith(Context context, String message) { showToast(message); }
    public static void showShort(Context context, String message) { showToast(message); }
    public static void showShortToast(String message) { showToast(message); }
    /**
     * The long variants use mode 1; the other toast variants use mode 0 unless a duration is
     * given.
     */
    public static void showLong(String message) { showToastWithMode(message, 1); }
    public static void showLongToast(String message) { showToastWithMode(message, 1); }
    public static void showToastLong(String message) { showToastWithMode(message, 1); }
    public static void showAltToast(Context context, String message) { showAltToast(message); }
    /**
     * Despite the name, this overload takes no mode and always uses 0.
     */
    public static void showAltToastWithMode(Context context, String message) { showAltToastWithMode(message, 0); }
    public static void toast(String message) { showToast(message); }
    public static void toastError(String message) { showToast(message); }
    public static void toastTip(String message) { showToast(message); }
    public static void toastWithContext(Context context, String message) { showToast(message); }
    /**
     * The network-error variants ignore the context and always show NETWORK_ERROR.
     */
    public static void showNetError(Context context) { showToast(NETWORK_ERROR); }
    public static void showNetworkError(Context context) { showToast(NETWORK_ERROR); }
    public static void showNetworkErrorTip(Context context) { showToast(NETWORK_ERROR); }
    public static void showRequestFailed(Context context) { showToast(NETWORK_ERROR); }

    /** Shown only in debug builds (ServerUrls.isDebug); always logged. */
    public static void showDebug(String tag, String message) {
        log(tag, message);
        if (app.config.ServerUrls.isDebug) {
            showToast(message);
        }
    }

    public static void showDebug(String message) { showDebug("debug", message); }

    // ---------- log: every spelling writes to logcat ----------

    private static String text(String message) {
        // Maps null to the word null, so every log call below gets a non-null message.
        return message == null ? "null" : message;
    }

    /**
     * The tagless log and print calls write at debug level under the tag app.
     */
    public static void log(String message) { Log.d("app", text(message)); }
    public static void print(String message) { Log.d("app", text(message)); }
    public static void log(String tag, String message) { Log.d(tag, text(message)); }
    public static void d(String tag, String message) { Log.d(tag, text(message)); }
    public static void debug(String tag, String message) { Log.d(tag, text(message)); }
    public static void logD(String tag, String message) { Log.d(tag, text(message)); }
    public static void logDebug(String tag, String message) { Log.d(tag, text(message)); }
    public static void logWithTag(String tag, String message) { Log.d(tag, text(message)); }
    public static void logEvent(String tag, String message) { Log.d(tag, text(message)); }
    /**
     * Unlike the toast overloads of show, this two-string form only writes a debug log entry. A
     * call like show(tag, message) never displays anything on screen.
     */
    public static void show(String tag, String message) { Log.d(tag, text(message)); }
    /**
     * Logs at verbose level, unlike the debug spellings above.
     */
    public static void verbose(String tag, String message) { Log.v(tag, text(message)); }
    public static void i(String tag, String message) { Log.i(tag, text(message)); }
    /**
     * Only logs at info level, while info(Context, String) above shows a toast.
     */
    public static void info(String tag, String message) { Log.i(tag, text(message)); }
    public static void logInfo(String tag, String message) { Log.i(tag, text(message)); }
    public static void w(String tag, String message) { Log.w(tag, text(message)); }
    public static void warn(String tag, String message) { Log.w(tag, text(message)); }
    /**
     * The single-argument warning uses the tag app, like log and print.
     */
    public static void warn(String message) { Log.w("app", text(message)); }
    public static void logWarning(String tag, String message) { Log.w(tag, text(message)); }
    /**
     * The error-level spellings are the only ones here that write with Log.e.
     */
    public static void e(String tag, String message) { Log.e(tag, text(message)); }
    public static void error(String tag, String message) { Log.e(tag, text(message)); }
    public static void logError(String tag, String message) { Log.e(tag, text(message)); }
    public static void reportError(String tag, String message) { Log.e(tag, text(message)); }
}
