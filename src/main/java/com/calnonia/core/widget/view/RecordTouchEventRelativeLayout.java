package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Root layout that remembers where the screen was last touched, so that a long-press menu opened
 * later can be placed at the finger (getRawX/getRawY).
 */
public class RecordTouchEventRelativeLayout extends RelativeLayout {

    private static float rawX;
    private static float rawY;

    public RecordTouchEventRelativeLayout(Context context) {
        super(context);
    }

    public RecordTouchEventRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordTouchEventRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        rawX = ev.getRawX();
        rawY = ev.getRawY();
        return super.dispatchTouchEvent(ev);
    }

    /** Screen x of the last touch in any such layout. */
    public static float getRawX() {
        return rawX;
    }

    /** Screen y of the last touch in any such layout. */
    public static float getRawY() {
        return rawY;
    }
}
