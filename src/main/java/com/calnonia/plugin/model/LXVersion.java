/*
 * Holds the server's offer of the newest client version, read leniently from JSON with optInt and
 * optString, so absent keys become 0 or empty text.
 */
package com.calnonia.plugin.model;

import org.json.JSONObject;

import java.io.Serializable;

/** The newest client version that the server offers: its number, name, notes and download. */
public class LXVersion implements Serializable {
    private static final long serialVersionUID = 1L;

    private int latestVersionCode;
    private String latestVersionName;
    private String updateLog;
    private String downloadUrl;
    private boolean forceUpdate;

    public LXVersion() {
    }

    public LXVersion(JSONObject json) {
        // A null object leaves every field at its default: code 0, null strings and no forced
        // update.
        if (json == null) {
            return;
        }
        latestVersionCode = json.optInt("versionCode");
        latestVersionName = json.optString("versionName");
        updateLog = json.optString("updateLog");
        downloadUrl = json.optString("downloadUrl");
        // Only the value 1 forces the update; a missing key gives 0, which does not.
        forceUpdate = json.optInt("forceUpdate") == 1;
    }

    public int getLatestVersionCode() {
        return latestVersionCode;
    }

    public String getLatestVersionName() {
        return latestVersionName;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
