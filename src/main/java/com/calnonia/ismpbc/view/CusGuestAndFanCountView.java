/*
 * Shows a guest count and a fan count side by side, each in its own TextView from the inflated
 * layout. The numeric setters format the value through NumberFormatUtil and append a one-character
 * suffix, while the String setters replace the text exactly as given. Visibility is changed
 * separately by the hide, show and privacy methods, as well as by the hideZero rule.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.util.NumberFormatUtil;

/**
 * 显示宾客和粉丝数量的通用View
 */
public class CusGuestAndFanCountView extends LinearLayout {
    private TextView guestCountView;
    private TextView fanCountView;

    public CusGuestAndFanCountView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_guest_and_fan_count_view, this);
        guestCountView = findViewById(R.id.guest_count);
        fanCountView = findViewById(R.id.fan_count);
    }


    public CusGuestAndFanCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CusGuestAndFanCountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void hideFanCount() {
        fanCountView.setVisibility(GONE);
    }
    public void hideGuestCount() {
        guestCountView.setVisibility(GONE);
    }

    /**
     * Hides the view only when count is 0 and hideZero is true; with hideZero false a zero is
     * still shown as formatted text, and any non-zero count makes the view visible again.
     */
    public void setFanCountText(int count, boolean hideZero) {
        fanCountView.setText(NumberFormatUtil.formatCount(count) + "粉");
        fanCountView.setVisibility(count == 0 && hideZero ? GONE : VISIBLE);
    }

    public void setGuestCountText(int count, boolean hideZero) {
        guestCountView.setText(NumberFormatUtil.formatCount(count) + "宾");
        guestCountView.setVisibility(count == 0 && hideZero ? GONE : VISIBLE);
    }


    /**
     * Undoes earlier hideFanCount, hideGuestCount or hideZero calls without changing either text.
     */
    public void showAllCounts() {
        guestCountView.setVisibility(VISIBLE);
        fanCountView.setVisibility(VISIBLE);
    }

    /**
     * Passes hideZero as false, so this always leaves the fan count visible, even for 0.
     */
    public void setFanCount(int fanCount) {
        setFanCountText(fanCount, false);
    }

    /**
     * Sets the text only and keeps whatever visibility the view already has.
     */
    public void setFanStr(String fanStr) {
        fanCountView.setText(fanStr);
    }

    public void setGuestCount(int guestCount) {
        setGuestCountText(guestCount, false);
    }

    public void setGuestStr(String guestStr) {
        guestCountView.setText(guestStr);
    }

    /**
     * Only the value 3 hides the guest count; any other value shows it, which also undoes an
     * earlier hideGuestCount.
     */
    public void setHomePirvacy(int homePrivacy) {
        if (homePrivacy == 3) {
            guestCountView.setVisibility(GONE);
        } else {
            guestCountView.setVisibility(VISIBLE);
        }
    }
}
