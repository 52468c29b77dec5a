/*
 * Handles the reply to a praise request on a post. On success it dismisses the activity's tip,
 * posts an EventBus Intent with the updated praise count, and in view mode 1 fetches the post
 * again so PraisePostInfoHandler can rebind the card. A failure only shows the error text as a
 * toast. The adapter, post info, position and holder are kept so the follow-up handler can reach
 * the same row.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Intent;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.plugin.im.GroupController;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

/**
 * 点赞请求回调
 */
class PraisePostCallback extends GroupController.JsonCallback {
    final CommonActiveForPersonAdapter adapter;
    final AldeRioPostInfo postInfo;
    final int position;
    /**
     * The row's view holder, which PraisePostInfoHandler rebinds after the refetch.
     */
    final BaseViewHolder holder;

    PraisePostCallback(CommonActiveForPersonAdapter adapter, AldeRioPostInfo postInfo, int position, BaseViewHolder holder) {
        this.adapter = adapter;
        this.postInfo = postInfo;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onFailure(Object info, String errMsg) {
        ToastUtil.show(errMsg);
    }

    @Override
    public void onSuccess(Object info, JSONObject response) {
        ((BaseActivity) adapter.context).dismissTip();
        // praiseCount is 1 only when the post was not yet liked: likeCount 5 with the like flag
        // false sends 6, and with the flag true it stays 5.
        int praiseCount = 0;
        if (!postInfo.isLikeFlag()) {
            praiseCount = 1;
        }
        Intent intent = new Intent("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG");
        intent.putExtra("KEY_HOME_ID", postInfo.getHomeId());
        intent.putExtra("KEY_POST_ID", postInfo.getId());
        intent.putExtra("KEY_POST_PRAISE_COUNT", postInfo.getLikeCount() + praiseCount);
        // The flag extra is filled with the position given at construction.
        intent.putExtra("KEY_POST_PRAISE_FLAG", position);
        EventBus.getDefault().post(intent);

        // Only view mode 1 fetches and rebinds; in other modes the callback stops after the
        // broadcast.
        if (adapter.viewMode == 1) {
            CommonActiveForPersonAdapter.fetchPostInfo(postInfo.getId(), true, new PraisePostInfoHandler(this));
        }
    }
}
