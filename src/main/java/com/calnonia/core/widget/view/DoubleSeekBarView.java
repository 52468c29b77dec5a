/*
 * A horizontal range bar drawn by hand from two percentages. onTouchEvent turns a touch position
 * into a percent, picks a pointer on the first touch and moves it, then redraws and tells the
 * listener. Both drawing and touch use the same mapping, with the radius (half the height) inset
 * on each side.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two pointers (a range from "pre" to "aft", in percent); in single mode only the
 * first pointer moves. The listener hears every move.
 */
public class DoubleSeekBarView extends View {

    public static final int MODE_DOUBLE = 0;
    public static final int MODE_SINGLE = 1;

    public interface OnPointerChangeListener {
        void onPointerChange(DoubleSeekBarView seekBar, int prePointerPercent, int afterPointerPercent);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPointerChangeListener listener;
    private int mode = MODE_DOUBLE;
    /**
     * Held within 0..prePercent..aftPercent..100 in double mode by onTouchEvent; single mode moves
     * only this one.
     */
    private int prePercent = 0;
    private int aftPercent = 100;
    private boolean movingPre;

    public DoubleSeekBarView(Context context) {
        super(context);
    }

    public DoubleSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPointerChangeListener(OnPointerChangeListener listener) {
        this.listener = listener;
    }

    public int getPreOil() {
        return prePercent;
    }

    public int getAftOil() {
        return aftPercent;
    }

    public int getMode() {
        return mode;
    }

    public void setSeekBarMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    private float radius() {
        return getHeight() / 2f;
    }

    private float xOf(int percent) {
        float r = radius();
        // For example, with width 300 and height 40, r is 20, so 50% maps to 20 + 260 × 0.5 = 150.
        return r + (getWidth() - 2 * r) * percent / 100f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(r / 3f);
        paint.setColor(Color.parseColor("#e5e5e5"));
        canvas.drawLine(r, cy, getWidth() - r, cy, paint);
        paint.setColor(Color.parseColor("#6a70f8"));
        float start = mode == MODE_SINGLE ? r : xOf(prePercent);
        float end = mode == MODE_SINGLE ? xOf(prePercent) : xOf(aftPercent);
        canvas.drawLine(start, cy, end, cy, paint);
        canvas.drawCircle(xOf(prePercent), cy, r * 0.8f, paint);
        if (mode != MODE_SINGLE) {
            canvas.drawCircle(xOf(aftPercent), cy, r * 0.8f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float r = radius();
        // This is the inverse of xOf, with the divisor kept at least 1 for zero or tiny widths.
        // For example, x = 150 on the 300 × 40 bar gives (150 - 20) × 100 / 260 = 50.
        int percent = (int) ((event.getX() - r) * 100 / Math.max(1f, getWidth() - 2 * r));
        percent = Math.max(0, Math.min(100, percent));
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The pointer is chosen only on the first touch and kept for the rest of the gesture.
            // Ties go to the pre pointer.
            movingPre = mode == MODE_SINGLE || Math.abs(percent - prePercent) <= Math.abs(percent - aftPercent);
        }
        if (movingPre) {
            // In double mode, a pointer stops at the other one instead of crossing it.
            prePercent = mode == MODE_SINGLE ? percent : Math.min(percent, aftPercent);
        } else {
            aftPercent = Math.max(percent, prePercent);
        }
        invalidate();
        if (listener != null) {
            listener.onPointerChange(this, prePercent, aftPercent);
        }
        // Returning true keeps the move events of this gesture coming to this view.
        return true;
    }
}
