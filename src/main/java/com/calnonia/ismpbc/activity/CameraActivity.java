/*
 * Runs a full-screen portrait capture screen that returns a photo path, or a video path with its
 * duration, to the caller. bindViews only requests camera and audio permission.
 * onPermissionsResult builds the camera view when both are granted, then prepares CameraController
 * on a background thread; otherwise it finishes. The "mode" from the intent arguments picks the
 * value passed to setFeatures. The lifecycle methods pause, resume and release the view, and each
 * checks it for null because it exists only after permission is granted.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.camera.view.CameraController;
import com.calnonia.ismpbc.camera.view.JCameraViewOKCancle;
import com.calnonia.util.FileCheckUtil;
import com.calnonia.util.FileUtil;
import com.calnonia.util.StoragePaths;

import app.player.BitmapCallback;
import app.player.CameraClickListener;
import app.player.CameraErrorListener;

public class CameraActivity extends BaseActivity {
    // return key
    public static String KEY_PIC = "RETURN_KEY_PIC";
    /**
     * KEY_VIDEO carries the recorded video path, and KEY_VIDEO_FILE_TIME its duration as read by
     * FileCheckUtil.
     */
    public static String KEY_VIDEO = "RETURN_KEY_VIDEO";
    public static String KEY_VIDEO_FILE_TIME = "RETURN_KEY_VIDEO_FILE_TIME";
    private JCameraViewOKCancle cameraView;
    /**
     * Defaults to 2, and readIntentArgs keeps that value when the arguments have no "mode" key.
     */
    private int mode = 2;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_cus_camera;
    }

    @Override
    protected void bindViews(View view) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);                                           //隐藏状态栏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);                              //固定竖屏
        requestPermissions(IPermissionEnum.PERMISSION.CAMERA, IPermissionEnum.PERMISSION.RECORD_AUDIO);//请求权限
    }

    @Override
    protected void readIntentArgs(Bundle args) {
        if (args != null) {
            mode = args.getInt("mode", mode);
        }
    }

    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] granteds) {
        super.onPermissionsResult(requestCode, permissions, granteds);
        // Reads the results by position, in the order requested: camera first, then audio. Both
        // must be granted or the screen closes.
        if (granteds[0] && granteds[1]) {
            initCameraView();
            // Preparing the camera runs off the main thread and starts only after initCameraView
            // has assigned cameraView.
            new Thread() {
                @Override
                public void run() {
                    CameraController.getInstance().prepare(cameraView);
                }
            }.start();
        } else {
            finish();
        }
        return true;
    }

    private void initCameraView() {
        cameraView = findView(R.id.jcameraview);
        cameraView.setSaveVideoPath(StoragePaths.getUserDir("VIDEO"));
        // Modes 0, 1 and 2 each pass their own value. Any other mode gets the same value as mode
        // 2.
        if (mode == 2)
            cameraView.setFeatures(259);
        else if (mode == 0) {
            cameraView.setFeatures(257);
        } else if (mode == 1) {
            cameraView.setFeatures(258);
        } else// 默认图片 视频
            cameraView.setFeatures(259);
        cameraView.setMediaQuality(2000000);
        cameraView.setErrorLisenter(new CameraErrorListener() {
            @Override
            public void onError() {
                Log.i("CJT", "camera error");
                Intent intent = new Intent();
                // A camera error returns result code 103 with an empty intent instead of
                // RESULT_OK.
                setResult(103, intent);
                finish();
            }

            @Override
            public void onAudioPermissionError() {
                showToast("请开启录音权限");
            }
        });
        //JCameraView监听
        cameraView.setJCameraLisenter(new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                //获取图片bitmap
                String url = FileUtil.saveBitmap(CameraActivity.this,bitmap);
                cameraView.getImageRight().setImageBitmap(bitmap);
                Intent intent = new Intent();
                intent.putExtra(KEY_PIC, url);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public boolean cacheBitmap(final String url, final Bitmap bitmap) {
                //获取视频路径
                Log.i("CJT", "url = " + url + ", Bitmap = " + FileUtil.saveBitmap(CameraActivity.this, bitmap));
                cameraView.getImageRight().setImageBitmap(bitmap);
                Intent intent = new Intent();
                intent.putExtra(KEY_VIDEO, url);
                intent.putExtra(CameraActivity.KEY_VIDEO_FILE_TIME, FileCheckUtil.getVideoDuration(url));
                setResult(RESULT_OK, intent);
                finish();
                return true;
            }
        });
        cameraView.setLeftClickListener(new CameraClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        cameraView.setRightClickListener(new CameraClickListener() {
            @Override
            public void onClick() {
                showToast("Right");
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing is skipped while finishing, because onDestroy releases the view anyway.
        if (!isFinishing() && cameraView != null)
            cameraView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraView != null) {
            cameraView.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cameraView != null)
            cameraView.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Immersive flags are reapplied on every start, which hides the navigation bar again after
        // the screen returns from the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View
                            .SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View
                            .SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            decorView.setSystemUiVisibility(uiOptions);
        } else {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }
}
