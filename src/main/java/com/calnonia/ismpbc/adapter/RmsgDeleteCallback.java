/*
 * Completes a confirmed rmsg delete: an error message becomes a toast, and on success the rmsg is
 * removed from the list adapter in the confirm listener's render config.
 */
package com.calnonia.ismpbc.adapter;

import com.calnonia.plugin.im.GroupController;

import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

/**
 * 删除请求回调
 */
class RmsgDeleteCallback extends GroupController.JsonCallback {
    final RmsgDeleteConfirmListener confirmListener;

    RmsgDeleteCallback(RmsgDeleteConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onFailure(Object info, String errMsg) {
        ToastUtil.show(errMsg);
    }

    @Override
    public void onSuccess(Object info, JSONObject response) {
        RmsgDeleteConfirmListener cl = confirmListener;
        // Uses the same rmsg and config that the confirm dialog was built with.
        CommonRmsgAdapter.removeRmsgFromAdapter(cl.rmsg, cl.config.listAdapter);
    }
}
