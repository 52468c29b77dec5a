package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.TextView;

public class FixedMarqueeView extends TextView {

    public FixedMarqueeView(Context context) {
        super(context);
    }

    public FixedMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
