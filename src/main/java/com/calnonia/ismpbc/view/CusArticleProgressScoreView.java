/*
 * Renders an article summary row with image, title, source site and a score bar from an Article,
 * or from a Comment's article, and opens ArticleDescActivity when the row is tapped. initView
 * inflates the layout once. Each content setter then calls updateContent, which looks the views up
 * by id and refreshes them. setSearchKeyword only stores the keyword, so it must come before
 * setArticle, setArticleAndRmsg or setComment to affect the title.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnonia.core.widget.view.HighLightKeyWordMultiLinesTextView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.ArticleDescActivity;
import com.calnonia.ismpbc.model.Article;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.StringUtil;

import java.math.BigDecimal;

import org.json.JSONObject;

public class CusArticleProgressScoreView extends LinearLayout {
    /**
     * Kept from the constructor; the click handler uses it to start ArticleDescActivity, and the
     * image loader uses it too.
     */
    private Context context;

    public CusArticleProgressScoreView(Context context) {
        super(context);
        initView(context);
    }

    public CusArticleProgressScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CusArticleProgressScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private String searchKeyword;
    private Article article;
    private Comment comment;
    private Rmsg rmsg;

    /**
     * The article is taken from the comment only when no article is set and a comment exists; the
     * rest reads article fields directly, so an article must be available by this point.
     */
    private void updateContent() {
        if (article == null && comment != null) {
            article = comment.getArticle();
        }
        RelativeLayout articleLayout = (RelativeLayout) findViewById(R.id.rl_for_article);
        // Each refresh installs a new listener. It reads rmsg, article and comment when clicked,
        // so later setters change what the tap opens.
        articleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rmsg != null) {
                    String ext = rmsg.getExt();
                    if (!TextUtils.isEmpty(ext)) {
                        try {
                            JSONObject jsonObject = new JSONObject(ext);
                            // When the rmsg ext JSON has isYZLink equal to 1, the tap ends here
                            // without opening the article; if parsing throws, the exception is
                            // printed and the article screen opens as usual.
                            boolean isWebLink = jsonObject.optInt("isYZLink") == 1 ? true : false;
                            if (isWebLink) {
                                jsonObject.optString("url");
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // All three extras are put even when null; after setArticle, for example, rmsg is
                // null.
                Intent intent = new Intent(context, ArticleDescActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("rmsg", rmsg);
                bundle.putSerializable("article", article);
                bundle.putSerializable("comment", comment);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        //来源网站
        LinearLayout sourceWebLayout = (LinearLayout) findViewById(R.id.ll_sourceWeb);
        TextView sourceWeb = (TextView) findViewById(R.id.tv_sourceWeb);
        // The source-site row is shown only when the article has a non-empty source web value.
        if (StringUtil.isNotEmpty(article.getSourceWeb())) {
            sourceWebLayout.setVisibility(View.VISIBLE);
            sourceWeb.setText(article.getSourceWeb());
        } else {
            sourceWebLayout.setVisibility(View.GONE);
        }
        ImageView img = (ImageView) findViewById(R.id.article_img);
        HighLightKeyWordMultiLinesTextView title = (HighLightKeyWordMultiLinesTextView) findViewById(R.id.article_title);
        CusDoubleScoreProgressBar progressBar = (CusDoubleScoreProgressBar) findViewById(R.id.progress_bar);
        // The bar is hidden on every refresh, though its values are still set below.
        progressBar.setVisibility(GONE);
        // Status -1 shows the deleted-article string centered with the default image instead of
        // the real title and image.
        if (article.getStatus() == -1) {
            title.setGravity(Gravity.CENTER);
            title.setText(R.string.article_delete);
            img.setBackgroundResource(R.drawable.icon_article_default);
        } else {
            if (StringUtil.isNotEmpty(article.getImage())) {
                ImageLoader2.getInstance().loadImage(context, img, ImageUrlUtil.toImageUrl(article.getImage()));
            } else {
                ImageLoader2.getInstance().loadResource(context, img, R.drawable.icon_article_default);
            }
            title.setMaxLines(2);
            title.setGravity(Gravity.TOP | Gravity.LEFT);
            // An empty title falls back to the article URL; with a non-empty search keyword the
            // highlighting setter is used instead of plain text.
            if (StringUtil.isNotEmpty(article.getTitle())) {
                if (!TextUtils.isEmpty(searchKeyword)) {
                    title.setKeywordText(article.getTitle(), searchKeyword);
                } else {
                    title.setText(article.getTitle());
                }
            } else {
                title.setText(article.getUrl());
            }
        }
        BigDecimal bgAgree = new BigDecimal(String.valueOf(article.getAllAgreeRate()));
        BigDecimal bgNeutral = new BigDecimal(String.valueOf(article.getAllNeutralRate()));
        BigDecimal bgDisAgree = new BigDecimal(String.valueOf(article.getAllDisAgreRate()));
        BigDecimal bgRealScore = new BigDecimal(String.valueOf(article.getRealScore()));
        progressBar.setTriRectValues(bgDisAgree.floatValue(), bgNeutral.floatValue(), bgAgree.floatValue());
        // Rounds the real score half-up to one decimal: 3.25 becomes 3.3 and −1.25 becomes −1.3.
        float score = bgRealScore.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        progressBar.setScore(score);
    }

    public void initView(Context context) {
        this.context = context;
        LayoutInflater.from(getContext()).inflate(R.layout.item_article_base_info, this);
    }

    /**
     * Both fields are replaced, null included, before the refresh.
     */
    public void setArticleAndRmsg(Article article, Rmsg rmsg) {
        this.article = article;
        this.rmsg = rmsg;
        updateContent();
    }

    public void setArticle(Article article) {
        setArticleAndRmsg(article, null);
    }

    /**
     * Any article set earlier stays in place; the comment's own article is used only when no
     * article has been set yet.
     */
    public void setComment(Comment comment) {
        this.comment = comment;
        updateContent();
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }
}
