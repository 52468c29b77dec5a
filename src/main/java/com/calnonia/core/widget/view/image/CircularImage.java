/*
 * Draws the image clipped to the largest circle centred in the view, then strokes an optional ring
 * just inside that circle. onDraw computes the circle from the current size each time, so no size
 * bookkeeping is needed. The two setters only store a value and invalidate, and the next onDraw
 * reads both fields.
 */
package com.calnonia.core.widget.view.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image cut to a circle, with an optional border ring (width 0: none).
 */
public class CircularImage extends ImageView {

    /**
     * Reused on every draw and rebuilt from the current size, so a size change needs no extra
     * handling.
     */
    private final Path clipPath = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth = 0;
    private int borderColor = Color.WHITE;

    /**
     * Every constructor ends in init, so the crop scale type and the stroke style hold however the
     * view is created.
     */
    public CircularImage(Context context) {
        super(context);
        init();
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // CENTER_CROP fills the whole square bounds, so the circular clip never leaves empty
        // margins inside the circle.
        setScaleType(ScaleType.CENTER_CROP);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side: a 100x60 view gives cx 50, cy 30 and radius 30, so
        // the circle touches the top and bottom edges only.
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        // save and restore keep the clip to the image alone; the ring is drawn after restore and
        // is not cut by it.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
        if (borderWidth > 0) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            // A stroke is centred on its path, so the radius is pulled in by half the width: width
            // 4 on radius 30 draws at 28, and the outer edge meets the clip circle at 30.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
