/*
 * Shows one "best messages" post as a time-ordered chat list, with a header for the post's author,
 * text and time, and a bottom bar with comment, praise, share and collect actions. The post first
 * arrives in the intent, and its messages are shown at once; loadPostDetail then fetches the post
 * again and replaces them, and both paths fill the same imList instance that BestImAdapter
 * renders. Most user actions are not handled here but posted as Intents on the event bus, while
 * onEventMainThread receives count updates and patches either the page's own post or embedded post
 * messages and their cached details. A single FaceChatListCommentBoardView is created in
 * initInputBoard, attached to the window in onColorBackgroundAdded and rebound to whichever post
 * or message is being commented on. Voice messages play through one VoiceRecorder, and the
 * adapter's playingImId marks the row whose animation runs; the clip is downloaded first when no
 * local copy exists.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.FeedPraiseHelper;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.MyGifMovieView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.util.ChatSummaryHelper;
import com.calnonia.ismpbc.view.CusInputBottomBar;
import com.calnonia.ismpbc.view.CusMapViewForBestImList;
import com.calnonia.ismpbc.view.CusRecordSetViewForBestImList;
import com.calnonia.ismpbc.view.CusUrlCardView;
import com.calnonia.ismpbc.view.FaceChatListCommentBoardView;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.IMConverDetailsAct;
import com.calnonia.plugin.im.IMPictureParentLayout;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.ImMessageImageHelper;
import com.calnonia.plugin.im.ImMessageManager;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ActivityLauncher;
import com.calnonia.util.DateUtil;
import com.calnonia.util.FileUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.TimeFormatter;
import com.calnonia.util.ViewUtils;
import app.account.BaseApplication;
import app.chat.ImagePreviewHelper;
import app.config.ServerUrls;
import app.share.ShareMenuDialog;
import app.voice.VoiceRecorder;
import com.calnonia.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Click listeners read postInfo at click time, so they follow whatever loadPostDetail last stored.
 * The header built in addHeaderView keeps the values that were present when bindViews ran. imList
 * is handed to the adapter once and is later changed only in place.
 */
public class BestImDetailsAct extends BaseActivity {
    private Topbar topbar;
    private RecyclerView recyclerView;
    private BestImAdapter adapter;
    /**
     * Same instance the adapter renders; loadPostDetail clears and refills it rather than
     * reassigning it, so the adapter keeps seeing the current messages.
     */
    private List<IM> imList = new ArrayList<>();
    /**
     * Read from the intent. It picks the source of homeInfo, filters count-update events, scopes
     * forwarding and person pages, and is shown in the sender's nickname lookup in the header.
     */
    private long homeId;
    private int homePrivacy;
    /**
     * Starts as the intent extra and is replaced with a freshly parsed object each time
     * loadPostDetail succeeds.
     */
    private AldeRioPostInfo postInfo;
    private AldeRioInfo homeInfo;
    protected FaceChatListCommentBoardView commentBoard;
    private TextView commentNumView;
    private TextView praiseNumView;
    private ImageView praiseIconView;
    /**
     * Used only for showInputRunnable, so that onBackPressed can cancel a pending keyboard
     * request.
     */
    private Handler showInputHandler = new Handler();
    /**
     * Time in ms of the last keyboard adjustment. When two height changes arrive within 200 ms of
     * each other, the input bar's offset is reset to zero instead of taking the new height.
     */
    private long lastKeyboardTime = 0;
    /**
     * Screen y of the list, measured 500 ms after binding. It stays 0 until then and is given to
     * image previews as the list's top edge.
     */
    private int listScreenTop;
    /**
     * Focuses the comment text field and opens the keyboard. The input view must be a
     * CusInputBottomBar for the cast to succeed, and the runnable is posted 200 ms after the board
     * is shown.
     */
    private Runnable showInputRunnable = new Runnable() {
        @Override
        public void run() {
            ((CusInputBottomBar)commentBoard.getInputView()).getIM_Text_Edit().requestFocus();
            KeyboardUtil.showKeyboard(self, commentBoard.getInputView());
        }
    };
    protected VoiceRecorder voicePlayer;
    /**
     * Post details fetched for embedded post messages (file type 10). getPostInfo appends to it on
     * success and searches it linearly by id; the shown code only adds to it. onEventMainThread
     * edits these entries so that later binds show updated counts.
     */
    private ArrayList<AldeRioPostInfo> postInfoCache = new ArrayList<>();

    @Override
    protected int getLayoutId2() {
        return R.layout.act_best_im_details;
    }

    /**
     * If the bundle is null, every field keeps its default, including a null postInfo and
     * homeInfo.
     */
    @Override
    protected void readIntentArgs(Bundle bundle) {
        if (bundle != null) {
            homePrivacy = bundle.getInt("homePrivacy");
            homeId = bundle.getLong("homeId");
            postInfo = (AldeRioPostInfo) bundle.getSerializable("postInfo");
            // A privacy of 0 reads the home from AldeRioCache; any other value reads it from
            // AldeRioController.
            if (homePrivacy == 0) {
                homeInfo = AldeRioCache.getInstance().getCachedInfo(homeId);
            } else {
                homeInfo = AldeRioController.getInstance().findInfo(homeId);
            }
        }
    }

    @Override
    protected void bindViews(View view) {
        // The loading view shown here is hidden only in loadPostDetail's callbacks, on success or
        // failure. initInputBoard runs before the list is set up so that commentBoard exists for
        // every listener wired below.
        showLoading();
        initTopbar();
        initInputBoard(view);
        // Messages from the intent's post are shown immediately; loadPostDetail later swaps in the
        // server copy.
        imList.addAll(postInfo.getChatImList());
        // Sorts oldest first by date; for example, dates 300, 100, 200 become 100, 200, 300.
        // Comparing with < and > instead of subtracting keeps large long dates from overflowing an
        // int result. Equal dates keep their order because Collections.sort is stable.
        Collections.sort(imList, new Comparator<IM>() {
            @Override
            public int compare(IM im, IM t1) {
                if (im.getDate() > t1.getDate()) {
                    return 1;
                } else if (im.getDate() < t1.getDate()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        // The adapter must exist before addHeaderView, which attaches the header to it, and before
        // loadPostDetail's callback notifies it.
        adapter = new BestImAdapter(imList);
        addHeaderView();
        loadPostDetail();
        recyclerView = findViewById(R.id.recyclerView);
        // Adds a 50 dp blank footer below the last row.
        RecyclerViewUtil.addEmptyFooter(self, adapter, ScreenUtil.dp2px(self, 50));
        LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The screen location is only meaningful once the list is laid out, so it is read after a
        // 500 ms delay rather than immediately.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                recyclerView.getLocationOnScreen(location);
                listScreenTop = location[1];
            }
        }, 500);
        voicePlayer = new VoiceRecorder(self);
        // When a clip ends, clearing playingImId and redrawing makes the voice row's binding in
        // convert stop its animation.
        voicePlayer.setPlayListener(new VoiceRecorder.RecordCallbackAdapter() {
            @Override
            public void onPlayComplete() {
                if (adapter != null) {
                    adapter.playingImId = 0;
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // Binds the board to this page's post with app type 10003, the same as comment_frame
        // below, but also posts showInputRunnable so the keyboard opens 200 ms later. The count
        // listener posts an update event that this activity also receives, so onEventMainThread
        // updates postInfo and the bottom bar.
        findViewById(R.id.write_comment_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentBoard.setAppType(10003);
                commentBoard.bindPostInfo(postInfo, true);
                commentBoard.setCommentNumChangeListener(new FaceChatListCommentBoardView.CommentNumChangeListener() {
                    @Override
                    public void onCommentNumChanged(long postId, int commentNum) {
                        // Only the comment count is set. This activity's own receiver reads -1 for
                        // the praise extras and leaves praise state unchanged.
                        Intent intent = new Intent("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG");
                        intent.putExtra("KEY_HOME_ID", postInfo.getHomeId());
                        intent.putExtra("KEY_POST_ID", postId);
                        intent.putExtra("KEY_POST_COMMENT_NUM", commentNum);
                        eventBus.post(intent);
                    }
                });
                commentBoard.showBoard();
                showInputHandler.postDelayed(showInputRunnable, 200);
            }
        });
        findViewById(R.id.comment_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same board binding as write_comment_frame, but without opening the keyboard.
                commentBoard.setAppType(10003);
                commentBoard.bindPostInfo(postInfo, true);
                commentBoard.setCommentNumChangeListener(new FaceChatListCommentBoardView.CommentNumChangeListener() {
                    @Override
                    public void onCommentNumChanged(long postId, int commentNum) {
                        Intent intent = new Intent("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG");
                        intent.putExtra("KEY_HOME_ID", postInfo.getHomeId());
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
            public void onClick(View view) {
                // The contact id passed is the current user's id; showShareDialog builds its menu
                // from homeInfo and the post.
                showShareDialog(BaseApplication.getInstance().getUserId(), postInfo);
            }
        });
        // Collecting is delegated: the post id goes out on the event bus and another receiver does
        // the work.
        findViewById(R.id.collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("GroupBestImListFragment_COLLECT_TARGET_BEST_IM_SET_POST_ID");
                intent.putExtra("postId", postInfo.getId());
                eventBus.post(intent);
            }
        });
        View praiseFrame = findViewById(R.id.praise_frame);
        praiseFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is posted while the post id is 0.
                if (postInfo.getId() == 0) {
                    return;
                }
                Intent intent = new Intent("com.calnonia.lx.help.group.ACTION_CLICK_PRAISE_TO_FACE_CHAT_FEED");
                intent.putExtra("postInfo", postInfo);
                // The anchor array is read at indexes 0 to 2 (x, y and an absolute y offset). All
                // three are forwarded so the receiver can place its praise popup.
                float[] position = BaseIMActivity.getPopupAnchor(view);
                intent.putExtra("posX", position[0]);
                intent.putExtra("posY", position[1]);
                intent.putExtra("absOffsetY", position[2]);
                eventBus.post(intent);
            }
        });
        praiseFrame.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intent intent = new Intent("com.calnonia.lx.help.group.ACTION_LONG_CLICK_PRAISE_TO_FACE_CHAT_FEED");
                intent.putExtra("postInfo", postInfo);
                float[] position = BaseIMActivity.getPopupAnchor(view);
                intent.putExtra("posX", position[0]);
                intent.putExtra("posY", position[1]);
                intent.putExtra("absOffsetY", position[2]);
                eventBus.post(intent);
                // Returning true consumes the long press, so the plain click listener does not
                // also fire.
                return true;
            }
        });
        commentNumView = findViewById(R.id.comment_num);
        praiseNumView = findViewById(R.id.praise_num);
        praiseIconView = findViewById(R.id.praise);
        // Must come after the three findViewById calls above, since it writes into those views.
        refreshPostCounts();
    }

    /**
     * Starts a single-message forward. The shared transmit list is cleared and then holds only im.
     * The target picker opens with a filter scoped to this home (group id homeId), no account (0)
     * and the message's talk channel. Request code 1000 is the value onActivityResult checks
     * before posting the trigger event.
     */
    public void transmitIm(IM im) {
        ImMessageManager.getInstance().clearTransmitList();
        ImMessageManager.getInstance().addTransmitIm(im);
        Intent intent = new Intent(self, SelectTransmitTargetAct.class);
        IMConverDetailsAct.TransmitTargetFilter filter = new IMConverDetailsAct.TransmitTargetFilter();
        filter.toAccountId = 0L;
        filter.imGroupId = homeId;
        filter.talkChannel = im.getShowFlagNew();
        intent.putExtra("ARG_TOACCOUNT_ID", 0);
        intent.putExtra("ARG_FILTER", filter);
        ActivityLauncher.startForResult(self, intent, 1000);
    }

    /**
     * Makes the comment board as tall as the bottom edge of the visible window frame; for example,
     * a frame ending at y 2200 gives a 2200 px board. The board is added straight to the decor
     * view, so it overlays the whole window rather than sitting inside the page layout.
     */
    @Override
    protected void onColorBackgroundAdded() {
        // 1. 获取activity根View
        final Rect rect = new Rect();
        final View decorView = self.getWindow().getDecorView();
        // 2. 获取屏幕的可见高度
        decorView.getWindowVisibleDisplayFrame(rect);
        int displayHeight = (rect.bottom);
        ViewGroup.LayoutParams layoutParamsListener = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, displayHeight);
        commentBoard.setLayoutParams(layoutParamsListener);
        ((ViewGroup) self.getWindow().getDecorView()).addView(commentBoard);
    }


    @Override
    public void afterContentSet() {
        // Pairs with unregistering in onActivityDestroyed; events arrive only between the two
        // calls.
        eventBus.register(this);
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    /**
     * The three action checks are separate ifs, so a single intent is tested against all of them.
     */
    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) {
            return;
        }
        if ("BestImDetailsAct_FINISH".equals(intent.getAction())) {
            finish();
        }
        if ("GroupBestImListFragment_UPDATE_BEST_IM_LIST_ADAPTER".equals(intent.getAction())) {
            loadPostDetail();
        }
        if ("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG".equals(intent.getAction())) {
            // Each extra defaults to -1, meaning "not sent". Only values of 0 or more are applied
            // below, so a sender may update just one count.
            int commentNum = intent.getIntExtra("KEY_POST_COMMENT_NUM", -1);
            int praiseFlag = intent.getIntExtra("KEY_POST_PRAISE_FLAG", -1);
            int praiseCount = intent.getIntExtra("KEY_POST_PRAISE_COUNT", -1);
            long postId = intent.getLongExtra("KEY_POST_ID", -1);
            long menuHomeId = intent.getLongExtra("KEY_HOME_ID", -1);
            int essenceState = intent.getIntExtra("KEY_ESSENCE_STATE", -1);
            // Events for another home are dropped. A missing or non-positive home id counts as
            // matching.
            if(menuHomeId != homeId && menuHomeId > 0) {
                return;
            }
            if (postId > 0) {
                // The page's own post updates postInfo and the bottom bar. Any other id is looked
                // up among embedded post messages, whose msg holds the post id as text; for
                // example, post 42 matches msg "42".
                if (this.postInfo.getId() == postId) {
                    if (commentNum >= 0) {
                        this.postInfo.setCommentsNum(commentNum);
                    }
                    if (praiseFlag >= 0) {
                        // Any positive flag marks the post as liked, and the raw flag becomes the
                        // like type. For example, 3 gives liked with type 3, while 0 gives not
                        // liked with type 0.
                        this.postInfo.setLikeFlag(praiseFlag > 0 ? true : false);
                        this.postInfo.setLikeType(praiseFlag);
                    }
                    if (praiseCount >= 0) {
                        this.postInfo.setLikeCount(praiseCount);
                    }
                    if (essenceState >= 0) {
                        this.postInfo.setEssenceStatus(essenceState);
                    }
                    refreshPostCounts();
                } else {
                    for (int i=0; i<imList.size(); i++) {
                        IM im = imList.get(i);
                        if (im.getFileType() == 10 && im.getMsg().equals(postId+"")) {
                            // The matching cached detail is updated as well, because bindPostItem
                            // reads counts from the cache and copies them back onto the message on
                            // every bind.
                            AldeRioPostInfo info = null;
                            for (int j=0; j<postInfoCache.size(); j++) {
                                if (postInfoCache.get(j).getId() == postId) {
                                    info = postInfoCache.get(j);
                                    break;
                                }
                            }
                            if (commentNum >= 0) {
                                im.setCurCommentCount(commentNum);
                                if(info != null)
                                    info.setCommentsNum(commentNum);
                            }
                            if (praiseFlag >= 0) {
                                im.setCurLikeFlag(praiseFlag);
                                if(info != null)
                                    info.setLikeType(praiseFlag);
                            }
                            if (praiseCount >= 0) {
                                im.setCurLikeCount(praiseCount);
                                if(info != null)
                                    info.setLikeCount(praiseCount);
                            }
                            // Runs once per matching message, so several embeds of one post redraw
                            // the list several times.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 1000 is the request code used by transmitIm. On success, the actual send is left to
        // whichever receiver handles the trigger event.
        if(requestCode == 1000) {
            Intent intent = new Intent("com.calnonia.lx.help.group.ACTION_NEED_IM_CONVER_DETAILS_ACT_TRIGGER_TRANSMIT");
            eventBus.post(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // When hideBoard returns false, the back press is consumed and any pending keyboard
        // request is cancelled. Otherwise the activity handles back normally.
        if (commentBoard != null && !commentBoard.hideBoard()) {
            showInputHandler.removeCallbacks(showInputRunnable);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // voicePlayer is assigned only in bindViews, so it may still be null here.
        if(voicePlayer != null) {
            voicePlayer.releasePlayer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any clip when the page leaves the foreground; playingImId is not changed here.
        voicePlayer.stopPlayback();
    }

    /**
     * Creates the board and wires up keyboard handling, but does not attach the board;
     * onColorBackgroundAdded adds it to the window. Height changes reported as negative wait 100
     * ms before being applied, while all others are applied at once.
     */
    protected void initInputBoard(View root) {
        commentBoard = new FaceChatListCommentBoardView(self);
        commentBoard.setHomeInfo(homeInfo);
        ViewGroup finalRoot = root.findViewById(R.id.final_root);
        commentBoard.setBlankViewHeightOffset(ScreenUtil.dp2px(self, 0));
        final View inputView = commentBoard.getInputView();
        ViewUtils.addKeyboardListener(self,new ViewUtils.KeyboardVisibilityListener() {
            @Override
            public void onKeyboardHeightChanged(int s, final int height) {
                // If this change comes within 200 ms of the previous one, the input bar is reset
                // to 0; otherwise the bar is shifted by height. For example, changes at 0 ms and
                // 150 ms leave the bar at 0 after the second, while a change 500 ms later applies
                // its height.
                inputView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(System.currentTimeMillis() - lastKeyboardTime < 200) {
                            inputView.setTranslationY(0);
                        }else{
                            inputView.setTranslationY(height);
                        }
                        lastKeyboardTime = System.currentTimeMillis();
                    }
                }, height < 0 ? 100 : 0);
            }
        });
    }

    /**
     * Builds the header once from the current postInfo. The header is not rebuilt when
     * loadPostDetail replaces postInfo, so its content reflects the intent's post.
     */
    private void addHeaderView() {
        View headerView = LayoutInflater.from(self).inflate(R.layout.header_best_im_details, null);
        CusPersonLogoView logo = headerView.findViewById(R.id.header_logo);
        logo.bindContact(postInfo.getSender());
        // A cover role is drawn on the logo only when the sender is found as a member of this
        // home; otherwise the logo has no role.
        AldeRioMember homeMember = AldeRioController.getInstance().findMemberIn(homeInfo, postInfo.getSender().getAccountId());
        if(homeMember != null){
            int createType = homeMember.getLogoCoverType(homeInfo.getPrivacy(), homeInfo.getCreatorAid());
            logo.setCoverRole(createType);
        }
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openPersonPage(self, postInfo.getSender().getAccountId());
            }
        });
        TextView name = headerView.findViewById(R.id.header_name);
        name.setText(postInfo.getSender().getNameConcernBackupConcernQuanNick(homeId));
        TextView content = headerView.findViewById(R.id.header_content);
        // Empty or null content hides the text view instead of leaving a blank line.
        if (TextUtils.isEmpty(postInfo.getContent())) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            content.setText(postInfo.getContent());
        }
        TextView time = headerView.findViewById(R.id.header_time);
        // Shows the post's creation time as relative text, followed by a fixed label.
        time.setText(DateUtil.formatRelativeTime(postInfo.getCtime()) + "  设置精华");
        adapter.setHeaderView(headerView);
    }

    /**
     * Only the left button is enabled, and it closes the page; right and title clicks do nothing.
     */
    private void initTopbar() {
        topbar = findViewById(R.id.topbar);
        topbar.initButtons(true, false, false);
        topbar.setTitle("详情");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {

            }

            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onTitleClick(View view) {

            }
        });
    }

    /**
     * Shows the share menu for the post. The delete entry is shown only to users at manager level
     * or above and is relabelled to cancel the essence mark. Choosing a contact forwards a merged
     * record of the post's messages. Menu actions map to collect, cancel-essence or report.
     */
    private void showShareDialog(long contactId, final AldeRioPostInfo post) {
        long userId = BaseApplication.getInstance().getUserId();
        String shareTitle = homeInfo.getCheckFeedTitle();
        String cancelTitle = homeInfo.getCheckFeedTitle();
        String deleteTitle = homeInfo.getCheckFeedTitle();
        int showDelete = homeInfo.isAboveManager() ? 1 : 0;
        ShareMenuDialog shareFaceChatDialog = new ShareMenuDialog(self, "", null, 3, 12, showDelete, 1, 1, 0, 1);
        shareFaceChatDialog.setDeleteText("取消精华");
        shareFaceChatDialog.setContactListener(new ShareMenuDialog.ContactSelectListener() {
            @Override
            public void onContactSelected(long contactId, int talkChannel) {
                // A post with no messages, or a record that fails to build, shows a failure toast
                // instead of forwarding.
                if (post.getChatImList().isEmpty()) {
                    ToastUtil.show("分享失败");
                    return;
                }
                IM im = buildMergedImRecord(post);
                if (im == null) {
                    ToastUtil.show("分享失败");
                    return;
                }
                // Contact id 0 opens the target picker through transmitIm. Any other id sends the
                // post id, target account and talk channel to a receiver on the event bus.
                if (contactId == 0) {
                    transmitIm(im);
                } else {
                    Intent intent = new Intent("GroupBestImListFragment_TRANSMIT_TARGET_BEST_IM_SET_POST_ID");
                    intent.putExtra("postId", postInfo.getId());
                    intent.putExtra("toAccountId", contactId);
                    intent.putExtra("talkChannel", talkChannel);
                    eventBus.post(intent);
                }
            }
        });
        shareFaceChatDialog.setMenuListener(new ShareMenuDialog.MenuActionListener() {
            @Override
            public void onMenuAction(int action) {
                // Action values other than 0, 2 and 3 do nothing.
                switch (action) {
                    case 2:
                        Intent intent = new Intent("GroupBestImListFragment_COLLECT_TARGET_BEST_IM_SET_POST_ID");
                        intent.putExtra("postId", postInfo.getId());
                        eventBus.post(intent);
                        break;
                    case 3:
                        Intent cancelEssenceIntent = new Intent("GroupBestImListFragment_CANCEL_TARGET_BEST_IM_SET_POST_ID");
                        cancelEssenceIntent.putExtra("postId", postInfo.getId());
                        eventBus.post(cancelEssenceIntent);
                        break;
                    case 0:
                        showReportDialog(post.getId());
                        break;
                }
            }
        });
        shareFaceChatDialog.showMenu();
    }

    /**
     * Packs the post's messages into one record-set message. Each message becomes a JSON entry in
     * recordList, and the root carries the title, sender and current time. The whole text is
     * compressed and stored in the extJson "clientJson" node under "recordSet". The method returns
     * null only when compression yields an empty string. The result has file type 15, the type
     * convert renders as a record set.
     */
    private IM buildMergedImRecord(AldeRioPostInfo post) {
        JSONObject rootObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        long sAid2 = post.getSender().getAccountId();
        String sLogo = post.getSender().getLogo();
        String sName = post.getSender().getRealName();
        long createTime = System.currentTimeMillis();
        // If any put throws, the entry is not added, so that message is skipped rather than
        // half-written.
        for (int i = 0; i < post.getChatImList().size(); i++) {
            IM im = post.getChatImList().get(i);
            try {
                JSONObject json = new JSONObject();
                json.put("extJson", im.getExtJson());
                String logo = im.getFromAccountLogo();
                // An empty logo falls back to the current user's logo. A name falls back to the
                // user's own name only when the message was sent by the current user.
                if(TextUtils.isEmpty(logo)) {
                    logo = BaseApplication.getInstance().getLogo2();
                }
                String name = im.getFromAccountRealName();
                if(TextUtils.isEmpty(name) && im.getFromAccount() == BaseApplication.getInstance().getUserId()) {
                    name = BaseApplication.getInstance().getName2();
                }
                json.put("sLogo", logo);
                json.put("fileTime", im.getFileTime());
                json.put("fileSize", im.getFileSize());
                json.put("sAid", im.getFromAccount());
                json.put("sName", name);
                json.put("sourceId", im.getImId());
                json.put("createTime", im.getDate());
                json.put("fileImagePath", im.getFileImagePath());
                json.put("filePath", im.getFilePath());
                json.put("fileType", im.getFileType());
                json.put("msg", im.getMsg());
                jsonArray.put(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            rootObject.put("recordList", jsonArray);
            rootObject.put("title", "合并精华");
            rootObject.put("sAid", sAid2);
            rootObject.put("sLogo", sLogo);
            rootObject.put("sName", sName);
            // The root time is when the record was built, while each entry keeps its message's own
            // date.
            rootObject.put("createTime", createTime);
            rootObject.put("recordType", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        IM im2ForTransmit = new IM();
        try {
            JSONObject clientJsonToSend = new JSONObject();
            String recordSetText = StringUtil.compress(rootObject.toString());
            if (TextUtils.isEmpty(recordSetText)) {
                ToastUtil.debug("IM转发", "IM转发 - 压缩错误");
                return null;
            }
            // replaceAll takes a regex, which is why "+" is escaped. "/" becomes "_" and "+"
            // becomes "-"; for example, "ab/c+d" becomes "ab_c-d".
            recordSetText = recordSetText.replaceAll("/", "_");
            recordSetText = recordSetText.replaceAll("\\+", "-");
            clientJsonToSend.put("recordSet", recordSetText);
            im2ForTransmit.addExtJsonNode("clientJson", clientJsonToSend);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The sender fields come from the post author, not from the individual messages.
        im2ForTransmit.setFileType(15);
        im2ForTransmit.setFromAccount(sAid2);
        im2ForTransmit.setFromAccountLogo(sLogo);
        im2ForTransmit.setFromAccountName(sName);
        return im2ForTransmit;
    }

    /**
     * Returns a cached detail immediately when one exists; otherwise it starts a fetch and returns
     * null. On success, the parsed detail is appended to postInfoCache and the callback runs with
     * gettedFromServer false. On failure the callback never runs, and the caller keeps its own
     * copy.
     */
    private AldeRioPostInfo getPostInfo(long postId, PostInfoCallback callback) {
        for (int i=0; i<postInfoCache.size(); i++) {
            if(postInfoCache.get(i).getId() == postId) {
                return postInfoCache.get(i);
            }
        }
        AldeRioApi.getPostDetail(postId,new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String strErrorMsg) {

            }

            @Override
            public void onSuccess(Object tag, JSONObject msg) {
                AldeRioPostInfo venturePostInfo = new AldeRioPostInfo(msg);
                postInfoCache.add(venturePostInfo);
                callback.onPostInfo(venturePostInfo, false);
            }
        });
        return null;
    }

    private void showReportDialog(long postId) {
        // The chosen position indexes this array, and the reason text itself is sent with the
        // report.
        String[] strings = {"广告骚扰", "黄赌毒", "辱骂/诅咒/人肉", "刷屏闹版", "政治敏感"};
        ListMenuDialog dialog = new ListMenuDialog(self, strings, new int[]{-2, -2, -2, -2, -2});
        dialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter adapter, int position) {
                // On failure the server's message is shown as a toast; on success a fixed
                // confirmation is shown.
                AldeRioApi.reportPost(postId, strings[position], new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String msg) {
                        ToastUtil.show(msg);
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject o) {
                        ToastUtil.show("已投诉");
                    }
                });
            }
        });
        dialog.showAtBottom();
    }

    /**
     * Counts are formatted by StringUtil.formatCount. A post that is not liked shows the fixed
     * not-praised icon; a liked one shows the icon for its like type.
     */
    private void refreshPostCounts() {
        commentNumView.setText(StringUtil.formatCount(postInfo.getCommentsNum()));
        praiseNumView.setText(StringUtil.formatCount(postInfo.getLikeCount()));
        if (!postInfo.isLikeFlag()) {
            praiseIconView.setImageResource(R.drawable.face_chat_list_outer_comment_not_praise);
        } else {
            praiseIconView.setImageResource(FeedPraiseHelper.getFeedPraiseIcon(postInfo.getLikeType()));
        }
    }

    /**
     * Fetches the post again. On success it replaces postInfo, refills imList in place, sorts it
     * oldest first as bindViews does, and redraws. It runs at start-up and on the update-list
     * event. On failure only the loading view is hidden, and the intent's messages stay on screen.
     */
    private void loadPostDetail() {
        AldeRioApi.getPostDetail(postInfo.getId(), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String msg) {
                hideLoading();
            }

            @Override
            public void onSuccess(Object tag, JSONObject o) {
                postInfo = new AldeRioPostInfo(o);
                imList.clear();
                imList.addAll(postInfo.getChatImList());
                Collections.sort(imList, new Comparator<IM>() {
                    @Override
                    public int compare(IM im, IM t1) {
                        if (im.getDate() > t1.getDate()) {
                            return 1;
                        } else if (im.getDate() < t1.getDate()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
                adapter.notifyDataSetChanged();
                refreshPostCounts();
                hideLoading();
            }
        });
    }

    /**
     * Picks a layout for each message from getItemType. convert binds the common sender, comment
     * and praise views, then the type-specific content, and hands type 10 (an embedded post) to
     * bindPostItem.
     */
    private class BestImAdapter extends BaseMultiItemQuickAdapter<IM, BaseViewHolder> {

        /**
         * Image id of the voice message whose clip is playing, or 0 when none is. playVoice and
         * the completion listener in bindViews set it.
         */
        private long playingImId;

        public BestImAdapter(List<IM> list) {
            super(list);
            setMultiTypeDelegate(new MultiTypeDelegate<IM>() {
                @Override
                protected int getItemType(IM im) {
                    return im.getItemType();
                }
            });
            addItemType(0, R.layout.item_group_best_im_list_text);
            addItemType(1, R.layout.item_group_best_im_list_image);
            addItemType(2, R.layout.item_group_best_im_list_gif);
            addItemType(3, R.layout.item_group_best_im_list_voice);
            // Types 4 and 5 reuse the image layout; convert adds duration text and a play icon for
            // them.
            addItemType(4, R.layout.item_group_best_im_list_image);
            addItemType(5, R.layout.item_group_best_im_list_image);
            addItemType(6, R.layout.item_group_best_im_list_card);
            addItemType(10, R.layout.item_group_best_im_list_post_im);
            addItemType(8, R.layout.item_group_best_im_list_location);
            addItemType(15, R.layout.item_group_best_im_list_record_set);
            addItemType(23, R.layout.item_group_best_im_list_url_card);
        }

        /**
         * For an embedded post message, builds a minimal post holding only the author and an id.
         * The id is the message text parsed as a long, so non-numeric text throws
         * NumberFormatException. A count change is written to the local message row and to the
         * message, then broadcast, and the list is redrawn.
         */
        protected void openCommentBoard(IM im) {
            AldeRioPostInfo post = new AldeRioPostInfo();
            post.setAid(im.getFromAccount());
            post.setId(Long.parseLong(im.getMsg()));
            commentBoard.setCommentNumChangeListener(new FaceChatListCommentBoardView.CommentNumChangeListener() {
                @Override
                public void onCommentNumChanged(long postId, int commentNum) {
                    ContentValues values = new ContentValues();
                    values.put("comment_count", commentNum);
                    ImDbHelper.updateIm(self, postId, values);
                    im.setCurCommentCount(commentNum);
                    Intent intent = new Intent("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG");
                    intent.putExtra("KEY_HOME_ID", post.getHomeId());
                    intent.putExtra("KEY_POST_ID", postId);
                    intent.putExtra("KEY_POST_COMMENT_NUM", commentNum);
                    eventBus.post(intent);
                    notifyDataSetChanged();
                }
            });
            commentBoard.setAppType(10003);
            commentBoard.bindPostInfo(post, true);
            commentBoard.showBoard();
        }

        /**
         * Binds a message that embeds a post from its "feedJson" node. Details come from the cache
         * when present; otherwise a fetch starts, and when it returns the same holder is bound
         * again, this time from the cache. The bound counts are copied onto the message so that
         * onEventMainThread and openCommentBoard can update them in place.
         */
        private void bindPostItem(BaseViewHolder holder, IM im) {
            CusPersonLogoView logo = holder.getView(R.id.logo);
            TextView name = holder.getView(R.id.name);
            View commentFrame = holder.getView(R.id.comment_frame);
            TextView commentNum = holder.getView(R.id.comment_num);
            TextView praiseNum = holder.getView(R.id.num);
            ImageView praiseIcon = holder.getView(R.id.img_praise);
            View praiseFrame = holder.getView(R.id.praise_frame);
            ImageView awardIcon = holder.getView(R.id.best_im_award);
            awardIcon.setVisibility(View.GONE);
            final long accountId = im.getFromAccount();
            AldeRioMember homeMember = AldeRioController.getInstance().findMemberIn(homeInfo, accountId);
            // Without a sender object, the current user's rows use the app's logo and other rows
            // use the logo stored on the message.
            if (im.getSender() == null) {
                if (accountId == BaseApplication.getInstance().getUserId()) {
                    logo.loadLogo(accountId, null, BaseApplication.getInstance().getLogo2());
                } else {
                    logo.loadLogo(accountId, null, im.getFromAccountLogo());
                }
            } else {
                logo.bindContact(im.getSender());
            }
            if(homeMember != null){
                int createType = homeMember.getLogoCoverType(homeInfo.getPrivacy(), homeInfo.getCreatorAid());
                logo.setCoverRole(createType);
            }
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonPageFrom(self, accountId, homeId);
                }
            });
            String fromName = AldeRioController.getInstance().getMemberNicknameIn(homeInfo, accountId);
            // The member's nickname in this home is used first; if it is empty, the message's
            // sender name is shown.
            name.setText(TextUtils.isEmpty(fromName) ? im.getFromAccountName() : fromName);
            JSONObject feedJsonObject = im.getExtJsonNode(null, "feedJson", JSONObject.class);
            AldeRioPostInfo postInfo = new AldeRioPostInfo(feedJsonObject);
            AldeRioPostInfo postInfoFromCache = getPostInfo(postInfo.getId(), new PostInfoCallback() {
                @Override
                public void onPostInfo(AldeRioPostInfo cPostInfo, boolean gettedFromServer) {
                    bindPostItem(holder, im);
                }
            });
            if (postInfoFromCache != null) {
                postInfo = postInfoFromCache;
            }
            // Only the first media item is shown. When there is none, the media code below throws
            // and the enclosing catch ends binding of the picture area.
            MediaResource mediaResource = postInfo.getMediaList().isEmpty() ? null : postInfo.getMediaList().get(0);
            im.setCurLikeCount(postInfo.getLikeCount());
            im.setCurLikeFlag(postInfo.getLikeType());
            im.setCurCommentCount(postInfo.getCommentsNum());
            commentNum.setText("" + postInfo.getCommentsNum());
            // Zero counts are hidden rather than shown as 0.
            commentNum.setVisibility(postInfo.getCommentsNum() == 0 ? View.GONE : View.VISIBLE);
            commentFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCommentBoard(im);
                }
            });
            praiseNum.setText("" + postInfo.getLikeCount());
            praiseNum.setVisibility(postInfo.getLikeCount() == 0 ? View.GONE : View.VISIBLE);
            if(postInfo.getLikeType() == 0){
                praiseIcon.setImageResource(R.drawable.icon_im_praise_not_yet);
            }else {
                praiseIcon.setImageResource(FeedPraiseHelper.getImPraiseIcon(postInfo.getLikeType()));
            }
            praiseFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When the invite-code dialog is shown, the praise action stops there.
                    if (BaseApplication.getInstance().showInviteCodeDialog(self)) {
                        return;
                    }
                    Intent intent = new Intent("com.calnonia.lx.help.group.ACTION_CLICK_PRAISE_TO_SINGLE_IM");
                    intent.putExtra("im", im);
                    float[] position = BaseIMActivity.getPopupAnchor(view);
                    intent.putExtra("posX", position[0]);
                    intent.putExtra("posY", position[1]);
                    intent.putExtra("absOffsetY", position[2]);
                    eventBus.post(intent);
                }
            });
            praiseFrame.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Intent intent = new Intent("com.calnonia.lx.help.group.ACTION_LONG_CLICK_PRAISE_TO_SINGLE_IM");
                    intent.putExtra("im", im);
                    float[] position = BaseIMActivity.getPopupAnchor(view);
                    intent.putExtra("posX", position[0]);
                    intent.putExtra("posY", position[1]);
                    intent.putExtra("absOffsetY", position[2]);
                    eventBus.post(intent);
                    return true;
                }
            });
            IMPictureParentLayout chatPic = holder.getView(R.id.chat_pic);
            ImageView pic = chatPic.getImPictureView();
            CusUrlCardView urlCardView = holder.getView(R.id.url_card_view);
            TextView tvFileTime = holder.getView(R.id.file_time);
            tvFileTime.setVisibility(View.GONE);
            // Effectively final copy, so the click listener below can read the post chosen above.
            AldeRioPostInfo finalPostInfo = postInfo;
            try{
                if(finalPostInfo.isUrlCardType()){
                    chatPic.setVisibility(View.GONE);
                    urlCardView.setVisibility(View.VISIBLE);
                    urlCardView.setData(finalPostInfo.getExtJsonStr());
                }else{
                    chatPic.setVisibility(View.VISIBLE);
                    urlCardView.setVisibility(View.GONE);
                    // The size is a "width,height" string; for example, "720,1280" stores width
                    // "720" and height "1280" as strings under "imageSize". Without a comma, the
                    // index 1 read throws and the node is skipped.
                    String size = mediaResource.getImageSize();
                    im.setTempFilePath(mediaResource.getFileLocalPath());
                    im.setFilePath(mediaResource.getFilePath());
                    im.setFileImagePath(mediaResource.getFilePath());
                    if (!TextUtils.isEmpty(size)) {
                        try {
                            JSONObject sizeJson = new JSONObject();
                            sizeJson.put("width", size.split(",")[0]);
                            sizeJson.put("height", size.split(",")[1]);
                            im.addExtJsonNode("imageSize", sizeJson);
                        } catch (Exception e) {

                        }
                    }
                    switch (mediaResource.getFileType()) {
                        case 1:
                        case 2:
                            ImMessageImageHelper.showImage(self, pic, im, chatPic);
                            tvFileTime.setVisibility(View.GONE);
                            break;
                        case 4:
                        case 5:
                            TextView tvTime = holder.getView(R.id.file_time);
                            tvTime.setVisibility(View.VISIBLE);
                            long fileTime = im.getFileTime();
                            if (fileTime <= 0) {
                                tvTime.setVisibility(View.GONE);
                            } else {
                                // Here fileTime is taken as seconds; for example, 125 gives minute
                                // 2 and second 5, each passed through padZero.
                                int min = (int) fileTime / 60;
                                int sec = (int) fileTime % 60;
                                tvTime.setText(DateUtil.padZero(min) + ":" + DateUtil.padZero(sec));
                            }
                            IMPictureParentLayout chatPicVideo = holder.getView(R.id.chat_pic);
                            if (chatPicVideo == null) {
                                return;
                            }
                            ImageLoader2.getInstance().load(mContext, chatPicVideo.getImPictureView(), im.getFileImagePath());
                            holder.getView(R.id.video_play).setVisibility(View.VISIBLE);
                            break;
                    }
                }
            } catch (Exception e) {

            }
            ViewGroup contentFrame = holder.getView(R.id.content_frame);
            // The tap target is the third child of content_frame, so the item layouts must keep
            // that child order.
            View clickFrame = contentFrame.getChildAt(2);
            clickFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // URL cards open with the post's extJson copied onto the message. Posts
                    // without media ignore the tap. Image types open the preview, and video types
                    // play the full URL.
                    if(finalPostInfo.isUrlCardType()){
                        im.setExtJson(finalPostInfo.getExtJsonStr());
                        ActivityNavigator.openUrlCard(self, im);
                        return;
                    }
                    if (finalPostInfo.getMediaList().isEmpty()) {
                        return;
                    }
                    MediaResource mediaResource = finalPostInfo.getMediaList().get(0);
                    String size = mediaResource.getImageSize();
                    im.setTempFilePath(mediaResource.getFileLocalPath());
                    im.setFilePath(mediaResource.getFilePath());
                    im.setFileImagePath(mediaResource.getFilePath());
                    if (!TextUtils.isEmpty(size)) {
                        try {
                            JSONObject sizeJson = new JSONObject();
                            sizeJson.put("width", size.split(",")[0]);
                            sizeJson.put("height", size.split(",")[1]);
                            im.addExtJsonNode("imageSize", sizeJson);
                        } catch (Exception e) {

                        }
                    }
                    switch (mediaResource.getFileType()) {
                        case 1:
                        case 2:
                            ImagePreviewHelper.showImageMessage(self, im, pic, listScreenTop, RecyclerViewUtil.getScreenHeight(self));
                            break;
                        case 4:
                        case 5:
                            ActivityLauncher.playVideo(self, ImageUrlUtil.getFullUrlWithDomain(im.getFilePath(), ServerUrls.domainUrl), ImageUrlUtil.getFullUrl(im.getFileImagePath()), "");
                            break;
                    }
                }
            });
        }

        /**
         * Non-post messages use their own image id as the post id for comments, with app type
         * 10002. The count listener updates the local row and the message but posts no event.
         */
        @Override
        protected void convert(BaseViewHolder helper, IM item) {
            if (item.getFileType() == 10) {
                bindPostItem(helper, item);
                return;
            }
            CusPersonLogoView logo = helper.getView(R.id.logo);
            TextView name = helper.getView(R.id.name);
            View commentFrame = helper.getView(R.id.comment_frame);
            TextView commentNum = helper.getView(R.id.comment_num);
            TextView praiseNum = helper.getView(R.id.num);
            ImageView praiseIcon = helper.getView(R.id.img_praise);
            View praiseFrame = helper.getView(R.id.praise_frame);
            ImageView awardIcon = helper.getView(R.id.best_im_award);
            awardIcon.setVisibility(View.GONE);
            final long accountId = item.getFromAccount();
            AldeRioMember homeMember = AldeRioController.getInstance().findMemberIn(homeInfo, accountId);
            if (item.getSender() == null) {
                if (accountId == BaseApplication.getInstance().getUserId()) {
                    logo.loadLogo(accountId, null, BaseApplication.getInstance().getLogo2());
                } else {
                    logo.loadLogo(accountId, null, item.getFromAccountLogo());
                }
            } else {
                logo.bindContact(item.getSender());
            }
            if(homeMember != null){
                int createType = homeMember.getLogoCoverType(homeInfo.getPrivacy(), homeInfo.getCreatorAid());
                logo.setCoverRole(createType);
            }
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonPageFrom(self, accountId, homeId);
                }
            });
            String fromName = AldeRioController.getInstance().getMemberNicknameIn(homeInfo, accountId);
            name.setText(TextUtils.isEmpty(fromName) ? item.getFromAccountName() : fromName);
            AldeRioPostInfo postInfo = new AldeRioPostInfo();
            postInfo.setAid(item.getFromAccount());
            postInfo.setId(item.getImId());
            commentNum.setText("" + item.getCurCommentCount());
            commentNum.setVisibility(item.getCurCommentCount() == 0 ? View.GONE : View.VISIBLE);
            commentFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    commentBoard.setAppType(10002);
                    commentBoard.bindPostInfo(postInfo, true);
                    commentBoard.setCommentNumChangeListener(new FaceChatListCommentBoardView.CommentNumChangeListener() {
                        @Override
                        public void onCommentNumChanged(long postId, int commentNum) {
                            ContentValues values = new ContentValues();
                            values.put("comment_count", commentNum);
                            ImDbHelper.updateIm(self, postId, values);
                            item.setCurCommentCount(commentNum);
                            notifyDataSetChanged();
                        }
                    });
                    commentBoard.showBoard();
                }
            });
            praiseNum.setText("" + item.getCurLikeCount());
            praiseNum.setVisibility(item.getCurLikeCount() == 0 ? View.GONE : View.VISIBLE);
            if(item.getCurLikeFlag() == 0){
                praiseIcon.setImageResource(R.drawable.icon_im_praise_not_yet);
            }else {
                praiseIcon.setImageResource(FeedPraiseHelper.getImPraiseIcon(item.getCurLikeFlag()));
            }
            praiseFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (BaseApplication.getInstance().showInviteCodeDialog(self)) {
                        return;
                    }
                    Intent intent = new Intent("com.calnonia.lx.help.group.ACTION_CLICK_PRAISE_TO_SINGLE_IM");
                    intent.putExtra("im", item);
                    float[] position = BaseIMActivity.getPopupAnchor(view);
                    intent.putExtra("posX", position[0]);
                    intent.putExtra("posY", position[1]);
                    intent.putExtra("absOffsetY", position[2]);
                    eventBus.post(intent);
                }
            });
            praiseFrame.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Intent intent = new Intent("com.calnonia.lx.help.group.ACTION_LONG_CLICK_PRAISE_TO_SINGLE_IM");
                    intent.putExtra("im", item);
                    float[] position = BaseIMActivity.getPopupAnchor(view);
                    intent.putExtra("posX", position[0]);
                    intent.putExtra("posY", position[1]);
                    intent.putExtra("absOffsetY", position[2]);
                    eventBus.post(intent);
                    return true;
                }
            });
            // Each type shares its binding with the variant 1000 higher. For record sets, the
            // higher variant selects style 1 and the base type style 0.
            switch (item.getItemType()) {
                case 15:
                case 1015:
                    CusRecordSetViewForBestImList recordSetView = helper.getView(R.id.record_set);
                    recordSetView.setData(item);
                    if(item.getItemType() == 1015){
                        recordSetView.setStyle(1);
                    }else{
                        recordSetView.setStyle(0);
                    }
                    break;
                case 8:
                case 1008:
                    CusMapViewForBestImList mapView = helper.getView(R.id.map);
                    String msg = item.getMsg();
                    // The message text is JSON holding "lat", "lng" and "location".
                    mapView.showMap(JsonUtil.getValueFromString(msg, "lat", Double.class),JsonUtil.getValueFromString(msg, "lng", Double.class),JsonUtil.getValueFromString(msg, "location", String.class));

                    break;
                case 6:
                case 1006:
                    String extJson = item.getExtJson();
                    JSONObject friendProfileSimpleObj = JsonUtil.getValueFromString(extJson, "friendProfileSimple", JSONObject.class);
                    String name1 = JsonUtil.getValue(friendProfileSimpleObj, "name", String.class);
                    String pic = JsonUtil.getValue(friendProfileSimpleObj, "logo", String.class);
                    String id = JsonUtil.getValueFromString(extJson, "socialId", String.class);
                    ImageView friend_card_pic = (ImageView) helper.getView(R.id.card_logo);
                    ImageLoader2.getInstance().load(self, friend_card_pic, ImageUrlUtil.getImageUrl(pic));
                    ((TextView) helper.getView(R.id.card_name)).setText(name1);
                    ((TextView) helper.getView(R.id.card_social_id)).setText(id);
                    break;
                case 1023:
                case 23:
                    CusUrlCardView urlCardView = helper.getView(R.id.url_card_view);
                    urlCardView.setData(item);
                    break;
                case 0:
                case 1000:
                    TextView text = (TextView) helper.getView(R.id.text);
                    text.setText(item.getMsg());
                    break;
                case 1:
                case 1001:
                    IMPictureParentLayout chatPic = helper.getView(R.id.chat_pic);
                    ImageView pic2 = chatPic.getImPictureView();
                    ImMessageImageHelper.showImage(self, pic2, item, chatPic);
                    TextView tvFileTime = helper.getView(R.id.file_time);
                    tvFileTime.setVisibility(View.GONE);
                    break;
                case 4:
                case 1004:
                case 5:
                case 1005:
                    TextView tvTime = helper.getView(R.id.file_time);
                    tvTime.setVisibility(View.VISIBLE);
                    long fileTime = item.getFileTime();
                    if(fileTime <= 0) {
                        tvTime.setVisibility(View.GONE);
                    } else {
                        // Here fileTime is in milliseconds; for example, 95000 gives 1 minute and
                        // 35 seconds before padding.
                        int min = (int) (fileTime/1000/60);
                        int sec = (int) (fileTime/1000%60);
                        tvTime.setText(DateUtil.padZero(min)+":"+DateUtil.padZero(sec));
                    }
                    IMPictureParentLayout chatPicVideo = helper.getView(R.id.chat_pic);
                    // Returning here also skips the click wiring at the end of convert for this
                    // row.
                    if (chatPicVideo == null) {
                        return;
                    }
                    ImageLoader2.getInstance().load(mContext, chatPicVideo.getImPictureView(), item.getFileImagePath());
                    helper.getView(R.id.video_play).setVisibility(View.VISIBLE);
                    break;
                case 2:
                case 1002:
                    try {
                        MyGifMovieView gif = (MyGifMovieView) helper.getView(R.id.gif_frame);
                        try {
                            // Width and height come from clientJson's imageSize; if they are
                            // missing or unreadable, the gif keeps its default size.
                            JSONObject clientJsonObject = item.getExtJsonNode("clientJson", "imageSize", JSONObject.class);
                            int wDp = JsonUtil.getValue(clientJsonObject, "width", Integer.class);
                            int hDp = JsonUtil.getValue(clientJsonObject, "height", Integer.class);
                            gif.setGifSize(wDp, hDp);
                        } catch (Exception e) {

                        }
                        String gifUrl = item.getFilePath();
                        String fileLocalPath = item.getTempFilePath();
                        gifUrl = ImageUrlUtil.getFullUrl(gifUrl);
                        File f1 = null;
                        if (!TextUtils.isEmpty(fileLocalPath)) {
                            f1 = new File(fileLocalPath);
                        }
                        // A local copy is used only when the temp path is local and the file
                        // exists; otherwise the full remote URL is loaded.
                        if (ImageUrlUtil.isLocalPath(fileLocalPath) && f1 != null && f1.exists()) {
                            ImageLoader2.getInstance().load(mContext, gif, fileLocalPath);
                        } else {
                            ImageLoader2.getInstance().load(mContext, gif, ImageUrlUtil.getImageUrl(gifUrl));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                case 1003:
                    ImageView playView = (ImageView) helper.getView(R.id.chat_voice_play);
                    TextView timeTv = (TextView) helper.getView(R.id.chat_voice_content);
                    long second = item.getFileTime(); //毫秒
                    if (second != 0) {
                        // Values above 60 are treated as milliseconds and converted to seconds
                        // with a minimum of 1; for example, 4500 gives 4 and 900 gives 1. Values
                        // from 1 to 60 are used as seconds unchanged. Zero leaves the text
                        // untouched.
                        if(second > 60) {
                            second = Math.max(second/1000, 1);
                        }
                        timeTv.setText(TimeFormatter.formatDuration(second));
                        timeTv.setVisibility(View.VISIBLE);
                    }
                    final AnimationDrawable animationDrawable = (AnimationDrawable) playView.getDrawable();
                    // The playing row starts its animation if it is not already running. Every
                    // other voice row is reset to frame 0 and stopped after 200 ms.
                    if(playingImId == item.getImId()) {
                        if(!animationDrawable.isRunning()) {
                            animationDrawable.start();
                        }
                    }else {
                        playView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                            }
                        },200);
                        timeTv.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            ViewGroup contentFrame = helper.getView(R.id.content_frame);
            View clickFrame = contentFrame.getChildAt(2);
            clickFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String fileLocalPath;
                    MyGifMovieView complexImageView;
                    ImageView imgView;
                    switch (item.getItemType()) {
                        case 15:
                        case 1015:
                            String strExtJson = item.getExtJson();
                            // A null or empty ext json makes the tap do nothing.
                            if (strExtJson == null || TextUtils.isEmpty(strExtJson)) {
                                return;
                            }
                            try {
                                JSONObject extJson = new JSONObject(strExtJson);
                                // The record set is handed over through ChatSummaryHelper, so it
                                // must be stored before RecordSetListAct starts.
                                ChatSummaryHelper.setCurrentRecordSet(extJson);
                                Intent intent = new Intent(self, RecordSetListAct.class);
                                intent.putExtra("from", 11);
                                ActivityLauncher.start(self, intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 8:
                        case 1008:
                            String locationMsg = item.getMsg();
                            try {
                                JSONObject address = new JSONObject(locationMsg);
                                // optDouble yields NaN when a key is missing, and the location is
                                // still opened with those values.
                                double latitude = address.optDouble("lat");
                                double longitude = address.optDouble("lng");
                                String location = address.optString("location");
                                ActivityNavigator.openLocation(self, location,
                                        latitude, longitude);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 6:
                        case 1006:
                            JSONObject extJson = JsonUtil.getValueFromString(item.getExtJson(), "friendProfileSimple", JSONObject.class);
                            long aid = JsonUtil.getValue(extJson, "aid", Long.class);
                            ActivityLauncher.openFriendCard(self, aid, homeInfo.getId(), "4");
                            break;
                        case 1023:
                        case 23:
                            ActivityNavigator.openUrlCard(self, item);
                            break;
                        case 1:
                        case 1001:
                            imgView = ((IMPictureParentLayout) helper.getView(R.id.chat_pic)).getImPictureView();
                            ImagePreviewHelper.showImageMessage(self, item, imgView, listScreenTop, RecyclerViewUtil.getScreenHeight(self));
                            break;
                        case 4:
                        case 1004:
                        case 5:
                        case 1005:
                            ActivityLauncher.playVideo(self, ImageUrlUtil.getFullUrlWithDomain(item.getFilePath(), ServerUrls.domainUrl),
                                    ImageUrlUtil.getFullUrl(item.getFileImagePath()), "");
                            break;
                        case 2:
                        case 1002:
                            complexImageView = (MyGifMovieView) helper.getView(R.id.gif_frame);
                            ImagePreviewHelper.showImageMessage(self, item, complexImageView, listScreenTop, RecyclerViewUtil.getScreenHeight(self));
                            break;
                        case 3:
                        case 1003:
                            fileLocalPath = item.getTempFilePath();
                            // Header rows are subtracted so the position is an index into imList.
                            playVoice(item, helper.getAdapterPosition() - getHeaderLayoutCount(), fileLocalPath, VoiceRecorder.MUSIC_STREAM);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Receives the result of getPostInfo's background fetch.
     */
    private interface PostInfoCallback {
        void onPostInfo(AldeRioPostInfo postInfo, boolean gettedFromServer);
    }

    /**
     * Without storage permission, it only requests the permission and returns, so the tap must be
     * repeated after granting. With a local file it toggles playback: tapping the playing message
     * stops it, tapping another message replaces it, and with nothing playing it starts. Without a
     * local file, the clip is downloaded and playVoice runs again with the stored voice path,
     * which now exists.
     */
    protected void playVoice(final IM im, final int position, final String path, final int duration) {
        if (!hasPermission(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
        } else {
            ensureVoiceFile(im, position, path, new Runnable() {
                @Override
                public void run() {
                    if (adapter.playingImId > 0) {
                        // 若是当前正在播放
                        if (adapter.playingImId == im.getImId()) {
                            voicePlayer.stopPlayback();
                            adapter.playingImId = 0;
                        } else {
                            voicePlayer.stopPlayback();
                            adapter.playingImId = im.getImId();
                            voicePlayer.startPlayback(path, duration);
                        }
                    } else {
                        adapter.playingImId = im.getImId();
                        voicePlayer.startPlayback(path, duration);
                    }
                    adapter.notifyDataSetChanged();

                }
            }, new Runnable() {
                @Override
                public void run() {
                    String filePath = ImDbHelper.getVoiceFilePath(im, false);
                    playVoice(im, position, filePath, duration);
                }
            });
        }
    }

    /**
     * Runs existRunnable at once when filePath names an existing file. Otherwise it downloads the
     * message's remote file on a new thread to the voice path from ImDbHelper. On a positive
     * result it posts notExistRunnable to the UI thread, unless the activity is finishing. An
     * empty remote path shows a toast and does nothing else, and exceptions on the thread are
     * dropped.
     */
    protected void ensureVoiceFile(final IM im, final int position, String filePath, final Runnable existRunnable, final Runnable notExistRunnable) {
        if (StringUtil.isNotEmpty(filePath) && (new File(filePath).exists())) {
            if (existRunnable != null) {
                existRunnable.run();
            }
        } else {
            final String url = im.getFilePath();
            if (TextUtils.isEmpty(url)) {
                ToastUtil.show("获取语音文件失败");
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String filePath = im.getFilePath();
                        String tempFile = ImDbHelper.getVoiceFilePath(im, false);
                        long success = FileUtil.download(ImageUrlUtil.getFullUrl(filePath), tempFile);
                        // Download results of 0 or less count as failure.
                        if (success <= 0) {
                            ToastUtil.show("获取语音文件失败");
                        } else {
                            if(!self.isFinishing() && notExistRunnable != null) {
                                self.runOnUiThread(notExistRunnable);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    }

}
