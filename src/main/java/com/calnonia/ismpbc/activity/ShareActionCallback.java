/*
 * Carries out the share menu's item actions for the post held by its ShareClickListener: report,
 * save to device, collect, delete and essence toggling, each passed on to the activity. Unknown
 * types do nothing.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;

import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
import com.calnonia.util.ToastUtil;

import java.io.File;

import app.share.ShareMenuDialog;

class ShareActionCallback implements ShareMenuDialog.MenuActionListener {
    final ShareClickListener listener;

    ShareActionCallback(ShareClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onMenuAction(int type) {
        switch (type) {
            case 0:
                this.listener.adapter.activity.reportPost(this.listener.post);
                return;
            case 1:
                // Without storage permission the permission is requested and the action stops, so
                // the user has to choose save again after granting it.
                if (!this.listener.adapter.activity.hasPermission(PERMISSION.WRITE_EXTERNAL_STORAGE)) {
                    this.listener.adapter.activity.requestPermissions(PERMISSION.WRITE_EXTERNAL_STORAGE);
                    ToastUtil.showToast("\u9700\u8981\u8bfb\u5199\u6743\u9650");
                    return;
                }
                this.listener.adapter.activity.pendingFilePath = this.listener.post.getMediaList().get(0).getFilePath();
                if (!this.listener.adapter.activity.pendingFilePath.startsWith("/upload") && !this.listener.adapter.activity.pendingFilePath.startsWith("http://")) {
                    File saveFile = new File(this.listener.adapter.activity.pendingFilePath);
                    if (saveFile.length() >= 52428800) {
                        this.listener.adapter.activity.dismissTipDelayed();
                        this.listener.adapter.activity.showSaveLimitDialog(0);
                        return;
                    }
                    this.listener.adapter.activity.pendingAid = this.listener.post.getAid();
                    this.listener.adapter.activity.uploadVideo(this.listener.post.getMediaList().get(0).getFilePath());
                    return;
                }
                // The waiting tip shown here is dismissed by saveHandler when the download thread
                // reports, or by the callback on a final failure.
                this.listener.adapter.activity.showWaiting();
                this.listener.adapter.activity.pendingAid = this.listener.post.getAid();
                this.listener.adapter.activity.downloadVideo(this.listener.adapter.activity.pendingAid, this.listener.adapter.activity.homeId, this.listener.adapter.activity.pendingFilePath);
                return;
            case 2:
                this.listener.adapter.activity.toggleCollect(this.listener.post, this.listener.collectIcon);
                return;
            case 3:
                // Delete only posts an event carrying the post id as a string and its create time,
                // then closes the activity; no server call is made here.
                Intent it = new Intent("GroupFaceChatVideoListFragment_INTENT_FACE_CHAT_PLAY_LIST_DELETE_DATA");
                it.putExtra("DELETE_ID", "" + this.listener.post.getId());
                it.putExtra("CREATE_TIME", this.listener.post.getCtime());
                this.listener.adapter.activity.eventBus.post(it);
                this.listener.adapter.activity.finish();
                return;
            case 4:
                this.listener.adapter.activity.toggleEssence(this.listener.post);
                return;
            default:
                return;
        }
    }
}
