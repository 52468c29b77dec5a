/*
 * Runs one MediaStore query for image paths, newest modified first, and appends them to a list the
 * instance keeps; the first entry becomes the cover path. init must run before each query, because
 * queryImages adds to whatever the list already holds.
 */
package app.repository;

import android.database.Cursor;
import android.provider.MediaStore;

import com.calnonia.core.model.ImageBean;

import java.util.ArrayList;
import java.util.List;

import app.account.BaseApplication;

/**
 * The device's pictures, newest first, read from the media store. queryImages(false) reads the
 * first page only (100); getImageList and getCoverPath give the last result.
 */
public class LocalImageRepository {

    private static final int FIRST_PAGE = 100;
    private final List<ImageBean> imageList = new ArrayList<>();
    private String coverPath;

    /** Clears the last result. */
    public void init() {
        imageList.clear();
        coverPath = null;
    }

    public List<ImageBean> queryImages(boolean loadAll) {
        Cursor cursor = null;
        try {
            cursor = BaseApplication.getInstance().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA},
                    MediaStore.Images.Media.SIZE + " > ?", new String[]{"0"},
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (cursor != null) {
                // moveToNext is checked first, then the cap. With loadAll false, the loop stops
                // once the list holds 100 entries, counting any left from an earlier query. Null
                // paths are skipped and not counted.
                while (cursor.moveToNext() && (loadAll || imageList.size() < FIRST_PAGE)) {
                    String path = cursor.getString(0);
                    if (path != null) {
                        imageList.add(new ImageBean(path));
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
        if (!imageList.isEmpty()) {
            // An empty result keeps the previous cover path, which is null after init.
            coverPath = imageList.get(0).getPath();
        }
        return imageList;
    }

    public List<ImageBean> getImageList() {
        // Returns the live list, so a later init or query changes what the caller holds.
        return imageList;
    }

    public String getCoverPath() {
        return coverPath;
    }
}
