package com.calnonia.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Exact money arithmetic on amounts given as numbers or text (BigDecimal). */
public class MoneyUtils {

    private static BigDecimal of(Object value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        String text = value.toString().trim();
        if (text.length() == 0) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String plain(BigDecimal value) {
        return value.stripTrailingZeros().toPlainString();
    }

    /** a / b to two decimals (half up), e.g. a price in fen to yuan; "0" when b is 0. */
    public static String divide(Object a, Object b) {
        BigDecimal divisor = of(b);
        if (divisor.signum() == 0) {
            return "0";
        }
        return plain(of(a).divide(divisor, 2, RoundingMode.HALF_UP));
    }

    public static String multiply(Object a, Object b) {
        return plain(of(a).multiply(of(b)));
    }

    /** Negative, 0 or positive as a is less than, equal to or more than b. */
    public static int compare(Object a, Object b) {
        return of(a).compareTo(of(b));
    }

    /** An amount in the smallest unit shown in the display unit, unitsPerDisplay to one. */
    public static String toDisplayAmount(Object amount, Object unitsPerDisplay) {
        return divide(amount, unitsPerDisplay);
    }

    /**
     * A charged amount in the display unit. The recharge screen charges in the display unit (in
     * the smallest unit, unitsPerDisplay to one, on environment 3), so a recharge of 6 shows 6.
     */
    public static String sum(Object amount, Object unitsPerDisplay) {
        return app.config.ServerUrls.env == 3 ? toDisplayAmount(amount, unitsPerDisplay) : plain(of(amount));
    }
}
