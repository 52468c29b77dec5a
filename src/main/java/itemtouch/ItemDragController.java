/*
 * Connects an ItemTouchHelper to an ItemTouchAdapter. The helper asks this callback which gestures
 * are allowed, passes each step of a drag to the adapter, and reports pick-up and release through
 * onSelectedChanged and clearView. Dragging starts only after setDragEnabled(true); swiping is
 * never enabled.
 */
package itemtouch;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag to reorder in a grid, by long press once enabled. Moves go to the adapter, the picked cell
 * is highlighted while held, and the adapter hears when the drag ends.
 */
public class ItemDragController extends ItemTouchHelper.Callback {

    private final ItemTouchAdapter adapter;
    /**
     * False until setDragEnabled is called, so a new controller ignores long presses.
     */
    private boolean dragEnabled;

    public ItemDragController(ItemTouchAdapter adapter) {
        this.adapter = adapter;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // All four directions, because grid cells move sideways as well as up and down; the swipe
        // flags are 0, matching isItemViewSwipeEnabled.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // When the adapter returns false, the helper leaves the cell where it was.
        return adapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.removeItem(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The idle state arrives with a null holder on release, so only a real pick-up highlights
        // the cell.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof HighlightableHolder) {
            ((HighlightableHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The parent call comes first and resets the view after the drag; then the highlight is
        // cleared and the adapter is told that the drag has finished.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof HighlightableHolder) {
            ((HighlightableHolder) viewHolder).onItemClear();
        }
        adapter.onDragFinished();
    }
}
