/*
 * Renders one article as a card: a subclass inflates its own layout through createView, and
 * setArticle stores the article and fills that layout through bindView. bindView loads the
 * picture, or a default drawable when there is none. It shows the title, falling back to the URL,
 * plus a signed and colored score, a summary line of time and counts, and a one-line preview of
 * the first comment. The picture and the click_redirect area both open ArticleDescActivity with
 * the article as a serializable extra, and the comment preview opens that comment's discussion
 * page. The context field is not assigned in this class; each subclass in this document assigns it
 * in createView.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.ArticleDescActivity;
import com.calnonia.ismpbc.model.Article;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.ismpbc.model.Comment.EnumScoreFlag;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.StringUtil;

import java.util.List;

public abstract class CusCardAbsItemView extends LinearLayout {
    /**
     * Must be non-null whenever bindView runs, since every part of the card is read from it; the
     * open-article listener reads this field at click time, so it sends whichever article was
     * bound last.
     */
    protected Article article;
    /**
     * Kept so that each setArticle call rebinds the same view tree instead of inflating again.
     */
    private View contentView;
    /**
     * Assigned by subclasses inside createView and used by click handlers to start activities.
     */
    protected Context context;

    /**
     * Called from every constructor before any subclass constructor body or field initializer has
     * run, so implementations must inflate the layout and set context without relying on subclass
     * state.
     */
    protected abstract View createView(Context ctx);

    public CusCardAbsItemView(Context context) {
        super(context);
        contentView = createView(context);
    }

    protected void bindView(View view) {
        // A single listener is shared by the image and the click_redirect view, so both open the
        // same article page.
        View.OnClickListener openArticleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ArticleDescActivity.class);
                Bundle bundle = new Bundle();//该类用于保存数据
                bundle.putSerializable("article", article);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        };
        ImageView imgLogo = (ImageView) view.findViewById(R.id.articleImg);
        if (StringUtil.isNotEmpty(article.getImage())) {
            String url = ImageUrlUtil.getImageUrl(article.getImage());
            ImageLoader2.getInstance().loadImage(context, imgLogo, url);
        } else {
            ImageLoader2.getInstance().loadResource(context, imgLogo, R.drawable.icon_article_default);
        }
        imgLogo.setOnClickListener(openArticleListener);
        View redirectView = view.findViewById(R.id.click_redirect);
        redirectView.setOnClickListener(openArticleListener);
        TextView articleTitle = (TextView) view.findViewById(R.id.articleTitle);
        if (StringUtil.isNotEmpty(article.getTitle())) {
            articleTitle.setText(article.getTitle());
        } else {
            // An article without a title shows its URL instead.
            articleTitle.setText(article.getUrl());
        }
        //文章分数
        TextView articleScore = (TextView) view.findViewById(R.id.articleScore);
        // Exactly one branch applies for any integer: a score of 5 shows "+5" in the F75F7B color,
        // -3 shows "-3" in the 4A81F8 blue, and 0 shows "0" in the 666666 text color.
        if (article.getRealScore() > 0) {
            articleScore.setText("+" + article.getRealScore());
            articleScore.setTextColor(getContext().getResources().getColor(R.color.public_bg_color_F75F7B));
        } else if (article.getRealScore() < 0) {
            articleScore.setText(article.getRealScore() + "");
            articleScore.setTextColor(getContext().getResources().getColor(R.color.public_bg_color_blue_4A81F8));
        } else if (article.getRealScore() == 0) {
            articleScore.setText("0");
            articleScore.setTextColor(getContext().getResources().getColor(R.color.public_txt_color_666666));
        }
        TextView attitude = (TextView) view.findViewById(R.id.attitude);
        // Joins the relative creation time, the comment count and the forward count with bullet
        // separators, with each count followed by its label.
        attitude.setText(DateUtil.formatPastTime(article.getCreateTime()) + " • " + article.getCommentNum() + "评论" + " • " + article.getForwardNum() + "表态");
        TextView firstCommentText = (TextView) view.findViewById(R.id.comment_1);
        List<Comment> commentList = article.getCommentList();
        // Only the first comment is shown. With a null or empty list, the text and listener of
        // comment_1 are cleared.
        if (commentList != null && commentList.size() > 0) {
            Comment comment = commentList.get(0);
            firstCommentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the comment id as both of the first two arguments, followed by the
                    // article id.
                    WidgetUtil.openDiscussDescription(context, comment.getId(), comment.getId(), article.getId());
                }
            });
            String name = comment.getSender().getName();
            String flag = "";
            // A targetId of 0 puts a prefix before the flag name from EnumScoreFlag, and a
            // positive targetId uses one of two short labels for Echo or NonEcho. A negative
            // targetId, or a flag matching neither label, leaves the flag empty.
            if (comment.getTargetId() == 0) {
                flag = "表示" + EnumScoreFlag.getNameByCode(comment.getScoreFlag());
            } else if (comment.getTargetId() > 0) {
                if (comment.getScoreFlag() == EnumScoreFlag.Echo.getCode()) {
                    flag = "抬";
                } else if (comment.getScoreFlag() == EnumScoreFlag.NonEcho.getCode()) {
                    flag = "杠";
                }
            }
            String score = "";
            // Applies the same sign rule as the article score but without color, so 2 becomes
            // "+2".
            if (comment.getScore() > 0) {
                score = "+" + comment.getScore();
            } else if (comment.getScore() < 0) {
                score = comment.getScore() + "";
            } else if (comment.getScore() == 0) {
                score = "0";
            }
            // Example: sender "A" with an empty flag and score 0 gives "A  0: " followed by the
            // content, keeping both spaces around the empty flag.
            firstCommentText.setText(name + " " + flag + " " + score + ": " + comment.getContent());
        } else {
            firstCommentText.setText("");
            firstCommentText.setOnClickListener(null);
        }
    }

    /**
     * Binding runs at once on the stored view, so calling this again with another article
     * refreshes the same card in place.
     */
    public void setArticle(Article article) {
        this.article = article;
        bindView(contentView);
    }

    public CusCardAbsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentView = createView(context);
    }

    public CusCardAbsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        contentView = createView(context);
    }
}
