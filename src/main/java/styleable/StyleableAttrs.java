package styleable;

import com.calnonia.ismpbc.R;

/**
 * Styleable attribute ids under the names this package uses. Each field names the R value it stands for,
 * so the attribute arrays and indices stay those that aapt2 generated for attrs.xml.
 */
public final class StyleableAttrs {

    public static final int[] PraiseListView = R.styleable.PraiseListView;
    public static final int[] vote = R.styleable.vote;

    private StyleableAttrs() {
    }
}
