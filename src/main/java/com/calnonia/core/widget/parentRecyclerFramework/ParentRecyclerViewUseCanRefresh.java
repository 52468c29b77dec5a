package com.calnonia.core.widget.parentRecyclerFramework;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.FrameLayout;

public class ParentRecyclerViewUseCanRefresh extends FrameLayout {

    public ParentRecyclerViewUseCanRefresh(Context context) {
        super(context);
    }

    public ParentRecyclerViewUseCanRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
