/*
 * Opens the local record.db SQLite file that holds the myrecord table and keeps its schema in step
 * with database_version. SQLiteOpenHelper calls onCreate for a new file, and calls onUpgrade or
 * onDowngrade when the stored version differs. Upgrades apply one step for each version passed,
 * while a downgrade discards the table with all its rows.
 */
package com.calnonia.imcache.helper;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calnonia.util.ToastUtil;

public class RecordDatabaseHelper extends SQLiteOpenHelper {
    private static String database_name = "record.db";
    private static String table_name = "myrecord";

    /**
     * Raising this number makes Android call onUpgrade on the next open with the old and new
     * values, so each new step must be handled in the loop there.
     */
    private static int database_version = 5;

    public RecordDatabaseHelper(Context context) {
        super(context, database_name, null, database_version);
    }

    //删除并重建表
    private void dropAndRecreateTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + table_name);
        // Recreating right after the drop leaves an empty table ready for later queries, and every
        // stored record is lost.
        this.onCreate(db);
    }

    //添加字段
    private void addTagFriendColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + table_name + " ADD tagFriend integer default 0;");
        // onCreate uses IF NOT EXISTS, so calling it after ALTER TABLE leaves the existing table
        // in place.
        this.onCreate(db);
    }

    private void addExtJsonStrColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + table_name + " ADD extJsonStr VARCHAR;");
        this.onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table IF NOT EXISTS " + table_name + " (" +
                "id long primary key," +
                "aid varchar," +
                "content varchar," +
                "createTime varchar," +
                "type varchar," +
                "audioText varchar," +
                "isAudioTextEdited varchar," +
                "tagFriend varchar," +
                "integer default 0," +
                "fromType varchar," +
                "extJsonStr varchar," +
                "address varchar," +
                "latlng varchar," +
                "isOpen varchar," +
                "filePath varchar," +
                "fileImagePath varchar," +
                "fileLocalPath varchar," +
                "fileTime varchar," +
                "fileSize varchar," +
                "fileType varchar," +
                "loginId varchar," +
                "imageSize varchar)");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropAndRecreateTable(db);
        ToastUtil.log("myrecord数据库", "数据库降级 旧版本号-->" + oldVersion + ", 新版本号-->" + newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ToastUtil.log("myrecord数据库", "数据库更新！ 旧版本号-->" + oldVersion + ", 新版本号-->" + newVersion);

        try {
            // 如果降级，直接删除原来的表
            if (oldVersion > newVersion) {
                db.execSQL("DROP TABLE IF EXISTS " + table_name);
                this.onCreate(db);
            } else {
                // Each version passed runs its own step in order. From 4 to 5 only i == 4 runs and
                // adds extJsonStr, and from 3 to 5 it adds tagFriend and then extJsonStr.
                for (int i = oldVersion; i < newVersion; i++) {
                    if (i == 2) {
                        dropAndRecreateTable(db);
                    }
                    if (i == 3) {
                        addTagFriendColumn(db);
                    }
                    if (i == 4) {
                        addExtJsonStrColumn(db);
                    }
                }
            }
        } catch (SQLException e) {
            // A failed step is logged and not rethrown, so opening goes on with whatever schema
            // the earlier steps left.
            e.printStackTrace();
            ToastUtil.logError("myrecord数据库", "数据库更新失败！");
        }
    }
}
