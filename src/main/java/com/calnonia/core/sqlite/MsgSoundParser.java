package com.calnonia.core.sqlite;

import android.content.Context;
import android.net.Uri;

/**
 * Where the notifications that play a message sound are stored: the notification table.
 */
public class MsgSoundParser {

    public static Uri getUri(Context context) {
        return NotificationTable.getContentUri(context);
    }
}
