/*
 * Binds feed posts into RecyclerView rows: avatar, name, time, text or mood content, media,
 * location, likes and comments. convert and the payload form of onBindViewHolder both subtract the
 * header count and call bindItemView, which hands each section to its own bind helper. The static
 * helpers need only a context and a post. Taps and long presses either become numeric action codes
 * on the listeners or open popup menus for favorite, copy and delete. Each post's fold state is
 * kept in expandStates so it survives view recycling, and inserts, removals and full changes post
 * message 2 to the optional handler.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ActionMenu;
import com.calnonia.core.widget.view.RecordTouchEventRelativeLayout;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.TouchGalleryActivity;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.PostComment;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.view.CommentLayoutView;
import com.calnonia.ismpbc.view.MultiImageView;
import com.calnonia.ismpbc.view.PraiseLayoutView;
import com.calnonia.util.ClipboardUtil;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.RichTextUtil;
import com.calnonia.util.StringUtils;
import com.calnonia.util.UrlUtil;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.account.BaseApplication;
import compat.ColorUtil;
import app.config.ServerUrls;
import app.chat2.FavoriteManager;
import analytics.Analytics;

public class CircleOfFriendAdapter extends BasePostAdapter {
    private OnCommentActionListener commentActionListener;// 评论点击事件
    protected OnItemActionListener itemActionListener;// item 小功能点击
    /**
     * Keyed by the post id cast to int, with values following the states listed in bindContent.
     * Because the map lives on the adapter and not on a row, a post keeps its folded or expanded
     * state when its view is recycled and bound again.
     */
    private SparseArray<Integer> expandStates;// 关注列表动态展开记录
    protected Context context;

    /**
     * Read only by bindLayoutVisibility, and only for data position 0. setFirstLoad does not
     * notify the adapter, so a change shows only after the row is bound again.
     */
    private boolean firstLoad = false;
    /**
     * When non-empty, bindContent passes plain text posts through highlightKeyword. When null or
     * empty, text is shown without highlights.
     */
    private String searchKeyword;

    /**
     * Null when the two-argument constructor is used, and then the observer sends nothing.
     */
    private Handler handler;
    private boolean suppressNotify = false;// 为 true 时不发送刷新消息
    /**
     * Reports list changes to the handler as an empty message with what = 2. Only full changes,
     * range inserts and range removes are overridden, so item range changes and moves send
     * nothing.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if (handler != null && !suppressNotify) {
                handler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            if (handler != null && !suppressNotify) {
                handler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            if (handler != null && !suppressNotify) {
                handler.sendEmptyMessage(2);
            }
        }
    };


    /**
     * Builds the adapter without a handler. The observer is still registered, but it has nowhere
     * to send.
     */
    public CircleOfFriendAdapter(Context context, List<AldeRioPostInfo> data) {
        this(context, data, null);
    }

    /**
     * The row layout is fixed to item_list_circle_of_friend. The observer is registered here, so
     * every later notify call on this adapter can reach the handler.
     */
    public CircleOfFriendAdapter(Context context, List<AldeRioPostInfo> data, Handler handler) {
        super(R.layout.item_list_circle_of_friend, data);
        this.context = context;
        this.handler = handler;
        registerAdapterDataObserver(dataObserver);
        expandStates = new SparseArray<Integer>();
    }

    @Override
    protected void convert(BaseViewHolder holder, AldeRioPostInfo item) {
        super.convert(holder, item);
        // getLayoutPosition counts header views, so subtracting getHeaderLayoutCount gives the
        // index into the post list. With one header, layout position 3 becomes data position 2.
        int position = holder.getLayoutPosition() - getHeaderLayoutCount();
        bindItemView(holder, item, position);
    }

    /**
     * Receives comment actions 5 and 8 from the comment list handlers. While it is null, those
     * taps and menu items do nothing.
     */
    public void setCommentActionListener(OnCommentActionListener l) {
        commentActionListener = l;
    }

    /**
     * Receives special praise selections forwarded through PopupItemClickListener.
     */
    public void setItemActionListener(OnItemActionListener l) {
        itemActionListener = l;
    }

    public boolean isFirstLoad() {
        return firstLoad;
    }

    public void setFirstLoad(boolean b) {
        firstLoad = b;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // An empty payload list means a full bind, so the call goes to the two-argument
        // onBindViewHolder.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);// 走原绘制流程
            return;
        }
        // A non-empty payload list must start with a Bundle holding the updated post under
        // "newPost". Only that first payload is read, and any other type in that slot throws a
        // ClassCastException.
        Bundle bundle = (Bundle) payloads.get(0);
        AldeRioPostInfo newPost = (AldeRioPostInfo) bundle.getSerializable("newPost");
        bindItemView(holder, newPost, position - getHeaderLayoutCount());// 只需要在这里修改需要局部刷新的控件
    }

    public static int getFeelingIcon(Context context, AldeRioPostInfo post) {
        return 0;
    }

    public static int getDefaultFeelingIcon(Context context, AldeRioPostInfo post) {
        return 0;
    }


    /**
     * 点赞图标
     */
    public static int getPraiseIcon(AldeRioPostInfo post) {
        // Null and not-liked posts get the normal icon. For a liked post the seven flags are
        // checked in order 1 to 7 and the first true one picks the icon. A post with flags 2 and 5
        // both set shows icon_praise_2, and a liked post with none set falls back to
        // icon_praise_1.
        if (post == null) {
            return R.drawable.icon_active_praise_normal;
        } else {
            if (post.isLikeFlag()) {
                if (post.isLikeFlag_1()) {
                    return R.drawable.icon_praise_1;
                } else if (post.isLikeFlag_2()) {
                    return R.drawable.icon_praise_2;
                } else if (post.isLikeFlag_3()) {
                    return R.drawable.icon_praise_3;
                } else if (post.isLikeFlag_4()) {
                    return R.drawable.icon_praise_4;
                } else if (post.isLikeFlag_5()) {
                    return R.drawable.icon_praise_5;
                } else if (post.isLikeFlag_6()) {
                    return R.drawable.icon_praise_6;
                } else if (post.isLikeFlag_7()) {
                    return R.drawable.icon_praise_7;
                }else {
                    return R.drawable.icon_praise_1;
                }
            } else {
                return R.drawable.icon_active_praise_normal;
            }
        }
    }

    /**
     * 心情文字颜色
     */
    public static int getFeelingColor(AldeRioPostInfo post) {
        if (post != null) {
            if (StringUtils.isNotEmpty(post.getFeelingTextColor())) {
                // The number after the last underscore picks the color: "color_4" yields "4" and
                // public_txt_color_30ff98. With no underscore, lastIndexOf gives -1 and the whole
                // string is parsed.
                String idStr = post.getFeelingTextColor().substring(post.getFeelingTextColor().lastIndexOf("_") + 1);
                int id = 0;
                try {
                    id = Integer.parseInt(idStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                switch (id) {
                    case 1:
                        return R.color.public_txt_color_ff7f7f;
                    case 2:
                        return R.color.public_txt_color_ffa853;
                    case 3:
                        return R.color.public_txt_color_ffe754;
                    case 4:
                        return R.color.public_txt_color_30ff98;
                    case 5:
                        return R.color.public_txt_color_27e2ff;
                    case 6:
                        return R.color.public_txt_color_ff80f5;
                    default:
                        return R.color.white;
                }
            }
        }
        // Null posts and empty color names also map to white.
        return R.color.white;
    }

    /**
     * Looks up every row view and, for a non-null post, fills the header fields and hands each
     * section to a bind helper. position is the data index, not the layout position. The click
     * listeners capture it, so the actions they report refer to the post list.
     */
    private void bindItemView(BaseViewHolder helper, final AldeRioPostInfo post, final int position) {
        CircularImage mHeadImg = helper.getView(R.id.iv_logo);
        TextView mNickNameTv = helper.getView(R.id.tv_username);
        ImageView moodImageView = helper.getView(R.id.iv_mood);
        TextView contentTv = helper.getView(R.id.tv_content);
        TextView contentMoreTv = helper.getView(R.id.tv_content_more);
        View llFeelingsView = helper.getView(R.id.feelings_view);
        MultiImageView multiImageView = helper.getView(R.id.multiImagView);
        View mLlVideo = helper.getView(R.id.video_view);
        View mLlAudio = helper.getView(R.id.audio_view);
        TextView mTvLocation = helper.getView(R.id.location_distance);
        TextView mTvTime = helper.getView(R.id.tv_create_time);
        TextView mTvDele = helper.getView(R.id.tv_dele);

        ImageView heartImg = helper.getView(R.id.heartImg);
        ImageView commentImg = helper.getView(R.id.commentImg);
        LinearLayout line_comment = helper.getView(R.id.ll_comment);
        LinearLayout line_longclick = helper.getView(R.id.ll_longClick_hite);
        PraiseLayoutView praiseListView = helper.getView(R.id.praiseListView);
        View lin_dig = helper.getView(R.id.lin_dig);
        CommentLayoutView cmmentList = helper.getView(R.id.commentList);
        helper.getView(R.id.view_fine_line);

        // A null post leaves every view and listener from the previous binding in place.
        if (post != null) {
            // The sender logo path is turned into a full URL against ServerUrls.domainUrl before
            // loading. Video thumbnails and file paths go through the same step.
            ImageLoader2.getInstance().loadImage(context, mHeadImg, UrlUtil.getFullUrl(post.getSender().getLogo(), ServerUrls.domainUrl));
            mNickNameTv.setText(post.getSender().getName());
            mTvTime.setText(DateUtil.formatSmartDate(post.getCtime()));
            moodImageView.setImageResource(post.getSender().getMoodImage(context));
            bindContent(post, contentTv, contentMoreTv, llFeelingsView);
            bindImages(context, post, multiImageView);//图片
            bindVideo(context, post, mLlVideo);
            bindAudio(context, post, mLlAudio);
            bindLocation(context, post, mTvLocation);
            // The firstLoad field is passed in as an argument, and only position 0 can show the
            // long-press hint.
            bindLayoutVisibility(firstLoad, position, line_longclick);
            bindPraiseAndComments(post, position, line_comment, praiseListView, lin_dig, cmmentList, heartImg, commentImg);

            // 头像
            if (mHeadImg != null) {
                // Avatar taps report action 6 with the data position to the inherited
                // postActionListener, if one is set.
                mHeadImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (postActionListener != null) {
                            postActionListener.onPostAction(6, position);
                        }
                    }
                });
            }
            //删除
            if (mTvDele != null && post.getSender().getAccountId() == BaseApplication.getInstance().getUserId()) {
                mTvDele.setVisibility(View.VISIBLE);
                mTvDele.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (postActionListener != null) {
                            postActionListener.onPostAction(1, position);
                        }
                    }
                });
            } else {
                mTvDele.setVisibility(View.GONE);
            }

        }
    }

    private void bindContent(final AldeRioPostInfo post, final TextView contentTextView, final TextView contentMoreTextView, final View llFeelingsView) {
        // Mood posts hide the normal text and its toggle and show the feelings block instead,
        // colored by getFeelingColor and given the icon from getFeelingIcon.
        if (post.isFeelings()) {//心情
            contentTextView.setVisibility(View.GONE);
            contentMoreTextView.setVisibility(View.GONE);
            llFeelingsView.setVisibility(View.VISIBLE);
            final TextView tvFeelings = (TextView) llFeelingsView.findViewById(R.id.tv_feelings);
            ImageView ivFeelings = (ImageView) llFeelingsView.findViewById(R.id.iv_feelings);
            tvFeelings.setText(post.getContent());
            // getFeelingColor returns a color resource id, so it is resolved through the resources
            // before it is applied.
            tvFeelings.setTextColor(context.getResources().getColor(getFeelingColor(post)));
            ivFeelings.setImageResource(getFeelingIcon(context, post));
            tvFeelings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.openFeelingsDetail(context, post);
                }
            });
            tvFeelings.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The popup is anchored to the text view and placed at the last raw touch
                    // point recorded by RecordTouchEventRelativeLayout. The post is set as the tag
                    // and comes back to the item listener.
                    ActionMenu.PopupMenuBuilder b = ActionMenu.create(tvFeelings);
                    b.setTouchPosition(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY()).setTag(post).setOnItemClickListener(new ActionMenu.PopupMenuItemListener() {
                        @Override
                        public void onItemClick(int index, ActionMenu.PopupMenuItem item, Object tag) {
                            // Menu id 1 (收藏) saves the text as a favorite and needs context to be
                            // a BaseActivity because of the cast. Menu id 3 (复制) copies the text
                            // to the clipboard.
                            switch (item.getId()) {
                                case 1:
                                    forwardText((BaseActivity) context, (AldeRioPostInfo) tag);//收藏文字
                                    break;
                                case 3:
                                    copyContent(context, (AldeRioPostInfo) tag);
                                    break;
                            }
                        }
                    });

                    b.addItem(new ActionMenu.PopupMenuItem(1, "收藏"));

                    b.addItem(new ActionMenu.PopupMenuItem(3, "复制"));
                    b.show();
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        } else {
            llFeelingsView.setVisibility(View.GONE);
            String content = post.getContent();
            if (!TextUtils.isEmpty(content)) {
                contentTextView.setVisibility(View.VISIBLE);
                SpannableString ss = new SpannableString(content);
                // Face images are applied first and URLs are linkified on the result.
                // LinkMovementMethod is what makes those link spans respond to taps.
                SpannableString spannableString = RichTextUtil.applyFaces(ss, context, contentTextView);
                spannableString = RichTextUtil.linkifyUrls(spannableString, context);
                contentTextView.setMovementMethod(LinkMovementMethod.getInstance());

                // 展开状态：-1 未测量，1 无需折叠，2 已折叠，3 已展开
                final int expandState = expandStates.get((int) post.getId(), -1);
                int maxLines = 6;
                switch (expandState) {
                    case -1:
                        // The line count is known only after layout, so the decision waits for the
                        // next pre-draw of this text view.
                        contentTextView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                // Removing the listener first makes the check run once. Left
                                // attached, it would run on every pre-draw and keep rewriting the
                                // state.
                                contentTextView.getViewTreeObserver().removeOnPreDrawListener(this);
                                int lines = contentTextView.getLineCount();
                                // More than 6 lines folds the text to 6, shows 全文 and stores state
                                // 2. Six or fewer lines hides the toggle and stores state 1, so a
                                // 9-line post starts folded and a 4-line post has no toggle.
                                if (lines > 6) {
                                    contentTextView.setMaxLines(6);
                                    contentMoreTextView.setVisibility(View.VISIBLE);
                                    contentMoreTextView.setText("全文");
                                    expandStates.put((int) post.getId(), 2);
                                } else {
                                    contentMoreTextView.setVisibility(View.GONE);
                                    expandStates.put((int) post.getId(), 1);
                                }
                                // Returning true lets the current draw go ahead.
                                return true;
                            }
                        });
                        // Lifting the line limit before measuring makes getLineCount report the
                        // full text, not the folded height left over from a recycled row.
                        contentTextView.setMaxLines(Integer.MAX_VALUE);
                        break;
                    case 2:
                        contentTextView.setMaxLines(maxLines);
                        contentMoreTextView.setVisibility(View.VISIBLE);
                        contentMoreTextView.setText("全文");
                        break;
                    case 3:
                        contentTextView.setMaxLines(Integer.MAX_VALUE);
                        contentMoreTextView.setVisibility(View.VISIBLE);
                        contentMoreTextView.setText("收起");
                        break;
                    case 1:
                        contentMoreTextView.setVisibility(View.GONE);
                        break;
                }
                // The text is set after the switch but before the next draw, so a pending pre-draw
                // check measures this post's text.
                if (TextUtils.isEmpty(searchKeyword)) {
                    contentTextView.setText(spannableString);
                } else {
                    spannableString = highlightKeyword(spannableString, content, searchKeyword);
                    contentTextView.setText(spannableString);
                }
                // The toggle reads the stored state at tap time, not the value captured at bind,
                // so repeated taps alternate between 2 and 3. States -1 and 1 do nothing.
                contentMoreTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int expandState = expandStates.get((int) post.getId(), -1);
                        switch (expandState) {
                            case 2:
                                Analytics.getInstance().onEvent("clk_conern_item_expand");
                                String content = post.getContent();
                                // Only posts shorter than 2000 characters expand. A 2500-character
                                // post shows a toast and stays in state 2.
                                if (content.length() < 2000) {
                                    contentTextView.setMaxLines(Integer.MAX_VALUE);
                                    contentMoreTextView.setText("收起");
                                    expandStates.put((int) post.getId(), 3);
                                } else {
                                    Toast.makeText(context, "超过2000字，不能展开", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 3:
                                contentTextView.setMaxLines(6);
                                contentMoreTextView.setText("全文");
                                expandStates.put((int) post.getId(), 2);
                                break;
                        }
                    }
                });
                // Offers the same favorite and copy menu as mood posts, anchored to the normal
                // text view.
                contentTextView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        ActionMenu.PopupMenuBuilder b = ActionMenu.create(contentTextView);
                        b.setTouchPosition(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY()).setTag(post).setOnItemClickListener(new ActionMenu.PopupMenuItemListener() {
                            @Override
                            public void onItemClick(int index, ActionMenu.PopupMenuItem item, Object tag) {
                                switch (item.getId()) {
                                    case 1:
                                        forwardText((BaseActivity) context, (AldeRioPostInfo) tag);//收藏文字
                                        break;
                                    case 3:
                                        copyContent(context, (AldeRioPostInfo) tag);
                                        break;
                                }
                            }
                        });

                        b.addItem(new ActionMenu.PopupMenuItem(1, "收藏"));

                        b.addItem(new ActionMenu.PopupMenuItem(3, "复制"));
                        b.show();
                        return true;
                    }
                });
            } else {
                // Empty or null content hides both the text and its toggle.
                contentTextView.setVisibility(View.GONE);
                contentMoreTextView.setVisibility(View.GONE);
            }
        }
    }


    private void bindLayoutVisibility(boolean firstLoad, int position, LinearLayout line_longclick) {
        //仅第一条在 firstLoad 时显示长按提示
        if (position == 0) {
            line_longclick.setVisibility(firstLoad ? View.VISIBLE : View.GONE);
        } else {
            line_longclick.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the like and comment buttons, then fills the likes and comments area. The whole area
     * is hidden when the post has neither, and each list is shown only when it has data.
     */
    private void bindPraiseAndComments(final AldeRioPostInfo post,
                                       final int position,
                                       LinearLayout line_comment,
                                       PraiseLayoutView praiseListView,
                                       View lin_dig,
                                       CommentLayoutView commentList,
                                       ImageView heartImg,
                                       ImageView commentImg) {
        //点赞
        heartImg.setImageResource(getPraiseIcon(post));
        // A tap on the heart reports action 2. A long press goes through FeedLongClickListener,
        // which opens the special praise popup.
        heartImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postActionListener != null) {
                    postActionListener.onPostAction(2, position);
                }
            }
        });
        heartImg.setOnLongClickListener(new FeedLongClickListener(this,position));
        //评论
        commentImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment icon reports action 4 with the data position.
                if (postActionListener != null) {
                    postActionListener.onPostAction(4, position);
                }
            }
        });
        //评论列表
        boolean hasPraise = post.hasPraise(), hasComment = post.hasComment();
        // lin_dig shows only when both likes and comments exist. Likes without comments, for
        // example, show the like list and hide both lin_dig and the comment list.
        lin_dig.setVisibility(hasPraise && hasComment ? View.VISIBLE : View.GONE);
        if (hasPraise || hasComment) {
            if (hasPraise) {
                praiseListView.setOnItemClickListener(new PraiseLayoutView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int pos) {
                        post.getLikePersonList().get(pos).getName();
                        // Tapping a liker opens that person's page, unless the liker is the
                        // current user.
                        long accountId = post.getLikePersonList().get(pos).getAccountId();
                        if (accountId != BaseApplication.getInstance().getUserId()) {
                            ActivityNavigator.openPersonPage(context, accountId);
                        }
                    }
                });
                praiseListView.setDatas(post.getLikePersonList());
                praiseListView.setVisibility(View.VISIBLE);
            } else {
                praiseListView.setVisibility(View.GONE);
            }
            if (hasComment) {
                commentList.setOnItemClickListener(new CommentLayoutView.OnCommentClickListener() {
                    @Override
                    public void onCommentClick(View view, int pos) {
                        // pos indexes the post's comment list. A tap on the current user's own
                        // comment opens a menu with delete (4) and copy (3), and delete is
                        // reported as comment action 8.
                        final PostComment comment = post.getCommentList().get(pos);
                        if (BaseApplication.getInstance().getUserId() == comment.getMember().getAccountId()) {
                            ActionMenu.PopupMenuBuilder b = ActionMenu.create(view);
                            b.setTouchPosition(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY())
                                    .setTag(post).setOnItemClickListener(new ActionMenu.PopupMenuItemListener() {
                                @Override
                                public void onItemClick(int index, ActionMenu.PopupMenuItem item, Object tag) {
                                    switch (item.getId()) {
                                        case 3:
                                            if (StringUtils.isNotEmpty(comment.getContent())) {
                                                ClipboardUtil.copyToClipboard(context, comment.getContent());
                                            }
                                            break;
                                        case 4:
                                            if (commentActionListener != null) {
                                                commentActionListener.onCommentAction(8,
                                                        position, comment);
                                            }
                                            break;
                                    }
                                }
                            });
                            b.addItem(new ActionMenu.PopupMenuItem(4, "删除"));

                            b.addItem(new ActionMenu.PopupMenuItem(3, "复制"));
                            b.show();
                        } else {
                            if (commentActionListener != null) {
                                commentActionListener.onCommentAction(
                                        5, position, comment);
                            }
                        }
                    }
                });

                commentList.setOnItemLongClickListener(new CommentLayoutView.OnCommentLongClickListener() {
                    @Override
                    public void onCommentLongClick(View view, int pos) {
                        // A long press offers copy on any comment and adds delete only on the
                        // current user's own. Both items act on the captured comment, not on the
                        // menu tag.
                        final PostComment comment = post.getCommentList().get(pos);
                        ActionMenu.PopupMenuBuilder b = ActionMenu.create(view);
                        b.setTouchPosition(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY())
                                .setTag(post).setOnItemClickListener(new ActionMenu.PopupMenuItemListener() {
                            @Override
                            public void onItemClick(int index, ActionMenu.PopupMenuItem item, Object tag) {
                                switch (item.getId()) {
                                    case 3:
                                        if (StringUtils.isNotEmpty(comment.getContent())) {
                                            ClipboardUtil.copyToClipboard(context, comment.getContent());
                                        }
                                        break;
                                    case 4:
                                        if (commentActionListener != null) {
                                            commentActionListener.onCommentAction(8, position, comment);
                                        }
                                        break;
                                }
                            }
                        });
                        if (BaseApplication.getInstance().getUserId() == comment.getMember().getAccountId()) {
                            b.addItem(new ActionMenu.PopupMenuItem(4, "删除"));
                        }

                        b.addItem(new ActionMenu.PopupMenuItem(3, "复制"));
                        b.show();
                    }
                });
                commentList.setDatas(post.getCommentList());
                commentList.setVisibility(View.VISIBLE);
            } else {
                commentList.setVisibility(View.GONE);
            }
            // The container shows whenever at least one of the two lists has data.
            line_comment.setVisibility(View.VISIBLE);
        } else {
            line_comment.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the image grid only when the first media item has file type 1; any other first type
     * hides it and returns. bindVideo shows only for types 4 and 5 and bindAudio only for type 3,
     * so at most one of the three media sections is visible for a post.
     */
    public static void bindImages(final Context context, final AldeRioPostInfo post, final MultiImageView multiImageView) {
        if (context == null || post == null) {
            return;
        }
        if (post.getMediaList() != null && post.getMediaList().size() > 0) {
            if (post.getMediaList().get(0).getFileType() != 1) {
                if (multiImageView.getVisibility() == View.VISIBLE) {
                    multiImageView.setVisibility(View.GONE);
                }
                return;
            }

            multiImageView.setVisibility(View.VISIBLE);
            multiImageView.setList(post.getMediaList());
            // A tap opens the gallery over the full media list, starting at the tapped index.
            multiImageView.setOnItemClickListener(new MultiImageView.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    List<MediaResource> mediaElements = post.getMediaList();
                    ActivityNavigator.openGalleryDefault(context, mediaElements, position, TouchGalleryActivity.TYPE_RECORD);
                }
            });
            // A long press offers only favorite, which saves just the pressed image at the
            // position captured by this listener.
            multiImageView.setOnLongItemClickListener(new MultiImageView.ItemLongClickListener() {
                @Override
                public void onItemLongClick(View view, final int position) {
                    ActionMenu.PopupMenuBuilder b = ActionMenu.create(multiImageView);
                    b.setTouchPosition(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY()).setTag(post).setOnItemClickListener(new ActionMenu.PopupMenuItemListener() {
                        @Override
                        public void onItemClick(int index, ActionMenu.PopupMenuItem item, Object tag) {
                            switch (item.getId()) {
                                case 1:
                                    forwardImage((BaseActivity) context, (AldeRioPostInfo) tag, position);//收藏图片
                                    break;
                            }
                        }
                    });

                    b.addItem(new ActionMenu.PopupMenuItem(1, "收藏"));
                    b.show();
                }
            });

        } else {
            multiImageView.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the address and, on tap, opens a map at the post's latitude and longitude.
     */
    public static void bindLocation(final Context context, final AldeRioPostInfo post, TextView tvLocation) {
        if (context == null || post == null) {
            return;
        }
        // An empty address or the literal "火星" counts as no location and hides the view.
        if (tvLocation != null && StringUtils.isNotEmpty(post.getAddress()) && !post.getAddress().equals("火星")) {
            tvLocation.setText(post.getAddress());
            tvLocation.setVisibility(View.VISIBLE);
            tvLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.openMapView(context, post.getAddress(), post.getLat(), post.getLng());
                }
            });
        } else {
            tvLocation.setVisibility(View.GONE);
        }
    }

    /**
     * Saves non-empty post text as a favorite, passing type 1, the sender's account id, the text
     * and no media.
     */
    public static void forwardText(final BaseActivity context, AldeRioPostInfo post) {
        if (StringUtils.isNotEmpty(post.getContent())) {
            FavoriteManager.getInstance().collect(context, post.getSender().getAccountId(), 1, post.getContent(), null, null);
        }
    }

    /**
     * Does nothing when the content is empty.
     */
    public static void copyContent(Context context, AldeRioPostInfo post) {
        if (StringUtils.isNotEmpty(post.getContent())) {
            ClipboardUtil.copyToClipboard(context, post.getContent());
        }
    }

    /**
     * 收藏图片
     */
    public static void forwardImage(final BaseActivity context, AldeRioPostInfo post, int index) {
        // Returns without saving when there is no media or the index is past the end, so index 3
        // with three images is rejected.
        if (post.getMediaList() == null || post.getMediaList().size() <= 0 || index >= post.getMediaList().size()) {
            return;
        }
        List<MediaResource> tempList = new ArrayList<MediaResource>();
        // Only the chosen image is wrapped in a one-item list and saved with type 2.
        tempList.add(post.getMediaList().get(index));
        FavoriteManager.getInstance().collect(context, post.getSender().getAccountId(), 2, "", tempList, null);
    }

    /**
     * 收藏视频
     */
    public static void forwardMedia(BaseActivity context, AldeRioPostInfo post) {
        if (post.getMediaList() == null || post.getMediaList().size() <= 0) {
            return;
        }
        // Unlike forwardImage, this saves the whole media list, with type 4.
        FavoriteManager.getInstance().collect(context, post.getSender().getAccountId(), 4, "", post.getMediaList(), null);
    }

    /**
     * Shows the video block when the first media item has file type 4 or 5, filling in its
     * duration and thumbnail. Taps open a simple player, and long presses offer favorite for all
     * of the post's media.
     */
    public static void bindVideo(final Context context, final AldeRioPostInfo post, final View videoView) {
        if (context == null || post == null) {
            return;
        }


        if (post.getMediaList() == null || post.getMediaList().size() <= 0) {
            videoView.setVisibility(View.GONE);
            return;
        }
        final MediaResource mediaResource = post.getMediaList().get(0);
        if (mediaResource.getFileType() != 5 && mediaResource.getFileType() != 4) {
            if (videoView.getVisibility() == View.VISIBLE) {
                videoView.setVisibility(View.GONE);
            }
            return;
        }

        videoView.setVisibility(View.VISIBLE);

        // Both views are looked up inside the video block, so its layout must contain file_time
        // and iv_video.
        TextView tvVideoTime = (TextView) videoView.findViewById(R.id.file_time);
        ImageView ivVideo = (ImageView) videoView.findViewById(R.id.iv_video);


        tvVideoTime.setVisibility(View.GONE);
        long mediaLength = mediaResource.getFileTime();
        String voiceTime = null;
        if (mediaLength <= 0) {
            tvVideoTime.setVisibility(View.GONE);
        } else {
            // The file time is treated as seconds: 125 gives min 2 and sec 5, each passed through
            // DateUtil.padTwoDigits and joined with a colon.
            int totalSeconds = (int) mediaLength;
            int min = totalSeconds / 60;
            int sec = totalSeconds % 60;
            voiceTime = DateUtil.padTwoDigits(min) + ":" + DateUtil.padTwoDigits(sec);
            tvVideoTime.setText(voiceTime);
        }
        //设置视频缩略图
        String videoImageUrl = UrlUtil.getFullUrl(
                mediaResource.getFileImagePath(),
                ServerUrls.domainUrl);
        ImageLoader2.getInstance().loadImage(context, ivVideo, videoImageUrl);

        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().onEvent("clk_concern_item_video");
                // Playback is restricted only when all four hold: the post has a price, seeMp4 is
                // positive, it is not bought, and it was not sent by the current user.
                boolean isMustBuy = post.getPrice() > 0 && post.getSeeMp4() > 0 && !post.isBuyFlag()
                        && post.getSender().getAccountId() != BaseApplication.getInstance().getUserId();
                if (isMustBuy) {//需要购买观看视频
                    //试播
                    String videoTrailer = UrlUtil.getFullUrl(mediaResource.getFilePath(), ServerUrls.domainUrl);
                    // Restricted viewers are sent to the first media item's file.
                    ActivityNavigator.openMediaPlayerSimple(context,
                            UrlUtil.getFullUrl(videoTrailer, ServerUrls.domainUrl),
                            UrlUtil.getFullUrl(
                                    mediaResource.getFileImagePath(),
                                    ServerUrls.domainUrl),
                            post.getTitle());
                } else {//不需要购买就能看
                    // Otherwise, with two or more media items the second item's path is played,
                    // else the first item's. The thumbnail always comes from the first item.
                    String videoPath = post.getMediaList().size() > 1 ? UrlUtil.getFullUrl(post.getMediaList().get(1).getFilePath(), ServerUrls.domainUrl) : UrlUtil.getFullUrl(mediaResource.getFilePath(), ServerUrls.domainUrl);
                    ActivityNavigator.openMediaPlayerSimple(context,
                            UrlUtil.getFullUrl(videoPath, ServerUrls.domainUrl),
                            UrlUtil.getFullUrl(
                                    mediaResource.getFileImagePath(),
                                    ServerUrls.domainUrl),
                            post.getTitle());
                }
            }
        });

        videoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The long-press menu has only favorite, which saves every media item of the post
                // through forwardMedia.
                ActionMenu.PopupMenuBuilder b = ActionMenu.create(videoView);
                b.setTouchPosition(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY()).setTag(post).setOnItemClickListener(new ActionMenu.PopupMenuItemListener() {
                    @Override
                    public void onItemClick(int index, ActionMenu.PopupMenuItem item, Object tag) {
                        switch (item.getId()) {
                            case 1:
                                forwardMedia((BaseActivity) context, (AldeRioPostInfo) tag);//收藏视频
                                break;
                        }
                    }
                });

                b.addItem(new ActionMenu.PopupMenuItem(1, "收藏"));
                b.show();
                return true;
            }
        });
    }

    /**
     * Shows the audio block only when the first media item has file type 3, and sets its
     * total-time label.
     */
    public static void bindAudio(final Context context, final AldeRioPostInfo post, View audioView) {
        if (context == null || post == null) {
            return;
        }

        if (post.getMediaList() != null && post.getMediaList().size() > 0) {
            final MediaResource mediaResource = post.getMediaList().get(0);
            if (mediaResource.getFileType() != 3) {
                if (audioView.getVisibility() == View.VISIBLE) {
                    audioView.setVisibility(View.GONE);
                }
                return;
            }
            audioView.setVisibility(View.VISIBLE);

            SeekBar seekBar = (SeekBar) audioView.findViewById(R.id.progress);

            long audioLength = mediaResource.getFileTime();
            final TextView mTvBottom = (TextView) audioView.findViewById(R.id.total);

            // The cast applies to audioLength before the multiply, so a 90-second file is passed
            // to CommonUtil.stringForTime as 90000.
            mTvBottom.setText(CommonUtil.stringForTime((int) audioLength * 1000));
        } else {
            audioView.setVisibility(View.GONE);
        }
    }

    /**
     * 关键字高亮处理
     */
    private SpannableString highlightKeyword(SpannableString spannableString, String contentText, String searchKeyword) {
        // Content and keyword are lowercased so that matching ignores letter case. Each match gets
        // a red foreground span on the given spannable.
        if (!TextUtils.isEmpty(contentText) && !TextUtils.isEmpty(searchKeyword)) {
            try {
                String text = contentText.toLowerCase();
                String key = searchKeyword.toLowerCase();
                // The keyword is compiled as a regular expression, so characters such as "." or
                // "*" keep their regex meaning. A syntax error is caught, and the spannable comes
                // back with whatever spans were already set.
                Pattern pattern = Pattern.compile(key);
                Matcher matcher = pattern.matcher(text);
                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps the color from spreading to text inserted at
                    // either edge of the match.
                    spannableString.setSpan(
                            new ForegroundColorSpan(ColorUtil.getColor(context, R.color.red)),
                            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return spannableString;
        } else {
            // Empty content or an empty keyword returns an empty string. bindContent calls here
            // only when both are non-empty.
            return new SpannableString("");
        }

    }

    /**
     * item 操作回调
     */
    public interface OnItemActionListener {
        /**
         * Called from PopupItemClickListener with action 3, the row's data position and the
         * selected popup index plus 2, so index 0 arrives as 2.
         */
        void onItemAction(int action, int position, int childAction);
    }

    /**
     * 评论项ActionListener
     */
    public interface OnCommentActionListener {
        /**
         * Called with action 5 for a tap on another user's comment and action 8 for deleting one's
         * own, along with the data position and the comment.
         */
        void onCommentAction(int action, int position, PostComment comment);
    }

}
