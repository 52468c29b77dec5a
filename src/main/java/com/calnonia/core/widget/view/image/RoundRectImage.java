package com.calnonia.core.widget.view.image;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.ImageView;

public class RoundRectImage extends ImageView {

    public RoundRectImage(Context context) {
        super(context);
    }

    public RoundRectImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
