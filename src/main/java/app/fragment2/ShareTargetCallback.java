/*
 * Handles a contact choice from the share menu after first storing the post as the fragment's
 * forward post. An id of 0 resets the selection to just this post, prepares it for transmit and
 * starts SelectTransmitTargetAct with request code 102. Any other id forwards the post directly to
 * that id with the given IM type.
 */
package app.fragment2;

import android.content.Intent;

import app.share.ShareMenuDialog;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.activity.SelectTransmitTargetAct;
import com.calnonia.plugin.im.ImMessageManager;

class ShareTargetCallback implements ShareMenuDialog.ContactSelectListener {

	final ShareClickListener owner;

	ShareTargetCallback(ShareClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onContactSelected(long id, int imtype) {
		owner.adapter.fragment.forwardPost = owner.post;
		if (id == 0) {
			ImMessageManager.getInstance().setShowAll(true);
			owner.adapter.fragment.selectedPosts.clear();
			owner.adapter.fragment.selectedPosts.add(owner.post);
			owner.adapter.fragment.prepareSelectedForTransmit();
			Intent intent = new Intent(owner.adapter.fragment.activity,
					SelectTransmitTargetAct.class);

			ActivityNavigator.startActivityForResult(owner.adapter.fragment.activity,
					intent, 102);
		} else {
			owner.adapter.fragment.forwardPostToIm(id, 0, -1, imtype);
		}
	}

}
