/*
 * Binds two kinds of comment rows in one list. Type 100 rows are comments under a discussion,
 * drawn in item_discuss_desc_other_comment by convert. Type 1 rows are replies, handed to
 * DiscussFollowAndRecommendAdapter.bindCommentItem. A type 100 row shows the sender, either the
 * content or a deleted placeholder, and either a score badge or, when the comment has a targeter,
 * a coloured info line from buildInfoSpan. Its action buttons come from
 * DiscussFollowAndRecommendAdapter.bindActionButtons. Tapping a type 100 row opens the discussion
 * detail. A long press opens a bottom menu whose entries depend on the comment's content, saved
 * state and ownership, and whose choice is dispatched by label text.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.view.CallbackClickableSpan;
import com.calnonia.core.widget.view.CusDashLineView;
import com.calnonia.core.widget.view.HighLightKeyWordMultiLinesTextView;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.CusDiscussUserAvatarView;
import com.calnonia.util.ClipboardUtil;
import com.calnonia.util.DateUtil;
import com.calnonia.util.StringUtil;

import span.RoundBackgroundSpan;

import java.util.List;

import app.account.BaseApplication;

/**
 * 评论与回复混合的适配器
 */
public class DiscussCommentAllMixedAdapter extends BaseMultiItemQuickAdapter<Comment, BaseViewHolder> {

    private Context context;

    public DiscussCommentAllMixedAdapter(Context context, List<Comment> data) {
        super(data);
        this.context = context;
        addItemType(100, R.layout.item_discuss_desc_other_comment);//讨论下面的评论，不是回复
        addItemType(1, R.layout.item_discuss_for_reply_quote);//回复
    }

    /**
     * Builds "time flag name" with separating spaces and greys all of it. A rounded background
     * then covers just the flag. For example, with a 4-character time and flag "抬", the background
     * spans indices 5 to 6 and the name starts at 7. When the flag is empty, the background range
     * has zero length.
     */
    private SpannableString buildInfoSpan(final Comment comment) {
        String src = DateUtil.formatPastTime(comment.getCreateTime());
        String scoreFlag = comment.getScoreFlag() == Comment.EnumScoreFlag.Echo.getCode() ? "抬" : (comment.getScoreFlag() == Comment.EnumScoreFlag.NonEcho.getCode() ? "杠" : "");
        String targeterName = "";
        if (comment.getTargeter() != null) {
            targeterName = comment.getTargeter().getName();
        }
        String text = src + " " + scoreFlag + " " + targeterName;
        SpannableString spannableString = new SpannableString(text);

        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_989898)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 负分用蓝色，其余用红色
        int bgColorRes = !(comment.getScore() > 0) && comment.getScore() < 0 ? R.color.public_bg_color_blue_4A81F8 : R.color.public_bg_color_f85f7b;
        spannableString.setSpan(new RoundBackgroundSpan(context, context.getResources().getColor(bgColorRes), context.getResources().getColor(R.color.white)), (src + " ").length(), (src + " " + scoreFlag).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The name becomes clickable, opening that person's page, only when it is non-empty; the
        // span runs from after the second space to the end of the text.
        if (StringUtil.isNotEmpty(targeterName)) {
            //高亮部分点击跳转个人首页
            CallbackClickableSpan clickableSpan = new CallbackClickableSpan(targeterName, comment.getTargeter().getId());
            clickableSpan.setListener(new CallbackClickableSpan.SpanClickListener() {
                @Override
                public void onSpanClick(View view) {
                    ActivityNavigator.openPersonPage(context, comment.getTargeter().getId());
                }
            });

            spannableString.setSpan(clickableSpan, (src + " " + scoreFlag + " ").length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    private void showItemMenu(final Comment comment) {
        // The menu is offered only for comments with status 0; any other status makes a long press
        // do nothing.
        if (comment.getStatus() != 0) return;

        boolean has_collected = comment.getSaveTime() > 0;//是否已经被收藏过

        // Deleting is offered to the comment's sender, or to the sender of its article when an
        // article is present.
        boolean can_deleted = comment.getSenderAid() == BaseApplication.getInstance().getUserId() || (comment.getArticle() != null && comment.getArticle().getSenderAid() == BaseApplication.getInstance().getUserId());
        boolean has_content = !TextUtils.isEmpty(comment.getContent());

        String[] strings;
        // The four branches cover content and delete rights: 复制 appears only when there is
        // content, 删除 only when deleting is allowed, and collect or uncollect appears in every
        // branch.
        if (has_content && can_deleted) {
            strings = new String[]{"复制", has_collected ? "取消收藏" : "收藏", "删除"};
        } else if (has_content) {
            strings = new String[]{"复制", has_collected ? "取消收藏" : "收藏"};
        } else if (can_deleted) {
            strings = new String[]{has_collected ? "取消收藏" : "收藏", "删除"};
        } else {
            strings = new String[]{has_collected ? "取消收藏" : "收藏"};
        }
        ListMenuDialog dialog = new ListMenuDialog(context, strings);
        dialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter adapter, int position) {
                // The action is picked by comparing the selected label, so these strings must
                // match the labels in the menu array exactly.
                if (adapter.getItem(position).equals("复制")) {
                    ClipboardUtil.copyToClipboard(context, comment.getContent());
                }
                if (adapter.getItem(position).equals("收藏")) {
                    WidgetUtil.collectComment(comment);
                }
                if (adapter.getItem(position).equals("取消收藏")) {
                    WidgetUtil.uncollectComment(comment);
                }
                if (adapter.getItem(position).equals("删除")) {
                    WidgetUtil.deleteComment(context, comment.getId());
                }
            }
        });
        dialog.showAtBottom();
    }

    @Override
    protected void convert(BaseViewHolder holder, final Comment comment) {
        if (comment.getItemType() == 100) {//讨论下面的，非回复
            final CusDashLineView dashLine = holder.getView(R.id.dash_line);
            dashLine.setVisibility(View.GONE);
            CusDiscussUserAvatarView cusPersonLogo2 = holder.getView(R.id.cus_person_logo2);
            TextView name = holder.getView(R.id.name);
            TextView createtime = holder.getView(R.id.createtime);
            View followBtn = holder.getView(R.id.follow_btn);
            // getView may return null for this view, so it is hidden only when present.
            if (followBtn != null) followBtn.setVisibility(View.GONE);
            LinearLayout llScore = holder.getView(R.id.ll_score);
            TextView score = holder.getView(R.id.score);
            TextView scoreFlag = holder.getView(R.id.scoreFlag);
            TextView contentTxt = (HighLightKeyWordMultiLinesTextView) holder.getView(R.id.content);
            LinearLayout content = holder.getView(R.id.ll_content);
            cusPersonLogo2.bindComment(comment, name);
            name.setText(comment.getSender().getName());

            // A status of -1 shows the deleted placeholder centred on a different background;
            // other statuses show the text top-left on a transparent background.
            if (comment.getStatus() == -1) {
                contentTxt.setText(R.string.discuss_delete);
                contentTxt.setGravity(Gravity.CENTER);
                content.setBackgroundResource(R.drawable.bg_postdynamic_url);
            } else {
                contentTxt.setText(comment.getContent());
                contentTxt.setGravity(Gravity.TOP | Gravity.LEFT);
                content.setBackgroundResource(R.color.transparent);
            }

            final View discuss_root = holder.getView(R.id.discuss_root);
            discuss_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //打开讨论详情
                    WidgetUtil.openDiscussDescription(context, comment.getId(), comment.getId(), comment.getArticleId());
                }
            });
            discuss_root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showItemMenu(comment);
                    return true;
                }
            });


            // With no targeter, the row shows the plain time and the score badge. With a targeter,
            // it shows the span line and hides the badge, although the badge is still filled in
            // below.
            if (comment.getTargeter() == null) {
                createtime.setText(DateUtil.formatPastTime(comment.getCreateTime()));
                llScore.setVisibility(View.VISIBLE);
            } else {
                createtime.setText(buildInfoSpan(comment));
                llScore.setVisibility(View.GONE);
            }
            // The badge background and text follow the sign: 5 shows "+5", -2 shows "-2", and 0
            // shows "0".
            if (comment.getScore() > 0) {
                llScore.setBackgroundResource(R.drawable.icon_discuss_agree_red_bg);
                score.setText("+" + comment.getScore());
            } else if (comment.getScore() < 0) {
                llScore.setBackgroundResource(R.drawable.icon_discuss_disagree_blue_bg);
                score.setText(comment.getScore() + "");
            } else if (comment.getScore() == 0) {
                llScore.setBackgroundResource(R.drawable.icon_discuss_neutral_gray_bg);
                score.setText("0");
            }

            scoreFlag.setText(Comment.EnumScoreFlag.getNameByCode(comment.getScoreFlag()));
            //点赞杠/回复组件
            DiscussFollowAndRecommendAdapter.bindActionButtons(context, holder, comment, comment.getArticle());
        } else if (comment.getItemType() == 1) {//普通回复模式
            // Reply rows are bound entirely by the shared helper, with null as its last argument.
            DiscussFollowAndRecommendAdapter.bindCommentItem(context, holder, comment, null);
        }
    }
}
