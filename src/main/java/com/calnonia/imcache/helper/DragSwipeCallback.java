/*
 * Extends the drag-and-swipe callback so that a dragged list item released over a square drop area
 * below the list leaves the normal settle path. getAnimationDuration marks the moment of release.
 * The next onChildDraw checks the item's bounds against the drop area, and on overlap it hides the
 * item, notifies the listener and sets dropped, so clearView only resets the translation. While
 * hover reporting is enabled, each drawn frame tells the listener whether the item is over the
 * area.
 */
package com.calnonia.imcache.helper;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.ScreenUtil;

import app.account.BaseApplication;

public class DragSwipeCallback extends ItemDragAndSwipeCallback {

    /**
     * Set when the release animation begins and cleared after the next drawn frame, so only the
     * first frame after release can count as a drop.
     */
    private boolean animating = false;
    /**
     * Set by a drop in onChildDraw and consumed by clearView, which then skips the superclass
     * cleanup and the onDragFinished call.
     */
    private boolean dropped = false;
    /**
     * Controls whether onChildDraw reports overlap to the listener; turned off when the release
     * animation starts.
     */
    private boolean hovering = false;
    private boolean lockTop = false;

    /**
     * Reused each frame for the item's bounds; intersect overwrites it, so it is set again before
     * every check.
     */
    private Rect tempRect = new Rect();
    /**
     * Computed lazily on the first drawn frame and then kept, so later changes to the list's size
     * or position do not move it.
     */
    protected Rect deleteRect;

    private DragListener listener;

    private int deleteWidth = ScreenUtil.dp2px(BaseApplication.getInstance(), 68.0F);
    private int deleteMargin = ScreenUtil.dp2px(BaseApplication.getInstance(), 58.0F);

    public DragSwipeCallback(BaseItemDraggableAdapter adapter) {
        super(adapter);
    }

    // drop area centered horizontally below the list
    protected Rect computeDeleteRect(RecyclerView recyclerView) {
        // Centers the square on the screen, then shifts it left by the screen width the list does
        // not cover; with a 1080 px screen, a 204 px square and a 900 px list, left is (1080 -
        // 204) / 2 - 180 = 258.
        int left = (KeyboardUtil.getScreenWidth(BaseApplication.getInstance()) - deleteWidth) / 2 - ((KeyboardUtil.getScreenWidth(BaseApplication.getInstance())) - recyclerView.getWidth());

        // The square starts deleteMargin below the list's bottom edge and is deleteWidth tall.
        int top = (int) (recyclerView.getY() + recyclerView.getHeight() + deleteMargin);
        int bottom = top + deleteWidth;

        return new Rect(left, top, left + deleteWidth, bottom);
    }

    public void setListener(DragListener listener) {
        this.listener = listener;
    }

    public void setHoverEnabled(boolean enabled) {
        this.hovering = enabled;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (dropped) {
            dropped = false;

            // The superclass cleanup is skipped after a drop, so only the drag offsets are reset
            // here; the item stays invisible.
            viewHolder.itemView.setTranslationX(0.0F);
            viewHolder.itemView.setTranslationY(0.0F);
        } else {
            super.clearView(recyclerView, viewHolder);

            if (listener != null) {
                listener.onDragFinished();
            }
        }
    }

    @Override
    public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
        // ItemTouchHelper asks for this duration when the released item starts its settle
        // animation, which is used here as the release signal.
        animating = true;
        hovering = false;
        return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (deleteRect == null) {
            deleteRect = computeDeleteRect(recyclerView);
        }

        tempRect.set((int) viewHolder.itemView.getX(), (int) viewHolder.itemView.getY(),
                (int) viewHolder.itemView.getX() + viewHolder.itemView.getWidth(),
                (int) viewHolder.itemView.getY() + viewHolder.itemView.getHeight());

        if (tempRect.intersect(deleteRect)) {
            if (animating) {
                viewHolder.itemView.setVisibility(View.INVISIBLE);

                if (listener != null) {
                    listener.onDragFinished();
                    // On a drop both listener calls fire: onDragFinished first, then onDragStarted
                    // with the dropped item's adapter position.
                    listener.onDragStarted(viewHolder.getAdapterPosition());
                }

                animating = false;
                dropped = true;

                // Returning here keeps the hidden item from being drawn by the superclass for this
                // frame.
                return;
            } else {
                if (hovering && listener != null) {
                    listener.onHoverChanged(true);
                }
            }
        } else {
            if (hovering && listener != null) {
                listener.onHoverChanged(false);
            }
        }

        animating = false;

        // After a drop, no further frames are drawn for the item until clearView clears the flag.
        if (dropped) {
            return;
        }

        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int targetPosition = target.getAdapterPosition();

        // Refuses a move onto adapter position 0 while lockTop is set, so the first item keeps its
        // place.
        if (	lockTop && targetPosition == 0) {
            return false;
        }

        return super.onMove(recyclerView, source, target);
    }

    public interface DragListener {
        void onDragStarted(int adapterPosition);

        void onDragFinished();

        void onHoverChanged(boolean hovering);
    }
}
