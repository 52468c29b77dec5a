package com.calnonia.core.widget.roundcornerprogressbar;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.LinearLayout;

public class TextRoundCornerProgressBar extends LinearLayout {

    public TextRoundCornerProgressBar(Context context) {
        super(context);
    }

    public TextRoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
