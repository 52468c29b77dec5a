/*
 * Records microphone audio to an MP3 file while drawing a live waveform. It counts elapsed time in
 * 10 ms ticks and passes the finished file on to the playback, crop or publish screens. The first
 * tap on the record area starts recording through onStartRecord, later taps toggle pause through
 * onPauseRecord, and stopRecord runs before any other screen is opened with the file path. A
 * single-thread scheduled executor posts tick messages to timerHandler on the main thread, which
 * adds 10 ms per tick while isTiming is true. At 600000 ms it ends the take and opens the publish
 * screen. The activity also starts and binds PlayService, mirrors the music stream volume in a
 * seek bar and registers a media button receiver, and onDestroy releases each of these.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import compat.ColorUtil;
import app.task2.NamedThreadFactory;
import com.calnonia.util.FileHelper;
import recordAdapter.MediaButtonReceiver;
import recordAdapter.PlayServiceHolder;
import visualizer.AudioVisualizer;

import com.audio.play.Music;
import com.audio.play.PlayService;
import com.czt.mp3recorder.Mp3Recorder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.ActiveGZ;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.util.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AudioActivity extends BaseActivity implements OnClickListener {

    /**
     * Every new take is written to this one fixed path, so a new recording replaces the previous
     * file.
     */
    private String audioPath = StoragePaths.EXTERNAL_DIR + "/save/audio.mp3";
    /**
     * Empty means nothing is recorded: play, save, crop and the back dialog all check for it.
     * deleteLocalRecord and reset set it back to empty.
     */
    private String filePath = "";
    private Mp3Recorder recorder;
    private long itemId;
    private int itemType;
    /**
     * True only after start2 returned without an exception and before stopRecord. onPauseRecord
     * and onPause do nothing while it is false.
     */
    private boolean isRecorded = false;
    private boolean isPause = false;
    /**
     * Read on the executor thread at each tick. While it is false, ticks post nothing, so the
     * shown time freezes without stopping the executor.
     */
    private boolean isTiming = true;
    /**
     * Decides whether a tap on the record area starts a take or toggles pause; reset clears it.
     */
    private boolean isStart = false;
    /**
     * Elapsed time shown to the user. It is the tick count times 10, changed only on the main
     * thread, not measured wall-clock time.
     */
    private long timerMillis = 0;
    /**
     * Created once by startTimingTask and kept through pauses and resets; only onDestroy shuts it
     * down and clears it.
     */
    private ScheduledExecutorService sExecutor;
    private boolean isMap;

    private Topbar topbar;
    private ImageView recordImg;
    private TextView recordTxt;
    private LinearLayout recordLayout;
    private LinearLayout menuLayout;
    private ImageView playImg;
    private TextView playText;
    private LinearLayout playLayout;
    private LinearLayout resetLayout;
    private LinearLayout shearLayout;
    private LinearLayout saveLayout;
    private SeekBar volumeSeekBar;
    private GLSurfaceView glSurfaceView;
    private AudioVisualizer visualizer;
    private CountdownView countdownView;

    private ComponentName mComponentName;
    private AudioManager mAudioManager;
    private PlayServiceConnection connection;

    /**
     * Ends the take. isTiming is cleared first so no more time is counted. If the recorder still
     * reports recording, it is unpaused and then stopped. isRecorded is cleared so later pause
     * toggles are ignored.
     */
    private void stopRecord() {
        isTiming = false;
        if (recorder != null && recorder.isRecording()) {
            recorder.setPaused(false);
            recorder.stop();
        }
        isRecorded = false;
    }

    private void startTimingTask() {
        // A second start after reset reuses the executor that is already running instead of
        // scheduling another one.
        if (sExecutor != null) {
            return;
        }

        // Runs on the pool thread and touches no views; it only posts message 0 so the count and
        // display happen on the main thread.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (isTiming) {
                    Message message = new Message();
                    message.what = 0;
                    timerHandler.sendMessage(message);
                }
            }
        };

        // One daemon thread, so ticks run one after another and never keep the process alive.
        ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1,
                new NamedThreadFactory.ThreadFactoryBuilder()
                        .setNamePattern("audio-pool-%d").setDaemon(true).build());

        sExecutor = scheduledThreadPoolExecutor;

        synchronized (sExecutor) {
            // Starts at once and repeats every 10 ms. Each tick becomes exactly +10 ms in
            // timerHandler.
            sExecutor.scheduleAtFixedRate(timerTask, 0, 10, TimeUnit.MILLISECONDS);
        }
    }

    private Handler timerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                timerMillis += 10;
                countdownView.updateShow(timerMillis);
                // Exact equality holds because the value only moves from 0 in steps of 10: 600000
                // ms is 60000 ticks. The take is stopped, the publish screen opens with request
                // code 0, and this screen closes.
                if (timerMillis == 600000) {
                    stopRecord();
                    ActivityNavigator.openPostPublishEdit(self, itemId, itemType, 2, "", filePath, "", isMap, 0);
                    finish();
                }
            }
            return false;
        }
    });

    /**
     * Prepares the save directory, creates a recorder for audioPath, then starts the ticker and
     * the recorder. If the directory cannot be created, it returns without creating a recorder.
     */
    private void onStartRecord() {
        isStart = true;
        filePath = StoragePaths.EXTERNAL_DIR + "/save/";
        File destDir = new File(filePath);
        if (!destDir.exists()) {
            if (!destDir.mkdirs()) {
                return;
            }
        }
        filePath = audioPath;
        recorder = new Mp3Recorder(new File(filePath));

        // When the recorder sends message 22 to this handler, the take is discarded through
        // deleteLocalRecord.
        recorder.setHandler(new android.os.Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 22) {
                    deleteLocalRecord();
                }
            }
        });

        boolean failure =false;
        try {
            // isTiming is set before start2 so counting begins at once. On IOException, counting
            // is switched off, the file is deleted and isRecorded stays false.
            isTiming = true;
            startTimingTask();
            recorder.start2(visualizer);
        } catch (IOException e) {
            e.printStackTrace();
            failure = true;
        }

        if (failure) {
            isTiming = false;
            deleteLocalRecord();
            return;
        }

        // Reached only when start2 did not throw.
        isRecorded = true;
        recordTxt.setText("正在录音");
    }

    /**
     * Keeps the screen on, builds the waveform visualizer on the GL surface and wires the views.
     * initVolume runs before setListeners because the seek bar listener and the volume receiver
     * use mAudioManager.
     */
    @Override
    protected void bindViews(View view) {
        //屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        topbar = (Topbar) findViewById(R.id.topbar);
        glSurfaceView = (GLSurfaceView) findViewById(R.id.glsurfaceView);
        visualizer = new AudioVisualizer(glSurfaceView, ColorUtil.getColor(self, R.color.background), 44100, 1, 16);
        visualizer.configure(120);

        recordLayout = (LinearLayout) findViewById(R.id.recordLl);
        recordImg = (ImageView) findViewById(R.id.recordImg);
        recordTxt = (TextView) findViewById(R.id.recordTxt);
        menuLayout = (LinearLayout) findViewById(R.id.menuLl);
        playLayout = (LinearLayout) findViewById(R.id.playLl);
        resetLayout = (LinearLayout) findViewById(R.id.resetLl);
        shearLayout = (LinearLayout) findViewById(R.id.shearLl);
        saveLayout = (LinearLayout) findViewById(R.id.saveLl);
        playText = (TextView) findViewById(R.id.playText);
        playImg = (ImageView) findViewById(R.id.playImg);
        volumeSeekBar = (SeekBar) findViewById(R.id.sb_volume);
        countdownView = (CountdownView) findViewById(R.id.countdownView);

        initVolume();
        setListeners();
        topbar.setTitle("录音");
        topbar.setButtonsVisible(true, false, false);
        registerMediaButton();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_audio;
    }

    /**
     * With no bundle, id and type stay 0 and isMap stays false.
     */
    @Override
    protected void readIntentArgs(Bundle intentBundle) {
        super.readIntentArgs(intentBundle);
        if (intentBundle == null)
            return;
        itemId = intentBundle.getLong("id");
        itemType = intentBundle.getInt("type");
        isMap = intentBundle.getBoolean("isMap");
    }

    /**
     * Results that are not OK or carry no data are ignored. AudioPlayActivity always finishes with
     * RESULT_OK and a non-null intent, so returning from it (request 1000) always resets this
     * screen and deletes the file. Request 1001 comes from the publish screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1000: {
                reset();
                break;
            }
            case 1001: {
                // Forwards the publish result, plus this screen's item type, to this activity's
                // caller, then closes.
                AldeRioPostInfo info = (AldeRioPostInfo) data.getSerializableExtra("postInfo");
                ActiveGZ activeGZ = (ActiveGZ) data.getSerializableExtra("active");
                Intent intent = new Intent();
                intent.putExtra("postInfo", info);
                intent.putExtra("active", activeGZ);
                intent.putExtra("type", itemType);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Asks for confirmation only when time has been counted and a file path exists. Confirming
     * deletes the file before finishing; otherwise the screen closes at once.
     */
    @Override
    public void onBackPressed() {
        if (timerMillis > 0 && !TextUtils.isEmpty(filePath)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.hint)
                    .setMessage(R.string.record_audio_exit_dialog_message)
                    .setNegativeButton(R.string.record_camera_cancel_dialog_no, null)
                    .setPositiveButton(R.string.record_camera_cancel_dialog_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            FileHelper.delete(filePath);
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
        } else {
            finish();
        }
    }

    /**
     * On the record area, the first tap starts. Later taps toggle pause while under 600010 ms and
     * stop the take otherwise: at 300000 ms one tap pauses and the next resumes.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.recordLl:
                if (!isStart) {
                    onStartRecord();
                } else {
                    if (timerMillis < 600010) {
                        onPauseRecord();
                    } else {
                        stopRecord();
                    }
                }

                break;
            // Play, save and crop each stop recording before handing filePath to another screen.
            // Requests 1000 and 1001 come back to onActivityResult; crop's code 2 falls to its
            // default branch.
            case R.id.playLl:
                if (TextUtils.isEmpty(filePath)) {
                    return;
                }
                stopRecord();
                ActivityNavigator.openAudioPlay(self, itemId, itemType, filePath, isMap, 1000);
                break;
            case R.id.saveLl:
                if (TextUtils.isEmpty(filePath)) {
                    return;
                }
                stopRecord();
                ActivityNavigator.openPostPublishEdit(self, itemId, itemType, 2, "", filePath, "", isMap, 1001);
                break;
            case R.id.resetLl:
                stopRecord();
                reset();
                break;
            case R.id.shearLl:
                clipAudio(filePath);
                break;
        }
    }

    private void clipAudio(String filePath) {
        if (TextUtils.isEmpty(filePath)) return;
        stopRecord();
        ActivityNavigator.openAudioCrop(self, itemId, itemType, filePath, false, isMap, 2);
    }

    /**
     * Deletes any recorded file and returns the counter, icons, texts and menu to their starting
     * state. The executor keeps running, but stopRecord has already cleared isTiming.
     */
    private void reset() {
        if (!TextUtils.isEmpty(filePath)) {
            FileHelper.delete(filePath);
        }
        filePath = "";
        timerMillis = 0;
        isStart = false;
        menuLayout.setVisibility(View.GONE);
        countdownView.allShowZero();
        recordImg.setImageDrawable(ColorUtil.getDrawable(self, R.drawable.ic_record_start));
        playText.setText("");
        recordTxt.setText("开始录音");
    }

    /** 删除本地录音文件 */
    private void deleteLocalRecord() {
        // Clearing filePath makes play, save and crop treat the take as absent. isStart and the UI
        // are left unchanged here.
        FileHelper.delete(filePath);
        filePath = "";
        if (recorder != null && recorder.isRecording()) {
            recorder.stop();
        }
    }

    /**
     * Toggles between paused and recording based on recorder.isPaused(). isTiming follows the toggle, so
     * the shown time stops while paused. The menu is visible only while paused.
     */
    private void onPauseRecord() {
        // Returns early when nothing is recording, which also covers a recorder that was never
        // created.
        if (!isRecorded) return;
        if (recorder.isPaused()) {
            isTiming = true;
            recorder.setPaused(false);
            recordTxt.setText("正在录音");
            menuLayout.setVisibility(View.GONE);
            recordImg.setImageDrawable(ColorUtil.getDrawable(self, R.drawable.ic_record_start));
        } else {
            isTiming = false;
            recorder.setPaused(true);
            recordImg.setImageDrawable(ColorUtil.getDrawable(self, R.drawable.ic_record_pause));
            menuLayout.setVisibility(View.VISIBLE);
            recordTxt.setText("录音已暂停");
        }
    }

    /**
     * Releases the recorder, the executor, pending ticks, the volume receiver, the media button
     * registration and the play service before the base teardown.
     */
    @Override
    protected void onDestroy() {
        if (recorder != null) {
            recorder.stop();
        }

        if (sExecutor != null) {
            // Shutdown and clearing happen under the executor's own lock, the same one used when
            // scheduling.
            synchronized (sExecutor) {
                if (!sExecutor.isShutdown()) {
                    sExecutor.shutdown();
                    sExecutor = null;
                }
            }
        }

        if (timerHandler != null) {
            // Drops queued ticks so none reach the views after the screen is gone.
            timerHandler.removeMessages(0);
        }

        if (volumeReceiver != null) {
            unregisterReceiver(volumeReceiver);
        }

        if (mComponentName != null) {
            mAudioManager.unregisterMediaButtonEventReceiver(mComponentName);
        }

        PlayService service = PlayServiceHolder.getPlayService();
        if (service != null) {
            if (connection != null) {
                unbindService(connection);
            }
            service.setPlayListener(null);
            service.release();
        }

        super.onDestroy();
    }

    /**
     * Keeps the seek bar in step with volume changes made elsewhere, such as the hardware keys.
     */
    private BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //　获取音量
            volumeSeekBar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    };

    /**
     * Forcing setPaused(false) first makes the following toggle in onPauseRecord always take its
     * pause branch. Leaving the screen therefore pauses the take and shows the menu, and never
     * resumes it.
     */
    @Override
    public void onPause() {
        super.onPause();
        glSurfaceView.onPause();
        if (isRecorded) {
            recorder.setPaused(false);
            onPauseRecord();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 动态注册
        IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(volumeReceiver, filter);
        glSurfaceView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, starting and binding PlayService again.
        startAndBindService();
    }

    private void setListeners() {
        recordLayout.setOnClickListener(this);
        playLayout.setOnClickListener(this);
        resetLayout.setOnClickListener(this);
        shearLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {}
            @Override
            public void onLeftClick(View v) { finish();
            }
            @Override
            public void onCenterClick(View v) {}
        });

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            // The volume is applied only when the user releases the thumb, with sound and
            // vibration feedback suppressed.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(),
                        AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        });

        playImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing until the service is bound and a file exists. Otherwise it stops
                // current playback and plays filePath as a one-item list.
                PlayService service = PlayServiceHolder.getPlayService();
                if (service == null || TextUtils.isEmpty(filePath)) {
                    return;
                }
                service.stop();
                playMusic(filePath).play();
            }
        });
    }

    private void initVolume() {
        mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // 最大音量
        volumeSeekBar.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // 当前音量
        volumeSeekBar.setProgress(mAudioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private void registerMediaButton() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Routes media button events to MediaButtonReceiver; onDestroy unregisters it through
        // mComponentName.
        mComponentName = new ComponentName(this.getPackageName(), MediaButtonReceiver.class.getName());
        mAudioManager.registerMediaButtonEventReceiver(mComponentName); // 注册
    }

    // ********************音乐相关************************

    protected PlayService playMusic(String uri) {
        // Replaces the service's list with a single entry with id 0 for uri. It needs a bound
        // service, which the caller checks.
        PlayService service = PlayServiceHolder.getPlayService();
        ArrayList<Music> musics = new ArrayList<Music>();
        Music music = new Music();
        music.setId(0);
        music.setPath(uri);
        musics.add(music);
        service.setMusicList(musics);
        return service;
    }

    /**
     * Publishes the bound service through PlayServiceHolder for the play icon and onDestroy. A
     * disconnect leaves the holder unchanged.
     */
    private class PlayServiceConnection implements ServiceConnection {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            PlayServiceHolder.setPlayService(((PlayService.PlayBinder) service).getService());
        }

    }

    private void startPlayService() {
        Intent intent = new Intent(AudioActivity.this, PlayService.class);
        startService(intent);
    }

    private void bindPlayService() {
        // 当有activity与Service建立连接时，调用onBind()方法
        Intent intent = new Intent();
        intent.setClass(this, PlayService.class);
        connection = new PlayServiceConnection();
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Starting before binding keeps PlayService running apart from this binding; onDestroy unbinds
     * it and calls release.
     */
    private void startAndBindService() {
        startPlayService();
        bindPlayService();
    }

}
