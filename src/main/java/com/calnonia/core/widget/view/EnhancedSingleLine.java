/*
 * A single-line TextView that keeps a suffix whole. fit() measures the suffix, shortens only the
 * text part to the width left over, and sets both. It runs again whenever the text is set or the
 * width changes.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One line of text that keeps a suffix whole: when text and suffix do not fit, the text is cut
 * with "…" and the suffix stays ("张三、李四… 等5人").
 */
public class EnhancedSingleLine extends TextView {

    private String text = "";
    private String suffix = "";

    public EnhancedSingleLine(Context context) {
        super(context);
        setSingleLine(true);
    }

    public EnhancedSingleLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }

    public void setTextWithSuffix(String text, String suffix) {
        this.text = text == null ? "" : text;
        this.suffix = suffix == null ? "" : suffix;
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            // Posted, so the refit happens after the current layout pass instead of inside it.
            post(new Runnable() {
                @Override
                public void run() {
                    fit();
                }
            });
        }
    }

    private void fit() {
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before the view has a width, the full text is shown; the posted refit from onSizeChanged
        // shortens it later.
        if (available <= 0) {
            setText(text + suffix);
            return;
        }
        TextPaint paint = getPaint();
        // For example, 200 px available and a suffix 60 px wide leave 140 px for the text. A
        // suffix wider than the view gives a negative room, and that is clamped to 0.
        float room = available - paint.measureText(suffix);
        CharSequence cut = TextUtils.ellipsize(text, paint, Math.max(0, room), TextUtils.TruncateAt.END);
        setText(cut + suffix);
    }
}
