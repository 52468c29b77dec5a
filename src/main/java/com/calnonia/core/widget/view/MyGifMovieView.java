package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.ImageView;

public class MyGifMovieView extends ImageView {

    public MyGifMovieView(Context context) {
        super(context);
    }

    public MyGifMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
