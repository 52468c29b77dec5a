/*
 * A fixed footer row with a spinner and a label, built in code, centred horizontally.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Footer row of a list while more items load: a small spinner and "加载中...".
 */
public class LoadingFooterView extends LinearLayout {

    /**
     * Passes a null AttributeSet so both constructors share the same setup.
     */
    public LoadingFooterView(Context context) {
        this(context, null);
    }

    public LoadingFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 48dp in px, truncated. For example, at density 3 this is 144 px and the spinner is 72 ×
        // 72.
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        setMinimumHeight(height);
        ProgressBar progress = new ProgressBar(context);
        addView(progress, new LayoutParams(height / 2, height / 2));
        TextView text = new TextView(context);
        text.setText("加载中...");
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        addView(text);
    }
}
