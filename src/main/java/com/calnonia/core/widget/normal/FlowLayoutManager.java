/*
 * Places every item in reading order, wrapping to a new row when the next item would pass the
 * right padding, and scrolls vertically through the rows. onLayoutChildren lays out all items on
 * each pass and records totalHeight. scrollVerticallyBy clamps the shared scrollOffset to that
 * height and shifts the attached children. Later layouts subtract the same offset, so a relayout
 * keeps the scrolled position.
 */
package com.calnonia.core.widget.normal;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the items out left to right in rows that wrap at the list's width (tags), and scrolls
 * vertically when the rows are taller than the list.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Content height from top padding through bottom padding, set by the last layout; it bounds
     * scrolling.
     */
    private int totalHeight;
    /**
     * Pixels scrolled down, kept between 0 and totalHeight minus the view height.
     */
    private int scrollOffset;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int w = getDecoratedMeasuredWidth(child);
            int h = getDecoratedMeasuredHeight(child);
            // Wraps only when the item would overflow and the row already holds something, so an
            // item wider than the row gets a row of its own. Example: with padding 0 and width
            // 300, x 250 and w 80 give 330 > 300, so the item starts the next row.
            if (x + w > getPaddingLeft() + width && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            layoutDecoratedWithMargins(child, x, y - scrollOffset, x + w, y + h - scrollOffset);
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        // Every item is laid out, including those off screen, so this total covers all rows.
        totalHeight = y + rowHeight + getPaddingBottom();
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, totalHeight - getHeight());
        // Example: totalHeight 900, height 600, offset 250 and dy 100 give max 300 and target 300,
        // so only 50 is moved and returned.
        int target = Math.max(0, Math.min(max, scrollOffset + dy));
        int moved = target - scrollOffset;
        scrollOffset = target;
        offsetChildrenVertical(-moved);
        return moved;
    }
}
