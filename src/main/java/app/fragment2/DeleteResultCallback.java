/*
 * Finishes a post deletion by dismissing the wait dialog. On success it marks the matching post in
 * the fragment's list as deleted instead of removing it, then redraws the list and toasts the
 * action name.
 */
package app.fragment2;

import org.json.JSONObject;

import app.account.BaseApplication;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.plugin.im.RoomApi;

class DeleteResultCallback extends RoomApi.JsonCallback {

	final DeleteConfirmListener owner;

	DeleteResultCallback(DeleteConfirmListener owner) {
		this.owner = owner;
	}

	@Override
	public void onFailure(Object ext, String errorMsg) {
		owner.fragment.dismissTipDialog();
		owner.fragment.showToastText(errorMsg);
	}

	@Override
	public void onSuccess(Object tag, JSONObject data) {
		owner.fragment.dismissTipDialog();
		for (int i = 0; i < owner.fragment.posts.size(); i++) {
			AldeRioPostInfo info = owner.fragment.posts.get(i);
			// Ids are compared as strings, so the numeric id is turned into text. The loop stops
			// at the first match and changes nothing when no post matches.
			if (owner.postId.equals(info.getId() + "")) {
				// The current user's own post gets status -1 and any other post gets -2. The
				// delete time is set in both cases.
				if (info.getSender().getAccountId() == BaseApplication.getInstance().getUserId()) {
					info.setVideoStatus(-1);
				} else {
					info.setVideoStatus(-2);
				}
				info.setDeleteTime(System.currentTimeMillis());
				break;
			}
		}
		owner.fragment.videoAdapter.notifyDataSetChanged();
		owner.fragment.showToastText("已" + owner.actionName);
	}
}
