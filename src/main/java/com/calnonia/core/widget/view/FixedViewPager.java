/*
 * ViewPager that, on every intercept check, asks its ancestor not to intercept, skipping a direct
 * InterceptAllWhenOnSwipeLayout parent to reach the grandparent. It claims all events while the
 * long-click flag is set. On the first page, before its own drag starts, it declines to intercept
 * rightward moves.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * 兼容矫正滑动事件处理
 */
public class FixedViewPager extends ViewPager {
    public FixedViewPager(Context context) {
        super(context);
    }

    private boolean longClicked = false;

    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Reads ViewPager's private drag flag, last x and active pointer id by reflection. It is true
     * only on the first page, outside a drag, when the move's x exceeds the last x. Any exception
     * is logged and counts as false.
     */
    private boolean shouldInterceptRightSwipe(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE &&
                getCurrentItem() == 0) {
            try {
                float x, lastX;
                int tempId;
                boolean temp;
                Class<?> c = Class.forName(ViewPager.class.getName());
                Field mIsBeingDraggedField = c.getDeclaredField("mIsBeingDragged");
                mIsBeingDraggedField.setAccessible(true);
                temp = (boolean) (mIsBeingDraggedField.get(this));
                mIsBeingDraggedField.setAccessible(false);
                if (temp) {
                    return false;
                }
                Field mLastMotionXField = c.getDeclaredField("mLastMotionX");
                mLastMotionXField.setAccessible(true);
                lastX = (float) (mLastMotionXField.get(this));
                mLastMotionXField.setAccessible(false);

                Field mActivePointerIdField = c.getDeclaredField("mActivePointerId");
                mActivePointerIdField.setAccessible(true);
                tempId = (int) (mActivePointerIdField.get(this));
                mActivePointerIdField.setAccessible(false);

                x = ev.getX(ev.findPointerIndex(tempId));

                if (x - lastX > 0) {
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        ViewParent v = this.getParent();
        if (v != null && v instanceof InterceptAllWhenOnSwipeLayout) {
            v = v.getParent();
        }
        if (v != null) {
            // The request is also passed further up the parent chain by ViewGroup.
            v.requestDisallowInterceptTouchEvent(true);
        }

        if (longClicked) {
            return true;
        }

        if (shouldInterceptRightSwipe(event)) {
            return false;
        }

        return super.onInterceptTouchEvent(event);
    }

    public void setLongClicked(boolean clicked) {
        longClicked = clicked;
    }
}
