/*
 * Handles the server reply to an invite delete: failure toasts the error text; success removes the
 * row's contact from the adapter data and notifies a removal at the holder's current position,
 * only if the contact was present.
 */
package com.calnonia.ismpbc.activity;

import com.calnonia.plugin.im.RoomApi;

import org.json.JSONObject;

import com.calnonia.util.ToastHelper;

class DeleteCallback extends RoomApi.JsonCallback {
    final DeleteClickListener listener;

    DeleteCallback(DeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(Object tag, String errMsg) {
        ToastHelper.show(errMsg);
    }

    @Override
    public void onSuccess(Object tag, JSONObject j) {
        if(listener.adapter.getData().remove(listener.contact)){
            listener.adapter.notifyItemRemoved(listener.holder.getAdapterPosition());
        }
    }
}
