package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.LinearLayout;

public class AbsCustomView extends LinearLayout {

    public AbsCustomView(Context context) {
        super(context);
    }

    public AbsCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
