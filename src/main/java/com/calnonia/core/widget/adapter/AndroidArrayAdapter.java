/*
 * Keeps the list handed to ArrayAdapter and returns it from getmObjects so subclasses can reach
 * the items; the constructor without a list starts from an empty ArrayList.
 */
package com.calnonia.core.widget.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ArrayAdapter that lets subclasses reach its list of items.
 */
public class AndroidArrayAdapter<T> extends ArrayAdapter<T> {

    private final List<T> mObjects;

    public AndroidArrayAdapter(Context context, int textViewResourceId) {
        this(context, textViewResourceId, new ArrayList<T>());
    }

    public AndroidArrayAdapter(Context context, int textViewResourceId, List<T> objects) {
        super(context, textViewResourceId, objects);
        this.mObjects = objects;
    }

    public List<T> getmObjects() {
        return mObjects;
    }
}
