package com.calnonia.ismpbc;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * The device's media store, as the system keeps it: one table of files (pictures media_type 1,
 * videos 3) that the MediaStore URIs read and insert into. Robolectric has none of its own.
 */
public class DeviceMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers it under the "media" authority of the test's host. */
    public static void install() {
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " _size INTEGER DEFAULT 0, date_added INTEGER DEFAULT 0, date_modified INTEGER DEFAULT 0,"
                + " mime_type TEXT, media_type INTEGER DEFAULT 0, width INTEGER DEFAULT 0, height INTEGER DEFAULT 0,"
                + " duration INTEGER DEFAULT 0, orientation INTEGER DEFAULT 0, bucket_id INTEGER DEFAULT 0,"
                + " bucket_display_name TEXT)");
        return true;
    }

    /** The media_type a URI stands for; 0 for the files URI (all of them). */
    private static int mediaType(Uri uri) {
        String path = uri.getPath();
        return path.contains("/images/") ? 1 : path.contains("/video/") ? 3 : path.contains("/audio/") ? 2 : 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        if (uri.getLastPathSegment().matches("\\d+")) { // one row by its id
            return db.query("files", projection, "_id = ?", new String[]{uri.getLastPathSegment()}, null, null, null);
        }
        int type = mediaType(uri);
        String where = type == 0 ? selection
                : "media_type = " + type + (selection == null || selection.isEmpty() ? "" : " AND (" + selection + ")");
        return db.query("files", projection, where, selectionArgs, null, null, sortOrder);
    }

    /** A query with its arguments in a bundle, as newer systems send it; its limit ("60 offset 0") pages the rows. */
    @Override
    public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal cancel) {
        String limit = args == null ? null : args.getString(ContentResolver.QUERY_ARG_SQL_LIMIT);
        if (limit == null) {
            return super.query(uri, projection, args, cancel);
        }
        int type = mediaType(uri);
        String selection = args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION);
        String where = type == 0 ? selection
                : "media_type = " + type + (selection == null || selection.isEmpty() ? "" : " AND (" + selection + ")");
        return db.query("files", projection, where, args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS),
                null, null, args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER), limit.replace(" offset ", " OFFSET "));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("media_type")) {
            row.put("media_type", mediaType(uri));
        }
        return ContentUris.withAppendedId(uri, db.insert("files", null, row));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("files", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
