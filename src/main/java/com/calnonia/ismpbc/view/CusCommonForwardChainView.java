/*
 * Shows a message's forward chain in a vertical RecyclerView: the forwarded messages in list
 * order, followed by the source message when there is one. setData stores the message, and reload
 * rebuilds the adapter's backing list in place. convert then binds each row's logo, name,
 * connector line and text, and makes the row open that message's detail on click. The last row
 * shows the raw content plus any article title, while other rows show a preview with faces
 * applied.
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
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.util.RmsgTextHelper;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.RichTextUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import compat.ColorUtil;

import java.util.ArrayList;
import java.util.List;

public class CusCommonForwardChainView extends LinearLayout {
    private Context context;
    private Rmsg rmsg;
    private RmsgDescForwardChainAdpter adapter;
    /**
     * Backing list passed to the adapter; reload clears and refills it rather than replacing it.
     */
    private ArrayList<Rmsg> rmsgs = new ArrayList<>();

    public CusCommonForwardChainView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public CusCommonForwardChainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View root = LayoutInflater.from(context).inflate(R.layout.layout_rmsg_desc_head_forward_chain, this);
        RecyclerView mRecyclerView = root.findViewById(R.id.recyclerview);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(adapter = new RmsgDescForwardChainAdpter(context, rmsgs));
    }

    /**
     * Needs setData first and a non-null forward list; for example, two forwards plus a source
     * give three rows, with the source last.
     */
    public void reload() {
        rmsgs.clear();
        rmsgs.addAll(rmsg.getForwardRmsgList());
        if (rmsg.getSourceRmsg() != null) {
            rmsgs.add(rmsg.getSourceRmsg());
        }
        adapter.notifyDataSetChanged();
    }

    public void setData(Rmsg rmsg) {
        this.rmsg = rmsg;
        reload();
    }

    public class RmsgDescForwardChainAdpter extends BaseQuickAdapter<Rmsg, BaseViewHolder> {
        private Context context;

        public RmsgDescForwardChainAdpter(Context context, List<Rmsg> mData) {
            super(R.layout.item_rmsg_desc_head_forward_chain, mData);
            this.context = context;
        }

        @Override
        protected void convert(BaseViewHolder holder, final Rmsg rmsg) {
            CusPersonLogoView logoView = holder.getView(R.id.logo);
            CusAutoSizeNameAndRelationDegreeView nameView = holder.getView(R.id.name);
            TextView contentView = holder.getView(R.id.content);
            CusDashLineView dashLine = holder.getView(R.id.dash_line);

            logoView.bindContact(rmsg.getSender());

            View rootLayout = holder.getView(R.id.root_layout);
            // Connector style by position: the first row uses mode 1, the last uses 8 and the rest
            // use 7; a single row takes mode 1.
            if (holder.getAdapterPosition() == 0) {
                dashLine.setStyleMode(1);
            } else if (holder.getAdapterPosition() == getData().size() - 1) {
                dashLine.setStyleMode(8);
            } else {
                dashLine.setStyleMode(7);
            }
            String previewText = "";
            CharSequence newss2 = "";

            // Matches any row whose id equals the last row's id, which is the source message
            // whenever one was appended.
            if (getData().get(getData().size() - 1).getId() == rmsg.getId()) {
                // Appends the article title inside a bracketed link tag, and this text is set
                // without applying faces.
                StringBuffer sb = new StringBuffer(rmsg.getContent());
                if (rmsg.getArticle() != null) {
                    sb.append("[链接][");
                    sb.append(rmsg.getArticle().getTitle());
                    sb.append("]");
                }

                previewText = "：" + sb.toString();
                contentView.setText(previewText);
                newss2 = previewText;
            } else {
                previewText = RmsgTextHelper.getPreviewText(rmsg);

                // Content with the bracketed tag is shown as is; an empty preview falls back to
                // the content, or to an empty string when that is empty too.
                if (rmsg.getContent().indexOf("[位置]") >= 0) {
                    previewText = rmsg.getContent();
                } else if (!StringUtil.isNotEmpty(previewText)) {   // 文字内容
                    if (TextUtils.isEmpty(rmsg.getContent())) {
                        previewText = "";
                    } else {
                        previewText = rmsg.getContent();
                    }
                }

                SpannableString ss = new SpannableString("：" + previewText);
                SpannableString newss = RichTextUtil.applyFaces(ss, mContext, contentView);
                contentView.setText(newss);
                // Kept so that bindContactFull below gets the same text as contentView in either
                // branch.
                newss2 = newss;
            }


            nameView.setTextSizeInDp(12);
            // The name width cap is a quarter of the screen width, less this view's horizontal
            // spacing and 45dp (24 + 17 + 4).
            nameView.setMaxNameWidth((KeyboardUtil.getScreenWidth(context) - WidgetUtil.addHorizontalSpacing(CusCommonForwardChainView.this, 0) - ScreenUtil.dp2px(context, 24 + 17 + 4)) / 4);

            nameView.setDegreeSmallStyle();
            nameView.bindContactFull(rmsg.getSender(), CusAutoSizeNameAndRelationDegreeView.Mode.LEFT, true, "", newss2, 12, ColorUtil.getColor(context, R.color.blackzi), true);
            // Each bind sets a new listener that captures this row's message, so recycled rows
            // open the message they now show.
            rootLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    WidgetUtil.openRmsgDetail(context, rmsg);
                }
            });
        }
    }
}
