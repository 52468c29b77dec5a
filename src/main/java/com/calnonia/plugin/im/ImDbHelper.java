/*
 * Reads and writes IM messages and conversations through the ContentResolver, with ImDbUri for
 * messages and ImConversationUri for conversations. insertIm stores a message and then calls
 * touchConversation, which refreshes or creates the conversation row through upsertConversation.
 * upsertConversation tries an update first and inserts with the key columns only when no row
 * matched. send stores a message as sending, posts it through IMSendTask and writes the result
 * back by local id or server id. Many public methods are alternate names that forward to one of
 * these paths. The current account id is read from BaseApplication on every call, so the scope
 * always follows the logged-in user.
 */
package com.calnonia.plugin.im;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import app.account.BaseApplication;
import app.config.ServerUrls;

import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.model.MediaResource;
import com.calnonia.util.StoragePaths;

import http.RequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The local IM store (the t_im and t_im_conversation tables behind ImDbUri / ImConversationUri)
 * and the send addresses of IM messages. Every query is scoped to the logged-in account
 * (accountid) and takes its values as parameters. Single chats are keyed by the peer's id (rids,
 * fromaccountid / toacccountid), groups, homes and halls by imgroupid.
 */
public class ImDbHelper {
    /** Sends one IM (IMSendTask.postImToNet). */
    public static final String sendImUrl = ServerUrls.baseUrlSlash + "message/sendIm";
    /** Sends one IM to many receivers ("receiverAids"). */
    public static final String batchSendImUrl = ServerUrls.baseUrlSlash + "message/sendBatchIm";

    /** fileType of a plain text message and of a local system tip. */
    public static final int FILE_TYPE_TEXT = 0;
    public static final int FILE_TYPE_TIP = 6;
    /**
     * Used by saveFaceChatPost and hasSavedFaceChat to mark and find face-chat video posts.
     */
    public static final int FILE_TYPE_VIDEO = 5;
    /** status of a message waiting to be sent / sent. */
    public static final int STATUS_SENDING = 0;
    public static final int STATUS_SENT = 1;
    /**
     * Set by send when the request fails, when the answer's "ok" is false or when the answer
     * cannot be parsed.
     */
    public static final int STATUS_FAILED = 2;

    /**
     * Read fresh on each call, so after an account switch every query is scoped to the new user.
     */
    private static long me() {
        return BaseApplication.getInstance().getUserId();
    }

    /**
     * Selection arguments must be strings, so ids go through this helper.
     */
    private static String s(long v) {
        return String.valueOf(v);
    }

    private static Uri imUri(Context c) {
        return ImDbUri.getImUri(c);
    }

    private static Uri convUri(Context c) {
        return ImConversationUri.getConversationUri(c);
    }

    /** Called after login: nothing to set up, the provider opens the database on first use. */
    public static void init() {
    }

    /** The bot chat needs no local preparation: its conversation is created with its first message. */
    public static void prepareBotChat() {
    }

    // ---------------------------------------------------------------- messages

    /** Stores the message and returns its local row id (-1 when it was not stored). */
    public static long insertIm(Context c, IM im) {
        // The owner is always overwritten with the current account, whatever the caller set.
        im.setAccountId(me());
        // A date of 0 counts as unset and becomes the current time, which then also orders the
        // conversation.
        if (im.getDate() == 0) {
            im.setDate(System.currentTimeMillis());
        }
        Uri uri = c.getContentResolver().insert(imUri(c), im.toDB());
        touchConversation(c, im);
        long id = -1;
        try {
            // The last path segment of the returned uri is read as the row id, so a segment of 42
            // gives 42; a null uri or a non-numeric segment gives -1.
            id = uri == null ? -1 : Long.parseLong(uri.getLastPathSegment());
        } catch (NumberFormatException e) {
            id = -1;
        }
        // Only a positive id is written back, so a failed insert leaves the message's previous id
        // untouched.
        if (id > 0) {
            im.setId(id);
        }
        return id;
    }

    public static long insertMessage(Context c, IM im) {
        return insertIm(c, im);
    }

    public static long insert(Context c, IM im) {
        return insertIm(c, im);
    }

    public static int deleteMessage(Context c, long id) {
        // Deletes by local row id alone, without the account filter used elsewhere.
        return c.getContentResolver().delete(imUri(c), "_id=?", new String[]{s(id)});
    }

    /** How many of the message's files (file, thumbnail) are still only on this device. */
    public static int countPendingUpload(Context c, IM im) {
        int n = 0;
        // The main file and its temp copy count as one item, the thumbnail as a second, so the
        // result is 0, 1 or 2.
        if (isLocalFile(im.getFilePath()) || isLocalFile(im.getTempFilePath())) {
            n++;
        }
        if (isLocalFile(im.getFileImagePath())) {
            n++;
        }
        return n;
    }

    public static int countPendingUploads(Context c, IM im) {
        return countPendingUpload(c, im);
    }

    public static int queryNeedUpload(Context c, IM im) {
        return countPendingUpload(c, im);
    }

    private static boolean isLocalFile(String path) {
        // A path counts as local only when it is non-empty, does not start with "http" and names
        // an existing regular file.
        return !TextUtils.isEmpty(path) && !path.startsWith("http") && new File(path).isFile();
    }

    /** A tip (fileType 6) in the single chat with toAccountId. */
    public static void insertTipMessage(Context c, int status, long toAccountId, String msg, long date, String extJson) {
        // An imGroupId of 0 makes the tip belong to the single chat with toAccountId.
        insertIm(c, buildIm(toAccountId, 0, msg, date, status, FILE_TYPE_TIP, extJson));
    }

    public static void insertSystemMessage(Context c, int status, long toAccountId, String msg, long date, String extJson) {
        insertTipMessage(c, status, toAccountId, msg, date, extJson);
    }

    public static void insertBlockedTip(Context c, long toAccountId, String msg, long date) {
        insertTipMessage(c, STATUS_SENT, toAccountId, msg, date, "");
    }

    public static void saveTipMessage(Context c, long toAccountId, long imGroupId, String msg, long date, int status,
                                      String extJson) {
        // Despite the name, this stores the tip in the group imGroupId through the group path.
        insertGroupSystemMessage(c, toAccountId, imGroupId, msg, date, status, extJson);
    }

    /** The local conversation id of the single chat with peer, created (at time) when missing. */
    public static long getGroupIdForAccount(Context c, long peer, long time) {
        // A single chat is keyed by the peer in rids with imgroupid 0, matching
        // touchConversation's key.
        return conversationId(c, "accountid=? and rids=? and imgroupid=0", new String[]{s(me()), s(peer)}, peer, 0, time);
    }

    /** The local conversation id of a room / home (imGroupId), created (at time) when missing. */
    public static long getGroupIdForRoom(Context c, long imGroupId, int roomType, long time) {
        return conversationId(c, "accountid=? and imgroupid=?", new String[]{s(me()), s(imGroupId)}, 0, imGroupId, time);
    }

    /**
     * Looks the row up; when it is missing, creates it with only latesttime and looks again,
     * giving up with 0 after two failed reads.
     */
    private static long conversationId(Context c, String where, String[] args, long rids, long imGroupId, long time) {
        for (int attempt = 0; attempt < 2; attempt++) {
            Cursor cursor = c.getContentResolver().query(convUri(c), null, where, args, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            ContentValues cv = new ContentValues();
            cv.put("latesttime", time);
            // Because the update matches nothing, upsertConversation inserts a row with rids and
            // imgroupid filled in, which the next query finds.
            upsertConversation(c, where, args, cv, rids, imGroupId);
        }
        return 0;
    }

    /** SceneController keys: a single chat (peer and show flag) and a room. */
    public static String buildSceneKey(long toAccountId, int showFlag) {
        // For example, peer 5 with show flag 1 gives "single_5_1".
        return "single_" + toAccountId + "_" + showFlag;
    }

    public static String getSceneKey(long roomId) {
        return "room_" + roomId;
    }

    /** Stores a message: updates the row with its imid when there is one, else inserts it. */
    public static void saveIm(Context c, IM im) {
        // A message with no server id (imId 0) is always inserted; one whose imId is already
        // stored is updated in place.
        if (im.getImId() > 0 && findIm(c, im.getImId()) != null) {
            // Updating by imId keeps the existing row and its local _id.
            updateIm(c, im.getImId(), im.toDB());
        } else {
            insertIm(c, im);
        }
    }

    /** A local message in a group / home (imGroupId) or with a person (toAccountId). */
    public static IM buildIm(long toAccountId, long imGroupId, String msg, long date, int status, int fileType,
                             String extJson) {
        IM im = new IM();
        im.setAccountId(me());
        im.setFromAccount(me());
        im.setToAccount(toAccountId);
        im.setImGroupId(imGroupId);
        im.setMsg(msg);
        im.setDate(date);
        im.setStatus(status);
        im.setFileType(fileType);
        // An empty extJson is stored as "{}" so readers can always parse it as an object.
        im.setExtJson(TextUtils.isEmpty(extJson) ? "{}" : extJson);
        return im;
    }

    public static void insertMessage(Context c, int toAccountId, long imGroupId, String msg, long date, int status,
                                     int fileType, String extJson) {
        insertIm(c, buildIm(toAccountId, imGroupId, msg, date, status, fileType, extJson));
    }

    public static void saveMessage(Context c, long toAccountId, long imGroupId, String msg, long date, int status,
                                   int fileType, String extJson) {
        insertIm(c, buildIm(toAccountId, imGroupId, msg, date, status, fileType, extJson));
    }

    /** A system tip (fileType 6) shown in the group's chat. */
    public static void insertGroupSystemMessage(Context c, long toAccountId, long imGroupId, String msg, long date,
                                                int status, String extJson) {
        insertIm(c, buildIm(toAccountId, imGroupId, msg, date, status, FILE_TYPE_TIP, extJson));
    }

    public static void insertGroupSystemMsg(Context c, int toAccountId, long imGroupId, String msg, long date,
                                            int status, String extJson) {
        insertGroupSystemMessage(c, toAccountId, imGroupId, msg, date, status, extJson);
    }

    public static void insertHallSystemMsg(Context c, int toAccountId, long imGroupId, String msg, long date,
                                           int status, String extJson) {
        insertGroupSystemMessage(c, toAccountId, imGroupId, msg, date, status, extJson);
    }

    public static void insertRoomSystemMessage(Context c, long toAccountId, long imGroupId, String msg, long date,
                                               int status, String extJson) {
        insertGroupSystemMessage(c, toAccountId, imGroupId, msg, date, status, extJson);
    }

    public static void insertGroupNotice(Context c, long imGroupId, String msg, long date) {
        insertGroupSystemMessage(c, 0, imGroupId, msg, date, STATUS_SENT, "");
    }

    public static void insertHallNotice(Context c, long imGroupId, String msg, long date) {
        insertGroupNotice(c, imGroupId, msg, date);
    }

    public static void insertHomeNotice(Context c, long imGroupId, String msg, long date) {
        insertGroupNotice(c, imGroupId, msg, date);
    }

    public static void insertSystemTip(Context c, long imGroupId, String msg, long date) {
        insertGroupNotice(c, imGroupId, msg, date);
    }

    public static void saveGroupTip(Context c, long imGroupId, String msg, long date) {
        insertGroupNotice(c, imGroupId, msg, date);
    }

    /** A local system message (not stored). */
    public static IM createSystemIm(Context c, String msg, long date) {
        return buildIm(0, 0, msg, date, STATUS_SENT, FILE_TYPE_TIP, "");
    }

    public static IM createImMessage(Context c, String msg, long date) {
        return createSystemIm(c, msg, date);
    }

    public static IM findIm(Context c, long imId) {
        Cursor cursor = c.getContentResolver().query(imUri(c), null, "accountid=? and imid=?",
                new String[]{s(me()), s(imId)}, null);
        try {
            // Only the first matching row is read.
            return cursor != null && cursor.moveToFirst() ? new IM(cursor) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static IM queryIm(Context c, long imId) {
        return findIm(c, imId);
    }

    public static int updateIm(Context c, long imId, ContentValues values) {
        int n = c.getContentResolver().update(imUri(c), values, "accountid=? and imid=?", new String[]{s(me()), s(imId)});
        // The row is read again only when the update touched a row and changed the "type" column.
        IM im = n > 0 && values.containsKey("type") ? findIm(c, imId) : null;
        if (im != null) {
            // a message turned into another kind (a recall notice) is read again into the chat's cache and redrawn
            BaseApplication.getInstance().onRecordUpdate(imId, im.getSingleChatUid(), im.getImGroupId(), im.getTopicId());
        }
        return n;
    }

    public static int updateMessageFields(Context c, long imId, ContentValues values) {
        return updateIm(c, imId, values);
    }

    public static int updateImFields(Context c, long imId, ContentValues values, boolean notifyChange) {
        int n = updateIm(c, imId, values);
        if (notifyChange) {
            // The explicit notify is an extra signal on top of whatever the provider sends for the
            // update.
            c.getContentResolver().notifyChange(imUri(c), null);
        }
        return n;
    }

    /** Updates the row by its local id (_id). */
    public static int updateImById(Context c, long id, ContentValues values) {
        return c.getContentResolver().update(imUri(c), values, "_id=?", new String[]{s(id)});
    }

    /** Writes the message's state back (its local row, else its server id). */
    public static int updateImStatus(Context c, IM im) {
        // Prefers the local row id; a message that never got one falls back to its server id.
        return im.getId() > 0 ? updateImById(c, im.getId(), im.toDB()) : updateIm(c, im.getImId(), im.toDB());
    }

    public static int deleteIm(Context c, long imId) {
        return c.getContentResolver().delete(imUri(c), "accountid=? and imid=?", new String[]{s(me()), s(imId)});
    }

    /** The messages with the given server ids. */
    public static int deleteMessages(Context c, ArrayList<Long> imIds, long imGroupId, long fromAccountId,
                                     long toAccountId, int type) {
        int n = 0;
        for (Long id : imIds) {
            // Each server id is deleted on its own and the counts are added up.
            n += deleteIm(c, id);
        }
        return n;
    }

    /** All messages of the single chat with peer in the given talk channel. */
    public static int deleteMessages(Context c, long peer, int talkChannel) {
        // Matches messages in either direction with the peer, limited to single chats (imgroupid
        // 0) on the given channel.
        return c.getContentResolver().delete(imUri(c),
                "accountid=? and imgroupid=0 and (fromaccountid=? or toacccountid=?) and talkChannel=?",
                new String[]{s(me()), s(peer), s(peer), s(talkChannel)});
    }

    public static int deleteImChat(Context c, long peer) {
        return c.getContentResolver().delete(imUri(c), "accountid=? and imgroupid=0 and (fromaccountid=? or toacccountid=?)",
                new String[]{s(me()), s(peer), s(peer)});
    }

    public static int clearChatHistory(Context c, long peer, int talkChannel) {
        return deleteMessages(c, peer, talkChannel);
    }

    public static int clearAllChatHistory(Context c) {
        // Every message of the current account is deleted; conversation rows are left in place.
        return c.getContentResolver().delete(imUri(c), "accountid=?", new String[]{s(me())});
    }

    public static int clearGroupMessages(Context c, long imGroupId) {
        ContentValues cv = new ContentValues();
        // The conversation's preview text is blanked before its messages go, so the list does not
        // show a deleted message.
        cv.put("msg", "");
        c.getContentResolver().update(convUri(c), cv, "accountid=? and imgroupid=?", new String[]{s(me()), s(imGroupId)});
        return c.getContentResolver().delete(imUri(c), "accountid=? and imgroupid=?", new String[]{s(me()), s(imGroupId)});
    }

    /** Stores a face-chat video post as a video message of the home (or of the single chat). */
    public static void saveFaceChatPost(Context c, long postId, String filePath, String fileImagePath, long fileTime,
                                        long toAccountId, long homeId, boolean hide, String extJson) {
        // The home id is used as imgroupid, so a homeId of 0 stores the post in the single chat
        // with toAccountId.
        IM im = buildIm(toAccountId, homeId, "", System.currentTimeMillis(), STATUS_SENT, FILE_TYPE_VIDEO, extJson);
        // Using the post id as the server id lets saveIm update an already saved post instead of
        // adding a second row.
        im.setImId(postId);
        im.setFilePath(filePath);
        im.setFileImagePath(fileImagePath);
        im.setFileTime(fileTime);
        im.setFromFaceChat(true);
        saveIm(c, im);
    }

    public static boolean hasSavedFaceChat(Context c, long singleChatId) {
        Cursor cursor = c.getContentResolver().query(imUri(c), null,
                "accountid=? and imgroupid=0 and filetype=? and (fromaccountid=? or toacccountid=?)",
                new String[]{s(me()), s(FILE_TYPE_VIDEO), s(singleChatId), s(singleChatId)}, null);
        try {
            // True when any video message exists in the single chat, in either direction.
            return cursor != null && cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // ---------------------------------------------------------------- conversations

    /** Sets the conversation's last message and time, creating the row when it is missing. */
    private static void touchConversation(Context c, IM im) {
        // The peer is the other side: with the current account 10, a message from 10 to 20 gives
        // 20, and one from 20 to 10 also gives 20.
        long peer = im.getFromAccount() == me() ? im.getToAccount() : im.getFromAccount();
        ContentValues cv = new ContentValues();
        cv.put("msg", im.getMsg());
        cv.put("latesttime", im.getDate());
        cv.put("latesttime_for_order", im.getDate());
        // A group id takes precedence; the peer is used only for single chats.
        if (im.getImGroupId() > 0) {
            upsertConversation(c, "accountid=? and imgroupid=?", new String[]{s(me()), s(im.getImGroupId())}, cv,
                    0, im.getImGroupId());
        } else if (peer > 0) {
            upsertConversation(c, "accountid=? and rids=? and imgroupid=0", new String[]{s(me()), s(peer)}, cv,
                    peer, 0);
        }
    }

    private static void upsertConversation(Context c, String where, String[] args, ContentValues cv, long rids,
                                           long imGroupId) {
        // Update first; only when no row matched are the key columns added to cv and a new row
        // inserted, so the caller's cv is changed in that case.
        if (c.getContentResolver().update(convUri(c), cv, where, args) == 0) {
            cv.put("accountid", me());
            cv.put("rids", s(rids));
            cv.put("imgroupid", imGroupId);
            // createtime is stored as the string form of the current time in milliseconds.
            cv.put("createtime", s(System.currentTimeMillis()));
            c.getContentResolver().insert(convUri(c), cv);
        }
    }

    public static void insertConversation(Context c, long peer, long imGroupId, String msg, long date, int unread,
                                          int privacy, String extJson) {
        ContentValues cv = new ContentValues();
        cv.put("msg", msg);
        cv.put("latesttime", date);
        cv.put("latesttime_for_order", date);
        cv.put("newmsgcount", unread);
        cv.put("home_privacy", privacy);
        cv.put("extJson", extJson);
        // A positive group id selects the group row, otherwise the single chat with peer.
        if (imGroupId > 0) {
            upsertConversation(c, "accountid=? and imgroupid=?", new String[]{s(me()), s(imGroupId)}, cv, 0, imGroupId);
        } else {
            upsertConversation(c, "accountid=? and rids=? and imgroupid=0", new String[]{s(me()), s(peer)}, cv, peer, 0);
        }
    }

    /** The conversation of a group chat with its title (created when missing). */
    public static void saveGroupChat(Context c, long imGroupId, String title, long date) {
        ContentValues cv = new ContentValues();
        cv.put("imgroupname", title);
        cv.put("latesttime", date);
        upsertConversation(c, "accountid=? and imgroupid=?", new String[]{s(me()), s(imGroupId)}, cv, 0, imGroupId);
    }

    /** Stores a room's info (getRoom's data) on its conversation, with the list version it came with. */
    public static void saveGroup(Context c, JSONObject info, long version) {
        // The id falls back to "roomId"; with neither field present it is 0.
        long id = info.optLong("id", info.optLong("roomId"));
        ContentValues cv = new ContentValues();
        cv.put("imgroupname", info.optString("name"));
        cv.put("version", version);
        // The whole info object is kept as the conversation's extJson.
        cv.put("extJson", info.toString());
        upsertConversation(c, "accountid=? and imgroupid=?", new String[]{s(me()), s(id)}, cv, 0, id);
    }

    /** Updates the conversation of a home / group. */
    public static int updateHome(Context c, long imGroupId, ContentValues values) {
        return c.getContentResolver().update(convUri(c), values, "accountid=? and imgroupid=?", new String[]{s(me()), s(imGroupId)});
    }

    private static String[] conversationWhere(long peer, long imGroupId) {
        // Packs the selection in slot 0 and its two arguments in slots 1 and 2, which callers
        // split apart.
        return imGroupId > 0 ? new String[]{"accountid=? and imgroupid=?", s(me()), s(imGroupId)}
                : new String[]{"accountid=? and rids=? and imgroupid=0", s(me()), s(peer)};
    }

    /** Removes a conversation (group when imGroupId > 0, else the single chat with peer). */
    public static int removeConversation(Context c, long peer, long imGroupId, int type) {
        String[] w = conversationWhere(peer, imGroupId);
        return c.getContentResolver().delete(convUri(c), w[0], new String[]{w[1], w[2]});
    }

    public static int clearConversation(Context c, long peer, long imGroupId, int type) {
        return removeConversation(c, peer, imGroupId, type);
    }

    /** Removes the conversation whose key (group id or peer id) is id. */
    public static int deleteConversation(Context c, long id) {
        // The id is matched both as a group id and as a single-chat peer, so one call removes
        // either kind.
        return c.getContentResolver().delete(convUri(c), "accountid=? and (imgroupid=? or (imgroupid=0 and rids=?))",
                new String[]{s(me()), s(id), s(id)});
    }

    public static int deleteConversation(Context c, long peer, int type) {
        return removeConversation(c, peer, 0, type);
    }

    public static int deleteImRelation(Context c, long peer, int type) {
        return removeConversation(c, peer, 0, type);
    }

    public static boolean hasConversation(Context c, int type, long imGroupId) {
        Cursor cursor = c.getContentResolver().query(convUri(c), null, "accountid=? and imgroupid=?",
                new String[]{s(me()), s(imGroupId)}, null);
        try {
            return cursor != null && cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static int setUnread(Context c, long peer, long imGroupId, int count) {
        ContentValues cv = new ContentValues();
        cv.put("newmsgcount", count);
        // Both unread counters are set to the same value.
        cv.put("newmsgcount_concern", count);
        String[] w = conversationWhere(peer, imGroupId);
        return c.getContentResolver().update(convUri(c), cv, w[0], new String[]{w[1], w[2]});
    }

    public static int clearConversationUnread(Context c, long peer, long imGroupId, int type) {
        return setUnread(c, peer, imGroupId, 0);
    }

    public static int clearUnread(Context c, long peer, long imGroupId, int showFlagNew) {
        return setUnread(c, peer, imGroupId, 0);
    }

    public static int updateReadState(Context c, long peer, long imGroupId, int unread) {
        return setUnread(c, peer, imGroupId, unread);
    }

    public static int markChannelRead(Context c, long peer, long imGroupId, int talkChannel, int unread) {
        return setUnread(c, peer, imGroupId, unread);
    }

    /** Adds delta to the unread count of the conversation imGroupId (a negative delta takes off). */
    public static void updateUnreadCount(Context c, long imGroupId, int type, int delta) {
        Cursor cursor = c.getContentResolver().query(convUri(c), null, "accountid=? and imgroupid=?",
                new String[]{s(me()), s(imGroupId)}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // Needs the conversation row to exist; with no row nothing is changed.
                int count = cursor.getInt(cursor.getColumnIndexOrThrow("newmsgcount"));
                ContentValues cv = new ContentValues();
                // Clamped at zero: a count of 2 with a delta of -5 becomes 0.
                cv.put("newmsgcount", Math.max(0, count + delta));
                updateHome(c, imGroupId, cv);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The message tab's folded row (rids -1320, drawn with logo_stranger_msg) of the chats in the fans'
     * messages (single chats of show_flag_new 0): their latest words and unread count; removed when
     * there are none. Writes only on a change, so the list's reload stops here.
     */
    public static void refreshStrangerFold(Context c) {
        String msg = null;
        long latest = 0;
        int unread = 0;
        // Newest first, so the first row gives the fold's preview and time, while unread counts
        // are summed over all rows.
        Cursor cursor = c.getContentResolver().query(convUri(c), null,
                "accountid=? and rids>0 and imgroupid=0 and show_flag_new=0", new String[]{s(me())}, "latesttime desc");
        try {
            while (cursor != null && cursor.moveToNext()) {
                // A null msg marks that the preview has not been taken yet, so only the first row
                // sets it.
                if (msg == null) {
                    msg = cursor.getString(cursor.getColumnIndexOrThrow("msg"));
                    latest = cursor.getLong(cursor.getColumnIndexOrThrow("latesttime"));
                }
                unread += cursor.getInt(cursor.getColumnIndexOrThrow("newmsgcount"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        String where = "accountid=? and rids=? and imgroupid=0";
        String[] args = new String[]{s(me()), "-1320"};
        // With no matching chats the fold row is deleted rather than left empty.
        if (msg == null) {
            c.getContentResolver().delete(convUri(c), where, args);
            return;
        }
        Cursor fold = c.getContentResolver().query(convUri(c), null, where, args, null);
        try {
            // When the preview, time and unread count all equal the stored fold row, nothing is
            // written, so the provider sees no change.
            if (fold != null && fold.moveToFirst() && msg.equals(fold.getString(fold.getColumnIndexOrThrow("msg")))
                    && latest == fold.getLong(fold.getColumnIndexOrThrow("latesttime"))
                    && unread == fold.getInt(fold.getColumnIndexOrThrow("newmsgcount"))) {
                return;
            }
        } finally {
            if (fold != null) {
                fold.close();
            }
        }
        ContentValues cv = new ContentValues();
        cv.put("groupname", "粉丝留言");
        cv.put("msg", msg);
        cv.put("latesttime", latest);
        cv.put("latesttime_for_order", latest);
        cv.put("newmsgcount", unread);
        cv.put("show_flag_new", IM.SHOW_FLAG_NEW_NORMAL);
        cv.put("status", 0);
        // Keyed by rids -1320 with imgroupid 0, so an existing fold row is updated and a missing
        // one inserted.
        upsertConversation(c, where, args, cv, -1320, 0);
    }

    /** A chat with someone who is not a friend. */
    public static boolean isStrangerChat(Context c, long peer) {
        return !ContactHelper.isFriend(peer);
    }

    /** The show flag stored on the single chat with peer, else the given one. */
    public static int resolveShowFlag(Context c, long peer, int showFlagNew) {
        Cursor cursor = c.getContentResolver().query(convUri(c), null, "accountid=? and rids=? and imgroupid=0",
                new String[]{s(me()), s(peer)}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // A show flag already stored on the conversation always wins over the caller's
                // value.
                return cursor.getInt(cursor.getColumnIndexOrThrow("show_flag_new"));
            }
            // a new chat with someone who is not a friend goes to the fans' messages (StrangerChatListAct)
            return peer > 0 && !com.calnonia.util.IntentLauncher.isSpecialNumber(peer) && isStrangerChat(c, peer)
                    ? IM.SHOW_FLAG_NEW_INNER : showFlagNew;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Whether the single chat with peer may not be turned into a group (its conversation is marked so). */
    public static boolean isAddMemberDisabled(Context c, long peer) {
        Cursor cursor = c.getContentResolver().query(convUri(c), null, "accountid=? and rids=? and imgroupid=0",
                new String[]{s(me()), s(peer)}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                String ext = cursor.getString(cursor.getColumnIndexOrThrow("extJson"));
                // Marked by "disAddMember" equal to 1 in the conversation's extJson.
                return !TextUtils.isEmpty(ext) && new JSONObject(ext).optInt("disAddMember") == 1;
            }
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // ---------------------------------------------------------------- sending

    /** Stores the message as sending and posts it; the answer's chatId and the state are written back. */
    public static IM send(final Context c, final IM im) {
        // Set before the insert, so the stored row starts as sending.
        im.setStatus(STATUS_SENDING);
        insertIm(c, im);
        // The request runs asynchronously; this method returns before either callback fires.
        new IMSendTask(c, im).postImToNet(c, im, new RequestListener() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                im.setStatus(STATUS_FAILED);
                updateImStatus(c, im);
            }

            @Override
            public void onSuccess(Object tag, String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optBoolean("ok")) {
                        JSONObject data = json.optJSONObject("data");
                        // A positive chatId from the answer becomes the message's server id;
                        // without one the message keeps imId 0.
                        if (data != null && data.optLong("chatId") > 0) {
                            im.setImId(data.optLong("chatId"));
                        }
                        im.setStatus(STATUS_SENT);
                    } else {
                        im.setStatus(STATUS_FAILED);
                    }
                } catch (Exception e) {
                    im.setStatus(STATUS_FAILED);
                }
                // Written back once after either branch, by local id when the insert produced one.
                updateImStatus(c, im);
            }
        });
        // The returned message still reads as sending until a callback changes it.
        return im;
    }

    private static IM textIm(String name, String logo, String msg, int fileType, long toAccountId, long imGroupId,
                             boolean privacy, int talkChannel) {
        IM im = buildIm(toAccountId, imGroupId, msg, System.currentTimeMillis(), STATUS_SENDING,
                fileType, "");
        im.setFromAccountName(name);
        im.setFromAccountLogo(logo);
        // The privacy flag is stored as 1 or 0.
        im.setPrivacy(privacy ? 1 : 0);
        im.setTalkChannel(talkChannel);
        return im;
    }

    /** Sends a text (fileType) message to a person (toAccountId) or a group (imGroupId). */
    public static IM sendText(Context c, String name, String logo, String msg, int fileType, long toAccountId,
                              long imGroupId, boolean privacy, int talkChannel) {
        return send(c, textIm(name, logo, msg, fileType, toAccountId, imGroupId, privacy, talkChannel));
    }

    public static IM sendTextIm(Context c, String name, String logo, String msg, int fileType, long toAccountId,
                                long imGroupId, boolean privacy, int talkChannel) {
        return sendText(c, name, logo, msg, fileType, toAccountId, imGroupId, privacy, talkChannel);
    }

    public static IM sendTextMessage(Context c, String name, String logo, String msg, int fileType, long toAccountId,
                                     long imGroupId, boolean privacy, int talkChannel) {
        return sendText(c, name, logo, msg, fileType, toAccountId, imGroupId, privacy, talkChannel);
    }

    public static IM insertTextMessage(Context c, String name, String logo, String msg, int fileType, long toAccountId,
                                       long imGroupId, boolean privacy, int talkChannel) {
        return sendText(c, name, logo, msg, fileType, toAccountId, imGroupId, privacy, talkChannel);
    }

    /** To one person. */
    public static IM sendTextMessage(Context c, String name, String logo, String msg, int fileType, long toAccountId) {
        return sendText(c, name, logo, msg, fileType, toAccountId, 0, false, 0);
    }

    public static IM forwardText(Context c, String name, String logo, String msg, int fileType, long toAccountId) {
        return sendTextMessage(c, name, logo, msg, fileType, toAccountId);
    }

    public static IM sendShare(Context c, String name, String logo, String msg, int fileType, long toAccountId) {
        return sendTextMessage(c, name, logo, msg, fileType, toAccountId);
    }

    /** Sends a media file that is already on the server (forwarding keeps its paths). */
    public static IM sendMediaResource(Context c, MediaResource res, long toAccountId, long imGroupId, boolean privacy,
                                       int talkChannel) {
        // Name, logo and text are left empty; only the file fields below are filled from the
        // resource.
        IM im = textIm("", "", "", res.getFileType(), toAccountId, imGroupId, privacy, talkChannel);
        im.setFilePath(res.getFilePath());
        im.setFileImagePath(res.getFileImagePath());
        im.setFileName(res.getFileName());
        im.setFileSize(res.getFileSize());
        im.setFileTime(res.getFileTime());
        return send(c, im);
    }

    public static IM sendMediaResource(Context c, MediaResource res, long toAccountId, long imGroupId) {
        return sendMediaResource(c, res, toAccountId, imGroupId, false, 0);
    }

    public static IM forwardMedia(Context c, MediaResource res, long toAccountId, long imGroupId) {
        return sendMediaResource(c, res, toAccountId, imGroupId, false, 0);
    }

    public static IM sendMediaMessage(Context c, MediaResource res, long toAccountId, int talkChannel) {
        return sendMediaResource(c, res, toAccountId, 0, false, talkChannel);
    }

    // ---------------------------------------------------------------- files

    /** Where a message's voice / file is kept on this device: its local path, else the voice dir + its name. */
    public static String getLocalFilePath(IM im, boolean original) {
        // The temp copy is used only for the non-original file and only while it exists on disk.
        if (!original && !TextUtils.isEmpty(im.getTempFilePath()) && new File(im.getTempFilePath()).exists()) {
            return im.getTempFilePath();
        }
        return buildLocalVoicePath(im, original);
    }

    public static String buildLocalVoicePath(IM im, boolean original) {
        String path = im.getFilePath();
        // The file name is the part after the last slash, so ".../x.amr" gives "x.amr"; with no
        // path, imId 77 gives "77.amr".
        String name = TextUtils.isEmpty(path) ? im.getImId() + ".amr" : path.substring(path.lastIndexOf('/') + 1);
        // Originals go to a separate subdirectory, so both versions of one voice file can exist
        // side by side.
        File dir = new File(StoragePaths.getUserDir(original ? "voice/original" : "voice"));
        // The directory is created on each call so the returned path is always writable.
        dir.mkdirs();
        return new File(dir, name).getAbsolutePath();
    }

    public static String getVoiceFilePath(IM im, boolean original) {
        return getLocalFilePath(im, original);
    }

    public static String getVoicePath(IM im) {
        return getLocalFilePath(im, false);
    }

    /** Writes the bitmap as JPEG to path (a video's thumbnail). */
    public static boolean saveBitmapFile(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(path);
        // Parent directories are created first so the stream can open a new file.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Returns the compress result at JPEG quality 90; the stream is closed by the try
            // block either way.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
