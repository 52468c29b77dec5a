package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Record set card of the best-IM list, with a compact style for the detail screen.
 */
public class CusRecordSetViewForBestImList extends CusRecordSetView {

    public CusRecordSetViewForBestImList(Context context) {
        super(context);
    }

    public CusRecordSetViewForBestImList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSide(int side) {
        setBubbleSide(side);
    }

    // 1 is the compact style with smaller text.
    public void setStyle(int style) {
        float size = style == 1 ? 12 : 14;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size + 1);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
