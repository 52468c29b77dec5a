/*
 * Runs voice recording with a hint popup, plus a simple player, on top of AmrRecorder and
 * MediaPlayer. A start posts message 1 on uiHandler after a delay; prepareRecording then launches
 * the timer thread, which starts the engine, counts in 200 ms ticks, drives the popup through its
 * own handler and, in minute mode, cuts a segment every 60 s that beginRecording restarts. A stop
 * cancels a still-pending start, sets pendingStop while the engine is starting, or posts message 2
 * to finishRecording, which reports to RecordCallback. All handlers bind to the constructing
 * thread's Looper, so posts from worker threads run there.
 */
package app.voice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.calnonia.core.widget.view.AudioRecordPopupWindow;
import com.calnonia.util.PermissionUtil;
import com.calnonia.util.StoragePaths;
import com.calnonia.util.StringUtil;

import java.io.File;
import java.io.IOException;

import app.res.DrawableRes;
import audio.GroupController;

public class VoiceRecorder {
    /**
     * Values for the static state field, together with STATE_STOPPING; isRecording and every loop
     * compare against them.
     */
    private static int STATE_IDLE = 0;
    private static int STATE_RECORDING = 1;
    /**
     * Stream modes for startPlayback: MUSIC_STREAM selects the music stream, VOICE_CALL_STREAM the
     * voice-call stream, and any other value leaves the player's default.
     */
    public static int MUSIC_STREAM = 1;
    public static int VOICE_CALL_STREAM = 2;
    private AmrRecorder amrRecorder;
    private Thread recordThread;
    private MediaPlayer player;
    private GroupController engineListener;

    private AudioRecordPopupWindow dialog;
    private RecordCallback callback;
    /**
     * 0 means no limit, since the timer loop checks maxDuration only when it is non-zero; both
     * durations are seconds, compared against elapsedSeconds.
     */
    private int maxDuration = 0;
    private int minDuration = 1;
    private double amplitude = 0;
    private final String tempDir = StoragePaths.getUserDir("TEMP_AUDIO") + File.separator;
    private String currentPath;
    private String customPath = "";
    private boolean showDialog = true;
    /**
     * Decides whether a finished take is reported through onRecordFinish; showCancelHint clears
     * it, while resetDialog and showRecordingHint set it again, and message 2 finishes with cancel
     * = !willSend.
     */
    private boolean willSend = true;
    private boolean showTimer = true;
    /**
     * True while a worker thread is inside AmrRecorder.startRecording; postRunnableDelayed refuses
     * new starts and stopWithCallback defers its stop through pendingStop while it is set.
     */
    private boolean inProcessing = false;
    /**
     * False from the start of a take until it finishes or its pending start is cancelled.
     */
    private boolean ready = true;

    /**
     * Set under the instance lock by stopWithCallback while the engine is still starting;
     * takePendingStop consumes it once the start returns.
     */
    private boolean pendingStop = false;

    /**
     * Checked only by the timer thread right after the engine starts; resetDialog, which
     * prepareRecording calls when showDialog is set, clears it, so a request made before the take
     * begins is dropped.
     */
    private boolean stopRequested = false;

    private boolean dialogEnabled = true;

    public VoiceRecorder(Context mContext) {
        this(mContext, true);
    }

    /**
     * dialogEnabled must be assigned before initRecordDir, which reads it to decide whether to
     * keep the popup.
     */
    public VoiceRecorder(Context mContext, boolean dialogEnabled) {
        this.dialogEnabled = dialogEnabled;
        initRecordDir();
    }

    private void initRecordDir() {
        // Without ready storage the method returns before creating the popup, so dialog stays null
        // and every dialog call in this class is skipped.
        if (!PermissionUtil.isStorageReady()) {
            PermissionUtil.notifyStorageUnavailable();
            return;
        }
        File file = new File(tempDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        dialog = new AudioRecordPopupWindow();
        if (!dialogEnabled) {
            this.dialog = null;
        }
    }

    /**
     * Both are static, so the elapsed time and the playing flag are shared by every VoiceRecorder
     * instance; the timer thread writes elapsedSeconds and the handlers read it.
     */
    private static float elapsedSeconds = 0f;
    private static boolean playing = false;
    private StateListener stateListener;
    /**
     * Main control handler: 1 starts a take, 2 finishes it (cancelled when willSend is clear), 3
     * dismisses the popup, 4 restarts the engine for the next minute segment.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    prepareRecording();
                    break;
                case 2:
                    finishRecording(!willSend);
                    // The segment count is cleared, so the next take starts its minute boundaries
                    // at 60 s again.
                    minuteCount = 0;
                    break;
                case 3:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                case 4:
                    beginRecording();
                    break;
            }

        }
    };
    private static int STATE_STOPPING = 2;
    /**
     * Static like elapsedSeconds; the timer loop runs while it equals STATE_RECORDING and ends as
     * soon as a handler moves it on.
     */
    private static int state = 0;
    /**
     * Number of whole minute segments already cut from the current take; the next cut happens when
     * elapsedSeconds reaches (minuteCount + 1) * 60.
     */
    private int minuteCount = 0;


    /**
     * Each take gets a new AmrRecorder on the same path (customPath when not empty, else voice.amr
     * in tempDir), so every take and every minute segment overwrites one file.
     */
    private void resetRecorder() {
        amrRecorder = new AmrRecorder(StringUtil.isNotEmpty(customPath) ? customPath : (tempDir + "voice.amr"));
    }


    public interface StateListener {
        void onStateChanged(int state);
    }

    /**
     * Starts the engine without the timer loop. It is used to resume after a minute segment, while
     * the timer thread keeps counting. Its run only posts message 3 or 5.
     */
    private Runnable startTask = new Runnable() {

        @SuppressLint("HandlerLeak")
        Handler hd = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -1:
                        if (state == STATE_RECORDING) {
                            state = STATE_STOPPING;
                            try {
                                amrRecorder.stopRecording();
                                amplitude = 0;
                            } catch (Exception err) {
                                err.printStackTrace();
                                resetRecorder();
                            }
                            if (callback != null) {
                                callback.onRecordFinish(60, getVoiceFilePath(), true);
                            }
                            ready = true;
                            uiHandler.sendEmptyMessageDelayed(4, 200);

                        }
                        break;
                    case 0:

                        if (state == STATE_RECORDING) {
                            state = STATE_STOPPING;
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            try {
                                amrRecorder.stopRecording();
                                amplitude = 0;
                            } catch (Exception err) {
                                err.printStackTrace();
                                resetRecorder();
                            }
                            if (elapsedSeconds < 1) {
                                showMessage(null);
                                if (callback != null) {
                                    callback.onTooShort();
                                }
                                state = STATE_IDLE;
                            } else {
                                if (callback != null)
                                    callback.onRecordFinish(Math.round(elapsedSeconds), getVoiceFilePath(), false);
                            }
                            ready = true;
                            currentState = STATE_IDLE;
                            notifyStateChanged();
                        }
                        break;
                    case 1:
                        try {
                            if (showDialog) {
                                onTick();
                            }
                        } catch (Exception err) {

                        }
                        break;

                    case 2:
                        if (locked || !showTimer)
                            return;
                        if (state == STATE_RECORDING) {
                            int show = Math.round(elapsedSeconds);
                            int min = 0;
                            if (show < 0) {
                                show = 0;
                            } else if (show >= 60) {
                                min = show / 60;
                                show -= min * 60;
                            }
                            if (dialog != null) {
                                dialog.setTimeText(min +
                                        ":" + ((show < 10) ? ("0" + show) : +show));
                            }
                        }
                        break;
                    case 3:
                        showMessage("录音失败，录音权限可能被禁止");
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (callback != null) {
                            callback.onRecordFailed();
                        }
                        break;
                    case 4:
                        if (showDialog)
                            hideHint();
                        if (callback != null)
                            callback.onRecordStart();
                        break;
                    case 5:
                        finishRecording(true);
                        break;
                }
            }
        };

        @Override
        public void run() {
            try {
                // Marks the start window so stopWithCallback defers a stop instead of finishing a
                // recorder that is not running yet.
                inProcessing = true;
                amrRecorder.startRecording(engineListener);
                inProcessing = false;
            } catch (Exception err) {
                // The engine is stopped in case it partly started; state becomes STOPPING so
                // isRecording turns false, and message 3 shows the failure and calls
                // onRecordFailed.
                try {
                    amrRecorder.stopRecording();
                } catch (Exception lerr) {
                    lerr.printStackTrace();
                }
                err.printStackTrace();
                inProcessing = false;
                state = STATE_STOPPING;
                hd.sendEmptyMessage(3);
                return;
            }
            if (takePendingStop()) {
                try {
                    hd.sendEmptyMessage(5);
                } catch (Exception err) {
                    err.printStackTrace();
                } finally {
                    inProcessing = false;
                }
                return;
            }
        }
    };

    /**
     * Runs one take on its own thread: it starts the engine, then loops every 200 ms until state
     * leaves STATE_RECORDING, posting all UI work to its handler.
     */
    private Runnable timerTask = new Runnable() {
        @SuppressLint("HandlerLeak")
        Handler hd = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // A full minute segment: the engine stops and the segment is reported as 60 s
                    // with timeout true, while state stays RECORDING so the loop keeps counting.
                    // Message 4 restarts the engine 200 ms later through beginRecording, which
                    // deletes this file first, so the callback must use it before then.
                    case -1:
                        if (state == STATE_RECORDING) {
                            try {
                                amrRecorder.stopRecording();
                                amplitude = 0;
                            } catch (Exception err) {
                                err.printStackTrace();
                                resetRecorder();
                            }
                            if (callback != null) {
                                callback.onRecordFinish(60, getVoiceFilePath(), true);
                            }
                            ready = true;
                            uiHandler.sendEmptyMessageDelayed(4, 200);

                        }
                        break;
                    case 0:

                        // Maximum length reached: the popup closes, the engine stops, and the take
                        // is reported with its rounded length, or as too short when under a fixed
                        // 1 s rather than minDuration.
                        if (state == STATE_RECORDING) {
                            state = STATE_STOPPING;
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            try {
                                amrRecorder.stopRecording();
                                amplitude = 0;
                            } catch (Exception err) {
                                err.printStackTrace();
                                resetRecorder();
                            }
                            if (elapsedSeconds < 1) {
                                showMessage(null);
                                if (callback != null) {

                                    callback.onTooShort();
                                }
                                state = STATE_IDLE;
                            } else {
                                if (callback != null)
                                    callback.onRecordFinish(Math.round(elapsedSeconds), getVoiceFilePath(), false);
                            }
                            // state stays STOPPING when the take was long enough, which ends the
                            // timer loop.
                            ready = true;
                            currentState = STATE_IDLE;
                            notifyStateChanged();
                        }
                        break;
                    case 1:
                        try {
                            if (showDialog) {
                                onTick();
                            }
                        } catch (Exception err) {

                        }
                        break;

                    case 2:
                        if (locked || !showTimer)
                            return;
                        if (state == STATE_RECORDING) {
                            // Example: elapsedSeconds 75.4 rounds to 75, giving min 1 and show 15,
                            // shown as 1:15; 65 s gives 1:05.
                            int show = Math.round(elapsedSeconds);
                            int min = 0;
                            if (show < 0) {
                                show = 0;
                            } else if (show >= 60) {
                                min = show / 60;
                                show -= min * 60;
                            }
                            if (dialog != null) {
                                dialog.setTimeText(min +
                                        ":" + ((show < 10) ? ("0" + show) : +show));
                            }
                        }
                        break;
                    // Engine start failed; the worker has already set state to STOPPING.
                    case 3:
                        showMessage("录音失败，录音权限可能被禁止");
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (callback != null) {
                            callback.onRecordFailed();
                        }
                        break;
                    // Sent once the engine runs, so onRecordStart is called a second time after
                    // the call in prepareRecording.
                    case 4:
                        if (showDialog)
                            hideHint();
                        if (callback != null)
                            callback.onRecordStart();
                        break;
                    // A stop arrived during the engine start or through requestStop; the take is
                    // finished as cancelled.
                    case 5:
                        finishRecording(true);
                        break;
                }
            }
        };

        @Override
        public void run() {
            try {
                inProcessing = true;
                amrRecorder.startRecording(engineListener);
                inProcessing = false;
            } catch (Exception err) {
                try {
                    amrRecorder.stopRecording();
                } catch (Exception lerr) {
                    lerr.printStackTrace();
                }
                err.printStackTrace();
                inProcessing = false;
                state = STATE_STOPPING;
                hd.sendEmptyMessage(3);

                return;
            }
            if (takePendingStop()) {
                try {
                    hd.sendEmptyMessage(5);
                } catch (Exception err) {
                    err.printStackTrace();
                } finally {
                    inProcessing = false;
                }
                return;
            }
            // Counting starts only now, so the time spent starting the engine is not included.
            elapsedSeconds = 0;
            // A requestStop made before the engine came up cancels the take right after the start.
            if (stopRequested) {
                stopRequested = false;
                hd.obtainMessage(5).sendToTarget();
                return;
            }

            if (state == STATE_RECORDING) {
                hd.sendEmptyMessage(4);
            }
            while (state == STATE_RECORDING) {
                // When the maximum is reached, message 0 is posted on every pass until the handler
                // moves state away from STATE_RECORDING.
                if (elapsedSeconds >= maxDuration && maxDuration != 0) {
                    hd.sendEmptyMessage(0);
                    continue;
                }
                try {
                    Thread.sleep(200);
                    // Each tick adds 0.2 s, so about 300 ticks make 60 s; the count follows wall
                    // time only as closely as sleep does.
                    elapsedSeconds += 0.2;
                    hd.sendEmptyMessage(2);
                    // State is read again after the sleep because a handler may have stopped the
                    // take meanwhile.
                    if (state == STATE_RECORDING) {
                        amplitude = amrRecorder.getAmplitude();
                        amplitude = amrRecorder.getElapsed();
                        if (progressListener != null) {
                            progressListener.onProgress(amplitude);
                        }
                        hd.sendEmptyMessage(1);
                    }

                    // 每满一分钟分段一次
                    if (state == STATE_RECORDING && limitToLastMinute && elapsedSeconds >= (minuteCount + 1) * 60) {
                        // Example: with minuteCount 0 the cut happens once elapsedSeconds reaches
                        // 60; minuteCount becomes 1, and the next cut waits for 120.
                        minuteCount++;
                        hd.sendEmptyMessage(-1);
                    }
                } catch (InterruptedException e) {
                    // An interrupt only skips the rest of this tick; the loop still runs while
                    // recording.
                    e.printStackTrace();
                }
            }
        }
    };

    void onTick() {
    }

    public interface ProgressListener {
        void onProgress(double amplitude);

    }


    /**
     * Returns true at most once per stop, because it clears pendingStop under the same lock that
     * stopWithCallback uses to set it; it also sets inProcessing so the caller's finally clears
     * it.
     */
    private synchronized boolean takePendingStop() {
        if (!pendingStop) {
            return false;
        }
        pendingStop = false;
        inProcessing = true;
        return true;
    }

    /**
     * Drops a delayed dismiss left by the previous take so it cannot close the popup of the new
     * one.
     */
    private void cancelDelayedError() {
        uiHandler.removeMessages(3);
    }

    /**
     * Replaces any pending dismiss with one 1 s away, so a message shown by showMessage stays
     * visible that long.
     */
    private void scheduleError() {
        if (uiHandler.hasMessages(3)) {
            uiHandler.removeMessages(3);
        }
        uiHandler.sendEmptyMessageDelayed(3, 1000);
    }

    private void postError() {
        uiHandler.sendEmptyMessage(3);
    }


    /**
     * Absolute form of the path that resetRecorder and deleteVoiceFile use; this is the path
     * handed to onRecordFinish.
     */
    private String getVoiceFilePath() {
        return (new File((StringUtil.isNotEmpty(customPath) ? customPath : (tempDir + "voice.amr"))).getAbsolutePath());
    }

    private void notifyStateChanged() {
        if (stateListener != null) {
            stateListener.onStateChanged(currentState);
        }
    }

    public void setStateListener(final StateListener l) {
        this.stateListener = l;
    }

    public void setEngineListener(final GroupController l) {
        this.engineListener = l;
    }


    public void showDialogAt(View v, int time) {
        if (dialog != null)
            dialog.setBlurTarget(v, time);
    }

    /**
     * Read only by the timer thread right after the engine starts, so it affects only a take that
     * is still being started.
     */
    public void requestStop() {
        stopRequested = true;
    }

    public void clearStopRequest() {
        stopRequested = false;
    }

    public void setMaxDuration(int time) {
        this.maxDuration = time;
    }

    public void setMinDuration(int time) {
        this.minDuration = time;
    }

    /**
     * Minute mode: the timer cuts the take every 60 s, and finishRecording reports only the last
     * partial minute.
     */
    private boolean limitToLastMinute = false;

    public void setLimitToLastMinute(boolean limited) {
        this.limitToLastMinute = limited;
    }


    public interface RecordCallback {
        void onRecordStart();

        void onPlayStop();

        void onPlayStart();

        void onPlayError();

        void onRecordFinish(int ms, String voiceFilePath, boolean timeout);

        void onPlayComplete();

        void onRecordFailed();

        void onTooShort();

        // 停止录音前回调
        void onBeforeStop();

        void onCancel();
    }

    public abstract static class RecordCallbackAdapter implements RecordCallback {
        @Override
        public void onRecordStart() {
        }

        @Override
        public void onPlayStop() {
        }

        @Override
        public void onPlayStart() {
        }

        @Override
        public void onPlayError() {
        }

        @Override
        public void onRecordFinish(int ms, String voiceFilePath, boolean timeout) {
        }

        @Override
        public void onPlayComplete() {
        }

        @Override
        public void onRecordFailed() {
        }

        @Override
        public void onTooShort() {
        }

        @Override
        public void onBeforeStop() {
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * While locked, the hints keep the cancel layout and the timer text is not updated.
     */
    private boolean locked = false;

    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    public void setCallbackAdapter(RecordCallbackAdapter callback) {
        this.callback = callback;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }


    private ProgressListener progressListener;

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * currentState values set by the hint methods: 0 idle, 1 recording hint, 2 lock hint, 3 cancel
     * hint, 4 unlock hint; the state listener receives these numbers.
     */
    public void showLockedHint() {
        if (locked) {
            return;
        }
        currentState = 2;
        notifyStateChanged();
        if (dialog != null) {
            dialog.setContentText("左滑锁定录音状态");
            dialog.showImage(DrawableRes.audio_recorder_dialog_icon_lock_on);
        }
    }

    /**
     * willSend is cleared only when a popup exists, so without one a stop after this hint still
     * sends the take.
     */
    public void showCancelHint() {
        currentState = 3;
        notifyStateChanged();
        if (dialog != null) {
            dialog.setContentText("上滑取消");
            if (locked) {
                dialog.setContentTextBackground("松开手指，取消录音", DrawableRes.cus_round_ef6f63_50p_5dp);
            }
            dialog.showImage(DrawableRes.img_audio_cancel);
            willSend = false;
        }
    }


    /**
     * Returns early when the hint is already shown, so repeated calls do not notify the listener
     * again.
     */
    public void showRecordingHint() {
        if (currentState == 1) {
            return;
        }
        currentState = 1;
        notifyStateChanged();
        if (dialog != null) {
            if (limitToLastMinute) {
                dialog.setContentText("上滑取消最近一分钟录音，左滑锁定录音状态");
            } else {
                dialog.setContentText("上滑取消\n左滑锁定录音状态");
            }
            if (locked) {
                dialog.setContentText("上滑取消");
                dialog.setTimeVisibility(View.GONE);
                dialog.showImage(DrawableRes.img_audio_cancel);
            } else {
                dialog.setTimeVisibility(View.VISIBLE);
                dialog.setImageVisibility(View.GONE);
            }
            willSend = true;
        }
    }

    public int getCurrentState() {
        return currentState;
    }

    private int currentState = 0;

    /**
     * Playback position in ms, or 0 when there is no player.
     */
    public int getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isRecording() {
        return state == STATE_RECORDING;
    }

    /**
     * Restart path only: the engine start runs on a fresh thread that is not kept in recordThread.
     */
    void startStartTask() {
        Thread t = new Thread(startTask);
        t.start();
    }

    void startTimerThread() {
        recordThread = new Thread(timerTask);
        recordThread.start();
    }


    public MediaPlayer getPlayer() {
        return player;
    }

    /**
     * Toggles playback: when nothing plays, it starts filePath synchronously with prepare; when
     * playing is set, it stops instead. Because playing is static, a play running on another
     * instance turns this call into a stop.
     */
    public void startPlayback(String filePath, int streamMode) {

        if (!playing) {
            releasePlayer();
            player = new MediaPlayer();
            if (streamMode == MUSIC_STREAM) {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else if (streamMode == VOICE_CALL_STREAM) {
                player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            }
            // An empty path plays the last recorded take.
            if (!StringUtil.isNotEmpty(filePath)) {
                filePath = StringUtil.isNotEmpty(customPath) ? customPath : (tempDir + "voice.amr");
            }
            try {
                currentPath = filePath;
                // A missing file reports onPlayError and returns before playing is set, leaving
                // the new unprepared player in place.
                if (!new File(currentPath).exists()) {
                    if (callback != null) callback.onPlayError();
                    return;
                }
                player.setDataSource(filePath);
                player.prepare();
                player.start();
                if (callback != null) callback.onPlayStart();
                playing = true;
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // The playing check ensures the three completion listeners are told only
                        // once per play.
                        if (playing) {
                            playing = false;
                            if (callback != null) callback.onPlayComplete();
                            if (onPlayCompleteListener != null) onPlayCompleteListener.onComplete();
                            if (playListener != null) playListener.onPlayFinished();
                        }
                    }
                });
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                if (callback != null) callback.onPlayError();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                if (callback != null) callback.onPlayError();
            } catch (IOException e) {
                e.printStackTrace();
                if (callback != null) callback.onPlayError();
            } catch (Exception err) {
                err.printStackTrace();
                resetRecorder();
            }
        } else {
            // Stop branch: a null player only clears the flag, and a player that is not playing
            // keeps its instance while only the flag is cleared.
            if (player == null) {
                if (callback != null) callback.onPlayStop();
                playing = false;
                return;
            }
            if (player.isPlaying()) {
                player.stop();
                player.release();
                playing = false;
            } else {
                playing = false;
            }
            if (callback != null) callback.onPlayStop();

        }
    }

    /**
     * In the unlock-hint state (4), the first call only shows the unlock hint and retries once
     * after 500 ms; that retry shows the recording hint without running callback. Any other state
     * starts a take through postRunnable.
     */
    public void runWhenReady(final Runnable callback, final boolean isSecond) {
        if (currentState == 4) {
            if (!isSecond) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runWhenReady(callback, true);
                    }
                }, 500);
                showUnlockHint();
            } else {
                showRecordingHint();
            }
        } else {
            postRunnable(callback);
        }
    }

    /**
     * Reads whether a start is still pending before clearing all queued work, including that start
     * and any delayed dismiss or segment restart. With the lock hint shown and no start pending,
     * it switches to the unlock hint and returns false, leaving the take running; otherwise it
     * stops and returns true.
     */
    public boolean stopAndRun(final Runnable callback) {
        boolean hasPrepared = uiHandler.hasMessages(1);
        uiHandler.removeCallbacksAndMessages(null);
        if (currentState == 2 && !hasPrepared) {
            showUnlockHint();
            return false;
        }
        // The queue was just cleared, so stopWithCallback finds no message 1 and either defers the
        // stop or posts message 2.
        stopWithCallback(callback);
        return true;

    }

    public void showUnlockHint() {
        currentState = 4;
        notifyStateChanged();
        if (dialog != null) {
            if (limitToLastMinute) {
                dialog.setContentText("点击语音按钮取消锁定，上滑取消最近一分钟录音");
            } else {
                dialog.setContentText("点击语音按钮取消锁定\n上滑取消");
            }
            dialog.setImageVisibility(View.GONE);
            dialog.setTimeVisibility(View.VISIBLE);
        }
    }

    /**
     * Starting a take is delayed 200 ms, which leaves room for stopWithCallback to cancel it
     * before it begins.
     */
    public void postRunnable(final Runnable runnable) {
        postRunnableDelayed(runnable, 200);
    }

    public void postRunnableDelayed(final Runnable runnable, long delayMillis) {
        // The whole call is ignored, runnable included, while an engine start is in progress.
        if (!inProcessing) {
            if (runnable != null) {
                uiHandler.post(runnable);
            }
            uiHandler.sendEmptyMessageDelayed(1, delayMillis);
        }
    }

    /**
     * If the start delay is still running, the start is cancelled, nothing is recorded and
     * RecordCallback is not called. Otherwise runnable is posted first, then the stop is deferred
     * or posted as message 2.
     */
    public void stopWithCallback(final Runnable runnable) {
        if (uiHandler.hasMessages(1)) {
            uiHandler.removeMessages(1);
            if (runnable != null) {
                uiHandler.post(runnable);
            }
            ready = true;
            currentState = 0;
            notifyStateChanged();
        } else {
            if (runnable != null) {
                uiHandler.post(runnable);
            }
            synchronized (this) {
                if (inProcessing) {
                    pendingStop = true;
                } else {
                    uiHandler.sendEmptyMessage(2);
                }
            }
        }
    }


    public void stopPlayback(){
        releasePlayer();
        playing = false;
        if (callback != null) {
            callback.onPlayStop();
        }
    }

    public void refreshDialog() {
        if (dialog != null) {
            dialog.refresh();
        }
    }

    /**
     * A playing player is stopped first, which also drops the engine listener. Any player is
     * released.
     */
    public void releasePlayer() {
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                    player.release();
                    playing = false;
                    engineListener = null;
                } else {
                    player.release();
                }
                player = null;
            }

        } catch (Exception err) {
        }
    }

    /**
     * Does nothing while a take is recording. state is set to RECORDING before the timer thread
     * starts because its loop and isRecording read it; a start failure here reports onRecordFailed
     * but still leaves ready false.
     */
    public void prepareRecording() {
        if (state != STATE_RECORDING) {
            cancelDelayedError();
            deleteVoiceFile();
            resetRecorder();
            state = STATE_RECORDING;
            if (showDialog) {
                resetDialog();
            }
            try {
                currentState = STATE_IDLE;
                if (callback != null) {
                    callback.onRecordStart();

                }
                startTimerThread();
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onRecordFailed();
                }
            }
            ready = false;
        }
    }

    /**
     * Restart after a minute segment, reached through message 4: unlike prepareRecording, it
     * leaves elapsedSeconds, minuteCount, the popup and the timer thread alone and only brings the
     * engine back on a new thread.
     */
    public void beginRecording() {
        cancelDelayedError();
        deleteVoiceFile();
        resetRecorder();
        state = STATE_RECORDING;
        startStartTask();
        ready = false;
    }

    public void stopRecording() {
        finishRecording(false);

    }


    /**
     * cancel drops the take; onBeforeStop is called on every call, even when nothing is recording.
     */
    public void finishRecording(boolean cancel) {
        if (callback != null) {
            callback.onBeforeStop();
        }
        if (state == STATE_RECORDING) {
            state = STATE_STOPPING;
            try {
                if (amrRecorder != null) {
                    amrRecorder.stopRecording();
                }
            } catch (Exception e) {
                resetRecorder();
                e.printStackTrace();
                if (callback != null) {
                    callback.onRecordFailed();
                }
            }
            // Only the current minute segment counts toward minDuration: elapsedSeconds 60.4 with
            // minuteCount 1 gives 0.4, below a minDuration of 1, so the tail is treated as too
            // short.
            if (elapsedSeconds - minuteCount * 60 < minDuration || cancel) {
                // The too-short text with its delayed dismiss appears only for an uncancelled
                // single-segment take; otherwise the popup closes at once.
                if (!cancel && minDuration > 0 && minuteCount == 0) {
                    showMessage(null);
                } else {
                    postError();
                }
                if (callback != null) {
                    callback.onTooShort();
                }
                state = STATE_IDLE;
            } else {
                // state stays STOPPING here; a new take only needs it to differ from
                // STATE_RECORDING.
                postError();
                if (callback != null && willSend) {
                    // In minute mode only the last partial minute is reported: elapsedSeconds 135
                    // with minuteCount 2 gives 15.
                    callback.onRecordFinish(Math.round(limitToLastMinute ? (elapsedSeconds - minuteCount * 60) : elapsedSeconds), getVoiceFilePath(), false);
                } else if (callback != null) {
                    callback.onCancel();
                }
            }
            elapsedSeconds = 0;
            minuteCount = 0;
            if (dialog != null) {
                dialog.setTimeText("0:00");
            }
        } else if (state == STATE_STOPPING) {
            // A second stop while already stopping only closes the popup.
            postError();
        }
        ready = true;
        currentState = STATE_IDLE;
        notifyStateChanged();
    }

    void showMessage(String message) {
        // An empty or null message falls back to the default text, and the popup is dismissed 1 s
        // later through scheduleError.
        if (TextUtils.isEmpty(message)) {
            message = "录音时间过短";
        }
        scheduleError();
        if (dialog != null) {
            dialog.showImage(DrawableRes.img_audio_to_short);
            dialog.setContentText(message);
            dialog.setTimeVisibility(View.GONE);
        }
    }

    /**
     * Called at each take start; it also clears a stale requestStop and sets willSend, so the new
     * take is sent unless the cancel hint appears.
     */
    public void resetDialog() {
        clearStopRequest();
        currentState = STATE_IDLE;
        willSend = true;
        if (dialog != null) {
            dialog.setTimeText("0:00");
            if (limitToLastMinute) {
                dialog.setContentText("上滑取消最近一分钟录音，左滑锁定录音状态");
            } else {
                dialog.setContentText("上滑取消\n左滑锁定录音状态");
            }
            if (locked) {
                dialog.setTimeText("");
                dialog.setContentText("上滑取消");
                dialog.showImage(DrawableRes.img_audio_cancel);
            } else {
                dialog.setImageVisibility(View.GONE);
            }
            dialog.show();

        }
    }

    public void hideHint() {
        if (dialog != null && !locked) {
            dialog.setImageVisibility(View.GONE);
        }
    }

    /**
     * Run before every take and segment restart; a failed delete is not reported.
     */
    void deleteVoiceFile() {
        File file = new File(StringUtil.isNotEmpty(customPath) ? customPath : (tempDir + "voice.amr"));
        if (file.exists()) {
            file.delete();
        }
    }

    public void seekPlayer(int progress) {
        if (player != null) player.seekTo(progress);
    }

    /** Play types that list pages pass along with a voice: as it is, or from a list. */
    public static final int PLAY_TYPE_DEFAULT = 0;
    public static final int PLAY_FROM_LIST = 1;

    public interface OnPlayCompleteListener {
        void onComplete();
    }

    public interface PlayListener {
        void onPlayFinished();
    }

    private OnPlayCompleteListener onPlayCompleteListener;
    private PlayListener playListener;

    public void setOnPlayCompleteListener(OnPlayCompleteListener listener) {
        this.onPlayCompleteListener = listener;
    }

    public void setPlayListener(PlayListener listener) {
        this.playListener = listener;
    }

    /**
     * These overloads, setPlayCallback, setRecordCallback and setHandlerListener all replace the
     * one callback field, so they cannot hold separate callbacks.
     */
    public void setPlayListener(RecordCallback callback) {
        setCallback(callback);
    }

    public void setPlayCallback(RecordCallback callback) {
        setCallback(callback);
    }

    public void setRecordCallback(RecordCallback callback) {
        setCallback(callback);
    }

    public void setHandlerListener(RecordCallback callback) {
        setCallback(callback);
    }

    /** Plays the file from its start, stopping what plays now. */
    public void play(String filePath, int streamMode) {
        // stopPlayback clears playing first, so startPlayback always takes its start branch here.
        if (playing) {
            stopPlayback();
        }
        startPlayback(filePath, streamMode);
    }

    public void stop() {
        stopPlayback();
    }

    public void release() {
        releasePlayer();
    }

    public MediaPlayer getMediaPlayer() {
        return player;
    }

    public int getPlayPosition() {
        return getCurrentPosition();
    }

    public void seekTo(int positionMs) {
        if (player != null) {
            try {
                player.seekTo(positionMs);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same value as getCurrentState.
     */
    public int getStatus() {
        return currentState;
    }

    /** An interrupted recording (a call came, the page went) is dropped. */
    public void setInterrupted(boolean interrupted) {
        // finishRecording(true) reports onTooShort and closes the popup at once.
        if (interrupted && isRecording()) {
            finishRecording(true);
        }
    }

    public void setMaxRecordTime(int time) {
        setMaxDuration(time);
    }

    /**
     * Finishes without cancelling, so the take is checked against minDuration and sent when
     * willSend is set.
     */
    public void stopRecord() {
        stopRecording();
    }
}
