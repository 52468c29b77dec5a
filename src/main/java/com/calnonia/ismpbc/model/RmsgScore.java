/*
 * Holds one score entry, read from JSON: a type label as text, a creation time and an integer
 * score. Missing keys give an empty string or 0.
 */
package com.calnonia.ismpbc.model;

import java.io.Serializable;
import org.json.JSONObject;

public class RmsgScore implements Serializable {

    private static final long serialVersionUID = 0L;

    private String typeStr;
    private long createTime;
    private int score;

    public RmsgScore() {
    }

    /**
     * A null json leaves typeStr null rather than empty.
     */
    public RmsgScore(JSONObject json) {
        if (json == null) {
            return;
        }
        this.typeStr = json.optString("typeStr");
        this.createTime = json.optLong("createTime");
        this.score = json.optInt("score");
    }

    public String getTypeStr() {
        return typeStr;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getScore() {
        return score;
    }

}
