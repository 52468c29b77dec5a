/*
 * Wraps the static android.hardware.Camera calls. hasFrontCamera and hasBackCamera first ask the
 * package manager whether any camera exists, then scan each camera's info for the wanted facing.
 * openCamera turns a failure to open into null.
 */
package app.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

/** The device's cameras (the classic camera API): which there are, and opening one. */
@SuppressWarnings("deprecation")
public class CameraManager {

    private final Context context;

    public CameraManager(Context context) {
        this.context = context;
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public boolean hasFrontCamera() {
        return hasFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean hasBackCamera() {
        return hasFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private boolean hasFacing(int facing) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            return false;
        }
        // One CameraInfo is reused; getCameraInfo overwrites it for each id in turn.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return true;
            }
        }
        return false;
    }

    /** Opens the camera with this id; null when it cannot be opened. */
    public Camera openCamera(int id) {
        try {
            return Camera.open(id);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
