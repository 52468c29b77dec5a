package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.ImageView;

public class SleepableImageView extends ImageView {

    public SleepableImageView(Context context) {
        super(context);
    }

    public SleepableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
