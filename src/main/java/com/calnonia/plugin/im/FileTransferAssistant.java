/*
 * Queries the conversation table for the current user's row with the assistant account and group
 * id 0. Only when none is found does it insert one named NAME, with an empty message, zero unread
 * count, and both times set to now. If the query fails, it prints the error and returns without
 * inserting; a failed insert is only printed.
 */
package com.calnonia.plugin.im;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.account.BaseApplication;

/**
 * The file-transfer assistant (account 9529), a chat with oneself's other devices. init makes
 * sure its conversation exists in the conversation table, so that the chat shows in the list.
 */
public class FileTransferAssistant {

    public static final long ACCOUNT_ID = 9529L;
    public static final String NAME = "传输助手";

    public static void init() {
        Context context = BaseApplication.getInstance();
        String me = String.valueOf(BaseApplication.getInstance().getUserId());
        // Placeholders bind the user id and the assistant id, and imgroupid =0 restricts the match
        // to the one-to-one conversation.
        String selection = "accountid =? and rids =? and imgroupid =0";
        String[] args = new String[]{me, String.valueOf(ACCOUNT_ID)};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ImConversationUri.getConversationUri(context),
                    new String[]{"_id"}, selection, args, null);
            if (cursor != null && cursor.getCount() > 0) {
                // The row already exists, so there is nothing to insert; the finally block still
                // closes the cursor.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // No row is inserted when the query could not confirm that none exists.
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Creation and latest time share one timestamp. Every value is stored as a string except
        // newmsgcount.
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("accountid", me);
        values.put("rids", String.valueOf(ACCOUNT_ID));
        values.put("imgroupid", "0");
        values.put("groupname", NAME);
        values.put("msg", "");
        values.put("createtime", String.valueOf(now));
        values.put("latesttime", String.valueOf(now));
        values.put("newmsgcount", 0);
        try {
            context.getContentResolver().insert(ImConversationUri.getConversationUri(context), values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
