package com.calnonia.util;

import android.graphics.Color;
import android.text.TextUtils;

import app.account.BaseApplication;

import com.calnonia.core.widget.view.FadeToast;

public class ToastUtil {
    /**
     * One FadeToast, created lazily on the application context, is reused by every showDialog
     * call.
     */
    private static FadeToast dialog;

    public static void showToast(String message) {
        showToastWithMode(message, 0);
    }

    public static void showToastWithMode(String message, int mode) {
        // Null or empty messages, and those containing the token-expired text, are dropped without
        // showing anything.
        if(TextUtils.isEmpty(message))
            return;

        //账户token失效不再处理
        if(message.contains("账户token失效"))
            return;

        GroupDataUri.show(GroupDataUri.make(BaseApplication.getInstance(), message, null, -1, Color.BLACK, mode, false, false));
    }

    public static void showAltToast(String message) {
        showToastWithMode(message, 0);
    }

    public static void showAltToastWithMode(String message, int mode) {
        if(TextUtils.isEmpty(message))
            return;

        //账户token失效不再处理
        if(message.contains("账户token失效"))
            return;

        GroupDataUri.showAlt(GroupDataUri.make(BaseApplication.getInstance(), message, null, -1, Color.BLACK, mode, false, false));
    }

    public static void showDialog(String tilte,String message){
        if(dialog == null){
            dialog = new FadeToast(BaseApplication.getInstance());
        }
        dialog.showMessage(tilte,message);
    }
}
