package com.calnonia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Original pictures behind the compressed ones shown in chats: for a picture's url, the url and
 * size of its original, and whether the original is being or has been fetched. Fetched
 * originals are remembered across starts once the application has registered.
 */
public class EventManager {

    private static final String PREFS = "original_images";
    private static EventManager instance;

    private final HashMap<String, String> originals = new HashMap<>();
    private final HashMap<String, Integer> sizes = new HashMap<>();
    private final HashSet<String> downloading = new HashSet<>();
    private SharedPreferences downloaded;

    public static synchronized EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    private static String key(String url) {
        return ImageUrlUtil.toFullUrl(url);
    }

    /** Called once by the application; from then on fetched originals are kept on disk. */
    public synchronized void register(Context context) {
        downloaded = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized void addOriginalImage(String url, String originalUrl, int originalSize) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(originalUrl)) {
            return;
        }
        originals.put(key(url), originalUrl);
        sizes.put(key(url), originalSize);
    }

    /** Whether url has an original. */
    public synchronized boolean isMapped(String url) {
        return !TextUtils.isEmpty(url) && originals.containsKey(key(url));
    }

    /** The original's url for url, or url itself when it has none. */
    public synchronized String mapUrl(String url) {
        String original = url == null ? null : originals.get(key(url));
        return original == null ? url : original;
    }

    /** The original's url for url, "" when it has none. */
    public synchronized String getLocalPath(String url) {
        String original = url == null ? null : originals.get(key(url));
        return original == null ? "" : original;
    }

    public synchronized int getFileSize(String url) {
        Integer size = url == null ? null : sizes.get(key(url));
        return size == null ? 0 : size;
    }

    public synchronized void startDownload(String url) {
        if (!TextUtils.isEmpty(url)) {
            downloading.add(key(url));
        }
    }

    public synchronized boolean isDownloading(String url) {
        return !TextUtils.isEmpty(url) && downloading.contains(key(url));
    }

    /** The fetch finished: no longer downloading, and from now on downloaded. */
    public synchronized void clearDownloading(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        downloading.remove(key(url));
        if (downloaded != null) {
            downloaded.edit().putBoolean(key(url), true).apply();
        }
    }

    /** The fetch failed: neither downloading nor downloaded. */
    public synchronized void cancelDownload(String url) {
        if (!TextUtils.isEmpty(url)) {
            downloading.remove(key(url));
        }
    }

    public synchronized boolean isDownloaded(String url) {
        return !TextUtils.isEmpty(url) && downloaded != null && downloaded.getBoolean(key(url), false);
    }

    /** Forgets everything, e.g. when the picture caches are cleared. */
    public synchronized void clear() {
        originals.clear();
        sizes.clear();
        downloading.clear();
        if (downloaded != null) {
            downloaded.edit().clear().apply();
        }
    }
}
