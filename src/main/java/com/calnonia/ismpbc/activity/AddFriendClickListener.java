/*
 * Click handler for the action button of one friend-request row: it either sends a new request or
 * accepts a pending one, and hands the reply to a callback that later clears the adapter's shared
 * requesting flag.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;

import app.location.LocationHelper;
import com.calnonia.core.model.CloudContact;
import com.calnonia.ismpbc.controller.QuanAssistantController.QuanAssistantNode;
import com.calnonia.imcache.helper.AldeRioApi;

class AddFriendClickListener implements View.OnClickListener {
    final NewFriendListAct.NewFriendListAdapter adapter;
    final QuanAssistantNode node;
    final CloudContact contact;

    AddFriendClickListener(NewFriendListAct.NewFriendListAdapter adapter, QuanAssistantNode node, CloudContact contact) {
        this.adapter = adapter;
        this.node = node;
        this.contact = contact;
    }

    @Override
    public void onClick(View v) {
        // There is one flag per adapter, so a click on any row is ignored until the callback of
        // the previous request clears it.
        if (adapter.requesting) return;
        adapter.requesting = true;
        // node type 210009 sends a new friend request, other types accept the request
        if (node.getNodeType() == 210009) {
            // The mobile number is turned into text by string concatenation, and latitude and
            // longitude come from the position saved for the adapter's activity.
            AldeRioApi.sendAddFriendRequest(contact.getAccountId(), contact.getMobile() + "", "", "", "9", LocationHelper.getSavedLatitude(adapter.activity), LocationHelper.getSavedLongitude(adapter.activity), new AddFriendSendCallback(AddFriendClickListener.this));
        } else {
            AldeRioApi.acceptFriendRequest(contact.getAccountId() + "", 1, contact, new AcceptFriendCallback(this));
        }

    }
}
