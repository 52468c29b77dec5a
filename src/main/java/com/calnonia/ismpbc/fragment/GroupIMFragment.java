/*
 * Keeps a ConversationLoader on the conversation table and feeds each delivered cursor to one
 * IMConverAdapterForRecycler. The first cursor creates the adapter and its listeners; later ones
 * are swapped in. startLoading rebuilds the loader for the current user id, so it runs at view
 * creation and again on login or logout events. Those events arrive through the EventBus,
 * registered in onViewReady and dropped in onCleanup. Row taps go to openChat and long presses to
 * showConverMenu, whose actions write the content provider and let the loader redraw.
 */
package com.calnonia.ismpbc.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.BaseApplication;
import app.fragment.BaseFragment;

import com.calnonia.core.model.EventMessage;
import com.calnonia.core.widget.view.ActionMenu;
import com.calnonia.core.widget.view.CusRedPointView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.ReminderManager;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.GroupAddFriendActivity;
import com.calnonia.ismpbc.activity.NewFriendListAct;
import com.calnonia.ismpbc.activity.QuanAssistantListFragmentActivity;
import com.calnonia.ismpbc.activity.SelectFriendToCreateTalkGroupAct;
import com.calnonia.ismpbc.activity.StableFriendRecommendActivity;
import com.calnonia.ismpbc.adapter.IMConverAdapterForRecycler;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.activity.StrangerChatListAct;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.ConversationLoader;
import com.calnonia.plugin.im.ChatNavigator;
import com.calnonia.plugin.im.IMConver;
import com.calnonia.plugin.im.ImConversationUri;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.ImDbUri;
import com.calnonia.plugin.qrcode.CaptureActivityDeprecated;

/**
 * The conversation list of the message tab: every conversation of the signed-in account in the
 * local table t_im_conversation (one-to-one chats of the normal channel, show_flag_new 1, and all
 * groups), pinned and to-do rows first, then the latest. Above it, three entries with red points:
 * friend recommendations, new friends (requests) and notifications. A row opens its chat; a long
 * press offers pin, read state and delete. With "BUNDLE_NEED_TOPBAR" it shows its own top bar.
 */
public class GroupIMFragment extends BaseFragment {

    /**
     * Descending on every key: type_1 first, then wait_to_do_time, then the pin flag type, then
     * imgroupnum, and finally the newest latesttime.
     */
    private static final String SORT_ORDER = "type_1 desc,wait_to_do_time desc,type desc,imgroupnum desc,latesttime desc";
    /** The feedback (service team) account. */
    private static final long FEEDBACK_ACCOUNT_ID = 9527L;

    /**
     * Only when true does initViews show and wire the top bar.
     */
    private boolean needTopbar;
    private Topbar topbar;
    private RecyclerView recyclerView;
    private IMConverAdapterForRecycler adapter;
    private ConversationLoader conversationLoader;
    /**
     * User id the current loader was built for; set anew by each startLoading.
     */
    private long accountId;
    private CusRedPointView recommendRedPoint;
    private CusRedPointView newFriendRedPoint;
    private CusRedPointView notificationRedPoint;

    public GroupIMFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_group_im_list;
    }

    @Override
    protected void initArguments(Bundle bundle) {
        if (bundle != null) {
            needTopbar = bundle.getBoolean("BUNDLE_NEED_TOPBAR", false);
        }
    }

    @Override
    protected void initViews(View root) {
        topbar = root.findViewById(R.id.topbar);
        if (needTopbar) {
            topbar.setVisibility(View.VISIBLE);
            topbar.setTitle("消息", true, false, false);
            topbar.setmListener(new Topbar.TopbarListener() {
                @Override
                public void onRightClick(View v) {
                }

                @Override
                public void onLogoClick(View v) {
                }

                @Override
                public void onBackClick(View v) {
                    finishActivity();
                }
            });
        }
        recommendRedPoint = root.findViewById(R.id.im_recommend_red_point);
        newFriendRedPoint = root.findViewById(R.id.im_new_friend_red_point);
        notificationRedPoint = root.findViewById(R.id.im_notification_red_point);
        root.findViewById(R.id.im_recommend_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(StableFriendRecommendActivity.class);
            }
        });
        root.findViewById(R.id.im_new_friend_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(NewFriendListAct.class);
            }
        });
        root.findViewById(R.id.im_notification_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(QuanAssistantListFragmentActivity.class);
            }
        });
        // Starts all three red points at zero; later setter calls raise them.
        resetRedPoints();

        recyclerView = root.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Needs recyclerView assigned first, because onLoadFinished attaches the adapter to it.
        startLoading();
    }

    @Override
    public void onViewReady() {
        // Subscribing here and unsubscribing in onCleanup keeps register and unregister paired.
        eventBus.register(this);
    }

    @Override
    public void onCleanup() {
        eventBus.unregister(this);
        stopLoader();
    }

    private void openPage(Class<?> page) {
        // When interceptExit returns true, nothing is opened.
        if (BaseApplication.getInstance().interceptExit(activity)) {
            return;
        }
        ActivityNavigator.startActivity(activity, new Intent(activity, page));
    }

    /** Loads the conversations of the signed-in account; the loader reloads on every change. */
    private void startLoading() {
        // Drops any previous loader first, so only one loader delivers to the adapter.
        stopLoader();
        accountId = BaseApplication.getInstance().getUserId();
        // Selects rows of this account that are groups (imgroupid > 0) or one-to-one rows with
        // show_flag_new 1, excluding status -200. The values bind as strings in the order of the
        // question marks.
        conversationLoader = new ConversationLoader(activity,
                ImConversationUri.getConversationUri(activity), null,
                "accountid =? and (imgroupid >0 or show_flag_new =?) and status !=? ",
                new String[]{accountId + "", "1", "-200"},
                SORT_ORDER);
        // Listener id 0. Every cursor the loader delivers, initial or after a change, goes to
        // onLoadFinished.
        conversationLoader.registerListener(0, new Loader.OnLoadCompleteListener<Cursor>() {
            @Override
            public void onLoadComplete(Loader<Cursor> loader, Cursor cursor) {
                onLoadFinished(cursor);
            }
        });
        conversationLoader.startLoading();
    }

    private void stopLoader() {
        if (conversationLoader != null) {
            conversationLoader.stopLoading();
            // reset lets the loader drop its data. Nulling the field lets the next startLoading
            // build a fresh loader.
            conversationLoader.reset();
            conversationLoader = null;
        }
    }

    private void onLoadFinished(Cursor cursor) {
        // Runs on every delivery, before the new cursor is shown.
        ImDbHelper.refreshStrangerFold(activity);
        // The first delivery builds the adapter, its empty view and its listeners once; later
        // deliveries reuse them.
        if (adapter == null) {
            adapter = new IMConverAdapterForRecycler(activity, cursor);
            adapter.setRecyclerView(recyclerView);
            View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_public_empty_view, null);
            TextView text = emptyView.findViewById(R.id.tv_tip);
            text.setText("还没有消息");
            adapter.setEmptyView(emptyView);
            recyclerView.setAdapter(adapter);
            adapter.setOnConverActionListener(new IMConverAdapterForRecycler.OnConverActionListener() {
                @Override
                public void onConverClick(int position, IMConver conver) {
                    openChat(conver);
                }

                @Override
                public void onConverLongClick(int position, IMConver conver, int x, int y) {
                    showConverMenu(conver, x, y);
                }
            });
        } else {
            // The loader closes the cursor it replaces itself.
            adapter.swapCursor(cursor);
        }
    }

    /** Opens the chat of a row: a person, the feedback chat, or a group by its home's kind. */
    public void openChat(IMConver conver) {
        if (conver == null || BaseApplication.getInstance().interceptExit(activity)) {
            return;
        }
        try {
            // imgroupid 0 marks a one-to-one row, whose rids picks the target.
            if (conver.getImgroupid() == 0) {
                long rids = conver.getRids();
                if (rids == FEEDBACK_ACCOUNT_ID) {
                    ChatNavigator.openFeedbackChat(activity);
                } else if (rids == -1320L) {
                    ActivityNavigator.startActivity(activity, new Intent(activity, StrangerChatListAct.class));
                } else if (rids >= 0) {
                    ChatNavigator.openChat(activity, rids, 0, conver.getShowFlagNew());
                }
                return;
            }
            long groupId = conver.getImgroupid();
            // Privacy 6 opens a home chat and 9 a circle chat; any other group opens a plain chat
            // with its room type.
            if (conver.getPrivacy() == 6) {
                ChatNavigator.openHomeChat(activity, groupId, conver.getRoomType(), 0L, 0, 0L);
            } else if (conver.getPrivacy() == 9) {
                ChatNavigator.openCircleChat(activity, groupId, conver.getRoomType(), 0L, 0, 0L);
            } else {
                ChatNavigator.openChat(activity, groupId, conver.getRoomType(), 0L, 0);
            }
        } catch (Exception e) {
            // Navigation errors are logged and swallowed, so a bad row leaves the list as it is.
            e.printStackTrace();
        }
    }

    /** The long-press menu of a row; item ids as in onItemSelected. */
    private void showConverMenu(IMConver conver, int x, int y) {
        ActionMenu.PopupMenuBuilder menuBuilder = ActionMenu.builder(recyclerView).setLocation(x, y).setExtInfo(conver)
                .setMenuListener(new ActionMenu.MenuListener() {
                    @Override
                    public void onItemSelected(int position, ActionMenu.PopupMenuItem item, Object extInfo) {
                        // The row comes back as the extInfo set on the builder, so each menu acts
                        // on the row it was opened for.
                        IMConver c = (IMConver) extInfo;
                        if (item.getId() == 1) {
                            updateTopState(c.getId(), false);
                        } else if (item.getId() == 2) {
                            updateTopState(c.getId(), true);
                        } else if (item.getId() == 3) {
                            deleteConver(c);
                        } else if (item.getId() == 6) {
                            markConverRead(c, true);
                        } else if (item.getId() == 7) {
                            markConverRead(c, false);
                        }
                    }

                    @Override
                    public void onDismiss() {
                        if (adapter != null) {
                            // Runs on every dismissal, whether or not an item was chosen, and
                            // removes the row highlight.
                            adapter.clearSelection();
                        }
                    }
                });
        // Each entry offers the opposite of the current state. A pinned row (type 1) gets unpin id
        // 1, others pin id 2; a row with unread messages gets id 7 (clear), others id 6 (mark
        // unread).
        if (conver.getType() == 1) {
            menuBuilder.addItem(new ActionMenu.PopupMenuItem(1, "取消置顶"));
        } else {
            menuBuilder.addItem(new ActionMenu.PopupMenuItem(2, "置顶聊天"));
        }
        if (conver.getUnreadCount() > 0) {
            menuBuilder.addItem(new ActionMenu.PopupMenuItem(7, "标为已读"));
        } else {
            menuBuilder.addItem(new ActionMenu.PopupMenuItem(6, "标为未读"));
        }
        // The feedback row never offers delete.
        if (conver.getRids() != FEEDBACK_ACCOUNT_ID) {
            menuBuilder.addItem(new ActionMenu.PopupMenuItem(3, "删除该聊天"));
        }
        menuBuilder.show();
    }

    private void updateTopState(long id, boolean top) {
        ContentValues values = new ContentValues();
        // type is the pin flag that SORT_ORDER sorts on; the loader picks up the change and
        // reorders.
        values.put("type", top ? 1 : 0);
        activity.getContentResolver().update(ImConversationUri.getConversationUri(activity), values,
                "_id = ?", new String[]{id + ""});
    }

    /** mark=true shows the row as unread (one message); false clears its unread state. */
    private void markConverRead(IMConver conver, boolean mark) {
        long rids = conver.getRids();
        long groupId = conver.getImgroupid();
        if (mark) {
            // Sets the in-memory counter to 1 without a notification, then writes the stored row
            // through updateReadState with 1.
            GroupApplication.getInstance2().getMessageCounter().setImUnreadCountNoNotification(activity, rids, groupId, 1);
            ImDbHelper.updateReadState(activity, rids, groupId, 1);
        } else {
            ImDbHelper.clearUnread(activity, rids, groupId, conver.getShowFlagNew());
            // Reminders are matched by the group id as a string, so a one-to-one row passes "0".
            ReminderManager.getInstance().removeMatching(groupId + "", null);
            GroupApplication.getInstance2().getMessageCounter().clearImUnreadCount(activity, rids, groupId, conver.getShowFlagNew());
        }
    }

    /** Clears the row's counters and reminders, then deletes it and its messages. */
    private void deleteConver(IMConver conver) {
        long rids = conver.getRids();
        long groupId = conver.getImgroupid();
        GroupApplication.getInstance2().getMessageCounter().clearImUnreadCount(activity, rids, groupId, conver.getShowFlagNew());
        ReminderManager.getInstance().removeMatching(groupId + "", null);
        ImDbHelper.clearUnread(activity, rids, groupId, conver.getShowFlagNew());
        // Deletes by the local _id; the loader then drops the row from the list.
        activity.getContentResolver().delete(ImConversationUri.getConversationUri(activity), "_id = ?",
                new String[]{conver.getId() + ""});
        // Messages are matched by groupid equal to the conversation's _id, not its imgroupid.
        activity.getContentResolver().delete(ImDbUri.getImUri(activity), "groupid = ?",
                new String[]{conver.getId() + ""});
    }

    /** The "create" menu of the message tab's top bar: group chat, add friend, scan. */
    public void showCreateMenu() {
        // Anchors on the list, or on rootView when called before initViews has run.
        ActionMenu.builder(recyclerView != null ? recyclerView : rootView)
                .addItem(new ActionMenu.PopupMenuItem(1, "发起群聊"))
                .addItem(new ActionMenu.PopupMenuItem(2, "添加朋友"))
                .addItem(new ActionMenu.PopupMenuItem(3, "扫一扫"))
                .setMenuListener(new ActionMenu.MenuListener() {
                    @Override
                    public void onItemSelected(int position, ActionMenu.PopupMenuItem item, Object data) {
                        if (item.getId() == 1) {
                            Intent intent = new Intent(activity, SelectFriendToCreateTalkGroupAct.class);
                            // Unlike the other two items, this one starts its activity directly
                            // instead of going through openPage.
                            intent.putExtra("BUNDLE_KEY_MODE", 0);
                            ActivityNavigator.startActivity(activity, intent);
                        } else if (item.getId() == 2) {
                            openPage(GroupAddFriendActivity.class);
                        } else if (item.getId() == 3) {
                            openPage(CaptureActivityDeprecated.class);
                        }
                    }
                }).show();
    }

    /** The red points may be set before this page's views exist; they are skipped then. */
    public void setRecommendRedPoint(int count, int mode) {
        if (recommendRedPoint != null) {
            recommendRedPoint.setCount(count, mode);
        }
    }

    public void setNewFriendRedPoint(int count, int mode) {
        if (newFriendRedPoint != null) {
            newFriendRedPoint.setCount(count, mode);
        }
    }

    public void setNotificationRedPoint(int count, int mode) {
        if (notificationRedPoint != null) {
            notificationRedPoint.setCount(count, mode);
        }
    }

    public void resetRedPoints() {
        // All three points are bound together in initViews, so one null check covers them; before
        // that the reset is skipped.
        if (recommendRedPoint == null) {
            return;
        }
        setRecommendRedPoint(0, 0);
        setNewFriendRedPoint(0, 0);
        setNotificationRedPoint(0, 0);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        // Intents without an action are ignored.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        if ("com.calnonia.action.login.success".equals(action) || "com.calnonia.action.logout.success".equals(action)) {
            // Another account: load its conversations.
            if (adapter != null) {
                // Clears the previous account's rows at once, before the new query delivers.
                adapter.swapCursor(null);
            }
            startLoading();
        } else if ("com.calnonia.action.ACTION_PERSON_MOOD_CHANGE".equals(action)) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onEventMainThread(EventMessage msg) {
        // Codes 9000000 and 128 make the adapter refresh; every other code is ignored.
        if (msg.getCode() == 9000000 || msg.getCode() == 128) {
            if (adapter != null) {
                adapter.refresh();
            }
        }
    }
}
