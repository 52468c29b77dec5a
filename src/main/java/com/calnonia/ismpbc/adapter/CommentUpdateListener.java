/*
 * Reacts when the comment board reports a new comment count for a post. It posts the count on
 * EventBus. When the held group entry has the same id, it copies the count and the post's comment
 * lists onto that entry. In view mode 1 it either caches that entry or, when no entry is held,
 * refetches the post. The adapter is redrawn at the end whichever branch ran.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Intent;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.ismpbc.model.ActiveAboutHome;
import com.calnonia.ismpbc.model.IMInGroup;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.view.FaceChatListCommentBoardView;

import org.greenrobot.eventbus.EventBus;

/**
 * 评论数更新监听器
 */
class CommentUpdateListener implements FaceChatListCommentBoardView.CommentNumChangeListener {
    final CommonActiveForPersonAdapter adapter;
    final ActiveAboutHome home;
    final IMInGroup group;
    final AldeRioPostInfo postInfo;
    final BaseViewHolder holder;

    CommentUpdateListener(CommonActiveForPersonAdapter adapter, ActiveAboutHome home,
                          IMInGroup group, AldeRioPostInfo postInfo, BaseViewHolder holder) {
        this.adapter = adapter;
        this.home = home;
        this.group = group;
        this.postInfo = postInfo;
        this.holder = holder;
    }

    @Override
    public void onCommentNumChanged(long imId, int count) {
        // Posted as an Intent object on the default EventBus; subscribers read the home id, post
        // id and new count from its extras.
        Intent intent = new Intent("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG");
        intent.putExtra("KEY_HOME_ID", home.getHomeId());
        intent.putExtra("KEY_POST_ID", imId);
        intent.putExtra("KEY_POST_COMMENT_NUM", count);
        EventBus.getDefault().post(intent);
        // Only touches the group when it is the post whose id was reported; the comment lists come
        // from the postInfo captured at construction.
        if (group != null && group.getImId() == imId) {
            group.setCurCommentCount(count);
            group.setAllCommentList(postInfo.getAllCommentList());
            group.setCommentList(postInfo.getCommentList());
            if (adapter.viewMode == 1) {
                adapter.cacheIm(group);
            }
        }
        // 获取帖子信息后刷新卡片展示
        if (adapter.viewMode == 1) {
            // With no group entry in view mode 1, the post is fetched again with true, and
            // CommentPostInfoHandler receives the result.
            if (group == null) {
                CommonActiveForPersonAdapter.fetchPostInfo(imId, true, new CommentPostInfoHandler(this));
            }
        }
        // Runs whichever branch was taken above, so the list always redraws after a count change.
        adapter.notifyDataSetChanged();
    }
}
