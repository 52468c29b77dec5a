package com.calnonia.core.widget.previewphoto.view;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
