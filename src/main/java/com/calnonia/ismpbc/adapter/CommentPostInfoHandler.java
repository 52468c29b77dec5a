/*
 * Receives fresh post info for the row held by a CommentUpdateListener, stores it on that row's
 * item, and rebinds the card through the listener's adapter and holder.
 */
package com.calnonia.ismpbc.adapter;

import com.calnonia.ismpbc.model.AldeRioPostInfo;

/**
 * 评论帖子信息处理器
 */
class CommentPostInfoHandler implements CommonActiveForPersonAdapter.PostInfoCallback {
    /**
     * Supplies the item, view holder and adapter that this handler rebinds.
     */
    final CommentUpdateListener commentListener;

    CommentPostInfoHandler(CommentUpdateListener commentListener) {
        this.commentListener = commentListener;
    }

    @Override
    public void onPostInfo(AldeRioPostInfo postInfo) {
        commentListener.home.setPostInfo(postInfo);
        // Item types 195 to 198 inclusive get the publish card plus the comment and praise area;
        // every other type, for example 199, is rebound as a face chat card only.
        if (commentListener.home.getItemType() >= 195
                && commentListener.home.getItemType() <= 198) {
            commentListener.adapter.bindPublishCard(commentListener.holder, commentListener.home, false);
            commentListener.adapter.bindCommentAndPraise(commentListener.holder, commentListener.home);
        } else {
            commentListener.adapter.bindFaceChatCard(commentListener.holder, commentListener.home, false);
        }
    }
}
