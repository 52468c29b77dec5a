package statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import app.res.ColorRes;
import com.calnonia.util.KeyboardUtil;

/**
 * Colours of the status bar. alpha (0-255) darkens the given colour that much, 0 keeps it.
 * The translucent forms let the page draw under the bar and push offsetView down by the bar's
 * height, so a header keeps clear of it.
 */
public class StatusBarHelper {

    /** Tag key (in the application id range) marking a view already pushed down. */
    private static final int OFFSET_TAG = 0x7fff5ba7;

    /** color darkened by alpha/255. */
    private static int blend(int color, int alpha) {
        if (alpha <= 0) {
            return color;
        }
        float keep = 1 - alpha / 255f;
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * keep), (int) (Color.green(color) * keep),
                (int) (Color.blue(color) * keep));
    }

    public static void setColor(Activity activity, int color, int alpha) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(blend(color, alpha));
    }

    public static void setStatusBarColor(Activity activity, int color, int alpha) {
        setColor(activity, color, alpha);
    }

    /** The page's theme colour on the bar. */
    public static void applyTheme(Activity activity) {
        if (activity != null) {
            setColor(activity, activity.getResources().getColor(ColorRes.status_bar_color), 0);
        }
    }

    public static void setTranslucentForView(Activity activity, int alpha, View offsetView) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.argb(alpha, 0, 0, 0));
        addTopOffset(activity, offsetView);
    }

    /** Pushes view down by the status bar once; calling again does not add more. */
    private static void addTopOffset(Activity activity, View view) {
        if (view == null || Boolean.TRUE.equals(view.getTag(OFFSET_TAG))) {
            return;
        }
        int offset = KeyboardUtil.getStatusBarHeight(activity);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height > 0) {
            lp.height += offset;
            view.setLayoutParams(lp);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + offset, view.getPaddingRight(), view.getPaddingBottom());
        view.setTag(OFFSET_TAG, Boolean.TRUE);
    }

    public static void setTransparentForView(Activity activity, int alpha, View offsetView) { setTranslucentForView(activity, alpha, offsetView); }
    public static void setTranslucentForImageView(Activity activity, int alpha, View offsetView) { setTranslucentForView(activity, alpha, offsetView); }
    public static void setTranslucent(Activity activity, int alpha, View offsetView) { setTranslucentForView(activity, alpha, offsetView); }
    public static void setStatusBar(Activity activity, int alpha, View offsetView) { setTranslucentForView(activity, alpha, offsetView); }
    public static void setStatusBarPadding(Activity activity, int alpha, View offsetView) { setTranslucentForView(activity, alpha, offsetView); }
    public static void setStatusBarMode(Activity activity, int alpha, View offsetView) { setTranslucentForView(activity, alpha, offsetView); }

    /** Dark icons and text on the bar, for light page headers. */
    public static void setLightMode(Activity activity) {
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setLightStatusBar(Activity activity) { setLightMode(activity); }
    public static void setStatusBarLightMode(Activity activity) { setLightMode(activity); }
    public static void setStatusBarMode(Activity activity) { setLightMode(activity); }
}
