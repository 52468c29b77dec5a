/*
 * Handles the server reply to a friend request sent by AddFriendClickListener: a failure shows its
 * error text as a toast, and a success updates the same contact and redraws the list.
 */
package com.calnonia.ismpbc.adapter;

import com.calnonia.plugin.im.GroupController;

import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

/**
 * 添加好友请求回调
 */
class AddFriendCallback extends GroupController.JsonCallback {
    /**
     * The listener that sent the request; its contact and adapter are what onSuccess changes.
     */
    final AddFriendClickListener addFriendListener;

    AddFriendCallback(AddFriendClickListener addFriendListener) {
        this.addFriendListener = addFriendListener;
    }

    @Override
    public void onFailure(Object info, String errMsg) {
        ToastUtil.show(errMsg);
    }

    @Override
    public void onSuccess(Object info, JSONObject response) {
        // Sets relation flag 2 on the contact, then redraws the whole adapter so the row shows the
        // new state.
        addFriendListener.contact.setRelationFlag(2);
        addFriendListener.adapter.notifyDataSetChanged();
    }
}
