/*
 * Animates a row of wave shapes described by a list of WaveParams, which resetWaves fills with
 * five entries from WaveDrawer.createRandomParams. Each onDraw measures the milliseconds since the
 * previous frame. It then draws every entry whose shape is 1 in its own horizontal slot through
 * WaveDrawer.drawWave, with a colour set chosen by list index, and advances that entry by the
 * elapsed time before scheduling the next frame. Entries of any other shape are neither drawn nor
 * advanced, and they take no slot.
 */
package com.calnonia.core.bezier;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import app.wave.WaveDrawer;
import app.wave.WaveParams;

/**
 * 贝塞尔曲线显示动画，使用数组Params
 */
public class BezierArrayView extends View {

    /**
     * List order sets both the slot order and the colour set; an index past 4 would leave all four
     * colours at 0.
     */
    private ArrayList<WaveParams> waves = new ArrayList<>();
    /**
     * 0 until the first frame, which then assumes a 16 ms step.
     */
    private long lastFrameTime;

    public BezierArrayView(Context context) {
        super(context);
        init();
    }

    public BezierArrayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BezierArrayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        resetWaves();
    }

    public void resetWaves() {
        waves.clear();
        for (int i = 0; i < 5; i++) {
            WaveParams params = WaveDrawer.createRandomParams();
            waves.add(params);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no entries the method returns before posting a frame, so the animation loop stops
        // until something invalidates the view.
        if (waves.isEmpty()) {
            return;
        }

        long useTime;
        if (lastFrameTime != 0) {
            useTime = System.currentTimeMillis() - lastFrameTime;
        } else {
            useTime = 16;
        }
        lastFrameTime = System.currentTimeMillis();

        float heightScale = 1;


        // 画单个曲线
        int moveX = 0;
        // Each half-slot is a tenth of the view width, so a 1000-pixel view gives width 100;
        // height is half the view height.
        float width = getWidth() / 2f / 5;
        float height = getHeight() / 2f;

        for (int i = 0; i < waves.size(); i++) {
            WaveParams waveParams = waves.get(i);

            // A larger getHeight value lowers waveHeight: with height 400 and getHeight 0.25,
            // waveHeight is 300.
            float waveHeight = (1 - waveParams.getHeight()) * height;

            int borderTopColor = 0;
            int middleTopColor = 0;
            int middleBottomColor = 0;
            int borderBottomColor = 0;

            switch (i) {
                case 0:
                    borderTopColor = Color.parseColor("#100000FF");
                    middleTopColor = Color.parseColor("#300000FF");
                    middleBottomColor = Color.parseColor("#B00000FF");
                    borderBottomColor = Color.parseColor("#C00000FF");
                    break;
                case 1:
                    borderTopColor = Color.parseColor("#300000FF");
                    middleTopColor = Color.parseColor("#500000FF");
                    middleBottomColor = Color.parseColor("#C00000FF");
                    borderBottomColor = Color.parseColor("#D00000FF");
                    break;
                case 2:
                    borderTopColor = Color.parseColor("#500000FF");
                    middleTopColor = Color.parseColor("#700000FF");
                    middleBottomColor = Color.parseColor("#D00000FF");
                    borderBottomColor = Color.parseColor("#E00000FF");
                    break;
                case 3:
                    borderTopColor = Color.parseColor("#700000FF");
                    middleTopColor = Color.parseColor("#900000FF");
                    middleBottomColor = Color.parseColor("#E00000FF");
                    borderBottomColor = Color.parseColor("#F00000FF");
                    break;
                case 4:
                    borderTopColor = Color.parseColor("#900000FF");
                    middleTopColor = Color.parseColor("#A00000FF");
                    middleBottomColor = Color.parseColor("#F00000FF");
                    borderBottomColor = Color.parseColor("#FF0000FF");
                    break;
            }

            // The colour switch runs first, so a skipped entry still uses up its index and its
            // colour set.
            if (waveParams.getShape() != 1) continue;

            canvas.save();
            // moveX grows by 2 × width per drawn wave. With width 100 and every shape 1, waves
            // 0–2 shift by 0, 200 and 400.
            canvas.translate(moveX, 0);

            WaveDrawer.drawWave(canvas, waveParams, heightScale, waveHeight,
                    borderTopColor, middleTopColor, middleBottomColor, borderBottomColor,
                    width, height);

            waveParams.advance(useTime);

            canvas.restore();

            moveX += width * 2;
        }

        // 增加控制波形生成屏幕刷新频率
        if (useTime > 1000f / 60f) {
            postInvalidate();
        } else {
            postInvalidateDelayed(16 - useTime);
        }
    }
}
