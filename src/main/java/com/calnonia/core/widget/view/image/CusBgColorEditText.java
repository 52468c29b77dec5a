/*
 * Gives an EditText a flat light-grey background with rounded corners and even padding, built in
 * code on creation, so layouts need no background drawable.
 */
package com.calnonia.core.widget.view.image;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input field on a light grey rounded background (used in dialogs).
 */
public class CusBgColorEditText extends EditText {

    public CusBgColorEditText(Context context) {
        super(context);
        init();
    }

    public CusBgColorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Sizes are in dp converted by display density: at density 2 the corners get an 8px radius and
     * every side gets 16px of padding.
     */
    private void init() {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#f5f5f5"));
        bg.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        setBackground(bg);
        // The cast truncates, so at density 1.5 the padding is 12px on each side.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
    }
}
