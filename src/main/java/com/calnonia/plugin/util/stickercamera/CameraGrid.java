/*
 * Draws two vertical and two horizontal lines that split the view into a 3×3 grid in translucent
 * white. The grid is laid over the camera preview.
 */
package com.calnonia.plugin.util.stickercamera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** The rule-of-thirds grid drawn over the camera preview. */
public class CameraGrid extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CameraGrid(Context context) {
        this(context, null);
    }

    public CameraGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        // White with an alpha of 0x66 out of 0xff, so the preview shows through the lines.
        paint.setColor(Color.argb(0x66, 0xff, 0xff, 0xff));
        paint.setStrokeWidth(1f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The loop runs for i = 1 and 2 only. For a 900-wide view it draws vertical lines at x =
        // 300 and 600, and float division keeps the positions exact when the width is not
        // divisible by 3.
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(w * i / 3f, 0, w * i / 3f, h, paint);
            canvas.drawLine(0, h * i / 3f, w, h * i / 3f, paint);
        }
    }
}
