package com.calnonia.core.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

/**
 * Unread badge with a white ring around it, for badges over logos.
 */
public class CusRedPointViewWithStroke extends CusRedPointView {

    public CusRedPointViewWithStroke(Context context) {
        super(context);
    }

    public CusRedPointViewWithStroke(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCount(int count, int mode) {
        super.setCount(count, mode);
        if (getBackground() instanceof GradientDrawable) {
            int stroke = (int) (getResources().getDisplayMetrics().density + 0.5f);
            ((GradientDrawable) getBackground()).setStroke(stroke, Color.WHITE);
        }
    }
}
