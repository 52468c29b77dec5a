/*
 * Final delivery step of loadMore: it passes the whole cached list and arr[0] to the caller's
 * callback. arr[0] is the first value given to deliver, and ParseOlderTask's run returns the
 * number of messages it added. With no callback, it posts a refresh Intent flagged isLoadingMore
 * and checkReadingMode.
 */
package com.calnonia.imcache.helper;

import android.content.Intent;

import app.task2.IntArrayTask;

import org.greenrobot.eventbus.EventBus;

class NotifyOlderTask extends IntArrayTask {
    final LoadOlderCallback owner;

    NotifyOlderTask(LoadOlderCallback owner) {
        this.owner = owner;
    }

    @Override
    public void deliver(int... arr) {
        // 历史消息加载完成后，用缓存数据刷新UI，并带上新加载的条数
        if (owner.callback != null) {
            owner.callback.onLoaded(owner.entry.messages, arr[0]);
        } else {
            // 发送加载完成通知，并要求UI层检查阅读状态
            Intent intent = new Intent("IMForDisplayFrameworkController_INTENT_REFRESH_IM_ADAPTER");
            intent.putExtra("homeId", owner.entry.info.imGroupId);
            intent.putExtra("rids", owner.entry.info.peerAccountId);
            intent.putExtra("topicId", owner.entry.info.topicId);
            intent.putExtra("isLoadingMore", true); // 标记为加载更多
            intent.putExtra("checkReadingMode", true);
            EventBus.getDefault().post(intent);
        }
    }
}
