/*
 * Carries one integer status read from a JSON object, with a setter to change it afterwards.
 */
package com.calnonia.ismpbc.model;

import java.io.Serializable;
import org.json.JSONObject;

public class ChannelApplyStatus implements Serializable {

    private static final long serialVersionUID = 0L;

    private int status;

    public ChannelApplyStatus() {
    }

    public ChannelApplyStatus(JSONObject json) {
        if (json == null) {
            return;
        }
        // optInt yields 0 when the key is missing or not numeric, so a status of 0 also stands for
        // an absent value.
        this.status = json.optInt("status");
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
