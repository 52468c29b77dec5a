/*
 * Shows the current account's conversations that have imgroupid 0 and show_flag_new 0, read
 * through a cursor loader from the IM conversation content provider, and lets the user open, pin,
 * flag or delete them. bindViews starts the loader, and onLoadFinished builds the adapter once,
 * picking one of two adapter classes by mode, then only swaps cursors on later loads. A long press
 * builds a popup menu whose item ids map to content-provider updates or deletions. Event-bus
 * messages either redraw the list or delete a conversation by its list position. mode is read from
 * saved state and switches between the normal and face-chat pin columns, adapters and labels.
 */
package com.calnonia.ismpbc.activity;

import android.app.LoaderManager;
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

import com.calnonia.core.model.EventMessage;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ActionMenu;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.FaceChatConverAdapterForRecyclerForStrangerChat;
import com.calnonia.ismpbc.adapter.IMConverAdapterForRecycler;
import com.calnonia.ismpbc.adapter.IMConverAdapterForRecyclerForStrangerChat;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.imcache.helper.ReminderManager;
import com.calnonia.ismpbc.model.ConversationLoader;
import com.calnonia.plugin.im.ChatNavigator;
import com.calnonia.plugin.im.IMConver;
import com.calnonia.plugin.im.ImConversationUri;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.ImDbUri;
import com.calnonia.ismpbc.helper.ActivityNavigator;

import java.util.Observable;
import java.util.Observer;

/**
 * 陌生人留言界面
 */
public class StrangerChatListAct extends BaseActivity implements Observer, LoaderManager.LoaderCallbacks<Cursor> {

    private ConversationLoader conversationLoader;
    /**
     * mode 0 uses the type pin column, the plain adapter, the chat-type argument 0 and the
     * read/unread menu actions; any other value uses top_face_chat, the face-chat adapter and chat
     * type 1.
     */
    private int mode = 0;//从外部传进的参数
    private Topbar topbar;
    private RecyclerView recyclerView;
    private IMConverAdapterForRecyclerForStrangerChat adapter;
    /**
     * Filled in onCreate before super.onCreate runs, and used as the accountid selection argument
     * in onCreateLoader.
     */
    private long accountId;


    /**
     * Builds a popup at the touch point with pin or unpin and delete entries; the chosen item
     * comes back through onItemSelected with the conversation attached as extInfo.
     */
    private void showConverMenu(final int position, final IMConver conver, int ownerX,
                                int ownerY) {
        conver.getType1();
        conver.getUnreadCount();
        ActionMenu.PopupMenuBuilder menuBuilder = ActionMenu
                .builder(null).setLocation(ownerX, ownerY).setExtInfo(conver)
                .setMenuListener(new ActionMenu.MenuListener() {
            @Override
            public void onItemSelected(int position,
                                       ActionMenu.PopupMenuItem item, Object extInfo) {
                // Reads the conversation from extInfo, which setExtInfo filled with the
                // long-pressed conver.
                IMConver conver = (IMConver) extInfo;
                long conversationId = conver.getId();//在本地数据库会话的id,即_id
                long rids = conver.getRids();//联系人id
                long groupId = conver.getImgroupid();//群id
                // Item ids map to actions: 1 unpins, 2 pins, 3 deletes with showFlagNew 0, 4 and 5
                // set or clear the pending flag, 6 and 7 call markConverRead with true or false.
                if (item.getId() == 1) {
                    updateTopState(conversationId, false);
                }
                if (item.getId() == 2) {
                    updateTopState(conversationId, true);
                }
                if (item.getId() == 3) {
                    deleteConver(conversationId, rids, groupId, 0);
                }
                if (item.getId() == 4) {
                    updateWaitToDo(conversationId, true);
                }
                if (item.getId() == 5) {
                    updateWaitToDo(conversationId, false);
                }
                // The read-state actions run only in mode 0.
                if (mode == 0) {
                    if (item.getId() == 6) {
                        markConverRead(rids, groupId, true);
                    }
                    if (item.getId() == 7) {
                        markConverRead(rids, groupId, false);
                    }
                }
            }

            @Override
            public void onDismiss() {
                // Dismissing the menu clears the long-press highlight in the adapter.
                adapter.clearSelection();
            }
        });
        // Pinned state comes from type in mode 0 and from top_face_chat otherwise, the same column
        // updateTopState writes for that mode.
        int convsesationType = conver.getType();
        if (mode == 1) {
            convsesationType = conver.getTopFaceChat();
        }
        long rids = conver.getRids();
        // Entries are added only for non-negative rids or rids -9528; for any other rids the menu
        // is shown with no items.
        if (rids >= 0 || rids == -9528L) {
            // A value of 1 means pinned, so unpin (id 1) is offered; otherwise pin (id 2) with a
            // label chosen by mode.
            if (convsesationType == 1) {
                menuBuilder.addItem(new ActionMenu.PopupMenuItem(1, "取消置顶"));
            } else {
                if (mode == 0) {
                    menuBuilder.addItem(new ActionMenu.PopupMenuItem(2,
                            "置顶聊天"));
                } else {
                    menuBuilder.addItem(new ActionMenu.PopupMenuItem(2,
                            "脸聊置顶"));
                }
            }
            // A conversation with rids 9527 gets no delete entry.
            if (rids != 9527L) {
                menuBuilder.addItem(new ActionMenu.PopupMenuItem(3, "删除该聊天"));
            }
        }
        menuBuilder.show();
    }

    /**
     * 删除消息
     */
    private void deleteConver(long conversationId, long rids, long groupId, int showFlagNew) {
        // Unread counters, the group's reminders and unread records are cleared first; then the
        // conversation row is deleted by _id, and message rows are deleted whose groupid column
        // equals that same conversation id.
        GroupApplication.getInstance2().getMessageCounter().clearImUnreadCount(self, rids, groupId, showFlagNew);
        ReminderManager.getInstance().removeMatching(groupId + "", null);
        ImDbHelper.clearUnread(self, rids, groupId, showFlagNew);
        self.getContentResolver().delete(ImConversationUri.getConversationUri(self), "_id = ?",
                new String[]{conversationId + ""});
        self.getContentResolver().delete(ImDbUri.getImUri(self), "groupid = ?",
                new String[]{conversationId + ""});
    }


    /**
     * Passes mode so the settings screen opens in the same mode as this list.
     */
    private void openSettings() {
        Intent intent = new Intent(self, FansFriendMessageSettingAct.class);
        intent.putExtra("mode", mode);
        ActivityNavigator.startActivity(self, intent);
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    private void initTopbar() {
        topbar = (Topbar) findViewById(R.id.topbar);
        // The title is fixed for both modes; the right icon opens settings and back closes the
        // screen.
        topbar.setTitle("粉丝留言", true, false, true);
        topbar.setRightIcon(R.drawable.top_polygon, Topbar.POSITION_RIGHT);
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onRightClick(View v) {
                openSettings();
            }

            @Override
            public void onLogoClick(View v) {
            }

            @Override
            public void onBackClick(View v) {
                finish();
            }
        });
    }

    private void markConverRead(long rids, long groupId, boolean mark) {
        // With mark true the counter is set to 0 without a notification and read state 0 is
        // written for rids and 1 for -1320 in the same group; with false, unread records, the
        // group's reminders and the counter are cleared.
        if (mark) {
            GroupApplication.getInstance2().getMessageCounter().setImUnreadCountNoNotification(self, rids, groupId, 0);
            ImDbHelper.updateReadState(self, rids, groupId, 0);
            ImDbHelper.updateReadState(self, -1320L, groupId, 1);
        } else {
            ImDbHelper.clearUnread(self, rids, groupId, 0);
            ReminderManager.getInstance().removeMatching(groupId + "", null);
            GroupApplication.getInstance2().getMessageCounter().clearImUnreadCount(self, rids, groupId, 0);
        }
    }

    /**
     * 待处理设置
     */
    private void updateWaitToDo(long id, boolean wait) {
        ContentValues values = new ContentValues();
        // Sets type_1 to 1 and stamps wait_to_do_time with the current time, or resets both to 0;
        // the loader sorts by type_1 then wait_to_do_time, both descending, so flagged
        // conversations come first, most recently flagged on top.
        values.put("type_1", wait ? 1 : 0);
        values.put("wait_to_do_time", wait ? System.currentTimeMillis() : 0L);
        self.getContentResolver().update(ImConversationUri.getConversationUri(self), values,
                "_id = ? ",
                new String[]{id + ""});
    }

    private void updateTopState(long id, boolean top) {
        ContentValues values = new ContentValues();
        // Writes 1 or 0 to the pin column chosen by mode; in mode 0 the type column is also part
        // of the loader's sort order.
        if (mode == 0) {
            values.put("type", top ? 1 : 0);
        } else {
            values.put("top_face_chat", top ? 1 : 0);
        }
        self.getContentResolver().update(ImConversationUri.getConversationUri(self), values,
                "_id = ?",
                new String[]{id + ""});
    }

    @Override
    public void afterContentSet() {
        // Paired with the unregister in onActivityDestroyed so the onEventMainThread handlers
        // receive events only while the screen exists.
        eventBus.register(this);
    }

    @Override
    protected void bindViews(View view) {
        initTopbar();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(self));
        // Loader id 0 with no args; its cursor arrives in onLoadFinished, which builds the
        // adapter.
        this.getLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_stranger_chat_list;
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the account id is already set when the loader query is
        // built.
        accountId = BaseApplication.getInstance().getUserId();
        super.onCreate(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selection args are this account, imgroupid 0 and show_flag_new 0; an accountId of 42
        // gives {"42", "0", "0"}.
        String[] selectionArgs = new String[]{accountId + "", "0", "0"};
        // Rows sort by type_1, wait_to_do_time, type, imgroupnum and latesttime, each descending.
        conversationLoader = new ConversationLoader(self,
                ImConversationUri.getConversationUri(self), null,
                "accountid =? and (imgroupid =? ) and show_flag_new =? ",
                selectionArgs,
                "type_1 desc,wait_to_do_time desc,type desc,imgroupnum desc,latesttime desc");
        return conversationLoader;
    }

    @Override
    public void onEventMainThread(Intent data) {
        if (data == null) {
            return;
        }
        String action = data.getAction();
        // Only the mood-change action is handled, and it redraws rows without querying again.
        if ("com.calnonia.action.ACTION_PERSON_MOOD_CHANGE".equals(action)) {
            // 刷新心情
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }


    /**
     * 打开会话界面
     *
     * @param conver
     */
    public void openChat(IMConver conver) {
        if (conver == null)
            return;
        try {
            long rids = conver.getRids();
            int showFlagNew = conver.getShowFlagNew();
            // Only conversations with non-negative rids open; when interceptExit returns true the
            // chat is not opened, and any exception is logged and swallowed.
            if (rids >= 0) {
                if (BaseApplication.getInstance().interceptExit(
                        self)) {
                    return;
                }
                ChatNavigator.openChat(self, rids, mode == 0 ? 0 : 1, showFlagNew);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void readIntentArgs(Bundle savedInstanceState) {
        super.readIntentArgs(savedInstanceState);
        if (savedInstanceState != null) {
            // mode keeps its default 0 when the bundle is null.
            mode = savedInstanceState.getInt("mode");
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The first load builds the adapter, empty view and listeners once; later loads only
        // change the cursor, keeping the same adapter on recyclerView.
        if (adapter == null) {
            if (mode == 0) {
                adapter = new IMConverAdapterForRecyclerForStrangerChat(self, cursor);
            } else {
                adapter = new FaceChatConverAdapterForRecyclerForStrangerChat(self, cursor);
            }
            adapter.setRecyclerView(recyclerView);
            // 添加空view
            View emptyView = LayoutInflater.from(self).inflate(R.layout
                    .layout_public_empty_view, null);
            TextView text = emptyView.findViewById(R.id.tv_tip);
            text.setText("还没有新的粉丝留言");
            adapter.setEmptyView(emptyView);
            recyclerView.setAdapter(adapter);
            adapter.setOnConverActionListener(new IMConverAdapterForRecycler
                    .OnConverActionListener() {
                @Override
                public void onConverClick(int position, IMConver conver) {
                    openChat(conver);
                }

                @Override
                public void onConverLongClick(int position, IMConver conver, int x, int y) {
                    showConverMenu(position, conver, x, y);
                }
            });
        } else {
            adapter.changeCursor(cursor);
        }
        stopLoading();
    }

    @Override
    public void onEventMainThread(EventMessage msg) {
        // Codes 9000000 and 128 refresh the adapter; code 2000004 carries a list position and
        // deletes the conversation at that position.
        if (msg.getCode() == 9000000
                || msg.getCode() == 128) {
            // 刷新会话列表
            if (adapter != null) {
                adapter.refresh();
            }
        }
        if (msg.getCode() == 2000004) {
            // Reads _id, rids, imgroupid and roomType from the row at that position, and roomType
            // is passed as the showFlagNew argument.
            int position = (Integer) msg.getData();
            Cursor cursor = adapter.getCursor();
            cursor.moveToPosition(position);
            long conversationId = cursor.getLong(cursor.getColumnIndex("_id"));//得到数据库的主键id
            long rids = cursor.getLong(cursor.getColumnIndexOrThrow("rids"));
            long groupId = cursor.getLong(cursor.getColumnIndex("imgroupid"));
            int showFlagNew = cursor.getInt(cursor.getColumnIndex("roomType"));
            deleteConver(conversationId, rids, groupId, showFlagNew);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
