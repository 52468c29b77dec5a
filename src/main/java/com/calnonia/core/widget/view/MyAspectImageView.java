package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.ImageView;

public class MyAspectImageView extends ImageView {

    public MyAspectImageView(Context context) {
        super(context);
    }

    public MyAspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
