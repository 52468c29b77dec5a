/*
 * Handles the reply to a request for a post's video file during a share. On success it stores the
 * completed file URL in the fragment's share content, runs the pending share continuation and
 * closes the loading dialog. An error detail with code 2 schedules RetryDownloadTask after three
 * seconds; any other code shows a tip dialog.
 */
package app.fragment2;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.ServerUrls;
import com.calnonia.ismpbc.activity.TalkGroupIMConverDetailsActivity;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ImageUrlUtil;

class DownloadCallback extends RoomApi.JsonCallback {

	final FaceChatVideoListFragment fragment;

	final Runnable callback;

	final AldeRioPostInfo post;

	DownloadCallback(FaceChatVideoListFragment fragment, Runnable callback, AldeRioPostInfo post) {
		this.fragment = fragment;
		this.callback = callback;
		this.post = post;
	}

	@Override
	public void onFailureDetail(Object ext, String errorMsg, String errorDetailJsonStr) {
		super.onFailureDetail(ext, errorMsg, errorDetailJsonStr);
		try {
			// A detail string that is not JSON throws JSONException, which is only printed, so
			// neither a retry nor a tip dialog follows.
			if (new JSONObject(errorDetailJsonStr).optInt("code") == 2) {
				fragment.handler.postDelayed(new RetryDownloadTask(this), 3000);
			} else {
				fragment.showTipDialog();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onFailure(Object tag, String errorMsg) {
	}

	@Override
	public void onSuccess(Object tag, JSONObject jsonObject) {
		// The path is stored before callback.run() so the continued share reads the new file URL.
		fragment.shareContent.setFilePath(ImageUrlUtil.completeUrl(jsonObject.optString("filePath"), ServerUrls.domainUrl));
		callback.run();
		((TalkGroupIMConverDetailsActivity) fragment.activity).dismissLoadingDialog();
	}
}
