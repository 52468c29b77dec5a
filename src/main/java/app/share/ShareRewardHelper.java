package app.share;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.TimeZone;

/**
 * Counts the shares that the platforms report as done ("main_shareconfig" prefs: the total, the
 * day's count and the time of the last one), so that share guides and rewards can read them.
 */
public class ShareRewardHelper {

    private static final String PREFS = "main_shareconfig";
    public static final String KEY_SHARE_COUNT = "share_success_count";
    public static final String KEY_DAY_COUNT = "share_success_day_count";
    public static final String KEY_DAY = "share_success_day";
    public static final String KEY_LAST_TIME = "share_success_last_time";

    public static void onShareSuccess(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long day = (now + TimeZone.getDefault().getOffset(now)) / (24L * 60 * 60 * 1000);
        int dayCount = prefs.getLong(KEY_DAY, -1) == day ? prefs.getInt(KEY_DAY_COUNT, 0) : 0;
        prefs.edit()
                .putInt(KEY_SHARE_COUNT, prefs.getInt(KEY_SHARE_COUNT, 0) + 1)
                .putLong(KEY_DAY, day)
                .putInt(KEY_DAY_COUNT, dayCount + 1)
                .putLong(KEY_LAST_TIME, now)
                .apply();
    }

    public static void notifyShared(Context context) {
        onShareSuccess(context);
    }

    public static void grantShareReward(Context context) {
        onShareSuccess(context);
    }

    public static int getShareCount(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_SHARE_COUNT, 0);
    }
}
