/*
 * Receives a freshly loaded post after the comment count changes, stores it on the listener's list
 * item and rebinds that item's row in place.
 */
package com.calnonia.ismpbc.adapter;

import com.calnonia.ismpbc.model.AldeRioPostInfo;

/**
 * 评论后查询动态结果的回调
 */
class CommentPostInfoCallback implements CommonActiveAdapter.PostInfoCallback {
    private final CommentNumChangeListener listener;

    CommentPostInfoCallback(CommentNumChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLoaded(AldeRioPostInfo postInfo) {
        this.listener.activeAboutHome.setPostInfo(postInfo);
        // Item types 195 to 198 inclusive are drawn by bindMediaItem; every other type goes to
        // bindFaceChatItem, with false passed the same way in both branches.
        if (this.listener.activeAboutHome.getItemType() >= 195
                && this.listener.activeAboutHome.getItemType() <= 198)
            this.listener.adapter.bindMediaItem(this.listener.holder, this.listener.activeAboutHome, false);
        else
            this.listener.adapter.bindFaceChatItem(this.listener.holder, this.listener.activeAboutHome, false);
    }
}
