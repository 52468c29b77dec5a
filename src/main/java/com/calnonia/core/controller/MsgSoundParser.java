package com.calnonia.core.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import app.account.BaseApplication;

/**
 * The sound played for new messages: the one the user chose in the settings (stored as a URI
 * under "msg_sound"), or the system notification sound. refresh() reads the setting again.
 */
public class MsgSoundParser {

    private static final String PREFS = "msg_sound_settings";
    private static final String KEY_SOUND = "msg_sound";
    private static MsgSoundParser instance;

    private Uri soundUri;

    public static synchronized MsgSoundParser getInstance() {
        if (instance == null) {
            instance = new MsgSoundParser();
        }
        return instance;
    }

    /** Reads the chosen sound again. */
    public void refresh() {
        Context context = BaseApplication.getInstance();
        String stored = null;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            stored = sp.getString(KEY_SOUND, null);
        }
        soundUri = TextUtils.isEmpty(stored) ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : Uri.parse(stored);
    }

    /** Stores the sound the user chose (null: the system sound). */
    public void setSound(Context context, Uri uri) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_SOUND, uri == null ? null : uri.toString()).apply();
        refresh();
    }

    public Uri getSoundUri() {
        if (soundUri == null) {
            refresh();
        }
        return soundUri;
    }
}
