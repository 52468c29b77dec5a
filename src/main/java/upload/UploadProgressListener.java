package upload;

/**
 * Progress of one transfer: a file upload through com.calnonia.core.http.HttpClient, or a download
 * read through progress.ProgressHelper. Override what you need; onStart, then onProgress /
 * onUploadProgress as bytes go, then onFinish and onComplete.
 */
public abstract class UploadProgressListener {

    public void onStart() {
    }

    /** The transfer begins; total is its length in bytes (-1 when unknown). */
    public void onStart(long total) {
        onStart();
    }

    /**
     * @param currentBytes bytes sent so far
     * @param totalBytes   size of the file
     * @param fraction     currentBytes / totalBytes, 0..1
     * @param speed        bytes per second since the start
     */
    public void onProgress(long currentBytes, long totalBytes, float fraction, float speed) {
    }

    /** The same progress as (totalSize, uploadSize, speed, progress 0..1). */
    public void onUploadProgress(long totalSize, long uploadSize, float speed, float progress) {
    }

    public void onFinish() {
    }

    public void onComplete() {
    }
}
