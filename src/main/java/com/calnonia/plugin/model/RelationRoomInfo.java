package com.calnonia.plugin.model;

import org.json.JSONObject;

import java.io.Serializable;

/** A zone (dormitory, class, neighbourhood) that a group is tied to: its id, name and area. */
public class RelationRoomInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String areaCode;

    public RelationRoomInfo() {
    }

    public RelationRoomInfo(JSONObject json) {
        if (json != null) {
            id = json.optLong("id");
            name = json.optString("name");
            areaCode = json.optString("areacode");
        }
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAreaCode() {
        return areaCode;
    }
}
