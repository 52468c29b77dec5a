package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.LinearLayout;

public class PriorityViewLinearLayout extends LinearLayout {

    public PriorityViewLinearLayout(Context context) {
        super(context);
    }

    public PriorityViewLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
