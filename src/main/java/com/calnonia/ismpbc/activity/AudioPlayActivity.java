/*
 * Previews a recorded audio file. It decodes the file on a background thread into a SoundFile,
 * shows its waveform, and plays it through PcmAudioPlayer while a handler moves a playback marker
 * every 10 ms. The path, item id, type and map flag come from the intent. The screen offers play
 * or pause, crop, save to the publish screen, and delete. Every exit passes through finish, which
 * always reports RESULT_OK with an empty intent.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.audio.crop.soundfile.SoundFile;
import com.audio.play.AudioWaveformView;
import com.calnonia.core.controller.ActivityStack;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.FileUtil;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.io.File;

public class AudioPlayActivity extends BaseActivity implements OnClickListener {
    private String audioPath;
    private long itemId;
    private int itemType;
    private boolean isMapItem;

    private PcmAudioPlayer player;
    private AudioWaveformView waveformView;
    private Topbar topbar;
    private ImageView playButton;
    private LinearLayout saveLayout;
    private LinearLayout shearLayout;
    private LinearLayout deleteLayout;
    private TextView endTimeText;
    private TextView playText;
    private float density;			// 屏幕密度（0.75  1  1.5  2）

    private File audioFile;
    private SoundFile soundFile;
    private Thread decodeThread;
    /**
     * Playback window in milliseconds; updatePlaybackProgress stops playback once the position
     * reaches endPosition.
     */
    private int startPosition;
    private int endPosition;
    private boolean loading;
    /**
     * Flipped by each play tap and cleared by the completion listener or the end check.
     */
    private boolean isPlaying;
    /**
     * Cleared on completion. startPlayback reads its own parameter of the same name, not this
     * field.
     */
    private long playbackPosition;

    /**
     * Runs on the UI thread after a successful decode. It hands the waveform view the sound file
     * and display density and sets the finished-playback state, 1 (0 is used while playing).
     */
    private void applyWaveformSettings() {
        waveformView.setSoundFile(soundFile);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);// 度量值
        density = metrics.density;
        waveformView.setDensity(density);
        waveformView.setPlayFinish(1);
    }

    private void configureWaveform() {
        waveformView.setLine_offset(42);
        // Decoding starts only when the intent supplied a path.
        if (!TextUtils.isEmpty(audioPath)) {
            loadSoundFile();
        }
    }

    private void setListeners() {
        playButton.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        shearLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {}
            @Override
            public void onLeftClick(View v) { finish();
            }
            @Override
            public void onCenterClick(View v) {}
        });
    }

    /**
     * Decoding runs off the main thread. player stays null until decoding succeeds, so play taps
     * are ignored before then. A null result or an exception leaves the waveform hidden.
     */
    private void loadSoundFile() {
        audioFile = new File(audioPath);

        loading = true;
        decodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    soundFile = SoundFile.create(audioFile.getAbsolutePath(), null);
                    if (soundFile == null) {
                        return;
                    }
                    player = new PcmAudioPlayer(soundFile);
                } catch (final Exception e) {
                    e.printStackTrace();
                    return;
                }
                if (loading) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            applyWaveformSettings();
                            waveformView.setVisibility(View.VISIBLE);
                        }
                    };
                    // View changes are posted back to the UI thread because this code runs on
                    // decodeThread.
                    self.runOnUiThread(runnable);
                }
            }
        });
        decodeThread.start();
    }

    private void clipAudio(String filePath) {
        if (TextUtils.isEmpty(filePath)) return;
        ActivityNavigator.openAudioCrop(self, itemId, itemType, filePath, false, isMapItem, 2);
    }

    /**
     * Any current playback and its progress messages are stopped first. The pixel offset is then
     * turned into a start time and the end comes from the view: startPlayback(0) always plays from
     * the start to getEndMillisecs.
     */
    private synchronized void startPlayback(int playbackPosition) {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
            progressHandler.removeMessages(100);
        }

        startPosition = waveformView.pixelsToMillisecs(playbackPosition);
        endPosition = waveformView.getEndMillisecs();

        player.setCompletionListener(new PcmAudioPlayer.CompletionListener() {

            @Override
            public void onCompletion() {
                isPlaying = false;
                waveformView.setPlayback(-1);
                updatePlaybackProgress();
                progressHandler.removeMessages(100);
                playButton.setImageResource(R.drawable.ic_media_play);
                playText.setText("试听");
                AudioPlayActivity.this.playbackPosition = 0;
            }
        });
        // 设置开始播放位置
        player.seekTo(startPosition);
        player.play();
        // First progress message; progressHandler reposts itself from here while the player is
        // playing.
        Message msg = new Message();
        msg.what = 100;
        progressHandler.sendMessage(msg);
    }

    private void updatePlaybackProgress() {
        // Despite its name, this value is milliseconds. It is converted to pixels to place the
        // marker.
        int seconds = player.getPosition(); // in milliseconds
        int pixels = waveformView.millisecsToPixels(seconds); // to pixels
        waveformView.setPlayback(pixels);
        // At or past the end time, playback is paused, the icon and text go back to the play
        // state, and further progress updates are cancelled.
        if (seconds >= endPosition) {
            isPlaying = false;
            waveformView.setPlayFinish(1);
            progressHandler.removeMessages(100);
            playButton.setImageResource(R.drawable.ic_media_play);
            playText.setText("试听");
            if (player != null && player.isPlaying()) {
                player.pause();
                progressHandler.removeMessages(100);
            }
        } else {
            waveformView.setPlayFinish(0);
        }
        // 强制刷新
        waveformView.invalidate();
    }

    /**
     * Self-rescheduling loop: each message updates the marker and posts the next one 10 ms later.
     * The loop ends on its own once the player is no longer playing.
     */
    android.os.Handler progressHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (player != null && player.isPlaying()) {
                updatePlaybackProgress();
                progressHandler.sendMessageDelayed(new Message(), 10);
            }
        }
    };

    @Override
    protected void bindViews(View view) {
        topbar = (Topbar) findViewById(R.id.topbar);
        waveformView = (AudioWaveformView) findViewById(R.id.waveview);

        playButton = (ImageView) findViewById(R.id.play);
        endTimeText = (TextView) findViewById(R.id.endTimeTxt);

        playText = (TextView) findViewById(R.id.playTxt);
        saveLayout = (LinearLayout) findViewById(R.id.saveLl);
        shearLayout = (LinearLayout) findViewById(R.id.shearLl);
        deleteLayout = (LinearLayout) findViewById(R.id.deleteLl);

        topbar.setTitle("试听");
        topbar.setButtonsVisible(true, false, false);

        configureWaveform();
        setListeners();

        // The end-time label comes from the file's duration metadata and is set only when that
        // value is present.
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        retr.setDataSource(audioPath);
        String durationStr = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (!TextUtils.isEmpty(durationStr)) {
            long duration = Long.parseLong(durationStr);
            endTimeText.setText(CommonUtil.formatTime(duration).toString());
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_audio_play;
    }

    @Override
    protected void readIntentArgs(Bundle intentBundle) {
        super.readIntentArgs(intentBundle);
        if (intentBundle == null)
            return;
        audioPath = intentBundle.getString("path");
        itemId = intentBundle.getLong("id");
        itemType = intentBundle.getInt("type");
        isMapItem = intentBundle.getBoolean("isMap");
    }

    /**
     * The recording screen treats this result as request 1000 and resets itself, so leaving by any
     * path discards that screen's take.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play:
                if (player == null) return;
                // Each play tap restarts from position 0 rather than resuming where the pause left
                // off.
                isPlaying = !isPlaying;
                if (isPlaying) {
                    startPlayback(0);
                    playButton.setImageResource(R.drawable.ic_media_pause);
                    playText.setText("暂停");
                } else {
                    player.pause();
                    playButton.setImageResource(R.drawable.ic_media_play);
                    playText.setText("试听");
                    progressHandler.removeMessages(100);
                }
                break;
            case R.id.shearLl:
                clipAudio(audioPath);

                break;
            case R.id.saveLl:
                if (TextUtils.isEmpty(audioPath)) return;
                // The recording screen is found by class name and closed, so the publish screen
                // (request code 0) opens in its place.
                Activity activity = ActivityStack.getInstance().findActivity("com.calnonia.ismpbc.activity.AudioActivity");
                if (null != activity) {
                    activity.finish();
                }
                ActivityNavigator.openPostPublishEdit(self, itemId, itemType, 2, "", audioPath, "", isMapItem, 0);
                finish();
                break;
            case R.id.deleteLl:
                // Deletes the file, then closes with RESULT_OK like every other exit.
                FileUtil.deleteFile(audioPath);
                finish();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            // Stops only a player that is playing or paused, then releases it and drops the
            // reference.
            if (player.isPlaying() || player.isPaused()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pauses before the base class handles the pause, so audio does not keep playing in the
        // background.
        if (player != null && (player.isPlaying() || player.isPaused())) {
            player.pause();
        }
        super.onPause();
    }

}
