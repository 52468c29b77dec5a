/*
 * A ListView that can act as a nested-scrolling child. Every NestedScrollingChild call is
 * forwarded to one NestedScrollingChildHelper, and every constructor turns nested scrolling on.
 * onTouchEvent offers each vertical drag first to a nested-scrolling parent. It then lets the list
 * handle the shifted event, and on a pull-down it passes on whatever distance remains. lastTouchY,
 * nestedOffsetY and the two reused offset arrays carry state from one touch event to the next
 * within a gesture.
 */
package com.calnonia.core.widget.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

public class CompatListView extends ListView implements NestedScrollingChild {

	public CompatListView(Context context) {
		super(context);
		setNestedScrollingEnabled(true);
	}

	/**
	 * Raw y of the previous event, corrected by how far the view moved in the window, so the next
	 * drag distance is measured in the same frame.
	 */
	private int lastTouchY;
	private NestedScrollingChildHelper nestedScrollHelper = new NestedScrollingChildHelper(this);


	@Override
	public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
		return nestedScrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
	}

	@Override
	public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
		return nestedScrollHelper.dispatchNestedPreFling(velocityX, velocityY);
	}

	@Override
	public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
		return nestedScrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
	}

	/**
	 * Reused for each move event so no arrays are allocated per event; [1] holds the vertical
	 * value filled in by the helper.
	 */
	private final int[] scrollOffsetConsumed = new int[2];
	private final int[] scrollConsumed = new int[2];


	@Override
	public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
		return nestedScrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
	}

	@Override
	public boolean hasNestedScrollingParent() {
		return nestedScrollHelper.hasNestedScrollingParent();
	}

	/**
	 * Total vertical shift of the view in its window during the current gesture; it is added to
	 * each event so the list sees steady coordinates.
	 */
	private int nestedOffsetY;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled=false;
		final int action = MotionEventCompat.getActionMasked(ev);
		if (action == MotionEvent.ACTION_DOWN) {
			// A new gesture starts with no accumulated shift.
			nestedOffsetY = 0;
		}
		// y is read before the event is offset, so drag distances use the raw position.
		int y = (int) ev.getY();
		ev.offsetLocation(0, nestedOffsetY);
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				handled=super.onTouchEvent(ev);
				lastTouchY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				// Positive when the finger moves up; for example, last 200 and now 170 gives dy
				// 30.
				int dy = lastTouchY - y;
				int oldY = getScrollY();
				startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
				// The parent gets first claim on the drag; what it consumed is removed from dy,
				// and the event is moved by how far the view was shifted.
				if (dispatchNestedPreScroll(0, dy, scrollConsumed, scrollOffsetConsumed)) {
					dy -= scrollConsumed[1];
					ev.offsetLocation(0, -scrollOffsetConsumed[1]);
					nestedOffsetY += scrollOffsetConsumed[1];
				}
				handled=super.onTouchEvent(ev);
				lastTouchY = y - scrollOffsetConsumed[1];
				// Only a downward pull (dy negative) is passed on after the list scrolls, and not
				// while setBlockPullDownEvent(true) is in force.
				if (dy < 0 && !blockPullDownEvent) {
					// Clamps the scroll at the top; for example, oldY 10 and dy -30 gives
					// newScrollValue 0, and dy becomes -30 - (0 - 10) = -20.
					int newScrollValue = Math.max(0, oldY + dy);
					dy -= newScrollValue - oldY;
					if (dispatchNestedScroll(0, newScrollValue - dy, 0, dy, scrollOffsetConsumed)) {
						ev.offsetLocation(0, scrollOffsetConsumed[1]);
						nestedOffsetY += scrollOffsetConsumed[1];
						lastTouchY -= scrollOffsetConsumed[1];
					}
				}
				// A nested scroll is started and stopped within each move event rather than held
				// for the whole gesture.
				stopNestedScroll();
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				handled=super.onTouchEvent(ev);
				stopNestedScroll();
				break;
		}
		return handled;
	}

	/**
	 * When true, downward drags are not offered to the parent after the list handles them.
	 */
	private boolean blockPullDownEvent;

	public void setBlockPullDownEvent(boolean disable) {
		blockPullDownEvent = disable;
	}

	@Override
	public void setNestedScrollingEnabled(boolean enabled) {
		nestedScrollHelper.setNestedScrollingEnabled(enabled);
	}

	@Override
	public boolean startNestedScroll(int axes) {
		return nestedScrollHelper.startNestedScroll(axes);
	}

	@Override
	public void stopNestedScroll() {
		nestedScrollHelper.stopNestedScroll();
	}

	public CompatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNestedScrollingEnabled(true);
	}

	public CompatListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setNestedScrollingEnabled(true);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CompatListView(Context context, AttributeSet attrs, int defStyleAttr,
						  int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setNestedScrollingEnabled(true);
	}
}
