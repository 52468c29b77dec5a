package com.calnonia.core.widget.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Row holder of the list adapters: kept as the tag of its row view, it caches the looked-up
 * child views, the position the row shows, and the swipe listener of the row.
 */
public class BaseViewHodler {

    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;
    private int position;
    private AbsViewHolderAdapter.MySwipeListener listener;
    private BaseViewHolder baseViewHolder;

    private BaseViewHodler(View convertView, int position) {
        this.convertView = convertView;
        this.position = position;
        convertView.setTag(this);
    }

    /**
     * The holder of convertView, or a new row inflated from the layout into parent when
     * convertView is null (or holds no holder). The position is updated either way.
     */
    public static BaseViewHodler get(View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView != null && convertView.getTag() instanceof BaseViewHodler) {
            BaseViewHodler holder = (BaseViewHodler) convertView.getTag();
            holder.position = position;
            return holder;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        }
        return new BaseViewHodler(convertView, position);
    }

    /** A holder over the item view of a RecyclerView holder. */
    public static BaseViewHodler getForRecycler(RecyclerView.ViewHolder recycledHolder, int position) {
        return new BaseViewHodler(recycledHolder.itemView, position);
    }

    public View getConvertView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }

    /** The child of the id, cached after the first lookup; null when the row has none. */
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            if (view != null) {
                views.put(viewId, view);
            }
        }
        return (T) view;
    }

    /** Registers a view made by code under the id, so getView and getOuterView find it. */
    public void putView(int viewId, View view) {
        views.put(viewId, view);
    }

    public View getOuterView(int viewId) {
        return getView(viewId);
    }

    public BaseViewHodler setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        if (view != null) {
            view.setText(text);
        }
        return this;
    }

    public BaseViewHodler setImageResource(int viewId, int res) {
        ImageView view = getView(viewId);
        if (view != null) {
            view.setImageResource(res);
        }
        return this;
    }

    public BaseViewHodler setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public AbsViewHolderAdapter.MySwipeListener getListener() {
        return listener;
    }

    public void setListener(AbsViewHolderAdapter.MySwipeListener listener) {
        this.listener = listener;
    }

    /** The row seen as a RecyclerView adapter holder, for binders written for those. */
    public BaseViewHolder getBaseViewHolder() {
        if (baseViewHolder == null) {
            baseViewHolder = new BaseViewHolder(convertView);
        }
        return baseViewHolder;
    }
}
