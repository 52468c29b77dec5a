/*
 * Uploads a list of local files one by one through MediaUploader.uploadOne on a new thread, and
 * reports the outcome through a listener. The start callback and the final result are both posted
 * to a main-looper Handler, so the listener is only read and called on the main thread. The upload
 * stops at the first file that fails, and success hands over only a complete list.
 */
package com.calnonia.ismpbc.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calnonia.core.model.MediaResource;

import java.util.ArrayList;

/**
 * Uploads local files on a background thread (see MediaUploader) and reports start, failure and
 * the uploaded resources on the main thread. The listener may be set after the upload started.
 */
public class AudioUploader {

    public interface UploadListener {
        void onStart();

        void onFailure();

        void onSuccess(ArrayList<MediaResource> list);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UploadListener listener;

    public AudioUploader(Context context) {
        this.context = context;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public void uploadFiles(final ArrayList<String> paths) {
        // onStart is posted rather than called directly, so it runs on the main thread even when
        // uploadFiles is called from another thread. A listener set right after this call still
        // gets it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart();
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<MediaResource> uploaded = new ArrayList<MediaResource>();
                boolean failed = false;
                for (String path : paths) {
                    MediaResource resource = null;
                    try {
                        resource = MediaUploader.uploadOne(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // An exception or a null result both end the loop. Files after the first
                    // failure are not tried, and the partly filled list is dropped.
                    if (resource == null) {
                        failed = true;
                        break;
                    }
                    uploaded.add(resource);
                }
                final boolean ok = !failed;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If setListener(null) was called during the upload, the result is dropped
                        // here.
                        if (listener == null) {
                            return;
                        }
                        if (ok) {
                            listener.onSuccess(uploaded);
                        } else {
                            listener.onFailure();
                        }
                    }
                });
            }
        }).start();
    }
}
