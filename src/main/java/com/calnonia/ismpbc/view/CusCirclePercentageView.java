/*
 * Draws a ring split into two arcs whose proportion comes from redCount and blueCount. onMeasure
 * sizes the view to the given exact size or to the ring's diameter. onDraw computes the first
 * arc's sweep, clamps it, and draws both arcs starting just left of twelve o'clock. initPaint
 * prepares the shared stroke paint and arc rectangle and sets radius, which both measuring and
 * drawing read.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calnonia.util.DimenUtils;

public class CusCirclePercentageView extends View {
    private RectF arcRect;
    /**
     * Overwritten with 33dp converted to pixels by initPaint in every constructor.
     */
    private int radius = 100;//默认半径
    private Paint paint;//画笔

    private int redCount = 50;
    private int blueCount = 50;
    private int redAngle = 0;//圆饼角度
    /**
     * In pixels, as given to Paint.setStrokeWidth; half of it insets the arc rectangle.
     */
    private int strokeWidth = 20;//画笔的宽度

    /**
     * The one- and two-argument constructors chain down to the three-argument one and then call
     * initPaint again, so it runs once per constructor in the chain; each run rebuilds paint and
     * arcRect, and only the last result is kept.
     */
    public CusCirclePercentageView(Context context) {
        this(context, null);
        initPaint(context);
    }

    private void initPaint(final Context context) {
        radius = DimenUtils.dp2px(context, 33);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);//设置画笔风格
        paint.setAntiAlias(true);//抗锯齿
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeCap(Paint.Cap.BUTT);
        arcRect = new RectF();
        Rect textRect = new Rect();
    }

    /**
     * EXACTLY returns the given size; otherwise the result is the ring's diameter, capped at the
     * given size under AT_MOST. Example: at 3 pixels per dp the radius is 99, so wrap_content with
     * 150 available gives 150, and with 300 available gives 198.
     */
    private int measureSize(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {//match_parent 或者指定了大小
            result = specSize;
        } else {//wrap_content/UNSPECIFIED
            result = radius * 2;
            if (specMode == MeasureSpec.AT_MOST) {//最大值模式
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer arithmetic: 50 and 50 give 180 degrees, while 10 and 90 give 36, which the clamp
        // raises to 72. The clamp keeps each arc at least 72 degrees, a fifth of the circle, and
        // needs the two counts to sum to a nonzero value.
        redAngle = (redCount * 360) / (redCount + blueCount);
        if (redAngle > 288){
            redAngle = 288;
        }
        if (redAngle < 72){
            redAngle = 72;
        }
        //设置圆弧所在的矩形
        arcRect.set((getWidth() / 2 - radius) + (strokeWidth / 2), (getHeight() / 2 - radius) + (strokeWidth / 2),
                (getWidth() / 2 + radius) - (strokeWidth / 2), (getHeight() / 2 + radius) - (strokeWidth / 2));
        // The rectangle is inset by half the stroke width so the stroke stays inside the 2*radius
        // square centered in the view.
        paint.setColor(Color.parseColor("#FF6060"));
        // Starting at -91 degrees begins one degree before twelve o'clock; the second arc starts
        // where the first ends and sweeps the remaining degrees, so together they close the ring.
        canvas.drawArc(arcRect, -91, redAngle, false, paint);
        paint.setColor(Color.parseColor("#2B8CE5"));
        canvas.drawArc(arcRect, redAngle-91, 360 - redAngle, false, paint);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // setMeasuredDimension below replaces whatever size super.onMeasure recorded.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth, measuredHeight;
        measuredWidth = measureSize(widthMeasureSpec);
        measuredHeight = measureSize(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public CusCirclePercentageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaint(context);
    }

    public CusCirclePercentageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }
}
