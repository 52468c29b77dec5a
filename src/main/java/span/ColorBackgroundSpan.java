package span;

import android.content.Context;

/**
 * The score-flag label of a discussion reply; drawn like RoundBackgroundSpan.
 */
public class ColorBackgroundSpan extends RoundBackgroundSpan {

    public ColorBackgroundSpan(Context context, int bgColor, int textColor) {
        super(context, bgColor, textColor);
    }
}
