/*
 * Two helpers for the friend screens: a foreground check handed on to IntentLauncher, and keyword
 * highlighting that colours each case-insensitive match of a search term in a TextView.
 */
package com.calnonia.util;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/** Small helpers of the friend lists and their notifications. */
public class FriendUtils {

    public static boolean isAppInForeground(Context context) {
        return IntentLauncher.isAppInForeground(context);
    }

    /** Shows text in view with every occurrence of keyword (any case) in the highlight colour. */
    public static void setHighlightText(Context context, String text, TextView view, String keyword) {
        // Nothing happens for a null view; a null text is shown as empty.
        if (view == null) {
            return;
        }
        if (text == null) {
            text = "";
        }
        SpannableString span = new SpannableString(text);
        if (!TextUtils.isEmpty(keyword)) {
            // Matching runs on lower-cased copies, and the positions found are applied to the
            // original text.
            String lower = text.toLowerCase();
            String key = keyword.toLowerCase();
            int from = 0;
            int index;
            while ((index = lower.indexOf(key, from)) >= 0) {
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6165")), index, index + key.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes after the match, so matches never overlap: in "banana", the
                // keyword "ana" is coloured at index 1 only.
                from = index + key.length();
            }
        }
        view.setText(span);
    }
}
