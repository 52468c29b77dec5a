/*
 * Handles the reply to a delete request: failure shows the message as an error toast, while
 * success removes the listener's stored data index from the adapter, animates the removal and logs
 * an analytics event.
 */
package com.calnonia.ismpbc.adapter;

import com.calnonia.plugin.im.RoomApi;

import org.json.JSONObject;

import analytics.Analytics;
import com.calnonia.util.ToastUtil;

class DeletePostCallback extends RoomApi.JsonCallback {
    final DeletePostListener listener;

    DeletePostCallback(DeletePostListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(Object cookie, String message) {
        ToastUtil.showError(message);
    }

    @Override
    public void onSuccess(Object cookie, JSONObject json) {
        listener.adapter.getData().remove(listener.position);
        listener.adapter.notifyItemRemoved(listener.position);
        Analytics.getInstance().onEvent("clk_essenceDetail_shovel");
    }
}
