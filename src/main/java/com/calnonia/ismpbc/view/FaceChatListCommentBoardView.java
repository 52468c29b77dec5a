/*
 * A pop-up comment board for one post. It lists the post's top-level comments, each with its
 * nested replies, and lets the user send, reply, like, copy, delete and report comments through
 * FeedApi and AldeRioApi callbacks. A caller binds a post with bindPostInfo, optionally after
 * setTopCommentParams so that one comment is fetched first and flashed, and then calls showBoard;
 * hideBoard fades it away again. Every server result is written into the post's all-comment list,
 * and refreshCommentList copies that list into displayList, sorts it and redraws
 * FirstLevelCommentAdapter, which gives each row its own SecondCommentAdapter for replies. Loaded
 * posts are cached by post id, and comment senders are collected into contactList so that reply
 * rows can name their targets.
 */
package com.calnonia.ismpbc.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.calnonia.core.model.BaseContact;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.CusLoadingView;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.FeedPraiseHelper;
import com.calnonia.core.widget.view.KeyBackEditText;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.FeedApi;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.model.GroupReportModel;
import com.calnonia.ismpbc.model.PostComment;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.ClipboardUtil;
import com.calnonia.util.DateUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import app.account.BaseApplication;
import compat.ColorUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The view starts INVISIBLE after initViews. It becomes VISIBLE when showBoard's fade-in starts
 * and GONE when hideBoard's fade-out ends.
 */
public class FaceChatListCommentBoardView extends RelativeLayout {
    /**
     * Both values are set only by setTopCommentParams. A topCommentId above zero makes
     * bindPostInfo fetch that comment before the rest of the list.
     */
    private long homeId;
    private long topCommentId;

    private View bgRootView;
    private View boardFrame;

    private View topFrame;
    private TextView commentCountView;
    private View closeView;

    private CusLoadingView loadingView;
    private RecyclerView recyclerView;
    private FirstLevelCommentAdapter commentAdapter;
    /**
     * This is the backing list shared with commentAdapter. It is cleared and refilled in place and
     * never reassigned, so the adapter keeps holding the same list object.
     */
    private ArrayList<PostComment> displayList = new ArrayList<>();

    private View blankView;

    private CusInputBottomBar inputBar;
    private EditText inputEdit;
    /**
     * Set by the quote menu action. sendComment treats a positive replyToId as a reply only while
     * the text still starts with the prefix built from replyToName, and it resets replyToId to -1
     * after every send.
     */
    private String replyToName = "";
    private long replyToId;

    private AldeRioPostInfo postInfo;
    private AldeRioInfo homeInfo;

    private SpringView springView;

    /**
     * Passed to the list, count and add-comment requests. showBoard compares it against the home's
     * comment-closed flags; callers change it with setAppType.
     */
    private int appType = 10003;
    /**
     * The board's own open state, returned by the overridden isShown. It is set in showBoard and
     * cleared in hideBoard, separately from View visibility.
     */
    private boolean shown;

    /**
     * With any other value, setUiType hides the top frame and opens the keyboard, and a successful
     * send closes the board.
     */
    private int uiType = 0; // 0 底部弹出

    /**
     * Keyed by post id and filled after each successful load, so bindPostInfo can show a post's
     * comments at once when the post is bound again, while still fetching fresh data.
     */
    private HashMap<Long, AldeRioPostInfo> postInfoCache = new HashMap<>();

    /**
     * Receives the post id and the new total whenever the count is fetched, a comment is added or
     * a delete succeeds.
     */
    public interface CommentNumChangeListener {
        void onCommentNumChanged(long postId, int commentNum);
    }

    private CommentNumChangeListener commentNumListener;

    /**
     * Called from hideBoard once it passes the panel and shown checks, before the fade-out
     * animation has finished.
     */
    public interface DismissListener {
        void onDismiss();
    }

    private DismissListener dismissListener;

    /**
     * Every constructor ends in initViews, so the layout and listeners exist before any setter is
     * called.
     */
    public FaceChatListCommentBoardView(Context context) {
        super(context);
        initViews();
    }

    public FaceChatListCommentBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FaceChatListCommentBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Takes effect on the next bindPostInfo call with isPostChanged true. The values stay in place
     * for later binds until this is called again.
     */
    public void setTopCommentParams(long homeId, long topCommentId) {
        this.homeId = homeId;
        this.topCommentId = topCommentId;
    }

    /**
     * Inflates the layout into this view and wires the handlers: taps on the background, close
     * button or blank area call hideBoard, the send button calls sendComment, and the pull
     * gestures reload or page the list.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_face_chat_list_comment_board, this);

        bgRootView = findViewById(R.id.bg_root);
        bgRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBoard();
            }
        });
        boardFrame = findViewById(R.id.comment_board_frame);

        topFrame = findViewById(R.id.top_frame);

        loadingView = findViewById(R.id.loading_view);

        commentCountView = findViewById(R.id.comment_count);

        closeView = findViewById(R.id.close);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBoard();
            }
        });

        blankView = findViewById(R.id.blank_view);

        // The blank area gets the screen height minus 600dp, floored at 100dp. For example, at
        // density 3 a 2400px screen gives 2400 - 1800 = 600px, while a 1920px screen gives 120px,
        // which is raised to the 300px floor.
        int blankViewHeight = KeyboardUtil.getScreenHeight(getContext()) - ScreenUtil.dp2px(getContext(), 600.0F);
        blankViewHeight = Math.max(ScreenUtil.dp2px(getContext(), 100.0F), blankViewHeight);
        blankView.getLayoutParams().height = blankViewHeight;
        blankView.requestLayout();

        blankView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBoard();
            }
        });

        // input
        inputBar = (CusInputBottomBar) findViewById(R.id.bottombar);
        // A clickable view consumes its own touches, so taps on the bar do not reach the
        // background's dismiss listener behind it.
        inputBar.setClickable(true);
        inputEdit = inputBar.getIM_Text_Edit();
        inputEdit.setHint("此刻，可以发表评论了哟~");
        // The 150-character cap also counts any reply prefix inserted by the quote action.
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});
        inputBar.setSendListener(new OnClickListener() { // send
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });

        springView = findViewById(R.id.swipeRefreshLayout);
        // Both gestures are enabled: pulling down reloads the list from scratch, and pulling up
        // asks for more while excluding the ids already shown.
        springView.setGive(SpringView.Give.BOTH);
        springView.setHeader(new SpringHeaderView(getContext()));
        springView.setFooter(new SpringFooterView(getContext()));
        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                loadComments(null);
            }

            @Override
            public void onLoadMore() {
                loadMoreComments();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);

        // BaseQuickAdapter shows this view whenever displayList is empty.
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_for_no_comment, null);
        commentAdapter = new FirstLevelCommentAdapter(displayList);
        commentAdapter.setEmptyView(emptyView);

        recyclerView.setAdapter(commentAdapter);

        setVisibility(View.INVISIBLE);
    }

    /**
     * Builds a comma-separated string of every displayed comment id followed by its reply ids, for
     * the server to exclude. For example, comment 7 with replies 8 and 9 followed by comment 5
     * gives "7,8,9,5" once the trailing comma is removed. If the resulting string is empty,
     * loadComments treats the call as a full reload.
     */
    private void loadMoreComments() {
        String commentsIncluded = "";
        for (int i = 0; i < displayList.size(); i++) {
            PostComment comment = displayList.get(i);
            commentsIncluded += comment.getId() + ",";
            for (int j = 0; j < comment.getComments().size(); j++) {
                commentsIncluded += comment.getComments().get(j).getId() + ",";
            }
        }
        commentsIncluded = StringUtil.removeTrailingComma(commentsIncluded);
        this.loadComments(commentsIncluded);
    }

    /**
     * The local count and flag change only after the server confirms, and then the whole list is
     * redrawn. On failure the server message is shown and nothing changes.
     */
    private void likeComment(PostComment comment) {
        AldeRioApi.likeFeedComment(comment.getId(), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                ToastUtil.show(msg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject resp) {
                comment.setLikeCount(comment.getLikeCount() + 1);
                comment.setLikeFlag(true);
                commentAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The mirror of likeComment: the count drops by one only on a confirmed unlike.
     */
    private void unlikeComment(PostComment comment) {
        AldeRioApi.unlikeFeedComment(comment.getId(), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                ToastUtil.show(msg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject resp) {
                comment.setLikeFlag(false);
                comment.setLikeCount(comment.getLikeCount() - 1);
                commentAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Does nothing until a post is bound. The trimmed text must not be blank, whether it is
     * checked before or after the reply prefix is removed.
     */
    private void sendComment() {
        if (postInfo == null) {
            return;
        }
        String commentText = inputEdit.getText().toString().trim();
        if (StringUtil.isBlank(commentText)) {
            ToastUtil.show("评论内容不能为空");
            return;
        }
        // A reply survives only while the text still begins with the exact prefix that the quote
        // action inserted. That prefix is stripped before sending, so the inserted prefix followed
        // by "ok" sends just "ok" as a reply. If the user has edited the prefix away, replyToId
        // becomes -1 and the text goes out as a top-level comment.
        if (replyToId > 0) {
            String replyToTitle = "回复 " + replyToName + "：";
            if (commentText.startsWith(replyToTitle)) {
                commentText = StringUtil.replace(commentText, replyToTitle, "");
                if (StringUtil.isBlank(commentText)) {
                    ToastUtil.show("评论内容不能为空");
                    return;
                }
            } else {
                replyToId = -1;
            }
        }

        // The request is sent before the input is cleared here. Its callbacks clear the text again
        // and restore the hint whether the request succeeds or fails.
        postCommentRequest(replyToId, postInfo.getId(), commentText);

        inputEdit.setText("");
        replyToId = -1;
        showInput(false);
    }

    /**
     * The menu depends on who is looking. The comment's own sender gets copy and delete; the
     * post's owner gets quote, copy, delete and report; anyone else gets quote, copy and report.
     * The int arrays passed for the shorter menus line up with the switch's case values for the
     * items they show.
     */
    private void showCommentMenu(PostComment comment) {
        ListMenuDialog dialog = null;
        if (comment.getSenderAid() == BaseApplication.getInstance().getUserId()) {
            String[] items = new String[]{"复制", "删除"};
            dialog = new ListMenuDialog(
                    getContext(), items, null, new int[]{1, 2}, false);
        } else {
            // The post owner is taken from getAid, falling back to the sender's account id when
            // that is zero. The adapter uses the same rule for the publisher tag.
            long postSenderAid = postInfo.getAid();
            if (postSenderAid == 0) {
                postSenderAid = postInfo.getSender().getAccountId();
            }
            if (postSenderAid == BaseApplication.getInstance().getUserId()) {
                String[] items = new String[]{"引用", "复制", "删除", "投诉"};
                dialog = new ListMenuDialog(getContext(), items);
            } else {
                String[] items = new String[]{"引用", "复制", "投诉"};
                dialog = new ListMenuDialog(
                        getContext(), items, null, new int[]{0, 1, 3}, false);
            }
        }
        dialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter adapter, int position) {
                switch (position) {
                    case 0: // 引用
                    {
                        // Stores the reply target and inserts the reply prefix with the cursor at
                        // its end, so sendComment can detect and strip the prefix later.
                        replyToId = comment.getId();
                        replyToName = comment.getMember().getName();

                        inputEdit.setText("回复 " + comment.getMember().getName() + "：");
                        inputEdit.setSelection(inputEdit.getEditableText().length());
                        showInput(true);
                    }
                    break;
                    case 1: // 复制
                    {
                        ClipboardUtil.copyToClipboard(getContext(), comment.getContent());
                        ToastUtil.show("内容已复制");
                    }
                    break;
                    case 2: { //删除
                        deleteComment(comment);
                    }
                    break;
                    case 3: { //投诉
                        // Opens the report screen for this comment's id, with the type argument 1
                        // passed as it stands.
                        GroupReportModel model = new GroupReportModel();
                        model.setFeedCommentId(comment.getId());
                        ActivityNavigator.openReport(getContext(), 1, model);
                    }
                    break;
                }
            }
        });
        dialog.showAtBottom();
    }

    /**
     * Created on first use and then reused. It orders comments by id in descending order, so for
     * ids 3, 9 and 5 the result is 9, 5, 3.
     */
    private Comparator<PostComment> idComparator;

    /**
     * 评论排序
     */
    private void sortById(List<PostComment> intentionReports) {
        // Sorts the given list in place; FirstLevelCommentAdapter passes the list returned by
        // getCommentsValid.
        if (idComparator == null) {
            idComparator = new Comparator<PostComment>() {
                @Override
                public int compare(PostComment lhs, PostComment rhs) {
                    if (lhs.getId() < rhs.getId())
                        return 1;
                    else if (lhs.getId() > rhs.getId())
                        return -1;
                    else {
                        return 0;
                    }
                }
            };
        }
        Collections.sort(intentionReports, idComparator);
    }

    /**
     * 评论排序
     */
    private Comparator<PostComment> defaultComparator;

    /**
     * Orders displayList in place. Newly sent comments come first, newest ctime first among them;
     * then a top comment; then the rest by like count, most first, with ties broken by newest
     * ctime. For example, old comments with 5 and 3 likes appear as 5 then 3, but a just-sent
     * comment with 0 likes goes above both.
     */
    private void sortDisplayList() {
        if (defaultComparator == null) {
            defaultComparator = new Comparator<PostComment>() {
                @Override
                public int compare(PostComment lhs, PostComment rhs) {
                    if (lhs.isNewSend() && rhs.isNewSend()) {
                        if (lhs.getCtime() > rhs.getCtime())
                            return -1;
                        else if (lhs.getCtime() < rhs.getCtime())
                            return 1;
                        else {
                            return 0;
                        }
                    }

                    if (lhs.isNewSend()) {
                        return -1;
                    }
                    if (rhs.isNewSend()) {
                        return 1;
                    }

                    if (lhs.isTop()) {
                        return -1;
                    }

                    if (rhs.isTop()) {
                        return 1;
                    }

                    if (lhs.getLikeCount() > rhs.getLikeCount())
                        return -1;
                    else if (lhs.getLikeCount() < rhs.getLikeCount())
                        return 1;
                    else {
                        if (lhs.getCtime() > rhs.getCtime())
                            return -1;
                        else if (lhs.getCtime() < rhs.getCtime())
                            return 1;
                        else {
                            return 0;
                        }
                    }
                }
            };
        }
        Collections.sort(displayList, defaultComparator);
    }

    /**
     * 用帖子的全部评论刷新列表
     */
    private void refreshCommentList() {
        // Every load, add and delete ends here. The method rebuilds displayList from the post's
        // full comment list, rewrites the count label and hides the loading spinner, and it needs
        // postInfo to be bound.
        displayList.clear();
        displayList.addAll(postInfo.getAllCommentList());

        if (commentCountView != null) {
            commentCountView.setText(postInfo.getCommentsNum() + "条评论");
        }

        sortDisplayList();
        commentAdapter.notifyDataSetChanged();

        loadingView.hideLoading();
    }


    /**
     * 加载置顶评论并刷新评论列表
     */
    private void getNeedTopComment() {
        // Fetches the pinned comment, marks it as top, appends it to the post's list and makes it
        // the only displayed item, then marks it for highlighting. loadMoreComments then excludes
        // it and its replies from the next page. On failure, loadMoreComments still runs with
        // whatever displayList holds at that moment.
        AldeRioApi.getFeedCommentDetail(
                homeId, topCommentId, new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String msg) {
                        loadMoreComments();
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject resp) {
                        PostComment comment = new PostComment(resp);
                        comment.setTop(true);

                        ArrayList<PostComment> list = new ArrayList<>();
                        list.add(comment);

                        postInfo.appendToAllCommentList(list);
                        collectContacts(comment);
                        displayList.clear();
                        displayList.addAll(list);

                        commentAdapter.setHighlightComment(topCommentId);

                        loadMoreComments();
                    }
                }
        );
    }


    /**
     * 加载评论
     */
    private void loadComments(String commentsIncluded) {
        // A null or empty commentsIncluded replaces the post's comment list, while a non-empty one
        // appends the returned page. A second, independent request refreshes the total count.
        FeedApi.getCommentList(
                postInfo.getId(), appType, 1, commentsIncluded,
                new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String msg) {
                        ToastUtil.show(msg);
                        springView.onFinishFreshAndLoad();
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject resp) {
                        try {
                            ArrayList<PostComment> dataList = new ArrayList<>();
                            JSONArray array = resp.optJSONArray("list");
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    PostComment comment = new PostComment(jsonObject);

                                    // Contacts are collected before the validity check, so the
                                    // senders of entries that are dropped still enter contactList.
                                    collectContacts(comment);

                                    // Entries whose valid value is below zero are left out of the
                                    // list.
                                    if (comment.getValid() >= 0) {
                                        dataList.add(comment);
                                    }
                                }
                            }

                            if (TextUtils.isEmpty(commentsIncluded)) {
                                postInfo.setAllCommentList(dataList);
                            } else {
                                postInfo.appendToAllCommentList(dataList);
                            }

                            // 缓存当前帖子信息
                            postInfoCache.put(postInfo.getId(), postInfo);
                            // The cached entry is the bound postInfo object itself, so later adds
                            // and deletes on that object also show up in the cache.
                            refreshCommentList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Ends both the refresh and the load-more indicators, whether or not
                        // parsing threw.
                        springView.onFinishFreshAndLoad();
                    }
                }
        );

        // 获取评论总数
        FeedApi.getAllCommentList(
                postInfo.getId(), appType, 1, null,
                new RoomApi.JsonCallback() {
                    @Override
                    public void onSuccess(Object tag, JSONObject resp) {
                        try {
                            // optInt returns 0 when "num" is missing, and that 0 then becomes the
                            // stored count.
                            int num = resp.optInt("num");
                            postInfo.setCommentsNum(num);
                            if (commentNumListener != null) {
                                commentNumListener.onCommentNumChanged(postInfo.getId(), num);
                            }

                            if (commentCountView != null) {
                                commentCountView.setText(postInfo.getCommentsNum() + "条评论");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Object tag, String msg) {
                    }
                }
        );
    }

    /**
     * Renders each reply as one line of text: sender name, separator, target name and content,
     * with both names colored.
     */
    private class SecondCommentAdapter extends BaseQuickAdapter<PostComment, BaseViewHolder> {
        public SecondCommentAdapter(List<PostComment> data) {
            super(R.layout.item_face_chat_list_comment_board_second_comment, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final PostComment comment) {
            TextView content = helper.getView(R.id.second_comment_content);

            // The target is looked up among the collected senders. When it is not found,
            // findContact returns a placeholder whose name is the numeric id.
            CloudContact targetContact = findContact(comment.getTargetAid());

            String senderName = comment.getSender().getNameConcernBackupConcernQuanNick(comment.getHomeId());
            String targetName = targetContact.getNameConcernBackupConcernQuanNick(comment.getHomeId());
            String finalText = senderName + " 回复 " + targetName + " ：" + comment.getContent();
            SpannableString spansable = new SpannableString(finalText);

            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ColorUtil.getColor(getContext(), R.color.public_blue_6a70f8));
            spansable.setSpan(foregroundColorSpan, 0, senderName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            foregroundColorSpan = new ForegroundColorSpan(ColorUtil.getColor(getContext(), R.color.public_blue_6a70f8));
            // The second span starts after the sender name plus the four-character separator
            // between the two names, and it covers the target name. A three-character sender
            // therefore colors the target from index 7 onward.
            spansable.setSpan(foregroundColorSpan, senderName.length() + 4, senderName.length() + 4 + targetName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            content.setText(spansable);
            content.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCommentMenu(comment);
                }
            });
        }
    }

    /**
     * Binds each top-level comment row and hosts a nested list of that comment's valid replies.
     */
    private class FirstLevelCommentAdapter extends BaseQuickAdapter<PostComment, BaseViewHolder> {
        public FirstLevelCommentAdapter(List<PostComment> data) {
            super(R.layout.item_face_chat_list_comment_detail_only_first_level, data);
        }

        /**
         * Set through setHighlightComment and cleared as soon as a flash starts, so only the first
         * bound row that matches it flashes.
         */
        private long highlightCommentId; //需要高亮的评论id

        @Override
        protected void convert(BaseViewHolder helper, final PostComment comment) {
            // 头像
            CusPersonLogoView logo = helper.getView(R.id.logo);
            logo.bindContact(comment.getSender());

            // The avatar's role cover is applied only when home info is set and the sender is
            // found among its members.
            if (homeInfo != null) {
                AldeRioMember member = AldeRioController.getInstance().findMemberIn(
                        homeInfo, comment.getSender().getAccountId()
                );
                if (member != null) {
                    logo.setCoverRole(
                            member.getLogoCoverType(
                                    homeInfo.getPrivacy(),
                                    homeInfo.getCreatorAid()
                            )
                    );
                }
            }

            // 名字
            TextView nameView = helper.getView(R.id.name);
            nameView.setText(comment.getMember().getName());
            TextView publisherFlagView = helper.getView(R.id.tag);

            // Uses the same owner rule as showCommentMenu: the publisher tag shows when the
            // commenter's account id equals the post's aid, or the sender's id when the aid is
            // zero.
            long uploaderUid = postInfo.getAid();
            if (uploaderUid == 0) {
                uploaderUid = postInfo.getSender().getAccountId();
            }
            long commentId = comment.getMember().getAccountId();

            if (commentId == uploaderUid) {
                publisherFlagView.setVisibility(View.VISIBLE);
            } else {
                publisherFlagView.setVisibility(View.GONE);
            }

            // 评论点赞
            helper.getView(R.id.like_frame).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (comment.isLikeFlag()) { // 取消点赞
                        unlikeComment(comment);
                    } else { // 点赞
                        likeComment(comment);
                    }
                }
            });

            ImageView likeImageView = helper.getView(R.id.likeImg);
            if (comment.isLikeFlag()) {
                likeImageView.setImageResource(FeedPraiseHelper.praiseIconSmall(1));
            } else {
                likeImageView.setImageResource(R.drawable.icon_im_praise_not_yet);
            }

            ((TextView) helper.getView(R.id.likeTxt)).setText(comment.getLikeCount() + "");

            //一级评论
            TextView firstLevelContentView = helper.getView(R.id.first_comment_content);
            firstLevelContentView.setText(comment.getContent());

            // 二级评论
            View secondLevelFrame = helper.getView(R.id.second_comment_content_frame);
            RecyclerView secondLevelRecyclerView = helper.getView(R.id.second_comment_content_recycler);
            // Replies come from getCommentsValid and are sorted by id, largest first, before they
            // are bound.
            ArrayList<PostComment> secondList = comment.getCommentsValid();

            sortById(secondList);

            if (secondList != null && !secondList.isEmpty()) {
                secondLevelFrame.setVisibility(View.VISIBLE);

                // A recycled row reuses its nested adapter and simply replaces that adapter's
                // data. A fresh row gets a layout manager, is marked layout-frozen and gets a new
                // adapter holding the sorted list.
                SecondCommentAdapter secondCommentAdapter = (SecondCommentAdapter) secondLevelRecyclerView.getAdapter();
                if (secondCommentAdapter == null) {
                    secondLevelRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    secondLevelRecyclerView.setLayoutFrozen(true);
                    secondLevelRecyclerView.setAdapter(new SecondCommentAdapter(secondList));
                } else {
                    secondCommentAdapter.getData().clear();
                    secondCommentAdapter.getData().addAll(secondList);
                    secondCommentAdapter.notifyDataSetChanged();
                }
            } else {
                secondLevelFrame.setVisibility(View.GONE);
            }
            // 评论时间
            TextView timeTextView = helper.getView(R.id.time);
            timeTextView.setText(DateUtil.formatSmartDate(comment.getCtime()));

            // 整个评论框
            View rootView = helper.getView(R.id.content_root);
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCommentMenu(comment);
                }
            });

            // 需要高亮显示的评论执行高亮显示动画
            View shiningView = helper.getView(R.id.shining_bg);
            // The flash plays when this row is the highlighted comment or contains it as a reply.
            // The reply check walks getComments, not the filtered valid list.
            if (comment.getId() == highlightCommentId) {
                startShiningAnimation(shiningView);
            } else {
                for (int i = 0; i < comment.getComments().size(); i++) {
                    if (comment.getComments().get(i).getId() == highlightCommentId) {
                        startShiningAnimation(shiningView);
                        break;
                    }
                }
            }
        }

        /**
         * 启动闪动动画
         */
        private void startShiningAnimation(final View shiningView) {
            // Clearing the id first means a later rebind of the same row does not replay the
            // flash.
            highlightCommentId = 0;
            if (shiningView == null) {
                ToastUtil.log("test", "--- Shining view not found ---");
                return;
            }
            // Only the RGB part is fixed here; each frame ORs the animated alpha into the top
            // byte. Alpha 255 gives 0xFFF4F4F4, and alpha 16 gives 0x10F4F4F4.
            final int shinningColor = 0xf4f4f4;
            //浅->深
            ValueAnimator enterAlphaAnimation = new ValueAnimator();
            // Fades alpha from 16 to 255 over 500 ms. The exit animator, played after it, waits
            // 1000 ms and then fades to 0 over 500 ms, for about two seconds in total.
            enterAlphaAnimation.setIntValues(16, 255);
            enterAlphaAnimation.setDuration(500);
            enterAlphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int alpha = (int) animation.getAnimatedValue();
                    int color = shinningColor | (alpha << 24);
                    shiningView.setBackgroundColor(color);
                }
            });
            //深->浅
            ValueAnimator exitAlphaAnimation = new ValueAnimator();
            exitAlphaAnimation.setStartDelay(1000);
            exitAlphaAnimation.setIntValues(255, 0);
            exitAlphaAnimation.setDuration(500);
            exitAlphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int alpha = (int) animation.getAnimatedValue();
                    int color = shinningColor | alpha << 24;
                    shiningView.setBackgroundColor(color);
                }
            });
            AnimatorSet as = new AnimatorSet();
            as.playSequentially(enterAlphaAnimation, exitAlphaAnimation);
            as.start();
        }

        /**
         * Ignores ids of zero or below and returns whether an id was stored.
         */
        public boolean setHighlightComment(long commentId) {
            if (commentId > 0) {
                highlightCommentId = commentId;
                return true;
            }
            return false;
        }
    }

    /**
     * A null comment is ignored. Local lists and the count change only after the server confirms
     * the delete.
     */
    private void deleteComment(final PostComment comment) {
        if (comment == null) {
            return;
        }

        FeedApi.deleteFeedComment(
                comment.getId(), new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String msg) {
                        ToastUtil.show(msg);
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject resp) {
                        long sourceId = comment.getSourceId();
                        long commentId = comment.getId();
                        long targetId = comment.getTargetId();

                        int subCommentDelDCount = 1;
                        for (int i = 0; i < postInfo.getAllCommentList().size(); i++) {
                            PostComment fComment = postInfo.getAllCommentList().get(i);
                            // 一级评论
                            if (targetId <= 0) {
                                if (fComment.getId() == commentId) {
                                    subCommentDelDCount += fComment.getCommentsValid().size();
                                    postInfo.getAllCommentList().remove(i);
                                    break;
                                }
                            } else {
                                // For a reply, the owning top-level comment is found by sourceId.
                                // If sourceId equals the comment's own id the whole thread is
                                // removed as above; otherwise only the matching reply is taken
                                // out, and the count drops by 1.
                                if (fComment.getId() == sourceId) {
                                    // 删除的主评论
                                    if (sourceId == commentId) {
                                        subCommentDelDCount += postInfo.getAllCommentList().get(i).getCommentsValid().size();
                                        postInfo.getAllCommentList().remove(i);
                                        break;
                                    } else {
                                        boolean found = false;
                                        for (int j = 0; j < fComment.getComments().size(); j++) {
                                            PostComment sComment = fComment.getComments().get(j);
                                            if (sComment.getId() == commentId) {
                                                fComment.getComments().remove(j);
                                                found = true;
                                                break;
                                            }
                                        }
                                        if (found) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        // The count is floored at zero, so a stale total of 2 minus 3 gives 0
                        // rather than -1.
                        postInfo.setCommentsNum(Math.max(0, postInfo.getCommentsNum() - subCommentDelDCount));
                        if (commentNumListener != null) {
                            commentNumListener.onCommentNumChanged(postInfo.getId(), postInfo.getCommentsNum());
                        }

                        refreshCommentList();
                        ToastUtil.show("删除成功");
                    }
                }
        );
    }

    /**
     * The replyToId parameter is a copy taken at send time, so sendComment resetting the field to
     * -1 does not affect this callback.
     */
    private void postCommentRequest(long replyToId, long postId, String commentText) {
        FeedApi.addComment(
                replyToId, postId, commentText, "", appType, new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String msg) {
                        inputEdit.setText("");
                        inputEdit.setHint("此刻，可以发表评论了哟~");
                        ToastUtil.show(msg);
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject resp) {
                        inputEdit.setText("");
                        inputEdit.setHint("此刻，可以发表评论了哟~");

                        try {
                            JSONObject commentObject = resp.optJSONObject("comment");

                            PostComment comment = new PostComment(commentObject);
                            // Marking the comment as new-sent makes sortDisplayList place it at
                            // the top.
                            comment.setNewSend(true);

                            long sourceId = comment.getSourceId();

                            // 添加评论
                            if (replyToId > 0) { // 二级评论
                                for (int i = 0; i < postInfo.getAllCommentList().size(); i++) {
                                    PostComment cc = postInfo.getAllCommentList().get(i);
                                    if (cc.getId() == sourceId) {
                                        cc.getComments().add(0, comment); //端上拼接
                                        break;
                                    }
                                }
                            } else {
                                postInfo.getAllCommentList().add(comment);
                            }
                            postInfo.setCommentsNum(postInfo.getCommentsNum() + 1);

                            if (commentNumListener != null) {
                                commentNumListener.onCommentNumChanged(postInfo.getId(), postInfo.getCommentsNum());
                            }

                            refreshCommentList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Only with uiType 1 does a successful send dismiss the board through
                        // hideBoard.
                        if (uiType == 1 && !hideBoard()) {
                            hideBoard();
                        }
                    }
                }
        );
    }

    /**
     * Closing an open emoji panel, or else an open extra panel, uses up the call: it returns false
     * and leaves the board up. Because of the short-circuit, at most one panel closes per call. If
     * the board is not shown it returns true; otherwise it fades out, notifies the listener, hides
     * the keyboard and returns false.
     */
    public boolean hideBoard() {
        if (inputBar.closeEmojiPanel() || inputBar.closeExtraPanel()) {
            return false;
        }

        if (!shown) {
            return true;
        }

        // Bottom mode slides the frame down and fades the background over 250 ms, turning GONE
        // when the frame's animation ends. Other modes fade the frame in 50 ms and turn GONE when
        // the 250 ms background fade ends.
        if (uiType == 0) { // 底部弹出
            YoYo.with(Techniques.FadeOutDown).duration(250)
                    .onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            setVisibility(View.GONE);
                        }
                    })
                    .playOn(boardFrame);

            YoYo.with(Techniques.FadeOut).duration(250).playOn(bgRootView);
        } else {
            YoYo.with(Techniques.FadeOut).duration(50)
                    .onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                        }
                    }).
                    playOn(boardFrame);

            YoYo.with(Techniques.FadeOut).duration(250)
                    .onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            setVisibility(View.GONE);
                        }
                    })
                    .playOn(bgRootView);
        }

        if (dismissListener != null) {
            dismissListener.onDismiss();
        }

        KeyboardUtil.hideSoftInput(getContext(), inputEdit);
        // shown is cleared at once rather than when the fade ends, so isShown already reports
        // false during the exit animation.
        shown = false;

        return false;
    }

    /**
     * Stops if the application shows its invite-code dialog instead, or if comments are closed for
     * the current app type: the IM flag is checked with 10002 and the feed flag with 10003.
     * Otherwise shown is set before the animation, and the view turns VISIBLE when the fade-in
     * starts.
     */
    public void showBoard() {
        if (BaseApplication.getInstance().showInviteCodeDialog(getContext())) {
            return;
        }

        if (homeInfo != null) {
            if (homeInfo.getCommentImFlag() == 1 && appType == 10002
                    ||
                    homeInfo.getCommentFeedFlag() == 1 && appType == 10003
            ) {
                ToastUtil.show("评论已关闭");
                return;
            }
        }

        shown = true;
        YoYo.with(Techniques.FadeInUp)
                .duration(250)
                .onStart(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        setVisibility(View.VISIBLE);
                    }
                })
                .playOn(boardFrame);

        YoYo.with(Techniques.FadeIn)
                .duration(250)
                .playOn(bgRootView);
    }

    /**
     * With isPostChanged false, the method only redraws from the bound post's current list. With
     * true, a cached entry for the post id copies its comment lists and count into the new object
     * and shows them at once; without one, the list is cleared, the count reads zero and a spinner
     * shows. A fresh load follows either way: through the pinned comment when topCommentId is
     * positive, or loadComments(null) after 250 ms.
     */
    public void bindPostInfo(AldeRioPostInfo postInfo, boolean isPostChanged) {
        this.postInfo = postInfo;
        if (isPostChanged) {
            long pid = postInfo.getId();
            AldeRioPostInfo cachePostInfo = postInfoCache.get(pid);
            if (cachePostInfo != null) { // 加载缓存的评论数据
                this.postInfo.setAllCommentList(cachePostInfo.getAllCommentList());
                this.postInfo.setCommentList(cachePostInfo.getCommentList());
                this.postInfo.setCommentsNum(cachePostInfo.getCommentsNum());

                refreshCommentList();
            } else { // 请求当前帖子的评论
                loadingView.showLoading();

                displayList.clear();

                if (commentCountView != null) {
                    commentCountView.setText("0条评论");
                }
                commentAdapter.notifyDataSetChanged();
            }

            // 请求评论列表
            if (topCommentId > 0) {
                getNeedTopComment();
            } else {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadComments(null);
                    }
                }, 250);
            }
        } else {
            this.refreshCommentList();
        }
    }

    /**
     * Always closes both panels first. Showing input also gives the edit text focus so the soft
     * input attaches to it.
     */
    public void showInput(boolean show) {
        inputBar.closeEmojiPanel();
        inputBar.closeExtraPanel();
        if (show) {
            inputEdit.setFocusable(true);
            inputEdit.requestFocus();
            inputBar.setSoftInputShown(true);
        } else {
            inputBar.setSoftInputShown(false);
        }
    }

    public View getInputView() {
        return inputBar;
    }

    public int getUiType() {
        return uiType;
    }

    /**
     * Overrides View.isShown to return the board's own open flag instead of the view hierarchy's
     * visibility.
     */
    @Override
    public boolean isShown() {
        return shown;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    /**
     * Adds the offset to the current height, so repeated calls add up and a negative offset
     * shrinks the area.
     */
    public void setBlankViewHeightOffset(int offset) {
        ViewGroup.LayoutParams params = blankView.getLayoutParams();
        params.height += offset;
        blankView.setLayoutParams(params);
    }

    public void setCommentNumChangeListener(CommentNumChangeListener commentNumListener) {
        this.commentNumListener = commentNumListener;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Only grows, with no duplicate account ids. collectContacts fills it from loaded comments,
     * and findContact reads it for reply targets.
     */
    private ArrayList<CloudContact> contactList = new ArrayList<>();

    /**
     * Adds the comment's sender, then each reply's sender, unless an entry with the same account
     * id is already present. The raw-type cast lets the BaseContact-typed sender be added to the
     * CloudContact-typed list.
     */
    private void collectContacts(PostComment comment) {
        BaseContact sender = comment.getSender();
        boolean found = false;
        for (int i = 0; i < contactList.size(); i++) {
            if (contactList.get(i).getAccountId() == sender.getAccountId()) {
                found = true;
                break;
            }
        }
        if (!found) {
            ((ArrayList) contactList).add(sender);
        }

        // Replies are scanned only when the reply list is not null, and only one level of nesting
        // is walked.
        if (comment.getComments() != null) {
            for (int i = 0; i < comment.getComments().size(); i++) {
                sender = comment.getComments().get(i).getSender();
                found = false;
                for (int j = 0; j < contactList.size(); j++) {
                    if (contactList.get(j).getAccountId() == sender.getAccountId()) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    ((ArrayList) contactList).add(sender);
                }
            }
        }
    }

    /**
     * A linear search by account id. When nothing matches, it returns a new contact named after
     * the id, so id 42 shows as "42".
     */
    private CloudContact findContact(long contactUid) {
        for (int i = 0; i < contactList.size(); i++) {
            if (contactList.get(i).getAccountId() == contactUid) {
                return contactList.get(i);
            }
        }

        CloudContact cc = new CloudContact();
        cc.setName(contactUid + "");
        cc.setAccountId(contactUid);
        return cc;
    }

    public void setHomeInfo(AldeRioInfo homeInfo) {
        this.homeInfo = homeInfo;
    }

    /**
     * The same as bindPostInfo without a post change: no request is made, and the board is redrawn
     * from the given post's list.
     */
    public void setPostInfo(AldeRioPostInfo postInfo) {
        this.bindPostInfo(postInfo, false);
    }

    /**
     * Mode 0 shows the top frame and sets the edit text's back-press dispatch flag to false. Any
     * other mode hides the top frame, sets that flag to true, focuses the edit text and opens the
     * keyboard, and that last step needs the context to be an Activity because of the cast.
     */
    public void setUiType(int uiType) {
        this.uiType = uiType;

        if (this.uiType == 0) { // 底部弹出
            ((KeyBackEditText) inputBar.getIM_Text_Edit()).setDispatchBackPressToAct(false);
            topFrame.setVisibility(View.VISIBLE);
        } else {
            topFrame.setVisibility(View.GONE);
            inputBar.getIM_Text_Edit().requestFocus();
            ((KeyBackEditText) inputBar.getIM_Text_Edit()).setDispatchBackPressToAct(true);
            KeyboardUtil.showSoftInput((Activity) getContext(), inputBar.getIM_Text_Edit());
        }
    }
}
