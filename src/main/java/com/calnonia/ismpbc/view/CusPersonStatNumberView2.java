/*
 * Displays a single formatted count whose text size shrinks with its length, using the same sizing
 * rule as CusPersonStatNumberView but with no title or description handling.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.util.StringUtil;

public class CusPersonStatNumberView2 extends LinearLayout {

    private TextView numberView;

    public CusPersonStatNumberView2(Context context) {
        super(context);
        initViews();
    }

    public CusPersonStatNumberView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CusPersonStatNumberView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_cus_comment_stat_number2, this);
        numberView = findViewById(R.id.number);
        TextView descView = findViewById(R.id.desc);
    }

    public void setData(int number) {
        // Negative input becomes an empty string, so the view shows nothing at 34dp.
        String string = number >= 0 ? StringUtil.formatNumber(number) : "";
        // Shrink the text as the formatted number gets longer
        int size = 34;
        int length = string.length();
        // Length 5 gives 27dp, 6 gives 23, 7 gives 20 and 8 gives 17; lengths up to 4 and beyond 8
        // keep 34.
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
        // Set in dip, so the user's font scale does not change it.
        numberView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        numberView.setText(string);
    }
}
