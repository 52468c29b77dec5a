/*
 * Handles the reply to sending a friend request. On success it posts an update-needed Intent on
 * the default EventBus and shows a toast. In both outcomes it clears the adapter's requesting flag
 * so the next click goes through.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;

import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ToastHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

class AddFriendSendCallback extends RoomApi.JsonCallback {

    final AddFriendClickListener clickListener;

    AddFriendSendCallback(AddFriendClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSuccess(Object tag, JSONObject successResultObject) {
        EventBus.getDefault().post(new Intent("com.calnonia.action.ACTION_NEW_FRIEND_LIST_NEED_UPDATE"));
        ToastHelper.show("已发送好友申请");
        // Unlike accepting, this leaves the node's deal status and the list as they are.
        clickListener.adapter.requesting = false;
    }

    @Override
    public void onFailure(Object tag, String failResultMsg) {
        ToastHelper.show(failResultMsg);
        clickListener.adapter.requesting = false;
    }
}
