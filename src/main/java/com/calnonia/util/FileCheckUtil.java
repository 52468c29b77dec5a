/*
 * Answers questions about media files named by a path or url: whether a file exists, its length,
 * and a video's duration. Paths go through ImageUrlUtil.toLocalPath first. Durations come from
 * MediaMetadataRetriever, which can also read http urls.
 */
package com.calnonia.util;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.File;

/** Facts about local media files. */
public class FileCheckUtil {

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(ImageUrlUtil.toLocalPath(path)).exists();
    }

    public static long getFileSize(String path) {
        // A missing file has length 0, the same as an empty one.
        return exists(path) ? new File(ImageUrlUtil.toLocalPath(path)).length() : 0;
    }

    /** Duration in milliseconds, 0 when it cannot be read. */
    public static long getVideoDuration(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (ImageUrlUtil.isHttpUrl(path)) {
                // A remote url uses the form of setDataSource that takes headers; the empty map
                // sends no extra headers.
                retriever.setDataSource(path, new java.util.HashMap<String, String>());
            } else {
                retriever.setDataSource(ImageUrlUtil.toLocalPath(path));
            }
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is a decimal string of milliseconds; a missing key or a
            // non-numeric value gives 0.
            return value == null ? 0 : Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        } finally {
            // release has its own try, so a failure while freeing the retriever cannot replace the
            // duration already returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
