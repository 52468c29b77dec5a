package res;

import com.calnonia.ismpbc.R;

/**
 * Styleable resource ids under the names this package uses. Each field names the R value it
 * stands for: the attribute arrays and indices that aapt2 generated from values/attrs.xml.
 */
public final class Styleables {

    public static final int[] IMQuoteLayout = R.styleable.IMQuoteLayout;
    public static final int IMQuoteLayout_quote_mode = R.styleable.IMQuoteLayout_quote_mode;

    private Styleables() {
    }
}
