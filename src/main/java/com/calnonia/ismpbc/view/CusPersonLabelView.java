/*
 * Rebuilds a horizontal row of keyword chips on every setLabels call. Chip padding and text size
 * are scaled from dp and sp, and the chip whose keyword equals tag is drawn in blue.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.model.KeywordInfo;

import java.util.ArrayList;

/**
 * A row of person labels (keywords), as chips. style 0 is the plain chip, others are outlined;
 * size is the text size in sp; the label equal to tag is highlighted.
 */
public class CusPersonLabelView extends LinearLayout {

    public CusPersonLabelView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public CusPersonLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setLabels(ArrayList<KeywordInfo> labels, int style, int size, String tag) {
        // Earlier chips are removed first, so binding again replaces the row instead of adding to
        // it. A null or empty list hides the row.
        removeAllViews();
        if (labels == null || labels.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Padding is 6 dp in pixels: at density 2 that is 12 px left and right, 6 px top and
        // bottom, and a 12 px gap after each chip.
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        for (KeywordInfo label : labels) {
            TextView chip = new TextView(getContext());
            chip.setText(label.getKeyword());
            // A size of 0 or less falls back to 12 sp.
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, size > 0 ? size : 12);
            chip.setPadding(pad, pad / 2, pad, pad / 2);
            // The match is exact and case-sensitive, and a null tag highlights nothing. If
            // keywords repeat, every chip equal to tag is highlighted.
            boolean selected = tag != null && tag.equals(label.getKeyword());
            chip.setTextColor(selected ? 0xFF3C8CFF : 0xFF666666);
            chip.setBackgroundColor(style == 0 ? 0xFFF4F4F4 : 0x00000000);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.rightMargin = pad;
            addView(chip, params);
        }
    }
}
