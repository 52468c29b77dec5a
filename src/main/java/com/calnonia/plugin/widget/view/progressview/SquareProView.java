/*
 * Base for progress views that measure themselves as squares and draw a horizontally centred
 * title; subclasses supply the rest of the drawing.
 */
package com.calnonia.plugin.widget.view.progressview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public abstract  class SquareProView extends BaseProView {

    /**
     * Default side in dp, used on any axis whose measure spec is not EXACTLY, such as a
     * wrap-content parent.
     */
    protected int baseSize = 100;
    public SquareProView(Context context) {
        super(context);
    }

    /**
     * Centres the title by subtracting half the measured text width from half the view width; the
     * vertical position comes from the paint's baseline helper.
     */
    protected void drawTitle(Canvas canvas) {
        String v = text;
        canvas.drawText(text, viewWidth / 2 - getTextRect(v).width() / 2, getTextBaseline(textPaint), textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = dp2px(baseSize);
        viewHeight = dp2px(baseSize);
        // For example, exact specs of 300 by 200 pixels give a 200 by 200 view, while non-exact
        // specs leave the 100 dp default on both sides.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        }
        // keep the view square: both sides take the smaller size
        if (viewWidth > viewHeight) {
            viewWidth = viewHeight;
        } else {
            viewHeight = viewWidth;
        }
        setMeasuredDimension(viewWidth, viewHeight);
    }

    public SquareProView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareProView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
