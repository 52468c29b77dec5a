/*
 * Draws two text labels over a progress bar: one near the left edge in white and one near the
 * right edge in black, both centred vertically. The paint is created only in onFinishInflate, so
 * the labels depend on the view having been inflated from a layout; otherwise onDraw takes the
 * null branch and draws no labels.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.calnonia.util.ToastUtil;

public class CusVotedProgressView extends ProgressBar {
    private static final String TAG = CusVotedProgressView.class.getSimpleName();

    private String leftText, rightText;

    private Paint paint;

    private void initPaint() {
        paint = new Paint();
        paint.setTextSize(40);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect();
        if (paint == null || leftText == null) {
            ToastUtil.e(TAG, "mPaint or text is null");
        }else {
            // The same Rect is reused, so the second call overwrites it and the vertical position
            // comes from the right text's bounds only.
            paint.getTextBounds(leftText, 0, leftText.length(), rect);
            paint.getTextBounds(rightText, 0, rightText.length(), rect);
            // This baseline centres the text vertically. For example, a height of 60 with bounds
            // from top -30 to bottom 0 gives centerY -15, so y is 30 + 15 = 45.
            int y = (getHeight() / 2) - rect.centerY();
            ToastUtil.e(TAG, "y:" + y  + ";getHeight:" + getHeight() + ";rect.centerY():" + rect.centerY());
            paint.setColor(Color.WHITE);
            canvas.drawText(leftText, 10, y, paint);
            paint.setColor(Color.BLACK);
            // longer right-hand text is shifted further left
            if (rightText.length() > 2){
                // For example, a width of 300 and a four-character label give x = 300 - 60 - 4 *
                // 15 = 180; labels of two characters or fewer stay at width - 60.
                canvas.drawText(rightText, getWidth()-60- (rightText.length())*15, y, paint);
            }else {
                canvas.drawText(rightText, getWidth()-60 , y, paint);
            }
        }
    }


    public CusVotedProgressView(Context context) {
        super(context);
    }

    public CusVotedProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusVotedProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This is the only place the paint is created, so views built with the plain constructors
        // keep a null paint.
        initPaint();
    }
}
