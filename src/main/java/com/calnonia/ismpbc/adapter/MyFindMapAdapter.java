/*
 * Binds each FindMap of a list to an item_my_find_map row with its content and address, and shows
 * a delete control only when the adapter was built with canDelete true. A tap on that control
 * reports the item's id and current position to the listener set by setOnDeleteListener; the
 * adapter itself removes nothing.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.view.View;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.FindMap;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Find-map posts of the user; each can be deleted when deleting is allowed.
 */
public class MyFindMapAdapter extends BaseQuickAdapter<FindMap, BaseViewHolder> {

    protected final Context context;

    public MyFindMapAdapter(Context context, List<FindMap> data, boolean canDelete) {
        super(R.layout.item_my_find_map, data);
        this.context = context;
        this.canDelete = canDelete;
    }

    /**
     * Fixed at construction, since no setter changes it.
     */
    private boolean canDelete;

    public interface OnDeleteListener {
        void onDelete(long id, int position);
    }

    private OnDeleteListener deleteListener;

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final FindMap item) {
        helper.setText(R.id.find_map_content, item.getContent());
        helper.setText(R.id.find_map_address, item.getAddress());
        View delete = helper.getView(R.id.find_map_delete);
        delete.setVisibility(canDelete ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    // The position comes from getAdapterPosition at tap time, so it matches the
                    // row's current place after earlier removals.
                    deleteListener.onDelete(item.getId(), helper.getAdapterPosition());
                }
            }
        });
    }
}
