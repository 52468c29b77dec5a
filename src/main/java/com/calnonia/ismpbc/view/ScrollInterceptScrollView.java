/*
 * Scroll view that takes a touch away from its children once the finger has moved vertically past
 * the system touch slop.
 */
package com.calnonia.ismpbc.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class ScrollInterceptScrollView extends ScrollView {

    /**
     * Distance in pixels, scaled for the device, that a touch must move before it counts as a
     * drag.
     */
    private int touchSlop;
    private int lastY;

    public ScrollInterceptScrollView(Context context) {
        this(context, null);
    }

    public ScrollInterceptScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollInterceptScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScrollInterceptScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                ev.getRawX();
                // Screen coordinates are used so the stored value does not shift as the content
                // scrolls under the finger.
                lastY=(int)ev.getRawY();

                break;

            case MotionEvent.ACTION_MOVE:
                // Example: with a slop of 8, a down at raw Y 500 and a move to 509 gives 9, so the
                // gesture is intercepted and this view scrolls; a move to 507 gives 7 and falls
                // through to the default check.
                int yDiff= Math.abs(((int)ev.getRawY())-lastY);
                if(yDiff>touchSlop){
                    return true;
                }
        }


        // Down events and smaller moves still go through ScrollView's own intercept logic.
        return super.onInterceptTouchEvent(ev);
    }
}
