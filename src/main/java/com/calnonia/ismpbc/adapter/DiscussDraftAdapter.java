/*
 * Binds each saved Draft of a list to an item_discuss_draft row, showing the content of its
 * wrapped comment and the time the draft was saved.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.view.View;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.Draft;
import com.calnonia.util.DateUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Saved drafts of discussions.
 */
public class DiscussDraftAdapter extends BaseQuickAdapter<Draft, BaseViewHolder> {

    protected final Context context;

    public DiscussDraftAdapter(Context context, List<Draft> data) {
        super(R.layout.item_discuss_draft, data);
        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final Draft item) {
        // A draft with no comment shows an empty content line instead of dereferencing null.
        helper.setText(R.id.draft_content, item.getComment() == null ? "" : item.getComment().getContent());
        helper.setText(R.id.draft_time, DateUtil.formatSmartDate(item.getSaveTime()));
    }
}
