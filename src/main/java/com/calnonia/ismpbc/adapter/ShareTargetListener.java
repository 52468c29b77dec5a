/*
 * Handles the target chosen in the share dialog. Id 0 queues this post alone and opens a
 * target-picker activity for result with request code 10102. Any other id forwards the video
 * straight to that id with the given type.
 */
package com.calnonia.ismpbc.adapter;

import android.app.Activity;
import android.content.Intent;

import com.calnonia.ismpbc.activity.SelectTransmitTargetAct;
import com.calnonia.plugin.im.ImMessageManager;
import com.calnonia.ismpbc.helper.ActivityNavigator;

import app.share.ShareMenuDialog;

/**
 * 转发目标选择回调
 */
class ShareTargetListener implements ShareMenuDialog.ContactSelectListener {

    private final ShareClickListener clickListener;

    ShareTargetListener(ShareClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onContactSelected(long id, int type) {
        // Recorded in both branches, before either path runs.
        clickListener.adapter.currentPostInfo = clickListener.info;
        if (id == 0) {
            ImMessageManager.getInstance().setShowAll(true);
            // Cleared first so the list holds just this post when addFaceChatVideoMessages runs.
            clickListener.adapter.postInfoList.clear();
            clickListener.adapter.postInfoList.add(clickListener.info);
            clickListener.adapter.addFaceChatVideoMessages();
            Intent intent = new Intent(clickListener.adapter.context, SelectTransmitTargetAct.class);
            ActivityNavigator.startForResult((Activity) clickListener.adapter.context, intent, 10102);
        } else {
            clickListener.adapter.forwardVideo(id, 0, -1, type);
        }
    }
}
