/*
 * Draws a pill-shaped bar: a track sized by secondaryProgress, the progress on top of it, then two
 * vertically centred texts. Each fraction is value over max, capped at 1, so values past max fill
 * the width. Every setter stores its value and invalidates, and onDraw reads each field afresh, so
 * setters may be called in any order. The preferred height is 32dp; the width comes from the
 * layout.
 */
package com.calnonia.core.widget.roundcornerprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rounded bar: a track (the secondary progress, in its own colour), the progress over it (one
 * colour or a left-to-right gradient), a text at its start (optionally followed by an icon) and a
 * tail text at its end.
 */
public class TextRoundCornerProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    /**
     * Kept as a float so progress / max is a float division. setMax keeps it at least 1, so onDraw
     * never divides by zero.
     */
    private float max = 100;
    private float progress;
    private float secondaryProgress;
    private int progressColor = Color.parseColor("#6a70f8");
    private int secondaryProgressColor = Color.parseColor("#eeeeee");
    /**
     * Used only with two or more colours; null or a single colour falls back to progressColor.
     */
    private int[] colorGradientArr;
    private boolean highlighted;
    private String progressText = "";
    private String tailText = "";
    private int textProgressColor = Color.parseColor("#222222");
    /**
     * Drawable resource id; 0 means no icon.
     */
    private int titleRightDrawable;

    public TextRoundCornerProgressBar(Context context) {
        super(context);
        init();
    }

    public TextRoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 13 scaled pixels, so the text follows the user's font size setting.
        textPaint.setTextSize(13 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Preferred height of 32dp; resolveSize replaces it under an exact spec and caps it under
        // an at-most spec.
        int height = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    public void setMax(int max) {
        this.max = Math.max(1, max);
        invalidate();
    }

    public float getMax() {
        return max;
    }

    public void setProgress(float progress) {
        // Negative progress becomes 0. Values above max are kept and capped only when drawn.
        this.progress = Math.max(0, progress);
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setSecondaryProgress(int secondaryProgress) {
        this.secondaryProgress = secondaryProgress;
        invalidate();
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
        invalidate();
    }

    public void setSecondaryProgressColor(int color) {
        this.secondaryProgressColor = color;
        invalidate();
    }

    /** Colours of a gradient over the progress; null for the single progress colour. */
    public void setColorGradientArr(int[] colors) {
        this.colorGradientArr = colors;
        invalidate();
    }

    /** The progress colour, and whether the bar stands out (its texts turn bold). */
    public void applyProgressColor(int color, boolean highlighted) {
        this.progressColor = color;
        this.highlighted = highlighted;
        invalidate();
    }

    public void setProgressText(String text) {
        this.progressText = text == null ? "" : text;
        invalidate();
    }

    public void setTailText(String text) {
        this.tailText = text == null ? "" : text;
        invalidate();
    }

    public void setTextProgressColor(int color) {
        this.textProgressColor = color;
        invalidate();
    }

    /** An icon drawn after the start text; 0 for none. */
    public void setTitleRightDrawable(int res) {
        this.titleRightDrawable = res;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // A corner radius of half the height makes both ends semicircles.
        float radius = h / 2f;
        paint.setShader(null);
        paint.setColor(secondaryProgressColor);
        // Example: width 300, max 100 and secondary progress 40 draw the track from 0 to 120.
        rect.set(0, 0, w * Math.min(1f, secondaryProgress / max), h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        float right = w * Math.min(1f, progress / max);
        // right is 0 when progress is 0, and the progress layer is skipped then.
        if (right > 0) {
            rect.set(0, 0, right, h);
            if (colorGradientArr != null && colorGradientArr.length > 1) {
                // The gradient spans 0 to right, so the colours stretch over the filled part only,
                // not the whole width. Null positions spread them evenly.
                paint.setShader(new LinearGradient(0, 0, right, 0, colorGradientArr, null, Shader.TileMode.CLAMP));
            } else {
                paint.setColor(progressColor);
            }
            canvas.drawRoundRect(rect, radius, radius, paint);
            // The shader is cleared here and again at the start of onDraw, so the track is never
            // painted with the gradient.
            paint.setShader(null);
        }
        textPaint.setColor(textProgressColor);
        textPaint.setFakeBoldText(highlighted);
        // Shifts the baseline so the text's ascent-to-descent box is centred on the middle line.
        // Ascent is negative: with ascent -12, descent 3 and h 40, the baseline is 20 + 4.5 =
        // 24.5.
        float baseline = h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        // The text inset equals the corner radius, which keeps both texts clear of the rounded
        // ends.
        float padding = radius;
        canvas.drawText(progressText, padding, baseline, textPaint);
        if (titleRightDrawable != 0) {
            // The drawable is looked up from resources on every draw.
            Drawable icon = getResources().getDrawable(titleRightDrawable);
            if (icon != null) {
                int size = (int) (h / 2f);
                // The icon is a square half the bar height, starting half an inset after the
                // measured end of the start text.
                int left = (int) (padding + textPaint.measureText(progressText) + padding / 2);
                int top = (int) ((h - size) / 2f);
                icon.setBounds(left, top, left + size, top + size);
                icon.draw(canvas);
            }
        }
        float tailWidth = textPaint.measureText(tailText);
        // Right-aligned: the text starts where its measured end sits one inset from the right
        // edge.
        canvas.drawText(tailText, w - padding - tailWidth, baseline, textPaint);
    }
}
