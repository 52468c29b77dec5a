/*
 * Runnable posted three seconds later by FileDownloadCallback that calls submitVideo again with
 * the same aid, home id and file path.
 */
package com.calnonia.ismpbc.adapter;

class FileDownloadRetryTask implements Runnable {
    private final FileDownloadCallback callback;

    FileDownloadRetryTask(FileDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.adapter.submitVideo(this.callback.aid, this.callback.homeId, this.callback.filePath);
    }
}
