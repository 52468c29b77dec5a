package com.calnonia.ismpbc.view.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

/**
 * Behavior of a pull-to-refresh container inside a CoordinatorLayout: it follows nested vertical
 * scrolls and reports them (whether refreshing is pulled, the offset reached and the step).
 */
public class CanRefreshBehavior extends CoordinatorLayout.Behavior<View> {

    public interface OnScrollListener {
        void onScroll(boolean isRefresh, float curY, float dy);
    }

    private OnScrollListener onScrollListener;
    private float curY;

    public CanRefreshBehavior() {
    }

    public CanRefreshBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child,
                                       @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target,
                                  int dx, int dy, @NonNull int[] consumed, int type) {
        curY = Math.max(0, curY + dy);
        if (onScrollListener != null) {
            // Pulling down at the top is a refresh pull.
            onScrollListener.onScroll(dy < 0 && !target.canScrollVertically(-1), curY, dy);
        }
    }
}
