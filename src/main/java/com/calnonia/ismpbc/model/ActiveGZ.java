/*
 * Wraps one AldeRioPostInfo read from the "info" key. info stays null when the key is missing or
 * not an object, or when json itself is null.
 */
package com.calnonia.ismpbc.model;

import java.io.Serializable;
import org.json.JSONObject;

public class ActiveGZ implements Serializable {

    private static final long serialVersionUID = 0L;

    private AldeRioPostInfo info;

    public ActiveGZ() {
    }

    public ActiveGZ(JSONObject json) {
        if (json == null) {
            return;
        }
        this.info = json.optJSONObject("info") == null ? null : new AldeRioPostInfo(json.optJSONObject("info"));
    }

    public AldeRioPostInfo getInfo() {
        return info;
    }

}
