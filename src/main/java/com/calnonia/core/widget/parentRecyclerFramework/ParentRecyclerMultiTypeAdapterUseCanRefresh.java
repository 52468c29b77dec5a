/*
 * Maps each data item to a row kind and routes creation and binding to subclass hooks by that
 * kind. By default the last item is the pager row and all others are header rows. getItemViewType
 * hands RecyclerView the enum ordinal, and onCreateViewHolder turns it back into a kind. The pager
 * holder it creates is kept in bottomHolder, so getCurrentPageView can reach the shown page later.
 * Binding the pager row sets up its pager first, then walks the refresh chain that ends in
 * notifyBottomAdapters.
 */
package com.calnonia.core.widget.parentRecyclerFramework;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a parent list with two kinds of rows: headers (a detail view) and one bottom row
 * with a pager of lists. Subclasses say which kind a data item is and make and bind the rows;
 * each hook has several names, the adapter calls the first and each passes on to the next.
 */
public abstract class ParentRecyclerMultiTypeAdapterUseCanRefresh<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The ordinals are the int view types RecyclerView sees, HEADER 0 and BOTTOM_VIEW_PAGER 1, so
     * reordering the constants changes which value means which kind.
     */
    public enum ViewType {
        HEADER, BOTTOM_VIEW_PAGER
    }

    protected List<T> data;
    private ParentRecyclerViewHolder bottomHolder;

    public ParentRecyclerMultiTypeAdapterUseCanRefresh(List<T> data) {
        // A null list becomes an empty one, so getItemCount and get never meet null. A given list
        // is kept as the same object, so the caller's later changes to it show here after a
        // notify.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public List<T> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Asks the typed hook for the kind of this item and position, then returns its ordinal.
        return getItemViewType(data.get(position), position).ordinal();
    }

    // ---- hooks ----

    protected ViewType getItemViewType(T item, int position) {
        return getViewType(item, position);
    }

    protected ViewType getViewType(T item, int position) {
        // Example: with 4 items, positions 0 to 2 are headers and 3 is the pager; with 1 item,
        // that item is the pager.
        return position == getItemCount() - 1 ? ViewType.BOTTOM_VIEW_PAGER : ViewType.HEADER;
    }

    protected BaseViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return createHeaderHolder(parent);
    }

    protected BaseViewHolder createHeaderHolder(ViewGroup parent) {
        return onCreateHeaderHolder(parent);
    }

    protected BaseViewHolder onCreateHeaderHolder(ViewGroup parent) {
        return null;
    }

    protected ParentRecyclerViewHolder onCreatePagerViewHolder(ViewGroup parent) {
        return createBottomHolder(parent);
    }

    protected ParentRecyclerViewHolder createBottomHolder(ViewGroup parent) {
        return createBottomViewPagerHolder(parent);
    }

    protected ParentRecyclerViewHolder createBottomViewPagerHolder(ViewGroup parent) {
        return onCreateBottomViewPagerHolder(parent);
    }

    protected ParentRecyclerViewHolder onCreateBottomViewPagerHolder(ViewGroup parent) {
        return null;
    }

    protected void bindHeader(BaseViewHolder holder, int position, T item) {
        onBindHeader(holder, position, item);
    }

    protected void onBindHeader(BaseViewHolder holder, int position, T item) {
        onBindHeaderHolder(holder, position, item);
    }

    protected void onBindHeaderHolder(BaseViewHolder holder, int position, T item) {
    }

    /** The bottom row is bound (again): its pages refresh. */
    protected void refreshPages(ParentRecyclerViewHolder holder, int position, T item) {
        bindBottomViewPager(holder, position, item);
    }

    protected void bindBottomViewPager(ParentRecyclerViewHolder holder, int position, T item) {
        onBindBottomViewPager(holder, position, item);
    }

    protected void onBindBottomViewPager(ParentRecyclerViewHolder holder, int position, T item) {
        onBindBottomViewPagerHolder(holder, position, item);
    }

    protected void onBindBottomViewPagerHolder(ParentRecyclerViewHolder holder, int position, T item) {
        notifyBottomAdapters(holder, position, item);
    }

    protected void notifyBottomAdapters(ParentRecyclerViewHolder holder, int position, T item) {
    }

    // ---- RecyclerView ----

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ViewType.BOTTOM_VIEW_PAGER.ordinal()) {
            // Only the most recently created pager holder is remembered; getBottomHolder and
            // getCurrentPageView both read it.
            bottomHolder = onCreatePagerViewHolder(parent);
            return bottomHolder;
        }
        return onCreateHeaderViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        T item = data.get(position);
        if (holder instanceof ParentRecyclerViewHolder) {
            ParentRecyclerViewHolder pagerHolder = (ParentRecyclerViewHolder) holder;
            // setupPager acts only on its first call once a pager exists, so rebinding adds no
            // second adapter or listener. It runs before refreshPages so the pager has its adapter
            // when the pages are refreshed.
            pagerHolder.setupPager();
            refreshPages(pagerHolder, position, item);
        } else if (holder instanceof BaseViewHolder) {
            bindHeader((BaseViewHolder) holder, position, item);
        }
    }

    /** The bottom row, once made. */
    public ParentRecyclerViewHolder getBottomHolder() {
        return bottomHolder;
    }

    /** The page of the bottom pager shown now; null before the bottom row exists. */
    public CusCanRefreshLayout getCurrentPageView() {
        // Also null while the shown page has not been made yet, since the holder looks it up
        // without creating it.
        return bottomHolder == null ? null : bottomHolder.getCurrentPageView();
    }
}
