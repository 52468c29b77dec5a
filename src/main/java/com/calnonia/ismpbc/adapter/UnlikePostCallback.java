/*
 * Handles the reply to an unlike request. On success it posts an EventBus Intent with the praise
 * count lowered by one and the flag set to 0, then in view mode 1 fetches the post again so
 * UnlikePostInfoHandler can rebind the card. A failure only shows the error as a toast.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Intent;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.plugin.im.GroupController;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

/**
 * 取消点赞请求回调
 */
class UnlikePostCallback extends GroupController.JsonCallback {
    final CommonActiveForPersonAdapter adapter;
    final AldeRioPostInfo postInfo;
    /**
     * Holder of the row that is rebound after the refetch.
     */
    final BaseViewHolder holder;

    UnlikePostCallback(CommonActiveForPersonAdapter adapter, AldeRioPostInfo postInfo, BaseViewHolder holder) {
        this.adapter = adapter;
        this.postInfo = postInfo;
        this.holder = holder;
    }

    @Override
    public void onFailure(Object info, String errMsg) {
        ToastUtil.show(errMsg);
    }

    @Override
    public void onSuccess(Object info, JSONObject response) {
        Intent intent = new Intent("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG");
        intent.putExtra("KEY_HOME_ID", postInfo.getHomeId());
        intent.putExtra("KEY_POST_ID", postInfo.getId());
        // The count is clamped so it never goes negative: likeCount 3 sends 2, and likeCount 0
        // sends 0.
        intent.putExtra("KEY_POST_PRAISE_COUNT", Math.max(0, postInfo.getLikeCount() - 1));
        intent.putExtra("KEY_POST_PRAISE_FLAG", 0);
        EventBus.getDefault().post(intent);

        // 获取帖子信息后刷新卡片展示
        if (adapter.viewMode == 1) {
            CommonActiveForPersonAdapter.fetchPostInfo(postInfo.getId(), true, new UnlikePostInfoHandler(this));
        }
    }
}
