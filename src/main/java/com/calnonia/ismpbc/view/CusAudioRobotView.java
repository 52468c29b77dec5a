package com.calnonia.ismpbc.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import app.account.BaseApplication;
import com.calnonia.core.widget.view.CusRedPointView;
import com.calnonia.core.widget.view.MySVGAImageView;
import com.calnonia.ismpbc.R;
import com.calnonia.util.DimenUtils;
import com.calnonia.util.RecyclerViewUtil;
import recorder.ActivityRecorder;

public class CusAudioRobotView extends FrameLayout {
    private MySVGAImageView readyActiveSvga;
    private ImageView readyActiveImage;
    private CusRedPointView redPointView;
    private ImageView circleImage;
    private FunctionCallback listener;
    private boolean longPressed = false;
    private YoYo.YoYoString pulseAnimation;
    private YoYo.YoYoString circleAnimation;
    private View rootView;
    private ImageView textImageView;
    private View readyActiveSvgaView;
    private View imageView;
    private int textResId;
    private YoYo.YoYoString animator;
    private boolean pulsing = false;

    static {
        DimenUtils.dp2px(BaseApplication.getInstance(), 19.0f);
    }

    public CusAudioRobotView(Context context) {
        super(context);
        initView();
    }

    public CusAudioRobotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CusAudioRobotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_audio_robot, this);
        rootView = findViewById(R.id.robot_root);
        textImageView = findViewById(R.id.img_text);
        imageView = findViewById(R.id.img);
        readyActiveSvgaView = findViewById(R.id.ready_active_svga);
        readyActiveSvga = findViewById(R.id.ready_active_svga);
        readyActiveImage = findViewById(R.id.ready_active_img);
        circleImage = findViewById(R.id.circle_img);
        // Scale 0.86 and alpha 0 match the end values of ShrinkToCircleAnimator and
        // FadeShrinkOutAnimator, so the circle always rests in the pose the pulse starts from.
        circleImage.setScaleX(0.86f);
        circleImage.setScaleY(0.86f);
        circleImage.setAlpha(0.0f);
        circleImage.setVisibility(GONE);
        setScaleX(1.0f);
        setScaleY(1.0f);
        textResId = R.drawable.ready_btn_text_zhunbei;
        redPointView = findViewById(R.id.ready_red_point);
        ActivityRecorder.getInstance().register(readyActiveSvga);
        readyActiveSvga.setEnable(false);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the click listener does not also fire
                // when the finger lifts.
                longPressed = true;
                if (listener != null) {
                    listener.onLongClick();
                }
                return true;
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        readyActiveSvga.postDelayed(new Runnable() {
            @Override
            public void run() {
                onSvgaStateChanged();
            }
        }, 1000);
        // Kept INVISIBLE until showRobot sets it VISIBLE when its animation starts.
        this.setVisibility(INVISIBLE);
    }

    public CusRedPointView getRedPointView() {
        return redPointView;
    }

    /**
     * Fades the text image out over 150 ms, swaps the drawable when the fade-out ends, and fades
     * it in with a 150 ms delay so it starts at the swap.
     */
    public void setTextImage(int ResId) {
        if (ResId == textResId) {
            return;
        }
        YoYo.with(Techniques.FadeOut)
                .duration(150)
                .onEnd(animator -> {
                    textImageView.setImageResource(ResId);
                    // Until the fade-out ends, textResId still holds the old id, so repeating the
                    // new id within those 150 ms starts the fade pair again.
                    textResId = ResId;
                })
                .playOn(textImageView);
        YoYo.with(Techniques.FadeIn)
                .duration(150)
                .delay(150)
                .onStart(animator -> {
                })
                .playOn(textImageView);
    }

    /**
     * Same end pose as stopPulse (scale 0.86, alpha 0) but over 200 ms, and without stopping the
     * pulse animations.
     */
    public void shrinkCircle() {
        float currentScaleX = circleImage.getScaleX();
        float currentScaleY = circleImage.getScaleY();
        float currentAlpha = circleImage.getAlpha();
        YoYo.with(new ShrinkToCircleAnimator(currentScaleX, currentScaleY, currentAlpha))
                .duration(200)
                .onStart(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                    }
                })
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                    }
                })
                .playOn(circleImage);
    }

    /**
     * The value is added unconverted to bottomMargin, which is in pixels; repeated calls add up.
     */
    public void setBottomMarginOffset(int offsetDp) {
        ViewGroup.MarginLayoutParams textParams = (ViewGroup.MarginLayoutParams) textImageView.getLayoutParams();
        textParams.bottomMargin += offsetDp;
        textImageView.requestLayout();
    }

    /**
     * Stopping without reset leaves readyActiveSvga at its current scale, and the new animation
     * starts from there; alpha always restarts at 0 and scale ends at 1.1.
     */
    public void showRobot() {
        this.getTranslationY();
        if (animator != null) {
            animator.stop(false);
        }
        resetAnimation();
        float currentScaleX = readyActiveSvga.getScaleX();
        float currentScaleY = readyActiveSvga.getScaleY();
        animator = YoYo.with(new ScaleUpFadeInAnimator(currentScaleX, currentScaleY))
                .duration(250)
                .onStart(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        CusAudioRobotView.this.setVisibility(VISIBLE);
                    }
                })
                .playOn(readyActiveSvga);
    }

    public void resetAnimation() {
    }

    /**
     * Alpha always goes from 1 to 0 and scale back to 1.0; only on end does the view become GONE.
     */
    public void hideRobot() {
        this.getTranslationY();
        if (animator != null) {
            animator.stop(false);
        }
        resetAnimation();
        float currentScaleX = readyActiveSvga.getScaleX();
        float currentScaleY = readyActiveSvga.getScaleY();
        animator = YoYo.with(new ScaleUpFadeOutAnimator(currentScaleX, currentScaleY))
                .duration(250)
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        onSvgaStateChanged();
                        CusAudioRobotView.this.setVisibility(GONE);
                    }
                })
                .playOn(readyActiveSvga);
    }

    /**
     * Shows the circle for 500 ms (alpha 0 to 0.6 at scale 0.86), then loops a 1600 ms pulse
     * starting from those same values.
     */
    public void startPulse() {
        pulsing = true;
        circleImage.setVisibility(VISIBLE);
        circleAnimation = YoYo.with(new CircleShowAnimator())
                .duration(500)
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        // stopPulse may run during the 500 ms show phase; this check keeps the
                        // endless pulse from starting after it.
                        if (pulsing) {
                            pulseAnimation = YoYo.with(new PulseAnimator())
                                    .duration(1600)
                                    .repeat(YoYo.INFINITE)
                                    .playOn(circleImage);
                        }
                    }
                })
                .playOn(circleImage);
    }

    /**
     * One cycle scales 0.86 to 1.0 and back and alpha 0.6 to 1.0 and back.
     */
    private class PulseAnimator extends BaseViewAnimator {
        @Override
        protected void prepare(View view) {
            getAnimatorAgent().playTogether(
                    ObjectAnimator.ofFloat(view, "scaleX", 0.86f, 1.0f, 0.86f),
                    ObjectAnimator.ofFloat(view, "scaleY", 0.86f, 1.0f, 0.86f),
                    ObjectAnimator.ofFloat(view, "alpha", 0.6f, 1.0f, 0.6f)
            );
        }
    }

    /**
     * Both animations are stopped without reset, so the 500 ms fade starts from wherever the
     * circle was; for example scale 1.0 and alpha 1.0 go back to 0.86 and 0.
     */
    public void stopPulse() {
        pulsing = false;
        if (pulseAnimation != null) {
            pulseAnimation.stop(false);
        }
        if (circleAnimation != null) {
            circleAnimation.stop(false);
        }
        YoYo.with(new FadeShrinkOutAnimator(circleImage.getScaleX(), circleImage.getScaleY(), circleImage.getAlpha()))
                .duration(500)
                .playOn(circleImage);
    }

    private class ShrinkToCircleAnimator extends BaseViewAnimator {
        private float startScaleX;
        private float startScaleY;
        private float startAlpha;

        public ShrinkToCircleAnimator(float startScaleX, float startScaleY, float startAlpha) {
            this.startScaleX = startScaleX;
            this.startScaleY = startScaleY;
            this.startAlpha = startAlpha;
        }

        @Override
        protected void prepare(View target) {
            getAnimatorAgent().playTogether(
                    ObjectAnimator.ofFloat(target, "scaleX", startScaleX, 0.86f),
                    ObjectAnimator.ofFloat(target, "scaleY", startScaleY, 0.86f),
                    ObjectAnimator.ofFloat(target, "alpha", startAlpha, 0.0f)
            );
        }
    }

    private class ScaleUpFadeInAnimator extends BaseViewAnimator {
        private float startScaleX;
        private float startScaleY;

        public ScaleUpFadeInAnimator(float startScaleX, float startScaleY) {
            this.startScaleX = startScaleX;
            this.startScaleY = startScaleY;
        }

        @Override
        protected void prepare(View target) {
            getAnimatorAgent().playTogether(
                    ObjectAnimator.ofFloat(target, "alpha", 0.0f, 1.0f),
                    ObjectAnimator.ofFloat(target, "scaleX", startScaleX, 1.1f),
                    ObjectAnimator.ofFloat(target, "scaleY", startScaleY, 1.1f)
            );
        }
    }

    private class ScaleUpFadeOutAnimator extends BaseViewAnimator {
        private float startScaleX;
        private float startScaleY;

        public ScaleUpFadeOutAnimator(float startScaleX, float startScaleY) {
            this.startScaleX = startScaleX;
            this.startScaleY = startScaleY;
        }

        @Override
        protected void prepare(View target) {
            getAnimatorAgent().playTogether(
                    ObjectAnimator.ofFloat(target, "alpha", 1.0f, 0.0f),
                    ObjectAnimator.ofFloat(target, "scaleX", startScaleX, 1.0f),
                    ObjectAnimator.ofFloat(target, "scaleY", startScaleY, 1.0f)
            );
        }
    }

    /**
     * Scale stays at 0.86 while alpha rises to 0.6, the values PulseAnimator begins with.
     */
    private class CircleShowAnimator extends BaseViewAnimator {
        @Override
        protected void prepare(View target) {
            getAnimatorAgent().playTogether(
                    ObjectAnimator.ofFloat(target, "alpha", 0.0f, 0.6f),
                    ObjectAnimator.ofFloat(target, "scaleX", 0.86f, 0.86f),
                    ObjectAnimator.ofFloat(target, "scaleY", 0.86f, 0.86f)
            );
        }
    }

    private class FadeShrinkOutAnimator extends BaseViewAnimator {
        private float startScaleX;
        private float startScaleY;
        private float startAlpha;

        public FadeShrinkOutAnimator(float startScaleX, float startScaleY, float startAlpha) {
            this.startScaleX = startScaleX;
            this.startScaleY = startScaleY;
            this.startAlpha = startAlpha;
        }

        @Override
        protected void prepare(View target) {
            getAnimatorAgent().playTogether(
                    ObjectAnimator.ofFloat(target, "scaleX", startScaleX, 0.86f),
                    ObjectAnimator.ofFloat(target, "scaleY", startScaleY, 0.86f),
                    ObjectAnimator.ofFloat(target, "alpha", startAlpha, 0.0f)
            );
        }
    }

    public void onSvgaStateChanged() {
    }

    /**
     * Every event reaches the callback first, including an ACTION_DOWN outside the icon that is
     * then refused.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null) {
            listener.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //判断是否在图标内
            boolean inside = RecyclerViewUtil.isTouchInside(event, readyActiveImage);
            // Returning false on ACTION_DOWN makes the framework send no more of this gesture
            // here, so touches outside readyActiveImage produce no click, long click or release
            // callback.
            if (!inside) {
                return false;
            }
            // Cleared only on a down inside the icon; the long-click listener sets it again, so on
            // ACTION_UP it tells whether this gesture became a long press.
            longPressed = false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (longPressed) {
                if (listener != null) {
                    listener.onLongPressRelease();
                }
            }
        }
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (listener != null) {
                listener.onTouchCancel();
            }
        }
        // The base handler must still see the events, since it detects the click and long click
        // that call the listeners set in initView.
        return super.onTouchEvent(event);
    }

    public void setOnFunctionCallback(FunctionCallback callback) {
        this.listener = callback;
    }

    /**
     * onTouchEvent gets every event; onLongPressRelease comes only on ACTION_UP after a long press
     * that began inside the icon.
     */
    public interface FunctionCallback {
        void onLongPressRelease();

        void onTouchCancel();//取消

        void onTouchEvent(MotionEvent event);

        void onClick();

        void onLongClick();
    }

    public void setUnreadCount(int count) {
        redPointView.setCurrentCount(count);
    }
}
