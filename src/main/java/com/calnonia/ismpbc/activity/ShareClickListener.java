/*
 * Prepares and opens the share menu for one post when its share icon is tapped. It writes the menu
 * flags and a ShareContent into the activity's fields and picks the ShareMenuDialog variant by
 * whether a home is open and its privacy. It then attaches the callbacks that act on the user's
 * choice. Those callbacks read the post and collect icon back from this listener.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;
import android.widget.ImageView;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.plugin.share.myShare.ShareContent;
import com.calnonia.util.ImageUrlUtil;

import app.account.BaseApplication;
import app.config.ServerUrls;
import app.share.ShareMenuDialog;

class ShareClickListener implements View.OnClickListener {
    final FaceChatVideoPlayerListAct.FaceChatVideoAdapter adapter;
    final AldeRioPostInfo post;
    /**
     * Collected state taken when the row was bound, not rechecked on click.
     */
    final boolean collected;
    final ImageView collectIcon;

    ShareClickListener(FaceChatVideoPlayerListAct.FaceChatVideoAdapter adapter, AldeRioPostInfo post, boolean collected, ImageView collectIcon) {
        this.adapter = adapter;
        this.post = post;
        this.collected = collected;
        this.collectIcon = collectIcon;
    }

    @Override
    public void onClick(View view) {
        this.adapter.activity.currentPost = this.post;
        // currentPost is updated even for a post with id 0, but such a post opens no menu.
        if (this.post.getId() == 0) {
            return;
        }
        // notSelfFlag is 1 for other users' posts. manageFlag is 1 for the user's own posts, and
        // for other posts when the open home reports the user as creator.
        int notSelfFlag = 0;
        int manageFlag = 0;
        if (this.post.getSender().getAccountId() != BaseApplication.getInstance().getUserId()) {
            notSelfFlag = 1;
        }
        if (this.post.getSender().getAccountId() == BaseApplication.getInstance().getUserId()) {
            manageFlag = 1;
        } else if (this.adapter.activity.homeInfo != null && this.adapter.activity.homeInfo.isCreator()) {
            manageFlag = 1;
        }
        this.adapter.activity.notSelfFlag = notSelfFlag;
        this.adapter.activity.shareSourceFlag = 1;
        // collectFlag is 1, or 2 when the row was collected; essenceFlag is 1, or 2 when the
        // essence status is 1.
        this.adapter.activity.collectFlag = 1;
        if (this.collected) {
            this.adapter.activity.collectFlag = 2;
        }
        this.adapter.activity.manageFlag = manageFlag;
        this.adapter.activity.essenceFlag = 1;
        if (this.post.getEssenceStatus() == 1) {
            this.adapter.activity.essenceFlag = 2;
        }
        this.adapter.activity.shareContent = new ShareContent();
        // Without a named home the fixed title and text are used. Otherwise the title includes the
        // home name, and the text includes the sender's name plus the post content when there is
        // any.
        if (this.adapter.activity.homeInfo == null || this.adapter.activity.homeInfo.getName() == null) {
            this.adapter.activity.shareContent.setTitle("\u8138\u804a");
            this.adapter.activity.shareContent.setContent("\u5206\u4eab\u89c6\u9891");
        } else {
            this.adapter.activity.shareContent.setTitle("\u661f\u79be-" + this.adapter.activity.homeInfo.getName() + "\u7684\u5ba2\u5385");
            if (this.post.getContent() == null || this.post.getContent().equals("")) {
                this.adapter.activity.shareContent.setContent("\u6765\u81ea " + this.post.getSender().getNameConcernQuanNick(this.post.getHomeId()) + "\u7684\u8138\u804a");
            } else {
                this.adapter.activity.shareContent.setContent("\u6765\u81ea " + this.post.getSender().getNameConcernQuanNick(this.post.getHomeId()) + "\u7684\u8138\u804a : " + this.post.getContent());
            }
        }
        this.adapter.activity.shareContent.setHttpImg(true);
        this.adapter.activity.shareContent.setQQOnlyImg(false);
        // Media paths are made absolute with the secure domain. The page url is the video chat url
        // followed by the post id and home id, so post 42 in home 7 gives ...42&homeId=7.
        this.adapter.activity.shareContent.setPicUrl(ImageUrlUtil.withDomain(this.post.getMediaList().get(0).getFileImagePath(), ServerUrls.secureDomainUrl));
        this.adapter.activity.shareContent.setType(82);
        this.adapter.activity.shareContent.setFilePath(ImageUrlUtil.withDomain(this.post.getMediaList().get(0).getFilePath(), ServerUrls.secureDomainUrl));
        this.adapter.activity.shareContent.setFileImagePath(ImageUrlUtil.withDomain(this.post.getMediaList().get(0).getFileImagePath(), ServerUrls.secureDomainUrl));
        this.adapter.activity.shareContent.setUrl(ServerUrls.videoChatUrl + this.post.getId() + "&homeId=" + this.post.getHomeId());
        this.adapter.activity.shareContent.setWxUrl(ServerUrls.videoChatUrl + this.post.getId() + "&homeId=" + this.post.getHomeId());
        // An open home with privacy 0 uses menu mode 5, and any other case uses mode 3. Only the
        // home variants pass essenceFlag.
        if (this.adapter.activity.homeId > 0) {
            if (this.adapter.activity.privacy == 0) {
                this.adapter.activity.shareDialog = new ShareMenuDialog(this.adapter.activity.self, "", this.adapter.activity.shareContent, 5, 12, this.adapter.activity.manageFlag, this.adapter.activity.notSelfFlag, 1, this.adapter.activity.shareSourceFlag, this.adapter.activity.collectFlag, this.adapter.activity.essenceFlag);
            } else {
                this.adapter.activity.shareDialog = new ShareMenuDialog(this.adapter.activity.self, "", this.adapter.activity.shareContent, 3, 12, this.adapter.activity.manageFlag, this.adapter.activity.notSelfFlag, 1, this.adapter.activity.shareSourceFlag, this.adapter.activity.collectFlag, this.adapter.activity.essenceFlag);
            }
        } else {
            this.adapter.activity.shareDialog = new ShareMenuDialog(this.adapter.activity.self, "", this.adapter.activity.shareContent, 3, 12, this.adapter.activity.manageFlag, this.adapter.activity.notSelfFlag, 1, this.adapter.activity.shareSourceFlag, this.adapter.activity.collectFlag);
        }
        this.adapter.activity.shareDialog.setAnchorView(this.adapter.activity.findViewById(R.id.activity_play), 0);
        this.adapter.activity.shareDialog.setContactListener(new ShareTargetCallback(this));
        this.adapter.activity.shareDialog.setMenuListener(new ShareActionCallback(this));
        this.adapter.activity.shareDialog.setMoreListener(new ShareIntentCallback(this));
        // Pauses videoView, the player of the last bound row, before the menu appears.
        this.adapter.activity.videoView.onVideoPause();
        this.adapter.activity.shareDialog.showMenu();
        // Set after showMenu. The interceptor delays a share until the server file path is
        // fetched.
        this.adapter.activity.shareDialog.setInterceptor(new ShareVideoPrepareCallback(this));
    }
}
