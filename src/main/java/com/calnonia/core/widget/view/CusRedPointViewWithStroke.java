package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.TextView;

public class CusRedPointViewWithStroke extends TextView {

    public CusRedPointViewWithStroke(Context context) {
        super(context);
    }

    public CusRedPointViewWithStroke(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
