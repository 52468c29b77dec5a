package common;

import android.content.Context;

import app.account.BaseApplication;

import com.calnonia.util.ToastUtil;

/**
 * Toast and a string flag kept in the application's default preferences.
 */
public class AppUtils {
    private static final String PREFS_NAME = "app_utils";

    public static void putString(String key, String value) {
        BaseApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }

    public static void showToast(String message) {
        ToastUtil.showToast(message);
    }
}
