/*
 * Runs without a layout. onCreate either opens an existing local copy at once, or downloads the
 * file on a background thread and then moves back to the UI thread to record the path and open it.
 * Every path ends in finish, so the activity stays alive only while a download runs.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import com.calnonia.ismpbc.util.DownloadedFilesPathController;
import com.calnonia.plugin.im.IM;
import com.calnonia.util.FileUtil;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.ToastUtil;

import java.io.File;

import app.account.BaseApplication;

/**
 * Opens the file of a chat's file message ("im"): it is downloaded into the receive folder when
 * there is no local copy yet, then handed to an app that views it.
 */
public class FileDownloadActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final IM im = (IM) getIntent().getSerializableExtra("im");
        if (im == null) {
            finish();
            return;
        }
        // The local name is the last path part of the message text, or of the remote file path
        // when the text is empty; for example, a message of dir/report.pdf maps to
        // receiveDir/report.pdf.
        final File local = new File(BaseApplication.receiveDir, new File(im.getMsg().isEmpty() ? im.getFilePath() : im.getMsg()).getName());
        // length is 0 both for a missing file and for an empty one, so both cases are downloaded
        // again.
        if (local.length() > 0) {
            open(local);
            return;
        }
        local.getParentFile().mkdirs();
        final String url = ImageUrlUtil.toFullUrl(im.getFilePath());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A negative return from FileUtil.download counts as failure; zero or more counts
                // as success.
                final boolean done = FileUtil.download(url, local.getPath()) >= 0;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (done) {
                            // Recorded only after a successful download, keyed by the remote path
                            // and pointing at the saved file.
                            DownloadedFilesPathController.getInstance().updateDownloadedFile(im.getFilePath(), local.getPath());
                            open(local);
                        } else {
                            ToastUtil.show(FileDownloadActivity.this, "文件下载失败");
                            finish();
                        }
                    }
                });
            }
        }).start();
    }

    private void open(File file) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // Any exception while starting the chooser becomes a toast, and finish runs either
            // way.
            startActivity(Intent.createChooser(view, "打开文件"));
        } catch (Exception e) {
            ToastUtil.show(this, "没有可以打开此文件的应用");
        }
        finish();
    }
}
