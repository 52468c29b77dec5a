/*
 * Lets the swipe wrapper act as an AndroidX nested-scrolling parent that also tracks the scroll
 * type (touch or fling). It overrides the wrapper's two protected hooks for accepting and stopping
 * a nested scroll and forwards both to a NestedScrollingParentHelper.
 */
package com.billy.android.swipe.support;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.NestedScrollingParent2;

import com.billy.android.swipe.SmartSwipeWrapper;

public class SmartSwipeWrapperSupport extends SmartSwipeWrapper implements NestedScrollingParent2 {

    /**
     * Holds the axes of the nested scroll in progress: set when a scroll is accepted and cleared
     * again when it stops.
     */
    NestedScrollingParentHelper parentHelper = new NestedScrollingParentHelper(this);

    public SmartSwipeWrapperSupport(Context context) {
        super(context);
    }

    public SmartSwipeWrapperSupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartSwipeWrapperSupport(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SmartSwipeWrapperSupport(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void helperOnNestedScrollAccepted(View child, View target, int axes, int type) {
        // Each accept recorded here should be matched by a stop through helperOnStopNestedScroll,
        // or the helper keeps reporting the old axes.
        parentHelper.onNestedScrollAccepted(child, target, axes, type);
    }

    @Override
    protected void helperOnStopNestedScroll(View target, int type) {
        parentHelper.onStopNestedScroll(target, type);
    }
}
