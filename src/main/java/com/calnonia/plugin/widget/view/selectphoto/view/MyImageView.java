package com.calnonia.plugin.widget.view.selectphoto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A picture cell that reports its measured size (so pictures can be decoded at it) and can be
 * given a fixed size (realMovieWidth / realMovieHeight, for a single picture or video cover).
 */
public class MyImageView extends ImageView {

    public interface OnMeasureListener {
        default void onMeasure(int width, int height) {
        }

        default void onMeasured(int width, int height) {
        }
    }

    private OnMeasureListener onMeasureListener;
    private int realMovieWidth;
    private int realMovieHeight;

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
        this.onMeasureListener = onMeasureListener;
    }

    /** A fixed width in pixels; 0 lets the layout decide. */
    public void setRealMovieWidth(int realMovieWidth) {
        this.realMovieWidth = realMovieWidth;
    }

    public void setRealMovieHeight(int realMovieHeight) {
        this.realMovieHeight = realMovieHeight;
    }

    /** The width the view has, or will have once laid out with its fixed size. */
    public int getWidgetWidth() {
        return realMovieWidth > 0 ? realMovieWidth : getMeasuredWidth();
    }

    public int getWidgetHeight() {
        return realMovieHeight > 0 ? realMovieHeight : getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (realMovieWidth > 0 && realMovieHeight > 0) {
            setMeasuredDimension(realMovieWidth, realMovieHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        if (onMeasureListener != null) {
            onMeasureListener.onMeasure(getMeasuredWidth(), getMeasuredHeight());
            onMeasureListener.onMeasured(getMeasuredWidth(), getMeasuredHeight());
        }
    }
}
