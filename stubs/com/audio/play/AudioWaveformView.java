// Stand-in for the audio player library's AudioWaveformView (com.audio.play; the library is not
// served): draws a SoundFile's frame gains as vertical lines, the played part in another colour,
// and converts between pixels and milliseconds.
package com.audio.play;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.audio.crop.soundfile.SoundFile;

public class AudioWaveformView extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint playedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SoundFile soundFile;
    private int[] gains;
    private float density = 1f;
    private int lineOffset;
    private int playback = -1;
    private int playFinish;

    public AudioWaveformView(Context context) {
        this(context, null);
    }

    public AudioWaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xFFB5B5B5);
        playedPaint.setColor(0xFF6A70F8);
    }

    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        this.gains = soundFile == null ? null : soundFile.getFrameGains();
        invalidate();
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public void setLine_offset(int lineOffset) {
        this.lineOffset = lineOffset;
    }

    /** The played position in pixels, or -1 for none. */
    public void setPlayback(int pos) {
        playback = pos;
    }

    /** 1 when playing has finished (or not started), 0 while it runs. */
    public void setPlayFinish(int playFinish) {
        this.playFinish = playFinish;
    }

    private int lengthPixels() {
        return Math.max(1, getWidth() - lineOffset);
    }

    private double durationMillis() {
        if (soundFile == null || soundFile.getSampleRate() == 0) {
            return 0;
        }
        return soundFile.getNumSamples() * 1000.0 / soundFile.getSampleRate();
    }

    public int millisecsToPixels(int msecs) {
        double duration = durationMillis();
        return duration == 0 ? 0 : (int) (msecs / duration * lengthPixels());
    }

    public int pixelsToMillisecs(long pixels) {
        return (int) (pixels * durationMillis() / lengthPixels());
    }

    public int getEndMillisecs() {
        return (int) durationMillis();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (gains == null || gains.length == 0) {
            return;
        }
        int width = lengthPixels();
        int height = getHeight();
        int center = height / 2;
        for (int x = 0; x < width; x++) {
            int gain = gains[(int) ((long) x * gains.length / width)];
            float half = Math.min(center, gain * density);
            Paint paint = playFinish == 0 && playback >= 0 && x <= playback ? playedPaint : linePaint;
            canvas.drawLine(lineOffset + x, center - half, lineOffset + x, center + half, paint);
        }
    }
}
