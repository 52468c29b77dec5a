/*
 * Receives the note-list response for one request. On failure it calls showFirstPageData with null
 * and shows the message in a toast. On success it passes a NoteListAppender, whose getItemCount
 * applies the page to the activity's notes.
 */
package com.calnonia.ismpbc.activity;

import com.calnonia.plugin.im.RoomApi;

import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

class SubscribeNoteListCallback extends RoomApi.JsonCallback {
    final SubscribeAccountNoteListAct activity;
    final int pageType;

    SubscribeNoteListCallback(SubscribeAccountNoteListAct act, int type) {
        this.activity = act;
        this.pageType = type;
    }

    @Override
    public void onFailure(Object tag, String msg) {
        activity.refreshLayout.showFirstPageData(null);
        ToastUtil.showToast(msg);
    }

    @Override
    public void onSuccess(Object tag, JSONObject json) {
        activity.refreshLayout.showFirstPageData(new NoteListAppender(this,json));
    }
}
