package span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * Clickable text in a fixed colour, without an underline. Subclasses handle the click.
 */
public abstract class ColorClickableSpan extends ClickableSpan {
    private final int color;

    public ColorClickableSpan(int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
