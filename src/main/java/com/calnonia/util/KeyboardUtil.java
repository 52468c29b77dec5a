/*
 * Groups static helpers for the soft keyboard, screen metrics, the camera preview, device
 * identity, links and text checks; many public names are thin aliases that call one implementation
 * method. The shared state is lastKeyboardHeight, written by the layout listeners that observe
 * installs and read by getKeyboardHeight, and the install id that getMobileId keeps in
 * preferences. Helpers that check for a null context fall back to the application instance; the
 * others use the context as given.
 */
package com.calnonia.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import app.account.BaseApplication;

import java.util.List;
import java.util.UUID;

/**
 * Soft keyboard, screen and device helpers.
 */
public class KeyboardUtil {

    /**
     * Preferences file and key holding the id from getMobileId; changing either makes installs
     * look up or create the id again.
     */
    private static final String PREFS = "device_info";
    private static final String KEY_MOBILE_ID = "mobileId";
    /** Height of the soft keyboard the last time one was seen, 0 before that. */
    private static int lastKeyboardHeight;

    /**
     * Callback for observe, called on the UI thread each time the reported keyboard height
     * changes.
     */
    public interface OnKeyboardChangeListener {
        /** state 1: keyboard shown, 0: hidden; keyboardHeight is 0 when hidden. */
        void onKeyboardChanged(int state, int keyboardHeight);
    }

    // ---------- soft keyboard ----------

    public static void hideKeyboard(Context context, View view) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Hiding needs a window token, so with no view an activity's focused view is used, else
        // its decor view; a non-activity context without a view does nothing.
        if (view == null && context instanceof Activity) {
            view = ((Activity) context).getCurrentFocus();
            if (view == null) {
                view = ((Activity) context).getWindow().getDecorView();
            }
        }
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity) {
        hideKeyboard(activity, null);
    }

    public static void hideSoftInput(Context context, View view) {
        hideKeyboard(context, view);
    }

    public static void hideSoftInput(Activity activity) {
        hideKeyboard(activity, null);
    }

    public static void hide(Context context, View view) {
        hideKeyboard(context, view);
    }

    public static void closeKeyboard(Activity activity) {
        hideKeyboard(activity, null);
    }

    public static void showKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // The view is made focusable first, or requestFocus could be refused and the keyboard
        // would have no target; SHOW_IMPLICIT asks for the keyboard without forcing it.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Shows the keyboard for view after delayMillis, once the view can take focus. */
    public static void showKeyboard(final Context context, final View view, long delayMillis) {
        if (view == null) {
            return;
        }
        // Posted to the view's message queue, so the call runs on the UI thread after the delay
        // rather than now.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(context, view);
            }
        }, delayMillis);
    }

    public static void showSoftInput(Context context, View view) {
        showKeyboard(context, view);
    }

    public static void showSoftInput(Context context, View view, long delayMillis) {
        showKeyboard(context, view, delayMillis);
    }

    public static int getKeyboardHeight(Context context) {
        // The context is unused; the value comes from the last observe listener that saw a
        // keyboard, stays 0 until then, and keeps its last value after the keyboard closes.
        return lastKeyboardHeight;
    }

    /**
     * Reports keyboard changes of the activity's window: the part of the screen below the visible
     * frame counts as keyboard once it is taller than a fifth of the screen.
     */
    public static void observe(Activity activity, final OnKeyboardChangeListener listener) {
        if (activity == null || listener == null) {
            return;
        }
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at -1 so the first layout always reports, even with the keyboard hidden
            // (state 0, height 0).
            private int lastHeight = -1;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int rootHeight = decorView.getRootView().getHeight();
                // Keyboard height is what the visible frame leaves below it: root 2400 with bottom
                // 1500 gives 900, at least 480 (a fifth), so state 1 with height 900; bottom 2300
                // gives 100, below the threshold, so height 0.
                int height = rootHeight - rect.bottom;
                if (height < rootHeight / 5) {
                    height = 0;
                }
                // Layouts that leave the height unchanged are dropped, so the listener hears only
                // changes; the listener is never removed, and each observe call adds another.
                if (height == lastHeight) {
                    return;
                }
                lastHeight = height;
                if (height > 0) {
                    lastKeyboardHeight = height;
                }
                listener.onKeyboardChanged(height > 0 ? 1 : 0, height);
            }
        });
    }

    public static void liftView(View view, int keyboardHeight) {
        if (view != null) {
            // Moves the view up by the keyboard height through translation only; its layout bounds
            // stay put, and resetView undoes it.
            view.setTranslationY(-keyboardHeight);
        }
    }

    public static void resetView(View view) {
        if (view != null) {
            view.setTranslationY(0);
        }
    }

    // ---------- screen ----------

    private static DisplayMetrics metrics(Context context) {
        // A null context falls back to the application's resources.
        if (context == null) {
            context = BaseApplication.getInstance();
        }
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getDisplayWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getDisplayHeight(Context context) {
        return getScreenHeight(context);
    }

    public static int getWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getHeight(Context context) {
        return getScreenHeight(context);
    }

    /** Width of one cell of a three-column image grid across the screen. */
    public static int getScreenCellWidth(Context context) {
        // Integer division drops the remainder: 1080 gives 360, and 1081 also gives 360.
        return getScreenWidth(context) / 3;
    }

    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            context = BaseApplication.getInstance();
        }
        // The platform's own status bar dimension is looked up by name; if absent, 24dp is
        // converted to pixels and rounded, so density 3.0 gives 72.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return context.getResources().getDimensionPixelSize(resId);
        }
        return (int) (24 * metrics(context).density + 0.5f);
    }

    /** Distance of the content area from the top of the screen: the status bar. */
    public static int getTopOffset(Context context) {
        return getStatusBarHeight(context);
    }

    /** Large bitmaps do not fit in a hardware layer; such views draw in software. */
    public static void setHardwareAccelerated(View view, boolean enabled) {
        if (view != null) {
            view.setLayerType(enabled ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public static void configureView(View view, boolean hardwareAccelerated) {
        setHardwareAccelerated(view, hardwareAccelerated);
    }

    public static void toggle(View view, boolean hardwareAccelerated) {
        setHardwareAccelerated(view, hardwareAccelerated);
    }

    public static void setViewFlag(View view, boolean hardwareAccelerated) {
        setHardwareAccelerated(view, hardwareAccelerated);
    }

    /** The supported preview size with the requested aspect ratio closest in height, else the closest overall. */
    public static Camera.Size getPreviewSize(Camera camera, int width, int height) {
        List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return camera.getParameters().getPreviewSize();
        }
        // Sizes are compared in landscape, long side as width. Example: a 1080x1920 request gives
        // w 1920, h 1080 and ratio 1.778; of 640x480 (ratio 1.333, skipped), 1280x720 (height off
        // by 360) and 1920x1080 (off by 0), 1920x1080 wins.
        int w = Math.max(width, height);
        int h = Math.min(width, height);
        // A zero side leaves the target ratio at 0, which no size with a ratio above 0.1 matches,
        // so the fallback below decides.
        double targetRatio = h == 0 ? 0 : (double) w / h;
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > 0.1) {
                continue;
            }
            double diff = Math.abs(size.height - h);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        // No size within 0.1 of the ratio: the one with the smallest summed width and height
        // difference is taken; bestDiff is still at its maximum here, so a non-empty list always
        // yields a size.
        if (best == null) {
            for (Camera.Size size : sizes) {
                double diff = Math.abs(size.height - h) + Math.abs(size.width - w);
                if (diff < bestDiff) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }

    // ---------- device ----------

    /** A stable id for this install: ANDROID_ID, or a random one kept in preferences. */
    public static String getMobileId(Context context) {
        if (context == null) {
            context = BaseApplication.getInstance();
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_MOBILE_ID, null);
        // A stored id wins, so the first id computed stays as long as the app's data does.
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty ANDROID_ID and the one listed value are replaced with a random UUID without
        // dashes, 32 hex characters.
        if (TextUtils.isEmpty(id) || "9774d56d682e549c".equals(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
        }
        // apply writes in the background; the returned id is already final, and later calls read
        // it from the preferences.
        sp.edit().putString(KEY_MOBILE_ID, id).apply();
        return id;
    }

    public static String getDeviceId(Context context) {
        return getMobileId(context);
    }

    public static String getDeviceName(Context context) {
        String brand = Build.BRAND == null ? "" : Build.BRAND;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        // A model that already starts with the brand, ignoring case, is returned alone so the
        // brand is not doubled: brand "B" with model "B 10" gives "B 10", with model "X1" gives "B
        // X1". An empty brand always returns the model.
        if (model.toLowerCase().startsWith(brand.toLowerCase())) {
            return model;
        }
        return (brand + " " + model).trim();
    }

    public static String getDeviceBrand(Context context) {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    public static String getPhoneModel(Context context) {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getPhoneSystem(Context context) {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppPackageName(Context context) {
        return context.getApplicationInfo().packageName;
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            // Any failure of the package lookup gives "".
            return "";
        }
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // Matches the fully qualified class name exactly against the services the system
            // reports.
            if (info.service != null && info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /** Whether one of this app's processes is in the foreground. */
    public static boolean isAppForeground() {
        Context context = BaseApplication.getInstance();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // The prefix match also covers the app's extra processes named package:suffix; only
            // IMPORTANCE_FOREGROUND counts, not the visible or service levels.
            if (info.processName != null && info.processName.startsWith(context.getPackageName())
                    && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static boolean isShowing() {
        return isAppForeground();
    }

    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package: uri opens this app's details page in system settings.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    // ---------- text, links ----------

    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // Null text is copied as ""; "text" is only the clip's label.
            cm.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        }
    }

    /**
     * Opens url in the browser; a link without scheme gets "http://". newTask starts it in a task
     * of its own (needed from a non-activity context).
     */
    public static void openLink(Context context, String url, boolean newTask) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        String link = url.trim();
        if (!link.contains("://")) {
            link = "http://" + link;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // A non-activity context always gets FLAG_ACTIVITY_NEW_TASK, whatever newTask says,
        // because Android requires that flag when starting an activity from outside one.
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // Failures, such as no app able to open the link, are printed and swallowed, so the
            // caller sees nothing.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openUrl(Context context, String url, boolean newTask) {
        openLink(context, url, newTask);
    }

    public static String formatUrl(String url) {
        return ImageUrlUtil.toFullUrl(url);
    }

    public static String toFilePath(String path) {
        return ImageUrlUtil.toFullUrl(path);
    }

    public static String formatSize(long size) {
        return StringUtil.formatFileSize(size);
    }

    public static boolean isEmail(String text) {
        // Surrounding spaces are trimmed first; the part after the @ needs at least one dot, so an
        // address whose host has no dot fails.
        return text != null && text.trim().matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    }

    public static boolean isMobile(String text) {
        // A 1 followed by exactly ten digits, eleven in all, with no spaces, dashes or country
        // code.
        return text != null && text.trim().matches("^1\\d{10}$");
    }

    /** A mobile number, or a fixed-line number with optional area code. */
    public static boolean isPhone(String text) {
        // Fixed lines are an optional area code of 0 plus two or three digits and an optional
        // dash, then seven or eight digits.
        return isMobile(text) || (text != null && text.trim().matches("^(0\\d{2,3}-?)?\\d{7,8}$"));
    }
}
