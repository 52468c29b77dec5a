/*
 * Plays one video in a VideoView, taking the source and window theme from the launching Intent.
 * onCreate runs a fixed sequence of steps: apply the theme, run the extra-intent hook, find the
 * progress bar, read the source, build the VideoView, attach its listeners, then start playback.
 * Subclasses can override any step, but the videoView field is only set from prepareVideoView's
 * return value, and the later steps read that field. On a playback error, a dialog opens whose
 * button closes the activity. When the player is prepared, the loading bar is hidden.
 */
package com.calnonia.core.widget.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.calnonia.util.ImageUrlUtil;

import app.res.IdRes;
import app.res.LayoutIds;

/**
 * @description 定义播放视频的活动的基类
 */
public class BaseVideoActivity extends BaseActivity {
	/** 视频播放控件 */
	protected VideoView videoView;
	/** 载入进度条 */
	protected ProgressBar progressBar;
	/** 视频资源位置 */
	protected String videoSrc;

	/** 载入进度条 */
	protected void initProgressBar() {
		progressBar = (ProgressBar) findViewById(IdRes.video_progress_bar);
	}

	/** 读入视频播放地址 */
	protected void readVideoSource(Intent intent) {
		// Any exception while reading the extra is ignored, so videoSrc keeps its earlier value,
		// which is null on the first call.
		try {
			/* 读入视频播放地址 */
			videoSrc = intent.getStringExtra("Key_video_src");
		} catch (Exception e) {
		}
	}

	/** 开始播放 */
	protected void startPlayback() {
		// This runs from onCreate after setPlayerListeners, so the error and prepared callbacks
		// are attached before playback is requested.
		videoView.start();
		videoView.requestFocus();
	}

	/** 初始化视频控件, 设置视频源, 控制面板等 */
	protected VideoView prepareVideoView() {
		if (ImageUrlUtil.isLocalPath(videoSrc) && videoSrc.startsWith("file://") == false)
			videoSrc = "file://" + videoSrc;
		else if (ImageUrlUtil.isLocalPath(videoSrc) == false)
			videoSrc = ImageUrlUtil.getFullUrl(videoSrc);
		/* 得到视频地址 */
		Uri videoURI = Uri.parse(videoSrc);
		// This local variable shadows the field. The view only reaches the field through the
		// caller's assignment in onCreate.
		VideoView videoView = (VideoView) findViewById(IdRes.video_view);
		/* 映射MediaController */
		MediaController mc = new MediaController(this);
		videoView.setMediaController(mc);
		videoView.setVideoURI(videoURI);
		return videoView;
	}

	/** 设置视频播放窗事件处理 */
	protected void setPlayerListeners() {
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Action 99 gives the dialog a button that finishes the activity. Returning true
				// marks the error as handled, so VideoView shows no error dialog of its own.
				showMessageDialog("提示信息", "抱歉！播放视频时遇到错误...", 99);
				return true;
			}
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The bar is hidden only if it was found and is currently shown.
				if (progressBar != null && progressBar.isShown()) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
	}

	/** 根据用户意图设置播放窗口的主题（是否全屏显示） */
	protected void applyTheme(Intent intent) {
		/* 是否全屏显示视频 */
		int theme = intent.getIntExtra("Key_theme", android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		// If the launching Intent has no Key_theme extra, the black full-screen no-title theme is
		// used.
		setTheme(theme);
	}

	/** 根据用户意图完成其他任务 */
	protected void onExtraIntent(Intent intent) {
	}

	/** 在错误或异常时提示 */
	protected void showMessageDialog(String title, String message, int action) {
		AlertDialog.Builder builder;
		Dialog dialog;
		builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		// Action 0 gives a button that only dismisses the dialog, and 99 gives one that finishes
		// the activity. Any other value gives no button at all, and the two calls below stop
		// back-press and outside-touch cancelling.
		if (action == 0)
			builder.setPositiveButton("确定", null);
		else if (action == 99)
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			});
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected void bindViews(View view) {
	}

	@Override
	protected int getLayoutId2() {
		return LayoutIds.default_video_view_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		/* 按用户需求设置窗口的风格 */
		applyTheme(intent);
		onExtraIntent(intent);
		/* 载入进度条 */
		initProgressBar();
		readVideoSource(intent);
		// The field must be assigned here, because setPlayerListeners and startPlayback both read
		// videoView rather than the returned value.
		videoView = prepareVideoView();
		setPlayerListeners();
		startPlayback();
	}
}
