package com.calnonia.imcache.helper;

import android.database.sqlite.SQLiteOpenHelper;

import com.calnonia.core.sqlite.TableContentProvider;

/**
 * The local schedule store (t_agenda of the calendar database) behind CalendarEventDb's uri.
 */
public class AgendaContentProvider extends TableContentProvider {
    public static final String AUTHORITY = "com.calnonia.ismpbc.agenda";

    @Override
    protected SQLiteOpenHelper createHelper() {
        return new AgendaDatabaseHelper(getContext(), "TIXA_DB_CALENDAR");
    }
}
