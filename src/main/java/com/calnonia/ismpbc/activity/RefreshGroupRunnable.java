/*
 * Runs after a successful invite to report success, reload the room's member data and close the
 * picker. Rooms with privacy 6 reload members through AldeRioController for the current user.
 * Other rooms give WatchRoomEntry the cached room info when present, else the activity's own
 * homeInfo. It then posts a group-info-update Intent on the activity's event bus before finishing
 * the activity.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;

import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.controller.AldeRioController;

import app.account.BaseApplication;
import app.chat2.WatchRoomEntry;
import com.calnonia.util.ToastUtil;

class RefreshGroupRunnable implements Runnable {
    final InviteResultCallback inviteCallback;

    RefreshGroupRunnable(InviteResultCallback inviteCallback) {
        this.inviteCallback = inviteCallback;
    }

    @Override
    public void run() {
        inviteCallback.joinRequest.activity.dismissTipDelayed();
        ToastUtil.show("邀请成功");
        if (inviteCallback.joinRequest.activity.homeInfo.getPrivacy() == 6) {
            AldeRioController.initForAccount(BaseApplication.getInstance().
                    getUserId()).loadMembersIfNeeded(inviteCallback.joinRequest.activity.roomId, true);
        } else {
            if (AldeRioCache.getInstance().isCached(inviteCallback.joinRequest.activity.homeInfo.getId())) {
                WatchRoomEntry.loadMembers(AldeRioCache.getInstance().getCachedInfo(inviteCallback.joinRequest.activity.homeInfo.getId()));
            } else {
                WatchRoomEntry.loadMembers(inviteCallback.joinRequest.activity.homeInfo);
            }
        }
        inviteCallback.joinRequest.activity.eventBus.post(new Intent("com.calnonia.help.action.update.group.info"));
        inviteCallback.joinRequest.activity.finish();
    }
}
