/*
 * Keeps the current account's conversation rows at ImConversationUri in step with incoming
 * messages, group data, face-chat messages and ordering times. Each writer finds the row by
 * account plus either rids for single chats or imgroupid for groups. It then updates that row or,
 * in some methods, inserts one. getOrCreateThreadIdInternal is the main path: it derives the peer
 * id, resolves the show flag and stranger status, stamps local messages with a rising time, then
 * writes and returns the row id. buildMessageSummary supplies the msg preview. The two static
 * focus ids record the open chat for isFocusedChat.
 */
package com.calnonia.plugin.im;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.account.BaseApplication;
import settings.CacheKeys;
import settings.ChatSettings;
import com.calnonia.core.model.FileTypes;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.StringUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ImThreadManager implements FileTypes {


    /**
     * A value of 0 means no single chat is focused; isFocusedChat never matches a non-positive id.
     */
    private static long focusSingleChatUid = 0;
    private static long focusGroupId = 0;


    /**
     * Updates an existing group conversation only. When no row exists for this account and group,
     * nothing is inserted.
     */
    public static void updateGroupFromJson(Context context, JSONObject object, long version) {

        long accountId = BaseApplication.getInstance().getUid();

        long imGroupId = JsonUtil.getValue(object, "id", Long.class);
        long lianyiId = JsonUtil.getValue(object, "lianyi_id", Long.class);
        if (lianyiId > 0) {//lianyi_id有效时优先作为群id
            imGroupId = lianyiId;
        }

        long date = JsonUtil.getValue(object, "createDate", Long.class);
        int curPrivacy = JsonUtil.getValue(object, "privacy", Integer.class);
        int type = JsonUtil.getValue(object, "type", Integer.class);
        boolean recommend = JsonUtil.getValue(object, "recommendFlag", Boolean.class);
        String logo = JsonUtil.getValue(object, "logo", String.class);
        String name = JsonUtil.getValue(object, "name", String.class);

        Cursor cursor = context.getContentResolver().query(ImConversationUri.getConversationUri(context), null,
                "accountid =? and imgroupid =? ",
                new String[]{accountId + "", imGroupId + ""}, null);

        if (null != cursor && cursor.getCount() > 0) {

            ContentValues values = new ContentValues();

            cursor.moveToFirst();
            long latestTime = cursor.getLong(cursor
                    .getColumnIndexOrThrow("latesttime"));
            long cacheVersion = cursor.getLong(cursor
                    .getColumnIndexOrThrow("version"));
            int curType = cursor.getInt(cursor
                    .getColumnIndexOrThrow("type"));


            // latesttime and its ordering copy only move forward. For example, a stored 2000 with
            // a JSON date of 1500 is left at 2000.
            if (latestTime < date) {
                values.put("latesttime", date);
                values.put("latesttime_for_order", date);
            }
            values.put("imgrouptype", curPrivacy);
            values.put("imgroupname", name);
            values.put("ext_1", logo);
            values.put("roomType", type);


            // The stored version only increases; an older or equal version leaves the column
            // unchanged.
            if (version > cacheVersion) {
                values.put("version", version);
            }

            context.getContentResolver().update(ImConversationUri.getConversationUri(context), values,
                    "imgroupid = ? ",
                    new String[]{imGroupId + ""});

            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
    }



    /**
     * 是否正在聊天
     */
    public static boolean isFocusedChat(IM im) {
        if (null == im) return false;
        // Both arms require a positive id, so a cleared focus (0) can never match a message whose
        // id is also 0.
        return (focusSingleChatUid == im.getSingleChatUid() && im.getSingleChatUid() > 0) ||
                (focusGroupId == im.getImGroupId() && im.getImGroupId() > 0);

    }


    /**
     * 保存即时消息到threads表
     *
     * @return 消息对应的会话线程id
     */
    public static long getThreadIdForIm(Context context, IM im) {
        // Uses the message's own type, so the peer side is chosen from im.getType().
        return getOrCreateThreadId(context, im, im.getType());
    }


    /** The message's conversation thread (made when missing). */
    public static long getThreadId(Context context, IM im, int type) {
        return getOrCreateThreadId(context, im, type);
    }

    public static synchronized long getOrCreateThreadId(Context context, IM im, int type) {
        // Passes false, so type-0 non-real-time messages always get a fresh local time.
        return getOrCreateThreadIdInternal(context, im, type, false);
    }

    /**
     * 更新或新建消息对应的会话
     *
     * @param keppZeroDate 为true时，type为0的非实时消息不重设本地时间
     * @return 会话线程id，不需要会话时返回-1
     */
    public static synchronized long getOrCreateThreadIdInternal(Context context, IM im, int type, boolean keppZeroDate) {

        long accountId = BaseApplication.getInstance().getUid();
        // For single chats the peer is the recipient when type is 0 and the sender otherwise. For
        // group messages rids stays 0.
        long rids = 0;
        if (im.getImGroupId() <= 0) {
            if (type == 0)
                rids = im.getToAccount();
            else
                rids = im.getFromAccount();
        }

        // A message with neither a peer nor a group id has no conversation, and -1 is returned
        // before any database access.
        if (rids == 0 && im.getImGroupId() == 0) return -1;

        // 私信聊天室，群页面 都不显示
        if (im.isWatchRoomIM() && im.getImGroupId() > 0) {
            return -1;
        }

        int showFlag = 0;
        {
            int showFlagNew = im.getShowFlagNew();
            // The message's flag is used as-is only when forced. Otherwise ImDbHelper resolves it
            // against the peer.
            if (!im.isForceUpdateShowFlagNew()) {
                showFlag = ImDbHelper.resolveShowFlag(context, rids, showFlagNew);
            } else {
                showFlag = showFlagNew;
            }
        }
        // Stranger status is recomputed only for single chats. Group messages keep whatever flag
        // they carry, and it is later written to mtype.
        if (rids > 0) {
            im.setStrangerChat(ImDbHelper.isStrangerChat(context, rids));
        }

        // 本地的会话消息，时间取当前时间与会话已有时间中较大者
        {
            // A local time is assigned when the date is 0, or for type-0 non-real-time messages
            // unless keppZeroDate is set. Single chats feed their single-chat uid to the same
            // sequence method.
            if ((type == 0 && !keppZeroDate && !im.isRealTime()) ||
                    im.getDate() == 0) {
                long currTime = System.currentTimeMillis();
                long threadStudyLastTime = 0;
                if (im.getImGroupId() > 0) {
                    threadStudyLastTime = ChatSequenceManager
                            .nextGroupSequence(im.getImGroupId());
                    threadStudyLastTime = Math.max(currTime, threadStudyLastTime);
                } else {
                    threadStudyLastTime = ChatSequenceManager
                            .nextGroupSequence(im.getSingleChatUid());
                    threadStudyLastTime = Math.max(currTime, threadStudyLastTime);
                }
                // Example: now is 1000 and the sequence returns 1500, so the date becomes 1501. If
                // the sequence returns 900, the date becomes 1001.
                im.setDate(threadStudyLastTime + 1); //本地的会话消息时间加上1毫秒，使得本地消息尽可能的在后面
                // The stamped time is recorded so the next sequence value can follow it.
                ChatSequenceManager.recordMessageTime(im);
            }

        }

        Log.v("im", "getOrCreateThreadId rids = " + rids +
                ",type=" + type + ",orgId = " + im.getOrganizationId() +
                ",fileType=" + im.getFileType() +
                ",filePath = " + im.getFilePath());
        Cursor cursor = null;
        if (im.getImGroupId() <= 0) {
            cursor = context.getContentResolver().query(ImConversationUri
                            .getConversationUri(context),
                    null, "rids =? and accountid =? ",
                    new String[]{rids + "", accountId + ""}, null);
        } else {
            cursor = context.getContentResolver().query(ImConversationUri
                            .getConversationUri(context),
                    null, "accountid =? and imgroupid =? ",
                    new String[]{accountId + "", im.getImGroupId() + ""}, null);
        }

        ContentValues values = new ContentValues();
        // The update path runs only for a found row with a positive _id. Any other case falls
        // through to the insert below.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            long threadId = cursor.getLong(cursor
                    .getColumnIndexOrThrow("_id"));
            long latestTime = cursor.getLong(cursor
                    .getColumnIndexOrThrow("latesttime"));
            int newMsgCount = cursor.getInt(cursor.getColumnIndexOrThrow("newmsgcount"));
            int mtype = cursor.getInt(cursor.getColumnIndexOrThrow("mtype"));
            int showFlagNewDb = cursor.getInt(cursor.getColumnIndexOrThrow("show_flag_new"));
            int imgroupnum = cursor.getInt(cursor
                    .getColumnIndexOrThrow("imgroupnum"));
            int status = cursor.getInt(cursor
                    .getColumnIndexOrThrow("status"));


            //会话类型变化时扣除原有未读数
            if (im.getImGroupId() <= 0 && showFlagNewDb == 0 && newMsgCount > 0) {
                if (mtype != im.getmType()) {
                    ImDbHelper.updateUnreadCount(context, -1320, 0, -newMsgCount);
                }
            }

            if (threadId > 0) {
                values.put("organizationId", im.getOrganizationId());
                String summary = ImThreadManager.getMessageSummary(im);
                if (!StringUtil.isEmpty(summary)) {
                    // The preview and times change only for a non-empty summary that is newer than
                    // the stored time, so a late older message never replaces the preview.
                    if (im.getDate() > latestTime) {
                        values.put("msg", summary);
                        values.put("latesttime", im.getDate());
                        values.put("latesttime_for_order", im.getDate());
                    }
                }
                values.put("rids", rids);

                // Status -200 is kept when the row is at 0 or -200 and file type 104 arrives.
                // Otherwise incoming messages take the file-type status, and the account's own
                // messages take -101.
                if ((status == 0
                        || status == -200)
                        && im.getFileType() == 104) {
                    values.put("status", -200);
                } else {

                    if ((im.getFromAccount() != accountId)) {
                        values.put("status", getStatusForFileType(im.getFileType()));
                    } else {
                        values.put("status", -101);
                    }
                }
                values.put("accountid", accountId);

                values.put("roomType", im.getRoomType());

                // Group privacy is written only when positive, so an unset value does not erase a
                // stored one.
                if (im.getPrivacy() > 0 && im.getImGroupId() > 0) {
                    values.put("home_privacy", im.getPrivacy());
                }

                // ext_1 holds the other party's logo: the sender's for incoming messages, the
                // recipient's for the account's own.
                if (im.getFromAccount() != BaseApplication.getInstance().getUid()) {
                    values.put("ext_1", im.getFromAccountLogo());
                    values.put("imgroupname", im.getImGroupName());
                } else {
                    values.put("ext_1", im.getToAccountLogo());
                    values.put("imgroupname", im.getImGroupName());
                }

                values.put("imgroupid", im.getImGroupId());

                // imgroupnum 2 survives an incoming message, and 1 survives an outgoing one. Any
                // other mix resets it to 0. When the old value was 1 and the message is incoming,
                // an Intent carrying rids as aid is posted on the EventBus first.
                if ((imgroupnum == 2 && im.getFromAccount() != BaseApplication.getInstance().getUid())
                        || (imgroupnum == 1 && im.getFromAccount() == BaseApplication.getInstance().getUid())) {
                    //保持催办状态
                } else {//重置催办状态
                    if (imgroupnum == 1) {
                        Intent intent = new Intent("com.calnonia.lx.help.group.ACTION_OTHER_CHANGE_HURRY_STATE");
                        intent.putExtra("aid", rids);
                        EventBus.getDefault().post(intent);
                    }
                    values.put("imgroupnum", 0);
                }


                values.put("mtype", im.isStrangerChat() ? 1 : 0);
                values.put("show_flag_new", showFlag);

                String extJson = im.getExtJson();
                // An empty extJson leaves the stored one in place, unlike the insert path, which
                // always writes it.
                if (!TextUtils.isEmpty(extJson)) {
                    values.put("extJson", extJson);
                }

                context.getContentResolver().update(ImConversationUri
                                .getConversationUri(context), values,
                        "_id = ? ", new String[]{threadId + ""});

                cursor.close();
                return threadId;
            }
        }
        // Values from the update path are cleared, so the new row starts from scratch.
        values.clear();
        long fromAccount = im.getFromAccount();
        int isHead = fromAccount < -1320 ? -1 : fromAccount == -1320 ? 0 : 1;
        values.put("type", 0);
        values.put("rids", rids);

        values.put("organizationId", im.getOrganizationId());
        String summary = ImThreadManager.getMessageSummary(im);
        if (!StringUtil.isEmpty(summary)) {
            values.put("msg", summary);
        }
        values.put("latesttime", im.getDate());
        values.put("latesttime_for_order", im.getDate());
        values.put("status", 0);

        if (im.getFromAccount() != BaseApplication.getInstance().getUid()) {
            values.put("ext_1", im.getFromAccountLogo());
            values.put("imgroupname", im.getImGroupName());
        } else {
            values.put("ext_1", im.getToAccountLogo());
            values.put("imgroupname", im.getImGroupName());
        }
        values.put("imgroupid", im.getImGroupId());
        values.put("imgroupnum", 0);
        values.put("createtime", im.getDate());
        values.put("type_1", 0);
        values.put("wait_to_do_time", 0);

        values.put("show_flag_new", showFlag);

        values.put("roomType", im.getRoomType());
        values.put("home_privacy", im.getPrivacy());

        values.put("extJson", im.getExtJson());
        values.put("accountid", accountId);
        // This put replaces the status 0 written above. A new row gets -200 for file type 104,
        // otherwise the file-type status, whatever the sender.
        if (im.getFileType() == 104) {
            values.put("status", -200);
        } else {
            values.put("status", getStatusForFileType(im.getFileType()));
        }

        values.put("mtype", im.isStrangerChat() ? 1 : 0);
        Uri result = context.getContentResolver().insert(
                ImConversationUri.getConversationUri(context), values);
        // The returned id is the _id of the inserted row and becomes the thread id.
        long messageId = ContentUris.parseId(result);

        // Closes the cursor from the failed lookup, which stays open when no matching row was
        // found.
        if (cursor != null)
            cursor.close();
        return messageId;
    }

    /**
     * 判断数组array中是否包含value
     */
    public static boolean containsInt(int value, int[] array) {
        // A linear scan that returns at the first match. An empty array gives false, and a null
        // array throws NullPointerException.
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return true;
            }
        }
        return false;
    }

    public static void ignoreType(int fileType) {
    }

    public static int getStatusForFileType(int fileType) {
        // File types 3 and 5 map to -2. Every other type, including unknown ones, maps to 1.
        if (fileType == 3 || fileType == 5) {
            return -2;
        } else {
            return 1;
        }
    }

    public static String getMessageSummary(IM im) {
        // Defaults to showing the sender prefix where the group rules allow it.
        return getMessageSummary(im,true);
    }




    public static String getMessageSummary(IM im,boolean dis){
        // Summaries reached through here never take the isIm prefix rule.
        return buildMessageSummary(im,dis,false);
    }

    public static String buildMessageSummary(IM im, boolean dis,boolean isIm) {
        // A null message yields an empty preview, which callers treat as no summary.
        if(im == null){
            return "";
        }
        BaseApplication ba = BaseApplication.getInstance();
        String key = CacheKeys.getKey(im.getImGroupId(), "KEY_GROUP_MY_MESSAGE_FLAG");
        // The per-group flag defaults to 1. When it is 2 and the @-id text contains the current
        // uid, the raw message with the sender name is returned and no type tag is added.
        int mflag = ChatSettings.getSettings(ba, BaseApplication.getInstance().getUid()).getValue(key, Integer.class, 1);
        if (mflag != 1) {
            if (mflag == 2) {
                String atids = im.getNotifyAtIds();
                if (!TextUtils.isEmpty(atids)) {
                    if (atids.contains("" + BaseApplication.getInstance().getUid())) {
                        return im.getFromAccountName() + "：" + im.getMsg();
                    }
                }
            }
        }
        String name = "";
        // Group messages from others get a sender-name prefix only when dis is set, the type is
        // not 99, the name is non-empty and the sender id is at least 10000.
        if (im.getType() != 99) {
            if (!TextUtils.isEmpty(im.getFromAccountName())) {
                if (im.getFromAccount() != BaseApplication.getInstance().getUid()) {
                    if (im.getImGroupId() > 0 && dis) {
                        if(im.getFromAccount() >= 10000){
                            name = im.getFromAccountName() + "：";
                        }
                    }
                }
            }
        }
        // With dis and isIm, any sender id of 10000 or more gets the prefix. That includes the
        // account's own messages and single chats, and it replaces the earlier result.
        if (dis && isIm) {
            if(im.getFromAccount() >= 10000){
                name = im.getFromAccountName() + "：";
            }
        }

        String duration = "";
        long fileTime = im.getFileTime();//毫秒
        if (im.getFileType() == 5 || im.getFileType() == 4 || im.getFileType() == 3) {
            // Milliseconds are truncated to whole seconds, with 0 shown as 1. Examples: 2500 ms
            // gives 2 and 400 ms gives 1.
            int second = (int) (fileTime / 1000);
            duration = second == 0 ? "1\"" : second + "\"";
        }
        switch (im.getFileType()) {
            case 0://0：文本
                // A text message that carries a file path shows the tag instead of its text.
                if (!StringUtil.isEmpty(im.getFilePath())) {
                    return name + "[文本]";
                } else {
                    return name + im.getMsg();
                }
            case 1:
            case 2:
                return name + "[图片]";
            case 3:
                if (!TextUtils.isEmpty(duration)) {
                    return name + String.format("[%s语音]", duration);
                } else {
                    return name + "[语音]";
                }
            case 4:
            case 5:
                if (!TextUtils.isEmpty(duration)) {
                    return name + String.format("[%s视频]", duration);
                } else {
                    return name + "[视频]";
                }
            case 6:
                return name + "[名片]";
            case 7:
                return name + "[客厅分享]";
            case 8:
                return name + "[位置]";
            case 9:
                return name + "[文件]";
            case 10:
                return name + "[发布动态]";
            case 11:
                try {
                    // Carries no sender prefix. Any failure reading the nested JSON, including a
                    // missing node, falls back to the plain tag.
                    JSONObject clientJson = im.getExtJsonNode("clientJson", "topicJson", JSONObject.class);
                    int type = clientJson.optInt("type");
                    return String.format("[推荐%s]", type == 1 ? "问答" : "辩论");
                } catch (Exception ignore) {
                    return "[推荐]";
                }
            case 12:
                return name + "[精华分享]";
            case 15:
                return name + "[聊天记录]";
            case 20:
                return name + "[星桥名片请求]";
            case 21:
                return name + "[星桥名片]";
            case 22:
                return name + "[脸聊精华]";
            case 23:
                return name + "[网页]";
            case 24:
                return name + "[上级客厅同步消息]";
            case 25:
                return name + "[热聊话题]";
            case 26:
                return name + "[转发]";
            case 27:
                return name + "[转发脸聊]";
            case 28:
                return name + "[创建新话题] " + im.getMsg();
            case 29:
                return name + "[文章]";
            case 30:
                return name + "[评论]";
            case 33:
                return name + "[帖子]";
            case 34:
                return name + "[订阅号内容]";
            case 35:
                return name + "[分享订阅号]";
            case 81:

                // Prefers the title of the first share entry. A missing list, an empty list or a
                // null entry falls back to the tag.
                if (im.getShareList() != null && !im.getShareList().isEmpty()) {
                    ShareUrl shareUrl = im.getShareList().get(0);
                    if (shareUrl != null) {
                        return name + shareUrl.getTitle();
                    }
                }
                return name + "[链接分享]";
            case 82:
                return name + "[链接分享]";
            case 100:
                return name + "[群公告]";
            case 101:
                return name + "[群规]";
        }
        // Unlisted file types return the raw message without the sender prefix.
        return im.getMsg();
    }


    public static void setFocusGroupId(long focusGroupId) {
        // Pass 0 to clear group focus.
        ImThreadManager.focusGroupId = focusGroupId;
    }

    public static void setFocusSingleChatUid(long focusSingleChatUid) {
        // Pass 0 to clear single-chat focus.
        ImThreadManager.focusSingleChatUid = focusSingleChatUid;
    }

    public static void updateGroupValues(Context context, long imGroupId, ContentValues contentValues) {

        long accountId = BaseApplication.getInstance().getUid();

        Cursor cursor = context.getContentResolver().query(ImConversationUri.getConversationUri(context), null,
                "accountid =? and imgroupid =? ",
                new String[]{accountId + "", imGroupId + ""}, null);

        // The caller's values are applied only when this account already has the group row;
        // otherwise nothing is written.
        if (null != cursor && cursor.getCount() != 0) {
            context.getContentResolver().update(ImConversationUri.getConversationUri(context), contentValues,
                    "imgroupid = ? ",
                    new String[]{imGroupId + ""});

            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }


    }



    public static synchronized void saveFaceChatMessage(Context context, long rids, long imgroupId, long date, String faceChatMsg, int showFlag, boolean mType) {
        // Passes isIm false, so each call counts one more unread face-chat message.
        saveFaceChatMessageInternal(context, rids, imgroupId, date, faceChatMsg, showFlag, mType,false);
    }


    /**
     * 保存脸聊未读数及其消息
     *
     * @param facechatMsg 消息内容
     * @param mType       消息类型 0：正常消息 1：陌生人消息
     */
    public static synchronized void saveFaceChatMessageInternal(Context context, long rids, long imgroupId, long date, String facechatMsg, int showFlag, boolean mType,boolean isIm) {

        long accountId = BaseApplication.getInstance().getUid();

        Cursor cursor = null;
        if (imgroupId <= 0) {
            cursor = context.getContentResolver().query(ImConversationUri.getConversationUri(context), null,
                    "rids =? and accountid =? ",
                    new String[]{rids + "", accountId + ""}, null);
        } else {
            cursor = context.getContentResolver().query(ImConversationUri.getConversationUri(context), null,
                    "accountid =? and imgroupid =? ",
                    new String[]{accountId + "", imgroupId + ""}, null);
        }

        // The show flag is always resolved through ImDbHelper, for updates and inserts alike.
        int streamShowFlag = ImDbHelper.resolveShowFlag(context, rids, showFlag);

        ContentValues values = new ContentValues();

        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();
            long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            long latestTime = cursor.getLong(cursor.getColumnIndexOrThrow("latesttime"));
            int newMsgCnt = cursor.getInt(cursor.getColumnIndexOrThrow("new_msg_count_face_chat"));

            String originMsg = cursor.getString(cursor.getColumnIndexOrThrow("msg"));

            if (id > 0) {

                // The preview is replaced when none is stored or the message is newer.
                // latesttime_for_order is left untouched here.
                if (TextUtils.isEmpty(originMsg) || date > latestTime) {
                    values.put("latesttime", date);
                    values.put("msg", facechatMsg);
                }
                // Example: a stored count of 4 becomes 5. IM-sourced calls leave the count
                // unchanged.
                if (!isIm) {
                    values.put("new_msg_count_face_chat", newMsgCnt + 1);
                }
                values.put("show_flag_new", streamShowFlag);
                values.put("mtype", mType ? 1 : 0);
                context.getContentResolver().update(ImConversationUri.getConversationUri(context), values,
                        "_id = ? ", new String[]{id + ""});

                cursor.close();
                return;
            }
        }
        // The lookup cursor is closed before the insert, since the insert path does not use it.
        if (cursor != null)
            cursor.close();
        values.clear();
        values.put("type", 0);
        values.put("rids", rids);
        values.put("latesttime", date);
        values.put("msg", facechatMsg);
        values.put("latesttime", date);
        values.put("status", 0);
        values.put("imgroupid", imgroupId);
        values.put("imgroupnum", 0);
        values.put("createtime", date);
        values.put("type_1", 0);
        values.put("wait_to_do_time", 0);
        values.put("accountid", accountId);

        values.put("organizationId", 0);
        if (!isIm) {
            values.put("new_msg_count_face_chat", 1);
        }
        // This replaces the status 0 put above, so new face-chat rows are stored with status 1.
        values.put("status", 1);
        values.put("show_flag_new", streamShowFlag);
        values.put("mtype", mType ? 1 : 0);
        Uri result = context.getContentResolver().insert(ImConversationUri.getConversationUri(context), values);
        ContentUris.parseId(result);
    }


    /**
     * 更新会话的排序时间
     */
    public static synchronized void updateOrderTime(Context context, long rids, long imgroupId, long date) {

        long accountId = BaseApplication.getInstance().getUid();

        Cursor cursor = null;
        if (imgroupId <= 0) {
            cursor = context.getContentResolver().query(ImConversationUri.getConversationUri(context), null,
                    "rids =? and accountid =? ",
                    new String[]{rids + "", accountId + ""}, null);
        } else {
            cursor = context.getContentResolver().query(ImConversationUri.getConversationUri(context), null,
                    "accountid =? and imgroupid =? ",
                    new String[]{accountId + "", imgroupId + ""}, null);
        }

        ContentValues values = new ContentValues();

        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();
            long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            long latestTime = cursor.getLong(cursor.getColumnIndexOrThrow("latesttime"));

            if (id > 0) {
                // Only the ordering time moves. It is compared with latesttime, not with the
                // stored ordering time.
                if (date > latestTime) {
                    values.put("latesttime_for_order", date);
                }
                context.getContentResolver().update(ImConversationUri.getConversationUri(context), values,
                        "_id = ? ", new String[]{id + ""});
                cursor.close();
                return;
            }
        }
        // When no row exists, nothing is inserted; the cursor is just closed.
        if (cursor != null)
            cursor.close();
    }


}
