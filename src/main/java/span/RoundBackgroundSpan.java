/*
 * Replaces its text range with a label: getSize reserves the text width plus padding on both
 * sides, and draw paints a rounded rectangle from the font's ascent to its descent, then the text
 * inset by the padding.
 */
package span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws its text as a small label: the text in textColor on a rounded rectangle of bgColor,
 * with a little padding on each side.
 */
public class RoundBackgroundSpan extends ReplacementSpan {
    private final int bgColor;
    private final int textColor;
    private final float padding;
    private final float radius;

    public RoundBackgroundSpan(Context context, int bgColor, int textColor) {
        this.bgColor = bgColor;
        this.textColor = textColor;
        float density = context.getResources().getDisplayMetrics().density;
        // Padding and radius are given in dp and scaled to pixels; at density 2 the padding is 8
        // px and the radius 6 px.
        this.padding = 4 * density;
        this.radius = 3 * density;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return (int) (paint.measureText(text, start, end) + 2 * padding);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int oldColor = paint.getColor();
        float width = paint.measureText(text, start, end);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // y is the baseline and ascent is negative, so the box reaches from above the text to
        // below it.
        RectF rect = new RectF(x, y + fm.ascent, x + width + 2 * padding, y + fm.descent);
        paint.setColor(bgColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + padding, y, paint);
        // The paint is shared with the rest of the line, so its colour is put back.
        paint.setColor(oldColor);
    }
}
