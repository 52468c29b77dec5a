package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.LinearLayout;

public class TwoLinesLogoView extends LinearLayout {

    public TwoLinesLogoView(Context context) {
        super(context);
    }

    public TwoLinesLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
