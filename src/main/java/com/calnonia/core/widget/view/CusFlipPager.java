/*
 * Shows a queue of views one at a time and advances on a fling. The current view slides off in the
 * fling's direction and fades out, while the next view, inserted beneath it, fades in. The
 * GestureDetector feeds onFling, which starts a flip only when none is running, and the translate
 * animator's end callback removes the old view and promotes the next one. setSrcDataView loads the
 * queue and shows its first view; when a fling finds the queue empty, the finish listener is told
 * instead.
 */
package com.calnonia.core.widget.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class CusFlipPager extends RelativeLayout implements GestureDetector.OnGestureListener, Animator.AnimatorListener {
    private View currentView;
    private View nextView;
    /**
     * Views still to be shown. Each flip removes the head, so views already shown are not kept.
     */
    private ArrayList<View> srcViews = new ArrayList<View>();
    private ObjectAnimator translateAnimator;
    private ObjectAnimator alphaAnimator;
    private AnimatorSet animatorSet;
    private GestureDetector gestureDetector;
    private boolean noMoreViews = false;
    /**
     * True from the translate animator's start to its end; flings in between are consumed and
     * ignored.
     */
    private boolean animating = false;
    private OnFinishFlippingListener finishListener;

    // 0: 向上滑动, 1: 向下滑动, 2: 向左滑动, 3: 向右滑动
    private int getFlingDirection(float velocityX, float velocityY) {
        // The larger absolute velocity picks the axis, with ties going horizontal, and a negative
        // sign means left or up. For velocityX -1200 and velocityY 300 the result is 2, so the
        // current view slides to -width.
        if (Math.abs(velocityX) >= Math.abs(velocityY)) {
            return velocityX < 0 ? 2 : 3;
        }
        return velocityY < 0 ? 0 : 1;
    }

    private void initGesture(Context context) {
        gestureDetector = new GestureDetector(context, this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onAnimationStart(Animator animator) {
        animating = true;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        animating = false;
        // Only the translate animator has this class as its listener, so this runs once per flip.
        if (animator == translateAnimator && noMoreViews) {
            if (finishListener != null) {
                finishListener.onFinishFlipping();
            }
        }
        // The outgoing view leaves the hierarchy, and nextView becomes the view the next flip
        // moves.
        removeView(currentView);
        currentView = nextView;
    }

    @Override
    public void onAnimationCancel(Animator animator) {}

    @Override
    public void onAnimationRepeat(Animator animator) {}


    /**
     * onTouchEvent returns the detector's result, and returning true here claims the gesture at
     * its down event. Without that, the detector would not receive the later events and no fling
     * could be detected.
     */
    @Override
    public boolean onDown(MotionEvent event) {return true;}

    @Override
    public void onShowPress(MotionEvent event) {}

    @Override
    public boolean onSingleTapUp(MotionEvent event) {return false;}

    @Override
    public boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX, float distanceY) {return false;}

    @Override
    public void onLongPress(MotionEvent event) {}

    @Override
    public boolean onFling(MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {
        if (animating) {
            return true;
        }
        startFlip(getFlingDirection(velocityX, velocityY));
        return true;
    }

    private void startFlip(int flag) {
        // The empty check runs before a view is taken, so a fling after the last view reports the
        // finish instead of animating.
        if (srcViews.isEmpty()) {
            noMoreViews = true;
        }
        int width = getWidth();
        int height = getHeight();
        if (!noMoreViews) {
            nextView = srcViews.remove(0);
            // Index getChildCount() - 1 places nextView before the last child, so it is drawn
            // under the view added last and revealed as that view moves away.
            addView(nextView, getChildCount() - 1);
            animatorSet = new AnimatorSet();
            // The fades take 800 ms and the slide 1000 ms, so the swap in onAnimationEnd happens
            // after both fades have finished.
            ObjectAnimator fadeOutAniamtor = ObjectAnimator.ofFloat(currentView, "alpha", new float[]{1, 0});
            fadeOutAniamtor.setDuration(800);
            alphaAnimator = ObjectAnimator.ofFloat(nextView, "alpha", new float[]{0, 1});
            alphaAnimator.setDuration(800);
            switch(flag) {
                case 0:
                    translateAnimator = ObjectAnimator.ofFloat(currentView, "translationY", new float[]{0, -height});
                    translateAnimator.setDuration(1000);
                    translateAnimator.addListener(this);
                    animatorSet.playTogether(translateAnimator, fadeOutAniamtor, alphaAnimator);
                    animatorSet.start();
                    break;
                case 1:
                    translateAnimator = ObjectAnimator.ofFloat(currentView, "translationY", new float[]{0, height});
                    translateAnimator.setDuration(1000);
                    translateAnimator.addListener(this);
                    animatorSet.playTogether(translateAnimator, fadeOutAniamtor, alphaAnimator);
                    animatorSet.start();
                    break;
                case 2:
                    translateAnimator = ObjectAnimator.ofFloat(currentView, "translationX", new float[]{0, -width});
                    translateAnimator.setDuration(1000);
                    translateAnimator.addListener(this);
                    animatorSet.playTogether(translateAnimator, fadeOutAniamtor, alphaAnimator);
                    animatorSet.start();
                    break;
                case 3:
                    translateAnimator = ObjectAnimator.ofFloat(currentView, "translationX", new float[]{0, width});
                    translateAnimator.setDuration(1000);
                    translateAnimator.addListener(this);
                    animatorSet.playTogether(translateAnimator, fadeOutAniamtor, alphaAnimator);
                    animatorSet.start();
                    break;
                default:
                    break;
            }
        } else if (finishListener != null) {
            finishListener.onFinishFlipping();
        }

    }

    public void setOnFinishFlippingListener(OnFinishFlippingListener listener) {
        this.finishListener = listener;
    }

    public void setSrcDataView(ArrayList<View> dataViews) {
        srcViews.clear();
        srcViews.addAll(dataViews);
        noMoreViews = false;
        // If a flip is still running, cancelling ends its translate animator, whose end callback
        // promotes nextView before the next line removes the view on display.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        removeView(currentView);
        // dataViews must hold at least one view; with an empty list, remove(0) throws
        // IndexOutOfBoundsException.
        currentView = srcViews.remove(0);
        addView(currentView);
    }

    public interface OnFinishFlippingListener {
        void onFinishFlipping();
    }

    public CusFlipPager(Context context) {
        super(context);
        initGesture(context);
    }

    public CusFlipPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGesture(context);
    }

    public CusFlipPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGesture(context);
    }
}
