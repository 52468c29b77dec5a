package com.calnonia.plugin.im;

import android.database.sqlite.SQLiteOpenHelper;

import com.calnonia.core.sqlite.TableContentProvider;

/**
 * The local IM store behind ImDbUri / ImConversationUri (authority R.string.authorities_im).
 */
public class ImContentProvider extends TableContentProvider {
    @Override
    protected SQLiteOpenHelper createHelper() {
        return new ImDatabaseHelper(getContext(), "TIXA_DB_IM");
    }
}
