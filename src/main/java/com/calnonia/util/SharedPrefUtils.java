/*
 * Reads and writes SharedPreferences in private files named by the current user's id, an
 * underscore and a caller tag, so each signed-in user keeps separate values under the same tag.
 * Most writes use commit and return whether it succeeded, while the two Async methods use apply
 * where available. The FromFile and ToFile methods use the given file name as is, without the user
 * prefix. The remaining methods only forward to these.
 */
package com.calnonia.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.text.TextUtils;

import app.account.BaseApplication;

public class SharedPrefUtils {
    @SuppressLint("NewApi")
    public static void putLongPrefAsync(Context context, String tag, String key, long value) {
        // The file name depends on BaseApplication's user id at call time, so a value written
        // before a user switch is not seen after it.
        Editor editor = context.getSharedPreferences(BaseApplication.getInstance().getUserId()+"_" +tag, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) editor.apply();
        else editor.commit();
    }

    @SuppressLint("NewApi")
    public static void putStringPrefAsync(Context context, String tag, String key, String value) {
        Editor editor = context.getSharedPreferences(BaseApplication.getInstance().getUserId()+"_" + tag, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) editor.apply();
        else editor.commit();
    }

    public static boolean clearPrefs(Context context, String tag) {
        // Removes every key from this user's file for the tag, synchronously.
        return context.getSharedPreferences(BaseApplication.getInstance().getUserId()+"_" + tag, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static boolean removePref(Context context, String tag, String key) {
        // An empty or null key returns false without touching the file.
        if (TextUtils.isEmpty(key)) return false;
        return context.getSharedPreferences(BaseApplication.getInstance().getUserId()+"_" +tag, Context.MODE_PRIVATE).edit().remove(key).commit();
    }

    /* Get methods */
    public static boolean getBooleanPref(Context context, String tag, String key, boolean def) {
        // A key stored with a different type makes getBoolean throw ClassCastException instead of
        // returning def.
        return context.getSharedPreferences(BaseApplication.getInstance().getUserId()+"_" +tag, Context.MODE_PRIVATE)
                .getBoolean(key, def);
    }

    public static int getIntPref(Context context, String tag, String key, int def) {
        return context.getSharedPreferences(BaseApplication.getInstance().getUserId()+"_" +tag, Context.MODE_PRIVATE)
                .getInt(key, def);
    }

    public static boolean getBooleanFromFile(Context context, String fileName, String key) {
        // Reads from fileName directly, not from the user-scoped file, and defaults to false.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static long getLongPref(Context context, String tag, String key, long def) {
        return context.getSharedPreferences(BaseApplication.getInstance().getUserId()+"_" +tag, Context.MODE_PRIVATE)
                .getLong(key, def);
    }

    public static String getStringPref(Context context, String tag, String key) {
        // Missing keys read as the empty string, not null.
        return getStringPrefOrDefault(context, tag, key, "");  // default ""
    }

    public static String getStringPrefOrDefault(Context context, String tag, String key,
                                                String def) {
        return context.getSharedPreferences(BaseApplication.getInstance().getUserId()+"_" + tag, Context.MODE_PRIVATE)
                .getString(key, def);
    }

    /* Save methods */

    public static boolean putIntPref(Context context, String tag, String key, int value) {
        Editor editor = context.getSharedPreferences(BaseApplication.getInstance().getUserId()+"_" + tag, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        // commit writes to disk on the calling thread and returns false if the write fails.
        return editor.commit();
    }

    public static boolean putLongPref(Context context, String tag, String key, long value) {
        Editor editor = context.getSharedPreferences(BaseApplication.getInstance().getUserId()+"_" + tag, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static boolean putStringPref(Context context, String tag, String key, String value) {
        Editor editor = context.getSharedPreferences(BaseApplication.getInstance().getUserId()+"_" + tag, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static boolean putBooleanPref(Context context, String tag, String key, boolean value) {
        Editor editor = context.getSharedPreferences(BaseApplication.getInstance().getUserId()+"_" + tag, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }


    public static boolean putBooleanToFile(Context context, String fileName, String key, boolean value) {
        // Pairs with getBooleanFromFile: both bypass the user prefix, so the value is shared
        // across users.
        Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /* Other names callers use for the string methods above */
    public static String getStringPref(Context context, String tag, String key, String def) {
        // Unlike the three-argument getStringPref, this returns the caller's default for a missing
        // key.
        return getStringPrefOrDefault(context, tag, key, def);
    }

    public static String getString(Context context, String tag, String key) {
        return getStringPref(context, tag, key);
    }

    public static String getString(Context context, String tag, String key, String def) {
        return getStringPrefOrDefault(context, tag, key, def);
    }

    public static String getStringOrDefault(Context context, String tag, String key, String def) {
        return getStringPrefOrDefault(context, tag, key, def);
    }

    public static boolean putString(Context context, String tag, String key, String value) {
        return putStringPref(context, tag, key, value);
    }

    public static boolean saveString(Context context, String tag, String key, String value) {
        return putStringPref(context, tag, key, value);
    }

    public static boolean remove(Context context, String tag, String key) {
        return removePref(context, tag, key);
    }

    public static int getInt(Context context, String tag, String key, int def) {
        return getIntPref(context, tag, key, def);
    }

    public static boolean putInt(Context context, String tag, String key, int value) {
        return putIntPref(context, tag, key, value);
    }
}
