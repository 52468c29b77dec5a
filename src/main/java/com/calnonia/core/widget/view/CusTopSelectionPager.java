package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.LinearLayout;

public class CusTopSelectionPager extends LinearLayout {

    public CusTopSelectionPager(Context context) {
        super(context);
    }

    public CusTopSelectionPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
