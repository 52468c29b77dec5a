package com.calnonia.ismpbc.model;

import java.io.Serializable;
import org.json.JSONObject;

public class ReplyNotification implements Serializable {

    private static final long serialVersionUID = 0L;

    private int homePrivacy;
    private int type;
    private long homeId;
    private long createTime;
    private long notificationId;
    private String wholeBody;
    private int readState;

    public ReplyNotification() {
    }

    public ReplyNotification(JSONObject json) {
        if (json == null) {
            return;
        }
        this.homePrivacy = json.optInt("homePrivacy");
        this.type = json.optInt("type");
        this.homeId = json.optLong("homeId");
        this.createTime = json.optLong("createTime");
        this.notificationId = json.optLong("notificationId");
        this.wholeBody = json.optString("wholeBody");
        this.readState = json.optInt("readState");
    }

    public int getHomePrivacy() {
        return homePrivacy;
    }

    public int getType() {
        return type;
    }

    public long getHomeId() {
        return homeId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getNotificationId() {
        return notificationId;
    }

    public String getWholeBody() {
        return wholeBody;
    }

    public int getReadState() {
        return readState;
    }

}
