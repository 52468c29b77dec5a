package com.calnonia.util;

/** Numbers written in Chinese characters, as in "五天后". */
public class NumberUtil {

    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /** The size of n (sign dropped) in Chinese: 4 "四", 12 "十二", 25 "二十五"; from 100 on, digits. */
    public static String format(int n) {
        int v = Math.abs(n);
        if (v < 10) {
            return DIGITS[v];
        }
        if (v < 100) {
            int tens = v / 10;
            int ones = v % 10;
            return (tens == 1 ? "" : DIGITS[tens]) + "十" + (ones == 0 ? "" : DIGITS[ones]);
        }
        return String.valueOf(v);
    }
}
