package itemtouch;

/**
 * An adapter whose items can be dragged to a new position or swiped away.
 */
public interface ItemTouchAdapter {
    /**
     * Returns false when the item may not move; the list is then unchanged.
     */
    boolean moveItem(int fromPosition, int toPosition);

    void removeItem(int position);

    void onDragFinished();
}
