/*
 * Plays a single group video post and lays a detail overlay on top of the player, giving access to
 * a comment board and a share action. readIntentArgs reads the home id, post object, comment ids
 * and start position. bindViews then builds the detail view, adds the comment board, starts the
 * home-info and comment-list requests, and seeks the player. Sharing stages the post's first media
 * item, opens a target picker, and sends that media as an IM message when the picker returns
 * RESULT_OK. Comment and like counts stay in sync through Intents posted on eventBus, which this
 * activity is registered to between afterContentSet and onActivityDestroyed.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account.BaseApplication;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.FeedApi;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.PostComment;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.view.CusVideoChatPlayDetailInfoView;
import com.calnonia.ismpbc.view.FaceChatListCommentBoardView;
import com.calnonia.ismpbc.view.video.SampleVideo;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImMessageManager;
import com.calnonia.plugin.im.ImThreadManager;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;
import com.calnonia.util.ViewUtils;
import message.MessageSender;
import com.calnonia.util.Toaster;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceChatVideoPlayerAct extends MediaPlayerActivity {
    /**
     * Post being shown, taken from KEY_POST_OBJ; its first media item is what gets shared, and
     * loadComments replaces its comment list in place.
     */
    private AldeRioPostInfo postInfo;
    private CusVideoChatPlayDetailInfoView detailInfoView;
    /**
     * Shared by the detail view and by addCommentBoard, which calls onComment directly to open the
     * board on entry; it is only assigned in initDetailView, so that method must run first.
     */
    private CusVideoChatPlayDetailInfoView.PostActionListener detailInfoCallback;
    protected FaceChatListCommentBoardView commentBoardView;
    /**
     * Assigned only when getHomeInfo succeeds; while it is null, bindHeader hides the title, fan
     * count and back view.
     */
    private AldeRioInfo homeInfo;
    /**
     * Start position from the postion extra, narrowed to int when handed to the player at the end
     * of bindViews; it stays 0 when the extra is absent or zero.
     */
    private long position3;
    private long targetCommentId;
    private long pendingCommentId;
    /**
     * 0 when KEY_HOME_ID is absent; that value blocks both share and comment with a toast, skips
     * the home request and hides the header. It is also compared against incoming eventBus
     * updates.
     */
    private long homeId;

    /**
     * Attaches the board to the activity_play container. If a KEY_ACTIVE_COMMENT_ID above 0
     * arrived together with a post, it then opens the board once through the same callback a
     * comment tap uses; with postInfo set, onComment takes its direct branch and passes both
     * comment ids to setTopCommentParams.
     */
    private void addCommentBoard(View rootView) {
        commentBoardView = new FaceChatListCommentBoardView(self);
        commentBoardView.setHomeInfo(homeInfo);
        ViewGroup activityContent = rootView.findViewById(R.id.activity_play);
        activityContent.addView(commentBoardView);


        if (pendingCommentId > 0 && postInfo != null) {
            detailInfoCallback.onComment();
            // Zeroing both ids afterwards means any later open from the detail view passes 0, 0
            // and no longer pins the entry comment.
            pendingCommentId = 0L;
            targetCommentId = 0L;
        }
    }

    /**
     * Clears the center frame and builds the overlay: a detail view that fills sample_root except
     * for a 40 dp bottom strip (converted to pixels by dp2px). It is inserted at child index 2, so
     * earlier children are drawn beneath it, and it holds the inflated home-video title layout.
     */
    private void initDetailView(View rootView) {
        ViewGroup centerContentFrame = findViewById(R.id.center_content_frame);
        centerContentFrame.removeAllViews();

        View videoTitleView = LayoutInflater.from(this).inflate(R.layout.layout_video_player_page_title_for_home_video, null);

        detailInfoCallback = new CusVideoChatPlayDetailInfoView.PostActionListener() {

            @Override
            public void onRefresh() {
                // homeId 0 blocks sharing with a toast and returns before the message manager is
                // touched.
                if (homeId == 0) {
                    ToastUtil.showToast("上传中，不能点击");
                    return;
                }
                // Clearing first leaves the manager holding only the IM added below when the
                // picker starts. fileTime on the media item is multiplied by 1000, e.g. 15 becomes
                // 15000.
                ImMessageManager.getInstance().clearMessages();
                ImMessageManager.getInstance().setShowAll(true);

                IM im = new IM();
                im.setFileTime(postInfo.getMediaList().get(0).getFileTime() * 1000L);
                im.setFileType(5);
                im.setFilePath(postInfo.getMediaList().get(0).getFilePath());
                im.setFileImagePath(postInfo.getMediaList().get(0).getFileImagePath());
                ImMessageManager.getInstance().addMessage(im);

                // Request code 22345 routes the picker's result to onActivityResult, which builds
                // and sends the forwarded message.
                Intent intent = new Intent(self, SelectTransmitTargetAct.class);
                ActivityNavigator.startActivityForResult(
                        self,
                        intent,
                        22345
                );
            }

            @Override
            public void onComment() {
                if (postInfo == null) {
                    loadComments(new CommentLoadCallback() {
                        @Override
                        public void onLoaded() {
                            if (homeId == 0) {
                                ToastUtil.showToast("上传中，不能点击");
                                return;
                            }
                            commentBoardView.setAppType(10003);
                            commentBoardView.setTopCommentParams(targetCommentId, pendingCommentId);
                            commentBoardView.bindPostInfo(postInfo, true);
                            commentBoardView.setCommentNumChangeListener(new FaceChatListCommentBoardView.CommentNumChangeListener() {
                                @Override
                                public void onCommentNumChanged(long postId, int commentNum) {
                                    Intent intent = new Intent("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG");
                                    intent.putExtra("KEY_HOME_ID", postInfo.getHomeId());
                                    intent.putExtra("KEY_POST_ID", postId);
                                    intent.putExtra("KEY_POST_COMMENT_NUM", commentNum);
                                    eventBus.post(intent);
                                }
                            });
                            commentBoardView.showBoard();
                        }

                        @Override
                        public void onLoadFailed() {
                            Toaster.show("评论加载失败");
                        }
                    });
                } else {
                    // With the post already present, the board is set up and shown at once. It
                    // gets app type 10003 (the same value loadComments sends), the pinned comment
                    // ids, and a listener that rebroadcasts comment-count changes.
                    if (homeId == 0) {
                        ToastUtil.showToast("上传中，不能点击");
                        return;
                    }
                    commentBoardView.setAppType(10003);
                    commentBoardView.setTopCommentParams(targetCommentId, pendingCommentId);
                    commentBoardView.bindPostInfo(postInfo, true);
                    commentBoardView.setCommentNumChangeListener(new FaceChatListCommentBoardView.CommentNumChangeListener() {
                        @Override
                        public void onCommentNumChanged(long postId, int commentNum) {
                            // Posted with the post's own home id; onEventMainThread handles this
                            // action and applies it only when that id equals homeId.
                            Intent intent = new Intent("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG");
                            intent.putExtra("KEY_HOME_ID", postInfo.getHomeId());
                            intent.putExtra("KEY_POST_ID", postId);
                            intent.putExtra("KEY_POST_COMMENT_NUM", commentNum);
                            eventBus.post(intent);
                        }
                    });
                    commentBoardView.showBoard();
                }
            }
        };
        detailInfoView = new CusVideoChatPlayDetailInfoView(self);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        layoutParams.bottomMargin = ScreenUtil.dp2px(self, 40.0F);

        detailInfoView.setLayoutParams(layoutParams);
        ViewGroup sampleVideoRoot = findViewById(R.id.sample_root);

        sampleVideoRoot.addView(detailInfoView, 2);

        detailInfoView.addView(videoTitleView);

        // The first bind shows the post as it arrived; loadComments binds again once it has
        // replaced the comment list.
        detailInfoView.bindPost(postInfo, detailInfoCallback);
    }

    /**
     * With homeId 0, bindHeader runs at once while homeInfo is still null and hides the header
     * views. Otherwise the header is bound only after getHomeInfo succeeds. On failure nothing is
     * called, so bindHeader never runs and the back view gets no click listener.
     */
    private void loadHomeInfo() {
        if (homeId == 0) {
            bindHeader();
            return;
        }
        AldeRioApi.getHomeInfo(homeId, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject obj) {
                homeInfo = new AldeRioInfo(obj);
                bindHeader();
            }

            @Override
            public void onFailure(Object tag, String errMsg) {
            }
        });
    }

    /**
     * Fetches the post's comments, passing 10003 and 1 as further arguments, stores them on
     * postInfo and rebinds the detail view. A missing or empty list array still replaces the
     * stored list with an empty one. With a null callback, as bindViews passes, a network failure
     * toasts the server message and a parse exception is swallowed; with a callback, both paths
     * end in onLoadFailed.
     */
    private void loadComments(CommentLoadCallback callback) {
        FeedApi.getAllCommentList(
                postInfo.getId(),
                10003,
                1,
                null,
                new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String errMsg) {
                        if (callback != null) {
                            callback.onLoadFailed();
                        } else {
                            Toaster.show(errMsg);
                        }

                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject jsonObject) {
                        try {
                            ArrayList<PostComment> comments = new ArrayList<>();
                            JSONArray jsonArray = jsonObject.optJSONArray("list");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject one = jsonArray.getJSONObject(i);
                                    comments.add(new PostComment(one));
                                }
                            }


                            postInfo.setAllCommentList(comments);

                            detailInfoView.bindPost(postInfo, detailInfoCallback);
                            if (callback != null) {
                                callback.onLoaded();
                            }
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.onLoadFailed();
                            }
                        }
                    }
                });
    }

    /**
     * Lets onComment wait to open the board until loadComments has replaced the comment list.
     */
    private interface CommentLoadCallback {
        void onLoaded();

        void onLoadFailed();
    }

    /**
     * Hides the fan count first and never shows it again, so further down only its text changes.
     * The back view always gets a listener that goes through onBackPressed, where the comment
     * board can take the press. When homeInfo is null, the title, fan count and back view are all
     * hidden instead.
     */
    private void bindHeader() {
        TextView title = (TextView) findViewById(R.id.home_title);
        TextView fansNum = (TextView) findViewById(R.id.home_fans);
        fansNum.setVisibility(View.GONE);
        View imageView = findViewById(R.id.back_video_chat);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (homeInfo == null) {
            title.setVisibility(View.GONE);
            fansNum.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            return;
        }
        // Once header data exists, the player's own back button is turned off; with homeId 0 it is
        // also set GONE.
        SampleVideo player = this.videoPlayer;
        if (player != null) {
            player.setShowBackButton(false);
            if (homeId == 0) {
                videoPlayer.getBackButton().setVisibility(View.GONE);
            }

        }
        title.setText(homeInfo.getName());
        fansNum.setText(StringUtil.formatCount(homeInfo.getNewFollowerNum()) + "粉丝");
    }

    /**
     * Reads ctime from postInfo with no null check, so it relies on KEY_POST_OBJ having been
     * supplied.
     */
    private void bindPostTime() {
        TextView postTime = (TextView) findViewById(R.id.post_time);
        postTime.setText(DateUtil.formatSmartDate(postInfo.getCtime()));
    }

    @Override
    public void afterContentSet() {
        // Pairs with the unregister in onActivityDestroyed; between the two, onEventMainThread
        // receives posted Intents.
        eventBus.register(this);
    }

    @Override
    protected void bindViews(View parent) {
        // Order matters: initDetailView creates detailInfoCallback, which addCommentBoard may
        // invoke immediately. The home and comment requests then run independently, and the seek
        // happens after every view exists.
        super.bindViews(parent);

        initDetailView(parent);
        addCommentBoard(parent);
        loadHomeInfo();
        loadComments(null);
        bindPostTime();

        ViewUtils.addKeyboardListener(this, new ViewUtils.KeyboardVisibilityListener() {
            @Override
            public void onKeyboardHeightChanged(int lastHeight, int height) {
                // Negative heights are applied 100 ms later through the board's message queue,
                // while non-negative ones move the input view at once. The translation equals the
                // reported height, e.g. -600 moves the input up by 600 pixels.
                if (height < 0) {
                    commentBoardView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            commentBoardView.getInputView().setTranslationY(height);
                        }
                    }, 100);
                } else {
                    commentBoardView.getInputView().setTranslationY(height);
                }
            }
        });
        // The long position is narrowed to int, so values past Integer.MAX_VALUE wrap around.
        videoPlayer.setPlayPosition((int) position3);
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancelled picker, is ignored.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case 22345:
                // Without a post or a first media item there is nothing to forward.
                if (postInfo == null || postInfo.getMediaList().isEmpty()) {
                    return;
                }

                //选择转发结果
                long accountId = data.getLongExtra("toAccountId", -1);
                // Both ids fall back to -1 when the picker leaves the extra out.
                long imgroupId = data.getLongExtra("roomId", -1);

                // Outgoing message from the current user with the same first-media fields
                // onRefresh staged (file type 5, fileTime times 1000) and needToUpload false.
                IM transmitIm = new IM();
                transmitIm.setDate(System.currentTimeMillis());
                transmitIm.setStatus(0);
                transmitIm.setAccountId(BaseApplication.getInstance().getUserId());
                transmitIm.setFromAccount(BaseApplication.getInstance().getUserId());
                transmitIm.setToAccount(accountId);
                transmitIm.setImGroupId(imgroupId);
                transmitIm.setTopicId(0L);
                transmitIm.setType(0);
                transmitIm.setFileTime(postInfo.getMediaList().get(0).getFileTime() * 1000L);
                transmitIm.setFileType(5);
                transmitIm.setFilePath(postInfo.getMediaList().get(0).getFilePath());
                transmitIm.setFileImagePath(postInfo.getMediaList().get(0).getFileImagePath());
                transmitIm.setNeedToUpload(false);
                // The thread id is derived from this message, so it is computed only after the
                // to-account and group ids above are set.
                transmitIm.setGroupId(
                        ImThreadManager.getOrCreateThreadId(
                                self,
                                transmitIm,
                                0
                        )
                );
                MessageSender.getInstance().send(self, 6, transmitIm);
                Toaster.show("已转发");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While the board exists, back is consumed whenever hideBoard returns false; only a true
        // result lets the activity close.
        if (commentBoardView != null) {
            if (!commentBoardView.hideBoard()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        if (intent == null) return;
        if ("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG".equals(intent.getAction())) {
            int postCommentNum = intent.getIntExtra("KEY_POST_COMMENT_NUM", -1);
            int postPraiseFlag = intent.getIntExtra("KEY_POST_PRAISE_FLAG", -1);
            int newPraiseNum = intent.getIntExtra("KEY_POST_PRAISE_COUNT", -1);
            long postId = intent.getLongExtra("KEY_POST_ID", -1L);
            long homeId = intent.getLongExtra("KEY_HOME_ID", -1L);
            int essenceStatus = intent.getIntExtra("KEY_ESSENCE_STATE", -1);
            if (homeId != this.homeId) return;
            if (postId > 0 && postInfo.getId() == postId) {
                if (postCommentNum >= 0) {
                    postInfo.setCommentsNum(postCommentNum);
                }
                if (postPraiseFlag >= 0) {
                    // A flag above 0 counts as liked and is also stored as the like type, e.g. 2
                    // gives liked with type 2, while 0 clears the like with type 0.
                    postInfo.setLikeFlag(postPraiseFlag > 0);
                    postInfo.setLikeType(postPraiseFlag);
                }
                if (newPraiseNum >= 0) {
                    postInfo.setLikeCount(newPraiseNum);
                }
                if (essenceStatus >= 0) {
                    postInfo.setEssenceStatus(essenceStatus);
                }
                // Only events for this exact post id reach the redraw.
                detailInfoView.refresh(postInfo);
            }
        }
    }

    @Override
    public void showOptionsDialog() {
        super.showOptionsDialog();
    }

    @Override
    protected void readIntentArgs(Bundle intent) {
        super.readIntentArgs(intent);
        // Bundle.getLong yields 0 for a missing key, so an absent home id becomes 0 and disables
        // share and comment.
        homeId = intent.getLong("KEY_HOME_ID");
        // pendingCommentId (the active comment) opens the board once on entry, while
        // targetCommentId is passed to the board alongside it.
        postInfo = (AldeRioPostInfo) intent.getSerializable("KEY_POST_OBJ");
        targetCommentId = intent.getLong("KEY_TARGET_COMMENT_ID");
        pendingCommentId = intent.getLong("KEY_ACTIVE_COMMENT_ID");
        // The key is spelled postion; a zero or missing value leaves position3 at its default of
        // 0.
        if (intent.getLong("postion") != 0) {
            position3 = intent.getLong("postion");
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_play_for_home_video;
    }


}
