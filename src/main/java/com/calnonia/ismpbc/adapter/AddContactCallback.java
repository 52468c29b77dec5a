/*
 * Handles the reply to the add-contact request sent by AddContactClickListener: a failure shows
 * the server's error text as a toast, and a success sets the contact's relation flag to 2 and
 * redraws the adapter's list.
 */
package com.calnonia.ismpbc.adapter;

import com.calnonia.plugin.im.RoomApi;

import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

class AddContactCallback extends RoomApi.JsonCallback {
    private final AddContactClickListener listener;

    AddContactCallback(AddContactClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(Object tag, String errorMsg) {
        ToastUtil.show(errorMsg);
    }

    @Override
    public void onSuccess(Object tag, JSONObject response) {
        listener.contact.setRelationFlag(2);
        listener.adapter.notifyDataSetChanged();
    }
}
