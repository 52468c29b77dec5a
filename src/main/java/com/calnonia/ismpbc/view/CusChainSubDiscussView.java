/*
 * Shows one reply in a discussion chain: setComment stores the comment, and bindData fills the
 * inflated item_chain_sub_discuss layout. It binds the sender's avatar, name and follow button, a
 * time line, a score badge, the content, and the agree, disagree and reply counts. When the
 * comment answers another comment, the time line becomes a styled title from buildTitle and the
 * score badge is hidden. Tapping the content opens the discussion page for the comment within its
 * article. bindData looks up the child views again on each call.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.core.widget.view.CallbackClickableSpan;
import com.calnonia.core.widget.view.CusDashLineView;
import com.calnonia.core.widget.view.HighLightKeyWordMultiLinesTextView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.ismpbc.model.Comment.EnumScoreFlag;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.util.DateUtil;
import com.calnonia.util.StringUtil;
import compat.ColorUtil;
import span.ColorBackgroundSpan;

public class CusChainSubDiscussView extends LinearLayout {
    private Comment comment;
    private Context context;

    public CusChainSubDiscussView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Builds "date flag refer" with single spaces and paints the whole string gray. A
     * ColorBackgroundSpan made from the flag color and white covers the range from the end of date
     * to the end of the flag. A click span covers the rest when a referenced name exists. Example:
     * a 5-character date, flag "抬" and refer "AB" give 10 characters, with the background on 5..7
     * and the click span on 7..10.
     */
    private SpannableString buildTitle(final Comment comment) {
        String refer = "";
        String scoreFlag = "";
        String date = DateUtil.formatPastTime(comment.getCreateTime());
        if (comment.getScoreFlag() == EnumScoreFlag.Echo.getCode()) {
            scoreFlag = "抬";
        } else if (comment.getScoreFlag() == EnumScoreFlag.NonEcho.getCode()) {
            scoreFlag = "杠";
        }
        // Any score flag other than Echo takes the blue color, including a code with no label.
        int color = comment.getScoreFlag() == EnumScoreFlag.Echo.getCode() ? R.color.public_bg_color_F75F7B : R.color.public_bg_color_blue_4A81F8;
        // Without a target comment, refer stays empty, the title ends in a trailing space and no
        // click span is added.
        if (comment.getTargetComment() != null) {
            refer = comment.getTargetComment().getSender().getName();
        }
        String sBuilder = date +
                " " + scoreFlag +
                " " + refer;
        SpannableString ss = new SpannableString(sBuilder);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.public_txt_color_989898))
                , 0, sBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ColorBackgroundSpan(context, context.getResources()
                .getColor(color), ColorUtil.getColor(context, R.color.white))
                , date.length()
                , (date +
                " " + scoreFlag).length()
                , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (StringUtil.isNotEmpty(refer)){
            CallbackClickableSpan callbackClickableSpan =new CallbackClickableSpan(refer,comment.getTargetComment().getSender().getId());
            callbackClickableSpan.setListener(new CallbackClickableSpan.SpanClickListener() {
                @Override
                public void onSpanClick(View view) {
                    // Reads the target comment when tapped, not when the title was built.
                    ActivityNavigator.openPersonPage(context,comment.getTargetComment().getSenderAid());
                }
            });
            ss.setSpan(callbackClickableSpan
                    , (date +
                            " " + scoreFlag).length()
                    ,sBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    private void initView(Context context) {
        this.context = context;
        // Inflating with this as root attaches the layout directly to this view, so the
        // findViewById calls in bindData find its children.
        LayoutInflater.from(getContext()).inflate(R.layout.item_chain_sub_discuss, this);
    }

    /**
     * Requires setComment to have stored a non-null comment with a sender; the content click also
     * reads comment.getArticle().
     */
    private void bindData() {
        CusDashLineView dashLine = ((CusDashLineView) findViewById(R.id.dash_line));
        dashLine.setStyleMode(6);
        CusDiscussUserAvatarView cusPersonLogo2 = (CusDiscussUserAvatarView) findViewById(R.id.cus_person_logo2);
        TextView name = (TextView) findViewById(R.id.name);
        TextView createtime = (TextView) findViewById(R.id.createtime);
        LinearLayout llscore = (LinearLayout) findViewById(R.id.ll_score);
        TextView score = (TextView) findViewById(R.id.score);
        TextView scoreFlag = (TextView) findViewById(R.id.scoreFlag);
        LinearLayout llcontent = (LinearLayout) findViewById(R.id.ll_content);
        TextView content = (HighLightKeyWordMultiLinesTextView) findViewById(R.id.content);
        TextView agreeNum = (TextView) findViewById(R.id.agreeNum);
        TextView disAgreeNum = (TextView) findViewById(R.id.disAgreeNum);
        TextView commentNum = (TextView) findViewById(R.id.commentNum);

        cusPersonLogo2.bindComment(comment, name);
        name.setText(comment.getSender().getName());
        ((CusFollowStateButton) findViewById(R.id.follow_btn)).bindUser(comment.getSender(), null);
        // A top-level comment shows the plain relative time and its score badge; a reply shows the
        // buildTitle line and hides the badge, though the badge is still styled below.
        if (comment.getTargetComment() == null) {
            createtime.setText(DateUtil.formatPastTime(comment.getCreateTime()));
            llscore.setVisibility(VISIBLE);
        } else {
            createtime.setText(buildTitle(comment));
            llscore.setVisibility(GONE);
        }

        // The badge background follows the sign: positive uses the red agree background, negative
        // the blue disagree one, and zero the gray neutral one, so -2 shows "-2" on the disagree
        // background.
        if (comment.getScore() > 0) {
            llscore.setBackgroundResource(R.drawable.icon_discuss_agree_red_bg);
            score.setText("+" + comment.getScore());
        } else if (comment.getScore() < 0) {
            llscore.setBackgroundResource(R.drawable.icon_discuss_disagree_blue_bg);
            score.setText(comment.getScore() + "");
        } else if (comment.getScore() == 0) {
            llscore.setBackgroundResource(R.drawable.icon_discuss_neutral_gray_bg);
            score.setText("0");
        }
        scoreFlag.setText(EnumScoreFlag.getNameByCode(comment.getScoreFlag()));
        // A status of -1 replaces the content with the discuss_delete string, centered on the
        // bg_postdynamic_url background; any other status shows the text aligned left and top on
        // white. Both branches set gravity and background, so a reused view keeps none of the
        // previous comment's state.
        if (comment.getStatus() == -1) {
            content.setText(R.string.discuss_delete);
            content.setGravity(Gravity.CENTER);
            llcontent.setBackgroundResource(R.drawable.bg_postdynamic_url);
        } else {
            content.setText(comment.getContent());
            content.setGravity(Gravity.LEFT | Gravity.TOP);
            llcontent.setBackgroundResource(R.color.white);
        }
        // The listener reads the comment field at click time, so it follows the most recent
        // setComment.
        content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetUtil.openDiscussDescription(context, comment.getId(), comment.getId(), comment.getArticle().getId());
            }
        });

        // Counts of zero or less show as empty text rather than "0".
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
    }

    /**
     * Rebinds every child view at once; only valid after construction has inflated the layout.
     */
    public void setComment(Comment comment) {
        this.comment = comment;
        bindData();
    }

    public CusChainSubDiscussView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CusChainSubDiscussView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
