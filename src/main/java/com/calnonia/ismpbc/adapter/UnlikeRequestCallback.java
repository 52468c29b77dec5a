/*
 * Handles the reply to an unlike request. On success it posts the lowered like count with praise
 * flag 0 on EventBus. When listType is 1, it also reloads the post for UnlikePostInfoCallback to
 * rebind. On failure it toasts the error.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Intent;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.plugin.im.RoomApi;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

/**
 * 取消点赞请求回调
 */
class UnlikeRequestCallback extends RoomApi.JsonCallback {
    final CommonActiveAdapter adapter;
    final AldeRioPostInfo info;
    final BaseViewHolder holder;

    UnlikeRequestCallback(CommonActiveAdapter adapter, AldeRioPostInfo info, BaseViewHolder holder) {
        this.adapter = adapter;
        this.info = info;
        this.holder = holder;
    }

    @Override
    public void onFailure(Object tag, String errorMsg) {
        ToastUtil.show(errorMsg);
    }

    @Override
    public void onSuccess(Object tag, JSONObject response) {
        Intent graphIntent = new Intent("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG");
        graphIntent.putExtra("KEY_HOME_ID", this.info.getHomeId());
        graphIntent.putExtra("KEY_POST_ID", this.info.getId());
        // Clamped at zero: likeCount 3 sends 2, while likeCount 0 sends 0 rather than -1.
        graphIntent.putExtra("KEY_POST_PRAISE_COUNT", Math.max(0, this.info.getLikeCount() - 1));
        graphIntent.putExtra("KEY_POST_PRAISE_FLAG", 0);
        EventBus.getDefault().post(graphIntent);
        // 列表类型为1时重新查询动态
        if (adapter.listType == 1) {
            CommonActiveAdapter.findPostInfo(info.getId(), true, new UnlikePostInfoCallback(this));
        }
    }
}
