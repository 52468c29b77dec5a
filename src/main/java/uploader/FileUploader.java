package uploader;

import java.util.ArrayList;

import app.sync.MediaUploader;

/**
 * Uploads local files one after another through the shared upload queue and reports the server
 * paths once all are stored. Build it on a thread with a Looper (the main thread): results
 * arrive there.
 */
public class FileUploader {
    private final MediaUploader uploader = new MediaUploader();
    private Callback callback;

    public interface Callback {
        void onFailed();

        void onSuccess(ArrayList<String> uploaded);

        void onCanceled();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * @param autoClear true to drop the callback after the first result
     */
    public void upload(String url, ArrayList<String> files, boolean autoClear) {
        uploader.setStringCallback(new MediaUploader.UrlUploadCallback() {
            @Override
            public void onError() {
                if (callback != null) {
                    callback.onFailed();
                }
            }

            @Override
            public void onProgress() {
            }

            @Override
            public void onSuccess(ArrayList<String> uploadPaths) {
                if (callback != null) {
                    callback.onSuccess(uploadPaths);
                }
            }
        });
        uploader.uploadFiles(url, files, autoClear);
    }
}
