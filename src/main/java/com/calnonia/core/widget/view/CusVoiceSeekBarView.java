package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.LinearLayout;

public class CusVoiceSeekBarView extends LinearLayout {

    public CusVoiceSeekBarView(Context context) {
        super(context);
    }

    public CusVoiceSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
