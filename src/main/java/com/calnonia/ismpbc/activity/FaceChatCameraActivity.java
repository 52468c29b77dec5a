/*
 * A full-screen, portrait-only screen that asks for camera permission during view binding and
 * closes itself if that permission is refused. It also makes sure the shared video directory
 * exists, then handles the results of the screens it launched. A media-picker result (request 189)
 * goes to PostDynamicActivity either as a single image or, for a video, after compression to a
 * target size worked out from the video's length and file size. Results for requests 188, 1001 and
 * 1002 are returned to the caller with setResult, and the screen then finishes. It stays
 * registered on the event bus from afterContentSet until onActivityDestroyed, so other screens can
 * close it by posting a finish action.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
import com.calnonia.core.model.ImageBean;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.util.FileCheckUtil;
import com.calnonia.util.FileUtil;
import com.calnonia.util.StoragePaths;
import com.calnonia.util.StringUtil;
import com.calnonia.util.VideoCompressor;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.calnonia.util.ToastUtil;

public class FaceChatCameraActivity extends BaseActivity {

	/**
	 * Keys for the extras this screen returns or reads; selectMaxKey is read in readIntentArgs.
	 */
	public static String returnKeyPic = "RETURN_KEY_PIC";
	public static String returnKeyPicList = "RETURN_KEY_PIC_LIST";
	public static String returnKeyVideo = "RETURN_KEY_VIDEO";
	public static String faceTypeKey = "FACE_TYPE";
	public static String selectMaxKey = "SELECT_MAX";
	/**
	 * Defaults to 9 and is replaced by the SELECT_MAX extra when the caller supplies one.
	 */
	private int selectMax = 9;

	// 录制视频
	public static final String videoDirectory = StoragePaths.getUserDir("VIDEO") + File.separator;
	private String videoPath;
	/**
	 * Static, so callers can empty the shared video directory without having an instance.
	 */
	public static void clearVideoDirectory() {
		FileUtil.clearDirectory(videoDirectory);
	}

	// tag参数
	private String activeTag;

	@Override
	public void afterContentSet() {
		// Must pair with the unregister in onActivityDestroyed; onEventMainThread only receives
		// the finish action while this screen is registered.
		eventBus.register(this);
	}

	@Override
	protected void bindViews(View view) {
		// Request code 1000 must match the check in onPermissionsResult.
		requestPermissionsWithCode(1000, PERMISSION.CAMERA);
		// 无状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// mkdirs also creates any missing parent directories of the video folder.
		File file = new File(videoDirectory);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	@Override
	public boolean onPermissionsResult(int code, PERMISSION[] permission, boolean[] grantResult) {
		super.onPermissionsResult(code, permission, grantResult);
		// Only the first grant result is checked because CAMERA is the only permission requested
		// under code 1000.
		if (code == 1000 && !grantResult[0]) {
			// 摄像头授权失败
			forceFinish();
		}
		return true;
	}

	@Override
	public void onActivityDestroyed() {
		eventBus.unregister(this);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result is ignored for every request code.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 189) {
			if (data != null) {
				List<LocalMedia> localMedias = PictureSelector.obtainMultipleResult(data);
				ArrayList<String> arrPath = new ArrayList<>();
				if (localMedias != null && localMedias.size() != 0) {
					// The loop adds the first item's path once per selected item, so only the
					// first selection decides between image and video.
					String path = localMedias.get(0).getPath();
					for (int i = 0; i < localMedias.size(); i++) {
						arrPath.add(path);
					}
					// An image path is wrapped in a single ImageBean and posted in graphic mode
					// without compression.
					if (StringUtil.isImagePath(arrPath.get(0))) {
						ArrayList<ImageBean> list = new ArrayList<ImageBean>();
						String image = arrPath.get(0);
						ImageBean bean = new ImageBean();
						bean.setPath(image);
						list.add(bean);
						Intent intent = new Intent(self, PostDynamicActivity.class);
						intent.putExtra("list", list);
						intent.putExtra("flag", "FLAG_TYPE_GRAPHIC");
						startActivity(intent);
					} else {
						String videoPath = arrPath.get(0);
						long duration = FileCheckUtil.getVideoDuration(videoPath);
						// The duration comes back in milliseconds; integer division gives whole
						// seconds.
						int du = (int) (duration / 1000);
						long leng = FileCheckUtil.getFileSize(videoPath);
						// 根据时长和文件大小决定压缩目标大小
						int targetSize = 0;
						// Examples for a 40 MB file: at 90 s the target is 20 MB, at 150 s about
						// 26.7 MB, and at 200 s 4 MB. A 30 s clip, or any file over 50 MB, gets
						// one third; for example, 90 MB gives 30 MB.
						if (du > 60 && leng <= 50 * 1024L * 1024L) {
							if (du > 60 && du <= 120) {
								targetSize = (int) (leng / 2);
							} else if (du > 120 && du <= 180) {
								targetSize = (int) (leng * 2 / 3);
							} else {
								targetSize = (int) (leng / 10);
							}
						} else {
							targetSize = (int) (leng / 3);
						}
						compressAndPostVideo(videoPath, targetSize);
					}
				} else {
					ToastUtil.showToast(self, "参数错误，请重试");
				}
			} else {
				ToastUtil.showToast(self, "参数错误，请重试");
			}
		}
		// Sends the incoming intent straight back with a marker extra, so the caller gets the
		// picker's own data.
		if (requestCode == 188) {
			data.putExtra(returnKeyPicList, "has");
			setResult(RESULT_OK, data);
			finish();
		}
		if (requestCode == 1001) {
			// Request 1001 returns only the saved image path under returnKeyPic.
			String pathPic = data.getStringExtra("IMAGE_SAVE_PATH");
			Intent intent = new Intent();
			intent.putExtra(returnKeyPic, pathPic);
			setResult(RESULT_OK, intent);
			finish();
		}
		if (requestCode == 1002) {
			Intent intent = new Intent();
			intent.putExtra(returnKeyVideo, videoPath);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Queues the job on the shared VideoCompressor instance. Both the success and the error
	 * callbacks open the post screen, so the user always reaches it once the job ends.
	 */
	private void compressAndPostVideo(String path, int size) {
		VideoCompressor.CompressListener listener = new VideoCompressor.CompressListener() {
			@Override
			public void onQueued(String src) {
				// The waiting indicator shown here is dismissed in both onCompressed and onError.
				self.showWaiting();
		}

			@Override
			public void onStart(String src) {
			}

			@Override
			public void onCompressed(String src, String dst) {
				self.dismissTipDelayed();
				Intent intent = new Intent(self, PostDynamicActivity.class);
				intent.putExtra("path", dst);
				intent.putExtra("flag", "FLAG_TYPE_VIDEO");
				startActivity(intent);
			}

			@Override
			public void onError(Exception e) {
				self.dismissTipDelayed();
				// 压缩转码失败后不进行上传，使用原始文件上传
				Intent intent = new Intent(self, PostDynamicActivity.class);
				// Falls back to the original source path because no compressed output exists.
				intent.putExtra("path", path);
				intent.putExtra("flag", "FLAG_TYPE_VIDEO");
				startActivity(intent);
				ToastUtil.showError("压缩视频出错");
			}
		};

		VideoCompressor.CompressTask task = new VideoCompressor.CompressTask(self, path, size, listener);
		VideoCompressor.getInstance().enqueue(task);
	}

	@Override
	public void onEventMainThread(Intent intent) {
		super.onEventMainThread(intent);
		// Any screen can close this one by posting an intent with this action on the event bus.
		if ("FaceChatCameraActivity_INTENT_FINISH".equals(intent.getAction())) {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On KitKat and later, immersive-sticky mode hides both the status bar and the navigation
		// bar; older versions only hide the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View decorView = getWindow().getDecorView();
			int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(flags);
		} else {
			View decorView = getWindow().getDecorView();
			int flags = View.SYSTEM_UI_FLAG_FULLSCREEN;
			decorView.setSystemUiVisibility(flags);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Applies the same flags as onResume, so they are set again each time the screen starts as
		// well as when it resumes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View decorView = getWindow().getDecorView();
			int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(flags);
		} else {
			View decorView = getWindow().getDecorView();
			int flags = View.SYSTEM_UI_FLAG_FULLSCREEN;
			decorView.setSystemUiVisibility(flags);
		}
	}

	@Override
	protected void readIntentArgs(Bundle args) {
		if (args != null) {
			// activeTag is only replaced by a non-empty value and otherwise stays null.
			if (!TextUtils.isEmpty(args.getString("tagForActive"))) {
				activeTag = args.getString("tagForActive");
			}
			args.getLong("homeId");
			args.getLong("toAid");
			args.getInt("privacy");
			args.getInt("talkChannel");
			// If the extra is absent, the current default of 9 is kept.
			selectMax = args.getInt(selectMaxKey, selectMax);
		}
	}

	@Override
	protected int getLayoutId2() {
		// Only the exact value "tagForActive" picks the second layout; null, empty and any other
		// value use the default layout.
		if (activeTag == null || "".equals(activeTag)) {
			return R.layout.act_face_chat_camera;
		} else if (activeTag.equals("tagForActive")) {
			return R.layout.act_face_chat_camera2;
		} else {
			return R.layout.act_face_chat_camera;
		}
	}

	@Override
	public boolean isTransitionEnabled() {
		return false;
	}
}
