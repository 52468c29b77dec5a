/*
 * Shows one statistic as a large number with a title and a description, inflated from its layout
 * into this LinearLayout. Callers use bindData to fill all three, or setData to change only the
 * number; setData also picks the number's text size from the length of its formatted string.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.util.StringUtil;

public class CusCommentStatNumberView extends LinearLayout {
    private TextView numberView;
    /**
     * Protected so subclasses can change the title view after the base binding has run.
     */
    protected TextView titleView;
    private TextView descView;

    public CusCommentStatNumberView(Context context) {
        super(context);
        initViews();
    }

    public CusCommentStatNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CusCommentStatNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_comment_stat_number, this);
        numberView = root.findViewById(R.id.number);
        titleView = root.findViewById(R.id.title);
        descView = root.findViewById(R.id.desc);
    }

    public void bindData(int number, String title, String desc) {
        setData(number);
        titleView.setText(title);
        descView.setText(desc);
    }

    public void setData(int number) {
        String numberStr;
        // Negative numbers show as empty text, which keeps the default size of 34.
        if (number < 0) {
            numberStr = "";
        } else {
            numberStr = StringUtil.formatCount(number);
        }
        // longer numbers get a smaller text size
        int size = 34;
        int length = numberStr.length();
        // Sizes are in dip: a 5-character string gets 27, 6 gets 23, 7 gets 20 and 8 gets 17,
        // while 4 or fewer keep 34.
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
        numberView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        numberView.setText(numberStr);
    }
}
