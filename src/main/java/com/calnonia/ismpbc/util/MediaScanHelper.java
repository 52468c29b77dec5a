/*
 * Asks the system media scanner to index one file and reports back when done. The constructor
 * connects at once, the connection callback starts the scan, and completion disconnects before
 * calling the callback, so each instance handles a single scan.
 */
package com.calnonia.ismpbc.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {
    private MediaScannerConnection connection;
    private ScanCallback callback;
    private File file;

    public interface ScanCallback{
        public void onScanFinished();
    }

    public MediaScanHelper(Context context,File file,ScanCallback callback){
        this.callback=callback;
        this.file=file;
        connection=new MediaScannerConnection(context,this);
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // A null MIME type lets the scanner infer the type from the file extension.
        connection.scanFile(file.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String s, Uri uri) {
        connection.disconnect();
        callback.onScanFinished();
    }
}
