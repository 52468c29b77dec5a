/*
 * Handles the reply to a like request. On success it hides the tip and posts the new like count
 * for the post on EventBus. When the adapter's listType is 1, it also reloads the post so
 * LikePostInfoCallback can rebind the row. On failure it toasts the error.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Intent;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.plugin.im.RoomApi;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

/**
 * 点赞请求回调
 */
class LikeRequestCallback extends RoomApi.JsonCallback {
    final CommonActiveAdapter adapter;
    final AldeRioPostInfo info;
    private final int position;
    final BaseViewHolder holder;

    LikeRequestCallback(CommonActiveAdapter adapter, AldeRioPostInfo info, int position, BaseViewHolder holder) {
        this.adapter = adapter;
        this.info = info;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onFailure(Object tag, String errorMsg) {
        ToastUtil.show(errorMsg);
    }

    @Override
    public void onSuccess(Object tag, JSONObject response) {
        ((BaseActivity) this.adapter.context).dismissTip();
        // Adds 1 only if the post was not yet liked: likeCount 5 with likeFlag false sends 6, and
        // with likeFlag true sends 5.
        int delta = !info.isLikeFlag() ? 1 : 0;
        Intent graphIntent = new Intent("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG");
        graphIntent.putExtra("KEY_HOME_ID", this.info.getHomeId());
        graphIntent.putExtra("KEY_POST_ID", this.info.getId());
        graphIntent.putExtra("KEY_POST_PRAISE_COUNT", this.info.getLikeCount() + delta);
        // The praise-flag extra carries the position value given to the constructor.
        graphIntent.putExtra("KEY_POST_PRAISE_FLAG", this.position);
        EventBus.getDefault().post(graphIntent);
        // 列表类型为1时重新查询动态
        if (adapter.listType == 1) {
            CommonActiveAdapter.findPostInfo(info.getId(), true, new LikePostInfoCallback(this));
        }
    }
}
