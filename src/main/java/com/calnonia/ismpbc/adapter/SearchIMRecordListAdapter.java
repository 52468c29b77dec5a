/*
 * Binds chat messages from a search to item_search_im_record_list rows: the sender's account name
 * as given, the message content with the keyword highlighted, and the formatted message date. The
 * adapter keeps the keyword and applies it on each bind, and only the content is highlighted,
 * never the name.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.view.View;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.im.IM;
import com.calnonia.util.DateUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Chat messages found by a search in one conversation.
 */
public class SearchIMRecordListAdapter extends BaseQuickAdapter<IM, BaseViewHolder> {

    protected final Context context;

    public SearchIMRecordListAdapter(Context context, List<IM> data) {
        super(R.layout.item_search_im_record_list, data);
        this.context = context;
    }

    private String keyword;

    // Matches of the keyword are highlighted in the shown texts.
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Returns an empty string for null content, so setText never receives null. With no keyword it
     * returns the text unchanged.
     */
    protected CharSequence highlight(String text) {
        if (text == null) {
            return "";
        }
        if (keyword == null || keyword.length() == 0) {
            return text;
        }
        return WidgetUtil.highlightKeyword(text, keyword, 0xFF3C8CFF);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final IM item) {
        helper.setText(R.id.im_name, item.getFromAccountName());
        helper.setText(R.id.im_content, highlight(item.getContent()));
        helper.setText(R.id.im_time, DateUtil.formatSmartDate(item.getDate()));
    }
}
