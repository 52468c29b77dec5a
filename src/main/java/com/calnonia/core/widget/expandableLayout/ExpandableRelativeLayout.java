/*
 * Animates the layout's height between 0 and its measured content height by rewriting its layout
 * params on every frame of a ValueAnimator. Each call to expand or collapse cancels any running
 * animation and starts from the current height, so toggling midway reverses smoothly. The expanded
 * flag changes when an animation starts, not when it ends. The listener hears the start and the
 * direction, and hears the end unless the animation is cancelled.
 */
package com.calnonia.core.widget.expandableLayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Layout that folds up to no height and unfolds to its content's height, animated; toggle()
 * switches between the two.
 */
public class ExpandableRelativeLayout extends RelativeLayout {

    private AnimationListener listener;
    /**
     * Starts true: the layout is taken to be open at its natural height.
     */
    private boolean expanded = true;
    private int duration = 300;
    private ValueAnimator currentAnimator;

    public ExpandableRelativeLayout(Context context) {
        super(context);
    }

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(AnimationListener listener) {
        this.listener = listener;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    public void expand() {
        // Measures at the current exact width, or unspecified when not laid out yet, with
        // unbounded height, to learn the full content height to open to.
        measure(MeasureSpec.makeMeasureSpec(getWidth() > 0 ? getWidth() : 0, getWidth() > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        animateTo(getMeasuredHeight(), true);
    }

    public void collapse() {
        animateTo(0, false);
    }

    private void animateTo(int target, final boolean expanding) {
        // Set before animating, so isExpanded and toggle already see the new state during the
        // animation.
        expanded = expanding;
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        // Starts from the height now drawn; e.g. a collapse stopped at 60 px and then expanded
        // animates from 60 px up to the content height.
        ValueAnimator animator = ValueAnimator.ofInt(getHeight(), target);
        currentAnimator = animator;
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = getLayoutParams();
                if (params != null) {
                    params.height = (Integer) animation.getAnimatedValue();
                    setLayoutParams(params);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled animator still gets onAnimationEnd, so this flag keeps a superseded
                // animation from running its end steps.
                cancelled = true;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart();
                    if (expanding) {
                        listener.onExpandStart();
                    } else {
                        listener.onCollapseStart();
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                if (expanding) {
                    ViewGroup.LayoutParams params = getLayoutParams();
                    if (params != null) {
                        // Once open, the height goes back to wrap_content so later content changes
                        // resize the layout; a closed layout stays at 0.
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        setLayoutParams(params);
                    }
                }
                if (listener != null) {
                    listener.onAnimationEnd();
                    if (expanding) {
                        listener.onExpanded();
                    } else {
                        listener.onCollapsed();
                    }
                }
            }
        });
        animator.start();
    }
}
