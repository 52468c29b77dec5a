/*
 * Shows a formatted count in a text view whose size shrinks as the count gets longer, with an
 * optional description line; the title view is hidden when the view is built.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.util.StringUtil;

public class CusPersonStatNumberView extends LinearLayout {

    private TextView numberView;
    private TextView titleView;
    private TextView descView;

    public CusPersonStatNumberView(Context context) {
        super(context);
        initViews();
    }

    public CusPersonStatNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CusPersonStatNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_cus_comment_stat_number, this);
        numberView = findViewById(R.id.number);
        titleView = findViewById(R.id.title);
        // Hidden at creation and not touched again in this class.
        titleView.setVisibility(GONE);
        descView = findViewById(R.id.desc);
    }

    /**
     * Sets the number first, then the description; desc goes straight to setText.
     */
    public void setDataWithDesc(int number, String desc) {
        setData(number);
        descView.setText(desc);
    }

    public void setData(int number) {
        // Negative numbers show as an empty string and keep the 34dp size.
        String string = number >= 0 ? StringUtil.formatNumber(number) : "";
        // Shrink the text as the formatted number gets longer
        int size = 34;
        int length = string.length();
        // Sizes by formatted length: up to 4 characters stay 34dp, 5 gives 27, 6 gives 23, 7 gives
        // 20 and 8 gives 17; longer strings match no branch and keep 34.
        if (length > 4) {
            if (length <= 5) {
                size = 27;
            } else if (length <= 6) {
                size = 23;
            } else if (length <= 7) {
                size = 20;
            } else if (length <= 8) {
                size = 17;
            }
        }
        // The unit is dip, so the size does not follow the user's font scale.
        numberView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        numberView.setText(string);
    }
}
