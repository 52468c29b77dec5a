package com.calnonia.ismpbc.model;

import java.io.Serializable;
import org.json.JSONObject;

public class VoteOption implements Serializable {

    private static final long serialVersionUID = 0L;

    private String content;

    public VoteOption() {
    }

    public VoteOption(JSONObject json) {
        if (json == null) {
            return;
        }
        this.content = json.optString("content");
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
