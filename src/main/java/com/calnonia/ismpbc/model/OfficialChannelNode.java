package com.calnonia.ismpbc.model;

import java.io.Serializable;
import org.json.JSONObject;

public class OfficialChannelNode implements Serializable {

    private static final long serialVersionUID = 0L;

    private int type;
    private String name;
    private String logo;

    public OfficialChannelNode() {
    }

    public OfficialChannelNode(JSONObject json) {
        if (json == null) {
            return;
        }
        this.type = json.optInt("type");
        this.name = json.optString("name");
        this.logo = json.optString("logo");
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

}
