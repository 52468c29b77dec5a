/*
 * Draws danmaku items and keeps itself redrawing by calling invalidate from onDraw for as long as
 * rendering is started. addDanmaku pushes items to the front of a pending deque. Each frame draws
 * the items already on screen, drops the ones that are out, and then takes at most one pending
 * item, holding it back while it collides with the previous one. Rendering starts in the quit
 * state, so nothing is drawn until resumeRendering is called. scheduleClear moves shown items back
 * into the pending deque after one minute.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.calnonia.core.widget.view.BaseDanmaku;
import com.calnonia.plugin.widget.view.DanmakuItem;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

@SuppressWarnings("unchecked")
public class DanmakuViewVertical extends View {

    /**
     * Maps row index to the items currently on screen. onDraw looks rows up by the indices 0
     * through size-1, so keys must stay contiguous from 0.
     */
    private HashMap<Integer, ArrayList<BaseDanmaku>> danmakuRows;
    private Handler handler = new Handler();
    // 同时可以显示的行数
    private int maxRow = 1;
    private LinkedList<Long> fpsTimestamps;
    private BaseDanmaku lastDanmaku;
    private final Deque<BaseDanmaku> pendingDanmakus = new LinkedList<BaseDanmaku>();  //待播放的弹幕列表
    private final Deque<BaseDanmaku> shownDanmakus = new LinkedList<BaseDanmaku>(); //已经播放的弹幕列表（不包括正在播放的）

    private static final int MODE_START_RENDER = 1;
    private static final int MODE_STOP_RENDER = 2;
    private static final int MODE_QUIT_RENDER = 3;
    /**
     * Volatile so that state changes made by other threads are seen by the drawing thread. The
     * initial quit state means the first onDraw draws nothing.
     */
    private volatile int renderState = MODE_QUIT_RENDER;
    private boolean showFps = false;
    private Paint fpsPaint;

    static {
        new Random();
    }

    /**
     * Each shown item is cast to DanmakuItem, reset and appended to the end of the pending deque,
     * so recycled items play after any newly added ones. Any thread waiting on this view's monitor
     * is then woken.
     */
    private void recycleShown() {
        for (DanmakuItem item : (Deque<DanmakuItem>) (Deque) shownDanmakus) {
            item.reset();
            pendingDanmakus.addLast(item);
        }
        shownDanmakus.clear();
        synchronized (this) {
            notify();
        }
    }

    private Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            recycleShown();
        }
    };

    private void init() {
        setBackgroundColor(Color.TRANSPARENT);
        setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        initPaint();
    }

    private void initPaint() {
        if (showFps) {
            fpsPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            fpsPaint.setColor(Color.YELLOW);
            fpsPaint.setTextSize(20);
            fpsTimestamps = new LinkedList<Long>();
        }
        initRows();
    }

    private void clearRows() {
        if (danmakuRows != null && !danmakuRows.isEmpty()) {
            danmakuRows.clear();
        }
    }

    /**
     * Creates one empty list for each row from 0 to maxRow-1.
     */
    private void initRows() {
        danmakuRows = new HashMap(maxRow);
        for (int i = 0; i < maxRow; i++) {
            ArrayList list = new ArrayList();
            danmakuRows.put(i, list);
        }
    }

    public DanmakuViewVertical(Context context) {
        this(context, null);
    }

    public DanmakuViewVertical(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DanmakuViewVertical(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxRow = 1;
        showFps = false;
        init();
    }

    /**
     * Rebuilds the rows from scratch, which drops every item currently on screen. The paint is
     * recreated again along the way.
     */
    public void setMaxRow(int maxRow) {
        this.maxRow = maxRow;
        clearRows();
        initPaint();
    }

    /**
     * offerFirst makes the most recently added item the next one drawn. A pending one-minute clear
     * is cancelled so it cannot recycle items while new ones arrive.
     */
    public void addDanmaku(BaseDanmaku item) {
        synchronized (pendingDanmakus) {
            handler.removeCallbacks(clearRunnable);
            pendingDanmakus.offerFirst(item);
        }
        synchronized (this) {
            notify();  //唤醒一个在此对象监视器上等待的线程
        }
    }

    public void setPlayMode(int mode) {
    }

    /**
     * The invalidate triggers one more onDraw, which takes the non-start branch and so ends the
     * redraw loop.
     */
    public void pauseRendering() {
        renderState = MODE_STOP_RENDER;
        invalidate();
    }

    public void cancelClear() {
        handler.removeCallbacks(clearRunnable);
    }

    /**
     * Idle means no rows exist, or row 0 and the pending deque are both empty.
     */
    public boolean isIdle() {
        synchronized (danmakuRows) {
            if (danmakuRows.isEmpty()) {
                return true;
            }
            ArrayList first = danmakuRows.get(0);
            return (first.isEmpty() && pendingDanmakus.isEmpty());
        }
    }

    /**
     * Clearing lastDanmaku means the next item is drawn without a collision check. The clear runs
     * 60 000 ms after the latest call.
     */
    public void scheduleClear() {
        lastDanmaku = null;
        handler.removeCallbacks(clearRunnable);
        handler.postDelayed(clearRunnable, 60 * 1000);
    }

    public void resumeRendering() {
        renderState = MODE_START_RENDER;
        invalidate();
        synchronized (this) {
            notify();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The invalidate at the end of this branch requests the next frame, which makes drawing
        // continuous. Any exception raised while drawing is printed and the loop still continues.
        if (renderState == MODE_START_RENDER) {
            try {
                canvas.drawColor(Color.TRANSPARENT);
                for (int i = 0; i < danmakuRows.size(); i++) {
                    ArrayList<BaseDanmaku> danmakuList = danmakuRows.get(i);
                    Iterator<BaseDanmaku> iterator = danmakuList.iterator();
                    while (iterator.hasNext()) {
                        BaseDanmaku danmaku = iterator.next();
                        // Items that report themselves out are removed during iteration through
                        // the iterator, which avoids a concurrent-modification error.
                        if (danmaku.isOut()) {
                            iterator.remove();
                            continue;
                        }
                        danmaku.draw(canvas);
                    }
                }
                drawNextDanmaku(canvas);
                if (showFps) {
                    double fps = computeFps();
                    canvas.drawText("FPS:" + (int) fps, 5, 20, fpsPaint);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            invalidate(); //发出重绘
        } else {
            canvas.drawColor(Color.TRANSPARENT);
        }
    }

    private void drawNextDanmaku(Canvas canvas) {
        BaseDanmaku danmaku = pendingDanmakus.pollFirst(); //移除并返回此双端队列的第一个元素，如果此双端队列为空，则返回 null，
        if (danmaku == null) {
            return;
        }
        if (lastDanmaku != null
                && danmaku.collidesWith(lastDanmaku)) {
            // 与上一条弹幕重叠，放回队首等下一帧再绘制
            pendingDanmakus.addFirst(danmaku);
            return;
        }
        // Every pending item is cast to DanmakuItem, so only that subtype may be queued.
        String nodeId = ((DanmakuItem) danmaku).getNodeInfo().getActionStr();
        if ("正在围观".equals(nodeId)) {
            if (shownDanmakus.size() >= 100) {
                shownDanmakus.removeFirst();
            }
        }

        lastDanmaku = danmaku;
        danmaku.draw(canvas);
        // New items always go into row 0, whatever maxRow is.
        danmakuRows.get(0).add(danmaku);
    }

    /**
     * Keeps up to 100 frame timestamps and divides their count by the time since the oldest one.
     * Example: 100 stamps spread over 2 seconds gives 50 FPS. A zero span returns 0.
     */
    private double computeFps() {
        long now = System.nanoTime();
        fpsTimestamps.addLast(now);
        double seconds = (now - fpsTimestamps.getFirst().longValue()) / 1.0E9D;
        if (fpsTimestamps.size() > 100) {
            fpsTimestamps.removeFirst();
        }
        double fps = 0;
        if (seconds > 0) {
            fps = ((double) fpsTimestamps.size()) / seconds;
        }
        return fps;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
