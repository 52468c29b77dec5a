/*
 * Wraps the myrecord table of the database opened by RecordDatabaseHelper. Write methods open a
 * writable database, close it in finally, and return -1 if an exception is thrown. Query methods
 * return an open Cursor ordered by createTime, or null on failure. They leave the database open so
 * the caller can read the cursor, and the caller must close it.
 */
package com.calnonia.imcache.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class RecordDao {
  private RecordDatabaseHelper databaseHelper = null;

  public RecordDao(Context context) {
    this.databaseHelper = new RecordDatabaseHelper(context);
  }

  public int delete(String whereClause, String[] whereArgs) {
    SQLiteDatabase database = null;
    try {
      database = databaseHelper.getWritableDatabase();
      // Returns the number of rows removed; a null whereClause removes every row.
      return database.delete("myrecord", whereClause, whereArgs);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (database != null) {
        database.close();
      }
    }
    return -1;
  }


  public long insert(ContentValues values) {
    SQLiteDatabase db = null;
    try {
      db = databaseHelper.getWritableDatabase();
      // SQLiteDatabase.insert also returns -1 on its own failure, so -1 means no row was added in
      // either case.
      return db.insert("myrecord", null, values);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (db != null) {
        db.close();
      }
    }
    return -1;
  }

  public Cursor queryDescending(String[] columns, String selection, String[] selectionArgs, String limit) {
    try {
      Cursor cursor = null;
      try {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // limit is the SQL LIMIT text, for example "20" for the twenty newest rows; null means no
        // limit.
        cursor = db.query("myrecord", columns, selection, selectionArgs, null, null,
            "createTime desc", limit);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return cursor;
    } finally {
    }
  }

  public Cursor queryAscending(String[] columns, String selection, String[] selectionArgs) {
    try {
      Cursor cursor = null;
      try {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        cursor = db.query("myrecord", columns, selection, selectionArgs, null, null,
            "createTime asc");
      } catch (Exception e) {
        e.printStackTrace();
      }
      return cursor;
    } finally {
    }
  }

  public int update(ContentValues values, String whereClause, String[] whereArgs) {
    SQLiteDatabase db = null;
    try {
      db = databaseHelper.getWritableDatabase();
      // Returns the number of rows changed.
      return db.update("myrecord", values, whereClause, whereArgs);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (db != null) {
        db.close();
      }
    }
    return -1;
  }

}
