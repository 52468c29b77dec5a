/*
 * Downloads url into the activity's savePath off the main thread and reports the status to
 * saveHandler as message 10001, where a status above 0 counts as saved. An exception is only
 * printed, so no message is sent and the waiting tip stays up.
 */
package com.calnonia.ismpbc.activity;

import android.os.Message;

import com.calnonia.util.FileUtil;

class VideoDownloadThread extends Thread {
    final VideoDownloadCallback callback;
    final String url;

    VideoDownloadThread(VideoDownloadCallback callback, String url) {
        this.callback = callback;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            int status = FileUtil.downloadFile(this.url, this.callback.activity.savePath);
            Message msg = new Message();
            msg.what = 10001;
            msg.obj = status;
            this.callback.activity.saveHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
