/*
 * Checks for a newer client version and downloads its package, behind a lazily created singleton.
 * checkUpdate sends this build's version code and client type. It reads the answer into an
 * LXVersion only when "ok" is true and "data" is an object, and opens UpdateAct when the server's
 * code is higher. startUpgrade is separate: the caller passes the LXVersion and gets a
 * DownloadManager id back.
 */
package im.message;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.calnonia.core.http.HTTPException;
import com.calnonia.core.http.HttpClient;
import com.calnonia.ismpbc.activity.UpdateAct;
import com.calnonia.plugin.model.LXVersion;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.BaseApplication;
import app.config.ChannelConfig;
import app.config.ServerUrls;
import http.DefaultRequestParams;
import http.RequestListener;

/**
 * Asks the server for the newest client version (account/getLatestVersion with this version's
 * code) and, when there is a newer one, shows the update page; startUpgrade downloads its package
 * with the system's download manager.
 */
public class UpdateManager {

    private static final String CHECK_VERSION_URL = ServerUrls.baseUrlSlash + "account/getLatestVersion";
    private static UpdateManager instance;

    /**
     * Synchronized so that two threads asking at the same time share one instance.
     */
    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    /** In the background (isBackground) only a newer version is shown; otherwise "已是最新版本" too. */
    public void checkUpdate(final boolean isBackground) {
        // The application context is used because the callback may run after any screen has
        // closed; starting an activity from it needs FLAG_ACTIVITY_NEW_TASK.
        final Context context = BaseApplication.getInstance();
        DefaultRequestParams params = new DefaultRequestParams();
        params.putInt("versionCode", ChannelConfig.getVersionCode());
        params.putInt("clientType", ChannelConfig.getClientType());
        HttpClient.request(CHECK_VERSION_URL, params, new RequestListener() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                // A failed background check stays silent; a check the user asked for shows a
                // failure toast.
                if (!isBackground) {
                    Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(Object tag, String data) {
                LXVersion version = null;
                try {
                    JSONObject json = new JSONObject(data);
                    // A reply without ok=true or without a data object leaves version null, as
                    // malformed JSON does, and ends in the "already up to date" branch.
                    if (json.optBoolean("ok") && json.optJSONObject("data") != null) {
                        version = new LXVersion(json.optJSONObject("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only a strictly higher code opens the page: a server code of 120 against a local
                // 120 counts as up to date.
                if (version != null && version.getLatestVersionCode() > ChannelConfig.getVersionCode()) {
                    Intent intent = new Intent(context, UpdateAct.class);
                    intent.putExtra("obj", version);
                    // Required when an activity is started from a context that is not an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (!isBackground) {
                    Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** Downloads the version's package; returns the download's id, or -1. */
    public long startUpgrade(Context context, LXVersion version) {
        // A missing version or an empty url returns -1 before DownloadManager is touched, so
        // callers must check for -1.
        if (version == null || TextUtils.isEmpty(version.getDownloadUrl())) {
            return -1;
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return -1;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(version.getDownloadUrl()));
        request.setTitle("新版本 " + version.getLatestVersionName());
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Saves into the app's own external folder, which needs no storage permission; the name
        // carries the code (for example update_120.apk), so each version has its own file.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,
                "update_" + version.getLatestVersionCode() + ".apk");
        // Marks the file as an installable package, so the finished download opens with the
        // installer.
        request.setMimeType("application/vnd.android.package-archive");
        // enqueue returns at once while the system service downloads; the returned id is the only
        // handle for querying the download.
        return manager.enqueue(request);
    }
}
