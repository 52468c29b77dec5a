/*
 * Shows one post in a header above a comment list, and lets the user like, collect, follow, share,
 * comment with text or an image, reply, copy, delete and report. readIntentArgs stores the post
 * and circle ids. bindViews builds the views and adapters and then wires the listeners. afterInit
 * fetches the post, bindPostInfo fills the header, and loadComments(0) refills the comment list.
 * The `comments` list is the same object the adapter renders, so callbacks change it in place and
 * then call notifyDataSetChanged. highlightPos (1-based) and commentCount are shared across the
 * network callbacks, and finish() reports the dataChanged/changed/deleted flags back to the
 * caller.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.http.HttpClient;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.NoScrollListView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.PostCommentAdapter;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.PostComment;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.util.AppSingleton;
import com.calnonia.ismpbc.util.ImageSizeUtils;
import com.calnonia.ismpbc.view.CircularLogoImage;
import com.calnonia.ismpbc.view.CusInputBottomBar;
import com.calnonia.ismpbc.view.PostDetailBottomBar;
import com.calnonia.ismpbc.view.PostDetailTopBar;
import com.calnonia.ismpbc.view.StackLogosView;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImThreadManager;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.plugin.share.myShare.ShareContent;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.RichTextUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;

import app.account.BaseApplication;
import app.adapter2.ChatAdapter;
import analytics.Analytics;
import compat.ColorUtil;
import app.config.ServerUrls;
import http.RequestListener;
import message.MessageSender;
import app.share.ShareHelper;
import com.calnonia.util.ToastUtil;
import upload.UploadProgressListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The RecyclerView holds one header view (post body, likers, chat messages) followed by the
 * comments. Every mutation goes through an AldeRioApi call whose success callback updates
 * postInfo, the local lists and the bars, without reloading the page.
 */
public class BestImPostDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 通用变量
     */
    private RelativeLayout rootLayout,userLayout;
    private LinearLayout praiseLayout,stickyLayout;
    private ImageView addImg,genderImg;
    private CircularLogoImage userHeadImg;
    private TextView titleTxt,contentTxt,createTimeTxt,followBtn,commentTxt,praiseCountTxt,usernameTxt,stickyCommentTxt;
    private StackLogosView likeLogos ;
    /**
     * headerView is added to the adapter once in initViews. footerView is added only while the
     * comment list is empty and is removed as soon as it has items.
     */
    private View headerView,footerView;
    private PostDetailTopBar topBar;
    private PostDetailBottomBar bottomBar;
    /**
     * Taken from inputBar in initViews rather than looked up by id; sending and quoting read and
     * reset its text.
     */
    EditText inputEdit ;
    CusInputBottomBar inputBar ;
    private SpringView refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Built over the same `comments` instance, so adding or removing in `comments` followed by
     * notifyDataSetChanged is how the list on screen changes.
     */
    private PostCommentAdapter commentAdapter;
    ClipboardManager clipboardManager;
    /**
     * Kept index-aligned with likeUsers: likePost appends to both, and unlikePost removes the same
     * index from both before passing this list to likeLogos.
     */
    private ArrayList<String> likeLogoUrls;
    private List<PostComment> comments;
    private AppSingleton messageManager ;
    private ListMenuDialog menuDialog;
    /**
     * Set together with replyCommentId by the quote menu item; sendComment's reply branch inserts
     * the new reply into this comment's sub-list, so it must be non-null whenever replyCommentId
     * is not -1.
     */
    PostComment replyTarget ;  //回复的目标评论
    private ActivityHandler activityHandler;
    /**
     * Static, and holds the activity only through a weak reference, so queued messages do not keep
     * a finished activity alive. The adapter receives this handler in initLists and posts to it.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<BestImPostDetailsActivity> activityRef;
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BestImPostDetailsActivity activity = activityRef.get();
            // The activity may already have been collected when a delayed message arrives; the
            // message is then dropped.
            if (activity == null) return ;

            // what 99 ends the loading indicator and what 2 scrolls to the highlighted comment;
            // any other code is ignored.
            switch (msg.what) {
                case 99:
                    activity.onLoadFinished();
                    break;

                case 2:
                    activity.scrollToHighlight();
                    break;
            }
        }
        private ActivityHandler(BestImPostDetailsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
    }
    /**
     * activity参数
     */
    private int highlightPos = 0 ;  //高亮评论在列表中的位置（从1开始）
    private long postId ;
    private long homeId ;
    private long rootHomeId ;
    private long creatorAid ;
    /**
     * readIntentArgs overwrites this; finish() adds the "pos" extra only when the value is above
     * -1.
     */
    private int position = -1; //从某个行业/圈子列表点进来的，此项表示在列表中位置
    /**
     * Seeded from the post detail, replaced by the list response's "num" on a full reload, then
     * moved by one for each local add or delete.
     */
    private int commentCount;
    /**
     * When true, the bottom bar's comment button shows a toast instead of opening the input bar.
     */
    private boolean commentForbidden;   //禁止评论
    /**
     * 0 means no target. Otherwise loadComments compares each loaded comment id with it and marks
     * the match for highlighting.
     */
    private long targetCommentId; //需要高亮的评论id
    //标识帖子来源
    private int sourceType = ServerUrls.statusCodeA;
    /**
     * 临时数据
     */
    private AldeRioPostInfo postInfo;
    /**
     * One third of the screen height in pixels. A layout growing by more than this is read as the
     * soft keyboard closing.
     */
    private int keyboardThreshold;
    /**
     * -1 means the next send is a top-level comment. setInputMode(false) resets it to -1, so a
     * quote lasts only until the input closes.
     */
    long replyCommentId = -1 ;
    private BaseApplication userAccount;
    /**
     * Pixel bottom of the author row inside the header. It stays 0 until measured after layout,
     * and while it is 0 the top bar background stays hidden.
     */
    private int headerBottom; //header中用户栏的bottom，用于控制顶部栏背景
    /**
     * Running sum of vertical scroll deltas. Scrolling up adds negative values, so it approximates
     * the current scroll offset from the top.
     */
    private int scrollDistance; //
    private ArrayList<CloudContact> likeUsers ;

    /**
     * Mirrors the last setInputMode call; the root layout listener reads it to react only while
     * the input is open.
     */
    private boolean inputVisible;
    private ChatAdapter chatImAdapter;
    private NoScrollListView listView;
    private String imagePath;
    /**
     * Width and height of the picked image, sent as "w,h" in the media resource.
     */
    private int[] imageSize;
    /**
     * 3 puts a newly sent comment at the top of the list; 1 and 2 append it at the end. The value
     * is also passed to getCommentList.
     */
    private int sortType = 3;// 评论排序方式，默认是按时间最新排序
    /**
     * dataChanged decides whether finish() sets a result at all; changed and deleted travel in
     * that result as extras.
     */
    private boolean dataChanged, deleted, changed;

    @Override
    protected int getLayoutId2() {
        // Layout resource that contains the root layout, the refresh view, the bars and the sticky
        // comment row.
        return R.layout.activity_best_im_post_details;
    }

    @Override
    public void afterContentSet() {
        // Registers for event bus delivery to onEventMainThread; onActivityDestroyed unregisters.
        eventBus.register(this);
    }

    @Override
    protected void afterInit(final boolean isFirstEnter) {
        super.afterInit(isFirstEnter);
        AldeRioApi.getPostDetail(postId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                // Ends both the loading indicator and any pull animation, so a failed refresh does
                // not leave the spinner running.
                stopLoading();
                refreshLayout.onFinishFreshAndLoad();
                // Only a failure whose message equals this fixed text removes the header and
                // footer, hides the input bar and shows the empty layout; other failures leave the
                // page as it was.
                if ("贴子不存在".equals(msg)) {
                    commentAdapter.removeAllHeaderView();
                    commentAdapter.removeAllFooterView();
                    inputBar.setVisibility(View.GONE);
                    commentAdapter.setEmptyView(R.layout.view_post_empty_recycler, ((ViewGroup) recyclerView.getParent()));
                }
            }

            @Override
            public void onSuccess(Object tag, JSONObject responseObject) {
                refreshLayout.onFinishFreshAndLoad();
                // Replaces the field, so listeners that read postInfo later see the fresh copy.
                postInfo = new AldeRioPostInfo(responseObject);

                bindPostInfo(postInfo);
                // Runs after bindPostInfo, so the comment count from the post is shown first and
                // then replaced by the list response's "num".
                loadComments(0);
            }
        });
    }

    /***
     * 状态栏高度
     */
    public int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int result = 0;
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void bindViews(View view) {
        userAccount = BaseApplication.getInstance();
        clipboardManager = (ClipboardManager) self.getSystemService(Context.CLIPBOARD_SERVICE);
        topBar = (PostDetailTopBar) findViewById(R.id.topbar);
        topBar.showBackground(false);
        // Top bar positions: 3 is back, 2 is follow or unfollow the author, 1 is share.
        topBar.setOnItemClickListener(new PostDetailTopBar.OnTopItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                switch (pos) {
                    case 3:
                        // Closes the keyboard and panels before leaving, so they are not left open
                        // over the previous screen.
                        setInputMode(false);
                        BestImPostDetailsActivity.this.finish();
                        break;

                    case 2:
                        if (!checkPermission()) break;
                        if (postInfo == null) break;

                        // A followFlag of 0 means not following, so the author is followed; any
                        // other value unfollows.
                        if (postInfo.getFollowFlag() == 0) {
                            followUser(postInfo.getSender().getAccountId(), postInfo.getSender().getName());
                        } else {
                            unfollowUser(postInfo.getSender().getAccountId());
                        }
                        break;

                    case 1:
                        sharePost();
                        break;
                }
            }
        });
        activityHandler = new ActivityHandler(this);
        // For example, a 1920 px tall screen gives a threshold of 640 px.
        keyboardThreshold = ScreenUtil.getScreenHeight(self) / 3;
        initLists();
        initViews();
    }


    /**
     * Creates the lists that later callbacks mutate. messageManager is needed before any image
     * upload, because uploadImageComment reads the upload URL from it.
     */
    private void initLists() {
        comments = new ArrayList<>();
        commentAdapter = new PostCommentAdapter(self, comments, true, activityHandler);
        messageManager = AppSingleton.getInstance3();
        likeUsers = new ArrayList<>();
        likeLogoUrls = new ArrayList<>();
    }

    /**
     * Reached through handler message 2. It also sets the adapter's suppress flag, which the
     * idle-scroll check requires before it clears a highlight that has moved off screen.
     */
    private void scrollToHighlight() {
        if (recyclerView != null && commentAdapter != null) {
            recyclerView.scrollToPosition(highlightPos);
            commentAdapter.setSuppressEmptyHint(true);
        }
    }

    private void onLoadFinished() {
        stopLoading();
    }

    /**
     * Called at the end of initViews, because every listener here refers to views that must
     * already be found.
     */
    private void bindListeners() {
        followBtn.setOnClickListener(this);
        userHeadImg.setOnClickListener(this);
        //软键盘隐藏时，实时隐藏输入框
        rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only plain keyboard input counts. While the face or image panel is showing, the
                // layout change comes from the panel and is ignored.
                if (inputBar.getFaceviewVisibility() == View.GONE && inputBar.getImgviewVisibility() == View.GONE) {
                    // Zero bottoms occur on the first layout pass, before the view has real
                    // bounds; they are skipped so that pass is not read as a keyboard change.
                    if (inputVisible && (oldBottom != 0) && (bottom != 0)) {
                        // Example: bottom grows from 1100 to 1920 on a 1920 px screen. 820 is more
                        // than 640, so the keyboard counts as closed and the bottom bar replaces
                        // the input bar.
                        if ((bottom - oldBottom) > keyboardThreshold) {
                            // 键盘关闭时执行此处的操作
                            setInputMode(false);
                            bottomBar.setVisibility(View.VISIBLE);
                            inputBar.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        bottomBar.setOnItemClickListener(new PostDetailBottomBar.OnBottomItemClickListener() {
            // Positions: 0 collect, 1 like, 2 open the comment input, 4 scroll to the comments.
            @Override // position: 0收藏  1点赞  2评论  4滚动到评论区
            public void onItemClick(int pos) {
                switch (pos) {
                    case 0:
                        if (!checkPermission()) break;
                        if (postInfo == null) break;

                        if (!postInfo.isSaveFlag()) {
                            collectPost(postInfo.getId());
                        } else {
                            uncollectPost(postInfo.getId());
                        }
                        break;

                    case 1:
                        if (!checkPermission()) break;
                        if (postInfo == null) break;

                        // Once the post carries the other reaction flag, liking is refused with a
                        // toast and nothing is sent.
                        if (postInfo.isDuiFlag()) {
                            showToast("你已经踩过");
                            break;
                        }

                        if (!postInfo.isLikeFlag()) {
                            likePost(postInfo.getId(), 1);
                        } else {
                            unlikePost(postInfo.getId());
                        }
                        break;

                    case 2:
                        if (commentForbidden) {
                            showToast("禁止评论");
                            break;
                        }
                        // Swaps the bottom bar for the input bar and focuses the edit text before
                        // the keyboard opens, so the keyboard targets that field.
                        bottomBar.setVisibility(View.GONE);
                        inputBar.setVisibility(View.VISIBLE);
                        inputEdit.setFocusable(true);
                        inputEdit.requestFocus();
                        setInputMode(true);
                        break;

                    case 4:
                        // 滚动到评论区
                        recyclerView.smoothScrollToPosition(commentAdapter.getHeaderLayoutCount());
                        break;
                }
            }
        });
        // A tap on the post body scans the full content, not the truncated text shown under a read
        // lock, and opens every link the pattern finds, one after another.
        contentTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postInfo ==null) return ;
                String content = postInfo.getContent();
                //识别链接，可以直接跳转出去
                SpannableString spannableString = new SpannableString(content);
                spannableString = RichTextUtil.formatText(spannableString, self);
                Pattern pattern = Pattern.compile("((http)s{0,1})://([\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?[^\u2E80-\u9FFF]");
                Matcher matcher = pattern.matcher(spannableString);
                while (matcher.find()) {
                    String url = matcher.group();
                    if (!TextUtils.isEmpty(url)) {
                        KeyboardUtil.openUrl(BestImPostDetailsActivity.this.self, url, true);
                    }
                }
            }
        });
        //根据滑动位置控制悬浮评论栏和顶部栏背景
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checks only when scrolling stops. A highlight is cleared when its position lies
                // before the first visible item or after the last one; for example, highlightPos 3
                // with the first visible item at 5 clears comments.get(2).
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                        int first = linearLayoutManager.findFirstVisibleItemPosition();
                        //高亮评论滑出屏幕后取消高亮
                        if (commentAdapter.getSuppressEmptyHint() && highlightPos != 0 &&
                                commentAdapter.getData() != null && commentAdapter.getData().size() >= highlightPos) {
                            int last = linearLayoutManager.findLastVisibleItemPosition();
                            if (first > highlightPos) {
                                commentAdapter.getData().get(highlightPos - 1).setChanged(false);
                                commentAdapter.notifyDataSetChanged();
                                highlightPos = 0;
                            } else if (last < highlightPos) {
                                commentAdapter.getData().get(highlightPos - 1).setChanged(false);
                                commentAdapter.notifyDataSetChanged();
                                highlightPos = 0;
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                    //第一个显示的item位置为0说明在顶部
                    if (firstVisibleItem == 0) {
                        //得到第一个item
                        View view = linearLayoutManager.findViewByPosition(firstVisibleItem);
                        //两数组数值：0横坐标，1纵坐标
                        int[] location = new int[2];
                        view.getLocationInWindow(location);
                        //计算header底部相对顶部栏的位置
                        int bottom = location[1] + view.getHeight() - topBar.getHeight() - getStatusBarHeight();
                        if (bottom > ScreenUtil.dp2px(self, 49.0F)) {
                            stickyLayout.setVisibility(View.GONE);
                        } else {
                            stickyLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        stickyLayout.setVisibility(View.VISIBLE);
                        topBar.showBackground(true);
                    }
                    scrollDistance += dy;
                    //滑动距离超过用户栏底部时显示顶部栏背景
                    if (scrollDistance >= headerBottom && headerBottom != 0) {
                        topBar.showBackground(true);
                    } else {
                        topBar.showBackground(false);
                    }
                }
            }
        });
        //输入栏图片按钮：0选图，1取消图片
        inputBar.setOnInputImgClickListener(new CusInputBottomBar.OnInputImgClickListener() {
            @Override
            public void onInputImgClick(int pos) {
                // 0 closes the face panel and keyboard and asks for storage permission with
                // request code 4; the picker opens in onPermissionsResult. 1 detaches the image,
                // so the next send carries text only.
                switch (pos) {
                    case 0:
                        inputBar.hideFacePanel();
                        inputBar.showSoftInput(false);
                        requestPermissionsWithCode(4, IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
                        break;

                    case 1:
                        imagePath = "";
                        inputBar.setCancelImgVisibility(View.GONE);
                        break;
                }
            }
        });
        refreshLayout.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                //下拉刷新去除评论高亮
                highlightPos = 0;
                recyclerView.scrollToPosition(highlightPos);
                commentAdapter.setSuppressEmptyHint(false);
                afterInit(true);
            }

            @Override
            public void onLoadMore() {
                // loadComments(1) excludes the ids already loaded, so the server returns only new
                // comments.
                loadComments(1);
            }
        });
        commentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Rejects positions past the end of `comments`, such as the footer row.
                if (comments.size() - 1 < position) return;
                if (!checkPermission()) return;

                //点击评论时去掉高亮
                if (highlightPos > 0 && comments.size() >= highlightPos) {
                    commentAdapter.getData().get(highlightPos - 1).setChanged(false);
                    commentAdapter.notifyDataSetChanged();
                    highlightPos = 0;
                }
                PostComment comment = commentAdapter.getItem(position);
                showCommentMenu(comment, position);
            }
        });
        commentAdapter.setListener(new PostCommentAdapter.OnCommentActionListener() {
            @Override
            public void onCommentAction(int tag, int pos) {
                if (comments.size() - 1 < pos) return;
                if (!checkPermission()) return;

                PostComment comment = commentAdapter.getItem(pos);
                // Tags: 0 delete, 3 like or unlike, 4 open the commenter's profile, 1 open the
                // comment detail screen, 2 open the action menu.
                switch (tag) {
                    case 0:
                        deleteComment(comment.getId(), pos);
                        break;

                    case 3:
                        if (comment.isLikeFlag()) {
                            unlikeComment(comment, pos);
                        } else {
                            likeComment(comment, pos);
                        }
                        break;

                    case 4:
                        ActivityNavigator.openUserProfile(self, comment.getMember().getAid(), homeId);
                        break;

                    case 1:
                        if (postInfo != null) {
                            long activeId = postId;
                            // For posts from the statusCodeB source, the detail screen receives
                            // the post's activeId instead of postId.
                            if (sourceType == ServerUrls.statusCodeB) {
                                activeId = postInfo.getActiveId();
                            }
                            ActivityNavigator.openCommentDetail(self, comment, homeId, activeId, rootHomeId, 0L, false, postInfo.getLookerMember(), pos, false, sourceType, 5);
                        }
                        break;

                    case 2:
                        showCommentMenu(comment, pos);
                        break;
                }
            }
        });
        likeLogos.setOnItemClickAndLayoutOkListener(new StackLogosView.OnItemClickAndLayoutOkListener() {
            @Override
            public boolean onLayoutOk(boolean needResetItem) {
                // With needResetItem false, the text shows the total like count and opens the
                // praise list when tapped, and the logos are laid out again on the next frame;
                // with true, the text stops taking taps. The method always returns false.
                if (!needResetItem) {
                    praiseCountTxt.setText(String.format("等%d人赞", postInfo.getLikeCount()));
                    likeLogos.post(new Runnable() {
                        @Override
                        public void run() {
                            likeLogos.relayout(true);
                        }
                    });
                    praiseCountTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (postInfo == null) return;
                            AldeRioInfo homeInfo = postInfo.getHomeInfo();
                            if (homeInfo != null) {
                                ActivityNavigator.openPraiseList(self, homeId, homeInfo.getName(), 0, postId, creatorAid,true);
                            }
                        }
                    });
                } else {
                    praiseCountTxt.setClickable(false);
                }
                return false;
            }

            @Override
            public void onItemClick(int pos) {
                if (postInfo == null) return;
                // Guards the index into likeUsers, which can be shorter than the logo row while a
                // like or unlike is still updating it.
                if (likeUsers.size() - 1 < pos) return;
                CloudContact friendInfo = likeUsers.get(pos);
                ActivityNavigator.openUserProfile(self, friendInfo.getAccountId(), homeId);
            }

            @Override
            public void onHeaderClick() {
                if (postInfo == null) return;
                AldeRioInfo homeInfo = postInfo.getHomeInfo();
                if (homeInfo != null)
                    ActivityNavigator.openPraiseList(self, homeId, homeInfo.getName(), 0, postId, creatorAid,true);
            }
        });
    }

    /**
     * Header and footer are inflated against the recycler's parent without being attached, so
     * their layout params resolve. The header must be added before setAdapter, and bindListeners
     * runs last because it needs every view below.
     */
    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.rl);
        inputBar = (CusInputBottomBar) findViewById(R.id.bottombar);

        // The edit text and add-image view come from the custom input bar, and this activity
        // receives its send clicks through onClick.
        inputEdit = inputBar.getIM_Text_Edit();
        addImg = inputBar.getAddImg();
        inputBar.setSendListener(this);

        refreshLayout = (SpringView) findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        stickyLayout = (LinearLayout) findViewById(R.id.susLl);
        stickyCommentTxt = (TextView) findViewById(R.id.susCommentTxt);
        bottomBar = (PostDetailBottomBar) findViewById(R.id.bottomBar);
        headerView = self.getLayoutInflater().inflate(R.layout.header_best_im_post_detail, ((ViewGroup) recyclerView.getParent()), false);
        footerView = self.getLayoutInflater().inflate(R.layout.footer_post_details, ((ViewGroup) recyclerView.getParent()), false);
        genderImg = ((ImageView) headerView.findViewById(R.id.genderImg));
        praiseCountTxt = ((TextView) headerView.findViewById(R.id.praise_total_count));
        likeLogos = (StackLogosView) headerView.findViewById(R.id.come_from_logos);
        praiseLayout = (LinearLayout) headerView.findViewById(R.id.praiseLl);
        userHeadImg = (CircularLogoImage) headerView.findViewById(R.id.user_head);
        userLayout = (RelativeLayout) headerView.findViewById(R.id.userRl);
        usernameTxt = ((TextView) headerView.findViewById(R.id.tv_username));
        followBtn = (TextView) headerView.findViewById(R.id.followTxt);
        commentTxt = ((TextView) headerView.findViewById(R.id.commentTxt));
        titleTxt = (TextView) headerView.findViewById(R.id.titleTxt);
        contentTxt = (TextView) headerView.findViewById(R.id.tv_content);
        createTimeTxt = (TextView) headerView.findViewById(R.id.tv_create_time);
        // List of chat messages inside the header; bindPostInfo fills it, onPause resets its audio
        // and onDestroy pauses it.
        listView = (NoScrollListView) headerView.findViewById(R.id.listview);
        chatImAdapter = new ChatAdapter(self);
        listView.setAdapter(chatImAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(self));
        recyclerView.setHasFixedSize(true); //固定item宽高
        refreshLayout.setHeader(new SpringHeaderView(self));
        refreshLayout.setFooter(new SpringFooterView(self));
        // FOLLOW makes the refresh header and footer move with the list content.
        refreshLayout.setType(SpringView.Type.FOLLOW);

        commentAdapter.addHeaderView(headerView);
        recyclerView.setAdapter(commentAdapter);
        bindListeners();

        hideLoading();
    }

    @Override
    public boolean onPermissionsResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] granted) {
        if (super.onPermissionsResult(requestCode, permissions, granted)) return true;

        switch (requestCode) {
            case 3:
                break;

            default:
                if (permissions[0] == IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE) {
                    if (granted[0]) {
                        AppSingleton.getInstance().pickImage(self, true, false, 1);
                    }
                }
                break;
        }

        return true;
    }

    // 注销事件总线
    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    public void finish() {
        if (dataChanged) {
            Intent intent = new Intent();
            if (postInfo != null) {
                intent.putExtra("info", postInfo);
            }
            if (position > -1) {
                intent.putExtra("pos", position); //从某个行业/圈子列表点进来的，此项表示在列表中位置
            }
            intent.putExtra("isDelete", deleted);
            intent.putExtra("isChange", changed);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case 5://评论详情页返回
                // The comment detail screen returns the list index, the updated comment and its
                // reply count.
                int pos = data.getIntExtra("pos", -1);
                PostComment returnedComment = (PostComment) data.getSerializableExtra("comment");
                int num = data.getIntExtra("num", -1);
                // Requires a valid index and a returned comment; otherwise nothing changes and
                // dataChanged stays as it was.
                if (pos == -1 || returnedComment == null || comments.size() <= pos) break;

                dataChanged = true;
                changed = true;
                PostComment mainComment = comments.get(pos);
                mainComment.setLikeCount(returnedComment.getLikeCount());
                mainComment.setLikeFlag(returnedComment.isLikeFlag());
                mainComment.setComments(returnedComment.getComments());
                if (postInfo != null) {
                    // Swaps the comment's old reply count for the new one in the post total.
                    // Example: total 10, old num 2, returned num 5 gives 10 - 2 = 8, then 8 + 5 =
                    // 13.
                    postInfo.setCommentsNum(postInfo.getCommentsNum() - mainComment.getNum());
                    mainComment.setNum(num);
                    postInfo.setCommentsNum(postInfo.getCommentsNum() + mainComment.getNum());
                    commentAdapter.notifyDataSetChanged();
                }
                break;

            case 9990:
                // A comma-separated string of chosen friend ids; an empty value ends the method
                // without sharing.
                String persons = data.getStringExtra("RETURN_PERSON_IDS");
                if (TextUtils.isEmpty(persons)) {
                    return;
                }

                shareToFriends(persons);
                break;

            case 7015:
                int type = data.getIntExtra("type", -1);
                String path = "";
                // type 0 and type 1 keep the path under different extras. Any other type leaves
                // the path empty, and the method returns.
                if (type == 0) {
                    path = data.getStringExtra("back_with_photo");

                } else if (type == 1) {
                    path = data.getStringExtra("back_with_token_photo");

                }
                if (!StringUtil.isNotEmpty(path)) return;

                imageSize = ImageSizeUtils.getImageSize(path);

                imagePath = path;
                if (!imagePath.startsWith("file://"))
                    imagePath = "file://" + imagePath;

                ImageLoader2.getInstance().loadImage(self, addImg, imagePath);
                inputBar.setCancelImgVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (inputBar != null && inputBar.getVisibility() == View.VISIBLE) {
            bottomBar.setVisibility(View.VISIBLE);
            inputBar.setVisibility(View.GONE);
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                if (!checkPermission()) return;
                if (postInfo == null) return;
                // A true result from the join check means the user was stopped from interacting,
                // so nothing is sent.
                if (GroupApplication.getInstance2().checkJoinGroupBeforeInteract(self, homeId, postInfo.getLookerMember().getStatus()))
                    return;

                String content = inputEdit.getText().toString().trim();
                // Text is trimmed first, so input made only of spaces counts as empty unless an
                // image is attached.
                if (StringUtil.isEmpty(content) && TextUtils.isEmpty(imagePath)) {
                    Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                // With an image, the file is uploaded first and sendComment runs from the upload
                // callback; without one, the comment is sent at once with an empty image JSON.
                if (!TextUtils.isEmpty(imagePath)) {
                    MediaResource mediaResource = new MediaResource();
                    mediaResource.setSourcePathType(1);
                    // A path ending in ".gif" gets file type 2; any other image gets 1.
                    mediaResource.setFileType(StringUtil.isNotEmpty(imagePath) && imagePath.endsWith(".gif") ? 2 : 1);
                    // Sent as "width,height", for example "1080,1920".
                    mediaResource.setImageSize(imageSize[0] + "," + imageSize[1]);
                    uploadImageComment(content, replyCommentId, mediaResource);

                } else {
                    //发送请求，上传数据
                    sendComment(homeId, replyCommentId, postId, content, "", rootHomeId, null);
                }

                // The input is cleared and closed right away, before any network response.
                // setInputMode(false) resets replyCommentId, but its value has already been passed
                // to the send call.
                inputEdit.setText("");
                setInputMode(false);
                break;

            // Same follow toggle as the top bar, reached from the follow button in the header.
            case R.id.followTxt:
                if (!checkPermission()) return;
                if (postInfo == null) return;

                if (postInfo.getFollowFlag() == 0) {
                    followUser(postInfo.getSender().getAccountId(), postInfo.getSender().getName());
                } else {
                    unfollowUser(postInfo.getSender().getAccountId());
                }
                break;

            case R.id.user_head:
                if (postInfo == null) return;
                ActivityNavigator.openUserProfile(self, postInfo.getSender().getAccountId(), homeId);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued handler messages so none arrive after the activity is gone.
        if (activityHandler != null) activityHandler.removeCallbacksAndMessages(null);
        if (chatImAdapter != null) chatImAdapter.pauseAudio();
    }

    /**
     * 圈内身份变更时更新当前成员信息
     *
     * @param intent
     */
    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) return;
        if ("HallIMListController_INTENT_REFRESH_TITLE_INFO".equals(intent.getAction())) {
            if (postInfo == null || postInfo.getLookerMember() == null) return;
            // An intent without a homeId extra reads as 0 and is ignored unless the post's homeId
            // is also 0.
            if (intent.getLongExtra("homeId", 0) != postInfo.getHomeId()) return;
            postInfo.getLookerMember().setStatus(1);
            String titleStr = intent.getStringExtra("title");
            // Keeps the current title when the event carries none.
            titleStr = TextUtils.isEmpty(titleStr) ? postInfo.getLookerMember().getTitle() : titleStr;
            postInfo.getLookerMember().setTitle(titleStr);
            postInfo.getLookerMember().setAccountId(BaseApplication.getInstance().getUserId());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (chatImAdapter != null) chatImAdapter.resetAudio();
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        if (bundle == null) return;
        postId = bundle.getLong("id");
        homeId = bundle.getLong("homeId");
        rootHomeId = homeId;
        creatorAid = bundle.getLong("creatorAid");
        targetCommentId = bundle.getLong("commentId");
        highlightPos = bundle.getInt("commentPos", 0);
        position = bundle.getInt("pos");
        bundle.getBoolean("isShare");
    }

    private void showNoPermission() {
    }

    /**
     * Both branches hide the face and image panels, so only the soft keyboard changes. Closing
     * also resets replyCommentId, which ends any quote.
     */
    public void setInputMode(boolean isVisible) {
        inputVisible = isVisible;
        if (isVisible) {
            //打开键盘时，隐藏其他键盘布局
            inputBar.hideFacePanel();
            inputBar.hideImgPanel();
            // 打开键盘
            inputBar.showSoftInput(true);
        } else {
            replyCommentId = -1;
            inputBar.hideFacePanel();
            inputBar.hideImgPanel();
            // 关闭键盘
            inputBar.showSoftInput(false);
        }
    }

    // 添加评论
    private void sendComment(long targetHomeId, final long replyId, long postId, String content,
                             String imageJson, long fromHomeId, final MediaResource mediaResource) {
        //点击评论时去除高亮
        if (highlightPos > 0 && comments.size() >= highlightPos) {
            commentAdapter.getData().get(highlightPos - 1).setChanged(false);
            commentAdapter.notifyDataSetChanged();
            highlightPos = 0;
        }

        AldeRioApi.addComment(targetHomeId, replyId, postId, content, imageJson, fromHomeId, sourceType, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                // On failure the input is also reset to empty with the default hint, and the
                // server message is shown.
                dismissTip();
                inputEdit.setText("");
                inputEdit.setHint("评论");
                showToast(msg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject responseObj) {
                Analytics.getInstance().onEvent("clk_essenceDetail_comment");
                dataChanged = true;
                changed = true;
                dismissTip();
                // optLong yields 0 when the response has no "id", and the string is parsed back to
                // a long below.
                String id = responseObj.optLong("id") + "";
                inputEdit.setText("");
                inputEdit.setHint("评论");
                imagePath = "";
                ImageLoader2.getInstance().loadResource(self, addImg, R.drawable.ic_add_bottom);
                inputBar.setCancelImgVisibility(View.GONE);
                // replyId -1 means a top-level comment; any other value is a reply to replyTarget.
                if (replyId == -1) {
                    AldeRioMember currentUser = new AldeRioMember(userAccount.getUserId(), userAccount.getName2(), userAccount.getLogo2(), 1);
                    PostComment postComment = new PostComment(Long.parseLong(id), System.currentTimeMillis(), content, mediaResource, false, 0L, "");
                    postComment.setMember(currentUser);
                    if (sortType == 1) {
                        comments.add(postComment);
                        // After appending, the new comment is last. For example, 4 comments become
                        // 5 and highlightPos becomes 5.
                        highlightPos = comments.size();
                    } else if (sortType == 2) {
                        comments.add(postComment);
                        highlightPos = comments.size();
                    } else if (sortType == 3) {
                        // Sort type 3 shows newest first, so the comment is inserted at index 0
                        // and highlighted as position 1.
                        comments.add(0, postComment);
                        highlightPos = 1;
                    }

                    commentAdapter.setSuppressEmptyHint(false);

                } else {
                    AldeRioMember currentUser = new AldeRioMember(userAccount.getUserId(), userAccount.getName2(), userAccount.getLogo2(), 1);
                    PostComment reply = new PostComment(Long.parseLong(id), System.currentTimeMillis(), content, mediaResource, true, replyTarget.getId(), replyTarget.getMember().getName());
                    reply.setMember(currentUser);
                    // Replies go to the front of the target's sub-list, not to the top-level list.
                    replyTarget.getComments().add(0, reply);
                }
                // Removes the empty-state footer once any comment exists and redraws the list.
                if (comments.size() > 0) {
                    commentAdapter.removeAllFooterView();
                    commentAdapter.notifyDataSetChanged();
                }

                if (postInfo != null) {
                    commentCount++;
                }
                postInfo.setCommentsNum(commentCount);

                if (bottomBar != null) {
                    bottomBar.setCommentsNum(commentCount);
                }

                // Both the sticky row and the header show the same count label.
                stickyCommentTxt.setText(String.format("全部评论（%d）", commentCount));
                commentTxt.setText(String.format("全部评论（%d）", commentCount));
            }
        });
    }

    /**
     * 评论菜单栏
     */
    private void showCommentMenu(final PostComment comment, final int pos) {
        String content = comment.getMember().getName() + ":" + comment.getContent();
        if (comment.getMember().getAid() == BaseApplication.getInstance().getUserId()) {
            //复制，删除
            String[] menusArray = {content, "复制", "删除"};
            // The styles array runs parallel to the labels, one style per row.
            int[] styles = new int[]{1, -2, -1};
            menuDialog = new ListMenuDialog(self, menusArray, styles, true);
            menuDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
                @Override
                public void onItemSelected(BaseAdapter adapter, int position) {
                    if (position == 1) {
                        //创建一个ClipData，并把它放到剪贴板中
                        ClipData clipData = ClipData.newPlainText("Label", comment.getContent());
                        clipboardManager.setPrimaryClip(clipData);
                        Toast.makeText(self, "已复制到剪贴板", Toast.LENGTH_SHORT).show();

                    } else if (position == 2) {
                        deleteComment(comment.getId(), pos);
                    }
                }
            });
        } else {
            //引用，复制，删除或投诉
            Boolean flag = false;
            // isManager reads postInfo directly, so this path expects the post to be loaded.
            if (comment.getReceiverAid() == userAccount.getUserId() || isManager()) {
                flag = true;
            }
            String[] menusArray;
            int[] styles;
            if (flag) {
                menusArray = new String[]{content, "引用", "复制", "删除"};
                styles = new int[]{1, -2, -2, -1};
            } else {
                menusArray = new String[]{content, "引用", "复制", "投诉"};
                styles = new int[]{1, -2, -2, -1};
            }
            menuDialog = new ListMenuDialog(self, menusArray, styles, true);
            final boolean finalFlag = flag;
            menuDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
                @Override
                public void onItemSelected(BaseAdapter adapter, int position) {
                    if (position == 3) {
                        if (finalFlag) {
                            deleteComment(comment.getId(), pos);
                        } else {
                            // The chosen label itself is sent as the report reason.
                            String[] reportReasons = new String[]{"广告骚扰", "黄赌毒", "辱骂/诅咒/人肉", "刷屏闹版", "政治敏感"};
                            final ListMenuDialog reportDialog = new ListMenuDialog(self, reportReasons, new int[]{-2, -2, -2, -2, -2});
                            reportDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
                                @Override
                                public void onItemSelected(BaseAdapter adapter, int position) {
                                    reportComment(comment.getId(), reportReasons[position]);
                                }
                            });
                            reportDialog.showAtBottom();
                        }
                    } else if (position == 2) {
                        //创建一个ClipData，并把它放到剪贴板中
                        ClipData clipData = ClipData.newPlainText("Label", comment.getContent());
                        clipboardManager.setPrimaryClip(clipData);
                        Toast.makeText(self, "已复制到剪贴板", Toast.LENGTH_SHORT).show();

                    } else if (position == 1) {
                        // replyTarget and replyCommentId are set before setInputMode(true), whose
                        // open branch leaves them unchanged.
                        replyTarget = comment;
                        replyCommentId = comment.getId();
                        inputEdit.setFocusable(true);
                        inputEdit.requestFocus();
                        inputEdit.setHint("引用" + comment.getMember().getName());
                        setInputMode(true);
                        //回复，要手动开启输入栏（不论软键盘状态）
                        inputBar.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // Skips showing when the dialog is already on screen.
        if (menuDialog != null && !menuDialog.isShowing()) {
            menuDialog.showAtBottom();
        }
    }

    /**
     * Strict check used by every interaction except sharing; a failure also calls
     * showNoPermission.
     */
    private boolean checkPermission() {
        boolean result = isMemberValid();
        if (!result) {
            showNoPermission();
        }

        return result;
    }

    /**
     * Same pattern built on isMemberValidLoose; only sharePost uses it.
     */
    private boolean checkPermissionLoose() {
        boolean result = isMemberValidLoose();
        if (!result) {
            showNoPermission();
        }

        return result;
    }

    /**
     * True only when the viewer passes the strict check and the circle's home person has title "1"
     * or "2".
     */
    private boolean isManager() {
        boolean valid = isMemberValid();
        boolean manager = postInfo.getHomeInfo().getHomePerson().getTitle().equals("2") ||
                postInfo.getHomeInfo().getHomePerson().getTitle().equals("1");
        return valid && manager;
    }

    /**
     * A null postInfo returns true, so every check passes before the post loads. Otherwise the
     * looker must exist, have a non-zero account id, a non-null title other than "0", "6" or "7",
     * and status 1.
     */
    public boolean isMemberValid() {
        return postInfo == null || (postInfo.getLookerMember() != null && postInfo.getLookerMember().getAccountId() != 0 &&
                postInfo.getLookerMember().getTitle() != null && !postInfo.getLookerMember().getTitle().equals("0") &&
                !postInfo.getLookerMember().getTitle().equals("6") && !postInfo.getLookerMember().getTitle().equals("7") &&
                postInfo.getLookerMember().getStatus() == 1);
    }

    /**
     * Same as isMemberValid, except that titles "6" and "7" are also accepted.
     */
    public boolean isMemberValidLoose() {
        return postInfo == null || (postInfo.getLookerMember() != null && postInfo.getLookerMember().getAccountId() != 0 &&
                postInfo.getLookerMember().getTitle() != null && !postInfo.getLookerMember().getTitle().equals("0") &&
                postInfo.getLookerMember().getStatus() == 1);
    }

    /**
     * 收藏帖子
     *
     * @param postId
     */
    private void collectPost(final long postId) {
        showWaiting();
        AldeRioApi.collectPost(postId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                dismissTip();
                showToast(msg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject responseObj) {
                dataChanged = true;
                changed = true;
                dismissTip();
                postInfo.setSaveFlag(true);
                postInfo.setSaveCount(postInfo.getSaveCount() + 1);
                if (bottomBar != null) {
                    bottomBar.setSaveFlag(postInfo.isSaveFlag());
                    bottomBar.setSaveCount(postInfo.getSaveCount());
                }

                Analytics.getInstance().onEvent("clk_essenceDetail_collect");
            }
        });
    }

    /**
     * 加载帖子详细信息
     *
     * @param postInfo
     */
    private void bindPostInfo(final AldeRioPostInfo postInfo) {
        final String content = postInfo.getContent();
        String title = postInfo.getTitle();

        if (postInfo.getCtime() > 0) {
            createTimeTxt.setText(DateUtil.formatSmartDate(postInfo.getCtime()));
        }

        // Refills the liker lists in parallel and hides the liker row when the list is null or
        // empty.
        if (postInfo.getLikePersonList() != null && postInfo.getLikePersonList().size() != 0) {
            praiseLayout.setVisibility(View.VISIBLE);
            likeUsers.clear();
            likeLogoUrls.clear();
            likeUsers.addAll(postInfo.getLikePersonList());
            for (CloudContact contact : likeUsers) {
                if (contact != null) likeLogoUrls.add(contact.getLogo());
            }
            likeLogos.setData(likeLogoUrls);
        } else {
            praiseLayout.setVisibility(View.GONE);
        }

        if (StringUtil.isNotEmpty(content)) {
            String showContent = content;
            //阅读锁，未购买
            if (postInfo.getPrice() > 0 && postInfo.getSeeContent() > 0 && !postInfo.isBuyFlag() &&
                    postInfo.getSender().getAccountId() != BaseApplication.getInstance().getUserId()) {

                // Example: with 100 characters and a preview length of 30, the first 30 are shown.
                // With 99, 99 < 99 is false and the full text is shown.
                if (postInfo.getSeeContent() < content.length() - 1) {
                    showContent = content.substring(0, postInfo.getSeeContent());
                }
            }

            contentTxt.setVisibility(View.VISIBLE);
            SpannableString spannableString = new SpannableString(showContent);
            // Formatting for this TextView runs first, then the general rich-text pass.
            spannableString = RichTextUtil.formatTextForView(spannableString, self, contentTxt);
            spannableString = RichTextUtil.formatText(spannableString, self);
            contentTxt.setText(spannableString);

        } else {
            contentTxt.setVisibility(View.GONE);
        }

        SpannableStringBuilder titleBuilder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(title)) {
            SpannableString spannableString = new SpannableString(title);
            spannableString.setSpan(new TextAppearanceSpan(self, R.style.TextPostDetails), 0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            titleBuilder.append(spannableString);
        }

        // The title view is hidden when there is no title; otherwise it shows the styled title.
        if (TextUtils.isEmpty(titleBuilder)) {
            titleTxt.setVisibility(View.GONE);
        } else {
            titleTxt.setVisibility(View.VISIBLE);
            titleTxt.setText(titleBuilder);
        }

        //加载消息列表
        chatImAdapter.setMessages(postInfo.getChatImList());
        chatImAdapter.notifyDataSetChanged();

        commentCount = postInfo.getCommentsNum();
        CloudContact sender = postInfo.getSender();
        if (sender != null) {
            topBar.setUserInfo(sender.getLogo(), sender.getName(), postInfo.getFollowFlag(), sender.getGender());
            //显示关注、取消关注
            if (sender.getAccountId() == BaseApplication.getInstance().getUserId()) {
                followBtn.setVisibility(View.GONE);
                topBar.showFollow(false);
            } else {
                followBtn.setText(postInfo.getFollowFlag() == 1 ? "已关注" : "关注");
                followBtn.setBackgroundResource(postInfo.getFollowFlag() == 1 ?
                        R.drawable.bg_txt_post_follow_pressed : R.drawable.bg_txt_post_follow_normal);
                followBtn.setTextColor(ColorUtil.getColor(self,
                        postInfo.getFollowFlag() == 1 ? R.color.public_txt_color_b5b5b5 : R.color.black));
                topBar.showFollow(true);
            }

            // Gender 1 and 2 get their own icons; any other value keeps the generic icon.
            int res = R.drawable.icon_public_gender_boy_or_girl;
            if (sender.getGender() == 1) {
                res = R.drawable.icon_public_gender_boy;
            } else if (sender.getGender() == 2) {
                res = R.drawable.icon_public_gender_girl;
            }
            genderImg.setImageResource(res);
            usernameTxt.setText(sender.getName());

            userHeadImg.displayImage(self, ImageUrlUtil.getImageUrl(sender.getLogo(), ServerUrls.domainUrl), 4);
        } else {
            followBtn.setVisibility(View.GONE);
        }

        // The header's row has no size until layout, so its bottom is read on the next frame for
        // the scroll listener.
        userLayout.post(new Runnable() {
            @Override
            public void run() {
                headerBottom = userLayout.getBottom();
            }
        });

        bottomBar.setData(postInfo.isSaveFlag(), postInfo.isLikeFlag(), postInfo.isDuiFlag(),
                postInfo.getSaveCount(), postInfo.getLikeCount(), commentCount, postInfo.getDuiCount());
    }

    /**
     * 构建帖子分享内容
     */
    private void sharePost() {
        if (postInfo == null) return;
        AldeRioMember lookerMember = postInfo.getLookerMember();
        if (!checkPermissionLoose()) return;

        if (postInfo.getSender().getAccountId() != userAccount.getUserId() &&
                lookerMember != null && !"1".equals(lookerMember.getTitle())) {
            "2".equals(lookerMember.getTitle());
        }

        postInfo.getShareSign();
        String shareUrl = ServerUrls.quanliaoDetailUrl + postId;
        ShareContent shareItem = new ShareContent();
        shareItem.setUrl(shareUrl);
        shareItem.setWxUrl(shareUrl);
        shareItem.setTitle("分享");
        String shareContent;
        if (!TextUtils.isEmpty(postInfo.getTitle())) {
            shareContent = postInfo.getTitle();
        } else {
            shareContent = postInfo.getContent();
            if (!TextUtils.isEmpty(shareContent)) {
                // Example: 50 characters of content give the first 20 as share text.
                if (shareContent.length() > 20) shareContent = shareContent.substring(0, 20);
            } else {
                if (postInfo.getType() == 1) {
                    shareContent = "文";
                } else if (postInfo.getType() == 2) {
                    shareContent = "图";
                } else if (postInfo.getType() == 3) {
                    shareContent = "音频";
                } else if (postInfo.getType() == 4) {
                    shareContent = "视频";
                } else {
                    shareContent = "";
                }
            }
        }
        shareItem.setContent(shareContent);
        shareItem.setPicUrl(ShareHelper.defaultPicUrl);
    }

    /**
     * 分享帖子给好友
     *
     * @param friendAids
     */
    private void shareToFriends(String friendAids) {
        String[] ids = friendAids.split(",");
        for (int index = 0; index < ids.length; index++) {
            long id = Long.parseLong(ids[index]);
            IM im = new IM();
            im.setSendToNet(true);
            im.setAccountId(BaseApplication.getInstance().getUserId());
            im.setFromAccount(BaseApplication.getInstance().getUserId());
            im.setRoomType(0);
            im.setToAccount(id);
            im.setFileType(12);
            im.setDate(System.currentTimeMillis());
            im.setMsg("" + postInfo.getId());
            im.setNeedToUpload(false);
            im.setStatus(0);
            // The chat thread id is looked up or created first and set on the message before it is
            // sent.
            long groupId = ImThreadManager.getOrCreateThreadId(self, im, 0);
            im.setGroupId(groupId);
            MessageSender.getInstance().send(self, 6, im);
        }

        ToastUtil.show("已分享");
        Analytics.getInstance().onEvent("clk_essenceDetail_QjFriend");
    }

    /**
     * 删除评论
     *
     * @param commentId
     */
    final void deleteComment(long commentId, int pos) {
        showWaiting();
        AldeRioApi.deleteComment(commentId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                dismissTip();
                showToast(msg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject responseObj) {
                dataChanged = true;
                changed = true;
                if (postInfo != null) {
                    commentCount--;
                }

                dismissTip();
                comments.remove(pos);
                if (comments.size() == 0) {
                    commentAdapter.addFooterView(footerView);
                }

                // statusCodeB posts keep the total in allCommentCount; others keep it in
                // commentsNum.
                if (sourceType == ServerUrls.statusCodeB) {
                    postInfo.setAllCommentCount(commentCount);
                } else {
                    postInfo.setCommentsNum(commentCount);
                }

                PostDetailTopBar bar = topBar;
                highlightPos = pos;
                commentAdapter.setSuppressEmptyHint(false);
                commentAdapter.notifyDataSetChanged();

                stickyCommentTxt.setText(String.format("全部评论（%d）", commentCount));
                commentTxt.setText(String.format("全部评论（%d）", commentCount));
            }
        });
    }

    /**
     * 点赞帖子
     *
     * @param targetId
     */
    private void likePost(final long targetId, int flag) {
        showWaiting();
        AldeRioApi.likePost(homeId, targetId, flag, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                dismissTip();
                showToast(msg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject responseObj) {
                dataChanged = true;
                changed = true;
                dismissTip();
                postInfo.setLikeFlag(true);
                postInfo.setLikeCount(postInfo.getLikeCount() + 1);
                if (bottomBar != null) {
                    bottomBar.setLikeFlag(postInfo.isLikeFlag());
                    bottomBar.setLikeCount(postInfo.getLikeCount());
                }
                AldeRioMember currentUser = new AldeRioMember(userAccount.getUserId(), userAccount.getName2(), userAccount.getLogo2(), 1);
                praiseLayout.setVisibility(View.VISIBLE);
                likeUsers.add(currentUser);
                likeLogoUrls.add(currentUser.getLogo());
                likeLogos.setData(likeLogoUrls);

                Analytics.getInstance().onEvent("clk_essenceDetail_thumbsup");
            }
        });
    }

    /**
     * 取消收藏帖子
     *
     * @param targetId
     */
    private void uncollectPost(long targetId) {
        showWaiting();
        AldeRioApi.uncollectPost(targetId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                dismissTip();
                showToast(msg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject responseObj) {
                dataChanged = true;
                changed = true;
                dismissTip();
                postInfo.setSaveFlag(false);
                if (postInfo.getSaveCount() > 0) {
                    postInfo.setSaveCount(postInfo.getSaveCount() - 1);
                }
                if (bottomBar != null) {
                    bottomBar.setSaveFlag(postInfo.isSaveFlag());
                    bottomBar.setSaveCount(postInfo.getSaveCount());
                }
            }
        });
    }

    /**
     * 取消点赞帖子
     *
     * @param targetId
     */
    private void unlikePost(final long targetId) {
        showWaiting();
        AldeRioApi.unlikePost(homeId, targetId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                dismissTip();
                showToast(msg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject responseObj) {
                dataChanged = true;
                changed = true;
                dismissTip();
                postInfo.setLikeFlag(false);
                if (postInfo.getLikeCount() > 0) {
                    postInfo.setLikeCount(postInfo.getLikeCount() - 1);
                }

                if (bottomBar != null) {
                    bottomBar.setLikeFlag(postInfo.isLikeFlag());
                    bottomBar.setLikeCount(postInfo.getLikeCount());
                }

                int pos = -1;
                for (int i = 0; i < likeUsers.size(); i++) {
                    if (likeUsers.get(i).getAccountId() == userAccount.getUserId()) {
                        pos = i;
                    }
                }
                if (pos > -1) {
                    likeUsers.remove(pos);
                    likeLogoUrls.remove(pos);
                    likeLogos.setData(likeLogoUrls);
                }
            }
        });
    }

    /**
     * 取消评论点赞
     *
     * @param target
     */
    private void unlikeComment(final PostComment target, final int pos) {
        showWaiting();
        AldeRioApi.unlikeComment(target.getId(), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                dismissTip();
                showToast(msg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject responseObj) {
                dismissTip();
                target.setLikeFlag(false);
                target.setLikeCount(target.getLikeCount() - 1);
                highlightPos = pos + 1;
                commentAdapter.setSuppressEmptyHint(false);
                commentAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 点赞评论
     *
     * @param target
     */
    private void likeComment(final PostComment target, final int pos) {
        showWaiting();
        AldeRioApi.likeComment(target.getId(), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                dismissTip();
                showToast(msg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject responseObj) {
                dismissTip();
                target.setLikeCount(target.getLikeCount() + 1);
                target.setLikeFlag(true);
                highlightPos = pos + 1;
                commentAdapter.setSuppressEmptyHint(false);
                commentAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 举报评论
     *
     * @param commentId
     * @param reazon
     */
    final void reportComment(long commentId, String reazon) {
        showWaiting();
        AldeRioApi.reportComment(commentId, reazon, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                dismissTip();
                showToast(msg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject responseObj) {
                dismissTip();
                showToast("投诉成功");
            }
        });
    }

    /**
     * 关注用户
     *
     * @param aid
     * @param name
     */
    private void followUser(long aid, String name) {
        showWaiting();
        AldeRioApi.followUser(aid, name, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                dismissTip();
            }

            @Override
            public void onSuccess(Object tag, JSONObject responseObj) {
                dataChanged = true;
                dismissTip();
                postInfo.setFollowFlag(1);
                followBtn.setText("已关注");
                followBtn.setBackgroundResource(R.drawable.bg_txt_post_follow_pressed);
                followBtn.setTextColor(ColorUtil.getColor(self, R.color.public_txt_color_b5b5b5));
                topBar.setFollow(1);
            }
        });
    }

    /**
     * 取消关注用户
     *
     * @param aid
     */
    private void unfollowUser(long aid) {
        showWaiting();
        AldeRioApi.unfollowUser(aid, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                dismissTip();
            }

            @Override
            public void onSuccess(Object tag, JSONObject responseObj) {
                dataChanged = true;
                dismissTip();
                postInfo.setFollowFlag(0);
                followBtn.setText("关注");
                followBtn.setBackgroundResource(R.drawable.bg_txt_post_follow_normal);
                followBtn.setTextColor(ColorUtil.getColor(self, R.color.black));
                topBar.setFollow(0);
            }
        });
    }

    /**
     * Uploads imagePath to the upload URL held by messageManager, reads data.filePath from the
     * response into the media resource, and sends the comment with a one-element JSON array of
     * that resource. The waiting tip stays up until sendComment's callback dismisses it.
     */
    private void uploadImageComment(final String content, final long replyId, final MediaResource mediaResource) {
        showWaiting();
        try {
            HttpClient.uploadFile(messageManager.getUploadUrl(), imagePath, new RequestListener() {
                @Override
                public void onFailure(Object tag, HTTPException e) {
                    dismissTip();
                    showToast("上传失败");
                }

                @Override
                public void onSuccess(Object tag, String responseInfo) {
                    try {
                        JSONObject root = new JSONObject(responseInfo);
                        JSONObject data = root.optJSONObject("data");
                        String path = data.optString("filePath");
                        mediaResource.setFilePath(path);

                        //发送请求，上传数据
                        ArrayList<MediaResource> images = new ArrayList<>();
                        images.add(mediaResource);
                        Gson gson = new Gson();
                        String json = gson.toJson(images);
                        sendComment(homeId, replyId, postId, content, json, rootHomeId, mediaResource);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new UploadProgressListener() {
                @Override
                public void onProgress(long total, long uploadSize, float speed, float percent) {}
            });
        } catch (IOException e) {
            // uploadFile can throw before any request is made; the tip is dismissed so the screen
            // does not stay blocked.
            e.printStackTrace();
            dismissTip();
        }
    }

    /**
     * 加载评论
     *
     * @param loadType 0重新加载，1加载更多
     */
    private void loadComments(final int loadType) {
        String pageIndex = "";
        if (loadType != 0 && loadType == 1) {//加载更多，把已加载的排除
            if (comments.size() != 0) {
                for (PostComment cm : comments) {
                    pageIndex += cm.getId() + ",";
                }
                // Removes the trailing comma added by the loop.
                pageIndex = pageIndex.substring(0, pageIndex.length() - 1);
            }
        }

        AldeRioApi.getCommentList(homeId, postId, sortType, pageIndex, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                refreshLayout.onFinishFreshAndLoad();
                stopLoading();
                showToast(msg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject responseObj) {
                refreshLayout.onFinishFreshAndLoad();
                if (loadType == 0) {
                    comments.clear();
                    // Only a full reload takes the total from "num"; loading more keeps the
                    // current count.
                    commentCount = responseObj.optInt("num");
                }

                JSONArray array = responseObj.optJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    PostComment comment = new PostComment(jsonObject);
                    comments.add(comment);
                    if (targetCommentId != 0 && targetCommentId == comment.getId()) {
                        // i counts within this page, so highlightPos matches the list position
                        // only when the target comes in the first page of a reload.
                        highlightPos = i + 1;
                        comment.setChanged(true);
                    }
                }

                // Shows the empty footer when there are no comments; otherwise clears it.
                if (comments.size() == 0) {
                    commentAdapter.removeAllFooterView();
                    commentAdapter.addFooterView(footerView);
                } else {
                    commentAdapter.removeAllFooterView();
                }

                commentAdapter.notifyDataSetChanged();
            }
        });

        // These lines run right after the request is sent, so they show commentCount as it is at
        // call time; the response handler does not update these labels.
        stickyCommentTxt.setText(String.format("全部评论（%d）", commentCount));
        commentTxt.setText(String.format("全部评论（%d）", commentCount));
    }
}
