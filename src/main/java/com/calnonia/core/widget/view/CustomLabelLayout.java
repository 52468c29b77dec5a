package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.LinearLayout;

public class CustomLabelLayout extends LinearLayout {

    public CustomLabelLayout(Context context) {
        super(context);
    }

    public CustomLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
