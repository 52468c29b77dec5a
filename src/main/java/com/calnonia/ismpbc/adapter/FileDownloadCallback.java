/*
 * Handles the server reply to a video submit. On success it builds a download URL from the
 * returned path, stores a fresh save path on the adapter and starts FileDownloadThread. On a
 * failure whose JSON code is 2 it schedules FileDownloadRetryTask to submit again after three
 * seconds. Any other code hides the tip after a delay.
 */
package com.calnonia.ismpbc.adapter;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.plugin.im.RoomApi;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.ServerUrls;

/**
 * 文件下载回调
 */
class FileDownloadCallback extends RoomApi.JsonCallback {
    final CommonActiveAdapter adapter;
    final long aid;
    /**
     * aid, homeId and filePath are kept only so FileDownloadRetryTask can repeat the same submit.
     */
    final long homeId;
    final String filePath;

    FileDownloadCallback(CommonActiveAdapter adapter, long aid, long homeId, String filePath) {
        this.adapter = adapter;
        this.aid = aid;
        this.homeId = homeId;
        this.filePath = filePath;
    }

    @Override
    public void onFailure(Object tag, String errorMsg) {
        // 失败时不做处理
    }

    @Override
    public void onFailureDetail(Object tag, String response, String url) {
        super.onFailureDetail(tag, response, url);
        try {
            // The third argument is the one parsed as JSON here; text that is not JSON is only
            // logged, so neither a retry nor a tip dismissal happens.
            JSONObject json = new JSONObject(url);
            int code = json.optInt("code");
            if (code == 2) {
                this.adapter.handler.postDelayed(new FileDownloadRetryTask(this), 3000L);
            } else {
                ((BaseActivity) this.adapter.context).dismissTipDelayed();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(Object tag, JSONObject response) {
        String fileImagePath = response.optString("filePath");
        String downloadUrl = ServerUrls.baseUrl + fileImagePath;
        // The save path is set before the thread starts, because FileDownloadThread reads
        // adapter.savePath when it runs.
        this.adapter.savePath = this.adapter.createVideoSavePath();
        new FileDownloadThread(this, downloadUrl).start();
    }
}
