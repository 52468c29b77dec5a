/*
 * Defines the SQLite table "tasksmanger" that holds download task records: seven columns, with id
 * as the integer primary key, aid and type as integers, and the rest as text. The table is created
 * from two places, and both use CREATE TABLE IF NOT EXISTS, so either can run on a database that
 * already has the table without failing.
 */
package app.download;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.calnonia.core.sqlite.BaseSqliteHelper;
import com.calnonia.util.ToastUtil;

public class TasksDbHelper extends BaseSqliteHelper {

    public TasksDbHelper(Context context) {
        // The short constructor always opens the same file name at the base helper's DB_VERSION.
        this(context, "TIXA_DB_CALENDAR", null, BaseSqliteHelper.DB_VERSION);
    }

    /**
     * 构造函数
     *
     * @param dbfile      实际数据库文件名
     * @param factory     游标
     * @param dbStructure 数据库表结构版本号
     */
    public TasksDbHelper(Context context, String dbfile, SQLiteDatabase.CursorFactory factory, int dbStructure) {
        super(context, dbfile, factory, dbStructure);
    }

    // 当数据库第一次使用时调用此方法
    @Override
    protected void onCreateTables(SQLiteDatabase db) {
        db.execSQL("create table IF NOT EXISTS tasksmanger"
                + String.format("(%s INTEGER PRIMARY KEY, %s INTEGER, %s INTEGER, %s text, %s text, %s text, %s text )",
                "id", "aid", "type", "name", "url", "imgPath", "fPath"));
    }

    // 版本更新方法
    @Override
    protected void onUpgradeTables(SQLiteDatabase db,
                             int oldVersion, int newVersion) {
        try {
            ToastUtil.show("下载相关数据库",
                    "数据库更新！ " + "旧版本号 - " + oldVersion + ", 新版本号 - "
                            + newVersion);
            // Steps through each version from old up to new, but only the step from 17 creates the
            // table. Upgrading from 16 to 18 visits 16 (nothing) and then 17 (creates it), while
            // 18 to 19 creates nothing.
            while (oldVersion < newVersion) {
                switch (oldVersion) {
                    case 17:
                        createTasksTable(db);
                        break;
                }
                oldVersion++;
            }
        } catch (SQLException e) {
            // A failing statement is only logged. The exception leaves the loop, so the remaining
            // steps are skipped and the upgrade returns normally.
            e.printStackTrace();
        }
    }

    private void createTasksTable(SQLiteDatabase db) {
        db.execSQL("create table IF NOT EXISTS tasksmanger"
                + String.format("(%s INTEGER PRIMARY KEY, %s INTEGER, %s INTEGER, %s text, %s text, %s text, %s text )",
                "id", "aid", "type", "name", "url", "imgPath", "fPath"));
    }
}
