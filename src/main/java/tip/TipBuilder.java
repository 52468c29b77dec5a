package tip;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * A tip shown in the middle of an activity: text, optionally over an icon, on a dark rounded
 * box. Only one tip is on screen at a time; a new one replaces it. show() shows the tip without
 * icon; icon() and warningIcon() set the icon and show it at once. An auto-hiding tip goes away
 * after 1.5 s, any other one stays until the next tip replaces it.
 */
public class TipBuilder {
    private static final long AUTO_HIDE_DELAY = 1500;
    private static WeakReference<View> current;

    private final Activity activity;
    private CharSequence text = "";
    private boolean autoHide = true;

    private TipBuilder(Activity activity) {
        this.activity = activity;
    }

    public static TipBuilder with(Activity activity) {
        return new TipBuilder(activity);
    }

    public TipBuilder text(CharSequence text) {
        this.text = text;
        return this;
    }

    public TipBuilder autoHide(boolean autoHide) {
        this.autoHide = autoHide;
        return this;
    }

    public void show() {
        showWithIcon(0);
    }

    public void icon(int iconRes) {
        showWithIcon(iconRes);
    }

    public void warningIcon(int iconRes) {
        showWithIcon(iconRes);
    }

    private void showWithIcon(int iconRes) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        dismissCurrent();
        float density = activity.getResources().getDisplayMetrics().density;
        TextView tip = new TextView(activity);
        tip.setText(text);
        tip.setTextColor(Color.WHITE);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tip.setGravity(Gravity.CENTER);
        int pad = (int) (16 * density);
        tip.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * density);
        tip.setBackground(bg);
        if (iconRes != 0) {
            tip.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
            tip.setCompoundDrawablePadding((int) (8 * density));
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        decor.addView(tip, lp);
        current = new WeakReference<View>(tip);
        if (autoHide) {
            final View shown = tip;
            tip.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (shown.getParent() != null) {
                        ((ViewGroup) shown.getParent()).removeView(shown);
                    }
                }
            }, AUTO_HIDE_DELAY);
        }
    }

    private static void dismissCurrent() {
        View old = current == null ? null : current.get();
        if (old != null && old.getParent() != null) {
            ((ViewGroup) old.getParent()).removeView(old);
        }
        current = null;
    }
}
