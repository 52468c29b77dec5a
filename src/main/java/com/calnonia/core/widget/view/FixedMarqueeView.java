package com.calnonia.core.widget.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One line that scrolls its text through when it is too long: after the prepare time the text
 * starts scrolling, and each round is followed by a pause of the repeat interval. The listener
 * hears when a round starts and ends.
 */
public class FixedMarqueeView extends TextView {

    public interface OnStateChangeListener {
        void onStateStart(String text);

        void onStateEnd(String text);

        /** A later round starts, after the repeat interval. */
        void onStateRepeat(String text);
    }

    private OnStateChangeListener listener;
    private int repeatPrepareTime = 1000;
    private int repeatIntervalTime = 2000;
    private String content = "";
    private boolean running;
    private boolean repeating;

    private final Runnable round = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (listener != null) {
                if (repeating) {
                    listener.onStateRepeat(content);
                } else {
                    listener.onStateStart(content);
                }
            }
            // The listener may have stopped the rounds.
            if (!running) {
                return;
            }
            repeating = true;
            setSelected(true);
            int scrollTime = Math.max(1000, content.length() * 300);
            postDelayed(endRound, scrollTime);
        }
    };

    private final Runnable endRound = new Runnable() {
        @Override
        public void run() {
            setSelected(false);
            if (listener != null) {
                listener.onStateEnd(content);
            }
            if (running) {
                postDelayed(round, repeatIntervalTime);
            }
        }
    };

    public FixedMarqueeView(Context context) {
        super(context);
        init();
    }

    public FixedMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(1);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public void setRepeatPrepareTime(int ms) {
        this.repeatPrepareTime = ms;
    }

    public void setRepeatIntervalTime(int ms) {
        this.repeatIntervalTime = ms;
    }

    /** Shifts the text right by the offset (px) when on, otherwise back. */
    public void setOffset(boolean on, int offset) {
        setPadding(on ? offset : 0, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    /** Shows the text and starts the rounds. */
    public void setContent(String content) {
        stop();
        this.content = content == null ? "" : content;
        setText(this.content);
        running = true;
        repeating = false;
        postDelayed(round, repeatPrepareTime);
    }

    public void stop() {
        running = false;
        removeCallbacks(round);
        removeCallbacks(endRound);
        setSelected(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }
}
