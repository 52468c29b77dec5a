package c6;

import com.calnonia.ismpbc.R;

/**
 * Styleable resource ids under the names this package uses. Each field names the R value it
 * stands for: the attribute arrays and indices that aapt2 generated from values/attrs.xml.
 */
public final class StyleableAttrs {

    public static final int[] filterView = R.styleable.filterView;

    private StyleableAttrs() {
    }
}
