/*
 * One shared instance starts a new thread for each upload. Each thread sends the file to a path
 * built by ImageUrlUtil and reads filePath from the JSON reply. The result is then posted to the
 * main looper, so callbacks always run on the main thread. A gif gets a different upload type from
 * every other file. uploadFile and uploadImage are plain aliases of upload.
 */
package com.calnonia.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calnonia.core.http.HttpClient;

import org.json.JSONObject;

/**
 * Uploads one picture (a logo or cover) to the file server on a background thread and reports the
 * stored path, or the failure, on the main thread.
 */
public class UploadHelper {

    public interface UploadCallback {
        void onSuccess(String url);

        void onFailure();
    }

    private static UploadHelper instance;
    /**
     * Results are posted through this handler so onSuccess and onFailure run on the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized UploadHelper getInstance() {
        if (instance == null) {
            instance = new UploadHelper();
        }
        return instance;
    }

    public void upload(final String path, final UploadCallback callback) {
        // An empty path fails at once, on the caller's thread, and starts no thread.
        if (TextUtils.isEmpty(path)) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        final String localPath = ImageUrlUtil.toLocalPath(path);
        // A .gif file gets upload type 2; every other extension gets 1.
        final int uploadType = "gif".equals(StringUtil.getFileType(localPath)) ? 2 : 1;
        new Thread() {
            @Override
            public void run() {
                String filePath = null;
                try {
                    String response = HttpClient.uploadFile(ImageUrlUtil.buildUploadPath(2, uploadType, 1), localPath,
                            (upload.UploadProgressListener) null);
                    JSONObject json = new JSONObject(response);
                    // filePath is set only when "ok" is true. An exception, a false "ok" or a
                    // missing filePath leaves it null, which ends in onFailure.
                    if (json.optBoolean("ok")) {
                        filePath = JsonUtil.getValue(json.optJSONObject("data"), "filePath", String.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String result = filePath;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback is checked for null on the main thread, after the upload
                        // has already run.
                        if (callback == null) {
                            return;
                        }
                        if (TextUtils.isEmpty(result)) {
                            callback.onFailure();
                        } else {
                            callback.onSuccess(result);
                        }
                    }
                });
            }
        }.start();
    }

    public void uploadFile(String path, UploadCallback callback) {
        upload(path, callback);
    }

    public void uploadImage(String path, UploadCallback callback) {
        upload(path, callback);
    }
}
