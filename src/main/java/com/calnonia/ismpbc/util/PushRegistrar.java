/*
 * Tears down push state: unbinds the application's IPC service, only logging a failure, and when
 * StringUtil.isValid accepts the stored token, unregisters Xiaomi push on devices whose brand
 * contains "xiaomi" in any case and clears the token; otherwise it only logs.
 */
package com.calnonia.ismpbc.util;

import android.content.Context;

import app.account.BaseApplication;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtil;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.calnonia.util.ToastUtil;

public class PushRegistrar {
    private static final String LOG_TAG = "a0";

    public static void initPush(Context context) {
        try {
            GroupApplication.getInstance2().unbindIpcService();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String token = BaseApplication.getInstance().getToken();
        String brand = KeyboardUtil.getDeviceBrand(context);
        if (StringUtil.isValid(token)) {
            if (brand.toLowerCase().indexOf("xiaomi") >= 0) {
                MiPushClient.unregisterPush(context);
            }

            BaseApplication.getInstance().setToken("");
        } else {
            ToastUtil.log(LOG_TAG, "pushServiceProvider is null!");
        }
    }
}
