/*
 * Lays out at most MAX_SHOW_COUNT items, each centred in the list, and stacks them so position 0
 * draws on top. Each deeper card shrinks by SCALE_GAP and drops by TRANS_Y_GAP_DP per step. Only
 * the top card gets a touch listener, which asks the given ItemTouchHelper to start a swipe on the
 * press. The listener looks up the holder through the stored RecyclerView, so it must be the list
 * this manager lays out.
 */
package com.calnonia.core.widget.swipeCardLayout;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows the items as a stack of cards: the first item on top, the next few below it, each a
 * little smaller and lower. Touching the top card hands it to the ItemTouchHelper to swipe away.
 */
public class CardLayoutManager extends RecyclerView.LayoutManager {

    public static final int MAX_SHOW_COUNT = 3;
    public static final float SCALE_GAP = 0.05f;
    public static final int TRANS_Y_GAP_DP = 10;

    private final RecyclerView recyclerView;
    private final ItemTouchHelper itemTouchHelper;

    public CardLayoutManager(RecyclerView recyclerView, ItemTouchHelper itemTouchHelper) {
        this.recyclerView = recyclerView;
        this.itemTouchHelper = itemTouchHelper;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Items fill the list by default, so the cards overlap fully before scale and offset are
        // applied.
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = getItemCount();
        // With an empty adapter nothing stays attached, since the views were already scrapped.
        if (count == 0) {
            return;
        }
        int shown = Math.min(count, MAX_SHOW_COUNT);
        float gap = TRANS_Y_GAP_DP * recyclerView.getResources().getDisplayMetrics().density;
        // Goes from the deepest card upward. Views added later draw above earlier ones, so
        // position 0 ends up on top.
        for (int position = shown - 1; position >= 0; position--) {
            final View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            // Half the leftover space on each side centres the card; with an odd leftover, the
            // extra pixel goes to the right and bottom.
            int widthSpace = getWidth() - getDecoratedMeasuredWidth(view);
            int heightSpace = getHeight() - getDecoratedMeasuredHeight(view);
            layoutDecoratedWithMargins(view, widthSpace / 2, heightSpace / 2,
                    widthSpace / 2 + getDecoratedMeasuredWidth(view), heightSpace / 2 + getDecoratedMeasuredHeight(view));
            // Example: position 2 is scaled to 0.9 and, at density 2, moved 40px down.
            view.setScaleX(1 - SCALE_GAP * position);
            view.setScaleY(1 - SCALE_GAP * position);
            view.setTranslationY(gap * position);
            if (position == 0) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && holder != null) {
                            itemTouchHelper.startSwipe(holder);
                        }
                        // Returning false lets the event carry on to the card's own handling.
                        return false;
                    }
                });
            } else {
                // Cleared because a recycled view that was once the top card may come back at a
                // lower position.
                view.setOnTouchListener(null);
            }
        }
    }
}
