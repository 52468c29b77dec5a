package com.calnonia.core.widget.view.sidebar;

import android.content.Context;
import android.util.AttributeSet;

import android.view.View;

public class QuickSideBarView extends View {

    public QuickSideBarView(Context context) {
        super(context);
    }

    public QuickSideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
