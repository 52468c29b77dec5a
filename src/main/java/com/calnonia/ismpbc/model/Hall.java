package com.calnonia.ismpbc.model;

import java.io.Serializable;
import org.json.JSONObject;

public class Hall implements Serializable {

    private static final long serialVersionUID = 0L;

    private long id;
    private long creatorId;
    private String roomIcon;
    private int imCount;
    private String name;
    private int seeCount;
    private long endTime;

    public Hall() {
    }

    public Hall(JSONObject json) {
        if (json == null) {
            return;
        }
        this.id = json.optLong("id");
        this.creatorId = json.optLong("creatorId");
        this.roomIcon = json.optString("roomIcon");
        this.imCount = json.optInt("imCount");
        this.name = json.optString("name");
        this.seeCount = json.optInt("seeCount");
        this.endTime = json.optLong("endTime");
    }

    public long getId() {
        return id;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public String getRoomIcon() {
        return roomIcon;
    }

    public int getImCount() {
        return imCount;
    }

    public String getName() {
        return name;
    }

    public int getSeeCount() {
        return seeCount;
    }

    public long getEndTime() {
        return endTime;
    }

}
