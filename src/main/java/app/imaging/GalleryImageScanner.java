/*
 * Runs one MediaStore query over external images with a positive size, newest taken first, and
 * files each row both into the ALL list and into its bucket's list. The LinkedHashMap keeps ALL as
 * its first key and lists the other folders in the order their newest picture appears. Batches go
 * to the callback during the scan, and the full map is returned at the end.
 */
package app.imaging;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.gallery.ImageItem;

/**
 * Reads the device's pictures, newest first, grouped by folder; each `pageSize` pictures read
 * are reported as progress so the gallery can show them before the scan ends.
 */
public class GalleryImageScanner {

    /** The folder key that holds every picture. */
    public static final String ALL = "所有图片";

    public interface ScanCallback {
        void onProgress(List<ImageItem> items);
    }

    public static Map<String, List<ImageItem>> scanImages(Context context, int pageSize, ScanCallback callback) {
        Map<String, List<ImageItem>> folders = new LinkedHashMap<>();
        List<ImageItem> all = new ArrayList<>();
        folders.put(ALL, all);
        List<ImageItem> page = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN},
                    MediaStore.Images.Media.SIZE + " > ?", new String[]{"0"},
                    MediaStore.Images.Media.DATE_TAKEN + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Column indexes follow the projection: 0 id, 1 file path, 2 bucket name, 3
                    // date taken.
                    Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                    // A picture without a bucket name is filed under the empty-string key.
                    String folder = cursor.getString(2) == null ? "" : cursor.getString(2);
                    ImageItem item = new ImageItem(uri, cursor.getString(1), folder, cursor.getLong(3));
                    all.add(item);
                    List<ImageItem> list = folders.get(folder);
                    if (list == null) {
                        list = new ArrayList<>();
                        folders.put(folder, list);
                    }
                    list.add(item);
                    page.add(item);
                    if (callback != null && pageSize > 0 && page.size() >= pageSize) {
                        callback.onProgress(page);
                        // A fresh list is started after each report, so the callback may keep the
                        // batch it received. With pageSize 20 and 45 pictures, batches of 20 and
                        // 20 go out here and the last 5 after the loop.
                        page = new ArrayList<>();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Leftover pictures are reported here, even after a failed scan. With pageSize 0 or less,
        // every picture arrives in this single call.
        if (callback != null && !page.isEmpty()) {
            callback.onProgress(page);
        }
        return folders;
    }
}
