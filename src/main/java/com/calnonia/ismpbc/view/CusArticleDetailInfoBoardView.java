/*
 * Shows an article's first comment, its agree/neutral/disagree bar, score and counts in a card
 * that shrinks to a small icon-sized box and grows back when the icon is tapped; show() and hide()
 * also serve MyWebView.ScrollHideView, along with the actionDownTop/curTop values and a threshold
 * of 15. setData fills the card from an Article. If the first comment is not attached, setData
 * hides the card, loadFirstComment fetches the comment by id through ArticleApi, and setData runs
 * again on success. onLayout records the full size once, and the expand animation grows back to
 * it, so show() and hide() rely on a layout pass having happened. While expanded, clicks open the
 * comment composer, the discussion list or the first comment's detail; while collapsed those
 * clicks do nothing.
 */
package com.calnonia.ismpbc.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calnonia.core.widget.view.MyWebView;
import com.calnonia.imcache.helper.ArticleApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.ArticleDiscussDescAct;
import com.calnonia.ismpbc.activity.DiscussDescriptionNewAct;
import com.calnonia.ismpbc.activity.PublishCommentAct;
import com.calnonia.ismpbc.model.Article;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ScreenUtil;
import app.account.BaseApplication;
import com.calnonia.util.ToastUtil;

import java.math.BigDecimal;

import org.json.JSONObject;

public class CusArticleDetailInfoBoardView extends FrameLayout implements MyWebView.ScrollHideView {
    /**
     * Set while an expand or collapse animation runs; show() and hide() return early while it is
     * true, so a second tap during the 300 ms animation is ignored.
     */
    private boolean animating = false;
    /**
     * Starts true, so the card begins at full size. It flips when an animation starts, not when it
     * ends, and every click handler except the icon's tests it before acting.
     */
    private boolean expanded = true;
    /**
     * Stored and returned for ScrollHideView; each finished animation copies curTop into it, so
     * both hold the same value afterwards.
     */
    private int actionDownTop;
    private int curTop = 0;
    private boolean enabled = true;

    @Override
    public int getActionDownTop() {
        return actionDownTop;
    }

    @Override
    public int getCurTop() {
        return curTop;
    }

    @Override
    public int getThresholdDistance() {
        // Fixed value reported to ScrollHideView callers; nothing in this class reads it.
        return 15;
    }

    @Override
    public void setActionDownTop(int actionDownTop) {
        this.actionDownTop = actionDownTop;
    }

    @Override
    public void setCurTop(int curTop) {
        this.curTop = curTop;
    }

    private View sendCommentView;

    public CusArticleDetailInfoBoardView(Context context) {
        super(context);
        initViews();
    }

    private View rootView;
    private View rightFrameView;

    public CusArticleDetailInfoBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CusArticleDetailInfoBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private ValueAnimator animator;
    private CusScoreTriRectBar scoreBarView;
    private TextView articleScoreText;
    private TextView commentNumText;
    private TextView attitudeNumText;
    private CusDiscussUserAvatarView senderLogoView;
    private TextView senderNameText;
    private TextView senderAttitudeText;
    private TextView senderCommentText;


    private Article article;
    private View lookMoreCommentView;

    /**
     * Every constructor calls this. It inflates the layout into this FrameLayout and looks up the
     * child views by id. The handlers other than the icon's act only when the card is expanded and
     * setData has stored an article.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_article_detail_info_board, this);
        appIconView = findViewById(R.id.icon_app);
        articleScoreText = findViewById(R.id.article_score);
        commentNumText = findViewById(R.id.comment_num);
        attitudeNumText = findViewById(R.id.attitude_num);
        sendCommentView = findViewById(R.id.send_comment);
        senderLogoView = findViewById(R.id.sender_logo);
        senderNameText = findViewById(R.id.sender_name);
        senderAttitudeText = findViewById(R.id.sender_attitude_content);
        senderCommentText = findViewById(R.id.sender_comment_content);
        scoreBarView = findViewById(R.id.score_bar);
        lookMoreCommentView = findViewById(R.id.look_more_comment);
        rightFrameView = findViewById(R.id.right_frame);
        rootView = findViewById(R.id.root);
        // The icon is the one control that works in both states; it toggles between the full card
        // and the collapsed box.
        appIconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) {
                    hide();
                } else {
                    show();
                }
            }
        });
        sendCommentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result from WidgetUtil.checkLoggedIn ends the click here, before the
                // composer opens; the cast requires the view's context to be an Activity.
                if (WidgetUtil.checkLoggedIn((Activity) getContext()))
                    return;
                if (expanded) {
                    if (article != null) {
                        Intent intent = new Intent(getContext(), PublishCommentAct.class);
                        intent.putExtra("article", article);
                        ActivityNavigator.startActivity(getContext(), intent);
                    }
                }
            }
        });
        lookMoreCommentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) {
                    if (article != null) {
                        Intent intent = new Intent(getContext(), ArticleDiscussDescAct.class);
                        intent.putExtra("article", article);
                        ActivityNavigator.startActivity(getContext(), intent);
                    }
                }
            }
        });
        // Same destination as the look-more link, so tapping the right frame also opens the
        // discussion list for the article.
        rightFrameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) {
                    if (article != null) {
                        Intent intent = new Intent(getContext(), ArticleDiscussDescAct.class);
                        intent.putExtra("article", article);
                        ActivityNavigator.startActivity(getContext(), intent);
                    }
                }
            }
        });
        // Opens the first comment's detail, passing the comment id as both commentId and targetId;
        // it needs firstComment, which setData or loadFirstComment supply.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) {
                    if (firstComment != null && article != null) {
                        Intent intent = new Intent();
                        // The target class is set against the application instance, but the intent
                        // is started through this view's context.
                        intent.setClass(BaseApplication.getInstance(),
                                DiscussDescriptionNewAct.class);
                        Bundle bundle = new Bundle();
                        bundle.putLong("commentId", firstComment.getId());
                        bundle.putLong("articleId", article.getId());
                        bundle.putLong("targetId", firstComment.getId());
                        intent.putExtras(bundle);
                        ActivityNavigator.startActivity(getContext(), intent);
                    }
                }
            }
        });
    }

    private int viewWidth;
    private int viewHeight;

    /**
     * Records the expanded size on the first layout that gives a nonzero width and height. After
     * that both values are nonzero, so later layouts, including those where the animation shrinks
     * the view, cannot overwrite the target that show() returns to.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (viewWidth == 0 || viewHeight == 0) {
            viewWidth = right - left;
            viewHeight = bottom - top;
        }
    }

    private View appIconView;


    /**
     * Grows from the collapsed 108×60 dp box back to the recorded size over 300 ms by rewriting
     * LayoutParams on every frame; it does nothing when already expanded or mid-animation.
     */
    @Override
    public void show() {
        if (animating) {
            return;
        }

        if (!expanded) {
            animating = true;
            expanded = true;
            int iconWidthSize = ScreenUtil.dp2px(getContext(), 108);
            int iconHeightSize = ScreenUtil.dp2px(getContext(), 60);
            ScreenUtil.dp2px(getContext(), 30);

            // At full progress a -8 dp margin is applied to the inner root, so the content reaches
            // 8 dp past this view's left, right and bottom edges when expanded.
            int contentBottomMarginSize = -ScreenUtil.dp2px(getContext(), 8);

            // The collapsed state carries a -16 dp right margin; expanding brings it back to 0 as
            // progress goes to 1.
            int translationRightSize = -ScreenUtil.dp2px(getContext(), 16);


            // 创建从0到1的动画
            animator = new ValueAnimator();
            animator.setFloatValues(0, 1);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // 获取动画的当前值（0到1之间）
                    float progress = animation.getAnimatedFraction();
                    // On the final frame the fraction is 1, and only then is the animating lock
                    // released and actionDownTop synced to curTop.
                    if (progress == 1) {
                        actionDownTop = curTop;
                        animating = false;
                    }
                    // 根据动画的进度改变view的属性
                    ((MarginLayoutParams) rootView.getLayoutParams()).leftMargin = (int) ((0 + contentBottomMarginSize * progress));
                    ((MarginLayoutParams) rootView.getLayoutParams()).rightMargin = (int) ((0 + contentBottomMarginSize * progress));
                    ((MarginLayoutParams) rootView.getLayoutParams()).bottomMargin = (int) ((contentBottomMarginSize * progress));

                    // Interpolates from the icon size to the recorded size. Example at 3x density:
                    // 108 dp is 324 px, so with a recorded width of 1080 px, progress 0.5 gives
                    // 324 + 756·0.5 = 702 px.
                    getLayoutParams().width = (int) (iconWidthSize + (viewWidth - iconWidthSize) * progress);
                    getLayoutParams().height = (int) (iconHeightSize + (viewHeight - iconHeightSize) * progress);
                    ((MarginLayoutParams) getLayoutParams()).rightMargin = (int) ((translationRightSize * (1 - progress)));

                    // Starts 8 dp lower, the negated -8 dp, and settles at 0. requestLayout is
                    // needed because changing LayoutParams fields alone does not trigger a new
                    // measure and layout.
                    setTranslationY(-contentBottomMarginSize * (1 - progress));
                    requestLayout();

                }
            });
            // 开始动画
            animator.start();
        }
    }

    /**
     * Mirror of show(): shrinks from the recorded size to the 108×60 dp box over 300 ms and
     * ignores the call when already collapsed or animating.
     */
    @Override
    public void hide() {
        if (animating) {
            return;
        }
        if (expanded) {
            animating = true;
            expanded = false;
            int iconWidthSize = ScreenUtil.dp2px(getContext(), 108);
            int iconHeightSize = ScreenUtil.dp2px(getContext(), 60);
            ScreenUtil.dp2px(getContext(), 30);

            // Despite its name this value also drives the root margins: they go from -8 dp to 0
            // while the whole view moves down by 8 dp.
            int translationY = -ScreenUtil.dp2px(getContext(), 8);

            int translationRightSize = -ScreenUtil.dp2px(getContext(), 16);

            // 创建从0到1的动画
            animator = new ValueAnimator();
            animator.setFloatValues(0, 1);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // 获取动画的当前值（0到1之间）
                    float progress = animation.getAnimatedFraction();
                    // 根据动画的进度改变view的属性

                    if (progress == 1) {
                        actionDownTop = curTop;
                        animating = false;
                    }
                    ((MarginLayoutParams) rootView.getLayoutParams()).leftMargin = (int) ((translationY * (1f - progress)));
                    ((MarginLayoutParams) rootView.getLayoutParams()).rightMargin = (int) ((translationY * (1f - progress)));
                    ((MarginLayoutParams) rootView.getLayoutParams()).bottomMargin = (int) ((translationY * (1f - progress)));

                    // Example: with a 1080 px recorded width and a 324 px target, progress 0.25
                    // gives 1080 − 756·0.25 = 891 px.
                    getLayoutParams().width = (int) (viewWidth - (viewWidth - iconWidthSize) * progress);
                    getLayoutParams().height = (int) (viewHeight - (viewHeight - iconHeightSize) * progress);
                    ((MarginLayoutParams) getLayoutParams()).rightMargin = (int) ((translationRightSize * progress));
                    setTranslationY(-translationY * progress);

                    requestLayout();

                }
            });
            // 开始动画
            animator.start();
        }
    }

    private Comment firstComment;

    /**
     * Hides the card when the article is null or its first comment id is 0. firstComment is filled
     * only while it is null, so a comment already held from an earlier call or from
     * loadFirstComment is kept.
     */
    public void setData(Article article) {
        if (!enabled || article == null || article.getFirstCommentId() == 0) {
            setVisibility(GONE);
            return;
        }
        this.article = article;
        if (firstComment == null) {
            firstComment = article.getFirstComment();
        }
        // The card stays hidden until the fetch returns; loadFirstComment then sets firstComment
        // and calls this again, which now takes the visible branch.
        if (firstComment == null) {
            setVisibility(GONE);
            loadFirstComment(article);
            return;
        } else {
            setVisibility(VISIBLE);
        }
        // Each rate is turned into a String, then a BigDecimal, then a float; the bar receives
        // them in disagree, neutral, agree order.
        BigDecimal bgAgree = new BigDecimal(String.valueOf(article.getAllAgreeRate()));
        BigDecimal bgNeutral = new BigDecimal(String.valueOf(article
                .getAllNeutralRate()));
        BigDecimal bgDisAgree = new BigDecimal(String.valueOf(article
                .getAllDisAgreRate()));
        scoreBarView.setPercents(bgDisAgree.floatValue(), bgNeutral.floatValue(), bgAgree.floatValue());
        // The sender name comes from the article's first-commenter record, while the avatar below
        // is bound from the comment itself.
        senderNameText.setText(article.getFirstCommenter().getName());
        String actionString;
        // Joins the name looked up for the comment's score flag with its score display string
        // after the 表示 prefix.
        actionString = String.format("表示%s%s",
                Comment.EnumScoreFlag.getNameByCode(firstComment
                        .getScoreFlag()), firstComment
                        .getScoreDisplayString());
        senderAttitudeText.setText(actionString);
        senderLogoView.bindComment(firstComment, null);
        // A comment status of -1 replaces the text with the discuss_delete string resource.
        String commentContent = firstComment.getStatus() == -1 ? getContext().getResources().getString(R.string.discuss_delete)
                : firstComment.getContent();
        senderCommentText.setText(commentContent);
        commentNumText.setText(article.getCommentNum() + " 评论");
        attitudeNumText.setText(article.getAttitudeCount() + " 表态");
        double score = article.getRealScore();
        String scoreText = article.getRealScoreDisplayString();
        articleScoreText.setText(scoreText);
        // The score color follows the sign of the real score: positive, zero and negative each use
        // a different color resource.
        if (score > 0) {
            articleScoreText.setTextColor(getContext().getResources().getColor(R.color.public_bg_color_F75F7B));
        } else if (score == 0) {
            articleScoreText.setTextColor(getContext().getResources().getColor(R.color.public_txt_color_666666));
        } else {
            articleScoreText.setTextColor(getContext().getResources().getColor(R.color.public_bg_color_blue_4A81F8));
        }
    }

    /**
     * On failure it only shows a toast, and the card stays hidden. On success it parses the data
     * into a Comment and reruns setData with the same article; firstComment is then non-null, so
     * no further fetch starts.
     */
    private void loadFirstComment(Article article) {
        ArticleApi.getComment(article.getFirstCommentId(), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String error) {
                ToastUtil.showToast("获取文章首评信息失败");
            }

            @Override
            public void onSuccess(Object tag, JSONObject data) {
                firstComment = new Comment(data);
                setData(article);
            }
        });
    }
}
