/*
 * Holds one topic, read from server JSON: id, hid, type, text and like count. It stays read-only
 * afterward, since the class has no setters.
 */
package com.calnonia.ismpbc.model;

import java.io.Serializable;
import org.json.JSONObject;

public class Topic implements Serializable {

    private static final long serialVersionUID = 0L;

    private int likeCount;
    private int type;
    private String content;
    private long hid;
    private long id;

    public Topic() {
    }

    /**
     * Missing keys give 0 for the numbers and an empty string for content; a null json leaves
     * content null.
     */
    public Topic(JSONObject json) {
        if (json == null) {
            return;
        }
        this.likeCount = json.optInt("likeCount");
        this.type = json.optInt("type");
        this.content = json.optString("content");
        this.hid = json.optLong("hid");
        this.id = json.optLong("id");
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public long getHid() {
        return hid;
    }

    public long getId() {
        return id;
    }

}
