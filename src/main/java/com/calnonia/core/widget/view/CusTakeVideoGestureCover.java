package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.FrameLayout;

public class CusTakeVideoGestureCover extends FrameLayout {

    public CusTakeVideoGestureCover(Context context) {
        super(context);
    }

    public CusTakeVideoGestureCover(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
