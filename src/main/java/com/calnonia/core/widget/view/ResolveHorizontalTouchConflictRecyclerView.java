package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class ResolveHorizontalTouchConflictRecyclerView extends RecyclerView {

    public ResolveHorizontalTouchConflictRecyclerView(Context context) {
        super(context);
    }

    public ResolveHorizontalTouchConflictRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
