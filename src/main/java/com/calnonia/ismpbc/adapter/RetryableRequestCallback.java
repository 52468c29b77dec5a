/*
 * Handles the reply to submitPostVideo. Success stores the full URL of the returned file path in
 * the adapter's shareContent, runs the held share action and hides the tip. A failure whose JSON
 * code is 2 schedules RetryTask to submit again after three seconds; other codes just hide the
 * tip.
 */
package com.calnonia.ismpbc.adapter;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ImageUrlUtil;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.ServerUrls;

/**
 * 带重试机制的请求回调
 */
class RetryableRequestCallback extends RoomApi.JsonCallback {
    final CommonActiveAdapter adapter;
    final Runnable runnable;
    final AldeRioPostInfo info;

    RetryableRequestCallback(CommonActiveAdapter adapter, Runnable runnable, AldeRioPostInfo info) {
        this.adapter = adapter;
        this.runnable = runnable;
        this.info = info;
    }

    @Override
    public void onFailure(Object tag, String errorMsg) {
        // 失败时不做处理
    }

    @Override
    public void onFailureDetail(Object tag, String response, String url) {
        super.onFailureDetail(tag, response, url);
        try {
            // The third argument is parsed as JSON; non-JSON text is only logged, leaving the tip
            // as it is and scheduling no retry.
            JSONObject json = new JSONObject(url);
            int code = json.optInt("code");
            if (code == 2) {
                this.adapter.handler.postDelayed(new RetryTask(this), 3000L);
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
        // Set before the held action runs, so anything it reads from adapter.shareContent sees the
        // uploaded path.
        this.adapter.shareContent.setFilePath(ImageUrlUtil.toFullUrl(fileImagePath, ServerUrls.domainUrl));
        this.runnable.run();
        ((BaseActivity) this.adapter.context).dismissTipDelayed();
    }
}
