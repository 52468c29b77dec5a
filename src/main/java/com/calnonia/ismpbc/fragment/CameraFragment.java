/*
 * Runs a legacy android.hardware.Camera preview on a SurfaceView and captures one JPEG. The camera
 * opens only when the surface exists and no camera is held. startPreview runs from surfaceCreated
 * and setUserVisibleHint; releaseCamera runs from surfaceDestroyed, when the fragment is hidden,
 * and from onDestroy. The taking flag blocks a second shutter press until the picture callback
 * runs. Once the file is written, the activity finishes with its path as the result.
 */
package com.calnonia.ismpbc.fragment;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.calnonia.ismpbc.R;
import com.calnonia.util.StoragePaths;
import com.calnonia.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;

import app.fragment.BaseFragment;

/**
 * The photo tab of the picker: a camera preview and a shutter button. The picture is written as
 * JPEG and returned to the host activity as "type" = 1 and "back_with_token_photo". The host
 * calls releaseCamera and startPreview when the tab is left or shown again.
 */
public class CameraFragment extends BaseFragment {
    private SurfaceView surfaceView;
    /**
     * Non-null only between a successful startPreview and releaseCamera; null means no camera is
     * held.
     */
    private Camera camera;
    /**
     * Set by the surface callbacks; setPreviewDisplay needs a created surface.
     */
    private boolean surfaceReady;
    /**
     * True from the shutter press until onPictureTaken runs or the camera is released.
     */
    private boolean taking;

    public static CameraFragment newInstance() {
        CameraFragment fragment = new CameraFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_camera;
    }

    @Override
    protected void initArguments(Bundle arguments) {
    }

    @Override
    protected void initViews(View view) {
        surfaceView = findView(R.id.surfaceView);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                startPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
                releaseCamera();
            }
        });
        findView(R.id.takepicture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        findView(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
    }

    /** Opens the back camera on the ready surface; does nothing while a camera is held. */
    public void startPreview() {
        if (camera != null || !surfaceReady) {
            return;
        }
        try {
            camera = Camera.open();
            // Rotates only the on-screen preview by 90 degrees for portrait; the JPEG bytes handed
            // to onPictureTaken are not rotated by this.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
            ToastUtil.show("相机当前不可用，可能权限被禁用，请检查权限设置");
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Resets taking so the shutter works again after the next startPreview.
        taking = false;
    }

    private void takePicture() {
        if (camera == null || taking) {
            return;
        }
        // Set before the capture starts so a double tap starts only one capture.
        taking = true;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                // The preview stops after a capture. Success leaves the screen, and the failure
                // branch below restarts the preview.
                taking = false;
                File dir = new File(StoragePaths.getUserDir("PICTURE"));
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The millisecond timestamp gives each photo its own name.
                File file = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
                // try-with-resources closes the stream even when write throws.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (camera != null) {
                        camera.startPreview();
                    }
                    ToastUtil.show("拍照错误，请重试");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("type", 1);
                intent.putExtra("back_with_token_photo", file.getAbsolutePath());
                finishWithResult(intent);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before initViews; with no views there is nothing to start or stop.
        if (surfaceView == null) return;
        if (isVisibleToUser) {
            startPreview();
        } else {
            releaseCamera();
        }
    }

    @Override
    public void onDestroy() {
        // Frees the camera when the fragment goes away. releaseCamera does nothing if it was
        // already released.
        releaseCamera();
        super.onDestroy();
    }
}
