/*
 * Draws a pill-shaped progress bar from BaseProView's progress. It first draws a full-width
 * background, then a bar of the same height whose width is the progress percentage of the view.
 * The text that BaseProView keeps is not drawn by this view.
 */
package com.calnonia.plugin.widget.view.progressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

/** A horizontal progress bar with rounded ends. */
public class LineProView extends BaseProView {

    private final RectF rect = new RectF();

    public LineProView(Context context) {
        super(context);
    }

    public LineProView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineProView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stores the size for onDraw and for BaseProView's baseline calculation; both are 0 until the
     * first layout.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A corner radius of half the height makes both ends fully round.
        float radius = viewHeight / 2f;
        paint.setColor(backgroundColor);
        rect.set(0, 0, viewWidth, viewHeight);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // At 0% nothing is drawn over the background.
        if (progress > 0) {
            paint.setColor(progressColor);
            // The width scales linearly with progress; a 300px view at 40 is filled to 120px.
            rect.set(0, 0, viewWidth * progress / 100f, viewHeight);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
