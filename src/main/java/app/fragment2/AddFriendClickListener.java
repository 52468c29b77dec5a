/*
 * Click handler that sends a friend request to a post's sender with the sender's id and name. The
 * AddFriendCallback keeps this listener so the reply can update the fragment's relation map and
 * list.
 */
package app.fragment2;

import android.view.View;

import app.account.BaseApplication;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioPostInfo;

class AddFriendClickListener implements View.OnClickListener {

	final FaceChatVideoListFragment.VideoListAdapter adapter;

	final AldeRioPostInfo post;

	AddFriendClickListener(FaceChatVideoListFragment.VideoListAdapter adapter, AldeRioPostInfo post) {
		this.adapter = adapter;
		this.post = post;
	}

	@Override
	public void onClick(View view) {
		// When the application's invite-code dialog check returns true, no request is sent.
		if (BaseApplication.getInstance().showInviteCodeDialog(adapter.fragment.activity)) {
			return;
		}
		AldeRioApi.applyAddFriend(post.getSender().getAccountId(),
				post.getSender().getName(),
				new AddFriendCallback(this));
	}

}
