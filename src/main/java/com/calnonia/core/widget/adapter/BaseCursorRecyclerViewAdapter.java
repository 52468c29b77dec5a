package com.calnonia.core.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * RecyclerView adapter over the rows of a database cursor: one row per cursor row, each made
 * from the layout and held by the subclass's holder type (made with its (View) constructor).
 * With an empty view set, an empty cursor shows that view as the only row.
 */
public abstract class BaseCursorRecyclerViewAdapter<VH extends BaseCursorViewHolder> extends RecyclerView.Adapter<BaseCursorViewHolder> {

    private static final int TYPE_EMPTY = -1000;

    protected Context context;
    private Cursor cursor;
    private final int layoutId;
    private boolean useEmpty = true;
    private View emptyView;

    public BaseCursorRecyclerViewAdapter(Context context, Cursor cursor, int layoutId) {
        this.context = context;
        this.cursor = cursor;
        this.layoutId = layoutId;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /** Shows another cursor; the old one is closed. */
    public void changeCursor(Cursor newCursor) {
        Cursor old = swapCursor(newCursor);
        if (old != null && old != newCursor) {
            old.close();
        }
    }

    /** Shows another cursor and gives back the old one, open. */
    public Cursor swapCursor(Cursor newCursor) {
        Cursor old = cursor;
        cursor = newCursor;
        notifyDataSetChanged();
        return old;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        notifyDataSetChanged();
    }

    /** Whether an empty cursor shows the empty view. */
    public void isUseEmpty(boolean useEmpty) {
        this.useEmpty = useEmpty;
        notifyDataSetChanged();
    }

    private int cursorCount() {
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    @Override
    public int getItemCount() {
        int count = cursorCount();
        if (count == 0 && useEmpty && emptyView != null) {
            return 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (cursorCount() == 0 && useEmpty && emptyView != null) {
            return TYPE_EMPTY;
        }
        return 0;
    }

    @Override
    public BaseCursorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            if (emptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            return new BaseCursorViewHolder(emptyView);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return createHolder(view);
    }

    /** A holder of the subclass's holder type for the row view. */
    protected VH createHolder(View view) {
        Type type = getClass().getGenericSuperclass();
        Class<?> cls = getClass();
        while (!(type instanceof ParameterizedType) && cls.getSuperclass() != null) {
            cls = cls.getSuperclass();
            type = cls.getGenericSuperclass();
        }
        try {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            Class<?> holderClass = (Class<?>) arg;
            Constructor<?> constructor = holderClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            return (VH) constructor.newInstance(view);
        } catch (Exception e) {
            throw new IllegalStateException("cannot make the row holder of " + getClass().getName(), e);
        }
    }

    @Override
    public void onBindViewHolder(BaseCursorViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_EMPTY || cursor == null || cursor.isClosed() || !cursor.moveToPosition(position)) {
            return;
        }
        convert((VH) holder, position, cursor);
    }

    /** Shows the cursor row (already moved to position) in the holder. */
    protected abstract void convert(VH holder, int position, Cursor cursor);
}
