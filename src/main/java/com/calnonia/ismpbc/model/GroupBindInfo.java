package com.calnonia.ismpbc.model;

import java.io.Serializable;
import org.json.JSONObject;

public class GroupBindInfo implements Serializable {

    private static final long serialVersionUID = 0L;

    private int bindType;
    private int bindFlag;
    private String nickName;

    public GroupBindInfo() {
    }

    public GroupBindInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        this.bindType = json.optInt("bindType");
        this.bindFlag = json.optInt("bindFlag");
        this.nickName = json.optString("nickName");
    }

    public int getBindType() {
        return bindType;
    }

    public int getBindFlag() {
        return bindFlag;
    }

    public String getNickName() {
        return nickName;
    }

}
