package com.calnonia.ismpbc.activity;

import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ToastUtil;

import org.json.JSONObject;

/**
 * Callback for the transfer creator API response.
 * Updates local state and shows success/error toast.
 */
class TransferResultCallback extends RoomApi.JsonCallback {

    final TransferConfirmListener listener;

    TransferResultCallback(TransferConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the server message; local home info is left unchanged.
     */
    @Override
    public void onFailure(Object tag, String errMsg) {
        ToastUtil.show(errMsg);
    }

    @Override
    public void onSuccess(Object tag, JSONObject resJson) {
        // Update local info
        listener.activity.homeInfo.setCreatorAid(listener.contact.getAccountId());
        // The new creator id is set on the in-memory info first. It is persisted only for privacy
        // 6 homes.
        if (listener.activity.privacy == 6) {
            AldeRioController.saveCache();
        }
        // Notify group info updated
        AldeRioController.getInstance().notifyGroupInfoUpdated(listener.activity.homeId);
        // The success toast and finishing the activity happen only after local state is updated.
        ToastUtil.show("转让成功");
        listener.activity.finish();
    }
}
