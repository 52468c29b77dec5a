package textfilter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits input by display width: an ASCII character counts 1 and any other character (Chinese,
 * emoji halves) counts 2. Input that would pass the limit is cut at the last character that fits.
 */
public class MaxLengthFilter implements InputFilter {
    private final int maxLength;

    public MaxLengthFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Width of what stays of dest once the replaced range is removed.
        int kept = width(dest, 0, dstart) + width(dest, dend, dest.length());
        int room = maxLength - kept;
        if (room <= 0) {
            return "";
        }
        int used = 0;
        for (int i = start; i < end; i++) {
            used += weight(source.charAt(i));
            if (used > room) {
                return source.subSequence(start, i > start && Character.isHighSurrogate(source.charAt(i - 1)) ? i - 1 : i);
            }
        }
        // Everything fits: keep the source as it is.
        return null;
    }

    private static int width(CharSequence s, int from, int to) {
        int w = 0;
        for (int i = from; i < to; i++) {
            w += weight(s.charAt(i));
        }
        return w;
    }

    private static int weight(char c) {
        return c < 128 ? 1 : 2;
    }
}
