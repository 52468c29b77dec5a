package com.calnonia.ismpbc.camera.view;

import android.hardware.Camera;
import android.util.Log;

/**
 * Holds the one camera of the capture screen. prepare() opens it (it may run off the main thread)
 * and hands it to the view, which starts the preview on its surface; release() gives it back.
 */
public class CameraController {
    private static final CameraController instance = new CameraController();

    private Camera camera;

    private CameraController() {
    }

    public static CameraController getInstance() {
        return instance;
    }

    /** Opens the back camera if none is open and passes it to the view, or reports the failure. */
    public synchronized void prepare(final JCameraViewOKCancle view) {
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (Exception e) {
                Log.e("CameraController", "camera unavailable", e);
                camera = null;
            }
        }
        final Camera opened = camera;
        view.post(new Runnable() {
            @Override
            public void run() {
                if (opened != null) {
                    view.onCameraOpened(opened);
                } else {
                    view.onCameraError();
                }
            }
        });
    }

    public synchronized Camera getCamera() {
        return camera;
    }

    public synchronized void release() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera.release();
            camera = null;
        }
    }
}
