/*
 * Asks for camera and microphone access, then opens the camera preview once the surface exists,
 * and drives a MediaRecorder over that camera between two taps. A ticker shows the elapsed seconds
 * while recording. Stopping, from the button, the length limit, leaving the screen or the surface
 * going away, all run through one method that either returns the clip and closes or deletes it and
 * stays. The recorder borrows the camera by unlocking it and hands it back by locking it, and the
 * recorder is always released before the camera.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.util.StoragePaths;
import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;

import java.io.File;

/**
 * Records one short clip with the settings passed under "media_recorder_config_key" (size, frame
 * rate, bit rate, shortest and longest time). Tapping the record button starts recording; tapping
 * again, or reaching the longest time, ends it. A clip shorter than the shortest time is dropped.
 * The clip comes back with RESULT_OK as "path", its length in milliseconds as "fileTime".
 */
public class VideoRecorderActivity extends BaseActivity implements SurfaceHolder.Callback {
    /**
     * Never null after readIntentArgs, since a default config is built when none is passed.
     */
    private MediaRecorderConfig config;

    private SurfaceView surfaceView;
    private TextView recordButton;
    private TextView timeText;

    /**
     * Set only while the preview runs; null before the surface exists and after release, which the
     * start guard checks.
     */
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private SurfaceHolder surfaceHolder;
    private File videoFile;
    /**
     * Gates the ticker and stopRecording, so a stop from the length limit, onPause or the surface
     * going away runs only once.
     */
    private boolean recording;
    /**
     * Taken from elapsedRealtime, so a change of the wall clock does not alter the measured
     * length.
     */
    private long startTime;

    /**
     * Reposts itself each second while recording and shows whole seconds, e.g. 2500 ms elapsed
     * shows "2s".
     */
    private final Runnable timeTicker = new Runnable() {
        @Override
        public void run() {
            if (!recording) return;
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            timeText.setText(String.valueOf(elapsed / 1000) + "s");
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected int getLayoutId2() {
        return R.layout.act_video_recorder;
    }

    @Override
    protected void readIntentArgs(Bundle extras) {
        if (extras != null) {
            config = (MediaRecorderConfig) extras.getSerializable("media_recorder_config_key");
        }
        if (config == null) {
            config = new MediaRecorderConfig.Buidler().build();
        }
    }

    @Override
    protected void bindViews(View view) {
        surfaceView = findView(R.id.surfaceView);
        recordButton = findView(R.id.recordBtn);
        timeText = findView(R.id.timeTxt);
        // Cancel closes without setting a result, so the caller gets RESULT_CANCELED.
        findView(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }
        });
        // The preview is attached only after both permissions come back, in onPermissionsResult.
        requestPermissions(IPermissionEnum.PERMISSION.CAMERA, IPermissionEnum.PERMISSION.RECORD_AUDIO);
    }

    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] granteds) {
        super.onPermissionsResult(requestCode, permissions, granteds);
        // The flags follow the order of the request: camera first, microphone second; a denial of
        // either closes the screen.
        if (granteds[0] && granteds[1]) {
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
            // If the surface already exists, adding the callback will not report it, so the camera
            // is opened by hand.
            if (surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
                surfaceCreated(surfaceHolder);
            }
        } else {
            finish();
        }
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open returns null when there is no back camera; the next call then throws and
            // lands in the catch below.
            camera = Camera.open();
            // Turns the preview for portrait; the recorder gets the same 90 degree hint so the
            // saved clip matches.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Log.e("VideoRecorder", "camera unavailable", e);
            releaseCamera();
            showToast("相机当前不可用，可能权限被禁用，请检查权限设置");
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The recorder uses the camera, so it is stopped before the camera is released.
        if (recording) {
            stopRecording();
        }
        releaseCamera();
    }

    private void startRecording() {
        if (camera == null) {
            showToast("相机当前不可用，可能权限被禁用，请检查权限设置");
            return;
        }
        File dir = new File(StoragePaths.getUserDir("VIDEO"));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The current time in the name gives each take its own file.
        videoFile = new File(dir, "video_" + System.currentTimeMillis() + ".mp4");
        mediaRecorder = new MediaRecorder();
        try {
            // The camera must be unlocked before the recorder may use it; releaseRecorder locks it
            // again.
            camera.unlock();
            mediaRecorder.setCamera(camera);
            // MediaRecorder needs this order: sources, then output format, then encoders and
            // sizes, then prepare and start; any other order throws.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setVideoSize(config.getSmallVideoWidth(), config.getSmallVideoHeight());
            mediaRecorder.setVideoFrameRate(config.getMaxFrameRate());
            mediaRecorder.setVideoEncodingBitRate(config.getVideoBitrate());
            // The longest time is in milliseconds and makes the recorder report
            // MAX_DURATION_REACHED.
            mediaRecorder.setMaxDuration(config.getRecordTimeMax());
            mediaRecorder.setOrientationHint(90);
            mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            // Reaching the longest time ends the recording as if the button were tapped.
            mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && recording) {
                        stopRecording();
                    }
                }
            });
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            Log.e("VideoRecorder", "recording failed", e);
            releaseRecorder();
            showToast("录制失败，请重试");
            return;
        }
        recording = true;
        startTime = SystemClock.elapsedRealtime();
        recordButton.setText("停止");
        handler.post(timeTicker);
    }

    /**
     * Stops the recorder and returns the clip. A clip shorter than the configured minimum is
     * deleted and the screen stays open for another try.
     */
    private void stopRecording() {
        // Cleared first so the ticker and any later stop request do nothing.
        recording = false;
        handler.removeCallbacks(timeTicker);
        // Measured before stop(), which can take time, so the length reflects the recording
        // itself.
        long duration = SystemClock.elapsedRealtime() - startTime;
        boolean stopped = true;
        try {
            mediaRecorder.stop();
        } catch (Exception e) {
            // stop() throws when no data was recorded.
            stopped = false;
        }
        releaseRecorder();
        recordButton.setText("录制");
        timeText.setText("");
        // A failed stop or a short clip is dropped, e.g. a 2000 ms take under a 3000 ms minimum is
        // deleted and the screen stays open.
        if (!stopped || duration < config.getRecordTimeMin()) {
            if (videoFile != null) {
                videoFile.delete();
            }
            showToast("录制时间太短");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("path", videoFile.getAbsolutePath());
        // Capped at the longest time, since the limit is reported slightly late, e.g. 10150 ms
        // measured under a 10000 ms maximum returns 10000.
        intent.putExtra("fileTime", Math.min(duration, (long) config.getRecordTimeMax()));
        setResult(RESULT_OK, intent);
        finish();
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            // Reset before release returns the recorder to its idle state; the field is nulled so
            // later calls do nothing.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            try {
                // Takes the camera back from the recorder; a failure here is only logged.
                camera.lock();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview is stopped before the camera is released; nulling the field makes later
            // calls do nothing.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen ends a take, which returns or drops the clip before the activity
        // pauses.
        if (recording) {
            stopRecording();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The ticker is removed and the recorder released before the camera it borrows.
        handler.removeCallbacks(timeTicker);
        releaseRecorder();
        releaseCamera();
        super.onDestroy();
    }
}
