/*
 * Handles the share menu's action items for one post: report, save video, collect, delete and
 * essence toggle. Every branch acts through the owner's adapter, fragment and post.
 */
package app.fragment2;

import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.util.ToastUtil;

import app.share.ShareMenuDialog;

class ShareActionCallback implements ShareMenuDialog.MenuActionListener {

	final ShareClickListener owner;

	ShareActionCallback(ShareClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onMenuAction(int id) {
		switch (id) {
		case 0:
			owner.adapter.fragment.reportPost(owner.post);
			break;
		case 1:
			// Without write-storage permission the handler requests it, shows a toast and returns.
			// The user must choose the item again after granting it.
			if (!owner.adapter.fragment.hasPermission(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE)) {
				owner.adapter.fragment.requestPermissionsDefault(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
				ToastUtil.showToast("需要读写权限");
				return;
			}
			owner.adapter.fragment.title2 = owner.post.getMediaList().get(0).getFilePath();
			if (owner.adapter.fragment.title2.startsWith("/upload") || owner.adapter.fragment.title2.startsWith("http://")) {
				owner.adapter.fragment.showWaitDialog();
				owner.adapter.fragment.chatId = owner.post.getAid();
				owner.adapter.fragment.resendPostUpload(owner.adapter.fragment.chatId, owner.adapter.fragment.homeId,
						owner.adapter.fragment.title2);
			}
			break;
		case 2:
			owner.adapter.fragment.collectPost(owner.post, false);
			break;
		case 3:
			owner.adapter.fragment.showDeleteVideoDialog((owner.post.getId() + ""), owner.post.getCtime());
			break;
		case 4:
			owner.adapter.fragment.toggleEssence(owner.post);
			break;
		}
	}

}
