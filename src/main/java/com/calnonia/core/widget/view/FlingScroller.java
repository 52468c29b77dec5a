/*
 * Computes scroll positions over time for two kinds of motion. startScroll() moves a fixed
 * distance over a given duration, while fling() works out duration and distance from a starting
 * velocity and clamps the end point to bounds. Either call records the start time and end points,
 * and the caller then polls computeScrollOffset() each frame, which moves the current position by
 * elapsed time until it returns false. A static table sampled from a spline gives the fling's
 * distance over time. In flywheel mode, a new fling in the same direction adds the unfinished
 * fling's velocity.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * 用于根据手势来滑动视图的类。在受到接触移动操作时，可以获得当前所在的位置。
 */
public class FlingScroller {
    /**
     * 0 after startScroll() and 1 after fling(); it picks the curve used in computeScrollOffset().
     */
    private int mMode;
    private int mStartX;
    private int mStartY;
    private int mFinalX;
    private int mFinalY;
    private int mMinX;
    private int mMaxX;
    private int mMinY;
    private int mMaxY;
    private int mCurrX;
    private int mCurrY;
    private long mStartTime;
    private int mDuration;
    /**
     * Holds 1/mDuration, cached by startScroll() so each frame multiplies instead of dividing.
     */
    private float mDurationReciprocal;
    private float mDeltaX;
    private float mDeltaY;
    private boolean mFinished = true;
    private Interpolator mInterpolator;
    /**
     * Pixels per inch, taken as the display density times 160.
     */
    private final float mPpi;
    private float mCurrVelocity;
    private float mDeceleration;
    private boolean mFlywheel;
    /**
     * ln(0.75)/ln(0.9), about 2.73; fling() uses it in the exponents that link velocity to
     * duration and distance.
     */
    private static float DECELERATION_RATE = (float) (Math.log(0.75) / Math.log(0.9));

    private static float SPLINE_VELOCITY_SCALE = 800f;
    private static float INFLEXION = 0.4f; // Tension lines cross at (INFLEXION,1)
    private static float END_TENSION = 1.0f - INFLEXION;
    private static final int NB_SAMPLES = 100;
    /**
     * The share of fling distance covered at each hundredth of the duration, filled by the static
     * block.
     */
    private static final float[] SPLINE_POSITION = new float[NB_SAMPLES + 1];
    private static float SPLINE_TIME_SCALE;
    private static float SPLINE_NORMALIZATION;

    static {
        float x_min = 0.0f;
        // For each time sample alpha, bisect on x until the curve's time part tx matches alpha
        // within 1e-5, then store the matching distance part. x_min carries over between samples,
        // so each search starts at the previous root as alpha grows.
        for (int i = 0; i <= NB_SAMPLES; ++i) {
            final float alpha = (float) i / NB_SAMPLES;

            float x_max = 1.0f;
            float x, tx, coef;
            while (true) {
                x = x_min + (x_max - x_min) / 2.0f;
                coef = 3.0f * x * (1.0f - x);
                tx = coef * ((1.0f - x) * INFLEXION + x * END_TENSION) + x * x * x;
                if (Math.abs(tx - alpha) < 1E-5) break;
                if (tx > alpha) x_max = x;
                else x_min = x;
            }
            SPLINE_POSITION[i] = coef + x * x * x;
        }
        // Forces the last entry to exactly 1, so a fling covers its full distance.
        SPLINE_POSITION[NB_SAMPLES] = 1.0f;
        SPLINE_TIME_SCALE = 8;
        // Must be 1 while viscousFluid(1) is evaluated, so that its reciprocal scales the curve to
        // end at exactly 1.
        SPLINE_NORMALIZATION = 1.0F;
        SPLINE_NORMALIZATION = 1.0F / viscousFluid(1.0F);
    }

    /**
     * Scales friction by pixel density; the result is used only by getCurrVelocity().
     */
    private float computeDeceleration(float friction) {
        // 386.0878 = 重力加速度 (m/s^2) * 每米英寸数
        return mPpi * 386.0878F * friction;
    }

    static float viscousFluid(float x) {
        // The input is stretched by 8. Below 1 the curve rises slowly as x - (1 - e^-x); above
        // that it approaches 1 exponentially.
        x *= SPLINE_TIME_SCALE;
        if (x < 1.0F) {
            x -= (1.0F - (float) Math.exp(-x));
        } else {
            // Equals the first branch's value at x = 1, so the two pieces join without a jump.
            final float start = 0.36787945F;

            x = 1.0f - (float) Math.exp(1.0f - x);
            x = start + x * (1.0f - start);
        }
        x *= SPLINE_NORMALIZATION;
        return x;
    }

    public FlingScroller(Context context, Interpolator interpolator) {
        this(context, interpolator, true);
    }
    public FlingScroller(Context context, Interpolator interpolator, boolean flywheel) {
        mInterpolator = interpolator;
        final float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
        mPpi = ppi;
        mDeceleration = computeDeceleration(ViewConfiguration.getScrollFriction());
        mFlywheel = flywheel;
    }

    /**
     * 计算当前位置。
     * @return 动画是否仍在进行；已结束时返回false
     */
    public boolean computeScrollOffset() {
        if (mFinished) {
            return false;
        }
        int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - mStartTime);
        // Once the duration has passed, the position snaps to the end point, so the last frame
        // lands exactly on mFinalX and mFinalY.
        if (timePassed < mDuration) {
            if (mMode == 0) {
                // A linear time fraction, shaped by the interpolator, or by viscousFluid when none
                // was given.
                float x = timePassed * mDurationReciprocal;
                if (mInterpolator == null) {
                    x = viscousFluid(x);
                } else {
                    x = mInterpolator.getInterpolation(x);
                }
                mCurrX = mStartX + Math.round(x * mDeltaX);
                mCurrY = mStartY + Math.round(x * mDeltaY);
            } else if (mMode == 1) {
                // Because t < 1 here, index is at most 99 and index + 1 stays inside the 101-entry
                // table. Example: t = 0.255 gives index 25 and a value halfway between entries 25
                // and 26.
                final float t = (float) timePassed / mDuration;
                final int index = (int) (NB_SAMPLES * t);
                final float tInf = (float) index / NB_SAMPLES;
                final float tSup = (float) (index + 1) / NB_SAMPLES;
                final float dInf = SPLINE_POSITION[index];
                final float dSup = SPLINE_POSITION[index + 1];
                final float distanceCoef = dInf + (t - tInf) / (tSup - tInf) * (dSup - dInf);

                mCurrX = mStartX + Math.round(distanceCoef * (mFinalX - mStartX));
                // Pin to mMinX <= mCurrX <= mMaxX
                mCurrX = Math.min(mCurrX, mMaxX);
                mCurrX = Math.max(mCurrX, mMinX);

                mCurrY = mStartY + Math.round(distanceCoef * (mFinalY - mStartY));
                // Pin to mMinY <= mCurrY <= mMaxY
                mCurrY = Math.min(mCurrY, mMaxY);
                mCurrY = Math.max(mCurrY, mMinY);

                // Clamping can pin the position at the end early, which finishes the fling before
                // its duration is up.
                if (mCurrX == mFinalX && mCurrY == mFinalY) {
                    mFinished = true;
                }
            }
        } else {
            mCurrX = mFinalX;
            mCurrY = mFinalY;
            mFinished = true;
        }
        // Also true on the call that finishes, so the caller still draws the final position; the
        // next call returns false.
        return true;
    }

    /**
     * 调用这个方法启动一个滑动手势操作
     *
     * @param startX 滚动开始位置在x轴上的位置。
     * @param startY 滚动开始位置在y轴上的位置。
     * @param velocityX xy平面上的x初始速度。
     * @param velocityY xy平面上的y初始速度。
     * @param minX x的最小可能值，滚动不能小于这个值。
     * @param maxX x的最大可能值，滚动不能大于这个值。
     * @param minY y的最小可能值，滚动不能小于这个值。
     * @param maxY y的最大可能值，滚动不能大于这个值。
     */
    public void fling(int startX, int startY, int velocityX, int velocityY,
                      int minX, int maxX, int minY, int maxY) {
        // 飞轮模式：在未结束的滚动中沿同一方向再次滑动时，叠加当前速度
        if (mFlywheel && !isFinished()) {
            // Projects the remaining speed onto the old direction. It is added only when both axes
            // keep their sign, so a reversal starts from the new velocity alone.
            float oldVel = getCurrVelocity();

            float dx = (float) (mFinalX - mStartX);
            float dy = (float) (mFinalY - mStartY);
            float hyp = (float) Math.sqrt(dx * dx + dy * dy);

            float ndx = dx / hyp;
            float ndy = dy / hyp;

            float oldVelocityX = ndx * oldVel;
            float oldVelocityY = ndy * oldVel;
            if (Math.signum((float) velocityX) == Math.signum(oldVelocityX) &&
                    Math.signum((float) velocityY) == Math.signum(oldVelocityY)) {
                velocityX += oldVelocityX;
                velocityY += oldVelocityY;
            }
        }

        mMode = 1;
        mFinished = false;

        float velocity = (float) Math.sqrt(velocityX * velocityX + velocityY * velocityY);

        mCurrVelocity = velocity;

        // Example: a velocity of 2000 gives ln(0.4 * 2000 / 800) = 0, so the duration is 1000 ms
        // and the distance 800 px. Zero velocity makes the log negative infinity, giving a
        // duration and distance of 0, so the next poll jumps to the clamped start.
        double tt = Math.log(INFLEXION*velocity / SPLINE_VELOCITY_SCALE);

        mDuration = (int) (1000.0 * Math.exp(tt / (DECELERATION_RATE - 1.0)));
        mStartTime = AnimationUtils.currentAnimationTimeMillis();
        mStartX = startX;
        mStartY = startY;
        // At zero velocity the direction does not matter, because totalDistance is 0.
        final float coeffX = velocity == 0 ? 1.0f : velocityX / velocity;
        final float coeffY = velocity == 0 ? 1.0f : velocityY / velocity;
        int totalDistance = (int) (SPLINE_VELOCITY_SCALE * Math.exp(DECELERATION_RATE / (DECELERATION_RATE - 1.0) * tt));

        mMinX = minX;
        mMaxX = maxX;
        mMinY = minY;
        mMaxY = maxY;

        // The end is clamped by max and then min, so if minX exceeds maxX the end becomes minX.
        mFinalX = startX + Math.round(coeffX * totalDistance);
        // Pin to mMinX <= mFinalX <= mMaxX
        mFinalX = Math.min(mFinalX, mMaxX);
        mFinalX = Math.max(mFinalX, mMinX);

        mFinalY = startY + Math.round(totalDistance * coeffY);
        // Pin to mMinY <= mFinalY <= mMaxY
        mFinalY = Math.min(mFinalY, mMaxY);
        mFinalY = Math.max(mFinalY, mMinY);
    }

    /**
     * 强制设置滚动是否结束。
     */
    public final void setFinished(boolean finished) {
        // Forcing true freezes the position where the last poll left it, and computeScrollOffset()
        // then returns false.
        mFinished = finished;
    }
    /**
     * 按照fling(int ,int, int, int, int, int, int, int)定义的初始速度计算速度
     * 速度 = 初始速度 - 减速率 times; time
     * @return 当前滚动的速度
     */
    public float getCurrVelocity() {
        // Reads the clock at call time rather than at the last computeScrollOffset(), treating
        // elapsed milliseconds as the time term.
        return mCurrVelocity - mDeceleration * timePassed() / 2000.0f;
    }
    /**
     *返回当前滚动的Y位置
     * @return 当前Y位置
     */
    public final int getCurrY(){
        return mCurrY;
    }
    public final int getFinalY() {return mFinalY;}
    public final int getStartY() {return mStartY;}

    /**
     * @return 滚动是否结束？
     */
    public final boolean isFinished() {
        return mFinished;
    }
    /**
     * 初始化开始滚动操作
     *
     * @param startX 开始位置在x轴上的位置
     * @param startY 开始位置在y轴上的位置
     * @param dx x轴上的移动
     * @param dy y轴上的移动
     * @param duration 以毫秒计的开始滚动时长
     */
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Nothing is clamped here: the end is simply start plus delta.
        mMode = 0;
        mFinished = false;
        mDuration = duration;
        mStartTime = AnimationUtils.currentAnimationTimeMillis();
        mStartX = startX;
        mStartY = startY;
        mFinalX = startX + dx;
        mFinalY = startY + dy;
        mDeltaX = dx;
        mDeltaY = dy;
        // A zero duration makes this infinite, but the value is never used: elapsed time is then
        // never below the duration, so the first poll jumps to the end.
        mDurationReciprocal = 1.0f / mDuration;
    }

    public int timePassed() {
        return (int) (AnimationUtils.currentAnimationTimeMillis() - mStartTime);
    }

}
