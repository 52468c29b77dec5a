/*
 * Runs a full-screen portrait capture screen that returns either a saved photo path or a recorded
 * video path under the "path" extra. The caller tells the two apart by result code: 1111 for a
 * photo and 1110 for a video. Unlike CameraActivity, it requests no permissions and builds and
 * configures the camera view directly in bindViews. Videos are saved under the external directory
 * that StoragePaths gives for "VIDEO".
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.camera.view.JCameraViewOKCancle;
import com.calnonia.util.FileUtil;
import com.calnonia.util.StoragePaths;

import app.player.BitmapCallback;
import app.player.CameraClickListener;
import app.player.CameraErrorListener;

public class CameraPersonPublicActivity extends BaseActivity {

    private JCameraViewOKCancle cameraView;

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_camera_personpublic;
    }

    @Override
    protected void bindViews(View view) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);                                           //隐藏状态栏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);                              //固定竖屏
        cameraView = findView(R.id.jcameraview);
        cameraView.setSaveVideoPath(StoragePaths.getExternalYbDir("VIDEO"));
        // The same features value as CameraActivity's default mode, fixed here because no mode is
        // read.
        cameraView.setFeatures(259);
        // 400 * 4000 evaluates to 1,600,000, lower than the 2,000,000 that CameraActivity passes.
        cameraView.setMediaQuality(400 * 4000);
        cameraView.setErrorLisenter(new CameraErrorListener() {
            @Override
            public void onError() {
                Log.i("CJT", "camera error");
                Intent intent = new Intent();
                // A camera error returns result code 103 with an empty intent.
                setResult(103, intent);
                finish();
            }

            @Override
            public void onAudioPermissionError() {
                showToast("给点录音权限可以?");
            }
        });
        //JCameraView监听
        cameraView.setJCameraLisenter(new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                //获取图片bitmap
                String url = FileUtil.saveBitmap(CameraPersonPublicActivity.this,bitmap);
                cameraView.getImageRight().setImageBitmap(bitmap);
                Intent intent = new Intent();
                intent.putExtra("path", url);
                setResult(1111, intent);
                finish();
            }

            @Override
            public boolean cacheBitmap(final String url, final Bitmap bitmap) {
                //获取视频路径
                Log.i("CJT", "url = " + url + ", Bitmap = " + FileUtil.saveBitmap(CameraPersonPublicActivity.this, bitmap));
                cameraView.getImageRight().setImageBitmap(bitmap);
                Intent intent = new Intent();
                intent.putExtra("path", url);
                setResult(1110, intent);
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
        // cameraView is always assigned in bindViews, so pause and resume call it without a null
        // check, and pause also runs while finishing.
        cameraView.pause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        cameraView.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Immersive flags are reapplied on every start, so the system bars stay hidden after
        // returning to this screen.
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
