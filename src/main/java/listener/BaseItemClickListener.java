package listener;

import android.view.View;

/** A click on a list item; the default does nothing. */
public interface BaseItemClickListener {
    default void onItemClick(View view, int position) {
    }

    default boolean onItemLongClick(View view, int position) {
        return false;
    }
}
