/*
 * Shows the detail page of one post (an Rmsg) and lets the user comment on it, quote a comment and
 * like it. The post is fetched by rmsgCommentId and rendered as a two-row list: a header row that
 * draws the post, and a bottom row holding a ViewPager of forward, comment and like tabs, or a
 * single page for types 2 and 4. The rmsg field is the shared state: it is seeded from the intent,
 * replaced on every successful fetch, and read at call time by the header, tabs, like toggle,
 * share menu and follow button. Event-bus intents trigger refreshes: EVENT_UPDATE_PAGE re-fetches
 * the post one second later and refreshes the tab counts.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import compat.ColorUtil;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.parentRecyclerFramework.ParentRecyclerMultiTypeAdapterUseCanRefresh;
import com.calnonia.core.widget.parentRecyclerFramework.ParentRecyclerViewHolder;
import com.calnonia.core.widget.parentRecyclerFramework.ParentRecyclerViewUseCanRefresh;
import com.calnonia.core.widget.view.FeedPraiseHelper;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.CommonRmsgAdapter;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.model.RmsgComment;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.AbsCategoryView;
import com.calnonia.ismpbc.view.CusBottomImBarView;
import com.calnonia.ismpbc.view.CusFollowStateButton;
import com.calnonia.ismpbc.view.CusRmsgCategoryPraiseView;
import com.calnonia.ismpbc.view.CusRmsgDescCommentAndParticipationView;
import com.calnonia.ismpbc.view.CusRmsgDescCommentChainView;
import com.calnonia.ismpbc.view.CusRmsgDescForwardView;
import com.calnonia.ismpbc.view.TopbarForDetail;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.SensitiveWordChecker;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;

import com.calnonia.util.DensityUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import com.calnonia.util.ToastHelper;

/**
 * Nearly every method reads the rmsg field when it runs, not when it was set up, so replacing rmsg
 * after a fetch changes what later clicks, tab counts and newly created pages act on.
 */
public class RmsgDescriptionAct extends BaseActivity {
    private TopbarForDetail topBar;//顶部栏
    private CusFollowStateButton followButton;//关注按钮
    private CusBottomImBarView bottomBar;
    /**
     * Starts as the serialized post passed in the intent and is replaced by a new Rmsg on each
     * successful detail fetch; refreshRmsgView may further swap it for its target post.
     */
    private Rmsg rmsg;
    private TextView relationLabel;
    /**
     * Used as the post id for the detail fetch, like, unlike and add-comment calls, and as the key
     * suffix when the comment draft is saved.
     */
    private long rmsgCommentId;//动态评论ID，用于获取动态详情
    private long currentHomeId;
    private CanRefreshLayout refreshLayout;//可刷新view
    private ParentRecyclerViewUseCanRefresh contentView;//RecyclerView
    private DescriptionAdapter adapter;//适配器
    /**
     * Read only by getCurrentPage for posts of type 2 or 4; other types always open on page 1.
     */
    private int defaultPagePosition = 0;
    /**
     * Always holds the same post twice while the page is shown: index 0 becomes the header row and
     * index 1 the bottom pager row, as getViewType decides by position.
     */
    private ArrayList<Rmsg> rmsgList = new ArrayList<>();

    @Override
    protected int getLayoutId2() {
        return R.layout.act_rmsg_description;
    }

    @Override
    public void afterContentSet() {
        // Paired with the unregister in onActivityDestroyed so onEventMainThread stops receiving
        // intents once the activity is gone.
        eventBus.register(this);
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the unsent comment under "comment_draft_1" plus rmsgCommentId; refreshRmsgView
        // restores it under rmsg.getId(), so the draft comes back only when those two ids match.
        if (commentInput != null)
            WidgetUtil.saveText(self, "comment_draft_1", rmsgCommentId + "", commentInput.getText().toString());
    }

    @Override
    protected void bindViews(View root) {
        // Views are found before the first load because refreshRmsgView writes to topBar,
        // bottomBar, likeImage and commentInput; initEditViews also reads rmsg.getCommentSign(),
        // so rmsg must already be non-null from the intent here.
        initContentViews(root);
        hideLoading();
        //获取网络数据
        loadRmsgDetail(rmsgCommentId);
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        // Missing long or int keys read as 0; a missing serialized post leaves rmsg null.
        rmsgCommentId = bundle.getLong("rmsgCommentId");
        currentHomeId = bundle.getLong("BUNDLE_CURRENT_HOME_ID");
        rmsg = (Rmsg) bundle.getSerializable("BUNDLE_RMSG_OBJECT_WHEN_NOT_LOGIN");
        defaultPagePosition = bundle.getInt("BUNDLE_DEFAULT_PAGE_POSITION", 0);
    }

    // 初始化下方输入框布局
    private View editPanel; // 最底部输入框外层View

    private LinearLayout likeLayout;// 点赞图标的父View
    private ImageView likeImage;// 点赞图标
    private RmsgComment quotedComment; // 正在引用的动态评论
    private ImageView quoteDeleteIcon;// 看消息布局上边引用部分的删除按钮
    private TextView quoteText;// 引用动态评论的评论内容
    private View quoteLayout;// 评论布局上边引用部分的布局
    private EditText commentInput; // 输入框
    /**
     * Wires the bottom comment panel: the quote strip, the like button and the send action on the
     * text field.
     */
    private void initEditViews() {

        editPanel = findViewById(R.id.edit_panel);// 最底部输入框外层View
        // The panel starts hidden, but setQuoteHeight still resizes it whenever quote mode
        // changes.
        editPanel.setVisibility(View.GONE);//隐藏输入框

        bottomBar = findViewById(R.id.cus_bottom_bar);

        //关系label图标
        relationLabel = findViewById(R.id.relation_label);
        relationLabel.setVisibility(View.GONE);

        quoteLayout = findViewById(R.id.rl_quote);// 评论布局上边引用部分的布局
        quoteLayout.setVisibility(View.GONE);//隐藏引用布局

        quoteText = findViewById(R.id.tv_quote);// 引用动态评论的评论内容

        quoteDeleteIcon = findViewById(R.id.iv_del);// 看消息布局上边引用部分的删除按钮
        quoteDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text, hiding the strip and resetting the hint undo everything
                // setQuoteMode(true, ...) showed; setQuoteMode(false, null) also drops
                // quotedComment so the next send is a plain comment.
                quoteText.setText("");
                quoteLayout.setVisibility(View.GONE);
                setQuoteMode(false, null);
                commentInput.setHint("请输入你的评论");
            }
        }); // 删除引用部分

        commentInput = findViewById(R.id.et_attitude); // 输入框
        likeLayout = (LinearLayout) findViewById(R.id.ll_likeit);
        likeImage = (ImageView) findViewById(R.id.likeit);
        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read at tap time and only flips when the server call succeeds, so a
                // second tap before the reply arrives sends the same like or unlike request again.
                if (!rmsg.isLikeFlag()) {
                    likeRmsg();
                } else {
                    unlikeRmsg();
                }

            }
        });

        // A commentSign of 1 disables the field; this is decided once, from the post available at
        // init, and is not re-checked after a fetch.
        if (rmsg.getCommentSign() == 1) {
            commentInput.setHint("禁止评论");
            commentInput.setEnabled(false);
        } else {
            commentInput.setEnabled(true);
            commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEND) {// 点击软键盘的发送按钮
                        final String comment = v.getText().toString();
                        // Blank input shows a prompt and sends nothing.
                        if (StringUtil.isBlank(comment)) {
                            ToastUtil.show("请输入你的评论！");
                            return false;
                        }
                        // 0 means no quoted comment; otherwise the id of the comment chosen
                        // through quote mode.
                        long quoteCommentId = 0;
                        if (quotedComment != null) {
                            quoteCommentId = quotedComment.getId();
                        }
                        long userId = 0;
                        // Only group posts (homeId above 0) pass the sender's id; for any other
                        // post 0 is sent.
                        if (rmsg.getHomeId() > 0) {
                            userId = rmsg.getSender().getId();
                        }
                        // sensitiveFlag is 0 until a sensitive-word failure has been handled, then
                        // stays 1 for every later send from this screen.
                        AldeRioApi.addRmsgComment(userId, rmsgCommentId, quoteCommentId, comment, "", "", "", currentHomeId, sensitiveFlag, 0, 0, new RoomApi.JsonCallback() {
                            @Override
                            public void onFailureDetail(Object uniqueMark, String error, String response) {
                                // indexOf returns -1 when absent, and a match at index 0 also
                                // fails this test, so the marker must appear after the first
                                // character to take the sensitive-word path.
                                if (response.indexOf("sensitiveList") > 0) {
                                    if (SensitiveWordChecker.handleSensitiveWords(self, response)) {
                                        // Setting the flag only when the handler returns true lets
                                        // the next send go out with flag 1.
                                        sensitiveFlag = 1;
                                    }
                                } else {
                                    showError(error);
                                }
                            }

                            @Override
                            public void onSuccess(Object uniqueMark, JSONObject response) {
                                //执行成功刷新数据
                                EventBus.getDefault().post(new Intent("EVENT_UPDATE_PAGE"));
                                // optInt yields 0 when the field is missing, so no points popup
                                // appears then.
                                int score = response.optInt("addActiveScore");
                                if (score > 0) {
                                    WidgetUtil.showFloatIntegralView(self, score);
                                }
                                setQuoteMode(false, null);//回复成功后修改状态为普通评论模式。
                                // The input is cleared only on success, so a failed send keeps the text.
                                commentInput.setText("");
                            }

                            @Override
                            public void onFailure(Object uniqueMark, String error) {
                                showError(error);
                            }
                        });
                    }
                    // Returning false for every action, including a handled send, leaves the
                    // editor's default handling of the key in place.
                    return false;
                }
            });
        }
    }

    //初始化内容页面
    private void initContentViews(View root) {
        contentView = findViewById(R.id.can_content_view);//初始化RecyclerView
        // initView is called before any adapter is set; refreshRmsgView attaches the adapter
        // later.
        contentView.initView();

        //顶部栏
        topBar = root.findViewById(R.id.topbar);
        topBar.setmListener(new TopbarForDetail.TopbarClickListener() {
            @Override
            public void onClick(View v) {
                // The menu gets whatever post rmsg holds at tap time, so after a fetch it shares
                // the fetched post.
                WidgetUtil.showRmsgShareMenu(self, rmsg, 6);
            }
        });

        //刷新view
        refreshLayout = findViewById(R.id.can_refresh);
        // Pull-to-refresh and auto load-more are both off; refreshes come only from fetches and
        // events.
        refreshLayout.setAutoLoadMoreEnabled(false);
        refreshLayout.setRefreshEnabled(false);
        refreshLayout.setStyle(0, 0);

        //关注按钮
        followButton = findViewById(R.id.follow_btn);

        // Running initEditViews here makes the edit views exist before loadRmsgDetail first calls
        // refreshRmsgView.
        initEditViews();
    }

    //获取动态网络数据
    private void loadRmsgDetail(long rmsgId) {
        // Clearing and then rendering immediately shows the intent's post before the network
        // reply, keeping rmsgList at two entries.
        rmsgList.clear();
        refreshRmsgView();
        AldeRioApi.getRmsgDetail(rmsgId, new RoomApi.JsonCallback() {
            @Override
            public void onFailureDetail(Object uniqueMark, String error, String response) {//请求失败
                ToastHelper.showToast(error);
                stopLoading();
                // The toast comes first, then a negative response code closes the screen; a code
                // of 0 or more keeps it open.
                int code = JsonUtil.getValue(response, "code", Integer.class);
                if (code < 0) {
                    finish();
                }
            }

            @Override
            public void onSuccess(Object uniqueMark, JSONObject content) {//请求成功
                // Clearing again before refreshRmsgView keeps the list at two entries instead of
                // four.
                rmsgList.clear();
                rmsg = new Rmsg(content);
                // setupRmsgOptions and updateRelationLabel run before refreshRmsgView may swap
                // rmsg for its target, so they see the fetched post while the list shows the
                // target.
                setupRmsgOptions();
                updateRelationLabel();
                refreshRmsgView();
            }

            @Override
            public void onFailure(Object uniqueMark, String error) {
            }
        });
    }

    /**
     * Passed to addRmsgComment and to bottomBar.bindRmsg; see the send handler for when it becomes
     * 1.
     */
    private int sensitiveFlag = 0;

    /**
     * 刷新底部各页视图
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            //刷新BottomPagerHolder中pageViews（ArrayList<CusCanRefreshLayout>）的各页视图
            if (adapter.getCurrentPageView() instanceof AbsCategoryView) {
                for (int k = 0; k < adapter.bottomHolder.pageViews.size(); k++) {
                    AbsCategoryView view = (AbsCategoryView) adapter.bottomHolder.pageViews.get(k);
                    view.initViews();
                }
            }
        }
    };

    /**
     * 刷新布局即刷新{@link #rmsgList}数组，并刷新适配器。
     */
    private void refreshRmsgView() {
        // Posts with templateId 100 or more that carry a target are replaced by the target: a post
        // with templateId 105 and a target is shown as that target, and only one level is
        // unwrapped per call.
        final Rmsg tempRmsg;
        if (rmsg.getTemplateId() >= 100 && rmsg.getTargetRmsg() != null) {//有目标动态时使用目标动态。
            tempRmsg = rmsg.getTargetRmsg();
            rmsg = tempRmsg;
        }
        //添加两次动态本身，分别用于头部和底部视图。
        rmsgList.add(rmsg);
        rmsgList.add(rmsg);

        // The adapter is created once and keeps a reference to rmsgList, so later calls only need
        // a notify.
        if (adapter == null) {
            adapter = new DescriptionAdapter(rmsgList);
            contentView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        topBar.setData(rmsg);
        // Rebinds the bottom bar to the current post, ids and sensitive flag on every refresh.
        bottomBar.bindRmsg(rmsg, currentHomeId, rmsgCommentId, sensitiveFlag);

        //点赞图片更新状态
        if (rmsg.isLikeFlag()) {
            likeImage.setImageResource(FeedPraiseHelper.getPraiseIconRes(1));
            bottomBar.showLikedIcon();
        } else {
            likeImage.setImageResource(R.drawable.icon_active_praise_normal);
            bottomBar.showUnlikedIcon();
        }

        stopLoading();
        // Restores the draft keyed by the displayed post's id, after the post has been resolved.
        WidgetUtil.restoreEditText("comment_draft_1", rmsg.getId() + "", commentInput);

    }

    //配置关注按钮
    private void setupRmsgOptions() {
        // Same render settings as the header binding, minus the bottom tip and stats bar options.
        CommonRmsgAdapter.RenderConfig renderConfig = new CommonRmsgAdapter.RenderConfig();
        renderConfig.setContext(RmsgDescriptionAct.this);
        renderConfig.setDisplayMode(CommonRmsgAdapter.Mode.FUNCTION_DESC_PAGE);
        renderConfig.setForcePlain(true);
        renderConfig.setShowAvatarFrame(false);

        // Type 4 posts, which getVisibilityText treats as subscription posts, get no follow-button
        // binding.
        if (rmsg.getType() != 4) {
            CommonRmsgAdapter.bindFollowSender(followButton, rmsg, renderConfig);//绑定发件人，含关注按钮
        }
    }

    /**
     * Checks run in a fixed order and the first match wins: the 9999 channel, then type 4, then
     * group posts, then own posts, then the sender's depth.
     */
    private String getVisibilityText(final Rmsg rmsg, final CloudContact sender) {
        // Channel 9999 wins over every other rule, even for a type 4 or group post.
        if (rmsg.getChannelId() == 9999L) {
            return "你的所有人脉可见";
        }

        if (rmsg.getType() == 4) {//订阅号
            return "你的1度好友和群友可见";
        }

        if (rmsg.getHomeId() > 0) {//群动态
            return "你的群友可见";
        }
        // Only when the current user sent the post and the quoted comment's sender is someone
        // else; a null sender skips to the next check.
        if (rmsg.getSender().getId() == GroupApplication.getInstance().getAccountId() && sender != null && sender.getId() != GroupApplication.getInstance().getAccountId()) {//自己发的动态，引用了他人的评论
            // A quoted sender at depth 1 gives the common-friends text, otherwise the text names
            // that sender's 1st-degree friends.
            if (sender.getMinDepth(1) == 1) {
                return String.format("你与%s的共同好友可见", sender.getName());
            }

            return String.format("%s的1度好友可见", sender.getName());
        }

        if (rmsg.getSender().getId() == GroupApplication.getInstance().getAccountId()) {
            return "你的所有人脉可见";
        }

        // 帖子原发是 共同好友可见，就按照 共同好友来
        if (rmsg.getSender().getMinDepth(1) == 1) {
            return String.format("你与%s的共同好友可见", rmsg.getSender().getName());
        }
        return "你的1度好友可见";
    }

    /**
     * 更新关系Label
     */
    private void updateRelationLabel() {
        // The quoted comment's sender, if any, is passed in so the label can describe who sees a
        // reply.
        String tipText = getVisibilityText(rmsg, quotedComment == null ? null : quotedComment.getSender());
        // The same text goes to the inline label and the bottom bar, and the label is made visible
        // even though initEditViews hid it.
        relationLabel.setVisibility(View.VISIBLE);
        relationLabel.setText(tipText);
        bottomBar.setTipText(tipText);
    }

    /**
     * 设置评论模式，当要引用/回复别人的评论时，相关的提示等属性的模式
     *
     * @param enable  是否开启评论模式
     * @param comment 回复/引用的对方的评论
     */
    private void setQuoteMode(boolean enable, final RmsgComment comment) {
        // Set before the label update below so getVisibilityText sees the new quoted comment.
        quotedComment = comment;
        if (enable) {//设置评论模式，layout高度变大。
            updateRelationLabel();
            // Quote mode grows the edit panel to 80dp to fit the quote strip; leaving it shrinks
            // the panel back to 55dp without updating the label.
            setQuoteHeight(DensityUtil.dip2px(self, 80));
            quoteLayout.setVisibility(View.VISIBLE);
            if (comment != null) {
                // Empty content still shows "name: ", so the strip always names the quoted sender.
                final String content = (TextUtils.isEmpty(comment.getContent()) ? "" : comment.getContent());
                quoteText.setText(comment.getSender().getName() + ": " + content);
            } else {
                quoteText.setText("");
            }
        } else {
            setQuoteHeight(DensityUtil.dip2px(self, 55));
            quoteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新Layout，目前只有在增加了回复layout的时候用到(也就是评论模式开关的时候)
     *
     * @param height 要设置的高度
     */
    private void setQuoteHeight(int height) {
        // The new params are applied only when the height changes, which avoids an extra layout
        // pass when the mode is set twice.
        ViewGroup.LayoutParams layoutParams = editPanel.getLayoutParams();
        if (layoutParams.height != height) {
            layoutParams.height = height;
            editPanel.setLayoutParams(layoutParams);
        }
    }

    //点赞动态
    protected void likeRmsg() {
        // Nothing changes locally until the server accepts; on failure only the error toast shows.
        AldeRioApi.likeRmsg(rmsgCommentId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object uniqueMark, String error) {
                ToastHelper.showToast(error);
            }

            @Override
            public void onSuccess(Object uniqueMark, JSONObject response) {
                likeImage.setImageResource(FeedPraiseHelper.getPraiseIconRes(1));

                bottomBar.showLikedIcon();
                // The flag flips only here, so the next tap on the like button sends unlike.
                rmsg.setLikeFlag(true);

                // Posting this event makes this activity re-fetch the post and its counts one
                // second later.
                EventBus.getDefault().post(new Intent("EVENT_UPDATE_PAGE"));
                int score = response.optInt("addActiveScore");
                if (score > 0) {
                    WidgetUtil.showFloatIntegralView(self, score);
                }
            }
        });
    }

    //取消点赞动态
    protected void unlikeRmsg() {

        // Mirrors likeRmsg, but awards no points popup.
        AldeRioApi.unlikeRmsg(rmsgCommentId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object uniqueMark, String error) {
                ToastHelper.showToast(error);
            }

            @Override
            public void onSuccess(Object uniqueMark, JSONObject response) {
                likeImage.setImageResource(R.drawable.icon_active_praise_normal);
                bottomBar.showUnlikedIcon();
                rmsg.setLikeFlag(false);

                EventBus.getDefault().post(new Intent("EVENT_UPDATE_PAGE"));
            }
        });

    }

    /**
     * Two-row adapter over rmsgList: one header row and one bottom pager row.
     */
    public class DescriptionAdapter extends ParentRecyclerMultiTypeAdapterUseCanRefresh<Rmsg> {
        private ArrayList<Rmsg> rmsgs;
        protected BottomPagerHolder bottomHolder;

        public DescriptionAdapter(ArrayList<Rmsg> data) {
            super(data);

            // Keeps the same list instance as rmsgList, so the activity's clear and add calls
            // change what this adapter sees.
            rmsgs = data;
        }

        /**
         * 得到底部加载布局
         *
         * @return 底部加载布局
         */
        @Override
        protected ParentRecyclerViewHolder createBottomHolder(ViewGroup parent) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_rmsg_description_bottom_pager, parent, false);
            // Stored so the activity's refresh runnable and event handler can reach the pages and
            // count texts.
            bottomHolder = new BottomPagerHolder(root);
            return bottomHolder;
        }

        /**
         * 加载最顶部的动态详情
         */
        @Override
        protected BaseViewHolder createHeaderHolder(ViewGroup parent) {

            // The layout follows the first list entry, so the list must be non-empty when the
            // header is created.
            final Rmsg contactRmsg = rmsgs.get(0);
            // Item types 1150 and 1151 are checked before templateId; templateId 2 reuses the
            // share-url layout and 4 reuses the picture-and-text layout, and anything unmatched
            // gets the unknown-item layout.
            if (contactRmsg.getItemType() == 1150) {
                return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.head_rmsg_share_account, parent, false));
            } else if (contactRmsg.getItemType() == 1151) {
                return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.head_rmsg_share_url, parent, false));
            } else if (contactRmsg.getTemplateId() == 1) {//图文类型
                return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.head_rmsg_pic_and_text, parent, false));
            } else if (contactRmsg.getTemplateId() == 2) {
                return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.head_rmsg_share_url, parent, false));
            } else if (contactRmsg.getTemplateId() == 3) {//投票类型
                return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.head_rmsg_vote, parent, false));
            } else if (contactRmsg.getTemplateId() == 105) {
                return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.head_rmsg_official_call, parent, false));
            } else if (contactRmsg.getTemplateId() == 4) {
                return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.head_rmsg_pic_and_text, parent, false));
            }
            return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rmsg_list_unknown, parent, false));
        }

        //刷新底部
        @Override
        protected void notifyBottomAdapters(ParentRecyclerViewHolder holder, int position, Rmsg item) {
            // Exceptions are swallowed, so if the bottom holder or a page adapter is not there yet
            // nothing is refreshed and no error is raised.
            try {
                for (int k = 0; k < bottomHolder.pageViews.size(); k++) {
                    RecyclerView.Adapter adapter1 = bottomHolder.pageViews.get(k).getAdapter();
                    adapter1.notifyDataSetChanged();
                }
            } catch (Exception e) {
            }

        }

        @Override
        protected ViewType getViewType(Rmsg item, int position) {
            // Position alone decides the row type, which is why the post is stored twice.
            if (position == 0) {
                return ViewType.HEADER;
            } else {
                return ViewType.BOTTOM_VIEW_PAGER;
            }
        }

        //加载顶部动态详情
        @Override
        protected void bindHeader(BaseViewHolder holder, int position, Rmsg item) {
            try {
                // Extends the follow-button config with the stats bar shown and the bottom tip
                // hidden; any exception is printed and the header stays unbound.
                CommonRmsgAdapter.RenderConfig renderConfig = new CommonRmsgAdapter.RenderConfig();
                renderConfig.setContext(RmsgDescriptionAct.this);
                renderConfig.setDisplayMode(CommonRmsgAdapter.Mode.FUNCTION_DESC_PAGE);
                renderConfig.setForcePlain(true);
                renderConfig.setShowAvatarFrame(false);
                renderConfig.setShowBottomTip(false);
                renderConfig.setShowStatsBar(true);
                CommonRmsgAdapter.bindRmsg(holder, item, renderConfig);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    //底部三个标签页
    public class BottomPagerHolder extends ParentRecyclerViewHolder implements View.OnClickListener {
        /**
         * Tab texts for forward, comment and like, matched to pages 0, 1 and 2 in onClick and
         * updateTabStyle.
         */
        private TextView forwardText, commentText, praiseText;//转发 评论 赞
        private View subjectView;//分割线，类型为2、4时隐藏
        private ViewPager viewPager;

        /**
         * Grows each time createPage is called, in call order; the refresh runnable and
         * notifyBottomAdapters walk this list.
         */
        protected ArrayList<CusCanRefreshLayout> pageViews = new ArrayList<>();//pageView即content显示的内容

        //底部标签点击事件
        @Override
        public void onClick(View v) {
            // Each tab scrolls the pager to its fixed index with animation.
            if (v == forwardText) {
                viewPager.setCurrentItem(0, true);
            }
            if (v == commentText) {
                viewPager.setCurrentItem(1, true);
            }
            if (v == praiseText) {
                viewPager.setCurrentItem(2, true);
            }
        }

        public BottomPagerHolder(View itemView) {
            super(itemView);

        }

        //初始化底部标签
        @Override
        protected void initHolderViews(View itemView) {

            forwardText =  itemView.findViewById(R.id.forward);
            commentText =  itemView.findViewById(R.id.comment);
            praiseText =  itemView.findViewById(R.id.praise);

            subjectView =  itemView.findViewById(R.id.subject);
            // Types 2 and 4 hide the subject view; every other type shows it.
            if (rmsg.getType() == 2 || rmsg.getType() == 4) {
                subjectView.setVisibility(View.GONE);
            } else {
                subjectView.setVisibility(View.VISIBLE);
            }

            //更新Tab标签点击数字
            updateCountTexts();
            // The forward tab is styled as selected when the holder is set up.
            updateTabStyle(0);
            forwardText.setOnClickListener(this);
            commentText.setOnClickListener(this);
            praiseText.setOnClickListener(this);

        }

        //创建各标签页内容
        @Override
        protected CusCanRefreshLayout createPage(int position) {

            // Types 2 and 4 get a single combined comment-and-participation page, told its source
            // as "organization" or "subscribe_account"; other types get forward, comment chain and
            // like pages for positions 0, 1 and 2.
            if (rmsg.getType() == 2) {
                CusRmsgDescCommentAndParticipationView contentView0 = new CusRmsgDescCommentAndParticipationView(self, rmsg, "organization", currentHomeId);
                pageViews.add(contentView0);
                contentView0.setupView();
                return contentView0;
            } else if (rmsg.getType() == 4) {
                CusRmsgDescCommentAndParticipationView contentView0 = new CusRmsgDescCommentAndParticipationView(self, rmsg, "subscribe_account", currentHomeId);
                pageViews.add(contentView0);
                contentView0.setupView();
                return contentView0;
            } else {
                if (position == 0) {
                    CusRmsgDescForwardView contentView0 = new CusRmsgDescForwardView(self, rmsg, currentHomeId);
                    pageViews.add(contentView0);
                    contentView0.setupView();
                    return contentView0;
                } else if (position == 1) {
                    CusRmsgDescCommentChainView contentView0 = new CusRmsgDescCommentChainView(self, rmsg, currentHomeId);
                    pageViews.add(contentView0);
                    contentView0.setupView();
                    return contentView0;
                } else {
                    CusRmsgCategoryPraiseView contentView0 = new CusRmsgCategoryPraiseView(self, rmsg);
                    pageViews.add(contentView0);
                    contentView0.setupView();
                    return contentView0;
                }
            }
        }

        @Override
        public int getCurrentPage() {
            if (rmsg.getType() == 2 || rmsg.getType() == 4) {
                // With defaultPagePosition 2 and one page created, min(2, 0) picks page 0; before
                // any page exists the result is -1.
                return Math.min(defaultPagePosition, pageViews.size() - 1);
            }
            return 1;
        }

        @Override
        protected int getPageCount() {
            // Must match the pages createPage can build: 1 for types 2 and 4, 3 otherwise.
            if (rmsg.getType() == 2 || rmsg.getType() == 4) {
                return 1;
            }
            return 3;
        }

        @Override
        protected ViewPager getViewPager() {
            // Looked up once from the item view and cached for later calls.
            if (viewPager == null) {
                viewPager =  itemView.findViewById(R.id.viewPager);
            }
            return viewPager;
        }

        //切换标签样式
        @Override
        protected void updateTabStyle(int position) {
            // All three tabs are reset to grey and normal weight first, then only the selected one
            // is made dark and bold; a position outside 0 to 2 leaves all grey.
            forwardText.setTextColor(ColorUtil.getColor(self, R.color.public_txt_color_888888));
            commentText.setTextColor(ColorUtil.getColor(self, R.color.public_txt_color_888888));
            praiseText.setTextColor(ColorUtil.getColor(self, R.color.public_txt_color_888888));


            forwardText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            commentText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            praiseText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

            if (position == 0) {
                forwardText.setTextColor(ColorUtil.getColor(self, R.color.blackzi));
                forwardText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

            } else if (position == 1) {
                commentText.setTextColor(ColorUtil.getColor(self, R.color.blackzi));
                commentText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

            } else if (position == 2) {
                praiseText.setTextColor(ColorUtil.getColor(self, R.color.blackzi));
                praiseText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            }
        }

        //更新标签数字
        protected void updateCountTexts() {
            // For someone else's post with 5 first-level comments of which 3 are readable, the tab
            // reads "评论(3/5)"; the post's own sender, matched by getAid, sees just "评论(5)", and
            // channel 9999 uses the answer label.
            if (rmsg.getFirstCommentCount() > 0) {
                if (rmsg.getChannelId() == 9999L) {
                    commentText.setText(String.format("回答(%d)", rmsg.getFirstCommentCount()));
                } else if (rmsg.getSender().getAid() == GroupApplication.getInstance().getAccountId()) {
                    commentText.setText(String.format("评论(%d)", rmsg.getFirstCommentCount()));
                } else {
                    commentText.setText(String.format("评论(%d/%d)", rmsg.getCanReadFirstCommentCount(), rmsg.getFirstCommentCount()));
                }
            } else {
                if (rmsg.getChannelId() == 9999L) {
                    commentText.setText("回答");
                } else {
                    commentText.setText("评论");
                }
            }

            // Counts of 0 or less show the bare label without a number.
            if (rmsg.getLikeCount() > 0) {
                praiseText.setText(String.format("赞(%d)", rmsg.getLikeCount()));
            } else {
                praiseText.setText("赞");
            }

            if (rmsg.getForwardCount() > 0) {
                forwardText.setText(String.format("转发(%d)", rmsg.getForwardCount()));
            } else {
                forwardText.setText("转发");
            }
        }
    }

    //接收事件
    @Override
    public void onEventMainThread(Intent intent) {
        // Removing first then posting again collapses a burst of events into one refresh one
        // second after the last.
        if ("EVENT_UPDATE_RMSG_LIST".equals(intent.getAction())) {//更新列表
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 1000);
        }
        if ("EVENT_MODIFY_QUOTE_LAYOUT".equals(intent.getAction())) {//回复评论
            // Only the quoted comment and bottom bar change here; the inline quote strip is not
            // shown.
            quotedComment = (RmsgComment) intent.getSerializableExtra("INTENT_QUOTE_BEAN");
            bottomBar.bindComment(quotedComment);
        }
        if ("EVENT_UPDATE_PAGE".equals(intent.getAction())) {//延迟1秒刷新页面
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 1000);
            // This delayed fetch is not cancelled by removeCallbacks, so every EVENT_UPDATE_PAGE
            // triggers its own re-fetch.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //获取网络数据
                    AldeRioApi.getRmsgDetail(rmsgCommentId, new RoomApi.JsonCallback() {
                        @Override
                        public void onFailure(Object uniqueMark, String error) {
                            ToastHelper.showToast(error);
                            stopLoading();
                        }

                        @Override
                        public void onSuccess(Object uniqueMark, JSONObject content) {
                            // The fetched post replaces rmsg without the target unwrapping or list
                            // rebuild that refreshRmsgView performs, so the header rows still bind
                            // the older objects while the tab counts read the new one.
                            rmsg = new Rmsg(content);
                            //刷新BottomPagerHolder中底部三个计数
                            adapter.bottomHolder.updateCountTexts();
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }, 1000);

            // Runs right away, not after the delayed fetch.
            bottomBar.clearInput();

        }
        if ("com.calnonia.calendar.action.im.location".equals(intent.getAction())) {
            // Only the activity on top opens location search; its result comes back through
            // request code 9000 below.
            if (!isTopActivity())
                return;
            ActivityNavigator.openLocationSearch(self, 9000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK)
            return;
        // A non-empty picture path is uploaded and ends handling; an empty path falls through to
        // the remaining checks, none of which match 10003.
        if (requestCode == 10003) {
            String picPath = data.getStringExtra("RETURN_KEY_PIC");
            if (!TextUtils.isEmpty(picPath)) {
                bottomBar.uploadPictures(picPath);
                return;
            }
        }
        // Request code 188 returns a multi-picture selection, handed whole to the bottom bar.
        if (requestCode == 188) {//多选图片
            bottomBar.handlePictureResult(data);
        }
        if (requestCode == 9000) {
            bottomBar.sendLocation(data);
        }
    }
}
