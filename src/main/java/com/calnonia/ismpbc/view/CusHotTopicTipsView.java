/*
 * Queues short hot-topic tips and shows at most two at a time in two fixed blurred slots. Each tip
 * fades out about 10 seconds after it is placed, or earlier through its close button.
 * addChatRoomTip and addRoomTip build a TipItem and call enqueueTip, which puts it in a free slot
 * through showTipInSlot or parks it in pendingTips. refresh is the state machine: it moves each
 * active tip through fade-in, waiting below, slide-up and fade-out, promotes one pending tip when
 * room opens, and reposts itself every 2 seconds on the application handler while any tip is
 * active or pending.
 */
package com.calnonia.ismpbc.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.calnonia.ismpbc.R;
import com.calnonia.util.DimenUtils;

import app.account.BaseApplication;
import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;

public class CusHotTopicTipsView extends FrameLayout {
    /**
     * 38.5dp in pixels, computed once from the application context; it is the offset a waiting tip
     * sits below its place and slides back over.
     */
    private static final float slideDistance = DimenUtils.dip2px(BaseApplication.getInstance(), 38.5f);
    private BlurView blurView1, blurView2;
    private TextView text1, text2;
    private View close1, close2;
    /**
     * Slot 0 uses blurView1 and slot1Free; slot 1 uses blurView2 and slot2Free. While a tip
     * slides, the flag of the opposite slot is held false, so nothing new is placed there
     * mid-slide.
     */
    private boolean slot1Free = true, slot2Free = true;

    public static class TipItem {
        /**
         * Passed to onTipClick as locationId and topicId; chat-room tips leave targetId1 at 0.
         */
        long targetId1, targetId2;
        int state = 0;  // 0：初始状态，1：显示中，2：等待上移，3：上移中
        String text = "";
        /**
         * Set to 0 when the tip starts fading out, which makes the close button and refresh's
         * timeout ignore it.
         */
        long shownTime;  // 显示的时刻，到时间时渐出
        long lastClickTime; // 防止1秒内重复点击
        View container;
        TextView textView;
        View closeView;
        int slot;  // 当前tip所在的显示格子位置
    }

    public interface OnHotTopicTipsClickListener {
        public void onTipClick(long locationId, long topicId);
    }

    /**
     * Tips currently in a slot, in placement order; refresh treats index 0 and 1 as the older and
     * newer tip, not as slot numbers.
     */
    private ArrayList<TipItem> activeTips = new ArrayList<>();
    /**
     * FIFO queue of tips waiting for a slot; refresh moves at most one per run.
     */
    private ArrayList<TipItem> pendingTips = new ArrayList<>();
    private Handler handler;
    private OnHotTopicTipsClickListener clickListener;

    /**
     * Posted with delays from several places; each run re-evaluates every tip through refresh.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    public CusHotTopicTipsView(Context context) {
        super(context);
        init();
    }

    public void setTipsVisibility(int visible) {
        setVisibility(visible);
    }

    public void addChatRoomTip(long topicId, String topic, int joinedCount) {
        TipItem tip = new TipItem();
        tip.targetId2 = topicId;
        // Chat-room tips set only targetId2, so their clicks report locationId 0.
        tip.text = String.format("“%s”正在热聊中，%d人参与", topic, joinedCount);
        enqueueTip(tip);
    }

    public void addRoomTip(long subId, long topicId, String hostName) {
        TipItem tip = new TipItem();
        tip.targetId1 = subId;
        tip.targetId2 = topicId;
        tip.text = String.format("[%s的客厅]正在热聊", hostName);
        enqueueTip(tip);
    }

    public void setOnHotTopicTipsClickListener(OnHotTopicTipsClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public CusHotTopicTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CusHotTopicTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_hot_topic_tips, this);
        blurView1 = (BlurView) findViewById(R.id.blurView_1);
        blurView2 = (BlurView) findViewById(R.id.blurView_2);
        text1 = (TextView) findViewById(R.id.text_1);
        text2 = (TextView) findViewById(R.id.text_2);
        close1 = findViewById(R.id.close_1);
        close2 = findViewById(R.id.close_2);



        // Outline clipping needs API 21, so older devices get square corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            blurView1.setOutlineProvider(new RoundOutlineProvider());
            blurView1.setClipToOutline(true);
            blurView2.setOutlineProvider(new RoundOutlineProvider());
            blurView2.setClipToOutline(true);
        }

        // All delayed refreshes are posted to this shared application handler.
        handler = BaseApplication.getInstance().getHandler();
    }

    private class RoundOutlineProvider extends ViewOutlineProvider {
        @Override
        public void getOutline(View view, Outline outline) {
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DimenUtils.dip2px(getContext(), 5.0f));
        }
    }

    /**
     * Parks the tip when two are already active, or when neither slot flag is free, which can
     * happen while a slide or fade still holds a slot. Only a tip that got a slot triggers
     * refresh.
     */
    private void enqueueTip(TipItem tipItem) {
        if(activeTips.size() == 2) {
            pendingTips.add(tipItem);
        } else {
            if(!showTipInSlot(tipItem)) {
                pendingTips.add(tipItem);
            } else {
                refresh();
            }
        }
    }

    private void bindClickListeners(final TipItem tipItem) {
        tipItem.closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the close button once the tip is fading out (shownTime 0) or while it
                // slides (state 3).
                if(tipItem.shownTime <= 0 || tipItem.state == 3) {
                    return;
                }
                fadeOutTip(tipItem);
            }
        });
        tipItem.container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks within 1000 ms of the last accepted one are dropped; taps 600 ms apart
                // deliver only every other one.
                if(clickListener != null && (System.currentTimeMillis() - tipItem.lastClickTime) > 1000) {
                    tipItem.lastClickTime = System.currentTimeMillis();
                    clickListener.onTipClick(tipItem.targetId1, tipItem.targetId2);
                }
            }
        });
    }


    /**
     * Runs when a tip waiting below (state 2) finds the other slot free. It animates translationY
     * from slideDistance to 0 over 300 ms, then returns the tip to state 1 and schedules its
     * fade-out.
     */
    private void slideInTip(TipItem tipItem) {
        if(tipItem.slot == 0) {
            slot2Free = false;
        } else {
            slot1Free = false;
        }
        tipItem.state = 3;
        ValueAnimator vAnim = ValueAnimator.ofFloat(slideDistance, 0);
        vAnim.setDuration(300);
        vAnim.setInterpolator(new LinearInterpolator());
        vAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                float ty = (Float) animation.getAnimatedValue();
                tipItem.container.setTranslationY(ty);
            }
        });
        vAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(tipItem.slot == 0) {
                    slot2Free = true;
                } else {
                    slot1Free = true;
                }
                tipItem.state = 1;
                // The countdown still runs from placement time plus 300 ms, not from the end of
                // the slide. A tip placed at t whose slide ends at t+4300 gets a delay of 6000 ms,
                // and a tip already past its 10 seconds gets 0.
                tipItem.shownTime += 300;
                long delayTime = tipItem.shownTime + 10000 - System.currentTimeMillis();
                if(delayTime < 0) {
                    delayTime = 0;
                }
                refresh();
                // The extra 50 ms lets refresh's strict later-than-shownTime-plus-10000 check
                // pass.
                handler.postDelayed(hideRunnable, 50 + delayTime);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        vAnim.start();
    }

    /**
     * Plain fade-in for a tip with no showing neighbour. It is marked state 1 at once, and the
     * refresh posted when the fade starts lands 50 ms past the 10-second mark.
     */
    private void fadeInTip(final TipItem tipItem) {
        tipItem.state = 1;
        YoYo.with(Techniques.FadeIn).
                duration(300).
                onStart(new YoYo.AnimatorCallback(){
                    @Override
                    public void call(Animator animator) {
                        tipItem.container.setVisibility(VISIBLE);
                        handler.postDelayed(hideRunnable, 10050);
                    }
                }).
                playOn(tipItem.container);
    }

    /**
     * Used when the other active tip is already showing: this tip appears shifted down by
     * slideDistance and stays in state 2 until refresh sees the other slot free.
     */
    private void fadeInTipFromBelow(final TipItem tipItem) {
        tipItem.state = 2;
        YoYo.with(Techniques.FadeIn).
                duration(300).
                onStart(new YoYo.AnimatorCallback(){
                    @Override
                    public void call(Animator animator) {
                        tipItem.container.setTranslationY(slideDistance);
                        tipItem.container.setVisibility(VISIBLE);
                        handler.postDelayed(hideRunnable, 10050);
                    }
                }).
                playOn(tipItem.container);
    }

    /**
     * shownTime is zeroed first, so the close button and refresh's timeout ignore the tip during
     * the 300 ms fade. The slot is freed and the tip removed only when the fade ends, and refresh
     * then fills the gap.
     */
    private void fadeOutTip(final TipItem tipItem) {
        tipItem.shownTime = 0;
        YoYo.with(new FadeOutAnimator()).
                duration(300).
                onEnd(new YoYo.AnimatorCallback(){
                    @Override
                    public void call(Animator animator) {
                        if(tipItem.slot == 0) {
                            slot1Free = true;
                        } else {
                            slot2Free = true;
                        }
                        tipItem.state = 0;
                        tipItem.container.setVisibility(GONE);
                        activeTips.remove(tipItem);
                        refresh();
                    }
                }).
                playOn(tipItem.container);
    }

    /**
     * Prefers slot 0. The tip gets its views, placement time and click handlers, then joins
     * activeTips still in state 0, leaving refresh to start its fade-in. Returns false with no
     * change when both flags are false.
     */
    private boolean showTipInSlot(TipItem tipItem) {
        if(slot1Free) {
            slot1Free = false;
            tipItem.container = blurView1;
            tipItem.textView = text1;
            tipItem.textView.setText(tipItem.text);
            tipItem.closeView = close1;
            tipItem.shownTime = System.currentTimeMillis();
            tipItem.slot = 0;
            bindClickListeners(tipItem);
            activeTips.add(tipItem);
            return true;
        }
        if(slot2Free) {
            slot2Free = false;
            tipItem.container = blurView2;
            tipItem.textView = text2;
            tipItem.textView.setText(tipItem.text);
            tipItem.closeView = close2;
            tipItem.shownTime = System.currentTimeMillis();
            tipItem.slot = 1;
            bindClickListeners(tipItem);
            activeTips.add(tipItem);
            return true;
        }
        return false;
    }

    /**
     * One pass of the tip state machine. enqueueTip inside it can call refresh again, which
     * re-runs the pass for the newly placed tip.
     */
    private void refresh() {
        for(int i = 0; i < activeTips.size(); i++) {
            TipItem tipItem = activeTips.get(i);
            if(tipItem.state == 0) {//初始状态，渐入
                // A new tip fades in from below when the other active tip is already showing
                // (state 1); otherwise it fades in where it is.
                if((i == 0 && activeTips.size() > 1 && activeTips.get(1).state == 1) || (i == 1 && activeTips.get(0).state == 1)) {
                    fadeInTipFromBelow(tipItem);
                } else {
                    fadeInTip(tipItem);
                }
            } else if(tipItem.state == 1) {//显示状态，经过10秒后消失
                // Fades the tip out after 10 s, or when the clock reads more than 10 s before
                // shownTime; shownTime 0 marks a tip that is already fading.
                if(tipItem.shownTime > 0 && (System.currentTimeMillis() < tipItem.shownTime - 10000 || System.currentTimeMillis() > tipItem.shownTime + 10000)) {
                    fadeOutTip(tipItem);
                }
            } else if(tipItem.state == 2) {
                // A waiting tip slides up only once the opposite slot's flag is free, that is,
                // after the other tip has finished fading out or sliding.
                if((tipItem.slot == 0 && slot2Free) || (tipItem.slot == 1 && slot1Free)) {
                    slideInTip(tipItem);
                }
            }
        }
        // Promotes only the oldest pending tip per run; the others follow on later runs.
        if(activeTips.size() < 2 && !pendingTips.isEmpty()) {
            enqueueTip(pendingTips.remove(0));
        }
        // Keeps polling every 2 s while anything is active or pending, and stops scheduling once
        // both lists are empty.
        if(activeTips.isEmpty() && pendingTips.size() <= 0) {
            // do nothing
        } else {
            handler.postDelayed(hideRunnable, 2000);
        }
    }

    /**
     * Fades alpha from 1 to 0; reset leaves the view untouched.
     */
    private class FadeOutAnimator extends BaseViewAnimator {
        @Override
        protected void prepare(View target) {
            getAnimatorAgent().playTogether(
                    ObjectAnimator.ofFloat(target, "alpha", 1, 0)
            );
        }

        @Override
        public void reset(View target) {
        }
    }
}
