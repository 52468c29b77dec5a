package com.calnonia.ismpbc.model;

import java.io.Serializable;
import org.json.JSONObject;

public class CalendarEventDb implements Serializable {

    private static final long serialVersionUID = 0L;


    public CalendarEventDb() {
    }

    public CalendarEventDb(JSONObject json) {
        if (json == null) {
            return;
        }
    }

}
