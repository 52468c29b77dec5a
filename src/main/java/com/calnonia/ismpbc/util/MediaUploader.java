package com.calnonia.ismpbc.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calnonia.core.http.HttpClient;
import com.calnonia.core.model.FileTypes;
import com.calnonia.core.model.MediaResource;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.util.JsonUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Uploads local files one after another on a background thread and reports the uploaded
 * resources on the main thread.
 */
public class MediaUploader {

    /**
     * onFailed is required; the other steps are optional.
     */
    public static abstract class UploadListener {
        public abstract void onFailed();

        public void onNextFile() {
        }

        public void onSuccess(ArrayList<MediaResource> uploaded) {
        }

        public void onAllUploaded(ArrayList<MediaResource> uploaded) {
        }

        public void onCanceled() {
        }
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UploadListener listener;

    public MediaUploader(Context context) {
        this.context = context;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    // File type of MediaResource, from the file name.
    static int fileTypeOf(String path) {
        // The path is lower-cased so that, for example, PHOTO.JPG maps to TYPE_IMAGE. gif is
        // checked before the other image types so it keeps its own type, and any unknown extension
        // falls back to TYPE_FILE.
        String p = path.toLowerCase();
        if (p.endsWith(".gif")) {
            return FileTypes.TYPE_GIF;
        }
        if (p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".webp")) {
            return FileTypes.TYPE_IMAGE;
        }
        if (p.endsWith(".amr") || p.endsWith(".mp3") || p.endsWith(".aac") || p.endsWith(".wav") || p.endsWith(".m4a") || p.endsWith(".pcm")) {
            return FileTypes.TYPE_VOICE;
        }
        if (p.endsWith(".mp4") || p.endsWith(".3gp") || p.endsWith(".mov")) {
            return FileTypes.TYPE_VIDEO;
        }
        return FileTypes.TYPE_FILE;
    }

    /**
     * Uploads one file; returns its resource, or null when the server gave no path.
     */
    static MediaResource uploadOne(String path) {
        String filePath = path.replace("file://", "");
        int fileType = fileTypeOf(filePath);
        String response = HttpClient.upload(AldeRioApi.getUploadUrl(fileType, 1, 2, filePath), filePath, null);
        String uploadPath = JsonUtil.parseField(response, "filePath", String.class);
        // A missing, null or blank filePath in the reply counts as a failure. Exceptions from the
        // upload or the parsing are left to the caller, and uploadFiles catches them.
        if (uploadPath == null || uploadPath.trim().length() == 0) {
            return null;
        }
        MediaResource resource = new MediaResource();
        resource.setFileType(fileType);
        resource.setFilePath(uploadPath.trim());
        // The size comes from the local file, not from the reply; File.length gives 0 if the file
        // has since vanished.
        resource.setFileSize(new File(filePath).length());
        return resource;
    }

    public void uploadFiles(final ArrayList<String> paths) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<MediaResource> uploaded = new ArrayList<MediaResource>();
                for (String path : paths) {
                    MediaResource resource = null;
                    try {
                        resource = uploadOne(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Each event is posted separately, so the main thread gets them in order: one
                    // onNextFile per uploaded file, then exactly one onFailed or one onSuccess and
                    // onAllUploaded pair.
                    if (resource == null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onFailed();
                                }
                            }
                        });
                        // Returning here skips the final post, so onSuccess and onAllUploaded
                        // never run after a failure, and files already uploaded are not reported.
                        return;
                    }
                    uploaded.add(resource);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onNextFile();
                            }
                        }
                    });
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSuccess(uploaded);
                            listener.onAllUploaded(uploaded);
                        }
                    }
                });
            }
        }).start();
    }
}
