/*
 * Shows a vertical, page-by-page list of video posts, plays the one on screen and offers like,
 * comment, collect, follow, share, save, report and essence actions on each. The posts come from
 * the static videoPosts list, which readIntentArgs filters and onDestroy clears. initRecyclerView
 * wires that list to FaceChatVideoAdapter and ViewPagerLayoutManager, whose page callbacks call
 * playVideo and pauseVideoAt. Row listeners and the helper classes in this package write
 * package-private fields such as currentPost, pendingPost, pendingAid, savePath and shareContent,
 * and later asynchronous steps read them back, so these fields carry state from a click to its
 * result. Server results arrive through JSON callbacks and saveHandler, and changes are broadcast
 * on the event bus as update intents that onEventMainThread also consumes.
 */
package com.calnonia.ismpbc.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.FeedPraiseHelper;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.FeedApi;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.GroupReportModel;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.util.MediaUploadHandler;
import com.calnonia.ismpbc.view.CusVideoChatPlayDetailInfoView;
import com.calnonia.ismpbc.view.FaceChatListCommentBoardView;
import com.calnonia.ismpbc.view.video.SampleVideo;
import com.calnonia.ismpbc.view.viewpagerlayoutmanager.ViewPagerLayoutManager;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImMessageManager;
import com.calnonia.plugin.im.ImThreadManager;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.share.myShare.ShareContent;
import com.calnonia.util.BitmapUtils;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.StoragePaths;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;
import com.calnonia.util.ViewUtils;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.SampleListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import app.account.BaseApplication;
import app.chat2.FavoriteManager;
import message.MessageSender;
import pager.OnViewPagerListener;
import preload.CoverPreloader;
import app.share.ShareMenuDialog;
import statusbar.StatusBarHelper;
import com.calnonia.util.AppToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class FaceChatVideoPlayerListAct extends BaseActivity {
    /**
     * Static, so it is filled before the activity starts and shared by every instance.
     * readIntentArgs removes posts with a negative video status, and onDestroy empties the list.
     */
    public static List<AldeRioPostInfo> videoPosts = new ArrayList<>();

    /**
     * Starts as an empty post so code that reads it before any click does not hit null. Taps,
     * likes, follows and the share and comment listeners replace it with the post they act on.
     */
    AldeRioPostInfo currentPost = new AldeRioPostInfo();
    TextView praisedCountView;
    int essenceFlag;
    AldeRioInfo homeInfo;
    /**
     * Posts queued for sendPostsToIm; ShareTargetCallback clears it and adds a single post.
     */
    ArrayList<AldeRioPostInfo> transmitList = new ArrayList<>();

    private boolean silenceMode;
    private RecyclerView recyclerView;
    private ViewPagerLayoutManager layoutManager;
    private FaceChatVideoAdapter videoAdapter;

    protected FaceChatListCommentBoardView commentBoard;
    private CusVideoChatPlayDetailInfoView.PostActionListener detailInfoListener;

    /**
     * Counts consecutive selections of the last page; see onPageSelected.
     */
    private int endReachedCount = 0;
    /**
     * Delays the reaction popup; showLikeAnimation clears it before posting so only the newest
     * request stays pending.
     */
    private Handler praisePopupHandler = new Handler();

    /**
     * praiseImage and praisedCountView are rewritten by every row bind, so they refer to the last
     * bound row, not necessarily the one on screen.
     */
    private ImageView praiseImage;

    /**
     * ShareClickListener fills these share fields before the menu opens, and the menu callbacks
     * and download callbacks read them later.
     */
    int shareSourceFlag;
    /**
     * Account id passed to downloadVideo. It is set from the post's sender before a save starts
     * and read again by VideoDownloadRetryTask.
     */
    long pendingAid;
    String pendingFilePath;
    /**
     * Destination file of the current save. VideoDownloadCallback chooses it, and both
     * VideoDownloadThread and saveHandler use it.
     */
    String savePath;
    int collectFlag;
    ShareContent shareContent;
    ShareMenuDialog shareDialog;
    int manageFlag;
    int notSelfFlag;
    /**
     * Post that forwardToIm sends; ShareTargetCallback sets it when a contact is picked.
     */
    AldeRioPostInfo pendingPost;

    /**
     * When positive at initCommentBoard time, the comment action fires once and the value is reset
     * to 0.
     */
    private long pendingTimestamp;
    SampleVideo videoView;
    private OrientationUtils orientationUtils;

    /**
     * A value of 0 or less means no home is open: the title and time stay hidden, bindUserLogo
     * looks in contacts and ShareClickListener builds the no-home menu.
     */
    long homeId;
    /**
     * Read from the intent; 6 makes readIntentArgs load home info from the controller, and
     * ShareClickListener picks the menu mode by whether it is 0.
     */
    int privacy = 0;
    /**
     * Decides whether playVideo lets the player cache to disk. bindViews sets it from the storage
     * permission, and playVideo clears it when a cover path is local.
     */
    private boolean cacheMode = true;
    /**
     * Index of the page being shown. It is read from the intent, set by onPageSelected and
     * advanced by the seek bar listener when a video reaches 100.
     */
    private int currentPosition = 0;

    /**
     * Binds one post per full-screen row. The activity field gives the helper classes in this
     * package a route back to the outer activity.
     */
    class FaceChatVideoAdapter extends BaseQuickAdapter<AldeRioPostInfo, BaseViewHolder> {
        FaceChatVideoPlayerListAct activity = FaceChatVideoPlayerListAct.this;

        public FaceChatVideoAdapter(List<AldeRioPostInfo> data) {
            super(R.layout.item_face_chat_play_video_list, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AldeRioPostInfo item) {
            // videoView ends up pointing at the player of the most recently bound row; onPause,
            // onDestroy and the comment and share listeners pause that player.
            videoView = helper.getView(R.id.face_chat_video);

            ImageView thumb = new ImageView(self);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);// 使用center_crop 图片大小改变
            // Every row reads the first media item with get(0) and no check, so the post must have
            // at least one media item.
            if (TextUtils.isEmpty(item.getMediaList().get(0).getFileImagePath())) {
                thumb.setImageBitmap(
                        BitmapUtils.getVideoThumbnail(item.getMediaList().get(0).getFileImagePath(), 0, 0));
            } else {
                ImageLoader2.getInstance().loadImage(self, thumb,
                        ImageUrlUtil.toFullUrl(item.getMediaList().get(0).getFileImagePath()));
            }

            videoView.setThumbImageView(thumb);

            TextView homeTitle = helper.getView(R.id.home_title);
            TextView postTime = helper.getView(R.id.post_time);
            ImageView backVideoChat = helper.getView(R.id.back_video_chat);
            final TextView faceChatName = helper.getView(R.id.face_chat_name);
            final TextView faceChatDes = helper.getView(R.id.face_chat_des);
            ImageView genderImage = helper.getView(R.id.gender);
            ImageView followBtn = helper.getView(R.id.follow_btn);
            // Only the praise icon goes through the adapter's child click and long click listeners
            // installed in initRecyclerView. The other buttons get their own listeners below.
            praiseImage = helper.getView(R.id.praise);
            helper.addOnClickListener(R.id.praise);
            helper.addOnLongClickListener(R.id.praise);
            praisedCountView = helper.getView(R.id.praised_count);
            ImageView collectImage = helper.getView(R.id.collect);
            ImageView commentImage = helper.getView(R.id.comment);
            TextView commentCount = helper.getView(R.id.comment_count);
            ImageView transmitImage = helper.getView(R.id.transmit);
            TextView pageStr = helper.getView(R.id.page);

            CusPersonLogoView scrLogo = helper.getView(R.id.rc_layout);
            CusPersonLogoView headLogo = helper.getView(R.id.face_chat_user_head);
            scrLogo.bindContact(item.getSender());
            headLogo.bindContact(item.getSender());

            // The role cover on both sender logos comes from the sender's membership in homeInfo;
            // without a member record the logos keep what bindContact set.
            AldeRioMember faceHomeMember = AldeRioController.getInstance().findMemberIn(homeInfo,
                    item.getAid());
            if (faceHomeMember != null) {
                scrLogo.setCoverRole(
                        faceHomeMember.getLogoCoverType(homeInfo.getPrivacy(), homeInfo.getCreatorAid()));
                headLogo.setCoverRole(
                        faceHomeMember.getLogoCoverType(homeInfo.getPrivacy(), homeInfo.getCreatorAid()));
            }

            faceChatName.setText(item.getSender().getName());
            if (!TextUtils.isEmpty(item.getPageStr())) {
                pageStr.setVisibility(View.VISIBLE);
                pageStr.setText(item.getPageStr());
            } else {
                pageStr.setVisibility(View.INVISIBLE);
            }

            // The title and time rows become visible only when a home is open, and they stay empty
            // if homeInfo was not found.
            if (homeId > 0) {
                homeTitle.setVisibility(View.VISIBLE);
                postTime.setVisibility(View.VISIBLE);
                if (homeInfo != null) {
                    homeTitle.setText(homeInfo.getName());
                    homeInfo.getFriendListJsonStr();
                    homeInfo.getFollowListJsonStr();
                    postTime.setText(DateUtil.formatSmartDate(item.getCtime()));

                }
            }
            // Looked up by the first media file path and handed to ShareClickListener, which uses
            // it to choose the collect flag of the share menu.
            boolean hasCollect = FavoriteManager.getInstance().isCollected(self, item.getMediaList().get(0).getFilePath());

            transmitImage.setOnClickListener(new ShareClickListener(this, item, hasCollect, collectImage));

            if (TextUtils.isEmpty(item.getContent())) {
                faceChatDes.setVisibility(View.INVISIBLE);
            } else {
                faceChatDes.setVisibility(View.VISIBLE);
                faceChatDes.setText(item.getContent());
            }

            genderImage.setVisibility(View.VISIBLE);
            // Gender 2 shows the girl icon, 1 the boy icon, and any other value hides the icon.
            if (item.getSender().getGender() == 2) {
                genderImage.setImageResource(R.drawable.icon_public_gender_girl_big);
            } else if (item.getSender().getGender() == 1) {
                genderImage.setImageResource(R.drawable.icon_public_gender_boy_big);
            } else {
                genderImage.setVisibility(View.GONE);
            }

            praisedCountView.setText(StringUtil.formatCount(item.getLikeCount()));
            // An unliked post shows the empty icon; a liked one shows the icon for its like type.
            if (!item.isLikeFlag()) {
                praiseImage.setImageResource(R.drawable.ic_not_priase_big);
            } else {
                praiseImage.setImageResource(FeedPraiseHelper.praiseIcon(item.getLikeType()));
            }

            commentCount.setText(StringUtil.formatCount(item.getAllCommentList().size()));
            // The single comment board is rebound on every row bind, so after scrolling it holds
            // the last bound post until a comment tap rebinds it to the tapped post.
            commentBoard.bindPostInfo(item, true);
            commentImage.setOnClickListener(new CommentClickListener(this, item, commentCount));

            // Resumes whichever player videoView points to when the board closes, pairing with the
            // pause done by CommentClickListener.
            commentBoard.setDismissListener(new FaceChatListCommentBoardView.DismissListener() {
                @Override
                public void onDismiss() {
                    videoView.onVideoResume();
                }
            });

            // The icon here follows the post's own collected flag, while toggleCollect decides the
            // action by asking FavoriteManager about the file path.
            collectImage.setImageResource(item.isCollected() ? R.drawable.ic_collect_pressed_big
                    : R.drawable.ic_collect_normal_big);
            collectImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 收藏
                    toggleCollect(item, collectImage);
                }
            });

            int collectionFlag = item.getSender().getRelationFlag();
            // Relation flags 2 and 4 count as already followed. The follow button is hidden for
            // those senders and for the user's own posts.
            boolean isAttented = (collectionFlag == 2 || collectionFlag == 4);
            if (isAttented || item.getSender().getAccountId() == BaseApplication.getInstance().getUserId())
                followBtn.setVisibility(View.GONE);
            else {
                followBtn.setVisibility(View.VISIBLE);
                followBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentPost = item;

                        // When the invite code dialog is shown, the follow request is not sent.
                        if (BaseApplication.getInstance().showInviteCodeDialog(self)) {
                            return;
                        }

                        RoomApi.JsonCallback followUserCallback = new RoomApi.JsonCallback() {

                            @Override
                            public void onSuccess(Object cmdid, JSONObject jResult) {
                                // On success the button is hidden and currentPost's sender is
                                // marked with relation flag 2, so a later rebind also hides the
                                // button.
                                AppToast.show("已关注");
                                followBtn.setVisibility(View.GONE);
                                currentPost.getSender().setRelationFlag(2);
                            }

                            @Override
                            public void onFailure(Object cmdid, String message) {
                                AppToast.show(message);
                            }
                        };
                        // 关注用户
                        AldeRioApi.followUser(item.getSender().getAccountId(),
                                item.getSender().getName(), followUserCallback);
                    }
                });
            }
            headLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openUserProfile(self,
                            item.getAid());
                }
            });
            scrLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openUserProfile(self,
                            item.getAid());
                }
            });

            backVideoChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    self.finish();
                }
            });
        }
    }

    /**
     * Adds the post's first media item to favorites or removes it, deciding by whether
     * FavoriteManager already holds that file path. The icon changes only after the request
     * succeeds. A null or empty media list shows a failure toast and sends nothing.
     */
    final void toggleCollect(final AldeRioPostInfo post, final ImageView icon) {
        ArrayList<MediaResource> mediaList = new ArrayList<>();
        if (post.getMediaList() != null) {
            if (post.getMediaList().size() > 0) {
                mediaList.add(post.getMediaList().get(0));
            }
        }

        if (mediaList.isEmpty()) {
            AppToast.show("操作失败");
            return;
        }

        boolean isCollected = FavoriteManager.getInstance().isCollected(self, mediaList.get(0).getFilePath());
        if (!isCollected) {
            FavoriteManager.getInstance().collect((FaceChatVideoPlayerListAct) self, post.getAid(), 4,
                    "", mediaList, new FavoriteManager.FavoriteCallback() {
                        @Override
                        public void onSuccess() {
                            AppToast.show("收藏成功");
                            icon.setImageResource(R.drawable.ic_collect_pressed_big);
                        }

                        @Override
                        public void onFailure() {
                            AppToast.show("收藏失败");
                        }
                    });
        } else {
            FavoriteManager.getInstance().cancelCollect((FaceChatVideoPlayerListAct) self, mediaList.get(0).getFilePath(),
                    new FavoriteManager.FavoriteCallback() {
                        @Override
                        public void onSuccess() {
                            AppToast.show("取消收藏成功");
                            icon.setImageResource(R.drawable.ic_collect_normal_big);
                        }

                        @Override
                        public void onFailure() {
                            AppToast.show("取消收藏失败");
                        }
                    });
        }
    }

    /**
     * Asks the server for the downloadable copy of filepath. VideoDownloadCallback then picks
     * savePath and downloads on a worker thread, or retries after 3000 ms while the server answers
     * code 2.
     */
    final void downloadVideo(long aid, long homeId, String filepath) {
        AldeRioApi.requestVideoFile(filepath, aid, homeId,
                0, new VideoDownloadCallback(this, homeId, filepath));
    }

    /**
     * Requests the server file of the post's first media as the current user, with home 0.
     * ShareDownloadCallback writes the returned path into shareContent and then runs runnable.
     */
    final void downloadForShare(AldeRioPostInfo post, Runnable runnable) {
        AldeRioApi.requestVideoFile(
                post.getMediaList().get(0).getFilePath(),
                GroupApplication.getInstance2().getUserId(),
                0,
                0,
                new ShareDownloadCallback(this, runnable, post));
    }


    /**
     * Creates the user's VIDEO folder if needed and returns a path in it named by the current time
     * in milliseconds, such as VIDEO/<millis>.mp4.
     */
    final String createVideoFilePath() {
        String folder = StoragePaths.getUserDir("VIDEO") + File.separator;
        File saveFile = new File(folder);
        if (!saveFile.exists()) {
            saveFile.mkdirs();
        }
        String fileName = System.currentTimeMillis() + ".mp4";
        return folder + fileName;
    }


    protected @SuppressLint("HandlerLeak")
    Handler saveHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10001) {
                dismissTipDelayed();
                // A status above 0 counts as saved: the file is handed to the media scanner and
                // its path is shown. Any other status shows the failure toast.
                if ((int) msg.obj > 0) {
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scanIntent.setData(Uri.fromFile(new File(savePath)));
                    sendBroadcast(scanIntent);

                    Toast.makeText(self, "视频保存于" + savePath, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(self, "保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        }

    };

/**
 * Creates the one comment board shared by all rows and adds it to the activity_play container.
 * convert calls commentBoard for every row, so the board has to exist before rows are bound.
 */
private void initCommentBoard(View base) {
    commentBoard = new FaceChatListCommentBoardView(self);
    commentBoard.setHomeInfo(homeInfo);
    ((ViewGroup) base.findViewById(R.id.activity_play)).addView(commentBoard);
    // Opens the comment action once if a pending timestamp was set, then clears it so the action
    // does not open again.
    if (pendingTimestamp > 0 && currentPost != null) {
        detailInfoListener.onComment();
        pendingTimestamp = 0;
    }
}

    /**
     * Sends a like of the given type. On success it reads the post at position from the adapter
     * into currentPost and updates the count. It then refreshes the row's label and icon if the
     * row is still attached, and broadcasts the new count and type. btn is not used.
     */
    final void likePost(View btn, AldeRioPostInfo post, final int type, final int position) {
        FeedApi.likeFeed(post.getId(), type, new RoomApi.JsonCallback() {

            @Override
            public void onSuccess(Object cmdid, JSONObject jResult) {
                currentPost = videoAdapter.getData().get(position);
                // The count goes up only for a post that was not liked before. Example: count 5,
                // not liked, becomes 6. A post that is already liked and switches type stays at 5
                // and only its icon changes.
                int likeDelta = currentPost.isLikeFlag() ? 0 : 1;

                currentPost.setLikeFlag(true);
                if (likeDelta == 1) {
                    currentPost.setLikeCount(currentPost.getLikeCount() + 1);
                }

                // getViewByPosition returns null when the row is not attached, which is why each
                // view is checked before use.
                TextView praisedCountView = (TextView) videoAdapter.getViewByPosition(recyclerView, position, R.id.praised_count);
                if (praisedCountView != null) {
                    praisedCountView.setText(StringUtil.formatCount(currentPost.getLikeCount()));
                }
                ImageView iv = (ImageView) videoAdapter.getViewByPosition(recyclerView, position, R.id.praise);
                if (iv == null) {
                    // The row is no longer attached; it shows the new state when it is bound again.
                } else if (!currentPost.isLikeFlag()) {
                    iv.setImageResource(R.drawable.ic_not_priase_big);
                } else {
                    iv.setImageResource(FeedPraiseHelper.praiseIcon(type));
                }
                dismissTip();

                // Carries the new count and type to listeners of this action, including
                // onEventMainThread here, which updates currentPost only if the home ids match.
                Intent it = new Intent(
                        "GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG");
                it.putExtra("KEY_HOME_ID", post.getHomeId());
                it.putExtra("KEY_POST_ID", post.getId());
                it.putExtra("KEY_POST_PRAISE_COUNT", currentPost.getLikeCount());
                it.putExtra("KEY_POST_PRAISE_FLAG", type);
                EventBus.getDefault().post(it);
            }

            @Override
            public void onFailure(Object cmdid, String message) {
                AppToast.show(message);

            }
        });
    }

    /**
     * Turns each queued post that has media into a video IM of file type 5 and adds it to
     * ImMessageManager. The ids run 0, 1, 2 in queue order. Posts without media are skipped and do
     * not use up an id.
     */
    final void sendPostsToIm() {
        long timestamp = 0;

        for (int i = 0; i < transmitList.size(); i++) {
            AldeRioPostInfo pendingPost = transmitList.get(i);
            MediaResource mediaResource = pendingPost.getMediaList().isEmpty() ? null
                    : pendingPost.getMediaList().get(0);

            if (mediaResource != null) {
                IM im = new IM();
                im.setFromFaceChat(true);
                im.setFromAccount(pendingPost.getAid());
                im.setFromAccountName(pendingPost.getSender().getRealName());
                im.setFromAccountLogo(pendingPost.getSender().getLogo());
                im.setFileType(5);
                im.setFilePath(mediaResource.getFilePath());
                im.setFileImagePath(mediaResource.getFileImagePath());
                // The file time is multiplied by 1000 as a long, so 12 becomes 12000.
                im.setFileTime(mediaResource.getFileTime() * 1000L);
                im.setId(timestamp);
                ImMessageManager.getInstance().addMessage(im);
                timestamp++;
            }
        }
    }

    /**
     * Plays item in recyclerView.getChildAt(0), the first attached row. It sets up muting, disk
     * caching, fullscreen handling and an auto-advance hook on that row's seek bar.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void playVideo(AldeRioPostInfo item) {
        View childView = recyclerView.getChildAt(0);
        SampleVideo video = childView.findViewById(R.id.face_chat_video);
        SeekBar seekBar = childView.findViewById(R.id.progress);
        // A local cover path clears cacheMode; nothing in this method sets it back, so later calls
        // see the cleared value.
        if (ImageUrlUtil.isLocalFile(item.getMediaList().get(0).getFileImagePath())) {
            cacheMode = false;
        }
        File cacheDir = null;

        // With caching on, the cover is preloaded and the player caches into the user's VIDEO
        // folder, created if absent. Otherwise cacheDir stays null.
        if (cacheMode) {
            new CoverPreloader().preload(item.getMediaList().get(0).getFileImagePath());
            String savePath = StoragePaths.getUserDir("VIDEO");
            cacheDir = new File(savePath);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            Log.d("test1 ", "playVideo: --->走缓存了，地址是========" + savePath + cacheDir.getName());

        }

        video.setStandardVideoAllCallBack(new SampleListener() {
            @Override
            public void onPrepared(String url, Object... objects) {
                // Muting is applied once the player is prepared, following the IS_SILENCE intent
                // argument stored in silenceMode.
                super.onPrepared(url, objects);
                if (silenceMode) {
                    GSYVideoManager.instance().setNeedMute(true);
                } else {
                    GSYVideoManager.instance().setNeedMute(false);
                }
            }
        });
        // The first media path is made absolute, and the player caches only when cacheMode is on.
        video.setUp(ImageUrlUtil.toFullUrl(item.getMediaList().get(0).getFilePath()), cacheMode, cacheDir, "");
        video.setIsTouchWiget(false);
        video.getBackButton().setVisibility(View.GONE);
        //设置横屏要播放
        orientationUtils = new OrientationUtils(this, video);
        video.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //直接横屏
                orientationUtils.resolveByClick();
            }
        });
        //设置全屏要不要根据陀螺仪号缩放
        video.setRotateViewAuto(false);

        //是否旋转锁屏配置
        orientationUtils.setEnable(false);
        // Playback starts before the seek bar listeners are set.
        video.startPlayLogic();
        // Touches on the seek bar are consumed, so dragging does nothing.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // At 100 % the pager scrolls to the next post, which plays once the scroll ends
                // and the pager selects it. On the last post nothing happens.
                if (progress == 100) {
                    // The last index in videoPosts is never passed, so the last post does not
                    // scroll.
                    if (currentPosition != videoPosts.size() - 1) {
                        currentPosition += 1;
                        layoutManager.smoothScrollToPosition(recyclerView, null, currentPosition);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Pauses the player of the attached child at index; a missing child or player is ignored.
     * onPageRelease passes 0 or 1 depending on the scroll direction.
     */
    private void pauseVideoAt(int index) {
        View view = recyclerView.getChildAt(index);
        if (view != null) {
            SampleVideo pauseVideo = view.findViewById(R.id.face_chat_video);
            if (pauseVideo != null) {
                pauseVideo.onVideoPause();
            }
        }
    }

    /**
     * Opens the report screen with the post id and its first media path.
     */
    final void reportPost(AldeRioPostInfo item) {
        GroupReportModel model = new GroupReportModel();
        model.setFeedId(item.getId());
        model.setReportedcurl(item.getMediaList().get(0).getFilePath());
        ActivityNavigator.openReport(self, 0, model);
    }

    /**
     * Flips the essence status between 0 and 1 on the server. Only on success does it store the
     * new status on the post, post a create or cancel event for the essence list, and then
     * broadcast the update intent with the new state.
     */
    final void toggleEssence(AldeRioPostInfo post) {
        final int finalEssenceStatus = post.getEssenceStatus() == 0 ? 1 : 0;

        RoomApi.JsonCallback handler = new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object cmdid, JSONObject jResult) {
                post.setEssenceStatus(finalEssenceStatus);
                if (finalEssenceStatus == 1) {
                    AppToast.show("已设置精华");
                    Intent it = new Intent("GroupBestImListFragment_CREATE_NEW_BEST_IM_FOR_FACE_CHAT");
                    it.putExtra("feed", post);
                    it.putExtra("homeId", homeId);
                    eventBus.post(it);
                } else {
                    AppToast.show("已取消精华");

                    Intent it = new Intent("GroupBestImListFragment_CANCEL_TARGET_BEST_IM_SET_POST_ID");
                    it.putExtra("postId", post.getId());
                    eventBus.post(it);
                }

                //发送广播
                Intent it = new Intent("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG");
                it.putExtra("KEY_HOME_ID", post.getHomeId());
                it.putExtra("KEY_POST_ID", post.getId());
                it.putExtra("KEY_ESSENCE_STATE", post.getEssenceStatus());
                EventBus.getDefault().post(it);
            }

            @Override
            public void onFailure(Object cmdid, String message) {
                AppToast.show(message);
            }
        };

        AldeRioApi.setEssence(post.getId(), finalEssenceStatus,
                handler);
    }

    /**
     * Only which equal to 0 has a message; any other value shows the dialog with an empty message.
     */
    final void showSaveLimitDialog(int which) {
        String content = "";
        switch (which) {
            case 0:
                content = "内容超过50M，暂时无法保存";
                break;
        }

        EditDialog.DialogBuilder builder = new EditDialog.DialogBuilder(self)
                .setHideCancelButton(true)
                .setMessage(content)
                .setOkTextColor(R.color.blackzi)
                .setOkButton("我知道了", new EditDialog.DialogBuilder.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View view) {
                        dialog.dismiss();
                    }
                });

        EditDialog dlg = builder.create();
        dlg.show();
    }


    /**
     * Fills a logo view for account aid, doing nothing for a null view. Inside a home, the member
     * comes from the cached home info when its id matches, otherwise from the controller. Outside
     * a home the friend map is tried before the cached contacts. The current user gets their own
     * logo, and others get the member's logo or, with no member, loadLogoInternal with logoRc. The
     * role cover is set only when both member and home info are known.
     */
    public void bindUserLogo(CusPersonLogoView personLogoView, long homeId, long aid, int flag, String logoRc) {
        if (personLogoView == null)
            return;

        AldeRioInfo homeInfo = null;
        AldeRioMember user = null;

        if (homeId > 0) {
            homeInfo = AldeRioCache.getInstance().getCachedInfo(homeId);
            // A cached entry for another id is treated like a miss, so both member and info are
            // loaded from the controller instead.
            if (homeInfo == null || homeInfo.getId() != homeId) {
                user = AldeRioController.getInstance().findMember(homeId, aid);
                homeInfo = AldeRioController.getInstance().findInfo(homeId);
            } else {
                user = AldeRioController.getInstance().findMemberIn(homeInfo, aid);
            }
        } else {
            CloudContact friendContact = ContactHelper.getFriendMap(self).get(aid);
            if (friendContact != null) {
                user = new AldeRioMember();
                user.setProfileSimple(friendContact);
            } else {
                CloudContact contact = ContactHelper.getCachedCloudContacts(self).get(aid);
                if (contact != null) {
                    user = new AldeRioMember();
                    user.setProfileSimple(contact);
                }
            }
        }

        if (aid == BaseApplication.getInstance().getUserId()) {
            personLogoView.loadLogo(0, null, BaseApplication.getInstance().getLogo2());
            if (homeInfo != null && user != null) {
                personLogoView
                        .setCoverRole(user.getLogoCoverType(homeInfo.getPrivacy(), homeInfo.getCreatorAid()));
            }
        } else {
            if (user != null) {
                // homeId == 0 tells the logo view that no home is open.
                personLogoView.bindContactInternal(user, flag, homeId == 0);
                if (homeInfo != null)
                    personLogoView
                            .setCoverRole(user.getLogoCoverType(homeInfo.getPrivacy(), homeInfo.getCreatorAid()));

            } else {
                personLogoView.loadLogoInternal(aid, null, logoRc, flag, homeId == 0);
            }
        }
    }

    @Override
    protected void initStatusBar() {
        // Makes the status bar translucent over layout_top and switches it to light mode.
        StatusBarHelper.setTranslucentForView(this, 0, findViewById(R.id.layout_top));
        StatusBarHelper.setLightMode(this);
    }

    @Override
    protected void bindViews(View base) {
        // cacheMode follows whether the storage permission is already held. The permission is
        // requested either way, and onPermissionsResult finishes the activity if it is refused.
        if (hasPermission(PERMISSION.WRITE_EXTERNAL_STORAGE)) {
            cacheMode = true;
        } else {
            cacheMode = false;
        }

        requestPermissions(
                PERMISSION.WRITE_EXTERNAL_STORAGE);
        initRecyclerView();
        initCommentBoard(base);
        // Moves the comment board's input view by the reported keyboard height. Negative heights
        // are applied after 100 ms, and other heights at once.
        ViewUtils.addKeyboardListener(this, new ViewUtils.KeyboardVisibilityListener() {
            @Override
            public void onKeyboardHeightChanged(int previousKeyboardHeight, final int keyboardHeight) {
                if (keyboardHeight < 0) {
                    commentBoard.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            commentBoard.getInputView().setTranslationY(keyboardHeight);
                        }
                    }, 100);

                } else {
                    commentBoard.getInputView().setTranslationY(keyboardHeight);
                }

            }
        });
    }

    /**
     * Connects the static videoPosts list to the adapter and pager, installs the praise tap and
     * long-press handlers, and hooks page selection to playVideo and pauseVideoAt.
     */
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recycler);
        layoutManager = new ViewPagerLayoutManager(this, 1);
        videoAdapter = new FaceChatVideoAdapter(videoPosts);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(videoAdapter);
        videoAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                switch (view.getId()) {
                    case R.id.praise:
                        currentPost = videoAdapter.getData().get(position);
                        FeedPraiseHelper.clearCurrentPopup();
                        // A tap likes with type 1 when the post is not liked and unlikes it
                        // otherwise. Either way the open reaction popup is cleared first.
                        if (!videoAdapter.getData().get(position).isLikeFlag()) {
                            likePost(view, videoAdapter.getData().get(position), 1, position);
                        } else {
                            unlikePost(videoAdapter.getData().get(position), position);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        videoAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.praise:
                        // A long press opens the reaction popup at once for currentPost, with its
                        // current like type preselected.
                        showLikeAnimation(view, currentPost, currentPost.getLikeType(), 0, position);
                        return true;
                    default:
                        return false;
                }
            }
        });

        // A start position other than 0 is scrolled to before the pager reports its first page.
        if (currentPosition != 0) {
            layoutManager.scrollToPosition(currentPosition);
        }

        layoutManager.setOnViewPagerListener(new OnViewPagerListener() {

            @Override
            public void onPageSelected(int index, boolean isBottom) {
                // On the last page, the first selection plays as usual and raises endReachedCount
                // to 1. Repeated selections there only show a toast. Selecting any other page
                // resets the count.
                if (isBottom) {
                    if (endReachedCount > 0) {
                        ToastUtil.showToast("到底了");
                        return;
                    } else {
                        endReachedCount++;
                    }
                } else {
                    endReachedCount = 0;
                }
                currentPosition = index;
                playVideo(videoPosts.get(index));
            }

            @Override
            public void onPageRelease(boolean isBottom, int index) {
                pauseVideoAt(isBottom ? 0 : 1);
            }

            @Override
            public void onInitComplete() {

                // The first page played is currentPosition, which readIntentArgs may have shifted.
                playVideo(videoPosts.get(currentPosition));
            }


        });
    }


    @Override
    protected int getLayoutId2() {
        return R.layout.activity_play_for_face_chat_video;
    }

    /**
     * The anchor is measured now, and the popup shows after delay. Any popup still waiting is
     * replaced.
     */
    protected void showLikeAnimation(View anchor, AldeRioPostInfo item, int selectedType, long delay, final int position) {
        final float[] popupAnchor = GroupImDetailsBaseActivity.getPopupAnchor(anchor);
        praisePopupHandler.removeCallbacksAndMessages(null);
        praisePopupHandler.postDelayed(new LikeAnimationTask(this, anchor, item, selectedType, popupAnchor, position), delay);
    }


    /**
     * Sends pendingPost's first media as a video IM from the current user to fromAccCountId or
     * destImGroupId, marked as watch-room only when flagWatchRoomIm is 0. If there is no pending
     * post or it has no media, nothing is sent.
     */
    final void forwardToIm(long fromAccCountId, long destImGroupId,
                           int flagWatchRoomIm, int showFlag) {
        if (pendingPost == null || pendingPost.getMediaList().isEmpty())
            return;

        long accountId = BaseApplication.getInstance().getUserId();
        IM im = new IM();
        im.setDate(System.currentTimeMillis());
        im.setStatus(0);
        im.setAccountId(accountId);
        im.setFromAccount(accountId);
        im.setToAccount(fromAccCountId);
        im.setImGroupId(destImGroupId);
        im.setShowFlagNew(showFlag);
        im.setTopicId(0);
        im.setType(0);
        im.setFileTime(pendingPost.getMediaList().get(0).getFileTime() * 1000L);
        im.setFileType(5);
        im.setFilePath(pendingPost.getMediaList().get(0).getFilePath());
        im.setFileImagePath(pendingPost.getMediaList().get(0).getFileImagePath());
        im.setNeedToUpload(false);
        im.setWatchRoomIM(flagWatchRoomIm == 0);
        im.setGroupId(ImThreadManager.getOrCreateThreadId(self, im, 0));
        MessageSender.getInstance().send(self, 6, im);
        AppToast.show("已转发");
    }

    /**
     * On success, marks the adapter's post at position as unliked, lowers its count by one and
     * refreshes the row if attached. It then broadcasts flag 0 with the count clamped to at least
     * 0, so a count of 0 is sent as 0 even though the stored value becomes -1.
     */
    private void unlikePost(AldeRioPostInfo post, final int position) {
        RoomApi.JsonCallback callback = new RoomApi.JsonCallback() {

            @Override
            public void onSuccess(Object cmdid, JSONObject jResult) {
                currentPost = post;

                videoAdapter.getData().get(position).setLikeFlag(false);
                videoAdapter.getData().get(position).setLikeCount(videoAdapter.getData().get(position).getLikeCount() - 1);
                TextView praisedCountView = (TextView) videoAdapter.getViewByPosition(recyclerView, position, R.id.praised_count);
                if (praisedCountView != null) {
                    praisedCountView.setText(StringUtil.formatCount(videoAdapter.getData().get(position).getLikeCount()));
                }
                ImageView iv = (ImageView) videoAdapter.getViewByPosition(recyclerView, position, R.id.praise);
                if (iv == null) {
                    // The row is no longer attached; it shows the new state when it is bound again.
                } else if (!videoAdapter.getData().get(position).isLikeFlag()) {
                    iv.setImageResource(R.drawable.ic_not_priase_big);
                } else {
                    iv.setImageResource(FeedPraiseHelper.praiseIcon(videoAdapter.getData().get(position).getLikeType()));
                }

                Intent it = new Intent("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG");
                it.putExtra("KEY_HOME_ID", currentPost.getHomeId());
                it.putExtra("KEY_POST_ID", currentPost.getId());
                it.putExtra("KEY_POST_PRAISE_FLAG", 0);
                it.putExtra("KEY_POST_PRAISE_COUNT", Math.max(0, currentPost.getLikeCount()));
                EventBus.getDefault().post(it);
            }

            @Override
            public void onFailure(Object cmdid, String message) {
                AppToast.show(message);
            }
        };

        FeedApi.unlikeFeed(post.getId(), callback);
    }

    /**
     * Used by the save action for local files. It uploads the one path and, on success, passes the
     * first uploaded file to downloadVideo, so the save then follows the same download path as a
     * server video. On failure the tip is dismissed and nothing is retried.
     */
    final void uploadVideo(String filePath) {
        MediaUploadHandler handler = new MediaUploadHandler(self);
        handler.setCallback(new MediaUploadHandler.UploadCallback() {

            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(ArrayList<MediaResource> filePathList) {
                downloadVideo(pendingAid, homeId, filePathList.get(0).getFilePath());

            }

            @Override
            public void onFailure() {
                dismissTipDelayed();
            }
        });

        ArrayList<String> pathList = new ArrayList<>();
        pathList.add(filePath);
        handler.uploadVideos(pathList);
    }

    @Override
    public boolean onPermissionsResult(int requestCode, PERMISSION[] permissions,
                                       boolean[] grantResults) {

        // The activity finishes when any requested permission is refused, and the result is still
        // passed to the base class.
        if (!hasAllPermissions(grantResults)) {
            showToast("需要读取本地相册权限");
            finish();
        }

        return super.onPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Passed as the source type to the reaction popup and to bindUserLogo, and checked by
     * LikeAnimationListener to choose the user-detail arguments.
     */
    protected int getSourceType() {
        return 1;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only the player videoView points to, the last bound row.
        if (videoView != null) {
            videoView.onVideoPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.onVideoPause();
            videoView.release();
        }
        // Clearing the static list empties it for every later instance, so a new launch has to
        // fill it again before starting.
        try {
            if (videoPosts != null && videoPosts.size() != 0) {
                videoPosts.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies update intents for this home only, and only to currentPost. Each extra defaults to
     * -1 and is applied only when it is 0 or more, so a sender sets just the fields it includes.
     * Example: flag 3 with count 7 sets liked, type 3 and count 7, and leaves comments and essence
     * unchanged. Intents with a post id of 0 or less are ignored.
     */
    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        if (intent == null) {
            return;
        }

        if ("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG".equals(intent.getAction())) {
            int commentNum = intent.getIntExtra("KEY_POST_COMMENT_NUM", -1);
            int praiseFlag = intent.getIntExtra("KEY_POST_PRAISE_FLAG", -1);
            int praiseCount = intent.getIntExtra("KEY_POST_PRAISE_COUNT", -1);
            long postId = intent.getLongExtra("KEY_POST_ID", -1);
            long homeId = intent.getLongExtra("KEY_HOME_ID", -1);
            int essenceStatus = intent.getIntExtra("KEY_ESSENCE_STATE", -1);
            if (homeId != this.homeId)
                return;

            if (postId <= 0)
                return;

            if (currentPost.getId() == postId) {
                if (commentNum >= 0)
                    currentPost.setCommentsNum(commentNum);
                if (praiseFlag >= 0) {
                    currentPost.setLikeFlag(praiseFlag > 0);
                    currentPost.setLikeType(praiseFlag);
                }
                if (praiseCount >= 0) {
                    currentPost.setLikeCount(praiseCount);
                }
                if (essenceStatus >= 0) {
                    currentPost.setEssenceStatus(essenceStatus);
                }
            }

        }

    }

    @Override
    public void afterContentSet() {
        // Registration here pairs with the unregister in onActivityDestroyed, so update intents
        // arrive only in between.
        eventBus.register(this);
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    /**
     * privacy 6 loads home info from the controller, and other values from the cache. The loop
     * drops posts with a negative video status and shifts currentPosition left for each removal
     * before it. Example: position 3 with posts 1 and 4 removed gives position 2, still the same
     * post.
     */
    @Override
    protected void readIntentArgs(Bundle data) {
        super.readIntentArgs(data);
        homeId = data.getLong("KEY_HOME_ID");
        silenceMode = data.getBoolean("IS_SILENCE", false);
        privacy = data.getInt("privacy", 0);
        String tag = "";
        if (data.getString("tag") != null) {
            tag = data.getString("tag");
        }

        if (privacy == 6) {
            homeInfo = AldeRioController.getInstance().findInfo(homeId);
        } else {
            homeInfo = AldeRioCache.getInstance().getCachedInfo(homeId);
        }
        currentPosition = data.getInt("position", currentPosition);
        for (int i = 0; i < videoPosts.size(); i++) {
            if (videoPosts.get(i).getVideoStatus() < 0) {
                if (currentPosition > i) {
                    --currentPosition;
                }
                videoPosts.remove(i);
                // the next item has moved into index i
                i--;
            }
        }
    }

    /**
     * Handles the SelectTransmitTargetAct result that ShareTargetCallback requested with code
     * 22345. It forwards currentPost's first media to the chosen account or room, using -1 for
     * whichever the result does not carry. Other results, or a post without media, send nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;

        if (requestCode == 22345 && currentPost != null && !currentPost.getMediaList().isEmpty()) {
            long accountId = data.getLongExtra("toAccountId", -1);
            long destImGroupId = data.getLongExtra("roomId", -1);

            long fromAcctId = BaseApplication.getInstance().getUserId();
            long timestamp = System.currentTimeMillis();
            IM im = new IM();
            im.setDate(timestamp);
            im.setStatus(0);
            im.setAccountId(fromAcctId);
            im.setFromAccount(fromAcctId);
            im.setToAccount(accountId);
            im.setImGroupId(destImGroupId);
            im.setTopicId(0);
            im.setType(0);
            im.setFileTime(currentPost.getMediaList().get(0).getFileTime() * 1000L);
            im.setFileType(5);
            im.setFilePath(currentPost.getMediaList().get(0).getFilePath());
            im.setFileImagePath(currentPost.getMediaList().get(0).getFileImagePath());
            im.setNeedToUpload(false);
            im.setGroupId(ImThreadManager.getOrCreateThreadId(self, im, 0));
            MessageSender.getInstance().send(self, 6, im);

            AppToast.show("已转发");
        }
    }

}
