/*
 * A ScrollView that, while setScroll(true) is in effect, asks its parent not to intercept each
 * touch event it dispatches, so the parent leaves those gestures to this view.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CusScrollView extends ScrollView {
    private boolean disallowIntercept = false;

    public CusScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (disallowIntercept) {
            // Runs for every dispatched event, not only the first one of a gesture, so the request
            // is re-asserted throughout the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setScroll(boolean bScroll) {
        disallowIntercept = bScroll;
    }

    public CusScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
