/*
 * Holds one entry of a popularity history: the other person, a record type, a creation time and a
 * score already formatted as text, all read from server JSON. Missing keys fall back to 0 or an
 * empty string.
 */
package com.calnonia.ismpbc.model;

import com.calnonia.core.model.CloudContact;
import java.io.Serializable;
import org.json.JSONObject;

public class PopularityRecord implements Serializable {

    private static final long serialVersionUID = 0L;

    private CloudContact oppPerson;
    private int type;
    private long createTime;
    private String scoreString;

    public PopularityRecord() {
    }

    public PopularityRecord(JSONObject json) {
        if (json == null) {
            return;
        }
        this.oppPerson = CloudContact.toCloudContact(json, "oppPerson");
        this.type = json.optInt("type");
        this.createTime = json.optLong("createTime");
        // Kept as the text received; nothing here turns it into a number.
        this.scoreString = json.optString("scoreString");
    }

    public CloudContact getOppPerson() {
        return oppPerson;
    }

    public int getType() {
        return type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getScoreString() {
        return scoreString;
    }

}
