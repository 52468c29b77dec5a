/*
 * Repeats downloadForShare with the same post and continuation, so the share resumes once the
 * server stops answering code 2.
 */
package com.calnonia.ismpbc.activity;

class ShareDownloadRetryTask implements Runnable {
    final ShareDownloadCallback callback;

    ShareDownloadRetryTask(ShareDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ShareDownloadCallback downloadCallback = this.callback;
        downloadCallback.activity.downloadForShare(downloadCallback.post, downloadCallback.next);
    }
}
