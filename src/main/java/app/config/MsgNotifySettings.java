package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import app.account2.SoundFileMapper;

import org.json.JSONObject;

/**
 * The user's message-notification settings (sound, vibration, notification bar, details, public
 * network / picture quality, speaker, privacy protection), kept in the preferences
 * "MSG_NOTIFY_SETTINGS". The server's copy arrives with the login answer (applySettingsFromJson).
 */
public class MsgNotifySettings {
    public static final String PREFS = "MSG_NOTIFY_SETTINGS";
    public static final String DEFAULT_VOICE = "系统声音";
    public static final String DEFAULT_PICTURE = "自动";

    private static SharedPreferences sp(Context c) {
        return c.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static boolean get(Context c, String key, boolean def) {
        return sp(c).getBoolean(key, def);
    }

    private static void put(Context c, String key, boolean value) {
        sp(c).edit().putBoolean(key, value).apply();
    }

    /** Takes the flags that the login answer carries (absent keys keep the stored value). */
    public static void applySettingsFromJson(Context c, JSONObject data) {
        if (data == null) {
            return;
        }
        SharedPreferences.Editor e = sp(c).edit();
        if (data.has("unApnsFlag")) {
            e.putBoolean("muted", data.optInt("unApnsFlag") == 1);
        }
        if (data.has("followMsgDisturbFlag")) {
            e.putBoolean("followMsgDisturb", data.optInt("followMsgDisturbFlag") == 1);
        }
        if (data.has("defendFlag")) {
            e.putBoolean("privacySeeInformation", data.optInt("defendFlag") == 1);
        }
        if (data.has("msgSound")) {
            e.putString("msgVoice", SoundFileMapper.toDisplayName(data.optString("msgSound")));
        }
        e.apply();
    }

    public static String getMsgVoice(Context c) {
        return sp(c).getString("msgVoice", DEFAULT_VOICE);
    }

    public static void setMsgVoice(Context c, String voice) {
        sp(c).edit().putString("msgVoice", voice).apply();
    }

    /** Plays the message sound with the given display name (its file in assets/sound/). */
    public static void playSound(Context c, String voice) {
        MediaPlayer player = new MediaPlayer();
        try {
            AssetFileDescriptor fd = c.getAssets().openFd("sound/" + SoundFileMapper.toFileName(voice));
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            player.release();
        }
    }

    /** Picture quality in public networks: "大图", "自动" or "无图". */
    public static String getPublicPicture(Context c) {
        return sp(c).getString("publicPicture", DEFAULT_PICTURE);
    }

    public static void setPublicPicture(Context c, String value) {
        sp(c).edit().putString("publicPicture", value).apply();
    }

    public static boolean isSoundEnabled(Context c) { return get(c, "sound", true); }
    public static void setSound(Context c, boolean on) { put(c, "sound", on); }
    public static boolean isVerbalEnabled(Context c) { return get(c, "verbal", true); }
    public static void setVerbal(Context c, boolean on) { put(c, "verbal", on); }
    public static boolean isSpeakerOn(Context c) { return get(c, "speakerOn", true); }
    public static void setSpeakerOn(Context c, boolean on) { put(c, "speakerOn", on); }
    public static boolean isShowDetail(Context c) { return get(c, "showDetail", true); }
    public static void setShowDetail(Context c, boolean on) { put(c, "showDetail", on); }
    public static boolean isNeedNotificationBar(Context c) { return get(c, "notificationBar", true); }
    public static void setNeedNotificationBar(Context c, boolean on) { put(c, "notificationBar", on); }
    public static boolean isRecommendContentBar(Context c) { return get(c, "recommendContentBar", true); }
    public static void setRecommendContentBar(Context c, boolean on) { put(c, "recommendContentBar", on); }
    public static boolean isPublicReceiver(Context c) { return get(c, "publicReceiver", false); }
    public static void setPublicReceiver(Context c, boolean on) { put(c, "publicReceiver", on); }
    public static boolean isPublicNetwork(Context c) { return get(c, "publicNetwork", false); }
    public static void setPublicNetwork(Context c, boolean on) { put(c, "publicNetwork", on); }
    public static boolean isPrivacySeeInformation(Context c) { return get(c, "privacySeeInformation", false); }
    public static void setPrivacySeeInformation(Context c, boolean on) { put(c, "privacySeeInformation", on); }
    /** Do-not-disturb for all messages (the server's unApnsFlag). */
    public static boolean isMuted(Context c) { return get(c, "muted", false); }
    public static boolean isFollowMsgDisturb(Context c) { return get(c, "followMsgDisturb", false); }

    /** Records the last notification: when, whether it alerted (1) or stayed silent (0), and what it was. */
    public static void alertNotification(Context c, long time, int alerted, String record) {
        sp(c).edit().putLong("lastAlertTime", time).putInt("lastAlerted", alerted)
                .putString("lastAlertRecord", record).apply();
    }
}
