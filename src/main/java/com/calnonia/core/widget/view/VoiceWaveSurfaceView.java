/*
 * Repeatedly draws a target view onto a translucent surface placed on top of the window, from a
 * background thread that renders a frame about every 33 ms. startRender and stopRender switch that
 * thread on and off under the object's lock. surfaceCreated and surfaceDestroyed track whether the
 * surface may be locked, and drawFrame skips frames until it can and while no target is set.
 * Destroying the surface stops the thread and waits for it to end.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * Surface that draws a target view (the voice wave) over and over while rendering, about 30
 * times a second, off the main thread's drawing.
 */
public class VoiceWaveSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private View targetView;
    /**
     * Volatile so the render loop sees the false written by stopRender without taking the lock.
     */
    private volatile boolean rendering;
    private boolean surfaceReady;
    private Thread renderThread;

    public VoiceWaveSurfaceView(Context context) {
        super(context);
        init();
    }

    public VoiceWaveSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getHolder().addCallback(this);
        setZOrderOnTop(true);
        getHolder().setFormat(android.graphics.PixelFormat.TRANSLUCENT);
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    public synchronized void startRender() {
        // Repeated calls while running keep a single render thread.
        if (rendering) {
            return;
        }
        rendering = true;
        renderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (rendering) {
                    drawFrame();
                    try {
                        // Gives roughly 30 frames a second; an interrupt from stopRender ends the
                        // thread here at once.
                        Thread.sleep(33);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "voice-wave-render");
        renderThread.start();
    }

    public synchronized void stopRender() {
        rendering = false;
        if (renderThread != null) {
            renderThread.interrupt();
            renderThread = null;
        }
    }

    private void drawFrame() {
        if (!surfaceReady || targetView == null) {
            return;
        }
        SurfaceHolder holder = getHolder();
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas();
            if (canvas != null) {
                // Clears to transparent first so pixels from earlier frames don't show around the
                // translucent wave.
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                targetView.draw(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // Keeps the thread before stopRender clears the field, then joins it so no frame is drawn
        // on the surface after this callback returns.
        Thread thread = renderThread;
        stopRender();
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
