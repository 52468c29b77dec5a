/*
 * Linear layout manager whose layout pass drops index errors instead of crashing.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewNoBugLinearLayoutManager extends LinearLayoutManager {

    /**
     * The four-argument form is the one RecyclerView calls when it builds a layout manager named
     * in XML.
     */
    public RecyclerViewNoBugLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * An IndexOutOfBoundsException thrown while laying out children is printed and dropped, so
     * that pass ends with whatever was laid out before the throw.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
