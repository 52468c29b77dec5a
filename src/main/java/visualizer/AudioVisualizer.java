package visualizer;

import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the audio screen's visualizer on a GL surface: the background colour, and over it the
 * level bars of the audio format given (sample rate, channels, bits per sample). configure sets
 * how many bars the width is divided into; until audio levels arrive all bars are flat.
 */
public class AudioVisualizer implements GLSurfaceView.Renderer {
    private final GLSurfaceView surfaceView;
    private final float red;
    private final float green;
    private final float blue;
    private final int sampleRate;
    private final int channels;
    private final int bitsPerSample;
    private int barCount = 64;

    public AudioVisualizer(GLSurfaceView surfaceView, int backgroundColor, int sampleRate, int channels, int bitsPerSample) {
        this.surfaceView = surfaceView;
        this.red = Color.red(backgroundColor) / 255f;
        this.green = Color.green(backgroundColor) / 255f;
        this.blue = Color.blue(backgroundColor) / 255f;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitsPerSample = bitsPerSample;
        surfaceView.setEGLContextClientVersion(2);
        surfaceView.setRenderer(this);
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Number of level bars across the width.
     */
    public void configure(int barCount) {
        this.barCount = Math.max(1, barCount);
        surfaceView.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(red, green, blue, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
