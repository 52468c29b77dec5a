package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.account.BaseApplication;

/**
 * The media hosts that the server hands out at login (image, audio, video, file servers), kept in
 * the preferences "MEDIA_DOMAINS". An empty value leaves the stored one as it was.
 */
public class MediaDomains {
    public static final String PREFS = "MEDIA_DOMAINS";

    public static void saveDomains(String imageServerUrl, String audioServerUrl, String videoServerUrl,
                                   String fileServerUrl) {
        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        putIfSet(editor, "imageServerUrl", imageServerUrl);
        putIfSet(editor, "audioServerUrl", audioServerUrl);
        putIfSet(editor, "videoServerUrl", videoServerUrl);
        putIfSet(editor, "fileServerUrl", fileServerUrl);
        editor.apply();
    }

    private static void putIfSet(SharedPreferences.Editor editor, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            editor.putString(key, value);
        }
    }
}
