/*
 * Shows one post, held in the static currentPost, as a header above a list of the posts from its
 * getBestImFeedList, sorted oldest first by create time, with a bottom bar for comments, praise,
 * share and collect. bindViews copies and sorts the list already inside currentPost, builds
 * FeedAdapter over the shared postList, then asks AldeRioApi for fresh data and rebinds the
 * header, list and counters on success. Many user actions post Intents on eventBus rather than
 * change data here, and onEventMainThread applies the comment, praise and state updates it
 * receives for posts of this homeId. Sharing goes through ShareMenuDialog, forwarding to IM goes
 * through ImMessageManager, SelectTransmitTargetAct and onActivityResult, and video saving
 * downloads on a worker thread and reports back through uiHandler.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ActionMenu;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.FeedPraiseHelper;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.RecordTouchEventRelativeLayout;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.GroupReportModel;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.view.CusInputBottomBar;
import com.calnonia.ismpbc.view.FaceChatListCommentBoardView;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.IMConverDetailsAct;
import com.calnonia.plugin.im.ImMessageManager;
import com.calnonia.plugin.im.ImThreadManager;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.share.myShare.ShareContent;
import com.calnonia.util.ActivityLauncher;
import com.calnonia.util.DateUtil;
import com.calnonia.util.FileUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StoragePaths;
import com.calnonia.util.StringUtil;
import com.calnonia.util.TimeFormatter;
import com.calnonia.util.Toaster;
import com.calnonia.util.ViewUtils;

import app.account.BaseApplication;
import analytics.Analytics;
import app.config.ServerUrls;
import app.chat2.FavoriteManager;
import message.MessageSender;
import app.share.ShareMenuDialog;
import com.calnonia.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BestImDetailsForFaceChatAct extends BaseActivity {
    /**
     * Set from the intent bundle in readIntentArgs and 0 without one; onEventMainThread drops
     * update events whose KEY_HOME_ID differs from it, and openTransmitTarget uses it as the
     * filter's imGroupId.
     */
    long homeId;
    int homePrivacy;
    /**
     * May stay null, either without a bundle or when no cached or controller entry matches homeId;
     * every use in this class checks it first and falls back to no role cover, no manager rights
     * and a plain share title.
     */
    AldeRioInfo homeInfo;
    private RecyclerView recyclerView;
    private FeedAdapter feedAdapter;
    /**
     * The same list instance is handed to FeedAdapter, so it is refilled in place with clear and
     * addAll and then the adapter is notified; replacing the reference would leave the adapter
     * showing the old list.
     */
    private ArrayList<AldeRioPostInfo> postList = new ArrayList<AldeRioPostInfo>();
    /**
     * When true, bindViews calls hideLoading before building the screen.
     */
    private boolean waitForNetData=false;
    String savePath;
    private Topbar topbar;
    private View headerView;

    /**
     * Static, so it outlives this activity and is shared with whatever calls setCurrentPost;
     * bindViews reads it without a null check, and loadBestImFeed replaces it with the server copy
     * on success.
     */
    public static AldeRioPostInfo currentPost;
    private TextView commentNumView;
    private TextView praiseNumView;
    private ImageView praiseImage;

    /**
     * Only the back button does anything: it finishes the activity; the right and center callbacks
     * are left empty.
     */
    private void initTopbar() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setupButtons(true, false, false);
        topbar.setTitle("详情");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onBackClick(View view) {
                finish();
            }

            @Override
            public void onRightClick(View view) {

            }

            @Override
            public void onCenterClick(View view) {

            }
        });
    }

    /**
     * Must be called before this activity binds its views, since bindViews dereferences
     * currentPost to seed the list and header.
     */
    public static void setCurrentPost(AldeRioPostInfo post){
        currentPost=post;
    }
    /**
     * The post the next IM forward will send; set in the item share dialog's contact listener and
     * read by forwardPostToIm, either right away or later when request 102 returns.
     */
    AldeRioPostInfo pendingPost;
    /**
     * Sends pendingPost's first media item as a video IM (file type 5) from the current user,
     * either to the account picked in the share dialog or to the target returned from
     * SelectTransmitTargetAct. It does nothing when no post is pending or the post has no media.
     */
    final void forwardPostToIm(long toAccountId, long toGroupId, int watchRoomIm, int talkChannel) {
        if (pendingPost == null || pendingPost.getMediaList().isEmpty()) return;
        IM im = new IM();
        im.setDate(System.currentTimeMillis());
        im.setStatus(0);
        im.setAccountId(BaseApplication.getInstance().getUserId());
        im.setFromAccount(BaseApplication.getInstance().getUserId());
        im.setToAccount(toAccountId);
        im.setImGroupId(toGroupId);
        im.setShowFlagNew(talkChannel);
        im.setTopicId(0L);
        im.setType(0);
        // The media time is multiplied by 1000 before storing, so a media item with file time 15
        // gives 15000.
        im.setFileTime(pendingPost.getMediaList().get(0).getFileTime() * 1000L);
        im.setFileType(5);
        im.setFilePath(pendingPost.getMediaList().get(0).getFilePath());
        im.setFileImagePath(pendingPost.getMediaList().get(0).getFileImagePath());
        im.setNeedToUpload(false);
        // Only an exact 0 marks the IM as a watch-room message; the share dialog path passes -1
        // and a missing "privacy" extra defaults to -1, so both give false.
        im.setWatchRoomIM(watchRoomIm == 0);
        // The thread id is looked up or created from the IM just built, so toAccount and imGroupId
        // must be set before this line.
        im.setGroupId(ImThreadManager.getOrCreateThreadId(self, im, 0));
        MessageSender.getInstance().send(self, 6, im);
        ToastUtil.show("已转发");
    }

    /**
     * Fetches the fresh version of currentPost and its list; on success the whole screen is
     * rebound from the reply, on failure only the loading state is cleared and the copy seeded in
     * bindViews stays.
     */
    private void loadBestImFeed(){
        AldeRioApi.getBestImFeed(currentPost.getId(), new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject jsonObject) {
                // currentPost is replaced, not updated, so any code holding the old object keeps
                // stale counts; listeners here read the static field at click time and so see the
                // new one.
                currentPost=new AldeRioPostInfo(jsonObject);
                postList.clear();
                postList.addAll(currentPost.getBestImFeedList());
                // Ascending by create time, the same order bindViews uses: posts with times 300,
                // 100 and 200 end up as 100, 200, 300; equal times keep their relative order since
                // Collections.sort is stable.
                Collections.sort(postList, new Comparator<AldeRioPostInfo>() {
                    @Override
                    public int compare(AldeRioPostInfo o1, AldeRioPostInfo o2) {
                        if(o1.getCreateTime()>o2.getCreateTime()) {
                            return 1;
                        } else if(o1.getCreateTime()<o2.getCreateTime()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
                // The adapter, header view and praise views all need to exist before this callback
                // runs; bindViews creates them around the loadBestImFeed call.
                feedAdapter.notifyDataSetChanged();
                bindHeader();
                updatePraiseViews();
                stopLoading();
            }

            @Override
            public void onFailure(Object tag, String errMsg) {
                stopLoading();
            }
        });
    }

    /**
     * Fills the header from currentPost and may be called again after a reload, so every field it
     * touches is set, including turning the content text back on.
     */
    private void bindHeader() {
        CusPersonLogoView header_logo=(CusPersonLogoView) headerView.findViewById(R.id.header_logo);
        header_logo.bindContact(currentPost.getSender());
        // The role cover is set only when homeInfo is known and the sender is found as a member of
        // it; otherwise the logo keeps whatever bindContact gave it.
        AldeRioMember vm = AldeRioController.getInstance().findMemberIn(homeInfo, currentPost.getSender().getAccountId());
        if(vm!=null&&homeInfo!=null){
            header_logo.setCoverRole(vm.getLogoCoverType(homeInfo.getPrivacy(),homeInfo.getCreatorAid()));
        }
        header_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openPersonDetail(self,currentPost.getSender().getAccountId());
            }
        });
        ((TextView)headerView.findViewById(R.id.header_name)).setText(currentPost.getSender().getNameConcernBackupConcernQuanNick(homeId));
        TextView header_content=(TextView)headerView.findViewById(R.id.header_content);
        // An empty or null content hides the text row instead of leaving a blank line.
        if(TextUtils.isEmpty(currentPost.getContent())){
            header_content.setVisibility(View.GONE);
        }else{
            header_content.setVisibility(View.VISIBLE);
            header_content.setText(currentPost.getContent());
        }
        ((TextView)headerView.findViewById(R.id.header_time)).setText(DateUtil.formatTime(currentPost.getCtime())+"  设置精华");
    }

    /**
     * The accountId argument is not read; the dialog acts on the given post, and its contact and
     * menu actions are mostly passed on as eventBus Intents keyed by currentPost's id.
     */
    private void showShareDialog(long accountId, final AldeRioPostInfo post) {
        BaseApplication.getInstance().getUserId();
        // 1 when homeInfo reports the user as above manager, else 0, and passed to the dialog in
        // the position that gates its cancel entry, relabelled just below.
        int cancelTargetBestFlag=homeInfo!=null&&homeInfo.isAboveManager()?1:0;
        ShareMenuDialog shareDialog = new ShareMenuDialog(self, "", null, 3, 12,
                cancelTargetBestFlag,
                1, 1, 0, 1);
        shareDialog.setDeleteText("取消精华");
        shareDialog.setContactListener(new ShareMenuDialog.ContactSelectListener() {
            @Override
            public void onContactSelected(long contactId, int talkChannel) {
                IM im = buildShareIm(post);
                if (im == null) {
                    ToastUtil.show("分享失败");
                    return;
                }
                if(contactId==0){
                    openTransmitTarget(im);
                }else{
                    Intent intent = new Intent("GroupBestImListFragment_TRANSMIT_TARGET_BEST_IM_SET_POST_ID");
                    intent.putExtra("postId", currentPost.getId());
                    intent.putExtra("toAccountId", contactId);
                    intent.putExtra("talkChannel", talkChannel);
                    eventBus.post(intent);
                }
            }
        });
        shareDialog.setMenuListener(new ShareMenuDialog.MenuActionListener() {
            @Override
            public void onMenuAction(int tag) {
                // Menu tags: 0 opens the report reason list for the given post, 2 asks for
                // collecting and 3 asks for cancelling, both by currentPost's id on eventBus;
                // other tags are ignored.
                switch (tag) {
                    case 0:
                        // 举报
                        showReportDialog(post.getId());
                        break;
                    case 2:
                        // 收藏
                        Intent intent = new Intent("GroupBestImListFragment_COLLECT_TARGET_BEST_IM_SET_POST_ID");
                        intent.putExtra("postId", currentPost.getId());
                        eventBus.post(intent);
                        break;
                    case 3:
                        //取消
                        Intent mCancelIntent = new Intent("GroupBestImListFragment_CANCEL_TARGET_BEST_IM_SET_POST_ID");
                        mCancelIntent.putExtra("postId", currentPost.getId());
                        eventBus.post(mCancelIntent);
                        break;
                    default:
                        break;
                }
            }
        });
        shareDialog.showMenu();
    }

    /**
     * Shows fixed report reasons and sends the chosen reason text, picked by its list position, to
     * AldeRioApi; the reply is shown as a toast, the server error text on failure.
     */
    private void showReportDialog(final long postId) {
        final String[] reportItems = {"广告骚扰", "黄赌毒", "辱骂/诅咒/人肉", "刷屏闹版", "政治敏感"};
        final ListMenuDialog listMenuDialog = new ListMenuDialog(self, reportItems, new int[]{-2, -2, -2, -2, -2});
        listMenuDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter adapter, int position) {
                AldeRioApi.reportPost(postId, reportItems[position], new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String errMsg) {
                        ToastUtil.show(errMsg);
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject jsonObject) {
                        ToastUtil.show("已投诉");
                    }
                });
            }
        });
        listMenuDialog.show();
    }

    /**
     * Per-click share state, written by the item menu handler in FeedAdapter just before it builds
     * the dialog, so they always describe the last item whose menu was opened.
     */
    ShareMenuDialog shareDialog;
    ShareContent shareContent;
    int notOwnPost;
    int shareStyle;
    int shareVisibility;
    int shareSourceFlag;
    /**
     * Opens the report page with the post id and its first media path, so the post must have at
     * least one media item.
     */
    final void openReportPage(AldeRioPostInfo post){
        GroupReportModel report = new GroupReportModel();
        report.setFeedId(post.getId());
        report.setReportedcurl(post.getMediaList().get(0).getFilePath());
        ActivityNavigator.openReport(self,0,report);
    };

    /**
     * Opens either the paid-video page or the normal player for a post; needMute is passed only to
     * the normal player and is true only from the long-press mute entry.
     */
    final void playVideo(AldeRioPostInfo post,MediaResource mediaResource,boolean needMute){
        Analytics.getInstance().onEvent("clk_concern_item_video");
        // Paid handling applies only when all four hold: a price above 0, a positive seeMp4 value,
        // not yet bought and not the user's own post; for example a priced post the user sent
        // always plays normally.
        boolean isPaidVideo=
                post.getPrice()>0 &&
                        post.getSeeMp4()>0 &&
                        !post.isBuyFlag() &&
                        post.getSender().getAccountId() != BaseApplication.getInstance().getUserId();
        if(isPaidVideo){
            String url = ImageUrlUtil.joinDomain(mediaResource.getFilePath(), ServerUrls.domainUrl);
            ActivityNavigator.openPaidVideo(self, ImageUrlUtil.joinDomain(url, ServerUrls.domainUrl), ImageUrlUtil.joinDomain(mediaResource.getFileImagePath(), ServerUrls.domainUrl), post.getTitle());
        }else{
            // When the post has two or more media items, the second one's path is played instead
            // of the given resource's path, while the cover still comes from the given resource.
            String url = (post.getMediaList().size() > 1) ? ImageUrlUtil.joinDomain(post.getMediaList().get(1).getFilePath(), ServerUrls.domainUrl) : ImageUrlUtil.joinDomain(mediaResource.getFilePath(), ServerUrls.domainUrl);
            ActivityNavigator.openVideoPlayer(self, ImageUrlUtil.encodeUrl(url), ImageUrlUtil.encodeUrl(mediaResource.getFileImagePath()), post.getHomeId(), post,needMute);
        }
    };

    /**
     *  fileType 22 为加为精华的分享消息
     */
    private IM buildShareIm(final AldeRioPostInfo item) {
        // The sender's id, logo and real name become the IM's from fields so the shared card shows
        // the original author.
        long accountId=item.getSender().getAccountId();
        String fromLogo=item.getSender().getLogo();
        String fromName=item.getSender().getRealName();
        final IM im = new IM();
        // The whole post body is wrapped as videoSetFeed inside the clientJson extension node; if
        // building that JSON throws, the error is only printed and the IM is still returned
        // without it.
        try {
            JSONObject jextra = new JSONObject();
            jextra.put("videoSetFeed", item.getWholeBodyJsonStr());
            im.addExtJsonNode("clientJson", jextra);
        } catch (Exception e) {
            e.printStackTrace();
        }
        im.setFileType(22);
        im.setFromAccount(accountId);
        im.setFromAccountLogo(fromLogo);
        im.setFromAccountName(fromName);
        return im;
    }

    /**
     * Stages one IM as the only message in ImMessageManager and opens SelectTransmitTargetAct for
     * request 1000; onActivityResult then only posts a trigger event, so the staged message is
     * what gets sent.
     */
    public void openTransmitTarget(IM im) {
        // Clearing first ensures earlier staged messages are not forwarded together with this one.
        ImMessageManager.getInstance().clearMessages();
        ImMessageManager.getInstance().addMessage(im);

        Intent i = new Intent(self, SelectTransmitTargetAct.class);
        IMConverDetailsAct.TransmitTargetFilter transmitTargetFilter = new IMConverDetailsAct.TransmitTargetFilter();
        transmitTargetFilter.toAccountId = 0;
        // Targets are filtered by this home's id and the IM's talk channel, with no fixed account.
        transmitTargetFilter.imGroupId = homeId;
        transmitTargetFilter.talkChannel = im.getShowFlagNew();
        i.putExtra("ARG_TOACCOUNT_ID", 0);
        i.putExtra("ARG_FILTER", transmitTargetFilter);
        ActivityLauncher.startForResult(self, i, 1000);
    }

    /**
     * Adds one video IM (file type 5) per entry of selectedPosts to ImMessageManager, skipping
     * posts without media. It does not clear the manager first, so callers that want only these
     * messages must clear it themselves.
     */
    final void sendSelectedVideosToIm() {
        long index=0;
        for(int i=0;i<selectedPosts.size();i++){
            AldeRioPostInfo post=selectedPosts.get(i);
            // Only the first media item of each post is sent; a post with an empty media list is
            // skipped.
            MediaResource mediaResource=post.getMediaList().isEmpty()?null:post.getMediaList().get(0);
            if(mediaResource==null)
                continue;
            IM im = new IM();
            im.setFromFaceChat(true);
            im.setFromAccount(post.getAid());
            im.setFromAccountName(post.getSender().getRealName());
            im.setFromAccountLogo(post.getSender().getLogo());
            im.setFileType(5);
            im.setFilePath(mediaResource.getFilePath());
            im.setFileImagePath(mediaResource.getFileImagePath());
            im.setFileTime(mediaResource.getFileTime() * 1000L);
            // Ids are counted only for posts actually added: three posts where the middle one has
            // no media get ids 0 and 1.
            im.setId(index++);
            ImMessageManager.getInstance().addMessage(im);
        }
    }
    /**
     * Asks the server to prepare the file at filePath for download, then saves it locally; a reply
     * with code 2 retries the same request after 3 seconds, with no limit on attempts.
     */
    final void requestVideoDownload(final long aid, final long homeId, final String filePath) {
        AldeRioApi.requestVideoDownload(filePath, aid, homeId, 0, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String errMsg) {}
            @Override
            public void onFailureDetail(Object tag, String errorMsg, String dataStr) {
                super.onFailureDetail(tag, errorMsg, dataStr);
                try {
                    JSONObject object = new JSONObject(dataStr);
                    int code = object.optInt("code");
                    // Code 2 retries after 3000 ms via uiHandler; any other code dismisses the
                    // waiting tip. If dataStr is not valid JSON, the exception is only printed.
                    if(code == 2) {
                        // 稍后再重试
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestVideoDownload(aid, homeId, filePath);
                            }
                        }, 3000);
                    } else {
                        dismissTipDelayed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onSuccess(Object tag, JSONObject jsonObject) {
                // The reply's filePath is relative and is prefixed with ServerUrls.baseUrl, so
                // "x.mp4" becomes baseUrl followed by "x.mp4".
                final String fileName = jsonObject.optString("filePath");
                final String filePath = ServerUrls.baseUrl + fileName;

                // savePath is a field, not a local. uiHandler reads it when the result arrives, so
                // a second download started before then changes which path is scanned and shown.
                savePath = createVideoFilePath();

                // The download blocks, so it runs off the main thread. The result goes back
                // through uiHandler as message 10001 so the UI work happens on the main thread. If
                // the download throws, no message is sent.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            int result = FileUtil.download(filePath, savePath);
                            Message msg = new Message();
                            msg.what = 10001;
                            msg.obj = result;
                            uiHandler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                thread.start();
            }
        });
    }
    /**
     * Resolves the downloadable URL for a post's first video, stores it in shareContent and then
     * runs the pending share; code 2 retries after 3 seconds as in requestVideoDownload.
     */
    final void requestVideoFile(final AldeRioPostInfo post, final Runnable runnable) {
        // The request is made with the current user's id and a home id of 0, unlike
        // requestVideoDownload which passes the post's author and this home.
        AldeRioApi.requestVideoDownload(post.getMediaList().get(0).getFilePath(), GroupApplication.getInstance2().getUserId(), 0, 0, new RoomApi.JsonCallback() {
            @Override
            public void onFailureDetail(Object tag, String errorMsg, String dataStr) {
                super.onFailureDetail(tag, errorMsg, dataStr);
                try {
                    JSONObject object = new JSONObject(dataStr);
                    int code = object.optInt("code");
                    if(code == 2) {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestVideoFile(post, runnable);
                            }
                        }, 3000);
                    } else {
                        dismissTipDelayed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Object tag, String errMsg) {}

            @Override
            public void onSuccess(Object tag, JSONObject jsonObject) {
                // shareContent must already exist; it is built in the item menu handler before the
                // interceptor that calls this can run.
                String filePath = ImageUrlUtil.joinDomain(jsonObject.optString("filePath"), ServerUrls.domainUrl);
                shareContent.setFilePath(filePath);
                // The share runs before the tip is dismissed, so the share step starts with the
                // waiting tip still on screen.
                runnable.run();
                dismissTipDelayed();
            }
        });
    }

    /**
     * Builds a fresh local path for a saved video inside the VIDEO storage directory, creating the
     * directory when it is missing.
     */
    final String createVideoFilePath() {
        String vidoePath = StoragePaths.getDirPath("VIDEO");
        File f = new File(vidoePath);
        if(!f.exists()) {
            f.mkdirs();
        }
        // The name is the current time in milliseconds plus ".mp4", for example 12345.mp4, so two
        // saves in the same millisecond would share a path.
        String fileName = System.currentTimeMillis() + ".mp4";
        return vidoePath + fileName;
    }
    @Override
    protected int getLayoutId2() {
        return R.layout.act_best_im_details;
    }

    /**
     * Inflates the header without a parent, fills it from the seeded currentPost and attaches it
     * to the adapter, so feedAdapter must already exist.
     */
    private void initHeader(){
        headerView= LayoutInflater.from(self).inflate(R.layout.header_best_im_details,null);
        bindHeader();
        feedAdapter.setHeaderView(headerView);
    }

    /**
     * Binds a list item's video cover from its first media item; file types 5 and 4 get a cover,
     * duration, tap to play and a long-press menu, and anything else hides the image.
     */
    public void bindVideoThumb(Context context,final AldeRioPostInfo post, final ImageView imageView,final int position ,BaseViewHolder holder) {
        if (context == null || post == null) return;
        if (post.getMediaList() != null && post.getMediaList().size() > 0) {
            final MediaResource mediaResource = post.getMediaList().get(0);
            // Both 5 and 4 are handled the same way here; an item with any other first media type
            // shows no cover.
            if (mediaResource.getFileType() == 5 ||
                    mediaResource.getFileType() == 4) {
                imageView.setVisibility(View.VISIBLE);
                TextView tvTime = (TextView) holder.getView(R.id.video_time_view);
                tvTime.setText(TimeFormatter.formatDuration((int)mediaResource.getFileTime()));
                String url = mediaResource.getFileImagePath();
                // Relative cover paths are widened with ImageUrlUtil.toFullUrl; full URLs are
                // loaded as they are.
                if (ImageUrlUtil.isFullUrl(url)) {
                    ImageLoader2.getInstance().loadImage(context, imageView, url);
                } else {
                    ImageLoader2.getInstance().loadImage(context, imageView, ImageUrlUtil.toFullUrl(url));
                }
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVideo(post,mediaResource,false);
                    }
                });
                // The long-press menu offers muted playback (id 0) and collect or uncollect (id
                // 1), placed at the last raw touch point recorded by
                // RecordTouchEventRelativeLayout.
                imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ActionMenu.PopupMenuBuilder builder= ActionMenu.from(v);
                        builder.addItem(new ActionMenu.PopupMenuItem(0,"静音播放"));
                        builder.addItem(new ActionMenu.PopupMenuItem(1,"收藏"));
                        builder.atPosition(RecordTouchEventRelativeLayout.getRawX(),RecordTouchEventRelativeLayout.getRawY()).setTag(post).setListener(new ActionMenu.PopupMenuItemListener() {
                            @Override
                            public void onItemClick(int menuId, ActionMenu.PopupMenuItem item, Object target) {
                                switch (item.getId()){
                                    case 0:
                                        playVideo((AldeRioPostInfo) target,mediaResource,true);
                                        break;
                                    case 1:
                                        toggleCollect((AldeRioPostInfo) target,false);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show();
                        return true;
                    }
                });
            } else {
                // Views are recycled, so a cover shown for an earlier video item has to be hidden
                // when the row is reused for a non-video item.
                if (imageView.getVisibility() == View.VISIBLE) {
                    imageView.setVisibility(View.GONE);
                }
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Collects a post's first media item when it is not yet collected, or uncollects it when it
     * is, unless onlyCollect is true, in which case an already collected item is left as is. Every
     * caller shown passes false.
     */
    final void toggleCollect(final AldeRioPostInfo post,boolean onlyCollect) {
        ArrayList<MediaResource> mediaList = new ArrayList<>();
        // Only the first media item is used, and the collected state is checked by its file path.
        if (post.getMediaList() != null && post.getMediaList().size() > 0) {
            mediaList.add(post.getMediaList().get(0));
        }
        if (mediaList.isEmpty()) {
            ToastUtil.show("收藏失败");
            return;
        }
        // On a successful add or remove the whole adapter is refreshed, which rebinds each row's
        // collect icon from FavoriteManager.
        if(!FavoriteManager.getInstance().isCollected(self,mediaList.get(0).getFilePath())){
            // 添加收藏
            FavoriteManager.getInstance().addCollect(self, post.getAid(), 4, "", mediaList, new FavoriteManager.FavoriteCallback() {
                @Override
                public void onSuccess() {
                    feedAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure() {

                }
            });
        }else{
            if(!onlyCollect){
                FavoriteManager.getInstance().removeCollect(self, mediaList.get(0).getFilePath(), new FavoriteManager.FavoriteCallback() {
                    @Override
                    public void onSuccess() {
                        ToastUtil.show("取消收藏成功");
                        feedAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.show("取消收藏失败");
                    }
                });
            }
        }
    }

    /**
     * Created as a field, so it is bound to the looper of the thread that constructs the activity;
     * it receives the download result (message 10001) and runs the delayed retries and keyboard
     * task.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10001:
                    dismissTipDelayed();
                    // msg.obj holds the int returned by FileUtil.download, boxed; only a value
                    // above 0 counts as saved.
                    int result = (Integer) msg.obj;
                    if(result > 0) {
                        // The media scanner broadcast makes the saved file visible to gallery apps
                        // before the toast shows its path.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(new File(savePath)));
                        sendBroadcast(intent);

                        Toast.makeText(self, "视频保存于" + savePath,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(self, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Binds each post of postList into the list row layout, wiring comments, praise, collect and a
     * share menu per row. Many shared-layout elements are hidden here, and rows for posts with a
     * non-zero video status show only a removal notice.
     */
    class FeedAdapter extends BaseQuickAdapter<AldeRioPostInfo, BaseViewHolder> {
        public FeedAdapter(List<AldeRioPostInfo> data) {
            // The row layout is shared with other lists, which is why convert hides its select
            // box, follow button, chat time, page number and flag views.
            super(R.layout.item_group_face_chat_video_list_other, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final AldeRioPostInfo item) {
            TextView mNameTxt= (TextView) helper.getView(R.id.name);
            mNameTxt.setText(item.getSender().getNameConcernBackupConcernQuanNick(item.getHomeId()));
            CheckBox mSelect = helper.getView(R.id.select);
            mSelect.setVisibility(View.GONE);
            TextView follow=(TextView) helper.getView(R.id.follow);
            follow.setOnClickListener(null);
            follow.setVisibility(View.GONE);
            TextView chatTime=(TextView) helper.getView(R.id.chat_time);
            chatTime.setVisibility(View.GONE);
            helper.getView(R.id.chat_time_frame).setVisibility(View.GONE);
            helper.getView(R.id.face_best_im_flag).setVisibility(View.GONE);

            CusPersonLogoView mLogoView = (CusPersonLogoView) helper.getView(R.id.logo);
            // The logo style depends on the item's talk channel, and the role cover is added only
            // when homeInfo is known and the sender is a member.
            mLogoView.bindContactWithType(item.getSender(),item.getTalkChannel());
            if(homeInfo!=null){
                long accountId=item.getSender().getAccountId();
                AldeRioMember vm = AldeRioController.getInstance().findMemberIn(homeInfo, accountId);
                if(vm!=null)
                    mLogoView.setCoverRole(vm.getLogoCoverType(homeInfo.getPrivacy(),homeInfo.getCreatorAid()));
            }
            mLogoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Talk channel 0 opens member details with "0" and 2, any other channel with
                    // "1" and 1.
                    if (item.getTalkChannel() == 0) {
                        ActivityNavigator.openMemberDetail(self,item.getSender().getAccountId(), item.getHomeId(), "0", 2);
                    } else {
                        ActivityNavigator.openMemberDetail(self,item.getSender().getAccountId(), item.getHomeId(), "1", 1);
                    }
                }
            });

            ImageView videoView = (ImageView) helper.getView(R.id.video);
            bindVideoThumb(self, item, videoView, helper.getAdapterPosition(),helper);

            TextView textDesc = (TextView) helper.getView(R.id.desc);
            if (TextUtils.isEmpty(item.getContent())) {
                textDesc.setVisibility(View.GONE);
            } else {
                textDesc.setVisibility(View.VISIBLE);
                textDesc.setText(item.getContent());
            }
            helper.getView(R.id.page_num).setVisibility(View.GONE);
            //评论
            View commentFrame = helper.getView(R.id.comment_frame);
            TextView commentNum=(TextView) helper.getView(R.id.commentTxt);
            commentNum.setText(item.getCommentsNum()+"");
            commentFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts with id 0 ignore comment, praise, collect and menu taps, and the
                    // praise long press returns false so it is not consumed.
                    if (item.getId() == 0) {
                        return;
                    }
                    // The board is created in initCommentBoard during bindViews; this null check
                    // covers a tap before that has run.
                    if (commentBoard == null) return;
                    commentBoard.setAppType(10003);
                    commentBoard.bindPostInfo(item, true);
                    // Comment count changes are posted as the same update action that
                    // onEventMainThread handles, keyed by this item's home and post id.
                    commentBoard.setCommentNumChangeListener(new FaceChatListCommentBoardView.CommentNumChangeListener() {
                        @Override
                        public void onCommentNumChanged(long postId, int commentNum) {
                            Intent intent = new Intent("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG");
                            intent.putExtra("KEY_HOME_ID",item.getHomeId());
                            intent.putExtra("KEY_POST_ID", postId);
                            intent.putExtra("KEY_POST_COMMENT_NUM", commentNum);
                            eventBus.post(intent);
                        }
                    });
                    commentBoard.showBoard();
                }
            });

            final View likeFrame=helper.getView(R.id.like_frame);
            final ImageView likeImage=(ImageView)helper.getView(R.id.likeImg);
            TextView likeTxt=(TextView) helper.getView(R.id.likeTxt);
            likeTxt.setText(item.getLikeCount()+"");
            // An unliked item shows the fixed outline icon; a liked one shows the icon for its
            // like type from FeedPraiseHelper.
            if(!item.isLikeFlag()){
                likeImage.setImageResource(R.drawable.face_chat_white_42_not_praise);
            }else{
                likeImage.setImageResource(FeedPraiseHelper.getPraiseIcon(item.getLikeType()));
            }
            likeFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getId() == 0) {
                        return;
                    }
                    // Praise taps are not handled here; they are posted as an event with the item
                    // and the view's popup anchor, taken from
                    // GroupImDetailsBaseActivity.getPopupAnchor as x, y and an absolute y offset.
                    Intent intent = new Intent("com.calnonia.lx.help.group.ACTION_CLICK_PRAISE_TO_FACE_CHAT_FEED");
                    intent.putExtra("postInfo", item);
                    float[] postionParams = GroupImDetailsBaseActivity.getPopupAnchor(v);
                    intent.putExtra("posX", postionParams[0]);
                    intent.putExtra("posY", postionParams[1]);
                    intent.putExtra("absOffsetY", postionParams[2]);
                    eventBus.post(intent);
                }
            });
            likeFrame.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (item.getId() == 0) {
                        return false;
                    }
                    Intent intent = new Intent("com.calnonia.lx.help.group.ACTION_LONG_CLICK_PRAISE_TO_FACE_CHAT_FEED");
                    intent.putExtra("postInfo", item);
                    float[] postionParams = GroupImDetailsBaseActivity.getPopupAnchor(v);
                    intent.putExtra("posX", postionParams[0]);
                    intent.putExtra("posY", postionParams[1]);
                    intent.putExtra("absOffsetY", postionParams[2]);
                    eventBus.post(intent);
                    return true;
                }
            });

            View collectFrame = helper.getView(R.id.collect_frame);
            ImageView collectImg = (ImageView)helper.getView(R.id.collectImg);
            // Read once per bind, so the share dialog's visibility choice uses the state from the
            // last rebind; toggleCollect's refresh keeps it current.
            final boolean collected;
            if (item.getMediaList() != null && item.getMediaList().size() > 0) {
                final MediaResource mediaResource = item.getMediaList().get(0);
                collected = FavoriteManager.getInstance().isCollected(self, mediaResource.getFilePath());
            } else {
                collected = false;
            }
            collectImg.setImageResource(collected ? R.drawable.ic_collect_pressed : R.drawable.ic_collect_normal);

            collectFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getId() == 0) {
                        return;
                    }
                    toggleCollect(item,false);
                }
            });

            // multi menu
            helper.getView(R.id.multi_menu_frame).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getId() == 0) {
                        return;
                    }
                    // 1 when the item was sent by someone other than the current user, else 0.
                    int notOwnPostFlag = item.getSender().getAccountId() != BaseApplication.getInstance().getUserId() ? 1 : 0;
                    if (item.getSender().getAccountId() != BaseApplication.getInstance().getUserId() && homeInfo != null) {
                        homeInfo.isCreator();
                    }

                    notOwnPost = notOwnPostFlag;
                    shareStyle = 1;
                    shareVisibility = 1;
                    // Visibility 2 is passed instead of 1 for an item that was collected when the
                    // row was bound.
                    if (collected) {
                        shareVisibility = 2;
                    }
                    shareSourceFlag = 0;

                    shareContent = new ShareContent();
                    // With a named home the title and content name the home and the sender; the
                    // content adds ": " and the text only when the item has non-empty content.
                    // Without homeInfo a fixed title and content are used.
                    if(homeInfo!=null&&homeInfo.getName()!=null){
                        shareContent.setTitle("星桥-"+homeInfo.getName()+"的客厅");
                        if(item.getContent()!= null&&!item.getContent().equals("")) {
                            shareContent.setContent("来自 " + item.getSender().getNameConcernQuanNick(item.getHomeId()) + "的脸聊"+" : " +item.getContent());
                        }else {
                            shareContent.setContent("来自 " + item.getSender().getNameConcernQuanNick(item.getHomeId()) + "的脸聊");
                        }
                    }else {
                        shareContent.setTitle("脸聊");
                        shareContent.setContent("分享视频");
                    }
                    shareContent.setHttpImg(true);
                    shareContent.setQQOnlyImg(false);
                    // The cover, type 82, file path and web links all come from the first media
                    // item and the item's ids, so an item without media throws here.
                    shareContent.setPicUrl(ImageUrlUtil.joinDomain(item.getMediaList().get(0).getFileImagePath(), ServerUrls.domainUrl));
                    shareContent.setType(82);
                    shareContent.setFilePath(ImageUrlUtil.joinDomain(item.getMediaList().get(0).getFilePath(), ServerUrls.domainUrl));
                    shareContent.setFileImagePath(ImageUrlUtil.joinDomain(item.getMediaList().get(0).getFileImagePath(), ServerUrls.domainUrl));
                    // The link is ServerUrls.videoChatUrl followed by the post id and "&homeId="
                    // plus the home id; for post 42 in home 7 that ends in "42&homeId=7".
                    shareContent.setUrl(ServerUrls.videoChatUrl+ item.getId()+"&homeId="+item.getHomeId());
                    shareContent.setWxUrl(ServerUrls.videoChatUrl+ item.getId()+"&homeId="+item.getHomeId());

                    // A home id above 0 with privacy 0 uses dialog type 5, any other positive home
                    // uses 3; both pass an extra 0 that the no-home form omits.
                    if(homeId > 0) {
                        if(homePrivacy == 0) {
                            shareDialog = new ShareMenuDialog(self, "", shareContent, 5, 12, shareSourceFlag, notOwnPost, 1, shareStyle, shareVisibility, 0);
                        } else {
                            shareDialog = new ShareMenuDialog(self, "", shareContent, 3, 12, shareSourceFlag, notOwnPost, 1, shareStyle, shareVisibility, 0);
                        }
                    } else {
                        shareDialog = new ShareMenuDialog(self, "", shareContent, 3, 12, shareSourceFlag, notOwnPost, 1, shareStyle, shareVisibility);
                    }

                    shareDialog.setAnchorView(helper.getView(R.id.final_root), 0);
                    shareDialog.setContactListener(new ShareMenuDialog.ContactSelectListener() {
                        @Override
                        public void onContactSelected(long accountId, int talkChannel) {
                            // The item is kept as pendingPost so the forward can still be sent
                            // after the target chooser returns.
                            pendingPost = item;
                            // Account 0 means "pick a target": the item is staged as the only
                            // selected post, its video added to ImMessageManager, and
                            // SelectTransmitTargetAct opened for request 102; any other account
                            // receives the forward at once with watch-room flag -1.
                            if (accountId == 0){
                                ImMessageManager.getInstance().setShowAll(true);
                                selectedPosts.clear();
                                selectedPosts.add(item);
                                sendSelectedVideosToIm();
                                Intent i = new Intent(self, SelectTransmitTargetAct.class);
                                ActivityLauncher.startForResult(self, i, 102);
                            } else {
                                forwardPostToIm(accountId,0,-1,talkChannel);
                            }
                        }
                    });

                    shareDialog.setMenuListener(new ShareMenuDialog.MenuActionListener() {
                        @Override
                        public void onMenuAction(int tag) {
                            // Menu tags: 0 opens the report page, 1 saves the video, 2 toggles
                            // collect; other tags are ignored.
                            switch (tag) {
                                case 0:
                                    // 举报
                                    openReportPage(item);
                                    break;
                                case 1:
                                    // Without storage write permission the save stops after
                                    // requesting it, so the user has to pick save again once it is
                                    // granted.
                                    if(!hasPermission(PERMISSION.WRITE_EXTERNAL_STORAGE)) {
                                        requestPermissions(PERMISSION.WRITE_EXTERNAL_STORAGE);
                                        Toaster.show("需要读写权限");
                                        return;
                                    }
                                    String filePath = item.getMediaList().get(0).getFilePath();
                                    if(filePath.startsWith("/upload") ||
                                            filePath.startsWith("http://")) {
                                        showWaiting();
                                        requestVideoDownload(item.getAid(), homeId, filePath);
                                    }
                                    break;
                                case 2:
                                    // 收藏
                                    toggleCollect(item,false);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });

                    shareDialog.setMoreListener(new ShareMenuDialog.MoreShareListener() {
                        @Override
                        public void onMoreShare(int tag) {
                            // Any exception here, such as an item with no media, is caught and
                            // shown as a short data error toast.
                            try {
                                final MediaResource mediaResource = item.getMediaList().get(0);
                                // More-share tags: 0 opens the contact selector for result 101, 1
                                // opens PostPublistActivity with the video path, cover and flag
                                // "22", and 2 sends the file path to the system chooser.
                                if (tag == 0) {
                                    ActivityNavigator.openContactSelector(self,1,null,101);
                                } else if (tag == 1) {
                                    Intent i = new Intent(self, PostPublistActivity.class);
                                    i.putExtra("path", item.getMediaList().get(0).getFilePath());
                                    i.putExtra("COVER_PICTURE", item.getMediaList().get(0).getFileImagePath());
                                    i.putExtra("flag", "22");
                                    startActivity(i);
                                } else if (tag == 2) {
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("video/*");
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(item.getMediaList().get(0).getFilePath())));
                                    intent.putExtra(Intent.EXTRA_SUBJECT, "subject");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Intent shareIntent = Intent.createChooser(intent, "分享");
                                    self.startActivity(shareIntent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.show("数据异常");
                            }
                        }
                    });

                    shareDialog.showMenu();
                    // The interceptor returns true after starting requestVideoFile, and
                    // shareRunnable is run later from that request's success callback with the
                    // resolved URL in shareContent.
                    shareDialog.setInterceptor(new ShareMenuDialog.ShareInterceptor() {
                        @Override
                        public boolean intercept(final Runnable shareRunnable, ShareContent shareContent) {
                            BestImDetailsForFaceChatAct.this.showWaiting();
                            requestVideoFile(item, shareRunnable);
                            return true;
                        }
                    });
                }
            });

            // Rows are recycled, so the content frame is made visible and the notice hidden first,
            // then swapped back only for removed videos.
            View contentFrame = helper.getView(R.id.content_frame);
            TextView sysContentTxt = (TextView) helper.getView(R.id.sys_content);
            contentFrame.setVisibility(View.VISIBLE);
            sysContentTxt.setVisibility(View.GONE);
            // A status of 0 shows the post normally; -1, -2 and -3 each show their own removal
            // notice, and any other non-zero value gets the same text as -3.
            if (item.getVideoStatus() != 0) {
                if (item.getVideoStatus() == -1) {
                    mLogoView.setTranslationX(0);
                    contentFrame.setTranslationX(0);
                    contentFrame.setVisibility(View.GONE);
                    sysContentTxt.setVisibility(View.VISIBLE);
                    sysContentTxt.setText("视频已被作者清除");
                } else if(item.getVideoStatus() == -2) {
                    mLogoView.setTranslationX(0);
                    contentFrame.setTranslationX(0);
                    contentFrame.setVisibility(View.GONE);
                    sysContentTxt.setVisibility(View.VISIBLE);
                    sysContentTxt.setText("视频已被群主清除");
                }  else if(item.getVideoStatus() == -3) {
                    mLogoView.setTranslationX(0);
                    contentFrame.setTranslationX(0);
                    contentFrame.setVisibility(View.GONE);
                    sysContentTxt.setVisibility(View.VISIBLE);
                    sysContentTxt.setText("视频已被系统清除");
                } else {
                    mLogoView.setTranslationX(0);
                    contentFrame.setTranslationX(0);
                    contentFrame.setVisibility(View.GONE);
                    sysContentTxt.setVisibility(View.VISIBLE);
                    sysContentTxt.setText("视频已被系统清除");
                }
            }
        }
    }

    @Override
    protected void bindViews(View view) {
        // The order of these steps matters: the comment board, the sorted seed list, the adapter
        // and the header all have to exist before the network reply can be bound.
        if(waitForNetData){
            hideLoading();
        }
        initTopbar();
        initCommentBoard(view);
        // The list is first seeded from the post already in memory, so the screen has content
        // before loadBestImFeed returns.
        postList.clear();
        postList.addAll(currentPost.getBestImFeedList());
        Collections.sort(postList, new Comparator<AldeRioPostInfo>() {
            @Override
            public int compare(AldeRioPostInfo o1, AldeRioPostInfo o2) {
                if(o1.getCreateTime()>o2.getCreateTime()) {
                    return 1;
                } else if(o1.getCreateTime()<o2.getCreateTime()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        // The adapter wraps postList itself, so later in-place changes to that list show after a
        // notify.
        feedAdapter=new FeedAdapter(postList);
        // Called before initHeader and before the praise views are looked up; the reply handler
        // touches both, so it relies on arriving after this method has finished.
        loadBestImFeed();

        initHeader();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Adds 50 dp of empty space below the last item, converted to pixels for the screen.
        RecyclerViewUtil.addBottomSpace(self, feedAdapter, ScreenUtil.dip2px(self, 50f));
        LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(feedAdapter);
        // After 500 ms the list's on-screen top is stored in commentBoardTop, giving the layout
        // time to be placed.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                //获取recyclerView在屏幕中的位置
                recyclerView.getLocationOnScreen(location);
                commentBoardTop = location[1];
            }
        }, 500);

        // Opens the comment board for currentPost and, 200 ms later, focuses its input and shows
        // the keyboard through showInputRunnable; onBackPressed removes that task when the board
        // closes first.
        findViewById(R.id.write_comment_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentBoard.setAppType(10003);
                commentBoard.bindPostInfo(currentPost, true);
                commentBoard.setCommentNumChangeListener(new FaceChatListCommentBoardView.CommentNumChangeListener() {
                    @Override
                    public void onCommentNumChanged(long postId, int commentNum) {
                        Intent intent = new Intent("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG");
                        intent.putExtra("KEY_HOME_ID",currentPost.getHomeId());
                        intent.putExtra("KEY_POST_ID", postId);
                        intent.putExtra("KEY_POST_COMMENT_NUM", commentNum);
                        eventBus.post(intent);
                    }
                });
                commentBoard.showBoard();
                uiHandler.postDelayed(showInputRunnable,200);
            }
        });
        // Same as the write-comment bar but without raising the keyboard.
        findViewById(R.id.comment_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentBoard.setAppType(10003);
                commentBoard.bindPostInfo(currentPost, true);
                commentBoard.setCommentNumChangeListener(new FaceChatListCommentBoardView.CommentNumChangeListener() {
                    @Override
                    public void onCommentNumChanged(long postId, int commentNum) {
                        Intent intent = new Intent("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG");
                        intent.putExtra("KEY_HOME_ID",currentPost.getHomeId());
                        intent.putExtra("KEY_POST_ID", postId);
                        intent.putExtra("KEY_POST_COMMENT_NUM", commentNum);
                        eventBus.post(intent);
                    }
                });
                commentBoard.showBoard();
            }
        });

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog(BaseApplication.getInstance().getUserId(),currentPost);
            }
        });

        // Collecting the whole set is not done here: an event carries currentPost's id to whoever
        // handles it.
        findViewById(R.id.collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("GroupBestImListFragment_COLLECT_MULIT_BEST_IM_SET_POST_ID");
                intent.putExtra("postId", currentPost.getId());
                eventBus.post(intent);
            }
        });

        // The bottom bar's praise works like a row's praise but for currentPost, and is ignored
        // while currentPost's id is 0.
        View likeFrame=findViewById(R.id.praise_frame);
        likeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPost.getId() == 0) {
                    return;
                }
                Intent intent = new Intent("com.calnonia.lx.help.group.ACTION_CLICK_PRAISE_TO_FACE_CHAT_FEED");
                intent.putExtra("postInfo", currentPost);
                float[] postionParams = GroupImDetailsBaseActivity.getPopupAnchor(v);
                intent.putExtra("posX", postionParams[0]);
                intent.putExtra("posY", postionParams[1]);
                intent.putExtra("absOffsetY", postionParams[2]);
                eventBus.post(intent);
            }
        });
        likeFrame.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (currentPost.getId() == 0) {
                    return false;
                }
                Intent intent = new Intent("com.calnonia.lx.help.group.ACTION_LONG_CLICK_PRAISE_TO_FACE_CHAT_FEED");
                intent.putExtra("postInfo", currentPost);
                float[] postionParams = GroupImDetailsBaseActivity.getPopupAnchor(v);
                intent.putExtra("posX", postionParams[0]);
                intent.putExtra("posY",postionParams[1]);
                intent.putExtra("absOffsetY", postionParams[2]);
                eventBus.post(intent);
                return true;
            }
        });
        // These views are looked up last, and updatePraiseViews needs them, so it must not run
        // before this point.
        commentNumView= (TextView) findViewById(R.id.comment_num);
        praiseNumView= (TextView) findViewById(R.id.praise_num);
        praiseImage= (ImageView) findViewById(R.id.praise);
        updatePraiseViews();
    }

    /**
     * Shows currentPost's comment and like counts through StringUtil.formatCount and picks the
     * praise icon; an unliked post gets the fixed outline icon.
     */
    private void updatePraiseViews() {
        commentNumView.setText(StringUtil.formatCount(currentPost.getCommentsNum()));
        praiseNumView.setText(StringUtil.formatCount(currentPost.getLikeCount()));
        if(!currentPost.isLikeFlag()){
            praiseImage.setImageResource(R.drawable.face_chat_list_outer_comment_not_praise);
        }else{
            praiseImage.setImageResource(FeedPraiseHelper.getPraiseIcon(currentPost.getLikeType()));
        }
    }

    /**
     * Registers for eventBus so onEventMainThread receives Intents; the matching unregister is in
     * onActivityDestroyed.
     */
    @Override
    public void afterContentSet() {
        eventBus.register(this);
    }
    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    /**
     * The comment board is not placed in the layout; it is added straight onto the window's decor
     * view, sized to the visible display height, so it can cover the whole screen. commentBoard
     * must have been created by initCommentBoard first.
     */
    @Override
    protected void onColorBackgroundAdded() {
        final Rect r = new Rect();
        self.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // The bottom of the visible frame is used as the height, for example 1920 on a screen
        // whose visible area ends at y 1920.
        final int iContentViewHeight = r.bottom;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, iContentViewHeight);
        commentBoard.setLayoutParams(params);
        ((ViewGroup) self.getWindow().getDecorView()).addView(commentBoard);
    }

    /**
     * Handles the two transmit flows started here; any result other than RESULT_OK is ignored for
     * both.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Request 1000, from openTransmitTarget, only posts a trigger event; the message itself
        // was staged in ImMessageManager before the chooser opened.
        if(requestCode== 1000){
                    Intent intent=new Intent("com.calnonia.lx.help.group.ACTION_NEED_IM_CONVER_DETAILS_ACT_TRIGGER_TRANSMIT");
                    eventBus.post(intent);
        }
        // Request 102, from a row's share dialog, forwards pendingPost to the chosen target.
        if (requestCode == 102) {
            // Missing extras fall back to -1 for account, room and privacy and 0 for talk channel;
            // privacy -1 means not a watch-room message.
            long accountId = data.getLongExtra("toAccountId", -1);
            long groupId = data.getLongExtra("roomId", -1);
            int watchRoomIm = data.getIntExtra("privacy", -1);
            int talkChannel = data.getIntExtra("talkChannel", 0);
            forwardPostToIm(accountId,groupId,watchRoomIm, talkChannel);
        }
    }

    /**
     * When the board's hideBoard() returns false the back press is consumed and the delayed
     * keyboard task is cancelled; otherwise the normal back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (commentBoard != null && !commentBoard.hideBoard()) {
            uiHandler.removeCallbacks(showInputRunnable);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Removing all callbacks and messages stops pending download retries, a delayed keyboard show
     * and any queued result message from running after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public int getInstanceIndex() {
        return -1;
    }

    /**
     * Handles the finish event and the comment or praise update event; each update extra defaults
     * to -1, which means "not sent", so only fields with a value of 0 or more are changed.
     */
    @Override
    public void onEventMainThread(Intent intent) {
        if(intent==null) return;
        // This check does not return, but the later checks compare the same action against other
        // strings, so nothing else runs for it.
        if("BestImDetailsForFaceChatAct_FINISH".equals(intent.getAction())){
            finish();
        }
        if("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG".equals(intent.getAction())){
            int commentsNum = intent.getIntExtra("KEY_POST_COMMENT_NUM", -1);
            int praiseFlag = intent.getIntExtra("KEY_POST_PRAISE_FLAG", -1);
            int praiseCount = intent.getIntExtra("KEY_POST_PRAISE_COUNT", -1);
            long postId = intent.getLongExtra("KEY_POST_ID", -1);
            long homeId=intent.getLongExtra("KEY_HOME_ID", -1);
            int essenceStatus= intent.getIntExtra("KEY_ESSENCE_STATE", -1);
            // Events for another home are dropped; with no bundle this.homeId is 0, so an event
            // without KEY_HOME_ID (default -1) is dropped too.
            if(homeId!=this.homeId) return;
            if (postId > 0) {
                for (int i = 0; i < postList.size(); i++) {
                    AldeRioPostInfo item = postList.get(i);
                    if (item.getId() == postId) {
                        if (commentsNum >= 0) {
                            item.setCommentsNum(commentsNum);
                        }
                        // A praise flag of 0 marks the post unliked with like type 0; a flag of 3
                        // marks it liked with like type 3, so the flag doubles as the like type.
                        if (praiseFlag >= 0) {
                            item.setLikeFlag(praiseFlag > 0);
                            item.setLikeType(praiseFlag);
                        }
                        if (praiseCount >= 0) {
                            item.setLikeCount(praiseCount);
                        }
                        if (essenceStatus>=0){
                            item.setEssenceStatus(essenceStatus);
                        }
                        if (feedAdapter != null) feedAdapter.notifyDataSetChanged();
                        // Returning here skips the second block, so when the id is found in the
                        // list currentPost is not touched, even if it has the same id.
                        return;
                    }
                }
            }
        }

        // Reached for this action only when the home matched and no list item had the post id, or
        // when postId is not above 0; it then tries currentPost before scanning the list again.
        if("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG".equals(intent.getAction())){
            int commentsNum = intent.getIntExtra("KEY_POST_COMMENT_NUM", -1);
            int praiseFlag = intent.getIntExtra("KEY_POST_PRAISE_FLAG", -1);
            int praiseCount = intent.getIntExtra("KEY_POST_PRAISE_COUNT", -1);
            long postId = intent.getLongExtra("KEY_POST_ID", -1);
            long homeId=intent.getLongExtra("KEY_HOME_ID", -1);
            int essenceStatus= intent.getIntExtra("KEY_ESSENCE_STATE", -1);
            if(homeId!=this.homeId) return;
            if (postId > 0) {
                // A match on currentPost updates the bottom bar through updatePraiseViews instead
                // of the list.
                if(currentPost.getId() == postId){
                    if (commentsNum >= 0) {
                        currentPost.setCommentsNum(commentsNum);
                    }
                    if (praiseFlag >= 0) {
                        currentPost.setLikeFlag(praiseFlag > 0);
                        currentPost.setLikeType(praiseFlag);
                    }
                    if (praiseCount >= 0) {
                        currentPost.setLikeCount(praiseCount);
                    }
                    if (essenceStatus>=0){
                        currentPost.setEssenceStatus(essenceStatus);
                    }
                    updatePraiseViews();
                    return;
                }
                for (int i = 0; i < postList.size(); i++) {
                    AldeRioPostInfo item = postList.get(i);
                    if (item.getId() == postId) {
                        if (commentsNum >= 0) {
                            item.setCommentsNum(commentsNum);
                        }
                        if (praiseFlag >= 0) {
                            item.setLikeFlag(praiseFlag > 0);
                            item.setLikeType(praiseFlag);
                        }
                        if (praiseCount >= 0) {
                            item.setLikeCount(praiseCount);
                        }
                        if (essenceStatus>=0){
                            item.setEssenceStatus(essenceStatus);
                        }
                        if (feedAdapter != null) feedAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                return;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Homes with privacy 0 come from AldeRioCache, others from AldeRioController. Without
     * a bundle, homeId stays 0 and homeInfo stays null, and every null check on homeInfo falls
     * back to plain behaviour.
     */
    @Override
    protected void readIntentArgs(Bundle bundle) {
        if (bundle != null) {
            homePrivacy = bundle.getInt("homePrivacy");
            homeId = bundle.getLong("homeId");
            waitForNetData=bundle.getBoolean("waitForNetData");
            if(homePrivacy == 0) {
                homeInfo = AldeRioCache.getInstance().getCachedInfo(homeId);
            } else {
                homeInfo = AldeRioController.getInstance().findInfo(homeId);
            }
        }
    }
    /**
     * FaceChatListCommentBoardView
     */
    protected FaceChatListCommentBoardView commentBoard;
    /**
     * Stores the list's top y on screen, set 500 ms after bindViews.
     */
    private int commentBoardTop;
    /**
     * Focuses the comment board's text field and then raises the soft keyboard on its input view;
     * posted with a 200 ms delay when the write-comment bar is tapped.
     */
    private Runnable showInputRunnable=new Runnable() {
        @Override
        public void run() {
            ((CusInputBottomBar) commentBoard.getInputView()).getIM_Text_Edit().requestFocus();
            KeyboardUtil.showSoftInput(self, commentBoard.getInputView());
        }
    };
    /**
     * Posts staged for sendSelectedVideosToIm; the row share handler clears it and adds one item
     * before each use.
     */
    ArrayList<AldeRioPostInfo> selectedPosts = new ArrayList<>();

    /**
     * Creates the comment board with this home's info, which may be null, and moves the board's
     * input view with the keyboard height. It must run before onColorBackgroundAdded and before
     * any comment tap.
     */
    protected void initCommentBoard(View view) {
        commentBoard = new FaceChatListCommentBoardView(self);
        commentBoard.setHomeInfo(this.homeInfo);
        ViewGroup final_root = (ViewGroup) view.findViewById(R.id.final_root);
        commentBoard.setBlankViewHeightOffset(ScreenUtil.dip2px(self, 0));
        final View inputView = commentBoard.getInputView();
        ViewUtils.observeKeyboardHeight(self, new ViewUtils.KeyboardVisibilityListener() {
            @Override
            public void onKeyboardHeightChanged(int height, final int hei) {
                // A negative height change is applied after 100 ms, any other change at once, by
                // setting the input view's vertical translation to hei.
                inputView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 两次变化间隔过短时将输入框归位
                        if(System.currentTimeMillis() - lastKeyboardTime < 200){
                            // For example, two keyboard changes whose runnables run 150 ms apart
                            // put the input back at 0 instead of following the second height.
                            inputView.setTranslationY(0);
                        }else{
                            inputView.setTranslationY(hei);
                        }
                        lastKeyboardTime = System.currentTimeMillis();
                    }
                }, hei < 0 ? 100 : 0);
            }
        });
    }
    /**
     * Time of the last applied keyboard change, written only inside the runnable, so the 200 ms
     * test compares run times, not event times.
     */
    private long lastKeyboardTime = 0;
}
