/*
 * A loading overlay that replaces the base class's frame animation with a centred icon that YoYo
 * spins without end. The base constructor calls initView, which this class overrides to add the
 * icon and hide the view. start makes the view visible and, after the icon's next layout, runs a
 * one-second 0 to 360 rotation that repeats until hide stops it. lockTouch makes the view swallow
 * touches while it is shown.
 */
package com.calnonia.core.widget.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.daimajia.androidanimations.library.YoYo;

import app.res.DrawableRes;

public class CusLoadingRotateView extends CusLoadingView {

    // 强制接管触摸事件
    private boolean touchBlocked = false;
    // UI
    private ImageView loadingIcon;
    /**
     * Assigned only in start; hide checks it for null because initView calls hide before any
     * animation exists.
     */
    private YoYo.YoYoString animator;

    public CusLoadingRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusLoadingRotateView(Context context) {
        super(context);
    }

    public CusLoadingRotateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void lockTouch() {
        touchBlocked = true;
    }


    @Override
    protected void initView(Context context) {
        if (isInEditMode()) {
            return;
        }
        loadingIcon = new ImageView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        loadingIcon.setLayoutParams(lp);
        loadingIcon.setImageResource(DrawableRes.loading_icon);

        addView(loadingIcon);
        hide();
    }

    @Override
    public void show() {
        start(false);
    }

    @Override
    public void start(boolean freezeIndex) {
        setVisibility(View.VISIBLE);
        // Waiting for layout gives the icon a real size for the pivot; the listener removes
        // itself, so it fires once per start call.
        loadingIcon.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                view.removeOnLayoutChangeListener(this);
                // 开启动画
                loadingIcon.post(new Runnable() {
                    @Override
                    public void run() {
                        if (animator != null) animator.stop();
                        // repeat(-1) keeps the rotation going until hide; a 48px icon, for
                        // example, turns about (24, 24).
                        animator = YoYo.with(new RotateAnimator())
                                .pivot(loadingIcon.getWidth() / 2, loadingIcon.getHeight() / 2)
                                .duration(1000)
                                .repeat(-1).playOn(loadingIcon);
                    }
                });
            }
        });
    }

    @Override
    public void hide() {
        setVisibility(View.GONE);
        if (animator != null) animator.stop();
    }

    /**
     * 接管事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch while locked and shown, so views underneath receive
        // none.
        if (touchBlocked && isShown()) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * 旋转动画
     */
    public class RotateAnimator extends BaseViewAnimator {
        @Override
        public void prepare(View target) {
            getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(target, "rotation", 0f, 360f));
        }
    }
}
