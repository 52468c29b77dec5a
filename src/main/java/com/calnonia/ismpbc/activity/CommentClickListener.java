/*
 * Opens the shared comment board for one post when its comment icon is tapped. It makes the post
 * the activity's current post, pauses playback and binds the board to the post. It then attaches a
 * CommentNumChangeListener that writes new counts back to this row's count label.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;
import android.widget.TextView;

import com.calnonia.ismpbc.model.AldeRioPostInfo;

class CommentClickListener implements View.OnClickListener {
    final FaceChatVideoPlayerListAct.FaceChatVideoAdapter adapter;
    final AldeRioPostInfo post;
    final TextView commentCountView;

    CommentClickListener(FaceChatVideoPlayerListAct.FaceChatVideoAdapter adapter, AldeRioPostInfo post, TextView commentCountView) {
        this.adapter = adapter;
        this.post = post;
        this.commentCountView = commentCountView;
    }

    @Override
    public void onClick(View view) {
        // currentPost must be set before the board opens, because the CommentNumChangeListener
        // created below reads the home id from it whenever a count changes.
        this.adapter.activity.currentPost = this.post;
        this.adapter.activity.videoView.onVideoPause();
        this.adapter.activity.commentBoard.setAppType(10003);
        this.adapter.activity.commentBoard.bindPostInfo(this.post, true);
        this.adapter.activity.commentBoard.setCommentNumChangeListener(new CommentNumChangeListener(this));
        this.adapter.activity.commentBoard.showBoard();
    }
}
