// Stand-in for BaseRecyclerViewAdapterHelper 2.x MultiTypeDelegate (library version not served):
// picks a view type for each item and a layout for each view type.
package com.chad.library.adapter.base.util;

import android.util.SparseIntArray;

import androidx.annotation.LayoutRes;

import java.util.List;

public abstract class MultiTypeDelegate<T> {

    private SparseIntArray layouts;

    public MultiTypeDelegate(SparseIntArray layouts) {
        this.layouts = layouts;
    }

    public MultiTypeDelegate() {
    }

    public final int getDefItemViewType(List<T> data, int position) {
        T item = data.get(position);
        return item != null ? getItemType(item) : -255;
    }

    protected abstract int getItemType(T t);

    public final int getLayoutId(int viewType) {
        // Throws here; the library's delegate just returns the lookup, -404 for an unregistered
        // type.
        if (layouts == null) {
            throw new IllegalStateException("no layouts registered");
        }
        int layoutId = layouts.get(viewType, -404);
        if (layoutId == -404) {
            throw new IllegalArgumentException("no layout for view type " + viewType);
        }
        return layoutId;
    }

    public MultiTypeDelegate registerItemType(int type, @LayoutRes int layoutResId) {
        if (layouts == null) {
            layouts = new SparseIntArray();
        }
        layouts.put(type, layoutResId);
        return this;
    }
}
