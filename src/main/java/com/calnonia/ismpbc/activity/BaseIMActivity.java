/*
 * Chat screen base that adds message quoting, reactions on messages and feed posts, event-driven
 * list refreshes and session loading from MessageCache on top of IMConverDetailsAct.
 * readIntentArgs decides whether this screen runs as the single detail screen and closes other
 * ones; initAfterAdapter then loads the session and scrolls to the located message. Event-bus
 * Intents reach onEventMainThread, which branches on the action string to refresh the list, send
 * picked files, update post counts or open reaction popups. showQuoteBar fills the shared
 * quoteState, attachQuoteToIm writes it into the next outgoing message, and clearQuote or
 * resetQuoteState drop it. A reaction click calls likeIm, unlikeIm, likePost or unlikePost
 * directly; a long press opens a delayed FeedPraiseHelper popup whose selection calls the same
 * methods.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.account.BaseApplication;
import com.calnonia.core.controller.ActivityStack;
import com.calnonia.core.controller.IPermissionEnum;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.view.ActionMenu;
import com.calnonia.core.widget.view.CusEditableLayout;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.CusTopSelectionPager;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.FeedPraiseHelper;
import com.calnonia.core.widget.view.RecordTouchEventRelativeLayout;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.FeedApi;
import com.calnonia.imcache.helper.ForwardCountManager;
import com.calnonia.imcache.helper.MessageCache;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.imcache.helper.AldeRioImHelper;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.view.CusHotTopicTipsView;
import com.calnonia.ismpbc.view.CusWatchRoomShareCardView;
import com.calnonia.ismpbc.view.TargetCommentIMView;
import com.calnonia.plugin.im.ChatListPresenter;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.IMConverDetailsAct;
import com.calnonia.plugin.im.IMForDisplay;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.plugin.widget.view.BottomIMBar;
import com.calnonia.util.AppCacheManager;
import com.calnonia.util.IntentUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StoragePaths;
import com.tixa.core.observableView.ObservableRecyclerView;
import com.tixa.core.observableView.ObserverRegistry;
import app.chat2.WatchRoomEntry;
import app.chat.SpeechManager;
import com.calnonia.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Abstract base for conversation screens; subclasses can override getShowFlag, getSubjectType and
 * the empty hook methods to change how the session is loaded and how reactions are reported.
 */
public abstract class BaseIMActivity extends IMConverDetailsAct {
    static {
        new StringBuilder().append(StoragePaths.getUserDir("VIDEO")).append(File.separator);
    }

    /**
     * When true, opening this screen closes other conversation detail screens in ActivityStack;
     * readIntentArgs sets it from the launch bundle and forces it false while MessageCache is
     * locked.
     */
    private boolean singleton = true;

    /**
     * Data for the message being quoted; quoteId 0 means no quote is active, and the other fields
     * are read only while quoteId is non-zero.
     */
    public static class QuoteState {
        public long quoteId;
        public String quoteMsg;
        public String quoteName;
        public IM quotedIm;
    }
    /**
     * Index read from the "indexDefault" extra, 0 when absent.
     */
    protected int defaultIndex;
    protected CusTopSelectionPager topSelectionPager;
    protected TargetCommentIMView targetCommentView;
    protected CusHotTopicTipsView hotTopicTipsView;

    /**
     * Created once with the activity and shared by showQuoteBar, attachQuoteToIm, clearQuote and
     * the title-hide listener.
     */
    protected QuoteState quoteState = new QuoteState();

    public BaseIMActivity() {
        new Handler();
        new HashMap<>();
        new ArrayList<>();
    }

    /**
     * Walks the activity stack and, from the first other IMConverDetailsAct found onward, finishes
     * and removes every activity except this one. Example: stack [Main, DetailA, Profile, this]
     * keeps Main and this, and closes DetailA and Profile. Does nothing when singleton is false.
     */
    private void finishDuplicateDetailsActivities() {
        if (!singleton) {
            return;
        }
        boolean findMe = false;
        // The list size is read again on each pass because entries are removed inside the loop.
        for (int i = 0; i < ActivityStack.getInstance().getActivities().size(); i++) {
            Activity t = ActivityStack.getInstance().getActivities().get(i);
            if (t instanceof IMConverDetailsAct && t != this) {
                findMe = true;
            }
            // Once findMe is set, activities of any type after the first other detail screen are
            // closed, not only detail screens.
            if (findMe && t != this) {
                t.finish();
                ActivityStack.getInstance().getActivities().remove(i);
                // Stepping i back keeps the index on the element that shifted into the removed
                // slot.
                i--;
            }
        }
    }

    /**
     * Returns {x, y, offsetY} for placing a reaction popup. With no view it uses the last recorded
     * touch point, adds the status-bar height to y and uses a 20dp offset; with a view it uses the
     * view's on-screen centre and an offset of 8dp plus half its height.
     */
    public static float[] getPopupAnchor(View view) {
        float[] anchor = new float[3];
        if (view == null) {
            anchor[0] = RecordTouchEventRelativeLayout.getRawX();
            anchor[1] = RecordTouchEventRelativeLayout.getRawY() + KeyboardUtil.getStatusBarHeight(BaseApplication.getInstance());
            anchor[2] = ScreenUtil.dp2px(BaseApplication.getInstance(), 20f);
            return anchor;

        }
        // Example: a view at (100, 400) sized 200x60 gives x 200, y 430 and an offset of dp2px(8)
        // + 30; width and height are halved with integer division, so a width of 201 also adds
        // 100.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        anchor[0] = location[0] + view.getWidth() / 2;
        anchor[1] = location[1] + view.getHeight() / 2;
        anchor[2] = ScreenUtil.dp2px(BaseApplication.getInstance(), 8f) + view.getHeight() / 2;
        return anchor;
    }

    /**
     * Adds a transparent full-size overlay on top of the window, then initialises speech support
     * and loads the app cache.
     */
    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        final FrameLayout overalyLlOut = new FrameLayout(self);
        overalyLlOut.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Posting defers the addView until the decor view's queue runs, so the overlay is added
        // after the content bound by super.bindViews and stays above it.
        getWindow().getDecorView().post(
                new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup) getWindow().getDecorView()).addView(overalyLlOut);
                    }
                });
        SpeechManager.getInstance().init2(BaseApplication.getInstance());
        AppCacheManager.getInstance().load();
    }

    /**
     * Quoting a message only shows the quote bar; the quote is written into the outgoing message
     * later by attachQuoteToIm.
     */
    @Override
    protected void quoteIm(IM im) {
        showQuoteBar(im);
    }

    @Override
    protected void openFileDownload(IM im) {
        Intent intent = new Intent(self, FileDownloadActivity.class);
        intent.putExtra("im", im);
        startActivity(intent);
    }

    /**
     * Resets the top selection pager whenever the panel opens or closes; the pager is optional and
     * may be null.
     */
    @Override
    protected void onPanelStateChanged(boolean shown) {
        super.onPanelStateChanged(shown);
        if (topSelectionPager != null) {
            topSelectionPager.reset();
        }
    }

    /**
     * Handles event-bus Intents by comparing the action against fixed strings; a block that
     * returns early ends the whole method, so only one block acts for a given action.
     */
    @Override
    public void onEventMainThread(final Intent intent) {
        super.onEventMainThread(intent);
        if (intent == null) {
            return;
        }
        // List-refresh event: rids, homeId and topicId identify the conversation, and the
        // remaining extras pick how the list is scrolled after the data changes.
        if ("IMForDisplayFrameworkController_INTENT_REFRESH_IM_ADAPTER".equals(intent.getAction())) {
            long sa = intent.getLongExtra("rids", 0);
            long d = intent.getLongExtra("homeId", 0);
            long topicId = intent.getLongExtra("topicId", 0);
            boolean loadMore = intent.getBooleanExtra("isLoadingMore", false);
            intent.getBooleanExtra("checkReadingMode", false);
            final boolean isSearchIndex = intent.getBooleanExtra("locateFirstUnreadIm", false);
            boolean disableAutoSelection = intent.getBooleanExtra("disableAutoSelection", false);
            final int loadMoreCount = intent.getIntExtra("loadMoreCount", 0);
            // Refreshes for other conversations are ignored, so several open chat screens can
            // share the same event.
            if (!isSameConversation(sa, d, topicId)) {
                return;
            }
            final boolean forceGoBottom = intent.getBooleanExtra("forceGoBottom", false);
            // Scroll choice, in priority order: force to bottom, then a plain refresh
            // (loadMoreCount 0), then locating the first unread message, else keeping the current
            // item in place after a load-more.
            if (!disableAutoSelection) {
                if (forceGoBottom) {
                    scrollToBottom();
                } else if (loadMoreCount == 0) {
                    // When no scroll to the bottom is needed, only the adapter is notified, so the
                    // visible position stays where it was.
                    if (!scrollToBottomIfNeeded()) {
                        adapter.notifyDataSetChanged();
                    }
                } else if (isSearchIndex) {
                    // Targets the first of the newly loaded messages. Example: total 120 items, 1
                    // footer and 20 loaded gives position 99; Math.max keeps the result at 0 or
                    // above when the load is larger than the list.
                    int pos = Math.max(0, adapter.getTotalCount() - adapter.getFooterLayoutCount() - loadMoreCount);
                    adapter.notifyDataSetChanged();
                    RecyclerViewUtil.scrollToPositionWithOffset(imList, pos, ScreenUtil.dp2px(self, 50f));
                } else {
                    RecyclerViewUtil.keepPositionAfterLoadMore(imList, adapter,
                            springView, loadMoreCount);
                }
            }
            // The unread count is shown only for group conversations whose privacy flag is not 6
            // and which have a reading-mode widget; a missing SessionInfo counts as 0 unread.
            if (imGroupId > 0 && getPrivacyFlag() != 6 && readingModeWidget != null) {
                MessageCache.SessionInfo info = MessageCache.SessionInfo.obtain(sa, imGroupId, topicId);
                readingModeWidget.setUnreadCount(info == null ? 0 : info.unreadCount);
                // The unread tip is set only when locating the first unread message without a
                // load-more, and only when the unread count is above zero.
                if (isSearchIndex && loadMoreCount == 0) {
                    adapter.getItemHelper().setShowUnreadTip(info == null ? false : info.unreadCount > 0 ? true : false);
                }
            }
            // Ends the pull-to-refresh animation only for load-more refreshes.
            if (loadMore) {
                onRefreshDone();
            }
            updateGiveMode();
        }
        if ("com.calnonia.action_clear_quote_im".equals(intent.getAction())) {
            resetQuoteState();
        }
        // Only the top activity reacts, so stacked chat screens do not each open the
        // file-transport screen.
        if ("com.calnonia.calendar.ACTION_IM_GOTO_FILETRANSTOR".equals(intent.getAction())) {
            if (!isTopActivity()) {
                return;
            }
            ActivityNavigator.openFileTransport(self, accountId, imGroupId);
        }
        // Sending picked files: the event must match this screen's account and group, otherwise it
        // is ignored.
        if ("com.calnonia.lx.help.group.ACTION_SELECT_FILES_TO_IM_TO_SEND".equals(intent.getAction())) {
            long toAccountId = intent.getLongExtra("toAccountId", 0);
            long homeId = intent.getLongExtra("homeId", 0);
            if (toAccountId != accountId || homeId != imGroupId) {
                return;
            }
            // Pops the stack back to FileTransportActivity before the files are sent.
            ActivityStack.getInstance().finishTo(FileTransportActivity.class.getName());
            ArrayList<String> selectedStrings = intent.getStringArrayListExtra("file_select_string_array_param");
            boolean hasEmptyFiles = false;
            if (selectedStrings != null) {
                for (int i = 0; i < selectedStrings.size(); i++) {
                    String filePath = selectedStrings.get(i);
                    File file = new File(filePath);
                    // Each existing, non-empty regular file is sent with file type 9. A missing
                    // path also reports length 0, so it is counted as empty instead of being sent.
                    if (file.exists() && !file.isDirectory() && file.length() != 0) {
                        sendFile(file.getName(), 9, file.getAbsolutePath(), 0);
                    } else if (file.length() == 0) {
                        hasEmptyFiles = true;
                    }
                }
            }
            // One dialog with no cancel button is shown after the loop, however many empty files
            // were found.
            if (hasEmptyFiles) {
                new EditDialog.DialogBuilder(self).setMessage("所选包含空文件，发送时将自动忽略").setHideCancelButton(true).create().show();
            }
        }
        // Post counter update; absent extras default to -1 and are passed through unchanged, and
        // nothing happens unless the post id is positive and the adapter exists.
        if ("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG".equals(intent.getAction())) {
            int commentNum = intent.getIntExtra("KEY_POST_COMMENT_NUM", -1);
            int praiseFlag = intent.getIntExtra("KEY_POST_PRAISE_FLAG", -1);
            int praiseCount = intent.getIntExtra("KEY_POST_PRAISE_COUNT", -1);
            long postId = intent.getLongExtra("KEY_POST_ID", -1);
            intent.getLongExtra("KEY_HOME_ID", -1);
            int essencePostId = intent.getIntExtra("KEY_ESSENCE_STATE", -1);
            if (postId > 0 && adapter != null) {
                // 更新帖子的评论数和点赞状态
                ((AldeRioImHelper) adapter.getItemHelper()).updatePostCounts(
                        postId, commentNum, praiseFlag, praiseCount, essencePostId);
            }
        }
        // Reaction-tap event: positive coordinates select the positioned variant, otherwise the
        // plain one; both run without a view.
        if ("com.calnonia.lx.help.group.ACTION_CLICK_PRAISE_TO_SINGLE_IM".equals(intent.getAction())) {
            IM im = (IM) intent.getSerializableExtra("im");
            float rawX = intent.getFloatExtra("posX", -1f);
            float rawY = intent.getFloatExtra("posY", -1f);
            float absOffsetY = intent.getFloatExtra("absOffsetY", 0);
            if (rawX > 0 && rawY > 0) {
                onImLikeClickAt(null, im, rawX, rawY, (int) absOffsetY);
            } else {
                onImLikeClick(null, im);
            }
        }
        // Long-press event: with positive coordinates the popup opens at that point, otherwise the
        // anchor comes from getPopupAnchor(null), which uses the last recorded touch.
        if ("com.calnonia.lx.help.group.ACTION_LONG_CLICK_PRAISE_TO_SINGLE_IM".equals(intent.getAction())) {
            IM im = (IM) intent.getSerializableExtra("im");
            float rawX = intent.getFloatExtra("posX", -1f);
            float rawY = intent.getFloatExtra("posY", -1f);
            float absOffsetY = intent.getFloatExtra("absOffsetY", 0);
            if (rawX > 0 && rawY > 0) {
                showImPraiseMenuAt(null, im, rawX, rawY, (int) absOffsetY);
            } else {
                showImPraiseMenu(null, im);
            }
        }

        // Same tap handling as for single messages, applied to a feed post sent in the "postInfo"
        // extra.
        if ("com.calnonia.lx.help.group.ACTION_CLICK_PRAISE_TO_FACE_CHAT_FEED".equals(intent.getAction())) {
            AldeRioPostInfo postInfo = (AldeRioPostInfo) intent.getSerializableExtra("postInfo");
            float rawX = intent.getFloatExtra("posX", -1f);
            float rawY = intent.getFloatExtra("posY", -1f);
            float absOffsetY = intent.getFloatExtra("absOffsetY", 0);
            if (rawX > 0 && rawY > 0) {
                onPostLikeClickAt(null, postInfo, rawX, rawY, (int) absOffsetY);
            } else {
                onPostLikeClick(null, postInfo);
            }
        }
        // Same long-press handling as for single messages, applied to a feed post.
        if ("com.calnonia.lx.help.group.ACTION_LONG_CLICK_PRAISE_TO_FACE_CHAT_FEED".equals(intent.getAction())) {
            AldeRioPostInfo postInfo = (AldeRioPostInfo) intent.getSerializableExtra("postInfo");
            float rawX = intent.getFloatExtra("posX", -1f);
            float rawY = intent.getFloatExtra("posY", -1f);
            float absOffsetY = intent.getFloatExtra("absOffsetY", 0);
            if (rawX > 0 && rawY > 0) {
                showPostPraiseMenuAt(null, postInfo, rawX, rawY, (int) absOffsetY);
            } else {
                showPostPraiseMenu(null, postInfo);
            }
        }

        // Camera launch event, handled only by the top activity; the result comes back with
        // request code 10003.
        if ("com.calnonia.lx.help.group.ACTION_IM_START_TO_TAKE_PIC_OR_VIDEO".equals(intent.getAction())) {
            if (!isTopActivity()) {
                return;
            }
            ActivityNavigator.openCamera(self, 2, 10003);
        }
    }

    /**
     * Opens the post details screen when the message's extJson carries a "videoSetFeed" object,
     * and does nothing otherwise.
     */
    @Override
    public void onTransmitToFriend(IM im) {
        JSONObject obj = JsonUtil.getValueFromString(im.getExtJson(), "videoSetFeed", JSONObject.class);
        if (obj != null) {
            AldeRioPostInfo feed = new AldeRioPostInfo(obj);
            // The post is handed over through a static setter before the activity starts;
            // waitForNetData asks the target to wait for fresh network data.
            BestImDetailsForFaceChatAct.setCurrentPost(feed);
            Intent intent = new Intent(self, BestImDetailsForFaceChatAct.class);
            intent.putExtra("homeId", feed.getHomeId());
            intent.putExtra("homePrivacy", feed.getHomePrivacy());
            intent.putExtra("waitForNetData", true);
            IntentUtil.startActivity(self, intent);
        }
    }

    @Override
    public void openLink(IM im) {
        ActivityNavigator.openWebArticle(self, im);
    }

    /**
     * Hiding the editable layout's title drops the active quote by zeroing quoteId; the other
     * quote fields are left as they are.
     */
    @Override
    protected void initTopbar(Bundle savedInstanceState) {
        super.initTopbar(savedInstanceState);
        bottomBar.getCusEditableLayout().setOnTitleHideListener(new CusEditableLayout.OnTitleHideListener() {

            @Override
            public void onTitleHidden() {
                quoteState.quoteId = 0;
            }
        });
    }

    /**
     * Hides the quote bar and clears the quote; used on close, after a send and for the
     * clear-quote event.
     */
    protected void resetQuoteState() {
        bottomBar.hideQuote();
        clearQuote();
    }

    /**
     * targetCommentView is built here, and showQuoteBar uses it to build the quote text, so
     * initData has to run before any message is quoted.
     */
    @Override
    protected void initData() {
        super.initData();
        targetCommentView = new TargetCommentIMView(self);
        targetCommentView.setListener(new TargetCommentIMView.TargetCommentListener() {
            @Override
            public void onClose() {
                clearQuote();
            }
        });
    }

    /**
     * Only quoteId is reset; attachQuoteToIm checks quoteId before reading the other fields, so
     * their old values are ignored.
     */
    protected void clearQuote() {
        quoteState.quoteId = 0;
    }

    /**
     * The message body is parsed as a feed id; a parse failure leaves 0, and any value of 0 or
     * below shows a toast instead of opening the room.
     */
    @Override
    public void onPublish(IM im) {
        long feedId = 0;
        try {
            feedId = Long.parseLong(im.getMsg());
        } catch (Exception e) {
        }
        if (feedId > 0) {
            WatchRoomEntry.enterHomeSimple(self, feedId, null);
        } else {
            ToastUtil.show("无效的客厅");
        }
    }

    /**
     * Sets the quote id on the outgoing message (0 when nothing is quoted). For a non-zero id it
     * adds a "parentim" node with the quoted text, the quoted message's file fields and the
     * sender's name and aid, then clears the quote so the next message is not quoted.
     */
    protected void attachQuoteToIm(IM im) {
        if (quoteState != null) {
            im.setQuote(quoteState.quoteId);
        }
        // quotedIm is dereferenced here; showQuoteBar sets it together with quoteId, so a non-zero
        // id comes with a quoted message.
        if (quoteState != null && quoteState.quoteId != 0) {
            try {
                JSONObject json = new JSONObject();
                json.put("msg", quoteState.quoteMsg);
                json.put("fileType", quoteState.quotedIm.getFileType());
                json.put("fileImagePath", quoteState.quotedIm.getFileImagePath());
                json.put("filePath", quoteState.quotedIm.getFilePath());
                json.put("fileTime", quoteState.quotedIm.getFileTime());
                JSONObject sProfileSimple = new JSONObject();
                sProfileSimple.put("name", quoteState.quoteName);
                sProfileSimple.put("aid", quoteState.quotedIm.getFromAccount());
                json.put("sProfileSimple", sProfileSimple);
                im.addExtJsonNode("parentim", json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The quote is cleared even when building the JSON fails, since the exception is
            // caught above.
            quoteState.quoteId = 0;
        }
    }

    public void onBeforeDataLoad() {
    }

    /**
     * Flag stored as the session's extraFlag and passed to the reaction popups; person-page
     * routing in the post popup depends on whether it is 0.
     */
    @Override
    protected int getShowFlag() {
        return 1;
    }

    /**
     * Value that initAfterAdapter stores in the session's unreadCount field.
     */
    protected int getSubjectType() {
        return 0;
    }

    /**
     * Builds the SessionInfo for this conversation (accountId, imGroupId, lastSeenId), fills in
     * the display flag, privacy, latest load time and the message to locate, then loads the
     * session asynchronously. On success the adapter data is replaced and the list scrolls to the
     * located message; on error a toast is shown and the refresh animation stops.
     */
    @Override
    protected void initAfterAdapter() {
        MessageCache.SessionInfo info = MessageCache.SessionInfo.obtain(accountId, imGroupId, lastSeenId);
        info.extraFlag = getShowFlag();
        info.privacy = getPrivacyFlag();
        info.updateMaxImId(lastLoadTime);
        info.unreadCount = getSubjectType();
        info.fromImId = msgId;
        info.fromDate = msgCreateTime;
        MessageCache.getInstance().loadSession(info, new MessageCache.LoadCallback() {
            @Override
            public void onLoaded(ArrayList<IMForDisplay> items, int... extra) {
                adapter.setNewData(items);
                scrollToLocatedIm();
            }

            @Override
            public void onError(String error) {
                ToastUtil.show(error);
                springView.onFinishFreshAndLoad();
            }
        });
    }

    /**
     * With no target message id and no target date, scrolls to the last item. Otherwise finds the
     * message in the adapter and, when only a date is known and the message is not found, falls
     * back to the first item. Example: fromImId 0 and fromDate set gives index -1, so position 0
     * is used and the list scrolls to the header count.
     */
    protected void scrollToLocatedIm() {
        MessageCache.SessionInfo info = MessageCache.SessionInfo.obtain(accountId, imGroupId, lastSeenId);
        long fromImId = info.fromImId;
        if (fromImId <= 0 && info.fromDate <= 0) {
            RecyclerViewUtil.scrollToPosition(imList, adapter.getLastPosition());
        } else {
            int pos = adapter.indexOfIm(fromImId);
            if (pos < 0 && info.fromDate > 0) {
                pos = 0;
            }
            if (pos >= 0) {
                // The application is told about the located message only when it was found, before
                // the list scrolls to it with an 80dp offset.
                BaseApplication.getInstance().onReceiveMessage(info.fromImId);
                RecyclerViewUtil.scrollToPositionWithOffset(imList, pos + adapter.getHeaderLayoutCount(), ScreenUtil.dp2px(self, 80f));
            } else {
                RecyclerViewUtil.scrollToPosition(imList, adapter.getLastPosition());
            }
        }
        // Tracking runs for every call, even when fromImId is 0.
        onImClickTrack(info.fromImId);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        defaultIndex = getIntent().getIntExtra("indexDefault", 0);
    }

    /**
     * A missing bundle keeps singleton at its current value (true by default). The duplicate check
     * runs after the flag is settled, on every call.
     */
    @Override
    protected void readIntentArgs(Bundle intent) {
        super.readIntentArgs(intent);
        if (intent != null) {
            singleton = intent.getBoolean("BUNDLE_KEY_SINGLETON", true);
            singleton &= !MessageCache.getInstance().isLocked();
        }
        finishDuplicateDetailsActivities();
    }

    /**
     * Unregisters this session's observer and drops cached share cards for the subject, which is
     * the group id, or the account id for one-to-one chats.
     */
    @Override
    protected void releaseResources() {
        super.releaseResources();
        ObserverRegistry.getInstance().unregister(getSessionId());
        long subjectId = imGroupId == 0 ? accountId : imGroupId;
        CusWatchRoomShareCardView.removeCacheEntries(subjectId);
        // Forward counts are shared, so they are cleared only when this is the last instance of
        // the class on the stack.
        if (ActivityStack.getInstance().isOnlyOne(getClass())) {
            ForwardCountManager.getInstance().clearCaches();
        }
    }

    @Override
    protected void addMoreMenus(ActionMenu.PopupMenuBuilder builder, IM im) {
        super.addMoreMenus(builder, im);
        im.getFileType();
    }

    /**
     * Opens the calendar-creation screen with the message text as its title.
     */
    @Override
    protected void onOpenProfile(IM im) {
        Intent intent = new Intent(self, CreateCalendarActivity.class);
        intent.putExtra("titleTv", im.getMsg());
        IntentUtil.startActivity(self, intent);
    }

    /**
     * Asks the server to sync the message to the cloud; both outcomes are reported with a toast.
     */
    @Override
    protected void onSaveToCloud(IM im) {
        AldeRioApi.syncImToCloud(im.getImId(), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String error) {
                ToastUtil.show(error);
            }

            @Override
            public void onSuccess(Object tag, JSONObject data) {
                ToastUtil.show("同步成功");
            }
        });
    }

    /**
     * Called with the number of messages loaded; after loading, places the item count positions
     * from the end at the top of the list. For one-to-one chats (imGroupId 0) it first sets
     * beforeDate and reloads from the database, and for every conversation it then loads around
     * the current range, so one-to-one chats run both loads and each callback repositions the
     * list.
     */
    @Override
    protected void onMsgCount(final int count) {
        final String key = MessageCache.getInstance().buildKey(accountId, imGroupId, lastSeenId);
        MessageCache.SessionEntry entry = MessageCache.getInstance().getOrCreateSession(key);
        MessageCache.SessionInfo info = entry.getInfo();
        // A session entry without info falls back to a freshly obtained SessionInfo for the same
        // key.
        if (info == null) {
            info = MessageCache.SessionInfo.obtain(accountId, imGroupId, lastSeenId);
        }
        if (imGroupId == 0) {
            if (info != null) {
                info.beforeDate = MessageCache.getInstance().getDateSpan(entry);
            }
            MessageCache.getInstance().reloadFromDb(entry, 50, new MessageCache.LoadCallback() {
                @Override
                public void onLoaded(ArrayList<IMForDisplay> items, int... extra) {
                    // Example: 50 items and count 10 give pos 40 and prevPos 39; out-of-range
                    // positions give null messages, and then no time-tip height is added.
                    int pos = items.size() - count;
                    int prevPos = pos - 1;
                    IM im = pos >= 0 && pos < items.size() ? items.get(pos) : null;
                    IM prevIm = prevPos >= 0 && prevPos < items.size() ? items.get(prevPos) : null;
                    int timeTipHeight = computeTimeTipHeight(im, prevIm);
                    int headerCount = adapter.getHeaderLayoutCount();
                    // The load-more header's height is counted only when a header exists and the
                    // spring view still has to reset its animation.
                    int loadMoreHeaderHeight = headerCount > 0 && springView.isNeedResetAnim() ? adapter.getHeaderLayout().getHeight() : 0;
                    int scrollY = imList.getmScrollY();
                    // Example: time tip 40px, current scroll 15px and header 60px give an offset
                    // of 85px from the top.
                    int absOffset = timeTipHeight - scrollY + loadMoreHeaderHeight;
                    int selection = items.size() - count + headerCount;
                    RecyclerViewUtil.setSelectionFromTop(imList, adapter, springView, selection, absOffset);
                    // Items are copied into the adapter only when it is empty; otherwise the
                    // existing data is kept and only the position changes.
                    if (adapter.getData().isEmpty()) {
                        adapter.getData().addAll(items);
                        adapter.notifyDataSetChanged();
                    }
                    springView.onFinishFreshAndLoad();
                }

                @Override
                public void onError(String error) {
                    ToastUtil.show(error);
                    springView.onFinishFreshAndLoad();
                }
            });
        }
        MessageCache.getInstance().loadAround(MessageCache.getInstance().getOrCreateSession(key), 50, new MessageCache.LoadCallback() {
            @Override
            public void onLoaded(ArrayList<IMForDisplay> items, int... extra) {
                // Same positioning as the database reload above: the item count positions from the
                // end is put at the top with the same offset rules.
                int pos = items.size() - count;
                int prevPos = pos - 1;
                IM im = pos >= 0 && pos < items.size() ? items.get(pos) : null;
                IM prevIm = prevPos >= 0 && prevPos < items.size() ? items.get(prevPos) : null;
                int timeTipHeight = computeTimeTipHeight(im, prevIm);
                int headerCount = adapter.getHeaderLayoutCount();
                int loadMoreHeaderHeight = headerCount > 0 && springView.isNeedResetAnim() ? adapter.getHeaderLayout().getHeight() : 0;
                int scrollY = imList.getmScrollY();
                int absOffset = timeTipHeight - scrollY + loadMoreHeaderHeight;
                int selecion = items.size() - count + headerCount;
                RecyclerViewUtil.setSelectionFromTop(imList, adapter, springView, selecion, absOffset);
                if (adapter.getData().isEmpty()) {
                    adapter.getData().addAll(items);
                    adapter.notifyDataSetChanged();
                }
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onError(String error) {
                ToastUtil.show(error);
                springView.onFinishFreshAndLoad();
            }
        });
    }

    /**
     * Calls unmuteMember for the message's sender in the message's group and reports the result
     * with a toast.
     */
    @Override
    protected void onCheckIm(IM im) {
        AldeRioApi.unmuteMember(im.getImGroupId(), im.getFromAccount(), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String error) {
                ToastUtil.show(error);
            }

            @Override
            public void onSuccess(Object tag, JSONObject data) {
                ToastUtil.show("解除禁言成功");
            }
        });
    }

    /**
     * One-to-one chats (imGroupId 0) match on the account id alone; group chats need both the
     * group id and the topic id to match. Example: imGroupId 0, accountId 42 and rids 42 match
     * whatever the homeId.
     */
    protected boolean isSameConversation(long rids, long homeId, long topicId) {
        return ((imGroupId == 0 && rids == accountId) ||
                (imGroupId > 0 && imGroupId == homeId && lastSeenId == topicId));
    }

    /**
     * Returns the time-frame height when both messages exist and the newer one is less than 5
     * minutes (300000 ms) after the earlier one, else 0. Example: a 120000 ms gap returns the
     * height, a 400000 ms gap returns 0; a negative gap also counts as under 5 minutes.
     */
    protected int computeTimeTipHeight(IM im, IM lastIm) {
        return im != null && lastIm != null && im.getDate() - lastIm.getDate() < 5 * 60 * 1000 ? ChatListPresenter.getTimeFrameHeight() : 0;
    }

    public void onImDetailsRefresh() {
    }

    /**
     * Only RESULT_OK results are forwarded, and only when the optional top selection pager exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (topSelectionPager != null) {
            topSelectionPager.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean handleBackIntercept() {
        if (topSelectionPager == null) {
            return super.handleBackIntercept();
        }
        return super.handleBackIntercept();
    }

    public void onListViewsReady(ObservableRecyclerView mRecyclerView, SpringView pullToRefreshView) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        int navWith = RecyclerViewUtil.getNavigationBarHeight(this);
        if (RecyclerViewUtil.hasNavigationBar(this)) {
            RelativeLayout.LayoutParams reLa = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            reLa.addRule(RelativeLayout.CENTER_HORIZONTAL);
            reLa.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            reLa.setMargins(0, 0, 0, navWith);


        } else {
            RelativeLayout.LayoutParams reLa = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            reLa.addRule(RelativeLayout.CENTER_HORIZONTAL);
            reLa.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (navWith > 0) {
                reLa.setMargins(0, 0, 0, navWith);
            } else {
                reLa.setMargins(0, 0, 0, ScreenUtil.dp2px(this, 20f));
            }
        }
        if (self.hasPermission(IPermissionEnum.PERMISSION.RECORD_AUDIO)) {
            if (self.hasPermission(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE)) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (self.hasPermission(IPermissionEnum.PERMISSION.RECORD_AUDIO)) {
            if (self.hasPermission(IPermissionEnum.PERMISSION.CAMERA)) {
                if (self.hasPermission(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE)) {
                }
            }
        }
    }

    /**
     * Toggles the post reaction: a post not yet liked gets reaction type 1, a liked one is
     * unliked. The view may be null when this is called from an event.
     */
    public void onPostLikeClick(View view, final AldeRioPostInfo postInfo) {
        FeedPraiseHelper.clearCurrentPopup();
        if (!postInfo.isLikeFlag()) {
            likePost(view, postInfo, 1);
        } else {
            unlikePost(postInfo);
        }
    }

    /**
     * Same toggle as onPostLikeClick.
     */
    public void onPostLikeClickAt(View view, final AldeRioPostInfo postInfo, float rawX, float rawY, int absOffsetY) {
        FeedPraiseHelper.clearCurrentPopup();
        if (!postInfo.isLikeFlag()) {
            likePost(view, postInfo, 1);
        } else {
            unlikePost(postInfo);
        }
    }

    /**
     * File type 10 messages hold a post id in their body, so the post is rebuilt from the
     * message's counters and the post reaction is toggled; other messages toggle the message
     * reaction. The body must parse as a long, or a NumberFormatException is thrown.
     */
    public void onImLikeClick(View view, final IM im) {
        FeedPraiseHelper.clearCurrentPopup();
        int likeType = im.getCurLikeFlag();
        if (im.getFileType() == 10) {
            final AldeRioPostInfo postInfo = new AldeRioPostInfo();
            postInfo.setId(Long.parseLong(im.getMsg()));
            postInfo.setAid(im.getFromAccount());
            postInfo.setLikeCount(im.getCurLikeCount());                        // 点赞数
            postInfo.setLikeType(im.getCurLikeFlag());                          // 点赞类型
            postInfo.setCommentsNum(im.getCurCommentCount());                   // 评论数
            postInfo.setLikeFlag(likeType != 0);        // 是否喜欢
            if (likeType == 0) {
                likePost(view, postInfo, 1);
            } else {
                unlikePost(postInfo);
            }

        } else {
            // A like flag of 0 means no reaction yet, so a tap adds reaction type 1; any other
            // flag removes the reaction.
            if (likeType == 0) {
                likeIm(view, im, 1);
            } else {
                unlikeIm(im);
            }
        }
    }

    /**
     * Same branching as onImLikeClick.
     */
    public void onImLikeClickAt(View view, final IM im, float rawX, float rawY, int absOffsetY) {
        FeedPraiseHelper.clearCurrentPopup();
        int likeType = im.getCurLikeFlag();
        if (im.getFileType() == 10) {
            final AldeRioPostInfo postInfo = new AldeRioPostInfo();
            postInfo.setId(Long.parseLong(im.getMsg()));
            postInfo.setAid(im.getFromAccount());
            postInfo.setLikeCount(im.getCurLikeCount());                        // 点赞数
            postInfo.setLikeType(im.getCurLikeFlag());                          // 点赞类型
            postInfo.setCommentsNum(im.getCurCommentCount());                   // 评论数
            postInfo.setLikeFlag(likeType != 0);        // 是否喜欢
            if (likeType == 0) {
                likePost(view, postInfo, 1);
            } else {
                unlikePost(postInfo);
            }

        } else {
            if (likeType == 0) {
                likeIm(view, im, 1);
            } else {
                unlikeIm(im);
            }
        }
    }

    /**
     * Opens the post reaction popup at once, with the post's current reaction preselected and
     * anchored from getPopupAnchor(view).
     */
    public void showPostPraiseMenu(View view, final AldeRioPostInfo postInfo) {
        FeedPraiseHelper.clearCurrentPopup();
        postPraiseMenuDelayed(view, postInfo, postInfo.getLikeType(), 0);
    }

    /**
     * Same as showPostPraiseMenu but anchored at the given screen point and offset.
     */
    public void showPostPraiseMenuAt(View view, final AldeRioPostInfo postInfo, float rawX, float rawY, int absOffsetY) {
        FeedPraiseHelper.clearCurrentPopup();
        postPraiseMenuDelayedAt(view, postInfo, postInfo.getLikeType(), 0, rawX, rawY, absOffsetY);
    }

    /**
     * Long-press counterpart of onImLikeClick: file type 10 messages open the post popup built
     * from the message's counters, others open the message popup, both with the current like flag
     * preselected.
     */
    public void showImPraiseMenu(View view, final IM im) {
        FeedPraiseHelper.clearCurrentPopup();
        int likeType = im.getCurLikeFlag();
        if (im.getFileType() == 10) {
            final AldeRioPostInfo postInfo = new AldeRioPostInfo();
            postInfo.setId(Long.parseLong(im.getMsg()));
            postInfo.setAid(im.getFromAccount());
            postInfo.setLikeCount(im.getCurLikeCount());                        // 点赞数
            postInfo.setLikeType(im.getCurLikeFlag());                          // 点赞类型
            postInfo.setCommentsNum(im.getCurCommentCount());                   // 评论数
            postInfo.setLikeFlag(likeType != 0);        // 是否喜欢
            postPraiseMenuDelayed(view, postInfo, likeType, 0);

        } else {
            imPraiseMenuDelayed(view, im, likeType, 0);
        }
    }

    /**
     * Same as showImPraiseMenu but anchored at the given screen point and offset.
     */
    public void showImPraiseMenuAt(View view, final IM im, float rawX, float rawY, int absOffsetY) {
        FeedPraiseHelper.clearCurrentPopup();
        int likeType = im.getCurLikeFlag();
        if (im.getFileType() == 10) {
            final AldeRioPostInfo postInfo = new AldeRioPostInfo();
            postInfo.setId(Long.parseLong(im.getMsg()));
            postInfo.setAid(im.getFromAccount());
            postInfo.setLikeCount(im.getCurLikeCount());                        // 点赞数
            postInfo.setLikeType(im.getCurLikeFlag());                          // 点赞类型
            postInfo.setCommentsNum(im.getCurCommentCount());                   // 评论数
            postInfo.setLikeFlag(likeType != 0);        // 是否喜欢
            postPraiseMenuDelayedAt(view, postInfo, likeType, 0, rawX, rawY, absOffsetY);

        } else {
            imPraiseMenuDelayedAt(view, im, likeType, 0, rawX, rawY, absOffsetY);
        }
    }

    /**
     * Shows the quote tip in the bottom bar, switches to text input, records the quoted message in
     * quoteState and opens the keyboard on the text field with no delay; closing the tip resets
     * the quote.
     */
    protected void showQuoteBar(IM im) {
        String quoteText = targetCommentView.buildQuoteText(im, 1);
        bottomBar.showQuoteTip(quoteText, new BottomIMBar.OnQuoteCloseListener() {
            @Override
            public void onClose() {
                resetQuoteState();
            }
        });
        bottomBar.switchToTextInput();
        quoteState.quoteId = im.getImId();
        quoteState.quoteMsg = im.getMsg();
        quoteState.quoteName = im.getFromAccountName();
        quoteState.quotedIm = im;
        im.getMsg();
        quoteState.quotedIm.getFileType();
        quoteState.quotedIm.getFileType();
        quoteState.quotedIm.getFileType();
        quoteState.quotedIm.getFileType();
        bottomBar.getIM_Text_Edit().requestFocus();
        KeyboardUtil.showKeyboard(self, bottomBar.getIM_Text_Edit(), 0L);
    }

    /**
     * The quote is cleared after each send, once the base class has finished handling the sent
     * message.
     */
    @Override
    protected void onAfterSendIm(IM im) {
        super.onAfterSendIm(im);
        resetQuoteState();
    }

    /**
     * On success, reads likeCount from the response and writes both the reaction type and the
     * count to the message in memory and in the database, then asks the best-message list to
     * reload; failures show a toast.
     */
    protected void likeIm(final View view, final IM im, final int praiseRadioType) {
        RoomApi.likeIm(im.getImId(), praiseRadioType, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String error) {
                showToast(error);
            }

            @Override
            public void onSuccess(Object tag, JSONObject data) {
                int likeCount = JsonUtil.getValue(data, "likeCount", Integer.class);
                im.setCurLikeFlag(praiseRadioType);
                im.setCurLikeCount(likeCount);
                ContentValues cv = new ContentValues();
                cv.put("cur_like_flag", praiseRadioType);
                cv.put("like_count", likeCount);
                ImDbHelper.updateIm(self, im.getImId(), cv);
                broadcastBestImListUpdate();
            }
        });
    }

    /**
     * Same as likeIm but sets the reaction flag to 0 with the count returned by the server.
     */
    protected void unlikeIm(final IM im) {
        RoomApi.unlikeIm(im.getImId(), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String error) {
                showToast(error);
            }

            @Override
            public void onSuccess(Object tag, JSONObject data) {
                int likeCount = JsonUtil.getValue(data, "likeCount", Integer.class);
                im.setCurLikeFlag(0);
                im.setCurLikeCount(likeCount);
                ContentValues cv = new ContentValues();
                cv.put("cur_like_flag", 0);
                cv.put("like_count", likeCount);
                ImDbHelper.updateIm(self, im.getImId(), cv);
                broadcastBestImListUpdate();
            }
        });
    }

    /**
     * On success, posts the same post-count action that onEventMainThread handles, with the new
     * reaction type and count. The post's own like flag is not changed here.
     */
    protected void likePost(final View view, final AldeRioPostInfo postInfo, final int radioType) {
        FeedApi.likeFeed(postInfo.getId(), radioType, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String error) {
                showToast(error);
            }

            @Override
            public void onSuccess(Object tag, JSONObject data) {
                dismissTip();
                int inc = postInfo.isLikeFlag() ? 0 : 1;    // 之前未点赞时点赞数加一

                // 更新页面（点赞人数和是否喜欢）
                Intent updateAdapter = new Intent("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG");
                updateAdapter.putExtra("KEY_HOME_ID", postInfo.getHomeId());
                updateAdapter.putExtra("KEY_POST_ID", postInfo.getId());
                // Example: 5 likes on a post not yet liked gives 6; changing the reaction on an
                // already liked post keeps 5.
                updateAdapter.putExtra("KEY_POST_PRAISE_COUNT", postInfo.getLikeCount() + inc);    // 喜欢数
                updateAdapter.putExtra("KEY_POST_PRAISE_FLAG", radioType);
                eventBus.post(updateAdapter);
            }
        });
    }

    /**
     * On success, posts the count minus one, floored at 0 (0 stays 0), and reaction flag 0.
     */
    protected void unlikePost(final AldeRioPostInfo postInfo) {
        FeedApi.unlikeFeed(postInfo.getId(), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String error) {
                showToast(error);
            }

            @Override
            public void onSuccess(Object tag, JSONObject data) {
                Intent updateAdapter = new Intent("GroupFaceChatVideoListFragment_INTENT_UPDATE_COMMENT_NUM_AND_PRAISE_FLAG");
                updateAdapter.putExtra("KEY_HOME_ID", postInfo.getHomeId());
                updateAdapter.putExtra("KEY_POST_ID", postInfo.getId());
                updateAdapter.putExtra("KEY_POST_PRAISE_COUNT", Math.max(0, postInfo.getLikeCount() - 1));
                updateAdapter.putExtra("KEY_POST_PRAISE_FLAG", 0);
                eventBus.post(updateAdapter);
            }
        });
    }

    /**
     * The receiver is told to read from the database, which is why likeIm and unlikeIm update the
     * database before calling this.
     */
    protected void broadcastBestImListUpdate() {
        Intent intent = new Intent("GroupBestImListFragment_UPDATE_BEST_IM_LIST_ADAPTER");
        intent.putExtra("UPDATE_KEY_USE_DB_IM", true);
        eventBus.post(intent);
    }

    /**
     * Works out the anchor from the view, or from the last touch when the view is null, then
     * delegates to the positioned variant.
     */
    protected void postPraiseMenuDelayed(final View view, final AldeRioPostInfo postInfo, final int praiseRadioType, long delayMiliSeconds) {
        float[] anchor = getPopupAnchor(view);
        postPraiseMenuDelayedAt(view, postInfo, praiseRadioType, delayMiliSeconds, anchor[0], anchor[1], (int) anchor[2]);
    }

    /**
     * Removing every pending callback on uiHandler first means only the most recent popup request
     * runs. The popup is tagged with the group, the show flag, source 10003 and the post id.
     */
    protected void postPraiseMenuDelayedAt(final View view, final AldeRioPostInfo postInfo, final int praiseRadioType, long delayMiliSeconds, final float rawX, final float rawY, final int absOffsetY) {
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FeedPraiseHelper
                        .newPopupBuilder(view, getPraiseType())
                        .setSource(imGroupId, getShowFlag(), 10003, postInfo.getId())
                        .setPraiseIndex(FeedPraiseHelper.indexOfPraiseType(praiseRadioType))
                        .setAnchor(rawX, rawY)
                        .setOffsetY(absOffsetY)
                        .setData(postInfo)
                        .setListener(new FeedPraiseHelper.PraiseActionListener() {
                            @Override
                            public void onPraiseSelected(int praiseIndex, Object data, int currentPraiseIndex) {
                                // Picking the reaction that is already active only closes the
                                // popup; index 6 returns without acting or closing; any other
                                // index sends that reaction type and closes the popup.
                                if (praiseIndex == currentPraiseIndex) {
                                    FeedPraiseHelper.dismissPopupForType(getPraiseType());
                                    return;
                                } else if (praiseIndex == 6) {
                                    return;
                                }
                                likePost(view, postInfo, FeedPraiseHelper.praiseTypeAt(praiseIndex));
                                FeedPraiseHelper.dismissPopupForType(getPraiseType());
                            }

                            @Override
                            public void onItemBind(CloudContact contact, CusPersonLogoView logoView) {
                                adapter.getItemHelper().bindPersonLogo(logoView,contact, imGroupId, contact.getAccountId(),
                                        getShowFlag(), contact.getLogo());
                            }

                            @Override
                            public void onPersonClick(CloudContact contact) {
                                // Group chats open the person page in the group's context;
                                // otherwise the show flag picks one of two person-page variants.
                                if(imGroupId > 0) {
                                    ActivityNavigator.openPersonPageFrom(self, contact.getAccountId(), imGroupId);
                                } else if (getShowFlag() == 0) {
                                    ActivityNavigator.openPersonPageById(self, contact.getAccountId(), 0, "0", 2);
                                } else {
                                    ActivityNavigator.openPersonPageById(self, contact.getAccountId(), 0, "1", 1);
                                }
                            }
                        })
                        .show();
            }
        }, delayMiliSeconds);
    }

    public void onPostLikeResult(AldeRioPostInfo postInfo) {
    }

    /**
     * Message counterpart of postPraiseMenuDelayed.
     */
    protected void imPraiseMenuDelayed(final View view, final IM im, final int praiseRadioType, long delayMiliSeconds) {
        float[] anchor = getPopupAnchor(view);
        imPraiseMenuDelayedAt(view, im, praiseRadioType, delayMiliSeconds, anchor[0], anchor[1], (int) anchor[2]);
    }

    /**
     * Same popup flow as postPraiseMenuDelayedAt, tagged with source 10002 and the message id; a
     * selection calls likeIm, and a person tap always opens the person page in the group's
     * context.
     */
    protected void imPraiseMenuDelayedAt(final View view, final IM im, final int praiseRadioType, long delayMiliSeconds, final float rawX, final float rawY, final int absOffsetY) {
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FeedPraiseHelper
                        .newPopupBuilder(view, getPraiseType())
                        .setSource(imGroupId, getShowFlag(), 10002, im.getImId())
                        .setPraiseIndex(FeedPraiseHelper.indexOfPraiseType(praiseRadioType))
                        .setAnchor(rawX, rawY)
                        .setOffsetY(absOffsetY)
                        .setData(im)
                        .setListener(new FeedPraiseHelper.PraiseActionListener() {
                            @Override
                            public void onPraiseSelected(int praiseIndex, Object data, int currentPraiseIndex) {
                                if (praiseIndex == currentPraiseIndex) {
                                    FeedPraiseHelper.dismissPopupForType(getPraiseType());
                                    return;
                                } else if (praiseIndex == 6) {
                                    return;
                                }
                                likeIm(view, im, FeedPraiseHelper.praiseTypeAt(praiseIndex));
                                FeedPraiseHelper.dismissPopupForType(getPraiseType());
                            }

                            @Override
                            public void onItemBind(CloudContact contact, CusPersonLogoView logoView) {
                                adapter.getItemHelper().bindPersonLogo(logoView, contact, imGroupId, contact.getAccountId(),
                                        getShowFlag(), contact.getLogo());
                            }

                            @Override
                            public void onPersonClick(CloudContact contact) {
                                ActivityNavigator.openPersonPageFrom(self, contact.getAccountId(), imGroupId);
                            }
                        })
                        .show();
            }
        }, delayMiliSeconds);
    }

    @Override
    protected void prepareIm(IM im) {
        // File types 26 and 27 are handled only when isFileTypeChange is false; 29, 30, 33 and 34
        // are always handled. For these the body is read as a forward message id, 0 when it does
        // not parse.
        if ((!im.isFileTypeChange() && (im.getFileType() == 26 || im.getFileType() == 27))
                || im.getFileType() == 29 || im.getFileType() == 33 || im.getFileType() == 34 || im.getFileType() == 30) {
            long forwardMessageId = 0;
            try {
                forwardMessageId = Long.parseLong(im.getMsg());
            } catch (Exception e) {
            }
            im.setForwardId(forwardMessageId);
            // Only types 26 and 27 with a positive id mark the forwarded message's count as dirty;
            // the other types only get the forward id set.
            if (forwardMessageId > 0) {
                if (im.getFileType() == 26) {
                    ForwardCountManager.getInstance().markMessageDirty(forwardMessageId);
                } else if (im.getFileType() == 27) {
                    ForwardCountManager.getInstance().markMessageDirty(forwardMessageId);
                }
            }
        }
        // Runs after the forward id is set, so the base preparation already sees it.
        super.prepareIm(im);
    }

    /**
     * Copies the first media item of the message's "feedJson" node onto the message: file type,
     * path, image path and time, converted from seconds to milliseconds (15 becomes 15000).
     * extJson is cleared before "imageSize" is added, so it becomes the only node. Any exception
     * is swallowed, which can leave the message partly updated.
     */
    @Override
    protected void onSendLocation(IM im) {
        try {
            JSONObject jsonObject = im.getExtJsonNode(null, "feedJson",
                    JSONObject.class);
            AldeRioPostInfo vhPostInfoLocationMap = new AldeRioPostInfo(jsonObject);
            MediaResource preMediaResource = vhPostInfoLocationMap.getMediaList().get(0);
            im.setFileType(preMediaResource.getFileType());
            im.setFileTime(preMediaResource.getFileTime() * 1000L);
            im.setFilePath(preMediaResource.getFilePath());
            im.setFileImagePath(preMediaResource.getFileImagePath());
            im.setExtJson("");
            String imageSize = preMediaResource.getImageSize();
            if (!TextUtils.isEmpty(imageSize)) {
                JSONObject sizeJson = new JSONObject();
                // The size string is read as "width,height", for example "720,1280" gives width
                // "720" and height "1280", stored as strings.
                sizeJson.put("width", imageSize.split(",")[0]);
                sizeJson.put("height", imageSize.split(",")[1]);
                im.addExtJsonNode("imageSize", sizeJson);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sets expireTime 0 in the message's batchJson and writes it back under clientJson when that
     * exists, or at the top level otherwise. The new extJson is then saved to the database and the
     * list is redrawn; an exception before the update leaves the message as it was.
     */
    @Override
    protected void onReportIm(IM im) {
        String json = im.getExtJson();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject clientJson = jsonObject.optJSONObject("clientJson");
            JSONObject postBatchJson = JsonUtil.getValue(jsonObject, "batchJson", JSONObject.class);
            postBatchJson.put("expireTime", 0);
            if (clientJson != null) {
                clientJson.put("batchJson", postBatchJson);
                jsonObject.put("clientJson", clientJson);
            } else {
                jsonObject.put("batchJson", postBatchJson);
            }
            im.setExtJson(jsonObject.toString());
            ContentValues cv = new ContentValues();
            cv.put("extJson", im.getExtJson());
            ImDbHelper.updateImFields(BaseApplication.getInstance(), im.getImId(), cv, false);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
