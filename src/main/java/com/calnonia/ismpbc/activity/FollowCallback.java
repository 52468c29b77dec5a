/*
 * Handles the server's reply to a follow request sent by FollowListener. On failure it only shows
 * the server's message as a toast. On success it marks the room as followed and adds one to its
 * new-follower count. It then redraws the search list, saves the entity cache and schedules a
 * change notice, posts three action intents on the default EventBus, closes the dialog and shows a
 * success toast.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;

import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.plugin.im.RoomApi;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import com.calnonia.util.ToastUtil;

class FollowCallback extends RoomApi.JsonCallback {
    final FollowListener listener;

    FollowCallback(FollowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(Object tag, String message) {
        ToastUtil.show(message);

    }

    @Override
    public void onSuccess(Object tag, JSONObject json) {
        listener.info.setFollowFlag(1);
        // The room object is the one the search list shows, so it is changed in place and redrawn
        // by notifyDataSetChanged with no reload.
        listener.info.setNewFollowerNum(listener.info.getNewFollowerNum() + 1);
        listener.activity.adapter.notifyDataSetChanged();
        EntityCacheController.saveCache();
        EntityCacheController.scheduleChangeNotify();
        EventBus.getDefault().post(new Intent("com.calnonia.help.action.update.group.info"));
        EventBus.getDefault().post(new Intent("TalkGroupIMSettingAct_INTENT_UNFOLLOW"));
        EventBus.getDefault().post(new Intent("WatchRoomFragment_INTENT_REFRESH_DATA"));
        listener.dialog.dismiss();
        ToastUtil.show("关注成功");
    }
}
