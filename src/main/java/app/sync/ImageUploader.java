package app.sync;

/** Uploads pictures and hands back their server paths (a {@link MediaUploader} for plain paths). */
public class ImageUploader extends MediaUploader {

    public void setCallback(UrlUploadCallback callback) {
        setStringCallback(callback);
    }
}
