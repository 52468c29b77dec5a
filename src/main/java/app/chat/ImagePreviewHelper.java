package app.chat;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.calnonia.core.model.MediaResource;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.plugin.im.IM;

import java.util.ArrayList;

/**
 * Opens pictures full screen in the gallery page: the picture of an IM, or one picture given by
 * its path and thumbnail. The view, top offset and height that callers pass describe where the
 * picture sits on screen; the gallery opens without a zoom-in from it.
 */
public class ImagePreviewHelper {

    /** The picture (or gif) of a message. */
    public static void showImageMessage(Activity activity, IM im, View from, int top, int height) {
        if (activity == null || im == null) {
            return;
        }
        MediaResource resource = new MediaResource();
        resource.setFilePath(im.getFilePath());
        resource.setFileImagePath(im.getFileImagePath());
        resource.setFileName(im.getFileName());
        resource.setFileType(1);
        open(activity, resource);
    }

    public static void show(Activity activity, IM im, View from, int top, int height) {
        showImageMessage(activity, im, from, top, height);
    }

    /** One picture: its path and its thumbnail (shown while the picture loads). */
    public static void showImageListDefault(Activity activity, String path, String thumbPath, int width, int height,
                                            View from, int top, int statusBarHeight) {
        if (activity == null || (TextUtils.isEmpty(path) && TextUtils.isEmpty(thumbPath))) {
            return;
        }
        MediaResource resource = new MediaResource();
        resource.setFilePath(TextUtils.isEmpty(path) ? thumbPath : path);
        resource.setFileImagePath(thumbPath);
        resource.setFileType(1);
        if (width > 0 && height > 0) {
            resource.setImageSize(width + "," + height);
        }
        open(activity, resource);
    }

    public static void showPreview(Activity activity, String path, String thumbPath, int width, int height,
                                   View from, int top, int statusBarHeight) {
        showImageListDefault(activity, path, thumbPath, width, height, from, top, statusBarHeight);
    }

    public static void preview(Activity activity, String path, String thumbPath, int width, int height,
                               View from, int top, int statusBarHeight) {
        showImageListDefault(activity, path, thumbPath, width, height, from, top, statusBarHeight);
    }

    private static void open(Activity activity, MediaResource resource) {
        ArrayList<MediaResource> list = new ArrayList<>();
        list.add(resource);
        String path = resource.getFilePath();
        int isLocal = path != null && path.startsWith("/") && !path.startsWith("/opt") ? 1 : 0;
        ActivityNavigator.openGalleryDefault(activity, list, 0, isLocal);
    }
}
