/*
 * Stores and queries the assistant's notification rows through the content resolver, at the
 * notification table's content URI. Every where clause begins with the controller's account id.
 * One controller is kept at a time: asking for another account builds a new one, which also drops
 * the in-memory red point baseline. Counting, listing, marking read and deleting build a clause
 * with typeIn and a matching argument array with args. They then go through the private count,
 * query, markRead or delete helpers, and the public writes post update events afterwards. Rows
 * come back as QuanAssistantNode, which parses the stored JSON body once and reads its fields on
 * demand.
 */
package com.calnonia.ismpbc.controller;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.account.BaseApplication;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.sqlite.NotificationTable;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.Note;
import com.calnonia.ismpbc.model.ReplyNotification;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.model.RmsgComment;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The circle assistant: system notifications of the signed-in account (new fans, friend
 * requests, home notices, comments, note notices), kept as rows of the notification table. Every
 * query and write is scoped to one account through the accountid column. Each write posts an
 * Intent with ACTION_UPDATE so lists and red points reload.
 */
public class QuanAssistantController {

    /**
     * Action of the Intent posted on the default EventBus after each change.
     */
    public static final String ACTION_UPDATE = "QuanAssistantController_ACTION_UPDATE";

    public static final int TYPE_NEW_FANS = 210001;//新粉丝
    public static final int TYPE_FRIEND_REQUEST = 210002;//好友申请
    public static final int TYPE_FRIEND_RECOMMEND = 210009;//好友推荐
    public static final int TYPE_NOTE_NOTICE = 1400001;//小纸条

    /**
     * Notices of homes: joining, leaving and changes of members and managers; and notes of the
     * homes' talks, which the assistant list shows as note rows.
     */
    public static final int[] sameHomeTypes = {220001, 220002, 220003, 220004, 220005, 220006, 220007, 220008, TYPE_NOTE_NOTICE};
    /**
     * Notices that count into a home's unread red point (at-me and requests to watch).
     */
    public static final int[] homeUnreadTypes = {230001, 230002, 230003};
    /**
     * System notices of a home.
     */
    public static final int[] homeNotifyTypes = {240001, 240002, 240003};
    /**
     * Invitations to comment.
     */
    public static final int[] commentTypes = {250001, 250002};
    /**
     * Friend requests as a one-element list, for the methods that take type arrays.
     */
    public static final int[] friendRequestTypes = {TYPE_FRIEND_REQUEST};

    private static QuanAssistantController instance;

    /**
     * Fixed for the life of the instance; every query and write here filters on it, and inserts
     * are stamped with it.
     */
    private final long accountId;
    /**
     * Baseline for getUpdatedRedPointCount. It is set by getRedPointCount and reset to 0 by
     * release and markNewFansRead. It lives only in memory and is lost when the instance is
     * replaced.
     */
    private int lastRedPointCount;

    private QuanAssistantController(long accountId) {
        this.accountId = accountId;
    }

    /**
     * The controller of the current account; a new one when the account changed.
     */
    public static synchronized QuanAssistantController getInstance() {
        // The user id is read on each call, so a switch of signed-in account takes effect on the
        // next call.
        return getInstance(BaseApplication.getInstance().getUserId());
    }

    public static synchronized QuanAssistantController getInstance(long accountId) {
        // Replacing the instance discards the previous controller's red point baseline.
        if (instance == null || instance.accountId != accountId) {
            instance = new QuanAssistantController(accountId);
        }
        return instance;
    }

    /**
     * This and the aliases below all delegate to getInstance(accountId), so they too replace the
     * shared instance when the id differs.
     */
    public static QuanAssistantController getInstanceFor(long accountId) {
        return getInstance(accountId);
    }

    public static QuanAssistantController getInstanceForUser(long accountId) {
        return getInstance(accountId);
    }

    public static QuanAssistantController forAccount(long accountId) {
        return getInstance(accountId);
    }

    public static QuanAssistantController forUser(long accountId) {
        return getInstance(accountId);
    }

    public static QuanAssistantController getCurrent() {
        return getInstance();
    }

    /**
     * Linear scan; an empty array gives false.
     */
    public static boolean isTypeIn(int type, int[] types) {
        for (int t : types) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAssistantType(int type) {
        return type == TYPE_NEW_FANS || type == TYPE_FRIEND_REQUEST || type == TYPE_FRIEND_RECOMMEND
                || type == TYPE_NOTE_NOTICE || isTypeIn(type, sameHomeTypes) || isTypeIn(type, homeUnreadTypes)
                || isTypeIn(type, homeNotifyTypes) || isTypeIn(type, commentTypes);
    }

    /**
     * A view Intent for the given URI. It carries the note plus the note's app id and session id
     * as homeId and sessionId; note must not be null.
     */
    public static Intent buildNoteIntent(Uri uri, Note note) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("note", note);
        intent.putExtra("homeId", note.getAppId());
        intent.putExtra("sessionId", note.getSessionId());
        return intent;
    }

    /** The post's detail screen (RmsgDescriptionAct), with the id and post it reads. */
    public static Intent buildRmsgIntent(Uri uri, Rmsg rmsg) {
        Intent intent = new Intent(context(), com.calnonia.ismpbc.activity.RmsgDescriptionAct.class);
        intent.putExtra("rmsgCommentId", rmsg.getId());
        intent.putExtra("BUNDLE_RMSG_OBJECT_WHEN_NOT_LOGIN", rmsg);
        return intent;
    }

    private static Context context() {
        return BaseApplication.getInstance();
    }

    private static Uri uri() {
        return NotificationTable.getContentUri(context());
    }

    private void postUpdate() {
        EventBus.getDefault().post(new Intent(ACTION_UPDATE));
        // the lists and red points of the assistant reload on type 101
        EventBus.getDefault().post(new EventMessage(101));
    }

    // ---- where clauses; every value goes in as a parameter ----

    private static String typeIn(int count) {
        // One placeholder per type, for example typeIn(3) gives "type in (?,?,?)"; args puts the
        // types after the leading values to match.
        StringBuilder sb = new StringBuilder("type in (");
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.append(")").toString();
    }

    /**
     * Joins the leading values and the types into selection arguments in placeholder order.
     * Example: head {7, 0} and types {230001, 230002} give {"7", "0", "230001", "230002"}.
     */
    private String[] args(Object[] head, int[] types) {
        String[] args = new String[head.length + types.length];
        for (int i = 0; i < head.length; i++) {
            args[i] = String.valueOf(head[i]);
        }
        for (int i = 0; i < types.length; i++) {
            args[head.length + i] = String.valueOf(types[i]);
        }
        return args;
    }

    private int count(String where, String[] args) {
        // Only _id is projected, since just the row count is used; a null cursor counts as 0.
        Cursor cursor = context().getContentResolver().query(uri(), new String[]{"_id"}, where, args, null);
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private ArrayList<QuanAssistantNode> query(String where, String[] args, String limit) {
        ArrayList<QuanAssistantNode> nodes = new ArrayList<QuanAssistantNode>();
        // The limit rides on the sort order string because the resolver query has no separate
        // limit argument. An "offset,count" value like "20,10" is read by SQLite's LIMIT as skip
        // 20, take 10.
        Cursor cursor = context().getContentResolver().query(uri(), null, where, args,
                "createTime desc" + (limit == null ? "" : " limit " + limit));
        if (cursor == null) {
            return nodes;
        }
        while (cursor.moveToNext()) {
            // Each row is read into a ReplyNotification from the cursor, then wrapped in a node
            // that parses its body.
            nodes.add(new QuanAssistantNode(new ReplyNotification(cursor)));
        }
        cursor.close();
        return nodes;
    }

    private void markRead(String where, String[] args) {
        ContentValues values = new ContentValues();
        // 1 is the read value, the same one isRead tests for.
        values.put("readState", 1);
        context().getContentResolver().update(uri(), values, where, args);
        postUpdate();
    }

    private void delete(String where, String[] args) {
        context().getContentResolver().delete(uri(), where, args);
        postUpdate();
    }

    // ---- incoming ----

    public void handleNotification(JSONObject json) {
        if (json == null) {
            return;
        }
        // The account id comes from the controller rather than the payload, so the row always
        // belongs to this controller's account.
        ReplyNotification notification = new ReplyNotification(json);
        notification.setAccountId(accountId);
        context().getContentResolver().insert(uri(), notification.toDB());
        postUpdate();
    }

    // Notifications of no assistant type are kept too, so that their red points count.
    public void handleOtherNotification(JSONObject json) {
        handleNotification(json);
    }

    /**
     * Writes nothing; it only makes listeners reload.
     */
    public void refresh() {
        postUpdate();
    }

    public void release() {
        // Resets only the red point baseline; the rows stay in the table.
        lastRedPointCount = 0;
    }

    // ---- counts ----

    public int getUnreadCount(int type) {
        return getUnreadCount(new int[]{type});
    }

    public int getUnreadCount(int[] types) {
        // Example: types {230001, 230002} give "accountid =? and readState =? and type in (?,?)".
        // The arguments are {account, "0", "230001", "230002"}.
        return count("accountid =? and readState =? and " + typeIn(types.length),
                args(new Object[]{accountId, 0}, types));
    }

    public int getUnreadCount(long homeId, int type) {
        return getUnreadCount(homeId, new int[]{type});
    }

    public int getUnreadCount(long homeId, int[] types) {
        return count("accountid =? and readState =? and homeId =? and " + typeIn(types.length),
                args(new Object[]{accountId, 0, homeId}, types));
    }

    // Unread note notices of one note session of a home.
    public int getUnreadCount(long homeId, String sessionId, int type) {
        int count = 0;
        // The session id is inside the JSON body, not a column, so rows are fetched and filtered
        // in memory. A missing session id reads as an empty string, so a null sessionId matches no
        // row.
        for (QuanAssistantNode node : query("accountid =? and readState =? and homeId =? and type =? ",
                new String[]{accountId + "", "0", homeId + "", type + ""}, null)) {
            if (TextUtils.equals(sessionId, node.getSessionId())) {
                count++;
            }
        }
        return count;
    }

    public int getRedPointCount() {
        // Also stores the count as the baseline that getUpdatedRedPointCount subtracts.
        lastRedPointCount = getUnreadCount(TYPE_NEW_FANS);
        return lastRedPointCount;
    }

    // New fans that arrived since getRedPointCount was last read.
    public int getUpdatedRedPointCount() {
        // Example: with a baseline of 3 and 5 unread now, this gives 2. If rows were marked read
        // so unread drops below the baseline, the result is 0.
        return Math.max(0, getUnreadCount(TYPE_NEW_FANS) - lastRedPointCount);
    }

    // ---- nodes ----

    public ArrayList<QuanAssistantNode> getNodes(int[] types) {
        return query("accountid =? and " + typeIn(types.length), args(new Object[]{accountId}, types), null);
    }

    public ArrayList<QuanAssistantNode> getNodes(long homeId, int[] types) {
        return query("accountid =? and homeId =? and " + typeIn(types.length),
                args(new Object[]{accountId, homeId}, types), null);
    }

    public ArrayList<QuanAssistantNode> queryNodes(long homeId, int offset, int count, int[] types) {
        // A homeId of 0 means all homes, so the home filter is dropped.
        if (homeId == 0) {
            // Example: offset 20 and count 10 return the 21st to 30th rows, newest first.
            return query("accountid =? and " + typeIn(types.length), args(new Object[]{accountId}, types),
                    offset + "," + count);
        }
        return query("accountid =? and homeId =? and " + typeIn(types.length),
                args(new Object[]{accountId, homeId}, types), offset + "," + count);
    }

    /**
     * This and getNodesByTypes, getNodeList and getMessages all reduce to getNodes. That covers
     * every home, newest first, read rows included.
     */
    public ArrayList<QuanAssistantNode> getNodesByType(int type) {
        return getNodes(new int[]{type});
    }

    public ArrayList<QuanAssistantNode> getNodesByTypes(int[] types) {
        return getNodes(types);
    }

    public ArrayList<QuanAssistantNode> getNodeList(int type) {
        return getNodes(new int[]{type});
    }

    public ArrayList<QuanAssistantNode> getMessages(int type) {
        return getNodes(new int[]{type});
    }

    public QuanAssistantNode getNode(long sqlId) {
        ArrayList<QuanAssistantNode> nodes = query("accountid =? and _id =? ", new String[]{accountId + "", sqlId + ""}, null);
        // Null when the row is missing or belongs to another account.
        return nodes.isEmpty() ? null : nodes.get(0);
    }

    // ---- read state ----

    public void markRead(int[] types) {
        // Matches read and unread rows alike; each call posts the update events once.
        markRead("accountid =? and " + typeIn(types.length), args(new Object[]{accountId}, types));
    }

    /**
     * This and the single-type helpers below reduce to markRead(int[]). markReadByHomeAndTypes,
     * markNotificationRead and clearSessionNotice build their own clauses instead.
     */
    public void markReadByTypes(int[] types) {
        markRead(types);
    }

    public void markReadByType(int[] types) {
        markRead(types);
    }

    public void markReadByHomeAndTypes(long homeId, int[] types) {
        markRead("accountid =? and homeId =? and " + typeIn(types.length), args(new Object[]{accountId, homeId}, types));
    }

    public void markAsRead(int type) {
        markRead(new int[]{type});
    }

    public void markAllRead(int type) {
        markRead(new int[]{type});
    }

    public void markNodesRead(int type) {
        markRead(new int[]{type});
    }

    public void clearUnread(int type) {
        markRead(new int[]{type});
    }

    public void clearFansUnread() {
        markRead(new int[]{TYPE_NEW_FANS});
    }

    public void markNewFansRead() {
        clearFansUnread();
        // The baseline is cleared as well, so getUpdatedRedPointCount counts from zero again.
        lastRedPointCount = 0;
    }

    public void markNotificationRead(long sqlId) {
        markRead("accountid =? and _id =? ", new String[]{accountId + "", sqlId + ""});
    }

    public void clearSessionNotice(long homeId, String sessionId, int type) {
        // Matches read rows too. Each match is marked through its own update, so N matches post
        // the update events N times.
        for (QuanAssistantNode node : query("accountid =? and homeId =? and type =? ",
                new String[]{accountId + "", homeId + "", type + ""}, null)) {
            if (TextUtils.equals(sessionId, node.getSessionId())) {
                markNotificationRead(node.getNewNotification().getSqlId());
            }
        }
    }

    // ---- deleting ----

    public void clearByType(int type) {
        clearByType(new int[]{type});
    }

    /**
     * Removes the rows from the table rather than marking them read.
     */
    public void clearByType(int[] types) {
        delete("accountid =? and " + typeIn(types.length), args(new Object[]{accountId}, types));
    }

    public void clearNodes(int[] types) {
        clearByType(types);
    }

    public void deleteByTypes(int[] types) {
        clearByType(types);
    }

    public void clearMessages(int type) {
        clearByType(type);
    }

    public void deleteByHomeAndTypes(long homeId, int[] types) {
        delete("accountid =? and homeId =? and " + typeIn(types.length), args(new Object[]{accountId, homeId}, types));
    }

    /**
     * Deletes every type for that home.
     */
    public void clearHome(long homeId) {
        delete("accountid =? and homeId =? ", new String[]{accountId + "", homeId + ""});
    }

    public void deleteNode(QuanAssistantNode node) {
        // Uses the node's row id; the node object itself stays usable in memory.
        delete("accountid =? and _id =? ", new String[]{accountId + "", node.getNewNotification().getSqlId() + ""});
    }

    public void deleteMessage(QuanAssistantNode node) {
        deleteNode(node);
    }

    // ---- friend requests and applications ----

    private ArrayList<QuanAssistantNode> nodesOfDeal(long dealId) {
        // The deal id sits in the body's extJson, so every row of the account is loaded and parsed
        // to find matches. Rows without it read as 0, so a dealId of 0 matches all of them.
        ArrayList<QuanAssistantNode> result = new ArrayList<QuanAssistantNode>();
        for (QuanAssistantNode node : query("accountid =? ", new String[]{accountId + ""}, null)) {
            if (node.getDealId() == dealId) {
                result.add(node);
            }
        }
        return result;
    }

    // 0 untreated, 1 accepted, negative refused or expired.
    public int getDealStatus(long dealId) {
        ArrayList<QuanAssistantNode> nodes = nodesOfDeal(dealId);
        // Rows come newest first, so the status of the most recent matching row is returned; 0
        // when none match.
        return nodes.isEmpty() ? 0 : nodes.get(0).getNewNotification().getDealStatus();
    }

    public int getProcessState(long dealId) {
        return getDealStatus(dealId);
    }

    /**
     * Updates each matching row separately, then posts the update events once.
     */
    public void setDealStatus(long dealId, int status) {
        for (QuanAssistantNode node : nodesOfDeal(dealId)) {
            updateDealStatusOfRow(node.getNewNotification().getSqlId(), status);
        }
        postUpdate();
    }

    /**
     * Matches on the notificationId column, not the row id or the deal id.
     */
    public void updateDealStatus(long notificationId, int status) {
        ContentValues values = new ContentValues();
        values.put("dealStatus", status);
        context().getContentResolver().update(uri(), values, "accountid =? and notificationId =? ",
                new String[]{accountId + "", notificationId + ""});
        postUpdate();
    }

    private void updateDealStatusOfRow(long sqlId, int status) {
        ContentValues values = new ContentValues();
        values.put("dealStatus", status);
        // Posts nothing itself; setDealStatus posts once after all rows.
        context().getContentResolver().update(uri(), values, "accountid =? and _id =? ", new String[]{accountId + "", sqlId + ""});
    }

    /**
     * One notification row, with the fields of its body read on demand.
     */
    public static class QuanAssistantNode implements MultiItemEntity {

        private ReplyNotification newNotification;
        private int nodeType;
        /**
         * Stays an empty object when the body is empty or fails to parse, so the getters return
         * defaults instead of throwing.
         */
        private JSONObject body = new JSONObject();

        /**
         * An empty node with type 0, so its item type is 0.
         */
        public QuanAssistantNode() {
            newNotification = new ReplyNotification();
        }

        public QuanAssistantNode(ReplyNotification notification) {
            this.newNotification = notification;
            // Starts as the row's type; setNodeType can change it, which also changes the layout
            // chosen by getItemType.
            this.nodeType = notification.getType();
            if (!TextUtils.isEmpty(notification.getWholeBody())) {
                try {
                    body = new JSONObject(notification.getWholeBody());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * A missing or non-object extJson reads as an empty object, so the getters get defaults.
         */
        private JSONObject ext() {
            JSONObject ext = body.optJSONObject("extJson");
            return ext == null ? new JSONObject() : ext;
        }

        public ReplyNotification getNewNotification() {
            return newNotification;
        }

        public int getNodeType() {
            return nodeType;
        }

        public void setNodeType(int nodeType) {
            this.nodeType = nodeType;
        }

        /** The row layout of the assistant lists: 4 note, 3 channel message, 2 invitations to comment, 0 others. */
        @Override
        public int getItemType() {
            if (nodeType == TYPE_NOTE_NOTICE) {
                return 4;
            }
            // Integer division: types 1200000 to 1200099 all give 12000.
            if (nodeType / 100 == 12000) {
                return 3;
            }
            if (isTypeIn(nodeType, commentTypes)) {
                return 2;
            }
            return 0;
        }

        public String getBodyJsonStr() {
            return newNotification.getWholeBody();
        }

        public long getDate() {
            return newNotification.getCreateTime();
        }

        public long getCreateTime() {
            return newNotification.getCreateTime();
        }

        public boolean isRead() {
            return newNotification.getReadState() == 1;
        }

        public long getHomeId() {
            return newNotification.getHomeId();
        }

        public int getHomePrivacy() {
            return newNotification.getHomePrivacy();
        }

        public CloudContact getSender() {
            // Built from the body's sProfileSimple member. The comment-person getters below read
            // this sender too.
            return CloudContact.toCloudContact(body, "sProfileSimple");
        }

        public String getSenderLogo() {
            return getSender().getLogo();
        }

        public String getContent() {
            return body.optString("content");
        }

        public String getReason() {
            return ext().optString("reason");
        }

        public long getDealId() {
            return ext().optLong("dealId");
        }

        /** The status in memory only; QuanAssistantController.updateDealStatus stores it. */
        public void setDealStatus(int status) {
            newNotification.setDealStatus(status);
        }

        /**
         * Label for the friend row: 1 gives the added text, a negative value the refused text, and
         * 0 or another positive value an empty string.
         */
        public String getDealStatusForNewFriend() {

            int status = newNotification.getDealStatus();
            if (status == 1) {
                return "已添加";
            } else if (status < 0) {
                return "已拒绝";
            }
            return "";
        }

        public JSONObject getFeedJson() {
            return ext().optJSONObject("feed");
        }

        public int getmType() {
            JSONObject feed = getFeedJson();
            // 0 when the body has no feed.
            return feed == null ? 0 : feed.optInt("mtype");
        }

        public int getLikeType() {
            return ext().optInt("likeType");
        }

        /**
         * An empty string when absent, never null.
         */
        public String getSessionId() {
            return ext().optString("sessionId");
        }

        public AldeRioInfo getHomeInfo() {
            JSONObject home = ext().optJSONObject("home");
            // Null when extJson has no home object, so callers must check; getHomeName turns that
            // into an empty string.
            return home == null ? null : new AldeRioInfo(home);
        }

        public String getHomeName() {
            AldeRioInfo home = getHomeInfo();
            return home == null ? "" : home.getName();
        }

        public Rmsg getRmsg() {
            JSONObject rmsg = ext().optJSONObject("rmsg");
            return rmsg == null ? null : new Rmsg(rmsg);
        }

        public RmsgComment getRmsgComment() {
            JSONObject comment = ext().optJSONObject("rmsgComment");
            return comment == null ? null : new RmsgComment(comment);
        }

        private JSONObject comment() {
            JSONObject comment = ext().optJSONObject("comment");
            return comment == null ? new JSONObject() : comment;
        }

        public String getCurrentCommentContent() {
            return comment().optString("content");
        }

        /**
         * The commenting person is taken to be the sender, not anyone named inside the comment
         * object.
         */
        public long getCurrentCommentPersonAccountId() {
            return getSender().getAccountId();
        }

        public String getCurrentCommentPersonName() {
            return getSender().getName();
        }
    }
}
