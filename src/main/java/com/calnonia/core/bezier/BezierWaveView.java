/*
 * Animates one symmetric hump made of two cubic Bézier curves that meet at the horizontal centre,
 * with a mirrored hump below the centre line. Each onDraw hands the current height fraction to
 * drawWave, which rebuilds the shared Path twice: the upper shape is filled through a horizontal
 * gradient and the lower one in a solid colour. The fraction then moves by the elapsed time,
 * rising quickly to maxOffset and falling slowly back to 0, before the next frame is scheduled.
 */
package com.calnonia.core.bezier;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class BezierWaveView extends View {

    private Path wavePath;
    private LinearGradient gradient;
    // 贝塞尔控制点
    float ctrl1X = 0.41f;
    float ctrl1Y = 0.31f;
    float ctrl2X = 0.51f;
    float ctrl2Y = 0.96f;

    private Paint fillPaint, highlightPaint;
    private int measuredWidth;
    private boolean measured = false;

    private Paint textPaint;

    /**
     * baseOffset plus waveOffset is the hump height as a fraction of half the view height;
     * waveOffset moves between 0 and maxOffset.
     */
    private float maxOffset = 0.7f;
    private float baseOffset = 0f;

    private float waveOffset = 0f;
    /**
     * Fractions per second: at 16 ms a frame the offset rises about 0.093 and falls about 0.029,
     * so a full rise takes about 8 frames and a fall about 25.
     */
    private float riseSpeed = 5.8f;
    private float fallSpeed = 1.8f;
    private long lastFrameTime;
    private int direction = 1;

    public BezierWaveView(Context context) {
        super(context);
        initPaints();
    }

    public BezierWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public BezierWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void drawWave(Canvas canvas, float widthP, float heightP, float fullHeight) {
        float width = getWidth() / 2;
        float height = getHeight() / 2;

        // heightP is measured down from the top: with an 800-pixel view and a fraction of 0.35,
        // heightP is 260 and waveHeight is 140, putting the two peaks at y 260 and y 540.
        float waveHeight = height - heightP;

        // Built once from the width at the first draw and reused afterwards.
        if (gradient == null) {
            gradient = new LinearGradient(0, 0, getWidth(), 0, Color.parseColor("#10FF0000"),
                    Color.parseColor("#2FFF0000"), Shader.TileMode.MIRROR);
        }

        wavePath.reset();

        float rightX = 0;

        wavePath.moveTo(rightX + width * (1 - widthP), height);

        wavePath.cubicTo(width * ctrl1X, height - waveHeight * ctrl1Y, width * ctrl2X, height - waveHeight * ctrl2Y, width, height - waveHeight);
        wavePath.cubicTo(width + width * (1 - ctrl2X), height - waveHeight * ctrl2Y, width + width * (1 - ctrl1X), height - waveHeight * ctrl1Y, rightX + width * (1 + widthP), height);

        wavePath.close();

        // Both shapes share fillPaint, so the shader is removed before the solid lower fill and
        // set again on the next frame.
        fillPaint.setShader(gradient);
        canvas.drawPath(wavePath, fillPaint);

        wavePath.reset();
        wavePath.moveTo(rightX + width * (1 - widthP), height);

        wavePath.cubicTo(width * ctrl1X, height + waveHeight * ctrl1Y, width * ctrl2X, height + waveHeight * ctrl2Y, width, height + waveHeight);
        wavePath.cubicTo(width + width * (1 - ctrl2X), height + waveHeight * ctrl2Y, width + width * (1 - ctrl1X), height + waveHeight * ctrl1Y, rightX + width * (1 + widthP), height);

        wavePath.close();

        fillPaint.setShader(null);

        fillPaint.setColor(Color.parseColor("#FFFF0000"));
        canvas.drawPath(wavePath, fillPaint);
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#FFFF0000"));

        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(Color.parseColor("#83FFFFFF"));

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(30);

        wavePath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long useTime;
        if (lastFrameTime != 0) {
            useTime = System.currentTimeMillis() - lastFrameTime;
        } else {
            useTime = 16;
        }
        lastFrameTime = System.currentTimeMillis();

        int width = getWidth() / 2;
        float height = getHeight() / 2;

        drawWave(canvas, 1f, (1 - (baseOffset + waveOffset)) * height, height * (1 + baseOffset + waveOffset));

        float step = direction * (direction > 0 ? riseSpeed : fallSpeed) / 1000 * useTime;
        // Reaching maxOffset clamps the offset and reverses direction; the check below does the
        // same at 0 on the way down.
        if (waveOffset + step >= maxOffset) {
            waveOffset = direction * maxOffset;
            direction = -direction;
        } else {
            waveOffset += step;
        }

        if (waveOffset <= 0) {
            waveOffset = 0;
            direction = -direction;
        }
        // 增加控制波形生成屏幕刷新频率
        if (useTime > 1000f / 60f) {
            postInvalidate();
        } else {
            postInvalidateDelayed(16 - useTime);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!measured) {
            measured = true;
            getMeasuredHeight();
            measuredWidth = getMeasuredWidth();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }
}
