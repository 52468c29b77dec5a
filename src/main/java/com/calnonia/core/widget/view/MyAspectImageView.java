package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image whose height follows its width in a given ratio (width : height).
 */
public class MyAspectImageView extends ImageView {

    private float ratioWidth;
    private float ratioHeight;

    public MyAspectImageView(Context context) {
        super(context);
    }

    public MyAspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The proportion width : height; 0 for either keeps the normal measuring. */
    public void setAspectRatio(float width, float height) {
        this.ratioWidth = width;
        this.ratioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratioWidth > 0 && ratioHeight > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, (int) (width * ratioHeight / ratioWidth));
        }
    }
}
