package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.ImageView;

public class MySVGAImageView extends ImageView {

    public MySVGAImageView(Context context) {
        super(context);
    }

    public MySVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
