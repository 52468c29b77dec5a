/*
 * Holds one topic room's state for a list, read from server JSON: id, text, creation time, join
 * flag, watching flag and unread message count. The join flag, watching flag and unread count have
 * setters, so a list can update a room in place without parsing it again.
 */
package com.calnonia.ismpbc.model;

import com.calnonia.plugin.im.IM;
import java.io.Serializable;
import org.json.JSONObject;

public class TopicRoom implements Serializable {

    private static final long serialVersionUID = 0L;

    private long id;
    private int joinFlag;
    private boolean watching;
    private int unreadImCount;
    private String content;
    private long createTime;
    private IM lastChatRecord;

    public TopicRoom() {
    }

    public TopicRoom(JSONObject json) {
        if (json == null) {
            return;
        }
        this.id = json.optLong("id");
        // Kept as a number, unlike watching; setJoinFlag stores any int without checking it.
        this.joinFlag = json.optInt("joinFlag");
        // optBoolean accepts a JSON boolean or the text "true" or "false"; anything else,
        // including the number 1, yields false.
        this.watching = json.optBoolean("watching");
        this.unreadImCount = json.optInt("unreadImCount");
        this.content = json.optString("content");
        this.createTime = json.optLong("createTime");
    }

    public long getId() {
        return id;
    }

    public int getJoinFlag() {
        return joinFlag;
    }

    public boolean isWatching() {
        return watching;
    }

    public int getUnreadImCount() {
        return unreadImCount;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public IM getLastChatRecord() {
        return lastChatRecord;
    }

    public void setJoinFlag(int joinFlag) {
        this.joinFlag = joinFlag;
    }

    public void setWatching(boolean watching) {
        this.watching = watching;
    }

    public void setUnreadImCount(int unreadImCount) {
        this.unreadImCount = unreadImCount;
    }

}
