/*
 * Keeps views in step after a post gets a comment. onCommentNumChanged broadcasts the new count on
 * EventBus with the home and post ids, and copies the count and the post's comment lists into the
 * row's message when that message is this post. In list type 1 it caches that message, or asks for
 * the post again when the row has no message. It then redraws the whole adapter.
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
 * 评论后更新回调
 */
class CommentNumChangeListener implements FaceChatListCommentBoardView.CommentNumChangeListener {
    final CommonActiveAdapter adapter;
    final ActiveAboutHome activeAboutHome;
    private final IMInGroup group;
    private final AldeRioPostInfo info;
    final BaseViewHolder holder;

    CommentNumChangeListener(CommonActiveAdapter adapter, ActiveAboutHome activeAboutHome, IMInGroup group, AldeRioPostInfo info, BaseViewHolder holder) {
        this.adapter = adapter;
        this.activeAboutHome = activeAboutHome;
        this.group = group;
        this.info = info;
        this.holder = holder;
    }

    @Override
    public void onCommentNumChanged(long itemId, int commentCount) {
        Intent graphIntent = new Intent("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG");
        graphIntent.putExtra("KEY_HOME_ID", activeAboutHome.getHomeId());
        graphIntent.putExtra("KEY_POST_ID", itemId);
        graphIntent.putExtra("KEY_POST_COMMENT_NUM", commentCount);
        EventBus.getDefault().post(graphIntent);
        // The message is updated only when its id is the commented post's id; a count for another
        // post leaves it as it is.
        if (group != null && group.getImId() == itemId) {
            group.setCurCommentCount(commentCount);
            group.setAllCommentList(info.getAllCommentList());
            group.setCommentList(info.getCommentList());
            if (adapter.listType == 1) {
                adapter.cacheIm(group);
            }
        }
        // 列表类型为1且无对应消息时重新查询动态
        if (adapter.listType == 1 && group == null) {
            CommonActiveAdapter.findPostInfo(itemId, true, new CommentPostInfoCallback(this));
        }
        // Runs in every case, so the rows redraw even when no message was updated.
        adapter.notifyDataSetChanged();
    }
}
