/*
 * Binds each Comment of a list to an item_discuss_desc_all_list row with sender name, content and
 * creation time. The second constructor also takes an optional parent comment, which
 * getParentComment returns, but convert itself never reads it.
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
 * All discussions of an article, optionally under the comment they answer.
 */
public class DiscussDescAllListAdapter extends BaseQuickAdapter<Comment, BaseViewHolder> {

    protected final Context context;

    public DiscussDescAllListAdapter(Context context, List<Comment> data) {
        super(R.layout.item_discuss_desc_all_list, data);
        this.context = context;
    }

    /**
     * Stays null when the two-argument constructor is used.
     */
    private Comment parentComment;

    public DiscussDescAllListAdapter(Context context, Comment parentComment, List<Comment> data) {
        this(context, data);
        this.parentComment = parentComment;
    }

    public Comment getParentComment() {
        return parentComment;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final Comment item) {
        // A comment without a sender shows an empty name instead of dereferencing the null sender.
        helper.setText(R.id.comment_name, item.getSender() == null ? "" : item.getSender().getName());
        helper.setText(R.id.comment_content, item.getContent());
        helper.setText(R.id.comment_time, DateUtil.formatSmartDate(item.getCreateTime()));
    }
}
