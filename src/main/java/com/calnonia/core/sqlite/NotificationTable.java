/*
 * Names the notification table and its columns, and builds the table's content uri from the
 * authority in the authorities_im string resource, so that the provider and its callers agree on
 * the path.
 */
package com.calnonia.core.sqlite;

import android.content.Context;
import android.net.Uri;

import com.calnonia.ismpbc.R;

/**
 * The table of received notifications (replies, praises, feed notices), reached through the
 * app's IM content provider.
 */
public class NotificationTable {

    public static final String TABLE_NAME = "t_notification";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ACCOUNT_ID = "accountid";
    public static final String COLUMN_NOTIFICATION_ID = "notificationId";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_CREATE_TIME = "createTime";
    public static final String COLUMN_READ_STATE = "readState";
    public static final String COLUMN_BODY = "wholeBody";
    public static final String COLUMN_HOME_ID = "homeId";

    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + context.getResources().getString(R.string.authorities_im) + "/" + TABLE_NAME);
    }
}
