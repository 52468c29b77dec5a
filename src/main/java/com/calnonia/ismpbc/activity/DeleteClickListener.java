/*
 * Click handler for one row's delete button in the new-friend list. It keeps that row's adapter,
 * contact and view holder, and asks ContactHelper to delete the invite by the contact's account
 * id, with DeleteCallback reading these fields when the reply comes.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.model.CloudContact;

class DeleteClickListener implements View.OnClickListener {
    final GroupMyQRCodeAct.NewFriendListAdapter adapter;
    final CloudContact contact;
    final BaseViewHolder holder;

    DeleteClickListener(GroupMyQRCodeAct.NewFriendListAdapter newFriendListAdapter, final CloudContact contact, BaseViewHolder baseViewHolder) {
        this.adapter = newFriendListAdapter;
        this.contact = contact;
        this.holder = baseViewHolder;
    }

    @Override
    public void onClick(View v) {
        ContactHelper.deleteInvite(contact.getAccountId() + "", new DeleteCallback(this));
    }
}
