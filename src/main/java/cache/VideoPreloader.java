package cache;

import com.calnonia.ismpbc.application.GroupApplication;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the first part of a video through the app's video cache on a background thread, so
 * playback can start from the cache.
 */
public class VideoPreloader {
    private static final int PRELOAD_BYTES = 512 * 1024;

    public void preload(final String url) {
        if (url == null || !url.startsWith("http")) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    GroupApplication app = GroupApplication.getInstance2();
                    String proxyUrl = app.getVideoCache(app).getProxyUrl(url);
                    connection = (HttpURLConnection) new URL(proxyUrl).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    InputStream in = connection.getInputStream();
                    byte[] buffer = new byte[8192];
                    int total = 0;
                    int n;
                    while (total < PRELOAD_BYTES && (n = in.read(buffer)) != -1) {
                        total += n;
                    }
                    in.close();
                } catch (Exception e) {
                    // A failed preload only means playback fetches everything itself.
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }, "VideoPreloader").start();
    }
}
