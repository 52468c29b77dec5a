/*
 * Shows one room's list of essence posts in a RecyclerView and handles sharing, collecting,
 * cancelling, commenting and voice playback for them. Posts are fetched page by page through
 * AldeRioApi.getEssenceList into the shared posts list, deduplicated by id and sorted ascending by
 * id, and BestImAdapter renders that same list with a layout chosen from each post's item type.
 * Menu actions either act directly or post Intents on the event bus, which onEventMainThread
 * matches back to a post by id. Voice files are downloaded on a worker thread, and their IM ids
 * are recorded in sentImIds so the next bind reloads those IMs from the database through
 * resolveIm.
 */
package app.fragment2;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ActionMenu;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.FeedPraiseHelper;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.MyGifMovieView;
import com.calnonia.core.widget.view.RecordTouchEventRelativeLayout;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.BestImDetailsForFaceChatAct;
import com.calnonia.ismpbc.activity.CameraActivity;
import com.calnonia.ismpbc.activity.GroupImDetailsBaseActivity;
import com.calnonia.ismpbc.activity.MultiVideoEditPublishAct;
import com.calnonia.ismpbc.activity.RecordSetListAct;
import com.calnonia.ismpbc.activity.SelectTransmitTargetAct;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.imcache.helper.PageRouter;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.GroupReportModel;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.util.ChatSummaryHelper;
import com.calnonia.ismpbc.view.CusBestImSetForFaceChatView;
import com.calnonia.ismpbc.view.CusBestImSetView;
import com.calnonia.ismpbc.view.CusMapViewForBestImList;
import com.calnonia.ismpbc.view.CusRecordSetViewForBestImList;
import com.calnonia.ismpbc.view.CusUrlCardView;
import com.calnonia.ismpbc.view.CusWatchRoomShareCardView;
import com.calnonia.ismpbc.view.FaceChatListCommentBoardView;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.IMConverDetailsAct;
import com.calnonia.plugin.im.IMPictureParentLayout;
import com.calnonia.plugin.im.IMPictureView;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.ImMessageImageHelper;
import com.calnonia.plugin.im.ImMessageManager;
import com.calnonia.plugin.im.ImThreadManager;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.DateUtil;
import com.calnonia.util.FileUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.TimeFormatter;
import com.tixa.core.observableView.ObservableRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import app.account.BaseApplication;
import analytics.Analytics;
import app.chat2.CacheRefresher;
import app.chat2.FavoriteManager;
import app.config.ServerUrls;
import app.fragment.LazyFragment;
import message.MessageSender;
import app.chat.ImagePreviewHelper;
import app.share.ShareMenuDialog;
import com.calnonia.util.ToastUtil;
import app.voice.VoiceRecorder;

/**
 * Lazy fragment tied to one room id. It loads the room model in onCreateView, loads the list when
 * it becomes visible, and receives follow-up events from its own menus through the event bus it
 * registers in onViewReady.
 */
public class BestImListFragment extends LazyFragment {
    /**
     * Room id read from the "roomId" argument. Paging requests, new-post events and comment or
     * like updates are all checked against it, so events for other rooms are dropped.
     */
    private long homeId;
    /**
     * Read from the "privacy" argument. The value 6 makes onCreateView look the room up through
     * AldeRioController; any other value reads it from AldeRioCache.
     */
    private int privacy;
    private ObservableRecyclerView recyclerView;
    /**
     * Backing list for the adapter. Every add, remove or sort in this fragment is followed by a
     * notify call on adapter. sortPosts keeps it in ascending id order, so index 0 holds the
     * smallest id, which the paging methods rely on.
     */
    private ArrayList<AldeRioPostInfo> posts = new ArrayList<>();
    private BestImAdapter adapter;
    private SpringView springView;
    /**
     * Created on the first sortPosts call and reused after that.
     */
    private Comparator<AldeRioPostInfo> postComparator;
    /**
     * Comment panel opened by the comment button of every item type. handleBackPressed checks it
     * for null before using it.
     */
    protected FaceChatListCommentBoardView commentBoard;
    /**
     * Room model resolved in onCreateView. Item binding reads member nicknames, logo cover types
     * and the creator id from it, and every share menu reads isAboveManager to decide on the
     * manager flag.
     */
    AldeRioInfo homeInfo;
    /**
     * Post picked in a share menu. sendVideoToTarget reads it later, including after
     * SelectTransmitTargetAct returns through onActivityResult with request code 102, so it must
     * stay set across that round trip.
     */
    private AldeRioPostInfo currentPost;
    /**
     * Screen y of the list's top edge, measured once in initViews. Image previews receive it
     * together with the status bar height.
     */
    private int listTopOnScreen;
    /**
     * Plays voice messages. Its stop callback clears the adapter's playingImId, and onDestroy
     * releases it.
     */
    protected VoiceRecorder voicePlayer;
    private HashMap<Long, IM> cache = new HashMap<>();

    /**
     * Ids of IMs whose database row is newer than the copy held in posts. downloadVoice adds to it
     * from a worker thread and resolveIm removes from it during binding, so every access
     * synchronizes on this list.
     */
    private ArrayList<Long> sentImIds = new ArrayList<>();

    public BestImListFragment() {
    }

    /* 已下载语音或需刷新的IM从数据库重新读取 */
    private IM resolveIm(IM im) {
        // Picks the IM to bind for a row. An IM whose id is not listed and whose file type is not
        // 3 is returned as is. Otherwise the id is removed and the row is read from ImDbHelper,
        // falling back to the given object when the query returns null. A listed id is consumed
        // once, so later binds use the object that convert stored back at index 0. File type 3 is
        // read from the database on every bind.
        if (im == null) {
            return null;
        }
        synchronized (sentImIds) {
            long imId = im.getImId();
            if (!sentImIds.contains(imId) && im.getFileType() != 3) {
                return im;
            }
            // Boxing selects List.remove(Object), so the id is removed by value rather than
            // treated as an index.
            sentImIds.remove(Long.valueOf(imId));
            IM imTmp = ImDbHelper.queryIm(activity, imId);
            if (imTmp == null) {
                return im;
            } else {
                return imTmp;
            }
        }
    }

    @Override
    public void onViewReady() {
        // Starts delivery of the Intent events handled by onEventMainThread; onCleanup
        // unregisters.
        eventBus.register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_group_best_im_list;
    }

    @Override
    protected void initViews(View view) {
        recyclerView = (ObservableRecyclerView) view.findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter is built over the posts field itself. Later code changes posts and then
        // calls notify methods on this adapter.
        adapter = new BestImAdapter(posts);
        // Adds 50 dp of space below the last row.
        RecyclerViewUtil.addBottomSpace(activity, adapter, ScreenUtil.dip2px(activity, 50.0F));
        // Shown by the adapter whenever posts is empty.
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_public_empty_view, null);
        TextView tvEmptyView = emptyView.findViewById(R.id.tv_tip);
        tvEmptyView.setText("还没有精华内容");
        adapter.setEmptyView(emptyView);
        recyclerView.setAdapter(adapter);

        springView = view.findViewById(R.id.swipeRefreshLayout);
        // Both pull directions are active. Pulling down calls loadNewerPosts and pulling up calls
        // loadOlderPosts; both end in loadPosts, which stops the spring animation on success and
        // on failure.
        springView.setGive(SpringView.Give.BOTH);
        springView.setHeader(new SpringHeaderView(activity));
        springView.setFooter(new SpringFooterView(activity));

        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                loadNewerPosts();
            }

            @Override
            public void onLoadMore() {
                loadOlderPosts();
            }
        });

        ((GroupImDetailsBaseActivity) activity).onListViewsReady(recyclerView, springView);

        // The position is read after 500 ms so the list has been laid out on screen. Until the
        // runnable runs, listTopOnScreen stays 0.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                recyclerView.getLocationOnScreen(location);
                listTopOnScreen = location[1];
            }
        }, 500);

        // 语音播放
        voicePlayer = new VoiceRecorder(activity);
        // When playback stops, clearing playingImId and refreshing the list makes convert reset
        // every voice animation to its first frame.
        voicePlayer.setCallback(new VoiceRecorder.RecordCallbackAdapter() {
            @Override
            public void onPlayStop() {
                if (adapter != null) {
                    adapter.playingImId = 0;
                    adapter.notifyDataSetChanged();
                }
            }
        });

        forceLoad();
    }

    /**
     * Share menu for merged best-im sets, opened from the long-press menu in convertBestImSet.
     * Choosing a contact turns the post's whole chat list into one merged record IM. A target id
     * of 0 hands that IM to the activity's transmit picker, and any other id sends it at once.
     * Menu action 3 cancels the essence state and action 2 collects the merged IM.
     */
    private void sharePost(final long aid, final AldeRioPostInfo post) {
        BaseApplication.getInstance().getAccountId();
        homeInfo.getCheckFeedTitle();
        homeInfo.getCheckFeedTitle();
        homeInfo.getCheckFeedTitle();
        // The manager flag is the only part of this dialog's constructor arguments that depends on
        // the room.
        boolean isAboveManager = homeInfo.isAboveManager();
        int shareFlags = 0;

        ShareMenuDialog menu = new ShareMenuDialog(activity, "", null, 3, 12, isAboveManager ? 1 : 0, 0, 1, shareFlags, 1);
        menu.setCancelEssenceText("取消精华");
        menu.setContactSelectListener(new ShareMenuDialog.ContactSelectListener() {
            @Override
            public void onSelect(long toAid, int talkChannel) {
                // Recorded before the checks below, so the post stays current even when the share
                // fails.
                currentPost = post;
                if (currentPost.getChatImList().isEmpty()) {
                    ToastUtil.show("分享失败");
                    return;
                }
                // buildMergedRecordIm returns null when the compressed record text is empty, which
                // leads to the failure toast here.
                IM im = buildMergedRecordIm(post);
                if (im == null) {
                    ToastUtil.show("分享失败");
                    return;
                }
                // Target 0 means no contact was picked in the menu, so the activity's own transmit
                // picker chooses one.
                if (toAid == 0) {
                    ((IMConverDetailsAct) getActivity()).startTransmitSelect(im);
                } else {
                    // 立即转发
                    im.setDate(System.currentTimeMillis());
                    // Turns the merged IM into a new outgoing one-to-one message from the current
                    // user to toAid, with group id 0, chat type 0, not a watch-room IM, and the
                    // chosen talk channel.
                    im.setStatus(0);
                    im.setAccountId(BaseApplication.getInstance().getAccountId());
                    im.setFromAccount(BaseApplication.getInstance().getAccountId());
                    im.setToAccount(toAid);
                    im.setImGroupId(0);
                    im.setType(0);
                    im.setWatchRoomIM(false);
                    im.setShowFlagNew(talkChannel);
                    // The thread id is derived from the IM itself, so this must come after the
                    // account, target and group fields above are set.
                    im.setGroupId(ImThreadManager.getThreadId(activity, im, 0));

                    ((IMConverDetailsAct) getActivity()).prepareForSend(im);
                    ToastUtil.show("已转发");
                }
            }
        });
        menu.setMenuActionListener(new ShareMenuDialog.MenuActionListener() {
            @Override
            public void onAction(int action) {
                // Only actions 3 and 2 are handled here; other action codes do nothing.
                switch (action) {
                    case 3:
                        cancelEssence(post);
                        break;
                    case 2:
                        collectPostAsIm(post);
                        break;
                }
            }
        });
        menu.show();
    }

    /**
     * Sets the post's essence state to 0 on the server. On success it asks the details screen to
     * finish, clears best_im_flag in the database row of the post's first IM, broadcasts the new
     * state with the post and home ids, and removes the post from this list. A failure only shows
     * the server message.
     */
    final void cancelEssence(AldeRioPostInfo info) {
        AldeRioApi.setEssenceState(info.getId(), 0, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object byWhat, JSONObject response) {
                eventBus.post(new Intent("BestImDetailsAct_FINISH"));
                // Posts without chat IMs have no database row to update, so only the broadcast and
                // the removal run.
                if (!info.getChatImList().isEmpty()) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("best_im_flag", 0);
                    ImDbHelper.updateIm(activity, info.getChatImList().get(0).getImId(), contentValues);
                }
                Intent intent = new Intent("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG");
                intent.putExtra("KEY_HOME_ID", info.getHomeId());
                intent.putExtra("KEY_POST_ID", info.getId());
                intent.putExtra("KEY_ESSENCE_STATE", 0);
                eventBus.post(intent);
                // Matches by id rather than by object, so a post replaced by a reload is still
                // found. Only the first match is removed and only that position is notified.
                for (int i = 0; i < posts.size(); i++) {
                    if (posts.get(i).getId() == info.getId()) {
                        posts.remove(i);
                        adapter.notifyItemRemoved(i);
                        break;
                    }
                }

            }

            @Override
            public void onFailure(Object byWhat, String message) {
                ToastUtil.show(message);
            }
        });
    }

    /**
     * Makes the same server call as cancelEssence; showPostActions uses it for feed posts. On
     * success it removes the post first and then broadcasts essence state 0, without touching the
     * IM database or finishing the details screen.
     */
    final void deletePost(AldeRioPostInfo info) {
        AldeRioApi.setEssenceState(info.getId(), 0, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object byWhat, JSONObject response) {
                for (int i = 0; i < posts.size(); i++) {
                    if (posts.get(i).getId() == info.getId()) {
                        posts.remove(i);
                        adapter.notifyItemRemoved(i);
                        break;
                    }
                }
                Intent intent = new Intent("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG");
                intent.putExtra("KEY_HOME_ID", info.getHomeId());
                intent.putExtra("KEY_POST_ID", info.getId());
                intent.putExtra("KEY_ESSENCE_STATE", 0);
                eventBus.post(intent);
            }

            @Override
            public void onFailure(Object byWhat, String message) {
                ToastUtil.show(message);
            }
        });
    }

    /**
     * Share menu variant for posts that may hold media. A post with mtype 1 is shared as a single
     * file IM built from its first media resource; any other post shares its first chat IM. Action
     * 3 cancels the essence state and action 2 goes to collectPost.
     */
    final void shareMediaPost(final long aid, final AldeRioPostInfo post) {
        BaseApplication.getInstance().getAccountId();
        homeInfo.getCheckFeedTitle();
        homeInfo.getCheckFeedTitle();
        homeInfo.getCheckFeedTitle();
        boolean isAboveManager = homeInfo.isAboveManager();
        int shareFlags = 0;

        ShareMenuDialog menu = new ShareMenuDialog(activity, "", null, 3, 12, isAboveManager ? 1 : 0, 0, 1, shareFlags, 1);
        menu.setCancelEssenceText("取消精华");
        menu.setContactSelectListener(new ShareMenuDialog.ContactSelectListener() {
            @Override
            public void onSelect(long toAid, int talkChannel) {
                currentPost = post;
                // Only posts whose mtype is not 1 need a chat IM; mtype 1 posts are built from the
                // media list instead.
                if (currentPost.getChatImList().isEmpty() &&
                        currentPost.getMtype() != 1) {
                    ToastUtil.show("分享失败");
                    return;
                }
                IM im = null;
                if (post.getMtype() == 1) {
                    im = new IM();
                    im.setAccountId(BaseApplication.getInstance().getAccountId());
                    im.setFromAccount(post.getSender().getAccountId());
                    im.setFromAccountName(post.getSender().getName());
                    im.setFromAccountLogo(post.getSender().getLogo());
                    MediaResource media = post.getMediaList().get(0);
                    im.setFileType(media.getFileType());
                    // The media file time is multiplied by 1000 for the IM, so 15 becomes 15000;
                    // sendVideoToTarget converts it the same way.
                    im.setFileTime(media.getFileTime() * 1000);
                    im.setFilePath(media.getFilePath());
                    im.setFileImagePath(media.getFileImagePath());

                    // imageSize holds a "width,height" pair. "640,480" gives width "640" and
                    // height "480", stored as strings. A value with no comma throws on index 1,
                    // the exception is swallowed, and no imageSize node is added.
                    String imageSize = media.getImageSize();
                    if (!TextUtils.isEmpty(imageSize)) {
                        try {
                            JSONObject imageSizeJson = new JSONObject();
                            imageSizeJson.put("width", imageSize.split(",")[0]);
                            imageSizeJson.put("height", imageSize.split(",")[1]);
                            im.addExtJsonNode("imageSize", imageSizeJson);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    im = currentPost.getChatImList().get(0);
                }

                // Cloning keeps the send fields set below off the IM held in the post's chat list.
                // If cloning fails, im becomes null and the failure toast is shown.
                IM temp = null;
                try {
                    temp = (IM) im.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                im = temp;
                if (im == null) {
                    ToastUtil.show("分享失败");
                    return;
                }
                // Same routing as in sharePost: target 0 goes to the activity's picker, any other
                // target is filled in as a new outgoing message and sent at once.
                if (toAid == 0) {
                    ((IMConverDetailsAct) getActivity()).startTransmitSelect(im);
                } else {
                    // 立即转发
                    im.setDate(System.currentTimeMillis());
                    im.setStatus(0);
                    im.setAccountId(BaseApplication.getInstance().getAccountId());
                    im.setFromAccount(BaseApplication.getInstance().getAccountId());
                    im.setToAccount(toAid);
                    im.setImGroupId(0);
                    im.setType(0);
                    im.setWatchRoomIM(false);
                    im.setShowFlagNew(talkChannel);
                    im.setGroupId(ImThreadManager.getThreadId(activity, im, 0));

                    ((IMConverDetailsAct) getActivity()).prepareForSend(im);
                    ToastUtil.show("已转发");
                }
            }
        });
        menu.setMenuActionListener(new ShareMenuDialog.MenuActionListener() {
            @Override
            public void onAction(int action) {
                switch (action) {
                    case 3:
                        cancelEssence(post);
                        break;
                    case 2:
                        collectPost(post);
                        break;
                }
            }
        });
        menu.show();
    }

    /**
     * Collects a post: an mtype 1 post is passed to the activity's onPostLikeResult, and any other
     * post hands its first chat IM to the activity's reTranslateVoice. A post with no chat IM only
     * shows the failure toast.
     */
    final void collectPost(AldeRioPostInfo post) {
        if (post.getMtype() == 1) {
            ((GroupImDetailsBaseActivity) getActivity()).onPostLikeResult(post);
        } else {
            if (post.getChatImList().isEmpty()) {
                ToastUtil.show("收藏失败");
                return;
            }
            IM im = post.getChatImList().get(0);
            ((IMConverDetailsAct) getActivity()).reTranslateVoice(im);
        }
    }

    /* 收藏合并IM */
    private void collectPostAsIm(AldeRioPostInfo post) {
        // Collects the whole post as one merged record IM by passing it to the activity's
        // reTranslateVoice. The long-press collect item and the COLLECT event both lead here.
        IM im = buildMergedRecordIm(post);
        ((IMConverDetailsAct) activity).reTranslateVoice(im);
    }

    /**
     * Share menu for face-chat set posts, opened from convertFaceChatSet, and the only share menu
     * with a report action. Only the transmit-picker path uses the IM built here. Direct sends,
     * cancel and collect are posted as event-bus Intents that carry the post id, and
     * onEventMainThread matches them back to a post in posts, so nothing happens if that post has
     * left the list.
     */
    private void shareBestIm(final long aid, final AldeRioPostInfo post) {
        BaseApplication.getInstance().getAccountId();
        homeInfo.getCheckFeedTitle();
        homeInfo.getCheckFeedTitle();
        homeInfo.getCheckFeedTitle();
        boolean isAboveManager = homeInfo.isAboveManager();
        int shareFlags = 0;

        // Differs from the other share menus only in the seventh constructor argument, which is 1
        // here instead of 0.
        ShareMenuDialog menu = new ShareMenuDialog(activity, "", null, 3, 12, isAboveManager ? 1 : 0, 1, 1, shareFlags, 1);
        menu.setCancelEssenceText("取消精华");
        menu.setContactSelectListener(new ShareMenuDialog.ContactSelectListener() {
            @Override
            public void onSelect(long toAid, int talkChannel) {
                IM im = buildVideoSetIm(post);
                if (im == null) {
                    ToastUtil.show("分享失败");
                    return;
                }
                if (toAid == 0) {
                    ((IMConverDetailsAct) getActivity()).startTransmitSelect(im);
                } else {
                    // Direct sending goes through the event bus; onEventMainThread finds the post
                    // by id and calls sendPostAsIm with this target and talk channel.
                    Intent intent = new Intent("GroupBestImListFragment_TRANSMIT_TARGET_BEST_IM_SET_POST_ID");
                    intent.putExtra("postId", post.getId());
                    intent.putExtra("toAccountId", toAid);
                    intent.putExtra("talkChannel", talkChannel);
                    eventBus.post(intent);
                }
            }
        });
        menu.setMenuActionListener(new ShareMenuDialog.MenuActionListener() {
            @Override
            public void onAction(int action) {
                switch (action) {
                    case 3:
                        Intent intent = new Intent("GroupBestImListFragment_CANCEL_TARGET_BEST_IM_SET_POST_ID");
                        intent.putExtra("postId", post.getId());
                        eventBus.post(intent);
                        break;
                    // Action 0 opens the list of report reasons for this post id.
                    case 0:
                        reportPost(post.getId());
                        break;
                    case 2:
                        Intent collectIntent = new Intent("GroupBestImListFragment_COLLECT_TARGET_BEST_IM_SET_POST_ID");
                        collectIntent.putExtra("postId", post.getId());
                        eventBus.post(collectIntent);
                        break;
                }
            }
        });
        menu.show();
    }

    /**
     * Sends a post directly to toAid. Item type 994 becomes a video-set IM of file type 22 and
     * every other type a merged record IM of file type 15. It is reached from the TRANSMIT event
     * posted by shareBestIm.
     */
    private void sendPostAsIm(AldeRioPostInfo post, long toAid, int talkChannel) {
        IM im = null;
        // Type 994 posts are the ones whose raw JSON loadPosts keeps, and buildVideoSetIm needs
        // that JSON.
        if (post.getItemType() == 994) {
            im = buildVideoSetIm(post);
        } else {
            im = buildMergedRecordIm(post);
        }
        if (im == null) {
            ToastUtil.show("分享失败");
            return;
        }

        // 立即转发
        im.setDate(System.currentTimeMillis());
        im.setStatus(0);
        im.setAccountId(BaseApplication.getInstance().getAccountId());
        im.setFromAccount(BaseApplication.getInstance().getAccountId());
        im.setToAccount(toAid);
        im.setImGroupId(0);
        im.setType(0);
        im.setWatchRoomIM(false);
        im.setShowFlagNew(talkChannel);
        im.setGroupId(ImThreadManager.getThreadId(activity, im, 0));

        ((IMConverDetailsAct) getActivity()).prepareForSend(im);
        ToastUtil.show("已转发");
    }

    /**
     * Packs every chat IM of the post into one record-set IM of file type 15 sent under the post's
     * sender. Each chat IM becomes a recordList entry with its sender, file data, message and
     * source id; an entry that throws while being filled is left out. The JSON is compressed with
     * StringUtil.compress, '/' and '+' are replaced, and the text is stored as
     * clientJson.recordSet. The only null return is an empty compressed string.
     */
    private IM buildMergedRecordIm(AldeRioPostInfo post) {
        JSONObject jsonObject = new JSONObject();
        JSONArray arrays = new JSONArray();
        long accountId = post.getSender().getAccountId();
        String accountLogo = post.getSender().getLogo();
        String accountName = post.getSender().getRealName();

        // One timestamp for the whole record, taken before the loop.
        long time = System.currentTimeMillis();
        for (int i = 0; i < post.getChatImList().size(); i++) {
            IM imInRecord = post.getChatImList().get(i);
            try {
                JSONObject obj = new JSONObject();
                obj.put("extJson", imInRecord.getExtJson());
                String fromAccountLogo = imInRecord.getFromAccountLogo();
                // A missing logo falls back to the current user's logo for every entry, whoever
                // sent it.
                if (TextUtils.isEmpty(fromAccountLogo)) {
                    fromAccountLogo = BaseApplication.getInstance().getLogo();
                }
                String fromAccountName = imInRecord.getFromAccountRealName();
                // A missing name is filled in only when the entry was sent by the current user;
                // entries from other senders keep the empty name.
                if (TextUtils.isEmpty(fromAccountName) &&
                        imInRecord.getFromAccount() == BaseApplication.getInstance().getAccountId()) {
                    fromAccountName = BaseApplication.getInstance().getRealName();
                }
                obj.put("sLogo", fromAccountLogo);
                obj.put("fileTime", imInRecord.getFileTime());
                obj.put("fileSize", imInRecord.getFileSize());
                obj.put("sAid", imInRecord.getFromAccount());
                obj.put("sName", fromAccountName);
                obj.put("sourceId", imInRecord.getImId());
                obj.put("createTime", imInRecord.getDate());


                obj.put("fileImagePath", imInRecord.getFileImagePath());
                obj.put("filePath", imInRecord.getFilePath());
                obj.put("fileType", imInRecord.getFileType());
                obj.put("msg", imInRecord.getMsg());
                arrays.put(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        try {
            jsonObject.put("recordList", arrays);
            // Record header: a fixed title, the post sender's id, logo and name, the build time,
            // and record type 0.
            jsonObject.put("title", "合并精华");
            jsonObject.put("sAid", accountId);
            jsonObject.put("sLogo", accountLogo);
            jsonObject.put("sName", accountName);
            jsonObject.put("createTime", time);
            jsonObject.put("recordType", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        IM im = new IM();

        try {
            JSONObject clientJsonObject = new JSONObject();
            String content = StringUtil.compress(jsonObject.toString());
            // An empty result also covers a compress call that failed without throwing; returning
            // null makes every caller show its failure toast.
            if (TextUtils.isEmpty(content)) {
                ToastUtil.showDebug("IM转发", "IM转发 - 压缩错误");
                return null;
            } else {
                // Both replacements run on the whole string, so "ab/c+d" becomes "ab_c-d".
                content = content.replaceAll("/", "_").replaceAll("\\+", "-");
            }
            clientJsonObject.put("recordSet", content);
            im.addExtJsonNode("clientJson", clientJsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        im.setFileType(15);
        im.setFromAccount(accountId);
        im.setFromAccountLogo(accountLogo);
        im.setFromAccountName(accountName);
        return im;
    }

    /**
     * Wraps the post's raw JSON as clientJson.videoSetFeed in an IM of file type 22, sent under
     * the post's sender. It never returns null, even when the raw JSON cannot be parsed.
     */
    private IM buildVideoSetIm(AldeRioPostInfo post) {
        long accountId = post.getSender().getAccountId();
        String accountLogo = post.getSender().getLogo();
        String accountName = post.getSender().getRealName();

        IM im = new IM();

        try {
            JSONObject clientJsonObject = new JSONObject();
            // This needs wholeBodyJsonStr, the post's raw JSON. If parsing fails, the IM has no
            // videoSetFeed node.
            clientJsonObject.put("videoSetFeed", new JSONObject(post.getWholeBodyJsonStr()));
            im.addExtJsonNode("clientJson", clientJsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        im.setFileType(22);
        im.setFromAccount(accountId);
        im.setFromAccountLogo(accountLogo);
        im.setFromAccountName(accountName);
        return im;
    }

    /**
     * Share menu for feed posts of item types 990 and 991. The last constructor argument is 2 when
     * the first media's file path is already collected and 1 otherwise. Picking a contact records
     * currentPost. Target 0 opens SelectTransmitTargetAct for request 102, whose result reaches
     * sendVideoToTarget through onActivityResult; any other target is sent at once with room id 0
     * and privacy -1.
     */
    private void showPostActions(final long aid, final AldeRioPostInfo post) {
        homeInfo.getCheckFeedTitle();
        boolean isAboveManager = homeInfo.isAboveManager();
        boolean isCollect = false;
        if (post.getMediaList() != null && post.getMediaList().size() > 0) {
            MediaResource mediaResource = post.getMediaList().get(0);
            isCollect = FavoriteManager.getInstance().isCollected(activity, mediaResource.getFilePath());
        }
        ShareMenuDialog menu = new ShareMenuDialog(activity, "", null, 3, 12, isAboveManager ? 1 : 0, 0, 1, 0,
                isCollect ? 2 : 1);

        menu.setCancelEssenceText("取消精华");
        menu.setContactSelectListener(new ShareMenuDialog.ContactSelectListener() {
            @Override
            public void onSelect(long toAid, int talkChannel) {
                currentPost = post;
                // Unlike the other share menus, the picker here is this fragment's own activity
                // result, so the chosen target returns to onActivityResult.
                if (toAid == 0) {
                    // 转发
                    ImMessageManager.getInstance().setShowAll(true);
                    Intent intent = new Intent(activity, SelectTransmitTargetAct.class);
                    ActivityNavigator.startForResult(activity, intent, 102);
                } else {
                    // 立即转发
                    sendVideoToTarget(toAid, 0, -1, talkChannel);
                }
            }
        });
        menu.setMenuActionListener(new ShareMenuDialog.MenuActionListener() {
            @Override
            public void onAction(int action) {
                switch (action) {
                    case 3:
                        // Action 3 here uses deletePost, which removes the row before
                        // broadcasting, rather than cancelEssence.
                        deletePost(post);
                        break;
                    case 0:
                        // The report carries the post id and the first media's file path; it reads
                        // index 0 without checking the media list.
                        GroupReportModel model = new GroupReportModel();
                        model.setFeedId(post.getId());
                        model.setReportedcurl(post.getMediaList().get(0).getFilePath());
                        PageRouter.openReportPage(activity, 0, model);
                        break;
                    case 2:
                        collectMediaPost(post);
                        break;
                }
            }
        });
        menu.show();
    }


    /**
     * Toggles the favorite state of the post's first media resource, keyed by its file path.
     * Collecting passes the post's aid and type 4. Each successful call refreshes the adapter, so
     * convertFeedPost redraws the collect icon from FavoriteManager. A post without media shows
     * the failure toast.
     */
    final void collectMediaPost(AldeRioPostInfo post) {
        ArrayList<MediaResource> infoList = new ArrayList<MediaResource>();
        if (post.getMediaList() != null && post.getMediaList().size() > 0) {
            MediaResource mediaResource = post.getMediaList().get(0);
            infoList.add(mediaResource);
        }
        if (infoList.isEmpty()) {
            ToastUtil.show("收藏失败");
            return;
        }
        // The same isCollected check that convertFeedPost uses for the icon decides whether to
        // collect or to cancel.
        if (!FavoriteManager.getInstance().isCollected(activity, infoList.get(0).getFilePath())) {
            FavoriteManager.getInstance().collect((BaseActivity) activity, post.getAid(), 4, "", infoList,
                    new FavoriteManager.FavoriteCallback() {
                        @Override
                        public void onSuccess() {
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
        } else {
            FavoriteManager.getInstance().cancelCollect((BaseActivity) activity, infoList.get(0).getFilePath(),
                    new FavoriteManager.FavoriteCallback() {
                        @Override
                        public void onSuccess() {
                            ToastUtil.show("取消收藏成功");
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure() {
                            ToastUtil.show("取消收藏失败");
                        }
                    });
        }
    }


    /**
     * Multi-type adapter over posts. Each post's getItemType picks the layout registered in the
     * constructor. Message types below 1000 use left-side layouts and the same type plus 1000 uses
     * the right-side variant, so 3 and 1003 are both voice. Types 990 to 995 are feed and set
     * posts, and 999 is the fallback layout.
     */
    class BestImAdapter extends BaseMultiItemQuickAdapter<AldeRioPostInfo, BaseViewHolder> {
        /**
         * Id of the voice IM now playing, or 0 when none is playing. playVoice and the player's
         * stop callback write it, and convert reads it to keep that row's animation running.
         */
        private long playingImId;
        final BestImListFragment fragment = BestImListFragment.this;

        public BestImAdapter(List<AldeRioPostInfo> list) {
            super(list);
            // The item type stored on each post decides the layout. Registration order does not
            // matter, because types are looked up by value.
            setMultiTypeDelegate(new MultiTypeDelegate<AldeRioPostInfo>() {
                @Override
                protected int getItemType(AldeRioPostInfo homeInfo) {
                    return homeInfo.getItemType();
                }
            });
            // Left-side chat message layouts, keyed by the same numbers as the IM file types that
            // convert switches on.
            addItemType(0, R.layout.item_group_best_im_list_text);
            addItemType(1, R.layout.item_group_best_im_list_image);
            addItemType(2, R.layout.item_group_best_im_list_gif);
            addItemType(3, R.layout.item_group_best_im_list_voice);
            // Types 4 and 5 reuse the image layout; the video-or-file branch in convert adds the
            // duration and the play button.
            addItemType(4, R.layout.item_group_best_im_list_image);
            addItemType(5, R.layout.item_group_best_im_list_image);
            addItemType(6, R.layout.item_group_best_im_list_card);
            addItemType(8, R.layout.item_group_best_im_list_location);
            addItemType(15, R.layout.item_group_best_im_list_record_set);
            addItemType(7, R.layout.item_group_best_im_list_watch_room_share);
            addItemType(23, R.layout.item_group_best_im_list_url_card);

            // Right-side variants: the left-side type plus 1000, bound by the same case labels in
            // convert.
            addItemType(1000, R.layout.item_group_best_im_list_text_right_side);
            addItemType(1001, R.layout.item_group_best_im_list_image_right_side);
            addItemType(1002, R.layout.item_group_best_im_list_gif_right_side);
            addItemType(1003, R.layout.item_group_best_im_list_voice_right_side);
            addItemType(1004, R.layout.item_group_best_im_list_image_right_side);
            addItemType(1005, R.layout.item_group_best_im_list_image_right_side);
            addItemType(1006, R.layout.item_group_best_im_list_card_right_side);
            addItemType(1008, R.layout.item_group_best_im_list_location_right_side);
            addItemType(1015, R.layout.item_group_best_im_list_record_set_right_side);
            addItemType(1007, R.layout.item_group_best_im_list_watch_room_share_right_side);
            addItemType(1023, R.layout.item_group_best_im_list_url_card_right_side);

            // Set and feed post layouts, each bound by its own convert method.
            addItemType(993, R.layout.item_group_best_im_list_best_im_set);
            addItemType(994, R.layout.item_group_best_im_list_face_chat_set);
            addItemType(995, R.layout.item_group_best_im_list_post_im);
            addItemType(990, R.layout.item_group_best_im_list_face_post_right_side);
            addItemType(991, R.layout.item_group_best_im_list_face_post);
            // Fallback layout: convert binds nothing for it, and onCreateViewHolder uses it when
            // creating a holder throws.
            addItemType(999, R.layout.item_group_best_im_list_unknown);
        }

        @Override
        protected void convert(BaseViewHolder helper, AldeRioPostInfo postInfo) {
            switch (postInfo.getItemType()) {
                case 999:
                    break;
                default: {
                    // Layouts that have a transmit count frame always have it hidden here.
                    View transformCountFrameView = helper.getView(R.id.transmit_count_frame);
                    if (transformCountFrameView != null) {
                        transformCountFrameView.setVisibility(View.GONE);
                    }

                    // Feed posts, post IMs and the two set types are handled by separate methods;
                    // the message branch below runs for all other types.
                    if (postInfo.getItemType() == 991
                            || postInfo.getItemType() == 990) {
                        convertFeedPost(helper, postInfo);
                    } else if (postInfo.getItemType() == 995) {
                        convertPostIm(helper, postInfo);
                    } else if (postInfo.getItemType() == 993) {
                        convertBestImSet(helper, postInfo);
                    } else if (postInfo.getItemType() == 994) {
                        convertFaceChatSet(helper, postInfo);
                    } else {
                        final CusPersonLogoView avatarView = helper.getView(R.id.logo);
                        TextView name = helper.getView(R.id.name);
                        View commentFrame = helper.getView(R.id.comment_frame);
                        TextView commentNum = helper.getView(R.id.comment_num);
                        final TextView praiseNum = helper.getView(R.id.num);
                        final ImageView praiseImg = helper.getView(R.id.img_praise);
                        View imgPraiseFrame = helper.getView(R.id.praise_frame);

                        // 一条消息转成只包含此消息的feed
                        IM im = resolveIm(postInfo.getChatImList().get(0));
                        // resolveIm may return a fresh copy from the database, and storing it at
                        // index 0 makes later binds, shares and collects use that copy.
                        postInfo.getChatImList().set(0, im);
                        final long aid = im.getFromAccount();
                        // Used only for the logo cover type; null leaves the cover as it was.
                        AldeRioMember vh = AldeRioController.getInstance().findMemberIn(homeInfo, aid);

                        // Without a sender object the logo comes from the account id: the current
                        // user's own logo for their messages, otherwise the logo stored on the IM.
                        if (im.getSender() == null) {
                            if (aid == BaseApplication.getInstance().getAccountId()) {
                                avatarView.setLogo(aid, null, BaseApplication.getInstance().getLogo());
                            } else {
                                avatarView.setLogo(aid, null, im.getFromAccountLogo());
                            }
                        } else {
                            avatarView.setPerson(im.getSender());
                        }
                        // The cover type depends on the room's privacy and creator.
                        if (vh != null) {
                            avatarView.setCoverType(vh.getLogoCoverType(homeInfo.getPrivacy(), homeInfo.getCreatorAid()));
                        }
                        avatarView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PageRouter.openPersonPage(activity, aid, homeInfo.getId());
                            }
                        });

                        // A room nickname wins over the sender name stored on the IM.
                        String showName = AldeRioController.getInstance().getMemberNicknameIn(homeInfo, aid);
                        name.setText(TextUtils.isEmpty(showName) ? im.getFromAccountName() : showName);

                        // Minimal post holding the sender and the IM id as its id, so the comment
                        // board opened with app type 10002 works on this message.
                        final AldeRioPostInfo post = new AldeRioPostInfo();
                        post.setAid(im.getFromAccount());
                        post.setId(im.getImId());

                        commentNum.setText("" + im.getCurCommentCount());
                        commentNum.setVisibility(im.getCurCommentCount() == 0 ? View.GONE : View.VISIBLE);
                        // The listener is set each time the board opens, so it always writes to
                        // the IM of the row last clicked.
                        commentFrame.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                commentBoard.setAppType(10002);
                                commentBoard.bindPostInfo(post, true);
                                commentBoard.setCommentNumChangeListener(new FaceChatListCommentBoardView.CommentNumChangeListener() {
                                    @Override
                                    public void onCommentNumChanged(long imId, int newCommentCount) {
                                        // A new count is written to the database and to the bound
                                        // IM, then notifyBestImListChanged posts an update with
                                        // UPDATE_KEY_USE_DB_IM true. onEventMainThread then
                                        // rebuilds sentImIds, so every first IM is reloaded from
                                        // the database on its next bind.
                                        ContentValues values = new ContentValues();
                                        values.put("comment_count", newCommentCount);
                                        ImDbHelper.updateIm(activity, imId, values);
                                        im.setCurCommentCount(newCommentCount);
                                        notifyBestImListChanged();
                                        BestImAdapter.this.notifyDataSetChanged();
                                    }
                                });
                                commentBoard.showBoard();
                            }
                        });

                        praiseNum.setText(im.getCurLikeCount() + "");
                        praiseNum.setVisibility(im.getCurLikeCount() == 0 ? View.GONE : View.VISIBLE);
                        // Like flag 0 shows the empty icon; any other flag picks its icon from
                        // FeedPraiseHelper.
                        if (im.getCurLikeFlag() == 0) {
                            praiseImg.setImageResource(R.drawable.icon_im_praise_not_yet);
                        } else {
                            praiseImg.setImageResource(FeedPraiseHelper.getPraiseIconRes(im.getCurLikeFlag()));
                        }
                        imgPraiseFrame.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Guest accounts are stopped here before the like reaches the
                                // activity.
                                if (BaseApplication.getInstance().interceptGuest(activity)) {
                                    return;
                                }
                                ((GroupImDetailsBaseActivity) activity).onImLikeClick(praiseImg, im);
                            }
                        });
                        imgPraiseFrame.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                ((GroupImDetailsBaseActivity) activity).showImPraiseMenu(praiseImg, im);
                                return true;
                            }
                        });

                        // Picks the body for the message type; left and right variants share each
                        // case.
                        switch (postInfo.getItemType()) {
                            case 0:
                            case 1000: {
                                // 文字
                                TextView message = helper.getView(cn.jzvd.R.id.text);
                                message.setText(im.getMsg());
                                break;
                            }
                            case 1:
                            case 1001: {
                                // 图片
                                IMPictureParentLayout picLayout = helper.getView(R.id.chat_pic);
                                IMPictureView imPictureView = picLayout.getImPictureView();
                                ImMessageImageHelper.showImage(activity, imPictureView, im, picLayout);
                                // hiding video time
                                TextView durationView = helper.getView(R.id.file_time);
                                durationView.setVisibility(View.GONE);
                                break;
                            }
                            case 2:
                            case 1002: {
                                // gif
                                try {
                                    MyGifMovieView movieView = helper.getView(R.id.gif_frame);
                                    try {
                                        // The size is read from clientJson.imageSize; if it is
                                        // missing or unreadable the exception is swallowed and the
                                        // view keeps its default size.
                                        JSONObject imageSize1 = im.getExtJsonNode("clientJson", "imageSize", JSONObject.class);
                                        int width = JsonUtil.getFromObject(imageSize1, "width", Integer.class);
                                        int height = JsonUtil.getFromObject(imageSize1, "height", Integer.class);
                                        movieView.setSize(width, height);
                                    } catch (Exception e) {
                                    }
                                    String imGifPath = ImageUrlUtil.getFullUrl(im.getFilePath());
                                    String imGifPathLocal = im.getTempFilePath();

                                    File file = null;
                                    if (!TextUtils.isEmpty(imGifPathLocal)) {
                                        file = new File(imGifPathLocal);
                                    }
                                    // The local temp file is used only when it is a local path and
                                    // the file exists; otherwise the small version of the remote
                                    // image is loaded.
                                    if (ImageUrlUtil.isLocalPath(imGifPathLocal)
                                            && file != null
                                            && file.exists()) {
                                        ImageLoader2.getInstance().load(mContext, movieView, imGifPathLocal);
                                    } else {
                                        ImageLoader2.getInstance().load(mContext, movieView, ImageUrlUtil.getSmallImageUrl(imGifPath));
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                break;
                            }
                            case 3:
                            case 1003: {
                                // 语音
                                ImageView playImageView = helper.getView(R.id.chat_voice_play);
                                TextView soundLenView = helper.getView(R.id.chat_voice_content);
                                // A file time of 0 leaves the length view as it was.
                                if (im.getFileTime() != 0) {
                                    long soundLen = im.getFileTime();
                                    // Values above 60 are divided by 1000 with a floor of 1, and
                                    // smaller values are used as they are. 4500 gives 4, 500 gives
                                    // max(0, 1) = 1, and 45 stays 45.
                                    soundLenView.setText(TimeFormatter.formatVoiceLength(soundLen > 60 ? Math.max(soundLen / 1000, 1) : soundLen));
                                    soundLenView.setVisibility(View.VISIBLE);
                                }
                                final AnimationDrawable drawable = (AnimationDrawable) playImageView.getDrawable();
                                // Only the row whose IM id equals playingImId keeps the animation
                                // running; start is skipped when it is already running.
                                if (playingImId == im.getImId()) {// 正在播放的语音保持动画
                                    if (!drawable.isRunning()) {
                                        drawable.start();
                                    }
                                } else {
                                    // The reset waits 200 ms, then shows frame 0 and stops, so a
                                    // row that stopped playing ends on its idle frame.
                                    playImageView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            drawable.selectDrawable(0);//show the first frame
                                            drawable.stop();
                                        }
                                    }, 200);
                                    soundLenView.setVisibility(View.VISIBLE);
                                }
                                break;
                            }
                            case 15:
                            case 1015: {
                                CusRecordSetViewForBestImList recordSetView = helper.getView(R.id.record_set);
                                recordSetView.setData(im);
                                // Type 1015 draws the record set on side 1 and type 15 on side 0.
                                if (postInfo.getItemType() == 1015) {
                                    recordSetView.setSide(1);
                                } else {
                                    recordSetView.setSide(0);
                                }
                                break;
                            }
                            case 8:
                            case 1008: {
                                // 位置
                                CusMapViewForBestImList mapView = helper.getView(R.id.map);
                                // Location messages keep a JSON object in msg with lng, lat and
                                // location keys.
                                String json = im.getMsg();
                                Double lng = JsonUtil.getFromString(json, "lng", Double.class);
                                Double lat = JsonUtil.getFromString(json, "lat", Double.class);
                                String address = JsonUtil.getFromString(json, "location", String.class);
                                mapView.showMap(lat, lng, address);
                                break;
                            }
                            case 5:
                            case 1005:
                            case 4:
                            case 1004: {
                                // 视频or文件
                                // video time
                                TextView durationView = helper.getView(R.id.file_time);
                                durationView.setVisibility(View.VISIBLE);
                                long duration = im.getFileTime();
                                // A duration of 0 or less hides the label. Otherwise milliseconds
                                // become seconds: 125000 gives 125 seconds, so minute 2 and second
                                // 5, each passed through DateUtil.twoDigits and joined with a
                                // colon.
                                if (duration <= 0) {
                                    durationView.setVisibility(View.GONE);
                                } else {
                                    duration = duration / 1000;
                                    int minute = (int) duration / 60;
                                    int second = (int) duration % 60;
                                    String time = DateUtil.twoDigits(minute) + ":" + DateUtil.twoDigits(second);
                                    durationView.setText(time);
                                }
                                IMPictureParentLayout picLayout = helper.getView(R.id.chat_pic);
                                // Without a chat_pic view convert returns here, so the play button
                                // and the click handlers below are not bound for this row.
                                if (picLayout == null) {
                                    return;
                                }
                                IMPictureView imPictureView = picLayout.getImPictureView();
                                ImageLoader2.getInstance().load(mContext, imPictureView, im.getFileImagePath());
                                // show video play
                                View play = helper.getView(R.id.video_play);
                                play.setVisibility(View.VISIBLE);
                                break;
                            }
                            case 23:
                            case 1023: {
                                // URL 卡片
                                CusUrlCardView urlCardView = helper.getView(R.id.url_card_view);
                                urlCardView.setData(im);
                                // Only the right-side type sets the bubble side; the left-side
                                // type keeps the view's default.
                                if (postInfo.getItemType() == 1023) {
                                    urlCardView.setBubbleSide(1);
                                }
                                break;
                            }
                            case 6:
                            case 1006: {
                                // 名片
                                String extJson = im.getExtJson();
                                JSONObject friendProfileSimple = JsonUtil.getFromString(extJson, "friendProfileSimple", JSONObject.class);
                                String shareName = JsonUtil.getFromObject(friendProfileSimple, "name", String.class);
                                String shareLogo = JsonUtil.getFromObject(friendProfileSimple, "logo", String.class);
                                String sianlId = JsonUtil.getFromString(extJson, "socialId", String.class);
                                ImageView cardLogo = helper.getView(R.id.card_logo);
                                ImageLoader2.getInstance().load(activity, cardLogo, ImageUrlUtil.getSmallImageUrl(shareLogo));
                                TextView cardName = helper.getView(R.id.card_name);
                                cardName.setText(shareName);
                                TextView cardSocialId = helper.getView(R.id.card_social_id);
                                cardSocialId.setText(sianlId);
                                break;
                            }
                            case 1007:
                            case 7: {
                                CusWatchRoomShareCardView watchRoomShareCardView = helper.getView(R.id.watch_room_share);
                                // msg is parsed as the room id; text that is not a number leaves
                                // it at 0.
                                long roomId = 0;
                                try {
                                    roomId = Long.parseLong(im.getMsg());
                                } catch (Exception e) {

                                }
                                long hostAid = 0;

                                // The host is the IM's group id when it is above 0; otherwise it
                                // is the other party of the chat. If the IM was sent to the
                                // current user, the sender is the host, and if not, the receiver
                                // is.
                                hostAid = im.getImGroupId();
                                if (hostAid <= 0) {
                                    hostAid = im.getToAccount() == BaseApplication.getInstance().getAccountId() ?
                                            im.getFromAccount() : im.getToAccount();
                                }
                                watchRoomShareCardView.bindHomeInfo(roomId, hostAid);
                            }
                        }

                        // 点击事件
                        View clickFrame = helper.getView(R.id.click_frame);
                        // Long press goes to ImMessageLongClickListener with this adapter, the
                        // post and the resolved IM.
                        clickFrame.setOnLongClickListener(new ImMessageLongClickListener(this, postInfo, im));
                        clickFrame.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clicks switch on the same item types as the binding above; text
                                // messages do nothing on click.
                                switch (postInfo.getItemType()) {
                                    case 0:// 文字
                                    case 1000:
                                        break;
                                    case 1:// 图片
                                    case 1001: {
                                        IMPictureParentLayout picLayout = helper.getView(R.id.chat_pic);
                                        IMPictureView imPictureView = picLayout.getImPictureView();
                                        ImagePreviewHelper.show(activity, im, imPictureView, listTopOnScreen,
                                                RecyclerViewUtil.getStatusBarHeight(activity));
                                        break;
                                    }
                                    case 2:// gif图片
                                    case 1002: {
                                        MyGifMovieView gifpicFrame = helper.getView(R.id.gif_frame);
                                        ImagePreviewHelper.show(activity, im, gifpicFrame, listTopOnScreen,
                                                RecyclerViewUtil.getStatusBarHeight(activity));
                                        break;
                                    }
                                    case 3:
                                    case 1003: {
                                        String voicePath = im.getTempFilePath();
                                        // The adapter position minus the header count gives the
                                        // row's index in posts.
                                        playVoice(im, helper.getAdapterPosition() - getHeaderLayoutCount(), voicePath, VoiceRecorder.PLAY_TYPE_DEFAULT);
                                        break;
                                    }
                                    case 4:
                                    case 5:
                                    case 1004:
                                    case 1005: {
                                        ActivityNavigator.playVideo(activity,
                                                ImageUrlUtil.addDomain(im.getFilePath(), ServerUrls.domainUrl),
                                                ImageUrlUtil.getFullUrl(im.getFileImagePath()), "");
                                        break;
                                    }
                                    case 15:
                                    case 1015: {
                                        // A record set opens only when extJson is present and
                                        // parses. The parsed object goes to ChatSummaryHelper
                                        // before RecordSetListAct starts with from set to 11.
                                        String extJson = im.getExtJson();
                                        if (TextUtils.isEmpty(extJson)) {
                                            return;
                                        }
                                        JSONObject jsonObject = null;
                                        try {
                                            jsonObject = new JSONObject(extJson);
                                            ChatSummaryHelper.setRecordSet(jsonObject);
                                            Intent intent = new Intent(activity, RecordSetListAct.class);
                                            intent.putExtra("from", 11);
                                            ActivityNavigator.start(activity, intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    }
                                    case 6:
                                    case 1006: {
                                        String extJson = im.getExtJson();
                                        JSONObject friendProfileSimple = JsonUtil.getFromString(extJson, "friendProfileSimple", JSONObject.class);
                                        // The card's aid comes from friendProfileSimple; the
                                        // profile opens in the context of this room with source
                                        // "4".
                                        Long aid = JsonUtil.getFromObject(friendProfileSimple, "aid", Long.class);
                                        ActivityNavigator.openProfile(activity, aid, homeInfo.getId(), "4");
                                        break;
                                    }
                                    case 8:// 位置
                                    case 1008: {
                                        String json = im.getMsg();
                                        try {
                                            // optDouble returns NaN for a missing coordinate, and
                                            // a msg that is not JSON is caught and opens nothing.
                                            JSONObject jsonObjectLoc = new JSONObject(json);
                                            double lat = jsonObjectLoc.optDouble("lat");
                                            double lng = jsonObjectLoc.optDouble("lng");
                                            String location = jsonObjectLoc.optString("location");
                                            PageRouter.openMapPage(activity, location, lat, lng);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    }
                                    case 23:
                                    case 1023: {
                                        ((GroupImDetailsBaseActivity) activity).openLink(im);
                                        break;
                                    }
                                    // Watch-room share cards are passed to the activity's
                                    // onPublish.
                                    case 1007:
                                    case 7: {
                                        ((GroupImDetailsBaseActivity) activity).onPublish(im);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }

        /**
         * Binds item type 995, a feed post drawn in message style. Counts and like state come from
         * the post rather than an IM. The body is either a URL card or the first media resource,
         * shown through an IM built from that media so the IM image helpers and previews can be
         * reused.
         */
        private void convertPostIm(BaseViewHolder helper, final AldeRioPostInfo feedInfo) {
            CusPersonLogoView personLogoView = helper.getView(R.id.logo);
            TextView name = helper.getView(R.id.name);
            View commentFrame = helper.getView(R.id.comment_frame);
            TextView commentCount = helper.getView(R.id.comment_num);
            TextView praiseCount = helper.getView(R.id.num);
            final ImageView imgPrise = helper.getView(R.id.img_praise);
            View praiseFrame = helper.getView(R.id.praise_frame);

            // The account id is read from the sender before the null check below.
            final long aid = feedInfo.getSender().getAccountId();
            AldeRioMember vh = AldeRioController.getInstance().findMemberIn(homeInfo, aid);
            if (feedInfo.getSender() == null) {
                if (aid == BaseApplication.getInstance().getAccountId()) {
                    personLogoView.setLogo(aid, null, BaseApplication.getInstance().getLogo());
                } else {
                    personLogoView.setLogo(aid, null, feedInfo.getSender().getLogo());
                }
            } else {
                personLogoView.setPerson(feedInfo.getSender());
            }
            if (vh != null) {
                personLogoView.setCoverType(vh.getLogoCoverType(homeInfo.getPrivacy(), homeInfo.getCreatorAid()));
            }
            personLogoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageRouter.openPersonPage(activity, aid, homeInfo.getId());
                }
            });
            String showName = AldeRioController.getInstance().getMemberNicknameIn(homeInfo, aid);
            name.setText(TextUtils.isEmpty(showName) ? feedInfo.getSender().getName() : showName);

            // Zero comments hide the count; the same rule applies to likes below.
            commentCount.setText("" + feedInfo.getCommentsNum());
            commentCount.setVisibility(feedInfo.getCommentsNum() == 0 ? View.GONE : View.VISIBLE);
            commentFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commentBoard.setAppType(10003);
                    commentBoard.bindPostInfo(feedInfo, true);
                    commentBoard.setCommentNumChangeListener(new FaceChatListCommentBoardView.CommentNumChangeListener() {
                        @Override
                        public void onCommentNumChanged(long postId, int newCommentCount) {
                            // The new count is only broadcast. onEventMainThread applies it to the
                            // matching post when the home id equals this fragment's, and the
                            // adapter is refreshed here as well.
                            Intent intent = new Intent("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG");
                            intent.putExtra("KEY_HOME_ID", feedInfo.getHomeId());
                            intent.putExtra("KEY_POST_ID", postId);
                            intent.putExtra("KEY_POST_COMMENT_NUM", newCommentCount);
                            eventBus.post(intent);
                            BestImAdapter.this.notifyDataSetChanged();
                        }
                    });
                    commentBoard.showBoard();
                }
            });
            praiseCount.setText("" + feedInfo.getLikeCount());
            praiseCount.setVisibility(feedInfo.getLikeCount() == 0 ? View.GONE : View.VISIBLE);
            // Like type 0 shows the empty icon; any other type picks its icon from
            // FeedPraiseHelper.
            if (feedInfo.getLikeType() == 0) {
                imgPrise.setImageResource(R.drawable.icon_im_praise_not_yet);
            } else {
                imgPrise.setImageResource(FeedPraiseHelper.getPraiseIconRes(feedInfo.getLikeType()));
            }

            praiseFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (BaseApplication.getInstance().interceptGuest(activity)) {
                        return;
                    }
                    ((GroupImDetailsBaseActivity) activity).onPostLikeClick(imgPrise, feedInfo);
                }
            });
            praiseFrame.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ((GroupImDetailsBaseActivity) activity).showPostPraiseMenu(imgPrise, feedInfo);
                    return true;
                }
            });

            TextView durationView = helper.getView(R.id.file_time);
            IMPictureParentLayout picLayout = helper.getView(R.id.chat_pic);
            CusUrlCardView urlCardView = helper.getView(R.id.url_card_view);
            // The URL card starts hidden and is shown only for URL card posts, so a reused row
            // does not keep a card from an earlier post.
            urlCardView.setVisibility(View.GONE);
            MediaResource media;
            // A post with no media gives null here; only the URL card branch can bind without
            // media.
            if (feedInfo.getMediaList().isEmpty()) {
                media = null;
            } else {
                media = feedInfo.getMediaList().get(0);
            }
            final IM im = new IM();
            if (feedInfo.isUrlCardType()) {
                durationView.setVisibility(View.GONE);
                picLayout.setVisibility(View.GONE);
                urlCardView.setVisibility(View.VISIBLE);
                urlCardView.setData(feedInfo.getExtJsonStr());
            } else {
                picLayout.setVisibility(View.VISIBLE);
                String imageSize = media.getImageSize();
                im.setTempFilePath(media.getFileLocalPath());
                im.setFilePath(media.getFilePath());
                // The file path also serves as the image path for this IM.
                im.setFileImagePath(media.getFilePath());
                if (!TextUtils.isEmpty(imageSize)) {
                    try {
                        JSONObject imageSizeJson = new JSONObject();
                        imageSizeJson.put("width", imageSize.split(",")[0]);
                        imageSizeJson.put("height", imageSize.split(",")[1]);
                        im.addExtJsonNode("imageSize", imageSizeJson);
                    } catch (Exception e) {
                    }
                }
                // Feed type 2 is drawn as an image and type 4 as a video; other types get only the
                // IM fields set above.
                if (feedInfo.getType() == 2) {
                    // 图片
                    IMPictureView imPictureView = picLayout.getImPictureView();
                    ImMessageImageHelper.showImage(activity, imPictureView, im, picLayout);
                    durationView.setVisibility(View.GONE);
                } else if (feedInfo.getType() == 4) {
                    // 视频
                    TextView videoTimeView = helper.getView(R.id.file_time);
                    videoTimeView.setVisibility(View.VISIBLE);
                    long duration = media.getFileTime();
                    if (duration <= 0) {
                        videoTimeView.setVisibility(View.GONE);
                    } else {
                        // Here the media file time is taken as seconds: 75 gives minute 1 and
                        // second 15.
                        int seconds = (int) duration;
                        int minute = seconds / 60;
                        int second = seconds % 60;
                        videoTimeView.setText(DateUtil.twoDigits(minute) + ":" + DateUtil.twoDigits(second));
                    }
                    ImMessageImageHelper.showImage(mContext, picLayout.getImPictureView(), im, picLayout);
                    helper.getView(R.id.video_play).setVisibility(View.VISIBLE);
                }
            }

            // 点击事件
            View clickFrame = helper.getView(R.id.click_frame);
            clickFrame.setOnLongClickListener(new PostLongClickListener(this, feedInfo));
            clickFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks switch on the feed type rather than the item type; types other than
                    // 2, 4 and 7 do nothing.
                    switch (feedInfo.getType()) {
                        case 2: {
                            IMPictureView imPictureView = ((IMPictureParentLayout) helper.getView(R.id.chat_pic))
                                    .getImPictureView();
                            ImagePreviewHelper.show(activity, im, imPictureView, listTopOnScreen,
                                    RecyclerViewUtil.getStatusBarHeight(activity));
                            break;
                        }
                        case 4:
                            ActivityNavigator.playVideo(activity,
                                    ImageUrlUtil.addDomain(im.getFilePath(), ServerUrls.domainUrl),
                                    ImageUrlUtil.getFullUrl(im.getFileImagePath()), "");
                            break;
                        // Type 7 attaches the post's extJson to the IM and opens it as a message.
                        case 7:
                            im.setExtJson(feedInfo.getExtJsonStr());
                            PageRouter.openImMessage(activity, im);
                            break;
                    }
                }
            });
        }

        /**
         * Binds feed posts of item types 990 and 991: video cover, collect state, sender,
         * formatted counts, and the like, collect and menu buttons. The collect icon is read from
         * FavoriteManager by the first media's file path on every bind, so it follows changes made
         * by collectMediaPost after the adapter refreshes.
         */
        private void convertFeedPost(BaseViewHolder helper, final AldeRioPostInfo feedInfo) {
            CusPersonLogoView personLogoView = helper.getView(R.id.logo);
            TextView name = helper.getView(R.id.name);
            View commentFrame = helper.getView(R.id.comment_frame);
            TextView commentCount = helper.getView(R.id.comment_count);
            TextView praiseCount = helper.getView(R.id.praise_count);
            View praiseFrame = helper.getView(R.id.like_frame);
            final ImageView imgPrise = helper.getView(R.id.likeImg);
            View collectFrame = helper.getView(R.id.collect_frame);
            final ImageView collectImg = helper.getView(R.id.collectImg);
            View shareFrame = helper.getView(R.id.multi_menu_frame);
            ImageView shareImg = helper.getView(R.id.share_img);

            ImageView bottomCoverImageView = helper.getView(R.id.video_cover);
            // Sets the cover's visibility, image, duration and click handlers from the first
            // media.
            bindVideoCover(activity, feedInfo, bottomCoverImageView, helper);

            boolean isCollect = false;
            if (feedInfo.getMediaList() != null && feedInfo.getMediaList().size() > 0) {
                MediaResource mediaResource = feedInfo.getMediaList().get(0);
                isCollect = FavoriteManager.getInstance().isCollected(activity, mediaResource.getFilePath());
            }
            if (isCollect) {
                collectImg.setImageResource(R.drawable.ic_collect_pressed);
            } else {
                collectImg.setImageResource(R.drawable.ic_collect_normal);
            }
            // The name comes from the sender object through a room-aware getter rather than the
            // room nickname lookup used by the other item types.
            final long aid = feedInfo.getSender().getAccountId();
            AldeRioMember vh = AldeRioController.getInstance().findMemberIn(homeInfo, aid);
            personLogoView.setPerson(feedInfo.getSender());
            if (vh != null) {
                personLogoView.setCoverType(vh.getLogoCoverType(homeInfo.getPrivacy(), homeInfo.getCreatorAid()));
            }
            personLogoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageRouter.openPersonPage(activity, aid, homeInfo.getId());
                }
            });
            name.setText(feedInfo.getSender().getNameConcernBackupConcernQuanNick(homeInfo.getId()));

            commentCount.setText(StringUtil.formatCount(feedInfo.getCommentsNum()));
            commentFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commentBoard.setAppType(10003);
                    commentBoard.bindPostInfo(feedInfo, true);

                    commentBoard.setCommentNumChangeListener(new FaceChatListCommentBoardView.CommentNumChangeListener() {
                        @Override
                        public void onCommentNumChanged(long postId, int newCommentCount) {
                            // This listener only broadcasts. The row is refreshed when
                            // onEventMainThread handles the event for this room.
                            Intent intent = new Intent("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG");
                            intent.putExtra("KEY_HOME_ID", feedInfo.getHomeId());
                            intent.putExtra("KEY_POST_ID", postId);
                            intent.putExtra("KEY_POST_COMMENT_NUM", newCommentCount);
                            eventBus.post(intent);
                        }
                    });
                    commentBoard.showBoard();
                }
            });
            praiseCount.setText(StringUtil.formatCount(feedInfo.getLikeCount()));
            // The like state here comes from isLikeFlag, with the icon chosen by like type.
            if (!feedInfo.isLikeFlag()) {
                imgPrise.setImageResource(R.drawable.face_chat_white_42_not_praise);
            } else {
                imgPrise.setImageResource(FeedPraiseHelper.getPraiseIconRes(feedInfo.getLikeType()));
            }

            praiseFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((GroupImDetailsBaseActivity) activity).onPostLikeClick(imgPrise, feedInfo);
                }
            });
            praiseFrame.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ((GroupImDetailsBaseActivity) activity).showPostPraiseMenu(imgPrise, feedInfo);
                    return true;
                }
            });

            // Collect toggles favorites directly, and the menu button opens showPostActions.
            collectFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    collectMediaPost(feedInfo);
                }
            });
            shareFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPostActions(aid, feedInfo);
                }
            });
        }

        /**
         * Binds item type 993. A long press opens a menu at the raw touch point that
         * RecordTouchEventRelativeLayout reports, with share and collect items, plus
         * cancel-essence for managers. The post is attached to the menu and read back in the item
         * listener.
         */
        private void convertBestImSet(BaseViewHolder helper, AldeRioPostInfo post) {
            CusBestImSetView bestImSetView = helper.getView(R.id.cus_best_im_set);
            bestImSetView.bind(post, homeInfo);
            bestImSetView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ActionMenu.PopupMenuBuilder builder = ActionMenu.create(v);
                    builder.addItem(new ActionMenu.PopupMenuItem(0, "转发"));
                    builder.addItem(new ActionMenu.PopupMenuItem(1, "收藏"));
                    // Only managers and above get the cancel-essence item.
                    if (homeInfo.isAboveManager()) {
                        builder.addItem(new ActionMenu.PopupMenuItem(2, "取消精华"));
                    }
                    builder.setPosition(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY()).setAttachObject(post)
                            .setItemListener(new ActionMenu.PopupMenuItemListener() {
                                @Override
                                public void onItemClick(int index, ActionMenu.PopupMenuItem menuItem, Object attachObj) {
                                    AldeRioPostInfo curMessage = (AldeRioPostInfo) attachObj;
                                    // Menu item ids 0, 1 and 2 lead to sharePost, collectPostAsIm
                                    // and cancelEssence.
                                    switch (menuItem.getId()) {
                                        case 0:
                                            sharePost(curMessage.getSender().getAccountId(), curMessage);
                                            break;
                                        case 1:
                                            collectPostAsIm(curMessage);
                                            break;
                                        case 2:
                                            cancelEssence(curMessage);
                                            break;
                                    }
                                }
                            }).show();
                    return true;
                }
            });
            CusPersonLogoView personLogoView = helper.getView(R.id.logo);
            TextView name = helper.getView(R.id.name);
            View commentFrame = helper.getView(R.id.comment_frame);
            TextView commentCount = helper.getView(R.id.comment_num);
            TextView praiseCount = helper.getView(R.id.num);
            final ImageView imgPrise = helper.getView(R.id.img_praise);
            View praiseFrame = helper.getView(R.id.praise_frame);

            final long aid = post.getSender().getAccountId();
            AldeRioMember vh = AldeRioController.getInstance().findMemberIn(homeInfo, aid);
            personLogoView.setPerson(post.getSender());
            if (vh != null) {
                personLogoView.setCoverType(vh.getLogoCoverType(homeInfo.getPrivacy(), homeInfo.getCreatorAid()));
            }
            personLogoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageRouter.openPersonPage(activity, aid, homeInfo.getId());
                }
            });
            // A room nickname wins; otherwise the sender's room-aware name is used.
            String showName = AldeRioController.getInstance().getMemberNicknameIn(homeInfo, aid);
            name.setText(TextUtils.isEmpty(showName) ? post.getSender().getNameConcernBackupConcernQuanNick(homeInfo.getId()) : showName);

            commentCount.setText(post.getCommentsNum() + "");
            commentCount.setVisibility(post.getCommentsNum() == 0 ? View.GONE : View.VISIBLE);
            commentFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commentBoard.setAppType(10003);
                    commentBoard.bindPostInfo(post, true);

                    commentBoard.setCommentNumChangeListener(new FaceChatListCommentBoardView.CommentNumChangeListener() {
                        @Override
                        public void onCommentNumChanged(long postId, int newCommentCount) {
                            Intent intent = new Intent("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG");
                            intent.putExtra("KEY_HOME_ID", post.getHomeId());
                            intent.putExtra("KEY_POST_ID", postId);
                            intent.putExtra("KEY_POST_COMMENT_NUM", newCommentCount);
                            eventBus.post(intent);
                        }
                    });
                    commentBoard.showBoard();
                }
            });
            praiseCount.setText(post.getLikeCount() + "");
            praiseCount.setVisibility(post.getLikeCount() == 0 ? View.GONE : View.VISIBLE);
            if (!post.isLikeFlag()) {
                imgPrise.setImageResource(R.drawable.icon_im_praise_not_yet);
            } else {
                imgPrise.setImageResource(FeedPraiseHelper.getPraiseIconRes(post.getLikeType()));
            }

            praiseFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((GroupImDetailsBaseActivity) activity).onPostLikeClick(imgPrise, post);
                }
            });
            praiseFrame.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ((GroupImDetailsBaseActivity) activity).showPostPraiseMenu(imgPrise, post);
                    return true;
                }
            });
        }

        /**
         * Binds item type 994 like convertBestImSet, but collect and cancel are posted as
         * event-bus Intents that onEventMainThread resolves by post id, and a plain click opens
         * BestImDetailsForFaceChatAct.
         */
        private void convertFaceChatSet(BaseViewHolder helper, AldeRioPostInfo post) {
            CusBestImSetForFaceChatView bestImSetView = helper.getView(R.id.cus_best_im_set);
            bestImSetView.setData(post, homeInfo);
            bestImSetView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ActionMenu.PopupMenuBuilder builder = ActionMenu.create(v);
                    builder.addItem(new ActionMenu.PopupMenuItem(0, "转发"));
                    builder.addItem(new ActionMenu.PopupMenuItem(1, "收藏"));
                    if (homeInfo.isAboveManager()) {
                        builder.addItem(new ActionMenu.PopupMenuItem(2, "取消精华"));
                    }
                    builder.setPosition(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY()).setAttachObject(post)
                            .setItemListener(new ActionMenu.PopupMenuItemListener() {
                                @Override
                                public void onItemClick(int index, ActionMenu.PopupMenuItem menuItem, Object attachObj) {
                                    AldeRioPostInfo curMessage = (AldeRioPostInfo) attachObj;
                                    // Share goes to shareBestIm; collect and cancel reach
                                    // collectPostAsIm and cancelEssence through onEventMainThread.
                                    switch (menuItem.getId()) {
                                        case 0:
                                            shareBestIm(curMessage.getSender().getAccountId(), curMessage);
                                            break;
                                        case 1:
                                            Intent collectIntent = new Intent("GroupBestImListFragment_COLLECT_TARGET_BEST_IM_SET_POST_ID");
                                            collectIntent.putExtra("postId", post.getId());
                                            eventBus.post(collectIntent);
                                            break;
                                        case 2:
                                            Intent intent = new Intent("GroupBestImListFragment_CANCEL_TARGET_BEST_IM_SET_POST_ID");
                                            intent.putExtra("postId", post.getId());
                                            eventBus.post(intent);
                                            break;
                                    }
                                }
                            }).show();
                    return true;
                }
            });
            bestImSetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The post is handed over through a static setter before the activity starts;
                    // the Intent carries only the home id, the privacy and the waitForNetData
                    // flag.
                    BestImDetailsForFaceChatAct.setCurrentPost(post);
                    Intent intent = new Intent(activity, BestImDetailsForFaceChatAct.class);
                    intent.putExtra("homeId", post.getHomeId());
                    intent.putExtra("homePrivacy", post.getHomePrivacy());
                    intent.putExtra("waitForNetData", false);
                    ActivityNavigator.start(activity, intent);
                }
            });
            CusPersonLogoView personLogoView = helper.getView(R.id.logo);
            TextView name = helper.getView(R.id.name);
            View commentFrame = helper.getView(R.id.comment_frame);
            TextView commentCount = helper.getView(R.id.comment_num);
            TextView praiseCount = helper.getView(R.id.num);
            final ImageView imgPrise = helper.getView(R.id.img_praise);
            View praiseFrame = helper.getView(R.id.praise_frame);

            final long aid = post.getSender().getAccountId();
            AldeRioMember vh = AldeRioController.getInstance().findMemberIn(homeInfo, aid);
            personLogoView.setPerson(post.getSender());
            if (vh != null) {
                personLogoView.setCoverType(vh.getLogoCoverType(homeInfo.getPrivacy(), homeInfo.getCreatorAid()));
            }
            personLogoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageRouter.openPersonPage(activity, aid, homeInfo.getId());
                }
            });
            String showName = AldeRioController.getInstance().getMemberNicknameIn(homeInfo, aid);
            name.setText(TextUtils.isEmpty(showName) ? post.getSender().getNameConcernBackupConcernQuanNick(homeInfo.getId()) : showName);

            commentCount.setText(post.getCommentsNum() + "");
            commentCount.setVisibility(post.getCommentsNum() == 0 ? View.GONE : View.VISIBLE);
            commentFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commentBoard.setAppType(10003);
                    commentBoard.bindPostInfo(post, true);

                    commentBoard.setCommentNumChangeListener(new FaceChatListCommentBoardView.CommentNumChangeListener() {
                        @Override
                        public void onCommentNumChanged(long postId, int newCommentCount) {
                            Intent intent = new Intent("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG");
                            intent.putExtra("KEY_HOME_ID", post.getHomeId());
                            intent.putExtra("KEY_POST_ID", postId);
                            intent.putExtra("KEY_POST_COMMENT_NUM", newCommentCount);
                            eventBus.post(intent);
                        }
                    });
                    commentBoard.showBoard();
                }
            });
            praiseCount.setText(post.getLikeCount() + "");
            praiseCount.setVisibility(post.getLikeCount() == 0 ? View.GONE : View.VISIBLE);
            if (!post.isLikeFlag()) {
                imgPrise.setImageResource(R.drawable.icon_im_praise_not_yet);
            } else {
                imgPrise.setImageResource(FeedPraiseHelper.getPraiseIconRes(post.getLikeType()));
            }

            praiseFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((GroupImDetailsBaseActivity) activity).onPostLikeClick(imgPrise, post);
                }
            });
            praiseFrame.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ((GroupImDetailsBaseActivity) activity).showPostPraiseMenu(imgPrise, post);
                    return true;
                }
            });
        }

        /**
         * Opens a feed's video. A viewer who must pay goes to the paid video page; anyone else
         * goes to the video detail page, which uses the second media's path when the list has more
         * than one entry. Price 5, seeMp4 1, not bought and another sender takes the paid branch;
         * the sender's own post never does.
         */
        final void openMedia(AldeRioPostInfo post, MediaResource media, boolean autoPlay) {
            Analytics.getInstance().onEvent("clk_concern_item_video");
            // All four conditions must hold for the paid page.
            boolean isBuy = (post.getPrice() > 0 && post.getSeeMp4() > 0 && !post.isBuyFlag()
                    && post.getSender().getAccountId() != BaseApplication.getInstance().getAccountId());
            if (isBuy) {//收费查看视频
                String bigUrl = ImageUrlUtil.addDomain(media.getFilePath(), ServerUrls.domainUrl);
                String original = ImageUrlUtil.addDomain(bigUrl, ServerUrls.domainUrl);
                String ico = ImageUrlUtil.addDomain(media.getFileImagePath(), ServerUrls.domainUrl);
                PageRouter.openPaidVideo(mContext, original, ico, post.getTitle());
            } else {
                // With two or more media entries the second entry's path is played and the given
                // media supplies only the cover.
                String bigUrl = post.getMediaList().size() > 1 ? ImageUrlUtil.addDomain(post.getMediaList().get(1).getFilePath(),
                        ServerUrls.domainUrl) : ImageUrlUtil.addDomain(media.getFilePath(), ServerUrls.domainUrl);
                String original = ImageUrlUtil.getFullUrl(bigUrl);
                String ico = ImageUrlUtil.getFullUrl(media.getFileImagePath());
                PageRouter.openVideoDetail(activity, original, ico, post.getHomeId(), post, autoPlay);
            }
        }

        /**
         * Shows the cover only when the first media has file type 4 or 5; clicking it opens the
         * video through openMedia without autoplay. Any other file type hides a visible cover, an
         * empty media list hides it, and a null context or post leaves the view unchanged.
         */
        public void bindVideoCover(Context context, final AldeRioPostInfo feedInfo, ImageView imageView, BaseViewHolder helper) {
            if (context == null || feedInfo == null) return;

            if (feedInfo.getMediaList() != null && feedInfo.getMediaList().size() > 0) {
                MediaResource media = feedInfo.getMediaList().get(0);
                // The duration label and a long-press listener are set only for these two file
                // types.
                if (media.getFileType() == 5 || media.getFileType() == 4) {
                    imageView.setVisibility(View.VISIBLE);
                    TextView durationView = helper.getView(R.id.video_time_view);
                    durationView.setText(TimeFormatter.formatDuration((int) media.getFileTime()));
                    ImageLoader2.getInstance().load(context, imageView, ImageUrlUtil.addDomain(media.getFileImagePath(), ServerUrls.domainUrl));
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openMedia(feedInfo, media, false);
                        }
                    });
                    imageView.setOnLongClickListener(new MediaPostLongClickListener(this, feedInfo, media));
                } else {
                    // The visibility check skips redundant setVisibility calls.
                    if (imageView.getVisibility() == View.VISIBLE) {
                        imageView.setVisibility(View.GONE);
                    }
                }
            } else {
                imageView.setVisibility(View.GONE);
            }
        }

        /**
         * If the library throws while creating a holder, the holder is built with the 999 fallback
         * layout, which convert leaves empty.
         */
        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            try {
                return super.onCreateViewHolder(parent, viewType);
            } catch (Exception e) {
                e.printStackTrace();
                return super.onCreateViewHolder(parent, 999);
            }
        }
    }

    /**
     * Plays or toggles a voice message once write-storage permission is granted; without it, it
     * only requests permission and returns. If the file exists, tapping the playing IM stops it,
     * tapping another IM stops the current one and plays the new one, and with nothing playing it
     * starts. If the file is missing, downloadVoice fetches it and this method runs again with the
     * local path.
     */
    protected void playVoice(final IM im, final int position, final String voicePath, final int type) {
        IPermissionEnum.PERMISSION permission = IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE;
        // The tap that triggers a permission request plays nothing; the user has to tap again
        // after granting.
        if (!hasPermission(permission)) {
            requestPermissionsDefault(permission);
            return;
        }
        downloadVoice(im, position, voicePath, new Runnable() {

            @Override
            public void run() {
                // playingImId 0 means nothing is playing; a positive id is the IM that is playing
                // now.
                if (adapter.playingImId > 0) {
                    if (adapter.playingImId == im.getImId()) {
                        // 暂停播放
                        voicePlayer.stop();
                        adapter.playingImId = 0;
                    } else {
                        // 停止当前播放，播放新的文件
                        voicePlayer.stop();
                        adapter.playingImId = im.getImId();
                        voicePlayer.play(voicePath, type);
                    }
                } else {
                    adapter.playingImId = im.getImId();
                    voicePlayer.play(voicePath, type);
                }
                // Refreshes every row so only the IM in playingImId animates.
                adapter.notifyDataSetChanged();
            }

        }, new Runnable() {

            @Override
            public void run() {
                // After the download the local path is computed again from the IM, so the
                // recursive call finds the file and takes the playback branch.
                String localPath = ImDbHelper.getLocalFilePath(im, false);
                playVoice(im, position, localPath, type);
            }
        });
    }

    protected void downloadVoice(final IM im, int position, String voicePath, final Runnable toDoForExist, final Runnable toDoForDownload) {
        // A null or empty path counts as missing and goes to the download branch.
        if (StringUtil.isNotEmpty(voicePath) && new File(voicePath).exists()) {
            if (toDoForExist != null) {
                toDoForExist.run();
            }
        } else {
            // Without a remote path nothing can be downloaded, so only the failure toast is shown.
            if (TextUtils.isEmpty(im.getFilePath())) {
                ToastUtil.show("获取语音文件失败");
                return;
            }

            // 异步下载语音文件
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The remote path is made absolute for the download, while the database
                        // keeps the path as stored on the IM.
                        String voiceUrl = im.getFilePath();
                        String sourcePath = ImDbHelper.getLocalFilePath(im, false);

                        String loadUrl = ImageUrlUtil.getFullUrl(voiceUrl);
                        int code = FileUtil.download(loadUrl, sourcePath);

                        // Codes of 0 or less show the failure toast; exceptions are swallowed, so
                        // the follow-up does not run either way.
                        if (code > 0) {
                            // The paths go into the IM's row and the id goes into sentImIds, so
                            // the next bind reads the updated row through resolveIm.
                            ContentValues cv = new ContentValues();
                            cv.put("filepath", voiceUrl);
                            cv.put("filelocalpath", sourcePath);
                            ImDbHelper.updateIm(activity, im.getImId(), cv);
                            // Same lock as resolveIm, which reads this list on the UI thread.
                            synchronized (sentImIds) {
                                sentImIds.add(im.getImId());
                            }
                            // The follow-up runs on the UI thread and is skipped once the activity
                            // is finishing.
                            if (!activity.isFinishing()) {
                                if (toDoForDownload != null) {
                                    activity.runOnUiThread(toDoForDownload);
                                }
                            }
                        } else {
                            ToastUtil.show("获取语音文件失败");
                        }
                    } catch (Exception e) {

                    }
                }
            }).start();
        }
    }

    /**
     * Only RESULT_OK results are handled. Request 100 carries a recorded video into
     * MultiVideoEditPublishAct for this room; request 102 carries the target picked in
     * SelectTransmitTargetAct to sendVideoToTarget.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // An empty video path ends handling for request 100.
        if (requestCode == 100) {
            String videoPath = data.getStringExtra(CameraActivity.KEY_VIDEO);
            long videoFileTime = data.getLongExtra(CameraActivity.KEY_VIDEO_FILE_TIME, 0);
            if (TextUtils.isEmpty(videoPath)) {
                return;
            }
            Intent videoEditIntent = new Intent(activity, MultiVideoEditPublishAct.class);
            videoEditIntent.putExtra("KEY_HOME_ID", homeId);
            videoEditIntent.putExtra("KEY_VIDEOS_PATH", videoPath);
            videoEditIntent.putExtra("KEY_VIDEOS_FILE_TIME", videoFileTime);
            startActivity(videoEditIntent);
        }
        // Request 102 is started by showPostActions after it has set currentPost.
        if (requestCode == 102) {
            // Missing extras give -1 for the account, room and privacy, and 0 for the talk
            // channel.
            long toAid = data.getLongExtra("toAccountId", -1);
            long roomId = data.getLongExtra("roomId", -1);
            int privacy = data.getIntExtra("privacy", -1);
            int talkChannel = data.getIntExtra("talkChannel", 0);
            sendVideoToTarget(toAid, roomId, privacy, talkChannel);
        }
    }

    /**
     * Sends the first media of currentPost as an IM of file type 5 through MessageSender with
     * upload turned off, reusing the media's stored paths. It does nothing when there is no
     * current post or no media.
     */
    private void sendVideoToTarget(final long toAid, final long roomId, int privacy, int talkChannel) {
        // currentPost must have been set by a share menu before this runs.
        if (currentPost == null || currentPost.getMediaList().isEmpty()) {
            return;
        }
        IM im = new IM();
        im.setDate(System.currentTimeMillis());
        im.setStatus(0);
        im.setAccountId(BaseApplication.getInstance().getAccountId());
        im.setFromAccount(BaseApplication.getInstance().getAccountId());
        im.setToAccount(toAid);
        im.setImGroupId(roomId);
        im.setTopicId(0);
        im.setType(0);
        // The media file time is multiplied by 1000, so 30 becomes 30000.
        im.setFileTime(currentPost.getMediaList().get(0).getFileTime() * 1000);
        im.setFileType(5);
        im.setFilePath(currentPost.getMediaList().get(0).getFilePath());
        im.setFileImagePath(currentPost.getMediaList().get(0).getFileImagePath());
        im.setNeedToUpload(false);
        // Any privacy other than 6 sets the watch-room flag, including the -1 passed by
        // showPostActions.
        im.setWatchRoomIM(privacy != 6);
        im.setShowFlagNew(talkChannel);
        // As in the share paths, the thread id is read after the fields it depends on are set.
        im.setGroupId(ImThreadManager.getThreadId(activity, im, 0));

        MessageSender.getInstance().send(activity, 6, im);
        ToastUtil.show("已转发");
    }

    @Override
    public boolean handleBackPressed() {
        // Consumes the back press when hideBoard returns false; otherwise the base class handles
        // it.
        if (commentBoard != null && !commentBoard.hideBoard()) {
            return true;
        }
        return super.handleBackPressed();
    }

    @Override
    public void onCleanup() {
        eventBus.unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Resolved only once, using the homeId and privacy that initArguments fills in.
        if (homeInfo == null) {

            // 取得小房间数据
            if (privacy == 6) {
                homeInfo = AldeRioController.getInstance().findInfo(homeId);
            } else {
                homeInfo = AldeRioCache.getInstance().getCachedInfo(homeId);
            }
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the voice player created in initViews.
        if (voicePlayer != null) {
            voicePlayer.release();
        }
    }

    /**
     * Handles every event-bus Intent by its action. Actions that name a post look it up by id in
     * posts and stop at the first match, so a post no longer in the list is ignored.
     */
    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) {
            return;
        }
        // Posted by shareBestIm and convertFaceChatSet to cancel a set's essence state.
        if ("GroupBestImListFragment_CANCEL_TARGET_BEST_IM_SET_POST_ID".equals(intent.getAction())) {
            long postId = intent.getLongExtra("postId", 0);
            for (int i = 0; i < posts.size(); i++) {
                if (posts.get(i).getId() == postId) {
                    cancelEssence(posts.get(i));
                    return;
                }
            }
        }
        // Posted by shareBestIm to send a set directly to a contact on the given talk channel.
        if ("GroupBestImListFragment_TRANSMIT_TARGET_BEST_IM_SET_POST_ID".equals(intent.getAction())) {
            long postId = intent.getLongExtra("postId", 0);
            long toAid = intent.getLongExtra("toAccountId", 0);
            int talkChannel = intent.getIntExtra("talkChannel", 0);
            for (int i = 0; i < posts.size(); i++) {
                if (posts.get(i).getId() == postId) {
                    sendPostAsIm(posts.get(i), toAid, talkChannel);
                    return;
                }
            }
        }
        // Posted by shareBestIm and convertFaceChatSet; collects the set as one merged record IM.
        if ("GroupBestImListFragment_COLLECT_TARGET_BEST_IM_SET_POST_ID".equals(intent.getAction())) {
            long postId = intent.getLongExtra("postId", 0);
            for (int i = 0; i < posts.size(); i++) {
                if (posts.get(i).getId() == postId) {
                    collectPostAsIm(posts.get(i));
                    return;
                }
            }
        }
        // Collects every media resource of the set's best-im feed list in one collectAll call,
        // each labelled with its feed's sender. If no post matches, posts2 stays empty and an
        // empty list is passed on.
        if ("GroupBestImListFragment_COLLECT_MULIT_BEST_IM_SET_POST_ID".equals(intent.getAction())) {
            long postId = intent.getLongExtra("postId", 0);
            ArrayList<AldeRioPostInfo> posts2 = new ArrayList<>();
            ArrayList<MediaResource> infoList = new ArrayList<MediaResource>();
            ArrayList<CloudContact> senderList = new ArrayList<CloudContact>();
            for (int i = 0; i < posts.size(); i++) {
                if (posts.get(i).getId() == postId) {
                    posts2 = posts.get(i).getBestImFeedList();
                    break;
                }
            }
            // One sender entry is added for each media resource, so index i of senderList lines up
            // with index i of infoList; a feed with 3 media adds its sender 3 times.
            for (int i = 0; i < posts2.size(); i++) {
                infoList.addAll(posts2.get(i).getMediaList());
                for (int j = 0; j < posts2.get(i).getMediaList().size(); j++) {
                    senderList.add(posts2.get(i).getSender());
                }
            }

            for (int i = 0; i < infoList.size(); i++) {
                // The new MediaResource is replaced at once by the list entry, so file type 5 and
                // the sender fields are written on that entry.
                MediaResource mediaResource = new MediaResource();
                mediaResource = infoList.get(i);
                mediaResource.setFileType(5);
                // senderList.get(i) is paired with infoList entry i. senderList holds one sender
                // entry for each media resource of a feed.
                mediaResource.setFromPersonName(senderList.get(i).getName());
                mediaResource.setFromPersonAid(senderList.get(i).getAid());
                mediaResource.setFromPersonLogo(senderList.get(i).getLogo());
                infoList.set(i, mediaResource);
            }

            // Both callbacks only dismiss the progress dialog.
            FavoriteManager.getInstance().collectAll((BaseActivity) activity, GroupApplication.getInstance2().getUserId(),
                    infoList, new FavoriteManager.FavoriteCallback() {
                        @Override
                        public void onSuccess() {
                            dismissProgressDialog();
                        }

                        @Override
                        public void onFailure() {
                            dismissProgressDialog();
                        }
                    });
        }
        // Loads one older page.
        if ("GroupBestImListFragment_GET_DATA_FROM_NET".equals(intent.getAction())) {
            loadOlderPosts();
        }
        if ("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG"
                .equals(intent.getAction())) {
            // An extra of -1 means unchanged. A like flag above 0 sets liked with the flag as like
            // type, and a flag of 0 clears both.
            int commentNum = intent.getIntExtra("KEY_POST_COMMENT_NUM", -1);
            int likeFlag = intent.getIntExtra("KEY_POST_PRAISE_FLAG", -1);
            int likeCount = intent.getIntExtra("KEY_POST_PRAISE_COUNT", -1);
            long postId = intent.getLongExtra("KEY_POST_ID", -1);
            long homeId = intent.getLongExtra("KEY_HOME_ID", -1);
            int initFlag = intent.getIntExtra("KEY_ESSENCE_STATE", -1);

            // Updates for other rooms are ignored.
            if (homeId != this.homeId) {
                return;
            }
            // Only the first post with this id is updated, and the handler returns right after.
            if (postId > 0) {
                int i = -1;
                for (i = 0; i < posts.size(); i++) {
                    AldeRioPostInfo info = posts.get(i);
                    if (info.getId() == postId) {
                        if (commentNum >= 0) {
                            info.setCommentsNum(commentNum);
                        }
                        if (likeFlag >= 0) {
                            info.setLikeFlag(likeFlag > 0);
                            info.setLikeType(likeFlag);
                        }
                        if (likeCount >= 0) {
                            info.setLikeCount(likeCount);
                        }
                        if (initFlag >= 0) {
                            info.setEssenceStatus(initFlag);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        return;
                    }
                }
            }
        }
        // Removes the post whose first chat IM has this id; only the first match is removed.
        if ("GroupBestImListFragment_CLEAR_BEST_IM_BY_IMID".equals(intent.getAction())) {
            long imId = intent.getLongExtra("imId", 0);
            for (int i = 0; i < posts.size(); i++) {
                AldeRioPostInfo info = posts.get(i);
                if (!info.getChatImList().isEmpty() &&
                        info.getChatImList().get(0).getImId() == imId) {
                    posts.remove(i);
                    adapter.notifyItemRemoved(i);
                    return;
                }
            }
        }
        // Adds a face-chat set post created elsewhere, unless the loading view is showing.
        if ("GroupBestImListFragment_CREATE_NEW_BEST_IM_FOR_FACE_CHAT".equals(intent.getAction())) {
            // While the loading view is showing, the event is dropped.
            if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                return;
            }
            long newHomeId = intent.getLongExtra("homeId", 0);
            AldeRioPostInfo feedInfo = (AldeRioPostInfo) intent.getSerializableExtra("feed");

            // The feed is cloned so the list does not share the object carried in the Intent; both
            // times are then set to now.
            if (newHomeId == this.homeId && feedInfo != null) {
                AldeRioPostInfo newInfo = null;
                try {
                    newInfo = (AldeRioPostInfo) feedInfo.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                // Added without the id check of addPostIfAbsent; sortPosts then puts it in id
                // order.
                newInfo.setUtime(System.currentTimeMillis());
                newInfo.setCtime(System.currentTimeMillis());
                posts.add(newInfo);
                sortPosts();
                adapter.notifyDataSetChanged();
            }
        }
        // Adds a single-message essence post created elsewhere, unless the loading view is
        // showing.
        if ("GroupBestImListFragment_CREATE_NEW_BEST_IM".equals(intent.getAction())) {
            if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                return;
            }
            IM im = (IM) intent.getSerializableExtra("im");
            long feedId = intent.getLongExtra("feedId", 0);
            long newHomeId = intent.getLongExtra("homeId", 0);

            // Needs this room, a non-null IM and a positive feed id.
            if (newHomeId == this.homeId && im != null && feedId > 0) {
                // Wraps the IM in a new post of mtype 6 with the given feed id; sortPosts places
                // it by that id.
                AldeRioPostInfo newInfo = new AldeRioPostInfo();
                newInfo.setId(feedId);
                newInfo.setHomeId(newHomeId);
                newInfo.getChatImList().add(im);
                newInfo.setMtype(6);

                newInfo.setCtime(System.currentTimeMillis());
                newInfo.setUtime(System.currentTimeMillis());
                posts.add(newInfo);
                sortPosts();
                adapter.notifyDataSetChanged();
            }
        }

        // A true UPDATE_KEY_USE_DB_IM marks every first IM for reloading from the database before
        // the rebind.
        if ("GroupBestImListFragment_UPDATE_BEST_IM_LIST_ADAPTER".equals(intent.getAction())) {
            boolean isUsingDBIM = intent.getBooleanExtra("UPDATE_KEY_USE_DB_IM", false);
            if (isUsingDBIM) {
                rebuildSentImIds();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        "MultiVideoEditPublishAct_INTENT_CREATE_NEW_VIDEO".equals(intent.getAction());
    }

    /**
     * Posts the update with UPDATE_KEY_USE_DB_IM true; when this fragment receives it, it rebuilds
     * sentImIds and rebinds.
     */
    private void notifyBestImListChanged() {
        Intent intent = new Intent("GroupBestImListFragment_UPDATE_BEST_IM_LIST_ADAPTER");
        intent.putExtra("UPDATE_KEY_USE_DB_IM", true);
        eventBus.post(intent);
    }


    /**
     * Shows five report reasons with a WRAP_CONTENT width for each row. The chosen reason's text
     * is sent with the post id, and the reply only shows a toast.
     */
    private void reportPost(final long postId) {
        final String[] stringItems = {"广告骚扰", "黄赌毒", "辱骂/诅咒/人肉", "刷屏闹版", "政治敏感"};
        final ListMenuDialog dialog = new ListMenuDialog(activity, stringItems,
                new int[]{WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT});
        dialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter adapter, int position) {
                // The selected position indexes stringItems, so the dialog rows and the reasons
                // sent stay in the same order.
                AldeRioApi.reportEssence(postId, stringItems[position], new RoomApi.JsonCallback() {
                    @Override
                    public void onSuccess(Object byWhat, JSONObject response) {
                        ToastUtil.show("已投诉");
                    }

                    @Override
                    public void onFailure(Object byWhat, String message) {
                        ToastUtil.show(message);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Reads the room id and privacy; a null bundle leaves both at 0.
     */
    @Override
    protected void initArguments(Bundle bundle) {
        if (bundle != null) {
            homeId = bundle.getLong("roomId");
            privacy = bundle.getInt("privacy");
        }
    }

    @Override
    protected void onLoadData(Object[] params) {

    }

    @Override
    protected void onLazyShown() {

    }

    /**
     * Sorts posts in ascending id order: ids 120, 101, 105 become 101, 105, 120. Equal ids keep
     * their relative order because Collections.sort is stable.
     */
    private void sortPosts() {
        if (postComparator == null) {
            postComparator = new Comparator<AldeRioPostInfo>() {
                @Override
                public int compare(AldeRioPostInfo o1, AldeRioPostInfo o2) {
                    if (o1.getId() < o2.getId()) {
                        return -1;
                    } else if (o1.getId() > o2.getId()) {
                        return 1;
                    }
                    return 0;
                }
            };
        }
        Collections.sort(posts, postComparator);
    }

    /**
     * Fetches up to 20 essence posts between two ids. A call with both ids 0 replaces the list,
     * and any other call merges into it. Each entry is added only if its id is new, then the list
     * is sorted. A non-zero end id finishes as an older page, a non-zero start id as a newer page,
     * and otherwise as a first load. Loading and the spring animation end on success and on
     * failure.
     */
    private void loadPosts(long startSaid, long endSaid) {
        final long finalStartSaid = startSaid;
        final long finalEndSaid = endSaid;
        AldeRioApi.getEssenceList(homeId, "", startSaid, endSaid, 20, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object byWhat, JSONObject response) {
                try {
                    // Only a request with both startSaid and endSaid 0 replaces the list before
                    // merging. The call from loadOlderPosts passes a non-zero end, so it merges.
                    if (finalStartSaid == 0 && finalEndSaid == 0) {
                        // Cleared only after the reply arrives, so the old rows stay visible while
                        // the request runs.
                        posts.clear();
                    }
                    JSONArray array = response.optJSONArray("list");
                    int count = 0;
                    if (array != null && array.length() > 0) {
                        count = array.length();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            AldeRioPostInfo post = new AldeRioPostInfo(object);
                            // Only type 994 posts keep their raw JSON, which buildVideoSetIm turns
                            // into the videoSetFeed node.
                            if (post.getItemType() == 994) {
                                post.setWholeBodyJsonStr(object.toString());
                            }
                            addPostIfAbsent(post);
                        }
                    }
                    sortPosts();
                    // The end id is checked first, so a call with both ids set finishes as an
                    // older page.
                    if (finalEndSaid > 0) {
                        RecyclerViewUtil.onLoadOlderFinished(recyclerView, adapter, springView, count);
                    } else if (finalStartSaid > 0) {
                        RecyclerViewUtil.onLoadNewerFinished(recyclerView, adapter, springView, count);
                    } else {
                        RecyclerViewUtil.onFirstLoadFinished(recyclerView, adapter, posts.size(), 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even if parsing threw above.
                hideLoading();
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onFailure(Object byWhat, String message) {
                hideLoading();
                springView.onFinishFreshAndLoad();
            }
        });
    }

    /**
     * Marks the first chat IM of every post for reloading, so each row reads its IM from the
     * database on the next bind. Posts without chat IMs are skipped.
     */
    private void rebuildSentImIds() {
        synchronized (sentImIds) {
            sentImIds.clear();
            for (int i = 0; i < posts.size(); i++) {
                try {
                    AldeRioPostInfo post = posts.get(i);
                    if (!post.getChatImList().isEmpty()) {
                        sentImIds.add(post.getChatImList().get(0).getImId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Linear scan by id, so adding a page of 20 to n posts costs about 20·n comparisons. Posts
     * from overlapping pages are dropped here.
     */
    private void addPostIfAbsent(AldeRioPostInfo post) {
        boolean haveExisted = false;
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).getId() == post.getId()) {
                haveExisted = true;
                break;
            }
        }
        if (!haveExisted) {
            posts.add(post);
        }
    }

    /**
     * Asks for posts older than the smallest loaded id: for ids 101, 105, 120 the call is
     * loadPosts(0, 100). With an empty list it becomes loadPosts(0, 0), a full reload.
     */
    private void loadOlderPosts() {
        long cnt = posts.isEmpty() ? 0 : posts.get(0).getId() - 1;
        loadPosts(0, cnt);
    }

    /**
     * Passes the first, smallest loaded id as the start bound: for ids 101, 105, 120 the call is
     * loadPosts(101, 0). With an empty list it becomes a full reload.
     */
    private void loadNewerPosts() {
        long cnt = posts.isEmpty() ? 0 : posts.get(0).getId();
        loadPosts(cnt, 0);
    }

    /**
     * On every visibility change it posts the DANMU_VISIBLE request with show false on the default
     * EventBus and calls CacheRefresher.refresh for this room with 2. When the fragment becomes
     * visible it also reloads the whole list with loadPosts(0, 0).
     */
    @Override
    protected void onVisibilityChanged(boolean isVisbleToUser) {
        Intent intents = new Intent("WatchRoomIMConverDetailsAct_INTENT_REQUEST_DANMU_VISIBLE");
        intents.putExtra("show", false);
        EventBus.getDefault().post(intents);

        if (isVisbleToUser) {
            //刷新数据
            loadPosts(0, 0);
        }
        CacheRefresher.refresh(homeId, 2);
    }


}
