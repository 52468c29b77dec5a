/*
 * Checks and requests runtime permissions: a storage set chosen by API level, and a wider set
 * adding camera and microphone. Checks run against the application context, while requests go
 * through the activity on top of ActivityStack, tagged with REQUEST_STORAGE or REQUEST_REQUIRED so
 * its result callback can tell the two sets apart. Also reports whether external storage is
 * mounted and shows a toast when it is not.
 */
package com.calnonia.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.account.BaseApplication;
import com.calnonia.core.controller.ActivityStack;

/**
 * Storage and camera permissions and the state of external storage. Requests are made from the
 * activity on top of the app's stack; the answer comes to its onRequestPermissionsResult.
 */
public class PermissionUtil {

    /**
     * Album and plain storage requests share this code, so a result handler cannot tell them
     * apart.
     */
    public static final int REQUEST_STORAGE = 9101;
    public static final int REQUEST_REQUIRED = 9102;

    private static String[] storagePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 images and videos are read under separate media permissions, which
            // replace the external storage pair.
            return new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    private static String[] requiredPermissions() {
        String[] storage = storagePermissions();
        // Two slots past the storage entries hold camera then microphone: on Android 13 and up the
        // array is images, video, camera, audio.
        String[] all = new String[storage.length + 2];
        System.arraycopy(storage, 0, all, 0, storage.length);
        all[storage.length] = Manifest.permission.CAMERA;
        all[storage.length + 1] = Manifest.permission.RECORD_AUDIO;
        return all;
    }

    private static boolean granted(String[] permissions) {
        Context context = BaseApplication.getInstance();
        for (String permission : permissions) {
            // Stops at the first permission not granted; every entry must pass for true.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static void request(String[] permissions, int requestCode) {
        Activity top = ActivityStack.getInstance().top();
        // With no activity on the stack the request is dropped and no result ever arrives.
        if (top != null) {
            ActivityCompat.requestPermissions(top, permissions, requestCode);
        }
    }

    public static boolean hasPermission() { return granted(storagePermissions()); }
    public static boolean hasAlbumPermission() { return granted(storagePermissions()); }
    public static void requestPermission() { request(storagePermissions(), REQUEST_STORAGE); }
    public static void requestAlbumPermission() { request(storagePermissions(), REQUEST_STORAGE); }

    /** Storage, camera and microphone, all needed to record and send media. */
    public static boolean hasRequiredPermission() { return granted(requiredPermissions()); }
    public static void requestRequiredPermission() { request(requiredPermissions(), REQUEST_REQUIRED); }

    public static boolean isExternalStorageAvailable() {
        // Only the fully mounted state counts; media mounted read-only reports false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isStorageAvailable() { return isExternalStorageAvailable(); }
    public static boolean isStorageReady() { return isExternalStorageAvailable(); }

    public static void showStorageUnavailable() {
        ToastUtil.showToast("存储卡不可用");
    }

    public static void notifyStorageUnavailable() { showStorageUnavailable(); }
}
