/*
 * Sends a friend request for one contact row when it is clicked, passing itself to
 * AddFriendCallback so the reply updates that same contact and adapter.
 */
package com.calnonia.ismpbc.adapter;

import android.view.View;

import com.calnonia.core.model.CloudContact;
import com.calnonia.imcache.helper.AldeRioApi;

/**
 * 添加好友点击监听器
 */
class AddFriendClickListener implements View.OnClickListener {
    final CommonActiveForPersonAdapter adapter;
    final CloudContact contact;

    AddFriendClickListener(CommonActiveForPersonAdapter adapter, CloudContact contact) {
        this.adapter = adapter;
        this.contact = contact;
    }

    @Override
    public void onClick(View view) {
        // The clicked view is not used; the account id and name come from the contact bound at
        // construction.
        AldeRioApi.applyFriend(contact.getAccountId(), contact.getName(), new AddFriendCallback(this));
    }
}
