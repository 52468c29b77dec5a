/*
 * Wraps the JZ standard player as a single-video view that shows remaining play time in a
 * caller-supplied TextView and toggles play, pause and resume from one start button.
 * setPlayTimeInfo must run before playback, because it creates the countdown timer and sets the
 * time view that later callbacks read. Time shown comes from two sources: onProgress writes the
 * remaining time from the player's own progress, and the inner PlayCountdown tracks the remaining
 * seconds between state changes. On completion the view re-runs setUp on the same URL, so it is
 * ready to play again.
 */
package com.calnonia.ismpbc.view.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.util.NetworkUtil;
import com.video.JZVideo.JZVideoPlayer;
import com.video.JZVideo.JZVideoPlayerStandard;
import playback.ProgressSaver;

public class MyVideoPlayer extends JZVideoPlayerStandard {


    private Context savedContext;
    private RelativeLayout touchHelpLayout;
    private LinearLayout startLayout;
    private ImageView startIcon;
    /**
     * Holds the length passed to setPlayTimeInfo plus one; the added second is taken off again
     * when the full length is displayed.
     */
    private long durationSeconds;   // 这次播放的总时间长度
    private PlayCountdown countdownTimer;
    /**
     * Updated both by onProgress and by the countdown's ticks; onStatePause shows whichever value
     * was written last.
     */
    private double remainingSeconds = 0;
    private PlayVideoListener playListener;
    private TextView timeView;
    private int timeVisibilityMode;
    /**
     * A position set through setPostion, compared with durationSeconds * 1000, so it is treated as
     * milliseconds.
     */
    private long position = 0;  // 播放进度
    private long remainingMillis;


    public MyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
         savedContext = context;
    }

    public MyVideoPlayer(Context context) {
        super(context);
        savedContext = context;
    }



    @Override
    public int getLayoutId() {
         return R.layout.jz_layout_standard_layout;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void init(Context context) {
        super.init(context);
         // Each lookup assumes the layout from getLayoutId contains these ids; the casts depend on
         // those view types.
         touchHelpLayout = (RelativeLayout)findViewById(R.id.rl_touch_help);
         startLayout = (LinearLayout)findViewById(R.id.ll_start);
         startIcon = (ImageView)findViewById(R.id.iv_start);

        updateStartIcon();

        // 非WIFI网络时显示播放按钮
        if (!NetworkUtil.getNetworkType((Activity) (context)).equals("WIFI")) {
            startIcon.setVisibility(VISIBLE);
            startIcon.setBackgroundResource(R.drawable.video_play_icon_in_im_video_list_big);
        }
        startLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the click listener below still
                // receives the tap.
                return false;
            }
        });
        startLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click moves through three branches by state: any playing state pauses and
                // stops the countdown, state 5 resumes, and any other state starts playback fresh.
                if (isPlaying()) {  // 播放
                    JZVideoPlayer.goOnPlayOnPause(); // 暂停播放
                    countdownTimer.cancelAndGetTotal();  // 暂停计数
                } else if (currentState == 5) {
                    JZVideoPlayer.goOnPlayOnResume();     // 继续播放
                    // Position 0 skips restoring, so a resume with no saved position continues
                    // from where the player stopped.
                    if(position != 0){
                        ProgressSaver.restorePosition(position);
                    }
                    // Worked example: durationSeconds 91 and position 30000 give 61000 ms for the
                    // new countdown.
                    remainingMillis = durationSeconds * 1000 - position;
                    // resetTo cancels and replaces the countdownTimer field itself and returns the
                    // new timer, so assigning the result again only repeats the same reference.
                    countdownTimer = countdownTimer.resetTo(remainingMillis);  // 恢复计数
                    countdownTimer.start();
                } else{  // 新起播放走的这里逻辑
                    MyVideoPlayer.this.startVideo();
                }
                updateStartIcon();
            }
        });
         touchHelpLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playListener != null) playListener.onHelpClicked();
            }
        });
    }

    /**
     * States 1, 3 and -1 all count as playing, both for the button's action and for the icon.
     */
    private boolean isPlaying() {
        return currentState == 1 || currentState == 3 || currentState == -1;
    }

    private void updateStartIcon() {
        if (isPlaying()) {
            startIcon.setBackgroundResource(R.drawable.jz_pause_pressed);
            startIcon.setVisibility(GONE);
        } else {
            startIcon.setVisibility(VISIBLE);
            startIcon.setBackgroundResource(R.drawable.video_play_icon_in_im_video_list_big);
        }
    }

    public void setPlayTimeInfo(int type, long allLength, TextView textView) {
        timeVisibilityMode = type;
        // Worked example: allLength 90 gives 91 seconds and a 91000 ms countdown with one-second
        // ticks.
        durationSeconds = allLength + 1;
        countdownTimer = new PlayCountdown(durationSeconds * 1000, 1000);
        timeView = textView;
    }

    @Override
    public void showWifiDialog() {

    }

    @Override
    public void onProgress(int secProgress, long secEsplased, long secTotal) {
        super.onProgress(secProgress, secEsplased, secTotal);
        // Worked example: a total of 90000 and elapsed of 30000 show "01:00".
        remainingSeconds = (secTotal - secEsplased) / 1000;
        timeView.setText(formatTime((int) remainingSeconds));
    }

    @Override
    public void setUp(String url, int screen, Object... objects) {
        // This static call sets the display type for JZ players in general, not only this one,
        // before each setUp.
        JZVideoPlayer.setVideoImageDisplayType(2);
        // URLs starting with "http" are rewritten through the application's video proxy; other
        // paths go to the player unchanged.
        if(url.startsWith("http")){
            super.setUp(GroupApplication.getInstance2().getVideoProxy(savedContext).getProxyUrl(url), screen, objects);
        }else{
            super.setUp(url, screen, objects);
        }
    }

    public void setPostion(long postion){
        this.position = postion;
        updateTimeText();
    }

    private void updateTimeText() {
        if (jzDataSource != null) {
            remainingMillis = durationSeconds * 1000 - position;
            // Worked example: durationSeconds 91 and position 30000 leave 61000 ms, shown as
            // "01:01".
            int remainingSecond = (int) remainingMillis / 1000;

            timeView.setText(MyVideoPlayer.formatTime(remainingSecond));

        }
    }

    @Override
    public void onCompletion() {
        bottomProgressBar.setVisibility(GONE);
        // Screen 2 keeps its own completion handling and is set up again on screen 2, while every
        // other screen uses the base completion and is set up on screen 0.
        if (currentScreen == 2) {
            onStateAutoComplete();
            setUp((String) getCurrentUrl(), 2);
        } else {
            super.onCompletion();
            setUp((String) getCurrentUrl(), 0);
        }

        startIcon.setVisibility(VISIBLE);
        startIcon.setBackgroundResource(R.drawable.video_play_icon_in_im_video_list_big);
        if (timeView != null) {
            // Subtracting one undoes the extra second added in setPlayTimeInfo, so a length of 90
            // shows "01:30" again.
            if (durationSeconds != 0)
                timeView.setText(formatTime((int) durationSeconds  - 1));
            else
                timeView.setText("00:00");

            if (timeVisibilityMode == 199)
                if (timeView != null) timeView.setVisibility(VISIBLE);
        }
    }


    /**
     * Non-static inner class, so it reads and writes the outer player's fields, including
     * replacing the outer countdownTimer.
     */
    private class PlayCountdown extends CountDownTimer {

        public PlayCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public long getTotalSeconds() {
            return durationSeconds;
        }

        public PlayCountdown resetTo(long millisInFuture) {
            if (countdownTimer != null) countdownTimer.cancel();
            countdownTimer = new PlayCountdown(millisInFuture, 1000);
            return countdownTimer;
        }

        public long cancelAndGetTotal() {
            cancel();
            return getTotalSeconds();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Mode 199 hides the time view while the countdown runs; the finish, pause and
            // completion paths show it again.
            remainingSeconds = millisUntilFinished / 1000;
            if (timeVisibilityMode == 199)
                if (timeView != null) timeView.setVisibility(GONE);
        }

        @Override
        public void onFinish() {

            if (durationSeconds != 0)
                timeView.setText(formatTime((int) durationSeconds - 1));
            else
                timeView.setText("00:00");

            if (timeVisibilityMode == 199)
                if (timeView != null) timeView.setVisibility(VISIBLE);

        }
    }


    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        // Cancel followed by start restarts the countdown from the length it was built with. This
        // happens only when currentState is 3.
        if (countdownTimer != null && currentState == 3) {
            countdownTimer.cancel();
            countdownTimer.start();
        }
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        updateStartIcon();
        if (countdownTimer != null) {
            countdownTimer.cancel();
            timeView.setText(formatTime((int) remainingSeconds));
        }
        if (timeVisibilityMode == 199)
            if (timeView != null) timeView.setVisibility(VISIBLE);
    }

    @Override
    public void startVideo() {
        super.startVideo();
        updateStartIcon();
    }

    /**
     * 格式化总时间显示格式
     * @param time  总时间长度
     */
    public static String formatTime(int time) { //单位：秒
        StringBuffer timestr = new StringBuffer();
        int second = time % 60;
        int minute = time / 60;
        if (minute <= 9) {
            timestr.append("0" + minute + ":");
        } else {
            timestr.append("" + minute + ":");
        }
        if (second <= 9) {
            timestr.append("0" + second);
        } else {
            timestr.append("" + second);
        }

        return timestr.toString();
    }


    @Override
    public void onPrepared() {
        super.onPrepared();
    }

    public void setPlayVideoListenter(PlayVideoListener listener){
         playListener = listener;
    }

    public interface PlayVideoListener {
        void onHelpClicked();
    }
}
