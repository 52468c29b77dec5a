/*
 * Draws a filled bar from the left edge whose width is the recorded share of the total time. The
 * setters clamp their input and request a redraw. The state is only stored and returned to
 * callers, and onDraw does not read it.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress line of a video recording: the recorded part of the total time, drawn while
 * recording (START) and held while paused (PAUSE).
 */
public class ProgressView extends View {

    public enum State {
        START, PAUSE
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private State currentState = State.PAUSE;
    /**
     * Starts at 1 and is never set below 1, so onDraw never divides by zero.
     */
    private long totalTime = 1;
    private long recordedTime;

    public ProgressView(Context context) {
        super(context);
        paint.setColor(0xFF3C8CFF);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF3C8CFF);
    }

    public long setTotalTime(int totalTime) {
        // For example, 0 or a negative value becomes 1.
        this.totalTime = Math.max(1, totalTime);
        invalidate();
        return this.totalTime;
    }

    public long setRecordedTime(int recordedTime) {
        // Clamped to 0..totalTime: with a total of 100, 150 becomes 100 and -5 becomes 0.
        this.recordedTime = Math.max(0, Math.min(totalTime, recordedTime));
        invalidate();
        return this.recordedTime;
    }

    public void setCurrentState(State state) {
        this.currentState = state;
        invalidate();
    }

    public State getCurrentState() {
        return currentState;
    }

    public void reset() {
        recordedTime = 0;
        // Reset puts the state back to PAUSE and empties the bar.
        currentState = State.PAUSE;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, a width of 600 with 30 of 120 recorded gives a rectangle from 0 to 150.
        canvas.drawRect(0, 0, getWidth() * (float) recordedTime / totalTime, getHeight(), paint);
    }
}
