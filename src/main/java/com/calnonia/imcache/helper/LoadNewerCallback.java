/*
 * Receives the response of the chat-list request made by MessageCache.loadNewer. On success,
 * ParseNewerTask merges the returned messages and the server's newNum into the session entry, and
 * NotifyNewerTask then reports the updated list. On failure, only the caller's LoadCallback, if
 * one was given, receives the error message.
 */
package com.calnonia.imcache.helper;

import org.json.JSONObject;

import app.task2.IntAsyncTask;

import com.calnonia.plugin.im.RoomApi;

class LoadNewerCallback extends RoomApi.JsonCallback {
    final MessageCache cache;
    final MessageCache.LoadCallback callback;
    final MessageCache.SessionEntry entry;

    LoadNewerCallback(MessageCache cache, MessageCache.LoadCallback callback, MessageCache.SessionEntry entry) {
        this.cache = cache;
        this.callback = callback;
        this.entry = entry;
    }

    @Override
    public void onSuccess(Object tag, JSONObject returnJSONObject) {
        IntAsyncTask.builder(new NotifyNewerTask(this))
                .addTask(new ParseNewerTask(this, returnJSONObject)).start();
    }

    @Override
    public void onFailure(Object tag, String errorMsg) {
        if (callback != null) {
            callback.onError(errorMsg);
        }
    }
}
