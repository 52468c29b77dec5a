package app.gallery;

import android.net.Uri;

/** One picture of the device's gallery: where it is, its folder and when it was taken. */
public class ImageItem {
    public final Uri uri;
    public final String path;
    public final String folder;
    public final long dateTaken;

    public ImageItem(Uri uri, String path, String folder, long dateTaken) {
        this.uri = uri;
        this.path = path;
        this.folder = folder;
        this.dateTaken = dateTaken;
    }
}
