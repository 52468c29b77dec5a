/*
 * Lays out views made by an adapter in rows of three. setAdapter creates or reuses up to nine
 * child views. onMeasure gives every child the single cell size that the adapter computes from the
 * grid's width, and onLayout places the children by index with a 4dp gap.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Grid of up to nine pictures, three per row; the adapter sizes the cells (a single picture may
 * keep its own proportions) and makes their views.
 */
public class NineGridView extends ViewGroup {

    public interface Adapter<T> {
        int getItemWidth(int width);

        int getItemHeight(int width);

        int getCount();

        View getView(int position, View view);
    }

    private static final int COLUMNS = 3;
    private static final int MAX_ITEMS = 9;

    private Adapter<?> adapter;
    private final int spacing;

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (4 * getResources().getDisplayMetrics().density);
    }

    public void setAdapter(Adapter<?> adapter) {
        this.adapter = adapter;
        // Items beyond nine from the adapter are ignored.
        int count = Math.min(MAX_ITEMS, adapter.getCount());
        for (int i = 0; i < count; i++) {
            // The existing child at the same index is offered for reuse. A different view returned
            // by the adapter replaces it in place, and children beyond the new count are removed
            // afterwards.
            View old = i < getChildCount() ? getChildAt(i) : null;
            View view = adapter.getView(i, old);
            if (view != old) {
                if (old != null) {
                    removeViewAt(i);
                }
                addView(view, i);
            }
        }
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        // With no adapter or no children, the grid takes no height.
        if (adapter == null || count == 0) {
            setMeasuredDimension(width, 0);
            return;
        }
        int itemWidth = adapter.getItemWidth(width);
        int itemHeight = adapter.getItemHeight(width);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        }
        // Rows round up. Four children at an item height of 100px with 8px spacing give 2 rows and
        // 2 × 100 + 8 = 208px.
        int rows = (count + COLUMNS - 1) / COLUMNS;
        setMeasuredDimension(width, rows * itemHeight + (rows - 1) * spacing);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The column is the index mod 3 and the row is the index div 3, so child 4 sits in
            // column 1, row 1.
            int left = (i % COLUMNS) * (child.getMeasuredWidth() + spacing);
            int top = (i / COLUMNS) * (child.getMeasuredHeight() + spacing);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
