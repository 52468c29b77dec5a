package com.calnonia.core.widget.view.image;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round logo of the contact lists (a CircularImage).
 */
public class CircleImg extends CircularImage {

    public CircleImg(Context context) {
        super(context);
    }

    public CircleImg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
