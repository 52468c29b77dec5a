/*
 * Clips an ImageView's drawing to a rounded rectangle of the set radius or to the oval that fills
 * the view. The setters only store their values and invalidate, and onDraw rebuilds the clip path
 * from the current size on every pass. When there is no radius and no oval, drawing passes
 * straight to ImageView.
 */
package com.calnonia.core.widget.view.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image with rounded corners of a radius (px), or cut to an oval.
 */
public class RoundedImageView extends ImageView {

    /**
     * Rebuilt in each onDraw from the current width and height, so no size bookkeeping is kept.
     */
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private float cornerRadius;
    private boolean oval;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A radius of 0 or less turns rounding off unless oval is set.
     */
    public void setCornerRadius(float radius) {
        this.cornerRadius = radius;
        invalidate();
    }

    /** The corner radius, px, and whether to cut the image to an oval instead. */
    public void setCornerRadius(int radius, boolean oval) {
        // The int radius is widened to the float field, so both setters share one value.
        this.cornerRadius = radius;
        this.oval = oval;
        invalidate();
    }

    /**
     * oval wins over cornerRadius in onDraw whenever it is true.
     */
    public void setOval(boolean oval) {
        this.oval = oval;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Plain drawing when there is nothing to round, which skips building a path and clipping.
        if (cornerRadius <= 0 && !oval) {
            super.onDraw(canvas);
            return;
        }
        path.reset();
        rect.set(0, 0, getWidth(), getHeight());
        if (oval) {
            path.addOval(rect, Path.Direction.CW);
        } else {
            // The same radius is used on both axes for every corner; a radius larger than half a
            // side is left to Path to handle.
            path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        }
        // save and restore limit the clip to this view's own drawing.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
