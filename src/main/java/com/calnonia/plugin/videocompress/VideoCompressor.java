/*
 * Adapts the app-wide compression queue to a simpler callback. compress wraps the source path in a
 * CompressTask bound to the application context and enqueues it. The queue's events are then
 * translated: start becomes onStart plus 0% progress, completion becomes 100% progress plus
 * onSuccess with the output path, and an error becomes onFailure.
 */
package com.calnonia.plugin.videocompress;

import com.calnonia.util.VideoCompressor.CompressTask;

import app.account.BaseApplication;

/**
 * Compresses a video for sending, through the app's compression queue
 * ({@link com.calnonia.util.VideoCompressor}), and reports on the main thread.
 */
public class VideoCompressor {

    public interface CompressCallback {
        void onStart();

        void onSuccess(String destPath);

        void onFailure();

        void onProgress(float percent);
    }

    /**
     * callback is dereferenced on every event and must not be null. The 20000 argument is passed
     * through to CompressTask unchanged.
     */
    public static void compress(String sourcePath, final CompressCallback callback) {
        com.calnonia.util.VideoCompressor.getInstance().enqueue(new CompressTask(BaseApplication.getInstance(),
                sourcePath, 20000, new com.calnonia.util.VideoCompressor.CompressCallback() {
            // Being queued is not reported to the caller.
            @Override
            public void onQueued(String sourcePath) {
            }

            @Override
            public void onStart(String sourcePath) {
                callback.onStart();
                // Progress is only ever reported as 0 at start and 100 at the end; no intermediate
                // values are forwarded.
                callback.onProgress(0f);
            }

            @Override
            public void onCompressed(String source, String compressed) {
                callback.onProgress(100f);
                callback.onSuccess(compressed);
            }

            // The exception is discarded; the caller only learns that compression failed.
            @Override
            public void onError(Exception e) {
                callback.onFailure();
            }
        }));
    }
}
