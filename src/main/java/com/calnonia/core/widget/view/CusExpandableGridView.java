package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.GridView;

public class CusExpandableGridView extends GridView {

    public CusExpandableGridView(Context context) {
        super(context);
    }

    public CusExpandableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
