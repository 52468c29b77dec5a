/*
 * Turns one row of a conversation cursor into plain fields. It tolerates queries that select
 * different column sets or store numbers as text. Every numeric column passes through getLong,
 * which yields 0 for an absent, NULL or unparsable value, and text columns yield null when absent.
 * Only id, message, group id, unread count, rids, name and logo have setters; the other fields
 * keep what the cursor gave.
 */
package com.calnonia.plugin.im;

import android.database.Cursor;
import android.text.TextUtils;

/**
 * One row of the conversation table (t_im_conversation): with a person (rids) or a group
 * (imgroupid), its last message and times, its unread counts and display flags.
 */
public class IMConver implements java.io.Serializable {

    private long id;
    private String msg;
    private String msgForFaceChat;
    private long imDate;
    private long faceChatDate;
    private int type;
    private int type1;
    private int topFaceChat;
    private long imgroupid;
    private int unreadCount;
    private int unreadCountFaceChat;
    private long rids;
    private String name;
    private String logo;
    private int status;
    private int showFlagNew;
    private int privacy;
    private int roomType;

    public IMConver() {
    }

    /** The conversation at the cursor's current row. */
    public IMConver(Cursor c) {
        // Each column is looked up on its own, so a query without one column only zeroes or nulls
        // that field.
        id = getLong(c, "_id");
        msg = getString(c, "msg");
        msgForFaceChat = getString(c, "msg_for_facechat");
        imDate = getLong(c, "latesttime");
        faceChatDate = getLong(c, "latesttime_for_facechat");
        // A narrowing cast keeps the low 32 bits, so a stored value beyond the int range would
        // change.
        type = (int) getLong(c, "type");
        type1 = (int) getLong(c, "type_1");
        topFaceChat = (int) getLong(c, "top_face_chat");
        imgroupid = getLong(c, "imgroupid");
        unreadCount = (int) getLong(c, "newmsgcount");
        unreadCountFaceChat = (int) getLong(c, "new_msg_count_face_chat");
        rids = getLong(c, "rids");
        name = getString(c, "groupname");
        // a chat's row keeps its contact's or group's name under imgroupname (ImThreadManager, ChatGroupManager)
        if (TextUtils.isEmpty(name)) {
            name = getString(c, "imgroupname");
        }
        // The avatar comes from the generic ext_1 column.
        logo = getString(c, "ext_1");
        status = (int) getLong(c, "status");
        showFlagNew = (int) getLong(c, "show_flag_new");
        privacy = (int) getLong(c, "home_privacy");
        roomType = (int) getLong(c, "roomType");
    }

    /**
     * Reads a column as long with fallbacks. An absent column or a NULL value gives 0 without
     * touching the cursor value.
     */
    private static long getLong(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        if (index < 0 || c.isNull(index)) {
            return 0;
        }
        // If the cursor's getLong throws, the value is re-read as text and parsed. For example, "
        // 42 " gives 42 after trimming, while "" or "abc" gives 0.
        try {
            return c.getLong(index);
        } catch (Exception e) {
            String s = c.getString(index);
            try {
                return TextUtils.isEmpty(s) ? 0 : Long.parseLong(s.trim());
            } catch (NumberFormatException ne) {
                return 0;
            }
        }
    }

    private static String getString(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        // An absent column gives null rather than throwing from getString with index -1.
        return index < 0 ? null : c.getString(index);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /** The last message, cut to 100 characters. */
    public String getMsgMax100() {
        // Null, or anything up to 100 characters, is returned unchanged. A 150-character message
        // returns characters 0 to 99.
        if (msg == null || msg.length() <= 100) {
            return msg;
        }
        return msg.substring(0, 100);
    }

    public String getMsgForFaceChat() {
        return msgForFaceChat;
    }

    /** The face-chat message, or the fallback when there is none. */
    public String getMsgForFaceChat(String fallback) {
        // An empty string counts as no message, so the fallback is used for both null and "".
        return TextUtils.isEmpty(msgForFaceChat) ? fallback : msgForFaceChat;
    }

    public long getIMDate() {
        return imDate;
    }

    public long getFaceChatDate() {
        return faceChatDate;
    }

    public int getType() {
        return type;
    }

    public int getType1() {
        return type1;
    }

    public int getTopFaceChat() {
        return topFaceChat;
    }

    public long getImgroupid() {
        return imgroupid;
    }

    public void setImgroupid(long imgroupid) {
        this.imgroupid = imgroupid;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getUnreadCountFaceChat() {
        return unreadCountFaceChat;
    }

    public long getRids() {
        return rids;
    }

    public void setRids(long rids) {
        this.rids = rids;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getStatus() {
        return status;
    }

    public int getShowFlagNew() {
        return showFlagNew;
    }

    /**
     * Filled from the home_privacy column; it is 0 when the query did not select it.
     */
    public int getPrivacy() {
        return privacy;
    }

    /**
     * Filled from the roomType column; it is 0 when that column is absent or NULL.
     */
    public int getRoomType() {
        return roomType;
    }
}
