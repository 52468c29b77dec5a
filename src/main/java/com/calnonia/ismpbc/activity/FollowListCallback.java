/*
 * Handles the reply to a fans-list request for MyFollowAct. On failure it gives the refresh layout
 * a null provider and shows the message. On success it wraps the JSON in a FollowListParser.
 */
package com.calnonia.ismpbc.activity;

import com.calnonia.plugin.im.RoomApi;

import org.json.JSONObject;

class FollowListCallback extends RoomApi.JsonCallback {

    final MyFollowAct activity;
    /**
     * 0 means refresh, which makes the parser clear contacts first; any other value appends.
     */
    final int loadMode;

    FollowListCallback(MyFollowAct activity, int loadMode) {
        this.activity = activity;
        this.loadMode = loadMode;
    }

    @Override
    public void onFailure(Object msgTag, String msg) {
        activity.refreshLayout.showFirstPageData(null);
        activity.showToast(msg);
    }

    @Override
    public void onSuccess(Object msgTag, JSONObject object) {
        activity.refreshLayout.showFirstPageData(new FollowListParser(this, object));
    }
}
