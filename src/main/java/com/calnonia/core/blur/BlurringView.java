package com.calnonia.core.blur;

import android.content.Context;
import android.util.AttributeSet;

import android.view.View;

public class BlurringView extends View {

    public BlurringView(Context context) {
        super(context);
    }

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
