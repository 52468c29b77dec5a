/*
 * Array adapter that adds a bulk add which accepts null, plus a data getter that never returns
 * null.
 */
package com.calnonia.core.widget.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BaseArrayAdapter<T> extends AndroidArrayAdapter<T> {

    public BaseArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @SuppressLint("NewApi")
    public void addAllData(Collection<? extends T> collection) {
        if (collection == null) {
            // A null collection adds nothing but still notifies listeners.
            notifyDataSetChanged();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                super.addAll(collection);
            else {
                // Before Honeycomb, items are added one by one and null items are skipped.
                for (T obj : collection) {
                    if (obj != null)
                        this.add(obj);
                }
            }
        }
    }

    public List<T> getData() {
        List<T> list = this.getmObjects();
        // Returns a new empty list when there is no backing list.
        if (list == null) {
            list = new ArrayList<T>();
        }
        return list;
    }
}
