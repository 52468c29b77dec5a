/*
 * Handles the server reply for a save started by downloadVideo. On success it builds the url from
 * the base url and the returned path, picks a new savePath and starts VideoDownloadThread. A
 * failure whose description has code 2 retries after 3000 ms through VideoDownloadRetryTask, and
 * other failures dismiss the tip.
 */
package com.calnonia.ismpbc.activity;

import com.calnonia.plugin.im.RoomApi;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.ServerUrls;

class VideoDownloadCallback extends RoomApi.JsonCallback {
    final FaceChatVideoPlayerListAct activity;
    final long homeId;
    final String path;

    VideoDownloadCallback(FaceChatVideoPlayerListAct activity, long homeId, String path) {
        this.activity = activity;
        this.homeId = homeId;
        this.path = path;
    }

    @Override
    public void onSuccess(Object cmdid, JSONObject jResult) {
        String filePath = jResult.optString("filePath");
        String url = ServerUrls.baseUrl + filePath;
        // savePath is stored on the activity before the thread starts, because both the thread and
        // saveHandler read it from there.
        this.activity.savePath = this.activity.createVideoFilePath();
        new VideoDownloadThread(this, url).start();
    }

    @Override
    public void onFailure(Object cmdid, String message) {
    }

    @Override
    public void onFailureDetail(Object cmdid, String message, String jResultDescription) {
        super.onFailureDetail(cmdid, message, jResultDescription);
        try {
            JSONObject obj = new JSONObject(jResultDescription);
            if (obj.optInt("code") == 2) {
                this.activity.saveHandler.postDelayed(new VideoDownloadRetryTask(this), 3000);

            } else {
                this.activity.dismissTipDelayed();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
