/*
 * Builds a horizontal row of entries inside a PopupWindow anchored to a view. The constructor
 * creates the row and the window, addItem appends entries, and show measures the row and places it
 * relative to the anchor. The size is measured only when show runs, so entries added afterwards
 * are not part of that placement. The window starts without focus; enableOutsideDismiss turns
 * focus and outside touches on.
 */
package i5;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Small dark menu shown over a text view on long press, one entry (icon over label) per item.
 * Choosing an entry closes the menu and runs its action.
 */
public class SelectTextPopup {
    private final Context context;
    private final View anchor;
    private final boolean showAbove;
    private final LinearLayout itemLayout;
    private final PopupWindow popupWindow;

    /**
     * @param showAbove true to place the menu above the anchor, false to place it below
     */
    public SelectTextPopup(Context context, View anchor, boolean showAbove) {
        this.context = context;
        this.anchor = anchor;
        this.showAbove = showAbove;
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        int padding = dp(6);
        itemLayout.setPadding(padding, padding, padding, padding);
        itemLayout.setBackgroundColor(0xE6333333);
        // Not focusable (the last argument is false), so the anchor's text keeps its focus and
        // selection while the menu is open.
        popupWindow = new PopupWindow(itemLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A non-null background lets the PopupWindow handle outside touches once they are enabled;
        // it is transparent, so only the row's colour shows.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void addItem(int iconRes, int textRes, final SelectTextCallback callback) {
        TextView item = new TextView(context);
        item.setText(textRes);
        item.setTextColor(Color.WHITE);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        item.setGravity(Gravity.CENTER);
        item.setPadding(dp(10), dp(2), dp(10), dp(2));
        // An iconRes of 0 gives an entry with a label only.
        Drawable icon = iconRes == 0 ? null : context.getResources().getDrawable(iconRes);
        item.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        item.setCompoundDrawablePadding(dp(2));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is dismissed before the action runs, so it is already gone even if the
                // action opens another popup or throws.
                popupWindow.dismiss();
                if (callback != null) {
                    callback.onClick();
                }
            }
        });
        itemLayout.addView(item);
    }

    /**
     * Lets a touch outside the menu, or the back key, close it.
     */
    public void enableOutsideDismiss() {
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Applies the changed flags to a window that is already showing; before show they take
        // effect when the window opens.
        popupWindow.update();
    }

    public void show() {
        // UNSPECIFIED lets the row take its natural size, because the window has not laid it out
        // yet.
        itemLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Centres the menu on the anchor: an anchor 300 px wide and a menu 200 px wide give xOff =
        // 50; a wider menu gives a negative offset.
        int xOff = (anchor.getWidth() - itemLayout.getMeasuredWidth()) / 2;
        // showAsDropDown puts the menu's top at the anchor's bottom, so moving it up by both
        // heights puts it just above: an anchor of 40 and a menu of 60 give yOff = -100.
        int yOff = showAbove ? -(anchor.getHeight() + itemLayout.getMeasuredHeight()) : 0;
        popupWindow.showAsDropDown(anchor, xOff, yOff);
    }

    private int dp(int value) {
        // Converts dp to px with rounding: 6 dp at density 2.75 gives 16.5 + 0.5 = 17 px.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
