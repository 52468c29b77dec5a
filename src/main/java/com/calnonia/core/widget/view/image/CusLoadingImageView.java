package com.calnonia.core.widget.view.image;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.ImageView;

public class CusLoadingImageView extends ImageView {

    public CusLoadingImageView(Context context) {
        super(context);
    }

    public CusLoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
