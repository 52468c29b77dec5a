package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.TextView;

public class EnhancedSingleLine extends TextView {

    public EnhancedSingleLine(Context context) {
        super(context);
    }

    public EnhancedSingleLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
