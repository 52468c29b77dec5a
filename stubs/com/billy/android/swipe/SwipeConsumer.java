// Stand-in for SmartSwipe's SwipeConsumer (com.billy.android.swipe; the library is not served): what
// a SmartSwipeWrapper does with a swipe. This one slides the wrapped content along the enabled
// direction from an edge and, past half the width, reports the swipe as opened to its listeners.
package com.billy.android.swipe;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import listener.SwipeListener;

public class SwipeConsumer {
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = 1 << 1;
    public static final int DIRECTION_TOP = 1 << 2;
    public static final int DIRECTION_BOTTOM = 1 << 3;

    protected int edgeSize;
    protected boolean edgeAffinity;
    protected boolean disableSwipeOnSettling;
    protected float relativeMoveFactor = 0.5f;
    protected int enabledDirections;
    protected final List<SwipeListener> listeners = new ArrayList<>();
    private SmartSwipeWrapper wrapper;
    private float downX;
    private boolean swiping;

    public SwipeConsumer setEdgeSize(int edgeSize) {
        this.edgeSize = edgeSize;
        return this;
    }

    public SwipeConsumer setEdgeAffinity(boolean edgeAffinity) {
        this.edgeAffinity = edgeAffinity;
        return this;
    }

    public SwipeConsumer setDisableSwipeOnSettling(boolean disable) {
        this.disableSwipeOnSettling = disable;
        return this;
    }

    public SwipeConsumer setRelativeMoveFactor(float factor) {
        this.relativeMoveFactor = factor;
        return this;
    }

    public SwipeConsumer enableDirection(int direction) {
        enabledDirections |= direction;
        return this;
    }

    public SwipeConsumer addListener(SwipeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        return this;
    }

    void onAttachToWrapper(SmartSwipeWrapper wrapper) {
        this.wrapper = wrapper;
    }

    private View content() {
        return wrapper == null || wrapper.getChildCount() == 0 ? null : wrapper.getChildAt(0);
    }

    boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only a swipe from the left edge is handled in this stub, whatever other directions are
        // enabled, unlike SmartSwipe, which swipes in every enabled direction.
        if ((enabledDirections & DIRECTION_LEFT) == 0) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            // Edge affinity, settling and the relative move factor set above are never read in
            // this stub, while SmartSwipe uses them to shape how a swipe starts and moves.
            swiping = edgeSize <= 0 || downX <= edgeSize;
            return false;
        }
        return swiping && ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getX() - downX > 8;
    }

    boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (!swiping || content == null) {
            return false;
        }
        float distance = Math.max(0, ev.getX() - downX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(distance);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                // The content jumps straight back to its place in this stub, where SmartSwipe lets
                // it settle with an animation.
                content.setTranslationX(0);
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && distance > wrapper.getWidth() / 2f) {
                    for (SwipeListener listener : new ArrayList<>(listeners)) {
                        listener.onSwipeOpened(wrapper, this, DIRECTION_LEFT);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
