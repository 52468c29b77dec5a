/*
 * Returning true from onTouch consumes every touch event delivered to the view it is set on.
 */
package com.calnonia.core.widget.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * 拦截某个view被点击的事件
 */
class EmptyTouchListener implements View.OnTouchListener{

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
