/*
 * Handles the server reply to accepting a friend request, reaching the row's node and adapter
 * through the AddFriendClickListener that started the call.
 */
package com.calnonia.ismpbc.activity;

import com.calnonia.ismpbc.controller.QuanAssistantController;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ToastHelper;

import org.json.JSONObject;

class AcceptFriendCallback extends RoomApi.JsonCallback {

    final AddFriendClickListener clickListener;

    AcceptFriendCallback(AddFriendClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSuccess(Object tag, JSONObject successResultObject) {
        // The in-memory node and the controller's stored record both get deal status 1, so the row
        // and the saved notification agree after the redraw.
        clickListener.node.setDealStatus(1);
        QuanAssistantController.getInstance().updateDealStatus(clickListener.node.getNewNotification().getNotificationId(), 1);
        clickListener.adapter.requesting = false;
        clickListener.adapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(Object tag, String failResultMsg) {
        ToastHelper.show(failResultMsg);
        // Failure leaves the node unchanged, so only the request lock is released and no redraw is
        // needed.
        clickListener.adapter.requesting = false;
    }
}
