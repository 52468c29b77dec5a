package com.calnonia.core.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

import app.account.BaseApplication;

/**
 * One row of the notification table: the server's notification JSON kept whole (wholeBody) with
 * the fields the lists filter and sort on.
 */
public class NewNotification {

    private long notificationId;
    private int type;
    private long createTime;
    private int readState;
    private long homeId;
    private String wholeBody;

    /** From a notification pushed by the server. */
    public NewNotification(JSONObject data) {
        parseData(data);
    }

    /** From the current row of a query on the table. */
    public NewNotification(Cursor cursor) {
        notificationId = getLong(cursor, NotificationTable.COLUMN_NOTIFICATION_ID);
        type = (int) getLong(cursor, NotificationTable.COLUMN_TYPE);
        createTime = getLong(cursor, NotificationTable.COLUMN_CREATE_TIME);
        readState = (int) getLong(cursor, NotificationTable.COLUMN_READ_STATE);
        homeId = getLong(cursor, NotificationTable.COLUMN_HOME_ID);
        int bodyIndex = cursor.getColumnIndex(NotificationTable.COLUMN_BODY);
        wholeBody = bodyIndex >= 0 ? cursor.getString(bodyIndex) : null;
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getLong(index) : 0;
    }

    /** Reads the fields of the server JSON; a notification starts unread. */
    public void parseData(JSONObject data) {
        if (data == null) {
            data = new JSONObject();
        }
        wholeBody = data.toString();
        notificationId = data.optLong("id");
        type = data.optInt("type");
        createTime = data.optLong("createTime", System.currentTimeMillis());
        readState = 0;
        JSONObject ext = data.optJSONObject("extJson");
        JSONObject feed = ext == null ? null : ext.optJSONObject("feed");
        homeId = feed == null ? 0 : feed.optLong("home_id");
    }

    /** The row to insert for the current account. */
    public ContentValues toDB() {
        ContentValues values = new ContentValues();
        values.put(NotificationTable.COLUMN_ACCOUNT_ID, BaseApplication.getInstance().getUserId());
        values.put(NotificationTable.COLUMN_NOTIFICATION_ID, notificationId);
        values.put(NotificationTable.COLUMN_TYPE, type);
        values.put(NotificationTable.COLUMN_CREATE_TIME, createTime);
        values.put(NotificationTable.COLUMN_READ_STATE, readState);
        values.put(NotificationTable.COLUMN_HOME_ID, homeId);
        values.put(NotificationTable.COLUMN_BODY, wholeBody);
        return values;
    }

    public long getNotificationId() {
        return notificationId;
    }

    public int getType() {
        return type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getReadState() {
        return readState;
    }

    public long getHomeId() {
        return homeId;
    }

    public String getWholeBody() {
        return wholeBody;
    }
}
