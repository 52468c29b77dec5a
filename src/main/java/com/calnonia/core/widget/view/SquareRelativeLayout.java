/*
 * Measures itself from the space its parent offers, forces its height to its width times a ratio,
 * then lets RelativeLayout lay out the children within that exact size. The ratio and a fit-inside
 * flag come from XML attributes when they are present. Otherwise they stay 1 and false, which
 * gives a square as wide as allowed.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import app.res.StyleableRes;

public class SquareRelativeLayout extends RelativeLayout {

    /**
     * Height divided by width; the default of 1 gives a square.
     */
    private float ratio = 1;
    /**
     * When true, the width is capped at the offered height before the ratio is applied.
     */
    private boolean fitInside = false;

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }

    public SquareRelativeLayout(Context context) {
        super(context);
        readAttributes(context, null, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Instances built in code have no attributes, so the defaults stay.
        if (attrs == null) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.SquareRelativeLayoutRatio);
        ratio = a.getFloat(StyleableRes.SquareRelativeLayoutRatio_ratio, 1);
        fitInside = a.getBoolean(StyleableRes.SquareRelativeLayoutRatio_isFitInside, false);
        // Returns the TypedArray for reuse, so no reads may follow this call.
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 0 as the fallback, getDefaultSize yields the spec's size for EXACTLY and AT_MOST
        // and 0 for UNSPECIFIED, so an unbounded parent makes this view 0 by 0.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));

        int measureWidth = getMeasuredWidth();
        int measureHeight = getMeasuredHeight();
        if (fitInside) {
            measureWidth = Math.min(measureWidth, measureHeight);
        }

        // Both specs are EXACTLY, so the children see the forced size. For example, offered 300 by
        // 200 with fitInside and a ratio of 1.5, the width becomes 200 and the height (int)(200 *
        // 1.5) = 300.
        super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(measureWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int) (measureWidth * ratio),
                        View.MeasureSpec.EXACTLY));
    }
}
