/*
 * On click, sends a friend request with the bound contact's account id and name, using an
 * ApplyFriendCallback that holds this listener so the reply reaches the same row.
 */
package com.calnonia.ismpbc.adapter;

import android.view.View;

import com.calnonia.core.model.CloudContact;
import com.calnonia.imcache.helper.AldeRioApi;

/**
 * 请求好友点击监听器
 */
class ApplyFriendClickListener implements View.OnClickListener {
    final CommonActiveForPersonAdapter adapter;
    final CloudContact contact;

    ApplyFriendClickListener(CommonActiveForPersonAdapter adapter, CloudContact contact) {
        this.adapter = adapter;
        this.contact = contact;
    }

    @Override
    public void onClick(View view) {
        // The view argument is ignored.
        AldeRioApi.applyFriend(contact.getAccountId(), contact.getName(), new ApplyFriendCallback(this));
    }
}
