/*
 * Receives the post reloaded after a like succeeds and rebinds the row holding it, using the
 * adapter and holder kept by LikeRequestCallback.
 */
package com.calnonia.ismpbc.adapter;

import com.calnonia.ismpbc.model.ActiveAboutHome;
import com.calnonia.ismpbc.model.AldeRioPostInfo;

/**
 * 点赞后查询动态结果的回调
 */
class LikePostInfoCallback implements CommonActiveAdapter.PostInfoCallback {
    private final LikeRequestCallback requestCallback;

    LikePostInfoCallback(LikeRequestCallback requestCallback) {
        this.requestCallback = requestCallback;
    }

    @Override
    public void onLoaded(AldeRioPostInfo postInfo) {
        ActiveAboutHome activeAboutHome = this.requestCallback.info.getActiveAboutHome();
        // Posts not attached to a list item are skipped; item types 195 to 198 inclusive go to
        // bindMediaItem, and all others go to bindFaceChatItem.
        if (activeAboutHome != null) {
            activeAboutHome.setPostInfo(postInfo);
            if (activeAboutHome.getItemType() >= 195
                    && activeAboutHome.getItemType() <= 198)
                this.requestCallback.adapter.bindMediaItem(this.requestCallback.holder, activeAboutHome, false);
            else
                this.requestCallback.adapter.bindFaceChatItem(this.requestCallback.holder, activeAboutHome, false);
        }
    }
}
