/*
 * A bar of three buttons (chat, agenda and record) that reports each tap by index to one
 * OnButtonClickListener. It can also appear with a staggered pop-in. Every constructor inflates
 * the layout and wires the buttons, so setListener may be called at any time, and taps before a
 * listener is set do nothing. showWithAnimation makes the bar visible and plays one YoYo animation
 * per button, each built by one of the three inner BaseViewAnimator subclasses.
 */
package com.calnonia.ismpbc.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.daimajia.androidanimations.library.YoYo;
import com.calnonia.ismpbc.R;
import com.calnonia.util.ScreenUtil;

/**
 * 多功能后面必须是三个按钮的话就用这个好了
 *
 * 点击任意按钮之后根据不同的逻辑执行不同的东西
 *
 */
public class CusMultiFuncBottomButtonArrayView extends RelativeLayout {

    private View chatButton, agendaButton, recordButton;

    private OnButtonClickListener listener;

    public CusMultiFuncBottomButtonArrayView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_multi_func_bottom_button_array, this);
        chatButton = findViewById(R.id.chat);
        agendaButton = findViewById(R.id.agenda);
        recordButton = findViewById(R.id.record);
        // The index given to onButtonClick is fixed per button: 0 for chat, 1 for agenda and 2 for
        // record.
        chatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onButtonClick(0);
                }
            }
        });
        agendaButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onButtonClick(1);
                }
            }
        });
        recordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onButtonClick(2);
                }
            }
        });
    }


    /**
     * Returns without doing anything when the bar is already visible, so repeated calls do not
     * restart the animations. Each button runs a 400ms animation. They start 0, 50 and 100ms after
     * the call, in the order chat, agenda, record.
     */
    public void showWithAnimation() {
        if (getVisibility() == View.VISIBLE) {
            return;
        }
        setVisibility(View.VISIBLE);
        YoYo.with(new SlideRightFadeAnimator()).duration(400).onStart(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                // The button is made visible at alpha 0, leaving the animator's alpha track to
                // fade it in from nothing.
                chatButton.setVisibility(VISIBLE);
                chatButton.setAlpha(0);
            }
        }).playOn(chatButton);
        YoYo.with(new SlideUpFadeAnimator()).duration(400).delay(50).onStart(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                agendaButton.setVisibility(VISIBLE);
                agendaButton.setAlpha(0);
            }
        }).playOn(agendaButton);
        YoYo.with(new SlideLeftFadeAnimator()).duration(400).delay(100).onStart(new YoYo.AnimatorCallback() {
            @Override
            public void call(Animator animator) {
                recordButton.setVisibility(VISIBLE);
                recordButton.setAlpha(0);
            }
        }).playOn(recordButton);


    }

    public void setListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    private class SlideUpFadeAnimator extends BaseViewAnimator {
        @Override
        public void prepare(View target) {
            // The pivot is the view's centre, so the button grows from its middle while it rises
            // 70dp into place and fades in. All four animators play together.
            target.setPivotX(target.getWidth() / 2);
            target.setPivotY(target.getHeight() / 2);
            float distance = ScreenUtil.dp2px(getContext(), 70);
            getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(target, "translationY", distance, 0), ObjectAnimator.ofFloat(target, "scaleX", 0, 1), ObjectAnimator.ofFloat(target, "scaleY", 0, 1), ObjectAnimator.ofFloat(target, "alpha", 0, 1));
        }
    }

    private class SlideLeftFadeAnimator extends BaseViewAnimator {
        @Override
        public void prepare(View target) {
            // Works like SlideUpFadeAnimator but moves 100dp along x, starting from the left
            // because the translation is negative.
            target.setPivotX(target.getWidth() / 2);
            target.setPivotY(target.getHeight() / 2);
            float distance = ScreenUtil.dp2px(getContext(), 100);
            getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(target, "translationX", -distance, 0), ObjectAnimator.ofFloat(target, "scaleX", 0, 1), ObjectAnimator.ofFloat(target, "scaleY", 0, 1), ObjectAnimator.ofFloat(target, "alpha", 0, 1));
        }
    }

    private class SlideRightFadeAnimator extends BaseViewAnimator {
        @Override
        public void prepare(View target) {
            // Works like SlideLeftFadeAnimator but starts 100dp to the right.
            target.setPivotX(target.getWidth() / 2);
            target.setPivotY(target.getHeight() / 2);
            float distance = ScreenUtil.dp2px(getContext(), 100);
            getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(target, "translationX", distance, 0), ObjectAnimator.ofFloat(target, "scaleX", 0, 1), ObjectAnimator.ofFloat(target, "scaleY", 0, 1), ObjectAnimator.ofFloat(target, "alpha", 0, 1));
        }
    }

    /**
     * which is 0, 1 or 2, as set by the click handlers in initView.
     */
    public interface OnButtonClickListener {
        void onButtonClick(int which);
    }

    public CusMultiFuncBottomButtonArrayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CusMultiFuncBottomButtonArrayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
