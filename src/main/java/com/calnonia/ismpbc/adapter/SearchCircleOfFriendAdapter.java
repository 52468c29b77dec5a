/*
 * Binds friend-circle posts from a search to item_search_circle_of_friend rows: the sender's name,
 * the post text with the search keyword highlighted, and a formatted creation time. setKeyword
 * only stores the keyword, and each bind reads it, so rows already on screen change only after the
 * caller redraws them.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.view.View;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.util.DateUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Friend-circle posts found by a search.
 */
public class SearchCircleOfFriendAdapter extends BaseQuickAdapter<AldeRioPostInfo, BaseViewHolder> {

    protected final Context context;

    public SearchCircleOfFriendAdapter(Context context, List<AldeRioPostInfo> data) {
        super(R.layout.item_search_circle_of_friend, data);
        this.context = context;
    }

    private String keyword;

    // Matches of the keyword are highlighted in the shown texts.
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Null text becomes an empty string, and a null or empty keyword leaves the text unstyled.
     * Otherwise WidgetUtil.highlightKeyword styles the matches in the given color.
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
    protected void convert(final BaseViewHolder helper, final AldeRioPostInfo item) {
        // A post with no sender shows an empty name instead of failing on the null.
        helper.setText(R.id.post_sender, item.getSender() == null ? "" : item.getSender().getName());
        helper.setText(R.id.post_content, highlight(item.getContent()));
        helper.setText(R.id.post_time, DateUtil.formatSmartDate(item.getCreateTime()));
    }
}
