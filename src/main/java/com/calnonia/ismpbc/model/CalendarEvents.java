package com.calnonia.ismpbc.model;

import java.io.Serializable;
import org.json.JSONObject;

public class CalendarEvents implements Serializable {

    private static final long serialVersionUID = 0L;


    public CalendarEvents() {
    }

    public CalendarEvents(JSONObject json) {
        if (json == null) {
            return;
        }
    }

}
