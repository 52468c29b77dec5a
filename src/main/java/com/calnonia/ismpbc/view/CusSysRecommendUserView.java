/*
 * Shows a recommended user's header with a banner whose pages are built from a list of Comment
 * objects, one page per comment. setCommentList passes the list to bindComments, which configures
 * the banner and hands it the pages. The inner CommentItemProvider inflates each page. It fills in
 * the sender's name, signature and comment statistics, and shows up to two of that comment's
 * attached comments as text lines. Clicks on a page open either the sender's profile or a
 * discussion description, using the context stored at init.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calnonia.core.model.CloudContact;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.banner.Banner;
import com.calnonia.util.StringUtil;

import java.util.List;

import com.calnonia.util.DensityUtil;
import pager.PageViewCreator;

public class CusSysRecommendUserView extends LinearLayout {
    /**
     * Captured in init from the constructor argument. Used for the dp-to-pixel margin and by the
     * page click listeners, so it must be set before any page is built.
     */
    private Context context;

    public CusSysRecommendUserView(Context context) {
        super(context);
        init(context);
    }

    public CusSysRecommendUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CusSysRecommendUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor calls this. It inflates header_recommend_user into this layout, so the
     * banner looked up in bindComments exists only after it runs.
     */
    public void init(Context context) {
        this.context = context;
        LayoutInflater.from(getContext()).inflate(R.layout.header_recommend_user, this);
    }

    /**
     * Configures the banner with manual paging and a 20dp page margin converted to pixels for the
     * current density. CommentItemProvider builds each page, and the list is handed over last,
     * after the creator and listener are attached.
     */
    private void bindComments(List<Comment> commentList) {
        final Banner banner = this.findViewById(R.id.banner);
        banner.setAutoPlay(false)
                .setPageMargins(DensityUtil.dp2px(context, 20), 0)
                .setPageCreator(new CommentItemProvider())
                .addPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                })
                .setPages(commentList);
    }

    /**
     * Each call re-runs the whole banner setup, including adding another page-change listener.
     */
    public void setCommentList(List<Comment> commentList) {
        bindComments(commentList);
    }


    /**
     * Non-static inner class, so its listeners can reach the enclosing view's context field.
     */
    class CommentItemProvider implements PageViewCreator {

        /**
         * Builds one sentence from the article title, a score tip, the signed score and the
         * comment content. Tapping the line opens the discussion description for that comment and
         * its article.
         */
        private void bindComment(TextView text, Comment comment) {

            String commTipStr = "";

            // A target id of 0 uses the score flag's name from EnumScoreFlag. A positive id maps
            // the Echo flag to 抬 and NonEcho to 杠. Any other flag, or a negative id, leaves the
            // tip empty.
            if (comment.getTargetId() == 0) {
                commTipStr = "表示" + Comment.EnumScoreFlag.getNameByCode(comment.getScoreFlag());
            } else if (comment.getTargetId() > 0) {
                if (comment.getScoreFlag() == Comment.EnumScoreFlag.Echo.getCode()) {
                    commTipStr = "抬";
                } else if (comment.getScoreFlag() == Comment.EnumScoreFlag.NonEcho.getCode()) {
                    commTipStr = "杠";
                }
            }

            String ss = "";

            // Positive scores get an explicit plus sign, so 3 becomes "+3". Negative scores
            // already carry their minus, so -2 stays "-2", and zero is "0".
            if (comment.getScore() > 0) {
                ss = "+" + comment.getScore();
            } else if (comment.getScore() < 0) {
                ss = "" + comment.getScore();
            } else if (comment.getScore() == 0) {
                ss = "0";
            }

            text.setText("转发文章《" + comment.getArticle().getTitle() + "》 " + commTipStr + " " + ss + "分, 并发布评论：" + comment.getContent());
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    WidgetUtil.openDiscussDescription(context, comment.getId(), comment.getId(), comment.getArticle().getId());
                }
            });
        }

        @Override
        public View createView(Context context, int position, Object data) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_discuss_for_recommend_user, null);
            final Comment comment = (Comment) data;
            final CloudContact contact = comment.getSender();
            List<Comment> list = comment.getSysRecommendUserCommentList();

            CusDiscussUserAvatarView person_logo2_cus = view.findViewById(R.id.cus_person_logo2);
            TextView name = view.findViewById(R.id.tv_name);
            TextView desc = view.findViewById(R.id.tv_desc);
            TextView attitude = view.findViewById(R.id.tv_attitude);
            CusFollowStateButton followBtn = view.findViewById(R.id.follow_btn);

            TextView tv_content_0 = view.findViewById(R.id.tv_content_0);
            TextView tv_content_1 = view.findViewById(R.id.tv_content_1);

            person_logo2_cus.bindComment(comment, name);
            name.setText(contact.getName());
            // Joins three counters from the contact into one stats line: total comments,
            // agreements received and disagreements received.
            attitude.setText(contact.getAllCommentCount() + "评论 • " + contact.getBeAgreeNum() + "获抬 • " + contact.getBeDisAgreeNum() + "被杠");
            followBtn.setData(contact, null);
            if (StringUtil.isNotEmpty(contact.getSignature())) {
                desc.setText(contact.getSignature());
            } else {
                desc.setText("");
            }
            // A null or empty list hides both lines. Exactly one entry fills the first line and
            // hides the second. Two or more show only the first two entries, so a list of 5 still
            // shows two lines.
            if (null != list && list.size() > 0) {
                if (list.size() == 1) {
                    tv_content_0.setVisibility(VISIBLE);
                    tv_content_1.setVisibility(GONE);
                    bindComment(tv_content_0, list.get(0));
                } else if (list.size() >= 2) {
                    tv_content_0.setVisibility(VISIBLE);
                    tv_content_1.setVisibility(VISIBLE);
                    bindComment(tv_content_0, list.get(0));
                    bindComment(tv_content_1, list.get(1));
                }
            } else {
                tv_content_0.setVisibility(GONE);
                tv_content_1.setVisibility(GONE);
            }

            // Uses the enclosing view's context rather than the context parameter passed to
            // createView. The name, description and stats lines share this single listener.
            View.OnClickListener openPerson = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.openPersonPage(CusSysRecommendUserView.this.context, contact.getAccountId());
                }
            };
            name.setOnClickListener(openPerson);
            desc.setOnClickListener(openPerson);
            attitude.setOnClickListener(openPerson);

            return view;
        }
    }
}
