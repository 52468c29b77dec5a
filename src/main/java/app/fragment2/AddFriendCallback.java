/*
 * Handles the server reply to a friend request started by AddFriendClickListener. On failure it
 * shows the error message; on success it stores 2 as the sender's relation flag and redraws the
 * video list.
 */
package app.fragment2;

import org.json.JSONObject;

import com.calnonia.plugin.im.RoomApi;

import com.calnonia.util.TipToast;

class AddFriendCallback extends RoomApi.JsonCallback {

	final AddFriendClickListener owner;

	AddFriendCallback(AddFriendClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onFailure(Object tag, String errorMsg) {
		TipToast.showError(errorMsg);
	}

	@Override
	public void onSuccess(Object tag, JSONObject jobj) {
		owner.adapter.fragment.relationFlagMap.put(owner.post.getSender().getAccountId(), 2);
		owner.adapter.fragment.videoAdapter.notifyDataSetChanged();
	}

}
