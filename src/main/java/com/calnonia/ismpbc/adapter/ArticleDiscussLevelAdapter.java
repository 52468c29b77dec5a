/*
 * Binds each comment to a level row with the sender's name, the text and the creation time,
 * formatted by DateUtil.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.view.View;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.util.DateUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Discussions recommended by the platform, level by level.
 */
public class ArticleDiscussLevelAdapter extends BaseQuickAdapter<Comment, BaseViewHolder> {

    protected final Context context;

    public ArticleDiscussLevelAdapter(Context context, List<Comment> data) {
        super(R.layout.item_article_discuss_level, data);
        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final Comment item) {
        // A comment without a sender shows an empty name instead of failing.
        helper.setText(R.id.comment_name, item.getSender() == null ? "" : item.getSender().getName());
        helper.setText(R.id.comment_content, item.getContent());
        // The raw creation time goes through formatSmartDate for display.
        helper.setText(R.id.comment_time, DateUtil.formatSmartDate(item.getCreateTime()));
    }
}
