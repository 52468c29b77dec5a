// Stand-in for the QQ SDK's Tencent entry point (SDK not served). There is no QQ here: sign-in,
// sharing and user-info requests all answer "cancelled" to their listener, on the main thread,
// unless a session was set through setAccessToken/setOpenId.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.QQToken;

public class Tencent {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final QQToken token;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.token = new QQToken(appId);
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    static void answerCancel(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        // Nothing is opened in this stub: the listener only gets onCancel, posted to the main
        // thread, and 0 is returned, whereas the SDK starts QQ sign-in.
        answerCancel(listener);
        return 0;
    }

    public void logout(Context context) {
        token.setAccessToken(null, "0");
        token.setOpenId(null);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answerCancel(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answerCancel(listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        answerCancel(listener);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        // This stub always returns false and never calls the listener, whereas the SDK hands the
        // result back to it.
        return false;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public QQToken getQQToken() {
        return token;
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getAccessToken() {
        return token.getAccessToken();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void releaseResource() {
    }
}
