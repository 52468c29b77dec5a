/*
 * Slides topView up out of sight when the user drags upward by 20 pixels or more, and back down on
 * a downward drag of the same size, watching touches in dispatchTouchEvent. Each slide is a 200 ms
 * translationY animation whose update callback also scrolls scrollContainer, so the content
 * follows the top view. While an animation runs, further show or hide requests are ignored and the
 * rest of the gesture that started it is swallowed. Both slides also require
 * ImListKeys.redPointView.isBlocked() to return false.
 */
package com.calnonia.core.widget.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calnonia.core.controller.ImListKeys;

/**
 * 上拉隐藏topView的layout
 */
public class CusHideTopView extends RelativeLayout implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    private View topView;
    private LinearLayout scrollContainer;
    private boolean autoHideEnabled = true;
    private boolean topViewShown = false;
    private boolean animating = false;
    /**
     * Set when a slide starts and cleared on the next ACTION_DOWN, so one gesture can trigger at
     * most one slide.
     */
    private boolean ignoreTouches = false;
    /**
     * Tracks the turning point of the drag. While the top view is shown it follows the largest y,
     * and while hidden the smallest, so a 20-pixel move back the other way triggers the slide.
     * After ACTION_UP it holds -1.
     */
    private int lastTouchY = 0;
    private boolean scrollLocked = false;

    private void initView(Context context) {
        setClickable(true);
    }

    private void hideTopView() {
        if (!animating && !ImListKeys.redPointView.isBlocked()) {
            animating = true;
            topViewShown = false;
            ignoreTouches = true;
            ObjectAnimator animator = ObjectAnimator.ofFloat(
                    topView,
                    "translationY",
                    new float[] {0, 0 - topView.getHeight()
                    });
            animator.setDuration(200);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addListener(this);
            animator.addUpdateListener(this);
            animator.start();
        }
    }

    /**
     * top is the topView's translation. With a 120-pixel topView, a translation of 0 (shown)
     * scrolls the container to -120, pushing its content below the top view; -120 (hidden) scrolls
     * it to 0.
     */
    private void setMarginTop(int top) {
        scrollContainer.scrollTo(0, -top - topView.getHeight());
    }

    private void showTopView() {
        if (!animating && !ImListKeys.redPointView.isBlocked()) {
            animating = true;
            topViewShown = true;
            ignoreTouches = true;
            ObjectAnimator animator = ObjectAnimator.ofFloat(
                    topView,
                    "translationY",
                    new float[] {0 - topView.getHeight(), 0
                    });
            animator.setDuration(200);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addListener(this);
            animator.addUpdateListener(this);
            animator.start();
        }
    }

    public void setScrollEnabled(boolean enable) {
        scrollLocked = !enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int y = (int) ev.getY();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            ignoreTouches = false;
            lastTouchY = y;
        }

        if (ignoreTouches) {
            return true;
        }

        // Touches inside the top view's band, or while scrolling is locked, pass straight through
        // and only move the reference point.
        if (y < topView.getHeight() || scrollLocked) {
            lastTouchY = y;
            return super.dispatchTouchEvent(ev);
        }

        // Showing requires autoHideEnabled and a move event.
        if (autoHideEnabled && ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (lastTouchY == -1) {
                lastTouchY = y;
            }

            if (y - lastTouchY >= 20  && !topViewShown) {
                showTopView();
                lastTouchY = y;
            }
        }

        if ((topViewShown && y > lastTouchY)
                || (!topViewShown && y < lastTouchY)) {
            lastTouchY = y;
        }

        if (lastTouchY - y >= 20 && topViewShown) {
            hideTopView();
            lastTouchY = y;
        }

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            lastTouchY = -1;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Shown at the start of the slide in and hidden only once the slide out is over, so the
        // view stays visible during each animation.
        if (topViewShown) {
            topView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!topViewShown) {
            topView.setVisibility(View.INVISIBLE);
        }
        // Clearing this allows the next slide, but ignoreTouches still waits for a new
        // ACTION_DOWN.
        animating = false;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated translation drives setMarginTop on every frame.
        setMarginTop((int) ((Float) animation.getAnimatedValue()).floatValue());
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    public CusHideTopView(Context context) {
        super(context);
        initView(context);
    }

    public CusHideTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CusHideTopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
}
