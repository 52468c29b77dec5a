package com.calnonia.core.widget.view.image;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.ImageView;

public class RoundedImageView extends ImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
