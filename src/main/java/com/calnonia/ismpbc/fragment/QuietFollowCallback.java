/*
 * Handles the server reply to a quiet-follow request from QuietFollowClickListener, using that
 * listener's adapter, room info and dialog. Success sets the quiet-follow flag rather than the
 * follow flag, raises the new-follower count by one, redraws the list, saves and signals the cache
 * change, posts the same three EventBus intents as a normal follow and closes the dialog; failure
 * only shows the server message.
 */
package com.calnonia.ismpbc.fragment;

import android.content.Intent;

import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.plugin.im.RoomApi;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

class QuietFollowCallback extends RoomApi.JsonCallback {


    final QuietFollowClickListener clickListener;

    QuietFollowCallback(QuietFollowClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onFailure(Object tag, String errmsg) {
        ToastUtil.show(errmsg);
    }

    @Override
    public void onSuccess(Object tag, JSONObject jsonObject) {
        clickListener.info.setQuietFollowFlag(1);
        clickListener.info.setNewFollowerNum(clickListener.info.getNewFollowerNum() + 1);
        clickListener.adapter.notifyDataSetChanged();

        EntityCacheController.saveCache();
        EntityCacheController.scheduleChangeNotify();
        EventBus.getDefault().post(new Intent("com.calnonia.help.action.update.group.info"));
        EventBus.getDefault().post(new Intent("TalkGroupIMSettingAct_INTENT_UNFOLLOW"));
        EventBus.getDefault().post(new Intent("WatchRoomFragment_INTENT_REFRESH_DATA"));
        clickListener.dialog.dismiss();
        ToastUtil.show("悄悄关注成功");
    }
}
