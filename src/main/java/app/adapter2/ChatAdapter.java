/*
 * Shows a chat message list and handles taps on its rows. An ImItemRenderer subclass, used as the
 * presenter, builds each row and picks its type, while this adapter holds the messages. Tapping an
 * image opens a preview, a video opens a player, and a voice message plays through one
 * VoiceRecorder that is created on first use. Before playing, downloadAudioThen either runs the
 * play step at once or downloads the file on a worker thread and then calls playVoiceWithMode
 * again with the local path. The inherited group id records which message is playing, and
 * resetAudio clears it when playback completes.
 */
package app.adapter2;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.adapter.BaseViewHodler;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.ImItemRenderer;
import com.calnonia.plugin.im.BaseChatAdapter;
import com.calnonia.plugin.im.ChatListPresenter;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.IMPictureParentLayout;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.FileUtil;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.StringUtil;

import app.chat.ImagePreviewHelper;
import app.config.ServerUrls;
import com.calnonia.util.ToastUtil;
import app.voice.VoiceRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends BaseChatAdapter implements ChatListPresenter.ChatItemListener {

	/**
	 * The adapter's own copy of the messages. setMessages replaces its contents, so later edits to
	 * the caller's list do not reach the rows.
	 */
	private ArrayList<IM> list = new ArrayList<IM>();
	private Activity activity;
	protected VoiceRecorder audioPlayer;
	public ChatAdapter(Activity activity) {
		super(activity);
		this.activity = activity;
		// Registers this adapter as the item listener of the inherited presenter, so the presenter
		// can call shouldSkipClick, onItemClick2 and onItemLongClick2.
		presenter.setListener(this);
	}

	@Override
	public ChatListPresenter createPresenter(Activity act) {
		return new ChatRowAdapter(act);
	}


	/**
	 * If voicepath names an existing file, then runs at once on the caller's thread. Otherwise the
	 * message's remote file is downloaded, and on success needdown is posted to the UI thread.
	 */
	protected void downloadAudioThen(final IM im, final int pos,
									 String voicepath, Runnable then, Runnable needdown) {
		if (StringUtil.isNotEmpty(voicepath)) {
			File file = new File(voicepath);
			if (file != null && file.exists()) {
				if(then != null){
					then.run();
				}
				return;
			}
		}
		// With no remote path there is nothing to download, so a toast is shown and neither
		// callback runs.
		if (TextUtils.isEmpty(im.getFilePath())) {
			Toast.makeText(activity, "获取语音文件失败", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String downurl = im.getFilePath();
					final String localPath = ImDbHelper.getVoiceFilePath(im, false);
					// A result above zero counts as success. The message keeps its remote path and
					// records the local copy as its temp path, which later taps pass in as
					// voicepath.
					if (FileUtil.downloadFile(
							ImageUrlUtil.getFullUrl(downurl), localPath) > 0) {
						im.setFilePath(downurl);
						im.setTempFilePath(localPath);
						if (activity.isFinishing()) {
							return;
						}
						if (needdown != null) {
							activity.runOnUiThread(needdown);
						}
					} else {
						ToastUtil.showToast(activity, "下载失败",
								Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		IM im = list.get(position);
		return presenter.getLayoutIndex(im);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IM im = list.get(position);

		return presenter.getItemView(position, convertView, parent, im, im, null);
	}

	protected void playVoice(IM im, int position, String voicepath){
		playVoiceWithMode(im, position, voicepath, VoiceRecorder.MUSIC_STREAM);
	}

	protected void playVoiceWithMode(final IM im, final int pos, final String voicepath, final int streamType) {
		// Without storage permission the request is made and the tap ends here. Nothing retries,
		// so the user must tap again after granting.
		if (!((BaseActivity) activity).hasPermission(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE)) {
			((BaseActivity) activity).requestPermissions(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
			return;
		}
		if (audioPlayer == null) {
			audioPlayer = new VoiceRecorder(activity);
			audioPlayer.setRecordCallback(new VoiceRecorder.RecordCallbackAdapter() {
				@Override
				public void onPlayComplete() {
					ChatAdapter.this.resetAudio();
				}
			});
		}

		downloadAudioThen(im, pos, voicepath, new Runnable() {
			@Override
			public void run() {
				// The group id holds the imId of the playing message, or -1. Tapping the playing
				// message stops it and sets -1. Tapping another message stops the current one and
				// starts the new one. When isLoaded() is false, playback starts and
				// setEditable(true) is also called.
				if(isLoaded()){
					if(getGroupId() == im.getImId()){
						//停止播放
						audioPlayer.stopPlayback();
						setGroupId(-1);
						setEditable(false);
					}else{
						//停止播放
						audioPlayer.stopPlayback();
						setGroupId(im.getImId());
						audioPlayer.startPlayback(voicepath,streamType);
					}
				}else{
					setEditable(true);
					audioPlayer.startPlayback(voicepath,streamType);
					setGroupId(im.getImId());
				}
				ChatAdapter.this.notifyDataSetChanged();
			}
		}, new Runnable() {
			@Override
			public void run() {
				String filePath = im.getTempFilePath();
				// Calls playVoiceWithMode again with the downloaded path. The file now exists, so
				// the play step runs.
				playVoiceWithMode(im, pos, filePath, streamType);
			}
		});
	}

	public void pauseAudio(){
		try {
			if (audioPlayer != null) {
				audioPlayer.releasePlayer();
			}
		}catch (Exception e){

		}
	}

	/**
	 * Does nothing while recording. Otherwise it stops playback and recording, sets the group id
	 * to -1 and redraws. It also runs as the play-complete callback.
	 */
	public void resetAudio(){
		try {
			if (audioPlayer != null) {
				if (!audioPlayer.isRecording()) {
					audioPlayer.stopPlayback();
					audioPlayer.stopRecording();
					setGroupId(-1);
					setEditable(false);
					notifyDataSetChanged();
				}
			}
		}catch (Exception e){

		}
	}

	@Override
	public boolean shouldSkipClick(IM im) {
		return false;
	}

	@Override
	public boolean onItemLongClick2(View view, IM im, int pos) {
		return false;
	}

	@Override
	public void onItemClick2(View view, IM im, int pos) {

		int type = im.getFileType();
		String url = im.getFilePath();
		String localfile = im.getTempFilePath();
		// 1, 2: picture; 3: voice; 4, 5: video
		if ((type == 1 || type == 2)
				&& StringUtil.isNotEmpty(url)) {

			IMPictureParentLayout layout = (IMPictureParentLayout) view
					.findViewById(R.id.chat_pic);
			View galleryView = null;
			if (layout == null) {
				galleryView = null;
			} else {
				galleryView = layout.getImPictureView();
			}
			View from = view.findViewById(R.id.gif_frame);
			// The preview is anchored on the picture view inside chat_pic when that layout exists,
			// otherwise on the gif_frame view.
			ImagePreviewHelper.showImageMessage(activity, im, galleryView == null ? from : galleryView, 0, RecyclerViewUtil.getScreenHeight(activity));

		} else if (type == 3) {
			playVoice(im, pos, localfile);
		} else if (type == 5
				|| type == 4) {
			try {
				// The video path is joined with the configured domain and the thumbnail is
				// expanded to a full URL. Any exception while opening the player shows a toast.
				ActivityNavigator.playVideo(activity, ImageUrlUtil.joinUrl(url, ServerUrls.domainUrl),
						ImageUrlUtil.getFullUrl(im.getFileImagePath()),"");
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(activity, "手机上没有找到可响应的程序",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	public synchronized void setMessages(List<IM> messages){
		list.clear();
		list.addAll(messages);
		notifyDataSetChanged();
	}

	/**
	 * A renderer whose top line, send error, normal content, footer and reaction-area hooks bind
	 * nothing, and which hides the voice red point.
	 */
	private class ChatRowAdapter extends ImItemRenderer {

		public ChatRowAdapter(Activity act) {
			super(act);
		}

		@Override
		protected void bindTopLine(BaseViewHodler holder) {

		}

		@Override
		protected void bindVoiceRedPoint(View voiceView,
										 BaseViewHodler holder, IM im) {
			if (voiceView != null) {
				voiceView.setVisibility(View.GONE);
			}
		}

		@Override
		protected void bindSendError(BaseViewHodler holder, IM im) {

		}

		@Override
		protected void bindNormalContent(BaseViewHodler holder, IM im) {

		}

		@Override
		protected void bindFooter(BaseViewHodler holder, IM im) {

		}


		@Override
		protected void bindReactionArea(BaseViewHodler holder, IM im) {
		}
	}
}
