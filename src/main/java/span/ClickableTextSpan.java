package span;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable text drawn in the link colour without an underline; a click goes to the listener.
 */
public class ClickableTextSpan extends ClickableSpan {
    private final Context context;
    private final SpanClickListener listener;

    public interface SpanClickListener {
        void onClick();
    }

    public ClickableTextSpan(Context context, SpanClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
