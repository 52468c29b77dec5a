/*
 * Runs a hold-to-record short video screen on the legacy android.hardware.Camera API. Pressing the
 * take button starts a MediaRecorder on the open camera. Releasing it stops the recording,
 * registers the file with MediaStore, and then keeps the clip if it ran longer than minDurationMs
 * or deletes it otherwise. A kept clip can be played back on the same SurfaceView, and the next
 * touch on the take button returns its path to the host activity; a clip picked from the video
 * list comes back through onActivityResult and is returned the same way. The camera field is
 * shared by the preview, recording, focus, zoom and flash code, and opening and releasing it are
 * posted to mainHandler so they run in post order.
 */
package app.fragment2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.IntentHelper;
import com.calnonia.ismpbc.util.MediaScanHelper;
import com.calnonia.ismpbc.view.ProgressView;
import com.calnonia.plugin.util.stickercamera.CameraGrid;
import com.calnonia.plugin.widget.view.selectphoto.entity.VideoBean;
import com.calnonia.util.FileUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StoragePaths;
import com.calnonia.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.camera.CameraManager;
import app.fragment.BaseFragment;
import com.calnonia.util.ToastUtil;
import video.VideoLoader;

public class TakeSightFragment extends BaseFragment {

    private static String TAG = TakeSightFragment.class.getSimpleName();
    private SurfaceView surfaceView;
    private CameraGrid maskingGrid;
    private View panelTakePhoto;
    private Button takeButton;
    private ImageView flashButton;
    private ImageView switchButton;
    private ImageView backButton;
    private CircularImage thumbView;
    private ImageView playButton;
    private View focusIndex;
    /**
     * Recording cap in milliseconds, which is also the CountDownTimer length, the ProgressView
     * total and MediaRecorder's max duration. It is declared before recordTimer, so the timer's
     * field initializer sees 15000.
     */
    private int maxDurationMs = 15000;
    /**
     * A clip must run strictly longer than this many milliseconds to be kept, so a press of
     * exactly 3000 ms counts as too short.
     */
    private int minDurationMs = 3000;
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes, passed to MediaRecorder.setMaxFileSize.
     */
    private long maxFileSize = 50 * 1024 * 1024;
    /**
     * Working parameter set shared by configureCamera, setFocusAt and setFocusArea. Each caller
     * reloads it from the camera before changing it and then writes it back.
     */
    private Camera.Parameters cameraParams = null;
    /**
     * Null while released; startPreview treats null as "needs opening" and returns at once
     * otherwise.
     */
    public Camera camera = null;
    private ProgressView progressView;
    private VideoLoader videoLoader;
    private ArrayList<VideoBean> videoList = new ArrayList<>();
    public CameraManager cameraManager;
    /**
     * Index passed to openCamera when switching; switchCamera advances it modulo the camera count.
     */
    private int currentCameraId = 0;
    private File videoFile;
    private String videoName;
    /**
     * recording is set only after MediaRecorder.start succeeds and is cleared by finishRecording.
     * videoSaved becomes true once the clip is inserted into MediaStore, and it turns the take
     * button into a "return this clip" button.
     */
    private boolean recording, videoSaved;
    private int elapsedSeconds;
    /**
     * Its callback handles message 1000, and the same handler also runs the posted camera open,
     * release and switch runnables, so those run one after another in post order.
     */
    private Handler mainHandler = new Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // Sent by loadLatestVideo's background thread once the list is filled. This loads
                // the last list entry's file into thumbView, and any failure, including an empty
                // list, is swallowed.
                case 1000:
                    try {
                        // Stops Glide from loading into a screen that is closing.
                        if (getActivity().isFinishing()) {
                            return true;
                        }

                        RequestOptions options = new RequestOptions();
                        options.error(R.drawable.default_image_load);
                        Glide.with(activity).load(Uri.fromFile(new File(videoList.get(videoList.size() - 1).getPath()))).apply(options).into(thumbView);
                    } catch (Exception e) {
                    }

                    break;
                default:
                    break;
            }
            return false;
        }
    });
    private MediaRecorder mediaRecorder;
    /**
     * Ticks once per second for maxDurationMs. For example, a tick with l = 12000 ms remaining
     * gives elapsedSeconds = (15000 - 12000) / 1000 = 3.
     */
    private CountDownTimer recordTimer = new CountDownTimer(maxDurationMs, 1000) {
        @Override
        public void onFinish() {
            // At the full 15 s this stops the recorder and registers the file, in the same way a
            // button release does.
            notifyMediaScanner();
            elapsedSeconds = maxDurationMs / 1000;
        }

        @Override
        public void onTick(long l) {
            elapsedSeconds = (int) ((maxDurationMs - l) / 1000);
        }
    };
    /**
     * Finger distance measured when the second pointer went down. It stays fixed for the whole
     * pinch, so every move is measured against it.
     */
    private double startDistance;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    /**
     * MODE_ZOOM is entered only when a second finger lands more than 10 px away from the first;
     * ACTION_UP and POINTER_UP drop back to MODE_DRAG.
     */
    private int touchMode;
    /**
     * Last ACTION_DOWN position, which the surface click listener reuses as the tap-to-focus
     * point.
     */
    private float downX, downY;
    /**
     * Set on each press of the take button and read again on release by isRecordValid and the
     * duration check.
     */
    long startTime = 0L;

    public static TakeSightFragment newInstance() {
        Bundle bundle = new Bundle();

        TakeSightFragment fragment = new TakeSightFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_take_sight;
    }

    @Override
    protected void initArguments(Bundle bundle) {

    }

    @Override
    protected void initViews(View view) {
        surfaceView = (SurfaceView) findView(R.id.surfaceView);//找到SurfaceView
        SurfaceHolder surfaceHolder = surfaceView.getHolder();//获取SurfaceHolder对象
        // Keeps the display on while this surface is shown, so it does not sleep during a
        // recording.
        surfaceHolder.setKeepScreenOn(true);

        surfaceView.setFocusable(true);
        // SurfaceCallback acts only when the surface is destroyed. Opening the camera is driven by
        // setUserVisibleHint, the back button and switching instead.
        surfaceHolder.addCallback(new SurfaceCallback());

        maskingGrid = (CameraGrid) findView(R.id.masking);
        panelTakePhoto = findView(R.id.panel_take_photo);
        takeButton = (Button) findView(R.id.takepicture);
        flashButton = (ImageView) findView(R.id.flashBtn);
        switchButton = (ImageView) findView(R.id.change);
        backButton = (ImageView) findView(R.id.back);
        thumbView = (CircularImage) findView(R.id.logoImg);
        playButton = (ImageView) findView(R.id.play);
        focusIndex = findView(R.id.focus_index);

        // Makes the grid overlay square, as tall as the screen is wide.
        maskingGrid.getLayoutParams().height = KeyboardUtil.getScreenWidth(activity);
        // The control panel takes the rest of the screen: for example, a 1080x1920 screen with a
        // 63 px status bar gives 1920 - 1080 - 63 = 777 px.
        panelTakePhoto.getLayoutParams().height = KeyboardUtil.getScreenHeight(activity) - KeyboardUtil.getScreenWidth(activity) - KeyboardUtil.getStatusBarHeight(activity);

        File file = new File(StoragePaths.externalYbDir + "/save/");
        progressView = (ProgressView) findView(R.id.progress_view);
        // Uses the same 15000 ms as the recorder, so the bar fills exactly when MediaRecorder's
        // max duration is reached.
        progressView.setTotalTime(maxDurationMs);
        cameraManager = new CameraManager(activity);
        videoLoader = VideoLoader.getInstance(activity);

        setListeners();
        // Fills videoList in the background so the gallery thumbnail can appear.
        loadLatestVideo();
    }

    private void setListeners() {
        takeButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Once a clip is saved, any touch action, not only a press, returns its path under
                // the type and back_with_sight keys and closes the activity. onActivityResult uses
                // the same two keys.
                if (videoSaved) {
                    Intent data = new Intent();
                    data.putExtra("type", 2);
                    data.putExtra("back_with_sight", getVideoPath());
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                } else {
                    switch (motionEvent.getAction()) {
                        // Moves are consumed so that dragging a finger off the button does not
                        // disturb the hold gesture.
                        case MotionEvent.ACTION_MOVE:
                            return true;
                        case MotionEvent.ACTION_DOWN: {
                            // Both camera and microphone permission are needed; without them the
                            // press is consumed and nothing starts.
                            if (!hasPermission(IPermissionEnum.PERMISSION.CAMERA) ||
                                    !hasPermission(IPermissionEnum.PERMISSION.RECORD_AUDIO)) {
                                ToastUtil.showToast("相机或录音权限已禁止，无法正常拍摄小视频");
                                return true;
                            }
                            // Taken before startRecording, so the measured duration also includes
                            // the recorder setup time.
                            startTime = System.currentTimeMillis();
                            // On success the timer and progress bar start together. On failure the
                            // timer is cancelled, and notifyMediaScanner releases whatever
                            // recorder was created.
                            if (startRecording()) {
                                recordTimer.start();
                                progressView.reset();
                                progressView.setCurrentState(ProgressView.State.START);
                            } else {
                                recordTimer.cancel();
                                notifyMediaScanner();
                                Toast.makeText(getActivity(), "Some error in Camera !!", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP: {
                            // False only when a press longer than 3 s left no bytes in the file,
                            // or when the check threw. That case is treated as missing
                            // permissions: the file is deleted and the screen closes.
                            if (!isRecordValid()) {
                                //权限不足时，保存的视频进行删除
                                recordTimer.cancel();
                                notifyMediaScanner();
                                progressView.reset();
                                progressView.setCurrentState(ProgressView.State.PAUSE);
                                FileUtil.deleteFile(getVideoPath());
                                ToastUtil.showToast("相机或录音权限已禁止，无法正常拍摄小视频");
                                videoSaved = false;
                                activity.finish();
                                return true;
                            }

                            // True only while a start succeeded and nothing has stopped it yet,
                            // for example the 15 s timer.
                            if (recording) {
                                recordTimer.cancel();
                                notifyMediaScanner();
                                progressView.setCurrentState(ProgressView.State.PAUSE);
                                // For example, 4200 ms > 3000 keeps the clip and shows the back
                                // and play buttons, while 2500 ms goes to deleteShortVideo.
                                int recordTime = (int) (System.currentTimeMillis() - startTime);
                                if (recordTime > minDurationMs) {
                                    progressView.setRecordedTime(recordTime);
                                    backButton.setVisibility(View.VISIBLE);
                                    thumbView.setVisibility(View.GONE);
                                    playButton.setVisibility(View.VISIBLE);
                                    takeButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_take_photo2_done));
                                } else {
                                    deleteShortVideo();
                                }
                            } else {
                                // Not recording, for example because the timer already stopped it
                                // or the start failed. The list is cleared before reloading
                                // because loadLatestVideo appends with addAll.
                                backButton.setVisibility(View.INVISIBLE);
                                videoLoader.clearCache();
                                videoList.clear();
                                loadLatestVideo();
                                playButton.setVisibility(View.INVISIBLE);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Reopens the camera only if it was released, such as after playback; startPreview
                // returns early while a camera is still held.
                startPreview();
                videoSaved = false;
                progressView.reset();
                takeButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_take_photo2));
                backButton.setVisibility(View.INVISIBLE);
                playButton.setVisibility(View.INVISIBLE);
                thumbView.setVisibility(View.VISIBLE);
            }
        });

        thumbView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Does nothing while no videos were found. The list screen's reply arrives in
                // onActivityResult under request code 1001.
                if (videoList.size() == 0) return;
                IntentHelper.openVideoList(activity, 1001);
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                playVideo();
            }
        });

        flashButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                toggleFlash(camera);
            }
        });

        // Switching is offered only when both a front and a back camera are reported; any
        // exception from the query hides the button.
        boolean enable = false;
        try {
            if (cameraManager.hasFrontCamera() && cameraManager.hasBackCamera()) {
                enable = true;
            }
        } catch (Exception e) {
        }
        if (!enable) {
            switchButton.setVisibility(View.GONE);
        } else {
            switchButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    switchCamera();
                }
            });
        }
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Masking with ACTION_MASK strips the pointer index, so POINTER_DOWN and
                // POINTER_UP match for any finger.
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        downX = motionEvent.getX();
                        downY = motionEvent.getY();
                        touchMode = MODE_DRAG;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // Zoom applies only in MODE_ZOOM, and the spacing test guards against
                        // fingers collapsing onto each other.
                        if (touchMode == MODE_ZOOM) {
                            double fingerSpacing = getFingerSpacing(motionEvent);
                            if (fingerSpacing > 10.0F) {
                                // Relative change from the starting spacing, with shrinking
                                // amplified tenfold. For example, with a start of 200 px, 500 px
                                // gives 1.5 and 150 px gives -0.25 * 10 = -2.5.
                                double d = (fingerSpacing - startDistance) / startDistance;
                                if (d < 0) {
                                    d = 10 * d;
                                }
                                // The cast truncates toward zero, so 1.5 steps by 1 and -2.5 by
                                // -2. Since startDistance is fixed, each further move event adds
                                // the same step again.
                                zoom((int) d);
                            }
                        }
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        touchMode = MODE_DRAG;
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP: {
                        touchMode = MODE_DRAG;
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        // Spacing at the moment the second finger lands becomes the baseline for
                        // all later moves of this pinch.
                        startDistance = getFingerSpacing(motionEvent);
                        if (getFingerSpacing(motionEvent) > 10.0F) {
                            touchMode = MODE_ZOOM;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Returning false lets the view keep processing the event, so a plain tap still
                // reaches the click listener below.
                return false;
            }
        });

        surfaceView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // Focuses at the last ACTION_DOWN point. Exceptions, such as from a null
                    // camera, are caught so the indicator still shows.
                    setFocusAt((int) downX, (int) downY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                RelativeLayout.LayoutParams param =
                        new RelativeLayout.LayoutParams(focusIndex.getLayoutParams());
                // Places the indicator's top-left corner 60 px up and left of the tap.
                param.setMargins((int) downX - 60, (int) downY - 60, 0, 0);
                focusIndex.setLayoutParams(param);
                focusIndex.setVisibility(View.VISIBLE);
                // Shrinks the indicator from 3x to 1x around its own centre over 800 ms, and the
                // delayed runnable hides it once the animation ends.
                ScaleAnimation sa = new ScaleAnimation(3f, 1f, 3f, 1f,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                sa.setDuration(800);
                focusIndex.startAnimation(sa);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        focusIndex.setVisibility(View.INVISIBLE);
                    }
                }, 800);
            }
        });

        // An empty click listener still makes the panel clickable, so taps on it are consumed
        // there.
        panelTakePhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
    }

    /**
     * Runs on a new thread and appends to videoList, so a caller must clear the list first or
     * entries are duplicated.
     */
    private void loadLatestVideo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // videoLoader scans from the external storage root.
                    videoList.addAll(videoLoader.loadVideos(Environment.getExternalStorageDirectory()));
                    if (videoList.size() > 0) {
                        thumbView.setVisibility(View.VISIBLE);
                        // Hands the thumbnail load to mainHandler's thread as message 1000.
                        mainHandler.sendEmptyMessage(1000);
                    } else {
                        thumbView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Marks the progress bar as paused as a side effect. Presses of 3 s or less always count as
     * valid here, because the caller deletes them separately as too short.
     */
    private boolean isRecordValid() {
        try {
            progressView.setCurrentState(ProgressView.State.PAUSE);
            // Measured against the startTime recorded on ACTION_DOWN.
            int recordTime = (int) (System.currentTimeMillis() - startTime);
            if (recordTime > minDurationMs) {
                return videoFile != null && videoFile.length() > 0;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void playVideo() {
        // The release is posted first, so the 200 ms delayed playback runs after the camera has
        // let go of the surface.
        releaseCamera();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getVideoPath() != null) {
                    // Ignores repeated taps while a clip is playing; stopPlayback clears the flag
                    // again.
                    if (playing) {
                        return;
                    }
                    playing = true;
                    // MediaPlayer.create returns an already prepared player, which is why start is
                    // also called directly below rather than only from onPrepared.
                    mediaPlayer = MediaPlayer.create(getActivity(), Uri.parse(getVideoPath()),
                            surfaceView.getHolder());
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer player) {
                            mediaPlayer.start();
                        }
                    });
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            // Releases the player and clears playing, so the play button works
                            // again after the clip ends.
                            stopPlayback();
                        }
                    });
                    mediaPlayer.start();
                }
            }
        }, 200);
    }

    /**
     * Returns null until startRecording has set videoName. Otherwise it returns the save directory
     * path joined with the name, with the first character of the joined string removed.
     */
    public String getVideoPath() {
        if (StringUtils.isEmpty(videoName)) {
            return null;
        }
        return ((StoragePaths.externalYbDir +
                "/save/" +
                videoName).substring(1));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1001 && intent != null) {
            String backWithSight = intent.getStringExtra("back_with_sight");
            Intent data = new Intent();
            data.putExtra("type", 2);
            data.putExtra("back_with_sight", backWithSight);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posted through mainHandler, and only message 1000 is removed afterwards, so posted
        // camera runnables still run.
        releaseCamera();
        if (mainHandler != null) {
            mainHandler.removeMessages(1000);
        }
    }

    /**
     * Auto focus is cancelled before the new area is written, and auto focus is requested only
     * after setParameters.
     */
    private void setFocusAt(int x, int y) {
        camera.cancelAutoFocus();
        cameraParams = camera.getParameters();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setFocusArea(x, y);
        }
        camera.setParameters(cameraParams);
        autoFocus();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void setFocusArea(int x, int y) {
        // Metering areas are set only when the device supports at least one, but the continuous
        // focus mode below is set either way.
        if (cameraParams.getMaxNumMeteringAreas() > 0) {
            List<Camera.Area> areas = new ArrayList();

            // Maps the screen tap into the camera's -1000..1000 area space, rotated a quarter turn
            // for the portrait display. For example, on a 1080x1920 screen the centre tap (540,
            // 960) maps to rectX = 0 and rectY = 0.
            int rectY = -x * 2000 / KeyboardUtil.getScreenWidth(activity) + 1000;
            int rectX = y * 2000 / KeyboardUtil.getScreenHeight(activity) - 1000;

            // Builds a 200-unit box around the point, pinned at the edges. For example, rectY =
            // 1000 from a tap at x = 0 gives top = 900 and bottom = 1000, while rectX = -950 gives
            // left = -1000 and right = -850.
            int left = rectX < -900 ? -1000 : rectX - 100;
            int top = rectY < -900 ? -1000 : rectY - 100;
            int right = rectX > 900 ? 1000 : rectX + 100;
            int bottom = rectY > 900 ? 1000 : rectY + 100;

            Rect area1 = new Rect(left, top, right, bottom);
            // Area weights range from 1 to 1000, so 800 gives this single area high priority.
            areas.add(new Camera.Area(area1, 800));
            cameraParams.setMeteringAreas(areas);
        }

        cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    }

    private void notifyMediaScanner() {
        // Stops and registers the recording first, so every caller that wants the recorder stopped
        // goes through here.
        finishRecording();

        try {
            // From KitKat on, MediaScanHelper rescans the external storage root; older releases
            // get a MEDIA_MOUNTED broadcast for the same root instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                new MediaScanHelper(activity, Environment.getExternalStorageDirectory(),
                        new MediaScanHelper.ScanCallback() {
                            @Override
                            public void onScanFinished() {

                            }
                        });
            } else {
                activity.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED",
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads pointers 0 and 1, so the event must carry at least two pointers. In this class it is
     * only reached from POINTER_DOWN or from moves in zoom mode.
     */
    private double getFingerSpacing(MotionEvent event) {
        if (event == null) {
            return 0.0D;
        } else {
            double x = event.getX(0) - event.getX(1);
            double y = event.getY(0) - event.getY(1);
            return Math.sqrt(x * x + y * y);
        }
    }

    @SuppressLint("InlinedApi")
    private boolean startRecording() {
        if (camera == null) {
            Toast.makeText(getActivity(), "相机当前不可用，可能权限被禁用，请检查权限设置", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // Preview is stopped before the camera is handed to the recorder.
            camera.stopPreview();
            try {
                CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
                mediaRecorder = new MediaRecorder();

                // Set before getVideoPath is called below, because getVideoPath returns null while
                // the name is empty.
                videoName = "temp" + System.currentTimeMillis() + ".mp4";
                mediaRecorder.setCamera(camera);
                // Unlocking hands the camera to the MediaRecorder process for the length of the
                // recording.
                camera.unlock();
                // MediaRecorder requires the sources before the output format, and the encoders
                // and sizes after it; reordering these calls makes the setters throw.
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                mediaRecorder.setOrientationHint(90);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                mediaRecorder.setMaxDuration(maxDurationMs);

                mediaRecorder.setMaxFileSize(maxFileSize);
                // Frame size and bit rates come from the device's 480p camcorder profile.
                mediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
                mediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
                mediaRecorder.setAudioSamplingRate(profile.audioSampleRate);
                videoFile = new File(getVideoPath());

                // Creates the save directory on first use; mkdirs does nothing if it already
                // exists.
                if (!videoFile.exists()) {
                    videoFile.getParentFile().mkdirs();
                }
                mediaRecorder.setOutputFile(videoFile.getPath());
                // Routes the preview to the same surface while recording.
                mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
                mediaRecorder.prepare();
                mediaRecorder.start();
                recording = true;
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    private void finishRecording() {
        // The recorder is reset and released on every call, even when no recording is active.
        try {
            mediaRecorder.reset(); // clear recorder configuration
            mediaRecorder.release(); // release the recorder object
            // Without an active recording nothing is registered, which keeps videoSaved unchanged.
            if (!recording) {
                return;
            }
            recording = false;
            Date date = new Date();
            // An initial capacity of 10 matches the ten keys set below.
            ContentValues values = new ContentValues(10);
            values.put(MediaStore.Video.Media.TITLE, videoFile.getName());
            values.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.getName());
            values.put(MediaStore.Video.Media.DATE_TAKEN, Long.valueOf(date.getTime()));
            values.put(MediaStore.Video.Media.DATE_ADDED, Long.valueOf(date.getTime()));
            values.put(MediaStore.Video.Media.DATE_MODIFIED, Long.valueOf(date.getTime()));
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            // The bucket id is stored as the lowercased parent directory path, and the bucket name
            // as the lowercased directory name.
            values.put(MediaStore.Video.Media.BUCKET_ID, videoFile.getParentFile().toString().toLowerCase(Locale.getDefault()));
            values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, videoFile.getParentFile().getName().toLowerCase(Locale.getDefault()));
            values.put(MediaStore.Video.Media.SIZE, videoFile.length());
            values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
            Uri uri = getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    values);
            ToastUtil.log("Camera", uri.toString());
            // Set even for a clip shorter than the minimum; deleteShortVideo clears it again on
            // that path.
            videoSaved = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteShortVideo() {
        // Undoes the videoSaved that finishRecording set, so the take button does not return a
        // deleted clip.
        videoSaved = false;
        ToastUtil.showContextToast(activity, "录制时间太短!");
        File file = new File(getVideoPath());
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * From Froyo on, the preview display is rotated 90 degrees; older releases only rotate the
     * captured picture through the parameters.
     */
    private void setCameraRotation(Camera.Parameters parameters, Camera c) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            setDisplayOrientation(c, 90);
        } else {
            parameters.setRotation(90);
        }
    }

    private void setDisplayOrientation(Camera camera, int angle) {
        Class<?> downPolymorphic = camera.getClass();
        try {
            // Looks up setDisplayOrientation(int) at runtime, so the class still loads on API
            // levels that lack it. Any failure is only logged.
            Method downSignature = downPolymorphic.getMethod("setDisplayOrientation", new Class[]{Integer.TYPE});
            if (downSignature != null) {
                downSignature.invoke(camera, new Object[]{Integer.valueOf(angle)});
            }
        } catch (Exception e) {
            Log.e("Came_e", "图像出错");
        }

    }


    private void switchCamera() {
        // Cycles through camera ids; for example, with two cameras the id goes 0, 1, 0.
        currentCameraId = (currentCameraId + 1) % cameraManager.getNumberOfCameras();
        // The release is posted before switchToCamera's delayed open, so it runs first. The camera
        // field is still set when switchToCamera checks it.
        releaseCamera();
        Log.d("DDDD", "DDDD----mCurrentCameraId" + currentCameraId);
        switchToCamera(currentCameraId);
    }

    private void toggleFlash(Camera mCameraInst) {
        // Requires a camera that reports its supported flash modes; otherwise the tap is ignored.
        if (mCameraInst != null && mCameraInst.getParameters() != null && mCameraInst.getParameters().getSupportedFlashModes() != null) {
            Camera.Parameters parameters = mCameraInst.getParameters();
            String flashMode = mCameraInst.getParameters().getFlashMode();
            List<String> supportedModes = mCameraInst.getParameters().getSupportedFlashModes();

            // Cycles off to on, on to auto (or off when auto is unsupported), and auto to off,
            // each step only when the target mode is supported. The icon is updated to match.
            if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)
                    && supportedModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                mCameraInst.setParameters(parameters);
                flashButton.setImageResource(R.drawable.camera_flash_on);
            } else if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
                if (supportedModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    flashButton.setImageResource(R.drawable.camera_flash_auto);
                    mCameraInst.setParameters(parameters);
                    return;
                }
                if (supportedModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    flashButton.setImageResource(R.drawable.camera_flash_off);
                    mCameraInst.setParameters(parameters);
                }
            } else if (Camera.Parameters.FLASH_MODE_AUTO.equals(flashMode)
                    && supportedModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCameraInst.setParameters(parameters);
                flashButton.setImageResource(R.drawable.camera_flash_off);
            }
        }
    }

    /**
     * Accumulated zoom index, kept between pinch moves and clamped to the camera's range.
     */
    int zoomLevel = 0;

    private void zoom(int lvl) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            Log.d("Camera", "Is support Zoom " + parameters.isZoomSupported());

            if (!parameters.isZoomSupported()) {
                return;
            }
            // Adds the step to the running level. For example, a level of 3 with a step of -5
            // gives -2, which is clamped to 0.
            int newZoom = zoomLevel + lvl;
            zoomLevel = newZoom;

            if (zoomLevel < 0)
                zoomLevel = 0;
            else if (zoomLevel > parameters.getMaxZoom())
                zoomLevel = parameters.getMaxZoom();

            // Without smooth zoom the level is written through the parameters; otherwise the
            // camera animates to it.
            if (!parameters.isSmoothZoomSupported()) {
                parameters.setZoom(zoomLevel);
                camera.setParameters(parameters);
                return;
            }
            camera.startSmoothZoom(zoomLevel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The thread body waits 100 ms, then requests an auto focus while a camera is still open, and
     * reapplies the full configuration when focusing succeeds.
     */
    private void autoFocus() {
        new Thread() {
            public void run() {
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (camera == null) {
                    return;
                }
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    public void onAutoFocus(boolean param1Boolean, Camera param1Camera) {
                        if (param1Boolean) {
                            configureCamera();
                        }
                    }
                });
            }
        };
    }

    /**
     * Returns the largest supported picture size whose short-to-long side ratio is within 0.15 of
     * the screen's width/height ratio, or the current size if none qualifies.
     */
    private Camera.Size chooseBestPictureSize() {
        Camera.Parameters cameraParameters = camera.getParameters();
        List<Camera.Size> sizes = cameraParameters.getSupportedPictureSizes();
        Camera.Size preferredSize = cameraParameters.getPictureSize();

        Log.d(TAG, "default picture resolution " + preferredSize.width + "x" + preferredSize.height);

        List<Camera.Size> validSizes = new ArrayList<>(sizes);
        // Sorts by area in descending order, so the first survivor of the filter below is the
        // largest.
        Collections.sort(validSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare
                    (Camera.Size
                             size1, Camera.Size size2) {
                int area1 = size1.height * size1.width;
                int area2 = size2.height * size2.width;

                if (area2 < area1) return -1;
                if (area2 > area1) return 1;

                return 0;
            }
        });
        // Width over height of a portrait screen, matching the short-over-long ratio computed
        // below; for 1080x1920 it is 0.5625.
        double screenRatio = (double) KeyboardUtil.getScreenWidth(activity) / KeyboardUtil.getScreenHeight(activity);

        Iterator<Camera.Size> it = validSizes.iterator();
        Camera.Size size;
        double errThresh = 0.15d;
        while (it.hasNext()) {
            size = it.next();
            boolean isLandscape = size.width > size.height;
            // short side over long side, to compare with the portrait screen ratio
            double ratio = (double) (isLandscape ? size.height : size.width)
                    / (double) (isLandscape ? size.width : size.height);
            // For example, 4000x3000 gives 0.75, an error of 0.1875 that is removed, while
            // 1920x1080 gives 0.5625 and is kept.
            double err = Math.abs(ratio - screenRatio);
            if (err > errThresh) {
                it.remove();
            }
        }
        return !validSizes.isEmpty() ? validSizes.get(0) : preferredSize;
    }

    /**
     * Uses the same ratio filter as the picture size, but drops tiny sizes and returns at once
     * when a size matches the screen resolution exactly.
     */
    private Camera.Size chooseBestPreviewSize() {
        Camera.Parameters cameraParameters = camera.getParameters();
        Camera.Size preferredSize = cameraParameters.getPreviewSize();
        List<Camera.Size> sizes = cameraParameters.getSupportedPreviewSizes();

        // Without a supported list, the camera's current preview size is kept.
        if (sizes == null)
            return preferredSize;

        List<Camera.Size> validSizes = new ArrayList<>(sizes);
        Collections.sort(validSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare
                    (Camera.Size
                             size1, Camera.Size size2) {
                int area1 = size1.height * size1.width;
                int area2 = size2.height * size2.width;

                if (area2 < area1) return -1;
                if (area2 > area1) return 1;

                return 0;
            }
        });

        double screenRatio = (double) KeyboardUtil.getScreenWidth(activity) / KeyboardUtil.getScreenHeight(activity);

        Iterator<Camera.Size> it = validSizes.iterator();
        Camera.Size size;
        double errThresh = 0.15d;

        while (it.hasNext()) {
            size = it.next();
            // drop sizes below 480x320
            if (size.width * size.height < 153600) {
                it.remove();
                continue;
            }
            // handle vertical and horizontal sizes equally (eg 640x480 and 480x640 are both 4:3)
            boolean isLandscape = size.width > size.height;
            int shortSide = isLandscape ? size.height : size.width;
            int longSide = isLandscape ? size.width : size.height;
            double ratio = (double) shortSide / (double) longSide;
            double err = Math.abs(ratio - screenRatio);
            if (err > errThresh) {
                it.remove();
            } else if (shortSide == KeyboardUtil.getScreenWidth(activity)
                    && longSide == KeyboardUtil.getScreenHeight(activity)) {
                // exact screen resolution is always OK
                return size;
            }
        }
        // Falls back to the current preview size when every candidate was filtered out.
        return !validSizes.isEmpty() ? validSizes.get(0) : preferredSize;
    }

    /**
     * Returns null when cameraManager fails to open the id, and switchToCamera checks for that.
     */
    private Camera openCamera(int id) {
        Camera camera = null;
        try {
            camera = cameraManager.openCamera(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return camera;
    }

    private final class SurfaceCallback implements SurfaceHolder.Callback {
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
        }

        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }

        /**
         * Releases the camera directly rather than through mainHandler, and leaves the cached
         * sizes in place.
         */
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            try {
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            } catch (Exception e) {
            }
        }
    }


    private MediaPlayer mediaPlayer;
    /**
     * Guards playVideo against starting a second player.
     */
    private boolean playing = false;

    /**
     * Safe to call with no player, and always clears the playing flag.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playing = false;
    }

    /**
     * Chosen once per opened camera; releaseCamera sets both back to null so the next camera
     * chooses its own sizes.
     */
    private Camera.Size pictureSize = null;
    private Camera.Size previewSize = null;

    /**
     * The parameters argument is not read; the size comes from the camera itself.
     */
    private void ensurePictureSize(Camera.Parameters parameters) {
        if (pictureSize != null) {
            return;
        }
        pictureSize = chooseBestPictureSize();
    }

    private void ensurePreviewSize(Camera.Parameters parameters) {
        if (previewSize != null) {
            return;
        }
        previewSize = chooseBestPreviewSize();
    }

    /**
     * Needs an open camera. It applies JPEG format, the cached sizes, the focus mode and the
     * 90-degree rotation, then starts the preview.
     */
    private void configureCamera() {
        cameraParams = camera.getParameters();
        cameraParams.setPictureFormat(ImageFormat.JPEG);
        ensurePictureSize(cameraParams);
        ensurePreviewSize(cameraParams);

        if (pictureSize != null) {
            cameraParams.setPictureSize(pictureSize.width, pictureSize.height);
        }
        if (previewSize != null) {
            cameraParams.setPreviewSize(previewSize.width, previewSize.height);
        }

        // Continuous picture focus requires Ice Cream Sandwich; older releases fall back to auto
        // focus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else {
            cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        setCameraRotation(cameraParams, camera);
        try {
            // A rejected parameter set is only logged, and the preview still starts with the
            // camera's previous settings.
            camera.setParameters(cameraParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        camera.startPreview();
        // Clears any pending auto focus once the preview is running.
        camera.cancelAutoFocus();
    }


    /**
     * Does nothing while a camera is held. The open is posted, so the camera field stays null
     * until the runnable runs.
     */
    public void startPreview() {
        if (camera != null) {
            return;
        }
        mainHandler.post(new Runnable() {
            public void run() {
                try {
                    // The no-argument Camera.open opens the first back-facing camera, whatever
                    // currentCameraId holds.
                    camera = Camera.open();
                    camera.setPreviewDisplay(surfaceView.getHolder());
                    camera.lock();
                    configureCamera();
                    camera.startPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // 相机资源可用
            startPreview();
        } else {
            // 相机资源不可用
            releaseCamera();
        }
    }

    /**
     * Posted, so the camera field is still set right after this returns; code that must run after
     * the release has to be posted later on mainHandler.
     */
    public void releaseCamera() {
        mainHandler.post(new Runnable() {
            public void run() {
                if (camera != null) {
                    camera.setPreviewCallback(null);
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
                // Cleared even when no camera was open, so the next configureCamera chooses sizes
                // again.
                pictureSize = null;
                previewSize = null;
            }
        });
    }


    /**
     * Expects a camera to be held at call time. The delayed open relies on the release posted just
     * before it having already run.
     */
    public void switchToCamera(final int cameraId) {
        // The null check runs synchronously, before any posted release has executed.
        if (camera == null) {
            showToastText("切换失败，请重试！");
            return;
        }
        // The 100 ms delay places the open after the pending release on the same handler.
        mainHandler.postDelayed(new Runnable() {
            public void run() {
                camera = openCamera(cameraId);
                if (camera != null) {
                    try {
                        camera.setPreviewDisplay(surfaceView.getHolder());
                        configureCamera();
                        camera.startPreview();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 100);
    }

}
