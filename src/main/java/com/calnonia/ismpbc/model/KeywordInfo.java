/*
 * Holds one keyword record parsed from a JSON object: its id, an integer type and the keyword
 * text, read back through getters.
 */
package com.calnonia.ismpbc.model;

import org.json.JSONObject;

public class KeywordInfo {
    private String keywordId;
    private int type;
    private String keyword;

    public KeywordInfo() {
    }

    public String getKeywordId() {
        return keywordId;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getType() {
        return type;
    }

    /**
     * The opt getters never throw on a missing key: absent text fields become empty strings and an
     * absent type becomes 0.
     */
    public KeywordInfo(JSONObject jsonObject) {
        keywordId = jsonObject.optString("id");
        type = jsonObject.optInt("type");
        keyword = jsonObject.optString("keyword");
    }
}
