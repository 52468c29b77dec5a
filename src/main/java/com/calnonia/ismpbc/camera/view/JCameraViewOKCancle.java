/*
 * Builds the capture screen in code on one FrameLayout: a preview SurfaceView, a full-size result
 * image above it, and text and image buttons pinned to the bottom. The preview starts only when
 * both the camera (from onCameraOpened) and the surface (from surfaceCreated) are ready; whichever
 * arrives second makes startPreview proceed. onShutterTouch handles shutter touches, either taking
 * a picture or scheduling startRecord. showResult displays a finished photo or clip until the user
 * confirms or discards it. pause gives the camera back, and resume asks CameraController for it
 * again on a background thread.
 */
package com.calnonia.ismpbc.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import app.player.BitmapCallback;
import app.player.CameraClickListener;
import app.player.CameraErrorListener;

/**
 * Camera capture view with a confirm step: a tap on the shutter takes a photo, holding it records
 * a video (as setFeatures allows: 0x101 photo only, 0x102 video only, 0x103 both). The result is
 * shown with OK and cancel buttons; OK hands a photo to BitmapCallback.onBitmapLoaded, a video
 * (its path and first frame) to cacheBitmap; cancel throws it away and returns to the preview.
 * The camera itself comes from CameraController.prepare.
 */
public class JCameraViewOKCancle extends FrameLayout implements SurfaceHolder.Callback {
    public static final int BUTTON_STATE_ONLY_CAPTURE = 0x101;
    public static final int BUTTON_STATE_ONLY_RECORDER = 0x102;
    public static final int BUTTON_STATE_BOTH = 0x103;

    /** How long the shutter must be held before recording starts. */
    private static final long LONG_PRESS_MS = 500;

    private final SurfaceView surfaceView;
    private final ImageView resultImage;
    private final TextView shutterButton;
    private final ImageView leftButton;
    private final ImageView rightButton;
    private final TextView okButton;
    private final TextView cancelButton;

    private int features = BUTTON_STATE_BOTH;
    /**
     * Default for setMediaQuality, passed to setVideoEncodingBitRate when recording starts.
     */
    private int mediaQuality = 1600000;
    private String saveVideoPath;
    private CameraErrorListener errorListener;
    private BitmapCallback cameraListener;
    private CameraClickListener leftClickListener;
    private CameraClickListener rightClickListener;

    /**
     * Set only by onCameraOpened and cleared by pause. While it is null there is no preview, no
     * photo and no recording.
     */
    private Camera camera;
    private boolean surfaceReady;
    /**
     * Set by pause and cleared by resume, so onCameraOpened ignores a camera that arrives after
     * the screen was hidden.
     */
    private boolean paused;
    private MediaRecorder mediaRecorder;
    private boolean recording;
    /**
     * Start time in milliseconds; stopRecord uses it to drop clips shorter than one second.
     */
    private long recordStart;
    private Bitmap resultBitmap;
    /**
     * A non-null value marks the current result as a video. confirmResult and discardResult use it
     * to tell a clip from a photo.
     */
    private String resultVideoPath;

    /**
     * Posted on shutter down and removed on up, cancel or pause, so a release before the delay
     * ends gives a photo instead of a recording.
     */
    private final Runnable startRecordRunnable = new Runnable() {
        @Override
        public void run() {
            startRecord();
        }
    };

    public JCameraViewOKCancle(Context context) {
        this(context, null);
    }

    public JCameraViewOKCancle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context);
        // Added first, so every later child draws on top of the preview.
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(this);

        resultImage = new ImageView(context);
        resultImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        resultImage.setBackgroundColor(Color.BLACK);
        resultImage.setVisibility(GONE);
        addView(resultImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 16 dp in pixels, e.g. 32 px at density 2.0. The side buttons are squares three times
        // this size.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        shutterButton = makeText(context, "拍摄", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, pad);
        cancelButton = makeText(context, "重拍", Gravity.BOTTOM | Gravity.START, pad);
        okButton = makeText(context, "确定", Gravity.BOTTOM | Gravity.END, pad);
        leftButton = new ImageView(context);
        addView(leftButton, new LayoutParams(pad * 3, pad * 3, Gravity.BOTTOM | Gravity.START));
        rightButton = new ImageView(context);
        addView(rightButton, new LayoutParams(pad * 3, pad * 3, Gravity.BOTTOM | Gravity.END));
        // Starts in capture mode: shutter and left button visible, OK and cancel hidden.
        showResultButtons(false);

        shutterButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onShutterTouch(event);
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                discardResult();
            }
        });
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmResult();
            }
        });
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftClickListener != null) leftClickListener.onClick();
            }
        });
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightClickListener != null) rightClickListener.onClick();
            }
        });
    }

    private TextView makeText(Context context, String text, int gravity, int pad) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setPadding(pad, pad, pad, pad);
        addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return tv;
    }

    public void setFeatures(int features) {
        this.features = features;
    }

    /** Video bit rate in bits per second. */
    public void setMediaQuality(int quality) {
        this.mediaQuality = quality;
    }

    public void setSaveVideoPath(String path) {
        this.saveVideoPath = path;
    }

    public void setErrorLisenter(CameraErrorListener listener) {
        this.errorListener = listener;
    }

    public void setJCameraLisenter(BitmapCallback listener) {
        this.cameraListener = listener;
    }

    public void setLeftClickListener(CameraClickListener listener) {
        this.leftClickListener = listener;
    }

    public void setRightClickListener(CameraClickListener listener) {
        this.rightClickListener = listener;
    }

    public ImageView getImageRight() {
        return rightButton;
    }

    /** Called on the main thread by CameraController once the camera is open. */
    void onCameraOpened(Camera camera) {
        // A camera that arrives after pause is not kept, because pause has already released it
        // through CameraController.
        if (paused) return;
        this.camera = camera;
        startPreview();
    }

    void onCameraError() {
        if (errorListener != null) errorListener.onError();
    }

    private void startPreview() {
        // Called both from onCameraOpened and from surfaceCreated; only the second of the two gets
        // past this check.
        if (camera == null || !surfaceReady) return;
        try {
            // The 90-degree preview rotation matches the 90-degree orientation hint that
            // startRecord gives recorded clips.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            onCameraError();
        }
    }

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
        // A recording cannot outlive its preview surface, so it is stopped here, and stopRecord's
        // rules decide whether the clip is kept.
        if (recording) stopRecord();
    }

    private boolean onShutterTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (features != BUTTON_STATE_ONLY_CAPTURE) {
                    // Record-only mode starts recording at once, while both-mode waits
                    // LONG_PRESS_MS. For example, a 300 ms hold ends before the 500 ms delay and
                    // gives a photo. Capture-only mode never schedules recording.
                    postDelayed(startRecordRunnable, features == BUTTON_STATE_ONLY_RECORDER ? 0 : LONG_PRESS_MS);
                }
                // The down event must be consumed for the matching up or cancel to arrive here.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(startRecordRunnable);
                if (recording) {
                    stopRecord();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP && features != BUTTON_STATE_ONLY_RECORDER) {
                    takePicture();
                }
                return true;
        }
        return false;
    }

    private void takePicture() {
        if (camera == null) return;
        try {
            // Only the JPEG callback is given. The result is decoded from its bytes, and the
            // earlier video path is cleared so the result counts as a photo.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    resultBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    resultVideoPath = null;
                    showResult(resultBitmap);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startRecord() {
        // Guards against a second start while a recording is already running.
        if (camera == null || recording) return;
        // Clips go to saveVideoPath, or to the app's cache directory when none was set. The file
        // name carries the current time in milliseconds.
        File dir = new File(saveVideoPath == null ? getContext().getCacheDir().getAbsolutePath() : saveVideoPath);
        if (!dir.exists()) dir.mkdirs();
        resultVideoPath = new File(dir, "video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        mediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder can use the camera only after it is unlocked; releaseRecorder locks it
            // again afterwards.
            camera.unlock();
            mediaRecorder.setCamera(camera);
            // MediaRecorder needs this order: sources, then output format, then encoders and
            // settings, then prepare and start. Moving a call across these steps makes it throw.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setVideoEncodingBitRate(mediaQuality);
            mediaRecorder.setOrientationHint(90);
            mediaRecorder.setOutputFile(resultVideoPath);
            mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            mediaRecorder.prepare();
            mediaRecorder.start();
            recording = true;
            recordStart = System.currentTimeMillis();
            shutterButton.setText("松开结束");
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            // Cleared so a failed start leaves no video result behind.
            resultVideoPath = null;
            // Recording fails first of all when the microphone may not be used.
            if (errorListener != null) errorListener.onAudioPermissionError();
        }
    }

    private void stopRecord() {
        // Cleared first, so a later surfaceDestroyed or pause does not stop the same recording
        // again.
        recording = false;
        shutterButton.setText("拍摄");
        boolean ok = true;
        try {
            // stop throws when no valid data was recorded, for example on a very short clip; that
            // case is treated as a failure below.
            mediaRecorder.stop();
        } catch (Exception e) {
            ok = false;
        }
        releaseRecorder();
        // A clip under one second, or one the recorder could not finish, is dropped.
        if (!ok || System.currentTimeMillis() - recordStart < 1000) {
            if (resultVideoPath != null) new File(resultVideoPath).delete();
            resultVideoPath = null;
            startPreview();
            return;
        }
        // A thumbnail of the clip becomes the result image, and confirmResult later hands it out
        // together with the path.
        resultBitmap = ThumbnailUtils.createVideoThumbnail(resultVideoPath, MediaStore.Video.Thumbnails.MINI_KIND);
        showResult(resultBitmap);
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        // Relocks the camera after the recorder used it, so preview and pictures work again.
        if (camera != null) {
            try {
                camera.lock();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showResult(Bitmap bitmap) {
        resultImage.setImageBitmap(bitmap);
        resultImage.setVisibility(VISIBLE);
        showResultButtons(true);
    }

    private void showResultButtons(boolean show) {
        okButton.setVisibility(show ? VISIBLE : GONE);
        cancelButton.setVisibility(show ? VISIBLE : GONE);
        shutterButton.setVisibility(show ? GONE : VISIBLE);
        leftButton.setVisibility(show ? GONE : VISIBLE);
    }

    /**
     * Deletes a recorded clip's file. A photo lives only in memory and is simply dropped.
     */
    private void discardResult() {
        if (resultVideoPath != null) {
            new File(resultVideoPath).delete();
        }
        resultVideoPath = null;
        resultBitmap = null;
        resultImage.setImageBitmap(null);
        resultImage.setVisibility(GONE);
        showResultButtons(false);
        startPreview();
    }

    private void confirmResult() {
        // Confirming only hands the result out; it neither hides the result image nor restarts the
        // preview.
        if (cameraListener == null) return;
        if (resultVideoPath != null) {
            cameraListener.cacheBitmap(resultVideoPath, resultBitmap);
        } else if (resultBitmap != null) {
            cameraListener.onBitmapLoaded(resultBitmap);
        }
    }

    /** Gives the camera back while the screen is hidden. */
    public void pause() {
        paused = true;
        removeCallbacks(startRecordRunnable);
        if (recording) stopRecord();
        // Cleared before the release, so nothing here touches a camera that CameraController has
        // given back.
        camera = null;
        CameraController.getInstance().release();
    }

    /** Takes the camera again when the screen comes back. */
    public void resume() {
        paused = false;
        // While a camera is still held, no new one is requested.
        if (camera != null) return;
        // Opening the camera runs on a new thread, and CameraController posts the outcome back
        // through this view.
        new Thread() {
            @Override
            public void run() {
                CameraController.getInstance().prepare(JCameraViewOKCancle.this);
            }
        }.start();
    }

    public void release() {
        // Works like pause: recording stops and the camera goes back to CameraController.
        pause();
    }
}
