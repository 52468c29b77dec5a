/*
 * Shows one comment together with the chain of comments above it and its replies, split into tabs.
 * Binding the views fetches the comment, and its JSON fills the shared `comment` field plus two
 * rows in `commentList`: row 0 becomes the header card and row 1 the tabbed pager. Each pull-down
 * on the refresh layout fetches up to 20 more parent comments into the chain view. Each pager page
 * loads its own reply list, and an update event from the event bus reloads the page currently
 * shown. The tab labels, page count and invite tab all read `comment`, so they need the first load
 * to have succeeded.
 */
package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.canyinghao.canrefresh.classic.RotateRefreshView;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.adapter.NormalPersonAdapter;
import com.calnonia.core.widget.parentRecyclerFramework.ParentRecyclerMultiTypeAdapterUseCanRefresh;
import com.calnonia.core.widget.parentRecyclerFramework.ParentRecyclerViewHolder;
import com.calnonia.core.widget.parentRecyclerFramework.ParentRecyclerViewUseCanRefresh;
import com.calnonia.core.widget.view.CusDashLineView;
import com.calnonia.core.widget.view.HighLightKeyWordMultiLinesTextView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.ArticleApi;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.DiscussDescAllListAdapter;
import com.calnonia.ismpbc.adapter.DiscussFollowAndRecommendAdapter;
import com.calnonia.ismpbc.model.Article;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.CusArticleProgressScoreView;
import com.calnonia.ismpbc.view.CusDiscussUserAvatarView;
import com.calnonia.ismpbc.view.CusUpperChainRecycleView;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.DateUtil;
import com.calnonia.util.IdListJoiner;
import com.calnonia.util.StringUtils;
import compat.ColorUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论链详情
 */
public class DiscussDescriptionNewAct extends BaseActivity {
    private long commentId;//评论id
    private long articleId;//文章id
    private long targetId;//目标id
    private CusUpperChainRecycleView upperChainView;//上级评论链
    /**
     * Recreated on each header bind and then extended by every loaded page of parent comments, so
     * it holds all chain entries fetched so far.
     */
    private List<Comment> replyComments;//上级评论
    private Topbar topBar;
    private CanRefreshLayout refreshLayout;
    private ParentRecyclerViewUseCanRefresh contentView;
    private CommentListAdapter adapter;
    /**
     * Backs the outer adapter and always holds the same `Comment` twice after a successful load:
     * once for the header row, once for the pager row.
     */
    private ArrayList<Comment> commentList = new ArrayList<Comment>();
    /**
     * Index of the first parent id in the next requested page; it grows by 20 on each pull-down.
     */
    private int pageOffset = 0;
    private EditText attitudeEditText;//抬杠输入框
    private ImageView taiImage, gangImage;
    private TextView allText, agreeText, disagreeText;
    /**
     * Set only by a successful `loadComment`; the menu, tab labels and pages read it, and the menu
     * returns early while it is null.
     */
    private Comment comment;

    @Override
    protected void readIntentArgs(Bundle args) {
        // Ids missing from the bundle read as 0.
        commentId = args.getLong("commentId");
        articleId = args.getLong("articleId");
        targetId = args.getLong("targetId");
        // `viewComment` is sent without a callback and only for a positive comment id.
        if (commentId > 0) {
            ArticleApi.viewComment(commentId, null);
        }
    }

    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] grantResults) {
        super.onPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1000 is examined, and the method always reports the result as handled.
        if (requestCode == 1000) {
            boolean isGrant = grantResults[0];
        }
        return true;
    }

    @Override
    public void afterContentSet() {
        // Registration must match the unregister in `onActivityDestroyed`, or events would still
        // reach a finished activity.
        eventBus.register(this);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_discuss_description_new;
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        // Removing before posting debounces the event: several updates within one second cause a
        // single refresh of the visible page.
        if ("WidgetUtil_EVENT_UPDATE_COMMENT_AND_ARTICLE".equals(intent.getAction())) {
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 1000);
        } else if ("WidgetUtil_EVENT_FINISH_ACTIVITY_COMMENT_AND_ARTICLE".equals(intent.getAction())) {
            // Finishes only when the event names this screen's comment; the default 0 never
            // matches a positive id.
            long eventCommentId = intent.getLongExtra("commentId", 0);
            if (eventCommentId == commentId) {
                finish();
            }
        }
    }

    @Override
    protected void bindViews(View rootView) {
        initViews(rootView);
        // The loading state is hidden up front; `loadComment` calls `stopLoading` on both success
        // and failure.
        hideLoading();//先隐藏loading的加载框。
        loadComment(commentId);
    }

    /**
     * Reloads only the page shown right now, and only when it is a reply-list page, not the invite
     * list.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (adapter.getCurrentPageView() instanceof MyCategoryView) {
                ((MyCategoryView) adapter.getCurrentPageView()).refresh();
            }
        }
    };

    /**
     * Looks up the attitude input and the two attitude images; `loadComment` later wires them, so
     * this must run before a response arrives.
     */
    private void bindViews() {
        attitudeEditText = findViewById(R.id.et_attitude);
        taiImage = findViewById(R.id.taiImg);
        gangImage = findViewById(R.id.gangImg);
    }

    protected void initViews(View rootView) {
        contentView = findViewById(R.id.can_content_view);
        contentView.init();
        topBar = rootView.findViewById(R.id.topbar);
        topBar.showButtons(true, false, true);
        topBar.setTitle("评论链");
        topBar.setRightButtonImage(R.drawable.top_point_menu, Topbar.POSITION_RIGHT);
        topBar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {
                openMenu();
            }

            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onTitleClick(View view) {
            }
        });
        // The header text says "load more comment chain" because a pull-down here pages in older
        // parent comments, not the newest data.
        RotateRefreshView canRefreshHeader = findViewById(R.id.can_refresh_header);
        canRefreshHeader.setTexts("下拉加载更多评论链",
                "松手加载更多评论链", "加载中");
        refreshLayout = findViewById(R.id.can_refresh);
        // Load-more at the bottom is off; the outer list only grows through pull-down.
        refreshLayout.setAutoLoadMoreEnabled(false);
        refreshLayout.setStyle(0, 0);
        refreshLayout.setOnRefreshListener(new CanRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The actual page fetch waits one second after the gesture.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Pull-to-refresh is turned off here, before the request is sent, and
                        // turned back on below while parent ids remain past this page.
                        refreshLayout.setRefreshEnabled(false);
                        refreshLayout.onLoadFinished(false, false);
                        // Example with 45 parent ids: pulls fetch ids 0–19, then 20–39, then
                        // 40–44. After the third pull `pageOffset` is 60, which is not below 45,
                        // so pull-down stays disabled.
                        String pageIds = "";
                        if (comment != null && StringUtils.isNotEmpty(comment.getParentIds())) {
                            // `buildPageIds` reads `pageOffset` before it is advanced, so each
                            // pull requests the slice starting at the old offset.
                            pageIds = buildPageIds(comment.getParentIds());
                            pageOffset += 20;
                            refreshLayout.setRefreshEnabled(pageOffset < comment.getParentIds().split(",").length);
                            // An empty page string means no ids remain, and no request is sent.
                            if (StringUtils.isNotEmpty(pageIds)) {
                                loadParentComments(pageIds);
                            }
                        }

                    }
                }, 1000);
            }
        });
        bindViews();
    }


    /**
     * 页面的ids
     */
    private String buildPageIds(String parentIds) {
        // Returns a comma-joined slice of at most 20 ids starting at `pageOffset`, or null once
        // the offset reaches the id count.
        String[] ids = parentIds.split(",");
        int id_length = ids.length;
        // Number of ids still unfetched. Example: 45 ids at offset 40 leaves 5, so the page size
        // is 5.
        int pageOffsetStayNow = id_length - pageOffset;
        if (pageOffsetStayNow <= 0) {
            return null;
        }
        int pageSize;
        if (pageOffsetStayNow >= 20) {
            pageSize = 20;
        } else if (pageOffsetStayNow >= 20) {
            pageSize = 0;
        } else {
            pageSize = pageOffsetStayNow;
        }
        StringBuffer stringBuffer = new StringBuffer();

        // No comma is added after the last id, e.g. ids a,b,c at offset 0 give "a,b,c".
        for (int i = pageOffset; i < pageOffset + pageSize; i++) {
            if (i == (pageOffset + pageSize) - 1) {//最后一个
                stringBuffer.append(ids[i]);
            } else {
                stringBuffer.append(ids[i] + ",");
            }
        }
        return stringBuffer.toString();
    }

    //打开菜单
    private void openMenu() {
        if (comment == null) {
            return;
        }
        Article article = comment.getArticle();
        // The dialog gets 1 when a positive comment id was passed in and 0 otherwise, together
        // with the loaded article and comment.
        WidgetUtil.showArticleShareDialog(self, commentId > 0 ? 1 : 0, article, comment);
    }

    /**
     * Renders the two-row `commentList`: the first row as the comment header card and every later
     * row as the tabbed bottom pager.
     */
    public class CommentListAdapter extends ParentRecyclerMultiTypeAdapterUseCanRefresh<Comment> {

        /**
         * Keeps the most recently created pager holder; `onBindBottomViewPager` uses this instead
         * of its holder argument.
         */
        private BottomPagerHolder holder;

        public CommentListAdapter(ArrayList<Comment> data) {
            super(data);
        }

        @Override
        protected ParentRecyclerMultiTypeAdapterUseCanRefresh.ViewType getViewType(Comment commentEntity, int position) {
            // Position 0 is the header. With the two rows that `loadComment` adds, position 1 is
            // the only pager.
            if (position == 0) {
                return ParentRecyclerMultiTypeAdapterUseCanRefresh.ViewType.HEADER;
            }
            return ParentRecyclerMultiTypeAdapterUseCanRefresh.ViewType.BOTTOM_VIEW_PAGER;
        }

        @Override
        protected BaseViewHolder onCreateHeaderHolder(ViewGroup parent) {
            return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.header_comment_description, parent, false));
        }

        @Override
        protected ParentRecyclerViewHolder onCreateBottomViewPagerHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_comment_description_bottom_pager, parent, false);
            return holder = new BottomPagerHolder(view);
        }

        /**
         * Fills the header card for the loaded comment. It also captures the chain view and starts
         * a fresh `replyComments`, so parent pages fetched later are added to a list tied to the
         * current header.
         */
        @Override
        protected void onBindHeader(BaseViewHolder holder, int position, Comment commentEntity) {
            Article artilce = commentEntity.getArticle();
            Comment targetComment = commentEntity.getTargetComment();
            upperChainView = holder.getView(R.id.upperChainView);
            replyComments = new ArrayList<Comment>();
            CusDiscussUserAvatarView logo = holder.getView(R.id.cus_person_logo2);
            TextView name = holder.getView(R.id.name);
            name.setText(commentEntity.getSender().getName());
            logo.bindComment(commentEntity, name);
            CusDashLineView dashLineView = holder.getView(R.id.dash_line);
            // The dash line style depends on whether the comment has parent ids at all.
            if (StringUtils.isNotEmpty(commentEntity.getParentIds())) {//有上级评论
                dashLineView.setStyleMode(5);
            } else {
                dashLineView.setStyleMode(2);
            }
            TextView createTimeAndAttitude = holder.getView(R.id.createtimeAndAttitude);
            // A top-level comment reads "<time> 发布评论". A reply reads "<time> 抬|杠 <target sender
            // name>", and the middle word is empty when the score flag is neither Echo nor
            // NonEcho.
            if (targetComment == null) {
                createTimeAndAttitude.setText(DateUtil.formatShortDateTime(commentEntity.getCreateTime()) + " 发布评论");
            } else {
                String attitudeName = "";
                if (commentEntity.getScoreFlag() == Comment.EnumScoreFlag.Echo.getCode()) {
                    attitudeName = "抬";
                } else if (commentEntity.getScoreFlag() == Comment.EnumScoreFlag.NonEcho.getCode()) {
                    attitudeName = "杠";
                }
                String targetCommentSenderName = "";
                if (commentEntity.getTargetComment() != null) {
                    targetCommentSenderName = commentEntity.getTargetComment().getSender().getName();
                }
                createTimeAndAttitude.setText(DateUtil.formatShortDateTime(commentEntity.getCreateTime()) + " " + attitudeName + " " + targetCommentSenderName);
            }

            LinearLayout ll_score = (LinearLayout) holder.getView(R.id.ll_score);
            TextView score = (TextView) holder.getView(R.id.score);
            TextView scoreFlag = (TextView) holder.getView(R.id.scoreFlag);
            LinearLayout ll_uplevel_score = (LinearLayout) holder.getView(R.id.ll_uplevel_score);
            TextView uplevel_score2 = (TextView) holder.getView(R.id.uplevel_score2);
            // Top-level comments use the large score badge with a flag label. Replies use the
            // small round badge, and only the colour encodes the sign.
            if (targetComment == null) {
                ll_score.setVisibility(View.VISIBLE);
                ll_uplevel_score.setVisibility(View.GONE);
                // Positive scores get an explicit plus sign, e.g. 3 shows "+3". Negative values
                // already carry "-", e.g. -2 shows "-2".
                if (commentEntity.getScore() > 0) {//抬
                    ll_score.setBackgroundResource(R.drawable.icon_discuss_agree_red_bg);
                    score.setText("+" + commentEntity.getScore());
                } else if (commentEntity.getScore() < 0) {//杠
                    ll_score.setBackgroundResource(R.drawable.icon_discuss_disagree_blue_bg);
                    score.setText("" + commentEntity.getScore());
                } else if (commentEntity.getScore() == 0) {//中立
                    ll_score.setBackgroundResource(R.drawable.icon_discuss_neutral_gray_bg);
                    score.setText("0");
                }
                scoreFlag.setText(Comment.EnumScoreFlag.getNameByCode(commentEntity.getScoreFlag()));
            } else {
                ll_score.setVisibility(View.GONE);
                ll_uplevel_score.setVisibility(View.VISIBLE);
                if (commentEntity.getScore() > 0) {//抬
                    uplevel_score2.setText("+" + commentEntity.getScore());
                    uplevel_score2.setBackgroundResource(R.drawable.cus_f85f7b_radius_1000dp);
                } else if (commentEntity.getScore() < 0) {//杠
                    uplevel_score2.setText("" + commentEntity.getScore());
                    uplevel_score2.setBackgroundResource(R.drawable.cus_4a81f8_radius_1000dp);
                } else if (commentEntity.getScore() == 0) {//中立
                    uplevel_score2.setText("0");
                    uplevel_score2.setBackgroundResource(R.drawable.cus_666666_radius_1000dp);
                }
            }


            LinearLayout ll_content = holder.getView(R.id.ll_content);
            TextView content = (HighLightKeyWordMultiLinesTextView) holder.getView(R.id.content);
            // Status -1 replaces the text with the deleted placeholder, centred on a framed
            // background. Other statuses show the content left-top on a transparent background,
            // which resets a reused view.
            if (commentEntity.getStatus() == -1) {//已删除
                content.setText(R.string.discuss_delete);
                content.setGravity(Gravity.CENTER);
                content.setBackgroundResource(R.drawable.bg_postdynamic_url);

            } else {
                content.setText(commentEntity.getContent());
                content.setGravity(Gravity.LEFT | Gravity.TOP);
                content.setBackgroundColor(0x00000000);
            }
            CusArticleProgressScoreView article_infoz = holder.getView(R.id.article_infoz);
            article_infoz.setArticle(artilce);
        }

        @Override
        protected void onBindBottomViewPager(ParentRecyclerViewHolder holder, int position, Comment commentEntity) {
            // Refreshes every page adapter that the pager holder created. Any exception raised
            // while doing so is caught and ignored, so binding goes on.
            try {
                for (int i = 0; i < this.holder.pages.size(); i++) {
                    this.holder.pages.get(i).getAdapter().notifyDataSetChanged();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Holds the tab strip and view pager beneath the header. `getPageCount` and `createPage`
     * decide which page each tab opens.
     */
    public class BottomPagerHolder extends ParentRecyclerViewHolder implements View.OnClickListener {
        /**
         * Each created page is appended in creation order; the outer adapter walks this list to
         * notify all of them.
         */
        private ArrayList<CusCanRefreshLayout> pages = new ArrayList<>();
        private TextView allTab;
        private TextView agreeTab;
        private TextView disagreeTab;
        private TextView inviteTab;//邀请
        private ViewPager viewPager;

        public BottomPagerHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initView(View itemView) {
            allTab = itemView.findViewById(R.id.all);
            agreeTab = itemView.findViewById(R.id.agree);
            disagreeTab = itemView.findViewById(R.id.disagree);

            // Copies the tabs into the activity fields so `updateTabCounts` can reach them; the
            // call to it must come after these assignments.
            allText = allTab;
            agreeText = agreeTab;
            disagreeText = disagreeTab;

            inviteTab = itemView.findViewById(R.id.invitedNum);
            updateTabCounts();
            // The invite count is the number of comma-separated ids, e.g. "1,2,3" shows "邀请(3)",
            // and an empty value shows just "邀请".
            String atAids = comment.getAtAids();
            int inviteSize = 0;
            if (!TextUtils.isEmpty(atAids)) {
                inviteSize = atAids.split(",").length;
            }
            inviteTab.setText("邀请" + (inviteSize == 0 ? "" : "(" + inviteSize + ")"));
            // The invite tab shows only for level-1 comments, matching the fourth page that
            // `getPageCount` adds for that level.
            inviteTab.setVisibility(comment.getLevel() == 1 ? View.VISIBLE : View.GONE);
            View stateTab = itemView.findViewById(R.id.comment_stat);
            stateTab.setVisibility(View.GONE);
            // Tab 0 starts highlighted, which matches the pager's first page.
            selectTab(0);
            allTab.setOnClickListener(this);
            agreeTab.setOnClickListener(this);
            disagreeTab.setOnClickListener(this);
            inviteTab.setOnClickListener(this);
        }

        @Override
        protected ViewPager getViewPager() {
            // Found lazily on first use and cached afterwards.
            if (viewPager == null)
                return viewPager = itemView.findViewById(R.id.viewPager);
            return viewPager;
        }

        @Override
        protected int getPageCount() {
            // Level-1 comments get four pages: all, agree, disagree and invite. Other levels get
            // the first three.
            return comment.getLevel() == 1 ? 4 : 3;
        }

        @Override
        protected CusCanRefreshLayout createPage(int position) {
            // The invite page exists only at position 3 for level-1 comments. Every other position
            // builds a reply list.
            if (position == 3 && comment.getLevel() == 1) {
                MyInviteListCategoryView canRefreshLayout = new MyInviteListCategoryView(self);
                pages.add(canRefreshLayout);
                return canRefreshLayout;
            }
            MyCategoryView canRefreshLayout = new MyCategoryView(self);
            pages.add(canRefreshLayout);
            // Tab to filter mapping: position 0 uses -2, position 1 uses 1, and position 2 falls
            // through with -1. The value is passed to `getSonCommentList`.
            int attitudeFlag = -1;
            switch (position) {
                case 0:
                    attitudeFlag = -2;
                    break;
                case 1:
                    attitudeFlag = 1;
                    break;
            }
            canRefreshLayout.setAttitudeFlag(attitudeFlag);
            return canRefreshLayout;
        }

        @Override
        protected void selectTab(int position) {
            // Every tab is first reset to grey normal text, so only the selected tab ends up dark
            // and bold.
            allTab.setTextColor(ColorUtil.getColor(self, R.color.public_txt_color_888888));
            agreeTab.setTextColor(ColorUtil.getColor(self, R.color.public_txt_color_888888));
            disagreeTab.setTextColor(ColorUtil.getColor(self, R.color.public_txt_color_888888));
            inviteTab.setTextColor(ColorUtil.getColor(self, R.color.public_txt_color_888888));
            allTab.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            agreeTab.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            disagreeTab.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            inviteTab.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            if (position == 0) {
                allTab.setTextColor(ColorUtil.getColor(self, R.color.blackzi));
                allTab.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            } else if (position == 1) {
                agreeTab.setTextColor(ColorUtil.getColor(self, R.color.blackzi));
                agreeTab.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            } else if (position == 2) {
                disagreeTab.setTextColor(ColorUtil.getColor(self, R.color.blackzi));
                disagreeTab.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            } else if (position == 3) {
                inviteTab.setTextColor(ColorUtil.getColor(self, R.color.blackzi));
                inviteTab.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            }
        }

        @Override
        public void onClick(View v) {
            // Each tab moves the pager to its page with animation. The invite tab is only visible
            // when page 3 exists.
            if (v == allTab) {
                viewPager.setCurrentItem(0, true);
            }
            if (v == agreeTab) {
                viewPager.setCurrentItem(1, true);
            }
            if (v == disagreeTab) {
                viewPager.setCurrentItem(2, true);
            }
            if (v == inviteTab) {
                viewPager.setCurrentItem(3, true);
            }
        }
    }

    /**
     * A zero count shows the bare label, e.g. replyNum 12 gives "所有(12)" and 0 gives "所有". This
     * needs `comment` loaded and the pager holder's `initView` to have run.
     */
    private void updateTabCounts() {
        allText.setText("所有" + (comment.getReplyNum() == 0 ? "" : "(" + comment.getReplyNum() + ")"));
        agreeText.setText("抬" + (comment.getAgreeNum() == 0 ? "" : "(" + comment.getAgreeNum() + ")"));
        disagreeText.setText("杠" + (comment.getDisAgreeNum() == 0 ? "" : "(" + comment.getDisAgreeNum() + ")"));
    }

    private void loadComment(long commentId) {
        ArticleApi.getComment(commentId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String errMsg) {
                ToastUtil.show(errMsg);
                stopLoading();
            }

            @Override
            public void onSuccess(Object tag, JSONObject json) {
                // The list is cleared first so a reload does not stack extra rows.
                commentList.clear();
                comment = new Comment(json);
                // The same comment goes in twice so the adapter has one row for the header and one
                // for the pager.
                commentList.add(comment);
                commentList.add(comment);
                // The attitude controls are wired twice: once to the text input, then to the two
                // images.
                DiscussFollowAndRecommendAdapter.setupAttitudeClicks(self, comment, comment.getArticle(), attitudeEditText, null, null);
                DiscussFollowAndRecommendAdapter.setupAttitudeClicks(self, comment, comment.getArticle(), taiImage, gangImage, null);
                // The adapter is built on the first success only; later loads just notify it,
                // since it wraps the same list.
                if (adapter == null) {
                    adapter = new CommentListAdapter(commentList);
                    contentView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                stopLoading();
            }
        });
    }


    /**
     * Fetches the parent comments for one page of ids and adds them to the chain view. The view
     * becomes visible the first time any arrive.
     */
    private void loadParentComments(String pageIds) {
        ArticleApi.getCommentsByIds(pageIds, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String errMsg) {
                ToastUtil.show(errMsg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject json) {
                JSONArray array = json.optJSONArray("list");
                ArrayList<Comment> commentList = new ArrayList<Comment>();
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject item = array.getJSONObject(i);
                            Comment comment = new Comment(item);
                            // The first entry of each page gets dash style 0 and the rest style 3,
                            // so every fetched page starts with style 0.
                            if (i == 0) {
                                comment.setIconDashStyleMode(0);
                            } else {
                                comment.setIconDashStyleMode(3);
                            }
                            commentList.add(comment);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Adds to the list made by `onBindHeader`, so the header must already be bound
                    // before a page of parents arrives.
                    replyComments.addAll(commentList);
                    upperChainView.setVisibility(View.VISIBLE);
                    upperChainView.setComment(replyComments);
                }
            }
        });
    }


    /**
     * Invite tab page: lists the profiles whose ids are in the comment's `getAtAids`, loaded once
     * when the page is built.
     */
    public class MyInviteListCategoryView extends CusCanRefreshLayout {
        private ArrayList<CloudContact> invitees = new ArrayList<>();

        public MyInviteListCategoryView(Context context) {
            super(context);
            NormalPersonAdapter<CloudContact> adapter = new NormalPersonAdapter<>(context, invitees);
            adapter.setEmptyView(R.layout.layout_public_empty_view, (ViewGroup) getRecyclerView().getParent());
            ((TextView) adapter.getEmptyView().findViewById(R.id.tv_tip)).setText("没有邀请人哦～");
            setAdapter(adapter);
            // Page size 0 and empty listener methods mean this page neither pages nor reloads
            // after the first fetch.
            setCurPageSize(0);
            setListener(new CusCanRefreshLayout.Listener() {
                @Override
                public void onLoadMore() {
                }

                @Override
                public void onRefresh() {
                }
            });
            loadInvitees(comment.getAtAids());
        }

        private void loadInvitees(String ids) {
            // With no ids, the list is cleared and shown empty without a network call.
            if (TextUtils.isEmpty(ids)) {
                invitees.clear();
                getAdapter().notifyDataSetChanged();
                showFirstPageData(null);
                return;
            }
            AldeRioApi.getProfilesByIds(ids, new RoomApi.JsonCallback() {
                @Override
                public void onFailure(Object tag, String errMsg) {
                    ToastUtil.show(errMsg);
                    MyInviteListCategoryView.this.showFirstPageData(null);
                }

                @Override
                public void onSuccess(Object tag, JSONObject json) {
                    // The provider refills `invitees` from the response's "list" array and returns
                    // the total, so each load replaces the list.
                    MyInviteListCategoryView.this.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                        @Override
                        public int getItemCount() {
                            try {
                                invitees.clear();
                                JSONArray array = json.optJSONArray("list");
                                if (array != null) {
                                    for (int i = 0; i < array.length(); i++) {
                                        // Each entry is converted with the "profileSimple" key. A
                                        // parse error stops the loop, but profiles parsed before
                                        // it stay in the list.
                                        CloudContact mContact = CloudContact.toCloudContact(array.getJSONObject(i), "profileSimple");
                                        invitees.add(mContact);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return invitees.size();
                        }
                    });
                }
            });
        }
    }

    /**
     * One reply-list tab. It filters replies by `attitudeFlag` and pages through them 20 at a
     * time, using the ids already loaded as the cursor.
     */
    public class MyCategoryView extends CusCanRefreshLayout {
        /**
         * -2 is the default and the "all" filter; `setAttitudeFlag` overwrites it before any load.
         */
        private int attitudeFlag = -2;
        private ArrayList<Comment> comments;

        public MyCategoryView(Context context) {
            super(context);
        }

        /**
         * Must be called after construction: it creates the list and adapter, sets the listeners,
         * and starts the first load. A page built only through the constructor has no adapter.
         */
        public void setAttitudeFlag(int attitudeFlag) {
            this.attitudeFlag = attitudeFlag;
            comments = new ArrayList<>();
            DiscussDescAllListAdapter adapter = new DiscussDescAllListAdapter(self, comments);
            adapter.setEmptyView(R.layout.layout_public_empty_view, (ViewGroup) getRecyclerView().getParent());
            ((TextView) adapter.getEmptyView().findViewById(R.id.tv_tip)).setText("当前还没有人表态哦～");
            setAdapter(adapter);
            // Matches the request size of 20 below.
            setCurPageSize(20);
            setListener(new CusCanRefreshLayout.Listener() {
                @Override
                public void onRefresh() {
                    refresh();
                }

                @Override
                public void onLoadMore() {
                    // Load-more sends the ids of every reply loaded so far, so the server returns
                    // the next ones after them.
                    loadComments(articleId, targetId, IdListJoiner.joinIds(comments), "onLoadmore");
                }
            });
            refresh();
        }

        public void refresh() {
            // A null cursor marks a first page, and the response handler then clears the old list.
            loadComments(articleId, targetId, null, "onRefresh");
        }

        private void loadComments(long aid, long targetId, String lastIds, String callTag) {
            ArticleApi.getSonCommentList(aid, targetId, attitudeFlag, 20, lastIds, new RoomApi.JsonCallback() {
                @Override
                public void onFailure(Object tag, String errMsg) {
                    ToastUtil.show(errMsg);
                    showFirstPageData(null);
                }

                @Override
                public void onSuccess(Object tag, JSONObject json) {
                    showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                        @Override
                        public int getItemCount() {
                            // Clearing happens only for a first page (no cursor). Load-more
                            // responses append to what is already listed.
                            if (StringUtils.isEmpty(lastIds) && comments.size() > 0) {
                                comments.clear();
                            }
                            JSONArray array = json.optJSONArray("list");
                            ArrayList<Comment> commentList = new ArrayList<Comment>();
                            int count = 0;
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    try {
                                        JSONObject item = array.getJSONObject(i);
                                        Comment comment = new Comment(item);
                                        // Replies that carry their own child list are prepared by
                                        // `WidgetUtil.initSonCommentList` before being shown.
                                        if (comment.getSonCommentList() != null && comment.getSonCommentList().size() > 0) {
                                            WidgetUtil.initSonCommentList(comment);
                                        }
                                        commentList.add(comment);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Returns the number of new items in this response, not the total
                                // in the list, e.g. 20 appended to 40 returns 20.
                                count = commentList.size();
                                comments.addAll(commentList);
                            }
                            return count;
                        }
                    });
                }
            });
        }
    }
}
