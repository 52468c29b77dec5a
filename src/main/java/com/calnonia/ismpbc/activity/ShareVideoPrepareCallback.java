/*
 * Intercepts a share from the menu: it shows the waiting tip, asks downloadForShare for the server
 * file and returns true so the menu does not share yet. ShareDownloadCallback runs the given
 * runnable once shareContent has the file path.
 */
package com.calnonia.ismpbc.activity;

import com.calnonia.plugin.share.myShare.ShareContent;

import app.share.ShareMenuDialog;

class ShareVideoPrepareCallback implements ShareMenuDialog.ShareInterceptor {
    final ShareClickListener listener;

    ShareVideoPrepareCallback(ShareClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean interceptShare(Runnable runnable, ShareContent shareContent) {
        ((FaceChatVideoPlayerListAct) this.listener.adapter.activity.self).showWaiting();
        this.listener.adapter.activity.downloadForShare(this.listener.post, runnable);
        return true;
    }
}
