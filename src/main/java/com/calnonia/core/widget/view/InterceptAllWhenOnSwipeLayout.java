/*
 * SwipeLayout that takes over horizontal drags from its children while it is open, and reports
 * every touch-down to an optional listener. onInterceptTouchEvent stores the raw X of each
 * ACTION_DOWN, so a later ACTION_MOVE is measured against the latest press.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.daimajia.swipe.SwipeLayout;

/**
 * 用来拦截和获取点击事件的SwipeLayout.
 */
public class InterceptAllWhenOnSwipeLayout extends SwipeLayout {
	private float downRawX;

	private OnActionDownListener actionDownListener;
	public interface OnActionDownListener {
		public void onActionDown();
	}

	public InterceptAllWhenOnSwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public InterceptAllWhenOnSwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InterceptAllWhenOnSwipeLayout(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepts only when fully open and the finger has moved more than 8 raw pixels sideways
		// since the last down. For example, down at 100 and move to 109 gives 9 > 8, so the
		// gesture is taken; a move to 108 passes through.
		if(getOpenStatus() == Status.Open
				&& ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(downRawX - ev.getRawX()) > 8){

			return true;//拦截一切动作
		}

		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			// The listener fires on every down, whether the layout is open or closed.
			downRawX = ev.getRawX();
			if(null != actionDownListener){
				actionDownListener.onActionDown();
			}
		}



		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 设置 Action Down 监听器。
	 */
	public void setOnActionDownListener(OnActionDownListener actionDownListener){
		this.actionDownListener = actionDownListener;
	}
}
