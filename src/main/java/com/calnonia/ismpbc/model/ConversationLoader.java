package com.calnonia.ismpbc.model;

import java.io.Serializable;
import org.json.JSONObject;

public class ConversationLoader implements Serializable {

    private static final long serialVersionUID = 0L;


    public ConversationLoader() {
    }

    public ConversationLoader(JSONObject json) {
        if (json == null) {
            return;
        }
    }

}
