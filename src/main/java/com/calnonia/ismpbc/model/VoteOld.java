package com.calnonia.ismpbc.model;

import java.io.Serializable;
import org.json.JSONObject;

public class VoteOld implements Serializable {

    private static final long serialVersionUID = 0L;


    public VoteOld() {
    }

    public VoteOld(JSONObject json) {
        if (json == null) {
            return;
        }
    }

}
