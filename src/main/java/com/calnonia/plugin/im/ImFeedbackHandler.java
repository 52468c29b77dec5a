/*
 * Sends an IM message to the server as a feedback entry rather than as a chat message, then marks
 * the local message row as sent. The inherited send flow calls postImToNet, which hands off to the
 * static submitFeedback, so the same request can also be built without a task instance.
 * onSendResult later receives the server reply and updates this task's message row through the
 * content resolver.
 */
package com.calnonia.plugin.im;

import android.content.ContentValues;
import android.content.Context;

import app.account.BaseApplication;
import com.calnonia.core.http.HttpClient;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtil;
import app.config.ChannelConfig;
import app.config.ServerUrls;
import http.DefaultRequestParams;
import http.RequestListener;

public class ImFeedbackHandler extends IMSendTask {
    public static final String createFeedbackUrl = ServerUrls.baseUrlSlash + "feedback/createFeedback";

    private Context taskContext;

    public ImFeedbackHandler(Context ctx, IM data) {
        super(ctx, data);
        this.taskContext = ctx;
    }

    @Override
    public boolean postImToNet(Context context, IM feedback, RequestListener listener) {
        submitFeedback(context, feedback, listener);
        return true;
    }

    public static void submitFeedback(Context context, IM feedback, RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        // When a file path is present, the text content is replaced by a fixed image label. The
        // path itself is always sent as feedbackIcon, so a plain text message sends an empty or
        // null icon.
        if (StringUtil.isNotEmpty(feedback.getFilePath())) {
            params.putString("content", "图片");
        } else {
            params.putString("content", feedback.getMsg());
        }
        params.putString("feedbackIcon", feedback.getFilePath());
        params.putInt("operateType", 1);
        params.putString("phoneModel", KeyboardUtil.getPhoneModel(context));
        params.putString("phoneSystem", KeyboardUtil.getPhoneSystem(context));
        params.putInt("version", ChannelConfig.getChannelId());
        BaseApplication.getInstance();
        params.putString("channel", BaseApplication.pendingCount + "");
        HttpClient.post(createFeedbackUrl, params, listener);
    }

    @Override
    public void onSendResult(String result) {
        try {
            long createTime = JsonUtil.parseValue(result, "createTime", Long.class);
            // Status 1 is always written, but date is only overwritten when the server returns a
            // positive createTime; otherwise the local timestamp is kept.
            ContentValues values = new ContentValues();
            values.put("status", 1);
            if (createTime > 0) {
                values.put("date", createTime);
            }
            // The row is matched by the message id; any failure here or in parsing is only printed
            // and leaves the row unchanged.
            taskContext.getContentResolver().update(ImDbUri.getImUri(taskContext), values, "_id = ? ", new String[]{"" + message.getId()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
