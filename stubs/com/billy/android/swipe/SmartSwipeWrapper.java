// Stand-in for SmartSwipe's SmartSwipeWrapper (com.billy.android.swipe; the library is not
// served): a FrameLayout around content that hands touches to its SwipeConsumers, and a nested
// scrolling parent whose accept/stop steps subclasses can follow through the helper hooks.
package com.billy.android.swipe;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

public class SmartSwipeWrapper extends FrameLayout {
    protected final List<SwipeConsumer> consumers = new ArrayList<>();
    private SwipeConsumer activeConsumer;

    public SmartSwipeWrapper(Context context) {
        super(context);
    }

    public SmartSwipeWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartSwipeWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SmartSwipeWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public <T extends SwipeConsumer> T addConsumer(T consumer) {
        if (consumer != null) {
            consumers.add(consumer);
            consumer.onAttachToWrapper(this);
        }
        return consumer;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        for (SwipeConsumer consumer : consumers) {
            if (consumer.onInterceptTouchEvent(ev)) {
                activeConsumer = consumer;
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (activeConsumer != null && activeConsumer.onTouchEvent(event)) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                activeConsumer = null;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    // ---- nested scrolling (NestedScrollingParent2 shape) ----

    public boolean onStartNestedScroll(View child, View target, int axes, int type) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0 || (axes & ViewCompat.SCROLL_AXIS_HORIZONTAL) != 0;
    }

    public void onNestedScrollAccepted(View child, View target, int axes, int type) {
        helperOnNestedScrollAccepted(child, target, axes, type);
    }

    public void onStopNestedScroll(View target, int type) {
        helperOnStopNestedScroll(target, type);
    }

    /**
     * Both nested scroll hooks have empty bodies in this stub, so scroll distances never reach a
     * SwipeConsumer. In the SmartSwipe library, a nested scroll can drive the wrapper's swipe
     * consumers.
     */
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
    }

    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
    }

    /** Called when a nested scroll is accepted; subclasses record it. */
    protected void helperOnNestedScrollAccepted(View child, View target, int axes, int type) {
    }

    /** Called when a nested scroll ends; subclasses clear their record. */
    protected void helperOnStopNestedScroll(View target, int type) {
    }
}
