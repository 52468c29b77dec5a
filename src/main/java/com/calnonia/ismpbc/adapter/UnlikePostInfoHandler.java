/*
 * Receives the post info fetched again after an unlike and, when the unliked post links to an
 * ActiveAboutHome item, stores the info there and rebinds that item into the saved holder.
 */
package com.calnonia.ismpbc.adapter;

import com.calnonia.ismpbc.model.ActiveAboutHome;
import com.calnonia.ismpbc.model.AldeRioPostInfo;

/**
 * 取消点赞帖子信息处理器
 */
class UnlikePostInfoHandler implements CommonActiveForPersonAdapter.PostInfoCallback {
    final UnlikePostCallback unlikeCallback;

    UnlikePostInfoHandler(UnlikePostCallback unlikeCallback) {
        this.unlikeCallback = unlikeCallback;
    }

    @Override
    public void onPostInfo(AldeRioPostInfo postInfo) {
        ActiveAboutHome activeAboutHome = unlikeCallback.postInfo.getActiveAboutHome();
        // With no linked item nothing is rebound.
        if (activeAboutHome != null) {
            activeAboutHome.setPostInfo(postInfo);
            // Item types 195 to 198 inclusive get the publish card and the comment and praise
            // area; other types, such as 200, get the face chat card only.
            if (activeAboutHome.getItemType() >= 195
                    && activeAboutHome.getItemType() <= 198) {
                unlikeCallback.adapter.bindPublishCard(unlikeCallback.holder, activeAboutHome, false);
                unlikeCallback.adapter.bindCommentAndPraise(unlikeCallback.holder, activeAboutHome);
            } else {
                unlikeCallback.adapter.bindFaceChatCard(unlikeCallback.holder, activeAboutHome, false);
            }
        }
    }
}
