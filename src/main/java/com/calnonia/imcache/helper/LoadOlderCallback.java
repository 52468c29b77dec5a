/*
 * Receives the response of the chat-list request made by MessageCache.loadMore. On success,
 * ParseOlderTask appends the returned messages and updates unreadCount and maxImId, and
 * NotifyOlderTask then reports the list together with the added count. On failure, only the
 * caller's LoadCallback, if one was given, receives the error message.
 */
package com.calnonia.imcache.helper;

import org.json.JSONObject;

import app.task2.IntAsyncTask;

import com.calnonia.plugin.im.RoomApi;

class LoadOlderCallback extends RoomApi.JsonCallback {
    final MessageCache.LoadCallback callback;
    final MessageCache.SessionEntry entry;

    final MessageCache cache;

    LoadOlderCallback(MessageCache cache, MessageCache.LoadCallback callback, MessageCache.SessionEntry entry) {
        this.cache = cache;
        this.callback = callback;
        this.entry = entry;
    }

    @Override
    public void onSuccess(Object tag, JSONObject returnJSONObject) {
        IntAsyncTask.builder(new NotifyOlderTask(this))
                .addTask(new ParseOlderTask(this, returnJSONObject)).start();
    }

    @Override
    public void onFailure(Object tag, String errorMsg) {
        if (callback != null) {
            callback.onError(errorMsg);
        }
    }
}
