/*
 * Shows a chat-style list of short video posts for one home (homeId) or, when homeId is 0, for a
 * single chat (singleChatAccountId). Pulling the list header or footer ends in loadPosts, which
 * fetches a page from AldeRioApi, merges it into the shared posts list, re-adds uploads still in
 * progress (id 0) and sorts, then notifies VideoListAdapter and clears unread state. A select mode
 * with an animated edit panel collects, forwards or marks essence on selectedPosts. EventBus
 * Intents from the upload controller, the publish, comment and player screens update posts in
 * onEventMainThread, which needs the registration made in onViewReady. A load requested before any
 * id is set waits in pendingLoad until initViews runs.
 */
package app.fragment2;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusEditPanel;
import com.calnonia.core.widget.view.CusLoadingView;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.FeedPraiseHelper;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.CameraActivity;
import com.calnonia.ismpbc.activity.CreateBestImForFaceChatAct;
import com.calnonia.ismpbc.activity.FaceChatVideoPlayerListAct;
import com.calnonia.ismpbc.activity.GroupImDetailsBaseActivity;
import com.calnonia.ismpbc.activity.MultiVideoEditPublishAct;
import com.calnonia.ismpbc.activity.SelectTransmitTargetAct;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.ForwardCountManager;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.GroupReportModel;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.UploadInBackgroundController;
import com.calnonia.ismpbc.view.FaceChatListCommentBoardView;
import com.calnonia.ismpbc.view.UpLoadProgressCircleView;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.ImMessageManager;
import com.calnonia.plugin.im.ImThreadManager;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.ActivityLauncher;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StoragePaths;
import com.calnonia.util.StringUtil;
import com.calnonia.util.TimeFormatter;
import com.calnonia.util.ToastUtil;
import com.tixa.core.observableView.ObservableRecyclerView;

import app.account.BaseApplication;
import analytics.Analytics;
import app.chat2.CacheRefresher;
import app.chat2.FavoriteManager;
import app.chat2.RedPointCounter;
import app.config.ServerUrls;
import app.fragment.LazyFragment;
import message.MessageSender;
import com.calnonia.util.Toasts;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Several methods cast activity to GroupImDetailsBaseActivity without checking, so the host
 * activity must be of that type.
 */
public class FaceChatVideoListFragment extends LazyFragment {

    /**
     * Message code read by handler; msg.obj must then be an Integer, where a value above 0 means
     * the save to savePath succeeded.
     */
    private static final int MSG_SHOW_QRCODE_TIP_DIALOG = 10001;
    /**
     * Filled by loadHomeInfo from a cache and may stay null when nothing is cached, which is why
     * most reads check it first.
     */
    AldeRioInfo homeInfo;
    /**
     * 0 means no home; the list then belongs to singleChatAccountId, and when both are 0 loadPosts
     * only sets pendingLoad.
     */
    long homeId;
    /** The account that uploads the shared videos (the user). */
    long chatId = GroupApplication.getInstance2().getUserId();
    /** What the share menu of a video sends; filled when the menu opens. */
    com.calnonia.plugin.share.myShare.ShareContent shareContent;
    /** The share menu of the video last tapped; rebuilt on every tap. */
    app.share.ShareMenuDialog dataHelper;
    /** Delete flag of the share menu: 1 when the user sent the post or created the home, else 0. */
    int listPosition;
    /** Report flag of the share menu: 0 when the user sent the post, 1 otherwise. */
    int senderFlag;
    /** Save-local flag of the share menu; set to 1 when the menu opens. */
    int selectedIndex;
    /** Collect flag of the share menu: 2 when opened from the header, 1 otherwise. */
    int headerCount;
    /** Best flag of the share menu: 2 for essence posts, 1 for managers, 0 otherwise. */
    int footerCount;
    /**
     * Chat partner key used for red points, read marks and the upload belongs-to key; combined
     * with homeId it also filters the load-new-data event.
     */
    private long singleChatAccountId;
    /**
     * 6 makes loadHomeInfo read from AldeRioController instead of AldeRioCache; the value is also
     * passed to the publish and player screens.
     */
    int privacy = 0;
    /**
     * 数据相关
     */
    VideoListAdapter videoAdapter;
    /**
     * May be null; back handling and comment clicks skip the board in that case.
     */
    protected FaceChatListCommentBoardView commentBoard;
    /**
     * Read by handler when the save message arrives, so it must hold the target file before that
     * message is sent.
     */
    String savePath;
    /** The server path of the video that the share menu saves to the phone. */
    String title2;

    /**
     * 消息
     */
    private ObservableRecyclerView recyclerView;
    private SpringView refreshLayout;
    /**
     * Same list object that the adapter was built on, so every change here must be followed by a
     * notify call on videoAdapter.
     */
    ArrayList<AldeRioPostInfo> posts = new ArrayList<>();
    /**
     * Cleared on each successful load; in convert an entry for a sender overrides that sender's
     * own relation flag.
     */
    HashMap<Long, Integer> relationFlagMap = new HashMap<>();
    /**
     * 动画相关
     */
    private CusEditPanel editPanel;
    private View bottomShadow;
    /**
     * Handles to running slides are kept so a running animation can be stopped before the opposite
     * one starts on the same view.
     */
    private YoYo.YoYoString editPanelShowAnim;
    private YoYo.YoYoString editPanelHideAnim;
    private YoYo.YoYoString bottomShadowShowAnim;
    private YoYo.YoYoString bottomShadowHideAnim;

    /**
     * 选择相关
     */
    private boolean selectMode = false;
    /**
     * Posts are matched by id, not by object, in toggleSelect and syncCheckBox, so a post reloaded
     * from the server stays selected.
     */
    ArrayList<AldeRioPostInfo> selectedPosts = new ArrayList<>();
    /**
     * Must be set before the forward target result (request 102) comes back; forwardPostToIm
     * returns early while it is null.
     */
    AldeRioPostInfo forwardPost;
    /**
     * Set when a load is asked for before homeId or singleChatAccountId is known; initViews then
     * runs a full load.
     */
    private boolean pendingLoad = false;
    /**
     * Highest post id seen so far; markHomeRead sends it to the server as the read position.
     */
    private long lastFeedId = 0L;

    /**
     * Built lazily on the first sort and reused afterwards.
     */
    private Comparator<AldeRioPostInfo> postComparator;

    /**
     * Static hand-off rebuilt on every playVideo call; it holds only posts that have a server id.
     */
    public static ArrayList<AldeRioPostInfo> playList;

    /**
     * Orders posts by ascending id with id-0 posts (uploads still pending) after all others; e.g.
     * ids [0, 7, 3] become [3, 7, 0]. Two id-0 posts compare equal, and Collections.sort is
     * stable, so pending uploads keep their order.
     */
    private void sortPosts() {
        if (postComparator == null) {
            postComparator = new Comparator<AldeRioPostInfo>() {
                @Override
                public int compare(AldeRioPostInfo lhs, AldeRioPostInfo rhs) {
                    // A zero id counts as larger than any positive id, which pushes pending
                    // uploads to the end.
                    if (lhs.getId() == 0 && rhs.getId() > 0) return 1;
                    if (lhs.getId() > 0 && rhs.getId() == 0) return -1;
                    if (lhs.getId() > rhs.getId()) return 1;
                    if (lhs.getId() < rhs.getId()) return -1;
                    return 0;
                }
            };
        }
        Collections.sort(posts, postComparator);
    }

    /**
     * Does nothing when already selecting; otherwise clears the old selection before rebinding so
     * no stale checkboxes show, then slides in the edit panel and shadow.
     */
    final void enterSelectMode() {
        if (selectMode) return;
        selectMode = true;
        selectedPosts.clear();
        videoAdapter.notifyDataSetChanged();

        // Stopping the running slides first keeps a half-finished hide from firing its end
        // callback and setting GONE after this show.
        if (editPanelHideAnim != null) editPanelHideAnim.stop();
        if (editPanelShowAnim != null) editPanelShowAnim.stop();
        if (bottomShadowShowAnim != null) bottomShadowShowAnim.stop();

        editPanelShowAnim = YoYo.with(Techniques.SlideInUp)
                .duration(300)
                .onStart(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        // Made visible at animation start because the hide animation leaves the
                        // panel GONE when it ends.
                        editPanel.setVisibility(View.VISIBLE);
                    }
                })
                .playOn(editPanel);
        bottomShadowShowAnim = YoYo.with(Techniques.SlideInUp)
                .duration(300)
                .onStart(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        bottomShadow.setVisibility(View.VISIBLE);
                    }
                })
                .playOn(bottomShadow);
        // The host callback runs 150 ms later, after the slide has started.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((GroupImDetailsBaseActivity) activity).onBeforeDataLoad();
            }
        }, 150L);
    }

    /**
     * Builds a video IM (file type 5) from the first media of forwardPost and sends it to toAid in
     * room friendRoomId. Unless the home's privacy is 6, it becomes file type 27 carrying the post
     * id as message and forward id, and the post's forward count is marked dirty. homeInfo must be
     * non-null here.
     */
    final void forwardPostToIm(long toAid, long friendRoomId, int privacy, int talkChannel) {
        if (forwardPost == null) return;
        if (forwardPost.getMediaList().isEmpty()) return;
        IM im = new IM();
        im.setDate(System.currentTimeMillis());
        im.setStatus(0);
        im.setAccountId(BaseApplication.getInstance().getUserId());
        im.setFromAccount(BaseApplication.getInstance().getUserId());
        im.setToAccount(toAid);
        im.setImGroupId(friendRoomId);
        im.setShowFlagNew(talkChannel);
        im.setTopicId(0);
        im.setType(0);
        // Media file time is scaled by 1000 for the IM, e.g. 15 becomes 15000.
        im.setFileTime(forwardPost.getMediaList().get(0).getFileTime() * 1000);
        im.setFileType(5);
        im.setFilePath(forwardPost.getMediaList().get(0).getFilePath());
        im.setFileImagePath(forwardPost.getMediaList().get(0).getFileImagePath());
        im.setNeedToUpload(false);
        // Only privacy 0 from the picked target marks the IM as a watch room message.
        im.setWatchRoomIM(privacy == 0 ? true : false);
        if (homeInfo.getPrivacy() != 6) {
            im.setMsg(forwardPost.getId() + "");
            im.setForwardId(forwardPost.getId());
            im.setFileType(27);

            ForwardCountManager.getInstance().markGroupDirty(forwardPost.getId());
        }
        // The thread id is looked up from the finished IM, so every address field must be set
        // before this call.
        im.setGroupId(ImThreadManager.getOrCreateThreadId(activity, im, 0));
        MessageSender.getInstance().send(activity, 6, im);
        Toasts.show("已转发");
    }

    /**
     * Works only on the first media of the post, keyed by its file path. A post not yet collected
     * is collected; an already collected one is uncollected only when batchMode is false, so a
     * batch collect never removes anything. A post without media just shows a failure toast.
     */
    final void collectPost(final AldeRioPostInfo feed, boolean batchMode) {
        List<MediaResource> medias = new ArrayList<MediaResource>();
        if (feed.getMediaList() != null && feed.getMediaList().size() > 0) {
            medias.add(feed.getMediaList().get(0));
        }
        if (medias.isEmpty()) {
            Toasts.show("收藏失败");
            return;
        }
        // The same path check decides the collect icon in convert, so the list refresh in the
        // callbacks updates the icon.
        if (!FavoriteManager.getInstance().isCollected(activity, medias.get(0).getFilePath())) {
            FavoriteManager.getInstance().collect((BaseActivity) activity, feed.getAid(), 4, "", medias, new FavoriteManager.FavoriteCallback() {
                @Override
                public void onSuccess() {
                    videoAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure() {

                }
            });
        } else if (!batchMode) {
            FavoriteManager.getInstance().cancelCollect((BaseActivity) activity, medias.get(0).getFilePath(), new FavoriteManager.FavoriteCallback() {
                @Override
                public void onSuccess() {
                    Toasts.show("取消收藏成功");
                    videoAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure() {
                    Toasts.show("取消收藏失败");
                }
            });
        }
    }

    /**
     * Picks the wording from the post's age: under two minutes (120000 ms) it is a recall, from
     * then on a clear; e.g. createTime 90 s ago gives the recall word, 3 minutes ago the clear
     * word. createTime must be in milliseconds to compare with System.currentTimeMillis().
     */
    final void showDeleteVideoDialog(final String deleteId, long createTime) {
        final long currentMillis = System.currentTimeMillis();
        final long plusMillis = currentMillis - createTime;
        final long plusTwoMinutes = 2 * 60 * 1000;
        final String updateType;
        if (plusMillis >= plusTwoMinutes) {
            updateType = "清除";
        } else {
            updateType = "撤回";
        }
        // The chosen word is handed to DeleteConfirmListener along with the id, so the confirm
        // step knows which of the two actions it runs.
        new EditDialog.DialogBuilder(activity).setMessage("确定" + updateType + "视频？").setOkButton(updateType, new DeleteConfirmListener(this, deleteId, updateType)).create().show();
    }

    /**
     * Reverses enterSelectMode; the selection list itself is kept until the next enterSelectMode
     * clears it.
     */
    private void exitSelectMode() {
        if (!selectMode) return;
        selectMode = false;
        videoAdapter.notifyDataSetChanged();
        if (editPanelHideAnim != null) editPanelHideAnim.stop();
        if (editPanelShowAnim != null) editPanelShowAnim.stop();
        if (bottomShadowHideAnim != null) bottomShadowHideAnim.stop();
        editPanelHideAnim = YoYo.with(Techniques.SlideOutDown)
                .duration(300)
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        editPanel.setVisibility(View.GONE);
                    }
                })
                .playOn(editPanel);
        bottomShadowHideAnim = YoYo.with(Techniques.SlideOutDown)
                .duration(300)
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        bottomShadow.setVisibility(View.GONE);
                    }
                })
                .playOn(bottomShadow);
        // After 150 ms the host is told to restore its state: onBeforeDataLoad for a privacy-0
        // home that is follow-only or strange, onImDetailsRefresh otherwise. The same rule is used
        // in onVisibilityChanged and when the comment board closes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached during the delay, so a null activity stops
                // the callback.
                if (activity == null) return;
                if (homeInfo != null && homeInfo.getPrivacy() == 0 && (homeInfo.onlyFollow() || homeInfo.isStrange())) {
                    ((GroupImDetailsBaseActivity) activity).onBeforeDataLoad();
                } else {
                    ((GroupImDetailsBaseActivity) activity).onImDetailsRefresh();
                }
            }
        }, 150L);
    }

    /**
     * Leaves select mode by sliding out only the edit panel, with no host callback; onLazyShown
     * makes its own host call afterwards.
     */
    private void hideEditPanel() {
        if (!selectMode) return;
        selectMode = false;
        videoAdapter.notifyDataSetChanged();

        if (editPanelHideAnim != null) editPanelHideAnim.stop();

        editPanelHideAnim = YoYo.with(Techniques.SlideOutDown)
                .duration(300)
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        editPanel.setVisibility(View.GONE);
                    }
                })
                .playOn(editPanel);
    }

    /**
     * Loads one page: (0, 0) replaces the list, sinceId > 0 comes from the header pull with the
     * first post's id, maxId > 0 from the footer pull with the highest server id. With no home and
     * no chat id yet the request is deferred through pendingLoad.
     */
    private void loadPosts(long sinceId, long maxId) {
        if (homeId == 0 && singleChatAccountId == 0) {
            pendingLoad = true;
            return;
        }

        pendingLoad = false;
        // The 1 passed here matches getTalkChannel's default; the remaining zero and null
        // arguments leave other filters unset.
        AldeRioApi.fetchPostList(homeId, singleChatAccountId, 1, sinceId, maxId, 0, null, 0, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String errorMsg) {
                hideLoading();
                if (refreshLayout != null) refreshLayout.onFinishFreshAndLoad();
            }

            @Override
            public void onSuccess(Object tag, JSONObject obj) {
                // Size before the merge, used by the maxId branch to find how many rows were
                // added.
                int oldSize = posts.size();
                try {
                    // Only a full load empties the list; paged loads merge through
                    // addOrReplacePost so duplicates are replaced, not doubled.
                    if (sinceId == 0 && maxId == 0) {
                        posts.clear();
                    }
                    relationFlagMap.clear();
                    JSONArray list = obj.optJSONArray("list");
                    int newCount = 0;
                    if (list != null && list.length() > 0) {
                        newCount = list.length();
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject feedObj = list.optJSONObject(i);
                            AldeRioPostInfo feed = new AldeRioPostInfo(feedObj);
                            // Tracks the newest id across all pages for markHomeRead.
                            lastFeedId = Math.max(lastFeedId, feed.getId());
                            addOrReplacePost(feed);
                        }
                    }
                    // Pending uploads are dropped and re-read from the upload controller each
                    // time, so their state matches the controller, and sortPosts then moves them
                    // behind the server posts.
                    reloadLocalPosts();
                    sortPosts();
                    // Footer page: the rows added are notified as one range at the list end; e.g.
                    // 20 posts growing to 23 notifies 3 rows from 20 plus the header count. When
                    // nothing was added, the whole list is redrawn.
                    if (maxId > 0) {
                        int addedCount = posts.size() - oldSize;
                        if (addedCount > 1) {
                            videoAdapter.notifyItemRangeInserted(posts.size() - addedCount + videoAdapter.getHeaderLayoutCount(), addedCount);
                        } else if (addedCount == 1) {
                            videoAdapter.notifyItemRangeInserted(posts.size() - addedCount + videoAdapter.getHeaderLayoutCount(), addedCount);
                            // For a single new row the list scrolls to posts.size() plus headers,
                            // the position just after the last post, i.e. the footer spacer.
                            recyclerView.scrollToPosition(posts.size() - 0 + videoAdapter.getHeaderLayoutCount());
                        } else {
                            videoAdapter.notifyDataSetChanged();
                        }
                    } else if (sinceId > 0) {
                        // Results for a sinceId load may repeat or sort anywhere in the list, so
                        // the whole list is refreshed.
                        refreshLayout.setDisableScrollBackFlag(newCount > 0);
                        videoAdapter.notifyDataSetChanged();
                        recyclerView.scrollBy(0, -refreshLayout.getHeaderView().getHeight());
                    } else {
                        videoAdapter.notifyDataSetChanged();
                        // Full load scrolls to the last adapter position; e.g. 10 posts, no header
                        // and the one footer give position 10, the footer spacer.
                        recyclerView.scrollToPosition(posts.size() - 1 + videoAdapter.getHeaderLayoutCount() + videoAdapter.getFooterLayoutCount());
                    }
                    // Raised to maxId as well so a footer load that adds nothing still advances
                    // the read position.
                    lastFeedId = Math.max(lastFeedId, maxId);
                    // Runs after the merge so the read mark uses the highest id of this page.
                    markHomeRead();
                    // Header loads (sinceId > 0) keep the unread state; full and footer loads
                    // clear it.
                    if (sinceId == 0) {
                        clearUnreadState();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hideLoading();
                if (refreshLayout != null) refreshLayout.onFinishFreshAndLoad();
            }
        });
    }

    /**
     * Restarts the upload of a local video file for friendId; UploadCallback receives the
     * fragment, friendId and path.
     */
    final void resendPostUpload(long creatorAid, long friendId, String pathString) {
        AldeRioApi.uploadVideo(pathString, creatorAid, friendId, 0, new UploadCallback(this, friendId, pathString));
    }

    /**
     * Passes the first media's file path with the current user id and zeros to uploadVideo;
     * DownloadCallback gets the feed and runs runnable from its own code.
     */
    final void ensureVideoFile(final AldeRioPostInfo feed, final Runnable runnable) {
        AldeRioApi.uploadVideo(feed.getMediaList().get(0).getFilePath(),
                GroupApplication.getInstance2().getUserId(), 0,
                0, new DownloadCallback(this, runnable, feed));
    }

    /**
     * Builds a unique .mp4 path in the user's VIDEO directory from the current time, e.g.
     * "<dir>/1700000000000.mp4", creating the directory first if needed.
     */
    final String createVideoFilePath() {
        String dir = StoragePaths.getUserDir("VIDEO") + File.separator;
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return dir + System.currentTimeMillis() + ".mp4";
    }

    /**
     * Returns how many rows the list grew by, never below 0; e.g. 2 pending posts removed and 3
     * re-read gives 1, while 2 removed and 1 re-read gives 0.
     */
    private int reloadLocalPosts() {
        int removedCount = 0;
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).getId() == 0) {
                ++removedCount;
                // The index is stepped back after removing so the element that slid into slot i is
                // checked too.
                posts.remove(i--);
            }
        }
        // Pending uploads are kept per list under a key built from the chat id and home id, so
        // another chat's uploads never appear here.
        ArrayList<AldeRioPostInfo> uploadFeeds = UploadInBackgroundController.getInstance().getEntitiesByBelongTo("AldeRioPostInfo_" + singleChatAccountId + "_" + homeId);
        posts.addAll(uploadFeeds);
        return Math.max(0, uploadFeeds.size() - removedCount);
    }

    /**
     * Scans from the end past pending posts to the highest server id; e.g. ids [5, 9, 0] load with
     * maxId 9. With no server id at all the id stays 0, which makes a full load.
     */
    private void loadMorePosts() {
        int i = posts.size() - 1;
        long lastFeedId = 0;
        for (; i >= 0; i--) {
            lastFeedId = posts.get(i).getId();
            if (lastFeedId > 0) break;
        }
        loadPosts(0, lastFeedId);
    }

    /**
     * Uses the first post's id as sinceId; an empty list, or a first post still pending (id 0),
     * falls back to a full load.
     */
    private void loadNewerPosts() {
        long firstFeedId = 0;
        if (!posts.isEmpty()) {
            firstFeedId = posts.get(0).getId();
        }
        loadPosts(firstFeedId, 0);
    }

    /**
     * Turns the selected posts into video IMs inside ImMessageManager for the transmit screen;
     * posts without media are skipped. Callers clear the manager first, as onTransmitClick does.
     */
    final void prepareSelectedForTransmit() {
        int k = 0;
        for (int i = 0; i < selectedPosts.size(); i++) {
            AldeRioPostInfo feed = selectedPosts.get(i);
            MediaResource media = feed.getMediaList().isEmpty() ? null : feed.getMediaList().get(0);
            if (media == null) continue;
            IM im = new IM();
            im.setFromFaceChat(true);
            im.setFromAccount(feed.getAid());
            im.setFromAccountName(feed.getSender().getRealName());
            im.setFromAccountLogo(feed.getSender().getLogo());
            im.setFileType(5);
            im.setFilePath(media.getFilePath());
            im.setFileImagePath(media.getFileImagePath());
            im.setFileTime(media.getFileTime() * 1000);
            // k only advances for added messages, so the ids run 0, 1, 2 without gaps even when
            // posts are skipped.
            im.setId(k++);
            ImMessageManager.getInstance().addMessage(im);
        }
    }

    /**
     * 替换指定条数的数据
     */
    private void addOrReplacePost(AldeRioPostInfo feed) {
        // Matches by id. A match whose stored copy has a non-empty uidStr is replaced by the new
        // post, which takes over the old thumbnail path; any other match keeps the stored copy. No
        // match appends the post.
        for (int i = 0; i < posts.size(); i++) {
            AldeRioPostInfo item = posts.get(i);
            if (item.getId() == feed.getId()) {
                if (!TextUtils.isEmpty(item.getUidStr())) {
                    posts.set(i, feed);
                    feed.getMediaList().get(0).setFileImagePath(item.getMediaList().get(0).getFileImagePath());
                }
                return;
            }
        }
        posts.add(feed);
    }

    /**
     * Opens the report screen for the post id and its first media path; the post must have at
     * least one media.
     */
    final void reportPost(AldeRioPostInfo feed) {
        GroupReportModel reportParams = new GroupReportModel();
        reportParams.setFeedId(feed.getId());
        reportParams.setReportedcurl(feed.getMediaList().get(0).getFilePath());
        ActivityNavigator.openReport(activity, 0, reportParams);
    }

    /**
     * Flips the essence flag: 0 becomes 1 and any other value becomes 0, e.g. 2 becomes 0. The
     * local post is changed only after the server agrees, and an Intent tells the best-list screen
     * to add or drop the post.
     */
    final void toggleEssence(final AldeRioPostInfo feed) {
        final int essenceState = feed.getEssenceStatus() == 0 ? 1 : 0;
        AldeRioApi.setPostEssence(feed.getId(), essenceState, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object o, String s) {
                Toasts.show(s);
            }

            @Override
            public void onSuccess(Object o, JSONObject jsonObject) {
                feed.setEssenceStatus(essenceState);
                videoAdapter.notifyDataSetChanged();
                Intent newIntent;
                if (essenceState == 1) {
                    Toasts.show("已设置精华");
                    newIntent = new Intent("GroupBestImListFragment_CREATE_NEW_BEST_IM_FOR_FACE_CHAT");
                    newIntent.putExtra("feed", feed);
                    newIntent.putExtra("homeId", homeId);
                    eventBus.post(newIntent);
                } else {
                    Toasts.show("已取消精华");
                    newIntent = new Intent("GroupBestImListFragment_CANCEL_TARGET_BEST_IM_SET_POST_ID");
                    newIntent.putExtra("postId", feed.getId());
                    eventBus.post(newIntent);
                }
            }
        });
    }

    /**
     * 标记所有feed已读，主页feed刚加载完成时触发标记
     */
    protected void markHomeRead() {
        if (homeInfo != null && homeInfo.getPrivacy() == 0) {
            // The id is copied before the async call so a later load cannot change what is stored
            // when the answer arrives.
            final long feedId = lastFeedId;
            AldeRioApi.markFeedRead(homeId, feedId, new RoomApi.JsonCallback() {
                @Override
                public void onSuccess(Object o, JSONObject jsonObject) {
                    int unreadCount = JsonUtil.getField(jsonObject, "unreadFeedCount", Integer.class);
                    homeInfo.setLastReadFeedId(feedId);
                    homeInfo.setUnreadFeedCount(unreadCount);

                    // The unread count returned by the server is cached and then announced, so
                    // other screens reload it from the cache.
                    EntityCacheController.switchAccountCache().saveHome(homeInfo);

                    Intent newIntent = new Intent("WatchRoomFragment_INTENT_RESET_SOME_HOME_VALUE");
                    EventBus.getDefault().post(newIntent);
                }

                @Override
                public void onFailure(Object o, String s) {

                }
            });
        }
    }

    @Override
    public boolean handleBackPressed() {
        // When the board reports false from hideBoard, the back press is taken by the board and
        // goes no further.
        if (commentBoard != null && !commentBoard.hideBoard()) {
            return true;
        }

        // Back in select mode only leaves the mode and keeps the screen open.
        if (selectMode) {
            exitSelectMode();
            return true;
        }

        return super.handleBackPressed();
    }

    @Override
    public void onViewReady() {
        // Paired with the unregister in onCleanup; onEventMainThread receives nothing outside this
        // window.
        eventBus.register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_group_face_chat_video_list;
    }


    @Override
    protected void initViews(View view) {
        // Binds the list, pull layout and edit panel, then runs a deferred load if one was
        // requested before the ids were known.
        bottomShadow = view.findViewById(R.id.bottom_shadow);

        recyclerView = (ObservableRecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        videoAdapter = new VideoListAdapter(posts);
        View footerView = new View(activity);
        // A blank 95 dp footer is added so the footer count used in the scroll targets is 1.
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(activity, 95)));
        videoAdapter.addFooterView(footerView);
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_public_empty_view, null);
        TextView tvTip = emptyView.findViewById(R.id.tv_tip);
        tvTip.setText("还没有脸聊内容");
        recyclerView.setAdapter(videoAdapter);

        refreshLayout = (SpringView) view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setGive(SpringView.Give.BOTH);
        refreshLayout.setHeader(new SpringHeaderView(activity));
        refreshLayout.setFooter(new SpringFooterView(activity));
        // Pulling the header calls onRefresh(), which loads by sinceId. Pulling the footer calls
        // onLoadmore(), which loads by maxId.
        refreshLayout.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                loadNewerPosts();
            }

            @Override
            public void onLoadmore() {
                loadMorePosts();
            }
        });
        ((GroupImDetailsBaseActivity) activity).onListViewsReady(recyclerView, refreshLayout);
        editPanel = (CusEditPanel) view.findViewById(R.id.multi_select_board);
        // Managers and above get the extra button id 4 next to 1 and 3.
        if (homeInfo != null && homeInfo.isAboveManager()) {
            editPanel.setVisibleButtons(1, 3, 4);
        } else {
            editPanel.setVisibleButtons(1, 3);
        }
        editPanel.setOnClickCallback(new CusEditPanel.OnEditButtonClickListener() {
            @Override
            public void onSetBestClick() {
                ListMenuDialog dialog = new ListMenuDialog(activity, new String[]{"逐条设置精华", "合并设置精华"});
                dialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(BaseAdapter adapter, int index) {
                        // Index 0 is the per-item option: the selected ids are sent as one
                        // comma-separated string, e.g. "3,8,12", and only those copied posts are
                        // flagged when the server answers.
                        if (index == 0) {
                            String idStr = "";
                            for (int i = 0; i < selectedPosts.size(); i++) {
                                idStr += selectedPosts.get(i).getId() + (i == selectedPosts.size() - 1 ? "" : ",");
                            }
                            // The copy fixes which posts get flagged even if the selection changes
                            // before the answer arrives.
                            final ArrayList<AldeRioPostInfo> selectedCopy = new ArrayList<AldeRioPostInfo>();
                            selectedCopy.addAll(selectedPosts);
                            showWaitDialog();
                            AldeRioApi.setEssenceBatch(idStr, 1, new RoomApi.JsonCallback() {
                                @Override
                                public void onFailure(Object o, String s) {
                                    showTipDialog();
                                    Toasts.show(s);
                                }

                                @Override
                                public void onSuccess(Object tag, JSONObject jsonObject) {
                                    for (int i = 0; i < selectedCopy.size(); i++) {
                                        selectedCopy.get(i).setEssenceStatus(1);
                                    }
                                    videoAdapter.notifyDataSetChanged();
                                    // The best-list reload, tip, toast and exit from select mode
                                    // run 2 seconds after success.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            eventBus.post(new Intent("GroupBestImListFragment_GET_DATA_FROM_NET"));
                                            showTipDialog();
                                            Toasts.show("已设置精华");
                                            exitSelectMode();
                                        }
                                    }, 2000L);
                                }
                            });
                        } else {
                            // The merged option hands the selected posts to the next screen
                            // through a static setter instead of the Intent.
                            CreateBestImForFaceChatAct.setPosts(selectedPosts);
                            Intent newIntent = new Intent(activity, CreateBestImForFaceChatAct.class);
                            newIntent.putExtra("homeId", homeInfo.getId());
                            newIntent.putExtra("homePrivacy", homeInfo.getPrivacy());
                            ActivityLauncher.startActivity(activity, newIntent);
                        }
                    }
                });
                dialog.showAtBottom();
            }

            @Override
            public void onDeleteClick() {
            }

            @Override
            public void onCollectClick() {
                if (selectedPosts.isEmpty()) return;
                ArrayList<AldeRioPostInfo> copy = new ArrayList<AldeRioPostInfo>();
                copy.addAll(selectedPosts);
                // batchMode true means already collected posts are left as they are, so this
                // button only adds.
                for (int i = 0; i < copy.size(); i++) {
                    collectPost(copy.get(i), true);
                }
                exitSelectMode();
            }

            @Override
            public void onTransmitClick() {
                if (selectedPosts.isEmpty()) return;
                ListMenuDialog dialog = new ListMenuDialog(activity, new String[]{"合并转发", "逐条转发"});
                dialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(BaseAdapter adapter, int index) {
                        // Old messages are cleared first so the transmit screen sees only this
                        // selection; index 0 (merged) sets showAll false, index 1 (one by one)
                        // sets it true.
                        ImMessageManager.getInstance().clearMessages();
                        if (index == 0) {
                            ImMessageManager.getInstance().setShowAll(false);
                        } else {
                            ImMessageManager.getInstance().setShowAll(true);
                        }
                        prepareSelectedForTransmit();
                        Intent transmitIntent = new Intent(activity, SelectTransmitTargetAct.class);
                        // Request code 1000 is used for the transmit screen.
                        ActivityLauncher.startActivityForResult(activity, transmitIntent, 1000);
                    }
                });
                dialog.showAtBottom();
            }
        });
        // The loading view is hidden again in both loadPosts callbacks.
        showLoading();

        if (pendingLoad) {
            loadPosts(0, 0);
        }
    }

    @Override
    public void onCleanup() {
        eventBus.unregister(this);
    }

    /**
     * 清除脸聊未读数
     */
    protected void clearUnreadState() {
        if (homeInfo != null) {
            if (homeInfo.getPrivacy() == 0) {
                com.calnonia.ismpbc.util.AldeRioCache.getInstance().clearUnreadFeedCount(homeId);
            } else {
                homeInfo.setUnreadFeedCount(0);
                AldeRioController.saveCache();
                eventBus.post(new EventMessage(9000000));
            }
        }
        if (homeId > 0) {
            CacheRefresher.setUnreadCount(homeId, 0);
            CacheRefresher.refresh();
        } else {
            RedPointCounter.clearRedPoint(singleChatAccountId, getTalkChannel(), 0);
        }
        ImDbHelper.markChannelRead(activity, singleChatAccountId, homeId, getTalkChannel(), 0);
    }

    /**
     * Leaves select mode if needed and puts the host into its before-load state each time the page
     * is shown.
     */
    @Override
    protected void onLazyShown() {
        if (activity == null) return;
        /**如果在“选择消息”模式中, 退出该模式*/
        hideEditPanel();
        ((GroupImDetailsBaseActivity) activity).onBeforeDataLoad();
    }

    /**
     * Asks the host to show the danmu overlay on every call. When hidden, the list reloads only if
     * the home has unread posts; when shown, it always reloads from the highest server id.
     */
    @Override
    protected void onVisibilityChanged(final boolean visibleToUser) {

        Intent newIntent = new Intent("WatchRoomIMConverDetailsAct_INTENT_REQUEST_DANMU_VISIBLE");
        newIntent.putExtra("show", true);
        EventBus.getDefault().post(newIntent);

        if (!visibleToUser) {
            if (homeId > 0 && CacheRefresher.getUnreadCount(homeId) > 0) {
                loadMorePosts();
            }
        } else {
            loadMorePosts();
        }

        // The home counter or the single chat red point is marked with 1 in either case.
        if (homeId > 0) {
            CacheRefresher.markVisible(homeId, 1);
        } else {
            RedPointCounter.setNewMsgCount(singleChatAccountId, getTalkChannel(), 1);
        }

        if (activity == null) return;
        // Same host state rule as in exitSelectMode.
        if (homeInfo != null && homeInfo.getPrivacy() == 0 && (homeInfo.onlyFollow() || homeInfo.isStrange())) {
            ((GroupImDetailsBaseActivity) activity).onBeforeDataLoad();
        } else {
            ((GroupImDetailsBaseActivity) activity).onImDetailsRefresh();
        }
    }

    /**
     * Only RESULT_OK results are handled; request 100 (a new camera video) opens the publish
     * screen and request 102 (a forward target) forwards forwardPost.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 100) {
            String videoPath = data.getStringExtra(CameraActivity.KEY_VIDEO);
            long videoFileTime = data.getLongExtra(CameraActivity.KEY_VIDEO_FILE_TIME, 0);
            // An empty video path ends here without opening the publish screen.
            if (TextUtils.isEmpty(videoPath)) return;
            Intent intent = new Intent(activity, MultiVideoEditPublishAct.class);
            intent.putExtra("KEY_HOME_ID", homeId);
            intent.putExtra("KEY_TOAID", singleChatAccountId);
            intent.putExtra("KEY_PRIVACY", privacy);
            intent.putExtra("KEY_TALK_CHANNEL", getTalkChannel());
            intent.putExtra("KEY_VIDEOS_PATH", videoPath);
            intent.putExtra("KEY_VIDEOS_FILE_TIME", videoFileTime);
            startActivity(intent);
        }
        if (requestCode == 102) {
            // Missing extras give -1 for account, room and privacy and 0 for talk channel, which
            // are passed on unchanged.
            long targetAid = data.getLongExtra("toAccountId", -1L);
            long imGroupId = data.getLongExtra("roomId", -1L);
            int privacy = data.getIntExtra("privacy", -1);
            int talkChannel = data.getIntExtra("talkChannel", 0);
            forwardPostToIm(targetAid, imGroupId, privacy, talkChannel);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_QRCODE_TIP_DIALOG:
                    showTipDialog();
                    // Any Integer above 0 counts as success; 0 or below shows the failure toast.
                    boolean isSuccess = (Integer) msg.obj > 0 ? true : false;
                    if (isSuccess) {
                        // The media scanner broadcast makes the saved video visible to gallery
                        // apps.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);//通知相册更新
                        intent.setData(Uri.fromFile(new File(savePath)));
                        getActivity().sendBroadcast(intent);
                        Toast.makeText(activity, "视频保存于" + savePath, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Dispatches by action; the checks are separate ifs, and a few early returns leave the method.
     */
    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) {
            return;
        }
        // An upload finished: the first pending post with the same uidStr gets its server id and
        // the current time as ctime; the list is not re-sorted here.
        if ("UploadInBackgroundController_INTENT_UPDATE_POST_ID".equals(intent.getAction())) {
            String uidStr = intent.getStringExtra("uidStr");
            long newPostId = intent.getLongExtra("id", 0);
            for (int i = 0; i < posts.size(); i++) {
                if (posts.get(i).getId() == 0 && posts.get(i).getUidStr().equals(uidStr)) {
                    posts.get(i).setId(newPostId);
                    posts.get(i).setCtime(System.currentTimeMillis());
                    if (videoAdapter != null) {
                        videoAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
        // The upload controller changed: pending posts are re-read, and when the list grew the new
        // rows are notified and the list scrolls just past the last post.
        if ("UploadInBackgroundController_INTENT_UPDATE_BY_UPLOAD_IN_BACKGROUND_CONTROLLER".equals(intent.getAction())
                && videoAdapter != null) {
            int addedCount = reloadLocalPosts();
            if (addedCount == 0) {
                videoAdapter.notifyDataSetChanged();
            } else {
                videoAdapter.notifyItemRangeInserted(posts.size() - addedCount + videoAdapter.getHeaderLayoutCount(), addedCount);
                recyclerView.scrollToPosition(posts.size() + videoAdapter.getHeaderLayoutCount());
            }
        }
        // Comment, praise and essence update for one post. An extra set to -1 (or missing) is left
        // alone, so the comment board can send only the comment count. The home id must equal this
        // list's homeId.
        if ("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG".equals(intent.getAction())) {
            int commentNum = intent.getIntExtra("KEY_POST_COMMENT_NUM", -1);
            int praiseFlag = intent.getIntExtra("KEY_POST_PRAISE_FLAG", -1);
            int praiseCount = intent.getIntExtra("KEY_POST_PRAISE_COUNT", -1);
            long feedId = intent.getLongExtra("KEY_POST_ID", -1);
            long homeId = intent.getLongExtra("KEY_HOME_ID", -1);
            int essenceState = intent.getIntExtra("KEY_ESSENCE_STATE", -1);
            // This return leaves the whole handler, which is fine as one Intent carries only one
            // action.
            if (homeId != this.homeId) return;
            if (feedId > 0) {
                for (int i = 0; i < posts.size(); i++) {
                    AldeRioPostInfo feed = posts.get(i);
                    if (feed.getId() == feedId) {
                        if (commentNum >= 0) {
                            feed.setCommentsNum(commentNum);
                        }
                        if (praiseFlag >= 0) {
                            // A praise flag above 0 means liked, and the same number is kept as
                            // the praise type for the icon.
                            feed.setLikeFlag(praiseFlag > 0 ? true : false);
                            feed.setLikeType(praiseFlag);
                        }
                        if (praiseCount >= 0) {
                            feed.setLikeCount(praiseCount);
                        }

                        if (essenceState >= 0) {
                            feed.setEssenceStatus(essenceState);
                        }
                        if (videoAdapter != null) {
                            videoAdapter.notifyDataSetChanged();
                        }
                        return;
                    }
                }
            }
        }
        // Newly published videos are appended, sorted, and notified as the last addedCount rows;
        // e.g. 10 posts plus 2 new notify 2 rows from 10 plus the header count.
        if ("MultiVideoEditPublishAct_INTENT_CREATE_NEW_VIDEO".equals(intent.getAction())) {
            ArrayList<AldeRioPostInfo> posts = (ArrayList<AldeRioPostInfo>) intent.getSerializableExtra("post");
            if (posts == null || posts.isEmpty()) return;
            int addedCount = posts.size();
            // The extra's local list shadows the field here, so the field is reached through
            // this.posts.
            this.posts.addAll(posts);
            sortPosts();
            videoAdapter.notifyItemRangeInserted(this.posts.size() - addedCount + videoAdapter.getHeaderLayoutCount(), addedCount);
            recyclerView.scrollToPosition(this.posts.size() + videoAdapter.getHeaderLayoutCount());
        }
        if ("com.calnonia.lx.help.group.ACTION_TRANSMIT_IM_FINISH".equals(intent.getAction())) {
            //重置选择或编辑状态
            exitSelectMode();
        }
        // After all videos are cleared the list is fully reloaded.
        if ("com.calnonia.lx.help.group.ACTION_AFTER_CLEAR_ALL_FACE_CHAT_VIDEOS".equals(intent.getAction())) {
            loadPosts(0, 0);
        }
        if ("GroupFaceChatVideoListFragment_INTENT_FACE_CHAT_LOAD_NEW_DATA".equals(intent.getAction())) {
            long homeId = intent.getLongExtra("homeId", 0);
            long singleChatId = intent.getLongExtra("singleChatId", 0);

            // Both ids 0 means every list reloads; otherwise only the list with the same home and
            // chat ids reloads, 1.5 seconds later.
            if ((homeId == 0 && singleChatId == 0) || (homeId == this.homeId && singleChatId == this.singleChatAccountId)) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMorePosts();
                    }
                }, 1500L);
            }
        }
        // The player list asks for a delete; the same age rule picks recall or clear wording.
        if ("GroupFaceChatVideoListFragment_INTENT_FACE_CHAT_PLAY_LIST_DELETE_DATA".equals(intent.getAction())) {
            String id = intent.getStringExtra("DELETE_ID");
            long createTime = intent.getLongExtra("CREATE_TIME", 0);
            showDeleteVideoDialog(id, createTime);
        }
    }

    /**
     * Only fills homeInfo when it is null. Privacy 6 reads from AldeRioController and
     * everything else from AldeRioCache.
     */
    public void loadHomeInfo() {
        if (homeInfo == null) {
            if (privacy == 6) {
                homeInfo = AldeRioController.getInstance().findInfo(homeId);
            } else {
                homeInfo = AldeRioCache.getInstance().getCachedInfo(homeId);
            }
        }
    }

    @Override
    protected void initArguments(Bundle arguments) {
        if (arguments != null) {
            // A missing key reads as 0 for each value.
            homeId = arguments.getLong("roomId");
            singleChatAccountId = arguments.getLong("toAid");
            privacy = arguments.getInt("privacy");
            loadHomeInfo();
        }
    }

    @Override
    protected void onLoadData(Object[] extra) {
    }

    /**
     * Channel 1 by default; the value chooses the person-page arguments, the logo type, red point
     * keys and read marks.
     */
    protected int getTalkChannel() {
        return 1;
    }

    /**
     * Only stores the ids; homeInfo and the posts are not loaded here.
     */
    public void setHomeParams(long homeId, int privacy, long singleChatAccountId) {
        this.homeId = homeId;
        this.privacy = privacy;
        this.singleChatAccountId = singleChatAccountId;
    }

    /**
     * 视频列表适配器
     */
    class VideoListAdapter extends BaseMultiItemQuickAdapter<AldeRioPostInfo, BaseViewHolder> {
        final FaceChatVideoListFragment fragment = FaceChatVideoListFragment.this;

        // 消息时间显示间隔, 5 分钟
        private long showTimeGap = 5 * 60 * 1000;

        public VideoListAdapter(List<AldeRioPostInfo> data) {
            super(data);
            setMultiTypeDelegate(new MultiTypeDelegate<AldeRioPostInfo>() {
                @Override
                protected int getItemType(AldeRioPostInfo item) {
                    return item.getItemType();
                }
            });
            addItemType(990, R.layout.item_group_face_chat_video_list_me);
            addItemType(991, R.layout.item_group_face_chat_video_list_other);
            addItemType(992, R.layout.item_group_face_chat_video_list_sys_info);
        }

        /**
         * Removes the post if a post with the same id is selected, otherwise adds it. Button 0 of
         * the edit panel is enabled only while something is selected.
         */
        final void toggleSelect(AldeRioPostInfo feed) {
            boolean found = false;
            for (int i = 0; i < selectedPosts.size(); i++) {
                if (selectedPosts.get(i).getId() == feed.getId()) {
                    found = true;
                    selectedPosts.remove(i);
                    break;
                }
            }
            if (found) {
                editPanel.setButtonEnabled(0, !selectedPosts.isEmpty());
                videoAdapter.notifyDataSetChanged();
                return;
            }

            selectedPosts.add(feed);
            videoAdapter.notifyDataSetChanged();
            editPanel.setButtonEnabled(0, true);
        }

        /**
         * Paid posts that have a playable file, are not bought and were not sent by the user open
         * the simple player. Otherwise the full player list gets all posts with a server id,
         * starting at position corrected for pending posts, and it opens only once storage
         * permission is granted.
         */
        final void playVideo(AldeRioPostInfo feed, MediaResource media, boolean confirmedMobile, int position) {
            Analytics.getInstance().onEvent("clk_concern_item_video");

            boolean mayBuy = feed.getPrice() > 0 && feed.getSeeMp4() > 0 && !feed.isBuyFlag() && feed.getSender().getAccountId() != BaseApplication.getInstance().getUserId();

            if (mayBuy) {
                final String url = ImageUrlUtil.appendDomain(media.getFilePath(), ServerUrls.domainUrl);
                ActivityNavigator.openMediaPlayerSimple(mContext, ImageUrlUtil.appendDomain(url, ServerUrls.domainUrl), ImageUrlUtil.appendDomain(media.getFileImagePath(), ServerUrls.domainUrl), feed.getTitle());
            } else {
                String drUrl = feed.getMediaList().size() > 1 ? ImageUrlUtil.appendDomain(feed.getMediaList().get(1).getFilePath(), ServerUrls.domainUrl) : ImageUrlUtil.appendDomain(media.getFilePath(), ServerUrls.domainUrl);
                playList = new ArrayList<AldeRioPostInfo>();
                int removedCount = 0;
                for (int i = 0; i < posts.size(); i++) {
                    AldeRioPostInfo info = posts.get(i);
                    if (info.getId() != 0) {
                        playList.add(info);
                    } else {
                        // Only pending posts at or before the tapped row shift the start; e.g.
                        // position 4 with one pending post at index 1 starts the player at 3.
                        if (i <= position) {
                            ++removedCount;
                        }
                    }
                }
                int playIndex = Math.max(0, position - removedCount);
                if (!((GroupImDetailsBaseActivity) activity).hasPermission(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE)) {
                    ((GroupImDetailsBaseActivity) activity).requestPermissions(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
                    ToastUtil.showToast("需要读取本地相册权限");
                } else {
                    ArrayList<AldeRioPostInfo> cuppy = new ArrayList<>();
                    cuppy.addAll(playList);
                    // The player gets its own copy, so later rebuilds of playList do not change
                    // it.
                    FaceChatVideoPlayerListAct.videoPosts = cuppy;
                    ActivityNavigator.openVideoPlayerList(activity, homeId, null, confirmedMobile, privacy, playIndex);
                }
            }
        }

        /**
         * Checks by id, the same rule as toggleSelect.
         */
        private void syncCheckBox(CheckBox cb, AldeRioPostInfo feed) {
            for (int i = 0; i < selectedPosts.size(); i++) {
                if (selectedPosts.get(i).getId() == feed.getId()) {
                    cb.setChecked(true);
                    return;
                }
            }
            cb.setChecked(false);
        }

        @Override
        protected void convert(BaseViewHolder helper, final AldeRioPostInfo item) {

            // The type-specific part runs first; the time header and common parts follow for all
            // types.
            switch (item.getItemType()) {
                case 990:
                    CusLoadingView cusLoadingView = helper.getView(R.id.upload_progress);
                    cusLoadingView.hide();
                    // A post with id 0 is still uploading: the loader is shown and the row is
                    // drawn at half opacity with a progress circle instead of play button and
                    // duration.
                    if (item.getId() == 0) {
                        cusLoadingView.show();
                    }

                    LinearLayout layoutParent = helper.getView(R.id.ll_layout);
                    UpLoadProgressCircleView circleProgress = helper.getView(R.id.circle_progress);
                    ImageView playBtn = helper.getView(R.id.video_list_play_btn);
                    TextView tvDuration = helper.getView(R.id.video_time_view);

                    if (item.getId() == 0) {
                        layoutParent.setAlpha(0.5f);
                        if (circleProgress != null) {
                            circleProgress.setVisibility(View.VISIBLE);
                            circleProgress.bind(item);
                            playBtn.setVisibility(View.GONE);
                            tvDuration.setVisibility(View.GONE);
                        }
                    } else {
                        layoutParent.setAlpha(1f);
                        if (circleProgress != null) {
                            circleProgress.setVisibility(View.GONE);
                            playBtn.setVisibility(View.VISIBLE);
                            tvDuration.setVisibility(View.VISIBLE);
                        }

                    }
                    break;
                case 991:
                    int genderDrawable = R.drawable.icon_public_gender_boy_or_girl;
                    // Gender 1 and 2 get their own icons; any other value keeps the neutral one.
                    if (item.getSender().getGender() == 1) {
                        genderDrawable = R.drawable.icon_public_gender_boy_big_shadow;
                    } else if (item.getSender().getGender() == 2) {
                        genderDrawable = R.drawable.icon_public_gender_girl_big_shadow;
                    }
                    ImageView ivGender = helper.getView(R.id.iv_sex);
                    ivGender.setImageResource(genderDrawable);

                    TextView tvName = (TextView) helper.getView(R.id.name);
                    tvName.setText(item.getSender().getNameConcernBackupConcernQuanNick(item.getHomeId()));

                    TextView tvFollow = (TextView) helper.getView(R.id.follow);
                    tvFollow.setOnClickListener(null);
                    tvFollow.setVisibility(View.GONE);
                    Integer roomRelationFlag = relationFlagMap.get(item.getSender().getAccountId());
                    int relationFlag = item.getSender().getRelationFlag();

                    int friendFlag = item.getSender().getFriendFlag();
                    // A room relation flag from relationFlagMap wins over the sender's own flag
                    // when present.
                    int realFlag = roomRelationFlag != null ? roomRelationFlag : relationFlag;
                    boolean isFollow = item.getSender().getFollowState(realFlag);

                    // A friend shows the friend label; others show followed or follow depending on
                    // the follow state.
                    if (friendFlag == 1) {
                        tvFollow.setText("好友");
                    } else {
                        if (isFollow) {
                            tvFollow.setText("已关注");
                        } else {
                            tvFollow.setText("+关注");
                            tvFollow.setOnClickListener(new AddFriendClickListener(this, item));
                        }
                        tvFollow.setOnClickListener(null);
                    }

                    break;
                default:
                    break;
            }

            // Index in posts of the row above: adapter position minus headers minus 1, so the
            // first post gives -1.
            final int adapterPosition = helper.getAdapterPosition() - getHeaderLayoutCount() - 1;
            // With no row above, a time 5 minutes and 1 ms earlier is used so the first post
            // always shows its time.
            final long preCtime = adapterPosition < 0 ?
                    item.getCtime() - showTimeGap - 1 :
                    getItem(adapterPosition) != null ?
                            getItem(adapterPosition).getCtime() :
                            item.getCtime() - showTimeGap - 1;

            final String currentCreateTimeStr = DateUtil.formatDateWithPeriod(item.getCtime());

            TextView chatTime = (TextView) helper.getView(R.id.chat_time);

            View timeFrame = helper.getView(R.id.chat_time_frame);

            // The time is shown when at least 5 minutes passed since the previous post; e.g.
            // 10:00, 10:03, 10:09 show 10:00 and 10:09 but not 10:03, as each post is compared
            // with the post just above it.
            if (item.getCtime() - preCtime >= showTimeGap
                    && !StringUtil.isEmpty(currentCreateTimeStr)) {
                timeFrame.setVisibility(View.VISIBLE);
                chatTime.setText(currentCreateTimeStr);
            } else {
                timeFrame.setVisibility(View.GONE);
            }

            // System rows show only the time header and their text, so they stop here.
            if (item.getItemType() == 992) {
                TextView sysTextView = ((TextView) helper.getView(R.id.sys_content_single_line));
                sysTextView.setText(item.getContent());
                return;
            }

            final View fitImFlag = helper.getView(R.id.face_best_im_flag);
            if (fitImFlag != null) {
                fitImFlag.setVisibility(item.getEssenceStatus() == 0 ? View.GONE : View.VISIBLE);
            }

            final CusPersonLogoView personLogoView = (CusPersonLogoView) helper.getView(R.id.logo);

            personLogoView.bindContactWithType(item.getSender(), getTalkChannel());

            // The member's role cover is added to the logo when the sender is found in this home.
            if (homeInfo != null) {
                long creatorAid = item.getSender().getAccountId();
                AldeRioMember member = AldeRioController.getInstance().findMemberIn(homeInfo, creatorAid);
                if (member != null) {
                    personLogoView.setCoverRole(member.getLogoCoverType(homeInfo.getPrivacy(), homeInfo.getCreatorAid()));
                }
            }
            personLogoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Talk channel 0 opens the person page with "0" and 2, any other channel with
                    // "1" and 1.
                    if (getTalkChannel() == 0) {
                        ActivityNavigator.openPersonPageById(activity, item.getSender().getAccountId(), item.getHomeId(), "0", 2);
                    } else {
                        ActivityNavigator.openPersonPageById(activity, item.getSender().getAccountId(), item.getHomeId(), "1", 1);
                    }
                }
            });
            ImageView ivMedia = (ImageView) helper.getView(R.id.video);
            // The position passed is the row's index in posts, which playVideo uses to find the
            // start item.
            bindVideoThumb(activity, item, ivMedia, helper.getAdapterPosition() - getHeaderLayoutCount(), helper);

            TextView tvDesc = (TextView) helper.getView(R.id.desc);
            if (TextUtils.isEmpty(item.getContent())) {
                tvDesc.setVisibility(View.GONE);
            } else {
                tvDesc.setVisibility(View.VISIBLE);
                tvDesc.setText(item.getContent());
            }

            TextView tvPageNum = (TextView) helper.getView(R.id.page_num);
            tvPageNum.setVisibility(View.GONE);

            View commentFrame = helper.getView(R.id.comment_frame);
            final ImageView commentImg = (ImageView) helper.getView(R.id.commentImg);
            TextView commentTxt = (TextView) helper.getView(R.id.commentTxt);
            commentTxt.setText(item.getCommentsNum() + "");
            commentFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pending posts have no server id yet, so comment, like and collect taps do
                    // nothing for them.
                    if (item.getId() == 0) {
                        return;
                    }
                    if (commentBoard == null) {
                        return;
                    }
                    commentBoard.setAppType(10003);
                    commentBoard.bindPostInfo(item, true);
                    // A changed comment count is posted as the update Intent, which
                    // onEventMainThread applies to the matching post.
                    commentBoard.setCommentNumChangeListener(new FaceChatListCommentBoardView.CommentNumChangeListener() {
                        @Override
                        public void onCommentNumChanged(long postId, int num) {
                            Intent newIntent = new Intent("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG");
                            newIntent.putExtra("KEY_HOME_ID", item.getHomeId());
                            newIntent.putExtra("KEY_POST_ID", postId);
                            newIntent.putExtra("KEY_POST_COMMENT_NUM", num);
                            eventBus.post(newIntent);
                        }
                    });
                    commentBoard.showBoard();
                    ((GroupImDetailsBaseActivity) activity).onBeforeDataLoad();
                    commentBoard.setDismissListener(new FaceChatListCommentBoardView.DismissListener() {
                        @Override
                        public void onDismiss() {
                            // When the board closes, the host state is restored after 150 ms with
                            // the same rule as exitSelectMode.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (activity == null) return;
                                    if (homeInfo != null && homeInfo.getPrivacy() == 0 && (homeInfo.onlyFollow() || homeInfo.isStrange())) {
                                        ((GroupImDetailsBaseActivity) activity).onBeforeDataLoad();
                                    } else {
                                        ((GroupImDetailsBaseActivity) activity).onImDetailsRefresh();
                                    }
                                }
                            }, 150L);
                        }
                    });
                }
            });

            final View likeFrame = helper.getView(R.id.like_frame);
            final ImageView likeImg = (ImageView) helper.getView(R.id.likeImg);
            TextView likeTxt = (TextView) helper.getView(R.id.likeTxt);
            likeTxt.setText(item.getLikeCount() + "");
            // Not liked shows the plain icon; liked shows the icon for the stored praise type.
            if (!item.isLikeFlag()) {
                likeImg.setImageResource(R.drawable.face_chat_white_42_not_praise);
            } else {
                likeImg.setImageResource(FeedPraiseHelper.praiseIcon(item.getLikeType()));
            }
            likeFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getId() == 0) {
                        return;
                    }
                    ((GroupImDetailsBaseActivity) activity).onPostLikeClick(likeImg, item);
                }
            });
            likeFrame.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false for pending posts leaves the long press unconsumed.
                    if (item.getId() == 0) {
                        return false;
                    }
                    ((GroupImDetailsBaseActivity) activity).showPostPraiseMenu(likeImg, item);
                    return true;
                }
            });

            final View collectFrame = helper.getView(R.id.collect_frame);
            final ImageView collectImg = (ImageView) helper.getView(R.id.collectImg);
            // Collected state comes from the first media's path, the same key collectPost uses.
            boolean isCollectedLocally = false;
            if (item.getMediaList() != null && item.getMediaList().size() > 0) {
                MediaResource med = item.getMediaList().get(0);
                isCollectedLocally = FavoriteManager.getInstance().isCollected(activity, med.getFilePath());
            }
            collectImg.setImageResource(isCollectedLocally ? R.drawable.ic_collect_pressed : R.drawable.ic_collect_normal);
            collectFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getId() == 0) {
                        return;
                    }
                    collectPost(item, false);
                }
            });

            View menuFrame = helper.getView(R.id.multi_menu_frame);
            // The share listener gets the collected state read at bind time.
            menuFrame.setOnClickListener(new ShareClickListener(this, item, isCollectedLocally));

            View allFrame = helper.getView(R.id.all_content_frame);
            View contentFrame = helper.getView(R.id.content_frame);

            // Layouts without an outer frame shift the content frame instead.
            if (allFrame == null) {
                allFrame = contentFrame;
            }

            CheckBox selectView = (CheckBox) helper.getView(R.id.select);
            selectView.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            syncCheckBox(selectView, item);

            // 选择模式下他人的消息右移, 给选择框让位
            personLogoView.setTranslationX(selectMode && item.getItemType() == 991 ? ScreenUtil.dp2px(activity, 34) : 0);
            allFrame.setTranslationX(selectMode && item.getItemType() == 991 ? ScreenUtil.dp2px(activity, 34) : 0);

            // Shown only in select mode; a tap toggles the row's selection.
            View selectCover = helper.getView(R.id.select_cover);
            selectCover.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            selectCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleSelect(item);
                }
            });

            // The content is reset to visible on each bind because recycled rows may have been
            // hidden by the status branch below.
            TextView chatSysInfo = (TextView) helper.getView(R.id.sys_content);
            contentFrame.setVisibility(View.VISIBLE);
            chatSysInfo.setVisibility(View.GONE);

            // Any non-zero video status replaces the content with a system note and undoes the
            // select-mode shift: -1 was removed by the author, -2 by the home owner, and -3 or any
            // other value by the system.
            if (item.getVideoStatus() != 0) {
                if (item.getVideoStatus() == -1) {
                    personLogoView.setTranslationX(0);
                    contentFrame.setTranslationX(0);
                    selectView.setVisibility(View.GONE);
                    contentFrame.setVisibility(View.GONE);
                    chatSysInfo.setVisibility(View.VISIBLE);

                    // Same two-minute rule as showDeleteVideoDialog, measured from ctime to
                    // deleteTime; e.g. removed 90 s after posting reads as recalled.
                    if (item.getDeleteTime() - item.getCtime() >= 2 * 60 * 1000) {
                        chatSysInfo.setText("视频已被作者清除");
                    } else {
                        chatSysInfo.setText("视频已被作者撤回");
                    }
                } else if (item.getVideoStatus() == -2) {
                    personLogoView.setTranslationX(0);
                    contentFrame.setTranslationX(0);
                    selectView.setVisibility(View.GONE);
                    contentFrame.setVisibility(View.GONE);
                    chatSysInfo.setVisibility(View.VISIBLE);
                    chatSysInfo.setText("视频已被群主清除");
                } else if (item.getVideoStatus() == -3) {
                    personLogoView.setTranslationX(0);
                    contentFrame.setTranslationX(0);
                    selectView.setVisibility(View.GONE);
                    contentFrame.setVisibility(View.GONE);
                    chatSysInfo.setVisibility(View.VISIBLE);
                    chatSysInfo.setText("视频已被系统清除");
                } else {
                    personLogoView.setTranslationX(0);
                    contentFrame.setTranslationX(0);
                    selectView.setVisibility(View.GONE);
                    contentFrame.setVisibility(View.GONE);
                    chatSysInfo.setVisibility(View.VISIBLE);
                    chatSysInfo.setText("视频已被系统清除");
                }
            }
        }

        /**
         * Only media of file type 5 or 4 shows a thumbnail; others hide the image. Http thumbnails
         * load as they are and other paths are made absolute first. A tap on a pending post plays
         * the local file; otherwise playVideo runs with pos.
         */
        public void bindVideoThumb(final Context context, final AldeRioPostInfo feed, ImageView ivMedia, final int pos, BaseViewHolder holder) {
            if (context == null || feed == null) return;
            if (feed == null || feed.getMediaList() == null
                    || feed.getMediaList().size() <= 0) {
                ivMedia.setVisibility(View.GONE);
                return;
            }

            final MediaResource media = feed.getMediaList().get(0);
            if (media.getFileType() == 5
                    || media.getFileType() == 4) {
                ivMedia.setVisibility(View.VISIBLE);
            } else {
                if (ivMedia.getVisibility() == View.VISIBLE) {
                    ivMedia.setVisibility(View.GONE);
                }
                return;
            }
            TextView videoTimeView = holder.getView(R.id.video_time_view);
            // File time is shown as minutes and seconds; the cast to int drops any fraction.
            videoTimeView.setText(TimeFormatter.formatMinutesSeconds((int)media.getFileTime()));
            String thumbUrl = media.getFileImagePath();
            if (ImageUrlUtil.isHttpUrl(thumbUrl)) {
                ImageLoader2.getInstance().loadImage(context, ivMedia, thumbUrl);
            } else {
                ImageLoader2.getInstance().loadImage(context, ivMedia,
                        ImageUrlUtil.toAbsoluteUrl(thumbUrl));
            }

            ivMedia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (feed.getId() == 0) {
                        final String path = feed.getLocalFilePath();
                        ActivityNavigator.openVideoPlayer(activity, ImageUrlUtil.toLocalPath(path), ImageUrlUtil.toLocalPath(media.getFileImagePath()), feed.getId(), feed, false);
                    } else {
                        playVideo(feed, media, false, pos);
                    }
                }
            });
            // Long press is handled by MessageLongClickListener with the feed, its first media and
            // the image view.
            ivMedia.setOnLongClickListener(new MessageLongClickListener(this, feed, media, ivMedia));
        }
    }
}
