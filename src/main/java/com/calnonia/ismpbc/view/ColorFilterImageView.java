/*
 * Draws an image clipped to a rounded rectangle the size of the view, and tints it grey while a
 * finger is down on it.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image with rounded corners that darkens while pressed.
 */
public class ColorFilterImageView extends AppCompatImageView {

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    /**
     * Radius in pixels. It is 0 until setCornerRadius is called, and while it is 0 onDraw skips
     * the clip and the corners stay square.
     */
    private float cornerRadius;

    public ColorFilterImageView(Context context) {
        super(context);
    }

    public ColorFilterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Radius in dp.
    public void setCornerRadius(int radiusDp) {
        // For example, 8 dp at a density of 3 gives 24 px.
        this.cornerRadius = radiusDp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // MULTIPLY with grey darkens every pixel, and UP or CANCEL ends the press and
                // removes it. The event still goes to the ImageView handling below, and that
                // result decides whether the view keeps receiving the gesture.
                setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                clearColorFilter();
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadius > 0) {
            clipPath.reset();
            // The path is rebuilt on every draw so it follows the view's current size.
            rect.set(0, 0, getWidth(), getHeight());
            clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }
}
