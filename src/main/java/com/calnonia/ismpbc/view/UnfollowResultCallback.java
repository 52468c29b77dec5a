/*
 * Finishes an unfollow once the request answers: failure only shows the reason, while success
 * updates the contact, rebinds the personal-page button and notifies the listener.
 */
package com.calnonia.ismpbc.view;

import com.calnonia.core.model.CloudContact;
import com.calnonia.plugin.im.RoomApi;

import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

class UnfollowResultCallback extends RoomApi.JsonCallback {

    final UnfollowConfirmListener confirmListener;

    UnfollowResultCallback(UnfollowConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onFailure(Object tag, String reason) {
        ToastUtil.showToast(reason);
    }

    @Override
    public void onSuccess(Object tag, JSONObject jsonObject) {
        // Updates the shared contact's relation flag with changeRelationFlag(false, false) before
        // rebinding, so bindContact paints from the new flag and rewires the click; the listener
        // then receives that same flag.
        confirmListener.contact.changeRelationFlag(false, false);
        confirmListener.page.bindContact(confirmListener.contact, confirmListener.listener);
        CusFollowStateButton.FollowChangeListener listener = confirmListener.listener;
        if (listener != null) {
            CloudContact contact = confirmListener.contact;
            listener.onFollowChanged(contact, contact.getRelationFlag());
        }
    }
}
