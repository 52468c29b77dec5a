/*
 * Renders a feed that mixes two row kinds, chosen by Article.getItemType(): type 0 uses the
 * article layout and type 1 uses the banner layout, as registered in the constructor. An article
 * row shows a score-and-counts summary, a link to all discussion of that article and previews of
 * at most its first two comments. A banner row fills a recommended-users strip, shows or hides a
 * redirect block based on a flag on the item, and jumps to another tab when clicked. The Context
 * passed in is used to start the discussion activity.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.PlatformRecommendAllDiscusscAct;
import com.calnonia.ismpbc.model.Article;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.CusArticleProgressScoreView;
import com.calnonia.ismpbc.view.CusPlatforRecommendDiscussView;
import com.calnonia.ismpbc.view.CusSysRecommendUserView;

import java.util.List;

public class GoodFollowArticleAdapter extends BaseMultiItemQuickAdapter<Article, BaseViewHolder> {

    private Context context;

    public GoodFollowArticleAdapter(Context context, List<Article> data) {
        super(data);
        this.context = context;
        // These type ids must match the values Article.getItemType() returns. An item of any other
        // type takes neither branch in convert.
        addItemType(0, R.layout.item_good_follow_article);
        addItemType(1, R.layout.item_discuss_banner);
    }

    @Override
    protected void convert(BaseViewHolder helper, final Article article) {
        if (article.getItemType() == 0) {
            CusArticleProgressScoreView cusArticleProgressScoreView = (CusArticleProgressScoreView) helper
                    .getView(R.id.article_info);
            cusArticleProgressScoreView.setArticle(article);
            TextView article_score = (TextView) helper.getView(R.id.article_score);
            String score = "";
            // The score gets an explicit sign when positive. For example, 5 becomes "+5", -3 stays
            // "-3" and 0 becomes "0".
            if (article.getRealScore() > 0) {
                score += "+" + article.getRealScore();
            } else if (article.getRealScore() < 0) {
                score += article.getRealScore();
            } else if (article.getRealScore() == 0) {
                score += "0";
            }
            String articleScore = "本文分值" + score + " • " + article.getCommentNum() + "评论 • "
                    + article.getForwardNum() + "表态 • " + article.getViewNum() + "阅读";
            article_score.setText(articleScore);
            TextView discuss_total_num = (TextView) helper.getView(R.id.discuss_total_num);
            // getRelationForwardNum is formatted with %d, so it must be an integer type or
            // String.format throws.
            discuss_total_num.setText(String.format("%d关注人评论并表态", article.getRelationForwardNum()));
            discuss_total_num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            PlatformRecommendAllDiscusscAct.class);
                    // The whole article is passed as the "article" extra, so Article must be a
                    // type that Intent.putExtra accepts.
                    intent.putExtra("article", article);
                    context.startActivity(intent);
                }
            });
            CusPlatforRecommendDiscussView include_discuss_1 = (CusPlatforRecommendDiscussView) helper
                    .getView(R.id.include_discuss_1);
            CusPlatforRecommendDiscussView include_discuss_2 = (CusPlatforRecommendDiscussView) helper
                    .getView(R.id.include_discuss_2);
            List<Comment> commentList = article.getCommentList();
            // Only the first two comments are previewed, and any further ones are ignored. A null
            // or empty list hides both preview slots.
            if (null != commentList && commentList.size() > 0) {
                // Each branch sets both slots' visibility, because recycled rows may have had a
                // different number of comments.
                if (commentList.size() == 1) {
                    include_discuss_1.setVisibility(View.VISIBLE);
                    include_discuss_2.setVisibility(View.GONE);
                    Comment comment_1 = commentList.get(0);
                    include_discuss_1.setComment(comment_1);
                } else if (commentList.size() >= 2) {
                    include_discuss_1.setVisibility(View.VISIBLE);
                    include_discuss_2.setVisibility(View.VISIBLE);
                    Comment comment_1 = commentList.get(0);
                    Comment comment_2 = commentList.get(1);
                    include_discuss_1.setComment(comment_1);
                    include_discuss_2.setComment(comment_2);
                }
            } else {
                include_discuss_1.setVisibility(View.GONE);
                include_discuss_2.setVisibility(View.GONE);
            }
        } else if (article.getItemType() == 1) {
            CusSysRecommendUserView slip_recommend = (CusSysRecommendUserView) helper.getView(R.id
                    .slip_recommend);
            slip_recommend.setCommentList(article.getSlipList());
            View ll_redirect = helper.getView(R.id.ll_redirect);
            // The redirect block's visibility is set in both directions, so a recycled banner does
            // not keep the previous item's state.
            if (article.isShowRedirectLayout()) {
                ll_redirect.setVisibility(View.VISIBLE);
            } else {
                ll_redirect.setVisibility(View.GONE);
            }
            TextView desc2=(TextView)helper.getView(R.id.desc2);
            desc2.setText("关注用户后，可以在此查收他们的文章");
            TextView click_redirect = (TextView) helper.getView(R.id.click_redirect);
            click_redirect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches to tab 1, page 1. Both arguments are fixed.
                    WidgetUtil.gotoTabAndPage(1, 1);
                }
            });
        }
    }
}
