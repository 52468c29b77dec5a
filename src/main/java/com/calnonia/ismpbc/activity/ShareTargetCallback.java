/*
 * Handles a contact picked in the share menu. Account id 0 queues the post, pushes it into
 * ImMessageManager with show-all on and opens SelectTransmitTargetAct for a result under 22345,
 * which onActivityResult sends. Any other id forwards pendingPost straight to that account through
 * forwardToIm, with watch-room flag -1.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;

import app.share.ShareMenuDialog;

import com.calnonia.plugin.im.ImMessageManager;
import com.calnonia.util.ActivityStarter;

class ShareTargetCallback implements ShareMenuDialog.ContactSelectListener {
    final ShareClickListener listener;

    ShareTargetCallback(ShareClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onContactSelected(long accountId, int flag) {
        this.listener.adapter.activity.pendingPost = this.listener.post;
        if (accountId == 0) {
            ImMessageManager.getInstance().setShowAll(true);
            this.listener.adapter.activity.transmitList.clear();
            this.listener.adapter.activity.transmitList.add(this.listener.post);
            this.listener.adapter.activity.sendPostsToIm();
            ActivityStarter.startForResult(this.listener.adapter.activity.self, new Intent(this.listener.adapter.activity.self, SelectTransmitTargetAct.class), 22345);
        } else {
            this.listener.adapter.activity.forwardToIm(accountId, 0, -1, flag);
        }
    }
}
