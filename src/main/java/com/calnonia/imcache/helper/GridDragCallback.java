/*
 * Drag-and-drop callback for a grid, built on DragSwipeCallback. computeDeleteRect places a 50dp
 * strip, screen-wide, at the bottom of the screen, in coordinates taken from the RecyclerView's
 * top. onMove refuses drops onto the trailing slot in the cases canDropAt rejects. Select and
 * clear events are forwarded to HighlightableHolder rows so they can highlight and un-highlight.
 * resetDragState sets the inherited deleteRect to null.
 */
package com.calnonia.imcache.helper;

import android.graphics.Rect;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.ScreenUtil;

import app.account.BaseApplication;
import itemtouch.HighlightableHolder;

public class GridDragCallback extends DragSwipeCallback {
    public GridDragCallback(BaseItemDraggableAdapter adapter) {
        super(adapter);
    }

    @Override
    protected Rect computeDeleteRect(RecyclerView view) {
        //获取itemGroup在屏幕上的绝对位置
        int[] itemGroupLocation = new int[]{0, 0};
        view.getLocationOnScreen(itemGroupLocation);
        //删除区域的高度
        int deleteHeight = ScreenUtil.dp2px(BaseApplication.getInstance(), 50.0F);
        //itemGroup距屏幕顶部的距离
        int itemGroupTop = itemGroupLocation[1];
        //删除区域顶部相对itemGroup的位置
        int itemGroupBottom = KeyboardUtil.getScreenHeight(BaseApplication.getInstance()) - itemGroupTop - deleteHeight;
        //屏幕的宽
        int screenWidth = KeyboardUtil.getScreenWidth(BaseApplication.getInstance());
        return new Rect(0, itemGroupBottom, screenWidth, itemGroupBottom + deleteHeight);
    }

    private boolean canDropAt(RecyclerView view, int adapterPosition) {
        // With fewer than 9 items, the last position is never a drop target. With exactly 9, it is
        // blocked only when that item's id is negative.
        if (view.getAdapter().getItemCount() < 9 && adapterPosition == view.getAdapter().getItemCount() - 1) {
            return false;
        } else if (view.getAdapter().getItemCount() == 9 && adapterPosition == view.getAdapter().getItemCount() - 1 && view.getAdapter().getItemId(adapterPosition) < 0) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Returning false leaves the adapter order unchanged for this move.
        if (!canDropAt(recyclerView, target.getAdapterPosition())) return false;
        return super.onMove(recyclerView, source, target);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof HighlightableHolder) {
            ((HighlightableHolder) viewHolder).onItemClear();
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Highlighting starts only when a drag or swipe begins; clearView undoes it when the row
        // is released.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof HighlightableHolder) {
                ((HighlightableHolder) viewHolder).onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    public void resetDragState() {
        deleteRect = null;
    }
}
