/*
 * Tracks the one chat room whose typing state is polled and reported. startWritingPoll stores the
 * room and chat type and schedules a poll 5 s later. Each poll queries the server, posts the
 * isWriting value on EventBus, and reschedules itself every 3 s on success or failure.
 * reportWriting sends at most one writing report every 20 s, and stopWriting and leaveRoom report
 * a stop and reset that limit. leaveRoom also sets roomId to 0, so the next poll sends no request
 * and schedules no further poll, which ends the loop.
 */
package com.calnonia.ismpbc.controller;

import android.content.Intent;
import android.os.Handler;

import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.JsonUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class WritingStatusController {

    private static WritingStatusController instance = new WritingStatusController();
    private long roomId;
    private int chatType = 1;
    private long lastWritingTime = 0;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that first
     * loads this class.
     */
    private Handler handler = new Handler();

    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            pollWritingStatus();
        }
    };

    public static WritingStatusController getInstance() {
        return instance;
    }

    private WritingStatusController() {
    }

    private void pollWritingStatus() {
        if (roomId > 0) {
            AldeRioApi.queryWritingStatus(this.roomId, this.chatType, new RoomApi.JsonCallback() {
                @Override
                public void onSuccess(Object tag, JSONObject result) {
                    int isWriting = JsonUtil.getValue(result, "isWriting", Integer.class);
                    Intent intent = new Intent("SelfWrittingController_INTENT_JUDGE_WRITTING");
                    intent.putExtra("KEY_IS_WRITTING", isWriting);
                    EventBus.getDefault().post(intent);
                    schedulePoll(3000L);
                }

                @Override
                public void onFailure(Object tag, String err) {
                    schedulePoll(3000L);
                }
            });
        }
    }

    public void stopWriting() {
        lastWritingTime = 0;
        if (roomId > 0) {
            AldeRioApi.reportStopWriting(this.roomId, chatType, null);
        }
    }

    public void startWritingPoll(long roomId, int chatType) {
        this.roomId = roomId;
        this.chatType = chatType;
        schedulePoll(5000);
    }

    /** Replaces any poll already pending with one after delayMs. */
    private void schedulePoll(long delayMs) {
        handler.removeCallbacks(pollRunnable);
        handler.postDelayed(pollRunnable, delayMs);
    }

    public void leaveRoom() {
        AldeRioApi.reportStopWriting(roomId, chatType, null);
        roomId = 0;
        lastWritingTime = 0;
    }

    public void reportWriting() {
        if (roomId > 0) {
            long now = System.currentTimeMillis();
            // 间隔 20 秒才调一次接口
            if (now - lastWritingTime < 20000L) return;
            lastWritingTime = now;
            AldeRioApi.reportWriting(roomId, chatType, null);
        }
    }
}
