package res;

import com.calnonia.ismpbc.R;

/**
 * String resource ids under the names this package uses. Each field names the R value it
 * stands for, so it is a constant and can be a case label.
 */
public final class StringRes {

    public static final int wait = R.string.wait;

    private StringRes() {
    }
}
