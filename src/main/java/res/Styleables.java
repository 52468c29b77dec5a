package res;

import com.calnonia.ismpbc.R;

/**
 * Styleable attribute ids under the names this package uses. Each field names the R value it stands for,
 * so the attribute arrays and indices stay those that aapt2 generated for attrs.xml.
 */
public final class Styleables {

    public static final int[] IMQuoteLayout = R.styleable.IMQuoteLayout;
    public static final int IMQuoteLayout_quote_mode = R.styleable.IMQuoteLayout_quote_mode;

    private Styleables() {
    }
}
