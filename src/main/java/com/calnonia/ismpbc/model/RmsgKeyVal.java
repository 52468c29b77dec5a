/*
 * Holds one key and value pair, both as text, read from a JSON object. A missing key reads as an
 * empty string, and a null JSON object leaves both fields null.
 */
package com.calnonia.ismpbc.model;

import java.io.Serializable;
import org.json.JSONObject;

public class RmsgKeyVal implements Serializable {

    private static final long serialVersionUID = 0L;

    private String key;
    private String val;

    public RmsgKeyVal() {
    }

    public RmsgKeyVal(JSONObject json) {
        if (json == null) {
            return;
        }
        this.key = json.optString("key");
        this.val = json.optString("val");
    }

    public String getKey() {
        return key;
    }

    public String getVal() {
        return val;
    }

}
