package com.calnonia.core.widget.view.image;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.ImageView;

public class CircleImg extends ImageView {

    public CircleImg(Context context) {
        super(context);
    }

    public CircleImg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
