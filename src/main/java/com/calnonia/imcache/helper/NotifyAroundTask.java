/*
 * Final delivery step of loadAround: after ParseAroundTask has merged the remote messages into the
 * owner's entry, it hands the whole cached list to the caller's callback. With no callback, it
 * posts a refresh Intent on EventBus carrying the entry's group, peer and topic.
 */
package com.calnonia.imcache.helper;

import android.content.Intent;

import app.task2.IntArrayTask;

import org.greenrobot.eventbus.EventBus;

class NotifyAroundTask extends IntArrayTask {
    final LoadAroundCallback owner;

    NotifyAroundTask(LoadAroundCallback owner) {
        this.owner = owner;
    }

    @Override
    public void deliver(int... arr) {
        // 完成数据的拉取后，用缓存数据刷新UI
        if (owner.callback != null) {
            owner.callback.onLoaded(owner.entry.messages);
        } else {
            Intent intent = new Intent("IMForDisplayFrameworkController_INTENT_REFRESH_IM_ADAPTER");
            intent.putExtra("homeId", owner.entry.info.imGroupId);
            intent.putExtra("rids", owner.entry.info.peerAccountId);
            intent.putExtra("topicId", owner.entry.info.topicId);
            EventBus.getDefault().post(intent);
        }
    }
}
