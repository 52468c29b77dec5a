/*
 * Carries no data of its own; getContentUri ignores its context and returns the platform's
 * calendar events content URI, and the JSON constructor reads no keys.
 */
package com.calnonia.ismpbc.model;

import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;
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

    public static Uri getContentUri(Context context) {
        return CalendarContract.Events.CONTENT_URI;
    }

}
