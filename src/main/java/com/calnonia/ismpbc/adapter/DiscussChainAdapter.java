/*
 * Binds a chain of discussion comments, all of item type 1, into item_discuss_chain rows. Each row
 * shows the sender's avatar and name, and a time line that adds "表示 抬/杠 <name>" when the comment
 * targets another comment. It also shows a score badge styled by the score's sign, an attitude tag
 * styled by the score flag, and either the content or a deleted placeholder. Zero counts stay
 * blank. Tapping the content opens the discussion detail. Only the row whose id matches the last
 * item in the data shows the article summary and gets the distinct first-level background.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.view.CusDashLineView;
import com.calnonia.core.widget.view.HighLightKeyWordMultiLinesTextView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.CusArticleProgressScoreView;
import com.calnonia.ismpbc.view.CusDiscussUserAvatarView;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ScreenUtil;

import java.util.ArrayList;

/**
 * 讨论传播链 Adapter
 */
public class DiscussChainAdapter extends BaseMultiItemQuickAdapter<Comment, BaseViewHolder> {

    private Context context;

    public DiscussChainAdapter(Context context, ArrayList<Comment> list) {
        super(list);
        this.context = context;
        // Only item type 1 is registered, and convert binds only that type; rows of any other type
        // are left untouched.
        addItemType(1, R.layout.item_discuss_chain);
    }

    @Override
    protected void convert(BaseViewHolder holder, final Comment comment) {
        if (comment.getItemType() == 1) {
            final CusDashLineView dashLine = holder.getView(R.id.dash_line);
            // The header count is subtracted so the first data row is 0: that row gets a 10dp top
            // margin on its dash line and every later row gets 0. requestLayout is needed because
            // the layout params are changed in place.
            int position = holder.getAdapterPosition() - getHeaderLayoutCount();
            ((ViewGroup.MarginLayoutParams) dashLine.getLayoutParams()).topMargin = position > 0 ? 0 : ScreenUtil.dp2px(context, 10.0F);
            dashLine.requestLayout();
            LinearLayout rootLayout = holder.getView(R.id.root_layout);
            CusDiscussUserAvatarView cusPersonLogo2 = holder.getView(R.id.cus_person_logo2);
            TextView attitude = holder.getView(R.id.attitude);
            TextView name = holder.getView(R.id.name);
            TextView createtime = holder.getView(R.id.createtime);
            TextView upLevelScore2 = holder.getView(R.id.uplevel_score2);
            LinearLayout content = holder.getView(R.id.ll_content);
            TextView contentTxt = (HighLightKeyWordMultiLinesTextView) holder.getView(R.id.content);
            TextView agreeNum = holder.getView(R.id.agreeNum);
            TextView disAgreeNum = holder.getView(R.id.disAgreeNum);
            TextView commentNum = holder.getView(R.id.commentNum);
            // The avatar view receives the name view as well; the name text is then set from the
            // sender.
            cusPersonLogo2.bindComment(comment, name);
            name.setText(comment.getSender().getName());
            // Without a target comment, only the relative time is shown. With one, the line reads
            // time + " 表示 " + flag word + " " + the target's sender name, where the flag word is 抬
            // for Echo, 杠 for NonEcho, and empty for any other flag.
            if (comment.getTargetComment() == null) {
                createtime.setText(DateUtil.formatPastTime(comment.getCreateTime()));
            } else {
                String targeterStr = comment.getScoreFlag() == Comment.EnumScoreFlag.Echo.getCode() ? "抬" : (comment.getScoreFlag() == Comment.EnumScoreFlag.NonEcho.getCode() ? "杠" : "");
                String contactStr = "";
                if (comment.getTargetComment() != null) {
                    contactStr = comment.getTargetComment().getSender().getName();
                }
                createtime.setText(DateUtil.formatPastTime(comment.getCreateTime()) + " 表示 " + targeterStr + " " + contactStr);
            }
            // The badge follows the sign: a score of 5 shows "+5", -3 shows "-3", and 0 shows "0",
            // each on its own background drawable.
            if (comment.getScore() > 0) {
                upLevelScore2.setText("+" + comment.getScore());
                upLevelScore2.setBackgroundResource(R.drawable.cus_f85f7b_radius_1000dp);
            } else if (comment.getScore() < 0) {
                upLevelScore2.setText("" + comment.getScore());
                upLevelScore2.setBackgroundResource(R.drawable.cus_4a81f8_radius_1000dp);
            } else if (comment.getScore() == 0) {
                upLevelScore2.setText("0");
                upLevelScore2.setBackgroundResource(R.drawable.cus_666666_radius_1000dp);
            }
            // Echo and NonEcho get the short words 抬 and 杠; any other flag shows the name that
            // EnumScoreFlag maps its code to.
            attitude.setText(comment.getScoreFlag() == Comment.EnumScoreFlag.Echo.getCode() ? "抬" : (comment.getScoreFlag() == Comment.EnumScoreFlag.NonEcho.getCode() ? "杠" : Comment.EnumScoreFlag.getNameByCode(comment.getScoreFlag())));
            // The first style applies to Echo or any positive flag code, the second to NonEcho or
            // any negative code, and the grey style to everything else.
            if (comment.getScoreFlag() == Comment.EnumScoreFlag.Echo.getCode() || comment.getScoreFlag() > 0) {
                attitude.setTextColor(context.getResources().getColor(R.color.public_bg_color_F75F7B));
                attitude.setBackgroundResource(R.drawable.cus_ffdce2_radius_1000dp);
            } else if (comment.getScoreFlag() == Comment.EnumScoreFlag.NonEcho.getCode() || comment.getScoreFlag() < 0) {
                attitude.setTextColor(context.getResources().getColor(R.color.public_bg_color_4A81F8));
                attitude.setBackgroundResource(R.drawable.cus_d3e1ff_radius_1000dp);
            } else {
                attitude.setTextColor(context.getResources().getColor(R.color.gray8));
                attitude.setBackgroundResource(R.drawable.cus_cfcfcf_radius_1000dp);
            }
            // A status of -1 replaces the content with the deleted-discussion string, centred on a
            // different background; other statuses show the text aligned top-left on white.
            if (comment.getStatus() == -1) {
                contentTxt.setText(R.string.discuss_delete);
                contentTxt.setGravity(Gravity.CENTER);
                content.setBackgroundResource(R.drawable.bg_postdynamic_url);
            } else {
                contentTxt.setText(comment.getContent());
                contentTxt.setGravity(Gravity.TOP | Gravity.LEFT);
                content.setBackgroundResource(R.color.white);
            }
            contentTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The comment id is passed for both id arguments, together with the article
                    // id.
                    WidgetUtil.openDiscussDescription(context, comment.getId(), comment.getId(), comment.getArticle().getId());
                }
            });
            // A count of zero or less leaves the field blank instead of showing "0"; the same
            // applies to the disagree and reply counts below.
            if (comment.getAgreeNum() > 0) {
                agreeNum.setText(String.valueOf(comment.getAgreeNum()));
            } else {
                agreeNum.setText("");
            }
            if (comment.getDisAgreeNum() > 0) {
                disAgreeNum.setText(String.valueOf(comment.getDisAgreeNum()));
            } else {
                disAgreeNum.setText("");
            }
            if (comment.getReplyNum() > 0) {
                commentNum.setText(String.valueOf(comment.getReplyNum()));
            } else {
                commentNum.setText("");
            }
            CusArticleProgressScoreView cusArticleProgressScoreView = holder.getView(R.id.article_info);
            // The article is bound on every row, even though only one row makes it visible.
            cusArticleProgressScoreView.setArticle(comment.getArticle());
            // The comment whose id matches the last entry in the data shows the article view and
            // the first-level background. Both branches set visibility and background because rows
            // are recycled.
            if (getData().get(getData().size() - 1).getId() == comment.getId()) {
                cusArticleProgressScoreView.setVisibility(View.VISIBLE);
                rootLayout.setBackgroundResource(R.drawable.first_level_discuss_chain_bg);
            } else {
                rootLayout.setBackgroundResource(R.drawable.default_ripple);
                cusArticleProgressScoreView.setVisibility(View.GONE);
            }
        }
    }
}
