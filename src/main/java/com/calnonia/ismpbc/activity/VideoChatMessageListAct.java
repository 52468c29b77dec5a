/*
 * Shows one screen of notifications that merges reply, mention and praise nodes from
 * ReplyMeForVideoFeedController with assistant nodes from QuanAssistantController. homePrivacy,
 * feedMType and homeId come from the launch bundle and pick which store queries run. loadMessages
 * refills the shared items list, sorts it newest first, and then either creates MessageAdapter or
 * notifies it. MessageAdapter picks one of five row layouts from ListItem.getItemType and wires
 * each row's clicks to navigation. The top bar's clear action deletes stored nodes and onDestroy
 * marks nodes read, both with the same three-way branch that loadMessages uses; event-bus messages
 * of type 128 or 101 trigger a reload.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.daimajia.swipe.SwipeLayout;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.FeedPraiseHelper;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.TouchBlockableRelativeLayout;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.QuanAssistantController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.util.ReplyMeForVideoFeedController;
import com.calnonia.ismpbc.view.PostThumbnailView;
import com.calnonia.plugin.im.ChatNavigator;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.IntentUtil;
import com.calnonia.util.JsonUtil;
import app.chat2.WatchRoomEntry;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * Event-bus subscriber that lists notifications and lets the user clear them; the bus is
 * registered in afterContentSet and unregistered in onActivityDestroyed.
 */
public class VideoChatMessageListAct extends BaseActivity {
    private Topbar topbar;
    private SpringView springView;
    private RecyclerView recyclerView;

    /**
     * Read from the bundle key KEY_FEED_MTYPE; only matters when homePrivacy is 6, where 0 selects
     * the controller's "Inclusive" methods for listing, clearing and marking read.
     */
    private int feedMType;
    /**
     * Read from KEY_HOME_ID; when homePrivacy is not 6, 0 selects the type-wide queries keyed by
     * homePrivacy and any other value selects queries scoped to this home.
     */
    private long homeId;
    /**
     * Read from KEY_HOME_PRIVACY; 6 routes every load, clear and mark-read call to the feed-reply
     * methods. It is also passed as the type key when homeId is 0, and in rows of types 0, 2 and 3
     * it decides the cover role for title "1".
     */
    private int homePrivacy;

    /**
     * Created once, on the first loadMessages call, and bound to the items list; later loads only
     * notify it.
     */
    private MessageAdapter adapter;
    /**
     * Built lazily on the first sortItems call and reused for every later sort.
     */
    private Comparator<ListItem> itemComparator;
    /**
     * The adapter is given this same instance, so loadMessages clears and refills it in place
     * instead of assigning a new list, which the adapter would not see.
     */
    private ArrayList<ListItem> items = new ArrayList<>();

    @Override
    protected int getLayoutId2() {
        return R.layout.act_video_chat_message_list;
    }

    @Override
    public void afterContentSet() {
        // Paired with the unregister in onActivityDestroyed; registration is needed for the two
        // onEventMainThread handlers to receive events.
        eventBus.register(this);
    }

    @Override
    protected void bindViews(View viewRoot) {
        TouchBlockableRelativeLayout touchBlockRoot = (TouchBlockableRelativeLayout) findViewById(R.id.touch_block_root);

        springView = (SpringView) findViewById(R.id.springView);
        springView.setGive(SpringView.Give.NONE);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // A LinearLayoutManager built with only a context lays rows out as a vertical list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(layoutManager);

        // initTopbar must run before loadMessages, because loadMessages ends by calling
        // topbar.setRightAreaTextBtnClickable and would dereference a null topbar otherwise.
        initTopbar();
        loadMessages();
    }

    /**
     * Shows a bottom menu with a single clear-all entry; the listener ignores pos, so picking any
     * entry runs the deletion.
     */
    private void showClearAllDialog() {
        ListMenuDialog dialog = new ListMenuDialog(self, new String[]{"清空所有消息"}, new int[]{-1});
        dialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter adapter, int pos) {
                // Follows the same three-way split as loadMessages and onDestroy. homePrivacy 6
                // clears feed replies (inclusive variant when feedMType is 0); otherwise homeId 0
                // clears type-wide and any other homeId clears only that home. Keep the three
                // methods aligned, or the clear would miss nodes the list shows.
                if (homePrivacy == 6) {
                    if (feedMType == 0) {
                        ReplyMeForVideoFeedController.getInstance().clearAllFeedReplysInclusive();
                    } else {
                        ReplyMeForVideoFeedController.getInstance().clearAllFeedReplys();
                    }
                } else {
                    if (homeId == 0) {
                        // homePrivacy is the key here, matching listSysInfosByType(homePrivacy) in
                        // loadMessages and markReadByType(homePrivacy) in onDestroy.
                        ReplyMeForVideoFeedController.getInstance().deleteReplyMeSysInforById(homePrivacy);
                        // Both assistant type groups are deleted because loadMessages reads both
                        // homeNotifyTypes and homeUnreadTypes into the list.
                        QuanAssistantController.getInstance().deleteByTypes(QuanAssistantController.homeNotifyTypes);
                        QuanAssistantController.getInstance().deleteByTypes(QuanAssistantController.homeUnreadTypes);
                    } else {
                        ReplyMeForVideoFeedController.getInstance().clearAllFromSql(homeId);
                        QuanAssistantController.getInstance().deleteByHomeAndTypes(homeId, QuanAssistantController.homeNotifyTypes);
                        QuanAssistantController.getInstance().deleteByHomeAndTypes(homeId, QuanAssistantController.homeUnreadTypes);
                    }
                }
            }
        });
        dialog.showAtBottom();
    }

    /**
     * Rebuilds the list from local stores: it clears items, adds one ListItem per node, sorts by
     * date, then attaches or refreshes the adapter. Every ListItem built here holds exactly one
     * non-null node, which the comparator and getItemType rely on.
     */
    private void loadMessages() {
        // Clearing first keeps repeated reloads, such as those triggered by events, from
        // duplicating rows.
        items.clear();
        if (homePrivacy == 6) {
            List<ReplyMeForVideoFeedController.ReplyMeNode> nodes = new ArrayList<>();
            // The two branches differ only in the controller list method; feedMType 0 uses the
            // inclusive listing.
            if (feedMType == 0) {
                nodes.addAll(ReplyMeForVideoFeedController.getInstance().listAllFeedReplySysInfosInclusive());
                for (int i = 0; i < nodes.size(); i++) {
                    ListItem item = new ListItem();
                    item.replyNode = nodes.get(i);
                    items.add(item);
                }
            } else {
                nodes.addAll(ReplyMeForVideoFeedController.getInstance().listAllFeedReplySysInfos());
                for (int i = 0; i < nodes.size(); i++) {
                    ListItem item = new ListItem();
                    item.replyNode = nodes.get(i);
                    items.add(item);
                }
            }
        } else {
            List<ReplyMeForVideoFeedController.ReplyMeNode> normalNotifyNodes = new ArrayList<>();
            // With no home, reply nodes are looked up by type using homePrivacy as the key;
            // otherwise by home id.
            if (homeId == 0) {
                normalNotifyNodes.addAll(ReplyMeForVideoFeedController.getInstance().listSysInfosByType(homePrivacy));
            } else {
                normalNotifyNodes.addAll(ReplyMeForVideoFeedController.getInstance().listSysInfosByHomeId(homeId));
            }
            for (int i = 0; i < normalNotifyNodes.size(); i++) {
                ListItem item = new ListItem();
                item.replyNode = normalNotifyNodes.get(i);
                items.add(item);
            }

            // Assistant nodes from both type groups are fetched with the same homeId, including 0,
            // and put into one list before wrapping; each one becomes a ListItem whose replyNode
            // stays null.
            List<QuanAssistantController.QuanAssistantNode> homeNotifyNodes = new ArrayList<>();
            homeNotifyNodes.addAll(QuanAssistantController.getInstance().getNodes(homeId, QuanAssistantController.homeNotifyTypes));
            homeNotifyNodes.addAll(QuanAssistantController.getInstance().getNodes(homeId, QuanAssistantController.homeUnreadTypes));
            for (int i = 0; i < homeNotifyNodes.size(); i++) {
                ListItem item = new ListItem();
                item.assistantNode = homeNotifyNodes.get(i);
                items.add(item);
            }
        }

        // Sorting happens before the adapter is created or notified, so the first layout already
        // shows newest first.
        sortItems();

        // On first load the adapter is created over items and given the shared empty-state layout,
        // shown when items is empty. Later loads only call notifyDataSetChanged, which works
        // because items is the same instance the adapter holds.
        if (adapter == null) {
            adapter = new MessageAdapter(items);
            adapter.setEmptyView(R.layout.layout_public_empty_view, recyclerView);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // Disables the clear button when nothing is listed, so the clear dialog cannot be opened
        // on an empty list.
        topbar.setRightAreaTextBtnClickable(!items.isEmpty());
    }

    private void initTopbar() {
        topbar = findViewById(R.id.topbar);
        topbar.setTitle("通知", true, false, true);
        topbar.setRightAreaText("清空", Topbar.POSITION_RIGHT);
        // Left click closes the screen, which leads to onDestroy marking nodes read; right click
        // opens the clear dialog; title clicks do nothing.
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onTitleClick(View v) {
            }

            @Override
            public void onRightClick(View v) {
                showClearAllDialog();
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });
    }

    /**
     * Opens the video feed for the reply at data index pos. It reads the "feed" object from the
     * node body and returns silently if the post has no media. It then requests fresh feed detail
     * and navigates with the first media's video and cover paths plus two comment ids to focus on.
     */
    private void openFeedPost(int pos) {
        ListItem item = items.get(pos);
        final ReplyMeForVideoFeedController.ReplyMeNode node = item.replyNode;
        try {
            final JSONObject feedJson = JsonUtil.getFieldFromJsonStr(node.getBodyJsonStr(), "feed", JSONObject.class);
            AldeRioPostInfo postInfo = new AldeRioPostInfo(feedJson);
            // A missing or empty media list ends the method with no feedback, since there is no
            // video to open.
            if (postInfo.getMediaList() == null || postInfo.getMediaList().isEmpty()) {
                return;
            }
            // Only the first media entry is used for the video URL and cover image.
            MediaResource mediaRes = postInfo.getMediaList().get(0);
            String videoUrl = ImageUrlUtil.formatUrl(mediaRes.getFilePath());
            JSONObject feedCommentJson = JsonUtil.getFieldFromJsonStr(node.getBodyJsonStr(), "feedComment", JSONObject.class);
            JSONObject targetCommentJson = JsonUtil.getFieldFromJsonStr(node.getBodyJsonStr(), "targetComment", JSONObject.class);
            long feedDefaultCommentId = 0;
            long targetDefaultCommentId = 0;
            // The target comment id is read only when feedComment exists. For example, feedComment
            // {"id":42} with targetComment {"id":7} gives 42 and 7; with no feedComment both stay
            // 0 even if targetComment is present. optLong returns 0 when "id" is missing.
            if (feedCommentJson != null) {
                feedDefaultCommentId = feedCommentJson.optLong("id");
                if (targetCommentJson != null) {
                    targetDefaultCommentId = targetCommentJson.optLong("id");
                }
            }

            // Final copies are needed because the anonymous callback can capture only effectively
            // final locals, and both originals are reassigned above.
            final long finalFeedDefaultCommentId = feedDefaultCommentId;
            final long finalTargetDefaultCommentId = targetDefaultCommentId;
            AldeRioApi.requestFeedDetail(postInfo.getId(), new RoomApi.JsonCallback() {
                @Override
                public void onSuccess(Object o, JSONObject jResult) {
                    // This postInfo shadows the outer one and is built from the server response,
                    // so the home id and post passed on come from fresh detail, while the video
                    // and cover paths still come from the locally stored media.
                    AldeRioPostInfo postInfo = new AldeRioPostInfo(jResult);
                    ActivityNavigator.openVideoFeed(self, ImageUrlUtil.formatUrl(videoUrl), ImageUrlUtil.formatUrl(mediaRes.getFileImagePath()), postInfo.getHomeId(),
                            postInfo, false, finalTargetDefaultCommentId, finalFeedDefaultCommentId);
                }

                @Override
                public void onFailure(Object o, String des) {
                    ToastUtil.showMessage(des);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(self, "数据异常");
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Leaving the screen marks nodes read with the same branch structure used by loadMessages and
     * showClearAllDialog, so the sets marked read match the sets that were listed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (homePrivacy == 6) {
            if (feedMType == 0) {
                ReplyMeForVideoFeedController.getInstance().markFeedReplyStateInclusive();
            } else {
                ReplyMeForVideoFeedController.getInstance().markFeedReplyState();
            }
        } else {
            if (homeId == 0) {
                ReplyMeForVideoFeedController.getInstance().markReadByType(homePrivacy);
                QuanAssistantController.getInstance().markReadByTypes(QuanAssistantController.homeNotifyTypes);
                QuanAssistantController.getInstance().markReadByTypes(QuanAssistantController.homeUnreadTypes);
            } else {
                ReplyMeForVideoFeedController.getInstance().markHomeReplyRead(homeId);
                QuanAssistantController.getInstance().markReadByHomeAndTypes(homeId, QuanAssistantController.homeNotifyTypes);
                QuanAssistantController.getInstance().markReadByHomeAndTypes(homeId, QuanAssistantController.homeUnreadTypes);
            }
        }
    }

    /**
     * Bundle.getInt and getLong return 0 for missing keys, so a bundle without these keys takes
     * the type-wide branch with homePrivacy 0. loadMessages depends on these fields, so they must
     * be set before bindViews runs.
     */
    @Override
    protected void readIntentArgs(Bundle gainedBundle) {
        if (gainedBundle != null) {
            homePrivacy = gainedBundle.getInt("KEY_HOME_PRIVACY");
            feedMType = gainedBundle.getInt("KEY_FEED_MTYPE");
            homeId = gainedBundle.getLong("KEY_HOME_ID");

        }
    }

    /**
     * A remark update only redraws the current rows without reloading; convert reads sender names
     * from the nodes again on rebind.
     */
    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) {
            return;
        }
        if ("com.calnonia.lx.help.group.ACTION_UPDATE_PERSON_REMARK".equals(intent.getAction())) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Both event types rebuild the list from the stores; any other type is ignored.
     */
    @Override
    public void onEventMainThread(EventMessage message) {
        if (message.getType() == 128) {
            loadMessages();
        } else if (message.getType() == 101) {
            loadMessages();
        }
    }

    @Override
    protected void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    /**
     * Sorts items newest first. Each item's date comes from its assistantNode when present,
     * otherwise from its replyNode. For dates 100 and 200, compare(100-item, 200-item) returns 1,
     * so the 200 item comes first. Collections.sort is stable, so items with equal dates keep
     * their load order, with reply nodes ahead of assistant nodes.
     */
    private void sortItems() {
        if (itemComparator == null) {
            itemComparator = new Comparator<ListItem>() {
                public int compare(ListItem o1, ListItem o2) {
                    Long date1 = o1.assistantNode != null ? o1.assistantNode.getDate()
                            : o1.replyNode.getDate();
                    Long date2 = o2.assistantNode != null ? o2.assistantNode.getDate()
                            : o2.replyNode.getDate();
                    // Explicit comparisons avoid subtracting the two dates, which could overflow
                    // an int result; the Long values are unboxed for the comparison.
                    if (date1 < date2)
                        return 1;
                    if (date1 > date2)
                        return -1;
                    return 0;
                }
            };
        }
        Collections.sort(items, itemComparator);
    }

    /**
     * Wraps either a reply node or an assistant node; loadMessages always sets exactly one of the
     * two.
     */
    private class ListItem implements MultiItemEntity {
        private ReplyMeForVideoFeedController.ReplyMeNode replyNode;
        private QuanAssistantController.QuanAssistantNode assistantNode;

        @Override // 0是newR MetForVideoChat的item，1是WatchRoomApplyInterviewNetice的item
        public int getItemType() {
            if (replyNode != null) {
                return 0;
            } else {
                int type = assistantNode.getNodeType();
                if (type == 510039 || type == 510040) {
                    return 1;
                } else if (QuanAssistantController.isTypeIn(type, QuanAssistantController.homeUnreadTypes)) {
                    if (type == 510055
                            || type == 510059
                            || type == 510061
                            || type == 510063
                            || type == 510057) {
                        return 4; // item_watch_room_home_up_or_down_home_sender
                    }
                    return 3;
                } else {
                    return 2;
                }
            }
        }

    }

    private class MessageAdapter extends BaseMultiItemQuickAdapter<ListItem, BaseViewHolder> {

        /**
         * Every value getItemType can return must be registered here. Types 0 and 2 share one
         * layout, so convert tells them apart by view type, not by layout.
         */
        public MessageAdapter(List<ListItem> data) {
            super(data);
            addItemType(0, R.layout.item_reply_me_for_video_chat);
            addItemType(1, R.layout.item_watch_room_apply_interview);
            addItemType(2, R.layout.item_reply_me_for_video_chat);
            addItemType(4, R.layout.item_watch_room_home_up_or_down_home_sender);
            addItemType(3, R.layout.item_watch_room_home_up_or_down_person_sender);
        }

        @Override
        protected void convert(BaseViewHolder holder, ListItem item) {
            // The root and divider are looked up for every type because the read-state background
            // and divider logic at the end apply to all rows; line is null-checked before use.
            View itemView = holder.getView(R.id.root);

            View line = holder.getView(R.id.line);
            // Type 0 binds a reply node: sender avatar, name, time, comment or praise content,
            // home label and post thumbnail, each with its own click target.
            if (holder.getItemViewType() == 0) {
                ReplyMeForVideoFeedController.ReplyMeNode node = item.replyNode;
                SwipeLayout swipeLayout = (SwipeLayout) holder.getView(R.id.swipe_layout);
                swipeLayout.setClickToClose(true);
                final CusPersonLogoView senderLogo = (CusPersonLogoView) holder.getView(R.id.sender_logo);
                try {
                    // The avatar comes from the body's "sProfileSimple". Title "2" gives cover
                    // role 3, and title "1" gives role 1 when homePrivacy is 6 and role 2
                    // otherwise; other titles set no role. Any exception in this block is
                    // swallowed and binding continues with the rest of the row.
                    JSONObject bodyJson = new JSONObject(node.getBodyJsonStr());
                    JSONObject senderJson = bodyJson.optJSONObject("sProfileSimple");
                    CloudContact senderContact = CloudContact.toCloudContact(senderJson, "");
                    senderLogo.bindContact(senderContact);
                    if (senderContact.getTitle().equals("2")) {
                        senderLogo.setCoverRole(3);
                    } else if (senderContact.getTitle().equals("1")) {
                        if (homePrivacy == 6) {
                            senderLogo.setCoverRole(1);
                        } else {
                            senderLogo.setCoverRole(2);
                        }
                    }
                } catch (Exception ignored) {
                }
                senderLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both the avatar and the name open the profile of the account that wrote
                        // the current comment.
                        ActivityNavigator.openPersonPage(self, node.getCurrentCommentPersonAccountId());
                    }
                });

                TextView name = (TextView) holder.getView(R.id.name);
                name.setText(node.getCurrentCommentPersonName());
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.openPersonPage(self, node.getCurrentCommentPersonAccountId());
                    }
                });
                TextView time = (TextView) holder.getView(R.id.time);
                time.setText(DateUtil.formatSmartDate(node.getDate()));

                TextView currentCommentContent = (TextView) holder.getView(R.id.current_comment_content);
                View praiseFrame = holder.getView(R.id.praise_frame);
                ImageView praiseIcon = (ImageView) holder.getView(R.id.praise_icon);
                TextView praiseContent = (TextView) holder.getView(R.id.praise_content);
                // Praise nodes hide the comment text and show the icon and label for the node's
                // like type. Other nodes show the comment text, or for node type 600005 the
                // commenter's name with a fixed suffix. Visibility is set in both branches because
                // row views are reused.
                if (ReplyMeForVideoFeedController.getInstance().isNodeTypeOf(1, node.getNodeType())) {
                    currentCommentContent.setVisibility(View.GONE);
                    praiseFrame.setVisibility(View.VISIBLE);
                    praiseIcon.setImageResource(FeedPraiseHelper.praiseIconMiddle(node.getLikeType()));
                    praiseContent.setText(FeedPraiseHelper.praiseLabel(node.getLikeType()));
                } else {
                    currentCommentContent.setVisibility(View.VISIBLE);
                    praiseFrame.setVisibility(View.GONE);
                    String curCommentContent = node.getCurrentCommentContent();
                    currentCommentContent.setText(node.getNodeType() == 600005 ? node.getCurrentCommentPersonName() + "提到了你" : curCommentContent);
                }
                View commentFrame = holder.getView(R.id.comment_frame);
                commentFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only mType 0 or 1 reacts. It first stores
                        // "feedComment.homeId,targetComment.id,feedComment.id" in the static
                        // WatchRoomEntry.defaultText; for example homeId 5, target id 3 and id 9
                        // give "5,3,9", and with no targetComment "5,0,9". It then enters the chat
                        // at the chatRecord message, or at the node's home with zero message and
                        // time when there is no chatRecord.
                        if (node.getmType() == 0 || node.getmType() == 1) {
                            JSONObject feedCommentJson = JsonUtil.getFieldFromJsonStr(node.getBodyJsonStr(), "feedComment", JSONObject.class);
                            JSONObject targetCommentJson = JsonUtil.getFieldFromJsonStr(node.getBodyJsonStr(), "targetComment", JSONObject.class);
                            if (feedCommentJson != null) {
                                long feedId = feedCommentJson.optLong("homeId");
                                long targetCommentId = feedCommentJson.optLong("id");
                                long cTime = feedCommentJson.optLong("cTime");

                                WatchRoomEntry.defaultText = feedId + "," + (targetCommentJson != null ? targetCommentJson.optLong("id") : 0) + "," + targetCommentId;
                            }
                            JSONObject imRecordJson = JsonUtil.getFieldFromJsonStr(node.getBodyJsonStr(), "chatRecord", JSONObject.class);
                            if (imRecordJson != null) {
                                long sourceMessageId = imRecordJson.optLong("id");
                                long homeId = imRecordJson.optLong("homeId");
                                long cTime = imRecordJson.optLong("createTime");
                                WatchRoomEntry.enterHomeAtMessageDefaultIndex(VideoChatMessageListAct.this.self, homeId, sourceMessageId,
                                        null, cTime);
                            } else {
                                WatchRoomEntry.enterHomeAtMessageDefaultIndex(VideoChatMessageListAct.this.self,
                                        node.getHomeId(), 0, null, 0);
                            }
                        }
                    }
                });

                View homeFrame = holder.getView(R.id.home_frame);
                TextView homeName = (TextView) holder.getView(R.id.home_name);
                // The home label is reset to visible on each bind because reused rows may have
                // hidden it. It shows the feed's "home" name plus a privacy suffix, or failing
                // that the chatRecord's "homeJson", and is hidden when neither exists.
                JSONObject feedJson = node.getFeedJson();
                homeFrame.setVisibility(View.VISIBLE);
                if (feedJson != null && feedJson.has("home")) {
                    JSONObject homeJson = feedJson.optJSONObject("home");
                    homeName.setText(homeJson.optString("name")
                            + AldeRioInfo.getSuffix(homeJson.optInt("privacy")));
                } else {
                    JSONObject imRecordJson = JsonUtil.getFieldFromJsonStr(node.getBodyJsonStr(), "chatRecord", JSONObject.class);
                    if (imRecordJson != null && imRecordJson.optJSONObject("homeJson") != null) {
                        JSONObject homeJson = imRecordJson.optJSONObject("homeJson");
                        homeName.setText(homeJson.optString("name")
                                + AldeRioInfo.getSuffix(homeJson.optInt("privacy")));
                    } else {
                        homeFrame.setVisibility(View.GONE);
                    }
                }

                homeName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Homes with privacy 6 open the home chat, with a last argument of 0 when
                        // feedMType is 0 and 1 otherwise. Privacy 0 enters the home directly. Any
                        // other privacy does nothing on click.
                        if (node.getHomePrivacy() == 6) {
                            ChatNavigator.openHomeChat(self,
                                    node.getHomeId(), 0, 0, feedMType == 0 ? 0 : 1);
                        } else if (node.getHomePrivacy() == 0) {
                            WatchRoomEntry.enterHomeSimple(self, node.getHomeId(), null);
                        }
                    }
                });

                PostThumbnailView postThumbnail = holder.getView(R.id.post_type_frame);
                // Visibility is reset for reused rows. If building post info from the feed JSON
                // throws, the thumbnail falls back to the chatRecord message, or is hidden when
                // there is none.
                postThumbnail.setVisibility(View.VISIBLE);
                try {
                    postThumbnail.setPostInfo(new AldeRioPostInfo(node.getFeedJson()));
                } catch (Exception ignored) {
                    JSONObject recordJson = JsonUtil.getFieldFromJsonStr(node.getBodyJsonStr(), "chatRecord", JSONObject.class);
                    if (recordJson == null) {
                        postThumbnail.setVisibility(View.GONE);
                    } else {
                        postThumbnail.setChatRecordInfo(new IM(recordJson));
                    }
                }
                postThumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mType 0 or 1 follows the same defaultText and chat-entry path as the
                        // comment frame. Other nodes call openFeedPost with the holder position
                        // minus the header count, which converts the adapter position into an
                        // index in items; for example position 3 with no headers gives
                        // items.get(3).
                        if (node.getmType() == 0 || node.getmType() == 1) {
                            JSONObject feedCommentJson = JsonUtil.getFieldFromJsonStr(node.getBodyJsonStr(), "feedComment", JSONObject.class);
                            JSONObject targetCommentJson = JsonUtil.getFieldFromJsonStr(node.getBodyJsonStr(), "targetComment", JSONObject.class);
                            if (feedCommentJson != null) {
                                long feedId = feedCommentJson.optLong("homeId");
                                long targetCommentId = feedCommentJson.optLong("id");
                                long cTime = feedCommentJson.optLong("cTime");

                                WatchRoomEntry.defaultText = feedId + "," + (targetCommentJson != null ? targetCommentJson.optLong("id") : 0) + "," + targetCommentId;
                            }
                            JSONObject imRecordJson = JsonUtil.getFieldFromJsonStr(node.getBodyJsonStr(), "chatRecord", JSONObject.class);
                            if (imRecordJson != null) {
                                long sourceMessageId = imRecordJson.optLong("id");
                                long homeId = imRecordJson.optLong("homeId");
                                long cTime = imRecordJson.optLong("createTime");
                                WatchRoomEntry.enterHomeAtMessageDefaultIndex(VideoChatMessageListAct.this.self, homeId, sourceMessageId,
                                        null, cTime);
                            } else {
                                WatchRoomEntry.enterHomeAtMessageDefaultIndex(VideoChatMessageListAct.this.self,
                                        node.getHomeId(), 0, null, 0);
                            }
                        } else {
                            openFeedPost(holder.getPosition() - getHeaderLayoutCount());
                        }
                    }
                });

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The whole row repeats the defaultText step for mType 0 or 1, but enters
                        // the chat only when a chatRecord exists; it has no home fallback and no
                        // openFeedPost branch.
                        if (node.getmType() == 0 || node.getmType() == 1) {
                            JSONObject feedCommentJson = JsonUtil.getFieldFromJsonStr(node.getBodyJsonStr(), "feedComment", JSONObject.class);
                            JSONObject targetCommentJson = JsonUtil.getFieldFromJsonStr(node.getBodyJsonStr(), "targetComment", JSONObject.class);
                            if (feedCommentJson != null) {
                                long feedId = feedCommentJson.optLong("homeId");
                                long targetCommentId = feedCommentJson.optLong("id");

                                WatchRoomEntry.defaultText = feedId + "," + (targetCommentJson != null ? targetCommentJson.optLong("id") : 0) + "," + targetCommentId;
                            }
                            JSONObject imRecordJson = JsonUtil.getFieldFromJsonStr(node.getBodyJsonStr(), "chatRecord", JSONObject.class);
                            if (imRecordJson != null) {
                                long sourceMessageId = imRecordJson.optLong("id");
                                long homeId = imRecordJson.optLong("homeId");
                                long cTime = imRecordJson.optLong("createTime");
                                WatchRoomEntry.enterHomeAtMessageDefaultIndex(VideoChatMessageListAct.this.self, homeId, sourceMessageId,
                                        null, cTime);
                            }
                        }
                    }
                });

            } else if (holder.getItemViewType() == 1) {
                // Type 1 binds entry-application nodes; the sender comes straight from
                // node.getSender() instead of the body JSON.
                QuanAssistantController.QuanAssistantNode node = item.assistantNode;
                SwipeLayout swipeLayout = (SwipeLayout) holder.getView(R.id.swipe_layout);
                swipeLayout.setClickToClose(true);

                CusPersonLogoView senderLogo = (CusPersonLogoView) holder.getView(R.id.sender_logo);
                senderLogo.bindContact(node.getSender());
                senderLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.openPersonPage(self, node.getSender().getAccountId());
                    }
                });

                TextView name = (TextView) holder.getView(R.id.name);
                name.setText(node.getSender().getName());

                TextView time = (TextView) holder.getView(R.id.time);
                time.setText(DateUtil.formatSmartDate(node.getDate()));

                TextView desFrom = (TextView) holder.getView(R.id.des_from);
                // 510039 gets the application prefix; every other type in this layout, so 510040,
                // gets the approval prefix.
                desFrom.setText(node.getNodeType() == 510039 ?
                        "申请进入：" : "申请通过：");

                TextView desTv=(TextView)holder.getView(R.id.des);
                // A generic description is set first and then overridden for the two known types.
                // For 510039 the reason is appended only when it is non-empty.
                desTv.setText("申请");

                if (node.getNodeType() == 510039){
                    if (TextUtils.isEmpty(node.getReason())) {
                        desTv.setText("申请 进入客厅");
                    }else {
                        desTv.setText("申请 进入客厅：" + node.getReason());
                    }
                }else if (node.getNodeType() == 510040){
                        desTv.setText("申请通过 进入客厅");
                }

                TextView homeName = (TextView) holder.getView(R.id.home_name);
                homeName.setText(node.getHomeName() + "的客厅");
                homeName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WatchRoomEntry.enterHomeSimple(self, node.getHomeId(), null);
                    }
                });

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An entry application (510039) opens the handling screen with the sqlId
                        // of the node's notification; other types enter the home.
                        if (node.getNodeType() == 510039) {
                            long sqlId = node.getNewNotification().getSqlId();
                            Intent intent = new Intent(self, WatchRoomDealSomebodyWantToWatchAct.class);
                            intent.putExtra("sqlId", sqlId);
                            IntentUtil.startActivity(self, intent);
                        } else {
                            WatchRoomEntry.enterHomeSimple(self, node.getHomeId(), null);
                        }
                    }
                });
            } else if (holder.getItemViewType() == 2) {
                // Type 2 reuses the type 0 layout. The avatar is parsed from the body with the
                // same title-to-role rules, but the avatar click and the name use
                // node.getSender(), and the name is resolved for this node's home.
                QuanAssistantController.QuanAssistantNode node = item.assistantNode;
                SwipeLayout swipeLayout = (SwipeLayout) holder.getView(R.id.swipe_layout);
                swipeLayout.setClickToClose(true);
                final CusPersonLogoView senderLogo = (CusPersonLogoView) holder.getView(R.id.sender_logo);
                try {
                    JSONObject bodyJson = new JSONObject(node.getBodyJsonStr());
                    JSONObject senderJson = bodyJson.optJSONObject("sProfileSimple");
                    CloudContact senderContact = CloudContact.toCloudContact(senderJson, "");
                    senderLogo.bindContact(senderContact);
                    if (senderContact.getTitle().equals("2")) {
                        senderLogo.setCoverRole(3);
                    } else if (senderContact.getTitle().equals("1")) {
                        if (homePrivacy == 6) {
                            senderLogo.setCoverRole(1);
                        } else {
                            senderLogo.setCoverRole(2);
                        }
                    }
                } catch (Exception ignored) {
                }
                senderLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.openPersonPage(self, node.getSender().getAccountId());
                    }
                });
                TextView name = (TextView) holder.getView(R.id.name);
                name.setText(node.getSender().getNameConcernBackupConcernQuanNick(node.getHomeId()));
                TextView time = (TextView) holder.getView(R.id.time);
                time.setText(DateUtil.formatSmartDate(node.getDate()));
                TextView currentCommentContent = (TextView) holder.getView(R.id.current_comment_content);
                View praiseFrame = holder.getView(R.id.praise_frame);
                // Praise and thumbnail views exist in this shared layout and may still be visible
                // from a type 0 row bound earlier, so both are hidden here.
                praiseFrame.setVisibility(View.GONE);
                currentCommentContent.setText(node.getContent());
                View homeFrame = holder.getView(R.id.home_frame);
                TextView homeName = (TextView) holder.getView(R.id.home_name);
                AldeRioInfo homeInfo = node.getHomeInfo();
                homeName.setText(homeInfo.getName() + "的客厅");

                PostThumbnailView postThumbnail = holder.getView(R.id.post_type_frame);
                postThumbnail.setVisibility(View.GONE);

                // Row clicks enter the home from node.getHomeInfo(), the same object used for the
                // label above.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WatchRoomEntry.enterHomeSimple(self, homeInfo.getId(), null);
                    }
                });
            } else if (holder.getItemViewType() == 3) {
                // Type 3 binds the person-sender home notification: avatar parsed from the body
                // with the same role rules, clickable name and avatar that open the sender's
                // profile, and the node's content as the description.
                QuanAssistantController.QuanAssistantNode node = item.assistantNode;
                SwipeLayout swipeLayout = (SwipeLayout) holder.getView(R.id.swipe_layout);
                swipeLayout.setClickToClose(true);
                final CusPersonLogoView senderLogo = (CusPersonLogoView) holder.getView(R.id.sender_logo);

                try {
                    JSONObject bodyJson = new JSONObject(node.getBodyJsonStr());
                    JSONObject senderJson = bodyJson.optJSONObject("sProfileSimple");
                    CloudContact senderContact = CloudContact.toCloudContact(senderJson, "");
                    senderLogo.bindContact(senderContact);
                    if (senderContact.getTitle().equals("2")) {
                        senderLogo.setCoverRole(3);
                    } else if (senderContact.getTitle().equals("1")) {
                        if (homePrivacy == 6) {
                            senderLogo.setCoverRole(1);
                        } else {
                            senderLogo.setCoverRole(2);
                        }
                    }
                } catch (Exception ignored) {
                }

                senderLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.openPersonPage(self, node.getSender().getAccountId());
                    }
                });
                TextView name = (TextView) holder.getView(R.id.name);
                name.setText(node.getSender().getNameConcernBackupConcernQuanNick(node.getHomeId()));
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.openPersonPage(self, node.getSender().getAccountId());
                    }
                });

                TextView time = (TextView) holder.getView(R.id.time);
                time.setText(DateUtil.formatSmartDate(node.getDate()));

                TextView des = (TextView) holder.getView(R.id.des);
                des.setText(node.getContent());
                // Registering an empty listener makes the row clickable without any action.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else if (holder.getItemViewType() == 4) {
                // Type 4 shows a home as the sender. The body must hold "home" and "applyHome",
                // and every step below sits inside one try, so any exception stops binding the
                // rest of this row while the read-state and divider steps still run.
                QuanAssistantController.QuanAssistantNode node = item.assistantNode;
                SwipeLayout swipeLayout = (SwipeLayout) holder.getView(R.id.swipe_layout);
                swipeLayout.setClickToClose(true);
                ImageView logo = (ImageView) holder.getView(R.id.multi_logo);
                try {
                    JSONObject bodyJson = new JSONObject(node.getBodyJsonStr());

                    JSONObject homeObj = JsonUtil.getField(bodyJson, "home", JSONObject.class);
                    JSONObject applyHomeObj = JsonUtil.getField(bodyJson, "applyHome", JSONObject.class);

                    // Show whichever home is not the one this notification belongs to
                    JSONObject homeJson = homeObj.optLong("id") == node.getHomeId() ? applyHomeObj : homeObj;

                    String logoUrl = homeJson.optString("logo");
                    long hid = homeJson.optLong("id");
                    String name = homeJson.optString("name");
                    int privacy = homeJson.optInt("privacy");

                    ImageLoader2.getInstance().loadImage(self,
                            logo, ImageUrlUtil.formatLogoUrl(logoUrl));
                    logo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WatchRoomEntry.enterHomeSimple(self, hid, null);
                        }
                    });
                    TextView txtName = (TextView) holder.getView(R.id.name);
                    // Homes with privacy 3 show the bare name; every other privacy gets the
                    // suffix.
                    txtName.setText(name + (privacy == 3 ? "" : "的客厅"));
                    txtName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WatchRoomEntry.enterHomeSimple(self, hid, null);
                        }
                    });

                    TextView time = (TextView) holder.getView(R.id.time);
                    time.setText(DateUtil.formatSmartDate(node.getDate()));
                    TextView des = (TextView) holder.getView(R.id.des);
                    des.setText(node.getContent());

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only 510055 opens the member details screen, passing the chosen
                            // home's info, the node's home id, type 2 and the deal id; other type
                            // 4 nodes do nothing on row click.
                            if (node.getNodeType() == 510055) {
                                AldeRioInfo preHomeInfo = new AldeRioInfo(homeJson);
                                Intent intent = new Intent(self, CircleUpOrDownMemberDetailsActivity.class);
                                intent.putExtra("HomeInfo", preHomeInfo);
                                intent.putExtra("homeId", node.getHomeId());
                                intent.putExtra("type", 2);
                                intent.putExtra("dealId", node.getDealId());
                                IntentUtil.startActivity(self, intent);
                            }
                        }
                    });

                } catch (Exception e) {
                }
            }

            // && binds tighter than ||, so a row counts as read when its non-null node reports
            // read. The background is set on every bind so that reused rows never keep another
            // row's read state.
            boolean isRead = item.assistantNode != null && item.assistantNode.isRead() || item.replyNode != null && item.replyNode.isRead();
            if (isRead) {
                itemView.setBackgroundResource(R.color.white);
            } else {
                itemView.setBackgroundResource(R.color.top_color);
            }
            if (line != null) {
                // The divider is hidden only on the last row; for example, with 5 items the row at
                // adapter position 4 hides it.
                if (holder.getAdapterPosition() == items.size() - 1) {
                    line.setVisibility(View.GONE);
                } else {
                    line.setVisibility(View.VISIBLE);
                }
            }

        }
    }
}
