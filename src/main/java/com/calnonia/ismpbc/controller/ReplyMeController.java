/*
 * Manages notification rows for the current account in the content provider at
 * MsgSoundParser.getUri, filtered by the accountid column. onNewNotification parses incoming JSON
 * into a ReplyMeNode and keeps only those whose feed mtype is 1 and whose home_id is not positive.
 * It inserts the row and posts event 128; deleteAll and markAllRead change rows and post the same
 * event. The read methods query the provider and rebuild ReplyMeNode objects, newest createTime
 * first. ReplyMeNode pulls its display fields out of the stored JSON body, and any field it can't
 * read keeps its default.
 */
package com.calnonia.ismpbc.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.account.BaseApplication;

import com.calnonia.core.model.EventMessage;
import com.calnonia.core.sqlite.MsgSoundParser;
import com.calnonia.core.sqlite.NewNotification;
import com.calnonia.ismpbc.model.Event;
import com.calnonia.ismpbc.model.PostComment;
import com.calnonia.ismpbc.util.FileWithBackupStrategyManager;
import com.calnonia.util.ChatHistoryManager;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.SharedPrefUtils;

import java.util.ArrayList;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyMeController {
    private static ReplyMeController instance = new ReplyMeController();
    /**
     * Notification types this controller recognizes; isNotifyType checks membership, and
     * isTypeMatch splits the types into two groups.
     */
    private static int[] notifyTypes = {600001, 600002, 600003, 600004, 600005};
    /**
     * The user id is read once, when the class initializes, and stays in both preference names
     * after that.
     */
    private static final String replyMeSpName = "SP_ReplyMeController_ReplyMe" + BaseApplication.getInstance().getUserId();
    private static final String praiseMeSpName = "SP_ReplyMeController_PraiseMe" + BaseApplication.getInstance().getUserId();
    /**
     * Orders by date, newest first; equal dates compare as 0.
     */
    private Comparator<ReplyMeNode> mNodeComparator = new Comparator<ReplyMeNode>() {
        @Override
        public int compare(ReplyMeNode o1, ReplyMeNode o2) {
            if (o1.getDate() > o2.getDate()) {
                return -1;
            } else if (o1.getDate() < o2.getDate()) {
                return 1;
            }
            return 0;
        }
    };

    private ReplyMeController() {
    }

    public static void postUpdate() {
        postEvent(null);
    }

    /**
     * Posts event 128 with an optional tag; postUpdate sends it with no tag.
     */
    public static void postEvent(String k) {
        EventMessage em = new EventMessage(128);
        em.setTag(k);
        EventBus.getDefault().post(em);
    }

    public static synchronized ReplyMeController getInstance() {
        int disturb_switcher = SharedPrefUtils.getIntPref(BaseApplication.getInstance(), replyMeSpName, "KEY_DISTURB_SWITCHER", 1);
        int disturb_switcher_1 = SharedPrefUtils.getIntPref(BaseApplication.getInstance(), praiseMeSpName, "KEY_DISTURB_SWITCHER", 1);
        return instance;
    }

    public static boolean isNotifyType(int type) {
        for (int i = 0; i < notifyTypes.length; i++) {
            if (notifyTypes[i] == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parsing happens before filtering: if parsing fails before mtype is read, mType stays 0 and
     * the notification is dropped. The row is built from the raw JSON by NewNotification, not from
     * the node, and the event is posted after the insert so that listeners querying on it see the
     * new row.
     */
    public void onNewNotification(JSONObject data) {
        Context context = BaseApplication.getInstance();
        ReplyMeNode node = new ReplyMeNode();
        node.parseData(data);
        if (node.getmType() != 1) {
            return;
        }
        // Any positive home_id is rejected; 0 or a negative value passes.
        if (node.getHomeId() > 0) {
            return;
        }
        beforeInsert(node);
        ContentValues values = new NewNotification(data).toDB();
        context.getContentResolver().insert(MsgSoundParser.getUri(context), values);
        postUpdate();
        afterInsert(node);
    }

    /**
     * Removes every row of the current account, read or unread.
     */
    public void deleteAll() {
        Context context = BaseApplication.getInstance();
        String where = "accountid =? ";
        String[] params = new String[]{BaseApplication.getInstance().getUserId() + ""};
        context.getContentResolver().delete(MsgSoundParser.getUri(context), where, params);
        postUpdate();
    }

    /**
     * Rows come back sorted by createTime, newest first. A null cursor, an empty cursor or one
     * that can't move to its first row gives an empty list, and an open cursor is closed on both
     * paths.
     */
    public ArrayList<ReplyMeNode> getAllNodes() {
        Context context = BaseApplication.getInstance();
        String where = "accountid =? ";
        String[] params = new String[]{BaseApplication.getInstance().getUserId() + ""};
        Cursor cursor = context.getContentResolver().query(
                MsgSoundParser.getUri(context), null, where, params, "createTime desc");
        ArrayList<ReplyMeNode> nodes = new ArrayList<ReplyMeNode>();
        if (cursor == null || cursor.getCount() == 0 || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            return nodes;
        } else {
            do {
                NewNotification newNotification = new NewNotification(cursor);
                ReplyMeNode reply_me = new ReplyMeNode();
                reply_me.parseData(newNotification);
                nodes.add(reply_me);
            }
            while (cursor.moveToNext());
            cursor.close();
        }
        return nodes;
    }

    /**
     * Only _id is projected because only the row count is needed; a null cursor counts as 0.
     */
    public int getUnreadCount() {
        Context context = BaseApplication.getInstance();
        String[] project = {"_id"};
        String where = "accountid =?  and readState =? ";
        String[] params = new String[]{BaseApplication.getInstance().getUserId() + "", "0"};
        Cursor cursor = context.getContentResolver().query(
                MsgSoundParser.getUri(context), project, where, params, null);
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Same as getAllNodes but limited to rows with readState 0.
     */
    public ArrayList<ReplyMeNode> getUnreadNodes() {
        Context context = BaseApplication.getInstance();
        String where = "accountid =? and readState =?";
        String[] params = new String[]{BaseApplication.getInstance().getUserId() + "", "0"};
        Cursor cursor = context.getContentResolver().query(
                MsgSoundParser.getUri(context), null, where, params, "createTime desc");
        ArrayList<ReplyMeNode> nodes = new ArrayList<ReplyMeNode>();
        if (cursor == null || cursor.getCount() == 0 || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            return nodes;
        } else {
            do {
                NewNotification reply_me = new NewNotification(cursor);
                ReplyMeNode node = new ReplyMeNode();
                node.parseData(reply_me);
                nodes.add(node);
            }
            while (cursor.moveToNext());
            cursor.close();
        }
        return nodes;
    }

    /**
     * Sets readState to 1 on the account's unread rows and notifies listeners; getUnreadCount then
     * returns 0 until a new unread row is inserted.
     */
    public void markAllRead() {
        Context context = BaseApplication.getInstance();
        String where = "accountid =?  and readState =? ";
        String[] params = new String[]{BaseApplication.getInstance().getUserId() + "", "0"};
        ContentValues values = new ContentValues();
        values.put("readState", 1);
        context.getContentResolver().update(MsgSoundParser.getUri(context), values, where, params);
        postUpdate();
    }


    private void beforeInsert(ReplyMeNode node) {

    }

    private void afterInsert(ReplyMeNode node) {

    }

    /**
     * Type 0 matches 600001, 600002 and 600005, and type 1 matches 600003 and 600004; any other
     * type matches nothing. For example, isTypeMatch(1, 600001) is false.
     */
    public boolean isTypeMatch(int type, int node) {
        if (type == 0) {
            return node == 600001 || node == 600002 || node == 600005;
        } else if (type == 1) {
            return node == 600003 || node == 600004;
        }
        return false;
    }

    /**
     * One notification, from a provider row or a JSON payload, flattened into fields. parseData
     * fills the fields, and several getters below parse bodyJsonStr again on each call for data
     * that isn't kept in a field.
     */
    public static class ReplyMeNode implements FileWithBackupStrategyManager.ReadStateCallback {

        private static final long serialVersionUID = 0L;
        /**
         * Set only by parseData(JSONObject); nodes built from provider rows leave it null.
         */
        private NewNotification newNotification;
        /**
         * The feed's mtype; onNewNotification keeps only nodes where it is 1.
         */
        int mType;
        /**
         * The notification's own type taken from NewNotification, separate from mType, which comes
         * from the feed.
         */
        int nodeType;

        long id;
        long date;
        /**
         * The whole notification body as JSON text; its extJson object holds the feed,
         * targetComment and feedComment objects read below.
         */
        String bodyJsonStr;

        String oriImage;
        String oriTitle;
        String oriContent;
        long oriId;
        long homeId;

        String currentCommentContent;
        long currentCommentId;
        long currentCommentPersonAccountId;
        int currentCommentPersonGender;
        String currentCommentPersonLogo;
        String currentCommentPersonName;
        boolean currentCommentHasImage;

        String targetCommentName;
        String targetCommentContent;
        long targetCommentId;
        boolean targetCommentHasImage;

        /**
         * True only when readState is 1; any other state counts as unread.
         */
        boolean read;

        public String getBodyJsonStr() {
            return bodyJsonStr;
        }

        public String getCurrentCommentContent() {
            return currentCommentContent;
        }

        public long getCurrentCommentId() {
            return currentCommentId;
        }

        public long getCurrentCommentPersonAccountId() {
            return currentCommentPersonAccountId;
        }

        public int getCurrentCommentPersonGender() {
            return currentCommentPersonGender;
        }

        public String getCurrentCommentPersonLogo() {
            return currentCommentPersonLogo;
        }

        /**
         * Prefers the name ChatHistoryManager holds for this account id and falls back to the name
         * parsed from sProfileSimple when that name is null or empty.
         */
        public String getCurrentCommentPersonName() {
            String name = ChatHistoryManager.getInstance().getName(currentCommentPersonAccountId);
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
            return currentCommentPersonName;
        }

        public long getDate() {
            return date;
        }

        /**
         * Parses bodyJsonStr on every call and builds an Event from extJson.event.
         */
        public Event getEvent() {
            JSONObject extJson = JsonUtil.parseValue(bodyJsonStr, "extJson", JSONObject.class);
            return new Event(extJson.optJSONObject("event"));
        }

        /**
         * Follows extJson.feedComment.target_comment.sender.name; any failure along the path is
         * swallowed and gives an empty string.
         */
        public String getFeedCommentTargetPersonName() {
            String username = "";
            try {
                JSONObject boJson = JsonUtil.parseValue(bodyJsonStr, "extJson", JSONObject.class);
                JSONObject feedJson = JsonUtil.getValue(boJson, "feedComment", JSONObject.class);
                JSONObject commentJson = JsonUtil.getValue(feedJson, "target_comment", JSONObject.class);
                JSONObject userJson = JsonUtil.getValue(commentJson, "sender", JSONObject.class);
                username = userJson.optString("name");

            } catch (Exception e) {

            }
            return username;
        }

        /**
         * Returns extJson.feed, or null when parsing throws.
         */
        public JSONObject getFeedJson() {
            JSONObject feedJson = null;
            try {
                JSONObject boJson = JsonUtil.parseValue(bodyJsonStr, "extJson", JSONObject.class);
                feedJson = JsonUtil.getValue(boJson, "feed", JSONObject.class);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return feedJson;
        }

        /**
         * Reads extJson.feed.sender.logo and returns an empty string on any failure.
         */
        public String getFeedSenderLogo() {
            String feedSenderLogo = "";
            try {
                JSONObject boJson = JsonUtil.parseValue(bodyJsonStr, "extJson", JSONObject.class);
                JSONObject feedJson = JsonUtil.getValue(boJson, "feed", JSONObject.class);
                JSONObject senderJson = JsonUtil.getValue(feedJson, "sender", JSONObject.class);
                feedSenderLogo = senderJson.optString("logo");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return feedSenderLogo;
        }

        /**
         * Same path as getFeedSenderLogo but reads sender.name; it also returns an empty string on
         * failure.
         */
        public String getFeedSenderName() {
            String feedSenderLogo = "";
            try {
                JSONObject boJson = JsonUtil.parseValue(bodyJsonStr, "extJson", JSONObject.class);
                JSONObject feedJson = JsonUtil.getValue(boJson, "feed", JSONObject.class);
                JSONObject senderJson = JsonUtil.getValue(feedJson, "sender", JSONObject.class);
                feedSenderLogo = senderJson.optString("name");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return feedSenderLogo;
        }

        public long getHomeId() {
            return homeId;
        }

        public long getId() {
            return id;
        }

        /**
         * Builds a PostComment from extJson.targetComment, the same object parseData reads the
         * target-comment fields from.
         */
        public PostComment getLevel1Comment() {
            JSONObject boJson = JsonUtil.parseValue(bodyJsonStr, "extJson", JSONObject.class);
            JSONObject targetCommentJson = JsonUtil.getValue(boJson, "targetComment", JSONObject.class);
            return new PostComment(targetCommentJson);
        }

        /**
         * Starts at 1, which is returned when the body is not valid JSON; otherwise the top-level
         * likeType is read.
         */
        public int getLikeType() {
            int likeType = 1;
            try {
                JSONObject whole = new JSONObject(bodyJsonStr);
                likeType = JsonUtil.getValue(whole, "likeType", Integer.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return likeType;
        }

        public int getNodeType() {
            return nodeType;
        }

        /**
         * Returns the body's top-level content, or an empty string when the body fails to parse.
         */
        public String getNotificationContent() {
            String content = "";
            try {
                JSONObject whole = new JSONObject(bodyJsonStr);
                content = whole.optString("content");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return content;
        }

        public String getOriContent() {
            return oriContent;
        }

        public long getOriId() {
            return oriId;
        }

        public String getOriImage() {
            return oriImage;
        }

        public String getOriTitle() {
            return oriTitle;
        }

        public String getTargetCommentContent() {
            return targetCommentContent;
        }

        public long getTargetCommentId() {
            return targetCommentId;
        }

        public String getTargetCommentName() {
            return targetCommentName;
        }

        public int getmType() {
            return mType;
        }

        public boolean isCurrentCommentHasImage() {
            return currentCommentHasImage;
        }

        /**
         * True when extJson has an event key, which is the key getEvent reads.
         */
        public boolean isEvent() {
            JSONObject boJson = JsonUtil.parseValue(bodyJsonStr, "extJson", JSONObject.class);
            return boJson.has("event");
        }

        @Override
        public boolean isRead() {
            return read;
        }

        public boolean isTargetCommentHasImage() {
            return targetCommentHasImage;
        }

        /**
         * Fields are filled in order inside one try block, so a failure keeps every field set
         * before it and leaves the rest at their defaults (0, false or null). The first five come
         * straight from the NewNotification, so they are set before any JSON lookup can fail.
         */
        void parseData(NewNotification data) {
            try {
                id = data.getNotificationId();
                nodeType = data.getType();
                date = data.getCreateTime();
                bodyJsonStr = data.getWholeBody();
                read = data.getReadState() == 1;
                JSONObject boJson = JsonUtil.parseValue(bodyJsonStr, "extJson", JSONObject.class);
                JSONObject feedJson = JsonUtil.getValue(boJson, "feed", JSONObject.class);
                JSONArray mediaListJson = JsonUtil.getValue(feedJson, "medialist", JSONArray.class);
                // Only the first media entry supplies the preview; a missing or empty list leaves
                // oriImage null.
                if (mediaListJson != null && mediaListJson.length() > 0) {
                    JSONObject file = mediaListJson.getJSONObject(0);
                    int type = JsonUtil.getValue(file, "fileType", Integer.class);
                    // file types 4 and 5 carry a separate preview image
                    if (type == 5 || type == 4) {
                        oriImage = JsonUtil.getValue(file, "fileImagePath", String.class);
                    } else {
                        oriImage = JsonUtil.getValue(file, "filePath", String.class);
                    }
                }
                oriTitle = JsonUtil.getValue(feedJson, "title", String.class);
                oriContent = JsonUtil.getValue(feedJson, "content", String.class);
                oriId = JsonUtil.getValue(feedJson, "id", Long.class);
                mType = JsonUtil.getValue(feedJson, "mtype", Integer.class);
                homeId = JsonUtil.getValue(feedJson, "home_id", Long.class);

                JSONObject targetCommentJson = JsonUtil.getValue(boJson, "targetComment", JSONObject.class);
                // Target-comment fields are set only when targetComment exists; otherwise they
                // keep their defaults and targetCommentHasImage stays false.
                if (targetCommentJson != null) {
                    JSONObject userJson = JsonUtil.getValue(targetCommentJson, "sender", JSONObject.class);
                    targetCommentName = JsonUtil.getValue(userJson, "name", String.class);
                    targetCommentContent = JsonUtil.getValue(targetCommentJson, "content", String.class);
                    JSONArray mediaJson = JsonUtil.getValue(targetCommentJson, "medialist", JSONArray.class);
                    if (mediaJson != null && mediaJson.length() > 0) {
                        targetCommentHasImage = true;
                    }
                    targetCommentId = JsonUtil.getValue(targetCommentJson, "id", Long.class);
                }
                // sProfileSimple sits at the top level of the body, not inside extJson; its logo,
                // name, gender and aid fill the currentCommentPerson fields.
                JSONObject sProfileSimpleJson = new JSONObject(bodyJsonStr).optJSONObject("sProfileSimple");

                currentCommentPersonLogo = JsonUtil.getValue(sProfileSimpleJson, "logo", String.class);
                currentCommentPersonName = JsonUtil.getValue(sProfileSimpleJson, "name", String.class);

                currentCommentPersonGender = JsonUtil.getValue(sProfileSimpleJson, "gender", Integer.class);
                currentCommentPersonAccountId = JsonUtil.getValue(sProfileSimpleJson, "aid", Long.class);

                // feedComment supplies the current comment's text, image flag and id.
                JSONObject feedCommentJson = JsonUtil.getValue(boJson, "feedComment", JSONObject.class);
                currentCommentContent = JsonUtil.getValue(feedCommentJson, "content", String.class);
                JSONArray mediaJson = JsonUtil.getValue(feedCommentJson, "medialist", JSONArray.class);
                if (mediaJson != null && mediaJson.length() > 0) {
                    currentCommentHasImage = true;
                }
                currentCommentId = JsonUtil.getValue(feedCommentJson, "id", Long.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setNodeType(int nodeType) {
            this.nodeType = nodeType;
        }

        /**
         * Changes only this object; stored rows change through markAllRead.
         */
        public void setRead(boolean r) {
            read = r;
        }

        /**
         * Keeps the wrapped NewNotification in newNotification, then parses it the same way as a
         * row from the provider.
         */
        void parseData(JSONObject data) {
            newNotification = new NewNotification(data);
            parseData(newNotification);
        }
    }

}
