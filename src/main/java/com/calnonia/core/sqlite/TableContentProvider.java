/*
 * Maps uris to the tables of a database reached through a SQLiteOpenHelper that the subclass
 * supplies in onCreate, taking the table name from the first path segment. insert, update and
 * delete write through the helper and then notify the uri. query registers that uri as the
 * cursor's notification uri, so observers of the cursor learn of later writes. For update and
 * delete, a second path segment is read as a row id and combined with the selection.
 */
package com.calnonia.core.sqlite;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves the tables of one database as content://authority/table: the first path segment names
 * the table. Changes notify the table's uri.
 */
public abstract class TableContentProvider extends ContentProvider {

    private SQLiteOpenHelper helper;

    /**
     * This is called once, from onCreate, and every other method uses the helper it returns.
     */
    protected abstract SQLiteOpenHelper createHelper();

    @Override
    public boolean onCreate() {
        helper = createHelper();
        return true;
    }

    private static String table(Uri uri) {
        // get(0) throws on a uri that has no path segment.
        return uri.getPathSegments().get(0);
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String byId = "rowid = " + ContentUris.parseId(uri);
        return selection == null || selection.isEmpty() ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // With CONFLICT_NONE, a constraint failure returns -1, and the method then returns null
        // without notifying.
        long id = helper.getWritableDatabase().insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_NONE);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), where(uri, selection), selectionArgs);
        // The change is notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
