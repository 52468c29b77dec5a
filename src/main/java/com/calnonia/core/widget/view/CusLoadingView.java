/*
 * A loading overlay that plays a frame-by-frame drawable centred in a RelativeLayout. Each
 * constructor calls initView, which subclasses may replace; the base version builds the image and
 * hides the view. show and start make the view visible and run the animation, hide stops it, and
 * lockTouch makes the view swallow touches while it is shown.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.res.DrawableRes;

public class CusLoadingView extends RelativeLayout {

	// 强制接管触摸事件
	private boolean touchLocked = false;
	// UI
	private ImageView imageView;
	private AnimationDrawable animation;

	public CusLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CusLoadingView(Context context) {
		super(context);
		initView(context);
	}

	public CusLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public void lockTouch() {
		touchLocked = true;
	}

	/**
	 * 初始化View
	 *
	 * @param context
	 */
	protected void initView(Context context) {
		if (isInEditMode()) {
			return;
		}
		imageView = new ImageView(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		imageView.setLayoutParams(lp);
		imageView.setImageResource(DrawableRes.loading);
        // The loading resource must be an AnimationDrawable, or this cast throws.
        animation = (AnimationDrawable) imageView.getDrawable();
        
		addView(imageView);
		hide();
	}

	public void show() {
		start(false);
	}

	public void start(boolean freezeIndex) {
		setVisibility(View.VISIBLE);
		// With freezeIndex false, the drawable is stopped, cleared and loaded again from the
		// resource before starting, which gives a fresh animation; true starts the drawable
		// already held.
		if (!freezeIndex) {
			(animation = (AnimationDrawable) imageView.getDrawable()).stop();
			imageView.setImageDrawable(null);
			imageView.setImageResource(DrawableRes.loading);
			animation = (AnimationDrawable) imageView.getDrawable();
		}
        animation.start();
	}

	public void hide() {
		setVisibility(View.GONE);
		animation.stop();
	}

	/**
	 * 接管事件
	 *
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes every touch while locked and shown, so views underneath receive
		// none.
		if (touchLocked && isShown()) {
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

	public void showLoading() {
		show();
	}

	public void hideLoading() {
		hide();
	}
}
