package com.calnonia.ismpbc.model;

import java.io.Serializable;
import org.json.JSONObject;

public class InvitationCode implements Serializable {

    private static final long serialVersionUID = 0L;

    private String img;
    private String name;
    private String id;
    private int usedNum;
    private int index;
    private int inviteCodeIndex;
    private long aid;

    public InvitationCode() {
    }

    public InvitationCode(JSONObject json) {
        if (json == null) {
            return;
        }
        this.img = json.optString("img");
        this.name = json.optString("name");
        this.id = json.optString("id");
        this.usedNum = json.optInt("usedNum");
        this.index = json.optInt("index");
        this.inviteCodeIndex = json.optInt("inviteCodeIndex");
        this.aid = json.optLong("aid");
    }

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public int getUsedNum() {
        return usedNum;
    }

    public int getIndex() {
        return index;
    }

    public int getInviteCodeIndex() {
        return inviteCodeIndex;
    }

    public long getAid() {
        return aid;
    }

    public void setInviteCodeIndex(int inviteCodeIndex) {
        this.inviteCodeIndex = inviteCodeIndex;
    }

}
