package com.calnonia.ismpbc.model;

import java.io.Serializable;
import org.json.JSONObject;

public class MessageCounter implements Serializable {

    private static final long serialVersionUID = 0L;


    public MessageCounter() {
    }

    public MessageCounter(JSONObject json) {
        if (json == null) {
            return;
        }
    }

}
