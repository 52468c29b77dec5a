package com.calnonia.plugin.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that refreshes when pulled.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private boolean blockReachMaxHeight;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /**
     * Keeps the list from growing past the height it has now: its height is fixed at the current
     * one, so a parent that keeps growing (the IM input panel) cannot stretch it.
     */
    public void setBlockReachMaxHeight() {
        blockReachMaxHeight = true;
        requestLayout();
    }

    private int blockedHeight = -1;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (blockReachMaxHeight && blockedHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(blockedHeight, MeasureSpec.getSize(heightMeasureSpec)), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (blockReachMaxHeight && blockedHeight <= 0 && getMeasuredHeight() > 0) {
            blockedHeight = getMeasuredHeight();
        }
    }
}
