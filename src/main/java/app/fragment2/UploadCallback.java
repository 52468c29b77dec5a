/*
 * Handles the reply to resendPostUpload. On success it joins the returned file path to the base
 * URL, sets a new local save path on the fragment and starts UploadThread to download into it. An
 * error detail with code 2 schedules RetryUploadTask after three seconds, and any other code shows
 * a tip dialog.
 */
package app.fragment2;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.ServerUrls;
import com.calnonia.plugin.im.RoomApi;

class UploadCallback extends RoomApi.JsonCallback {

	final FaceChatVideoListFragment fragment;

	final long feedId;

	final String filePath;

	UploadCallback(FaceChatVideoListFragment fragment, long feedId, String filePath) {
		this.fragment = fragment;
		this.feedId = feedId;
		this.filePath = filePath;
	}

	@Override
	public void onFailureDetail(Object ext, String errorMsg, String errorDetailJsonStr) {
		super.onFailureDetail(ext, errorMsg, errorDetailJsonStr);
		try {
			// A detail string that is not JSON only prints the JSONException, with no retry or
			// dialog.
			if (new JSONObject(errorDetailJsonStr).optInt("code") == 2) {
				fragment.handler.postDelayed(new RetryUploadTask(this), 3000);
			} else {
				fragment.showTipDialog();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onFailure(Object ext, String errorMsg) {
	}

	@Override
	public void onSuccess(Object tag, JSONObject data) {
		final String imageUrl = data.optString("filePath");
		// The URL is a plain concatenation with the base URL, unlike the completeUrl step in
		// DownloadCallback.
		String photoPath = ServerUrls.baseUrl + imageUrl;
		// savePath is set on the fragment before the thread starts, so the thread writes to it.
		fragment.savePath = fragment.createVideoFilePath();
		new UploadThread(this, photoPath).start();
	}

}
