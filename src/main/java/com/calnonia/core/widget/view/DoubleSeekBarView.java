package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import android.view.View;

public class DoubleSeekBarView extends View {

    public DoubleSeekBarView(Context context) {
        super(context);
    }

    public DoubleSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
