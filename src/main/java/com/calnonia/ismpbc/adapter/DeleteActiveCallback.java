/*
 * Handles the reply to a post delete: failure shows the error as a toast, and success posts an
 * Intent on the default EventBus carrying the item's active id, then shows a success toast.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Intent;

import com.calnonia.plugin.im.GroupController;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

/**
 * 删除主动请求回调
 */
class DeleteActiveCallback extends GroupController.JsonCallback {
    final ConfirmDeleteListener confirmListener;

    DeleteActiveCallback(ConfirmDeleteListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onFailure(Object info, String errMsg) {
        ToastUtil.show(errMsg);
    }

    @Override
    public void onSuccess(Object info, JSONObject response) {
        Intent intent = new Intent("WatchRoomActiveListFragment_INTENT_DELETE_ONE_ACTIVE");
        // This extra carries the active item's id, not the post id that was sent in the delete
        // request.
        intent.putExtra("activeId", confirmListener.deleteListener.active.getId());
        EventBus.getDefault().post(intent);
        ToastUtil.show("删除成功");
    }
}
