/*
 * Intercepts a share from the menu: it shows the waiting tip and submits the post video, handing
 * over the share action; RetryableRequestCallback runs that action once submitPostVideo succeeds.
 */
package com.calnonia.ismpbc.adapter;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.plugin.share.myShare.ShareContent;

import app.share.ShareMenuDialog;

/**
 * 分享拦截回调
 */
class ShareInterceptListener implements ShareMenuDialog.ShareInterceptor {

    private final ShareClickListener clickListener;

    ShareInterceptListener(ShareClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean interceptShare(Runnable runnable, ShareContent shareContent1) {
        ((BaseActivity) clickListener.adapter.context).showWaiting();
        clickListener.adapter.submitPostVideo(clickListener.info, runnable);
        return true;
    }
}
