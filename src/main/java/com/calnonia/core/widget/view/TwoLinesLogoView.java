/*
 * Lays out up to sixteen image logos in horizontal rows of eight inside a vertical LinearLayout,
 * each loaded from its string through ImageLoader2, and can add a "···" button after the last
 * logo. setLogoList rebuilds every row from scratch, getting rows from newRow and logo views from
 * makeView. The flags for clicks and the button are read only during that rebuild, so they must be
 * set before calling it; only setAutoCenterChildren also changes rows already shown.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.util.ImageLoader2;

import java.util.ArrayList;

/**
 * Logos of people in at most two rows, with an optional "more" button at the end. The logos are
 * views of the given class (CircularImage, ...), 32dp each.
 */
public class TwoLinesLogoView extends LinearLayout {

    /**
     * Logos per row; two rows cap a list at 16 logos.
     */
    private static final int PER_LINE = 8;

    private boolean allowClick = true;
    private boolean autoCenterChildren;
    private boolean needRightButton = true;
    private boolean rightButtonAlwaysShow;

    public TwoLinesLogoView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public TwoLinesLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAllowClick(boolean allowClick) {
        this.allowClick = allowClick;
    }

    public void setAutoCenterChildren(boolean autoCenterChildren) {
        this.autoCenterChildren = autoCenterChildren;
        // Re-applies gravity to rows already built, while newRow reads the field for rows made
        // later.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof LinearLayout) {
                ((LinearLayout) getChildAt(i)).setGravity(autoCenterChildren ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT);
            }
        }
    }

    public void setNeedRightButton(boolean needRightButton) {
        this.needRightButton = needRightButton;
    }

    public void setIsRightButtonAlwaysShow(boolean always) {
        this.rightButtonAlwaysShow = always;
    }

    /**
     * Shows the logos (two rows at most); names are shown as content descriptions. A click on a
     * logo gives its index as the view's tag to logoClickListener; the "more" button calls
     * rightButtonListener.
     */
    public void setLogoList(ArrayList<String> logos, ArrayList<String> names, Class<? extends ImageView> viewClass,
                            OnClickListener logoClickListener, OnClickListener rightButtonListener) {
        removeAllViews();
        // 32dp in pixels, truncated; at density 2 this is 64px with an 8px margin, so each logo
        // takes 80px of its row.
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        int margin = size / 8;
        int count = logos == null ? 0 : logos.size();
        int shown = Math.min(count, PER_LINE * 2);
        // 20 logos give shown 16 and a button; forcing it shows it with any count, and
        // needRightButton false hides it in every case.
        boolean showMore = needRightButton && (rightButtonAlwaysShow || count > shown);
        LinearLayout row = null;
        for (int i = 0; i < shown; i++) {
            if (i % PER_LINE == 0) {
                row = newRow();
            }
            ImageView logo = makeView(viewClass);
            // The Integer index tag lets one shared click listener tell which logo was pressed.
            logo.setTag(i);
            if (names != null && i < names.size()) {
                logo.setContentDescription(names.get(i));
            }
            ImageLoader2.getInstance().loadImage(getContext(), logo, logos.get(i));
            if (allowClick && logoClickListener != null) {
                logo.setOnClickListener(logoClickListener);
            }
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(logo, params);
        }
        if (showMore) {
            // With no logos shown (null or empty list and the button forced), the button gets a
            // row of its own.
            if (row == null) {
                row = newRow();
            }
            TextView more = new TextView(getContext());
            more.setText("···");
            more.setGravity(Gravity.CENTER);
            if (rightButtonListener != null) {
                more.setOnClickListener(rightButtonListener);
            }
            // The button goes at the end of the last row, so with 16 logos it becomes that row's
            // ninth item, sized like a logo but without margins.
            row.addView(more, new LayoutParams(size, size));
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(autoCenterChildren ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    /**
     * Uses the class's public (Context) constructor; a null class or any reflection failure falls
     * back to a plain ImageView.
     */
    private ImageView makeView(Class<? extends ImageView> viewClass) {
        if (viewClass != null) {
            try {
                return viewClass.getConstructor(Context.class).newInstance(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ImageView(getContext());
    }
}
