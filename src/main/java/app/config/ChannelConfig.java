package app.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.account.BaseApplication;

/**
 * Distribution channel and client version that every request carries
 * (channel name, version code, client type) and that registration sends.
 */
public class ChannelConfig {
    /** Android client. */
    public static final int CLIENT_TYPE_ANDROID = 1;

    /** Channel name: the setting {@code app.channel}, else the manifest meta-data "channel", else "official". */
    public static String getChannelName() {
        String name = ServerUrls.read("app.channel", null);
        if (name == null) {
            name = readMetaString("channel");
        }
        return name == null ? "official" : name;
    }

    /** Numeric channel id: the setting {@code app.channel.id} (default 0). */
    public static int getChannelId() {
        try {
            return Integer.parseInt(ServerUrls.read("app.channel.id", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The channel a registration comes from ("byPort"). */
    public static int getChannel() {
        return getChannelId();
    }

    /** An integer channel value from the manifest meta-data under key, 0 when absent. */
    public static int getChannel(String key) {
        try {
            Context context = BaseApplication.getInstance();
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData == null ? 0 : info.metaData.getInt(key, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getVersionCode() {
        try {
            Context context = BaseApplication.getInstance();
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (Exception e) {
            return 1;
        }
    }

    public static int getClientType() {
        return CLIENT_TYPE_ANDROID;
    }

    private static String readMetaString(String key) {
        try {
            Context context = BaseApplication.getInstance();
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (Exception e) {
            return null;
        }
    }
}
