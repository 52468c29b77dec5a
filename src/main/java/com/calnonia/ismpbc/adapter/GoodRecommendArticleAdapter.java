/*
 * Binds recommended-article rows for a multi-type quick adapter that starts with no data. Only
 * item type 0 is drawn. It shows the article summary view, a signed score with comment, reaction
 * and view counts, and up to two comment previews bound through bindComment with true. Rows of any
 * other type fall to the default case and are left untouched.
 */
package com.calnonia.ismpbc.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.Article;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.ismpbc.view.CusArticleProgressScoreView;
import com.calnonia.ismpbc.view.CusPlatforRecommendDiscussView;

import java.util.List;

public class GoodRecommendArticleAdapter extends BaseMultiItemQuickAdapter<Article, BaseViewHolder> {

    protected GoodRecommendArticleAdapter() {
        // Passing null starts the adapter with no data. Items are supplied later through the base
        // adapter.
        super(null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Article article) {
        switch (article.getItemType()) {
            case 0:
                CusArticleProgressScoreView cusArticleProgressScoreView = (CusArticleProgressScoreView) helper.getView(R.id.article_info);
                cusArticleProgressScoreView.setArticle(article);
                TextView article_score = (TextView) helper.getView(R.id.article_score);
                String score = "";
                // The sign rule matches the follow feed: positive scores get "+", negative ones
                // keep their minus and zero shows "0".
                if (article.getRealScore() > 0) {
                    score += "+" + article.getRealScore();
                } else if (article.getRealScore() < 0) {
                    score += article.getRealScore();
                } else if (article.getRealScore() == 0) {
                    score += "0";
                }
                String articleScore = "本文分值" + score + " • " + article.getCommentNum() +
                        "评论 • " + article.getForwardNum() + "表态 • " + article.getViewNum() + "阅读";
                article_score.setText(articleScore);
                CusPlatforRecommendDiscussView include_discuss_1 = (CusPlatforRecommendDiscussView) helper.getView
                        (R.id.include_discuss_1);
                CusPlatforRecommendDiscussView include_discuss_2 = (CusPlatforRecommendDiscussView) helper.getView
                        (R.id.include_discuss_2);
                List<Comment> commentList = article.getCommentList();
                // At most the first two comments are shown. Both slots' visibility is set on every
                // bind so recycled rows stay consistent, and a null or empty list hides both.
                if (null != commentList && commentList.size() > 0) {
                    if (commentList.size() == 1) {
                        include_discuss_1.setVisibility(View.VISIBLE);
                        include_discuss_2.setVisibility(View.GONE);
                        Comment comment_1 = commentList.get(0);
                        include_discuss_1.bindComment(comment_1,true);
                    } else if (commentList.size() >= 2) {
                        include_discuss_1.setVisibility(View.VISIBLE);
                        include_discuss_2.setVisibility(View.VISIBLE);
                        Comment comment_1 = commentList.get(0);
                        Comment comment_2 = commentList.get(1);
                        include_discuss_1.bindComment(comment_1,true);
                        include_discuss_2.bindComment(comment_2,true);
                    }
                } else {
                    include_discuss_1.setVisibility(View.GONE);
                    include_discuss_2.setVisibility(View.GONE);
                }
                break;
            // Other item types are left as bound by the base adapter.
            default:
                break;
        }
    }
}
