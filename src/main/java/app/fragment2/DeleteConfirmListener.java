/*
 * Confirm-button handler of the delete dialog: it shows a wait dialog and asks the server to
 * delete the post. DeleteResultCallback reads this object's fragment, post id and action name.
 */
package app.fragment2;

import android.content.DialogInterface;
import android.view.View;

import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.imcache.helper.AldeRioApi;

class DeleteConfirmListener implements EditDialog.DialogBuilder.OnButtonClickListener {

	final FaceChatVideoListFragment fragment;

	final String postId;

	final String actionName;

	DeleteConfirmListener(FaceChatVideoListFragment fragment, String postId, String actionName) {
		this.fragment = fragment;
		this.postId = postId;
		this.actionName = actionName;
	}

	@Override
	public void onClick(DialogInterface dialog, View which) {
		// The wait dialog opened here is dismissed by DeleteResultCallback on both success and
		// failure.
		fragment.showWaitDialog();
		AldeRioApi.deletePost(postId,
				new DeleteResultCallback(this));
	}

}
