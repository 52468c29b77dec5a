package com.calnonia.ismpbc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * Draws a danmaku view, which is kept out of the view tree, onto a transparent surface from a
 * render thread at about 60 frames a second. While the danmaku view has nothing to show the
 * thread waits on it; its resumeRendering and recycling notify it to go on.
 */
public class DanmuSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final long FRAME_MS = 16;

    private View targetView;
    private DanmakuViewVertical danmakuView;
    private volatile boolean running;
    private Thread renderThread;

    public DanmuSurfaceView(Context context) {
        this(context, null);
    }

    public DanmuSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);
    }

    /** The view whose drawing is copied onto the surface. */
    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    /** The danmaku view whose idle state pauses the render thread. */
    public void setDanmakuViewVertical(DanmakuViewVertical danmakuView) {
        this.danmakuView = danmakuView;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        running = true;
        renderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                renderLoop();
            }
        }, "danmu-render");
        renderThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (targetView != null) {
            targetView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            targetView.layout(0, 0, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
        if (danmakuView != null) {
            synchronized (danmakuView) {
                danmakuView.notifyAll();
            }
        }
        if (renderThread != null) {
            try {
                renderThread.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            renderThread = null;
        }
    }

    private void renderLoop() {
        while (running) {
            drawFrame();
            try {
                if (danmakuView != null && danmakuView.isIdle()) {
                    // Nothing left to show: clear once and sleep until new danmaku arrive.
                    synchronized (danmakuView) {
                        danmakuView.wait(1000);
                    }
                } else {
                    Thread.sleep(FRAME_MS);
                }
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void drawFrame() {
        SurfaceHolder holder = getHolder();
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas();
            if (canvas == null) return;
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (targetView != null) {
                targetView.draw(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null) {
                try {
                    holder.unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
