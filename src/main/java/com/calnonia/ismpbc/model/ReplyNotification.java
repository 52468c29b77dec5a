/*
 * Holds one reply notification and carries it between three forms: server JSON, a row of a local
 * database table read through a Cursor, and ContentValues for writing that row. The JSON
 * constructor keeps the whole JSON text in wholeBody next to the few fields it pulls out, so a
 * stored row keeps the full payload while its other columns can be queried on their own. sqlId,
 * accountId and dealStatus come only from the database side; JSON leaves them at 0, so toDB writes
 * 0 for them unless their setters ran first.
 */
package com.calnonia.ismpbc.model;

import android.content.ContentValues;
import android.database.Cursor;
import java.io.Serializable;
import org.json.JSONObject;

public class ReplyNotification implements Serializable {

    private static final long serialVersionUID = 0L;

    private int homePrivacy;
    private int type;
    private long homeId;
    private long createTime;
    private long notificationId;
    private String wholeBody;
    private int readState;

    public ReplyNotification() {
    }

    public ReplyNotification(JSONObject json) {
        if (json == null) {
            return;
        }
        this.homePrivacy = json.optInt("homePrivacy");
        this.type = json.optInt("type");
        this.homeId = json.optLong("homeId");
        this.createTime = json.optLong("createTime");
        this.notificationId = json.optLong("notificationId");
        // Takes the whole object as text, including the keys already read into fields above.
        this.wholeBody = json.toString();
        this.readState = json.optInt("readState");
    }

    public int getHomePrivacy() {
        return homePrivacy;
    }

    public int getType() {
        return type;
    }

    public long getHomeId() {
        return homeId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getNotificationId() {
        return notificationId;
    }

    public String getWholeBody() {
        return wholeBody;
    }

    public int getReadState() {
        return readState;
    }

    private long sqlId;
    private long accountId;
    private int dealStatus;

    // One row of the notification table.
    public ReplyNotification(Cursor cursor) {
        // A column missing from the cursor reads as 0 through getLong rather than failing.
        this.sqlId = getLong(cursor, "_id");
        this.accountId = getLong(cursor, "accountid");
        this.notificationId = getLong(cursor, "notificationId");
        // Integer columns are read as long and narrowed with a cast.
        this.type = (int) getLong(cursor, "type");
        this.homeId = getLong(cursor, "homeId");
        this.homePrivacy = (int) getLong(cursor, "homePrivacy");
        this.createTime = getLong(cursor, "createTime");
        this.readState = (int) getLong(cursor, "readState");
        this.dealStatus = (int) getLong(cursor, "dealStatus");
        int index = cursor.getColumnIndex("wholeBody");
        // Read as text, and null when the cursor has no such column.
        this.wholeBody = index < 0 ? null : cursor.getString(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }

    public long getSqlId() {
        return sqlId;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public int getDealStatus() {
        return dealStatus;
    }

    public void setDealStatus(int dealStatus) {
        this.dealStatus = dealStatus;
    }

    /**
     * Uses the same column names the Cursor constructor reads, except _id, which is not written,
     * so sqlId is known only for an object read back from a row.
     */
    public ContentValues toDB() {
        ContentValues values = new ContentValues();
        values.put("accountid", accountId);
        values.put("notificationId", notificationId);
        values.put("homeId", homeId);
        values.put("homePrivacy", homePrivacy);
        values.put("type", type);
        values.put("createTime", createTime);
        values.put("readState", readState);
        values.put("dealStatus", dealStatus);
        values.put("wholeBody", wholeBody);
        return values;
    }

}
