package com.calnonia.core.widget.view.sidebar;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.TextView;

public class QuickSideBarBubbleView extends TextView {

    public QuickSideBarBubbleView(Context context) {
        super(context);
    }

    public QuickSideBarBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
