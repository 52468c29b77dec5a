/*
 * Converts between dp, px and scaled units using the display metrics, and reports screen sizes,
 * taking the real display height on long screens. The long-screen test runs once per process, and
 * real sizes are cached per orientation, both in static fields that last for the life of the
 * process.
 */
package com.calnonia.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtil {

    /**
     * Set on the first isLongScreen call before the check runs, so its result is reused even when
     * the check could not complete.
     */
    private volatile static boolean initialized;
    private volatile static boolean largeScreen;
    /**
     * Index 0 holds the portrait real size and index 1 any other orientation; each is measured
     * once.
     */
    private volatile static Point[] cachedRealSizes = new Point[2];

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Context context, float dpValue) {
        // densityDpi / 160 is the dp scale: at 480 dpi, 10 dp gives 30 + 0.5, which truncates to
        // 30 px.
        final float scale = context.getResources().getDisplayMetrics().densityDpi / 160F;
        // 四舍五入取整
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dip2px(Context context, float dpValue) {
        return dp2px(context, dpValue);
    }

    public static int dpToPx(Context context, float dpValue) {
        return dp2px(context, dpValue);
    }

    public static int dipToPx(Context context, float dpValue) {
        return dp2px(context, dpValue);
    }

    public static int getScreenHeight(Context context) {
        // Long screens report the real display height, and all others use the metrics height.
        return isLongScreen(context) ? getRealScreenHeight(context) : context.getResources()
                .getDisplayMetrics().heightPixels;
    }

    /**
     * 获取屏幕的高度（根据屏幕算出高度）
     *
     * @param context 上下文
     * @return 屏幕高度
     */
    public static int getRealScreenHeight(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // getRealSize does not exist below API 17. isLongScreen is false there, so this call
            // returns the metrics height.
            return getScreenHeight(context);
        }
        Configuration configuration = context.getResources().getConfiguration();
        int index = 0;
        if (configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
            index = 1;
        }
        if (cachedRealSizes[index] == null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) {
                return getScreenHeight(context);
            }
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            cachedRealSizes[index] = point;
        }
        return cachedRealSizes[index].y;
    }

    /**
     * 获取屏幕的宽度
     *
     * @param context 上下文
     * @return 屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 当前是否为长屏
     */
    public static boolean isLongScreen(Context context) {
        if (initialized) {
            return largeScreen;
        }
        initialized = true;
        largeScreen = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            int maxEdge;
            int minEdge;
            if (point.x < point.y) {
                minEdge = point.x;
                maxEdge = point.y;
            } else {
                minEdge = point.y;
                maxEdge = point.x;
            }
            // A screen counts as long at a ratio of 1.97 or more: 1080 × 2160 gives 2.0 and
            // counts, while 1080 × 1920 gives 1.78 and does not.
            if (((float) maxEdge) / minEdge >= 1.97f) {
                largeScreen = true;
            }
        }
        return largeScreen;
    }

    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().densityDpi;
        // Inverse of dp2px: 90 px at 480 dpi gives 90 × 160 / 480 = 30 dp.
        return (int) (pxValue * 160 / scale + 0.5f);
    }

    /**
     * 按 scaledDensity 将数值换算为像素值，context 为空时使用系统资源
     */
    public static int px2sp(Context context, float pxValue) {
        final float fontScale = (context == null ? Resources.getSystem() : context.getResources()).getDisplayMetrics().scaledDensity;
        // At a scaledDensity of 2.0, a value of 12 becomes 24.
        return (int) (pxValue * fontScale + 0.5f);
    }


}
