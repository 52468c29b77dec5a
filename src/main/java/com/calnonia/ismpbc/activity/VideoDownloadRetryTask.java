/*
 * Reissues downloadVideo with the original home and path and the activity's current pendingAid,
 * which a save started in the meantime may have changed.
 */
package com.calnonia.ismpbc.activity;

class VideoDownloadRetryTask implements Runnable {
    final VideoDownloadCallback callback;

    VideoDownloadRetryTask(VideoDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        FaceChatVideoPlayerListAct activityRef = this.callback.activity;
        activityRef.downloadVideo(activityRef.pendingAid, this.callback.homeId,
                this.callback.path);
    }
}
