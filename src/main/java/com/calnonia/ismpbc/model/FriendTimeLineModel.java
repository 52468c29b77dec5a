package com.calnonia.ismpbc.model;

import java.io.Serializable;
import org.json.JSONObject;

public class FriendTimeLineModel implements Serializable {

    private static final long serialVersionUID = 0L;

    private long id;
    private long createTime;
    private String name;
    private long friendAid;
    private String logo;
    private int gender;
    private int friendType;

    public FriendTimeLineModel() {
    }

    public FriendTimeLineModel(JSONObject json) {
        if (json == null) {
            return;
        }
        this.id = json.optLong("id");
        this.createTime = json.optLong("createTime");
        this.name = json.optString("name");
        this.friendAid = json.optLong("friendAid");
        this.logo = json.optString("logo");
        this.gender = json.optInt("gender");
        this.friendType = json.optInt("friendType");
    }

    public long getId() {
        return id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getName() {
        return name;
    }

    public long getFriendAid() {
        return friendAid;
    }

    public String getLogo() {
        return logo;
    }

    public int getGender() {
        return gender;
    }

    public int getFriendType() {
        return friendType;
    }

}
