package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.RelativeLayout;

public class TouchBlockableRelativeLayout extends RelativeLayout {

    public TouchBlockableRelativeLayout(Context context) {
        super(context);
    }

    public TouchBlockableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
