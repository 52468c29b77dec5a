/*
 * Shows a chat-style thread of comments on one post (rmsg) for one session account, with an input
 * bar for sending text, photos and locations. When a root comment (firstComment) is given, it
 * shows that comment's children instead of the whole session. bindViews wires the views, then
 * starts two things: fetching the post, which leads to initData building the header and adapter,
 * and loading the first comment page through loadComments. CommentPageCallback and
 * CommentLoadCallback then merge each page into the shared comments list, which the adapter
 * displays. Sent comments and comments arriving over EventBus are appended through addComment
 * after a check for duplicate ids.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.ImageBean;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ActionMenu;
import com.calnonia.core.widget.view.CusMeasureSizeFromTailLayout;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.FeedPraiseHelper;
import com.calnonia.core.widget.view.RecordTouchEventRelativeLayout;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.CommonRmsgAdapter;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.model.RmsgComment;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.CusVoiceView;
import com.calnonia.ismpbc.view.TargetCommentIMView;
import com.calnonia.ismpbc.view.TopbarForDetail;
import com.calnonia.plugin.im.CusMapView;
import com.calnonia.plugin.im.IMQuoteLayout;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.widget.view.BottomIMBar;
import com.calnonia.util.IdListJoiner;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.MediaViewer;
import com.calnonia.util.PermissionUtil;
import com.calnonia.util.PhotoPicker;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.RichTextUtil;
import com.calnonia.util.SensitiveWordChecker;
import com.calnonia.util.StringUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import app.account.BaseApplication;
import compat.ColorUtil;
import app.config.ServerUrls;
import com.calnonia.util.ToastUtil;
import app.sync.MediaUploader;
import app.voice.VoiceRecorder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class RmsgCommentSessionDetailsAct extends BaseActivity {
    /**
     * Package-visible so the page callbacks can show data, scroll, and switch load-more.
     */
    CusCanRefreshLayout refreshLayout;
    private TopbarForDetail topbar;
    private AppBarLayout appBarLayout;
    private BottomIMBar inputBar;
    protected TargetCommentIMView targetCommentView;
    private CommentAdapter commentAdapter;
    private VoiceRecorder voicePlayer;
    private MediaUploader mediaUploader;
    /**
     * rmsgId and sessionAid come from readIntentArgs; if either is 0 the activity force-finishes.
     */
    private long rmsgId;
    private long currentHomeId;
    private long sessionAid;
    private String sessionName;
    /**
     * Set once by CommentLoadCallback from the first loaded comment.
     */
    CloudContact sessionContact;

    /**
     * The root comment. When set, pages come from the child-comments request, and sorting and
     * moveFirstCommentToTop keep it first.
     */
    private RmsgComment firstComment = null;
    /**
     * The single list shared by the adapter and CommentLoadCallback; every page is merged into it
     * in place.
     */
    ArrayList<RmsgComment> comments = new ArrayList<>();
    private Rmsg rmsg;

    /**
     * 需要定位到的目标回复条目id
     */
    long targetCommentId = 0;
    /**
     * True when opened with a target comment id. It changes paging: pages are appended at the end,
     * and a keyword-less request anchors on the last comment's id.
     */
    boolean isLocatingTarget = false;
    //是否第一次加载
    boolean isInitialLoad = true;
    /**
     * Holds the reply target; sendComment sends replyId, and resetInputState clears it.
     */
    protected ReplyState replyState = new ReplyState();
    /**
     * Set to 1 when the sensitive-word warning returns true, and sent with every later comment.
     */
    private int sensitiveFlag = 0;

    private Comparator<RmsgComment> commentComparator;

    /**
     * Skips the comment if its id is already in the adapter's data. Otherwise it appends without
     * sorting, collapses the app bar so the list has room, and scrolls toward the end.
     */
    private void addComment(RmsgComment comment) {
        for (int i = 0; i < commentAdapter.getData().size(); i++) {
            if (commentAdapter.getData().get(i).getId() == comment.getId()) {
                return;
            }
        }
        commentAdapter.getData().add(comment);
        commentAdapter.notifyDataSetChanged();
        appBarLayout.setExpanded(false, true);
        RecyclerViewUtil.smoothScrollToPosition(refreshLayout.getRecyclerView(), commentAdapter.getData().size());
    }

    /**
     * Runs after delay ms on the input bar's handler. By then the same comment may already have
     * arrived through onEventMainThread or a page load, so it checks the shared list for the id
     * first. The commentAdapter parameter shadows the field, so the null check tests the adapter
     * passed in when the task was scheduled.
     */
    private void scheduleAddComment(RmsgComment comment, BaseQuickAdapter<RmsgComment, ?> commentAdapter, long delay) {
        //延迟展示
        inputBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < comments.size(); i++) {
                    if (comments.get(i).getId() == comment.getId()) {
                        return;
                    }
                }
                if (commentAdapter == null) {
                    return;
                }
                addComment(comment);
            }
        }, delay);
    }

    /**
     * Any single match allows replying: post type 4 or 2, the user sent the post, the user is the
     * session account, or the post's sender is the session account with getMinDepth(0) equal to 1.
     * It needs rmsg to be loaded.
     */
    private boolean canReply() {
        if (rmsg.getType() == 4) {
            return true;
        }
        if (rmsg.getType() == 2) {
            return true;
        }
        if (rmsg.getSender().getAccountId() == BaseApplication.getInstance().getUserId()) {
            return true;
        }
        if (sessionAid == BaseApplication.getInstance().getUserId()) {
            //是会话方
            return true;
        }

        if (rmsg.getSender().getAccountId() == sessionAid && rmsg.getSender().getMinDepth(0) == 1) {
            return true;
        }
        return false;
    }

    /**
     * 把根评论移到列表最前面
     */
    final void moveFirstCommentToTop() {
        if (firstComment != null) {
            for (int i = 0; i < comments.size(); i++) {
                if (comments.get(i).getId() == firstComment.getId() && i != 0) {
                    comments.remove(i);
                    comments.add(0, firstComment);
                    break;
                }
            }
        }
    }

    /**
     * Tells the layout to turn auto load-more back on after a refresh only while locating a
     * target.
     */
    final void syncLoadMoreFlag() {
        refreshLayout.setResetAutoLoadMoreFlagToEnableWhenRefreshComplete(isLocatingTarget);
    }

    /**
     * Empty text is ignored. Otherwise it hides the keyboard and shows the waiting tip before the
     * request.
     */
    private void sendText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        inputBar.toggleSoftInput(false);
        showWaiting();
        sendComment(text, "", "");
    }


    /**
     * replyId is read before resetInputState zeroes it; the reverse order would always send 0. The
     * root comment's id goes along when there is one, otherwise 0.
     */
    private void sendComment(String text, String mediasJson, String extraJson) {
        long replyId = replyState == null ? 0 : replyState.replyId;
        resetInputState();
        AldeRioApi.sendRmsgComment(sessionAid, rmsgId, replyId, text, "", mediasJson, extraJson, currentHomeId, sensitiveFlag, firstComment != null ? firstComment.getId() : 0, 0, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object object, String errMsg) {

            }

            @Override
            public void onFailureDetail(Object object, String errCode, String errMsg) {
                // indexOf(...) > 0 needs "sensitiveList" to appear after the first character of
                // the message. When the warning returns true, the flag is set so later sends carry
                // it.
                if (errMsg.indexOf("sensitiveList") > 0) {
                    if (SensitiveWordChecker.showSensitiveWarning(self, errMsg)) {
                        sensitiveFlag = 1;
                    }
                } else {
                    showError(errCode);
                }
            }

            @Override
            public void onSuccess(Object object, JSONObject json) {
                // On success, it posts a list-update event and clears the text box. It then parses
                // the returned "comment" and appends it after 300 ms, unless it already arrived.
                dismissTipDelayed();
                EventBus.getDefault().post(new Intent("EVENT_UPDATE_RMSG_LIST"));
                inputBar.getIM_Text_Edit().setText("");
                JSONObject commentJson = json.optJSONObject("comment");
                RmsgComment comment = new RmsgComment(commentJson);
                comment.setIMListDetailsMode(true);
                scheduleAddComment(comment, commentAdapter, 300);
            }
        });
    }

    /**
     * Only replyId is reset; the other ReplyState fields keep their last values, but sendComment
     * reads only replyId.
     */
    protected void clearReplyTarget() {
        replyState.replyId = 0;
    }

    /**
     * 重置输入状态
     */
    protected void resetInputState() {
        inputBar.hideQuote();
        clearReplyTarget();
    }

    /**
     * Picks the header layout from the post's item type; any type not listed falls to the unknown
     * layout. The view is attached only while the container is empty.
     */
    private void setupHeader() {
        int layoutId;
        switch (rmsg.getItemType()) {
            case 1002://分享链接
                layoutId = R.layout.item_rmsg_list_share_url;
                break;
            case 1150://分享人脉
                layoutId = R.layout.item_rmsg_list_share_account;
                break;
            case 1001://图文混排
                layoutId = R.layout.item_rmsg_list_pic_and_text;
                break;
            case 1003://投票
                layoutId = R.layout.item_rmsg_list_vote;
                break;
            case 1101://加入关系圈
                layoutId = R.layout.item_rmsg_sb_join_relation_circle;
                break;
            default:
                layoutId = R.layout.item_rmsg_list_unknown;
                break;
        }
        BaseViewHolder headerHolder = new BaseViewHolder(LayoutInflater.from(self).inflate(layoutId, null));
        ViewGroup headerContainer = findViewById(R.id.collapsing_parent);
        if (headerContainer.getChildCount() == 0) {
            headerContainer.addView(headerHolder.itemView);
        }
        bindHeader(headerHolder);
        // The header starts collapsed, without animation, when a target comment is being located,
        // so the list is what shows first.
        boolean flag = targetCommentId == 0;
        appBarLayout.setExpanded(flag, false);
    }

    /**
     * Renders the post through the shared rmsg binder in a display mode with its functions
     * disabled, as plain text.
     */
    private void bindHeader(BaseViewHolder holder) {
        CommonRmsgAdapter.RenderConfig config = new CommonRmsgAdapter.RenderConfig();
        config.setContext(self);
        config.setDisplayMode(CommonRmsgAdapter.Mode.ALL_FUNCTION_DISABLE_AND_NO_COMMENT_BAR_NO_EXPAND_TEXT);
        config.setForcePlain(true);
        CommonRmsgAdapter.bindRmsg(holder, rmsg, config);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_rmsg_comment_session_details;
    }

    /**
     * Registration is undone in onActivityDestroyed.
     */
    @Override
    public void afterContentSet() {
        eventBus.register(this);
    }

    /**
     * Besides wiring views, it starts the post fetch and the first comment load at the same time.
     * Comments can therefore arrive before initData has built the adapter; they collect in the
     * comments list that the adapter is later built over.
     */
    @Override
    protected void bindViews(View view) {
        mediaUploader = new MediaUploader();
        appBarLayout = findViewById(R.id.appbar);
        refreshLayout = findViewById(R.id.cus_can_refresh_layout);
        refreshLayout.setCurPageSize(20);
        refreshLayout.setLoadFromTopAndStay(true);
        refreshLayout.setLoadMoreEnable(true);
        refreshLayout.setAutoLoadMoreEnable(false);
        refreshLayout.getRecyclerView().setBackgroundResource(R.color.public_bgd);
        refreshLayout.setListener(new CusCanRefreshLayout.Listener() {
            @Override
            public void onLoadMore() {
                // Load-more passes the joined ids of every loaded comment as the keyword; refresh
                // passes null.
                loadComments(IdListJoiner.joinIds(comments));
            }

            @Override
            public void onRefresh() {
                loadComments(null);
            }
        });
        syncLoadMoreFlag();

        inputBar = findViewById(R.id.bottom);
        inputBar.initLocationWays();
        inputBar.hideVoiceButton();
        inputBar.setSendListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendText(inputBar.getEditString());
            }
        });
        inputBar.setSendPicInterrupter(new BottomIMBar.SendPicInterrupter() {
            @Override
            public void interrupt(int type) {
                // Type 8001 opens the camera with request code 10003. Type 8002 opens the photo
                // picker, or asks for permission first. Results come back in onActivityResult.
                if (type == 8001) {
                    ActivityNavigator.openCamera(self, 0, 10003);
                }
                if (type == 8002) {
                    if (PermissionUtil.hasPermission()) {
                        PhotoPicker.getInstance().pickPhoto(self, false);
                    } else {
                        PermissionUtil.requestPermission();
                    }
                }
            }
        });
        topbar = findViewById(R.id.topbar);
        topbar.setmListener(new TopbarForDetail.TopbarClickListener() {
            @Override
            public void onClick(View v) {
                WidgetUtil.showRmsgShareDialog(self, rmsg);
            }
        });
        targetCommentView = new TargetCommentIMView(self);
        targetCommentView.setListener(new TargetCommentIMView.TargetCommentListener() {
            @Override
            public void onClose() {
                clearReplyTarget();
            }
        });

        //直接获取动态
        EntityCacheController.switchAccountCache().fetchModelFromServer(Rmsg.class, rmsgId, true, new EntityCacheController.AbsCacheCallback<Rmsg>() {
            @Override
            public void onNotCached() {
            }

            @Override
            public void onError(String err) {
                ToastUtil.showLong(err);
                finish();
            }

            @Override
            public void onLoaded(Rmsg rmsg, boolean isLogicalNotFound, JSONObject extra) {
                RmsgCommentSessionDetailsAct.this.rmsg = rmsg;
                initData();
            }
        });

        voicePlayer = new VoiceRecorder(self);
        // When playback ends, it clears the voice view states and redraws every row, so no row
        // still shows as playing.
        voicePlayer.setCallback(new VoiceRecorder.RecordCallbackAdapter() {
            @Override
            public void onPlayComplete() {
                CusVoiceView.clearStates();
                commentAdapter.notifyDataSetChanged();
            }
        });
        loadComments(null);
    }

    /**
     * It can run more than once, but the adapter is created only the first time; later calls just
     * redraw. The draft key rmsgId_sessionAid matches the one onPause saves under. When replying
     * is not allowed, the tip text depends on whether the session account sent the post.
     */
    private void initData() {
        topbar.bindData(rmsg, sessionAid, sessionName);
        setupHeader();
        if (commentAdapter == null) {
            commentAdapter = new CommentAdapter(comments);
            commentAdapter.setEmptyView(R.layout.layout_public_empty_view, (ViewGroup) refreshLayout.getRecyclerView().getParent());
            refreshLayout.setAdapter(commentAdapter);
        } else {
            commentAdapter.notifyDataSetChanged();
        }
        boolean isSenderSession = sessionAid == rmsg.getSender().getAccountId();
        inputBar.setVisibility(View.VISIBLE);
        if (canReply()) {
            WidgetUtil.restoreBottomBar("comment_draft_1", rmsgId + "_" + sessionAid, inputBar);
        } else if (isSenderSession) {
            inputBar.showSilentTip("当前只有发布者可以评论");
        } else {
            inputBar.showSilentTip("只有发布者和评论者可以参与讨论");
        }
    }

    /**
     * Each call replaces the uploader's callback. A successful upload sends a comment with empty
     * text and the uploaded media as JSON. Nothing is uploaded when the path is empty or no media
     * resource was built.
     */
    private void uploadPicture(String path) {
        showWaiting();
        mediaUploader.setMediaCallback(new MediaUploader.UploadCallback() {
            @Override
            public void onSuccess(ArrayList<MediaResource> mediaData) {
                if (mediaData != null) {
                    String mediasJson = new Gson().toJson(mediaData);
                    sendComment("", mediasJson, "");
                }
            }

            @Override
            public void onError() {
                showError("上传失败");
            }

            @Override
            public void onProgress() {
            }
        });

        ArrayList<String> pictures = new ArrayList<>();
        pictures.add(path);
        ArrayList<MediaResource> mediaResources = WidgetUtil.buildMediaResources(pictures);
        {
            String type = ImageUrlUtil.getUploadPath(1, 2, 1);
            String subFilePath = ImageUrlUtil.getUploadPath(1, 1, 1);
            if (!TextUtils.isEmpty(path) && !mediaResources.isEmpty()) {
                mediaUploader.uploadMediaFiles(type, subFilePath, mediaResources);
            }
        }
    }

    /**
     * Each comment is shown with the left layout (type 99990) or the right layout (type 99991),
     * according to the item type the comment reports.
     */
    private class CommentAdapter extends BaseMultiItemQuickAdapter<RmsgComment, BaseViewHolder> {
        public CommentAdapter(List<RmsgComment> data) {
            super(data);
            this.addItemType(99990, R.layout.item_rmsg_comment_session_im_left);
            this.addItemType(99991, R.layout.item_rmsg_comment_session_im_right);
        }

        @Override
        protected void convert(BaseViewHolder holder, RmsgComment comment) {
            JSONObject locationJson = comment.getLocationJson();

            ((TextView) holder.getView(R.id.chat_name)).setText(comment.getSender().getName());
            TextView contentText = holder.getView(R.id.content_text);
            contentText.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            contentText.setText("");
            contentText.setVisibility(View.VISIBLE);

            View measureFrame = holder.getView(R.id.measure_frame);
            if (measureFrame instanceof CusMeasureSizeFromTailLayout) {
                ((CusMeasureSizeFromTailLayout) measureFrame).refresh();
            }
            measureFrame.setVisibility(View.VISIBLE);

            ((CusPersonLogoView) holder.getView(R.id.logo)).bindContact(comment.getSender());
            if (!TextUtils.isEmpty(comment.getContent()) && locationJson == null) {
                SpannableString text = new SpannableString(comment.getContent());
                RichTextUtil.applyFaces(text, mContext, contentText);
                contentText.setText(text);
            } else {
                contentText.setVisibility(View.GONE);
            }

            View contentFrame = holder.getView(R.id.content_frame);
            View imageFrame = holder.getView(R.id.image_frame);
            imageFrame.setVisibility(View.GONE);
            ImageView imageView = holder.getView(R.id.image);
            CusVoiceView voiceFrame = holder.getView(R.id.voice_frame);
            voiceFrame.setVisibility(View.GONE);
            voiceFrame.hideSeekBar();
            CusMapView mapView = holder.getView(R.id.map_view);
            mapView.setVisibility(View.GONE);
            ViewGroup parent = holder.getView(R.id.measure_parent);
            ArrayList<MediaResource> mediaResources = comment.getMediaList();
            //没有地图的情况下，渲染媒体
            if (locationJson == null && mediaResources != null && !mediaResources.isEmpty()) {
                MediaResource medium = mediaResources.get(0);
                // File types 1 and 2 get a preview; 5 and 4 get a loaded image that opens the
                // media viewer; 3 gets the voice player. Any other type shows an
                // unsupported-message text.
                if (medium.getFileType() == 1 || medium.getFileType() == 2) {
                    imageFrame.setVisibility(View.VISIBLE);
                    WidgetUtil.showMediaPreview(self, medium, imageView, contentFrame, 0, 0);
                } else if (medium.getFileType() == 5 || medium.getFileType() == 4) {
                    imageFrame.setVisibility(View.VISIBLE);
                    String url = medium.getFileImagePath();
                    ImageLoader2.getInstance().loadImage(self, imageView, url);
                    contentFrame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MediaViewer.open(self, ImageUrlUtil.toFullUrl(medium.getFilePath(), ServerUrls.domainUrl), ImageUrlUtil.toImageUrl(medium.getFileImagePath()), "", false, 0);
                        }
                    });
                } else if (medium.getFileType() == 3) {
                    voiceFrame.setVisibility(View.VISIBLE);
                    voiceFrame.setClickFrame(contentFrame);
                    // The file time is multiplied by 1000 as a long; for example, 12 gives 12000.
                    // The voice key is the activity class name plus "_" plus the comment id.
                    voiceFrame.bind(voicePlayer, this, holder.getAdapterPosition(), comment.getId(), medium.getFilePath(), medium.getFileTime() * 1000L, RmsgCommentSessionDetailsAct.this.getClass().getName() + "_" + comment.getId());
                    voiceFrame.attachSeekBar(parent);
                } else {
                    contentText.setVisibility(View.VISIBLE);
                    contentText.setText("[暂不支持的消息类型]");
                }
            }
            // A location comment shows a map at its lng and lat; tapping it opens the map screen.
            if (locationJson != null) {
                mapView.setVisibility(View.VISIBLE);
                double lng = locationJson.optDouble("lng");
                double lat = locationJson.optDouble("lat");
                String location = locationJson.optString("location");
                mapView.showLocation(lng, lat, location);
                mapView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.openMapView(self, location, lat, lng);
                    }
                });
            }
            //点赞赋值
            View praiseFrame = holder.getView(R.id.praise_frame);
            ImageView praiseIcon = holder.getView(R.id.praise_icon);
            TextView praiseCountView = holder.getView(R.id.praise_count_view);
            int likeCount = comment.getLikeCount();
            // A count of 0 shows nothing; other counts are formatted.
            praiseCountView.setText(likeCount == 0 ? "" : ("" + StringUtil.formatCount(likeCount)));
            if (!comment.isLikeFlag()) {
                praiseCountView.setTextColor(ColorUtil.getColor(holder.itemView.getContext(), R.color.public_txt_color_999999));
                praiseIcon.setImageResource(R.drawable.icon_active_praise_normal);
            } else {
                praiseCountView.setTextColor(ColorUtil.getColor(holder.itemView.getContext(), R.color.public_txt_color_999999));
                praiseIcon.setImageResource(FeedPraiseHelper.getPraiseIcon(1));
            }
            praiseFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A comment with id 0 cannot be liked.
                    if (comment.getId() == 0) {
                        return;
                    }
                    FeedPraiseHelper.playPraiseEffect();
                    if (!comment.isLikeFlag()) {
                        likeComment(comment, CommentAdapter.this);
                    } else {
                        unlikeComment(comment, CommentAdapter.this);
                    }
                }
            });
            //引用赋值
            IMQuoteLayout quoteFrame = holder.getView(R.id.quote_frame);
            WidgetUtil.bindRmsgCommentQuote(self, comment, quoteFrame);
            contentFrame.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showCommentMenu(comment, contentFrame);
                    return true;
                }
            });
            // Highlights the row if its id was marked as the shining id, as CommentLoadCallback
            // does for a located target.
            WidgetUtil.checkShiningView(holder.getView(R.id.item_root), comment.getId());
        }
    }

    /**
     * Liking and unliking call the same toggle request. The local count and flag change only after
     * success, and the row is redrawn.
     */
    private void likeComment(RmsgComment entity, CommentAdapter commentAdapter) {
        AldeRioApi.toggleRmsgCommentLike(entity.getId(), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object object, String errMsg) {
                ToastUtil.show(errMsg);
            }

            @Override
            public void onSuccess(Object object, JSONObject json) {
                int likeCount = Math.max(0, entity.getLikeCount() + 1);
                entity.setLikeCount(likeCount);
                entity.setLikeFlag(true);
                commentAdapter.notifyDataSetChanged();
            }
        });
    }

    private void unlikeComment(RmsgComment entity, CommentAdapter commentAdapter) {
        AldeRioApi.toggleRmsgCommentLike(entity.getId(), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object object, String errMsg) {
                ToastUtil.show(errMsg);
            }

            @Override
            public void onSuccess(Object object, JSONObject json) {
                // Clamped at 0, so unliking a comment with count 0 gives max(0, -1) = 0.
                int likeCount = Math.max(0, entity.getLikeCount() - 1);
                entity.setLikeCount(likeCount);
                entity.setLikeFlag(false);
                commentAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shown only to users who may reply. The menu opens at the last recorded touch point, and item
     * id 8 starts a quoted reply.
     */
    private void showCommentMenu(RmsgComment entity, View view) {
        if (!canReply()) {
            return;
        }
        ActionMenu.PopupMenuBuilder menuBuilder = ActionMenu.create(view);
        menuBuilder.setTouchPoint(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY())
                .setTag(entity)
                .setItemListener(new ActionMenu.PopupMenuItemListener() {
                    @Override
                    public void onItemClick(int position, ActionMenu.PopupMenuItem itemData, Object anchor) {
                        if (itemData.getId() == 8) {
                            startReply(entity);
                        }
                    }
                });
        if (entity.getSenderAid() != BaseApplication.getInstance().getUserId()) {
            menuBuilder.addItem(new ActionMenu.PopupMenuItem(8, "引用"));
        } else {
            menuBuilder.addItem(new ActionMenu.PopupMenuItem(8, "引用"));
        }
        menuBuilder.show();
    }

    /**
     * 根据时间排序。
     * 如果有根评论，根评论排在最前面。
     */
    final void sortComments() {
        if (commentComparator == null) {
            commentComparator = new Comparator<RmsgComment>() {
                @Override
                public int compare(RmsgComment com1, RmsgComment com2) {
                    if (firstComment != null) {
                        if (com2.getId() == firstComment.getId()) {
                            return 1;
                        }
                        if (com1.getId() == firstComment.getId()) {
                            return -1;
                        }
                    }
                    if (com1.getCreateTime() > com2.getCreateTime()) {
                        return 1;
                    } else if (com1.getCreateTime() < com2.getCreateTime()) {
                        return -1;
                    }
                    return 0;
                }
            };
        }
        if (commentAdapter != null) {
            Collections.sort(commentAdapter.getData(), commentComparator);
        }
    }

    /**
     * 加载一页评论；有根评论时查询根评论下的会话，否则查询整个会话。
     */
    private void loadComments(String keyword) {
        long firstCommentId = 0L;
        long lastCommentId = 0L;
        int pageSize = (TextUtils.isEmpty(keyword) && !isLocatingTarget) ? Math.max(20, comments.size()) : 20;
        if (isLocatingTarget) {
            if (TextUtils.isEmpty(keyword)) {
                lastCommentId = comments.isEmpty() ? 0 : comments.get(comments.size() - 1).getId();
            } else {
                firstCommentId = comments.isEmpty() ? 0 : comments.get(0).getId();
                //有根评论时跳过排在最前的根评论
                if (firstComment != null && comments.size() > 1) {
                    firstCommentId = comments.get(1).getId();
                }
            }
        } else if (TextUtils.isEmpty(keyword)) {
            firstCommentId = 0;
            lastCommentId = 0;
        }
        CommentPageCallback jsonCallback = new CommentPageCallback(this, keyword, pageSize);
        // With a root comment, the request goes for its child comments; otherwise it goes for the
        // whole session's comments.
        if (firstComment != null) {
            AldeRioApi.getRmsgChildComments(1, rmsgId, firstComment.getId(), lastCommentId, firstCommentId, targetCommentId, keyword, pageSize, jsonCallback);
        } else {
            AldeRioApi.getRmsgSessionComments(rmsgId, sessionAid, lastCommentId, firstCommentId, targetCommentId, keyword, pageSize, jsonCallback);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RmsgComment comment) {
        try {
            if (comment.getSessionAid() != sessionAid) {
                return;
            }
            addComment(comment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (voicePlayer != null) {
            voicePlayer.stopPlayback();
        }
        CusVoiceView.clearStates();
        if (commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
        }
        if (inputBar != null) {
            WidgetUtil.saveText(self, "comment_draft_1", rmsgId + "_" + sessionAid, inputBar.getEditString());
        }
    }

    @Override
    protected void readIntentArgs(Bundle savedInstanceState) {
        super.readIntentArgs(savedInstanceState);
        if (savedInstanceState != null) {
            rmsgId = savedInstanceState.getLong("BUNDLE_RMSG_ID", 0);
            currentHomeId = savedInstanceState.getLong("BUNDLE_CURRENT_HOME_ID", 0);
            sessionAid = savedInstanceState.getLong("BUNDLE_SESSION_AID", 0);
            sessionName = savedInstanceState.getString("BUNDLE_SESSION_NAME", "");
            targetCommentId = savedInstanceState.getLong("BUNDLE_TARGET_RMSG_COMMENT_ID", 0);
            savedInstanceState.getBoolean("BUNDLE_IS_DIRECT_FRIEND_COMMENT_MODE", false);
            firstComment = (RmsgComment) savedInstanceState.getSerializable("BUNDLE_FIRST_COMMENT");
            isLocatingTarget = targetCommentId > 0;
            if (rmsgId == 0 || sessionAid == 0) {
                forceFinish();
            }
        }
    }

    @Override
    public void onEventMainThread(Intent intent) {
        if ("com.calnonia.action_clear_quote_im".equals(intent.getAction())) {
            resetInputState();
        } else if ("EVENT_UPDATE_RMSG_LIST".equals(intent.getAction())) {
        }
        if ("com.calnonia.calendar.action.im.location".equals(intent.getAction())) {
            if (!isTopActivity()) {
                return;
            }
            ActivityNavigator.openLocationSearch(self, 9000);
        }
    }

    /**
     * 第一次加载时调用
     */
    final void onSessionReady() {
    }

    /**
     * Shows the quoted comment above the input. Closing the quote resets the reply state. It
     * records the comment as the reply target, then focuses the input and opens the keyboard.
     */
    protected void startReply(RmsgComment comment) {
        String imAvatar = targetCommentView.getQuoteText(comment);
        inputBar.showQuote(imAvatar, new BottomIMBar.QuoteCloseListener() {
            @Override
            public void onClose() {
                resetInputState();
            }
        });
        inputBar.showVoiceInputMode();
        replyState.replyId = comment.getId();
        replyState.replyContent = comment.getContent();
        replyState.replyName = comment.getName();
        replyState.replyComment = comment;
        inputBar.getIM_Text_Edit().requestFocus();
        KeyboardUtil.showSoftInput(self, inputBar.getIM_Text_Edit(), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 10003) {//拍照
            String path = data.getStringExtra("RETURN_KEY_PIC");
            if (!TextUtils.isEmpty(path)) {
                uploadPicture(path);
                return;
            }
        }
        if (requestCode == 188) {
            // Results are read on a new thread; the uploads show the waiting tip, so they run on
            // the main thread.
            new Thread() {
                public void run() {
                    if (data != null) {
                        // The first selected item decides the branch for the whole selection. Each
                        // image uses its compressed path when there is one, otherwise the original
                        // path.
                        List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
                        if (StringUtil.isImageFile(images.get(0).getPath())) {
                            List<ImageBean> paths = new ArrayList<ImageBean>();
                            for (int i = 0; i < images.size(); i++) {
                                ImageBean bean = new ImageBean();
                                if (images.get(i).getCompressPath() != null) {
                                    bean.setPath(images.get(i).getCompressPath());
                                } else {
                                    bean.setPath(images.get(i).getPath());
                                }
                                bean.setOriginalPic(!images.get(i).isCompressed());
                                paths.add(bean);
                            }
                            for (int i = 0; i < paths.size(); i++) {
                                //send image
                                if (!StringUtil.isEmpty(paths.get(i).getPath())) {
                                    final String picPath = paths.get(i).getPath();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            uploadPicture(picPath);
                                        }
                                    });
                                }
                            }
                        } else if (images.get(0).getPath().endsWith(".mp4")) {
                            for (int i = 0; i < images.size(); i++) {
                                String path = images.get(i).getPath();
                            }
                        }
                    }
                }
            }.start();
        }
        if (requestCode == 9000) {
            String address = data.getStringExtra("key_return_title2");
            // -180 is the default when a coordinate is missing; either one missing shows a
            // location error instead of sending.
            double lat = data.getDoubleExtra("key_return_position_lat", -180);
            double lng = data.getDoubleExtra("key_return_position_lng", -180);
            if (lat != -180 && lng != -180) {
                // It sends a static map image as type-1 media sized "360,300", extra JSON holding
                // the location name and coordinates, and the text "[位置]" plus the address.
                String address_fixed = CusMapView.buildStaticMapUrl(lng, lat);
                ArrayList<MediaResource> mediasList = new ArrayList<>();
                MediaResource media = new MediaResource();
                media.setFileType(1);
                media.setFilePath(address_fixed);
                media.setImageSize("360,300");
                mediasList.add(media);
                String mediasJson = new Gson().toJson(mediasList);
                JSONObject extra = new JSONObject();
                JSONObject location = new JSONObject();
                try {
                    location.put("location", address);
                    location.put("lng", lng);
                    location.put("lat", lat);
                    extra.put("location", location);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showWaiting();
                sendComment("[位置]" + address, mediasJson, extra.toString());
            } else {
                ToastUtil.showMessage(self, "位置信息异常");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When the input bar is visible and hideAllPanels returns true, the back press only closes
        // a panel.
        if (inputBar != null && inputBar.getVisibility() == View.VISIBLE) {
            if (inputBar.hideAllPanels()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    /**
     * startReply fills all four fields; sendComment reads only replyId.
     */
    public static class ReplyState {
        public long replyId;
        public String replyContent;
        public String replyName;
        public RmsgComment replyComment;
    }
}
