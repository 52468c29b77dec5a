/*
 * Root layout for popup content that remembers where the last touch happened in screen
 * coordinates. A long click reports that point to the callback, and a click forwards to the
 * callback. The coordinates are recorded in onTouchEvent before the click handling runs.
 */
package com.calnonia.core.widget.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.calnonia.util.RecyclerViewUtil;

public class CusPopupWindowRootRelativeLayout extends RelativeLayout {
    private float rawX;
    private float rawY;
    private PopupWindowCallback callback;

    public CusPopupWindowRootRelativeLayout(Context context) {
        super(context);
        setupListeners();
    }

    public CusPopupWindowRootRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupListeners();
    }

    public CusPopupWindowRootRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupListeners();
    }

    private void setupListeners() {
        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Stops ancestor views from intercepting the rest of this gesture once the long
                // press fires.
                requestDisallowInterceptTouchEvent(true);
                if (callback != null) {
                    // screen coordinates of the touch, shifted by the activity's top offset
                    callback.onLongClick((int) rawX, (int) rawY - RecyclerViewUtil.getStatusBarHeight((Activity) getContext()));
                }
                // Consuming the long press means no click callback follows when the finger lifts.
                return true;
            }
        });

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClick();
                }
            }
        });
    }

    /**
     * Coordinates are stored before calling super, because super dispatches the click and
     * long-click listeners that read them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY();

        return super.onTouchEvent(event);
    }

    public void setCallback(PopupWindowCallback callback) {
        this.callback = callback;
    }
}
