/*
 * Takes the post info fetched again after a praise and, if the praised post links to an
 * ActiveAboutHome item, stores the new info on it and rebinds that item into the saved holder.
 */
package com.calnonia.ismpbc.adapter;

import com.calnonia.ismpbc.model.ActiveAboutHome;
import com.calnonia.ismpbc.model.AldeRioPostInfo;

/**
 * 点赞帖子信息处理器
 */
class PraisePostInfoHandler implements CommonActiveForPersonAdapter.PostInfoCallback {
    final PraisePostCallback praiseCallback;

    PraisePostInfoHandler(PraisePostCallback praiseCallback) {
        this.praiseCallback = praiseCallback;
    }

    @Override
    public void onPostInfo(AldeRioPostInfo postInfo) {
        ActiveAboutHome activeAboutHome = praiseCallback.postInfo.getActiveAboutHome();
        // Without a linked item nothing is updated.
        if (activeAboutHome != null) {
            activeAboutHome.setPostInfo(postInfo);
            // Types 195 through 198 inclusive get the publish card plus the comment and praise
            // binding; any other type, such as 194, gets only the face chat card.
            if (activeAboutHome.getItemType() >= 195
                    && activeAboutHome.getItemType() <= 198) {
                praiseCallback.adapter.bindPublishCard(praiseCallback.holder, activeAboutHome, false);
                praiseCallback.adapter.bindCommentAndPraise(praiseCallback.holder, activeAboutHome);
            } else {
                praiseCallback.adapter.bindFaceChatCard(praiseCallback.holder, activeAboutHome, false);
            }
        }
    }
}
