/*
 * Draws a voice-level animation as a chain of cubic Bézier segments across the left half of the
 * view and mirrors it into the other three quadrants. start sets the running flag and stop clears
 * the chain. While running, each onDraw rebuilds segments through addPoints about every 100 ms
 * from the highest level passed to setVoiceStrongInt. It then traces the segments with
 * WaveCurve.appendSegment and fills the closed shape with three gradient paints, leaving out a
 * circle at the top centre. Finally it advances the segments and slides each one left.
 */
package com.calnonia.core.bezier;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.calnonia.util.DimenUtils;

import java.util.ArrayList;
import java.util.Random;

/**
 * 声波显示
 */
public class VoiceWaveView extends View {

    /**
     * Gaps of 500 ms or more count as a 16 ms step, as the first frame does, so resuming after a
     * pause does not make the animation jump.
     */
    private long lastFrameTime;

    /**
     * One segment of the chain with its animation state; positions are view pixels, while the ctrl
     * values are fractions that WaveCurve.appendSegment applies to the segment's width and height.
     */
    public static class WavePoint {
        private static Random random = new Random();

        // 曲线参数
        float startX;
        float startY;
        float endX;
        float endY;

        float ctrl1X;
        float ctrl1Y;
        float ctrl2X;
        float ctrl2Y;

        // 动画曲线参数
        float endSpeed;
        float startSpeed;
        float endYBound;
        float startYBound;

        /**
         * Target endY while the end is still rising; set to -1 once reached, which switches
         * advance to the settle-and-bounce phase.
         */
        float riseLimit;
        float baseY;

        /**
         * Speed multipliers: the end starts with the distance from the centre to its target, and
         * the start with the target itself; either becomes 8 after its first bounce.
         */
        float endYScale;
        float startYScale;

        public float getCtrl1X() {
            return ctrl1X;
        }

        public float getCtrl1Y() {
            return ctrl1Y;
        }

        public float getCtrl2X() {
            return ctrl2X;
        }

        public float getCtrl2Y() {
            return ctrl2Y;
        }

        public float getStartX() {
            return startX;
        }

        public float getStartY() {
            return startY;
        }

        public float getEndX() {
            return endX;
        }

        public float getEndY() {
            return endY;
        }

        public WavePoint(float startX, float startY, float endX, float endY, float endSpeed, float endYBound, float endYScale, float startYScale, float height) {
            setup(startX, startY, endX, endY, endSpeed, endYBound, endYScale, startYScale, height);
        }

        /**
         * time is in 60 Hz frame units. With view height 800, target 155 and speed 0.02, endYScale
         * is 245, so the end rises 4.9 px a step from 398 and reaches its target in about 50
         * steps.
         */
        void advance(float time) {
            if (riseLimit >= 0) {
                endY -= endYScale * endSpeed * time;
                if (endY <= riseLimit) {
                    riseLimit = -1;
                }
            } else {
                float offset = endYScale * endSpeed * time;
                float lastEndY = endY;
                endY += offset;

                if (endSpeed > 0 && endY > endYBound) {
                    // A first overshoot only pins the end at the bound; the next overshoot from
                    // there bounces with scale 8 and reversed speed, aiming 8 px above the restart
                    // point before turning back toward baseY.
                    if (lastEndY == endYBound) {
                        endYScale = 8;
                        endSpeed = -endSpeed;

                        endY = endYBound - offset;
                        endYBound = endY - 8;
                    } else {
                        endY = endYBound;
                    }
                } else if (endSpeed < 0 && endY < endYBound) {
                    endSpeed = -endSpeed;
                    endYBound = baseY;
                }
            }

            // start
            float startOffset = startYScale * startSpeed * time;
            float lastStartY = startY;
            startY += startOffset;

            if (startSpeed > 0 && startY > startYBound) {
                if (lastStartY == startYBound) {
                    startYScale = 8;
                    startSpeed = -startSpeed;

                    startY = startYBound - startOffset;
                    startYBound = startY - 8;
                } else {
                    startY = startYBound;
                }
            } else if (startSpeed < 0 && startY < startYBound) {
                startSpeed = -startSpeed;
                startYBound = baseY;
            }
        }

        /**
         * Both ends slide left 5 px per frame unit, clamped at 0; onDraw drops the first segment
         * once its end reaches 0.
         */
        void shrink(float time) {
            endX -= time * 5;
            startX -= time * 5;
            if (endX < 0) {
                endX = 0;
            }
            if (startX < 0) {
                startX = 0;
            }
        }

        void setup(float startX, float startY, float endX, float endY, float endSpeed, float endYBound, float endYScale, float startYScale, float height) {
            this.endX = endX;
            // The end begins 2 px above the centre line and rises to the requested endY, which is
            // kept in riseLimit.
            this.endY = height - 2;
            this.riseLimit = endY;

            this.startX = startX;
            this.startY = startY;

            this.endSpeed = endSpeed;
            this.startSpeed = endSpeed;

            // end
            this.endYBound = endYBound;
            this.startYBound = endYBound;
            this.baseY = endYBound;

            this.endYScale = endYScale;
            this.startYScale = startYScale;

            ctrl1X = random.nextFloat() * 1;
            ctrl1Y = random.nextFloat() * 0.5f;

            ctrl2X = 0.5f;
            ctrl2Y = 1f;

            // ball compares the requested endY, not the animated one: a segment ending at or below
            // its start gets ctrl1X 0.5 and a ctrl2X mirrored from the random value.
            boolean ball = false;
            if (endY - startY >= 0) ball = true;
            if (ball) {
                ctrl2X = 1 - ctrl1X;
                ctrl1X = 0.5f;
            }
        }
    }

    private ArrayList<WavePoint> points = new ArrayList<>();
    private Path wavePath;
    private Matrix transform = new Matrix();
    private Paint mirrorPaint, bodyPaint, shinePaint;
    private LinearGradient bodyGradient, mirrorGradient, shineGradient;
    private Random random = new Random();

    public VoiceWaveView(Context context) {
        super(context);
        initPaints();
    }

    public VoiceWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public VoiceWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        bodyPaint = new Paint();
        bodyPaint.setAntiAlias(true);
        bodyPaint.setStyle(Paint.Style.FILL);

        mirrorPaint = new Paint();
        mirrorPaint.setAntiAlias(true);
        mirrorPaint.setStyle(Paint.Style.FILL);

        shinePaint = new Paint();
        shinePaint.setAntiAlias(true);
        shinePaint.setStyle(Paint.Style.FILL);

        wavePath = new Path();
    }

    /**
     * Rebuilds the chain from the last segment that ends left of centre out to 1.1 × half the
     * width, reusing existing objects first. With height 400 and a voice level of 60, endY falls
     * between 150 and 160.
     */
    private void addPoints(int voiceStrong) {
        float startY = getHeight() / 2;
        float bottom = getHeight() / 2 - 2;

        float startX = getWidth() / 2f;
        synchronized (points) {
            // lastIndex ends on the segment just before the first one reaching the middle, and
            // every segment is kept if none reaches it; if the very first one does, lastIndex is
            // -1 and the chain restarts at the middle on the centre line.
            int lastIndex = points.size() - 1;
            for (int i = 0; i < points.size(); i++) {
                if (points.get(i).getEndX() >= getWidth() / 2f) {
                    lastIndex = i - 1;
                    break;
                }
            }

            if (!points.isEmpty() && lastIndex >= 0) {
                startX = points.get(lastIndex).getEndX();
                startY = points.get(lastIndex).getEndY();
            }
            while (true) {
                float endXAdd = 10 + random.nextFloat() * 40;

                float limitTop;
                float limitBottom;

                // Levels of 75 and above allow peaks from y 5 down to a quarter of the view
                // height; levels 51 to 74 give a 10 px band that climbs as the level grows; levels
                // of 50 and below stay 2 to 10 px above the centre line.
                if (voiceStrong >= 75) {
                    limitBottom = 5;
                    limitTop = getHeight() / 2 / 2f;
                } else if (voiceStrong > 50) {
                    limitTop = getHeight() / 2 - (voiceStrong - 50f) * (getHeight() / 4) / 25;
                    limitBottom = limitTop - 10;
                } else {
                    limitTop = bottom;
                    limitBottom = getHeight() / 2 - 10;
                }

                float endY = limitBottom + random.nextFloat() * (limitTop - limitBottom);
                float scale = 0.015f + random.nextFloat() * 0.015f;

                // The next existing segment is reused through setup when there is one; otherwise a
                // new segment is appended with the same arguments.
                lastIndex++;
                if (points.size() > lastIndex) {
                    points.get(lastIndex).setup(startX, startY, startX + endXAdd, endY, scale, bottom, getHeight() / 2 - endY, endY, getHeight() / 2);
                } else {
                    WavePoint point = new WavePoint(
                            startX, startY,
                            startX + endXAdd, endY,
                            scale, bottom,
                            getHeight() / 2 - endY, endY, getHeight() / 2);
                    points.add(point);
                }

                startX += endXAdd;
                startY = endY;

                // Once the chain reaches 1.1 × half the width, leftover segments past it are
                // removed and the last segment's animated end is placed on the centre line.
                if (startX >= getWidth() / 2f * 1.1f) {
                    while (points.size() > lastIndex + 1) {
                        points.remove(points.size() - 1);
                    }
                    points.get(points.size() - 1).endY = getHeight() / 2;
                }
                if (startX >= getWidth() / 2f * 1.1f) {
                    break;
                }
            }
        }
    }

    private long lastSampleTime;
    /**
     * Highest level reported since the last sample; onDraw consumes it about every 100 ms and
     * resets it to 0.
     */
    private int pendingVoiceLevel = 0;
    private boolean running = false;
    private float radius = 30;

    public void start() {
        this.running = true;
        invalidate();
    }

    /**
     * Clearing under the lock lets the next start rebuild the chain from scratch, and onDraw then
     * returns without posting another frame.
     */
    public void stop() {
        this.running = false;
        synchronized (points) {
            points.clear();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (!running) {
            canvas.drawColor(Color.TRANSPARENT);
            return;
        }

        long useTime;
        if (lastFrameTime != 0 && System.currentTimeMillis() - lastFrameTime < 500) {
            useTime = System.currentTimeMillis() - lastFrameTime;
        } else {
            useTime = 16;
        }
        // Animation steps are in 60 Hz frame units: 33 ms elapsed gives about 1.98.
        float fStepCount = useTime / 16.666666f;
        lastFrameTime = System.currentTimeMillis();

        // 相同颜色下，绘制一次
        if (bodyGradient == null || mirrorGradient == null) {
            bodyGradient = new LinearGradient(0, 0, getWidth() / 2, 0, Color.parseColor("#0076af9e"),
                    Color.parseColor("#FF76af9e"), Shader.TileMode.MIRROR);
            bodyPaint.setShader(bodyGradient);

            mirrorGradient = new LinearGradient(0, 0, getWidth() / 2, 0, Color.parseColor("#0076af9e"),
                    Color.parseColor("#7F76af9e"), Shader.TileMode.MIRROR);
            mirrorPaint.setShader(mirrorGradient);

            shineGradient = new LinearGradient(0, 0, getWidth() / 2, 0, Color.parseColor("#00FFFFFF"), Color.parseColor("#FFFFFFFF"), Shader.TileMode.MIRROR);
            shinePaint.setShader(shineGradient);
        }

        if (points.isEmpty()) addPoints(0);

        if (lastFrameTime - lastSampleTime >= 100) {
            lastSampleTime = lastFrameTime;
            addPoints(pendingVoiceLevel);
            pendingVoiceLevel = 0;
        }

        float width = getWidth() / 2;
        float height = getHeight() / 2;

        wavePath.reset();
        synchronized (points) {
            if (points.isEmpty()) {
                return;
            }
            // Only the first segment moves the pen, so each curve starts at the previous segment's
            // current end, while its control points come from its own startX and startY.
            for (int j = 0; j < points.size(); j++) {
                WavePoint point = points.get(j);
                if (j == 0) {
                    wavePath.moveTo(point.startX, point.startY);
                }
                WaveCurve.appendSegment(point, wavePath);
            }

            // Closes the shape down to the centre line under the last end and back along that line
            // to the first start.
            wavePath.lineTo(points.get(points.size() - 1).endX, height);
            wavePath.lineTo(points.get(0).startX, height); // 与第一点的x轴重叠
            wavePath.lineTo(points.get(0).startX, points.get(0).startY); // 与第一点的x轴重叠

            canvas.save();
            canvas.clipRect(0, 0, getWidth(), getHeight());

            // Cuts out a circle tangent to the top edge at the horizontal centre, with its radius
            // converted by DimenUtils.dp2px; the outer save and restore remove this clip after all
            // four draws.
            Path circlePath = new Path();
            circlePath.addCircle(getWidth() / 2, DimenUtils.dp2px(getContext(), radius), DimenUtils.dp2px(getContext(), radius), Path.Direction.CW);
            canvas.clipPath(circlePath, Region.Op.DIFFERENCE);

            canvas.drawPath(wavePath, shinePaint);
            canvas.drawPath(wavePath, bodyPaint);

            // The path is transformed in place and transform accumulates, so a point at (100, 150)
            // in a 1000 × 800 view is drawn at (100, 650), then (900, 150), then (900, 650); the
            // path is rebuilt each frame.
            transform.reset();
            transform.postScale(1, -1);
            wavePath.transform(transform);

            canvas.save();
            canvas.translate(0, getHeight());
            canvas.drawPath(wavePath, mirrorPaint);
            canvas.restore();

            canvas.save();
            canvas.translate(getWidth(), 0);

            transform.postScale(-1, 1);
            wavePath.transform(transform);
            canvas.drawPath(wavePath, shinePaint);
            canvas.drawPath(wavePath, bodyPaint);
            canvas.restore();

            canvas.save();
            canvas.translate(getWidth(), getHeight());
            transform.postScale(-1, 1);
            wavePath.transform(transform);
            canvas.drawPath(wavePath, mirrorPaint);
            canvas.restore();

            // 剪切圆形部分
            canvas.restore();

            // Only segments starting in the left half move vertically, but every segment slides
            // left.
            for (int i = 0; i < points.size(); i++) {
                WavePoint point = points.get(i);
                if (point.getStartX() <= width) {
                    point.advance(fStepCount);
                }
                point.shrink(fStepCount);
            }

            if (points.get(0).endX <= 0) {
                points.remove(0);
            }

        }

        // 增加控制波形生成屏幕刷新频率
        if (useTime > 1000f / 60f) {
            postInvalidate();
        } else {
            postInvalidateDelayed(16 - useTime);
        }
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    /**
     * Keeps the maximum between samples: a 40 after a 70 is ignored until onDraw resets the
     * pending level to 0.
     */
    public void setVoiceStrongInt(int voiceStrong) {
        if (voiceStrong < pendingVoiceLevel) {
            return;
        }
        pendingVoiceLevel = voiceStrong;
    }
}
