/*
 * Handles the server's reply to a quiet-follow request sent by QuietFollowListener. A failure only
 * toasts the server's message. On success the room gets its quiet-follow flag and one more new
 * follower. The list is redrawn, the cache is saved with a change notice scheduled, three action
 * intents go out on the default EventBus, and the dialog closes with a success toast.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;

import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.plugin.im.RoomApi;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import com.calnonia.util.ToastUtil;

class QuietFollowCallback extends RoomApi.JsonCallback {

    private final QuietFollowListener quietFollowListener;

    QuietFollowCallback(QuietFollowListener quietFollowListener){
        this.quietFollowListener = quietFollowListener;
    }

    @Override
    public void onFailure(Object tag, String message) {
        ToastUtil.show(message);
    }

    @Override
    public void onSuccess(Object tag, JSONObject json) {
        // Sets the quiet-follow flag, not the follow flag. The adapter always passes false for
        // quiet follow, so after the redraw the row's button state depends only on the join and
        // follow flags.
        quietFollowListener.info.setQuietFollowFlag(1);
        quietFollowListener.info.setNewFollowerNum(quietFollowListener.info.getNewFollowerNum() + 1);
        quietFollowListener.activity.adapter.notifyDataSetChanged();
        EntityCacheController.saveCache();
        EntityCacheController.scheduleChangeNotify();
        EventBus.getDefault().post(new Intent("com.calnonia.help.action.update.group.info"));
        EventBus.getDefault().post(new Intent("TalkGroupIMSettingAct_INTENT_UNFOLLOW"));

        EventBus.getDefault().post(new Intent("WatchRoomFragment_INTENT_REFRESH_DATA"));
        quietFollowListener.dialog.dismiss();
        ToastUtil.show("悄悄关注成功");
    }
}
