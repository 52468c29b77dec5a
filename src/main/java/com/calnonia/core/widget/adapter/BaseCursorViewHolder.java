/*
 * A RecyclerView holder that looks up child views of its row by id and caches each one found in a
 * SparseArray keyed by that id.
 */
package com.calnonia.core.widget.adapter;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of the cursor adapters, with cached child lookups.
 */
public class BaseCursorViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();

    public BaseCursorViewHolder(View itemView) {
        super(itemView);
    }

    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            // Only views that are found get cached, so a missing id is searched again on each call
            // and null is returned.
            if (view != null) {
                views.put(id, view);
            }
        }
        return (T) view;
    }
}
