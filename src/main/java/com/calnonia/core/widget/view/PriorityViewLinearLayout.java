/*
 * Routes each touch gesture by where its down event lands. If the down falls on the first
 * registered priority view that contains it, the whole gesture is replayed to that pair's handler
 * in the handler's own coordinates. Otherwise, a down on a visible cover view is consumed, and any
 * other down takes the normal LinearLayout dispatch. The handler chosen on the down is held in
 * touchTarget until up or cancel, so later moves keep going to it even after the finger leaves the
 * priority view.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Layout that gives some views the first look at touches: a touch starting on a priority view
 * (the voice button while recording) goes to its handler view whatever lies above it, and a
 * touch starting on a visible cover view is swallowed.
 */
public class PriorityViewLinearLayout extends LinearLayout {

    /**
     * Pairs of {watched view, handler}, checked in insertion order, so the earliest added pair
     * wins when two watched views overlap.
     */
    private final ArrayList<View[]> priorityViews = new ArrayList<View[]>();
    private final ArrayList<View> coverViews = new ArrayList<View>();
    /**
     * Handler picked on the last down; while non-null, the gesture in progress bypasses normal
     * dispatch.
     */
    private View touchTarget;

    public PriorityViewLinearLayout(Context context) {
        super(context);
    }

    public PriorityViewLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Touches starting on view go to handler. */
    public void addPriorityView(View view, View handler) {
        priorityViews.add(new View[]{view, handler});
    }

    public void addCoverView(View cover) {
        coverViews.add(cover);
    }

    /**
     * Hit test in screen pixels, comparing the raw point with the view's global visible rect, so
     * it works for a view anywhere in the tree, not only a direct child; a view hidden itself or
     * through an ancestor never matches.
     */
    private static boolean contains(View view, MotionEvent ev) {
        if (view == null || view.getVisibility() != VISIBLE || !view.isShown()) {
            return false;
        }
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect.contains((int) ev.getRawX(), (int) ev.getRawY());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Reset on every down so a handler from a gesture that never got its up cannot capture
            // the new one.
            touchTarget = null;
            for (View[] pair : priorityViews) {
                if (contains(pair[0], ev)) {
                    touchTarget = pair[1];
                    break;
                }
            }
            if (touchTarget == null) {
                for (View cover : coverViews) {
                    if (contains(cover, ev)) {
                        // Returning true without calling super consumes the down, so no child of
                        // this layout receives it.
                        return true;
                    }
                }
            }
        }
        if (touchTarget != null) {
            int[] location = new int[2];
            touchTarget.getLocationOnScreen(location);
            // A copy is moved instead of the incoming event, which the caller still owns; the copy
            // is recycled once dispatched.
            MotionEvent copy = MotionEvent.obtain(ev);
            // Raw screen point minus the handler's screen origin gives handler-local coordinates,
            // e.g. raw (300, 900) with the handler at (250, 850) becomes (50, 50).
            copy.setLocation(ev.getRawX() - location[0], ev.getRawY() - location[1]);
            boolean handled = touchTarget.dispatchTouchEvent(copy);
            copy.recycle();
            // Clearing after up or cancel ends the capture, so the next gesture is routed afresh
            // on its own down.
            if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                touchTarget = null;
            }
            return handled;
        }
        return super.dispatchTouchEvent(ev);
    }
}
