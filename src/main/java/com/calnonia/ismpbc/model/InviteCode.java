package com.calnonia.ismpbc.model;

import java.io.Serializable;
import org.json.JSONObject;

public class InviteCode implements Serializable {

    private static final long serialVersionUID = 0L;

    private int status;
    private long usedAid;
    private String icid;

    public InviteCode() {
    }

    public InviteCode(JSONObject json) {
        if (json == null) {
            return;
        }
        this.status = json.optInt("status");
        this.usedAid = json.optLong("usedAid");
        this.icid = json.optString("icid");
    }

    public int getStatus() {
        return status;
    }

    public long getUsedAid() {
        return usedAid;
    }

    public String getIcid() {
        return icid;
    }

}
