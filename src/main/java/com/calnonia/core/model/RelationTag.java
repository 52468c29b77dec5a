package com.calnonia.core.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A sticker-like tag one person put on a relation ("同事", "老乡", ...): its id, text, count and
 * the description of the sticker list it came from. type says how it is shown (0: own tags).
 */
public class RelationTag implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private int count;
    private String stickerDes;
    private int type;

    public RelationTag(JSONObject json, String stickerDes) {
        json = ContactJsonUtils.nonNull(json);
        this.id = json.optLong("id");
        this.name = json.optString("name");
        this.count = json.optInt("count");
        this.stickerDes = stickerDes;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public String getStickerDes() {
        return stickerDes;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
