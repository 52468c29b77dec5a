/*
 * A variant of the refresh layout that inflates a different layout resource. createRecyclerView
 * still returns the refresh layout's content view, as the base class does. The base constructor
 * calls getInflateLayoutId, so the override here already applies while the object is being
 * constructed.
 */
package com.canyinghao.canrefresh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;

public class CusCanRefreshLayoutUseParentRecyclerView extends CusCanRefreshLayout {
    public CusCanRefreshLayoutUseParentRecyclerView(Context context) {
        super(context);
    }

    @Override
    protected int getInflateLayoutId() {
        return LayoutIds.layout_cus_can_refresh_layout_use_parent_recycler_view;
    }

    @Override
    protected RecyclerView createRecyclerView() {
        return (RecyclerView) refreshLayout.getContentView();
    }

    public CusCanRefreshLayoutUseParentRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusCanRefreshLayoutUseParentRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
