package app.listener;

import androidx.recyclerview.widget.RecyclerView;

/** A row of a list was tapped. */
public interface OnItemActionListener {
    void onItemClick(RecyclerView.ViewHolder holder);
}
