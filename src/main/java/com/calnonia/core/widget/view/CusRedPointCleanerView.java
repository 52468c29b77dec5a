package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.FrameLayout;

public class CusRedPointCleanerView extends FrameLayout {

    public CusRedPointCleanerView(Context context) {
        super(context);
    }

    public CusRedPointCleanerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
