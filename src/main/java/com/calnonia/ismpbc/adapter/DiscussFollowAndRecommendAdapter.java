/*
 * Binds a multi-type comment list in which each Comment's item type picks a layout: quoted or
 * reply comment cards, a year/month date header, and a block of recommended users. convert sends
 * every row through bindCommentItem and then highlightSelectedItem. Comment cards fill in the
 * author, score, quoted comment, expandable content, the article summary and the agree, disagree
 * and reply buttons. Tapping agree or disagree opens an attitude popup, and submitAttitude posts
 * the reply. On success the new comment can be put at the top of this adapter's data, because the
 * adapter and its addAtTop flag travel down as trailing varargs.
 */
package com.calnonia.ismpbc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.view.CallbackClickableSpan;
import com.calnonia.core.widget.view.CusExpandTextView;
import com.calnonia.core.widget.view.HighLightKeyWordMultiLinesTextView;
import com.calnonia.core.widget.view.SpanTouchMovementMethod;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.CommentInvitePersonListAct;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.ArticleApi;
import com.calnonia.ismpbc.model.Article;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.CusDiscussUserAvatarView;
import com.calnonia.ismpbc.view.CusDoubleScoreProgressBar;
import com.calnonia.ismpbc.view.CusSysRecommendUserView;
import com.calnonia.ismpbc.view.ShowYourAttitudePopupView;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.IntentUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import compat.ColorUtil;

import com.calnonia.util.NoticeUtil;

/**
 * Static helpers do all the binding so other screens can call them with their own holders, while
 * instance state (highlight ids, expand states, the add-at-top flag) comes in only through
 * convert.
 */
public class DiscussFollowAndRecommendAdapter extends BaseMultiItemQuickAdapter<Comment, BaseViewHolder> {

    /**
     * Kept for the static binders called from convert. setupAttitudeClicks casts it to Activity,
     * so it must be an Activity for the popup to open.
     */
    private Context context;
    /**
     * Ids of comments to draw with the "new" background. When the list is null or empty,
     * highlightSelectedItem leaves row backgrounds as they are.
     */
    private ArrayList<Long> highlightIds = new ArrayList<>();
    /**
     * Holds each comment's expand state from CusExpandTextView, keyed by the comment id cast to
     * int, so a recycled row reopens in the state the user left it.
     */
    private SparseArray<Integer> scrollPositions = new SparseArray<>();
    /**
     * Sent to insertComment as payloads[1]. A successful reply is put at the top of the list only
     * when this flag and the popup's own addAtTop are both true.
     */
    private boolean addAtTop = false;

    /**
     * Each addItemType call maps the value returned by Comment.getItemType to the layout inflated
     * for that row.
     */
    public DiscussFollowAndRecommendAdapter(Context context, List<Comment> data) {
        super(data);
        this.context = context;
        addItemType(0, R.layout.item_discuss_for_quote);
        addItemType(1, R.layout.item_discuss_for_reply_quote);
        addItemType(99, R.layout.item_public_date);
        addItemType(100, R.layout.item_comment_last_read);
        addItemType(2, R.layout.item_discuss_banner);
        addItemType(3, R.layout.item_comment_qukankan);
    }

    /**
     * Takes effect the next time rows are bound, because convert reads it then and attaches it to
     * the row's click handlers.
     */
    public void setAddAtTop(boolean addAtTop) {
        this.addAtTop = addAtTop;
    }

    /**
     * Replaces the list reference rather than copying it, so later changes the caller makes to the
     * list show up on the next bind. Null turns highlighting off.
     */
    public void setHighlightIds(ArrayList<Long> highlightIds) {
        this.highlightIds = highlightIds;
    }

    /** The accounts whose comments the list shows (a list of one person's comments); empty for any. */
    private ArrayList<Long> targetAccountIds = new ArrayList<>();

    /**
     * Null is replaced by an empty list, so the getter never returns null.
     */
    public void setTargetAccountIds(ArrayList<Long> targetAccountIds) {
        this.targetAccountIds = targetAccountIds == null ? new ArrayList<Long>() : targetAccountIds;
    }

    public ArrayList<Long> getTargetAccountIds() {
        return targetAccountIds;
    }

    /**
     * 插入一条新评论
     */
    public static void insertComment(Comment comment, Object... payloads) {
        // Acts only when payloads[0] is an adapter of this type and payloads[1] is Boolean true.
        // The comment goes to index 0 of the data. If a RecyclerView is attached, the insert is
        // animated and the list scrolls to the top; if not, the whole data set is refreshed.
        if (payloads != null && payloads.length >= 2 && ((Boolean) payloads[1]).booleanValue() == true && payloads[0] instanceof DiscussFollowAndRecommendAdapter) {
            ((DiscussFollowAndRecommendAdapter) payloads[0]).getData().add(0, comment);
            if (((DiscussFollowAndRecommendAdapter) payloads[0]).getRecyclerView() != null) {
                ((DiscussFollowAndRecommendAdapter) payloads[0]).notifyItemInserted(0);
                ((DiscussFollowAndRecommendAdapter) payloads[0]).getRecyclerView().scrollToPosition(0);
            } else {
                ((DiscussFollowAndRecommendAdapter) payloads[0]).notifyDataSetChanged();
            }
        }
    }

    /**
     * 绑定文章评论点赞相关数据
     */
    public static void bindActionButtons(final Context context, BaseViewHolder holder, Comment comment, Article article, Object... payloads) {
        // A null article returns before any view or listener is touched.
        if (article == null) return;
        TextView tvAgreeNum = (TextView) holder.getView(R.id.agreeNum);
        TextView tvDisAgreeNum = (TextView) holder.getView(R.id.disAgreeNum);
        TextView tvReplyNum = (TextView) holder.getView(R.id.commentNum);
        ImageView imgAgree = (ImageView) holder.getView(R.id.agreeIcon);
        ImageView imgDisAgree = (ImageView) holder.getView(R.id.disAgreeIcon);

        // The icons show this user's own attitude: Echo presses agree, NonEcho presses disagree,
        // and any other flag leaves both normal.
        if (comment.getAttitudeFlag() == Comment.EnumScoreFlag.Echo.getCode()) {
            imgAgree.setImageResource(R.drawable.icon_discuss_agree_pressed);
            imgDisAgree.setImageResource(R.drawable.icon_discuss_disagree_normal);
        } else if (comment.getAttitudeFlag() == Comment.EnumScoreFlag.NonEcho.getCode()) {
            imgAgree.setImageResource(R.drawable.icon_discuss_agree_normal);
            imgDisAgree.setImageResource(R.drawable.icon_discuss_disagree_pressed);
        } else {
            imgAgree.setImageResource(R.drawable.icon_discuss_agree_normal);
            imgDisAgree.setImageResource(R.drawable.icon_discuss_disagree_normal);
        }

        // A zero count shows as blank text, not a hidden view. For example, agreeNum 0 shows ""
        // and 12 shows "12". The same rule holds for the disagree and reply counts.
        if (comment.getAgreeNum() == 0) {
            tvAgreeNum.setVisibility(View.VISIBLE);
            tvAgreeNum.setText("");
        } else {
            tvAgreeNum.setVisibility(View.VISIBLE);
            tvAgreeNum.setText(String.valueOf(comment.getAgreeNum()));
        }

        if (comment.getDisAgreeNum() == 0) {
            tvDisAgreeNum.setVisibility(View.VISIBLE);
            tvDisAgreeNum.setText("");
        } else {
            tvDisAgreeNum.setVisibility(View.VISIBLE);
            tvDisAgreeNum.setText(String.valueOf(comment.getDisAgreeNum()));
        }

        if (comment.getReplyNum() == 0) {
            tvReplyNum.setVisibility(View.VISIBLE);
            tvReplyNum.setText("");
        } else {
            tvReplyNum.setVisibility(View.VISIBLE);
            tvReplyNum.setText(String.valueOf(comment.getReplyNum()));
        }

        // The payloads go on to setupAttitudeClicks, so a reply posted from this row can reach
        // insertComment on the adapter.
        setupAttitudeClicks(context, comment, article, (LinearLayout) holder.getView(R.id.ll_click_agree), (LinearLayout) holder.getView(R.id.ll_click_disagree), (LinearLayout) holder.getView(R.id.ll_click_comment), payloads);
    }

    /**
     * Passing no keyword makes fillArticleView show the plain title and not a highlighted one.
     */
    public static void bindArticle(Context context, BaseViewHolder holder, Comment comment, Article article) {
        bindArticleWithKeyword(context, holder, comment, article, null);
    }

    /**
     * 绑定评论的文章摘要信息
     */
    public static void bindArticleWithKeyword(Context context, BaseViewHolder holder, Comment comment, Article article, String keyword) {
        // Same null guard as bindActionButtons. The row is left with no new click listener.
        if (article == null) return;
        RelativeLayout relativeLayout = (RelativeLayout) holder.getView(R.id.rl_for_article);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetUtil.openArticleDesc(context, article);
            }
        });
        ImageView articleImg = (ImageView) holder.getView(R.id.article_img);
        HighLightKeyWordMultiLinesTextView articleTitle = (HighLightKeyWordMultiLinesTextView) holder.getView(R.id.article_title);
        CusDoubleScoreProgressBar progressBar = (CusDoubleScoreProgressBar) holder.getView(R.id.progress_bar);
        LinearLayout ll_sourceWeb = (LinearLayout) holder.getView(R.id.ll_sourceWeb);
        TextView tv_sourceWeb = (TextView) holder.getView(R.id.tv_sourceWeb);
        fillArticleView(articleImg, articleTitle, article, keyword, progressBar, ll_sourceWeb, tv_sourceWeb);
    }

    /**
     * Views are passed in directly so callers without a BaseViewHolder can reuse it. Status -1
     * shows the deleted placeholder with the default image, centred. Otherwise the title is
     * top-left on at most two lines and falls back to the article URL when empty.
     */
    public static void fillArticleView(ImageView imgArticle, HighLightKeyWordMultiLinesTextView tvTitle, Article article, String keyword, CusDoubleScoreProgressBar progressBar, View llSourceWeb, TextView tvSourceWeb) {
        if (article == null) return;

        if (article.getStatus() == -1) {
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setText(R.string.article_delete);
            imgArticle.setImageResource(R.drawable.icon_article_default);
        } else {
            if (StringUtil.isNotEmpty(article.getImage())) {
                ImageLoader2.getInstance().loadImage(imgArticle.getContext(), imgArticle, ImageUrlUtil.getImageUrl(article.getImage()));
            } else {
                ImageLoader2.getInstance().loadDrawable(imgArticle.getContext(), imgArticle, R.drawable.icon_article_default);
            }
            tvTitle.setMaxLines(2);
            tvTitle.setGravity(Gravity.TOP | Gravity.LEFT);
            if (!TextUtils.isEmpty(keyword)) {
                tvTitle.setHighLightText(article.getTitle(), keyword);
            } else {
                tvTitle.setText(StringUtil.isNotEmpty(article.getTitle()) ? article.getTitle() : article.getUrl());
            }
        }

        // Each value goes through its decimal string before becoming a BigDecimal, so rounding
        // works on the printed digits and not on the binary value. The score bar is filled even
        // for deleted articles.
        BigDecimal aSocre = new BigDecimal(String.valueOf(article.getAllAgreeRate()));
        BigDecimal bScore = new BigDecimal(String.valueOf(article.getAllNeutralRate()));
        BigDecimal cSocre = new BigDecimal(String.valueOf(article.getAllDisAgreRate()));
        BigDecimal totalScore = new BigDecimal(String.valueOf(article.getRealScore()));
        // The rates are passed in the order disagree, neutral, agree.
        progressBar.setTriRectValues(cSocre.floatValue(), bScore.floatValue(), aSocre.floatValue());
        // The score is rounded half-up to one decimal. For example, 7.25 becomes 7.3 and 7.24
        // becomes 7.2.
        progressBar.setScore(totalScore.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
        // Both branches set visibility, so a recycled row does not keep the source row from an
        // earlier article.
        if (StringUtil.isNotEmpty(article.getSourceWeb())) {
            llSourceWeb.setVisibility(View.VISIBLE);
            tvSourceWeb.setText(article.getSourceWeb());
        } else {
            llSourceWeb.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定评论的文章摘要信息以及与评论相关的点赞评论数据
     */
    public static void bindArticleAndActions(final Context context, BaseViewHolder holder, Comment comment, Article article, Object... payloads) {
        // Both parts share the null-article guard, so neither is bound when the comment has no
        // article.
        bindArticle(context, holder, comment, article);

        bindActionButtons(context, holder, comment, article, payloads);
    }

    /**
     * 高亮选中的评论
     */
    public static void highlightSelectedItem(Context context, BaseViewHolder holder, Comment comment, ArrayList<Long> highlightIds) {
        // The two ids are the root views of the two comment layouts, and a row has only one of
        // them, hence the null checks. A row not in the list is reset to the plain ripple so a
        // recycled view loses an earlier highlight.
        if (highlightIds != null && !highlightIds.isEmpty()) {
            View highlightView = null;
            View highlightView2 = null;
            highlightView = holder.getView(R.id.root_item_discuss_for_quote);
            highlightView2 = holder.getView(R.id.root_item_discuss_for_reply_quote);
            if (highlightIds.contains(comment.getId())) {
                if (highlightView != null) {
                    highlightView.setBackgroundResource(R.drawable.default_ripple_mark_as_new_bg);
                }
                if (highlightView2 != null) {
                    highlightView2.setBackgroundResource(R.drawable.default_ripple_mark_as_new_bg);
                }
            } else {
                if (highlightView != null) {
                    highlightView.setBackgroundResource(R.drawable.default_ripple);
                }
                if (highlightView2 != null) {
                    highlightView2.setBackgroundResource(R.drawable.default_ripple);
                }
            }
        }
    }

    /**
     * 绑定评论
     *
     * @param scrollPositions 评论 id 对应的内容展开状态
     * @param params          可变长参数：params[0] 所属适配器, params[1] 新评论是否插入到顶部
     */
    public static void bindCommentItem(final Context context, BaseViewHolder holder, Comment comment, SparseArray<Integer> scrollPositions, Object... params) {
        // A null keyword selects the expandable content view in bindCommentView.
        bindCommentView(context, holder, comment, null, scrollPositions, params);
    }

    /**
     * Branches on item type: 0 and 1 are comment cards, 99 is a date header and 2 is the
     * recommended-users block. Other types get no binding here. A non-empty keyword swaps the
     * expandable content for a highlighted three-line text.
     */
    public static void bindCommentView(final Context context, BaseViewHolder holder, final Comment comment, String keyword, final SparseArray<Integer> scrollPositions, Object... payloads) {
        if (comment.getItemType() == 0 || comment.getItemType() == 1) {
            TextView inviteCount = (TextView) holder.getView(R.id.invite_person_count);
            // Only layouts that contain this view show the invite count. It is the number of
            // comma-separated ids in atAids. For example, "5,8,13" gives 3 and shows "已邀请3人评论".
            // The raw string is passed to the invite list screen on tap.
            if (inviteCount != null) {
                String aids = comment.getAtAids();
                int aidsSize = 0;
                if (!TextUtils.isEmpty(aids)) {
                    String[] split = aids.split(",");
                    aidsSize = split.length;
                }

                if (aidsSize > 0) {
                    inviteCount.setVisibility(View.VISIBLE);
                    inviteCount.setText(String.format("已邀请%d人评论", aidsSize));
                } else {
                    inviteCount.setVisibility(View.GONE);
                }

                inviteCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CommentInvitePersonListAct.class);
                        intent.putExtra("aids", aids);
                        IntentUtil.startActivity(context, intent);
                    }
                });
            }

            CusDiscussUserAvatarView imgHead = (CusDiscussUserAvatarView) holder.getView(R.id.cus_person_logo2);
            TextView tvName = (TextView) holder.getView(R.id.tv_name);
            LinearLayout contentContainer = (LinearLayout) holder.getView(R.id.ll_content);
            HighLightKeyWordMultiLinesTextView contentTV = (HighLightKeyWordMultiLinesTextView) holder.getView(R.id.content);
            CusExpandTextView content_expandable = (CusExpandTextView) holder.getView(R.id.content_expandable);
            LinearLayout ll_score = (LinearLayout) holder.getView(R.id.ll_score);
            TextView tvScore = (TextView) holder.getView(R.id.score);
            TextView tvScoreFalg = (TextView) holder.getView(R.id.scoreFlag);
            TextView uplevel_attitude_name = (TextView) holder.getView(R.id.uplevel_attitude_name);
            RelativeLayout rl_uplevel_discuss = (RelativeLayout) holder.getView(R.id.rl_uplevel_discuss);
            TextView uplevel_name_content = (TextView) holder.getView(R.id.uplevel_name_content);
            TextView uplevel_score = (TextView) holder.getView(R.id.uplevel_score);

            // The listener below reads the target comment again when tapped and does nothing if
            // the comment no longer has one.
            final Comment quoteComment = comment.getTargetComment();
            String createTimeStr = DateUtil.formatPastTime(comment.getCreateTime());
            View.OnClickListener quoteViewClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Comment quoteComment = comment.getTargetComment();
                    if (quoteComment != null) {
                        WidgetUtil.openDiscussDescription(context, quoteComment.getId(), quoteComment.getId(), comment.getArticle().getId());
                    }
                }
            };
            if (rl_uplevel_discuss != null)
                rl_uplevel_discuss.setOnClickListener(quoteViewClickListener);

            View rl_discuss = holder.getView(R.id.article_and_second_comment_frame);
            // With no quoted comment, the own score badge shows, the header reads "<time> 发布评论"
            // and the frame has no padding. With a quote, the frame gets 10dp padding on each
            // side, the quote block replaces the score badge, and the header names the quoted
            // author after 抬 or 杠.
            if (quoteComment == null) {
                if (rl_uplevel_discuss != null)
                    rl_uplevel_discuss.setVisibility(View.GONE);
                ll_score.setVisibility(View.VISIBLE);
                uplevel_attitude_name.setText(createTimeStr + " 发布评论");
                if (rl_discuss != null)
                    rl_discuss.setPadding(0, 0, 0, 0);
            } else {
                if (rl_discuss != null)
                    rl_discuss.setPadding(ScreenUtil.dp2px(context, 10.0F), ScreenUtil.dp2px(context, 10.0F), ScreenUtil.dp2px(context, 10.0F), ScreenUtil.dp2px(context, 10.0F));
                if (rl_uplevel_discuss != null)
                    rl_uplevel_discuss.setVisibility(View.VISIBLE);
                ll_score.setVisibility(View.GONE);
                StringBuffer createBuffer = new StringBuffer(createTimeStr).append(" ");
                String scoreFlag = null;
                if (comment.getScoreFlag() == Comment.EnumScoreFlag.Echo.getCode()) {
                    scoreFlag = "抬";
                } else if (comment.getScoreFlag() == Comment.EnumScoreFlag.NonEcho.getCode()) {
                    scoreFlag = "杠";
                }
                createBuffer.append(scoreFlag).append(" ").append(quoteComment.getSender().getName());
                uplevel_attitude_name.setText(createBuffer.toString());
                // The text is built from the quoted comment's author, action, target and content,
                // and clickable spans are set on the names.
                SpannableString spanUpLevelMsg = buildReplyText(uplevel_name_content, comment);
                uplevel_name_content.setText(spanUpLevelMsg);

                // The movement method is given quoteViewClickListener as its click listener, so
                // the name spans can take taps in this TextView.
                SpanTouchMovementMethod method = new SpanTouchMovementMethod();
                method.setOnClickListener(quoteViewClickListener);
                uplevel_name_content.setMovementMethod(method);

                // The quoted score badge is coloured by sign. For example, 3 shows "+3", -2 shows
                // "-2" and 0 shows "0", each on its own background.
                if (quoteComment.getScore() > 0) {
                    uplevel_score.setText("+" + quoteComment.getScore());
                    uplevel_score.setBackgroundResource(R.drawable.cus_radius_4dp_feccd5);
                } else if (quoteComment.getScore() < 0) {
                    uplevel_score.setText("" + quoteComment.getScore());
                    uplevel_score.setBackgroundResource(R.drawable.cus_radius_4dp_c0d0f6);
                } else if (quoteComment.getScore() == 0) {
                    uplevel_score.setText("0");
                    uplevel_score.setBackgroundResource(R.drawable.cus_radius_4dp_cfcfcf);
                }
            }

            imgHead.bindComment(comment, tvName);
            tvName.setText(comment.getSender().getName());

            // The same sign rule applies to this comment's own badge. It is set even when the
            // badge is hidden because a quote is shown.
            if (comment.getScore() > 0) {
                ll_score.setBackgroundResource(R.drawable.icon_discuss_agree_red_bg);
                tvScore.setText("+" + comment.getScore());
            } else if (comment.getScore() < 0) {
                ll_score.setBackgroundResource(R.drawable.icon_discuss_disagree_blue_bg);
                tvScore.setText("" + comment.getScore());
            } else if (comment.getScore() == 0) {
                ll_score.setBackgroundResource(R.drawable.icon_discuss_neutral_gray_bg);
                tvScore.setText("0");
            }
            tvScoreFalg.setText(Comment.EnumScoreFlag.getNameByCode(comment.getScoreFlag()));

            // The content is bound only when the layout has both text views, and exactly one of
            // the two is made visible.
            if (contentTV != null && content_expandable != null) {
                content_expandable.setOuterOnClickListener(new CusExpandTextView.OuterClickListener<Comment>(comment) {
                    @Override
                    public void onDataClick(Comment data) {
                        WidgetUtil.openDiscussDescription(context, data.getId(), data.getId(), data.getArticle().getId());
                    }
                });
                if (TextUtils.isEmpty(keyword)) {
                    content_expandable.setVisibility(View.VISIBLE);
                    contentTV.setVisibility(View.GONE);
                    // A deleted comment shows the placeholder text centred and gets no expand
                    // listener.
                    if (comment.getStatus() == -1) {
                        content_expandable.setText(R.string.discuss_delete);
                        content_expandable.setGravity(Gravity.CENTER);
                    } else {
                        content_expandable.setGravity(Gravity.TOP | Gravity.LEFT);
                        if (!TextUtils.isEmpty(comment.getContent())) {
                            // The saved state defaults to 0 when the id is absent or there is no
                            // map. The wrap width is the screen width minus 30dp. For example, a
                            // 1080px screen at density 3 gives 1080 - 90 = 990px for the
                            // three-line limit.
                            int expendState = scrollPositions == null ? 0 : scrollPositions.get((int) comment.getId(), 0);
                            int emptyWidth = ScreenUtil.dp2px(context, 30.0F);
                            int mWidth = KeyboardUtil.getScreenWidth(context) - emptyWidth;
                            content_expandable.setListener(new CusExpandTextView.OnExpandStateListener() {
                                @Override
                                public void onExpandStateChanged(int expandState) {
                                    if (scrollPositions != null) {
                                        // Records every change so the state can be restored when
                                        // this row is bound again.
                                        scrollPositions.put((int) comment.getId(), expandState);
                                    }
                                }

                                @Override
                                public boolean canExpand(int expandState) {
                                    // Returning false blocks the expansion in place. When the
                                    // request is for state 1, the comment's detail page opens
                                    // instead.
                                    if (expandState == 1) {
                                        WidgetUtil.openDiscussDescription(context, comment.getId(), comment.getId(), comment.getArticle().getId());
                                    }
                                    return false;
                                }
                            });
                            content_expandable.setExpandableText(comment.getContent(), mWidth, 3, expendState);
                        } else {
                            content_expandable.setText(comment.getContent());
                        }
                    }
                } else {
                    content_expandable.setVisibility(View.GONE);
                    contentTV.setVisibility(View.VISIBLE);
                    contentTV.setMaxLines(3);
                    contentTV.setHighLightText(comment.getContent(), keyword);
                    contentTV.setGravity(Gravity.TOP | Gravity.LEFT);
                }
            }
            // A tap anywhere on the card root opens the comment's detail page.
            View view = holder.getView(R.id.root_item_discuss_for_reply_quote);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WidgetUtil.openDiscussDescription(context, comment.getId(), comment.getId(), comment.getArticle().getId());
                }
            });

            // The article summary and action buttons are bound last and share this comment's
            // payloads, so replies can reach insertComment.
            bindArticleAndActions(context, holder, comment, comment.getArticle(), payloads);
            WidgetUtil.updateDividerLines(comment, holder);
        } else if (comment.getItemType() == 99) {
            // A year or month that is not positive is hidden, but its text is still set.
            int year = comment.getYear();
            int month = comment.getMonth();
            TextView yearTV = (TextView) holder.getView(R.id.year);
            yearTV.setVisibility(year > 0 ? View.VISIBLE : View.GONE);
            yearTV.setText(year + "年");
            TextView monthTV = (TextView) holder.getView(R.id.month);
            monthTV.setVisibility(month > 0 ? View.VISIBLE : View.GONE);
            monthTV.setText(month + "月");
        } else if (comment.getItemType() == 2) {//推荐的关注人
            // The recommended-user block shows the comment's slip list. The redirect row is shown
            // or hidden on every bind, so recycled rows are reset.
            CusSysRecommendUserView recommend = (CusSysRecommendUserView) holder.getView(R.id.slip_recommend);
            recommend.setCommentList(comment.getSlipList());
            View ll_redirect = holder.getView(R.id.ll_redirect);
            if (comment.isShowRedirectLayout()) {
                ll_redirect.setVisibility(View.VISIBLE);
            } else {
                ll_redirect.setVisibility(View.GONE);
            }
            TextView desc2 = (TextView) holder.getView(R.id.desc2);
            desc2.setText("关注用户后，可以在此查收他们的评论");

            TextView click_redirect = (TextView) holder.getView(R.id.click_redirect);
            click_redirect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches the home screen to tab index 1.
                    WidgetUtil.selectHomeTab(1);
                }
            });
        }
    }

    /**
     * 构建被引用评论的展示文本
     */
    private static SpannableString buildReplyText(TextView tv, Comment comment) {
        // Builds "sender action target: content", where the action is "表示" plus the flag name for
        // a top-level comment (targetId 0), or 抬/杠 for a reply. The target name is filled only
        // when targetAid is positive. The whole text is grey, both names are clickable and open
        // that person's page, and the content is drawn dark.
        final Comment targetComment = comment.getTargetComment();
        Context context = tv.getContext();
        String name1 = targetComment.getSender().getName();
        String name2 = "";
        String name3 = "";
        if (targetComment.getTargetId() == 0) {
            name2 = "表示" + Comment.EnumScoreFlag.getNameByCode(targetComment.getScoreFlag());
        } else {
            if (targetComment.getTargetId() > 0) {
                if (targetComment.getScoreFlag() == Comment.EnumScoreFlag.Echo.getCode()) {
                    name2 = "抬";
                } else if (targetComment.getScoreFlag() == Comment.EnumScoreFlag.NonEcho.getCode()) {
                    name2 = "杠";
                }
                if (targetComment.getTargetAid() > 0) {
                    name3 = targetComment.getTargeter().getName();
                }
            }
        }
        String name4 = "";
        if (targetComment.getStatus() == -1) {
            name4 = tv.getContext().getResources().getString(R.string.discuss_delete);
        } else {
            name4 = targetComment.getContent();
        }
        String text = name1 + " " + name2 + " " + name3 + ": " + name4;
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_989898)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        CallbackClickableSpan clickableSpan = new CallbackClickableSpan();
        clickableSpan.setListener(new CallbackClickableSpan.SpanClickListener() {
            @Override
            public void onSpanClick(View widget) {
                ActivityNavigator.openPersonPage(context, targetComment.getSender().getAccountId());
            }
        });
        clickableSpan.setColor(ColorUtil.getColor(context, R.color.public_txt_color_33559C));
        span.setSpan(clickableSpan, 0, name1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        CallbackClickableSpan clickableSpan1 = new CallbackClickableSpan();
        clickableSpan1.setListener(new CallbackClickableSpan.SpanClickListener() {
            @Override
            public void onSpanClick(View widget) {
                ActivityNavigator.openPersonPage(context, targetComment.getTargeter().getAccountId());
            }
        });
        clickableSpan1.setColor(ColorUtil.getColor(context, R.color.public_txt_color_33559C));
        // The target's span is placed at the first occurrence of its name in the text. When the
        // name is empty, indexOf returns 0 and the span covers nothing.
        span.setSpan(clickableSpan1, text.indexOf(name3), text.indexOf(name3) + name3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The content span is also placed by the first match of the content string in the full
        // text.
        span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blackzi)), text.indexOf(name4), text.indexOf(name4) + name4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * 设置文章评论点赞相关按钮点击事件
     */
    public static void setupAttitudeClicks(final Context context, final Comment comment, final Article article, final View btnAgree, final View btnDisAgree, final View btnReply, final Object... payloads) {
        // Tapping agree submits this comment's score as it is, and tapping disagree negates it.
        // For example, a score of 4 posts 4 with the Echo flag, or -4 with the NonEcho flag.
        ShowYourAttitudePopupView.AttitudeListener listener = new ShowYourAttitudePopupView.AttitudeListener() {
            @Override
            public void onAttitudeSelected(final ShowYourAttitudePopupView dialog, ShowYourAttitudePopupView.Attitude attitude, String content, boolean addAtTop, String referContent, String atAids) {
                double score = attitude == ShowYourAttitudePopupView.Attitude.AGREE ? comment.getScore() : -comment.getScore();
                int attitudeFlag = attitude == ShowYourAttitudePopupView.Attitude.AGREE ? Comment.EnumScoreFlag.Echo.getCode() : Comment.EnumScoreFlag.NonEcho.getCode();
                submitAttitude(article.getId(), comment.getId(), attitudeFlag, score, content, addAtTop, referContent, atAids, dialog, comment, payloads);
            }
        };

        // A single listener serves all three buttons and tells them apart by view identity. Agree
        // and disagree open the popup, and reply opens the detail page.
        View.OnClickListener listener1 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == btnAgree)
                    WidgetUtil.showAttitudePopup((Activity) context, comment, ShowYourAttitudePopupView.Attitude.AGREE, listener);
                if (view == btnDisAgree)
                    WidgetUtil.showAttitudePopup((Activity) context, comment, ShowYourAttitudePopupView.Attitude.DISAGREE, listener);
                if (view == btnReply)
                    WidgetUtil.openDiscussDescription(context, comment.getId(), comment.getId(), article.getId());
            }
        };
        // A null button gets no listener, so callers may leave out any of the three.
        if (btnAgree != null)
            btnAgree.setOnClickListener(listener1);
        if (btnDisAgree != null)
            btnDisAgree.setOnClickListener(listener1);
        if (btnReply != null)
            btnReply.setOnClickListener(listener1);
    }

    private static void submitAttitude(long articleId, long outerEchoId, int attitudeFlag, double referScore, String content, boolean addAtTop, String referContent, String atAids, final ShowYourAttitudePopupView dialog, final Comment comment, final Object... payloads) {
        // The two "" arguments are sent as empty fields, and addAtTop goes as 1 or 0.
        ArticleApi.publishComment(articleId, outerEchoId, attitudeFlag, referScore, content, "", referContent, "", addAtTop ? 1 : 0, atAids, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String error) {
                NoticeUtil.showError(error);
            }

            @Override
            public void onSuccess(Object tag, JSONObject flag) {
                // Nothing happens unless the response id is positive; in that case the dialog
                // stays open and no toast shows.
                if (flag.optInt("id") > 0) {
                    JSONObject jCmt = flag.optJSONObject("comment");
                    Comment cmt = new Comment(jCmt);
                    // Adds at the top only if the popup chose to, and insertComment checks the
                    // adapter's own flag as well.
                    if (addAtTop)
                        DiscussFollowAndRecommendAdapter.insertComment(cmt, payloads);
                    // When a comment was replied to, its agree and disagree counts and attitude
                    // are copied from the returned comment's target. An update event is then
                    // posted after 800ms if the reply went to the top, otherwise after 500ms. With
                    // no original comment, the new comment itself is sent in the event.
                    if (comment != null) {
                        Comment refreshCmt = cmt.getTargetComment();
                        if (refreshCmt != null) {
                            comment.setAgreeNum(refreshCmt.getAgreeNum());
                            comment.setDisAgreeNum(refreshCmt.getDisAgreeNum());
                            comment.setAttitudeFlag(refreshCmt.getAttitudeFlag());
                            WidgetUtil.postUpdateCommentEvent(comment.getId(), comment.getArticleId(), null, addAtTop ? 800L : 500L);
                        } else {
                            WidgetUtil.postUpdateCommentEvent(comment.getId(), comment.getArticleId(), null, 500L);
                        }
                    } else {
                        WidgetUtil.postUpdateCommentEvent(cmt.getId(), cmt.getArticleId(), cmt, 500L);
                    }
                    // The dialog is closed only after a successful response has been handled.
                    dialog.close();
                    ToastUtil.showToast("评论成功!");
                }
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, Comment item) {
        bindCommentItem(context, helper, item, scrollPositions, this, addAtTop);
        highlightSelectedItem(context, helper, item, highlightIds);
    }
}
