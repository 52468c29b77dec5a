package com.calnonia.plugin.im;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calnonia.core.sqlite.NotificationTable;
import com.calnonia.core.sqlite.TableContentProvider;

/**
 * The local IM store behind ImDbUri / ImConversationUri (authority R.string.authorities_im), and
 * the notification table (NotificationTable).
 */
public class ImContentProvider extends TableContentProvider {
    @Override
    protected SQLiteOpenHelper createHelper() {
        // the notification table (replies, praises) lives beside the IM tables
        return new ImDatabaseHelper(getContext(), "TIXA_DB_IM") {
            @Override
            public void onOpen(SQLiteDatabase db) {
                super.onOpen(db);
                db.execSQL(NotificationTable.CREATE_SQL);
            }
        };
    }
}
