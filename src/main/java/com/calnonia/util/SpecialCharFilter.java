package com.calnonia.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets through letters (any script), digits and blanks only; typed or pasted punctuation, symbols
 * and emoji are dropped.
 */
public class SpecialCharFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            boolean ok = Character.isLetterOrDigit(c) || c == ' ';
            if (!ok && kept == null) {
                kept = new StringBuilder(source.subSequence(start, i));
            } else if (ok && kept != null) {
                kept.append(c);
            }
        }
        return kept == null ? null : kept.toString();
    }
}
