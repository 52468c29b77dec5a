/*
 * Plays one video passed in through intent extras and lets the user forward it to a contact, save
 * it to local storage or delete it. readIntentArgs fills the url, thumbnail, title, duration,
 * flags and start position before bindViews finds the player, configures it through
 * initVideoPlayer and starts playback either directly or after the shared-element enter
 * transition. Forwarding goes through the contact picker with request code 100, and
 * onActivityResult sends the video as a media resource to the first chosen contact. Saving
 * downloads on a worker thread and reports to the main-thread handler with message code 10001.
 * Deleting posts an intent on the event bus and finishes.
 */
package com.calnonia.ismpbc.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.transition.Transition;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.util.MediaPathResolver;
import com.calnonia.ismpbc.view.CusVideoAndPicBrowserTopView;
import com.calnonia.ismpbc.view.video.SampleVideo;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.util.BitmapUtils;
import com.calnonia.util.FileUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.StoragePaths;
import com.calnonia.util.UrlUtil;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.OnTransitionListener;
import com.shuyu.gsyvideoplayer.listener.SampleListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import cache.VideoPreloader;
import statusbar.StatusBarHelper;
import video.VideoItem;

public class MediaPlayerActivity extends BaseActivity {
	/**
	 * Long-press menu used when haveTranspond is false; its single entry is index 0, which the
	 * item listener acts on only when haveTranspond is true.
	 */
	private static String[] SEND_OPTIONS = {"发送给好友"};
	/**
	 * Long-press menu used when haveTranspond is true; index 0 saves and index 1 deletes, matching
	 * the branches in showOptionsDialog.
	 */
	private static String[] SAVE_DELETE_OPTIONS = {"保存视频", "删除"};
	private LinearLayout transpondLayout;
	protected SampleVideo videoPlayer;
	private OrientationUtils orientationUtils;
	/**
	 * 是否使用共享元素过渡动画
	 */
	private boolean useTransition;
	/**
	 * 跳转过渡动画
	 */
	private Transition transition;

	public String url;//视频路径
	public String imageUrl;
	public String title;
	public long fileTime;
	private ArrayList<CloudContact> selectedFriends;
	/**
	 * Overwritten in initVideoPlayer by the write-storage permission check; when true, the url is
	 * preloaded and the user VIDEO directory is given to the player as its cache directory.
	 */
	private boolean cacheEnabled = true;
	private boolean haveTranspond;
	public long fromAid;
	public long resourceId;

	private ArrayList<MediaResource> mediaList = new ArrayList<>();
	public boolean isSilence = false;

	private boolean changeTopFrameStyle = false;
	private String savePath;
	/**
	 * Start position taken from the "postion" extra; when nonzero, onDestroy posts the position
	 * reached back on the event bus.
	 */
	private long seekPosition;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private boolean setupSharedTransition() {
		transition = getWindow().getSharedElementEnterTransition();
		if (transition != null) {
			transition.addListener(new OnTransitionListener() {
				@Override
				public void onTransitionEnd(Transition transition) {
					super.onTransitionEnd(transition);
					videoPlayer.startPlayLogic();
					transition.removeListener(this);
				}
			});
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Creates the user VIDEO directory when absent and names the file from
	 * System.currentTimeMillis() plus ".mp4", so each save gets its own path.
	 */
	private String createVideoFilePath() {
		String dirVideo = StoragePaths.getUserDir("VIDEO") + File.separator;
		File videoDir = new File(dirVideo);
		if (!videoDir.exists()) {
			videoDir.mkdirs();
		}
		String videoName = System.currentTimeMillis() + ".mp4";
		return dirVideo + videoName;
	}

	private void initVideoPlayer() {
		// Both quality entries point at the same url, so the player's switch list holds two
		// labelled options for one source.
		String source1 = url;
		VideoItem videoItem1 = new VideoItem("普通", source1);
		String source2 = url;
		VideoItem videoItem2 = new VideoItem("清晰", source2);
		List<VideoItem> list = new ArrayList<>();
		list.add(videoItem1);
		list.add(videoItem2);
		videoPlayer.setStandardVideoAllCallBack(new SampleListener() {
			@Override
			public void onPrepared(String url, Object... objects) {
				super.onPrepared(url, objects);
				// Mute lives on the shared GSYVideoManager instance, so it is set explicitly both
				// ways on every prepare rather than only when muted.
				if (isSilence) {
					GSYVideoManager.instance().setNeedMute(true);
				} else {
					GSYVideoManager.instance().setNeedMute(false);
				}
			}

		});
		// Read before the request is made, so when the permission is missing at launch, caching
		// stays off for this screen even if the user grants it.
		cacheEnabled = hasPermission(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
		requestPermissions(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
		File cacheDir = null;
		if (cacheEnabled) {
			new VideoPreloader().preload(url);
			String dirVideo = StoragePaths.getUserDir("VIDEO");
			File videoDir = new File(dirVideo);
			if (!videoDir.exists()) {
				videoDir.mkdirs();
			}
			cacheDir = videoDir;
		}
		// A null cacheDir means the player is set up with no cache directory.
		videoPlayer.setUp(list, true, cacheDir, "");
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Without a thumbnail url a frame is extracted from the video itself; otherwise the
		// relative image url is expanded to a full url and loaded.
		if (TextUtils.isEmpty(imageUrl)) {
			Bitmap bitmap = BitmapUtils.getVideoThumbnail(url, 0, 0);
			imageView.setImageBitmap(bitmap);
		} else {
			ImageLoader2.getInstance().loadImage(self, imageView, UrlUtil.toFullUrl(imageUrl));
		}
		videoPlayer.setThumbImageView(imageView);
		videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
		videoPlayer.getTitleTextView().setText(title);
		videoPlayer.getBackButton().setVisibility(View.VISIBLE);
		orientationUtils = new OrientationUtils(this, videoPlayer);
		videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orientationUtils.resolveByClick();
			}
		});
		// Auto-rotation and orientation tracking are off, so landscape is entered only through the
		// fullscreen button, which calls resolveByClick.
		videoPlayer.setRotateViewAuto(false);
		orientationUtils.setEnable(false);
		videoPlayer.setIsTouchWiget(true);
		videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		startPlayback();
	}

	private void startPlayback() {
		// With a transition on Lollipop or later, entry is postponed while the transition name and
		// end listener are attached, then released; setSeekOnStart is applied only in the other
		// branch.
		if (useTransition && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			postponeEnterTransition();
			ViewCompat.setTransitionName(videoPlayer, "IMG_TRANSITION");
			setupSharedTransition();
			startPostponedEnterTransition();
		} else {
			videoPlayer.setSeekOnStart(seekPosition);
			videoPlayer.startPlayLogic();
		}
	}

	private void showDeleteDialog() {
		// Only index 1 deletes; it posts an intent carrying the url as "path" on the event bus and
		// closes the screen.
		ListMenuDialog dlg = new ListMenuDialog(self, new String[]{"要删除此视频吗？", "删除"}, true);
		dlg.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
			@Override
			public void onItemSelected(BaseAdapter baseAdapter, int index) {
				if (index == 1) {
					Intent intent = new Intent("PostDynamicActivity_INTENT_DELETE_SELECTED_DATA");
					intent.putExtra("path", url);
					eventBus.post(intent);
					finish();
				}
			}
		});
		dlg.showAtBottom();
	}

	@Override
	protected void initStatusBar() {
		// The default style makes the status bar translucent over layout_top with light icons; the
		// custom top style uses the base class behaviour.
		if (!changeTopFrameStyle) {
			StatusBarHelper.setTranslucentForView(this, 0, findViewById(R.id.layout_top));
			StatusBarHelper.setLightMode(this);
		} else {
			super.initStatusBar();
		}
	}

	@Override
	protected void bindViews(View view) {
		videoPlayer = (SampleVideo) findViewById(R.id.video_player);
		// Set before initVideoPlayer and initTopView, which both work on the player with this
		// style in place.
		videoPlayer.setChangeTopFrameStyle(changeTopFrameStyle);
		transpondLayout = (LinearLayout) findViewById(R.id.ll_transpond);
		initVideoPlayer();
		if (transpondLayout != null) {
			transpondLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// For fromAid -101 the click just returns RESULT_OK and closes, skipping the
					// size and duration checks.
					if (fromAid == -101) {
						setResult(Activity.RESULT_OK);
						finish();
					} else {
						if (UrlUtil.isLocalFile(url)) {
							String path = url.replace("file://", "");
							File videoFile = new File(path);
							if (videoFile.length() >= 50 * 1024 * 1024) {
								showSizeLimitDialog();
								return;
							}
						}
						// fileTime 301 shows the limit dialog, 300 opens the contact picker with
						// request code 100, which onActivityResult matches.
						if (fileTime > 60 * 5) {
							showDurationLimitDialog();
						} else {
							ActivityNavigator.openSelectContacts(MediaPlayerActivity.this, 1, null, 100);
						}
					}
				}
			});
			// The long-press options menu is attached only when haveTranspond is set and fromAid
			// is not -101.
			if (haveTranspond) {
				if (fromAid != -101) {
					videoPlayer.setFrameOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							showOptionsDialog();
							// Returning false leaves the long press unconsumed by this listener.
							return false;
						}
					});
				}
				transpondLayout.setVisibility(View.GONE);
			} else {
                transpondLayout.setVisibility(View.GONE);
            }
		}
		initTopView();
	}

	protected void initTopView() {
		// Replaces everything in the player's top container with the custom top view; button id 0
		// closes and id 1 asks to delete.
		if (changeTopFrameStyle) {
			CusVideoAndPicBrowserTopView cusVideoAndPicBrowserTopView = new CusVideoAndPicBrowserTopView(self);
			cusVideoAndPicBrowserTopView.setTopBtnOnClickListener(new CusVideoAndPicBrowserTopView.OnTopBtnClickListener() {
				@Override
				public void onButtonClick(int id) {
					if (id == 0) {
						finish();
					}
					if (id == 1) { //删除
						showDeleteDialog();
					}
				}
			});
			videoPlayer.getTopContainer().removeAllViews();
			videoPlayer.getTopContainer().addView(cusVideoAndPicBrowserTopView);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && data != null) {
			// Only the first selected contact receives the video, sent as file type 5 with the
			// url, thumbnail and duration.
			selectedFriends = (ArrayList<CloudContact>) data.getSerializableExtra("selected_friend");
			if (selectedFriends != null && selectedFriends.size() > 0) {
				if (!url.startsWith("/upload")) {
					url.startsWith("http://");
				}
				MediaResource res = new MediaResource();
				res.setFileType(5);
				res.setFilePath(url);
				res.setFileImagePath(imageUrl);
				res.setFileTime(fileTime);
				ImDbHelper.sendMediaResource(this, res, selectedFriends.get(0).getAccountId(), 0L);
				showToastById(R.string.transpond_success);
			}
		}
	}

	@Override
	public void onBackPressed() {
		//全屏时先返回正常状态
		if (orientationUtils.getScreenType() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			// In landscape the back press only clicks the fullscreen button to return to portrait
			// and is consumed.
			videoPlayer.getFullscreenButton().performClick();
			return;
		}
		//移除播放回调
		videoPlayer.setStandardVideoAllCallBack(null);
		// With a transition, super.onBackPressed lets the reverse shared-element transition run;
		// otherwise finish is posted to the handler with a zero delay and fade animations.
		if (useTransition && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			super.onBackPressed();
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
					overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
				}
			}, 0);
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void onDestroy() {
		super.onDestroy();
		// Runs only when the screen was opened with a nonzero position; the position is read
		// before release so it is still available, and is posted under "postion".
		if (seekPosition != 0) {
			seekPosition = videoPlayer.getCurrentPositionWhenPlaying();
			Intent intent = new Intent("INTENT_UPDATE_VIDEO_CURRENT_POSTION");
			intent.putExtra("postion", seekPosition);
			EventBus.getDefault().post(intent);
		}
		videoPlayer.release();
		if (orientationUtils != null) {
			orientationUtils.releaseListener();
		}

	}


	@Override
	protected void onPause() {
		super.onPause();
		// Playback pauses when the screen leaves the foreground; onResume does not restart it.
		videoPlayer.onVideoPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	public void showOptionsDialog() {
		ListMenuDialog dlg;
		if (haveTranspond) {
			dlg = new ListMenuDialog(this, SAVE_DELETE_OPTIONS);
		} else {
			dlg = new ListMenuDialog(this, SEND_OPTIONS);
		}
		dlg.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
			@Override
			public void onItemSelected(BaseAdapter baseAdapter, int index) {
				if (index == 0) { //保存视频
					if (haveTranspond) {
						// Server-relative "/upload" paths and http or https urls are downloaded to
						// a fresh path; any other url is treated as already local, so savePath
						// becomes the url and success is reported with obj 1.
						if (url.startsWith("/upload") || url.startsWith("http://") || url.startsWith("https://")) {
							savePath = createVideoFilePath();
							showWaiting();
							new Thread() {
								public void run() {
									try {
										// The handler reads a positive r as success and zero or
										// below as failure.
										int r = FileUtil.downloadFile(url, savePath);
										Message msg = new Message();
										msg.what = 10001;
										msg.obj = r;
										handler.sendMessage(msg);
									} catch (Exception e) {
									}
								}
							}.start();
						} else {
							savePath = url;
							Message msg = new Message();
							msg.what = 10001;
							msg.obj = 1;
							handler.sendMessage(msg);
						}
					}
				} else if (index == 1) {
					// The delete result carries resourceId and is both set as the activity result
					// and posted on the event bus before closing.
					Intent intent = new Intent("com.calnonia.action.ACTION_DELETE_IMG_GALLERY");
					intent.putExtra("id", resourceId);
					intent.putExtra("isDelete", true);
					setResult(Activity.RESULT_OK, intent);
					eventBus.post(intent);
					finish();
				}
			}
		});
		if (!dlg.isShowing()) {
			dlg.showAtBottom();
		}
	}

	/**
	 * Created on the main thread, so save results from the worker thread are shown there; on
	 * success a media scanner broadcast for savePath lets galleries pick the file up.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 10001) {
				dismissTipDelayed();
				if ((Integer) msg.obj > 0) {
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri localUri = Uri.fromFile(new File(savePath));
					intent.setData(localUri);
					sendBroadcast(intent);
					showToast("保存成功");
				} else {
					showToast("保存失败");
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void readIntentArgs(Bundle intent) {
		super.readIntentArgs(intent);
		// A null bundle leaves every field at its default.
		if (intent == null) {
			return;
		}
		changeTopFrameStyle = intent.getBoolean("CHANGE_TOP_CONTAINER_STYLE", false);
		useTransition = intent.getBoolean("TRANSITION", false);
		url = intent.getString("url");
		fileTime = intent.getLong("file_time");
		// A zero or missing position leaves seekPosition at 0, which also keeps onDestroy from
		// posting a position.
		if (intent.getLong("postion") != 0) {
			seekPosition = intent.getLong("postion");
		}
		if (UrlUtil.isLocalFile(url)) {
			cacheEnabled = false;
		}
		// An empty url calls finish, but the remaining extras are still read.
		if (TextUtils.isEmpty(url)) {
			finish();
		}
		imageUrl = intent.getString("img_url");
		title = intent.getString("title");
		// fromAid and resourceId default to -1 when absent.
		fromAid = intent.getLong("fromAid", -1);
		resourceId = intent.getLong("id", -1);
		haveTranspond = intent.getBoolean("isHaveTranspond", false);
		mediaList = (ArrayList<MediaResource>) intent.getSerializable("mediaList");
		// The list is replaced by the result of resolveFilePaths.
		mediaList = (ArrayList<MediaResource>) MediaPathResolver.resolveFilePaths(mediaList);
		isSilence = intent.getBoolean("IS_SILENCE", false);
	}

	/**
	 * One-button notice shown when a local video is 52,428,800 bytes or larger.
	 */
	public void showSizeLimitDialog() {
		new EditDialog.DialogBuilder(self)
				.setHideCancelButton(true)
				.setMessage("视频超过50M不可发送").setOkButton("确认", new EditDialog.DialogBuilder.OnButtonClickListener() {
			@Override
			public void onClick(DialogInterface dlgInterface, View view) {
				dlgInterface.dismiss();
			}
		})
				.create().show();
	}

	/**
	 * One-button notice shown when fileTime exceeds 300.
	 */
	public void showDurationLimitDialog() {
		new EditDialog.DialogBuilder(self)
				.setHideCancelButton(true)
				.setMessage("视频超过5分钟不可发送")
				.setOkButton("确认", new EditDialog.DialogBuilder.OnButtonClickListener() {
					@Override
					public void onClick(DialogInterface dlgInterface, View view) {
						dlgInterface.dismiss();
					}
				})
				.create().show();
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.activity_play;
	}
}
