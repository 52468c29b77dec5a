package com.calnonia.ismpbc.model;

import java.io.Serializable;
import org.json.JSONObject;

public class FriendDetailHomeListModel implements Serializable {

    private static final long serialVersionUID = 0L;

    private String name;
    private String icon;

    public FriendDetailHomeListModel() {
    }

    public FriendDetailHomeListModel(JSONObject json) {
        if (json == null) {
            return;
        }
        this.name = json.optString("name");
        this.icon = json.optString("icon");
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

}
