/*
 * Reacts to comment-count changes reported by the comment board: it posts an update intent on the
 * activity's event bus and refreshes the count label of the row that opened the board.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;

import com.calnonia.ismpbc.view.FaceChatListCommentBoardView;
import com.calnonia.util.StringUtil;

class CommentNumChangeListener implements FaceChatListCommentBoardView.CommentNumChangeListener {
    final CommentClickListener listener;

    CommentNumChangeListener(CommentClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCommentNumChanged(long postId, int commentNum) {
        Intent it = new Intent("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG");
        // The home id comes from the activity's currentPost, which CommentClickListener set just
        // before opening the board.
        it.putExtra("KEY_HOME_ID", this.listener.adapter.activity.currentPost.getHomeId());
        it.putExtra("KEY_POST_ID", postId);
        it.putExtra("KEY_POST_COMMENT_NUM", commentNum);
        this.listener.adapter.activity.eventBus.post(it);
        // The label is recomputed from the size of the post's own comment list, not from
        // commentNum, so it shows whatever the board has stored on the post.
        this.listener.commentCountView.setText(StringUtil.formatCount(this.listener.post.getAllCommentList().size()));
    }
}
