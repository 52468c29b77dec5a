package com.calnonia.ismpbc.model;

import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;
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

    // The system calendar's events table.
    public static Uri getUri(Context context) {
        return CalendarContract.Events.CONTENT_URI;
    }

}
