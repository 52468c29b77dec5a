/*
 * A process-wide singleton that lists the device's videos whose media-store path starts with a
 * folder, newest added first, each with its duration. The first successful loadVideos caches its
 * list, and later calls return a copy of that list whatever folder they pass, until clearCache or
 * release drops it. A failed query caches nothing, so the next call queries again.
 */
package video;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.calnonia.plugin.widget.view.selectphoto.entity.VideoBean;

import java.io.File;
import java.util.ArrayList;

/**
 * The videos on the device under a folder, newest first, read from the media store once and then
 * kept until clearCache or release.
 */
public class VideoLoader {

    private static VideoLoader instance;
    private final Context context;
    private ArrayList<VideoBean> cache;

    private VideoLoader(Context context) {
        // Only the application context is kept, not the activity or service passed in.
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context builds the instance; contexts passed later are ignored.
     */
    public static synchronized VideoLoader getInstance(Context context) {
        if (instance == null) {
            instance = new VideoLoader(context);
        }
        return instance;
    }

    public synchronized ArrayList<VideoBean> loadVideos(File root) {
        if (cache == null) {
            ArrayList<VideoBean> videos = query(root);
            if (videos == null) {
                return new ArrayList<>();
            }
            cache = videos;
        }
        // Each call gets its own copy, so a caller changing its list leaves the cache as it was.
        return new ArrayList<>(cache);
    }

    public ArrayList<VideoBean> scanVideos(File root) {
        return loadVideos(root);
    }

    private ArrayList<VideoBean> query(File root) {
        ArrayList<VideoBean> videos = new ArrayList<>();
        String prefix = root == null ? "" : root.getAbsolutePath();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION},
                    MediaStore.Video.Media.DATA + " LIKE ?", new String[]{prefix + "%"},
                    MediaStore.Video.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Media-store rows for files that no longer exist on disk are skipped.
                if (path != null && new File(path).exists()) {
                    videos.add(new VideoBean(path, cursor.getLong(1)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // null rather than an empty list tells loadVideos that the query failed, so it caches
            // nothing.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videos;
    }

    public synchronized void clearCache() {
        cache = null;
    }

    /** Forgets the list and the loader; the next getInstance starts afresh. */
    public static synchronized void releaseInstance() {
        instance = null;
    }

    public void release() {
        clearCache();
        releaseInstance();
    }
}
