package swipecard;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Swipe handling of a card stack: the top card can be swiped left or right; it then leaves the
 * data list and the listener hears which card went and in which direction, and when the last
 * card has gone. While a card is dragged it tilts with the drag, the cards below grow towards the
 * top position, and the listener gets the drag progress (0 to 1).
 */
public class CardSwipeCallback<T> extends ItemTouchHelper.Callback {
    private static final int SHOWN_CARDS = 3;
    private static final float SCALE_STEP = 0.1f;
    private static final float TRANSLATE_STEP_DP = 14;
    private static final float MAX_ROTATION = 15f;

    private final RecyclerView.Adapter adapter;
    private final List<T> data;
    private SwipeListener<T> swipeListener;

    public CardSwipeCallback(RecyclerView.Adapter adapter, List<T> data) {
        this.adapter = adapter;
        this.data = data;
    }

    public void setSwipeListener(SwipeListener<T> swipeListener) {
        this.swipeListener = swipeListener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        viewHolder.itemView.setOnTouchListener(null);
        int position = viewHolder.getLayoutPosition();
        if (position < 0 || position >= data.size()) {
            return;
        }
        T removed = data.remove(position);
        adapter.notifyDataSetChanged();
        if (swipeListener != null) {
            swipeListener.onCardSwiped(viewHolder, removed,
                    direction == ItemTouchHelper.LEFT ? ItemTouchHelper.LEFT : ItemTouchHelper.RIGHT);
            if (adapter.getItemCount() == 0) {
                swipeListener.onAllCardsSwiped();
            }
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        View itemView = viewHolder.itemView;
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
            return;
        }
        float threshold = recyclerView.getWidth() * getSwipeThreshold(viewHolder);
        float ratio = threshold == 0 ? 0 : Math.max(-1f, Math.min(1f, dX / threshold));
        itemView.setRotation(ratio * MAX_ROTATION);
        float translateStep = TRANSLATE_STEP_DP * recyclerView.getResources().getDisplayMetrics().density;
        int childCount = recyclerView.getChildCount();
        // Children are laid out bottom card first; the dragged card is the last child.
        for (int i = 0; i < childCount - 1; i++) {
            View child = recyclerView.getChildAt(i);
            int level = childCount - i - 1;
            if (level >= SHOWN_CARDS) {
                continue;
            }
            float grow = Math.abs(ratio);
            child.setScaleX(1 - SCALE_STEP * level + SCALE_STEP * grow);
            child.setScaleY(1 - SCALE_STEP * level + SCALE_STEP * grow);
            child.setTranslationY(translateStep * level - translateStep * grow);
        }
        if (swipeListener != null && ratio != 0) {
            swipeListener.onCardDragged(viewHolder, Math.abs(ratio),
                    ratio < 0 ? ItemTouchHelper.LEFT : ItemTouchHelper.RIGHT);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setRotation(0f);
    }
}
