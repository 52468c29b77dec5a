/*
 * Builds a ShareContent for one video post and opens ShareMenuDialog with it. ShareTargetListener,
 * ShareOptionListener and ShareInterceptListener are the dialog's callbacks, and each reaches the
 * adapter and post through this listener. The content is kept on the adapter, so
 * RetryableRequestCallback can rewrite its file path before the share runs.
 */
package com.calnonia.ismpbc.adapter;

import android.view.View;

import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.plugin.share.myShare.ShareContent;
import com.calnonia.util.ImageUrlUtil;

import app.account.BaseApplication;
import app.config.ServerUrls;
import app.share.ShareMenuDialog;

/**
 * 分享按钮点击
 */
class ShareClickListener implements View.OnClickListener {
    final CommonActiveAdapter adapter;
    final AldeRioPostInfo info;
    private final boolean detailMode;

    ShareClickListener(CommonActiveAdapter adapter, AldeRioPostInfo info, boolean detailMode) {
        this.adapter = adapter;
        this.info = info;
        this.detailMode = detailMode;
    }

    @Override
    public void onClick(View v) {
        // A post with id 0 is ignored and no dialog opens.
        if (info.getId() == 0)
            return;
        AldeRioInfo aldeRioInfo = info.getHomeInfo();
        // isMine is 1 when the sender's account id differs from the current user's id, else 0, and
        // is passed to the dialog unchanged.
        int isMine = (info.getSender().getAccountId() != BaseApplication.getInstance().getUserId()) ? 1 : 0;
        if (aldeRioInfo != null) {
            aldeRioInfo.isAboveManager();
        }
        if (info.getSender().getAccountId() != BaseApplication.getInstance().getUserId() && aldeRioInfo != null) {
            aldeRioInfo.isCreator();
        }
        // Detail mode passes 2 to the dialog, list mode 1.
        int shareType = detailMode ? 2 : 1;
        adapter.shareContent = new ShareContent();
        // Without a home or home name, the title and text fall back to fixed strings; a null or
        // empty post text drops the colon and text suffix.
        if (aldeRioInfo != null && aldeRioInfo.getName() != null) {
            adapter.shareContent.setTitle("星桥-" + aldeRioInfo.getName() + "的客厅");
            if (info.getContent() == null || info.getContent().equals("")) {
                adapter.shareContent.setContent("来自 " + info.getSender().getNameConcernQuanNick(info.getHomeId()) + "的脸聊");
            } else {
                adapter.shareContent.setContent("来自 " + info.getSender().getNameConcernQuanNick(info.getHomeId()) + "的脸聊 : " + info.getContent());
            }
        } else {
            adapter.shareContent.setTitle("脸聊");
            adapter.shareContent.setContent( "分享视频");
        }
        adapter.shareContent.setHttpImg(true);
        adapter.shareContent.setQQOnlyImg(false);
        // Reads only the first media entry, so the post needs at least one; the picture URL and
        // file image path both come from its cover path.
        adapter.shareContent.setPicUrl(ImageUrlUtil.toFullUrl(info.getMediaList().get(0).getFileImagePath(), ServerUrls.domainUrl));
        adapter.shareContent.setType(82);
        adapter.shareContent.setFilePath(ImageUrlUtil.toFullUrl(info.getMediaList().get(0).getFilePath(), ServerUrls.domainUrl));
        adapter.shareContent.setFileImagePath(ImageUrlUtil.toFullUrl(info.getMediaList().get(0).getFileImagePath(), ServerUrls.domainUrl));
        // Both share links append the post id and the home id to videoChatUrl.
        adapter.shareContent.setUrl(ServerUrls.videoChatUrl + info.getId() + "&homeId=" + info.getHomeId());
        adapter.shareContent.setWxUrl(ServerUrls.videoChatUrl + info.getId() + "&homeId=" + info.getHomeId());
        adapter.dialog = new ShareMenuDialog(adapter.context, "", adapter.shareContent, 3, 12, 0, isMine, 1, 1, shareType);
        adapter.dialog.setContactListener(new ShareTargetListener(this));
        adapter.dialog.setMenuListener(new ShareOptionListener(this));
        adapter.dialog.showMenu();
        // Set after showMenu; through ShareInterceptListener, shares go through submitPostVideo
        // first.
        adapter.dialog.setInterceptor(new ShareInterceptListener(this));
    }
}
