/*
 * Shows a single-chat message in a marquee and hides the whole view once an expiry time has
 * passed. showMessage sets the text and restarts a 20-second check, and hideRunnable keeps
 * rescheduling itself every 20 seconds until the current time is past expireTime.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.calnonia.util.ScreenUtil;

import recorder.ActivityRecorder;
import app.res.IdRes;
import app.res.LayoutIds;

/**
 * 单聊人消息
 */
public class CusMarqueeForSingleChatImView extends RelativeLayout {

    // UI
    private FixedMarqueeView marqueeView;

    private long expireTime = 0l;

    public CusMarqueeForSingleChatImView(Context context) {
        super(context);
        init();
    }

    public CusMarqueeForSingleChatImView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CusMarqueeForSingleChatImView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(LayoutIds.layout_cus_marquee_for_single_chat_im_view, this);
        marqueeView = (FixedMarqueeView) findViewById(IdRes.marquee_content);
        ActivityRecorder.getInstance().register(marqueeView);
    }

    public void showMessage(String content, long expireTime) {
        this.expireTime = expireTime;
         // Offsets the marquee by 64dp, converted to pixels for this screen.
         marqueeView.setOffset(true, ScreenUtil.dp2px(getContext(),64));
        marqueeView.setContent(content);

        // Removing any pending check first leaves a single timer, so messages in quick succession
        // don't stack checks.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, 20000);
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // expireTime is compared with currentTimeMillis, so it is an epoch time in
            // milliseconds. For an expiry 50 s after showMessage, the checks at 20 s and 40 s
            // reschedule and the one at 60 s hides the view; an expiry already in the past hides
            // it at the first check.
            if (System.currentTimeMillis() > expireTime) {
                setVisibility(View.GONE);
            } else {
                // timer time = 20s
                postDelayed(this, 20000);
            }
        }
    };

}
