package com.calnonia.ismpbc.util;

import android.content.Context;

import app.account.BaseApplication;

import com.calnonia.util.SharedPrefUtils;

/**
 * Settings of the friend circle kept per account: whether the praise hint is still shown.
 */
public class CircleSettingsPrefs {

    private static final String PREF_TAG = "CircleSettingsPrefs";

    private static String key() {
        return "praise_hint_" + BaseApplication.getInstance().getUserId();
    }

    public static boolean isPraiseHintEnabled(Context context) {
        return SharedPrefUtils.getBooleanPref(context, PREF_TAG, key(), true);
    }

    public static void setPraiseHintEnabled(Context context, boolean enabled) {
        SharedPrefUtils.putBooleanPref(context, PREF_TAG, key(), enabled);
    }
}
