/*
 * Maps menu actions from the share dialog to adapter calls for the clicked post: 0 reports it, 1
 * submits its video for download, and 2 calls toggleCollect with false. Any other value does
 * nothing.
 */
package com.calnonia.ismpbc.adapter;

import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.util.ToastUtil;

import app.share.ShareMenuDialog;

/**
 * 分享菜单操作回调
 */
class ShareOptionListener implements ShareMenuDialog.MenuActionListener {

    private final ShareClickListener clickListener;

    ShareOptionListener(ShareClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onMenuAction(int type) {
        switch (type) {
            case 0:
                clickListener.adapter.reportFeed(clickListener.info);
                break;
            case 1:
                // Without storage write permission it requests it, shows a toast and stops; the
                // user must pick the action again after granting.
                if (!((BaseActivity) clickListener.adapter.context).hasPermission(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE)) {
                    ((BaseActivity) clickListener.adapter.context).requestPermissions(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
                    ToastUtil.showToast("需要读写权限");
                    return;
                }
                String filePath = clickListener.info.getMediaList().get(0).getFilePath();
                if (filePath.startsWith("/upload") || filePath.startsWith("http://")) {
                    ((BaseActivity) clickListener.adapter.context).showWaiting();
                    clickListener.adapter.submitVideo(clickListener.info.getAid(), clickListener.info.getHomeId(), filePath);
                }
                break;
            case 2:
                clickListener.adapter.toggleCollect(clickListener.info, false);
                break;
        }
    }
}
