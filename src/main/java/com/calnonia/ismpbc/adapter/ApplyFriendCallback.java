/*
 * Receives the result of the friend request sent by ApplyFriendClickListener: an error message is
 * shown as a toast, while success sets the contact's relation flag to 2 and redraws the adapter.
 */
package com.calnonia.ismpbc.adapter;

import com.calnonia.plugin.im.GroupController;

import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

/**
 * 请求好友回调
 */
class ApplyFriendCallback extends GroupController.JsonCallback {
    /**
     * Source of the contact and adapter changed in onSuccess.
     */
    final ApplyFriendClickListener applyFriendListener;

    ApplyFriendCallback(ApplyFriendClickListener applyFriendListener) {
        this.applyFriendListener = applyFriendListener;
    }

    @Override
    public void onFailure(Object info, String errMsg) {
        ToastUtil.show(errMsg);
    }

    @Override
    public void onSuccess(Object info, JSONObject response) {
        applyFriendListener.contact.setRelationFlag(2);
        applyFriendListener.adapter.notifyDataSetChanged();
    }
}
