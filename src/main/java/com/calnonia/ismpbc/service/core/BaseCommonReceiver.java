/*
 * Dispatches app-wide broadcasts by their action. A token-invalid notice sends the user back to
 * login, and an HTTP error becomes a toast. Two update actions start an update check or an
 * upgrade, and both are accepted only when IntentLauncher reports the broadcast as coming from
 * this app. Any exception thrown while handling is caught and printed, so a bad extra never
 * escapes onReceive.
 */
package com.calnonia.ismpbc.service.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.account.BaseApplication;
import com.calnonia.core.controller.ActivityStack;
import com.calnonia.core.http.HttpKeys;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.util.LoginUtil;
import com.calnonia.plugin.model.LXVersion;
import com.calnonia.util.IntentLauncher;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;
import im.message.UpdateManager;

/**
 * 处理一些全局性的消息
 *
 */
public class BaseCommonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null && !StringUtil.isEmpty(intent.getAction())) {
                String action = intent.getAction();
                if (HttpKeys.ACTION_TOKEN_INVALID.equals(action)) {
                    String apiCode = intent.getStringExtra("apiCode");
                    // Redirects only when four things hold: the user is logged in, the stored api
                    // code is non-empty, it equals the broadcast's apiCode, and MainActivity is on
                    // the activity stack. A notice carrying another apiCode, or none, is dropped.
                    if (BaseApplication.getInstance().isLoggedIn() && !TextUtils.isEmpty(BaseApplication.getInstance().getApiCode2())
                            && BaseApplication.getInstance().getApiCode2().equals(apiCode)
                            && ActivityStack.getInstance().
                            findActivity(MainActivity.class.getName()) != null) {
                        LoginUtil.redirectToLogin(context, "Token失效，请重新登录！");
                    }
                } else if (HttpKeys.ACTION_ERROR.equals(action)) {
                    // A missing code extra reads as 0. The toast is shown only if
                    // buildErrorMessage yields text for this url and code.
                    int code = intent.getIntExtra("code", 0);
                    String url = intent.getStringExtra("url");
                    if (StringUtil.isNotEmpty(HttpKeys.buildErrorMessage(url, code)))
                        ToastUtil.showToast(context, HttpKeys.buildErrorMessage(url, code));
                } else if ("com.calnonia.action.check.update.lxhelp".equals(action)) {
                    boolean isFromSelfApp = IntentLauncher.isLxBroadcastFromSelf(context, intent);
                    if (!isFromSelfApp) {
                        ToastUtil.logWarning("service", "packeageName is not correct!!!");
                        return;
                    }
                    // Without the extra, isBackUpdate defaults to true.
                    boolean isBackUpdate = intent.getBooleanExtra("isBackUpdate", true);
                    UpdateManager.getInstance().checkUpdate(isBackUpdate);
                } else if ("com.calnonia.action.upgrade.client".equals(action)) {
                    boolean isFromSelfApp = IntentLauncher.isLxBroadcastFromSelf(context, intent);
                    if (!isFromSelfApp) {
                        ToastUtil.logWarning("service", "packeageName is not correct!!!");
                        return;
                    }
                    // A missing LXVersion extra leaves version null, and no upgrade starts. A
                    // value of another type makes the cast throw, and the catch below absorbs it.
                    LXVersion version = (LXVersion) intent.getSerializableExtra("LXVersion");
                    if (version != null) {
                        UpdateManager.getInstance().startUpgrade(context, version);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
