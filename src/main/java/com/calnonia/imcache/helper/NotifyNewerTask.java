/*
 * Final delivery step of loadNewer: after ParseNewerTask has merged messages and set unreadCount,
 * it hands the whole cached list to the caller's callback. With no callback, it posts a refresh
 * Intent carrying the entry's group, peer and topic plus checkReadingMode.
 */
package com.calnonia.imcache.helper;

import android.content.Intent;

import app.task2.IntArrayTask;

import org.greenrobot.eventbus.EventBus;

class NotifyNewerTask extends IntArrayTask {
    final LoadNewerCallback owner;

    NotifyNewerTask(LoadNewerCallback owner) {
        this.owner = owner;
    }

    @Override
    public void deliver(int... arr) {
        // 完成数据的拉取后，用缓存数据刷新UI
        if (owner.callback != null) {
            owner.callback.onLoaded(owner.entry.messages);
        } else {
            // 发送加载完成通知，并要求UI层检查阅读状态
            Intent intent = new Intent("IMForDisplayFrameworkController_INTENT_REFRESH_IM_ADAPTER");
            intent.putExtra("homeId", owner.entry.info.imGroupId);
            intent.putExtra("rids", owner.entry.info.peerAccountId);
            intent.putExtra("topicId", owner.entry.info.topicId);
            intent.putExtra("checkReadingMode", true);
            EventBus.getDefault().post(intent);
        }
    }
}
