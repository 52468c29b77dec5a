/*
 * Draws a quadratic curve across the top of the view and reports pointCount evenly spaced points
 * along it to a CoordinateListener on every draw. Each reported point is shifted 50 px left and
 * up. onMeasure fixes the curve's ends and control point from the measured width, so setData only
 * needs to set the count and invalidate.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import com.calnonia.ismpbc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import compat.ColorUtil;

public class CusBridgingFriendsRadianView extends View {
    /**
     * pointCount is 0 until setData runs, so any draw before that reports an empty list.
     */
    private int viewWidth, viewHeight, pointCount;
    private Paint linePaint, dotPaint;
    private int startX = 0, startY = 0, controlX = 0, controlY = 0, endX = 0, endY = 0;
    public CoordinateListener listener;

    public CusBridgingFriendsRadianView(Context context) {
        this(context, null);
    }

    public CusBridgingFriendsRadianView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CusBridgingFriendsRadianView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        linePaint = new Paint();
        linePaint.setColor(ColorUtil.getColor(getContext(), R.color.main_blue));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(5);
        linePaint.setStyle(Paint.Style.STROKE);

        dotPaint = new Paint();
        dotPaint.setColor(Color.WHITE);
        dotPaint.setAntiAlias(true);
    }

    private void drawCurve(Canvas canvas) {
        Path path = new Path();
        path.moveTo(startX, startY);
        path.quadTo(controlX, controlY, endX, endY);
        canvas.drawPath(path, linePaint);

        // 获取路径上的坐标点
        PathMeasure pathMeasure = new PathMeasure(path, false);
        Map<String, Object> data = new HashMap<>();
        List<int[]> list = new ArrayList<>();
        for (int i = 0; i < pointCount; i++) {
            float[] pos = {0, 0};
            // Example: pointCount 3 and a curve length of 600 give a step of 300, so samples fall
            // at 0, 300 and 600 along the path.
            float step = pathMeasure.getLength() / (pointCount - 1);
            pathMeasure.getPosTan(i * step, pos, null);
            int x = ((int) pos[0]) - 50;
            int y = ((int) pos[1]) - 50;
            int[] point = {0, 0};
            // The ends use the exact start and end coordinates instead of the sampled ones, so the
            // first and last points match the curve's ends precisely.
            if (i == 0) {
                point[0] = startX - 50;
                point[1] = startY - 50;
            } else if (i == pointCount - 1) {
                point[0] = endX - 50;
                point[1] = endY - 50;
            } else {
                point[0] = x;
                point[1] = y;
            }
            list.add(point);
        }
        data.put("coordinate", list);
        // The listener runs inside onDraw each time the view draws, not only after setData.
        if (null != listener)
            listener.onCoordinates(data);
    }

    private int measureSize(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            // EXACTLY takes the given size, AT_MOST caps it at 300, and any other mode uses 300.
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(300, specSize);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                result = 300;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawCurve(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is used for both sides, so viewWidth and viewHeight end up equal.
        setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(widthMeasureSpec));
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        viewHeight = viewWidth = Math.min(viewWidth, viewHeight);
        // Example: a width of 500 gives start (100, 100), control (250, 20) and end (400, 100).
        startX = 100;
        startY = viewHeight / 5;
        controlX = viewWidth / 2;
        controlY = 20;
        endX = viewWidth - 100;
        endY = viewHeight / 5;
        // The reported height is always 300, whatever the spec says.
        setMeasuredDimension(viewWidth, 300);
    }

    public void setData(int point) {
        this.pointCount = point;
        invalidate();
    }

    /**
     * An overload of View.setOnClickListener with a different parameter type. It only stores the
     * coordinate listener and leaves the view's click handling untouched.
     */
    public void setOnClickListener(CoordinateListener listener) {
        this.listener = listener;
    }

    public interface CoordinateListener {
        void onCoordinates(Map<String, Object> data);
    }
}
