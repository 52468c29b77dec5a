package com.calnonia.core.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items whose rows may be swiped open: a row is made once by
 * generateView and filled by fillValues for each item shown in it.
 */
public abstract class AbsBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> data = new ArrayList<T>();

    public AbsBaseAdapter(Context context) {
        this.context = context;
    }

    public AbsBaseAdapter(Context context, List<T> data) {
        this.context = context;
        setData(data);
    }

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public List<T> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        if (data == null || position < 0 || position >= data.size()) {
            return null;
        }
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The id of the SwipeLayout in the row of the position. */
    public abstract int getSwipeLayoutResourceId(int position);

    /** Makes a new row view for the position. */
    public abstract View generateView(int position, ViewGroup parent);

    /** Shows the item of the position in the row view. */
    public abstract void fillValues(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = generateView(position, parent);
        }
        fillValues(position, view);
        return view;
    }
}
