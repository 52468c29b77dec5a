/*
 * Lists the sub-comments of one comment in a vertical RecyclerView, each row showing the sender's
 * logo and name, a dashed connector line and a preview of the text. setData stores the comment and
 * calls reload, which refills the list the adapter was built on and notifies it. The adapter then
 * binds each row in convert.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.view.CusAutoSizeNameAndRelationDegreeView;
import com.calnonia.core.widget.view.CusDashLineView;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.RmsgComment;
import com.calnonia.ismpbc.util.RmsgTextHelper;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.RichTextUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import compat.ColorUtil;

import java.util.ArrayList;
import java.util.List;

public class CusCommonCommentChainView extends LinearLayout {
    /**
     * Assigned before initViews in each constructor, since inflation and the adapter use it.
     */
    private Context context;
    private RmsgComment comment;
    private RmsgDescForwardChainAdpter adapter;
    /**
     * Shared with the adapter as its data list, so reload changes this list in place instead of
     * replacing it.
     */
    private ArrayList<RmsgComment> comments = new ArrayList<>();

    public CusCommonCommentChainView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public CusCommonCommentChainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View root = LayoutInflater.from(context).inflate(R.layout.layout_rmsg_desc_sub_comment_chain, this);
        RecyclerView mRecyclerView = root.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(adapter = new RmsgDescForwardChainAdpter(context, comments));
    }

    /**
     * Needs setData to have been called first and a non-null sub-comment list; otherwise the
     * comment access or addAll throws NullPointerException.
     */
    public void reload() {
        comments.clear();
        comments.addAll(comment.getSubCommentList());
        adapter.notifyDataSetChanged();
    }

    public void setData(RmsgComment comment) {
        this.comment = comment;
        reload();
    }

    public class RmsgDescForwardChainAdpter extends BaseQuickAdapter<RmsgComment, BaseViewHolder> {
        private Context context;

        public RmsgDescForwardChainAdpter(Context context, List<RmsgComment> mData) {
            super(R.layout.item_rmsg_desc_sub_comment_chain, mData);
            this.context = context;
        }

        @Override
        protected void convert(BaseViewHolder holder, final RmsgComment comment) {
            CusPersonLogoView logoView = holder.getView(R.id.logo);
            CusAutoSizeNameAndRelationDegreeView nameView = holder.getView(R.id.name);
            TextView contentView = holder.getView(R.id.content);
            CusDashLineView dashLine = holder.getView(R.id.dash_line);

            logoView.bindContact(comment.getSender());
            // Connector style by position: the first row uses mode 0, the last uses 5 and the rest
            // use 3; a single row counts as first.
            if (holder.getAdapterPosition() == 0) {
                dashLine.setStyleMode(0);
            } else if (holder.getAdapterPosition() == getData().size() - 1) {
                dashLine.setStyleMode(5);
            } else {
                dashLine.setStyleMode(3);
            }

            String previewText = RmsgTextHelper.getCommentPreview(comment);

            // Content containing the bracketed tag is shown as is; otherwise an empty preview
            // falls back to the content, or to an empty string when that is empty too.
            if (comment.getContent().indexOf("[位置]") >= 0) {
                previewText = comment.getContent();
            } else if (!StringUtil.isNotEmpty(previewText)) {   // 文字内容
                if (TextUtils.isEmpty(comment.getContent())) {
                    previewText = "";
                } else {
                    previewText = comment.getContent();
                }
            }

            // A full-width colon separates the name from the text, and applyFaces then processes
            // that spannable using the adapter's mContext.
            SpannableString ss = new SpannableString("：" + previewText);
            SpannableString newss = RichTextUtil.applyFaces(ss, mContext, contentView);
            contentView.setText(newss);

            nameView.setTextSizeInDp(12);
            // The name width cap is a quarter of the screen width, less this view's horizontal
            // spacing and 45dp (24 + 17 + 4).
            nameView.setMaxNameWidth((KeyboardUtil.getScreenWidth(context) - WidgetUtil.addHorizontalSpacing(CusCommonCommentChainView.this, 0) - ScreenUtil.dp2px(context, 24 + 17 + 4)) / 4);
            nameView.setDegreeSmallStyle();
            // The processed preview is passed along with the sender, so the name view receives the
            // same text shown in contentView.
            nameView.bindContactFull(comment.getSender(), CusAutoSizeNameAndRelationDegreeView.Mode.LEFT, true, "", newss, 12, ColorUtil.getColor(context, R.color.blackzi), true);
        }
    }
}
