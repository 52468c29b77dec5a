/*
 * Handles the result of the profile lookup started by a friend-verify span tap. On failure it
 * opens the sender's person page. On success it reads the profile object from the response and
 * starts AddFriendActivity for that account with fans source "0".
 */
package com.calnonia.imcache.helper;

import com.calnonia.ismpbc.helper.ActivityNavigator;
import android.content.Intent;

import com.calnonia.core.model.CloudContact;
import com.calnonia.ismpbc.activity.AddFriendActivity;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ActivityLauncher;

import org.json.JSONObject;

class FriendProfileCallback extends RoomApi.JsonCallback {

    /**
     * Gives access to both the message, for the sender's id, and the presenter, whose activity
     * starts the screens.
     */
    final FriendVerifyClickListener listener;

    FriendProfileCallback(FriendVerifyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(Object target, String msg) {
        ActivityNavigator.openPersonPage(listener.outer.activity, listener.im.getFromAccount());
    }

    @Override
    public void onSuccess(Object target, JSONObject data) {
        CloudContact profile = CloudContact.toCloudContact(data, "profile");
        profile.getSameHomeGuestList();
        Intent intent = new Intent(listener.outer.activity,
                AddFriendActivity.class);
        intent.putExtra("accountId", profile.getAccountId());
        intent.putExtra("fansSource", "0");
        ActivityLauncher.startActivity(listener.outer.activity, intent);
    }
}
