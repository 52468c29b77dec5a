/*
 * Holds an option's text, read from the "content" key, and a position that comes only from the
 * constructor or setIndex; JSON never supplies the position.
 */
package com.calnonia.ismpbc.model;

import java.io.Serializable;
import org.json.JSONObject;

public class VoteOption implements Serializable {

    private static final long serialVersionUID = 0L;

    private String content;
    /** The option's number in the list being written, from 1. */
    private int index;

    public VoteOption() {
    }

    /** A new, empty option numbered index (from 1). */
    public VoteOption(int index) {
        this.index = index;
    }

    /**
     * An option built from JSON keeps index 0. A missing "content" gives an empty string, while a
     * null json leaves content null.
     */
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

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
