/*
 * Receives the server's answer to downloadForShare. On success it puts the returned file path,
 * prefixed with the secure domain, into the activity's shareContent and resumes the intercepted
 * share. A failure whose description has code 2 schedules ShareDownloadRetryTask after 3000 ms on
 * saveHandler, and other codes dismiss the waiting tip.
 */
package com.calnonia.ismpbc.activity;

import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ImageUrlUtil;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.ServerUrls;

class ShareDownloadCallback extends RoomApi.JsonCallback {
    final FaceChatVideoPlayerListAct activity;
    final Runnable next;
    final AldeRioPostInfo post;

    ShareDownloadCallback(FaceChatVideoPlayerListAct activity, Runnable next, AldeRioPostInfo post) {
        this.activity = activity;
        this.next = next;
        this.post = post;
    }

    @Override
    public void onSuccess(Object cmdid, JSONObject jResult) {
        activity.shareContent
                .setFilePath(ImageUrlUtil.withDomain(jResult.optString("filePath"),
                        ServerUrls.secureDomainUrl));
        // next runs before the tip is dismissed, and after the path is stored, so the share sees
        // the server path.
        next.run();
        activity.dismissTipDelayed();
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
                this.activity.saveHandler.postDelayed(new ShareDownloadRetryTask(this), 3000);
            } else {
                this.activity.dismissTipDelayed();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
