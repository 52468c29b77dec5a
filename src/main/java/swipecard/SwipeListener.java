package swipecard;

import androidx.recyclerview.widget.RecyclerView;

/** Cards swiped off a card stack (CardSwipeCallback). */
public interface SwipeListener<T> {

    /** card left the stack; direction is ItemTouchHelper.LEFT or RIGHT. */
    void onCardSwiped(RecyclerView.ViewHolder viewHolder, T card, int direction);

    /** The stack is empty. */
    void onAllCardsSwiped();

    /** The top card is being dragged; progress runs from 0 to 1 towards the swipe threshold. */
    void onCardDragged(RecyclerView.ViewHolder viewHolder, float progress, int direction);
}
