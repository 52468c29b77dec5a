/*
 * SQLite helper for the logininfo table. createTables builds it with an autoincrement _id and the
 * columns username, password, autologin, savepass, info, current and authType.
 */
package app.account2;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.calnonia.core.sqlite.BaseSqliteHelper;

import com.calnonia.util.ToastUtil;

public class LoginDatabaseHelper extends BaseSqliteHelper{

	public LoginDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, null, version);
	}

	public LoginDatabaseHelper(Context context,String name){
		// Uses the superclass's DEFAULT_VERSION.
		this(context,name,null, DEFAULT_VERSION);
	}

	@Override
	public void createTables(SQLiteDatabase db) {
		ToastUtil.logDebug("Login数据库","建表_Login");
		// IF NOT EXISTS makes this a no-op when the table already exists; the integer columns hold
		// flag and type values.
		db.execSQL((new StringBuilder()).append("create table IF NOT EXISTS logininfo (_id integer primary key autoincrement, username varchar ,password varchar ,autologin integer ,savepass integer ,info text ,current integer ,authType integer )").append(";").toString());
	}

	@Override
	public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion>newVersion){
			try {
				db.execSQL(" drop dabtabase " + getDbName());
				onCreate(db);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}else{
			for(int i=oldVersion;i<newVersion;i++){}
		}
	}
}
