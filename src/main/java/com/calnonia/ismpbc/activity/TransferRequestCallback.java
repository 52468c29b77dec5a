/*
 * Handles the admin-transfer reply. On success it records the chosen contact as creator on the
 * cached home info, saves the cache only when privacy is 6, and shows a tip; on failure it shows
 * the server message.
 */
package com.calnonia.ismpbc.activity;

import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.plugin.im.RoomApi;

import org.json.JSONObject;

import com.calnonia.util.Toaster;

class TransferRequestCallback extends RoomApi.JsonCallback {
    final ConfirmTransferListener listener;

    TransferRequestCallback(ConfirmTransferListener l) {
        listener = l;
    }

    @Override
    public void onFailure(Object tag, String errMsg) {
        Toaster.showMessage(errMsg);
    }

    @Override
    public void onSuccess(Object tag, JSONObject jsonObject) {
        listener.transfer.homeInfo.setCreatorAid(listener.contact.getAccountId());
        if (listener.transfer.homePrivacy == 6) {
            EntityCacheController.saveCache();
        }
        Toaster.showMessage("转让成功");
    }
}
