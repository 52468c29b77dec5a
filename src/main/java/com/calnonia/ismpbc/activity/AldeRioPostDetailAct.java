/*
 * Shows one post in full with its comment thread, and lets the viewer like, save, follow, comment,
 * reply, sort, download media, or drop the post. afterInit fetches the post, and bindPostInfo
 * fills a header view that sits as row 0 of the comment RecyclerView. loadComments then fills the
 * rows under that header. Each like, save, follow or comment call goes through AldeRioApi and, on
 * success, patches postInfo, the bars and the lists in place rather than reloading. commentPos
 * carries the adapter row of the highlighted comment between loading, scrolling and sending, and
 * finish returns the changed post to the caller only when dataChanged is set.
 */
package com.calnonia.ismpbc.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.transition.Explode;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
import com.calnonia.core.downloader.TasksManagerModel;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.http.HttpClient;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.ImageBean;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.LXDialog_Deprecated;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.PostCommentAdapter;
import com.calnonia.ismpbc.adapter.PostGridShowAdapter;
import com.calnonia.ismpbc.adapter.VillageHorAdapter;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.PostComment;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.presenter.JoinAndQuitHomePresenter;
import com.calnonia.ismpbc.util.AppSingleton;
import com.calnonia.ismpbc.util.HallSessionManager;
import com.calnonia.ismpbc.util.ImageSizeUtils;
import com.calnonia.ismpbc.view.CircularLogoImage;
import com.calnonia.ismpbc.view.CusInputBottomBar;
import com.calnonia.ismpbc.view.PostDetailBottomBar;
import com.calnonia.ismpbc.view.PostDetailTopBar;
import com.calnonia.ismpbc.view.PostUninterestDialog;
import com.calnonia.ismpbc.view.StackLogosView;
import com.calnonia.ismpbc.view.video.SampleAudio;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.plugin.share.myShare.ShareContent;
import com.calnonia.plugin.widget.view.selectphoto.view.MyImageView;
import com.calnonia.util.BitmapUtils;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.IntentLauncher;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.NetworkUtil;
import com.calnonia.util.RichTextUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.SampleListener;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import app.account.BaseApplication;
import analytics.Analytics;
import compat.ColorUtil;
import app.config.ServerUrls;
import app.download.TasksManager;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.calnonia.util.FileHelper;
import http.RequestListener;
import app.location.LocationHelper;
import app.share.ShareHelper;
import tip.TipBuilder;
import upload.UploadProgressListener;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener: onClick routes the send button, the header controls and
 * the two sort popup items by view id.
 */
public class AldeRioPostDetailAct extends BaseActivity implements View.OnClickListener {
    /**
     * The comment input bar. It and bottomBar swap places: opening the input hides bottomBar, and
     * closing the input brings bottomBar back.
     */
    CusInputBottomBar inputBar;
    private RelativeLayout rootRl, userRl;
    /**
     * True while the input is meant to be open. The root layout listener reads it so that a
     * keyboard closing on its own also collapses the input bar.
     */
    private boolean inputShowing;
    PostDetailBottomBar bottomBar;
    private StandardGSYVideoPlayer videoPlayer;
    private SpringView refreshView;
    private RecyclerView commentRecycler;
    private TextView stickyCommentTxt;
    private LinearLayout susLl;
    private TextView commentCountTxt;
    private LinearLayout praiseLl;
    private PostCommentAdapter commentAdapter;
    /**
     * The backing list shared with commentAdapter. While the header is attached, data index i sits
     * at adapter row i + 1, which is why commentPos values are stored one higher than list
     * indexes.
     */
    private List<PostComment> comments;
    private ImageView addImg;
    private TextView numberTxt;
    private TextView priceTxt;
    private TextView createTimeTxt;
    private TextView followTxt;

    private LinearLayout allHomeLl;
    private TextView titleTxt;
    private View sortView;
    private TextView contentTxt;
    private TextView footerTxt;
    private RelativeLayout imageTextRl;
    private CircularLogoImage headLogo;
    private TextView usernameTxt;
    private ImageView shovelImg, genderImg;

    /**
     * Created on the first call to showCommentSortMenu and reused after that.
     */
    private PopupWindow sortPopup;
    private TextView timeSortTxt;
    private ListMenuDialog commentMenu;
    private int sortType = 1;//1：按热度，5：按时间

    /**
     * headerView holds the whole post and becomes adapter row 0. footerView is attached only when
     * the comment list is empty.
     */
    private View headerView, footerView;
    private VillageHorAdapter homeAdapter;
    /**
     * The homes the post appears in. homeAdapter holds this same list object, so it is refilled
     * with clear and addAll and then notified, never replaced.
     */
    private ArrayList<AldeRioInfo> homeList;
    private AppSingleton uploadHelper;

    /**
     * Local file URI of the image attached to the next comment; an empty string or null means no
     * image. It is set from the picker result and cleared by the remove button and after a
     * successful send.
     */
    private String pendingImagePath;
    /**
     * Width and height returned by ImageSizeUtils.parse for the picked image. onClick reads index
     * 0 and 1 into the "w,h" size string it sends.
     */
    private int[] imageSize;


    private BaseApplication accountHelper;
    EditText inputEdit;
    ClipboardManager clipboard;


    /**
     * The viewer's own account id, captured in bindViews and passed as the owner when a download
     * task is created.
     */
    private long myAid;
    private long postId;
    private long homeId;
    /**
     * The home the post was opened from. It is sent with every new comment and overwritten with
     * homeId when the post arrives through a share.
     */
    private long fromHomeId;
    private AldeRioPostInfo postInfo;

    /**
     * When true and appType is not statusCodeB, interactions require full membership. It also
     * picks role-based avatar styles and is passed to both adapters and the navigator calls.
     */
    private boolean paaMode;


    /**
     * Id of a comment to highlight, read from the intent. When a loaded page contains it, its row
     * becomes commentPos and the comment is marked changed; 0 means no highlight.
     */
    private long commentId;

    private long creatorAid;//发帖人用户id


    private boolean contentExpanded = false;//内容折叠状态（收起/展开全文）

    /**
     * -1 means the next comment is top level, and any other value makes it a reply to
     * selectedComment. setInputVisible(false) resets it to -1.
     */
    long replyId = -1L;

    /**
     * Running total of every dy the comment list has scrolled. It is compared with headerBottom to
     * decide whether the top bar shows its background.
     */
    private int scrollY;
    /**
     * Bottom of the author row, measured after layout. It stays 0 until then, and while it is 0
     * the top bar background stays off.
     */
    private int headerBottom;

    /**
     * statusCodeB switches comments to the post's active id and counts to allCommentCount, and
     * makes canInteract and canInteractPost always pass.
     */
    private int appType = ServerUrls.statusCodeB;
    private RecyclerView restRecycler;
    private LinearLayout packLl;
    private TextView packTxt;
    private ImageView packImg;
    private ArrayList<CloudContact> likers;//赞了的人
    /**
     * Kept in step with likers by index, so unlikePost can remove the same position from both
     * lists.
     */
    private ArrayList<String> likeLogoUrls;//赞了的人的头像
    private View allHomeView;
    private StackLogosView likeLogos;
    private TextView likeCountTxt;
    private LinearLayout promptingLl;
    /**
     * changed and deleted are passed back as result extras. dataChanged decides whether finish
     * sets a result at all.
     */
    private boolean changed;
    private boolean deleted;
    private boolean dataChanged;
    /**
     * A third of the screen height. A root layout that grows taller than this counts as the
     * keyboard closing; on a 1920 px screen the threshold is 640 px.
     */
    private int scrollThreshold;

    private PostDetailTopBar topBar;
    private TextView commentSortTxt;
    private TextView thumbsupSortTxt;
    private RecyclerView imgRecycler;
    private TextView addressTxt;
    private LinearLayout switchLl;
    private TextView switchTxt;
    private ImageView switchImg;
    private SampleAudio audioPlayer;
    private String mediaUrl;
    private MyImageView singleImage;
    private FrameLayout singleLayout;
    private String coverUrl = "";
    private ImageView locImg;
    /**
     * bindVideoOrAudio sets this to 1 for video or 0 for audio; otherwise it stays 2. The value is
     * passed to TasksManager.createTask as the task's media kind.
     */
    private int mediaType = 2;

    private Button buyBtn;

    /**
     * When true, bindPostInfo shows the location icon and the address with distance.
     */
    private boolean isMap;
    private TasksManagerModel downloadTask;
    /**
     * The caller's list position, echoed back in the result when it is above -1. readIntentArgs
     * uses getInt without a default, so a missing key yields 0, and 0 is echoed too.
     */
    private int pos = -1;
    /**
     * Set when the post is paid and still locked for the viewer, or when its commentSign is 1.
     * Opening the input then shows a toast instead.
     */
    private boolean commentForbidden = false;//禁止评论
    private boolean isShare = false;
    /**
     * 0 means no comment is highlighted.
     */
    private int commentPos = 0;//评论位置
    /**
     * Created in bindViews before initData, because PostCommentAdapter is constructed with it.
     */
    private PostDetailHandler postDetailHandler;
    /**
     * Message codes handled by PostDetailHandler. Whoever holds the handler, including the comment
     * adapter, can post them to trigger a scroll or a fold check.
     */
    private static final int HANDLER_SCROLL_COMMENT_TO = 2;
    private static final int HANDLER_UPDATE_CONTENT_FOLD = 6;
    /**
     * The count shown in both "全部评论" labels and in the bottom bar. It is seeded from
     * allCommentCount or commentsNum depending on appType, then moved by one on each send and
     * delete.
     */
    private int commentCount;

    /**
     * Static, holding only a weak reference, so queued messages do not keep a finished activity
     * alive. onDestroy also clears the queue.
     */
    private static class PostDetailHandler extends Handler {
        private final WeakReference<AldeRioPostDetailAct> livingContextWeakReference;

        private PostDetailHandler(AldeRioPostDetailAct act) {
            livingContextWeakReference = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The reference is empty once the activity has been collected, and the message is then
            // dropped.
            AldeRioPostDetailAct act = livingContextWeakReference.get();
            if (act == null) {
                return;
            }
            switch (msg.what) {
                case HANDLER_SCROLL_COMMENT_TO:
                    act.scrollToComment();
                    break;
                case HANDLER_UPDATE_CONTENT_FOLD:
                    act.updateContentFold();
                    break;
            }
        }
    }

    /**
     * Shows the hot/time sort popup below the sort label and flips the label's arrow up until the
     * popup is dismissed.
     */
    private void showCommentSortMenu() {
        if (sortPopup == null) {
            // Focusable and outside-touchable, so a tap outside or the back key closes the popup
            // and fires the dismiss listener.
            sortPopup = new PopupWindow(sortView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sortPopup.setFocusable(true);// 获取焦点
            sortPopup.setTouchable(true); // 设置PopupWindow可触摸
            //点击窗体外区域隐藏菜单窗体
            sortPopup.setOutsideTouchable(true);
            // Gives the window a transparent drawable background, which PopupWindow uses for the
            // outside-touch dismissal set above.
            sortPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
            sortPopup.setAnimationStyle(R.style.alpha_in_menu_animstyle);
            sortPopup.update();
        }
        sortPopup.setContentView(sortView);
        // The arrow turns up here and turns back down in the dismiss listener set below.
        sortPopup.showAsDropDown(commentSortTxt, 0, 0);
        commentSortTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_comment_up), null);
        // Set again on every call; it only swaps the arrow back to the down icon.
        sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                commentSortTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_comment_down), null);

            }
        });
    }


    //刷新(0)或加载更多(1)评论数据
    private void loadComments(final int pageIndex) {
        // Page 1 (load more) sends the ids already shown so the server can skip them. For comments
        // with ids 11 and 12 the loop builds "11,12," and the substring trims the last comma,
        // giving "11,12". Page 0 sends an empty string.
        String alreadyLoadId = "";
        if (pageIndex == 1) {
            if (comments.size() != 0) {
                for (PostComment comment : comments) {
                    alreadyLoadId += comment.getId() + ",";
                }
                alreadyLoadId = alreadyLoadId.substring(0, alreadyLoadId.length() - 1);
            }
        }
        // With appType statusCodeB the post's active id is the comment key, which needs postInfo;
        // otherwise homeId and postId are used. Both branches handle the response identically.
        if (appType == ServerUrls.statusCodeB && postInfo != null) {
            AldeRioApi.loadLatestComments(postInfo.getActiveId(), sortType, alreadyLoadId, new RoomApi.JsonCallback() {
                @Override
                public void onFailure(Object tag, String message) {
                    // Failures stop the spring animation and show the server message; the existing
                    // list is left as it was.
                    refreshView.onFinishFreshAndLoad();
                    hideLoading();
                    showToast(message);
                }

                @Override
                public void onSuccess(Object tag, JSONObject root) {
                    refreshView.onFinishFreshAndLoad();
                    // Page 0 clears inside the callback, so the old rows stay visible until the
                    // new page has arrived.
                    if (pageIndex == 0) {
                        comments.clear();
                    }
                    hideLoading();
                    JSONArray responseJson = root.optJSONArray("list");
                    for (int i = 0; i < responseJson.length(); i++) {
                        JSONObject js = responseJson.optJSONObject(i);
                        PostComment comment = new PostComment(js);
                        comments.add(comment);
                        // i is the index within the page just received, and the +1 skips the
                        // header row. The match is also flagged so the adapter can draw it
                        // highlighted.
                        if (commentId != 0) {
                            if (commentId == comment.getId()) {
                                commentPos = i + 1;//+1是因为添加Header占据一个位置
                                comment.setChanged(true);
                            }
                        }
                    }
                    // An empty result shows the footer, which reads "暂无评论" or "禁止评论" as
                    // bindPostInfo set it. Removing all footers first keeps at most one attached.
                    if (comments.size() == 0) {
                        commentAdapter.removeAllFooterView();
                        commentAdapter.addFooterView(footerView);
                    } else {
                        commentAdapter.removeAllFooterView();
                    }
                    commentAdapter.notifyDataSetChanged();
                }
            });
        } else {
            // Same handling as the branch above, but keyed by homeId and postId.
            AldeRioApi.loadComments(homeId, postId, sortType, alreadyLoadId, new RoomApi.JsonCallback() {
                @Override
                public void onFailure(Object tag, String message) {
                    refreshView.onFinishFreshAndLoad();
                    hideLoading();
                    showToast(message);
                }

                @Override
                public void onSuccess(Object tag, JSONObject root) {
                    refreshView.onFinishFreshAndLoad();
                    if (pageIndex == 0) {
                        comments.clear();
                    }
                    hideLoading();
                    JSONArray responseJson = root.optJSONArray("list");
                    for (int i = 0; i < responseJson.length(); i++) {
                        JSONObject js = responseJson.optJSONObject(i);
                        PostComment comment = new PostComment(js);
                        comments.add(comment);
                        if (commentId != 0) {
                            if (commentId == comment.getId()) {
                                commentPos = i + 1;//+1是因为添加Header占据一个位置
                                comment.setChanged(true);
                            }
                        }
                    }
                    if (comments.size() == 0) {
                        commentAdapter.removeAllFooterView();
                        commentAdapter.addFooterView(footerView);
                    } else {
                        commentAdapter.removeAllFooterView();
                    }
                    commentAdapter.notifyDataSetChanged();
                }
            });
        }
        // These labels are set right away from the current commentCount, before either request
        // completes.
        stickyCommentTxt.setText(String.format("全部评论（%d）", commentCount));
        commentCountTxt.setText(String.format("全部评论（%d）", commentCount));
    }

    /**
     * Removes the viewer's like from one comment. pos is the comment's data index, and commentPos
     * becomes pos + 1 so that later highlight clearing refers to this row.
     */
    private void unlikeComment(final PostComment comment, final int pos) {
        showWaiting();
        AldeRioApi.unlikeComment(comment.getId(), new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object tag, String message) {
                dismissTip();
                showToast(message);
            }

            @Override
            public void onSuccess(Object tag, JSONObject root) {
                dismissTip();
                // Flag and count change locally only after the server confirms, so a failed call
                // leaves the row untouched.
                comment.setLikeFlag(false);
                comment.setLikeCount(comment.getLikeCount() - 1);
                commentPos = pos + 1;//+1是因为添加Header占据一个位置
                commentAdapter.setSuppressEmptyHint(false);
                commentAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Mirror of unlikeComment: the count goes up by one and the flag is set after success.
     */
    private void likeComment(final PostComment comment, final int pos) {
        showWaiting();
        AldeRioApi.likeComment(comment.getId(), new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object tag, String message) {
                dismissTip();
                showToast(message);
            }

            @Override
            public void onSuccess(Object tag, JSONObject root) {
                dismissTip();
                comment.setLikeCount(comment.getLikeCount() + 1);
                comment.setLikeFlag(true);
                commentPos = pos + 1;//+1是因为添加Header占据一个位置
                commentAdapter.setSuppressEmptyHint(false);
                commentAdapter.notifyDataSetChanged();
            }
        });
    }

    //删除评论
    final void deleteComment(long commentId, final int pos) {
        // pos is a data index into comments. The server call is made first, and the row is removed
        // only on success.
        showWaiting();
        AldeRioApi.deleteComment(commentId, new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object tag, String message) {
                dismissTip();
                showToast(message);
            }

            @Override
            public void onSuccess(Object tag, JSONObject root) {

                dataChanged = true;
                changed = true;
                // commentCount moves only when postInfo is set. The new value is then written to
                // whichever count field appType selects, and to the bottom bar.
                if (postInfo != null) {
                    commentCount = commentCount - 1;
                }
                dismissTip();
                // Removing by index relies on the list not having changed order since pos was
                // taken.
                comments.remove(pos);
                // When the last comment is removed, the footer takes its place.
                if (comments.size() == 0) {
                    commentAdapter.addFooterView(footerView);
                }
                if (appType == ServerUrls.statusCodeB) {
                    postInfo.setAllCommentCount(commentCount);
                } else {
                    postInfo.setCommentsNum(commentCount);
                }
                if (bottomBar != null) {
                    bottomBar.setCommentsNum(commentCount);
                }
                // Unlike the like paths there is no +1 here, because the row at pos has just been
                // removed.
                commentPos = pos;
                commentAdapter.setSuppressEmptyHint(false);
                commentAdapter.notifyDataSetChanged();
                stickyCommentTxt.setText(String.format("全部评论（%d）", commentCount));
                commentCountTxt.setText(String.format("全部评论（%d）", commentCount));
            }
        });
    }

    //收藏Post
    private void collectPost(final long postId) {
        // Saves the post for the viewer. On success the flag and count are bumped locally, and
        // both change flags are set so the caller gets the updated post back.
        showWaiting();
        AldeRioApi.collect(postId, new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object object, String message) {
                dismissTip();
                showToast(message);
            }

            @Override
            public void onSuccess(Object object, JSONObject root) {
                dataChanged = true;
                changed = true;
                dismissTip();
                postInfo.setSaveFlag(true);
                postInfo.setSaveCount(postInfo.getSaveCount() + 1);
                if (bottomBar != null) {
                    bottomBar.setSaveFlag(postInfo.isSaveFlag());
                    bottomBar.setSaveCount(postInfo.getSaveCount());
                }
            }
        });
    }

    //取消收藏Post
    private void uncollectPost(long postId) {
        showWaiting();
        AldeRioApi.uncollect(postId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object object, String message) {
                dismissTip();
                showToast(message);
            }

            @Override
            public void onSuccess(Object object, JSONObject root) {
                dataChanged = true;
                changed = true;
                dismissTip();
                postInfo.setSaveFlag(false);
                // Keeps the save count from going below zero.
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

    //点赞Post
    private void likePost(long postId, int likeType) {
        // likeType 1 comes from the bottom bar. On success the viewer is added locally to the
        // likers strip, so the avatar appears without a reload.
        showWaiting();
        AldeRioApi.like(homeId, postId, likeType, new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object object, String message) {
                dismissTip();
                showToast(message);
            }

            @Override
            public void onSuccess(Object object, JSONObject root) {
                dataChanged = true;
                changed = true;
                dismissTip();
                postInfo.setLikeFlag(true);
                postInfo.setLikeCount(postInfo.getLikeCount() + 1);
                if (bottomBar != null) {
                    bottomBar.setLikeFlag(postInfo.isLikeFlag());
                    bottomBar.setLikeCount(postInfo.getLikeCount());
                }
                // A member built from the signed-in account, so its avatar and name match what the
                // server would list.
                AldeRioMember member = new AldeRioMember(accountHelper.getUserId(), accountHelper.getName2(), accountHelper.getLogo2(), 1);
                praiseLl.setVisibility(View.VISIBLE);
                likers.add(member);
                likeLogoUrls.add(member.getLogo());
                likeLogos.setData(likeLogoUrls);
            }
        });
    }

    //取消点赞Post
    private void unlikePost(long postId) {
        showWaiting();
        AldeRioApi.unlike(homeId, postId, new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object object, String message) {
                dismissTip();
                showToast(message);
            }

            @Override
            public void onSuccess(Object object, JSONObject root) {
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
                // Walks the whole list, so if the viewer appears more than once, the last match is
                // removed.
                int index = -1;
                for (int i = 0; i < likers.size(); i++) {
                    if (likers.get(i).getAccountId() == accountHelper.getUserId()) {
                        index = i;
                    }
                }
                // Both lists are cut at the same index. The strip is reset and the row hidden once
                // nobody is left.
                if (index > -1) {
                    likers.remove(index);
                    likeLogoUrls.remove(index);
                    likeLogos.setData(likeLogoUrls);
                }
                if (likers.size() == 0) {
                    praiseLl.setVisibility(View.GONE);
                }
            }
        });
    }

    //取消关注
    private void unfollowUser(long aid) {
        // Failure here only dismisses the waiting tip; no message is shown.
        showWaiting();
        AldeRioApi.unfollow(aid, new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object object, String message) {
                dismissTip();
            }

            @Override
            public void onSuccess(Object object, JSONObject root) {
                dataChanged = true;
                dismissTip();
                // followFlag 0 means not following. The header button and the top bar copy are
                // both switched so that they stay in agreement.
                postInfo.setFollowFlag(0);
                followTxt.setText("关注");
                followTxt.setBackgroundResource(R.drawable.bg_txt_post_follow_normal);
                followTxt.setTextColor(ColorUtil.getColor(self, R.color.black));
                topBar.setFollow(0);
            }
        });
    }

    //关注
    private void followUser(long aid) {
        showWaiting();
        AldeRioApi.follow(aid, "Ta", new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object object, String message) {
                dismissTip();
            }

            @Override
            public void onSuccess(Object object, JSONObject root) {
                dataChanged = true;
                dismissTip();
                // followFlag 1 drives the "已关注" text, the pressed background and the grey colour,
                // the same values bindPostInfo uses on load.
                postInfo.setFollowFlag(1);
                followTxt.setText("已关注");
                followTxt.setBackgroundResource(R.drawable.bg_txt_post_follow_pressed);
                followTxt.setTextColor(ColorUtil.getColor(self, R.color.public_txt_color_b5b5b5));
                topBar.setFollow(1);
            }
        });
    }

    private void showNotAllowed() {
    }

    //内容折叠展开
    private void updateContentFold() {
        // Reached through HANDLER_UPDATE_CONTENT_FOLD. getLineCount is only meaningful once the
        // text has been laid out. For content that wraps to 9 lines, the expand prompt shows and
        // the text is clipped to 6; 6 lines or fewer hide the prompt.
        if (contentTxt == null) {
            return;
        }
        if (promptingLl != null) {
            int lineCount = contentTxt.getLineCount();
            if (lineCount > 6) {
                promptingLl.setVisibility(View.VISIBLE);
                contentTxt.setMaxLines(6);
                contentTxt.requestLayout();
            } else {
                promptingLl.setVisibility(View.GONE);
            }
        }
    }

    //滚动到相应评论
    private void scrollToComment() {
        // Reached through HANDLER_SCROLL_COMMENT_TO. It jumps to commentPos and sets the adapter
        // flag that the scroll-idle listener checks before clearing the highlight.
        if (commentRecycler != null && commentAdapter != null) {
            commentRecycler.scrollToPosition(commentPos);
            commentAdapter.setSuppressEmptyHint(true);
        }
    }

    //是否为群主或管理员
    private boolean isManager() {
        // Needs postInfo with a home info and home person. The viewer counts only when
        // isFullMember holds and the home person title is "1" or "2".
        boolean admin = isFullMember();
        String title = postInfo.getHomeInfo().getHomePerson().getTitle();
        boolean isAdmin = title != null && (title.equals("2") || title.equals("1"));
        return admin && isAdmin;
    }

    //创建数据和适配器
    private void initData() {
        // Builds the lists and adapters. It must run before initViews, which attaches these
        // adapters, and after the handler exists, because commentAdapter takes it.
        comments = new ArrayList<>();
        likeLogoUrls = new ArrayList<>();
        likers = new ArrayList<>();
        homeList = new ArrayList<>();
        homeAdapter = new VillageHorAdapter(self, homeList, true);
        commentAdapter = new PostCommentAdapter(self, comments, paaMode, postDetailHandler);
        // Supplies the upload URL used when a comment carries an image.
        uploadHelper = AppSingleton.getInstance3();
    }

    //绑定图片
    private void bindMedia(final AldeRioPostInfo postInfo, FrameLayout singleLayout, RecyclerView mediaRecycler, MyImageView singleImage) {
        // Handles only image posts. File types 5, 4 and 3 return here untouched, because
        // bindVideoOrAudio binds those.
        if (postInfo.getMediaList() != null && postInfo.getMediaList().size() > 0) {
            MediaResource mediaResource = postInfo.getMediaList().get(0);
            if (mediaResource.getFileType() == 5 || mediaResource.getFileType() == 4 || mediaResource.getFileType() == 3) {
                return;
            }
            // The gif/long badge is looked up on the activity and hidden first; bindSingleImage
            // shows it again when needed.
            final ImageView iv_gif = (ImageView) findViewById(R.id.iv_gif);
            iv_gif.setVisibility(View.GONE);

            // One item goes to the single image frame with its own sizing; two or more go to the
            // grid.
            if (postInfo.getMediaList().size() == 1) {
                //单张图片
                setMediaVisible(singleLayout, singleImage, true);
                bindSingleImage(postInfo, singleLayout, singleImage, iv_gif);
                setRecyclerVisible(mediaRecycler, false);
            } else {
                //多张图片
                setMediaVisible(singleLayout, singleImage, false);
                setRecyclerVisible(mediaRecycler, true);
                ArrayList<ImageBean> beans = new ArrayList<>();
                for (final MediaResource media : postInfo.getMediaList()) {
                    // Each bean gets its real size from the "w,h" string. For "800,600" that is
                    // 800 by 600; an empty string or a value with only one part falls back to 500
                    // by 500.
                    ImageBean bean = new ImageBean(ImageUrlUtil.buildUrl(media.getFilePath(), ServerUrls.domainUrl));
                    if (!TextUtils.isEmpty(media.getImageSize())) {
                        String[] size = media.getImageSize().split(",");
                        if (size.length > 1) {
                            bean.setRealWidth(Integer.parseInt(size[0]));
                            bean.setRealHeight(Integer.parseInt(size[1]));
                        } else {
                            bean.setRealWidth(500);
                            bean.setRealHeight(500);
                        }
                    } else {
                        bean.setRealWidth(500);
                        bean.setRealHeight(500);
                    }
                    beans.add(bean);
                }
                // True when the post is paid, not bought, and not the viewer's own.
                boolean hideImg = postInfo.getPrice() > 0 && !postInfo.isBuyFlag() && postInfo.getSender().getAccountId() != BaseApplication.getInstance().getUserId();
                // For a locked post with 9 images and seeImg 3, only 3 are visible. If seeImg is
                // not below the image count, visibleItem stays 0. An unlocked post shows every
                // image.
                int visibleItem = 0;
                if (hideImg) {
                    if (postInfo.getMediaList().size() > postInfo.getSeeImg()) {
                        visibleItem = postInfo.getSeeImg();
                    }
                } else {
                    visibleItem = postInfo.getMediaList().size();
                }
                BaseQuickAdapter<ImageBean, BaseViewHolder> gridAdapter = new PostGridShowAdapter(self, beans, visibleItem, false);
                // Two or four images use two columns, so they form neat rows; any other count uses
                // three.
                if (postInfo.getMediaList().size() == 2 || postInfo.getMediaList().size() == 4) {
                    mediaRecycler.setLayoutManager(new GridLayoutManager(self, 2));
                } else {
                    mediaRecycler.setLayoutManager(new GridLayoutManager(self, 3));
                }
                mediaRecycler.setAdapter(gridAdapter);
                gridAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // For a locked preview with more images than seeImg, the gallery gets only
                        // the first seeImg images, and taps past them do nothing: with seeImg 3, a
                        // tap at position 3 returns. Every other case opens the full list at the
                        // tapped position.
                        if (postInfo.getPrice() > 0 && postInfo.getSeeImg() > 0 && !postInfo.isBuyFlag() && postInfo.getSender().getAccountId() != BaseApplication.getInstance().getUserId()) {
                            List<MediaResource> mediaResources = new ArrayList<>();
                            if (postInfo.getMediaList().size() > postInfo.getSeeImg()) {
                                for (int i = 0; i < postInfo.getSeeImg(); i++) {
                                    mediaResources.add(postInfo.getMediaList().get(i));
                                }
                                if (position > postInfo.getSeeImg() - 1) {
                                    return;
                                } else {
                                    ActivityNavigator.openGalleryDefault(self, mediaResources, position, TouchGalleryActivity.TYPE_RECORD);
                                }
                            } else {
                                ActivityNavigator.openGalleryDefault(self, postInfo.getMediaList(), position, TouchGalleryActivity.TYPE_RECORD);
                            }
                        } else {
                            ActivityNavigator.openGalleryDefault(self, postInfo.getMediaList(), position, TouchGalleryActivity.TYPE_RECORD);
                        }
                    }
                });
            }
        } else {
            // A post with no media hides both the single frame and the grid.
            setMediaVisible(singleLayout, singleImage, false);
            setRecyclerVisible(mediaRecycler, false);
        }
    }

    //监听
    @SuppressLint("ClickableViewAccessibility")
    private void initListeners() {
        // Wires every view and adapter callback. It is called at the end of initViews, once all
        // these views and both adapters exist.
        packLl.setOnClickListener(this);
        followTxt.setOnClickListener(this);
        headLogo.setOnClickListener(this);
        switchLl.setOnClickListener(this);
        shovelImg.setOnClickListener(this);

        // Detects the keyboard closing by the root growing taller. On a 1920 px screen, a jump
        // from 1200 to 1920 (720 > 640) closes the input. It only reacts while the emoji and image
        // panels are gone and the input is open.
        rootRl.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (inputBar.getFaceviewVisibility() == View.GONE && inputBar.getImgviewVisibility() == View.GONE && inputShowing) {
                    if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > scrollThreshold)) {
                        setInputVisible(false);
                        bottomBar.setVisibility(View.VISIBLE);
                        inputBar.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Top bar positions: 1 shares, 2 toggles follow on the author, and 3 closes the keyboard
        // and leaves.
        topBar.setOnItemClickListener(new PostDetailTopBar.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                switch (pos) {
                    case 1://分享
                        sharePost();
                        break;
                    case 2://关注
                        if (!canInteract()) {
                            return;
                        }
                        if (postInfo == null) {
                            return;
                        }
                        if (postInfo.getFollowFlag() == 0) {
                            followUser(postInfo.getSender().getAccountId());
                        } else {
                            unfollowUser(postInfo.getSender().getAccountId());
                        }
                        break;
                    case 3://返回
                        setInputVisible(false);
                        finish();
                        break;
                }

            }
        });
        // Bottom bar positions: 0 save, 1 like, 2 open the input, 4 scroll to the first comment.
        // Analytics picks the home event when mtype is 2 and the other event for any other mtype.
        bottomBar.setOnItemClickListener(new PostDetailBottomBar.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0://收藏
                        if (!canInteract()) {
                            return;
                        }
                        if (postInfo == null) {
                            return;
                        }
                        if (postInfo.getMtype() != 2) {
                            Analytics.getInstance().onEvent("clk_essenceDetail_collect");
                        } else {
                            Analytics.getInstance().onEvent("clk_homeDetail_collect");
                        }
                        if (!postInfo.isSaveFlag()) {
                            collectPost(postInfo.getId());
                        } else {
                            uncollectPost(postInfo.getId());
                        }
                        break;
                    case 1://点赞
                        if (!canInteract()) {
                            return;
                        }
                        if (postInfo == null) {
                            return;
                        }
                        if (postInfo.getMtype() != 2) {
                            Analytics.getInstance().onEvent("clk_essenceDetail_thumbsup");
                        } else {
                            Analytics.getInstance().onEvent("clk_homeDetail_thumbsup");
                        }
                        if (!postInfo.isLikeFlag()) {
                            likePost(postInfo.getId(), 1);
                        } else {
                            unlikePost(postInfo.getId());
                        }
                        break;
                    case 2://评论输入
                        if (commentForbidden) {
                            showToast("禁止评论");
                            return;
                        }
                        // Swaps the bars and moves focus into the edit text before asking for the
                        // keyboard, so the keyboard attaches to that field.
                        bottomBar.setVisibility(View.GONE);
                        inputBar.setVisibility(View.VISIBLE);
                        inputEdit.setFocusable(true);
                        inputEdit.requestFocus();
                        setInputVisible(true);
                        if (postInfo.getMtype() != 2) {
                            Analytics.getInstance().onEvent("clk_essenceDetail_comment");
                        } else {
                            Analytics.getInstance().onEvent("clk_homeDetail_comment");
                        }
                        break;
                    case 4://滚动到评论
                        // getHeaderLayoutCount is the first row after the header, that is, the
                        // first comment.
                        commentRecycler.smoothScrollToPosition(commentAdapter.getHeaderLayoutCount());
                        break;
                }
            }
        });
        commentRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // Once scrolling stops, a highlighted comment that has left the screen is
                    // un-highlighted and commentPos cleared. With commentPos 5 and the first
                    // visible row 7, data index 4 is reset.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        if (layoutManager instanceof LinearLayoutManager) {
                            LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                            int first = linearManager.findFirstVisibleItemPosition();
                            if (commentAdapter.getSuppressEmptyHint()) {
                                if (commentPos != 0 && commentAdapter.getData() != null && commentAdapter.getData().size() >= commentPos) {
                                    int last = linearManager.findLastVisibleItemPosition();
                                    if (first > commentPos) {
                                        commentAdapter.getData().get(commentPos - 1).setChanged(false);
                                        commentAdapter.notifyDataSetChanged();
                                        commentPos = 0;
                                    } else if (last < commentPos) {
                                        commentAdapter.getData().get(commentPos - 1).setChanged(false);
                                        commentAdapter.notifyDataSetChanged();
                                        commentPos = 0;
                                    }
                                }
                            }
                        }
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                    int first = linearManager.findFirstVisibleItemPosition();
                    // While the header is the first visible row, the sticky "全部评论" bar appears
                    // only once the header's bottom has risen to within 49 dp of the top bar. Any
                    // later first row always shows it.
                    if (first == 0) {
                        View recyclerChild = linearManager.findViewByPosition(first);
                        int[] coords1 = new int[2];
                        recyclerChild.getLocationInWindow(coords1);
                        // Header bottom on screen, minus the top bar and status bar heights: how
                        // far the header still reaches below the top bar.
                        int y1 = coords1[1] + recyclerChild.getHeight() - topBar.getHeight() - getStatusBarHeight();
                        if (y1 > ScreenUtil.dp2px(self, 49)) {
                            susLl.setVisibility(View.GONE);
                        } else {
                            susLl.setVisibility(View.VISIBLE);
                        }
                    } else {
                        susLl.setVisibility(View.VISIBLE);
                        topBar.setBgVisible(true);
                    }
                    // Accumulated from every dy, so it tracks total offset. At or past
                    // headerBottom the top bar shows its background.
                    scrollY += dy;
                    if (scrollY >= headerBottom && headerBottom != 0) {
                        topBar.setBgVisible(true);
                    } else {
                        topBar.setBgVisible(false);
                    }
                }
            }
        });
        // Position 0 closes the panels and asks for storage with request code 4, which
        // onPermissionsResult turns into the image picker. Position 1 drops the pending image.
        inputBar.setOnInputImgClickListener(new CusInputBottomBar.OnInputImgClickListener() {
            @Override
            public void onInputImgClick(int position) {
                switch (position) {
                    case 0://添加图片
                        inputBar.hideAllPanels();
                        inputBar.setKeyboardShown(false);
                        requestPermissionsWithCode(4, PERMISSION.WRITE_EXTERNAL_STORAGE);
                        break;
                    case 1://删除图片
                        pendingImagePath = "";
                        inputBar.setCancelImgVisibility(View.GONE);
                        break;
                }
            }
        });


        // Pull to refresh clears the highlight and reloads the whole post through afterInit, which
        // then reloads comment page 0. Load more asks for page 1.
        refreshView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                commentPos = 0;
                commentRecycler.scrollToPosition(commentPos);
                commentAdapter.setSuppressEmptyHint(false);
                afterInit(true);
            }

            @Override
            public void onLoadMore() {
                loadComments(1);
            }
        });
        // Tapping the current home while in paa mode just closes the detail. Any other home first
        // broadcasts the leave-hall intent and then enters that home.
        homeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Guards against a click on a position that is no longer in the list.
                if (homeList.size() - 1 < position) {
                    return;
                }
                if (paaMode && homeId == homeAdapter.getItem(position).getId()) {
                    finish();
                } else {
                    eventBus.post(new Intent("com.calnonia.action.action.ACTION_LEAVE_HALL"));
                    JoinAndQuitHomePresenter.enterHome(self, homeList.get(position).getId());
                }
            }
        });
        // Before opening the menu, any earlier highlight is cleared so that only one row can stay
        // marked.
        commentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (comments.size() - 1 < position) {
                    return;
                }
                if (!canInteract()) {
                    return;
                }
                if (commentPos > 0 && comments.size() >= commentPos) {
                    commentAdapter.getData().get(commentPos - 1).setChanged(false);
                    commentAdapter.notifyDataSetChanged();
                    commentPos = 0;
                }
                final PostComment comment = commentAdapter.getItem(position);
                showCommentMenu(comment, position);
            }
        });
        // Action types from the comment row: 0 delete, 1 open the comment detail, 2 menu, 3 toggle
        // like, 4 open the commenter's page.
        commentAdapter.setListener(new PostCommentAdapter.OnCommentActionListener() {

            @Override
            public void onCommentAction(int actionType, final int pos) {
                if (comments.size() - 1 < pos) {
                    return;
                }
                if (!canInteract()) {
                    return;
                }
                final PostComment comment = commentAdapter.getItem(pos);
                switch (actionType) {
                    case 0://删除
                        deleteComment(comment.getId(), pos);
                        break;
                    case 1://评论详情
                        if (postInfo != null) {
                            // The detail screen uses the same id as the comment endpoints: the
                            // active id under statusCodeB, the post id otherwise. The trailing 5
                            // matches the request code handled in onActivityResult.
                            long actionId = postId;
                            if (appType == ServerUrls.statusCodeB) {
                                actionId = postInfo.getActiveId();
                            }
                            ActivityNavigator.openCommentDetail(self, comment, homeId, actionId, fromHomeId, 0L, false, postInfo.getLookerMember(), pos, paaMode, appType, 5);
                        }
                        break;
                    case 2://菜单
                        showCommentMenu(comment, pos);
                        break;
                    case 3://点赞
                        if (comment.isLikeFlag()) {
                            unlikeComment(comment, pos);
                        } else {
                            likeComment(comment, pos);
                        }
                        break;
                    case 4://头像
                        ActivityNavigator.openPersonPageFrom(self, comment.getMember().getAid(), homeId);
                        break;
                }
            }
        });
        // Tapping the content opens every URL it contains. The pattern is run over the linkified
        // text, and each match is opened in turn.
        contentTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postInfo == null) {
                    return;
                }
                String content = "";
                SpannableString ss = new SpannableString(postInfo.getContent());
                ss = RichTextUtil.linkifyUrls(ss, self);
                Pattern pattern = Pattern.compile("((http)s{0,1})://([\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?[^\u2e80-\u9fff]");
                Matcher matcher = pattern.matcher(ss);
                while (matcher.find()) {
                    content = matcher.group();
                    if (!TextUtils.isEmpty(content)) {
                        KeyboardUtil.openLink(self, content, true);
                    }
                }
            }
        });
        likeLogos.setOnItemClickAndLayoutOkListener(new StackLogosView.OnItemClickAndLayoutOkListener() {
            @Override
            public boolean onLayoutOk(boolean isChange) {
                // When the strip reports no change, it shows the liker count, expands the logos
                // after layout and makes the count open the praise list. Otherwise the count is
                // made unclickable.
                if (!isChange) {
                    likeCountTxt.setText(String.format("等%d人赞", postInfo.getLikeCount()));
                    likeLogos.post(new Runnable() {
                        @Override
                        public void run() {
                            likeLogos.setExpanded(true);
                        }
                    });
                    likeCountTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (postInfo == null) {
                                return;
                            }
                            AldeRioInfo homeInfo = postInfo.getHomeInfo();
                            if (homeInfo != null) {
                                ActivityNavigator.openPostPraise(self, homeId, homeInfo.getName(), 0, postId, creatorAid, paaMode);
                            }
                        }
                    });
                } else {
                    likeCountTxt.setClickable(false);
                }
                return false;
            }

            // Tapping the head of the strip also opens the praise list; it needs home info for the
            // home name.
            @Override
            public void onHeaderClick() {
                if (postInfo == null) {
                    return;
                }
                AldeRioInfo homeInfo = postInfo.getHomeInfo();
                if (homeInfo != null) {
                    ActivityNavigator.openPostPraise(self, homeId, homeInfo.getName(), 0, postId, creatorAid, paaMode);
                }
            }

            @Override
            public void onItemClick(int pos) {
                if (postInfo == null) {
                    return;
                }
                // Guards against a position past the likers list before opening that person's
                // page.
                if (likers.size() - 1 < pos) {
                    return;
                }
                ActivityNavigator.openPersonPageFrom(self, likers.get(pos).getAccountId(), homeId);
            }
        });
    }

    //绑定单张图片并计算显示尺寸
    private void bindSingleImage(final AldeRioPostInfo postInfo, FrameLayout singleLayout, MyImageView singleImage, ImageView iv_gif) {
        // Shows the single image and sizes it. Gifs get a gif badge. Other images get a long badge
        // when BitmapUtils rates their "w,h" size as a long or wide layout.
        singleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setMediaVisible(singleLayout, singleImage, true);
        boolean isLongImg = false;
        boolean isGif = false;
        final List<MediaResource> mediaList = postInfo.getMediaList();
        if (mediaList.get(0).getFileType() == 2) {
            iv_gif.setImageResource(R.drawable.icon_image_gif);
            iv_gif.setVisibility(View.VISIBLE);
            isGif = true;
        } else {
            iv_gif.setVisibility(View.GONE);
            String imageSize = mediaList.get(0).getImageSize();
            if (StringUtil.isNotEmpty(imageSize)) {
                String[] tempWidth = imageSize.split(",");
                if (tempWidth.length == 2) {
                    int imageWidth = Integer.valueOf(tempWidth[0]);
                    int imageHeight = Integer.valueOf(tempWidth[1]);
                    int result = BitmapUtils.getLayoutType(self, imageWidth, imageHeight);
                    if (result > 0) {//长型图与宽型图
                        iv_gif.setVisibility(View.VISIBLE);
                        iv_gif.setImageResource(R.drawable.icon_image_long);
                        isLongImg = true;
                    } else {//正常图
                        iv_gif.setVisibility(View.GONE);
                    }
                }
            }
        }
        // Non-gif images load the thumbnail URL; gifs keep the full file URL.
        String imgUrl = ImageUrlUtil.buildUrl(mediaList.get(0).getFilePath(), ServerUrls.domainUrl);
        // The size is reset before it is computed, so nothing from an earlier binding carries
        // over.
        singleImage.setRealMovieWidth(0);
        singleImage.setRealMovieHeight(0);
        // The reference box is 200 by 120 dp in pixels. The usable width is the screen width minus
        // 102 dp.
        int thumbImageWidth = 200;
        thumbImageWidth = ScreenUtil.dp2px(self, thumbImageWidth);
        int thumbImageHeight = 120;
        thumbImageHeight = ScreenUtil.dp2px(self, thumbImageHeight);
        int width = KeyboardUtil.getWidth(self) - ScreenUtil.dp2px(self, 102f);
        if (!isGif) {
            imgUrl = ImageUrlUtil.toThumbnailUrl(imgUrl);
        }
        // Any failure here, such as a missing size string, a single part or a non-number, lands in
        // the catch and gives a 200 by 200 dp square.
        try {
            String imageSize = mediaList.get(0).getImageSize();
            int imageW = Integer.parseInt(imageSize.split(",")[0]);
            int imageH = Integer.parseInt(imageSize.split(",")[1]);
            int originWidth = (int) (imageW * 1.0f);
            int originHeight = (int) (imageH * 1.0f);
            float ratio = BitmapUtils.getScaleRatio(width, thumbImageWidth, originWidth, originHeight);
            // A long image gets a fixed portrait box: 120 dp wide by 200 dp tall, the reference
            // box swapped. Others are scaled by the ratio, so a 1000 by 800 image with a ratio of
            // 0.3 is shown at 300 by 240.
            if (isLongImg) {
                singleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                singleImage.setRealMovieWidth(thumbImageHeight);
                singleImage.setRealMovieHeight(thumbImageWidth);
            } else {
                singleImage.setRealMovieWidth((int) (originWidth * ratio));
                singleImage.setRealMovieHeight((int) (originHeight * ratio));
            }
        } catch (Exception e) {
            singleImage.setRealMovieWidth(ScreenUtil.dp2px(self, 200));
            singleImage.setRealMovieHeight(ScreenUtil.dp2px(self, 200));
        }
        singleImage.requestLayout();
        // The image is loaded at the widget's own size, so it is decoded no larger than shown.
        ImageLoader2.getInstance().loadImageWithOverride(self, singleImage, imgUrl, singleImage.getWidgetWidth(), singleImage.getWidgetHeight());
        singleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // File types 5 and 4 play through the video launcher; anything else opens the
                // gallery at the first item.
                if (mediaList.get(0).getFileType() == 5 || mediaList.get(0).getFileType() == 4) {
                    IntentLauncher.playVideo(self, ImageUrlUtil.buildUrl(mediaList.get(0).getFilePath(), ServerUrls.domainUrl), 0, 0);
                } else {
                    ActivityNavigator.openGalleryDefault(self, postInfo.getMediaList(), 0, TouchGalleryActivity.TYPE_RECORD);
                }
            }
        });
    }

    //绑定视频音频类
    private void bindVideoOrAudio(final AldeRioPostInfo postInfo) {
        // Only the first media item's type is checked: 5 or 4 binds the video player, 3 binds the
        // audio player, and both hide the image views.
        if (postInfo.getMediaList() != null && postInfo.getMediaList().size() > 0) {
            MediaResource mediaResource = postInfo.getMediaList().get(0);
            if (mediaResource.getFileType() == 5 || mediaResource.getFileType() == 4) {
                //视频
                mediaType = 1;
                imgRecycler.setVisibility(View.GONE);
                singleLayout.setVisibility(View.GONE);
                audioPlayer.setVisibility(View.GONE);
                videoPlayer.setVisibility(View.VISIBLE);
                // A locked post with a video preview plays the first file with the paid overlay.
                // Otherwise a second media item, when present, is the one played, and the first is
                // played only if it is alone.
                if (postInfo.getPrice() > 0 && postInfo.getSeeMp4() > 0.0 && !postInfo.isBuyFlag() && postInfo.getSender().getAccountId() != BaseApplication.getInstance().getUserId()) {
                    mediaUrl = ImageUrlUtil.buildUrl(mediaResource.getFilePath(), ServerUrls.domainUrl);
                    videoPlayer.setCharges(true);
                    // Both times are seconds turned into milliseconds before formatting; 90
                    // seconds becomes 90000. The price is shown on the thumb.
                    videoPlayer.setThumbTxt(CommonUtil.stringForTime((int) mediaResource.getFileTime() * 1000), CommonUtil.stringForTime(postInfo.getSeeMp4() * 1000), postInfo.getPrice());
                } else if (postInfo.getMediaList().size() > 1) {
                    mediaUrl = ImageUrlUtil.buildUrl(postInfo.getMediaList().get(1).getFilePath(), ServerUrls.domainUrl);
                } else {
                    mediaUrl = ImageUrlUtil.buildUrl(mediaResource.getFilePath(), ServerUrls.domainUrl);
                }

                // The cover is loaded into a fresh ImageView handed to the player as its
                // thumbnail. coverUrl is kept for the download task.
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                coverUrl = ImageUrlUtil.buildUrl(mediaResource.getFileImagePath(), ServerUrls.domainUrl);
                ImageLoader2.getInstance().loadImage(self, imageView, coverUrl);
                videoPlayer.setThumbImageView(imageView);
                videoPlayer.setUp(mediaUrl, true, postInfo.getTitle());
                videoPlayer.getTitleTextView().setVisibility(View.INVISIBLE);
                videoPlayer.setIsTouchWiget(true);
                videoPlayer.setRotateViewAuto(false);
                //锁屏横屏
                videoPlayer.setLockLand(true);
                //动画全屏
                videoPlayer.setShowFullAnimation(true);
                videoPlayer.setNeedLockFull(true);
                //设置全屏按键功能
                videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        videoPlayer.startWindowFullscreen(self, false, true);
                    }
                });

                videoPlayer.setStandardVideoAllCallBack(new SampleListener() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        videoPlayer.isIfCurrentIsFullscreen();
                    }

                    @Override
                    public void onEnterFullscreen(String url, Object... objects) {
                        super.onEnterFullscreen(url, objects);
                        // Sound is turned back on whenever the video enters fullscreen.
                        GSYVideoManager.instance().setNeedMute(false);
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                    }
                });
            } else if (mediaResource.getFileType() == 3) {
                //音频
                mediaType = 0;
                imgRecycler.setVisibility(View.GONE);
                singleLayout.setVisibility(View.GONE);
                audioPlayer.setVisibility(View.VISIBLE);
                // Same choice of file as for video: the first file for a locked preview, otherwise
                // the second item when there is one.
                if (postInfo.getPrice() > 0 && postInfo.getSeeMp3() > 0 && !postInfo.isBuyFlag() && postInfo.getSender().getAccountId() != BaseApplication.getInstance().getUserId()) {
                    mediaUrl = ImageUrlUtil.buildUrl(mediaResource.getFilePath(), ServerUrls.domainUrl);
                } else if (postInfo.getMediaList().size() > 1) {
                    mediaUrl = ImageUrlUtil.buildUrl(postInfo.getMediaList().get(1).getFilePath(), ServerUrls.domainUrl);
                } else {
                    mediaUrl = ImageUrlUtil.buildUrl(mediaResource.getFilePath(), ServerUrls.domainUrl);
                }
                audioPlayer.setUp(mediaUrl, true, "");
                // File time is in seconds, so it is multiplied by 1000L to give milliseconds.
                audioPlayer.setTime(mediaResource.getFileTime() * 1000L);
                audioPlayer.setIsTouchWiget(true);
                audioPlayer.setRotateViewAuto(false);
                audioPlayer.setLockLand(false);
                audioPlayer.setShowFullAnimation(false);
                audioPlayer.setNeedLockFull(true);
                audioPlayer.setSeekRatio(1f);
            }
        }
    }
    //初始化
    private void initViews() {
        // Finds the activity views, inflates the header and footer, and wires the adapters. It
        // relies on initData having created those adapters.
        inputBar = (CusInputBottomBar) findViewById(R.id.bottombar);
        rootRl = (RelativeLayout) findViewById(R.id.rl);
        inputEdit = inputBar.getIM_Text_Edit();
        addImg = inputBar.getAddImg();
        inputBar.setSendListener(this);
        refreshView = (SpringView) findViewById(R.id.swipeRefreshLayout);
        commentRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        buyBtn = (Button) findViewById(R.id.buyBtn);
        susLl = (LinearLayout) findViewById(R.id.susLl);
        stickyCommentTxt = (TextView) findViewById(R.id.susCommentTxt);
        bottomBar = (PostDetailBottomBar) findViewById(R.id.bottomBar);

        // Inflated with the list's parent so they get layout params, but not attached. The header
        // is added to the adapter below, and the footer only when the list is empty.
        headerView = self.getLayoutInflater().inflate(R.layout.header_post_detail, (ViewGroup) commentRecycler.getParent(), false);
        footerView = self.getLayoutInflater().inflate(R.layout.footer_post_details, (ViewGroup) commentRecycler.getParent(), false);
        likeCountTxt = headerView.findViewById(R.id.praise_total_count);
        footerTxt = footerView.findViewById(R.id.footerTxt);
        shovelImg = headerView.findViewById(R.id.shovelImg);
        genderImg = headerView.findViewById(R.id.genderImg);
        headLogo = headerView.findViewById(R.id.user_head);
        userRl = headerView.findViewById(R.id.userRl);
        usernameTxt = headerView.findViewById(R.id.tv_username);
        titleTxt = headerView.findViewById(R.id.titleTxt);
        contentTxt = (TextView) headerView.findViewById(R.id.tv_content);
        promptingLl = (LinearLayout) headerView.findViewById(R.id.promptingLl);
        switchLl = (LinearLayout) headerView.findViewById(R.id.switchLl);
        switchTxt = (TextView) headerView.findViewById(R.id.switchTxt);
        switchImg = (ImageView) headerView.findViewById(R.id.switchImg);
        commentCountTxt = (TextView) headerView.findViewById(R.id.commentTxt);
        commentSortTxt = (TextView) headerView.findViewById(R.id.commentSort);
        commentSortTxt.setOnClickListener(this);

        // The sort popup content is inflated once. Its two items route back through onClick.
        sortView = View.inflate(self, R.layout.layout_postdetail_comment_sort, null);//创建弹框布局
        thumbsupSortTxt = sortView.findViewById(R.id.comment_thumbsupSort);
        thumbsupSortTxt.setOnClickListener(this);
        timeSortTxt = sortView.findViewById(R.id.comment_timeSort);
        timeSortTxt.setOnClickListener(this);
        // The hot option starts highlighted to match the default sortType of 1.
        thumbsupSortTxt.setTextColor(getResources().getColor(R.color.public_txt_color_f0853d));

        imageTextRl = (RelativeLayout) headerView.findViewById(R.id.imageTextRl);
        numberTxt = headerView.findViewById(R.id.numberTxt);
        priceTxt = headerView.findViewById(R.id.priceTxt);
        followTxt = headerView.findViewById(R.id.followTxt);

        singleLayout = headerView.findViewById(R.id.fl_singleView);
        singleImage = headerView.findViewById(R.id.child_image);
        imgRecycler = headerView.findViewById(R.id.imgRecyclerView);
        videoPlayer = (StandardGSYVideoPlayer) headerView.findViewById(R.id.video_player);
        audioPlayer = headerView.findViewById(R.id.audioPlayer);
        locImg = headerView.findViewById(R.id.locImg);
        addressTxt = headerView.findViewById(R.id.addressTxt);
        createTimeTxt = (TextView) headerView.findViewById(R.id.tv_create_time);
        packLl = headerView.findViewById(R.id.packLl);
        packTxt = headerView.findViewById(R.id.packTxt);
        packImg = headerView.findViewById(R.id.packImg);
        allHomeView = headerView.findViewById(R.id.allHomeView);
        allHomeLl = headerView.findViewById(R.id.allHomeLl);
        likeLogos = headerView.findViewById(R.id.come_from_logos);
        praiseLl = headerView.findViewById(R.id.praiseLl);
        restRecycler = headerView.findViewById(R.id.restRecyclerView);
        imgRecycler.setHasFixedSize(true);

        commentRecycler.setLayoutManager(new LinearLayoutManager(self));
        commentRecycler.setHasFixedSize(true);

        refreshView.setHeader(new SpringHeaderView(self));
        refreshView.setFooter(new SpringFooterView(self));
        refreshView.setType(SpringView.Type.FOLLOW);

        // The list of homes scrolls horizontally inside the header.
        LinearLayoutManager linearLayouts = new LinearLayoutManager(this);
        linearLayouts.setOrientation(LinearLayoutManager.HORIZONTAL);
        restRecycler.setLayoutManager(linearLayouts);
        restRecycler.setAdapter(homeAdapter);
        restRecycler.setHasFixedSize(true);
        // The header is added before the adapter is set, so it occupies row 0 from the first
        // layout.
        commentAdapter.addHeaderView(headerView);
        commentRecycler.setAdapter(commentAdapter);

        // Listeners are wired last, once every view they touch has been found.
        initListeners();
        hideLoading();
    }

    /**
     * Counts of up to 5 digits are shown as is. Longer ones are divided by 10000 and printed with
     * two decimals: 123456 gives 12.3456, formatted as "12.35万+".
     */
    public String formatCount(int count) {
        String result = String.valueOf(count);
        if (String.valueOf(count).length() > 5) {
            DecimalFormat df = new DecimalFormat("###.00");
            result = df.format(count * Math.pow(10, -4)) + "万+";
        }
        return result;
    }

    @Override
    public void afterContentSet() {
        // Registers for bus intents; onActivityDestroyed unregisters.
        eventBus.register(this);
    }

    @Override
    protected void afterInit(boolean isInitiative) {
        // Runs on first load and on pull to refresh. Comments are requested only after the post
        // arrives, because the comment endpoint may need its active id.
        super.afterInit(isInitiative);

        AldeRioApi.loadPostDetail(postId, new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object tag, String message) {
                hideLoading();
                refreshView.onFinishFreshAndLoad();
                // Only the "post does not exist" message swaps in the empty layout, with the
                // header, footer and input removed. Any other failure just stops the loading
                // state.
                if ("贴子不存在".equals(message)) {
                    topBar.setTitle("提示");
                    commentAdapter.removeAllHeaderView();
                    commentAdapter.removeAllFooterView();
                    inputBar.setVisibility(View.GONE);
                    commentAdapter.setEmptyView(R.layout.view_post_empty_recycler, (ViewGroup) commentRecycler.getParent());
                }
            }

            @Override
            public void onSuccess(Object tag, JSONObject root) {
                refreshView.onFinishFreshAndLoad();
                postInfo = new AldeRioPostInfo(root);
                bindPostInfo(postInfo);
                loadComments(0);
            }
        });
    }

    //绑定视图
    @Override
    protected void bindViews(View rootView) {
        // Caches the account and clipboard and finds the top bar with its background hidden,
        // before the ordered setup below.
        accountHelper = BaseApplication.getInstance();
        clipboard = (ClipboardManager) self.getSystemService(Context.CLIPBOARD_SERVICE);
        topBar = (PostDetailTopBar) findViewById(R.id.topbar);
        topBar.setBgVisible(false);
        // postDetailHandler must exist before initData, because the comment adapter receives it.
        // initData must run before initViews, because initViews attaches both adapters.
        myAid = BaseApplication.getInstance().getUserId();
        postDetailHandler = new PostDetailHandler(AldeRioPostDetailAct.this);
        scrollThreshold = ScreenUtil.getScreenHeight(self) / 3;
        initData();
        initViews();
    }

    @Override
    protected void beforeSuperCreate() {
        // Window features must be requested before any content is set, which is why this runs
        // before the super create.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 启用内容过渡动画
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            // 设置进入时的动画
            getWindow().setEnterTransition(new Explode());
            // 设置退出时的动画
            getWindow().setExitTransition(new Explode());
        }
    }

    @Override
    public boolean onPermissionsResult(int requestCode, PERMISSION[] permissions, boolean[] grantResults) {
        // The base class gets first refusal; if it handled the result, nothing more happens.
        if (super.onPermissionsResult(requestCode, permissions, grantResults)) {
            return true;
        }
        // Any request other than 3, such as the image picker's code 4, hands a storage grant to
        // the upload helper.
        if (requestCode != 3) {
            if ((permissions[0]) == (PERMISSION.WRITE_EXTERNAL_STORAGE)) {
                if (grantResults[0]) {
                    AppSingleton.getInstance3().handleStorageGranted(self, true, false, 1);
                }
            }
        }

        // Code 3 is the download request. With no media URL it stops, without network it shows a
        // tip, on mobile data it asks for confirmation first, and on Wi-Fi it starts at once.
        if (requestCode == 3) {
            if ((permissions[0]) == (PERMISSION.WRITE_EXTERNAL_STORAGE) && grantResults[0]) {
                if (TextUtils.isEmpty(mediaUrl)) {
                    return true;
                }
                if (!NetworkUtil.isNetworkAvailable(self)) {
                    TipBuilder.with(this).text("无网络链接").autoHide(true).show();
                    return true;
                }
                if (!NetworkUtil.isWifi(self)) {
                    final LXDialog_Deprecated dialog = new LXDialog_Deprecated(self, R.string.downloaded_wifi, R.string.downloaded_3g, R.string.downloaded_down, R.string.downloaded_cancel);
                    dialog.setCallback(new LXDialog_Deprecated.DialogCallback() {

                        @Override
                        public void onConfirm() {
                            startDownload();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show();
                } else {
                    startDownload();
                }
            } else if ((permissions[0] == PERMISSION.WRITE_EXTERNAL_STORAGE) && !grantResults[0]) {
                showToast("需要存储权限才能下载");
            }
        }
        return true;
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    /**
     * Reads the system status bar dimension by name, returning 0 when the resource is missing.
     */
    public int getStatusBarHeight() {
        int result = 0;

        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    @Override
    public void finish() {
        // A result is set only when something changed. It carries the updated post, the follow
        // flag, the caller's position, and the delete and change flags.
        if (dataChanged) {
            Intent i = new Intent();
            if (postInfo != null) {
                i.putExtra("info", postInfo);
                i.putExtra("isFollow", postInfo.getFollowFlag());
            }
            if (pos > -1) {
                i.putExtra("pos", pos);
            }
            i.putExtra("isDelete", deleted);
            i.putExtra("isChange", changed);
            setResult(RESULT_OK, i);
        }
        super.finish();
    }

    //是否完全会员
    public boolean isFullMember() {
        // With no post loaded yet, this counts as a full member. Otherwise the looker needs a
        // non-zero account id and a title other than "0", "6" or "7", plus status 1.
        if (postInfo == null) {
            return true;
        } else {
            if (postInfo.getLookerMember() != null && postInfo.getLookerMember().getAccountId() != 0 && postInfo.getLookerMember().getTitle() != null) {
                if (!postInfo.getLookerMember().getTitle().equals("0") && !postInfo.getLookerMember().getTitle().equals("6") && !postInfo.getLookerMember().getTitle().equals("7")) {
                    return postInfo.getLookerMember().getStatus() == 1;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    //是否基本会员
    public boolean isBasicMember() {
        // Looser than isFullMember: only title "0" is excluded, and any other title still needs
        // status 1.
        if (postInfo == null) {
            return true;
        } else {
            if (postInfo.getLookerMember() != null && postInfo.getLookerMember().getAccountId() != 0 && postInfo.getLookerMember().getTitle() != null) {
                if (postInfo.getLookerMember().getTitle().equals("0")) {
                    return false;
                }
            } else {
                return false;
            }
            return postInfo.getLookerMember().getStatus() == 1;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK returns are handled. Code 5 comes back from the comment detail, and 7015
        // from the image picker.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 5:
                    int position = data.getIntExtra("pos", -1);
                    PostComment comment = (PostComment) data.getSerializableExtra("comment");//获取子评论
                    int num = data.getIntExtra("num", -1);
                    // The comment detail returns the possibly changed comment and its reply count.
                    // Likes and replies are copied into the existing row rather than replacing it.
                    if ((position != -1) && (comment != null) && comments.size() > position) {
                        dataChanged = true;
                        changed = true;
                        PostComment contactComment = comments.get(position);
                        contactComment.setLikeCount(comment.getLikeCount());
                        contactComment.setLikeFlag(comment.isLikeFlag());
                        contactComment.setComments(comment.getComments());
                        if (postInfo != null) {
                            // The post count swaps the row's old reply count for the new one: 10
                            // total, with 2 old and 3 new, becomes 10 - 2 + 3 = 11.
                            postInfo.setCommentsNum(postInfo.getCommentsNum() - contactComment.getNum());
                            contactComment.setNum(num);
                            postInfo.setCommentsNum(postInfo.getCommentsNum() + contactComment.getNum());
                            commentAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 7015:
                    String path = "";
                    int type = data.getIntExtra("type", -1);
                    // Type 0 and type 1 pick different extras for the path; any other type leaves
                    // it empty, and nothing is attached.
                    if (type == 0) {
                        path = data.getStringExtra("back_with_photo");
                    } else if (type == 1) {
                        path = data.getStringExtra("back_with_token_photo");
                    }
                    if (StringUtil.isNotEmpty(path)) {
                        imageSize = ImageSizeUtils.parse(path);
                        pendingImagePath = path;
                        if (!path.startsWith("file://")) {
                            pendingImagePath = "file://" + path;
                        }
                        ImageLoader2.getInstance().loadImage(self, addImg, pendingImagePath);
                        inputBar.setCancelImgVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sends the typed text, the picked image, or both. An image goes through upload first,
            // and plain text goes straight to sendComment.
            case R.id.btn_send:
                if (!canInteract()) {
                    return;
                }
                if (postInfo == null) {
                    return;
                }
                String content = inputEdit.getText().toString().trim();
                // Needs non-blank text or an image; whitespace-only text with no image is refused.
                if (StringUtil.isBlank(content) && TextUtils.isEmpty(pendingImagePath)) {
                    Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }

                if (!TextUtils.isEmpty(pendingImagePath)) {
                    final MediaResource mediaResource = new MediaResource();
                    mediaResource.setSourcePathType(1);
                    // A path ending in ".gif" is sent as file type 2, and anything else as 1.
                    int fileType = StringUtil.isNotEmpty(pendingImagePath) && pendingImagePath.endsWith(".gif") ? 2 : 1;
                    mediaResource.setFileType(fileType);
                    mediaResource.setImageSize(imageSize[0] + "," + imageSize[1]);
                    uploadImageComment(content, replyId, mediaResource);
                } else {
                    sendComment(homeId, replyId, postId, content, "", fromHomeId, null);
                }

                // The input is cleared and collapsed right away, before the server replies. On
                // failure, sendComment resets the hint but the typed text is not restored.
                inputEdit.setText("");
                setInputVisible(false);
                bottomBar.setVisibility(View.VISIBLE);
                inputBar.setVisibility(View.GONE);
                break;
            case R.id.shovelImg:
                // Asks for confirmation before dropping the post; shovelPost finishes the activity
                // on success.
                PostUninterestDialog dialog = new PostUninterestDialog(self);
                dialog.setListener(new PostUninterestDialog.UninterestListener() {
                    @Override
                    public void onConfirm() {
                        Analytics.getInstance().onEvent("clk_homeDetail_shovel");
                        shovelPost(postId);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
                break;
            case R.id.user_head:
                if (postInfo == null) {
                    return;
                }
                ActivityNavigator.openPersonPageFrom(self, postInfo.getSender().getAccountId(), homeId);
                break;
            case R.id.commentSort:
                showCommentSortMenu();
                break;
            // Picking a sort sets sortType, relabels the header, swaps the highlight colour, then
            // reloads page 0 and closes the popup.
            case R.id.comment_thumbsupSort:
                sortType = 1;
                commentSortTxt.setText("按热度");
                thumbsupSortTxt.setTextColor(getResources().getColor(R.color.public_txt_color_f0853d));
                timeSortTxt.setTextColor(getResources().getColor(R.color.public_txt_color_333333));
                applySort();
                break;
            case R.id.comment_timeSort:
                sortType = 5;
                commentSortTxt.setText("按时间");
                thumbsupSortTxt.setTextColor(getResources().getColor(R.color.public_txt_color_333333));
                timeSortTxt.setTextColor(getResources().getColor(R.color.public_txt_color_f0853d));
                applySort();
                break;
            case R.id.followTxt:
                if (!canInteract()) {
                    return;
                }
                if (postInfo == null) {
                    return;
                }
                if (postInfo.getFollowFlag() == 0) {
                    followUser(postInfo.getSender().getAccountId());
                } else {
                    unfollowUser(postInfo.getSender().getAccountId());
                }
                break;
            // Toggles the list of homes open or shut. It does nothing while the list is empty.
            case R.id.packLl:
                if (homeList == null || homeList.size() == 0) {
                    return;
                }
                if (restRecycler.getVisibility() == View.VISIBLE) {
                    packTxt.setText("展开");
                    packImg.setImageDrawable(ColorUtil.getDrawable(self, R.drawable.ic_top));
                    restRecycler.setVisibility(View.GONE);
                } else if (restRecycler.getVisibility() == View.GONE) {
                    restRecycler.setVisibility(View.VISIBLE);
                    packTxt.setText("收起");
                    packImg.setImageDrawable(ColorUtil.getDrawable(self, R.drawable.ic_bottom));
                }
                break;
            case R.id.switchLl:
                // Expanding lifts the line limit and removes the prompt's margin. Collapsing
                // returns to 6 lines with a -20 dp top margin, so the prompt overlaps the clipped
                // text.
                contentExpanded = !contentExpanded;
                if (contentExpanded) {
                    switchTxt.setText("收起");
                    LinearLayout.LayoutParams promptingLp = (LinearLayout.LayoutParams) promptingLl.getLayoutParams();
                    promptingLp.setMargins(0, 0, 0, 0);
                    contentTxt.setMaxLines(Integer.MAX_VALUE);
                    contentTxt.requestLayout();
                    switchImg.setBackgroundResource(R.drawable.ic_switch_off);
                } else {
                    switchTxt.setText("展开阅读全文");
                    LinearLayout.LayoutParams promptingLp = (LinearLayout.LayoutParams) promptingLl.getLayoutParams();
                    promptingLp.setMargins(0, ScreenUtil.dp2px(self, -20), 0, 0);
                    contentTxt.setMaxLines(6);
                    contentTxt.requestLayout();
                    switchImg.setBackgroundResource(R.drawable.ic_switch_on);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops queued handler messages so none run after destruction, and releases the download
        // manager.
        super.onDestroy();
        if (postDetailHandler != null) {
            postDetailHandler.removeCallbacksAndMessages(null);
        }
        TasksManager.getInstance().release();
    }

    @Override
    public void onEventMainThread(Intent intent) {
        // Handles intents from the event bus on the main thread; only the title refresh action
        // changes state.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();

        if ("HallIMListController_INTENT_REFRESH_TITLE_INFO".equals(action)) {
            if (postInfo == null || postInfo.getLookerMember() == null) {
                return;
            }
            // The viewer is marked active. The title and account are rewritten only when the
            // intent carries a homeId above -1 that differs from postId; an empty title keeps the
            // old one.
            postInfo.getLookerMember().setStatus(1);
            String title = intent.getStringExtra("title");
            long transformHomeId = intent.getLongExtra("homeId", -1);
            if (transformHomeId > -1 && postId != transformHomeId) {
                if (TextUtils.isEmpty(title)) {
                    title = postInfo.getLookerMember().getTitle();
                }
                postInfo.getLookerMember().setTitle(title);
                postInfo.getLookerMember().setAccountId(BaseApplication.getInstance().getUserId());
            }
        }
        if ("share_suc".equals(action)) {
        }

    }


    @Override
    protected void onPause() {
        // Pauses both players when the activity goes to the background.
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.onVideoPause();
        }
        if (audioPlayer != null) {
            audioPlayer.onVideoPause();
        }
    }

    @Override
    public void onBackPressed() {
        if (inputBar != null) {
            if (inputBar.getVisibility() == View.VISIBLE) {
                setInputVisible(false);
                bottomBar.setVisibility(View.VISIBLE);
                inputBar.setVisibility(View.GONE);
                return;
            }
        }
        if (GSYBaseVideoPlayer.backFromWindowFull(this)) {
            return;
        }
        if (audioPlayer != null) {
            audioPlayer.setStandardVideoAllCallBack(null);
        }
        if (videoPlayer != null) {
            videoPlayer.setStandardVideoAllCallBack(null);
        }
        if (videoPlayer != null || audioPlayer != null) {
            GSYVideoView.releaseAllVideos();
        }
        super.onBackPressed();
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        postId = bundle.getLong("id");
        homeId = bundle.getLong("homeId");
        fromHomeId = bundle.getLong("fromId");
        creatorAid = bundle.getLong("creatorAid");
        commentId = bundle.getLong("commentId");
        commentPos = bundle.getInt("commentPos", 0);
        pos = bundle.getInt("pos");
        appType = bundle.getInt("appType", ServerUrls.statusCodeB);
        paaMode = bundle.getBoolean("isPaa");
        isShare = bundle.getBoolean("isShare");
        isMap = bundle.getBoolean("isMap");
    }

    /**
     * Reloads from page 0 so the new order replaces the list, then closes the popup.
     */
    private void applySort() {
        loadComments(0);
        sortPopup.dismiss();
    }

    /**
     * Under statusCodeB, or outside paa mode, everyone may act. In paa mode only a full member
     * may.
     */
    private boolean canInteract() {
        if (appType == ServerUrls.statusCodeB) {
            return true;
        } else {
            if (paaMode) {
                boolean isFullMember = isFullMember();
                if (isFullMember) {
                    return true;
                } else {
                    showNotAllowed();
                    return false;
                }
            } else {
                return true;
            }
        }
    }


    /**
     * Same rule as canInteract but with the looser basic-member test; sharePost uses this one.
     */
    private boolean canInteractPost() {
        if (appType == ServerUrls.statusCodeB) {
            return true;
        } else {
            if (paaMode) {
                boolean isFullMember = isBasicMember();
                if (isFullMember) {
                    return true;
                } else {
                    showNotAllowed();
                    return false;
                }
            } else {
                return true;
            }
        }
    }

    //设置输入框
    public void setInputVisible(boolean isVisible) {
        // Always hides both panels and the keyboard first, then asks for the keyboard only when
        // opening. Closing also forgets the reply target.
        inputShowing = isVisible;
        inputBar.hideAllPanels();
        inputBar.hideKeyboard();
        if (isVisible) {
            inputBar.setKeyboardShown(true);
        } else {
            replyId = -1;
            inputBar.setKeyboardShown(false);
        }
    }

    private void setRecyclerVisible(RecyclerView recyclerView, boolean isVisible) {
        if (isVisible) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding also clears the image's padding.
     */
    private void setMediaVisible(FrameLayout layout, MyImageView imageView, boolean isVisible) {
        if (isVisible) {
            layout.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            imageView.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_virtual_home_post_detail;
    }

    //上传图片后发送评论
    private void uploadImageComment(final String content, final long replyId, final MediaResource mediaResource) {
        // Uploads the picked image, then sends the comment with the returned file path. On upload
        // failure only a toast is shown.
        showWaiting();
        try {
            HttpClient.uploadFile(uploadHelper.getUploadUrl(), pendingImagePath, new RequestListener() {
                @Override
                public void onFailure(Object tag, HTTPException e) {
                    dismissTip();
                    showToast("上传失败");
                }

                @Override
                public void onSuccess(Object tag, String responseInfo) {
                    try {
                        JSONObject response = new JSONObject(responseInfo);
                        // The server's data.filePath is stored on the media resource before that
                        // resource is serialized.
                        String filePath = response.optJSONObject("data").optString("filePath");
                        mediaResource.setFilePath(filePath);
                        ArrayList<MediaResource> mediaResources = new ArrayList<>();
                        mediaResources.add(mediaResource);
                        // The comment API takes the media as a JSON array, so the single resource
                        // is wrapped in a list before conversion.
                        Gson gson = new Gson();
                        String mediaList = gson.toJson(mediaResources);
                        sendComment(homeId, replyId, postId, content, mediaList, fromHomeId, mediaResource);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }, new UploadProgressListener() {
                @Override
                public void onProgress(long total, long current, float currentSpeed, float avgSpeed) {

                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            dismissTip();
        }
    }

    //发送评论
    private void sendComment(long homeId, final long replyId, long postId, final String content, String mediaList, long fromHomeId, final MediaResource mediaResource) {
        // Clears any earlier highlight before sending, since the new comment becomes the
        // highlighted row.
        if (commentPos > 0 && comments.size() >= commentPos) {
            commentAdapter.getData().get(commentPos - 1).setChanged(false);
            commentAdapter.notifyDataSetChanged();
            commentPos = 0;
        }
        // Same id choice as loadComments: the active id under statusCodeB, the post id otherwise.
        long sendId = postId;
        if (appType == ServerUrls.statusCodeB && postInfo != null) {
            sendId = postInfo.getActiveId();
        }
        AldeRioApi.sendComment(homeId, replyId, sendId, content, mediaList, fromHomeId, appType, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String message) {
                dismissTip();
                inputEdit.setText("");
                inputEdit.setHint("评论");
                showToast(message);
            }

            @Override
            public void onSuccess(Object tag, JSONObject root) {
                if (postInfo.getMtype() == 1) {
                    Analytics.getInstance().onEvent("clk_essenceDetail_comment");
                }
                dataChanged = true;
                changed = true;
                dismissTip();
                long commentId = root.optLong("id");
                inputEdit.setText("");
                inputEdit.setHint("评论");
                pendingImagePath = "";
                ImageLoader2.getInstance().loadImageRes(self, addImg, R.drawable.ic_add_bottom);
                inputBar.setCancelImgVisibility(View.GONE);
                // replyId -1 adds a top-level comment built locally from the viewer's account.
                // Otherwise the reply is placed at the front of selectedComment's replies, so
                // selectedComment must already be the comment being answered.
                if (replyId == -1) {
                    AldeRioMember homeMember = new AldeRioMember(accountHelper.getUserId(), accountHelper.getName2(), accountHelper.getLogo2(), 1);
                    PostComment comment = new PostComment(commentId, System.currentTimeMillis(), content, mediaResource, false, 0L, "");
                    comment.setMember(homeMember);
                    // Sorts 1, 2 and 5 append, and commentPos becomes the new size: after 4
                    // comments the new one is data index 4, which is row 5. Sort 3 inserts at the
                    // top, which is row 1.
                    if (sortType == 1) {
                        comments.add(comment);
                        commentPos = comments.size();
                    } else if (sortType == 2 || sortType == 5) {
                        comments.add(comment);
                        commentPos = comments.size();
                    } else if (sortType == 3) {
                        comments.add(0, comment);
                        commentPos = 1;
                    }
                    commentAdapter.setSuppressEmptyHint(false);
                } else {
                    AldeRioMember member = new AldeRioMember(accountHelper.getUserId(), accountHelper.getName2(), accountHelper.getLogo2(), 1);
                    PostComment comment = new PostComment(commentId, System.currentTimeMillis(), content, mediaResource, true, selectedComment.getId(), selectedComment.getMember().getName());
                    comment.setMember(member);
                    selectedComment.getComments().add(0, comment);
                }
                // Any comment at all removes the empty footer before refreshing the rows.
                if (comments.size() > 0) {
                    commentAdapter.removeAllFooterView();
                    commentAdapter.notifyDataSetChanged();
                }
                if(postInfo!=null){
                    commentCount = commentCount + 1;
                }
                // The new count goes to whichever field appType selects, then to the bottom bar
                // and both labels.
                if (appType == ServerUrls.statusCodeB) {
                    postInfo.setAllCommentCount(commentCount);
                } else {
                    postInfo.setCommentsNum(commentCount);
                }
                if (bottomBar != null) {
                    bottomBar.setCommentsNum(commentCount);
                }
                stickyCommentTxt.setText(String.format("全部评论（%d）", commentCount));
                commentCountTxt.setText(String.format("全部评论（%d）", commentCount));
            }
        });
    }

    //投诉评论
    final void reportComment(long commentId, String reportReason) {
        // Reports a comment with the given reason; only a toast follows.
        showWaiting();
        AldeRioApi.reportComment(commentId, reportReason, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object object, String message) {
                dismissTip();
                showToast(message);
            }

            @Override
            public void onSuccess(Object object, JSONObject root) {
                dismissTip();
                showToast("投诉成功");
            }
        });
    }

    private void shovelPost(long postId) {
        // Drops the post from the home. Success marks it deleted and changed and closes the
        // screen, so the caller can remove it from its list.
        AldeRioApi.shovel(homeId, postId, 2, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String message) {
                showToast(message);
            }

            @Override
            public void onSuccess(Object tag, JSONObject root) {
                dataChanged = true;
                deleted = true;
                finish();
                Analytics.getInstance().onEvent("clk_essenceDetail_shovel");
            }
        });
    }


    /**
     * Names the download from the title. Without one it uses the content, cut to 20 characters
     * plus "..." (a 25-character text keeps its first 20). Without content it uses a label for
     * type 1 to 4.
     */
    private void startDownload() {
        if (postInfo == null) {
            return;
        }
        String title = postInfo.getTitle();
        String text = title;
        if(TextUtils.isEmpty(title)){
            text = postInfo.getContent();
            if (!TextUtils.isEmpty(text)) {
                if (text.length() > 20) {
                    text = text.substring(0, 20);
                    text = text + "...";
                }
            } else {
                if (postInfo.getType() == 1) {
                    text = "文";
                } else if (postInfo.getType() == 2) {
                    text = "图";
                } else if (postInfo.getType() == 3) {
                    text = "音频";
                } else if (postInfo.getType() == 4) {
                    text = "视频";
                } else {
                    text = title;
                }
            }
        }
        // The task is keyed by owner, media kind, name, cover and URL. Its current status decides
        // whether to report the status, refuse, or start downloading.
        downloadTask = TasksManager.getInstance().createTask(myAid, mediaType, text, coverUrl, mediaUrl);
        int status = TasksManager.getInstance().getDownloadStatus(downloadTask.getId(), downloadTask.getPath());
        // Statuses 1, 2, 3 and 6 are already queued or running and only produce a tip. An error
        // code counts as already downloaded.
        if (status == 1 || status == 6 || status == 2 || status == 3) {
            handleDownloadStatus(status);
        } else if (TasksManager.getInstance().isErrorCode(status)) {
            TipBuilder.with(this).text("已经下载过").autoHide(true).show();
        } else if (new File(downloadTask.getPath()).exists() || new File(FileHelper.getFallbackPath(downloadTask.getPath())).exists()) {
            BaseDownloadTask task = FileDownloader.getImpl().create(mediaUrl).setPath(downloadTask.getPath()).setCallbackProgressTimes(100).setListener(downloadListener);
            TasksManager.getInstance().putListener(task);
            task.start();
        } else {
            handleDownloadStatus(status);
        }
    }

    private void handleDownloadStatus(int status) {
        // -2 and -1 report paused and failed. 1 is queued, 2, 3 and 6 are in progress, and any
        // other status starts a fresh task with this screen's listener.
        switch (status) {
            case -2:
                //PAUSED
                TipBuilder.with(this).text("下载已经暂停").autoHide(true).show();
                break;
            case -1:
                //ERROR
                TipBuilder.with(this).text("下载出错").autoHide(true).show();
                break;
            case 1:
                TipBuilder.with(this).text("已经加入下载列表").autoHide(true).warningIcon(R.drawable.ic_warning);
                break;
            case 2:
            case 3:
            case 6:
                TipBuilder.with(this).text("下载中").autoHide(true).icon(R.drawable.ic_download);
                break;
            default:
                BaseDownloadTask task = FileDownloader.getImpl().create(mediaUrl).setPath(downloadTask.getPath()).setCallbackProgressTimes(100).setListener(downloadListener);
                TasksManager.getInstance().putListener(task);
                task.start();
                break;
        }
    }

    /**
     * Shared by every task started here. Start shows a persistent downloading tip, completion
     * shows success, and error reuses the -1 message.
     */
    private FileDownloadLargeFileListener downloadListener = new FileDownloadLargeFileListener() {
        @Override
        protected void started(BaseDownloadTask task) {
            super.started(task);
            TipBuilder.with(AldeRioPostDetailAct.this).text("下载中").autoHide(false).icon(R.drawable.ic_download);
        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }

        @Override
        protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {

        }

        @Override
        protected void completed(BaseDownloadTask task) {
            TipBuilder.with(AldeRioPostDetailAct.this).text("下载完成").autoHide(true).icon(R.drawable.ic_success);
            // The listener is removed on completion and on error, so finished tasks are no longer
            // tracked.
            TasksManager.getInstance().removeListener(task.getId());
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable throwable) {
            TasksManager.getInstance().removeListener(task.getId());
            handleDownloadStatus(-1);
        }

        @Override
        protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {

        }

        @Override
        protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {

        }
    };

    /**
     * The comment a reply is aimed at; sendComment reads it whenever replyId is not -1.
     */
    PostComment selectedComment;//选择的评论

    /**
     * Row 0 of the menu is the comment text itself. For the viewer's own comment, position 1
     * copies and 2 deletes. For others, the row holds quote and copy, then delete or report.
     */
    private void showCommentMenu(final PostComment comment, final int pos) {
        String text = comment.getMember().getName() + ":" + comment.getContent();
        String[] menuAry;
        int[] styleAry;
        if (comment.getMember().getAid() == BaseApplication.getInstance().getUserId()) {
            menuAry = new String[]{text, "复制", "删除"};
            styleAry = new int[]{1, -2, -1};
            commentMenu = new ListMenuDialog(this.self, menuAry, styleAry, true);
            commentMenu.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {

                @Override
                public void onItemSelected(BaseAdapter adapter, int position) {
                    if (position == 1) {
                        ClipData clip = ClipData.newPlainText("Label", comment.getContent());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(self, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                    } else if (position == 2) {
                        deleteComment(comment.getId(), pos);
                    }
                }
            });
        } else {
            // The receiver of a comment and managers get delete instead of report. The flag is
            // passed on so the listener can act on it.
            boolean isTempAdmin = comment.getReceiverAid() == accountHelper.getUserId() || isManager();
            if (isTempAdmin) {
                menuAry = new String[]{text, "引用", "复制", "删除"};
                styleAry = new int[]{1, -2, -2, -1};
            } else {
                menuAry = new String[]{text, "引用", "复制", "投诉"};
                styleAry = new int[]{1, -2, -2, -1};
            }
            commentMenu = new ListMenuDialog(this.self, menuAry, styleAry, true);
            commentMenu.setOnItemSelectListener(new CommentMenuListener(AldeRioPostDetailAct.this, isTempAdmin, comment, pos));
        }
        // Shown only if not already on screen, so repeated taps do not stack menus.
        if (commentMenu != null && !commentMenu.isShowing()) {
            commentMenu.showAtBottom();
        }
    }

    /**
     * Builds the share content: the link is shareUrl followed by the post id. The text is the
     * title, else the first 20 characters of the content, else a label for the post type.
     */
    private void sharePost() {
        if (postInfo == null) {
            return;
        }
        AldeRioMember looker = postInfo.getLookerMember();
        if (!canInteractPost()) {
            return;
        }
        boolean isAuthority = true;
        if (postInfo.getSender().getAccountId() != accountHelper.getUserId() && looker != null) {
            if ("1".equals(looker.getTitle())) {
                isAuthority = true;
            } else if ("2".equals(looker.getTitle())) {
                isAuthority = true;
            }
        }
        if (postInfo.getShareSign() == 1) {
            isAuthority = true;
        }
        String url = ServerUrls.shareUrl + postId;
        ShareContent content = new ShareContent();
        content.setUrl(url);
        content.setWxUrl(url);
        content.setTitle("分享");
        String text="";
        if(!TextUtils.isEmpty(postInfo.getTitle())){
            text = postInfo.getTitle();
        }else {
            String txt = postInfo.getContent();
            if (!TextUtils.isEmpty(txt)) {
                text = txt.length() > 20 ? txt.substring(0, 20) : txt;
            } else {
                if (postInfo.getType() == 1) {
                    text = "文";
                } else if (postInfo.getType() == 2) {
                    text = "图";
                } else if (postInfo.getType() == 3) {
                    text = "音频";
                } else if (postInfo.getType() == 4) {
                    text = "视频";
                }
            }
        }
        content.setHttpImg(true);
        content.setQQOnlyImg(false);
        content.setContent(text);
        content.setPicUrl(ShareHelper.defaultPicUrl);
    }

    private void bindPostInfo(AldeRioPostInfo postInfo) {
        if (postInfo == null) {
            showToast("数据出错，请稍后重试");
            finish();
        }
        // In paa mode the home from the current session replaces the post's own home info.
        AldeRioInfo homeInfo = HallSessionManager.getInstance().getHomeInfo();
        if (homeInfo != null && homeInfo.getId() > 0 && paaMode) {
            postInfo.setHomeInfo(homeInfo);
        }
        // A post opened from a share takes its home, source and creator from the post itself,
        // since the intent had none.
        if (isShare) {
            homeId = postInfo.getHomeId();
            fromHomeId = homeId;
            creatorAid = postInfo.getAid();
        }
        String content = postInfo.getContent();
        String title = postInfo.getTitle();
        // Likers and their avatar URLs are refilled from scratch; null contacts are skipped for
        // avatars only.
        if (postInfo.getLikePersonList() != null && postInfo.getLikePersonList().size() != 0) {
            praiseLl.setVisibility(View.VISIBLE);
            likers.clear();
            likeLogoUrls.clear();
            likers.addAll(postInfo.getLikePersonList());
            for (CloudContact contact : likers) {
                if (contact != null) {
                    likeLogoUrls.add(contact.getLogo());
                }
            }
            likeLogos.setData(likeLogoUrls);
        } else {
            praiseLl.setVisibility(View.GONE);
        }

        // The count source follows appType, and it seeds the bottom bar together with the save,
        // like and dui state.
        if (appType == ServerUrls.statusCodeB) {
            commentCount = postInfo.getAllCommentCount();
        } else {
            commentCount = postInfo.getCommentsNum();
        }
        bottomBar.bindState(postInfo.isSaveFlag(), postInfo.isLikeFlag(), postInfo.isDuiFlag(), postInfo.getSaveCount(), postInfo.getLikeCount(), commentCount, postInfo.getDuiCount());

        // A paid post that the viewer has not bought and did not write shows the buy button and
        // forbids comments. Text posts also show their length and price.
        boolean hideMesage = postInfo.getPrice() > 0 && !postInfo.isBuyFlag() && postInfo.getSender().getAccountId() != BaseApplication.getInstance().getUserId();
        if (hideMesage) {
            buyBtn.setVisibility(View.VISIBLE);
            if (postInfo.getType() == 1) {
                imageTextRl.setVisibility(View.VISIBLE);
                // The length comes from the full content, so a 123456-character text reads as
                // 12.35万+.
                int length = content.length();
                numberTxt.setText("全文共" + formatCount(length) + "字");
                priceTxt.setText(postInfo.getPrice() + "大米");
            } else if (postInfo.getType() == 2) {

            } else if (postInfo.getType() == 3) {

            } else if (postInfo.getType() == 4) {

            }
            commentForbidden = true;
        } else {
            buyBtn.setVisibility(View.GONE);
        }
        // commentSign 1 forbids comments, and the empty footer says so instead of "暂无评论".
        if (postInfo.getCommentSign() == 1) {
            commentForbidden = true;
            if (footerTxt != null) {
                footerTxt.setText("禁止评论");
            }
        } else {
            if (footerTxt != null) {
                footerTxt.setText("暂无评论");
            }
        }

        if (isMap) {
            locImg.setVisibility(View.VISIBLE);
            addressTxt.setVisibility(View.VISIBLE);
            String addr = postInfo.getAddress();
            // The distance is measured from the post's latitude and its text longitude, parsed
            // here, with bad text counting as 0.
            String dis = " " + LocationHelper.getDistanceRangeText(self, this.postInfo.getLat(), parseCoordinate(this.postInfo.getLng()));
            // An empty address, or one already containing "火星", is shown as "火星" alone, without
            // distance.
            if (!TextUtils.isEmpty(addr) && !addr.contains("火星")) {
                String address = addr + dis;
                addressTxt.setText(address);
            } else {
                addressTxt.setText("火星");
            }
        }

        // The title gets its own text appearance. An empty title hides its view.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(title)) {
            SpannableString title_ss = new SpannableString(title);
            title_ss.setSpan(new TextAppearanceSpan(self, R.style.TextPostDetails), 0, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.append(title_ss);
        }
        if (TextUtils.isEmpty(ssb)) {
            titleTxt.setVisibility(View.GONE);
        } else {
            titleTxt.setVisibility(View.VISIBLE);
            titleTxt.setText(ssb);
        }
        if (StringUtil.isNotEmpty(content)) {
            String showMsg = "";
            // Paid locked text shows only the first seeContent characters, and only when that is
            // below length - 1. With 100 characters and seeContent 30, 30 are shown; with
            // seeContent 99 the whole text is shown.
            boolean showMessage = postInfo.getPrice() > 0 && postInfo.getSeeContent() > 0 && !postInfo.isBuyFlag() && postInfo.getSender().getAccountId() != BaseApplication.getInstance().getUserId()
                    && postInfo.getSeeContent() < content.length() - 1;
            if (showMessage) {
                showMsg = content.substring(0, postInfo.getSeeContent());
            } else {
                showMsg = content;
            }
            contentTxt.setVisibility(View.VISIBLE);
            SpannableString ss = new SpannableString(showMsg);
            // Faces are applied before links, so emoji codes become images and URLs stay tappable.
            ss = RichTextUtil.applyFaces(ss, self, contentTxt);
            ss = RichTextUtil.linkifyUrls(ss, self);
            contentTxt.setText(ss);
        } else {
            contentTxt.setVisibility(View.GONE);
            promptingLl.setVisibility(View.GONE);
        }

        if (postInfo.getCtime() > 0) {
            createTimeTxt.setText(DateUtil.formatSmartDate(postInfo.getCtime()));
        }
        CloudContact contactInfo = postInfo.getSender();
        if (contactInfo != null) {

            topBar.setUserInfo(contactInfo.getLogo(), contactInfo.getName(), postInfo.getFollowFlag(), contactInfo.getGender());
            int drawable = R.drawable.icon_public_gender_boy;
            if (contactInfo.getGender() == 1) {
                drawable = R.drawable.icon_public_gender_boy;
            } else if (contactInfo.getGender() == 2) {
                drawable = R.drawable.icon_public_gender_girl;
            }
            genderImg.setImageResource(drawable);
            // The author viewing their own post gets no follow button, no shovel icon, and no
            // top-bar follow.
            if (contactInfo.getAccountId() == BaseApplication.getInstance().getUserId()) {
                followTxt.setVisibility(View.GONE);
                shovelImg.setVisibility(View.GONE);
                topBar.setFollowVisible(false);
            } else {
                followTxt.setText(postInfo.getFollowFlag() == 1 ? "已关注" : "关注");
                followTxt.setBackgroundResource(postInfo.getFollowFlag() == 1 ? R.drawable.bg_txt_post_follow_pressed : R.drawable.bg_txt_post_follow_normal);
                followTxt.setTextColor(ColorUtil.getColor(self, postInfo.getFollowFlag() == 1 ? R.color.public_txt_color_b5b5b5 : R.color.black));
                topBar.setFollowVisible(true);
            }
            usernameTxt.setText(contactInfo.getName());
            // Outside paa mode the avatar is plain. In paa mode, title "1", title "3" and
            // relationFlag 2 each pick a different frame.
            if (!paaMode) {
                headLogo.setHeadImage(self, ImageUrlUtil.buildUrl(contactInfo.getLogo(), ServerUrls.domainUrl), CircularLogoImage.STYLE_PLAIN);
            } else {
                if ("1".equals(contactInfo.getTitle())) {
                    headLogo.setHeadImage(self, ImageUrlUtil.buildUrl(contactInfo.getLogo(), ServerUrls.domainUrl), CircularLogoImage.STYLE_CREATOR);
                } else if ("3".equals(contactInfo.getTitle())) {
                    headLogo.setHeadImage(self, ImageUrlUtil.buildUrl(contactInfo.getLogo(), ServerUrls.domainUrl), CircularLogoImage.STYLE_MANAGER);
                } else {
                    if (contactInfo.getRelationFlag() == 2) {
                        headLogo.setHeadImage(self, ImageUrlUtil.buildUrl(contactInfo.getLogo(), ServerUrls.domainUrl), CircularLogoImage.STYLE_FOLLOWED);
                    } else {
                        headLogo.setHeadImage(self, ImageUrlUtil.buildUrl(contactInfo.getLogo(), ServerUrls.domainUrl), CircularLogoImage.STYLE_OTHER);
                    }
                }
            }
        } else {
            followTxt.setVisibility(View.GONE);
        }
        // Images are bound first. bindVideoOrAudio then hides them again for video or audio posts.
        bindMedia(postInfo, singleLayout, imgRecycler, singleImage);
        bindVideoOrAudio(postInfo);

        if (postInfo.getHomeList() != null && postInfo.getHomeList().size() > 0) {
            allHomeLl.setVisibility(View.VISIBLE);
            restRecycler.setVisibility(View.VISIBLE);
            homeList.clear();
            homeList.addAll(postInfo.getHomeList());
            homeAdapter.notifyDataSetChanged();
        } else {
            allHomeView.setVisibility(View.GONE);
            allHomeLl.setVisibility(View.GONE);
            restRecycler.setVisibility(View.GONE);
        }
        // The author row's bottom is read after layout, because before that getBottom returns 0.
        userRl.post(new Runnable() {
            @Override
            public void run() {
                headerBottom = userRl.getBottom();
            }
        });
    }

    /** The post keeps its longitude as text; an empty or unreadable one counts as 0. */
    private static double parseCoordinate(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
