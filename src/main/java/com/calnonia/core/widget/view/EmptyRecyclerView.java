/*
 * Swaps a RecyclerView with a separate empty view depending on whether its adapter has items.
 * setAdapter moves an observer from the old adapter to the new one. Its callbacks and both
 * setEmptyView calls run checkEmpty, which toggles the two visibilities.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that shows an empty view of its own while its adapter has no items. Empty views
 * are kept by key, the one set last is used.
 */
public class EmptyRecyclerView extends RecyclerView {

    /**
     * Filled by key but never read here; only the view in emptyView is shown.
     */
    private final SparseArray<View> emptyViews = new SparseArray<View>();
    private View emptyView;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkEmpty();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmptyView(View emptyView) {
        // A different non-null view replaces the old one, so the old one is hidden first. Passing
        // null leaves the old view's visibility as it was.
        if (emptyView != null && this.emptyView != null && this.emptyView != emptyView) {
            this.emptyView.setVisibility(GONE);
        }
        this.emptyView = emptyView;
        checkEmpty();
    }

    public void setEmptyView(int key, View emptyView) {
        emptyViews.put(key, emptyView);
        setEmptyView(emptyView);
    }

    public void addEmptyView(int key, View emptyView) {
        setEmptyView(key, emptyView);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            // The old adapter's changes would otherwise keep toggling this view.
            old.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        checkEmpty();
    }

    private void checkEmpty() {
        // Without an empty view or an adapter, the visibilities stay unchanged.
        if (emptyView == null || getAdapter() == null) {
            return;
        }
        boolean empty = getAdapter().getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? GONE : VISIBLE);
    }
}
