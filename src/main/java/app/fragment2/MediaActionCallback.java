/*
 * Acts on the share menu's extra choices for a post's first media item. Choice 0 opens contact
 * selection, choice 1 starts PostPublistActivity with the file and cover paths, and choice 2
 * offers the video file to other apps through a system chooser. Any exception, including one from
 * a post without media, is printed and shown as an error toast.
 */
package app.fragment2;

import android.content.Intent;
import android.net.Uri;

import com.calnonia.ismpbc.activity.PostPublistActivity;
import com.calnonia.ismpbc.helper.ActivityNavigator;

import java.io.File;

import app.share.ShareMenuDialog;
import com.calnonia.util.TipToast;

class MediaActionCallback implements ShareMenuDialog.MoreShareListener {

	final ShareClickListener owner;

	MediaActionCallback(ShareClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onMoreShare(int moreShare) {
		try {
			// Reading the first item up front makes an empty media list throw here, before any
			// screen opens.
			owner.post.getMediaList().get(0);
			if (0 == moreShare) {
				ActivityNavigator
						.openSelectContacts(owner.adapter.fragment.activity,
								1, null, 101);
			} else if (1 == moreShare) {
				Intent pIntent = new Intent(owner.adapter.fragment.activity,
						PostPublistActivity.class);
				pIntent.putExtra("path", owner.post.getMediaList().get(0)
						.getFilePath());
				pIntent.putExtra("COVER_PICTURE", owner.post.getMediaList()
						.get(0).getFileImagePath());
				pIntent.putExtra("flag", "22");
				owner.adapter.fragment.startActivity(pIntent);
			} else if (2 == moreShare) {
				final Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("video/*");
				// The stream is a file URI built from the item's file path, with a generic video
				// MIME type.
				intent.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(new File(owner.post.getMediaList()
								.get(0).getFilePath())));
				intent.putExtra(Intent.EXTRA_SUBJECT, "subject");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				owner.adapter.fragment.activity.startActivity(Intent.createChooser(
						intent, "分享"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			TipToast.showError("数据异常");
		}
	}

}
