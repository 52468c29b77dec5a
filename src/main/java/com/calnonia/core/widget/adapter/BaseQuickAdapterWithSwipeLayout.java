/*
 * Adds one shared SwipeListener to the swipe_layout of each row holder it creates, and that
 * listener tracks the single open row in openedLayout. When a row starts to open, the row that was
 * open is closed with animation. onOpen records the new row, and onClose clears the record only if
 * it is the recorded row. closeOpenedItem closes and forgets the open row when asked from outside.
 */
package com.calnonia.core.widget.adapter;

import android.view.ViewGroup;

import com.calnonia.ismpbc.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daimajia.swipe.SwipeLayout;

import java.util.List;

/**
 * List adapter whose rows can be swiped open (a SwipeLayout with id swipe_layout): only one row
 * is open at a time, opening one closes the one open before.
 */
public abstract class BaseQuickAdapterWithSwipeLayout<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    private SwipeLayout openedLayout;

    private final SwipeLayout.SwipeListener onlyOneOpen = new SwipeLayout.SwipeListener() {
        @Override
        public void onStartOpen(SwipeLayout layout) {
            // The identity check means that reopening the row already open does not close it.
            if (openedLayout != null && openedLayout != layout) {
                openedLayout.close(true);
            }
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            openedLayout = layout;
        }

        @Override
        public void onStartClose(SwipeLayout layout) {
        }

        @Override
        public void onClose(SwipeLayout layout) {
            // A row closed by another row's onStartOpen may finish closing after the new row's
            // onOpen; this check keeps that late onClose from clearing the new record.
            if (openedLayout == layout) {
                openedLayout = null;
            }
        }

        @Override
        public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
        }

        @Override
        public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
        }
    };

    public BaseQuickAdapterWithSwipeLayout(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public BaseQuickAdapterWithSwipeLayout(List<T> data) {
        super(data);
    }

    @Override
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        K holder = super.onCreateDefViewHolder(parent, viewType);
        Object swipe = holder.itemView.findViewById(R.id.swipe_layout);
        // A row layout with no SwipeLayout under that id is left without the listener.
        if (swipe instanceof SwipeLayout) {
            ((SwipeLayout) swipe).addSwipeListener(onlyOneOpen);
        }
        return holder;
    }

    /** Closes the row that is open, if any. */
    public void closeOpenedItem() {
        if (openedLayout != null) {
            openedLayout.close(true);
            openedLayout = null;
        }
    }
}
