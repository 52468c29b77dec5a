/*
 * Share interceptor that shows the activity's loading dialog and asks the fragment to prepare the
 * post's video file, passing along the share's continuation. The activity is cast to
 * TalkGroupIMConverDetailsActivity to reach its dialog.
 */
package app.fragment2;

import app.share.ShareMenuDialog;
import com.calnonia.ismpbc.activity.TalkGroupIMConverDetailsActivity;
import com.calnonia.plugin.share.myShare.ShareContent;

class ShareResultCallback implements ShareMenuDialog.ShareInterceptor {

	final ShareClickListener owner;

	ShareResultCallback(ShareClickListener owner) {
		this.owner = owner;
	}

	@Override
	public boolean interceptShare(Runnable callback, ShareContent shareContent) {
		((TalkGroupIMConverDetailsActivity) owner.adapter.fragment.activity).showLoadingDialog();
		owner.adapter.fragment.ensureVideoFile(owner.post, callback);
		return true;
	}
}
