package com.calnonia.ismpbc.model;

import android.content.Context;
import android.net.Uri;
import com.calnonia.imcache.helper.AgendaContentProvider;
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

    // The app's own schedule table (t_agenda); the device calendar is written apart through its events uri.
    public static Uri getUri(Context context) {
        return Uri.parse("content://" + AgendaContentProvider.AUTHORITY + "/t_agenda");
    }

}
