/*
 * Binds a mixed feed of activity items for a person page into a RecyclerView, choosing a layout by
 * each item's type code and filling it in convert. Every item first goes through
 * bindCommentAndPraise, then through one of three paths: a recommendation binder, a home card
 * binder, or the sender header followed by bindActiveContent (types 195 to 300) or bindHomeHeader.
 * Likes go to the server through RoomApi and FeedApi, update the bound models, and end in
 * notifyDataSetChanged so every row is rebound. Home, post and IM details fetched over the network
 * are kept in lists reused by later binds; the home and post lists are static and shared by all
 * instances. One VoiceRecorder plays voice messages, and playingImId with the two voice flags
 * decides which row animates.
 */
package com.calnonia.ismpbc.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.controller.IPermissionEnum.PERMISSION;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.PersonLabel;
import com.calnonia.core.model.QuanType;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CallbackClickableSpan;
import com.calnonia.core.widget.view.CusExpandTextView;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.CusVoiceSeekBarView;
import com.calnonia.core.widget.view.FeedPraiseHelper;
import com.calnonia.core.widget.view.MyGifMovieView;
import com.calnonia.core.widget.view.RecordTouchEventRelativeLayout;
import com.calnonia.core.widget.view.SpanTouchMovementMethod;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.BestImDetailsForFaceChatAct;
import com.calnonia.ismpbc.activity.RecordSetListAct;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.FeedApi;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.ActiveAboutHome;
import com.calnonia.ismpbc.model.IMInGroup;
import com.calnonia.ismpbc.model.PostComment;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.util.ChatSummaryHelper;
import com.calnonia.ismpbc.view.CusBestImSetForFaceChatView;
import com.calnonia.ismpbc.view.CusFollowStateButton;
import com.calnonia.ismpbc.view.CusMapViewForActiveList;
import com.calnonia.ismpbc.view.CusRecordSetView;
import com.calnonia.ismpbc.view.CusWatchRoomShareCardView;
import com.calnonia.ismpbc.view.FaceChatListCommentBoardView;
import com.calnonia.ismpbc.view.video.MyVideoPlayer;
import com.calnonia.plugin.im.ImThreadManager;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.ImMessageImageHelper;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.IMPictureParentLayout;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.DateUtil;
import com.calnonia.util.DimenUtils;
import com.calnonia.util.FileUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.IntentUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.RichTextUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.TimeFormatter;

import app.account.BaseApplication;
import app.chat.ImagePreviewHelper;
import compat.ColorUtil;
import app.config.ServerUrls;
import message.MessageSender;
import com.calnonia.util.ToastUtil;
import app.voice.VoiceRecorder;
import app.chat2.WatchRoomEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each ActiveAboutHome supplies its own item type. Rows are plain BaseViewHolder instances whose
 * views are looked up by id, so views that only some layouts contain are checked for null before
 * use.
 */
public class CommonActiveForPersonAdapter extends BaseMultiItemQuickAdapter<ActiveAboutHome, BaseViewHolder> {

    /**
     * Used for toasts, navigation, dimension conversion and image loading. Several paths cast it
     * to BaseActivity or Activity, so the adapter expects to be created with an activity.
     */
    Context context;
    int viewMode = 0;// 0 普通模式 ； 1 工作室模式
    /**
     * One player serves the whole list: starting a voice in any row stops the previous one first.
     * Its completion callback, set in the constructor, clears playingImId and isVoicePlaying.
     */
    protected VoiceRecorder audioPlayer;
    /**
     * The last seek bar that bindVoice bound to the playing IM; bindVoice compares its target id
     * with the row being bound.
     */
    protected CusVoiceSeekBarView voiceSeekBar;
    // 播放动画
    private boolean isVoicePlaying = false;
    /**
     * IM id of the voice now playing, or -1 after completion or a stop. bindVoice animates only
     * the row whose IM id matches while isVoicePlaying is true.
     */
    private long playingImId;
    // 暂停播放
    private boolean isVoicePaused = false;
    /**
     * Path used by message 10001: it is broadcast for media scanning and shown in the success
     * toast.
     */
    private String saveFilePath;
    /**
     * Passed to ImagePreviewHelper when an image or GIF row is tapped; set from outside through
     * setSourceType.
     */
    private int sourceType;

    /**
     * 用于缓存每个 item 是否收起或者展开
     */
    private SparseArray<Integer> expandedStates = new SparseArray<>();

    /**
     * 聊天点赞评论信息的缓存
     */
    private ArrayList<IM> cachedIms = new ArrayList<>();
    /**
     * Static, so every instance of this adapter shares one list for the life of the process.
     * Entries are found by a linear search on id and are replaced in place; this class never
     * removes them.
     */
    private static ArrayList<AldeRioInfo> cachedHomeInfos = new ArrayList<>();
    /**
     * Static post cache with the same rules as cachedHomeInfos, keyed by post id and filled only
     * by fetchPostInfo.
     */
    private static ArrayList<AldeRioPostInfo> cachedPostInfos = new ArrayList<>();

    /**
     * The no-argument Handler runs on the thread that created the adapter, which lets the download
     * thread in downloadVoiceThen report back through a Message. For 1011, obj is the integer
     * download result: a positive value shows a success toast and anything else a failure toast.
     * downloadVoiceThen posts 1011 only when the result is not positive.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == 1011) {
                if ((Integer) msg.obj > 0) {
                    Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                }
            } else if (what == 10001) {
                ((BaseActivity) context).hideLoading();
                // For 10001 the loading indicator is hidden first. A positive count then asks the
                // media scanner to index saveFilePath and toasts that path; zero or less shows the
                // save-failed toast.
                if ((Integer) msg.obj > 0) {
                    Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    intent.setData(Uri.fromFile(new File(saveFilePath)));
                    context.sendBroadcast(intent);
                    Toast.makeText(context, "视频保存于" + saveFilePath, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Returns {x, y, radius} in screen pixels for placing the reaction popup. With a view, x and y
     * are its on-screen center and the radius is half its height added to dp2px of 0. For example,
     * a 60 by 40 view at (100, 400) gives a center of (130, 420) and a radius built from 20. With
     * a null view, the last raw touch recorded by RecordTouchEventRelativeLayout is used, with a
     * 20 dp radius.
     */
    public static float[] getAnchorPoint(View targetView) {
        float[] xy = new float[3];
        if (targetView == null) {
            xy[0] = RecordTouchEventRelativeLayout.getRawX();
            // Only this touch branch adds the status bar height to the raw y coordinate; the view
            // branch uses getLocationOnScreen values unchanged.
            xy[1] = RecordTouchEventRelativeLayout.getRawY() + KeyboardUtil.getStatusBarHeight(BaseApplication.getInstance());
            xy[2] = DimenUtils.dp2px(BaseApplication.getInstance(), 20);
        } else {
            int[] location = new int[2];
            targetView.getLocationOnScreen(location);
            // getWidth()/2 is integer division, so an odd width such as 61 contributes 30 before
            // the float store.
            xy[0] = location[0] + targetView.getWidth() / 2;
            xy[1] = location[1] + targetView.getHeight() / 2;
            xy[2] = DimenUtils.dp2px(BaseApplication.getInstance(), 0) + targetView.getHeight() / 2;
        }
        return xy;
    }

    /**
     * Returns true only when the home was found in the static cache; the callback has then already
     * run synchronously. On a cache miss, or when isRefresh is true, it requests the home from the
     * server and returns false. The callback then runs later on success and never on failure.
     * bindHomeHeader relies on this return value to avoid binding the header twice.
     */
    public static boolean fetchHomeInfo(long homeId, boolean isRefresh, HomeInfoCallback callback) {
        // 从缓存中获取
        if (!isRefresh) {
            for (int i = 0; i < cachedHomeInfos.size(); i++) {
                AldeRioInfo cacheIm = cachedHomeInfos.get(i);
                if (cacheIm.getId() == homeId) {
                    callback.onHomeInfo(cacheIm);
                    return true;
                }
            }
        }
        // A successful response replaces or appends the cache entry before the callback runs, so a
        // later non-refresh call for the same id is answered from memory.
        AldeRioApi.getHomeInfo(homeId, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject obj) {
                AldeRioInfo homeInfo = new AldeRioInfo(obj);
                cacheHomeInfo(homeInfo);
                callback.onHomeInfo(homeInfo);
            }

            @Override
            public void onFailure(Object tag, String msg) {
            }
        });
        return false;
    }

    /**
     * Same contract as fetchHomeInfo, for posts. True means the callback already ran with the
     * cached post; false means a network request is pending and the callback fires only on
     * success. The type 222 branch of bindActiveContent uses the result to decide whether to draw
     * the embedded post first.
     */
    public static boolean fetchPostInfo(long id, boolean isRefresh, PostInfoCallback callback) {
        // 从缓存中获取
        if (!isRefresh) {
            for (int i = 0; i < cachedPostInfos.size(); i++) {
                AldeRioPostInfo target = cachedPostInfos.get(i);
                if (target.getId() == id) {
                    callback.onPostInfo(target);
                    return true;
                }
            }
        }
        AldeRioApi.getPostInfo(id, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject obj) {
                AldeRioPostInfo postInfo = new AldeRioPostInfo(obj);
                cachePostInfo(postInfo);
                callback.onPostInfo(postInfo);
            }

            @Override
            public void onFailure(Object tag, String msg) {
            }
        });
        return false;
    }

    /**
     * Keeps one entry per id: a matching id is overwritten in place, otherwise the info is
     * appended. Lookups are linear, so the cost grows with every distinct home fetched in the
     * process.
     */
    private static void cacheHomeInfo(AldeRioInfo homeInfo) {
        for (int i = 0; i < cachedHomeInfos.size(); i++) {
            AldeRioInfo cacheIm = cachedHomeInfos.get(i);
            if (cacheIm.getId() == homeInfo.getId()) {
                cachedHomeInfos.set(i, homeInfo);
                return;
            }
        }
        cachedHomeInfos.add(homeInfo);
    }

    /**
     * Same replace-or-append rule as cacheHomeInfo, keyed by post id.
     */
    private static void cachePostInfo(AldeRioPostInfo post) {
        for (int i = 0; i < cachedPostInfos.size(); i++) {
            AldeRioPostInfo cacheIm = cachedPostInfos.get(i);
            if (cacheIm.getId() == post.getId()) {
                cachedPostInfos.set(i, post);
                return;
            }
        }
        cachedPostInfos.add(post);
    }

    /**
     * Per-adapter counterpart of the static caches, keyed by IM id. fetchImInfo stores partial IMs
     * here, and in viewMode 1 likeIm and unlikeIm store the updated IM. A later fetchImInfo
     * therefore reports the counts after a like instead of stale ones.
     */
    final void cacheIm(IM im) {
        for (int i = 0; i < cachedIms.size(); i++) {
            IM cacheIm = cachedIms.get(i);
            if (cacheIm.getImId() == im.getImId()) {
                cachedIms.set(i, im);
                return;
            }
        }
        cachedIms.add(im);
    }

    /**
     * Registers a layout for every item type the feed can contain. Several codes share one layout
     * (197/198, 200/203, 204/205, 405/406, 900 to 902) and are told apart in the bind methods.
     * Type 999 is the layout onCreateViewHolder falls back to. The VoiceRecorder is created once
     * here and reused for every row.
     */
    public CommonActiveForPersonAdapter(Context context, List<ActiveAboutHome> data) {
        super(data);
        this.context = context;
        // The delegate takes the type straight from each entity, so the codes registered below
        // must match the values ActiveAboutHome.getItemType returns.
        setMultiTypeDelegate(new MultiTypeDelegate<ActiveAboutHome>() {
            @Override
            protected int getItemType(ActiveAboutHome entity) {
                return entity.getItemType();
            }
        });
        // 发布
        addItemType(195, R.layout.item_group_active_list_im_chat_url_card_type_for_publish_active);
        addItemType(196, R.layout.item_group_active_list_im_chat_video_type_for_publish_active);
        addItemType(197, R.layout.item_group_active_list_im_chat_image_type_for_publish_active);
        addItemType(198, R.layout.item_group_active_list_im_chat_image_type_for_publish_active);
        addItemType(199, R.layout.item_group_active_list_im_face_chat_type);

        // 文字
        addItemType(200, R.layout.item_group_active_list_im_chat_text_type);
        addItemType(203, R.layout.item_group_active_list_im_chat_text_type);// 语音
        // 图片
        addItemType(201, R.layout.item_group_active_list_im_chat_image_type);
        // gif
        addItemType(202, R.layout.item_group_active_list_im_chat_gif_type);
        // 视频
        addItemType(205, R.layout.item_group_active_list_im_chat_video_type);
        addItemType(204, R.layout.item_group_active_list_im_chat_video_type);
        // 客厅分享
        addItemType(207, R.layout.item_group_active_list_im_chat_watch_room_share_type);
        // 地理位置
        addItemType(208, R.layout.item_group_active_list_im_chat_location_type);
        // 聊天小结
        addItemType(215, R.layout.item_group_active_list_im_chat_record_set_type);
        // 短视频精华
        addItemType(222, R.layout.item_group_active_list_im_chat_video_set_feed_type);
        // 网页卡片
        addItemType(223, R.layout.item_group_active_list_im_chat_url_card_type);

        addItemType(406, R.layout.item_group_active_list_watch_room_style);
        addItemType(405, R.layout.item_group_active_list_watch_room_style);
        // 新人登录客厅推荐
        addItemType(409, R.layout.item_group_active_list_new_login_watch_room_recommend_style);
        // 新人登陆欢迎
        addItemType(408, R.layout.item_group_active_list_new_user_welcome_type);
        // 人员推荐
        addItemType(407, R.layout.item_group_active_list_person_recommend_type);
        addItemType(900, R.layout.item_group_active_list_all_type);
        addItemType(901, R.layout.item_group_active_list_all_type);
        addItemType(902, R.layout.item_group_active_list_all_type);
        addItemType(999, R.layout.item_group_active_list_unknown);
        // 录音播放
        audioPlayer = new VoiceRecorder(context);
        // On completion the play state is cleared and every row is rebound. This makes bindVoice
        // stop the animation and hide the seek bar of the row that was playing.
        audioPlayer.setPlayCallback(new VoiceRecorder.RecordCallbackAdapter() {
            @Override
            public void onPlayComplete() {
                isVoicePlaying = false;
                playingImId = -1L;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns 0. It is the popup source key for building and dismissing the IM reaction popup and
     * for dismissing the post popup, which is also built with 0, so both popups share one source.
     */
    private int getFaceChatSource() {
        return 0;
    }

    // 这一部分用于针对正常聊天的绑定
    final void bindCommentAndPraise(BaseViewHolder holder, ActiveAboutHome home) {
        // Binds the comment and like bar under an item. It returns at once when the layout has no
        // reply_and_comment_board, so the lookups above may yield null for such layouts without
        // harm. Chat types above 199 up to 300 read counts and flags from the item's IMInGroup.
        // Type 199 binds only quick comments, and types 195 to 198 read the AldeRioPostInfo. Both
        // comment views start hidden and bindComments reveals up to two.
        View commentAndPraiseBoard = holder.getView(R.id.reply_and_comment_board);
        TextView commentView1 = holder.getView(R.id.comment_1);
        TextView commentView2 = holder.getView(R.id.comment_2);
        View commentFrame = holder.getView(R.id.active_comment_and_praise_board);
        View replyBoard = holder.getView(R.id.fast_reply);
        View commentZone = holder.getView(R.id.comment_frame);
        View praiseZone = holder.getView(R.id.praise_frame);
        ImageView praiseImage = holder.getView(R.id.img_praise);
        ImageView commentImage = holder.getView(R.id.img_comment);
        TextView commentNum = holder.getView(R.id.comment_num);
        TextView praiseNum = holder.getView(R.id.num);
        if (commentAndPraiseBoard == null) {
            return;
        }
        // In viewMode 1 the quick-reply entry is hidden and the bar is aligned to the parent's
        // left. The rule is added to the holder's layout params on each bind and stays there when
        // the holder is reused.
        if (viewMode == 1) {
            replyBoard.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) commentFrame.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            commentFrame.requestLayout();
        }
        commentView1.setVisibility(View.GONE);
        commentView2.setVisibility(View.GONE);
        commentFrame.setVisibility(View.VISIBLE);
        // Face chat items (199) hide the like and comment counters; only the quick comments and
        // the reply entry are bound for them below.
        if (home.getItemType() == 199) {
            commentFrame.setVisibility(View.GONE);
        }

        if (home.getItemType() > 199 && home.getItemType() <= 300) {// 正常的聊天处理，包括语音的播放、点赞评论功能等
            IMInGroup im = home.getIm();
            // A chat-type item with no IM hides the whole bar and binds nothing else.
            if (im == null) {
                commentAndPraiseBoard.setVisibility(View.GONE);
                return;
            }
            // In viewMode 1 the latest counts are fetched, from the per-adapter cache when
            // present. If the comment count, like count or like flag differs, the IM is updated
            // and the bar is rebound. The rebind finds the same values in the cache, so the
            // recursion stops after one level.
            if (viewMode == 1) {
                fetchImInfo(im.getImId(), false, new ImInfoCallback() {
                    @Override
                    public void onImInfo(IM latest) {
                        if (im.getCurCommentCount() != latest.getCurCommentCount() || im.getCurLikeCount() != latest.getCurLikeCount() || im.getCurLikeFlag() != latest.getCurLikeFlag()) {
                            im.setCurCommentCount(latest.getCurCommentCount());
                            im.setCurLikeCount(latest.getCurLikeCount());
                            im.setCurLikeFlag(latest.getCurLikeFlag());
                            bindCommentAndPraise(holder, home);
                        }
                    }
                });// 获取最新的点赞和点赞信息
            }
            // 关于快速评论的
            ArrayList<PostComment> commentList = im.getNewestPostCommentList();
            bindComments(commentList, commentView1, commentView2);
            replyBoard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCommentBoard(holder, home, 1);// 打开评论板（快速回复）
                }
            });
            commentImage.setImageResource(R.drawable.icon_active_comment_normal);
            // A zero count shows no number and hides the view; other counts are formatted by
            // StringUtil.formatCount.
            commentNum.setText(im.getCurCommentCount() == 0 ? "" : ("" + StringUtil.formatCount(im.getCurCommentCount())));
            commentNum.setVisibility(im.getCurCommentCount() == 0 ? View.GONE : View.VISIBLE);
            commentZone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCommentBoard(holder, home, 0);
                }
            });
            praiseNum.setText(im.getCurLikeCount() == 0 ? "" : ("" + StringUtil.formatCount(im.getCurLikeCount())));
            praiseNum.setVisibility(im.getCurLikeCount() == 0 ? View.GONE : View.VISIBLE);
            // A like flag of 0 means not liked and gets the normal icon and grey text. Any other
            // value is the reaction type and selects its icon through
            // FeedPraiseHelper.getPraiseIcon.
            if (im.getCurLikeFlag() == 0) {
                praiseNum.setTextColor(ColorUtil.getColor(context, R.color.public_txt_color_555555));
                praiseImage.setImageResource(R.drawable.icon_active_praise_normal);
            } else {
                praiseNum.setTextColor(ColorUtil.getColor(context, R.color.public_txt_color_6a70f8));
                praiseImage.setImageResource(FeedPraiseHelper.getPraiseIcon(im.getCurLikeFlag()));
            }
            // A tap toggles the like. When not liked it sends type 1, and when liked it removes
            // the like. The flag is read at tap time, so a tap after likeIm has updated the same
            // IM object sees the new state.
            praiseZone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedPraiseHelper.beforePraise();
                    if (im.getCurLikeFlag() == 0) {
                        likeIm(im, 1);
                    } else {
                        unlikeIm(im);
                    }
                }
            });
            // A long press opens the reaction picker anchored on the like icon, with the current
            // flag preselected. Returning true consumes the long press, so the tap listener does
            // not also fire.
            praiseZone.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    FeedPraiseHelper.beforePraise();
                    int preLikeType = im.getCurLikeFlag();
                    showImLikeMenu(praiseImage, im, preLikeType, 0L);
                    return true;
                }
            });
        } else if (home.getItemType() == 199) {// 评论处理
            // Type 199 expects a post to be attached; only its newest comments and the quick-reply
            // entry are bound.
            ArrayList<PostComment> commentList = home.getPostInfo().getNewestPostCommentList();
            bindComments(commentList, commentView1, commentView2);
            replyBoard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCommentBoard(holder, home, 1);// 打开评论板（快速回复）
                }
            });
        } else if (home.getItemType() >= 195 && home.getItemType() <= 198) {
            AldeRioPostInfo post = home.getPostInfo();
            // 关于快速评论的
            ArrayList<PostComment> commentList = post.getNewestPostCommentList();
            bindComments(commentList, commentView1, commentView2);
            replyBoard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCommentBoard(holder, home, 1);// 打开评论板（快速回复）
                }
            });
            commentImage.setImageResource(R.drawable.icon_active_comment_normal);
            commentNum.setText(post.getCommentsNum() == 0 ? "" : ("" + StringUtil.formatCount(post.getCommentsNum())));
            commentNum.setVisibility(post.getCommentsNum() == 0 ? View.GONE : View.VISIBLE);
            commentZone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCommentBoard(holder, home, 0);
                }
            });
            praiseNum.setText(post.getLikeCount() == 0 ? "" : ("" + StringUtil.formatCount(post.getLikeCount())));
            praiseNum.setVisibility(post.getLikeCount() == 0 ? View.GONE : View.VISIBLE);
            if (!post.isLikeFlag()) {
                praiseNum.setTextColor(ColorUtil.getColor(context, R.color.public_txt_color_555555));
                praiseImage.setImageResource(R.drawable.icon_active_praise_normal);
            } else {
                praiseNum.setTextColor(ColorUtil.getColor(context, R.color.public_txt_color_6a70f8));
                praiseImage.setImageResource(FeedPraiseHelper.getPraiseIcon(post.getLikeType()));
            }
            praiseZone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored for a post without a server id (id 0); such posts also get
                    // the disabled icons set below.
                    if (home.getPostInfo() == null || home.getPostInfo().getId() == 0L) {
                        return;
                    }
                    FeedPraiseHelper.beforePraise();
                    if (!post.isLikeFlag()) {
                        likeFaceChatPost(holder, praiseImage, post, 1);
                    } else {
                        unlikeFaceChatPost(holder, post);
                    }
                }
            });
            praiseZone.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (home.getPostInfo() == null || home.getPostInfo().getId() == 0L) {
                        return false;
                    }
                    FeedPraiseHelper.beforePraise();
                    int preLikeType = post.getLikeType();
                    showPostLikeMenu(holder, praiseImage, post, preLikeType, 0L);
                    return true;
                }
            });
            // The disabled icons are applied after the normal ones, so they take effect for a post
            // whose id is 0.
            if (post.getId() == 0L) {
                praiseImage.setImageResource(R.drawable.icon_active_praise_disable);
                commentImage.setImageResource(R.drawable.icon_active_comment_disable);
            }
        }
    }

    /**
     * Turns the target view into an anchor point and radius through getAnchorPoint, then opens the
     * IM reaction popup. A null view anchors on the last recorded touch instead; clickTag is
     * passed through unchanged.
     */
    protected void showImLikeMenu(View targetView, IM im, int preLikeType, long clickTag) {
        float[] xy = getAnchorPoint(targetView);
        showImReactionPopup(targetView, im, preLikeType, clickTag, xy[0], xy[1], (int) xy[2]);
    }

    /**
     * Post counterpart of showImLikeMenu; the holder is carried through so the like callback can
     * work on this row.
     */
    protected void showPostLikeMenu(BaseViewHolder holder, View targetView, AldeRioPostInfo post, int preLikeType, long clickTag) {
        float[] xy = getAnchorPoint(targetView);
        showPostReactionPopup(holder, targetView, post, preLikeType, clickTag, xy[0], xy[1], (int) xy[2]);
    }

    /**
     * Builds the reaction popup for a chat message. The target is the IM's group and id with code
     * 10002, the same code openCommentBoard uses for IMs. The current like type is converted to a
     * popup index for preselection, and the IM is attached as data.
     */
    protected void showImReactionPopup(View targetView, IM im, int preLikeType, long clickTag, float anchorX, float anchorY, int anchorRadius) {
        FeedPraiseHelper.newPopupBuilder(targetView, getFaceChatSource())
                .setTarget(im.getImGroupId(), 0, 10002, im.getImId())
                .setSelected(FeedPraiseHelper.toPopupIndex(preLikeType))
                .setAnchor(anchorX, anchorY)
                .setAnchorRadius(anchorRadius)
                .setData(im)
                .setListener(new FeedPraiseHelper.PraiseActionListener() {
                    @Override
                    public void onPraiseSelected(int action, Object extra, int preLikeType) {
                        // Choosing the reaction already applied only closes the popup. Action 6
                        // returns and leaves the popup open. Any other action is converted to a
                        // like type and sent through likeIm, whose success replaces the previous
                        // reaction.
                        if (action == preLikeType) {
                            FeedPraiseHelper.dismissPopup(getFaceChatSource());
                            return;
                        }
                        if (action == 6) {
                            return;
                        }
                        likeIm(im, FeedPraiseHelper.toLikeType(action));
                        FeedPraiseHelper.dismissPopup(getFaceChatSource());
                    }

                    @Override
                    public void onItemBind(CloudContact cc, CusPersonLogoView personLogoView) {
                        // Avatars of people who reacted are bound with bindPersonLogo within the
                        // IM's group, so home member covers apply when that home is known.
                        bindPersonLogo(personLogoView, im.getImGroupId(), cc.getAccountId(), 0, cc.getLogo());
                    }

                    @Override
                    public void onPersonClick(CloudContact cc) {
                        ActivityNavigator.openPersonPageInHome(context, cc.getAccountId(), im.getImGroupId());
                    }
                }).show();
    }

    /**
     * Post counterpart of showImReactionPopup. The target is the post's home and id with code
     * 10003, and a tapped person opens with home id 0 rather than the post's home.
     */
    protected void showPostReactionPopup(BaseViewHolder holder, View targetView, AldeRioPostInfo post, int preLikeType, long clickTag, float anchorX, float anchorY, int anchorRadius) {
        FeedPraiseHelper.newPopupBuilder(targetView, 0)
                .setTarget(post.getHomeId(), 0, 10003, post.getId())
                .setSelected(FeedPraiseHelper.toPopupIndex(preLikeType))
                .setAnchor(anchorX, anchorY)
                .setAnchorRadius(anchorRadius)
                .setData(post)
                .setListener(new FeedPraiseHelper.PraiseActionListener() {
                    @Override
                    public void onPraiseSelected(int action, Object extra, int preLikeType) {
                        if (action == preLikeType) {
                            FeedPraiseHelper.dismissPopup(getFaceChatSource());
                            return;
                        }
                        if (action == 6) {
                            return;
                        }
                        // A selected reaction goes through likeFaceChatPost, so its response is
                        // handled by PraisePostCallback just like a tap.
                        likeFaceChatPost(holder, targetView, post, FeedPraiseHelper.toLikeType(action));
                        FeedPraiseHelper.dismissPopup(getFaceChatSource());
                    }

                    @Override
                    public void onItemBind(CloudContact cc, CusPersonLogoView personLogoView) {
                        bindPersonLogo(personLogoView, post.getHomeId(), cc.getAccountId(), 0, cc.getLogo());
                    }

                    @Override
                    public void onPersonClick(CloudContact cc) {
                        ActivityNavigator.openPersonPageInHome(context, cc.getAccountId(), 0L);
                    }
                }).show();
    }

    /**
     * Sends the like with the chosen type. On success, the server's likeCount and the sent flag
     * are written to the IM and to its stored row in the columns cur_like_flag and like_count. In
     * viewMode 1 they also go to the per-adapter cache, and then all rows are rebound. On failure
     * only the server message is toasted and nothing changes locally.
     */
    protected void likeIm(IM im, int likeFlag) {
        RoomApi.likeIm(im.getImId(), likeFlag, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                ToastUtil.show(msg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject obj) {
                int likeCount = JsonUtil.get(obj, "likeCount", Integer.class);
                im.setCurLikeFlag(likeFlag);
                im.setCurLikeCount(likeCount);
                ContentValues values = new ContentValues();
                values.put("cur_like_flag", likeFlag);
                values.put("like_count", likeCount);
                ImDbHelper.updateIm(context, im.getImId(), values);
                if (viewMode == 1) {
                    cacheIm(im);// 存入缓存
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Mirror of likeIm with the flag reset to 0. The new count comes from the server response
     * rather than from a local decrement.
     */
    protected void unlikeIm(IM im) {
        RoomApi.unlikeIm(im.getImId(), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                ToastUtil.show(msg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject obj) {
                int likeCount = JsonUtil.get(obj, "likeCount", Integer.class);
                im.setCurLikeFlag(0);
                im.setCurLikeCount(likeCount);
                ContentValues values = new ContentValues();
                values.put("cur_like_flag", 0);
                values.put("like_count", likeCount);
                ImDbHelper.updateIm(context, im.getImId(), values);
                if (viewMode == 1) {
                    cacheIm(im);// 存入缓存
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Posts use the feed API. PraisePostCallback receives this adapter, the post, the requested
     * type and the holder to apply the response.
     */
    protected void likeFaceChatPost(BaseViewHolder holder, View targetView, AldeRioPostInfo post, int likeFlag) {
        FeedApi.likeFeed(post.getId(), likeFlag, new PraisePostCallback(this, post, likeFlag, holder));
    }

    /**
     * Removes the like through the feed API; UnlikePostCallback receives this adapter, the post
     * and the holder.
     */
    protected void unlikeFaceChatPost(BaseViewHolder holder, AldeRioPostInfo post) {
        FeedApi.unlikeFeed(post.getId(), new UnlikePostCallback(this, post, holder));
    }

    /**
     * Shows the first two comments of commentList, each as the sender name, a full-width colon and
     * the content. For example, sender Ann with content hi becomes "Ann：hi", with characters 0 to
     * 3 bold and tappable to open Ann's page. With fewer comments the remaining views stay hidden
     * as the caller left them. viewMode 1 binds none, and the list must not be null.
     */
    private void bindComments(ArrayList<PostComment> commentList, TextView commentView1, TextView commentView2) {
        if (viewMode == 1) {// 工作室模式暂时不展示快速评论
            return;
        }
        if (commentList.size() > 0) {
            final PostComment first = commentList.get(0);
            String senderName = first.getSender().getName();
            String content = first.getContent();
            commentView1.setVisibility(View.VISIBLE);
            SpannableString fastReplyContent = new SpannableString(senderName + "：" + content);
            CallbackClickableSpan nameClickableSpan = new CallbackClickableSpan(senderName);
            nameClickableSpan.setColor(ColorUtil.getColor(context, R.color.public_txt_color_5e609f));
            nameClickableSpan.setListener(new CallbackClickableSpan.SpanClickListener() {
                @Override
                public void onSpanClick(View widget) {
                    ActivityNavigator.openPersonPage(context, first.getSender().getAccountId());
                }
            });
            fastReplyContent.setSpan(nameClickableSpan, 0, senderName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan fStyleSpan = new StyleSpan(Typeface.BOLD);
            fastReplyContent.setSpan(fStyleSpan, 0, senderName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            commentView1.setText(fastReplyContent);
            // setMovementMethod makes a TextView clickable and long-clickable, so both are reset
            // afterwards. Otherwise the view would take taps outside the name span instead of
            // letting them reach the row.
            commentView1.setMovementMethod(SpanTouchMovementMethod.sharedInstance());
            commentView1.setClickable(false);
            commentView1.setLongClickable(false);
        }
        if (commentList.size() > 1) {
            final PostComment second = commentList.get(1);
            String senderName = second.getSender().getName();
            String content = second.getContent();
            commentView2.setVisibility(View.VISIBLE);
            SpannableString fastReplyContent = new SpannableString(senderName + "：" + content);
            CallbackClickableSpan nameClickableSpan = new CallbackClickableSpan(senderName);
            nameClickableSpan.setColor(ColorUtil.getColor(context, R.color.public_txt_color_5e609f));
            nameClickableSpan.setListener(new CallbackClickableSpan.SpanClickListener() {
                @Override
                public void onSpanClick(View widget) {
                    ActivityNavigator.openPersonPage(context, second.getSender().getAccountId());
                }
            });
            fastReplyContent.setSpan(nameClickableSpan, 0, senderName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan fStyleSpan = new StyleSpan(Typeface.BOLD);
            fastReplyContent.setSpan(fStyleSpan, 0, senderName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            commentView2.setText(fastReplyContent);
            commentView2.setMovementMethod(SpanTouchMovementMethod.sharedInstance());
            commentView2.setClickable(false);
            commentView2.setLongClickable(false);
        }
    }

    /**
     * 打开评论板
     *
     * @param index 0：打开评论板；1：打开快速回复
     */
    private void openCommentBoard(BaseViewHolder holder, ActiveAboutHome home, int index) {
        // Does nothing when both the item and its post lack a server id, or when
        // setCommentBoardView has not yet supplied the shared board. A chat item is presented as a
        // new post whose id is the IM id and whose author is the sender, with app type 10002. A
        // post item passes its own post with 10003.
        if (home.getId() == 0L && (home.getPostInfo() == null || home.getPostInfo().getId() == 0L)) {
            return;
        }
        if (commentBoardView == null) {
            return;
        }
        IMInGroup im = home.getIm();
        AldeRioPostInfo postInfo = (im != null ? new AldeRioPostInfo() : home.getPostInfo());
        if (im != null) {
            postInfo.setAid(im.getFromAccount());
            postInfo.setId(im.getImId());
        }
        commentBoardView.setAppType(im != null ? 10002 : 10003);
        commentBoardView.bindPostInfo(postInfo, true);
        commentBoardView.setUiType(index);
        // The listener receives the adapter, the item, its IM (null for posts), the post shown on
        // the board and the holder.
        commentBoardView.setCommentNumChangeListener(new CommentUpdateListener(this, home, im, postInfo, holder));
        commentBoardView.showBoard();
    }

    /**
     * If creating a holder for a view type throws, the exception is printed and a holder for the
     * unknown-type layout (999) is created instead, so inflation never aborts the list.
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
     * Binding order: the comment and like bar first for every item, then the frame changes for the
     * view mode, then dispatch by type. Types 999 and 408 stop after the bar, and 407 and the home
     * cards (405, 406, 409) have their own binders. All remaining types get the sender header
     * before their content.
     */
    @Override
    protected void convert(final BaseViewHolder holder, final ActiveAboutHome home) {
        View lineView = holder.getView(R.id.public_divider_line);
        View rootFrame = holder.getView(R.id.frame_root);
        TextView tvName = holder.getView(R.id.person_name);
        bindCommentAndPraise(holder, home);// 评论和点赞信息
        // viewMode 1 hides the divider and the sender name and applies 12 dp padding on every side
        // of the root frame.
        if (viewMode == 1) {
            if (lineView != null) {
                lineView.setVisibility(View.GONE);
            }
            if (tvName != null) {
                tvName.setVisibility(View.GONE);
            }
            if (rootFrame != null) {
                rootFrame.setPadding(DimenUtils.dp2px(context, 12), DimenUtils.dp2px(context, 12), DimenUtils.dp2px(context, 12), DimenUtils.dp2px(context, 12));
                rootFrame.requestLayout();
            }
        } else {
            if (lineView != null) {
                // Outside viewMode 1 the divider is hidden only for the last data item. For
                // example, with one header and ten items, adapter position 10 gives 10 - 1 = 9,
                // the last index.
                lineView.setVisibility(holder.getAdapterPosition() - getHeaderLayoutCount() == getData().size() - 1 ? View.GONE : View.VISIBLE);
            }
        }

        // This runs after both mode branches, so the divider ends up hidden for every item that
        // has one.
        if (lineView != null) {
            lineView.setVisibility(View.GONE);
        }

        if (home.getItemType() == 999) {
            // 未知的动态类型
            return;
        }
        if (home.getItemType() == 408) {
            // 新人欢迎模块
            return;
        }
        if (home.getItemType() == 407) {
            // 重点人员推荐
            bindPersonRecommend(holder, home);
            return;
        }

        if (home.getItemType() == 406 || home.getItemType() == 409 || home.getItemType() == 405) {
            bindHomeCard(holder, home);
            return;
        }
        final CusPersonLogoView logoView = holder.getView(R.id.logo);
        TextView tvAction = holder.getView(R.id.action);
        TextView tvTime = holder.getView(R.id.time);
        // The displayed sender name is resolved against the item's home id through
        // getNameConcernBackupConcernQuanNick.
        String nickName = home.getSender().getNameConcernBackupConcernQuanNick(home.getHomeId());
        if (tvName != null) {
            tvName.setText(nickName);
            tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonPage(context, home.getSenderAid());
                }
            });
        }
        tvTime.setText(DateUtil.formatTime(home.getCreateTime()));
        // The sender id is copied into a final local because the click listener outlives this
        // bind.
        final long senderAid = home.getSenderAid();
        logoView.setBorderWidth(DimenUtils.dp2px(context, 2));
        logoView.bindContact(home.getSender());
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openPersonPage(context, senderAid);
            }
        });
        // Types 195 to 300 are content posted by the sender. The other remaining types are home
        // events, rendered with a home header and an action title chosen below.
        if (home.getItemType() >= 195 && home.getItemType() <= 300) {
            // 渲染具体内容---发布者的动态
            bindActiveContent(holder, home);
        } else {
            // 渲染具体内容---客厅的动态
            bindHomeHeader(holder, home, viewMode == 1);
            // Home info falls back to the post's home. With neither, homeId is 0 and a tap enters
            // home 0.
            AldeRioInfo homeInfo = home.getHomeInfo();
            if (homeInfo == null && home.getPostInfo() != null) {
                homeInfo = home.getPostInfo().getHomeInfo();
            }
            final long homeId = (homeInfo == null ? 0 : homeInfo.getId());
            View root = holder.getView(R.id.root);
            CharSequence title;
            // Each case sets both the action text and the row tap. 900, 901 and 902 differ only in
            // their text and enter the home directly.
            switch (home.getItemType()) {
                case 900:
                    root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WatchRoomEntry.enterHomeSimple((BaseActivity) context, homeId, null);
                        }
                    });
                    title = "创建了";
                    break;
                case 901:
                    root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WatchRoomEntry.enterHomeSimple((BaseActivity) context, homeId, null);
                        }
                    });
                    title = "关注了";
                    break;
                case 902:
                    root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WatchRoomEntry.enterHomeSimple((BaseActivity) context, homeId, null);
                        }
                    });
                    title = "加入了";
                    break;
                case 199:
                    SpannableString faceChatAction = new SpannableString("正在发布脸聊");
                    root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WatchRoomEntry.enterHomeSimple((BaseActivity) context, homeId, null);
                        }
                    });
                    title = faceChatAction;
                    break;
                // A chat event opens the home positioned at the IM's id and date, so getIm must be
                // non-null for this case.
                case 200:
                    SpannableString chatAction = new SpannableString("正在聊天");
                    root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WatchRoomEntry.enterHomeAtMessageDefaultIndex((BaseActivity) context, homeId, home.getIm().getImId(), null, home.getIm().getDate());
                        }
                    });
                    title = chatAction;
                    break;
                // Any other type gets an empty action text.
                default:
                    title = "";
                    break;
            }
            tvAction.setText(title);
            tvAction.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Fills the home header for home events; homeInfo comes from the item or its post, and null
     * hides the info frame. In viewMode 1 with forceFetch, fetchHomeInfo is consulted first. On a
     * cache hit the callback has already rebound the header, so this call returns. On a miss it
     * binds now with current data and rebinds with forceFetch false when the response arrives,
     * which stops further fetching.
     */
    private void bindHomeHeader(BaseViewHolder holder, final ActiveAboutHome home, boolean forceFetch) {
        AldeRioInfo homeInfo = home.getHomeInfo();
        if (homeInfo == null) {
            if (home.getPostInfo() != null) {
                homeInfo = home.getPostInfo().getHomeInfo();
            }
        }
        final String name = (homeInfo == null ? "客厅" : (homeInfo.getName() + "的客厅"));
        final long homeId = (homeInfo == null ? 0 : homeInfo.getId());
        // 每次都获取最新的信息
        if (viewMode == 1 && forceFetch) {
            boolean haveCache = fetchHomeInfo(homeId, false, new HomeInfoCallback() {
                @Override
                public void onHomeInfo(AldeRioInfo info) {
                    home.setHomeInfo(info);
                    // 通知更新
                    bindHomeHeader(holder, home, false);
                }
            });
            if (haveCache) {
                return;
            }
        }
        View homeInfoFrame = holder.getView(R.id.home_info_frame);
        ImageView ivLogo = holder.getView(R.id.home_logo);
        TextView tvGuestNum = holder.getView(R.id.home_guest_num);
        TextView tvFanNum = holder.getView(R.id.home_fan_num);
        TextView tvName = holder.getView(R.id.home_name);
        CusPersonLogoView ivCreatorLogo = holder.getView(R.id.creator_logo);
        TextView tvCreatorName = holder.getView(R.id.home_creator_name);
        CusFollowStateButton followBtn = holder.getView(R.id.home_follow_btn);
        CusPersonLogoView logoView = holder.getView(R.id.logo);
        // The creator avatar appears only with a non-zero account id, bound with cover role 2.
        if (homeInfo != null && homeInfo.getCreator() != null) {
            CloudContact c = homeInfo.getCreator();
            if (c == null || c.getAccountId() == 0) {
                ivCreatorLogo.setVisibility(View.GONE);
            } else {
                ivCreatorLogo.setBorderWidth(DimenUtils.dp2px(context, 2));
                ivCreatorLogo.setVisibility(View.VISIBLE);
                ivCreatorLogo.bindContact(c);
                ivCreatorLogo.setCoverRole(2);
            }
            // Sender titles "1" and "2" both set a 2 dp border on the row's logo, the same width
            // convert already applied.
            if (home.getSender().getTitle().equals("1")) {
                logoView.setBorderWidth(DimenUtils.dp2px(context, 2));
            } else if (home.getSender().getTitle().equals("2")) {
                logoView.setBorderWidth(DimenUtils.dp2px(context, 2));
            }
            tvCreatorName.setText(c.getNameConcernBackupConcernQuanNick(homeInfo.getId()));

            followBtn.setUnClickableColorResId(R.drawable.cus_round_white_1000dp);
            // The state is set from joined, a fixed false, and followed. The button is shown only
            // when the user has neither joined nor followed the home, so a tap always means a new
            // follow.
            followBtn.setState(homeInfo.getJoinFlag() == 1, false, homeInfo.getFollowFlag() == 1);
            if (homeInfo.getJoinFlag() == 0 && homeInfo.getFollowFlag() == 0) {
                followBtn.setVisibility(View.VISIBLE);
                followBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On success, every loaded item whose home info has this home id is marked
                        // followed and given the server's newFollowerNum, since several rows can
                        // show the same home. The list is then rebound and an Intent with action
                        // WatchRoomFragment_INTENT_REFRESH_DATA is posted on the default EventBus.
                        AldeRioApi.followHome(homeId, new RoomApi.JsonCallback() {
                            @Override
                            public void onFailure(Object tag, String msg) {
                                ToastUtil.show(msg);
                            }

                            @Override
                            public void onSuccess(Object tag, JSONObject obj) {
                                // 关注成功
                                for (int i = 0; i < getData().size(); i++) {
                                    ActiveAboutHome target = getData().get(i);
                                    if (target.getHomeInfo() != null && target.getHomeInfo().getId() == homeId) {
                                        target.getHomeInfo().setFollowFlag(1);
                                        int newFollowerNum = JsonUtil.get(obj, "newFollowerNum", Integer.class);
                                        target.getHomeInfo().setNewFollowerNum(newFollowerNum);
                                    }
                                }
                                notifyDataSetChanged();
                                EventBus.getDefault().post(new Intent("WatchRoomFragment_INTENT_REFRESH_DATA"));
                            }
                        });
                    }
                });
            } else {
                followBtn.setVisibility(View.GONE);
            }
        }
        // A null home is treated as invalid: the whole info frame is hidden and none of its views
        // are touched.
        if (homeInfo == null) {// 非法客厅
            homeInfoFrame.setVisibility(View.GONE);
        } else {
            homeInfoFrame.setVisibility(View.VISIBLE);
            tvName.setText(name);
            String logo = homeInfo.getOnlyLogo();
            if (TextUtils.isEmpty(logo)) {
                ivLogo.setImageResource(R.color.public_bg_color_999999);
            } else {
                ImageLoader2.getInstance().load(context, ivLogo, ImageUrlUtil.toImageUrl(logo));
            }

            tvGuestNum.setText("厅宾：" + StringUtil.formatCount(homeInfo.getGuestNum()));
            tvFanNum.setText("粉丝：" + StringUtil.formatCount(homeInfo.getNewFollowerNum()));

            // The name is split in two. The home name and the suffix "的客厅" go into two
            // wrap-content views inside a match-parent frame, replacing the combined text set just
            // above, and both use normal weight.
            TextView tvCreatorSuffix = holder.getView(R.id.name_suffix);
            tvCreatorSuffix.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            tvCreatorSuffix.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            tvName.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            tvName.setText(homeInfo.getName());
            tvName.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);// 统一粗细
            tvCreatorSuffix.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);// 统一粗细
            tvCreatorSuffix.setText("的客厅");

            View nameFrame = holder.getView(R.id.name_frame);
            nameFrame.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            nameFrame.requestLayout();
        }
    }

    /**
     * Binds the home cards (405, 406, 409); homeInfo and its creator must not be null. Taps on the
     * card or the name enter the home at index 1 for feedType 2 and at -1 otherwise. The follow
     * button follows the same rule as in bindHomeHeader, but success matches items by item id, not
     * home id. 409 then shows member avatars and returns. The others preview up to two chats
     * (feedType 1) or two face chat posts (feedType 2).
     */
    private void bindHomeCard(BaseViewHolder holder, final ActiveAboutHome home) {
        ImageView logo = holder.getView(R.id.home_logo);
        TextView name = holder.getView(R.id.home_name);
        CusFollowStateButton followBtn = holder.getView(R.id.home_follow_btn);
        TextView action = holder.getView(R.id.action);
        View imFrame1 = holder.getView(R.id.im_frame_1);
        View imFrame2 = holder.getView(R.id.im_frame_2);
        CusPersonLogoView imSender1Logo = holder.getView(R.id.im_sender_1);
        CusPersonLogoView imSender2Logo = holder.getView(R.id.im_sender_2);
        TextView imTime1 = holder.getView(R.id.im_time_1);
        TextView imTime2 = holder.getView(R.id.im_time_2);
        TextView imTextMsg1 = holder.getView(R.id.im_sender_name_1);
        TextView imTextMsg2 = holder.getView(R.id.im_sender_name_2);
        TextView imMsg1 = holder.getView(R.id.im_sender_msg_1);
        TextView imMsg2 = holder.getView(R.id.im_sender_msg_2);
        View root = holder.getView(R.id.root);
        View space = holder.getView(R.id.space);
        // The spacer is hidden on every bind and shown again only for 405, because holders are
        // reused across the card types that share this layout.
        if (space != null) {
            space.setVisibility(View.GONE);
        }
        final int feedType = home.getFeedType();
        final AldeRioInfo homeInfo = home.getHomeInfo();
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WatchRoomEntry.enterHomeAtMessage((BaseActivity) context, homeInfo.getId(), 0L, feedType == 2 ? 1 : -1, null, 0L);
            }
        });
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WatchRoomEntry.enterHomeAtMessage((BaseActivity) context, homeInfo.getId(), 0L, feedType == 2 ? 1 : -1, null, 0L);
            }
        });
        String onlyLog = homeInfo.getOnlyLogo();
        if (TextUtils.isEmpty(onlyLog)) {
            logo.setImageResource(R.color.public_bg_color_999999);
        } else {
            ImageLoader2.getInstance().load(context, logo, ImageUrlUtil.toImageUrl(onlyLog));
        }
        // Creator name, guest count and fan count are joined with four-space gaps; both counts
        // pass through StringUtil.formatCount.
        String actionStr = "厅主：" + homeInfo.getCreator().getName() + "    厅宾：" + StringUtil.formatCount(homeInfo.getGuestNum()) + "    粉丝：" + StringUtil.formatCount(homeInfo.getNewFollowerNum());
        action.setText(actionStr);
        name.setText(homeInfo.getName() + "的客厅");
        followBtn.setUnClickableColorResId(R.drawable.cus_round_white_1000dp);
        followBtn.setState(homeInfo.getJoinFlag() == 1, false, homeInfo.getFollowFlag() == 1);
        if (homeInfo.getJoinFlag() == 0 && homeInfo.getFollowFlag() == 0) {
            followBtn.setVisibility(View.VISIBLE);
            followBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AldeRioApi.followHome(homeInfo.getId(), new RoomApi.JsonCallback() {
                        @Override
                        public void onFailure(Object tag, String msg) {
                            ToastUtil.show(msg);
                        }

                        @Override
                        public void onSuccess(Object tag, JSONObject obj) {
                            // 关注成功
                            for (int i = 0; i < getData().size(); i++) {
                                ActiveAboutHome target = getData().get(i);
                                if (target.getId() == home.getId()) {
                                    target.getHomeInfo().setFollowFlag(1);
                                    int newFollowerNum = JsonUtil.get(obj, "newFollowerNum", Integer.class);
                                    target.getHomeInfo().setNewFollowerNum(newFollowerNum);
                                }
                            }
                            notifyDataSetChanged();
                            EventBus.getDefault().post(new Intent("WatchRoomFragment_INTENT_REFRESH_DATA"));
                        }
                    });
                }
            });
        } else {
            followBtn.setVisibility(View.GONE);
        }
        // 409 shows a member grid instead of chat previews, so it returns before the preview
        // frames and the 405 handling.
        if (home.getItemType() == 409) {
            bindMemberRecommend(holder, home);
            return;
        }
        // Both preview frames start hidden. Each element present in the list, first then second,
        // reveals one, so an empty list shows none and a feedType other than 1 or 2 shows none.
        imFrame1.setVisibility(View.GONE);
        imFrame2.setVisibility(View.GONE);
        if (feedType == 1) {
            ArrayList<IM> chatList = home.getChatList();
            if (chatList.size() > 0) {
                final IM im = chatList.get(0);
                imFrame1.setVisibility(View.VISIBLE);
                imSender1Logo.setBorderWidth(DimenUtils.dp2px(context, 2));
                imSender1Logo.bindContact(im.getSender());
                imSender1Logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.openPersonPage(context, im.getSender().getAccountId());
                    }
                });
                imTime1.setText(DateUtil.formatTime(im.getDate()));
                imTextMsg1.setText(im.getSender().getName());
                // The preview text comes from getMsgForActiveList and is capped by getMsgMax100.
                imMsg1.setText(im.getMsgMax100(im.getMsgForActiveList()));
            }
            if (chatList.size() > 1) {
                final IM im = chatList.get(1);
                imFrame2.setVisibility(View.VISIBLE);
                imSender2Logo.setBorderWidth(DimenUtils.dp2px(context, 2));
                imSender2Logo.bindContact(im.getSender());
                imSender2Logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.openPersonPage(context, im.getSender().getAccountId());
                    }
                });
                imTime2.setText(DateUtil.formatTime(im.getDate()));
                imTextMsg2.setText(im.getSender().getName());
                imMsg2.setText(im.getMsgMax100(im.getMsgForActiveList()));
            }
        } else if (feedType == 2) {
            ArrayList<AldeRioPostInfo> faceChatList = home.getFaceChatList();
            if (faceChatList.size() > 0) {
                final AldeRioPostInfo chat = faceChatList.get(0);
                imFrame1.setVisibility(View.VISIBLE);
                imSender1Logo.setBorderWidth(DimenUtils.dp2px(context, 2));
                imSender1Logo.bindContact(chat.getSender());
                imSender1Logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.openPersonPage(context, chat.getSender().getAccountId());
                    }
                });
                imTime1.setText(DateUtil.formatTime(chat.getCtime()));
                imTextMsg1.setText(chat.getSender().getName());
                // Face chat previews show a fixed text with the sender and time, not the post's
                // content.
                imMsg1.setText("发布了一条[脸聊]");
            }
            if (faceChatList.size() > 1) {
                final AldeRioPostInfo chat = faceChatList.get(1);
                imFrame2.setVisibility(View.VISIBLE);
                imSender2Logo.setBorderWidth(DimenUtils.dp2px(context, 2));
                imSender2Logo.bindContact(chat.getSender());
                imSender2Logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.openPersonPage(context, chat.getSender().getAccountId());
                    }
                });
                imTime2.setText(DateUtil.formatTime(chat.getCtime()));
                imTextMsg2.setText(chat.getSender().getName());
                imMsg2.setText("发布了一条[脸聊]");
            }
        }
        View recommendLabel = holder.getView(R.id.recommend_tag);
        // 405 cards drop the follow button and the recommend tag and show a fixed action text.
        // This overrides the follow state and action text set above and reveals the spacer.
        if (home.getItemType() == 405) {
            followBtn.setVisibility(View.GONE);
            action.setText("该客厅正在热聊~");
            recommendLabel.setVisibility(View.GONE);
            if (space != null) {
                space.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Grid cell adapter for recommended members. As an inner class it uses the outer adapter's
     * context for dimensions and navigation. Each cell shows an avatar and a name, and the avatar
     * opens the member's page.
     */
    private class MemberAvatarAdapter extends BaseQuickAdapter<AldeRioMember, BaseViewHolder> {

        public MemberAvatarAdapter(List<AldeRioMember> data) {
            super(R.layout.item_watch_room_active_person_recommend, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, final AldeRioMember member) {
            CusPersonLogoView logo = baseViewHolder.getView(R.id.person_logo);
            logo.setBorderWidth(DimenUtils.dp2px(context, 2));
            logo.bindContact(member);
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonPage(context, member.getAccountId());
                }
            });
            TextView name = baseViewHolder.getView(R.id.person_name);
            name.setText(member.getName());
        }
    }

    /**
     * Creates a new three-column vertical grid manager and member adapter on every bind, so a
     * reused holder does not keep the previous home's members. The home info and its member list
     * must not be null. The tap listener that enters the home is set on the RecyclerView itself.
     */
    private void bindMemberRecommend(BaseViewHolder holder, final ActiveAboutHome home) {
        TextView tvTime = holder.getView(R.id.time);
        tvTime.setText(DateUtil.formatTime(home.getCreateTime()));
        RecyclerView memberRecyclerView = holder.getView(R.id.person_recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        memberRecyclerView.setLayoutManager(layoutManager);
        AldeRioInfo homeInfo = home.getHomeInfo();
        List<AldeRioMember> recommendList = homeInfo.getMemberList();
        memberRecyclerView.setAdapter(new MemberAvatarAdapter(recommendList));
        memberRecyclerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WatchRoomEntry.enterHomeAtMessage((BaseActivity) context, home.getHomeId(), 0L, -1, null, 0L);
            }
        });
    }

    private void bindPersonRecommend(BaseViewHolder holder, final ActiveAboutHome home) {
        CusPersonLogoView logoView1 = holder.getView(R.id.person_logo_1);
        CusPersonLogoView logoView2 = holder.getView(R.id.person_logo_2);
        TextView personName1 = holder.getView(R.id.person_name_1);
        TextView personName2 = holder.getView(R.id.person_name_2);
        TextView personFans1 = holder.getView(R.id.person_fans_1);
        TextView personFans2 = holder.getView(R.id.person_fans_2);
        CusFollowStateButton personFollowBtn1 = holder.getView(R.id.person_follow_btn_1);
        CusFollowStateButton personFollowBtn2 = holder.getView(R.id.person_follow_btn_2);
        ImageView labelBg1 = holder.getView(R.id.label_bg_1);
        ImageView labelBg2 = holder.getView(R.id.label_bg_2);
        View label1Frame1 = holder.getView(R.id.label_1_frame_1);
        View label1Frame2 = holder.getView(R.id.label_1_frame_2);
        View label2Frame1 = holder.getView(R.id.label_2_frame_1);
        View label2Frame2 = holder.getView(R.id.label_2_frame_2);
        View label3Frame1 = holder.getView(R.id.label_3_frame_1);
        View label3Frame2 = holder.getView(R.id.label_3_frame_2);
        TextView personLabel11 = holder.getView(R.id.label_1_1);
        TextView personLabel12 = holder.getView(R.id.label_1_2);
        TextView personLabel21 = holder.getView(R.id.label_2_1);
        TextView personLabel22 = holder.getView(R.id.label_2_2);
        TextView personLabel31 = holder.getView(R.id.label_3_1);
        TextView personLabel32 = holder.getView(R.id.label_3_2);
        TextView tvTime = holder.getView(R.id.time);
        View frame1 = holder.getView(R.id.person_frame_1);
        View frame2 = holder.getView(R.id.person_frame_2);
        View labelRootFrame1 = holder.getView(R.id.label_root_frame_1);
        View labelRootFrame2 = holder.getView(R.id.label_root_frame_2);

        // Binds up to two recommended people into fixed slots. Both slots start hidden and are
        // revealed by list position, so a one-person list leaves the second slot hidden.
        frame1.setVisibility(View.GONE);
        frame2.setVisibility(View.GONE);
        tvTime.setText(DateUtil.formatTime(home.getCreateTime()));
        ArrayList<CloudContact> recommendList = home.getRecommendPersonList();
        if (recommendList.size() > 0) {
            final CloudContact person = recommendList.get(0);
            frame1.setVisibility(View.VISIBLE);
            frame1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonPage(context, person.getAccountId());
                }
            });
            logoView1.setBorderWidth(DimenUtils.dp2px(context, 2));
            logoView1.bindContact(person);
            personName1.setText(person.getName());
            personFans1.setText(StringUtil.formatCount(person.getFansCount()) + "粉");
            boolean isFollow = false;
            // Relation flag 2 or 4 counts as already followed. The follow button is then hidden
            // and its listener cleared so a reused holder cannot fire the previous person's
            // action.
            if (person.getRelationFlag() == 2 || person.getRelationFlag() == 4) {
                isFollow = true;
            }
            personFollowBtn1.setFollow(isFollow);
            if (isFollow) {
                personFollowBtn1.setVisibility(View.GONE);
                personFollowBtn1.setOnClickListener(null);
            } else {
                personFollowBtn1.setVisibility(View.VISIBLE);
                personFollowBtn1.setOnClickListener(new AddFriendClickListener(this, person));
            }

            // Only the person's first label is shown. Its sub-labels, up to three, fill the three
            // frames in order, and each frame starts hidden.
            List<PersonLabel> label1List = person.getLabelList();
            if (label1List.isEmpty()) {
                labelRootFrame1.setVisibility(View.GONE);
            } else {
                PersonLabel label1 = label1List.get(0);
                labelRootFrame1.setVisibility(View.VISIBLE);
                // The label type string is parsed as a 1-based index into the app's QuanType list:
                // type "3" reads element 2. A non-numeric type throws NumberFormatException.
                QuanType labelType = (QuanType) BaseApplication.getInstance().getQuanTypes().get(Integer.parseInt(label1.getType()) - 1);
                ImageLoader2.getInstance().load(context, labelBg1, labelType.getLogoActive());
                label1Frame1.setVisibility(View.GONE);
                label2Frame1.setVisibility(View.GONE);
                label3Frame1.setVisibility(View.GONE);
                ArrayList<String> subLabel1 = label1.getSonLabelList();
                if (!subLabel1.isEmpty()) {
                    if (subLabel1.size() > 0) {
                        label1Frame1.setVisibility(View.VISIBLE);
                        personLabel11.setText(subLabel1.get(0));
                    }
                    if (subLabel1.size() > 1) {
                        label2Frame1.setVisibility(View.VISIBLE);
                        personLabel21.setText(subLabel1.get(1));
                    }
                    if (subLabel1.size() > 2) {
                        label3Frame1.setVisibility(View.VISIBLE);
                        personLabel31.setText(subLabel1.get(2));
                    }
                }
            }
        }
        if (recommendList.size() > 1) {
            final CloudContact person = recommendList.get(1);
            frame2.setVisibility(View.VISIBLE);
            frame2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonPage(context, person.getAccountId());
                }
            });
            logoView2.setBorderWidth(DimenUtils.dp2px(context, 2));
            logoView2.bindContact(person);
            personName2.setText(person.getName());
            personFans2.setText(StringUtil.formatCount(person.getFansCount()) + "粉");
            boolean isFollow = false;
            if (person.getRelationFlag() == 2 || person.getRelationFlag() == 4) {
                isFollow = true;
            }
            personFollowBtn2.setFollow(isFollow);
            if (isFollow) {
                personFollowBtn2.setVisibility(View.GONE);
                personFollowBtn2.setOnClickListener(null);
            } else {
                personFollowBtn2.setVisibility(View.VISIBLE);
                // The second slot mirrors the first but follows through ApplyFriendClickListener
                // where the first uses AddFriendClickListener.
                personFollowBtn2.setOnClickListener(new ApplyFriendClickListener(this, person));
            }

            List<PersonLabel> label1List = person.getLabelList();
            if (label1List.isEmpty()) {
                labelRootFrame2.setVisibility(View.GONE);
            } else {
                PersonLabel label1 = label1List.get(0);
                labelRootFrame2.setVisibility(View.VISIBLE);
                QuanType labelType = (QuanType) BaseApplication.getInstance().getQuanTypes().get(Integer.parseInt(label1.getType()) - 1);
                ImageLoader2.getInstance().load(context, labelBg2, labelType.getLogoActive());
                label1Frame2.setVisibility(View.GONE);
                label2Frame2.setVisibility(View.GONE);
                label3Frame2.setVisibility(View.GONE);
                ArrayList<String> subLabel1 = label1.getSonLabelList();
                if (!subLabel1.isEmpty()) {
                    if (subLabel1.size() > 0) {
                        label1Frame2.setVisibility(View.VISIBLE);
                        personLabel12.setText(subLabel1.get(0));
                    }
                    if (subLabel1.size() > 1) {
                        label2Frame2.setVisibility(View.VISIBLE);
                        personLabel22.setText(subLabel1.get(1));
                    }
                    if (subLabel1.size() > 2) {
                        label3Frame2.setVisibility(View.VISIBLE);
                        personLabel32.setText(subLabel1.get(2));
                    }
                }
            }
        }
    }

    /**
     * Reads the post's ext JSON, expecting {"link": {"img", "title", "url", "content"}}. A missing
     * title shows "[网页]" and a missing image shows the default share icon. Any parse error is
     * swallowed and leaves the card views as they were.
     */
    private void bindLinkCard(BaseViewHolder holder, final ActiveAboutHome home) {
        String extJsonStr = home.getPostInfo().getExtJsonStr();
        if (!TextUtils.isEmpty(extJsonStr)) {
            try {
                JSONObject obj = new JSONObject(extJsonStr);
                if (obj.has("link")) {
                    JSONObject linkObj = obj.optJSONObject("link");
                    String imgUrl = linkObj.optString("img");
                    String urlTitle = TextUtils.isEmpty(linkObj.optString("title")) ? "[网页]" : linkObj.optString("title");
                    String url = linkObj.optString("url");
                    String content = linkObj.optString("content");
                    ImageView imgView = holder.getView(R.id.url_card_img);
                    TextView title = holder.getView(R.id.url_card_title);
                    View root = holder.getView(R.id.url_card_root_frame);
                    if (TextUtils.isEmpty(imgUrl)) {
                        ImageLoader2.getInstance().loadResource(context, imgView, R.drawable.icon_shareweb);// 默认图标
                    } else {
                        ImageLoader2.getInstance().load(context, imgView, imgUrl);
                    }
                    title.setText(urlTitle);
                    root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap builds a transient IM of file type 23 from the link fields,
                            // wrapped as {"clientJson": {"link": {...}}}, and opens the web card
                            // with it. The IM is neither sent nor stored here.
                            IM im = new IM();
                            im.setSendToNet(true);
                            im.setAccountId(BaseApplication.getInstance().getUserId());
                            im.setFromAccount(home.getSenderAid());
                            im.setFileType(23);
                            im.setDate(home.getCreateTime());
                            im.setSendExtJson(true);
                            im.setNeedToUpload(false);
                            try {
                                JSONObject extJsonObj = new JSONObject();
                                JSONObject clientJsonObj = new JSONObject();
                                JSONObject linkJsonObj = new JSONObject();
                                linkJsonObj.put("url", url);
                                linkJsonObj.put("title", urlTitle);
                                linkJsonObj.put("content", content);
                                linkJsonObj.put("img", imgUrl);
                                clientJsonObj.put("link", linkJsonObj);
                                extJsonObj.put("clientJson", clientJsonObj);
                                im.setExtJson(extJsonObj.toString());
                                ActivityNavigator.openWebCard(context, im);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.show("网页数据异常");
                            }
                        }
                    });
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Binds the content area for types 195 to 300. The shared parts come first: the content view
     * is hidden, the home row is shown only for a non-zero home id, and the row tap is set. The
     * publish and face chat card binders run next, and then an item without an IM shows "数据异常" and
     * stops. Each remaining block matches one type code, so at most one runs.
     */
    private void bindActiveContent(final BaseViewHolder holder, final ActiveAboutHome home) {
        TextView contentView = holder.getView(R.id.content);
        TextView contentMore = holder.getView(R.id.tv_content_more);
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        AldeRioInfo homeInfo = home.getHomeInfo();
        if (homeInfo == null) {
            if (home.getPostInfo() != null) {
                homeInfo = home.getPostInfo().getHomeInfo();
            }
        }
        final String name = (homeInfo == null ? "客厅" : (homeInfo.getName() + "的客厅"));
        final long homeId = (homeInfo == null ? 0 : homeInfo.getId());
        View frame2 = holder.getView(R.id.frame_2);
        frame2.setVisibility((homeId == 0L) ? View.GONE : View.VISIBLE);
        TextView tvName = holder.getView(R.id.home_name);
        tvName.setText(name);
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WatchRoomEntry.enterHomeSimple((BaseActivity) context, homeId, null);
            }
        });
        holder.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The IM id and date, 0 when the item has no IM, position the home's message list.
                // The tap is ignored for home id 0 and in viewMode 1.
                long imId = 0L;
                long time = 0L;
                if (home.getIm() != null) {
                    imId = home.getIm().getImId();
                    time = home.getIm().getDate();
                }
                if (homeId == 0) {
                    return;
                }
                if (viewMode == 1) {
                    return;
                }
                WatchRoomEntry.enterHomeAtMessageDefaultIndex((BaseActivity) context, homeId, imId, null, time);
            }
        });

        if (home.getItemType() == 199) {
            bindFaceChatCard(holder, home, true);
        }

        if (home.getItemType() >= 195 && home.getItemType() <= 198) {
            bindPublishCard(holder, home, true);
        }
        View voiceFrame = holder.getView(R.id.voice_root_frame);
        if (voiceFrame != null) {
            voiceFrame.setVisibility(View.GONE);
        }
        // Every block below reads home.getIm(), so a null IM ends the bind here, after the shared
        // header parts.
        if (home.getIm() == null) {
            if (contentView != null) {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText("数据异常");
            }
            return;
        }

        // Text items need the content view. The message is set plainly first, and bindTextContent
        // may replace it with the expandable rich version.
        if (home.getItemType() == 200 && contentView != null) {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(home.getIm().getMsg());
            bindTextContent(contentView, contentMore, home);
        }

        if (home.getItemType() == 203) {
            final IM im = home.getIm();
            bindVoice(holder, im);

        }

        if (home.getItemType() == 201) {
            // The picture layout is reset because holders are reused. setActiveType marks the IM
            // as shown in this list with the current view mode before the image helper loads it.
            final IMPictureParentLayout picParent = (IMPictureParentLayout) holder.getView(R.id.chat_pic);
            picParent.reset();
            final ImageView imageView = picParent.getImPictureView();
            home.getIm().setActiveType(true, viewMode);
            ImMessageImageHelper.loadImage(context, imageView, home.getIm(), picParent);
            picParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImagePreviewHelper.showImageMessage((Activity) context, home.getIm(), imageView, sourceType, KeyboardUtil.getScreenHeight(context));
                }
            });
        }

        if (home.getItemType() == 202) {
            try {
                final MyGifMovieView gifImageView = holder.getView(R.id.gif_frame);
                try {
                    // The size comes from clientJson.imageSize in the ext JSON. When it is absent
                    // or malformed, the size step is skipped and the view keeps its own sizing.
                    JSONObject object = home.getIm().getExtJsonNode("clientJson", "imageSize", JSONObject.class);
                    int width = JsonUtil.get(object, "width", Integer.class);
                    int height = JsonUtil.get(object, "height", Integer.class);
                    gifImageView.setImageSize(width, height);
                } catch (Exception e) {
                }
                String filePath = ImageUrlUtil.toFileUrl(home.getIm().getFilePath());
                String localFilePath = home.getIm().getTempFilePath();
                File file = TextUtils.isEmpty(localFilePath) ? null : new File(localFilePath);
                // A temp file is used only when it is a local path and the file exists; otherwise
                // the stored path is converted to a file URL and then an image URL.
                if (ImageUrlUtil.isLocalFile(localFilePath) && file != null && file.exists()) {
                    ImageLoader2.getInstance().load(mContext, gifImageView, localFilePath);
                } else {
                    ImageLoader2.getInstance().load(mContext, gifImageView, ImageUrlUtil.toImageUrl(filePath));
                }
                gifImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImagePreviewHelper.showImageMessage((Activity) context, home.getIm(), gifImageView, sourceType, KeyboardUtil.getScreenHeight(context));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (home.getItemType() == 205 || home.getItemType() == 204) {
            final MyVideoPlayer videoPlayer = (MyVideoPlayer) holder.getView(R.id.my_watch_video);
            final View framePlayer = holder.getView(R.id.video_frame);
            home.getIm().setActiveType(true, viewMode);
            // getVideoSize returns width and height in pixels. When either is 0, only the height
            // is forced to 180 dp and the width stays as laid out.
            int[] res = ImMessageImageHelper.getVideoSize(mContext, home.getIm());

            ToastUtil.log("asd", "asd   " + res[0] + "   " + res[1]);
            if (res[0] != 0 && res[1] != 0) {
                framePlayer.getLayoutParams().width = res[0];
                framePlayer.getLayoutParams().height = res[1];
                framePlayer.requestLayout();
            } else {
                framePlayer.getLayoutParams().height = DimenUtils.dp2px(context, 180);
                framePlayer.requestLayout();
            }

            final TextView centerTime = (TextView) holder.getView(R.id.file_time);
            centerTime.setVisibility(View.VISIBLE);
            // The duration is in milliseconds and shown as mm:ss: 75500 ms gives 75 s, shown as
            // 01:15. Zero or negative hides the label. The player receives the length in whole
            // seconds.
            long videoTime = home.getIm().getFileTime();
            if (videoTime <= 0) {
                centerTime.setVisibility(View.GONE);
            } else {
                int totalSecond = (int) (videoTime / 1000L);
                int minute = totalSecond / 60;
                int second = totalSecond % 60;
                String timeStr = DateUtil.twoDigits(minute) + ":" + DateUtil.twoDigits(second);
                centerTime.setText(timeStr);
            }
            videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader2.getInstance().load(mContext, videoPlayer.thumbImageView, ImageUrlUtil.toImageUrl(home.getIm().getFileImagePath()));
            videoPlayer.setPlayTimeInfo(0, videoTime / 1000L, centerTime);
            // The help action opens a player with the full URL built against ServerUrls.domainUrl,
            // the thumbnail path and the current playback position.
            videoPlayer.setPlayVideoListenter(new MyVideoPlayer.PlayVideoListener() {
                @Override
                public void onHelpClicked() {
                    IntentUtil.playVideo(context, ImageUrlUtil.toFullUrl(home.getIm().getFilePath(), ServerUrls.domainUrl),
                            ImageUrlUtil.toFileUrl(home.getIm().getFileImagePath()), "", false, videoPlayer.getCurrentPositionWhenPlaying());
                }
            });
        }

        if (home.getItemType() == 207) {
            // The IM's message text holds the shared room id. If it does not parse as a long, room
            // 0 is bound and entered.
            final CusWatchRoomShareCardView watchRoom = (CusWatchRoomShareCardView) holder.getView(R.id.watch_room_share);
            watchRoom.applyBackground();
            long roomId = 0L;
            try {
                roomId = Long.parseLong(home.getIm().getMsg());
            } catch (Exception e) {
            }
            watchRoom.bindHomeInfo(roomId, 0L);
            final long roomIdFinal = roomId;
            watchRoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WatchRoomEntry.enterHomeSimple((BaseActivity) context, roomIdFinal, null);
                }
            });
        }

        if (home.getItemType() == 208) {
            final CusMapViewForActiveList map = (CusMapViewForActiveList) holder.getView(R.id.map);
            // The message is JSON with lng, lat and location. The map is drawn from it on bind and
            // parsed again on tap, where a parse failure is only printed.
            final String msg = home.getIm().getMsg();
            map.showMap(JsonUtil.parse(msg, "lng", Double.class), JsonUtil.parse(msg, "lat", Double.class), JsonUtil.parse(msg, "location", String.class));
            map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONObject obj = new JSONObject(msg);
                        double lat = obj.optDouble("lat");
                        double lng = obj.optDouble("lng");
                        String address = obj.optString("location");
                        ActivityNavigator.openLocation(context, address, lat, lng);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        if (home.getItemType() == 215) {
            // The card takes its data from the IM. A tap hands the parsed ext JSON to
            // ChatSummaryHelper.setRecordSet before starting RecordSetListAct with from set to 0.
            // Empty ext JSON ignores the tap.
            CusRecordSetView recordSetView = (CusRecordSetView) holder.getView(R.id.record_set_card);
            recordSetView.reset();
            recordSetView.setData(home.getIm());
            recordSetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String extJson = home.getIm().getExtJson();
                    if (TextUtils.isEmpty(extJson)) {
                        return;
                    }
                    try {
                        JSONObject obj = new JSONObject(extJson);
                        ChatSummaryHelper.setRecordSet(obj);
                        Intent intent = new Intent(context, RecordSetListAct.class);
                        intent.putExtra("from", 0);
                        IntentUtil.startActivity(context, intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        if (home.getItemType() == 222) {
            // The ext JSON embeds the post under videoSetFeed. When fetchPostInfo finds it in the
            // static cache, the cached copy was already bound synchronously and the embedded one
            // is skipped. Otherwise the embedded post is shown at once and replaced by the server
            // copy on success.
            final CusBestImSetForFaceChatView videoSetView = (CusBestImSetForFaceChatView) holder.getView(R.id.video_feed_set);
            videoSetView.reset();
            JSONObject obj = JsonUtil.parse(home.getIm().getExtJson(), "videoSetFeed", JSONObject.class);
            if (obj != null) {
                final AldeRioPostInfo info = new AldeRioPostInfo(obj);
                boolean fetchLocal = fetchPostInfo(info.getId(), false, new PostInfoCallback() {
                    @Override
                    public void onPostInfo(AldeRioPostInfo latest) {
                        videoSetView.bindPost(latest, null);
                    }
                });
                if (!fetchLocal) {
                    videoSetView.bindPost(info, null);
                }
                videoSetView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap hands the embedded post, not the fetched one, to the details
                        // screen through setCurrentPost, and asks it to wait for network data.
                        BestImDetailsForFaceChatAct.setCurrentPost(info);
                        Intent intent = new Intent(context, BestImDetailsForFaceChatAct.class);
                        intent.putExtra("homeId", info.getHomeId());
                        intent.putExtra("homePrivacy", info.getHomePrivacy());
                        intent.putExtra("waitForNetData", true);
                        IntentUtil.startActivity(context, intent);
                    }
                });
            }
        }

        if (home.getItemType() == 223) {
            bindLinkCard(holder, home);
        }
    }

    /**
     * Shows the voice row and binds its duration, play animation and seek bar to the shared
     * player. Tapping the row plays the IM on the music stream through playVoiceWithType; whether
     * it starts, switches or stops depends on playingImId.
     */
    protected void bindVoice(BaseViewHolder holder, final IM im) {
        final View voiceRootFrame = holder.getView(R.id.voice_root_frame);
        voiceRootFrame.setVisibility(View.VISIBLE);
        voiceRootFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoiceWithType(im, VoiceRecorder.MUSIC_STREAM);
            }
        });
        final TextView tvVoiceTime = (TextView) holder.getView(R.id.chat_voice_content);
        holder.getView(R.id.chat_voice_parent);
        final ImageView tvVoicePlay = (ImageView) holder.getView(R.id.chat_voice_play);
        final CusVoiceSeekBarView voiceSeekBar = (CusVoiceSeekBarView) holder.getView(R.id.voice_seek_bar);
        long lenMs = im.getFileTime();
        // Values above 500 are taken as milliseconds and converted to whole seconds; smaller
        // values are used as they are. Anything under 1 becomes 1, so 3400 gives 3 and 0 gives 1.
        if (lenMs > 500) {
            lenMs = lenMs / 1000;
        }
        lenMs = lenMs > 1 ? lenMs : 1;// 保证最少有1秒
        tvVoiceTime.setText(TimeFormatter.formatDuration(lenMs));
        // The play icon's drawable must be an AnimationDrawable. The seek bar then drives the
        // shared player directly: play resumes it and starts the animation, and pause pauses it
        // and resets the animation to its first frame. isVoicePaused records the pause, so a
        // rebind does not restart the animation.
        final AnimationDrawable voiceAn = (AnimationDrawable) tvVoicePlay.getDrawable();
        // 增加滑动
        voiceSeekBar.setOnVoiceSeekBarChangeListener(new CusVoiceSeekBarView.VoiceSeekBarListener() {
            @Override
            public void onPlay() {
                if (audioPlayer != null) {
                    isVoicePaused = false;
                    audioPlayer.getPlayer().start();
                    if (!voiceAn.isRunning()) {
                        voiceAn.start();
                    }
                }
            }

            @Override
            public void onSeek(int sec) {
                if (audioPlayer != null) {
                    audioPlayer.seekPlayer(sec);
                }
            }

            @Override
            public void onPause() {
                if (audioPlayer != null) {
                    isVoicePaused = true;
                    audioPlayer.getPlayer().pause();
                    voiceAn.selectDrawable(0);
                    voiceAn.stop();
                }
            }
        });
        // Only the row whose IM matches playingImId while a voice is playing shows the seek bar.
        // Its animation restarts on rebind unless the voice is paused.
        if (isVoicePlaying && playingImId == im.getImId()) {
            if (!voiceAn.isRunning()) {
                if (!isVoicePaused) {
                    voiceAn.start();
                }
            }
            if (this.voiceSeekBar != null && this.voiceSeekBar.getTargetId() == im.getId()) {
                voiceSeekBar.setVisibility(View.VISIBLE);
            } else {
                voiceSeekBar.setVisibility(View.VISIBLE);
            }
            // The adapter keeps this seek bar as the active one and ties it to the IM before
            // binding it to the shared player at the player's current position.
            this.voiceSeekBar = voiceSeekBar;
            voiceSeekBar.setTargetId(im.getId());
            voiceSeekBar.bindPlayer(im.getFileTime(), audioPlayer.getCurrentPosition(), true, 0, audioPlayer.getPlayer());
        } else {
            // Rows that are not playing have their animation stopped and returned to its first
            // frame 100 ms after binding, and their seek bar hidden.
            tvVoicePlay.postDelayed(new Runnable() {
                @Override
                public void run() {
                    voiceAn.stop();
                    voiceAn.selectDrawable(0);
                }
            }, 100);
            if (this.voiceSeekBar != null && this.voiceSeekBar.getTargetId() == im.getId()) {
                voiceSeekBar.setVisibility(View.GONE);
            } else {
                voiceSeekBar.setVisibility(View.GONE);
            }
            tvVoiceTime.setVisibility(View.VISIBLE);
        }
    }

    final void bindFaceChatCard(final BaseViewHolder holder, final ActiveAboutHome home, final boolean needFetchRemote) {

    }

    final void bindPublishCard(final BaseViewHolder holder, final ActiveAboutHome home, final boolean needFetchRemote) {
    }

    /**
     * Only a CusExpandTextView gets rich text and collapsing; any other view gets the raw message.
     * The expand state is kept per item id in expandedStates, defaulting to 0, and is updated by
     * the view's listener, so a reused holder shows each item's own state.
     */
    private void bindTextContent(TextView tvContent, TextView tvMore, ActiveAboutHome home) {
        tvContent.setVisibility(View.VISIBLE);
        final String content = home.getIm().getMsg();
        if (!(tvContent instanceof CusExpandTextView)) {
            tvContent.setText(content);
            return;
        }
        if (TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        } else {
            SpannableString str = new SpannableString(content);
            str = RichTextUtil.applySpans(str, mContext, true, home.getIm().getFromAccount());
            int expandState = expandedStates.get(home.getId(), 0);
            // The text width is the screen width minus 86 dp, or 110 dp in viewMode 1, with 6
            // lines before collapsing. If 86 dp is 258 px, a 1080 px screen leaves 822 px.
            int nonContentWidth = DimenUtils.dp2px(mContext, 86);// 非文字区域的总长度
            nonContentWidth = viewMode == 1 ? DimenUtils.dp2px(mContext, 110) : nonContentWidth;
            CusExpandTextView cusExpandTextView = (((CusExpandTextView) tvContent));
            cusExpandTextView.setListener(new CusExpandTextView.OnExpandStateListener() {
                @Override
                public void onExpandStateChanged(int state) {
                    expandedStates.put(home.getId(), state);
                }

                @Override
                public boolean canExpand(int position) {
                    return true;
                }
            });
            cusExpandTextView.setExpandableText(str, KeyboardUtil.getScreenWidth(mContext) - nonContentWidth, 6, expandState);
        }

    }

    /**
     * Needs the write storage permission. Without it, a request is made and this call ends, so the
     * user has to tap again.
     */
    protected void playVoice(final IM im, final int flag, final String vPath, final int stream) {
        if (!((BaseActivity) context).hasPermission(PERMISSION.WRITE_EXTERNAL_STORAGE)) {
            ((BaseActivity) context).requestPermissions(PERMISSION.WRITE_EXTERNAL_STORAGE);
            return;
        }
        // The first runnable runs once the voice file is local. If the same IM is playing, it
        // stops; if another IM is playing, that one stops and this one starts; if nothing is
        // playing, this one starts. notifyDataSetChanged then redraws every row's animation and
        // seek bar.
        downloadVoiceThen(im, flag, vPath, new Runnable() {
            @Override
            public void run() {
                if (isVoicePlaying) {
                    if (playingImId == im.getImId()) {
                        // 停止当前播放
                        audioPlayer.stopPlayback();
                        playingImId = -1;
                        isVoicePlaying = false;
                    } else {
                        audioPlayer.stopPlayback();
                        playingImId = im.getImId();
                        isVoicePlaying = true;
                        audioPlayer.startPlayback(vPath, stream);
                    }
                } else {
                    isVoicePlaying = true;
                    audioPlayer.startPlayback(vPath, stream);
                    playingImId = im.getImId();
                }
                notifyDataSetChanged();
            }
        }, new Runnable() {
            @Override
            public void run() {
                // After a download, the path is computed again and playVoice re-entered, which now
                // finds the file and takes the first runnable.
                final String vPath = ImDbHelper.getVoicePath(im);
                playVoice(im, flag, vPath, stream);
            }
        });
    }

    /**
     * Entry point from the voice row: resolves the IM's local voice path and plays it on the given
     * stream.
     */
    public void playVoiceWithType(final IM im, final int stream) {
        playVoice(im, 0, ImDbHelper.getVoicePath(im), stream);
    }

    protected void downloadVoiceThen(final IM im, final int flag, final String vPath, final Runnable runnable, final Runnable reFetchRunnable) {
        // If vPath is set and the file exists, runnable runs at once on the caller's thread.
        // Otherwise, when the IM has no remote path, a failure toast ends the attempt. When it has
        // one, a new thread downloads the file to getVoicePath(im).
        if (!StringUtil.isNotEmpty(vPath) || !(new File(vPath).exists())) {
            if (TextUtils.isEmpty(im.getFilePath())) {
                Toast.makeText(context, "获取语音文件失败", Toast.LENGTH_SHORT).show();
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 将语音文件从服务器下载到本地路径
                        String url = im.getFilePath();
                        // The remote path is read first, and the local target path is computed
                        // from the IM, which keeps its remote path for later attempts.
                        final String vPathMake = ImDbHelper.getVoicePath(im);
                        final int result = FileUtil.download(ImageUrlUtil.toFileUrl(url), vPathMake);

                        // Only a positive result counts as success. reFetchRunnable is posted to
                        // the UI thread only while the activity is not finishing, because it
                        // re-enters playVoice and rebinds the list. Other results go to the
                        // handler as message 1011, and exceptions in the thread are swallowed.
                        if (result > 0) {
                            if (!((BaseActivity) context).isFinishing() && reFetchRunnable != null) {
                                ((BaseActivity) context).runOnUiThread(reFetchRunnable);
                            }
                        } else {
                            Message.obtain(handler, 1011, result).sendToTarget();
                        }
                    } catch (Exception e) {
                    }
                }
            }).start();
        } else {
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * Shared comment board supplied by the host screen through setCommentBoardView;
     * openCommentBoard does nothing while it is null.
     */
    private FaceChatListCommentBoardView commentBoardView;

    public void setCommentBoardView(FaceChatListCommentBoardView commentBoardView) {
        this.commentBoardView = commentBoardView;
    }

    /**
     * Sends the first media item of forwardPost as a message to the chosen account or group, and
     * returns when forwardPost is null or has no media. The message is sent as the current user,
     * and MessageSender sends it with type 6.
     */
    private void forwardToRoom(final long toAccId, final long toGroupId, final int flag, final int topicId) {
        if (forwardPost == null || forwardPost.getMediaList().isEmpty()) {
            return;
        }
        IM im = new IM();
        im.setDate(System.currentTimeMillis());
        im.setStatus(0);
        im.setAccountId(BaseApplication.getInstance().getUserId());
        im.setFromAccount(BaseApplication.getInstance().getUserId());// 发送者为自己
        im.setToAccount(toAccId);
        im.setImGroupId(toGroupId);
        im.setShowFlagNew(topicId);
        im.setTopicId(0L);
        im.setType(0);
        // The media length is in seconds and is stored in milliseconds, so 12 becomes 12000.
        im.setFileTime(forwardPost.getMediaList().get(0).getFileTime() * 1000L);// 记录毫秒
        im.setFileType(5);// 直接定义为小视频
        im.setFilePath(forwardPost.getMediaList().get(0).getFilePath());
        im.setFileImagePath(forwardPost.getMediaList().get(0).getFileImagePath());
        im.setNeedToUpload(false);
        // flag 0 marks a watch-room message. The IM's thread id is resolved from the finished IM
        // just before sending.
        im.setWatchRoomIM(flag == 0);
        im.setGroupId(ImThreadManager.getOrCreateThreadId(context, im, 0));
        MessageSender.getInstance().send((Activity) context, 6, im);
        ToastUtil.show("已转发");
    }

    // 动态转发
    private AldeRioPostInfo forwardPost;

    /**
     * Handles only RESULT_OK for request 10102. Missing extras default to -1 for the account, room
     * and privacy and to 0 for the talk channel, which forwardToRoom stores through
     * setShowFlagNew.
     */
    public void onActivityResultForward(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 10102:
                final long toWho = data.getLongExtra("toAccountId", -1L);
                final long toRoomId = data.getLongExtra("roomId", -1L);
                final int flag = data.getIntExtra("privacy", -1);
                final int talkChannel = data.getIntExtra("talkChannel", 0);
                forwardToRoom(toWho, toRoomId, flag, talkChannel);
                break;
        }
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Receives a home from fetchHomeInfo, synchronously on a cache hit or later on network
     * success.
     */
    public interface HomeInfoCallback {
        void onHomeInfo(AldeRioInfo info);
    }

    /**
     * Receives a post from fetchPostInfo, with the same timing rules as HomeInfoCallback.
     */
    public interface PostInfoCallback {
        void onPostInfo(AldeRioPostInfo post);
    }

    /**
     * Receives an IM from fetchImInfo. On a network result the IM carries only the id, like count,
     * like flag and comment count.
     */
    public interface ImInfoCallback {
        void onImInfo(IM im);
    }

    /**
     * Works like fetchHomeInfo but uses the per-adapter cache. The request sends the id as a
     * string. From the first element of "list" it builds an IM holding only likeCount, likeType
     * (as the like flag), commentCount and the id, caches it and calls back. An empty list, a JSON
     * error or a failure never calls back.
     */
    public boolean fetchImInfo(long id, boolean isRefresh, ImInfoCallback callback) {
        if (!isRefresh) {
            for (int i = 0; i < cachedIms.size(); i++) {
                IM cacheIm = cachedIms.get(i);
                if (cacheIm.getImId() == id) {
                    callback.onImInfo(cacheIm);
                    return true;
                }
            }
        }
        AldeRioApi.getImInfos(id + "", new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject obj) {
                JSONArray list = obj.optJSONArray("list");
                if (list != null && list.length() != 0) {
                    try {
                        JSONObject imObj = list.getJSONObject(0);
                        IM targetIm = new IM();
                        targetIm.setCurLikeCount(JsonUtil.get(imObj, "likeCount", Integer.class));
                        targetIm.setCurLikeFlag(JsonUtil.get(imObj, "likeType", Integer.class));
                        targetIm.setCurCommentCount(JsonUtil.get(imObj, "commentCount", Integer.class));
                        targetIm.setImId(id);
                        cacheIm(targetIm);
                        callback.onImInfo(targetIm);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Object tag, String msg) {
            }
        });
        return false;
    }

    /**
     * 增加支持，直接传入 view
     */
    public void bindPersonLogo(CusPersonLogoView logoView, long homeId, long accountId, int type, String logo) {
        // Ignores a null view. Every non-null view gets a 2 dp border before any lookup.
        if (logoView == null) {
            return;
        }
        AldeRioMember member = null;
        final AldeRioInfo homeInfo;
        logoView.setBorderWidth(DimenUtils.dp2px(context, 2));// 这里默认加2
        // With a home id, the member and home come from AldeRioCache when its entry matches the
        // id, and from AldeRioController lookups otherwise. Without one, the account is looked up
        // in concern contacts and then local contacts and wrapped as a member. homeInfo stays null
        // in that case, so no cover is applied.
        if (homeId > 0L) {
            AldeRioInfo info = AldeRioCache.getInstance().getCachedInfo(homeId);
            if (info != null && info.getId() == homeId) {
                homeInfo = info;
                member = AldeRioController.getInstance().findMemberIn(info, accountId);
            } else {
                member = AldeRioController.getInstance().findMember(homeId, accountId);
                homeInfo = AldeRioController.getInstance().findInfo(homeId);
            }
        } else {// 除了支持客厅，还加上了对于aid的支持
            homeInfo = null;
            CloudContact concern = ContactHelper.getConcernContacts(mContext).get(accountId);
            if (concern != null) {
                member = new AldeRioMember();
                member.setProfileSimple(concern);
            } else {
                CloudContact local = ContactHelper.getLocalContacts(mContext).get(accountId);
                if (local != null) {
                    member = new AldeRioMember();
                    member.setProfileSimple(local);
                }
            }
        }
        // The current user's avatar is loaded from the app's stored logo without a lookup. The
        // cover is set only when both the home and the member are known.
        if (accountId == BaseApplication.getInstance().getUserId()) {
            // 自己的不需要再请求了，直接设置
            logoView.loadLogo(0L, null, BaseApplication.getInstance().getLogo2());
            if (homeInfo != null && member != null) {
                logoView.setCoverRole(member.getLogoCoverType(homeInfo.getPrivacy(), homeInfo.getCreatorAid()));
            }
            return;
        }
        // A known member is bound through bindContactInternal; otherwise the logo passed in is
        // loaded for the account. The last argument to both is true when there is no home (home id
        // 0).
        if (member != null) {
            logoView.bindContactInternal(member, type, homeId == 0);
            // 设置遮罩
            if (homeInfo != null) {
                logoView.setCoverRole(member.getLogoCoverType(homeInfo.getPrivacy(), homeInfo.getCreatorAid()));
            }
        } else {
            logoView.loadLogoInternal(accountId, null, logo, type, homeId == 0);
        }
    }

}
