package app.res;

import com.calnonia.ismpbc.R;

/**
 * String resource ids under the names this package uses. Each field names the R value it
 * stands for, so it is a constant and can be a case label.
 */
public final class StringRes {

    public static final int cancel = R.string.cancel;
    public static final int ok = R.string.ok;
    public static final int open = R.string.open;

    private StringRes() {
    }
}
