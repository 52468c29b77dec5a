/*
 * Background thread that downloads a URL to the adapter's current savePath and reports the
 * FileUtil status to the adapter's handler as message 10001.
 */
package com.calnonia.ismpbc.adapter;

import android.os.Message;

import com.calnonia.util.FileUtil;

class FileDownloadThread extends Thread {
    private final FileDownloadCallback callback;
    private final String downloadUrl;

    FileDownloadThread(FileDownloadCallback callback, String downloadUrl) {
        this.callback = callback;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public void run() {
        try {
            // Any exception is only logged, so in that case no message reaches the handler.
            int status = FileUtil.download(this.downloadUrl, this.callback.adapter.savePath);
            Message message = new Message();
            message.what = 10001;
            message.obj = Integer.valueOf(status);
            this.callback.adapter.handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
