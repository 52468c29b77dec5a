/*
 * Builds a horizontal voice-player bar in code. bindPlayer sets the length, position and play
 * state. setPlaying is the single place that switches the icon and starts or stops a ticker, which
 * polls the MediaPlayer every 200 ms and moves the bar and the time. A play click only tells the
 * listener, so the bar shows playing only after bindPlayer is called with playing true. A drag
 * stops the ticker, the release seeks the player and tells the listener, and then the ticker
 * restarts if still playing. The time text shows what is left, not what has played.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Player bar of a voice message: a play/pause button, a seek bar and the time. Bound to a
 * MediaPlayer, it follows the playing position; the listener hears play, pause and seeks. The
 * target id tells which message the bar currently shows.
 */
public class CusVoiceSeekBarView extends LinearLayout {

    /** Told what the user does on the bar; screens implement the names they like. */
    public interface VoiceSeekBarListener {
        /**
         * The bar fires each pair together: onPlay then onStart, and onSeek then onSeekTo. A
         * screen that implements both methods of a pair acts twice.
         */
        default void onPlay() {
        }

        default void onStart() {
        }

        default void onPause() {
        }

        default void onSeek(int positionMs) {
        }

        default void onSeekTo(int positionMs) {
        }

        /**
         * Called on every step of a user drag, with the position in ms.
         */
        default void onProgressChanged(int positionMs) {
        }
    }

    public interface OnVoiceSeekBarChangeListener extends VoiceSeekBarListener {
    }

    private final ImageView playButton;
    private final SeekBar seekBar;
    private final TextView timeView;
    private VoiceSeekBarListener listener;
    private MediaPlayer player;
    /**
     * The bar's own play state; the ticker sets it false once the player stops or fails.
     */
    private boolean playing;
    /**
     * Only stored and returned here, so the caller can match the bar to a message.
     */
    private long targetId;
    /**
     * The length in ms, which is also the seek bar's max, so progress values are ms.
     */
    private int durationMs;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // The chain ends once not playing or with no player, since it reposts only at the end.
            if (!playing || player == null) {
                return;
            }
            try {
                // A finished or stopped player flips the bar back to not playing without telling
                // the listener.
                if (!player.isPlaying()) {
                    setPlaying(false);
                    return;
                }
                showPosition(player.getCurrentPosition());
            } catch (IllegalStateException e) {
                setPlaying(false);
                return;
            }
            postDelayed(this, 200);
        }
    };

    public CusVoiceSeekBarView(Context context) {
        this(context, null);
    }

    public CusVoiceSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        playButton = new ImageView(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        addView(playButton);
        seekBar = new SeekBar(context);
        // Width 0 with weight 1 gives the seek bar the width between the button and the time.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        timeView = new TextView(context);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(timeView);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // Pausing changes only the bar's state and tells the listener; nothing here pauses
                // the MediaPlayer.
                if (playing) {
                    setPlaying(false);
                    listener.onPause();
                } else {
                    // The bar stays paused here; it shows playing only once bindPlayer is called
                    // again with playing true.
                    listener.onPlay();
                    listener.onStart();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // setProgress from showPosition arrives with fromUser false, so ticker updates do
                // not reach the listener.
                if (fromUser) {
                    showTime(progress);
                    if (listener != null) {
                        listener.onProgressChanged(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Stops the ticker so it does not pull the thumb back while the user holds it.
                removeCallbacks(ticker);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                int position = bar.getProgress();
                if (player != null) {
                    try {
                        player.seekTo(position);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
                if (listener != null) {
                    listener.onSeek(position);
                    listener.onSeekTo(position);
                }
                // Re-applies the current state: this restarts the ticker if playing, or just keeps
                // it stopped.
                setPlaying(playing);
            }
        });
    }

    public void setOnVoiceSeekBarChangeListener(VoiceSeekBarListener listener) {
        this.listener = listener;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    /**
     * Shows a voice of the length (above 500 taken as ms, else as seconds) at the position (ms);
     * while playing it follows the player. The style (0 left, 1 right) is kept for the look.
     */
    public void bindPlayer(long fileTime, int positionMs, boolean playing, int style, MediaPlayer player) {
        this.player = player;
        // Lengths above 500 are ms and others are seconds: 12 gives 12000 ms, 4200 stays 4200, and
        // exactly 500 is read as seconds, giving 500000.
        durationMs = (int) (fileTime > 500 ? fileTime : fileTime * 1000);
        // A max of at least 1 keeps the bar valid for a zero length.
        seekBar.setMax(Math.max(1, durationMs));
        showPosition(positionMs);
        setPlaying(playing);
    }

    /**
     * Same as bindPlayer.
     */
    public void setVoiceData(long fileTime, int positionMs, boolean playing, int style, MediaPlayer player) {
        bindPlayer(fileTime, positionMs, playing, style, player);
    }

    /**
     * Same as bindPlayer.
     */
    public void startProgress(long fileTime, int positionMs, boolean playing, int style, MediaPlayer player) {
        bindPlayer(fileTime, positionMs, playing, style, player);
    }

    private void setPlaying(boolean playing) {
        this.playing = playing;
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // Removing first keeps at most one ticker chain posted, however often this is called.
        removeCallbacks(ticker);
        if (playing) {
            post(ticker);
        }
    }

    private void showPosition(int positionMs) {
        seekBar.setProgress(positionMs);
        showTime(positionMs);
    }

    private void showTime(int positionMs) {
        // Remaining time, truncated to whole seconds and never negative: a duration of 65000 at
        // position 3000 gives 62 s, shown as "1:02".
        int seconds = Math.max(0, (durationMs - positionMs) / 1000);
        timeView.setText(String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this the ticker would keep reposting on a detached view while playing.
        removeCallbacks(ticker);
    }
}
