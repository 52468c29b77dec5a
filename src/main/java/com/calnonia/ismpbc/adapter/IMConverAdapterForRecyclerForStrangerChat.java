/*
 * Adapts a cursor of conversations into a list with two row layouts. getDefItemViewType reads the
 * current row to choose view type 0 or 1, and getLayoutId turns 1 and 0 into the background and
 * plain item layouts. refresh only re-notifies the list, and the bind and data-change hooks do
 * nothing here.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.calnonia.ismpbc.R;
import com.calnonia.plugin.im.IMConver;

public class IMConverAdapterForRecyclerForStrangerChat extends IMConverAdapterForRecycler {

    public IMConverAdapterForRecyclerForStrangerChat(Context context, Cursor c) {
        super(context, c);
    }

    @Override
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    protected void onBindItemView(IMConver conver, int position, View convertView) {

    }

    @Override
    protected void onDataChanged() {

    }

    @Override
    protected int getDefItemViewType(int position) {
        Cursor c = getCursor();
        // Moves the shared cursor to the requested row before reading columns, so the type reads
        // below come from that row.
        c.moveToPosition(position);
        int subType = c.getInt(c.getColumnIndex("type_1"));
        // A row is type 1 when either its base type or its "type_1" column equals 1. For example,
        // base type 0 with "type_1" 1 still gives 1, and 0 is returned only when neither is 1.
        if (getTypeFromCursor(c) != 1
                && subType != 1) {
            return 0;
        }
        return 1;
    }

    @Override
    protected int getLayoutId(int position) {
        // Value 1 gives the background layout and 0 the plain one. Any other value falls back to
        // the base class layout.
        if (position == 1) {
            return R.layout.item_conv_list_item_for_im_list_with_bg;
        } else if (position == 0) {
            return R.layout.item_conv_list_item_for_im_list;
        }
        return super.getLayoutId(position);
    }

    @Override
    protected int getHighlightMode() {
        return 3;
    }

    @Override
    protected int getNormalMode() {
        return 4;
    }

}
