/*
 * Camera recording screen. surfaceCreated opens the default camera and picks a preview size,
 * surfaceChanged starts the preview, and checking the record toggle hands the camera to the
 * MediaRecorder and starts a countdown of the maximum duration. Unchecking the toggle, the
 * countdown ending and onPause all go through showRecordedPreview, which stops the recorder,
 * releases the camera, records the file in MediaStore and swaps the live view for a thumbnail with
 * view, cancel and OK buttons. These paths share camera, mediaRecorder, recording and videoFile;
 * the recorder is created once in onCreate and released after the first recording.
 */
package com.calnonia.core.widget.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.res.IdRes;
import app.res.LayoutIds;

import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.PermissionUtil;
import com.calnonia.util.StoragePaths;
import com.calnonia.util.StringUtil;

import com.calnonia.util.ToastUtil;

import java.io.File;
import java.util.Date;
import java.util.Locale;

/**
 * Records one clip from the default camera into saveDir, shows its thumbnail, and returns path and
 * duration to the caller with RESULT_OK. The camera is opened in surfaceCreated and released in
 * finishRecording, surfaceDestroyed or onDestroy.
 */
public class VideoRecordAct extends BaseActivity implements SurfaceHolder.Callback, Camera.AutoFocusCallback {

	private SurfaceHolder surfaceHolder;
	private MediaRecorder mediaRecorder;
	private Camera.Size previewSize;
	private TextView timeText;
	private SurfaceView surfaceView;
	private Button okButton;
	private Button cancelButton;
	private ImageView viewButton;
	private Camera camera;

	/**
	 * Overwritten in onCreate from the extra cMaxRecordDurationInMs before the countdown is built,
	 * so the timer and the recorder's limit use the same value.
	 */
	private int maxDurationMs = 10 * 1000;// 最大录制时间
	private int displayRotation = 0;

	private boolean recording;
	private ToggleButton recordToggle;
	private String fileName; // 录像视频存储名称
	private String saveDir;
	/**
	 * Filled by the countdown: (maxDurationMs - remaining) / 1000 on each tick, and the full
	 * maximum when the countdown finishes.
	 */
	private int elapsedSeconds;// 秒
	private ImageView previewImage;
	/**
	 * Starts at 1 MB, but onCreate replaces it with the extra cMaxFileSizeInBytes, whose default
	 * is 5 MB.
	 */
	private long maxFileSize = 1 * 1024 * 1024;

	private File videoFile;
	private File cacheDir;

	/**
	 * Uses save/temp under StoragePaths.rootPath when storage is available, otherwise the app's
	 * private cache, and creates both that folder and a cacheFile entry inside it as directories.
	 */
	private void initCacheDir() {
		if (PermissionUtil.isStorageAvailable()) {
			cacheDir = new File(StoragePaths.rootPath, File.separator + "save" + File.separator + "temp" + File.separator);
		} else {
			cacheDir = getCacheDir();
		}

		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		File cacheFile = new File(cacheDir, "cacheFile");
		if (!cacheFile.exists()) {
			cacheFile.mkdirs();
		}
	}

	/**
	 * Formats milliseconds as m:ss with the seconds padded: 65000 gives 1 minute and 5 seconds,
	 * shown as 1:05. Minutes are not padded.
	 */
	private String formatTime(final long millisecs) {
		final String time = new String();
		final long minute = millisecs / 60000;
		final long sec = (millisecs % 60000) / 1000;
		return minute + ":" + (sec < 10 ? "0" + sec : sec);
	}

	/**
	 * Sends videoPath, videoTime (elapsedSeconds), fileName and fileTime. fileTime parses the time
	 * text as a whole integer; text such as 0:07 or --:-- does not parse, and the catch sends 0.
	 */
	private void returnResult() {
		Intent intent = new Intent();
		intent.putExtra("videoPath", videoFile.getAbsolutePath());
		intent.putExtra("videoTime", elapsedSeconds);
		intent.putExtra("fileName", fileName);
		String fileTime = timeText.getText().toString();
		if (StringUtil.isEmpty(fileTime))
			intent.putExtra("fileTime", 0);
		else
			try {
				intent.putExtra("fileTime", Integer.parseInt(fileTime));
			} catch (java.lang.NumberFormatException nfe) {
				intent.putExtra("fileTime", 0);
			}
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 设置录像自动聚焦
	 */
	private void setAutoFocus() {
		// From API 14 it sets auto mode and starts one focus pass that reports to onAutoFocus;
		// older versions get continuous video focus. The parameters are applied after the branch,
		// and any camera error is only printed.
		try {
			Camera.Parameters parameters = camera.getParameters();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				camera.autoFocus(this);
			} else {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
			camera.setParameters(parameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Focus results are not used.
	 */
	@Override
	public void onAutoFocus(boolean success, Camera camera) {

	}

	/**
	 * The preview is stopped and the camera unlocked before MediaRecorder takes it. MediaRecorder
	 * needs the sources set before the output format, the encoders and limits after it, and
	 * prepare before start, so reordering these calls makes it fail. The video size is the chosen
	 * preview size, and the file is saveDir plus fileName. Any failure returns false with
	 * recording still false.
	 */
	@SuppressLint("InlinedApi")
	private boolean startRecording() {
		if (camera == null) {
			Toast.makeText(this, "相机当前不可用，可能权限被禁用，请检查权限设置", Toast.LENGTH_SHORT).show();
			this.finish();
			return false;
		}
		camera.stopPreview();
		try {
			camera.unlock();
			mediaRecorder.setCamera(camera);
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mediaRecorder.setMaxDuration(maxDurationMs);
			mediaRecorder.setMaxFileSize(maxFileSize);
			mediaRecorder.setVideoSize(previewSize.width, previewSize.height);
			mediaRecorder.setVideoEncodingBitRate(1 * 1024 * 1024);
			videoFile = new File(saveDir + fileName);
			mediaRecorder.setOutputFile(videoFile.getPath());
			mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
			mediaRecorder.prepare();
			mediaRecorder.start();
			recording = true;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void finishRecording() {
		// The recorder is stopped and released before camera.lock takes the camera back, and the
		// camera is released and nulled before the MediaStore row is inserted. An exception skips
		// every later step; if stop itself throws, recording stays true, which showRecordedPreview
		// checks.
		try {
			mediaRecorder.stop();
			mediaRecorder.reset();
			mediaRecorder.release();

			timeText.setText("--:--");
			recording = false;
			camera.lock();
			camera.stopPreview();
			camera.release();
			camera = null;
			final Date now = new Date();
			ContentValues values = new ContentValues(10);
			values.put(MediaStore.Video.Media.TITLE, videoFile.getName());
			values.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.getName());
			values.put(MediaStore.Video.Media.DATE_TAKEN, now.getTime());
			values.put(MediaStore.MediaColumns.DATE_ADDED, now.getTime());
			values.put(MediaStore.MediaColumns.DATE_MODIFIED, now.getTime());
			values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
			values.put(MediaStore.Video.Media.BUCKET_ID, videoFile.getParentFile().toString().toLowerCase(Locale.getDefault()));
			values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, videoFile.getParentFile().getName().toLowerCase(Locale.getDefault()));
			values.put("_size", videoFile.length());
			values.put(MediaStore.MediaColumns.DATA, videoFile.getAbsolutePath());
			Uri uri = getApplicationContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
			String value = uri.toString();
			ToastUtil.log("Camera", value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared end of a recording for the toggle, the countdown and onPause. If recording is still
	 * true after finishRecording, stop failed: the partial file is deleted and the screen closes.
	 * Otherwise the thumbnail replaces the live view and the result buttons appear.
	 */
	private void showRecordedPreview() {
		// 结束录制文件
		this.finishRecording();
		if (recording) {
			recording = false;
			mediaRecorder.release();
			videoFile.delete();
			Toast.makeText(this, "Some error in Camera !!", Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}
		// 在系统目录添加视频文件
		try {
			// Exceptions from this broadcast are caught so that the thumbnail is still shown.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
		previewImage.setImageBitmap(bitmap);
		surfaceView.setVisibility(View.GONE);
		previewImage.setVisibility(View.VISIBLE);
		recordToggle.setVisibility(View.GONE);
		viewButton.setVisibility(View.VISIBLE);
		okButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
	}

	{
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					Bitmap bitmap = (Bitmap) msg.obj;
					previewImage.setImageBitmap(bitmap);
					surfaceView.setVisibility(View.GONE);
					previewImage.setVisibility(View.VISIBLE);
				}
			}
		};
	}

	/**
	 * Requested preview resolution, passed to KeyboardUtil.getPreviewSize in surfaceCreated; the
	 * size it returns is also the recorded video size.
	 */
	private int previewWidth = 720;// 预览分辨率
	private int previewHeight = 480;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!PermissionUtil.isStorageAvailable()) {
			PermissionUtil.showStorageUnavailable();
			this.finish();
			return;
		}
		maxDurationMs = this.getIntent().getExtras().getInt("cMaxRecordDurationInMs", 10 * 1000);
		maxFileSize = this.getIntent().getExtras().getLong("cMaxFileSizeInBytes", 5 * 1024 * 1024);
		countDownTimer = createCountDownTimer();
		initCacheDir();
		recording = false;
		String path = StoragePaths.rootPath + File.separator + "save" + File.separator;
		saveDir = path;
		fileName = "temp" + System.currentTimeMillis() + ".mp4";
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		int w = screenWidth;
		int h = screenHeight;
		int r = previewHeight;
		h = r / h * w;
		surfaceView = findViewById(IdRes.surfaceView1);
		surfaceView.measure(h, screenHeight);// 调整宽高
		previewImage = findViewById(IdRes.img);
		timeText = findViewById(IdRes.timeElapsed);
		recordToggle = findViewById(IdRes.recordtogglebutton);
		viewButton = findViewById(IdRes.view_btn);
		cancelButton = findViewById(IdRes.cancel_btn);
		okButton = findViewById(IdRes.ok_btn);
		viewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(videoFile), "video/mp4");
				startActivity(intent);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnResult();
			}
		});
		recIndicator = findViewById(IdRes.rec);
		recIndicator.setSelected(true);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mediaRecorder = new MediaRecorder();
		recordToggle.setOnCheckedChangeListener(checkedListener);
	}

	/**
	 * Checked starts recording and the countdown; unchecked cancels the countdown and ends the
	 * recording. When the start fails, only a toast is shown and the toggle stays checked.
	 */
	private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				if (startRecording()) {
					countDownTimer.start();
				} else {
					Toast.makeText(VideoRecordAct.this, "Some error in Camera !!", Toast.LENGTH_SHORT).show();
				}
			} else {
				countDownTimer.cancel();
				showRecordedPreview();
			}
		}
	};

	/**
	 * Releases the camera if no other path already did, then drops the surface references before
	 * the base teardown.
	 */
	@Override
	protected void onDestroy() {
		if (surfaceView != null) {
			surfaceView = null;
		}
		if (camera != null) {
			camera.release();
			camera = null;
		}
		if (surfaceHolder != null) {
			surfaceHolder = null;
		}
		super.onDestroy();
	}

	/**
	 * Ends an active recording before the base onPause, so the camera and recorder are released
	 * when the screen goes to the background.
	 */
	@Override
	protected void onPause() {
		if (recording) {
			countDownTimer.cancel();
			showRecordedPreview();
		}
		super.onPause();
	}

	CountDownTimer countDownTimer;

	/**
	 * Ticks once a second over maxDurationMs. Each tick shows the remaining time, blinks
	 * recIndicator by flipping its selected state, and updates elapsedSeconds: with a 10000 ms
	 * maximum, a tick with 7000 ms left gives 3.
	 */
	private CountDownTimer createCountDownTimer() {
		return new CountDownTimer(maxDurationMs, 1000) {
		@Override
		public void onTick(final long millis) {
			timeText.setText(formatTime(millis));
			recIndicator.setSelected(!recIndicator.isSelected());
			elapsedSeconds = (int) ((maxDurationMs - millis) / 1000);
		}

		@Override
		public void onFinish() {
			showRecordedPreview();
			// Set after the preview ends, so a 10000 ms limit reports 10 seconds.
			elapsedSeconds = maxDurationMs / 1000;
		}
	};
	}

	/**
	 * Runs after surfaceCreated. A null camera from a failed open throws here and lands in the
	 * catch, which shows the toast and closes the screen.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		try {
			camera.setDisplayOrientation(displayRotation);
			setAutoFocus();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "相机当前不可用，可能权限被禁用，请检查权限设置", Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		camera = openCamera();
		if (null == camera) {
			Toast.makeText(this, "相机当前不可用，可能权限被禁用，请检查权限设置", Toast.LENGTH_SHORT).show();
			this.finish();
		} else {
			previewSize = KeyboardUtil.getPreviewSize(camera, previewWidth, previewHeight);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (recording) {
			finishRecording();
		} else if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Opens the default camera and returns null instead of throwing when it is busy or refused.
	 */
	public static Camera openCamera() {
		Camera camera = null;
		try {
			camera = Camera.open();
		} catch (Exception e) {
			Log.e("im", "camera is lock cant use!!!!");
		}
		return camera;
	}

	private ImageView recIndicator;

	/**
	 * Gives the base onCreate the layout to inflate.
	 */
	@Override
	protected int getLayoutId2() {
		return LayoutIds.act_video_record;
	}

	/**
	 * Left empty so the base initViews hook is not used; the views are bound in onCreate.
	 */
	@Override
	protected void bindViews(View contentView) {

	}

	/**
	 * No extras are read here; onCreate reads them itself after super.onCreate.
	 */
	@Override
	protected void readIntentArgs(Bundle extras) {

	}

	@Override
	protected void afterInit(boolean handleResult) {

	}
}
