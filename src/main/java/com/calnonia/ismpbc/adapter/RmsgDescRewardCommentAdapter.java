/*
 * Renders a message's comment area as a multi-type list: section titles and empty notices with
 * fixed text, a praise strip, reply-style comment lines, full comment cards with a help stamp, and
 * nested discussion chains. convert branches on the item type. All comment rows share one preview
 * rule: a location makes the raw content win, otherwise RmsgTextHelper's preview is used,
 * otherwise the content or an empty string. Taps open a comment session through WidgetUtil with
 * sessionId as the last argument, and a long press on a reply line offers a copy menu. Chain rows
 * are drawn by the inner DiscussChainAdapter2, which reuses bindCommentContent and sessionId from
 * this adapter.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.view.CusAutoSizeNameAndRelationDegreeView;
import com.calnonia.core.widget.view.CusDashLineView;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.RecordTouchEventRelativeLayout;
import com.calnonia.core.widget.view.ActionMenu;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.RmsgComment;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.util.RmsgTextHelper;
import com.calnonia.ismpbc.view.CusRmsgDescPraiseListView;
import com.calnonia.util.StringUtil;
import com.calnonia.util.RichTextUtil;
import com.calnonia.util.ClipboardUtil;
import com.calnonia.util.ImCopyUtil;
import com.calnonia.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RmsgDescRewardCommentAdapter extends BaseMultiItemQuickAdapter<RmsgComment, BaseViewHolder> {
    private Context context;
    /**
     * Passed as the last argument to every openRmsgCommentSession call made by this adapter and by
     * its inner chain adapter.
     */
    private long sessionId;

    /**
     * Starts with null data and registers no item types itself.
     */
    protected RmsgDescRewardCommentAdapter() {
        super(null);
    }

    @Override
    protected void convert(BaseViewHolder helper, RmsgComment item) {
        // Types 2001, 2002, 2004 and 2005 only set fixed title or empty-state text.
        if (item.getItemType() == 2001) {
            TextView t = (TextView) helper.getView(R.id.title);
            t.setText("共同好友互动区");
        } else if (item.getItemType() == 2002) {
            TextView t = (TextView) helper.getView(R.id.content);
            t.setText("还没有共同好友评论");
        } else if (item.getItemType() == 2004) {
            TextView t = (TextView) helper.getView(R.id.title);
            t.setText("桥接好友互动区");
        } else if (item.getItemType() == 2005) {
            TextView t = (TextView) helper.getView(R.id.content);
            t.setText("还没有桥接好友评论");
        } else if (item.getItemType() == 2009) {
            ((CusRmsgDescPraiseListView) helper.getView(R.id.praiseView)).setComment(item);
        } else if (item.getItemType() == 2003) {
            TextView name = (TextView) helper.getView(R.id.name);
            TextView mark = (TextView) helper.getView(R.id.mark);
            TextView replayOtherName = (TextView) helper.getView(R.id.replayOtherName);
            TextView content = (TextView) helper.getView(R.id.content);
            String contentStr = RmsgTextHelper.getCommentPreview(item);
            // A top-level comment reads as name followed by a colon; a reply shows " 回复 " in
            // another color, followed by the target sender's name.
            if (item.getTargetComment() == null) {
                replayOtherName.setVisibility(View.GONE);
                name.setText(item.getSender().getName());
                mark.setText("：");
            } else {
                replayOtherName.setVisibility(View.VISIBLE);
                name.setText(item.getSender().getName());
                mark.setText(" 回复 ");
                mark.setTextColor(mContext.getResources().getColor(R.color.blackzi));
                replayOtherName.setText(item.getTargetComment().getSender().getName() + ": ");
            }
            // A non-empty location makes the raw content win over the helper's preview. Otherwise
            // the preview is kept, and when it is empty the content is used, or an empty string if
            // the content is empty too.
            if (StringUtil.isNotEmpty(item.getLocation())) {
                contentStr = item.getContent();
            } else if (!StringUtil.isNotEmpty(contentStr)) {
                if (TextUtils.isEmpty(item.getContent())) {
                    contentStr = "";
                } else {
                    contentStr = item.getContent();
                }
            }
            SpannableString spannableString = new SpannableString(contentStr);
            spannableString = RichTextUtil.applyRichText(spannableString, mContext, content);
            content.setText(spannableString);

            helper.getView(R.id.root_content).setOnClickListener(v -> openRmsgComment(item, v));
            // contentStr is reassigned above, so the lambda cannot capture it; this effectively
            // final copy is the text the long press copies.
            String copiedText = contentStr;
            helper.getView(R.id.root_content).setOnLongClickListener(v -> showCommentMenu(item, helper.getView(R.id.root_content), copiedText, v));
        } else if (item.getItemType() == 2006) {
            // Type 2006 is a full comment card; help_stamp is visible only when helpFlag is 1,
            // which matches the accepted-style name that bindCommentContent uses for the same
            // flag.
            bindCommentContent(helper, item);
            helper.getView(R.id.discuss_root).setOnClickListener(v -> openCommentSession(item, v));
            TextView help_stamp = (TextView) helper.getView(R.id.help_stamp);
            if (item.getHelpFlag() == 1) {
                help_stamp.setVisibility(View.VISIBLE);
            } else {
                help_stamp.setVisibility(View.GONE);
            }
        } else if (item.getItemType() == 2010) {
            // Type 2010 builds a nested list: the thread's first comment as type 2011, then the
            // target comment as 2012 only when its id differs from the first comment's, then this
            // item as 2012. With first id 5 and target id 7 the chain has three rows; with target
            // id 5 it has two.
            RecyclerView recyclerviewChain = (RecyclerView) helper.getView(R.id.recyclerview);
            recyclerviewChain.setLayoutManager(new LinearLayoutManager(mContext));
            List<RmsgComment> data = new ArrayList<RmsgComment>();
            // Deep copies are changed instead of the originals, so setting itemType and rmsg here
            // does not alter how the same objects render in the outer list.
            RmsgComment discussRoot = ImCopyUtil.deepCopy(item.getFirstComment());
            data.add(discussRoot);
            discussRoot.setRmsg(item.getRmsg());
            discussRoot.setItemType(2011);

            if (item.getTargetComment() != null && (item.getFirstComment().getId() != item.getTargetComment().getId())) {
                RmsgComment targetComment = ImCopyUtil.deepCopy(item.getTargetComment());
                data.add(targetComment);
                targetComment.setRmsg(item.getRmsg());
                targetComment.setItemType(2012);
            }

            RmsgComment rootComment = ImCopyUtil.deepCopy(item);
            data.add(rootComment);
            rootComment.setRmsg(item.getRmsg());
            rootComment.setItemType(2012);

            recyclerviewChain.setAdapter(new DiscussChainAdapter2(data));
        }
    }

    /**
     * Posts an Intent carrying the long-pressed comment on the EventBus, then shows a popup at the
     * last raw touch position held by RecordTouchEventRelativeLayout. The popup's one item, id 3,
     * copies copiedText. Returning true consumes the long press, so the click listener on the same
     * view does not also fire.
     */
    private boolean showCommentMenu(RmsgComment quote, View view, String copiedText, View v) {
        Intent intent = new Intent("EVENT_MODIFY_QUOTE_LAYOUT");
        intent.putExtra("INTENT_QUOTE_BEAN", quote);
        EventBus.getDefault().post(intent);
        ActionMenu.PopupMenuBuilder builder = ActionMenu.create(view);
        builder.setLocation(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY()).setTag(quote)
            .setOnItemClickListener(new ActionMenu.PopupMenuItemListener() {
                @Override
                public void onItemClick(int position, ActionMenu.PopupMenuItem item, Object quoteObject) {
                    if (item.getId() == 3) {
                        copyText(copiedText);
                    }
                }
            });

        builder.addItem(new ActionMenu.PopupMenuItem(3, "复制"));
        builder.show();

        return true;
    }

    /**
     * Passes the comment's session aid as the fourth argument; openRmsgComment differs only in
     * passing the message sender's account id there.
     */
    private void openCommentSession(RmsgComment item, View v) {
        WidgetUtil.openRmsgCommentSession(mContext, item.getRmsg(), item, item.getSessionAid(), item.getSender().getName(), item.getId(), sessionId);
    }

    private void openRmsgComment(RmsgComment item, View v) {
        WidgetUtil.openRmsgCommentSession(mContext, item.getRmsg(), item, item.getRmsg().getSender().getAccountId(), item.getSender().getName(), item.getId(), sessionId);

    }

    /* 复制评论 */
    private void copyText(String content) {
        // Nothing is written to the clipboard when the text is empty.
        if (StringUtil.isNotEmpty(content)) {
            ClipboardUtil.copyToClipboard(mContext, content);
        }
    }

    /**
     * Fills the avatar, name, relative time and preview for a card or chain row. A helpFlag of 1
     * switches the name to the default binding with an AcceptedTailStyle tail instead of the
     * left-aligned layout binding. The preview uses the same precedence as reply lines.
     */
    private void bindCommentContent(BaseViewHolder helper, RmsgComment item) {
        CusPersonLogoView logo = (CusPersonLogoView) helper.getView(R.id.logo);
        TextView time = (TextView) helper.getView(R.id.time);
        CusAutoSizeNameAndRelationDegreeView name = (CusAutoSizeNameAndRelationDegreeView) helper.getView(R.id.name);
        TextView content = (TextView) helper.getView(R.id.content);

        logo.bindContact(item.getSender());
        if (item.getHelpFlag() == 1) {
            name.bindContactDefault(item.getSender(), new CusAutoSizeNameAndRelationDegreeView.AcceptedTailStyle(mContext));
        } else {
            name.bindContactWithLayout(item.getSender(), CusAutoSizeNameAndRelationDegreeView.Mode.LEFT, true);
        }
        time.setText(DateUtil.formatPastTime(item.getCreateTime()));

        String preview = RmsgTextHelper.getCommentPreview(item);
        if (StringUtil.isNotEmpty(item.getLocation())) {
            preview = item.getContent();
        } else if (!StringUtil.isNotEmpty(preview)) {
            if (TextUtils.isEmpty(item.getContent())) {
                preview = "";
            } else {
                preview = item.getContent();
            }
        }
        SpannableString spannableString = new SpannableString(preview);
        spannableString = RichTextUtil.applyRichText(spannableString, mContext, content);
        content.setText(spannableString);
    }

    /**
     * Non-static so it can call the outer bindCommentContent and read sessionId; its items are the
     * copies built for a type 2010 row.
     */
    private class DiscussChainAdapter2 extends BaseMultiItemQuickAdapter<RmsgComment, BaseViewHolder> {


        public DiscussChainAdapter2(List<RmsgComment> datas) {
            super(datas);
            addItemType(2011, R.layout.item_rmsg_desc_second_discuss_chain_primary);
            addItemType(2012, R.layout.item_rmsg_desc_second_discuss_chain_secondary);
        }

        @Override
        protected void convert(BaseViewHolder helper, RmsgComment item) {
            bindCommentContent(helper, item);
            helper.getView(R.id.root_layout).setOnClickListener(v -> openChainComment(item, v));
            TextView num = (TextView) helper.getView(R.id.num);
            // Only layouts that contain a num view show the count of comments in the session.
            if (num != null) {
                num.setText(String.format("共%s条", item.getSessionCommentCount()));
            }

            CusDashLineView dashLine = (CusDashLineView) helper.getView(R.id.dash_line);
            if (item.getItemType() == 2011) {
                dashLine.setStyleMode(1);
            } else if (item.getItemType() == 2012) {
                // Compared by reference with the last element, so only the final secondary row
                // gets style mode 8; the primary row gets mode 1.
                if (getItem(getData().size() - 1) == item) {
                    dashLine.setStyleMode(8);
                }
            }
        }

        private void openChainComment(RmsgComment item, View v) {
            WidgetUtil.openRmsgCommentSession(mContext, item.getRmsg(), item, item.getSessionAid(), item.getSender().getName(), item.getId(), sessionId);

        }
    }
}
