package com.calnonia.core.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

/**
 * The find methods only read views registered through putView and return null for any other id.
 */
public class ViewHolder {
    private HashMap<Integer, View> views = new HashMap<>();

    private View findCachedView(int id) {
        return views.get(id);
    }

    public void putView(View view, int id) {
        views.put(id, view);
    }

    public ImageView findImageView(int id) {
        return (ImageView) findCachedView(id);
    }

    public TextView findTextView(int id) {
        return (TextView) findCachedView(id);
    }

    /**
     * The cast is unchecked, so a wrong type fails with ClassCastException at the caller's
     * assignment.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findCachedView(id);
    }


    @SuppressWarnings("unchecked")
    public <T extends View> T findViewOfType(int id, Class<T> clazz) {
        return (T) findCachedView(id);
    }


    public ViewGroup findViewGroup(int id) {
        return (ViewGroup) findCachedView(id);
    }

    /**
     * Ids with no registered view are skipped.
     */
    public void setClickListeners(View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            View v = findView(id);
            if (v != null) {
                v.setOnClickListener(listener);
            }

        }
    }
}
