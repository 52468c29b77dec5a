/*
 * Draws a horizontal bar split into a left and a right colored shape that meet at a slanted gap
 * placed by percent. The split point is padding + percent × (width − 2·padding), so percent 0 and
 * 1 put it at the inner edges of the padding, not at the view's edges. onLayout stores the size
 * that onDraw reads, and setPercent redraws with the new value.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import app.account.BaseApplication;
import com.calnonia.util.ScreenUtil;

public class MyDoubleColorProgressBar extends View {
    /**
     * These dp sizes are converted to pixels once, from the application context, when the class
     * loads.
     */
    private static final int slantWidth = ScreenUtil.dp2px(BaseApplication.getInstance(), 1.5f);
    private static final int gap = ScreenUtil.dp2px(BaseApplication.getInstance(), 3f);
    private static final int padding = ScreenUtil.dp2px(BaseApplication.getInstance(), 7f);
    private Paint paint;
    private int width;
    private int height;
    private float percent = 0.5f;

    public MyDoubleColorProgressBar(Context context) {
        super(context);
    }

    public MyDoubleColorProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyDoubleColorProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before the first layout the size is zero, and nothing is drawn.
        if (width == 0 || height == 0) {
            return;
        }
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }
        paint.setColor(0xfff95d79);
        Path leftRect = new Path();
        leftRect.moveTo(0, 0);
        // On a screen where 1 dp is 3 px, width 300 and percent 0.5 put the split at 21 + 0.5*258
        // = 150; the left shape's slanted edge runs from x 154.5 at the top to 136.5 at the
        // bottom.
        leftRect.lineTo(padding + percent * (width - padding * 2) + slantWidth, 0);
        leftRect.lineTo(padding + percent * (width - padding * 2) - slantWidth - gap, height);
        leftRect.lineTo(0, height);
        leftRect.lineTo(0, 0);
        canvas.drawPath(leftRect, paint);

        paint.setColor(0xff477ffc);
        Path rightRect = new Path();
        rightRect.moveTo(width, 0);
        // The right shape's slanted edge lies parallel to the left one, offset by gap: with the
        // same numbers it runs from 163.5 at the top to 145.5 at the bottom, leaving a 9 px strip
        // between them.
        rightRect.lineTo(padding + percent * (width - padding * 2) + slantWidth + gap, 0);
        rightRect.lineTo(padding + percent * (width - padding * 2) - slantWidth, height);
        rightRect.lineTo(width, height);
        rightRect.lineTo(width, 0);
        canvas.drawPath(rightRect, paint);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Width and height come from the layout bounds rather than from measuring.
        width = right - left;
        height = bottom - top;
    }

    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
    }
}
