/*
 * Binds a feed of Rmsg items to RecyclerView rows, one layout per item type, and drives autoplay
 * of inline videos as the list scrolls. The adapter keeps its display options as plain fields. On
 * the first convert call it copies them into a RenderConfig, and the static bindRmsg entry point
 * then sends each row to a type-specific binder. The same static binders take only a holder, an
 * Rmsg and a RenderConfig, so other hosts can call them with a config they build themselves and no
 * list adapter. Two static caches, shared by every instance, keep the newest contact and channel
 * seen; follow buttons read and update them so follow state stays consistent between rows and
 * lists. The scroll methods turn adapter positions into data indexes, locate each row's video
 * player and pause or start it from its on-screen rectangle.
 */
package com.calnonia.ismpbc.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.roundRelativeLayou.RCRelativeLayout;
import com.calnonia.core.widget.view.CusAutoSizeNameAndRelationDegreeView;
import com.calnonia.core.widget.view.CusExpandTextView;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.CustomLabelLayout;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.FeedPraiseHelper;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.MultiLogoLikeWechat;
import com.calnonia.core.widget.view.MyAspectImageView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.RmsgDescStatsAct;
import com.calnonia.ismpbc.activity.RmsgVisibleOrNotToSomebodyAct;
import com.calnonia.ismpbc.activity.note.activity.PublishRmsgForwardAct;
import com.calnonia.ismpbc.controller.SysTagController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Article;
import com.calnonia.ismpbc.model.Channel;
import com.calnonia.ismpbc.model.GroupReportModel;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.model.RmsgComment;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.Vote;
import com.calnonia.ismpbc.util.RmsgDataChangeHelper;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.util.parsehtml.website.WeChatOfficialAccount;
import com.calnonia.ismpbc.view.CusArticleProgressScoreView;
import com.calnonia.ismpbc.view.CusCommentStyleView;
import com.calnonia.ismpbc.view.CusCommonForwardChainView;
import com.calnonia.ismpbc.view.CusFollowStateButton;
import com.calnonia.ismpbc.view.CusUrlLinkView;
import com.calnonia.ismpbc.view.CusVoteDetailsView;
import com.calnonia.ismpbc.view.LinearMultiLogoView;
import com.calnonia.ismpbc.view.NineGridAdapter;
import com.calnonia.ismpbc.view.NineGridView;
import com.calnonia.plugin.im.MultiLogoView;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ActivityStarter;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.RichTextUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;
import com.video.JZVideo.JzvdStdVolumeAfterFullscreen;

import i5.SelectTextCallback;
import i5.SelectTextPopup;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import compat.ColorUtil;

import app.account.BaseApplication;

import app.config.ServerUrls;

import com.calnonia.util.ToastHelper;

/**
 * Item view types come from Rmsg.getItemType(), and each type is mapped to a layout in the
 * constructor; rows are filled by the static binders below through a lazily built RenderConfig.
 */
public class CommonRmsgAdapter extends BaseMultiItemQuickAdapter<Rmsg, BaseViewHolder> {
    /**
     * Shared by all adapter instances and keyed by account id; holds the most recently updated
     * CloudContact so a relation flag changed in one row can be copied onto older copies of the
     * same person bound later.
     */
    private static HashMap<Long, CloudContact> contactCache = new HashMap<>();
    /**
     * Shared by all adapter instances and keyed by channel id; plays the same role as contactCache
     * but for a channel's follow flag.
     */
    private static HashMap<Long, Channel> channelCache = new HashMap<>();
    private int gridSpacing;
    private int expandLines;
    private long homeId;
    private AldeRioInfo currentHome;
    private long sessionAid;
    /**
     * The player most recently looked up by the scroll methods; it is overwritten on every scan,
     * including with null when a row has no laid-out player.
     */
    private JzvdStd currentVideo;
    /**
     * The item whose video autoPlayVideoAt last started; comparing ids against it stops repeated
     * scroll callbacks from restarting a video that is already playing.
     */
    private Rmsg playingRmsg;
    /**
     * Created on the first convert call and reused for every later row; null until then, which is
     * why each setter checks it before forwarding a value.
     */
    private RenderConfig renderConfig;
    /**
     * Defaults to the screen cell width at construction; it is copied into RenderConfig and handed
     * to the nine-grid adapter when image rows are bound.
     */
    private int cellWidth = KeyboardUtil.getScreenCellWidth(BaseApplication.getInstance());
    /**
     * These option fields seed RenderConfig when convert first builds it; after that the setters
     * copy each new value into the live config as well.
     */
    private String filterText = "";
    private boolean showComments = false;
    private boolean forcePlain = false;
    private boolean autoPlayVideo = false;
    private boolean hideChannelName = false;
    private boolean hideContent = false;
    private boolean showAvatarFrame = true;
    private boolean showBottomBar = false;
    private boolean hideEmptyTags = false;
    private boolean compactMode = false;
    private Mode displayMode = Mode.ALL_FUNCTION_ENABLE;
    private Context context;

    /**
     * Uses the regular, non-compact layouts.
     */
    public CommonRmsgAdapter(Context context, List<Rmsg> list) {
        this(context, list, false);
    }

    /**
     * compactMode picks the alternative layout for type 1001 and, through convert, sets
     * hideFollowButton in the RenderConfig, which hides follow buttons, time text and address.
     */
    public CommonRmsgAdapter(Context context, List<Rmsg> list, boolean compactMode) {
        super(list);
        this.context = context;
        this.compactMode = compactMode;
        // The view type of a row is its Rmsg item type, so every item type the data can carry
        // needs an addItemType entry below; otherwise holder creation fails and the fallback in
        // onCreateViewHolder applies.
        setMultiTypeDelegate(new MultiTypeDelegate<Rmsg>() {
            @Override
            protected int getItemType(Rmsg rmsg) {
                return rmsg.getItemType();
            }
        });
        // Only type 1001 switches layout with compactMode; all other types use the same layout in
        // both modes.
        if (!compactMode) {
            addItemType(1001, R.layout.item_rmsg_list_pic_and_text);
        } else {
            addItemType(1001, R.layout.item_rmsg_list_pic_and_text_im_style);
        }

        // Type 1101 is bound by bindRelationCircle; it has no comment bar and opens no detail page
        // when tapped.
        addItemType(1101, R.layout.item_rmsg_sb_join_relation_circle);

        // Type 1151 has its own layout, but in FUNCTION_DESC_PAGE mode bindRmsg sends it through
        // the shared header and bindArticle, the same path as 1002.
        addItemType(1002, R.layout.item_rmsg_list_share_url);
        addItemType(1151, R.layout.item_rmsg_list_wxgzh_forward);

        addItemType(1003, R.layout.item_rmsg_list_vote);

        // Types 1102 and 1103 share one layout and one binder; openRmsgDetail passes 1 for 1103
        // and 0 for 1102 when it opens the target item.
        addItemType(1102, R.layout.item_rmsg_friend_comment_and_praise);
        addItemType(1103, R.layout.item_rmsg_friend_comment_and_praise);

        addItemType(1195, R.layout.layout_rmsg_last_read_tips);
        // Types 1196 to 1198 share one header layout whose tips text bindRmsg fills in; they reach
        // that branch only when their Rmsg id is negative.
        addItemType(1196, R.layout.header_enable_recommend_share_account_mode);
        addItemType(1197, R.layout.header_enable_recommend_share_account_mode);
        addItemType(1198, R.layout.header_enable_recommend_share_account_mode);

        addItemType(1150, R.layout.item_rmsg_list_share_account);
        // Types 10001 to 10003 share one layout and bindOrganizationMsg tells them apart by type
        // for the icon and the order of the two homes.
        addItemType(10001, R.layout.item_rmsg_list_organization_msg);
        addItemType(10002, R.layout.item_rmsg_list_organization_msg);
        addItemType(10003, R.layout.item_rmsg_list_organization_msg);
        addItemType(1105, R.layout.item_rmsg_list_call);
        // Type 1004 reuses the pic-and-text layout; bindRmsg binds it like 1001 and then also
        // shows the forward chain view.
        addItemType(1004, R.layout.item_rmsg_list_pic_and_text);
        // Registers the type value that Rmsg derives from 1002 and look mode 1, so items of that
        // variant get the share-url layout.
        addItemType(Rmsg.generateItemTypeByLookMode(1002, 1), R.layout.item_rmsg_list_share_url);
        // Type 1199 rows skip all binding in bindRmsg and only inflate this layout.
        addItemType(1199, R.layout.item_rmsg_list_unknown);
    }

    /**
     * If the base adapter throws while creating a holder for viewType, the stack trace is printed
     * and creation is retried once with view type 999, which is not registered above; an exception
     * from that second call propagates to the RecyclerView.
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

    /**
     * Each setter of this kind updates the adapter field, used if convert has not yet built the
     * config, and forwards the value to the live config when there is one; bound rows change only
     * after the host refreshes them.
     */
    public void setAutoPlayVideo(boolean autoPlay) {
        autoPlayVideo = autoPlay;
        if (renderConfig != null) {
            renderConfig.autoPlayVideo = autoPlay;
        }
    }

    /**
     * The new width reaches the grid adapter of image rows only when those rows are bound again.
     */
    public void setCellWidth(int width) {
        cellWidth = width;
        if (renderConfig != null) {
            renderConfig.setCellWidth(width);
        }
    }

    /**
     * A positive homeId makes RenderConfig.showTopOption true, and bindChannelName skips opening
     * the channel whose id equals it.
     */
    public void setHomeId(long id) {
        homeId = id;
        if (renderConfig != null) {
            renderConfig.homeId = id;
        }
    }

    public void setShowComments(boolean show) {
        showComments = show;
        if (renderConfig != null) {
            renderConfig.showComments = show;
        }
    }

    public void setHideChannelName(boolean hide) {
        hideChannelName = hide;
        if (renderConfig != null) {
            renderConfig.hideChannelName = hide;
        }
    }

    public void setHideEmptyTags(boolean hide) {
        this.hideEmptyTags = hide;
        if (renderConfig != null) {
            renderConfig.hideEmptyTags = hide;
        }
    }

    /**
     * The home is used to look up a member title for each sender and to decide canSetTop in
     * RenderConfig.
     */
    public void setCurrentHome(AldeRioInfo home) {
        currentHome = home;
        if (renderConfig != null) {
            renderConfig.currentHome = home;
        }
    }

    /**
     * Unlike the other setters, this one leaves an existing RenderConfig untouched, so the mode
     * reaches the binders only if it is set before the first convert call.
     */
    public void setDisplayMode(Mode mode) {
        displayMode = mode;
    }

    public void setHideContent(boolean hide) {
        hideContent = hide;
        if (renderConfig != null) {
            renderConfig.hideContent = hide;
        }
    }

    public void setFilterText(String text) {
        filterText = text;
        if (renderConfig != null) {
            renderConfig.filterText = text;
        }
    }

    public void setExpandLines(int lines) {
        expandLines = lines;
        if (renderConfig != null) {
            renderConfig.expandLinesCount = lines;
        }
    }

    public void setShowAvatarFrame(boolean show) {
        showAvatarFrame = show;
        if (renderConfig != null) {
            renderConfig.showAvatarFrame = show;
        }
    }

    /**
     * Maps onto RenderConfig.showStatsBar, which is what decides whether bindRmsg binds the tag
     * list.
     */
    public void setShowBottomBar(boolean show) {
        this.showBottomBar = show;
        if (renderConfig != null) {
            renderConfig.setShowStatsBar(show);
        }
    }

    public void setForcePlain(boolean plain) {
        forcePlain = plain;
        if (renderConfig != null) {
            renderConfig.forcePlain = plain;
        }
    }

    public void setGridSpacing(int spacing) {
        gridSpacing = spacing;
        if (renderConfig != null) {
            renderConfig.gridSpacing = spacing;
        }
    }

    /**
     * Expects adapter positions from the RecyclerView, which count header views. Each is turned
     * into a data index, the row's player is located, and the row's video is released once less
     * than half of the player is still inside the list.
     */
    public void pauseOffscreenVideos(int firstPosition, int lastPosition) {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView == null) {
            return;
        }
        // Subtracting the header count turns adapter positions into data indexes, clamped at 0;
        // with one header, positions 0 to 3 become indexes 0 to 2, with index 0 visited twice by
        // the clamp.
        firstPosition = Math.max(0, firstPosition - getHeaderLayoutCount());
        lastPosition = Math.max(0, lastPosition - getHeaderLayoutCount());
        for (int position = firstPosition; position <= lastPosition; position++) {
            // lastPosition can point past the data, for example at footer rows, so out-of-range
            // indexes are skipped rather than read.
            if (position < getData().size()) {
                Rmsg rmsg = getData().get(position);
                if (rmsg.getMediaList() == null || rmsg.getMediaList().isEmpty()) {
                    continue;
                }
                // Only items whose first media has file type 4 or 5 get the video player set up by
                // bindMediaGrid; any other item has nothing to pause.
                if (rmsg.getMediaList().get(0).getFileType() != 5 && rmsg.getMediaList().get(0).getFileType() != 4) {
                    continue;
                }
                // The header count is added back because getViewByPosition works in adapter
                // positions; it returns null when the row is not laid out, and that null is still
                // stored and registered with the application.
                currentVideo = ((JzvdStd) getViewByPosition(recyclerView, position + getHeaderLayoutCount(), R.id.my_watch_video));
                BaseApplication.getInstance().setVideoPlayer(currentVideo);
                if (currentVideo == null || currentVideo.getVisibility() != View.VISIBLE) {
                    continue;
                }
                Rect listRect = new Rect();
                recyclerView.getGlobalVisibleRect(listRect);
                Rect videoRect = new Rect();
                currentVideo.getGlobalVisibleRect(videoRect);
                // With the list spanning 200 to 1800 on screen and a 600 px player, the video is
                // released when its visible bottom is above 500 or its visible top is below 1500,
                // meaning over half of it has scrolled out.
                int height = currentVideo.getHeight();
                //当视频尾部消失或头部消失的时候停止视频
                if (videoRect.bottom - listRect.top < height / 2 || videoRect.top + height / 2 > listRect.bottom) {
                    pauseVideoAt(position);
                }
            }
        }
    }

    /**
     * Uses the same position conversion and player lookup as pauseOffscreenVideos, then asks
     * autoPlayVideoAt to start any video that sits near the middle of the list.
     */
    public void playVisibleVideos(int firstPosition, int lastPosition) {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView == null) {
            return;
        }
        firstPosition = Math.max(0, firstPosition - getHeaderLayoutCount());
        lastPosition = Math.max(0, lastPosition - getHeaderLayoutCount());
        for (int position = firstPosition; position <= lastPosition; position++) {
            if (position < getData().size()) {
                Rmsg rmsg = getData().get(position);
                if (rmsg.getMediaList() == null || rmsg.getMediaList().isEmpty()) {
                    continue;
                }
                if (rmsg.getMediaList().get(0).getFileType() != 5 && rmsg.getMediaList().get(0).getFileType() != 4) {
                    continue;
                }
                currentVideo = ((JzvdStd) getViewByPosition(recyclerView, position + getHeaderLayoutCount(), R.id.my_watch_video));
                BaseApplication.getInstance().setVideoPlayer(currentVideo);
                if (currentVideo == null || currentVideo.getVisibility() != View.VISIBLE) {
                    continue;
                }
                Rect listRect = new Rect();
                recyclerView.getGlobalVisibleRect(listRect);
                Rect videoRect = new Rect();
                currentVideo.getGlobalVisibleRect(videoRect);
                int height = currentVideo.getHeight();
                // The play window is centred on the list's middle; with the list spanning 200 to
                // 1800 and a 600 px player, the centre is 1000 and playback starts when the
                // visible top is below 400 and the visible bottom is above 1600 is false, that is
                // when top is over 400 and bottom is under 1600.
                int center = (listRect.bottom + listRect.top) / 2;
                // 视频处于列表中部附近时自动播放
                if (videoRect.top > center - height && videoRect.bottom < center + height) {
                    // Several rows can pass this test in one scan; each call goes through
                    // autoPlayVideoAt, whose own checks decide what actually plays.
                    autoPlayVideoAt(position);
                }
            }
        }
    }

    /**
     * Does nothing until convert has built the config and autoplay is enabled. The adapter's
     * context must be an Activity here, because it is cast for the landscape check, and nothing
     * plays in landscape.
     */
    private void autoPlayVideoAt(int position) {
        if (renderConfig != null && renderConfig.autoPlayVideo) {
            if (WidgetUtil.isLandscape((Activity) context)) {
                return;
            }
            if (position >= getData().size()) {
                return;
            }
            Rmsg targetRmsg = getData().get(position);
            if (targetRmsg.getMediaList() == null || targetRmsg.getMediaList().isEmpty()) {
                return;
            }
            if (targetRmsg.getMediaList().get(0).getFileType() != 5 && targetRmsg.getMediaList().get(0).getFileType() != 4) {
                return;
            }
            // Scroll callbacks arrive many times per second, so an item that is already playing is
            // left alone instead of being restarted.
            if (playingRmsg != null && playingRmsg.getId() == targetRmsg.getId()) {
                // 同一个视频已经在播放，无需操作
                return;
            }
            // releaseVideoAt looks up the player at the target's own position and calls
            // releaseAllVideos only if that player is the current Jzvd one, then restores the
            // duration label at that position.
            if (playingRmsg != null && currentVideo != null) {
                releaseVideoAt(position, targetRmsg);
            }
            RecyclerView recyclerView = getRecyclerView();
            if (recyclerView == null) {
                return;
            }
            // The player is looked up again after any release, because the scan methods may have
            // left currentVideo pointing at another row.
            currentVideo = (JzvdStd) getViewByPosition(recyclerView, position + getHeaderLayoutCount(), R.id.my_watch_video);
            BaseApplication.getInstance().setVideoPlayer(currentVideo);
            JzvdStd videoPlayer = currentVideo;
            if (videoPlayer != null) {
                // playingRmsg is recorded before playback starts, so the id check above will skip
                // this item on the next scroll callback.
                playingRmsg = targetRmsg;
                videoPlayer.startVideo();
                // The duration label is hidden while the video plays; failures from a missing or
                // different label view are caught so they cannot stop playback.
                try {
                    TextView fileTime = ((TextView) getViewByPosition(recyclerView, position + getHeaderLayoutCount(), R.id.file_time));
                    fileTime.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Releases playback only when the player at this position is the current Jzvd player;
     * releaseAllVideos stops every Jzvd player, and playingRmsg is cleared so the next autoplay
     * starts fresh.
     */
    private void releaseVideoAt(int position, Rmsg rmsg) {
        if (WidgetUtil.isLandscape((Activity) context)) {
            return;
        }
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView == null) {
            return;
        }
        JzvdStd videoPlayer = ((JzvdStd) getViewByPosition(recyclerView, position + getHeaderLayoutCount(), R.id.my_watch_video));
        if (videoPlayer != null && Jzvd.CURRENT_JZVD == videoPlayer) {
            Jzvd.releaseAllVideos();
            playingRmsg = null;
        }
        // Restores the duration label as minutes and seconds; fileTime is cast to int before
        // dividing, so 125 gives minutes 2 and seconds 5, each passed through padTwoDigits, and a
        // value of 0 or less hides the label.
        try {
            MediaResource media = rmsg.getMediaList().get(0);
            TextView fileTimeView = ((TextView) getViewByPosition(recyclerView, position + getHeaderLayoutCount(), R.id.file_time));
            fileTimeView.setVisibility(View.VISIBLE);
            long fileTime = media.getFileTime();
            if (fileTime <= 0) {
                fileTimeView.setVisibility(View.GONE);
            } else {
                int minutes = (int) fileTime / 60;
                int seconds = (int) fileTime % 60;
                fileTimeView.setText(DateUtil.padTwoDigits(minutes) + ":" + DateUtil.padTwoDigits(seconds));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same landscape, range and media-type guards as autoplay, then fully releases the
     * video through releaseVideoAt rather than pausing it in place.
     */
    private void pauseVideoAt(int position) {
        if (WidgetUtil.isLandscape((Activity) context)) {
            return;
        }
        if (position >= getData().size()) {
            return;
        }
        Rmsg targetRmsg = getData().get(position);
        if (targetRmsg.getMediaList() == null || targetRmsg.getMediaList().isEmpty()) {
            return;
        }

        if (targetRmsg.getMediaList().get(0).getFileType() != 5 && targetRmsg.getMediaList().get(0).getFileType() != 4) {
            return;
        }
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView == null) {
            return;
        }
        releaseVideoAt(position, targetRmsg);
    }

    /**
     * Set on a RenderConfig; likeRmsg and unlikeRmsg call it after a successful request, in
     * addition to refreshing the list adapter, so hosts without a list adapter can update their
     * own views.
     */
    public interface DataChangedListener {
        void onDataChanged();
    }

    /**
     * Builds the RenderConfig once, on the first bound row, from the adapter's current option
     * fields; later rows reuse it and only the setters change it.
     */
    @Override
    protected void convert(BaseViewHolder baseViewHolder, Rmsg rmsg) {
        if (renderConfig == null) {
            renderConfig = new RenderConfig();
            renderConfig.gridSpacing = gridSpacing;
            renderConfig.cellWidth = cellWidth;
            renderConfig.context = context;
            renderConfig.displayMode = displayMode;
            renderConfig.filterText = filterText;
            // The collapsed text limit is fixed at 6 lines for this adapter; expandLines goes into
            // a separate field.
            renderConfig.textLineLimit = 6;
            // A non-null listAdapter tells the follow buttons to post a refresh event instead of
            // rebinding themselves, and lets like, unlike and delete update this adapter.
            renderConfig.listAdapter = this;
            renderConfig.showComments = showComments;
            renderConfig.paddingPx = ScreenUtil.dp2px(context, 20.0f);
            renderConfig.forcePlain = forcePlain;
            renderConfig.expandLinesCount = expandLines;
            renderConfig.homeId = homeId;
            renderConfig.autoPlayVideo = autoPlayVideo;
            // compact is always false in this adapter, so the comment bar follows the display mode
            // and the comment-stats entry stays hidden.
            renderConfig.compact = false;
            renderConfig.hideChannelName = hideChannelName;
            renderConfig.hideContent = hideContent;
            renderConfig.currentHome = currentHome;
            // compactMode is turned into hideFollowButton, the flag the binders check to hide
            // follow buttons, time text and address.
            renderConfig.hideFollowButton = compactMode;
            renderConfig.showAvatarFrame = showAvatarFrame;
            renderConfig.sessionAid = sessionAid;
            renderConfig.showStatsBar = showBottomBar;
            renderConfig.hideEmptyTags = hideEmptyTags;
        }
        bindRmsg(baseViewHolder, rmsg, renderConfig);
    }

    /**
     * Puts the text on the clipboard with the text itself as the clip label; the callback argument
     * is not used, and the toast is shown whether or not a clipboard manager was returned.
     */
    private static void copyToClipboard(Context context, SelectTextCallback callback, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText(text, text);
            clipboard.setPrimaryClip(clip);
        }
        ToastUtil.showToast("内容已复制");
    }

    /**
     * Shared entry point for this adapter and for other hosts that pass their own RenderConfig. It
     * handles placeholder rows, styles the root, sends self-contained types to their own binders,
     * and binds the common header before the type-specific body and the footer parts.
     */
    public static void bindRmsg(BaseViewHolder holder, Rmsg rmsg, RenderConfig config) {
        // Rows of type 1199 and rows with a negative id are placeholders; only types 1196 to 1198
        // get a tips text, and all of them return before any of the normal binding below.
        if (rmsg.getItemType() == 1199 || rmsg.getId() < 0) {
            if (rmsg.getItemType() == 1196) {
                ((TextView) holder.getView(R.id.tips)).setText("目前你还没有好友或者粉丝，你的传播力将会是0\n我们为你准备了更多有趣内容：");
            } else if (rmsg.getItemType() == 1197) {
                ((TextView) holder.getView(R.id.tips)).setText("你的人脉还没有发布过内容，你可以先逛逛");
            } else if (rmsg.getItemType() == 1198) {
                ((TextView) holder.getView(R.id.tips)).setText("你的人脉内容已经浏览完啦，我们为你准备了更多有趣内容");
            }
            return;
        }
        // When showBottomTip is on, which is its default, the root gets 5 dp of horizontal padding
        // and 4 dp of vertical padding, plus a 5 dp corner radius for RCRelativeLayout; otherwise
        // padding and radius are reset to zero for recycled rows.
        View root = holder.getView(R.id.root);
        if (root != null) {
            int radiusPx = ScreenUtil.dp2px(config.context, 5.0f);
            int paddingPx = ScreenUtil.dp2px(config.context, 4.0f);

            // RCRelativeLayout is tested before RelativeLayout so a rounded root gets its radius
            // set as well as its padding.
            if (root instanceof RCRelativeLayout) {

                if (config.isShowBottomTip()) {
                    ((RCRelativeLayout) root).setRadius(radiusPx);
                    root.setPadding(radiusPx, paddingPx, radiusPx, paddingPx);
                } else {
                    ((RCRelativeLayout) root).setRadius(0);
                    root.setPadding(0, 0, 0, 0);

                }
            } else if (root instanceof RelativeLayout) {
                if (config.isShowBottomTip()) {
                    root.setPadding(radiusPx, paddingPx, radiusPx, paddingPx);  // 设置内边距
                } else {
                    root.setPadding(0, 0, 0, 0);  // 设置内边距
                }
            }
        }

        // These types have layouts without the shared header views, so each returns right after
        // its own binder and never reaches the header code below.
        if (rmsg.getItemType() >= 10001 && rmsg.getItemType() <= 10003) {
            bindOrganizationMsg(holder, rmsg, config);
            return;
        } else if (rmsg.getItemType() == 1102 || rmsg.getItemType() == 1103) {
            bindTargetComment(holder, rmsg, config);
            return;
        } else if (rmsg.getItemType() == 1101) {
            bindRelationCircle(holder, rmsg, config);
            return;
        } else if (rmsg.getItemType() == 1150) {
            bindShareAccount(holder, rmsg, config);
            return;
        } else if (rmsg.getItemType() == 1105) {
            bindCallItem(holder, rmsg, config);
            return;
        }

        // Outside FUNCTION_DESC_PAGE, type 1151 is drawn with the official-account binder; in that
        // mode it falls through and gets the shared header and bindArticle.
        if (rmsg.getItemType() == 1151 && config.displayMode != Mode.FUNCTION_DESC_PAGE) {
            bindWxgzh(holder, rmsg, config);
            return;
        }
        // Every layout that reaches this point must contain logo, time and name views; they are
        // used below without null checks, and the sender must be non-null.
        CusPersonLogoView logoView = (CusPersonLogoView) holder.getView(R.id.logo);
        TextView timeView = (TextView) holder.getView(R.id.time);
        CusAutoSizeNameAndRelationDegreeView nameView = (CusAutoSizeNameAndRelationDegreeView) holder.getView(R.id.name);
        TextView addressView = (TextView) holder.getView(R.id.active_address);
        View avatarFrame = holder.getView(R.id.avatar_frame);
        if (avatarFrame != null) {
            avatarFrame.setVisibility(config.showAvatarFrame ? View.VISIBLE : View.GONE);
        }
        // The click listener that opens RmsgVisibleOrNotToSomebodyAct is attached only when
        // privacy is 1 with a non-empty black list or 2 with a non-empty white list.
        View visibleOrNot = holder.getView(R.id.visibleOrNot);
        if (visibleOrNot != null && ((rmsg.getPrivacy() == 1 && StringUtil.isNotEmpty(rmsg.getBlackAids())) || (rmsg.getPrivacy() == 2 && StringUtil.isNotEmpty(rmsg.getWhiteAids())))) {
            visibleOrNot.setVisibility(View.GONE);
            visibleOrNot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(config.context, RmsgVisibleOrNotToSomebodyAct.class);
                    intent.putExtra("rmsg", rmsg);
                    ActivityStarter.startIntent(config.context, intent);
                }
            });
        } else {
            visibleOrNot.setVisibility(View.GONE);
        }
        // The action bar is bound before the type-specific body; it returns at once for layouts
        // without a reply bar.
        bindActionBar(holder, rmsg, config);

        View commentStat = holder.getView(R.id.comment_stat);
        if (null != commentStat) {
            // The comment-stats entry appears only for a compact config and the current user's own
            // item; this adapter never sets compact, so only configs built elsewhere with
            // setCompact(true) show it.
            boolean isOwnRmsg = config.compact && null != rmsg.getSender() && rmsg.getSender().getAccountId() == BaseApplication.getInstance().getUserId();
            commentStat.setVisibility(isOwnRmsg ? View.VISIBLE : View.GONE);
            commentStat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(config.context, RmsgDescStatsAct.class);
                    intent.putExtra("rmsgCommentId", rmsg.getId());
                    ActivityStarter.startIntent(config.context, intent);
                }
            });

        }
        String address = rmsg.getAddress();
        // A compact list hides the address along with the follow button and the time text.
        if (config.hideFollowButton) {
            address = null;
        }
        if (!TextUtils.isEmpty(address) && addressView != null) {
            addressView.setVisibility(View.VISIBLE);
            addressView.setText(address);
        } else if (addressView != null) {
            addressView.setVisibility(View.GONE);
        }
        logoView.bindContact(rmsg.getSender());
        String memberTitle = "";
        // The member title is looked up only when a current home was set; the name view otherwise
        // gets an empty title.
        if (config.currentHome != null) {
            memberTitle = config.currentHome.getMemberTitle(rmsg.getSender().getAccountId());
        }
        nameView.setDegreeViewClickable(true);
        nameView.bindContactFull(rmsg.getSender(), CusAutoSizeNameAndRelationDegreeView.Mode.LEFT,
                showRelationDegree(config.displayMode), "", memberTitle, 15, Color.BLACK, true);

        // The time text is the relative time followed by " · " and the channel name, or the time
        // alone when the name is empty; highlightChannelInTime later searches for exactly this
        // suffix to colour it.
        String channelSuffix = " · " + rmsg.getChannelName();
        if (config.hideFollowButton) {
            timeView.setVisibility(View.GONE);
        } else {
            channelSuffix = TextUtils.isEmpty(rmsg.getChannelName()) ? "" : channelSuffix;
            timeView.setText(DateUtil.formatPastTime(rmsg.getCreateTime()) + channelSuffix);
            timeView.setVisibility(View.VISIBLE);
        }


        if (rmsg.getItemType() == 1001) {
            bindPicAndText(holder, rmsg, config);
        } else if (rmsg.getItemType() == 1002 || rmsg.getItemType() == 1151) {
            bindArticle(holder, rmsg, config);
        } else if (rmsg.getItemType() == 1003) {
            bindVote(holder, rmsg, config);
        } else if (rmsg.getItemType() == 1004) {
            // Type 1004 is drawn as a pic-and-text item and then shows the forward chain for the
            // same Rmsg.
            bindPicAndText(holder, rmsg, config);
            CusCommonForwardChainView forwardChainView = (CusCommonForwardChainView) holder.getView(R.id.forwardChainView);
            forwardChainView.setVisibility(View.VISIBLE);
            forwardChainView.setData(rmsg);
        }
        // These footer binders run after the time text is set, because bindFrameClicks calls
        // highlightChannelInTime, which reads that text back from the view.
        bindPushCommentPersons(holder, rmsg, config);
        bindFrameClicks(holder, rmsg, config);
        hideDivider(holder, config);
        bindRewardSubject(holder, rmsg, config);
        // Tags are bound only when the stats bar is enabled; otherwise the tag frame keeps
        // whatever visibility its layout or an earlier bind gave it.
        if (config.isShowStatsBar()) {
            bindTagList(holder, rmsg, config);
        }
        bindUrlLink(holder, rmsg, config);
    }

    /**
     * Builds a two-line description from the sender's closest relation depth and the total of the
     * five depth counts; for counts 3, 5, 0, 0 and 0 the total is 8 and the per-depth breakdown is
     * shown.
     */
    private static void bindRelationCircle(BaseViewHolder baseViewHolder, Rmsg rmsg, RenderConfig config) {
        CusFollowStateButton followBtn = (CusFollowStateButton) baseViewHolder.getView(R.id.follow_btn);
        baseViewHolder.getView(R.id.channel_arrow).setVisibility(View.GONE);

        TextView timeTxt = (TextView) baseViewHolder.getView(R.id.time);
        String channelSuffix = " · " + rmsg.getChannelName();
        channelSuffix = TextUtils.isEmpty(rmsg.getChannelName()) ? "" : channelSuffix;
        timeTxt.setText(DateUtil.formatPastTime(rmsg.getCreateTime()) + channelSuffix);

        ((CusPersonLogoView) baseViewHolder.getView(R.id.logo)).bindContact(rmsg.getSender());
        CusAutoSizeNameAndRelationDegreeView nameView = (CusAutoSizeNameAndRelationDegreeView) baseViewHolder.getView(R.id.name);
        nameView.setDegreeViewClickable(true);
        nameView.bindContactDefault(rmsg.getSender());

        // The sender must be non-null; its name and minimum depth both feed the first description
        // line.
        int minDepth = rmsg.getSender().getMinDepth(1);
        int depth1Count = rmsg.getDepth1LinkCount();
        int depth2Count = rmsg.getDepth2LinkCount();
        int depth3Count = rmsg.getDepth3LinkCount();
        int depth4Count = rmsg.getDepth4LinkCount();
        int depth5Count = rmsg.getDepth5LinkCount();
        int sum = depth1Count + depth2Count + depth3Count + depth4Count + depth5Count;
        TextView descTxt = ((TextView) baseViewHolder.getView(R.id.desc));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        String desc1 = rmsg.getSender().getName() + "成为了你的" + minDepth + "度人脉";
        SpannableString spannableString1 = new SpannableString(desc1);
        String desc3 = "他的人脉数共" + sum + "人";
        SpannableString spannableString3 = new SpannableString(desc3);
        spannableStringBuilder.append(spannableString1).append("\n").append(spannableString3);
        descTxt.setText(spannableStringBuilder);

        String desc2 = String.format("其中他的  1度人脉有%d人；2度人脉有%d人；3度人脉有%d人；4度人脉有%d人；5度人脉有%d人",
                depth1Count, depth2Count, depth3Count, depth4Count, depth5Count);

        TextView descTxt2 = ((TextView) baseViewHolder.getView(R.id.relation_count_desc));
        descTxt2.setText(desc2);
        // The breakdown line is hidden when all five counts are zero, leaving just the total.
        descTxt2.setVisibility(sum > 0 ? View.VISIBLE : View.GONE);
        bindFollowSender(followBtn, rmsg, config);
        bindFrameClicks(baseViewHolder, rmsg, config);
        hideDivider(baseViewHolder, config);
    }


    /**
     * Binds a shared-channel row with the channel's logo, or a default image when there is no
     * channel. Without a channel it returns right after the content and arrow are bound, so
     * follow, time, address, like list and action bar are not touched.
     */
    private static void bindShareAccount(BaseViewHolder baseViewHolder, Rmsg rmsg, RenderConfig config) {
        baseViewHolder.getView(R.id.channel_frame);
        View channelArrow = baseViewHolder.getView(R.id.channel_arrow);
        channelArrow.setVisibility(isInteractive(config.displayMode) ? View.VISIBLE : View.GONE);
        baseViewHolder.getView(R.id.channel_type);
        CusExpandTextView content = (CusExpandTextView) baseViewHolder.getView(R.id.content);
        CusArticleProgressScoreView articleInfoView = (CusArticleProgressScoreView) baseViewHolder.getView(R.id.article_info);
        CusFollowStateButton followBtn = (CusFollowStateButton) baseViewHolder.getView(R.id.follow_btn);

        ImageView logo = (ImageView) baseViewHolder.getView(R.id.logo);
        TextView name = (TextView) baseViewHolder.getView(R.id.name);
        TextView descTxt = (TextView) baseViewHolder.getView(R.id.desc);

        if (rmsg.getChannel() != null) {
            ImageLoader2.getInstance().loadImage(config.context, logo, ImageUrlUtil.toLogoUrl(rmsg.getChannel().getLogo()));
        } else {
            ImageLoader2.getInstance().loadResource(config.context, logo, R.drawable.app_default_search_logo_false_new);
        }
        name.setText(rmsg.getChannelName());
        descTxt.setText(rmsg.getChannelDesc());
        articleInfoView.setArticle(rmsg.getArticle());
        bindContent(content, rmsg, config);
        // The arrow gets its click listener only in interactive modes, matching its visibility set
        // above.
        bindClickToOpen(channelArrow, rmsg, config);
        if (rmsg.getChannel() == null) {
            return;
        }

        // Follow state goes through the channel cache so the button shows a follow flag changed
        // from another row.
        bindChannelFollow(followBtn, rmsg, config);

        TextView timeTxt = (TextView) baseViewHolder.getView(R.id.time);
        String channelSuffix = " · " + rmsg.getChannelName();
        channelSuffix = TextUtils.isEmpty(rmsg.getChannelName()) ? "" : channelSuffix;
        timeTxt.setText(DateUtil.formatPastTime(rmsg.getCreateTime()) + channelSuffix);

        //显示地点
        TextView addressView = (TextView) baseViewHolder.getView(R.id.active_address);
        String address = rmsg.getAddress();
        if (!TextUtils.isEmpty(address) && addressView != null) {
            addressView.setVisibility(View.VISIBLE);
            addressView.setText(address);
        } else if (addressView != null) {
            addressView.setVisibility(View.GONE);
        }

        LinearMultiLogoView bottomLogoView = (LinearMultiLogoView) baseViewHolder.getView(R.id.push_person_logos);
        bottomLogoView.setData(rmsg.getRelationLikeList());
        // getRelationLikeList must not be null; an empty list hides the whole like frame.
        baseViewHolder.getView(R.id.push_person_frame).setVisibility(rmsg.getRelationLikeList().isEmpty() ? View.GONE : View.VISIBLE);

        TextView pushDesc = (TextView) baseViewHolder.getView(R.id.push_desc);
        int likeNum = rmsg.getRelationLikeCount();
        // The Chinese prefix switches at four people, so a count of 3 reads with one prefix and 7
        // with the other.
        pushDesc.setText((likeNum <= 4 ? "有" : "等") + likeNum + "人选推");
        bindActionBar(baseViewHolder, rmsg, config);
        bindFrameClicks(baseViewHolder, rmsg, config);
        hideDivider(baseViewHolder, config);
    }

    /**
     * Article and share-link rows reuse the shared header and add article info, channel label,
     * expandable content, the more arrow and the sender follow button.
     */
    private static void bindArticle(BaseViewHolder baseViewHolder, Rmsg rmsg, RenderConfig config) {
        baseViewHolder.getView(R.id.channel_frame);
        View channelArrow = baseViewHolder.getView(R.id.channel_arrow);
        channelArrow.setVisibility(isInteractive(config.displayMode) ? View.VISIBLE : View.GONE);
        TextView channelType = (TextView) baseViewHolder.getView(R.id.channel_type);
        CusExpandTextView content = (CusExpandTextView) baseViewHolder.getView(R.id.content);
        CusArticleProgressScoreView articleInfoView = (CusArticleProgressScoreView) baseViewHolder.getView(R.id.article_info);
        CusFollowStateButton followBtn = (CusFollowStateButton) baseViewHolder.getView(R.id.follow_btn);
        // The article view receives both the article and the Rmsg.
        articleInfoView.setArticleAndRmsg(rmsg.getArticle(), rmsg);

        bindChannelName(rmsg, channelType, config);
        bindContent(content, rmsg, config);
        bindClickToOpen(channelArrow, rmsg, config);
        bindFollowSender(followBtn, rmsg, config);
    }

    /**
     * Shows the item's system tags as clickable chips that open the tag's list. The frame is
     * hidden when there are no tags, or when hideEmptyTags is on and the tag heat is 0; the fire
     * icon appears only for non-zero heat.
     */
    public static void bindTagList(BaseViewHolder holder, Rmsg rmsg, RenderConfig config) {
        View tagListFrame = holder.getView(R.id.inc_tag_list);
        if (StringUtil.isEmpty(rmsg.getSysTag())) {
            tagListFrame.setVisibility(View.GONE);
            return;
        }
        int heat = SysTagController.getInstance().getTagHeat(rmsg.getSysTag());

        if (config.hideEmptyTags && heat == 0) {
            tagListFrame.setVisibility(View.GONE);
            return;
        }

        holder.getView(R.id.small_fire).setVisibility(heat == 0 ? View.GONE : View.VISIBLE);
        tagListFrame.setVisibility(View.VISIBLE);
        CustomLabelLayout labelLayout = ((CustomLabelLayout) holder.getView(R.id.item_tag_list));
        labelLayout.setAddFlagNeedShown(false);
        labelLayout.setIsAllowScroll(false);
        labelLayout.setAllowClick(true);
        labelLayout.setBodyTextSizeSp(11);
        labelLayout.setCellSpacing(10, 10);
        labelLayout.setSingleCellHorizontalSpacingDp(7);
        labelLayout.setCellExtWidthForPoint9Theme(10);
        labelLayout.setNeedWrapContentWidth(true);
        labelLayout.setTagStyle(config.context.getResources().getColor(R.color.public_txt_color_666666),
                config.context.getResources().getColor(R.color.public_txt_color_666666),
                R.drawable.cus_radius_1000dp_eeeeee,
                R.drawable.cus_radius_1000dp_eeeeee);
        labelLayout.setChangeToSelectedWhenAppend(true);
        labelLayout.setOuterBodyClickListener(new CustomLabelLayout.OuterBodyClickListener() {
            @Override
            public void onItemClick(CustomLabelLayout.LabelItem item) {
                String tag = item.getBody().toString();
                WidgetUtil.openTagRmsgList(config.context, tag);
            }
        });
        // Tags are split on single spaces, so "a b" gives two chips while two spaces in a row also
        // yield an empty chip between them.
        final String[] tags = rmsg.getSysTag().split(" ");
        if (tags != null && tags.length > 0) {
            // setTags is posted to the view's queue, so it runs after the current bind returns
            // rather than during it.
            labelLayout.post(new Runnable() {
                @Override
                public void run() {
                    labelLayout.setTags(Arrays.asList(tags));
                }
            });
        }
    }

    /**
     * Binds a vote row; the vote view's callback fills the description with participant count and
     * end-time text just before each render, so it must be set before setData.
     */
    private static void bindVote(BaseViewHolder baseViewHolder, Rmsg rmsg, RenderConfig config) {
        baseViewHolder.getView(R.id.channel_frame);
        View channelArrow = baseViewHolder.getView(R.id.channel_arrow);
        channelArrow.setVisibility(isInteractive(config.displayMode) ? View.VISIBLE : View.GONE);
        TextView channelType = (TextView) baseViewHolder.getView(R.id.channel_type);
        CusExpandTextView content = (CusExpandTextView) baseViewHolder.getView(R.id.content);
        TextView descTxt = (TextView) baseViewHolder.getView(R.id.desc);
        CusVoteDetailsView voteFrame = (CusVoteDetailsView) baseViewHolder.getView(R.id.vote_frame);
        CusFollowStateButton followBtn = (CusFollowStateButton) baseViewHolder.getView(R.id.follow_btn);

        Vote vote = rmsg.getVote();
        voteFrame.setCallback(new CusVoteDetailsView.Callback() {
            @Override
            public void onBeforeRender() {
                // rmsg.getVote() must be non-null whenever the vote view renders, or this callback
                // throws.
                descTxt.setText(String.format("%d人参与%s", vote.getVotedPersonCount(), vote.getEndTimeString()));
            }
        });

        voteFrame.setData(rmsg);
        // Vote rows also show attached media, through the same video or image-grid logic as
        // pic-and-text rows.
        bindMediaGrid(baseViewHolder, rmsg, config);
        bindChannelName(rmsg, channelType, config);
        bindContent(content, rmsg, config);
        bindClickToOpen(channelArrow, rmsg, config);
        bindFollowSender(followBtn, rmsg, config);
    }

    /**
     * Binds an official-account row with that account's logo and name in place of the sender, the
     * article's image and title, the action bar and the row clicks.
     */
    private static void bindWxgzh(BaseViewHolder baseViewHolder, Rmsg rmsg, RenderConfig config) {
        CusPersonLogoView logo = (CusPersonLogoView) baseViewHolder.getView(R.id.logo);
        WeChatOfficialAccount wxAccount = rmsg.getWxgzhTopic();
        Article article = wxAccount.getArticle();
        if (StringUtil.isNotEmpty(wxAccount.getWxLogo())) {
            ImageLoader2.getInstance().loadImage(config.context, logo.getImageView(), ImageUrlUtil.toImageUrl(wxAccount.getWxLogo()));
        } else {
            ImageLoader2.getInstance().loadResource(config.context, logo.getImageView(), R.drawable.icon_article_default);
        }

        MyAspectImageView pic = (MyAspectImageView) baseViewHolder.getView(R.id.aspect_img);
        String imageUrl = article.getImage();
        String topicImage = article.getTopicImage();
        int width = article.getImageWidth();
        int height = article.getImageHeight();
        // An image is shown only when there is a URL and both dimensions are positive; a 900 by
        // 600 image gets an aspect ratio of 1.0 to 0.667.
        boolean hasImg = (TextUtils.isEmpty(topicImage) && TextUtils.isEmpty(imageUrl)) || width <= 0 || height <= 0 ? false : true;
        // The article image URL wins over the topic image when both are set.
        String imgUrl = TextUtils.isEmpty(imageUrl) ? topicImage : imageUrl;
        if (hasImg) {
            pic.setVisibility(View.VISIBLE);
            pic.setAspectRatio(1.0f, (float) height / (float) width);
        } else {
            pic.setVisibility(View.GONE);
        }
        // The image is loaded even when the view is hidden.
        ImageLoader2.getInstance().loadImage(config.context, pic, ImageUrlUtil.toImageUrl(imgUrl));


        String wxName = wxAccount.getWxName();
        CusAutoSizeNameAndRelationDegreeView nameView = (CusAutoSizeNameAndRelationDegreeView) baseViewHolder.getView(R.id.name);
        nameView.setNameTextColor(ColorUtil.getColor(config.context, R.color.blackzi));
        nameView.bindNameDefault(wxName);
        TextView timeTxt = (TextView) baseViewHolder.getView(R.id.time);
        // In compact lists the time is hidden, as in the shared header.
        if (config.hideFollowButton) {
            timeTxt.setVisibility(View.GONE);
        } else {
            timeTxt.setText(DateUtil.formatPastTime(rmsg.getCreateTime()));
            timeTxt.setVisibility(View.VISIBLE);
        }
        String text;
        // An article without a title shows its URL as the content text instead.
        if (StringUtil.isNotEmpty(article.getTitle())) {
            text = article.getTitle();
        } else {
            text = article.getUrl();
        }


        bindContentText((CusExpandTextView) baseViewHolder.getView(R.id.content), rmsg, text, config);

        bindActionBar(baseViewHolder, rmsg, config);
        bindFrameClicks(baseViewHolder, rmsg, config);
    }

    /**
     * Shows the channel label returned by the Rmsg, hidden when it is empty or the item type is 1.
     * A tap on a type 1 item opens the channel unless it is the list's own home; a tap on a type 2
     * item opens the home chat, or a chooser when several homes share the name.
     */
    private static void bindChannelName(final Rmsg rmsg, TextView channelType, final RenderConfig config) {
        channelType.setText(rmsg.getChannelNameInAdapter(config.hideChannelName));
        int visibility = TextUtils.isEmpty(rmsg.getChannelNameInAdapter(config.hideChannelName)) ? View.GONE : View.VISIBLE;
        channelType.setVisibility(rmsg.getType() != 1 ? visibility : View.GONE);
        channelType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rmsg.getType() == 1 && rmsg.getChannel() != null && rmsg.getChannel().getId() != config.homeId) {
                    WidgetUtil.openChannelDetail(config.context, rmsg.getChannel());
                }
                // getSameHomeList must be non-null for type 2 items; an empty list makes the tap
                // do nothing.
                if (rmsg.getType() == 2 && !rmsg.getSameHomeList().isEmpty()) {
                    if (rmsg.getSameHomeList().size() == 1) {
                        WidgetUtil.openHomeChat(config.context, rmsg.getHomeInfo());
                    } else {
                        // 多个同名家园时弹出列表选择
                        String[] names = new String[rmsg.getSameHomeList().size()];
                        final long[] ids = new long[rmsg.getSameHomeList().size()];
                        for (int index = 0; index < rmsg.getSameHomeList().size(); index++) {
                            names[index] = rmsg.getSameHomeList().get(index).getName();
                            ids[index] = rmsg.getSameHomeList().get(index).getId();
                        }
                        ListMenuDialog menuDialog = new ListMenuDialog(config.context, names);
                        menuDialog.setOnItemClickListener(new ListMenuDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseAdapter adapter, int position) {
                                WidgetUtil.openIMChatById(config.context, ids[position]);
                            }
                        });
                        menuDialog.show();
                    }
                }
            }
        });
    }


    /**
     * Binds the item's own content text through the shared content path.
     */
    private static void bindContent(TextView textView, Rmsg rmsg, RenderConfig config) {
        bindContentText(textView, rmsg, rmsg.getContent(), config);
    }


    /**
     * Empty text hides the view and returns before any listeners are set. Long press offers a copy
     * popup. A plain TextView only gets keyword highlighting. An expandable view is either
     * truncated to textLineLimit or laid out with faces, links and a remembered expand state.
     */
    private static void bindContentText(final TextView textView, final Rmsg rmsg, String text, RenderConfig config) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
            return;
        } else {
            textView.setVisibility(View.VISIBLE);
        }

        textView.setOnLongClickListener(new View.OnLongClickListener() {
            private void copyText(RenderConfig renderConfig, TextView view) {
                copyToClipboard(renderConfig.context, null, view.getText().toString());
            }

            @Override
            public boolean onLongClick(View view) {
                // Each long press builds a new popup whose copy action puts the view's current
                // text on the clipboard.
                SelectTextPopup popup = new SelectTextPopup(config.context, textView, true);
                popup.addItem(R.drawable.selecttext_ic_msg_copy, R.string.selecttext_copy,
                        ()
                                -> copyText(config, textView));
                popup.show();
                popup.enableOutsideDismiss();
                return true;
            }

        });

        if (!(textView instanceof CusExpandTextView)) {
            // A plain TextView gets the keyword highlighted in a fixed colour and no click
            // handling.
            textView.setText(WidgetUtil.highlightKeyword(text, config.keyword, -223700));
            return;
        }
        // Only the no-expand-text mode truncates without an expand control; every other mode uses
        // the expandable layout below.
        if (!allowsExpandText(config.displayMode)) {
            ((CusExpandTextView) textView).setTruncatedText(text, config.textLineLimit);
        } else {
            if (!TextUtils.isEmpty(text)) {
                SpannableString spannable = new SpannableString(text);
                // Faces are applied first, then URLs become links tagged with the item's aid.
                spannable = RichTextUtil.applyFaces(spannable, config.context, textView);
                spannable = RichTextUtil.linkifyUrlsWithId(spannable, config.context, true, rmsg.getAid());
                // Expand state is stored by the Rmsg id narrowed to int, defaulting to 0, so a
                // recycled view reopens in the state the user left; two ids that differ by a
                // multiple of 2^32 share one slot.
                int expandState = config.expandedStates.get((int) rmsg.getId(), 0);
                int viewWidth = WidgetUtil.addHorizontalSpacing(textView, 0);
                // The text width is the screen width minus the horizontal spacing WidgetUtil
                // reports for the view; a 1080 px screen and a value of 120 leave 960 px.
                int maxWidth = KeyboardUtil.getScreenWidth(config.context) - viewWidth;

                ((CusExpandTextView) textView).setListener(new CusExpandTextView.OnExpandStateListener() {
                    @Override
                    public boolean canExpand(int lines) {
                        return true;
                    }

                    @Override
                    public void onExpandStateChanged(int state) {
                        // Every expand or collapse is saved into the config, so the state lasts as
                        // long as this RenderConfig does.
                        config.expandedStates.put((int) rmsg.getId(), state);
                    }
                });
                ((CusExpandTextView) textView).layoutExpandableText(spannable, config.keyword, maxWidth, config.textLineLimit, expandState);
            } else {
                textView.setText(text);
            }
        }

        // In FUNCTION_DESC_PAGE mode an official-account row opens its article on tap, even though
        // other functions are disabled there.
        final boolean openArticle = config.displayMode == Mode.FUNCTION_DESC_PAGE && rmsg.getItemType() == 1151;

        CusExpandTextView.OuterClickListener<Rmsg> outerClickListener = new CusExpandTextView.OuterClickListener<Rmsg>(rmsg) {
            @Override
            public void onDataClick(Rmsg data) {
                if (openArticle) {//微信公众号文章详情
                    WidgetUtil.openArticleDesc(config.context, data.getWxgzhTopic().getArticle());
                } else {
                    openRmsgDetail(data, config);
                }
            }
        };
        // Outside enabled modes the tap listener is attached only for the article case above.
        if (isFunctionEnabled(config.displayMode) || openArticle) {
            ((CusExpandTextView) textView).setOuterOnClickListener(outerClickListener);
        }
    }

    /**
     * The push frame is hidden first, so recycled rows reset; only items of channel 9999 show the
     * people list and count text, with the same four-person switch of prefix used for likes.
     */
    private static void bindPushCommentPersons(BaseViewHolder holder, Rmsg rmsg, RenderConfig config) {
        View pushFrame = holder.getView(R.id.push_person_frame);
        pushFrame.setVisibility(View.GONE);
        if (rmsg.getChannel() != null && rmsg.getChannel().getId() == 9999L) {
            LinearMultiLogoView logosView = (LinearMultiLogoView) holder.getView(R.id.push_person_logos);
            logosView.setData(rmsg.getRelationCommentPersonList());
            pushFrame.setVisibility(rmsg.getRelationCommentPersonList().isEmpty() ? View.GONE : View.VISIBLE);
            TextView pushDesc = (TextView) holder.getView(R.id.push_desc);
            int count = rmsg.getRelationCommentPersonNum();
            pushDesc.setText((count <= 4 ? "有" : "等") + count + "个人脉朋友回答");
        }
    }

    /**
     * Attaches the more-actions listener only in interactive modes; a null view is ignored.
     */
    private static void bindClickToOpen(final View view, final Rmsg rmsg, final RenderConfig config) {
        if (view == null) {
            return;
        }
        if (isInteractive(config.displayMode)) {
            view.setOnClickListener(new RmsgMoreClickListener(config, rmsg, view));
        }
    }

    /**
     * Hides the button in compact lists. Otherwise it runs the sender through the contact cache
     * first, so the button shows a newer relation flag seen elsewhere. On a change it stores the
     * newer contact, then rebinds itself when there is no list adapter or posts a refresh event
     * for list hosts.
     */
    public static void bindFollowSender(final CusFollowStateButton followButton, final Rmsg rmsg, final RenderConfig config) {
        if (followButton == null) {
            return;
        }

        if (config.hideFollowButton) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            cacheContact(rmsg.getSender());
            followButton.setContact(rmsg.getSender(), new CusFollowStateButton.FollowChangeListener() {
                @Override
                public void onFollowChanged(CloudContact contact, int state) {
                    // The cache is updated before the refresh so every row rebound for that event
                    // picks up the new relation.
                    cacheContactIfNewer(contact);
                    if (null == config.listAdapter) {
                        bindFollowSender(followButton, rmsg, config);
                    } else {
                        // List hosts receive this event over EventBus and refresh their adapters,
                        // which rebinds every row showing the same person.
                        EventBus.getDefault().post(new Intent("RmsgListSingleFragment_INTENT_ADAPTER_NOTIFY_DATA_SET_CHANGE"));
                    }
                }
            });

        }
    }

    /**
     * Same flow as bindFollowSender but for channels and the channel cache, with no compact-mode
     * hiding.
     */
    private static void bindChannelFollow(final CusFollowStateButton followButton, final Rmsg rmsg, final RenderConfig config) {
        if (followButton == null) {
            return;
        }
        cacheChannel(rmsg.getChannel());
        followButton.setChannel(rmsg.getChannel(), new CusFollowStateButton.ChannelFollowListener() {
            @Override
            public void onFollowChanged(Channel channel, int state) {
                cacheChannelIfNewer(channel);
                if (null == config.listAdapter) {
                    bindChannelFollow(followButton, rmsg, config);
                } else {
                    EventBus.getDefault().post(new Intent("RmsgListSingleFragment_INTENT_ADAPTER_NOTIFY_DATA_SET_CHANGE"));
                }
            }
        });
    }

    /**
     * Binds forward, comment and like controls with their counts. It returns when the layout has
     * no reply bar. The bars show only when the mode allows a comment bar and the config is not
     * compact; type 1101 keeps just the activity bar.
     */
    public static void bindActionBar(final BaseViewHolder holder, final Rmsg rmsg, final RenderConfig config) {
        // Any layout that has the reply bar must also have this activity bar, since it is used
        // without a null check.
        final View commentAndPraiseForActiveBar = holder.getView(R.id.active_comment_and_praise_board);
        final View replyAndCommentBar = holder.getView(R.id.reply_and_comment_board);
        if (replyAndCommentBar == null) {
            return;
        }

        if (hasCommentBar(config.displayMode) && !config.compact) {
            commentAndPraiseForActiveBar.setVisibility(View.VISIBLE);
            replyAndCommentBar.setVisibility(View.VISIBLE);
            if (rmsg.getItemType() == 1101) {
                replyAndCommentBar.setVisibility(View.GONE);
                return;
            }
            View forwardFrame = holder.getView(R.id.forward_frame);
            View commentFrame = holder.getView(R.id.comment_frame);
            View praiseFrame = holder.getView(R.id.praise_frame);
            ImageView forwardImg = (ImageView) holder.getView(R.id.img_forward);
            final ImageView praiseImg = (ImageView) holder.getView(R.id.img_praise);
            ImageView commentImg = (ImageView) holder.getView(R.id.img_comment);
            TextView forwardNum = (TextView) holder.getView(R.id.forward_num);
            TextView commentNum = (TextView) holder.getView(R.id.comment_num);
            TextView praiseNum = (TextView) holder.getView(R.id.num);
            forwardImg.setImageResource(R.drawable.icon_active_forward_normal);
            // A count of zero shows no number and hides the label; other counts go through
            // StringUtil.formatCount.
            forwardNum.setText(rmsg.getForwardCount() == 0 ? "" : "" + StringUtil.formatCount(rmsg.getForwardCount()));
            forwardNum.setVisibility(rmsg.getForwardCount() == 0 ? View.GONE : View.VISIBLE);
            forwardFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwarding opens the forward composer with the whole Rmsg as an extra,
                    // started straight from the config's context.
                    Intent intent = new Intent(config.context, PublishRmsgForwardAct.class);
                    intent.putExtra("BUNDLE_RMSG", rmsg);
                    config.context.startActivity(intent);
                }
            });
            commentImg.setImageResource(R.drawable.icon_active_comment_normal);
            commentNum.setText(rmsg.getFirstCommentCount() == 0 ? "" : "" + StringUtil.formatCount(rmsg.getFirstCommentCount()));
            commentNum.setVisibility(rmsg.getFirstCommentCount() == 0 ? View.GONE : View.VISIBLE);
            commentFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRmsgDetail(rmsg, config);
                }
            });
            praiseNum.setText(rmsg.getLikeCount() == 0 ? "" : "" + StringUtil.formatCount(rmsg.getLikeCount()));
            praiseNum.setVisibility(rmsg.getLikeCount() == 0 ? View.GONE : View.VISIBLE);
            // The like icon depends on the like flag and on category 2, which uses the
            // share-account icon set; the number colour is the same grey in both states.
            if (!rmsg.isLikeFlag()) {
                praiseNum.setTextColor(ColorUtil.getColor(holder.itemView.getContext(), R.color.public_txt_color_999999));
                if (rmsg.getCategory() == 2) {
                    praiseImg.setImageResource(R.drawable.icon_share_account_not_praise);
                } else {
                    praiseImg.setImageResource(R.drawable.icon_active_praise_normal);
                }
            } else {
                praiseNum.setTextColor(ColorUtil.getColor(holder.itemView.getContext(), R.color.public_txt_color_999999));
                if (rmsg.getCategory() == 2) {
                    praiseImg.setImageResource(FeedPraiseHelper.praiseIconSmallOrShare(1));
                } else {
                    praiseImg.setImageResource(FeedPraiseHelper.praiseIconSmall(1));
                }
            }
            praiseFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Items with id 0 cannot be liked or unliked.
                    if (rmsg.getId() == 0L) {
                        return;
                    }
                    FeedPraiseHelper.clearCurrentPopup();
                    // The request follows the current like flag; a like is sent with praise type
                    // 1.
                    if (!rmsg.isLikeFlag()) {
                        likeRmsg(holder, praiseImg, rmsg, 1, config);
                    } else {
                        unlikeRmsg(holder, rmsg, config);
                    }
                }
            });
            rmsg.getId();
        } else {
            // When the mode or compact config hides the comment bar, only the reply bar is hidden
            // and the activity bar keeps its previous visibility.
            replyAndCommentBar.setVisibility(View.GONE);
        }

    }

    /**
     * Hides the divider whenever the layout has one.
     */
    private static void hideDivider(BaseViewHolder baseViewHolder, RenderConfig config) {
        View divider = baseViewHolder.getView(R.id.divider_line);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
    }


    /**
     * Shows either an inline video for first media of file type 4 or 5, or a nine-image grid for
     * file type 1. Both are hidden first so recycled rows reset, and any other type shows neither.
     * getMediaList must be non-null here.
     */
    private static void bindMediaGrid(final BaseViewHolder holder, final Rmsg rmsg, final RenderConfig config) {
        NineGridView gridView = (NineGridView) holder.getView(R.id.nine_grid_layout_view);
        gridView.setVisibility(View.GONE);
        View videoView = holder.getView(R.id.video_frame);
        videoView.setVisibility(View.GONE);
        if (!rmsg.getMediaList().isEmpty() && (rmsg.getMediaList().get(0).getFileType() == 5 || rmsg.getMediaList().get(0).getFileType() == 4)) {
            final MediaResource media = rmsg.getMediaList().get(0);
            videoView.setVisibility(View.VISIBLE);
            final JzvdStdVolumeAfterFullscreen videoPlayer = (JzvdStdVolumeAfterFullscreen) holder.getView(R.id.my_watch_video);
            // The video URL is built from the media path and the server domain; the title is empty
            // and the image size is passed along with it.
            videoPlayer.setUp(ImageUrlUtil.toFileUrl(media.getFilePath(), ServerUrls.domainUrl), "", 0, media.getImageSize());
            final TextView fileTimeView = ((TextView) holder.getView(R.id.file_time));
            fileTimeView.setVisibility(View.VISIBLE);
            long fileTime = media.getFileTime();
            if (fileTime <= 0) {
                fileTimeView.setVisibility(View.GONE);
            } else {
                // The duration label uses the same minutes and seconds split as releaseVideoAt,
                // for example 125 gives 2 and 5.
                int minutes = (int) fileTime / 60;
                int seconds = (int) fileTime % 60;
                fileTimeView.setText(DateUtil.padTwoDigits(minutes) + ":" + DateUtil.padTwoDigits(seconds));
            }
            videoPlayer.posterImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader2.getInstance().loadImage(config.context, videoPlayer.posterImageView, ImageUrlUtil.toImageUrl(media.getFileImagePath()));
            videoPlayer.setOnVideoStateChangeListener(new JzvdStdVolumeAfterFullscreen.VideoStateChangeListener() {
                @Override
                public void onStart() {
                    fileTimeView.setVisibility(View.GONE);
                }

                @Override
                public void onComplete() {
                    // When a video ends it releases all players unless autoplay is on, then shows
                    // the duration label again.
                    if (!config.autoPlayVideo) {
                        Jzvd.releaseAllVideos();
                    }
                    fileTimeView.setVisibility(View.VISIBLE);
                }
            });
        } else if (!rmsg.getMediaList().isEmpty() && rmsg.getMediaList().get(0).getFileType() == 1) {
            gridView.setVisibility(View.VISIBLE);
            NineGridAdapter gridAdapter = new NineGridAdapter(config.context, rmsg.getMediaList());
            // The grid adapter gets the config's grid spacing and cell width before it is
            // attached.
            gridAdapter.resumeLoad(config.gridSpacing);
            gridAdapter.pauseLoad(config.cellWidth);
            gridView.setAdapter(gridAdapter);
        }
    }

    /**
     * False only for the two NO_COMMENT_BAR modes.
     */
    private static boolean hasCommentBar(Mode mode) {
        return mode != Mode.ALL_FUNCTION_DISABLE_AND_NO_COMMENT_BAR &&
                mode != Mode.ALL_FUNCTION_DISABLE_AND_NO_COMMENT_BAR_NO_EXPAND_TEXT;
    }

    /**
     * False for the three ALL_FUNCTION_DISABLE modes and for FUNCTION_DESC_PAGE; it gates the row
     * and content taps and opening details.
     */
    private static boolean isFunctionEnabled(Mode mode) {
        return mode != Mode.ALL_FUNCTION_DISABLE && mode != Mode.ALL_FUNCTION_DISABLE_AND_NO_COMMENT_BAR &&
                mode != Mode.ALL_FUNCTION_DISABLE_AND_NO_COMMENT_BAR_NO_EXPAND_TEXT
                && mode != Mode.FUNCTION_DESC_PAGE;
    }

    /**
     * False only for the mode that also forbids expanding text.
     */
    private static boolean allowsExpandText(Mode mode) {
        return mode != Mode.ALL_FUNCTION_DISABLE_AND_NO_COMMENT_BAR_NO_EXPAND_TEXT;
    }

    /**
     * True only for ALL_FUNCTION_ENABLE and FUNCTION_RELATION_DEGREE_DISABLE; it controls the more
     * arrow and its click.
     */
    private static boolean isInteractive(Mode mode) {
        return mode == Mode.ALL_FUNCTION_ENABLE || mode == Mode.FUNCTION_RELATION_DEGREE_DISABLE;
    }

    /**
     * False for the two modes whose names include RELATION_DEGREE_DISABLE; it is passed to the
     * name view when the header is bound.
     */
    private static boolean showRelationDegree(Mode mode) {
        return mode != Mode.FUNCTION_MORE_AND_RELATION_DEGREE_DISABLE &&
                mode != Mode.FUNCTION_RELATION_DEGREE_DISABLE;
    }


    /**
     * Pic-and-text rows bind media, channel label, content, the more arrow and the sender follow
     * button.
     */
    private static void bindPicAndText(final BaseViewHolder holder, final Rmsg rmsg, final RenderConfig config) {
        holder.getView(R.id.channel_frame);
        View channelArrow = holder.getView(R.id.channel_arrow);
        channelArrow.setVisibility(isInteractive(config.displayMode) ? View.VISIBLE : View.GONE);
        TextView channelType = (TextView) holder.getView(R.id.channel_type);
        CusExpandTextView content = (CusExpandTextView) holder.getView(R.id.content);
        CusFollowStateButton followBtn = (CusFollowStateButton) holder.getView(R.id.follow_btn);
        bindMediaGrid(holder, rmsg, config);
        bindChannelName(rmsg, channelType, config);
        bindContent(content, rmsg, config);
        bindClickToOpen(channelArrow, rmsg, config);
        bindFollowSender(followBtn, rmsg, config);
    }

    /**
     * Deletes the item on the server and, on success, removes it from the config's list adapter by
     * id; a failure shows the error text.
     */
    static void deleteRmsg(final Rmsg rmsg, final RenderConfig config) {
        AldeRioApi.deleteRmsg(rmsg.getId(), new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object caller, JSONObject result) {
                removeRmsgFromAdapter(rmsg, config.listAdapter);
            }

            @Override
            public void onFailure(Object caller, String errMsg) {
                ToastHelper.showError(errMsg);
            }
        });
    }

    /**
     * If the cache already holds this channel with an equal or newer update time, its follow flag
     * is copied onto the incoming object; otherwise the incoming one replaces it. With a cached
     * time of 200 and follow flag 1, an incoming time of 150 leaves the incoming channel with flag
     * 1.
     */
    private static void cacheChannel(Channel channel) {
        if (channel == null) {
            return;
        }
        Channel cached = channelCache.get(channel.getId());
        if (cached != null && cached.getUpdateDataTime() >= channel.getUpdateDataTime()) {
            channel.setFollowFlag(cached.getFollowFlag());
        } else {
            channelCache.put(channel.getId(), channel);
        }
    }

    /**
     * Removes the first item whose id matches; nothing happens when the adapter is null or no item
     * matches.
     */
    static void removeRmsgFromAdapter(Rmsg rmsg, BaseQuickAdapter<Rmsg, ?> adapter) {
        if (adapter == null) {
            return;
        }
        List<Rmsg> data = adapter.getData();
        int index = -1;
        for (int position = 0; position < data.size(); position++) {
            if (data.get(position).getId() == rmsg.getId()) {
                index = position;
                break;
            }
        }
        if (index >= 0) {
            adapter.remove(index);
        }
    }

    /**
     * Confirmation dialog that can be cancelled; deletion runs through RmsgDeleteConfirmListener
     * with the same item and config.
     */
    public static void showDeleteDialog(final Rmsg rmsg, final RenderConfig config) {
        Dialog dialog = new EditDialog.DialogBuilder(config.context)
                .setMessage("是否删除该条内容")
                .setOkButton(new RmsgDeleteConfirmListener(rmsg, config))
                .create();
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Opens the report screen with report type 6 and a model holding only this item's id.
     */
    public static void reportRmsg(Context context, Rmsg rmsg) {
        GroupReportModel model = new GroupReportModel();
        model.setRmsgId(rmsg.getId());
        ActivityNavigator.openReport(context, 6, model);
    }

    /**
     * Draws a link or unlink between two homes. Type 10001 puts the son home first, 10002 the
     * father first and 10003 the son first again. The action text, logos and names come from the
     * chosen pair, which must be non-null.
     */
    public static void bindOrganizationMsg(BaseViewHolder holder, Rmsg rmsg, RenderConfig config) {
        AldeRioInfo leftHome = rmsg.getHomeInfo();
        AldeRioInfo rightHome = rmsg.getHomeInfo();
        String action = "";
        ImageView typeIcon = (ImageView) holder.getView(R.id.rmsg_type_icon);
        if (rmsg.getItemType() == 10001) {
            typeIcon.setImageResource(R.drawable.organization_link);
            action = "订阅了";
            leftHome = rmsg.getSonHomeInfo();
            rightHome = rmsg.getFatherHomeInfo();
        } else if (rmsg.getItemType() == 10002) {
            typeIcon.setImageResource(R.drawable.organization_dislink);
            action = "解除了与下级";
            leftHome = rmsg.getFatherHomeInfo() != null ? rmsg.getFatherHomeInfo() : leftHome;
            leftHome = rmsg.getFatherHomeInfo();
            rightHome = rmsg.getSonHomeInfo();

        } else if (rmsg.getItemType() == 10003) {
            typeIcon.setImageResource(R.drawable.organization_dislink);
            action = "解除了与上级";
            rightHome = rmsg.getSonHomeInfo() != null ? rmsg.getSonHomeInfo() : rightHome;
            leftHome = rmsg.getSonHomeInfo();
            rightHome = rmsg.getFatherHomeInfo();
        }

        TextView actionView = (TextView) holder.getView(R.id.action);
        // The result reads as the left name in brackets, the action, and the right name in
        // brackets.
        actionView.setText(String.format("[%s] " + action + " [%s]", leftHome.getName(), rightHome.getName()));
        MultiLogoLikeWechat leftLogo = (MultiLogoView) holder.getView(R.id.logo_left);
        // The guest count is passed to the logo view only when the item has no logo of its own;
        // otherwise 0 is passed.
        int leftCount = TextUtils.isEmpty(rmsg.getLogo()) ? leftHome.getGuestNumFirstCheckListSize() : 0;
        leftLogo.setImages(leftHome.getChatGroupLogos(), leftCount);
        MultiLogoLikeWechat rightLogo = (MultiLogoView) holder.getView(R.id.logo_right);
        int rightCount = TextUtils.isEmpty(rmsg.getLogo()) ? rightHome.getGuestNumFirstCheckListSize() : 0;
        rightLogo.setImages(rightHome.getChatGroupLogos(), rightCount);
        ((TextView) holder.getView(R.id.org_name_left)).setText(leftHome.getName());
        ((TextView) holder.getView(R.id.org_name_right)).setText(rightHome.getName());
        TextView timeView = (TextView) holder.getView(R.id.time);
        String channelSuffix = !TextUtils.isEmpty(rmsg.getChannelName()) ? " · " + rmsg.getChannelName() : "";
        timeView.setText(DateUtil.formatPastTime(rmsg.getCreateTime()) + channelSuffix);
        hideDivider(holder, config);
    }

    /**
     * Binds a row pairing the sender and a shown person. Each name is capped at half of the screen
     * width left after 141 dp; on a 1080 px screen at density 3 that is (1080 - 423) / 2 = 328 px.
     */
    private static void bindCallItem(BaseViewHolder holder, Rmsg rmsg, RenderConfig config) {
        CusPersonLogoView senderLogo = (CusPersonLogoView) holder.getView(R.id.sender_logo);
        senderLogo.bindContact(rmsg.getSender());
        CusPersonLogoView showPersonLogo = (CusPersonLogoView) holder.getView(R.id.showPerson_logo);
        showPersonLogo.bindContact(rmsg.getShowPerson());
        int space = ScreenUtil.dp2px(config.context, 141.0f);
        int width = (KeyboardUtil.getScreenWidth(config.context) - space) / 2;
        CusAutoSizeNameAndRelationDegreeView senderName = (CusAutoSizeNameAndRelationDegreeView) holder.getView(R.id.sender_name);
        senderName.setDegreeViewClickable(true);
        senderName.setMaxNameAndWrapContentMode(width);
        senderName.bindContactInMode(rmsg.getSender(), CusAutoSizeNameAndRelationDegreeView.Mode.CENTER);
        // The second name is bound in a posted runnable, so it runs after the current bind
        // returns.
        senderName.post(new Runnable() {
            @Override
            public void run() {
                CusAutoSizeNameAndRelationDegreeView showPersonName = (CusAutoSizeNameAndRelationDegreeView) holder.getView(R.id.showPerson_name);
                showPersonName.setDegreeViewClickable(true);
                showPersonName.setMaxNameAndWrapContentMode(width);
                showPersonName.bindContactInMode(rmsg.getShowPerson(), CusAutoSizeNameAndRelationDegreeView.Mode.CENTER);

            }
        });
        ((TextView) holder.getView(R.id.call)).setText("是我的" + rmsg.getCall());

        TextView timeView = (TextView) holder.getView(R.id.time);
        String channelSuffix = " · " + rmsg.getChannelName();
        channelSuffix = TextUtils.isEmpty(rmsg.getChannelName()) ? "" : channelSuffix;
        timeView.setText(DateUtil.formatPastTime(rmsg.getCreateTime()) + channelSuffix);
        bindActionBar(holder, rmsg, config);
        bindFrameClicks(holder, rmsg, config);
    }

    /**
     * Layouts without a URL view are skipped.
     */
    public static void bindUrlLink(BaseViewHolder holder, Rmsg rmsg, RenderConfig config) {
        CusUrlLinkView urlLinkView = (CusUrlLinkView) holder.getView(R.id.url_link);
        if (urlLinkView == null) {
            return;
        }
        urlLinkView.setData(rmsg);
    }

    /**
     * Summarises the item this comment or praise targets. The summary is a tag for the first media
     * of the target comment, or a link or vote tag from the target's template, plus the target
     * text. It is prefixed by the sender for category 1, otherwise by the channel name or, when
     * there is no channel, the sender.
     */
    private static void bindTargetComment(BaseViewHolder holder, final Rmsg rmsg, final RenderConfig config) {
        TextView timeView = (TextView) holder.getView(R.id.time);
        String channelSuffix = " · " + rmsg.getChannelName();
        channelSuffix = TextUtils.isEmpty(rmsg.getChannelName()) ? "" : channelSuffix;
        timeView.setText(DateUtil.formatPastTime(rmsg.getCreateTime()) + channelSuffix);

        CusCommentStyleView commentStyleView = ((CusCommentStyleView) holder.getView(R.id.comment_style_view));
        commentStyleView.setData(rmsg);

        RmsgComment targetComment = rmsg.getTargetRmsgComment();
        TextView content = (TextView) holder.getView(R.id.target_comment_content);
        String text = rmsg.getTargetRmsg().getContent();
        text = TextUtils.isEmpty(text) ? "" : text;
        String mediaTag = "";
        if (targetComment != null && targetComment.getMediaList() != null && targetComment.getMediaList().size() > 0) {
            MediaResource media = targetComment.getMediaList().get(0);
            // File types 1 and 2 get the picture tag and 4 and 5 the video tag; other media types
            // get no tag.
            if (media.getFileType() == 1 || media.getFileType() == 2) {
                mediaTag = "[图片]";
            } else if (media.getFileType() == 5 || media.getFileType() == 4) {
                mediaTag = "[视频]";
            }
        } else if (rmsg.getTargetRmsg().getTemplateId() == 2L) {
            mediaTag = "[分享链接]";

        } else if (rmsg.getTargetRmsg().getTemplateId() == 3L) {
            mediaTag = "[投票]";
        }
        if (rmsg.getCategory() == 1) {
            // For category 1 the label chosen depends on whether the target belongs to channel
            // 9998, giving for example "name 发布的内容：text".
            String kind = rmsg.getTargetRmsg().getChannelId() == 9998L ? "求助悬赏" : "内容";
            text = rmsg.getTargetRmsg().getSender().getName() + " 发布的" + kind + "：" + mediaTag + text;
        } else {
            Channel channel = rmsg.getTargetRmsg().getChannel();
            text = channel != null ? channel.getName() + "：" + mediaTag + text : rmsg.getTargetRmsg().getSender().getName() + "：" + mediaTag + text;
        }

        content.setText(text);

        View targetFrame = holder.getView(R.id.target_rmsg_frame);
        targetFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target frame opens the target item itself, not this comment row, with the
                // config's session aid.
                WidgetUtil.openRmsgDetailWithHome(config.context, rmsg.getTargetRmsg(), config.sessionAid);
            }
        });

        bindFrameClicks(holder, rmsg, config);
        hideDivider(holder, config);
    }

    /**
     * Returns without a request when WidgetUtil.checkLoggedIn returns true. On success the count
     * grows by one only if the item was not yet liked, so 4 becomes 5. The change is broadcast,
     * the state updated, and both the list adapter and the data listener are refreshed.
     */
    protected static void likeRmsg(final BaseViewHolder holder, final View view, final Rmsg rmsg, final int praiseType, final RenderConfig config) {
        if (WidgetUtil.checkLoggedIn((Activity) config.context)) {
            return;
        }
        AldeRioApi.likeRmsg(rmsg.getId(), new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object caller, JSONObject result) {
                int delta = rmsg.isLikeFlag() ? 0 : 1;
                int likeCount = rmsg.getLikeCount() + delta;
                RmsgDataChangeHelper.getInstance().broadcastLikeUpdate(rmsg, delta, praiseType);
                RmsgDataChangeHelper.getInstance().updateLikeState(rmsg, praiseType, likeCount);
                if (config.listAdapter != null) {
                    config.listAdapter.notifyDataSetChanged();
                }
                if (config.dataChangedListener != null) {
                    config.dataChangedListener.onDataChanged();
                }
            }

            @Override
            public void onFailure(Object caller, String errMsg) {
                ToastHelper.showError(errMsg);
            }
        });
    }

    /**
     * Shown only for channel 9998 items in layouts with both reward views; otherwise both are
     * hidden when present. Status 0 shows an orange label and icon for reward types 0 to 6, with
     * fixed text for any other type; status -1, 1 and 2 show text, with 2 in orange.
     */
    public static void bindRewardSubject(BaseViewHolder holder, final Rmsg rmsg, final RenderConfig config) {
        View rewardHelpInc = holder.getView(R.id.inc_reward_help);
        View rewardSubjectInc = holder.getView(R.id.inc_reward_subject);
        if (rmsg.getChannelId() != 9998L || rewardHelpInc == null || rewardSubjectInc == null) {
            if (rewardHelpInc != null && rewardSubjectInc != null) {
                rewardHelpInc.setVisibility(View.GONE);
                rewardSubjectInc.setVisibility(View.GONE);
            }
            return;
        }
        rewardSubjectInc.setVisibility(View.VISIBLE);
        TextView subjectType = (TextView) holder.getView(R.id.subject_type);
        subjectType.setVisibility(config.hideChannelName ? View.GONE : View.VISIBLE);
        TextView rewardAction = (TextView) holder.getView(R.id.subject_name);
        rewardAction.setVisibility(View.VISIBLE);
        ImageView subjectIcon = (ImageView) holder.getView(R.id.subject_icon);
        int colorRes = R.color.public_txt_color_999999;
        int status = rmsg.getStatus();
        String subjectName = "";
        if (status == 0) {
            colorRes = R.color.orange;
            int rewardType = rmsg.getRewardType();
            subjectIcon.setVisibility(View.VISIBLE);
            if (rewardType == 0) {
                subjectName = config.context.getResources().getString(R.string.name_reward_no);
                subjectIcon.setImageResource(R.drawable.icon_reward_no);
            } else if (rewardType == 1) {
                subjectName = config.context.getResources().getString(R.string.name_reward_meal);
                subjectIcon.setImageResource(R.drawable.icon_reward_meal);
            } else if (rewardType == 2) {
                subjectName = config.context.getResources().getString(R.string.name_reward_money);
                subjectIcon.setImageResource(R.drawable.icon_reward_money);
            } else if (rewardType == 3) {
                subjectName = config.context.getResources().getString(R.string.name_reward_lifetime);
                subjectIcon.setImageResource(R.drawable.icon_reward_lifetime);
            } else if (rewardType == 4) {
                subjectName = config.context.getResources().getString(R.string.name_reward_cow);
                subjectIcon.setImageResource(R.drawable.icon_reward_cow);
            } else if (rewardType == 5) {
                subjectName = config.context.getResources().getString(R.string.name_reward_gift);
                subjectIcon.setImageResource(R.drawable.icon_reward_gift);
            } else if (rewardType == 6) {
                subjectName = config.context.getResources().getString(R.string.name_reward_coffee);
                subjectIcon.setImageResource(R.drawable.icon_reward_coffee);
            } else {
                subjectName = "当牛做马";
            }
        } else {
            // For statuses other than -1, 1 and 2 the label is set to empty text in grey.
            subjectIcon.setVisibility(View.GONE);
            if (status == -1) {
                subjectName = "已删除";
            }
            if (status == 1) {
                subjectName = "遗憾中止";
            }
            if (status == 2) {
                subjectName = "圆满完结";
                colorRes = R.color.orange;
            }
        }
        rewardAction.setText(subjectName);
        rewardAction.setTextColor(ColorUtil.getColor(config.context, colorRes));

        // The detail panel with the reason appears only when showRewardTitle is set and the status
        // is 1 or 2.
        if (config.showRewardTitle) {
            TextView rewardTitle = (TextView) holder.getView(R.id.reward_title);
            TextView rewardContent = (TextView) holder.getView(R.id.reward_content);
            if (status == 1) {
                rewardHelpInc.setVisibility(View.VISIBLE);
                rewardTitle.setText("事件遗憾中止");
                rewardContent.setText(rmsg.getReason());
            } else if (status == 2) {
                rewardHelpInc.setVisibility(View.VISIBLE);
                rewardTitle.setText("事件圆满完结");
                rewardContent.setText(rmsg.getReason());
            } else {
                rewardHelpInc.setVisibility(View.GONE);
            }
        } else {
            rewardHelpInc.setVisibility(View.GONE);
        }
    }

    /**
     * Sends pin or unpin for the item's home based on its topFlag. On success it sets the flag on
     * this Rmsg and broadcasts it; failures only show the error.
     */
    public static void toggleTop(final Rmsg rmsg) {
        if (rmsg.getTopFlag() == 0) {
            AldeRioApi.topRmsg(rmsg.getHomeId(), rmsg.getId(), new RoomApi.JsonCallback() {
                @Override
                public void onSuccess(Object caller, JSONObject result) {
                    ToastHelper.showMessage("已置顶");
                    rmsg.setTopFlag(1);
                    RmsgDataChangeHelper.getInstance().broadcastTopUpdate(rmsg, 1);
                }

                @Override
                public void onFailure(Object caller, String errMsg) {
                    ToastHelper.showError(errMsg);
                }
            });
        } else {
            AldeRioApi.untopRmsg(rmsg.getHomeId(), rmsg.getId(), new RoomApi.JsonCallback() {
                @Override
                public void onSuccess(Object caller, JSONObject result) {
                    ToastHelper.showMessage("已取消置顶");
                    rmsg.setTopFlag(0);
                    RmsgDataChangeHelper.getInstance().broadcastTopUpdate(rmsg, 0);
                }

                @Override
                public void onFailure(Object caller, String errMsg) {
                    ToastHelper.showError(errMsg);
                }
            });
        }
    }

    /**
     * Collects or uncollects based on saveFlag; on success only broadcastEssenceUpdate is called,
     * and saveFlag on this object is not set here.
     */
    public static void toggleCollect(final Rmsg rmsg) {
        if (rmsg.getSaveFlag() == 0) {
            AldeRioApi.collectRmsg(rmsg.getId(), new RoomApi.JsonCallback() {
                @Override
                public void onSuccess(Object caller, JSONObject result) {
                    ToastHelper.showMessage("已收藏");
                    RmsgDataChangeHelper.getInstance().broadcastEssenceUpdate(rmsg, 1);
                }

                @Override
                public void onFailure(Object caller, String errMsg) {
                    ToastHelper.showError(errMsg);
                }
            });
        } else {
            AldeRioApi.uncollectRmsg(rmsg.getId(), new RoomApi.JsonCallback() {
                @Override
                public void onSuccess(Object caller, JSONObject result) {
                    ToastHelper.showMessage("已取消收藏");
                    RmsgDataChangeHelper.getInstance().broadcastEssenceUpdate(rmsg, 0);
                }

                @Override
                public void onFailure(Object caller, String errMsg) {
                    ToastHelper.showError(errMsg);
                }
            });
        }
    }

    /**
     * Does nothing in disabled modes or for type 1101. Types 1102 and 1103 with a target open the
     * target's description, with type 1 for 1103; every other item opens its own detail page.
     */
    private static void openRmsgDetail(Rmsg rmsg, RenderConfig config) {
        if (!isFunctionEnabled(config.displayMode)) {
            return;
        }
        if (rmsg.getItemType() == 1101) {
            return;
        }
        if (rmsg.getTargetRmsg() != null &&
                (rmsg.getItemType() == 1102 || rmsg.getItemType() == 1103)) {
            RmsgComment targetComment = rmsg.getTargetRmsgComment();
            int type = rmsg.getItemType() == 1103 ? 1 : 0;
            if (targetComment != null && targetComment.getSessionAid() != 0) {
                WidgetUtil.openRmsgDescription(config.context, rmsg.getTargetRmsg(), type, config.sessionAid);
            } else {
                WidgetUtil.openRmsgDescription(config.context, rmsg.getTargetRmsg(), type, config.sessionAid);
            }
        } else {
            WidgetUtil.openRmsgDetailWithHome(config.context, rmsg, config.sessionAid);
        }
    }


    /**
     * On success the like count drops by one, so 5 becomes 4, and the update is broadcast with
     * praise type 0 before the list and data listener are refreshed.
     */
    protected static void unlikeRmsg(final BaseViewHolder holder, final Rmsg rmsg, final RenderConfig config) {
        if (WidgetUtil.checkLoggedIn((Activity) config.context)) {
            return;
        }
        AldeRioApi.unlikeRmsg(rmsg.getId(), new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object caller, JSONObject result) {
                int likeCount = rmsg.getLikeCount() - 1;
                RmsgDataChangeHelper.getInstance().broadcastLikeUpdate(rmsg, -1, 0);
                RmsgDataChangeHelper.getInstance().updateLikeState(rmsg, 0, likeCount);
                if (config.listAdapter != null) {
                    config.listAdapter.notifyDataSetChanged();
                }
                if (config.dataChangedListener != null) {
                    config.dataChangedListener.onDataChanged();
                }
            }

            @Override
            public void onFailure(Object caller, String errMsg) {
                ToastHelper.showError(errMsg);
            }
        });
    }

    /**
     * Sets the row background by pin state and wires the row, avatar and cover taps by display
     * mode. In enabled modes it colours the channel in the time text, opens details on tap and,
     * for type 1150, opens details for guests and the channel for logged-in users.
     */
    public static void bindFrameClicks(final BaseViewHolder baseViewHolder, final Rmsg rmsg, final RenderConfig config) {
        View frameRoot = baseViewHolder.getView(R.id.frame_root);
        if (frameRoot != null) {
            if (rmsg.getTopFlag() == 1)
                frameRoot.setBackgroundResource(R.drawable.default_ripple_mark_as_new_bg);
            else
                frameRoot.setBackgroundResource(R.drawable.default_ripple);
        }

        View avatarView = baseViewHolder.getView(R.id.avatar_frame);
        if (isFunctionEnabled(config.displayMode)) {
            highlightChannelInTime(baseViewHolder, rmsg, config);
            if (frameRoot != null) {
                frameRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openRmsgDetail(rmsg, config);

                    }
                });

            }

            // Type 1150 layouts must contain the avatar frame, since it is used without a null
            // check.
            if (rmsg.getItemType() == 1150) {
                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!BaseApplication.getInstance().isLoggedIn()) {
                            WidgetUtil.openRmsgDetail(config.context, rmsg);
                        } else {
                            WidgetUtil.openChannelDetail(config.context, rmsg.getChannel());
                        }
                    }
                });

            }


        } else if (config.displayMode == Mode.FUNCTION_DESC_PAGE && rmsg.getItemType() == 1151 && frameRoot != null) {
            frameRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //微信公众号文章详情
                    WidgetUtil.openArticleDesc(config.context, rmsg.getWxgzhTopic().getArticle());
                }
            });
        }

        View clickCover = baseViewHolder.getView(R.id.click_cover);
        if (clickCover != null) {
            // In the two ALL_FUNCTION_DISABLE modes without expand restrictions the cover is
            // shown, clickable and without a listener, so it takes taps meant for the views below;
            // with showComments it shares the item to IM instead.
            if (config.displayMode == Mode.ALL_FUNCTION_DISABLE || config.displayMode == Mode.ALL_FUNCTION_DISABLE_AND_NO_COMMENT_BAR) {
                clickCover.setVisibility(View.VISIBLE);
                clickCover.setOnClickListener(null);
                clickCover.setClickable(true);
            } else if (config.showComments) {
                clickCover.setVisibility(View.VISIBLE);
                clickCover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WidgetUtil.shareRmsgToIM(rmsg);
                    }
                });
            } else {
                clickCover.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Colours the " · channel" suffix that the header wrote into the time text, at its first
     * occurrence. A channel name containing the friends-feed text is dark and not clickable; any
     * other name is blue and opens its channel. If the suffix is not in the text, neither the text
     * nor the listener changes.
     */
    private static void highlightChannelInTime(final BaseViewHolder baseViewHolder, final Rmsg rmsg, final RenderConfig config) {
        if (config.isHideChannelName()) {
            return;
        }
        String suffix = " · " + rmsg.getChannelName();
        suffix = TextUtils.isEmpty(rmsg.getChannelName()) ? "" : suffix;
        final String channelName = suffix;
        final TextView timeTV = (TextView) baseViewHolder.getView(R.id.time);
        final String text = timeTV.getText().toString();
        if (!TextUtils.isEmpty(channelName) && text.contains(channelName)) {
            int colorId = channelName.contains("好友动态") ? R.color.blackzi : R.color.main_blue;

            int startIndex = text.indexOf(channelName);
            ForegroundColorSpan span = new ForegroundColorSpan(ColorUtil.getColor(config.context, colorId));
            SpannableString highlighted = new SpannableString(text);
            highlighted.setSpan(span, startIndex, startIndex + channelName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (colorId == R.color.main_blue) {
                timeTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WidgetUtil.openChannel(config.context, rmsg.getChannelId());
                    }
                });
            } else {
                timeTV.setOnClickListener(null);
                timeTV.setClickable(false);
            }
            timeTV.setText(highlighted);
        }
    }

    /**
     * Stores the channel only when it is strictly newer than the cached one; unlike cacheChannel
     * it never copies state back onto the argument.
     */
    private static void cacheChannelIfNewer(Channel channel) {
        if (channel == null) {
            return;
        }
        Channel cached = channelCache.get(channel.getId());
        if (cached == null || cached.getUpdateDataTime() < channel.getUpdateDataTime()) {
            channelCache.put(channel.getId(), channel);
        }
    }

    /**
     * Skips the current user's own contact; otherwise stores it only when strictly newer than the
     * cached copy.
     */
    public static void cacheContactIfNewer(CloudContact contact) {
        if (contact == null || contact.getAccountId() == BaseApplication.getInstance().getUserId()) {
            return;
        }
        CloudContact cached = contactCache.get(contact.getAccountId());
        if (cached == null || cached.getUpdateDataTime() < contact.getUpdateDataTime()) {
            contactCache.put(contact.getAccountId(), contact);
        }
    }

    /**
     * Same update-time rule as cacheChannel: an equal or newer cached copy lends its relation flag
     * to the incoming contact, otherwise the incoming contact is stored; the current user is
     * skipped.
     */
    public static void cacheContact(CloudContact contact) {
        if (contact == null || contact.getAccountId() == BaseApplication.getInstance().getUserId()) {
            return;
        }
        CloudContact cached = contactCache.get(contact.getAccountId());
        if (cached != null && cached.getUpdateDataTime() >= contact.getUpdateDataTime()) {
            contact.setRelationFlag(cached.getRelationFlag());
        } else {
            contactCache.put(contact.getAccountId(), contact);
        }
    }


    /**
     * Counts only items with a positive id, leaving out placeholder rows with negative ids and any
     * with id 0.
     */
    public int countRealItems() {
        int count = 0;
        for (int index = 0; index < getData().size(); index++) {
            Rmsg rmsg = getData().get(index);
            if (rmsg.getId() > 0L) {
                count++;
            }
        }
        return count;
    }

    /**
     * Render settings shared by every row of one list. The static binders read only this object,
     * so hosts other than CommonRmsgAdapter can build one, set a context and mode, and bind rows
     * without an adapter.
     */
    public static class RenderConfig {
        Context context;
        private int gridSpacing;
        private String filterText;
        /**
         * Null for standalone use; then follow buttons rebind themselves and like, unlike and
         * delete skip the list refresh.
         */
        BaseQuickAdapter listAdapter;
        private DataChangedListener dataChangedListener;
        private int paddingPx;
        private boolean forcePlain;
        private int expandLinesCount;
        private long homeId;
        private AldeRioInfo currentHome;
        private long sessionAid;
        private int cellWidth = KeyboardUtil.getScreenCellWidth(BaseApplication.getInstance());
        private Mode displayMode = Mode.ALL_FUNCTION_ENABLE;
        /**
         * Expand or collapse state for each item, keyed by the item id narrowed to int; it lives
         * as long as this config.
         */
        private SparseArray<Integer> expandedStates = new SparseArray<>();
        /**
         * Collapsed line limit for content text; CommonRmsgAdapter sets 6.
         */
        private int textLineLimit = 6;
        /**
         * Highlighted in content text; an empty keyword is passed through to the highlighting
         * helpers unchanged.
         */
        private String keyword = "";
        private boolean showComments = false;
        private boolean autoPlayVideo = false;
        private boolean compact = false;
        private boolean showAvatarFrame = true;
        private boolean hideChannelName = false;
        private boolean hideContent = false;
        private boolean showRewardTitle = false;
        /**
         * Default true, so root views get rounded padding unless a host turns it off.
         */
        private boolean showBottomTip = true;
        /**
         * Set from the adapter's compactMode; hides follow buttons, the time text and the address.
         */
        private boolean hideFollowButton = false;
        private boolean showStatsBar = false;
        private boolean hideEmptyTags = false;

        public boolean isHideChannelName() {
            return hideChannelName;
        }

        public boolean isHideContent() {
            return hideContent;
        }

        public boolean isShowBottomTip() {
            return showBottomTip;
        }

        /** The list shows one home's rmsgs, so they can be pinned to its top. */
        public boolean showTopOption() {
            return homeId > 0;
        }

        /** The current user manages the home (creator or manager) and may pin rmsgs there. */
        public boolean canSetTop() {
            return currentHome != null && currentHome.isAboveManager();
        }

        public boolean isShowStatsBar() {
            return showStatsBar;
        }

        public void setCellWidth(int value) {
            this.cellWidth = value;
        }

        public void setTextLineLimit(int value) {
            this.textLineLimit = value;
        }

        public void setContext(Context value) {
            this.context = value;
        }

        public void setSessionAid(long value) {
            this.sessionAid = value;
        }

        public void setKeyword(String value) {
            this.keyword = value;
        }

        public void setDisplayMode(Mode value) {
            this.displayMode = value;
        }

        public void setDataChangedListener(DataChangedListener listener) {
            this.dataChangedListener = listener;
        }

        public void setShowAvatarFrame(boolean showAvatarFrame) {
            this.showAvatarFrame = showAvatarFrame;
        }

        public void setShowBottomTip(boolean showBottomTip) {
            this.showBottomTip = showBottomTip;
        }

        public void setCompact(boolean compact) {
            this.compact = compact;
        }

        public void setShowStatsBar(boolean showStatsBar) {
            this.showStatsBar = showStatsBar;
        }

        public void setShowRewardTitle(boolean showRewardTitle) {
            this.showRewardTitle = showRewardTitle;
        }

        public void setForcePlain(boolean forcePlain) {
            this.forcePlain = forcePlain;
        }

        public void setGridSpacing(int gridSpacing) {
            this.gridSpacing = gridSpacing;
        }

        public void onPageChanged(int index) {
        }

        public void onKeywordChanged(String value) {
        }
    }

    /**
     * Display modes read by the private predicates above. FUNCTION_MORE_DISABLE hides only the
     * more arrow. The two RELATION_DEGREE modes turn off relation-degree display.
     * FUNCTION_DESC_PAGE turns off taps but keeps the comment bar and opens official-account
     * articles. The ALL_FUNCTION_DISABLE modes also cover the row, drop the comment bar or stop
     * text from expanding.
     */
    public enum Mode {
        ALL_FUNCTION_ENABLE,
        FUNCTION_MORE_AND_RELATION_DEGREE_DISABLE,
        FUNCTION_RELATION_DEGREE_DISABLE,
        FUNCTION_MORE_DISABLE,
        FUNCTION_DESC_PAGE,
        ALL_FUNCTION_DISABLE_AND_NO_COMMENT_BAR_NO_EXPAND_TEXT,
        ALL_FUNCTION_DISABLE,
        ALL_FUNCTION_DISABLE_AND_NO_COMMENT_BAR
    }
}
