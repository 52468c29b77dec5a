package com.calnonia.core.widget.parentRecyclerFramework;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The list of a page inside a ParentRecyclerViewUseCanRefresh. It keeps whether its page may be
 * refreshed by pulling, so the parent knows when to leave a downward pull to it.
 */
public class ChildRecyclerView extends RecyclerView {

    private boolean refreshEnable = true;

    public ChildRecyclerView(Context context) {
        super(context);
    }

    public ChildRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshEnable(boolean refreshEnable) {
        this.refreshEnable = refreshEnable;
    }

    public boolean isRefreshEnable() {
        return refreshEnable;
    }

    /** True when the list is scrolled to its top. */
    public boolean isAtTop() {
        return !canScrollVertically(-1);
    }
}
