/*
 * A clickable text span that passes each click to a settable listener and draws its text in a
 * chosen color without an underline. A listener that also implements DismissableSpanListener can
 * be told to dismiss through invokeDismiss.
 */
package com.calnonia.core.widget.view;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class CallbackClickableSpan extends ClickableSpan {
    private SpanClickListener listener;
    /**
     * A value of 0 means no color has been set; see updateDrawState.
     */
    private int color;

    public CallbackClickableSpan() {
        this("", 0);
    }

    public CallbackClickableSpan(String url) {
        this(url, 0L);
    }

    public CallbackClickableSpan(String url, long id) {
        super();
    }

    public void setListener(SpanClickListener listener) {
        this.listener = listener;
    }

    public void invokeDismiss() {
        // Only listeners that implement DismissableSpanListener are told; others, or null, are
        // ignored.
        if (listener != null && listener instanceof DismissableSpanListener)
            ((DismissableSpanListener)listener).onDismiss();
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void onClick(View v) {
        if (listener != null)
            listener.onSpanClick(v);
    }

    public interface SpanClickListener {
        void onSpanClick(View v);
    }

    public interface DismissableSpanListener extends SpanClickListener {
        void onDismiss();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // A color of 0 falls back to the fixed color parsed from "#157efb".
        ds.setColor(color == 0 ? Color.parseColor("#157efb") : color);
        ds.setUnderlineText(false);
    }
}
