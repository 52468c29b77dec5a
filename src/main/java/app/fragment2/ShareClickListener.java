/*
 * Opens the share menu for a video post. It works out the viewer's relation to the post and the
 * home, then stores the sender flag and menu layout counts on the fragment. It builds the
 * fragment's ShareContent from the post and the home, creates a ShareMenuDialog and wires up
 * contact, action, more and interceptor callbacks. Each callback holds this listener to reach the
 * adapter and post. Later steps, such as the download in DownloadCallback, read these fragment
 * fields, so this handler has to run before them.
 */
package app.fragment2;

import android.view.View;

import app.account.BaseApplication;
import app.config.ServerUrls;
import app.share.ShareMenuDialog;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.plugin.share.myShare.ShareContent;
import com.calnonia.util.ImageUrlUtil;

class ShareClickListener implements View.OnClickListener {

	final FaceChatVideoListFragment.VideoListAdapter adapter;

	final AldeRioPostInfo post;

	/**
	 * True when the click came from the header view; it raises headerCount from 1 to 2.
	 */
	final boolean fromHeader;

	ShareClickListener(FaceChatVideoListFragment.VideoListAdapter adapter, AldeRioPostInfo post,
			boolean fromHeader) {
		this.adapter = adapter;
		this.post = post;
		this.fromHeader = fromHeader;
	}

	@Override
	public void onClick(View v) {
		// A post with id 0 opens no menu.
		if (post.getId() == 0) {
			return;
		}
		// senderFlag is 0 when the current user sent the post and 1 otherwise.
		final int senderFlag = post.getSender().getAccountId() == BaseApplication.getInstance().getUserId() ? 0 : 1;
		final boolean aboveManager = adapter.fragment.homeInfo != null
				&& adapter.fragment.homeInfo.isAboveManager();
		// Despite its name, this is also true for the post's own sender. It sets listPosition to
		// 1, which enables the delete label below.
		final boolean isCreator = (post.getSender().getAccountId() == BaseApplication.getInstance().getUserId())
				|| (adapter.fragment.homeInfo != null && adapter.fragment.homeInfo.isCreator());
		adapter.fragment.senderFlag = senderFlag;
		adapter.fragment.selectedIndex = 1;

		adapter.fragment.headerCount = 1;
		if (fromHeader) {
			adapter.fragment.headerCount = 2;
		}

		// footerCount is 1 for managers and above and 0 otherwise, but an essence post (status 1)
		// forces 2 for any role. For example, a manager on a plain post gets 1, and an ordinary
		// member on an essence post gets 2.
		adapter.fragment.footerCount = aboveManager ? 1 : 0;
		if (post.getEssenceStatus() == 1) {
			adapter.fragment.footerCount = 2;
		}
		adapter.fragment.listPosition = isCreator ? 1 : 0;
		adapter.fragment.shareContent = new ShareContent();
		// With a named home, the title names the home and the content names the sender by home
		// nickname, adding the post text when it is not empty. Without home info, a fixed title
		// and content are used.
		if (adapter.fragment.homeInfo != null && adapter.fragment.homeInfo.getName() != null) {
			adapter.fragment.shareContent.setTitle("云桥-"
					+ adapter.fragment.homeInfo.getName() + "的客厅");
			if (post.getContent() != null && !post.getContent().equals("")) {
				adapter.fragment.shareContent.setContent("来自 " + post.getSender().getNameConcernQuanNick(post.getHomeId())
						+ "的脸聊 : " + post.getContent());
			} else {
				adapter.fragment.shareContent.setContent("来自 " + post.getSender().getNameConcernQuanNick(post.getHomeId())
						+ "的脸聊");
			}
		} else {
			adapter.fragment.shareContent.setTitle("脸聊");
			adapter.fragment.shareContent.setContent("分享视频");
		}
		adapter.fragment.shareContent.setHttpImg(true);
		adapter.fragment.shareContent.setQQOnlyImg(false);
		// The picture, file and file image URLs all come from the first media item, completed with
		// the domain URL. A post without media throws here.
		adapter.fragment.shareContent.setPicUrl(ImageUrlUtil.completeUrl(
				post.getMediaList().get(0).getFileImagePath(),
				ServerUrls.domainUrl));
		adapter.fragment.shareContent.setType(82);
		adapter.fragment.shareContent.setFilePath(ImageUrlUtil.completeUrl(
				post.getMediaList().get(0).getFilePath(),
				ServerUrls.domainUrl));
		adapter.fragment.shareContent.setFileImagePath(ImageUrlUtil.completeUrl(
				post.getMediaList().get(0).getFileImagePath(),
				ServerUrls.domainUrl));
		// The link appends the post id and homeId to the video chat URL, and the same link is set
		// for both URL fields.
		adapter.fragment.shareContent
				.setUrl(ServerUrls.videoChatUrl + post.getId() + "&homeId=" + post.getHomeId());
		adapter.fragment.shareContent
				.setWxUrl(ServerUrls.videoChatUrl + post.getId() + "&homeId=" + post.getHomeId());
		// Inside a home (homeId > 0) the third argument is 5 when privacy is 0 and 3 otherwise,
		// and footerCount is passed. Outside a home it is 3 and footerCount is left out.
		if (adapter.fragment.homeId > 0) {
			if (adapter.fragment.privacy == 0) {
                adapter.fragment.dataHelper = new ShareMenuDialog(adapter.fragment.activity, "",
                        adapter.fragment.shareContent, 5, 12, adapter.fragment.listPosition,
                        adapter.fragment.senderFlag, 1,
                        adapter.fragment.selectedIndex, adapter.fragment.headerCount, adapter.fragment.footerCount);
			} else {
                adapter.fragment.dataHelper = new ShareMenuDialog(adapter.fragment.activity, "",
                        adapter.fragment.shareContent, 3, 12, adapter.fragment.listPosition,
                        adapter.fragment.senderFlag, 1,
                        adapter.fragment.selectedIndex, adapter.fragment.headerCount, adapter.fragment.footerCount);
			}
		} else {
            adapter.fragment.dataHelper = new ShareMenuDialog(adapter.fragment.activity, "",
                    adapter.fragment.shareContent, 3, 12, adapter.fragment.listPosition,
                    adapter.fragment.senderFlag,
                    1, adapter.fragment.selectedIndex, adapter.fragment.headerCount);
		}
        adapter.fragment.dataHelper.setAnchorView(adapter.fragment.getActivity().findViewById(R.id.root), 0);
		// The delete label is set only when listPosition is 1. It reads recall for the sender's
		// own post within two minutes and clear otherwise.
		if (adapter.fragment.listPosition == 1) {
			String text;
			if (post.getSender().getAccountId() == BaseApplication.getInstance().getUserId()
					&& System.currentTimeMillis() - post.getCtime() <= 2 * 60 * 1000) {
				text = "撤回视频";
			} else {
				text = "清除视频";
			}
            adapter.fragment.dataHelper.setDeleteText(text);
		}
        adapter.fragment.dataHelper.setContactListener(new ShareTargetCallback(this));
        adapter.fragment.dataHelper.setMenuListener(new ShareActionCallback(this));
        adapter.fragment.dataHelper.setMoreListener(new MediaActionCallback(this));
        adapter.fragment.dataHelper.showMenu();
        // The interceptor, ShareResultCallback, shows a loading dialog and calls ensureVideoFile
        // with the share's continuation.
        adapter.fragment.dataHelper.setInterceptor(new ShareResultCallback(this));
	}

}
