package styleable;

import com.calnonia.ismpbc.R;

/**
 * Styleable resource ids under the names this package uses. Each field names the R value it
 * stands for: the attribute arrays and indices that aapt2 generated from values/attrs.xml.
 */
public final class StyleableAttrs {

    public static final int[] PraiseListView = R.styleable.PraiseListView;
    public static final int[] vote = R.styleable.vote;

    private StyleableAttrs() {
    }
}
