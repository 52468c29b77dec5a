/*
 * Shows notices about contacts one at a time, as a banner that slides down at the top of the
 * current activity, stays for three seconds and slides back up. addNotice queues a notice, at most
 * one per account id, and scheduleShow posts showNotice on the app handler when the state is IDLE.
 * The end of the fade-in calls dismissAfterDelay. The end or cancel of the fade-out calls
 * finishNotice, which removes the notice and schedules the new head of the queue after 500 ms. The
 * state moves IDLE, ANIMATING_IN, STAYED, ANIMATING_OUT, then back to IDLE, and scheduling happens
 * only from IDLE. Receive and send preferences live in shared preferences. When a server update is
 * asked for, the local value is written only after the server call succeeds.
 */
package com.calnonia.ismpbc.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.daimajia.androidanimations.library.YoYo;
import app.account.BaseApplication;
import com.calnonia.core.controller.ActivityStack;
import com.calnonia.core.model.CloudContact;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.view.CusHeadNotificationBar;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.DimenUtils;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.PrefsUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class OnlineMsgNotifier {
    /**
     * Built at class load, so the single banner view is created once, from the application
     * context.
     */
    private static final OnlineMsgNotifier INSTANCE = new OnlineMsgNotifier();

    /**
     * Static FIFO queue whose head is the notice on screen; every read and change of it locks on
     * the list itself.
     */
    private static ArrayList<PendingNotice> pendingNotices = new ArrayList<>();

    /**
     * When immediate is true, showNotice and dismissAfterDelay skip all animation and finish the
     * notice at once.
     */
    private class PendingNotice {
        boolean immediate;
        String text;
        CloudContact contact;
    }

    /**
     * One reusable view, moved from activity to activity by detaching it before each show.
     */
    private CusHeadNotificationBar notificationBar;

    private static final int IDLE = 0;//空闲
    private static final int ANIMATING_IN = 1;//显示动画
    private static final int STAYED = 2;//保持显示
    private static final int ANIMATING_OUT = 3;//隐藏动画

    /**
     * Gates scheduleShow. Any path that leaves it anything but IDLE without reaching finishNotice
     * stops the queue from advancing.
     */
    private int state = IDLE;

    private OnlineMsgNotifier() {
        notificationBar = new CusHeadNotificationBar(BaseApplication.getInstance());
    }

    private void showNotice(final PendingNotice notice) {
        if (notice.immediate) {
            finishNotice(notice);
            return;
        }
        // scheduleShow has already set this; showNotice sets it again for when it is entered
        // another way.
        state = ANIMATING_IN;
        // A view can have only one parent, so adding it to a new decor view while it is still
        // attached elsewhere would throw IllegalStateException.
        if (notificationBar.getParent() != null) {
            ViewGroup vg = (ViewGroup) notificationBar.getParent();
            vg.removeView(notificationBar);
        }
        notificationBar.setData(notice.contact, notice.text);
        Activity activity = ActivityStack.getInstance().top();
        // Finishing instead of returning resets the state to IDLE and moves the queue on;
        // returning would leave it stuck in ANIMATING_IN.
        if (activity == null) {
            finishNotice(notice);
            return;
        }
        ViewGroup vp = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = DimenUtils.dp2px(BaseApplication.getInstance(), 20);
        // Added full width over the whole decor view, 20 dp down from the top, so it draws above
        // the activity's own content.
        vp.addView(notificationBar, lp);

        // The fade-in takes 1000 ms, and its end starts the timed dismissal.
        YoYo.with(new FadeInDownAnimator())
                .duration(1000)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        state = STAYED;
                        dismissAfterDelay(notice);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).playOn(notificationBar);
    }

    private void dismissAfterDelay(final PendingNotice notice) {
        // If the banner has already been detached, there is nothing to animate out, so the queue
        // moves on at once.
        if (notificationBar.getParent() == null || notice.immediate) {
            finishNotice(notice);
            return;
        }
        // Waits 3000 ms, then fades out over 500 ms. ANIMATING_OUT is set only when the fade
        // actually starts, and both end and cancel finish the notice, so the queue advances either
        // way.
        YoYo.with(new FadeOutUpAnimator())
                .delay(3000)
                .duration(500)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        state = ANIMATING_OUT;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        finishNotice(notice);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        finishNotice(notice);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).playOn(notificationBar);
    }

    /**
     * The notice being finished is the head, so after removing it, get(0) is the next waiting
     * notice, shown after a 500 ms gap.
     */
    private void finishNotice(PendingNotice notice) {
        synchronized (pendingNotices) {
            state = IDLE;
            pendingNotices.remove(notice);
            if (!pendingNotices.isEmpty()) {
                scheduleShow(pendingNotices.get(0), 500);
            }
        }
    }

    private class FadeInDownAnimator extends BaseViewAnimator {
        @Override
        protected void prepare(View target) {
            // Slides in from 90 dp above its resting place while fading from half to full opacity.
            getAnimatorAgent().playTogether(
                    ObjectAnimator.ofFloat(target, "alpha", 0.5f, 1),
                    ObjectAnimator.ofFloat(target, "translationY", -DimenUtils.dp2px(BaseApplication.getInstance(), 90), 0)
            );
        }
    }

    private class FadeOutUpAnimator extends BaseViewAnimator {
        @Override
        protected void prepare(View target) {
            // Mirrors the fade-in: rises 90 dp while fading from opaque to invisible.
            getAnimatorAgent().playTogether(
                    ObjectAnimator.ofFloat(target, "alpha", 1, 0),
                    ObjectAnimator.ofFloat(target, "translationY", 0, -DimenUtils.dp2px(BaseApplication.getInstance(), 90))
            );
        }
    }

    public static OnlineMsgNotifier getInstance() {
        return INSTANCE;
    }

    /**
     * Account ids are compared with ==. This includes the notice on screen, which stays queued
     * until finishNotice removes it.
     */
    private boolean hasPendingFor(CloudContact contact) {
        synchronized (pendingNotices) {
            for (int i = 0; i < pendingNotices.size(); i++) {
                if (pendingNotices.get(i).contact.getAccountId() == contact.getAccountId()) {
                    return true;
                }
            }
            return false;
        }
    }

    private void scheduleShow(final PendingNotice notice, long afterMs) {
        // The state is claimed as ANIMATING_IN before the delayed run, so a second call inside the
        // delay is ignored. Example: addNotice while a banner is up does nothing here, and
        // finishNotice picks that notice up later. With receiving off, queued notices stay queued.
        if (state == IDLE && isReceiveOnlineMsgEnabled()) {
            state = ANIMATING_IN;
            BaseApplication.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNotice(notice);
                }
            }, afterMs);
        }
    }

    public boolean isReceiveOnlineMsgEnabled() {
        // Defaults to true when the preference was never written.
        return PrefsUtil.getBooleanPref(BaseApplication.getInstance(), "SP_OTHERS_NOTIFICATION", "KEY_RECEIVE_ONLINE_MSG", true);
    }

    public boolean isSendOnlineMsgEnabled() {
        return PrefsUtil.getBooleanPref(BaseApplication.getInstance(), "SP_OTHERS_NOTIFICATION", "KEY_SEND_ONLINE_MSG", true);
    }

    /**
     * The server sends "disable" flags, so 0 means enabled. Example: disShowOnlineMsgFlag 1 stores
     * receive as false. Both values are read before either is stored, so a missing key makes the
     * int unboxing throw, and that is caught before anything is written.
     */
    public void applySettings(JSONObject svrResp) {
        try {
            int rcvOnlineMsgState = JsonUtil.get(svrResp, "disShowOnlineMsgFlag", Integer.class);
            int sendOnlineMsgState = JsonUtil.get(svrResp, "disPushOnlineMsgFlag", Integer.class);
            setSendOnlineMsg(sendOnlineMsgState == 0, false);
            setReceiveOnlineMsg(rcvOnlineMsgState == 0, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With updateServer set, 0 is sent for enabled and 1 for disabled, and the local preference
     * changes only on success. A failed call leaves it as it was. Without updateServer, only the
     * local preference is written.
     */
    public void setReceiveOnlineMsg(final boolean enabled, boolean updateServer) {
        if (updateServer) {
            AldeRioApi.updateDisShowOnlineMsgFlag(enabled ? 0 : 1,
                    new RoomApi.JsonCallback() {
                        @Override
                        public void onSuccess(Object context, JSONObject svrResp) {
                            PrefsUtil.putBooleanPref(BaseApplication.getInstance(), "SP_OTHERS_NOTIFICATION", "KEY_RECEIVE_ONLINE_MSG", enabled);
                        }

                        @Override
                        public void onFailure(Object context, String reason) {
                        }
                    });
        } else {
            PrefsUtil.putBooleanPref(BaseApplication.getInstance(), "SP_OTHERS_NOTIFICATION", "KEY_RECEIVE_ONLINE_MSG", enabled);
        }
    }

    /**
     * Same flow as setReceiveOnlineMsg, for the send preference and its server flag.
     */
    public void setSendOnlineMsg(final boolean enabled, boolean updateServer) {
        if (updateServer) {
            AldeRioApi.updateDisPushOnlineMsgFlag(enabled ? 0 : 1,
                    new RoomApi.JsonCallback() {
                        @Override
                        public void onSuccess(Object context, JSONObject svrResp) {
                            PrefsUtil.putBooleanPref(BaseApplication.getInstance(), "SP_OTHERS_NOTIFICATION", "KEY_SEND_ONLINE_MSG", enabled);
                        }

                        @Override
                        public void onFailure(Object context, String reason) {
                        }
                    });
        } else {
            PrefsUtil.putBooleanPref(BaseApplication.getInstance(), "SP_OTHERS_NOTIFICATION", "KEY_SEND_ONLINE_MSG", enabled);
        }
    }

    /**
     * Drops the notice when receiving is off or the account already has one queued. Otherwise it
     * joins the tail, and scheduleShow starts it only if nothing is showing.
     */
    public void addNotice(CloudContact contact, String msg) {
        if (!isReceiveOnlineMsgEnabled()) {
            return;
        }
        if (hasPendingFor(contact)) {
            return;
        }
        synchronized (pendingNotices) {
            PendingNotice notice = new PendingNotice();
            notice.contact = contact;
            notice.text = msg;
            pendingNotices.add(notice);

            scheduleShow(notice, 0);
        }
    }
}
