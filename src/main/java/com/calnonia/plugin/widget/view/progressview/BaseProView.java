package com.calnonia.plugin.widget.view.progressview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the progress views: the progress (0 to 100), the text drawn with it (the percentage
 * by default) and its paint, and the measured size.
 */
public abstract class BaseProView extends View {

    protected int progress;
    protected String text = "0%";
    protected Paint textPaint;
    protected Paint paint;
    protected int viewWidth;
    protected int viewHeight;
    protected int progressColor = Color.parseColor("#FF6A70F8");
    protected int backgroundColor = Color.parseColor("#FFEEEEEE");

    public BaseProView(Context context) {
        this(context, null);
    }

    public BaseProView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseProView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(dp2px(12));
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /** Sets the progress, clamped to 0..100, and shows it as the text. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        this.text = this.progress + "%";
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    protected int dp2px(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    protected Rect getTextRect(String s) {
        Rect rect = new Rect();
        textPaint.getTextBounds(s, 0, s.length(), rect);
        return rect;
    }

    /** The baseline that centres the paint's text vertically in the view. */
    protected float getTextBaseline(Paint p) {
        Paint.FontMetrics fm = p.getFontMetrics();
        return viewHeight / 2f - (fm.ascent + fm.descent) / 2f;
    }
}
