/*
 * Caches views by integer id so screens can fetch them later without searching the layout again.
 * Views must be registered with putView or one of its aliases before lookup; each lookup returns
 * the cached view cast to the caller's type, or null for an unregistered id. The remaining methods
 * are other names for the same calls.
 */
package com.calnonia.core.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

public class ViewHolder {
    /**
     * A later putView with the same id replaces the earlier view.
     */
    private HashMap<Integer, View> views = new HashMap<>();

    private View findCachedView(int id) {
        return views.get(id);
    }

    public void putView(View view, int id) {
        views.put(id, view);
    }

    public ImageView findImageView(int id) {
        // Throws ClassCastException here if the cached view is not an ImageView.
        return (ImageView) findCachedView(id);
    }

    public TextView findTextView(int id) {
        return (TextView) findCachedView(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // The cast is unchecked, so a wrong type fails with ClassCastException where the caller
        // assigns the result, not inside this method.
        return (T) findCachedView(id);
    }


    @SuppressWarnings("unchecked")
    public <T extends View> T findViewOfType(int id, Class<T> clazz) {
        // The class argument only fixes T for the caller; no type check is made against it.
        return (T) findCachedView(id);
    }


    public ViewGroup findViewGroup(int id) {
        return (ViewGroup) findCachedView(id);
    }

    public void setClickListeners(View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            View v = findView(id);
            // Ids with no registered view are skipped instead of failing.
            if (v != null) {
                v.setOnClickListener(listener);
            }

        }
    }

    // Other names the screens use for the same lookups.

    public void register(View view, int id) {
        putView(view, id);
    }

    public void bindView(View view, int id) {
        putView(view, id);
    }

    public <T extends View> T getView(int id) {
        return findView(id);
    }

    public <T extends View> T viewById(int id) {
        return findView(id);
    }

    public <T extends View> T find(int id, Class<T> clazz) {
        return findViewOfType(id, clazz);
    }

    public <T extends View> T findById(int id, Class<T> clazz) {
        return findViewOfType(id, clazz);
    }

    public <T extends View> T findTypedView(int id, Class<T> clazz) {
        return findViewOfType(id, clazz);
    }

    public <T extends View> T findViewAs(int id, Class<T> clazz) {
        return findViewOfType(id, clazz);
    }

    public <T extends View> T typedView(int id, Class<T> clazz) {
        return findViewOfType(id, clazz);
    }

    public ViewGroup container(int id) {
        return findViewGroup(id);
    }

    public ViewGroup findGroup(int id) {
        return findViewGroup(id);
    }

    public void setClickListener(View.OnClickListener listener, int... ids) {
        setClickListeners(listener, ids);
    }
}
