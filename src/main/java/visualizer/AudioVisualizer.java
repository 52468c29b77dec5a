package visualizer;

import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import callback.RecordCallback;

/**
 * Draws the recording's loudness on a GL surface: over the background colour, a row of level
 * bars across the width, each the loudness of its share of the latest PCM chunk from the
 * recorder. configure sets how many bars there are; when recording ends the bars fall flat.
 * The audio format arguments describe the recorder feeding it; chunks arrive as 16-bit samples.
 */
public class AudioVisualizer implements GLSurfaceView.Renderer, RecordCallback {
    private final GLSurfaceView surfaceView;
    private final float red;
    private final float green;
    private final float blue;
    private volatile float[] levels = new float[64];
    private int width;
    private int height;

    public AudioVisualizer(GLSurfaceView surfaceView, int backgroundColor, int sampleRate, int channels, int bitsPerSample) {
        this.surfaceView = surfaceView;
        this.red = Color.red(backgroundColor) / 255f;
        this.green = Color.green(backgroundColor) / 255f;
        this.blue = Color.blue(backgroundColor) / 255f;
        surfaceView.setEGLContextClientVersion(2);
        surfaceView.setRenderer(this);
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Number of level bars across the width.
     */
    public void configure(int barCount) {
        levels = new float[Math.max(1, barCount)];
        surfaceView.requestRender();
    }

    /**
     * Splits the chunk into one group of samples per bar; a bar's level is its group's root mean
     * square over full scale (0 to 1).
     */
    @Override
    public void onPcmData(short[] data, int size) {
        float[] next = new float[levels.length];
        int perBar = Math.max(1, size / next.length);
        for (int bar = 0; bar < next.length; bar++) {
            int from = bar * perBar;
            int to = Math.min(size, from + perBar);
            double sum = 0;
            for (int i = from; i < to; i++) {
                sum += (double) data[i] * data[i];
            }
            next[bar] = to > from ? (float) (Math.sqrt(sum / (to - from)) / 32768.0) : 0f;
        }
        levels = next;
        surfaceView.requestRender();
    }

    @Override
    public void onRecordFinished(boolean success) {
        levels = new float[levels.length];
        surfaceView.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        GLES20.glClearColor(red, green, blue, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        float[] current = levels;
        if (width == 0 || height == 0) {
            return;
        }
        // Each bar is a cleared rectangle, centred vertically; a gap of a third of its slot
        // separates neighbours.
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glClearColor(1f, 1f, 1f, 0.8f);
        float slot = width / (float) current.length;
        for (int i = 0; i < current.length; i++) {
            int barHeight = Math.max(2, (int) (Math.min(1f, current[i] * 4) * height));
            int x = (int) (i * slot);
            int barWidth = Math.max(1, (int) (slot * 2 / 3));
            GLES20.glScissor(x, (height - barHeight) / 2, barWidth, barHeight);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }
}
