/*
 * Frame layout that, while deciding interception, classifies each scroll step by its dominant
 * axis. It asks the ViewGroup mapped to that direction in directionViews to keep its children's
 * touches. It then still uses FrameLayout's default interception, ignoring the detector's result.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;

import com.calnonia.util.ToastUtil;

public class GestureDetectAndDispatchFrameLayout extends FrameLayout {

    private HashMap<Integer, ViewGroup> directionViews = new HashMap<>();

    private GestureDetector gestureDetector;

    public GestureDetectAndDispatchFrameLayout(Context context) {
        super(context);

        initGestureDetector();
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are previous minus current position, so a negative X
                // means the finger moved right. The codes are 0 right, 1 down, 2 left and 3 up.
                // The strict comparisons let at most one branch match; equal magnitudes such as -5
                // and 5 leave -1, while -12 and 5 give 0.
                int direction = -1;
                if (distanceX < 0 && Math.abs(distanceX) > Math.abs(distanceY)) {
                    // 右滑
                    direction = 0;
                }
                if (distanceX > 0 && Math.abs(distanceX) > Math.abs(distanceY)) {
                    // 左滑
                    direction = 2;
                }
                if (distanceY < 0 && Math.abs(distanceY) > Math.abs(distanceX)) {
                    // 滑到下
                    direction = 1;
                }
                if (distanceY > 0 && Math.abs(distanceY) > Math.abs(distanceX)) {
                    // 滑到上
                    direction = 3;
                }
                if (direction == -1) {
                    // 不处理
                    return false;
                }

                // A direction with no entry does nothing; a mapped group gets the disallow request
                // and a toast showing the code.
                ViewGroup p = directionViews.get(direction);

                if (p != null) {
                    p.requestDisallowInterceptTouchEvent(true);

                    ToastUtil.show("D - " + direction);
                    return true;
                }

                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Fed every event that reaches interception; once a child disallows interception, the
        // detector stops receiving that gesture's events.
        gestureDetector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    public GestureDetectAndDispatchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initGestureDetector();
    }

    public GestureDetectAndDispatchFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initGestureDetector();
    }
}
