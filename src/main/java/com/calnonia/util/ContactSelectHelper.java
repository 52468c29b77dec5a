package com.calnonia.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** Access to the phone's address book before contacts are read. */
public class ContactSelectHelper {

    public static final int REQUEST_READ_CONTACTS = 9201;

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    private final Activity activity;

    public ContactSelectHelper(Activity activity) {
        this.activity = activity;
    }

    private boolean granted() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Tells callback whether the address book may be read now. */
    public void checkPermission(PermissionCallback callback) {
        if (granted()) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }

    /**
     * Granted: onGranted. Otherwise the system asks the user (the answer goes to the activity's
     * onRequestPermissionsResult) and onDenied runs for now.
     */
    public void requestPermission(PermissionCallback callback) {
        if (granted()) {
            callback.onGranted();
            return;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
        callback.onDenied();
    }
}
