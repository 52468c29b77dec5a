/*
 * Handles vivo push callbacks. A notification click logs the message id and skip content, then
 * opens ArticleAndCommentJumpAct in a new, cleared task. A received registration id is passed to
 * BaseApplication.saveRegId.
 */
package com.calnonia.ismpbc.pushserver.vivo;

import android.content.Context;
import android.content.Intent;

import app.account.BaseApplication;

import com.calnonia.ismpbc.activity.ArticleAndCommentJumpAct;
import com.calnonia.util.StringUtil;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import com.calnonia.util.ToastUtil;

/**
 * 类说明:vivopush接口回调
 */

public class VivoPushMessageReceiver  extends OpenClientPushMessageReceiver{
    private static final String PUSH_TAG = "IPC-" + VivoPushMessageReceiver.class.getSimpleName();

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        ToastUtil.warn(PUSH_TAG, "Vivo 通知点击 msgId " + msg.getMsgId() + " ;customContent=" + msg.getSkipContent());
        Intent intent = new Intent(context, ArticleAndCommentJumpAct.class);
        // NEW_TASK is needed because the receiver's context is not an Activity. CLEAR_TASK makes
        // the opened screen the only one in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        ToastUtil.warn(PUSH_TAG, "Vivo onReceiveRegId regId = " + regId);
        // A null or empty id is skipped so no blank id is stored.
        if (StringUtil.isNotEmpty(regId)) {
            BaseApplication.getInstance().saveRegId(regId);
        }
    }
}
