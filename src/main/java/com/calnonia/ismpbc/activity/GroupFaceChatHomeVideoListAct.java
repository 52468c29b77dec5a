/*
 * Shows a newest-first, paged list of one home's posts, lets the user follow the home, and offers
 * per-post follow, like, collect, comment and forward actions. bindViews wires the top bar, a
 * RecyclerView backed by postList, and a SpringView whose pull-down runs refreshPosts and pull-up
 * runs loadOlderPosts, both feeding loadPosts, which merges, de-duplicates and sorts by descending
 * id. originalPostList keeps the full merged list, while postList is cut to 10 rows whenever the
 * home is not followed. Following restores postList from originalPostList, and an unfollow Intent
 * from the event bus trims it again. setupTopBar and loadPosts read the fields that readIntentArgs
 * fills from the launch arguments.
 */
package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.CircleOfFriendAdapter;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.FeedApi;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.PostComment;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.view.CusFollowStateButton;
import com.calnonia.ismpbc.view.FaceChatListCommentBoardView;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImMessageManager;
import com.calnonia.plugin.im.ImThreadManager;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.UtilNavigation;
import com.calnonia.util.ViewUtils;

import app.account.BaseApplication;
import analytics.Analytics;
import app.config.ServerUrls;
import app.chat2.FavoriteManager;
import message.MessageSender;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Overrides BaseActivity hooks (readIntentArgs, getLayoutId2, bindViews, afterContentSet,
 * onColorBackgroundAdded, onActivityDestroyed); the base class decides when each one runs.
 */
public class GroupFaceChatHomeVideoListAct extends BaseActivity {

    /**
     * Read from the "roomId" argument and sent unchanged to the follow, post-list and settings
     * calls.
     */
    private long homeId;
    private String homeName;
    /**
     * Shown in the top bar subtitle; it is raised by one on a successful follow and lowered by
     * one, never below 0, on unfollow, with no re-fetch.
     */
    private int followerCount;
    /**
     * Drives three things: which control the top bar shows on the right, the 10-row cap on
     * postList, and the warning frame on the last row.
     */
    private boolean followed;
    private boolean topFlag = false;

    private Topbar topBar;
    private RecyclerView recyclerView;
    private VideoListAdapter adapter;
    private SpringView springView;
    /**
     * Time of the last handled keyboard height change, used by the 200 ms check in
     * initKeyboardListener.
     */
    private long lastToggleTime = 0;
    /**
     * Created in initKeyboardListener and added to the window's decor view in
     * onColorBackgroundAdded; onBackPressed asks it to close before the activity handles back.
     */
    protected FaceChatListCommentBoardView commentBoard;

    /**
     * Created on first use in sortPosts and reused afterwards.
     */
    private Comparator<AldeRioPostInfo> postIdComparator;
    /**
     * The same instance is handed to VideoListAdapter, so it is always changed in place (clear,
     * add, remove) rather than reassigned; a new list here would not reach the adapter.
     */
    private ArrayList<AldeRioPostInfo> postList = new ArrayList<>();

    /**
     * Full merged and sorted result of every load, taken before the 10-row trim, so a later follow
     * can show all loaded posts without a network call.
     */
    private ArrayList<AldeRioPostInfo> originalPostList = new ArrayList<>();
    private CusFollowStateButton followButton;
    /**
     * Post whose forward menu was last tapped; onActivityResult reads it when the target picker
     * returns with request code 1000.
     */
    private AldeRioPostInfo forwardPost;
    /**
     * Id of the newest post before the last pull-down refresh; the row with this id shows the
     * last-seen frame unless it is still at the top.
     */
    private long lastSeenPostId;
    /**
     * Per-account relation flag set after a successful followPerson; convert checks it before the
     * flag carried in the post, so every row by that sender updates without reloading the list.
     */
    HashMap<Long, Integer> relationFlags = new HashMap<>();

    @Override
    public void afterContentSet() {
        // Paired with the unregister in onActivityDestroyed; while registered, onEventMainThread
        // receives Intents posted on the bus.
        eventBus.register(this);
    }


    @Override
    protected void bindViews(View view) {
        // Runs before the list is built so the title, follower count and right-hand control
        // reflect the launch arguments.
        setupTopBar();
        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter shares postList, so each later notifyDataSetChanged shows whatever loadPosts
        // or the event handler left in that list.
        adapter = new VideoListAdapter(postList);
        recyclerView.setAdapter(adapter);
        springView = view.findViewById(R.id.swipeRefreshLayout);
        // BOTH enables the pull-down header and the pull-up footer, matching the two listener
        // callbacks below.
        springView.setGive(SpringView.Give.BOTH);
        springView.setHeader(new com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView(self));
        springView.setFooter(new com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView(self));
        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                // Fetches only posts newer than the current top row; see refreshPosts.
                refreshPosts();
            }

            @Override
            public void onLoadMore() {
                // Fetches only posts older than the current bottom row; see loadOlderPosts.
                loadOlderPosts();
            }

        });

        initKeyboardListener(view);
        hideLoading();

        // With both ids 0, loadPosts treats the call as a full load and clears postList before
        // adding results.
        loadPosts(0, 0);
    }

    /**
     * The parameter is the activity's content view. Creates commentBoard and moves its input view
     * by the reported keyboard height on each change.
     */
    private void initKeyboardListener(View inputBoard) {
        commentBoard = new FaceChatListCommentBoardView(self);
        ViewGroup rootView = (ViewGroup) inputBoard.findViewById(R.id.root);
        View inputView = commentBoard.getInputView();
        ViewUtils.addKeyboardListener(self, new ViewUtils.KeyboardVisibilityListener() {
            @Override
            public void onKeyboardHeightChanged(int height, int keyboardHeight) {
                // A negative keyboardHeight is applied after 100 ms; any other value runs at once.
                inputView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 距上次变化小于200毫秒时不位移输入框
                        long delay = System.currentTimeMillis() - lastToggleTime;
                        if (delay < 200) {
                            inputView.setTranslationY(0L);
                        } else {
                            inputView.setTranslationY(keyboardHeight);
                        }
                        // Updated after every run, so a fast series of changes keeps resetting the
                        // input view to 0.
                        lastToggleTime = System.currentTimeMillis();
                    }
                }, keyboardHeight < 0 ? 100 : 0);
            }
        });
    }

    /**
     * Called again after follow and unfollow to rebuild the title, subtitle and right-hand
     * control; the view lookup happens only on the first call.
     */
    private void setupTopBar() {
        if (topBar == null) {
            topBar = findViewById(R.id.topbar);
        }
        topBar.setTitle(homeName);
        topBar.setSubTitle(StringUtil.formatCount(followerCount) + "粉丝");


        // Replaces the listener on every call; onRightClick reads the current followed value at
        // click time.
        topBar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {
                // When followed, the right button opens the settings screen with topFlag and
                // homeId.
                if (followed) {//已关注
                    Intent setting = new Intent(self, FaceChatHomeSettingAct.class);
                    setting.putExtra("topFlag", topFlag);
                    setting.putExtra("homeId", homeId);
                    startActivity(setting);
                } else {//未关注
                    // When not followed, the right button follows the home; the local state
                    // changes only after the server call succeeds.
                    AldeRioApi.followHome(homeId, new RoomApi.JsonCallback() {
                        @Override
                        public void onFailure(Object tag, String msg) {
                            ToastUtil.show(msg);
                        }

                        @Override
                        public void onSuccess(Object tag, JSONObject json) {
                            followed = true;
                            followerCount++;
                            setupTopBar();
                            // The unfollowed view holds at most 10 rows, so the full list is
                            // copied back from originalPostList once the user follows.
                            postList.clear();
                            postList.addAll(originalPostList);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onBackClick(View view) {
                onBackPressed();
            }

            @Override
            public void onLeftClick(View view) {
            }
        });
        // The icon and text of group 4 are hidden first, and then only the branch for the current
        // follow state turns on what it needs.
        ViewGroup rightGroup = topBar.getButtonGroup(4);
        Topbar.ButtonHolder viewholder = (Topbar.ButtonHolder) rightGroup.getTag();
        viewholder.iconView.setVisibility(View.GONE);
        viewholder.textView.setVisibility(View.GONE);
        if (followed) {//已关注
            viewholder.iconView.setVisibility(View.VISIBLE);
            topBar.setButtonImage(R.drawable.top_point_menu, 4);
            // Once followed, the menu icon replaces the follow button, which is hidden but kept in
            // the group.
            if (followButton != null)
                followButton.setVisibility(View.GONE);
        } else {
            // The follow button is created and added to rightGroup only once; later calls just
            // show it, so repeated setupTopBar calls do not stack duplicate buttons.
            if (followButton == null) {
                followButton = new CusFollowStateButton(self);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.rightMargin= ScreenUtil.dp2px(self,15);
                followButton.setLayoutParams(layoutParams);
                rightGroup.addView(followButton);
            }
            followButton.setVisibility(View.VISIBLE);
            followButton.setFollow(false);
            // Sends the click on to performRightClick, so the follow button and the top bar's
            // right button share the logic in onRightClick.
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    topBar.performRightClick(view);
                }
            });

        }


    }


    /**
     * @param beforeId 不为0时加载比beforeId更早的数据
     * @param afterId  不为0时加载比afterId更晚的数据
     */
    private void loadPosts(long beforeId, long afterId) {
        // Callers pass at most one non-zero id; homeId and the other arguments are the same on
        // every call.
        AldeRioApi.getHomePostList(homeId, 0, 1, beforeId, afterId, 0, null, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                // On failure the spinners are stopped and the pull gesture is ended, so the list
                // is not left in a refreshing state.
                stopLoading();
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onSuccess(Object tag, JSONObject json) {
                try {
                    // Only a full load replaces the list; newer and older pages are merged into
                    // what is already shown.
                    if (beforeId == 0 && afterId == 0) {
                        postList.clear();
                    }
                    int loadCount = 0;
                    JSONArray jsonArray = json.optJSONArray("list");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        loadCount = jsonArray.length();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            AldeRioPostInfo homePostInfo = new AldeRioPostInfo(jsonObject);
                            // Skips ids already in postList, so overlapping pages do not show the
                            // same post twice.
                            addPostIfAbsent(homePostInfo);
                        }
                    }
                    // After sorting, index 0 holds the highest id and the last index the lowest;
                    // refreshPosts and loadOlderPosts depend on this order.
                    sortPosts();
                    // The snapshot is taken before the trim below, so it always holds every merged
                    // post.
                    originalPostList.clear();
                    originalPostList.addAll(postList);
                    // Example: 25 posts merged while not followed; rows 0 to 9 stay in postList
                    // and the other 15 remain only in originalPostList.
                    if(!followed) {
                        while (postList.size() > 10) {
                            postList.remove(postList.size() - 1);
                        }
                    }

                    if (afterId > 0) {
                        adapter.notifyDataSetChanged();
                    } else if (beforeId > 0) {
                        // The flag is true only when the older page returned at least one row.
                        springView.setDisableScrollBackFlag(loadCount > 0 ? true : false);
                        adapter.notifyDataSetChanged();
                        // After the data change, the list is scrolled by the header view's height.
                        recyclerView.scrollBy(0, springView.getHeaderView().getHeight());
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // A parse error is only logged; control still reaches the spinner stops below,
                    // so the gesture always ends.
                    e.printStackTrace();
                }
                stopLoading();
                springView.onFinishFreshAndLoad();
            }
        });
    }

    private void refreshPosts() {
        // Example: the top post has id 120; the refresh asks for ids above 120 and, if 121 to 125
        // arrive, post 120 moves to row 5 and shows the last-seen frame. With an empty list,
        // afterId is 0, which makes this a full load.
        long afterId = postList.isEmpty() ? 0 : postList.get(0).getId();
        lastSeenPostId = afterId;
        loadPosts(0, afterId);
    }


    private void loadOlderPosts() {
        // Uses the bottom row's id, the lowest after sortPosts; with an empty list both ids are 0
        // and loadPosts does a full load instead.
        long beforeId = postList.isEmpty() ? 0 : postList.get(postList.size() - 1).getId();
        loadPosts(beforeId, 0);
    }


    /**
     * A linear scan on each insert; when an id already exists, the object already in the list is
     * kept and the new copy is dropped.
     */
    private void addPostIfAbsent(AldeRioPostInfo post) {
        // 避免重复出现
        for (int i = 0; i < postList.size(); i++) {
            if (postList.get(i).getId() == post.getId()) {
                return;
            }
        }
        postList.add(post);
    }


    private void sortPosts() {
        if (postIdComparator == null) {
            postIdComparator = new Comparator<AldeRioPostInfo>() {
                public int compare(AldeRioPostInfo o1, AldeRioPostInfo o2) {
                    // Explicit comparisons give descending id order and avoid the overflow that
                    // subtracting two longs and casting to int could cause.
                    if (o1.getId() > o2.getId()) {
                        return -1;
                    } else if (o1.getId() < o2.getId()) {
                        return 1;
                    }
                    return 0;
                }
            };
        }

        // Collections.sort is stable, so posts with equal ids keep their relative order.
        Collections.sort(postList, postIdComparator);
    }

    @Override
    public void onActivityDestroyed() {
        // Stops the bus from delivering Intents to this activity after it is destroyed.
        eventBus.unregister(this);
    }


    @Override
    protected void onColorBackgroundAdded() {
        // 评论面板高度取窗口可见区域的底部
        Rect visibleFrame = new Rect();
        this.self.getWindow()
                .getDecorView()
                .getWindowVisibleDisplayFrame(visibleFrame);
        // The bottom coordinate, not the frame's height, is used, so the board runs from the
        // window's top edge down to the bottom of the visible area.
        int screenHeight = visibleFrame.bottom;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);
        commentBoard.setLayoutParams(layoutParams);
        ((ViewGroup) self.getWindow().getDecorView()).addView(commentBoard);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed result is ignored; only request code 1000, started by the
        // forward menu, is handled.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1000) {
            // Without a remembered post or any media there is nothing to forward.
            if (null == forwardPost || forwardPost.getMediaList().isEmpty()) {
                return;
            }
            // Both ids fall back to -1 when the picker leaves the extra out.
            final long accountId = data.getLongExtra("toAccountId", -1);
            final long roomId = data.getLongExtra("roomId", -1);


            IM im = new IM();
            im.setDate(System.currentTimeMillis());
            im.setStatus(0);
            im.setAccountId(BaseApplication.getInstance().getUserId());
            im.setFromAccount(BaseApplication.getInstance().getUserId());
            im.setToAccount(accountId);
            im.setImGroupId(roomId);
            im.setTopicId(0);
            im.setType(0);
            // Duration, path and cover are copied from the post's first media entry, the same
            // entry bindVideoCover shows.
            im.setFileTime(forwardPost.getMediaList().get(0).getFileTime() * 1000L);
            im.setFileType(5);
            im.setFilePath(forwardPost.getMediaList().get(0).getFilePath());
            im.setFileImagePath(forwardPost.getMediaList().get(0).getFileImagePath());
            im.setNeedToUpload(false);
            // The thread id is looked up or created from the filled message and stored on it
            // before it is sent.
            long groupId = ImThreadManager.getOrCreateThreadId(this.self, im, 0);
            im.setGroupId(groupId);
            MessageSender.getInstance().send(this.self, 6, im);
            // The confirmation toast is shown right after send is called, not from any callback.
            ToastUtil.show("已转发");


        }

    }

    @Override
    public void onBackPressed() {
        if (commentBoard != null) {
            if (!commentBoard.hideBoard()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) {
            return;
        }
        if ("GroupFaceChatHomeVideoListAct_INTENT_UNFOLLOW".equals(intent.getAction())) {
            followed = false;
            // Math.max keeps the shown count from going below 0.
            followerCount = Math.max(0, followerCount - 1);
            setupTopBar();
            // Applies the same 10-row cap as loadPosts; originalPostList is left alone so
            // following again restores every row.
            while (postList.size() > 10) {
                postList.remove(postList.size() - 1);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void readIntentArgs(Bundle args) {
        if (args != null) {
            this.homeId = args.getLong("roomId");
            this.homeName = args.getString("homeName");
            this.followerCount = args.getInt("homeFollowerCount");
            this.followed = args.getInt("followFlag") == 1;
            this.topFlag = args.getInt("topFlag") == 1;
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_group_face_chat_home_video_list;
    }

    /**
     * Binds one post per row; it reads the activity's followed, relationFlags and lastSeenPostId,
     * so changing any of them needs a notifyDataSetChanged to show.
     */
    class VideoListAdapter extends BaseQuickAdapter<AldeRioPostInfo, BaseViewHolder> {

        public VideoListAdapter(List<AldeRioPostInfo> homePostInfoList) {
            super(R.layout.item_group_face_chat_video_list_other_more_detail, homePostInfoList);
        }

        @Override
        protected void convert(BaseViewHolder helper, final AldeRioPostInfo info) {
            // Subtracting the header count turns the holder position into an index into getData().
            int adapterPosition = helper.getAdapterPosition()-getHeaderLayoutCount();
            View warningFrameView = helper.getView(R.id.warning_frame);
            if (followed) {
                warningFrameView.setVisibility(View.GONE);
            } else {
                // When not followed, only the last data row shows the warning frame, which marks
                // the end of the 10-row preview.
                warningFrameView.setVisibility(adapterPosition==getData().size()-1?View.VISIBLE:View.GONE);
            }
            // 发送者名字
            TextView nameView = (TextView) helper.getView(R.id.name);
            nameView.setText(info.getSender().getName());

            // 取消/添加关注按钮
            CusFollowStateButton followStateButton = (CusFollowStateButton) helper.getView(R.id.follow);
            // The override in relationFlags wins over the value carried in the post.
            int relationFlag = info.getSender().getRelationFlag();
            if (relationFlags.containsKey(info.getSender().getAccountId())) {
                relationFlag = relationFlags.get(info.getSender().getAccountId());
            }
            // Flag values 2 and 4 are both treated as already followed.
            boolean buttonFocused = relationFlag == 2
                    || relationFlag == 4;
            followStateButton.setFollow(buttonFocused);
            if (buttonFocused) {
                // The listener is cleared because rows are recycled; a listener left over from
                // another post would otherwise stay on this button.
                followStateButton.setOnClickListener(null);
            } else {
                followStateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When the invite-code dialog is shown instead, the follow request is not
                        // sent.
                        if (BaseApplication.getInstance().showInviteCodeDialog(self)) {
                            return;
                        }
                        AldeRioApi.followPerson(info.getSender().getAccountId(), info.getSender().getName(), new RoomApi.JsonCallback() {
                            @Override
                            public void onFailure(Object tag, String msg) {
                                ToastUtil.show(msg);
                            }

                            @Override
                            public void onSuccess(Object tag, JSONObject json) {
                                // Stores 2, which falls in the followed set above, and then
                                // rebinds every row so all posts by this sender switch state.
                                relationFlags.put(info.getSender().getAccountId(), 2);
                                notifyDataSetChanged();
                            }
                        });
                    }
                });
            }


            // 发送时间
            String date = DateUtil.formatSmartDate(info.getCtime());
            TextView timeView = helper.getView(R.id.time);
            timeView.setText(date);

            View lastSeeView=helper.getView(R.id.last_see_frame);
            // The marker needs a positive lastSeenPostId, a matching id, and a row other than the
            // first; this hides it when a refresh brought nothing new.
            if(lastSeenPostId>0&&info.getId()==lastSeenPostId&&adapterPosition!=0){
                lastSeeView.setVisibility(View.VISIBLE);
            }else{
                lastSeeView.setVisibility(View.GONE);
            }

            // 头像
            ImageView headImg = helper.getView(R.id.logo);
            ImageLoader2.getInstance().loadImageDefault(self, headImg, ImageUrlUtil.getAvatarUrl(info.getSender().getLogo()));
            headImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.openPersonPageFrom(self, info.getSender().getAccountId(), info.getHomeId());
                }
            });

            // 媒体缩略图
            ImageView videoView = helper.getView(R.id.video);
            // Shows the first media entry's cover and play action, or hides the image; see
            // bindVideoCover.
            bindVideoCover(self, info, videoView);

            // 内容
            TextView contentTxt = helper.getView(R.id.desc);
            if (TextUtils.isEmpty(info.getContent())) {
                contentTxt.setVisibility(View.GONE);
            } else {
                contentTxt.setVisibility(View.VISIBLE);
                contentTxt.setText(info.getContent());
            }


            // 评论
            View commentFrame = helper.getView(R.id.comment_frame);
            ImageView commentImg = helper.getView(R.id.commentImg);
            TextView commentTxt = helper.getView(R.id.commentTxt);
            commentTxt.setText("" + info.getCommentsNum());

            commentFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    commentBoard.setPostInfo(info);
                    commentBoard.showBoard();
                }
            });


            //评论（列表）
            View outerCommentFrameView = helper.getView(R.id.outer_comment_frame);
            // The outer frame is hidden when the post has no comments.
            outerCommentFrameView.setVisibility(info.getAllCommentList().size() > 0 ? View.VISIBLE : View.GONE);
            RecyclerView outerCommentListView = helper.getView(R.id.recyclerView);
            // A new layout manager and adapter are built on every bind; layout is frozen so the
            // inner list does not scroll on its own.
            LinearLayoutManager layoutManager = new LinearLayoutManager(self);
            outerCommentListView.setLayoutManager(layoutManager);
            outerCommentListView.setLayoutFrozen(true);
            List<PostComment> commentList = new ArrayList<>();
            // Takes at most the first two comments; example: 5 comments gives 2 preview rows and a
            // visible "more" view.
            for (int i = 0; i < Math.min(2, info.getAllCommentList().size()); i++) {
                commentList.add(info.getAllCommentList().get(i));
            }
            // "More" shows only when there are more comments than the two in the preview.
            boolean showMore = info.getAllCommentList().size() > 2;
            CommentListAdapter commentListAdapter = new CommentListAdapter(info, commentList);
            outerCommentListView.setAdapter(commentListAdapter);
            View moreCommentView = helper.getView(R.id.more_comment);
            moreCommentView.setVisibility(showMore ? View.VISIBLE : View.GONE);
            moreCommentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    commentBoard.setPostInfo(info);
                    commentBoard.showBoard();
                }
            });

            // 点赞
            View likeFrame = helper.getView(R.id.like_frame);
            ImageView likeImg = helper.getView(R.id.likeImg);
            TextView likeTxt = helper.getView(R.id.likeTxt);
            likeTxt.setText("" + info.getLikeCount());


            // The icon comes from CircleOfFriendAdapter.getPraiseIcon using the post's current
            // like state.
            likeImg.setImageResource(CircleOfFriendAdapter.getPraiseIcon(info));

            likeFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 点击点赞就直接赞，再次点击取消
                    if (!info.isLikeFlag()) {
                        // A new like always uses emotion 1; the translated comment above means a
                        // tap likes and a second tap removes the like.
                        likePost(info, 1);
                    } else {
                        unlikePost(info);
                    }
                }
            });

            //收藏
            View collectFrame = helper.getView(R.id.collect_frame);
            ImageView collectImg = helper.getView(R.id.collectImg);


            // The collected state is keyed by the first media entry's file path; a post without
            // media always shows as not collected.
            boolean isFav=false;
            if(info.getMediaList()!=null&&info.getMediaList().size()>0){
                MediaResource mediaResource = info.getMediaList().get(0);
               isFav=FavoriteManager.getInstance().isCollected(self, mediaResource.getFilePath());

            }

            collectImg.setImageResource(isFav? R.drawable.ic_collect_pressed:R.drawable.ic_collect_normal);



            collectFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleCollect(info);
                }
            });

            //转发
            View menuFrame = helper.getView(R.id.multi_menu_frame);
            menuFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The post is remembered for onActivityResult, and request code 1000 ties the
                    // picker's result back to it.
                    forwardPost = info;
                    ImMessageManager.getInstance().setShowAll(true);
                    Intent intent = new Intent(self, SelectTransmitTargetAct.class);
                    UtilNavigation.startActivityForResult(self, intent, 1000);


                }
            });
        }



        /**
         * Shows a cover and play action only when the first media entry has file type 5 or 4; any
         * other type, or no media, hides the image.
         */
        public void bindVideoCover(final Context context, final AldeRioPostInfo post, ImageView videoCover) {
            if (context == null || post == null) {
                return;
            }


            if (post.getMediaList() != null && post.getMediaList().size() > 0) {
                final MediaResource media = post.getMediaList().get(0);
                if (media.getFileType() == 5 || media.getFileType() == 4) {
                    videoCover.setVisibility(View.VISIBLE);
                    ImageLoader2.getInstance().loadImage(context, videoCover, ImageUrlUtil.joinUrl(media.getFileImagePath(), ServerUrls.domainUrl));
                    videoCover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Analytics.getInstance().onEvent("clk_concern_item_video");
                            // Payment is needed only when all four hold: positive price, positive
                            // seeMp4, not yet bought, and a sender other than the current user.
                            boolean needPay = post.getPrice() > 0
                                    && post.getSeeMp4() > 0
                                    && !post.isBuyFlag()
                                    && post.getSender().getAccountId() != BaseApplication.getInstance().getUserId();
                            if (needPay) {
                                String videoUrl = ImageUrlUtil.joinUrl(media.getFilePath(), ServerUrls.domainUrl);
                                // In this branch the player gets the first media entry's path and
                                // cover plus the post title.
                                ActivityNavigator.openMediaPlayerSimple(context, ImageUrlUtil.joinUrl(videoUrl, ServerUrls.domainUrl), ImageUrlUtil.joinUrl(media.getFileImagePath(), ServerUrls.domainUrl), post.getTitle());
                            } else {
                                // Otherwise the second media entry's path is used when it exists,
                                // falling back to the first.
                                String videoUrl = post.getMediaList().size() > 1 ? ImageUrlUtil.joinUrl(post.getMediaList().get(1).getFilePath(), ServerUrls.domainUrl) : ImageUrlUtil.joinUrl(media.getFilePath(), ServerUrls.domainUrl);
                                ActivityNavigator.openVideoPlayerDefault(self, ImageUrlUtil.formatUrl(videoUrl), ImageUrlUtil.formatUrl(media.getFileImagePath()), post.getHomeId(), post);
                            }
                        }
                    });
                } else {
                    // Recycled rows may still show a cover from another post, so it is hidden
                    // here.
                    if (videoCover.getVisibility() == View.VISIBLE) {
                        videoCover.setVisibility(View.GONE);
                    }
                }
            } else {
                videoCover.setVisibility(View.GONE);
            }

        }
    }


    /**
     * The waiting tip is dismissed on both outcomes. State changes only after success: the like
     * flag is set, the count goes up by one, one of the six emotion flags is set, and the current
     * user is added to the like list.
     */
    private void likePost(final AldeRioPostInfo post, final int emotion) {
        showWaiting();
        FeedApi.likeFeed(post.getId(), emotion, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object __, String errMsg) {
                dismissTip();
                showToast(errMsg);
            }

            @Override
            public void onSuccess(Object __, JSONObject data) {
                dismissTip();
                post.setLikeFlag(true);
                post.setLikeCount(post.getLikeCount() + 1);
                // An emotion outside 1 to 6 sets no emotion flag, but the count and like list
                // still change.
                switch (emotion) {
                    case 1:
                        post.setLikeFlag_1(true);
                        break;
                    case 2:
                        post.setLikeFlag_2(true);
                        break;
                    case 3:
                        post.setLikeFlag_3(true);
                        break;
                    case 4:
                        post.setLikeFlag_4(true);
                        break;
                    case 5:
                        post.setLikeFlag_5(true);
                        break;
                    case 6:
                        post.setLikeFlag_6(true);
                        break;
                }
                post.getLikePersonList().add(BaseApplication.getInstance().getContact2());
                adapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * On success the like flag is cleared, the count drops by one (never below 0), and the first
     * like-list entry with the current user's id is removed.
     */
    private void unlikePost(final AldeRioPostInfo post) {
        showWaiting();
        FeedApi.unlikeFeed(post.getId(), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object __, String errMsg) {
                dismissTip();
                showToast(errMsg);
            }

            @Override
            public void onSuccess(Object __, JSONObject data) {
                dismissTip();
                post.setLikeFlag(false);
                // Example: a count of 0 from the server stays 0 instead of becoming -1.
                if (post.getLikeCount() < 1) {
                    post.setLikeCount(0);
                } else {
                    post.setLikeCount(post.getLikeCount() - 1);
                }
                if (post.getLikePersonList() != null && post.getLikePersonList().size() > 0) {
                    for (int i = 0; i < post.getLikePersonList().size(); i++) {
                        if (post.getLikePersonList().get(i).getAccountId() == BaseApplication.getInstance().getUserId()) {
                            post.getLikePersonList().remove(i);
                            // The loop stops at the first match, so only one entry is removed.
                            break;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Binds the short comment preview rows; the post is kept to compare each commenter with the
     * post's sender.
     */
    private class CommentListAdapter extends BaseQuickAdapter<PostComment, BaseViewHolder> {
        private AldeRioPostInfo post;

        public CommentListAdapter(AldeRioPostInfo post, List<PostComment> data) {
            super(R.layout.item_face_chat_list_outer_comment, data);
            this.post = post;
        }

        @Override
        protected void convert(BaseViewHolder helper, final PostComment item) {
            helper.getView(R.id.divider).setVisibility(View.GONE);
            CircularImage imgView = (CircularImage) helper.getView(R.id.logo);
            ImageLoader2.getInstance().loadImage(self, imgView, ImageUrlUtil.getAvatarUrl(item.getMember().getLogo()));
            TextView nameView = (TextView) helper.getView(R.id.name);
            nameView.setText(item.getMember().getName());
            ImageView likeImage = (ImageView) helper.getView(R.id.likeImg);
            ImageView tagView = (ImageView) helper.getView(R.id.tag);
            // Both branches hide the tag, so the comparison does not change what is shown.
            if (item.getMember().getAccountId() == post.getSender().getAccountId()) {
                tagView.setVisibility(View.GONE);
            } else {
                tagView.setVisibility(View.GONE);
            }
            if (item.isLikeFlag()) {
                likeImage.setImageResource(R.drawable.ic_heart_big_pressed);
            } else {
                likeImage.setImageResource(R.drawable.ic_heart_big_normal);
            }
            TextView likeTxt = (TextView) helper.getView(R.id.likeTxt);
            likeTxt.setText("" + item.getLikeCount());
            TextView commentFirstTv = (TextView) helper.getView(R.id.first_comment_content);
            // Forced to one line so the preview keeps a fixed row height.
            commentFirstTv.setSingleLine();
            commentFirstTv.setText(item.getContent());
            View commentSecondFrameView = helper.getView(R.id.second_comment_content_frame);
            TextView commentSecondTv = (TextView) helper.getView(R.id.second_comment_content);
            // A comment with a target shows a second line, the target's author name and content
            // joined by a full-width colon.
            if (item.getTargetComment() == null) {
                commentSecondFrameView.setVisibility(View.GONE);
            } else {
                commentSecondFrameView.setVisibility(View.VISIBLE);
                commentSecondTv.setSingleLine();
                commentSecondTv.setText(item.getTargetComment().getMember().getName() + "：" + item.getTargetComment().getContent());
            }
            TextView timeView = (TextView) helper.getView(R.id.time);
            timeView.setVisibility(View.GONE);
        }
    }

    /**
     * Only the first media entry is collected or removed. A post without media shows a failure
     * toast and does nothing else.
     */
    private void toggleCollect(final AldeRioPostInfo mPost) {
        ArrayList<MediaResource> attachMedias = new ArrayList<MediaResource>();

        if (mPost.getMediaList() != null && mPost.getMediaList().size() > 0) {
            attachMedias.add(mPost.getMediaList().get(0));
        }

        if (attachMedias.isEmpty()) {
            ToastUtil.show("操作失败");
            return;
        }


        // Whether this tap collects or removes is decided by the first media entry's file path,
        // the same key convert uses for the icon.
        if (!FavoriteManager.getInstance().isCollected(self, attachMedias.get(0).getFilePath())) {

            FavoriteManager.getInstance().collect(self, mPost.getAid(), 4, "", attachMedias, new FavoriteManager.FavoriteCallback() {
                @Override
                public void onSuccess() {
                    // Rebinding updates the collect icon; a failed collect shows nothing.
                    adapter.notifyDataSetChanged();
                }
                public void onFailure() {
                }
            });
        } else {
            FavoriteManager.getInstance().cancelCollect(self, attachMedias.get(0).getFilePath(), new FavoriteManager.FavoriteCallback() {
                @Override
                public void onSuccess() {
                    ToastUtil.show("取消收藏成功");
                    // Rebinding after removal switches the icon back to normal.
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure() {
                    ToastUtil.show("取消收藏失败");
                }
            });
        }

    }

}
