/*
 * Turns a horizontal RecyclerView into a picker whose items snap to the middle. A scroll listener
 * set up in init reports drag and idle states, runs the item transform on every scroll step, and
 * on idle recomputes which child is nearest the centre; that child's adapter position is kept in
 * currentPosition and announced to item-changed listeners only when it differs. Layout pads both
 * sides so end items can be centred, and fling is narrowed to a one-item step unless
 * slide-on-fling applies.
 */
package com.calnonia.ismpbc.view.discreteScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.ismpbc.view.discreteScrollView.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;

/**
 * Horizontal picker: a list whose items snap to the centre, one at a time. The centred item is
 * the current one; listeners hear when it changes and how the scroll goes, and an optional
 * transformer changes each item by its distance from the centre.
 */
public class DiscreteScrollView extends RecyclerView {

    /**
     * Every callback has an empty default, so a listener implements only what it needs.
     */
    public interface OnItemChangedListener<T extends ViewHolder> {
        /**
         * The holder form falls back to the position-only form, so implementing either one is
         * enough.
         */
        default void onCurrentItemChanged(T viewHolder, int adapterPosition) {
            onCurrentItemChanged(adapterPosition);
        }

        default void onCurrentItemChanged(int adapterPosition) {
        }
    }

    public interface ScrollStateChangeListener<T extends ViewHolder> {
        /**
         * Start and end forward to the move and settle callbacks, so a listener may implement
         * either the short or the detailed names; onScrollEnd calls onMoveEnded before
         * onScrollSettled.
         */
        default void onScrollStart(T currentItemHolder, int adapterPosition) {
            onMoveStarted(currentItemHolder, adapterPosition);
        }

        default void onScrollEnd(T currentItemHolder, int adapterPosition) {
            onMoveEnded(currentItemHolder, adapterPosition);
            onScrollSettled(currentItemHolder, adapterPosition);
        }

        default void onScroll(float scrollPosition, int currentPosition, int newPosition, T currentHolder, T newCurrent) {
        }

        default void onScrollStateChanged(int scrollState) {
        }

        default void onMoveStarted(T viewHolder, int position) {
        }

        default void onMoveEnded(T viewHolder, int position) {
        }

        default void onScrollSettled(T viewHolder, int position) {
        }

        default void onScrolled(float offset, int position, int positionOffsetPx, T leftViewHolder, T rightViewHolder) {
        }

        // Called for each visible item with its distance from the centre, in items.
        default void applyItemTransform(View view, float position) {
        }
    }

    private final ArrayList<OnItemChangedListener> itemChangedListeners = new ArrayList<OnItemChangedListener>();
    private final ArrayList<ScrollStateChangeListener> scrollStateListeners = new ArrayList<ScrollStateChangeListener>();
    private DiscreteScrollItemTransformer itemTransformer;
    /**
     * NO_POSITION until the first layout or settle finds a centred child, and again after
     * scrollToPosition until its posted update runs.
     */
    private int currentPosition = NO_POSITION;
    private int transitionTimeMillis = 150;
    private boolean slideOnFling = false;
    /**
     * Compared with the absolute horizontal fling velocity that RecyclerView passes to fling.
     */
    private int slideOnFlingThreshold = 2100;

    public DiscreteScrollView(Context context) {
        super(context);
        init();
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        new LinearSnapHelper().attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                for (ScrollStateChangeListener listener : scrollStateListeners) {
                    listener.onScrollStateChanged(newState);
                }
                ViewHolder holder = currentHolder();
                int position = holder == null ? NO_POSITION : holder.getAdapterPosition();
                if (newState == SCROLL_STATE_DRAGGING) {
                    for (ScrollStateChangeListener listener : scrollStateListeners) {
                        listener.onScrollStart(holder, position);
                    }
                } else if (newState == SCROLL_STATE_IDLE) {
                    // End callbacks run before updateCurrent, so during them getCurrentItem still
                    // returns the previous position while the position argument is the newly
                    // centred one.
                    for (ScrollStateChangeListener listener : scrollStateListeners) {
                        listener.onScrollEnd(holder, position);
                    }
                    updateCurrent();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                applyTransform();
            }
        });
    }

    private View centerChild() {
        float center = getWidth() / 2f;
        View best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Distance is measured from each child's midpoint; on a tie the earlier child is kept,
            // and with no children the result is null.
            float distance = Math.abs((child.getLeft() + child.getRight()) / 2f - center);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = child;
            }
        }
        return best;
    }

    private ViewHolder currentHolder() {
        View child = centerChild();
        return child == null ? null : getChildViewHolder(child);
    }

    private void updateCurrent() {
        ViewHolder holder = currentHolder();
        if (holder == null) {
            return;
        }
        int position = holder.getAdapterPosition();
        // Listeners fire only on a change, so settling back on the same item stays silent.
        if (position != currentPosition) {
            currentPosition = position;
            for (OnItemChangedListener listener : itemChangedListeners) {
                listener.onCurrentItemChanged(holder, position);
            }
        }
    }

    private void applyTransform() {
        float center = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Clamped to 1 so an unmeasured child of width 0 does not divide by zero.
            float width = Math.max(1, child.getWidth());
            // Position is the offset from the centre in item widths: a 400-pixel child whose
            // midpoint is 500 pixels right of the centre gets 1.25, and one centred exactly gets
            // 0; left of centre is negative.
            float position = ((child.getLeft() + child.getRight()) / 2f - center) / width;
            if (itemTransformer != null) {
                itemTransformer.transformItem(child, position);
            }
            for (ScrollStateChangeListener listener : scrollStateListeners) {
                listener.applyItemTransform(child, position);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Side padding lets the first and last items reach the centre.
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child != null) {
            // Half of the free width on each side: a 1080-pixel view with a 600-pixel first child
            // gets 240 on both sides; turning off clip-to-padding keeps items drawn while they
            // pass through that padding.
            int pad = Math.max(0, (getWidth() - child.getWidth()) / 2);
            if (getPaddingLeft() != pad) {
                setClipToPadding(false);
                setPadding(pad, getPaddingTop(), pad, getPaddingBottom());
            }
        }
        applyTransform();
        // Only the first layout picks the current item here; later changes come from scroll
        // settling or scrollToPosition.
        if (currentPosition == NO_POSITION) {
            updateCurrent();
        }
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Without slide-on-fling a fling moves one item; with it, only flings over the threshold
        // move further.
        if (!slideOnFling || Math.abs(velocityX) < slideOnFlingThreshold) {
            // The next or previous item from the current one, not below 0: current 3 with a
            // positive velocity targets 4; a target past the last item means no move, yet the
            // fling is still consumed by returning true.
            int target = Math.max(0, currentPosition + (velocityX > 0 ? 1 : -1));
            if (getAdapter() != null && target < getAdapter().getItemCount()) {
                smoothScrollToPosition(target);
            }
            return true;
        }
        return super.fling(velocityX, velocityY);
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        // Reset so the posted update announces the item even when it equals the old one; posting
        // defers the centre lookup until after this call returns.
        currentPosition = NO_POSITION;
        post(new Runnable() {
            @Override
            public void run() {
                updateCurrent();
            }
        });
    }

    public int getCurrentItem() {
        return currentPosition;
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.itemTransformer = transformer;
        // Applied at once so already visible items take the new transform without waiting for a
        // scroll.
        applyTransform();
    }

    public void setItemTransitionTimeMillis(int millis) {
        this.transitionTimeMillis = millis;
    }

    public int getItemTransitionTimeMillis() {
        return transitionTimeMillis;
    }

    public void setSlideOnFling(boolean slideOnFling) {
        this.slideOnFling = slideOnFling;
    }

    public void setSlideOnFlingThreshold(int threshold) {
        this.slideOnFlingThreshold = threshold;
    }

    // Items kept laid out beyond the visible ones.
    public void setOffscreenItems(int items) {
        setItemViewCacheSize(items);
    }

    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        itemChangedListeners.add(listener);
    }

    public void removeItemChangedListener(OnItemChangedListener<?> listener) {
        itemChangedListeners.remove(listener);
    }

    public void addScrollStateChangeListener(ScrollStateChangeListener<?> listener) {
        scrollStateListeners.add(listener);
    }

    public void removeScrollStateChangeListener(ScrollStateChangeListener<?> listener) {
        scrollStateListeners.remove(listener);
    }
}
