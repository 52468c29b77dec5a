/*
 * Defines the SQLite schema for a single agenda table and handles version changes for it on top of
 * BaseSqliteHelper. A downgrade drops the table and creates it again, which loses its rows. An
 * upgrade walks through each version step in turn, and only the step from version 24 creates the
 * table.
 */
package com.calnonia.imcache.helper;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.calnonia.core.sqlite.BaseSqliteHelper;
import com.calnonia.util.ToastUtil;

public class AgendaDatabaseHelper extends BaseSqliteHelper {
    public AgendaDatabaseHelper(Context context, String name) {
        // Uses the DATABASE_VERSION constant, so callers of this constructor never choose the
        // schema version.
        this(context, name, null, DATABASE_VERSION);
    }

    public AgendaDatabaseHelper(Context context, String name,
                                 SQLiteDatabase.CursorFactory cursorFactory, int version) {
        // The cursorFactory argument is not forwarded; the base class always receives null.
        super(context, name, null, version);
    }

    private void createAgendaTable(SQLiteDatabase db){
        onCreateTables(db);
    }

    @Override
    public void onCreateTables(SQLiteDatabase db) {
        ToastUtil.debug("日程数据库","建表_日程");
        // Every column, including the start, end, stop and alarm times, is stored as varchar, so
        // the stored text is never converted to a number. IF NOT EXISTS makes a repeat call
        // harmless, which matters because the upgrade path at version 24 calls this method again.
        db.execSQL(
                "create table IF NOT EXISTS "
                        + "t_agenda"
                        + "("
                        + " _id "
                        + " integer primary key autoincrement, "
                        + "event_id"
                        + " varchar ,"
                        + "summary"
                        + " varchar , "
                        + "accountid"
                        + " varchar , "
                        + "start_time"
                        + " varchar , "
                        + "end_time"
                        + " varchar ,"
                        + "stop_time"
                        + " varchar , "
                        + "whole_day"
                        + " varchar , "
                        + "rule"
                        + " varchar , "
                        + "remark"
                        + " varchar , "
                        + "alarm_time"
                        + " varchar , "
                        + "extJson"
                        + " varchar "
                        + "); "
        );
    }

    @Override
    public void onUpgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {

        ToastUtil.debug("日程数据库", "数据库更新！ " + "旧版本号 - " + oldVersion
                + ", " + "新版本号 - " + newVersion);
        try{
            // On a downgrade the whole table is dropped and rebuilt, so all stored agenda rows are
            // lost.
            if(oldVersion > newVersion){
                db.execSQL("DROP TABLE IF EXISTS " + "t_agenda");
                onCreateTables(db);
            }else{
                // i covers oldVersion up to newVersion minus one. Example: old 23 and new 26 run i
                // = 23, 24, 25, and the table is created at 24; old 25 and new 26 run only i = 25,
                // which does nothing.
                for (int i = oldVersion; i < newVersion; i++) {
                    switch (i) {
                        case 24:
                            createAgendaTable(db);
                            break;
                        default:
                            break;
                    }
                }
            }
        }catch (SQLException e){
            // The SQLException is logged and shown but not rethrown, so the version change still
            // counts as done even if a statement failed.
            e.printStackTrace();
            ToastUtil.info("日程数据库", "数据库更新失败！");

        }
    }
}
