package com.calnonia.core.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the app's database helpers: all its databases share one schema version. Subclasses
 * create and upgrade their tables in createTables / upgradeTables (or onCreateTables /
 * onUpgradeTables).
 */
public abstract class BaseSqliteHelper extends SQLiteOpenHelper {

    /** The schema version of the app's databases. */
    public static final int DB_VERSION = 49;
    public static final int DATABASE_VERSION = DB_VERSION;
    public static final int DEFAULT_VERSION = DB_VERSION;

    private final String dbName;

    public BaseSqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.dbName = name;
    }

    public String getDbName() {
        return dbName;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        upgradeTables(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        upgradeTables(db, oldVersion, newVersion);
    }

    public void createTables(SQLiteDatabase db) {
        onCreateTables(db);
    }

    public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgradeTables(db, oldVersion, newVersion);
    }

    protected void onCreateTables(SQLiteDatabase db) {
    }

    protected void onUpgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
