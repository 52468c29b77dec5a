/*
 * Layout that watches each gesture for a downward fling and reports it through FlingCallback. A
 * gesture starting inside checkScrollView while that view can still scroll up is left entirely to
 * the children. Otherwise every event also goes to a GestureDetector, and the event that completes
 * a qualifying fling is consumed instead of dispatched.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import com.calnonia.util.RecyclerViewUtil;

public class FlingGestureCoverView extends RelativeLayout {

    private GestureDetector gestureDetector;

    private boolean intercepting = false;

    private View checkScrollView;
    private FlingCallback flingCallback;

    public FlingGestureCoverView(Context context) {
        super(context);

        initGestureDetector();
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                // A fling counts only with a vertical speed of at least 100 px/s and more than
                // 200px of downward raw travel, e.g. down at rawY 300 and lift at 520. Upward and
                // short flings return false, and the event is dispatched normally.
                if (Math.abs(velocityY) < 100) {
                    return false;
                }
                if (e2.getRawY() - e1.getRawY() > 200) {
                    if (flingCallback != null) {
                        flingCallback.onFlingDown();
                    }
                    return true;
                } else {
                    if (e1.getRawY() - e2.getRawY() > 200) {
                        return false;
                    }
                    return false;
                }
            }
        });
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 重置
            intercepting = true;
            // Expects a view set through setCheckCanScrollVerticalView; -1 asks whether it can
            // still scroll toward its top.
            if (ViewCompat.canScrollVertically(checkScrollView, -1)) {
                // 当前可以向上滚动

                if (RecyclerViewUtil.isInsideView(ev, checkScrollView)) {
                    // 在需要检测的滚动内容内滑动

                    intercepting = false;
                    return super.dispatchTouchEvent(ev);
                }
            }
        }

        if (intercepting) {
            // 处理本的手势滑动

            if (gestureDetector.onTouchEvent(ev)) {
                return  true;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    public void setCheckCanScrollVerticalView(View v) {
        this.checkScrollView = v;
    }

    public void setOnFlingCallback(FlingCallback callback) {
        this.flingCallback = callback;
    }

    public FlingGestureCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initGestureDetector();
    }

    public FlingGestureCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initGestureDetector();
    }

    public interface FlingCallback {
        void onFlingDown();
    }
}
