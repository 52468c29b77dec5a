/*
 * Exposes the t_city table of a SQLite database as a ContentProvider. URIs under the authority
 * match either the whole table (code 1) or one row by numeric id (code 2). onCreate builds the
 * database helper that every other method opens a writable database from, so it must run first.
 * Inserts, single or bulk, are accepted only on the table URI. Changes call notifyChange, and
 * query cursors register for notifications on their URI, so observers of that URI learn of
 * inserts, updates and deletes.
 */
package com.calnonia.ismpbc.city;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.calnonia.imcache.helper.AgendaDatabaseHelper;

import com.calnonia.util.ToastUtil;

public class CityContentProvider extends ContentProvider {

	private static final String logTag = CityContentProvider.class
			.getSimpleName();

	/**
	 * The -1 passed here is what match returns for any unregistered URI. That value falls into
	 * each switch's default branch, which throws IllegalArgumentException.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(-1);
	private AgendaDatabaseHelper dbHelper;

	static {
		uriMatcher.addURI("com.calnonia.framework.zq.city", "t_city", 1);
		// "#" matches only a numeric segment, so t_city/5 matches code 2 while t_city/abc matches
		// nothing.
		uriMatcher.addURI("com.calnonia.framework.zq.city", "t_city"
				+ "/#", 2);
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		long currentTimeMillis = System.currentTimeMillis();
		int uriType = uriMatcher.match(uri);

		String table;
		switch (uriType) {
		case 1:
			table = "t_city";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase subject_db = this.dbHelper.getWritableDatabase();
		subject_db.beginTransaction();//手动设置开始事务 
		int numInserted = 0;
		try {
			String nullColumnHack = null;
			int fee = values.length;
			for (int i = 0; i < fee; i++) {
				// insertOrThrow raises SQLException on failure instead of returning -1; the rowId
				// check below guards any other non-positive id.
				long rowId = subject_db.insertOrThrow(table, nullColumnHack,
						values[i]);
				if (rowId > 0) {
					numInserted++;
				} else {
					throw new SQLException("Failed to insert row into " + uri);
				}
			}
			subject_db.setTransactionSuccessful();//设置事务处理成功，不设置会自动回滚不提交  
			getContext().getContentResolver().notifyChange(uri, null);
			ToastUtil.logError(logTag, "Bluk insert cost time: " + (System.currentTimeMillis() - currentTimeMillis)
					+ ";\t tableName:" + "t_city" + ";\t numInserted:" + numInserted);
			return numInserted;
		} finally {
			// endTransaction commits only if setTransactionSuccessful ran earlier; otherwise it
			// rolls back.
			subject_db.endTransaction(); //处理完成 
		}
	}

	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {
		SQLiteDatabase subject_db = this.dbHelper.getWritableDatabase();

		int count = 0;

		String table;
		switch (uriMatcher.match(uri)) {
		case 1:
			table = "t_city";
			count = subject_db.delete(table, where, selectionArgs);
			break;
		case 2:
			String area = uri.getPathSegments().get(1);

			String finalWhere = "rowid=" + area
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");

			table = "t_city";

			count = subject_db.delete(table, finalWhere, selectionArgs);

			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case 1:
			return "vnd.android.cursor.dir/vnd.tdroid.city";
		case 2:
			return "vnd.android.cursor.item/vnd.tdroid.city";
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues initialValues;

		if (values != null)
			initialValues = new ContentValues(values);
		else {
			initialValues = new ContentValues();
		}

		String table;
		switch (uriMatcher.match(uri)) {
		case 1:
			table = "t_city";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase subject_db = this.dbHelper.getWritableDatabase();
		String nullColumnHack = null;
		long rowId = subject_db.insert(table, nullColumnHack, initialValues);
		if (rowId > 0L) {
			Uri subjectUri = ContentUris.withAppendedId(uri, rowId);
			getContext().getContentResolver().notifyChange(subjectUri, null);
			return subjectUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		this.dbHelper = new AgendaDatabaseHelper(this.getContext(), "TIXA_DB_CALENDAR");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String where,
			String[] selectionArgs, String orderBy) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String table;
		switch (uriMatcher.match(uri)) {
		case 1:
			table = "t_city";
			qb.setTables(table);
			break;
		case 2:
			table = "t_city";
			qb.setTables(table);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		String defaultOrder = TextUtils.isEmpty(orderBy) ? "id DESC" : orderBy;

		switch (uriMatcher.match(uri)) {
		case 1:
			break;
		case 2:
			String subjectId = uri.getPathSegments().get(1);
			qb.appendWhere("rowid=" + subjectId);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase subject_db = this.dbHelper.getWritableDatabase();
		Cursor c = qb
				.query(subject_db, projection, where, selectionArgs, null, null,
						defaultOrder);
		// Registers the cursor so that notifyChange on this URI, as called by insert, update,
		// delete and bulkInsert, reaches its observers.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] selectionArgs) {
		SQLiteDatabase subject_db = this.dbHelper.getWritableDatabase();

		String table;
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case 1:
			table = "t_city";
			count = subject_db.update(table, values, where, selectionArgs);
			break;
		case 2:
			String area = uri.getPathSegments().get(1);

			String finalWhere = "rowid=" + area
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");

			table = "t_city";

			count = subject_db.update(table, values, finalWhere, selectionArgs);

			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
