/*
 * Overrides ViewPager so that a child's request to block interception does not stop the pager from
 * handling multi-finger touches. The overridden requestDisallowInterceptTouchEvent records the
 * latest request, and dispatchTouchEvent reads that record.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CusTouchViewPager extends ViewPager {

	/**
	 * Mirrors the most recent value passed to requestDisallowInterceptTouchEvent, including the
	 * calls made from dispatchTouchEvent.
	 */
	private boolean disallowIntercept = false;

	public CusTouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CusTouchViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// With two or more pointers while interception is blocked, it lifts the block for this one
		// dispatch and then restores it. The field therefore ends up true again after the event.
		if (ev.getPointerCount() > 1 && disallowIntercept) {
			requestDisallowInterceptTouchEvent(false);
			boolean handled = super.dispatchTouchEvent(ev);
			requestDisallowInterceptTouchEvent(true);
			return handled;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		this.disallowIntercept = disallowIntercept;
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}
}
