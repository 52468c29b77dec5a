package com.calnonia.ismpbc.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.calnonia.plugin.im.ImConversationUri;

/**
 * Unread message counts of the signed-in account, kept in the conversation table's newmsgcount
 * column (one row per chat, keyed by accountid, rids and imgroupid).
 */
public class MessageCounter {

    private static MessageCounter instance;

    private final Context context;
    private final long accountId;

    private MessageCounter(Context context, long accountId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.accountId = accountId;
    }

    // One counter per signed-in account; a new account gets a new counter.
    public static synchronized MessageCounter getInstance(Context context, long accountId) {
        if (instance == null || instance.accountId != accountId) {
            instance = new MessageCounter(context, accountId);
        }
        return instance;
    }

    public static synchronized MessageCounter getInstance() {
        return instance;
    }

    public void logout(Context context) {
        synchronized (MessageCounter.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void setImUnreadCountNoNotification(Context context, long toAccountId, long groupId, int count) {
        ContentValues values = new ContentValues();
        values.put("newmsgcount", count);
        context.getContentResolver().update(ImConversationUri.getConversationUri(context), values,
                "accountid =? and rids =? and imgroupid =? ",
                new String[]{accountId + "", toAccountId + "", groupId + ""});
    }

    public void clearImUnreadCount(Context context, long toAccountId, long groupId, int roomType) {
        setImUnreadCountNoNotification(context, toAccountId, groupId, 0);
    }

    public void clearImUnreadCountAsync(final Context context, final long toAccountId, final long groupId, final int roomType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                clearImUnreadCount(context, toAccountId, groupId, roomType);
            }
        }).start();
    }

    public void clearAll(Context context) {
        ContentValues values = new ContentValues();
        values.put("newmsgcount", 0);
        context.getContentResolver().update(ImConversationUri.getConversationUri(context), values,
                "accountid =? ", new String[]{accountId + ""});
    }

    public int getMsgTotalCount(Context context) {
        int total = 0;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ImConversationUri.getConversationUri(context),
                    new String[]{"newmsgcount"}, "accountid =? ", new String[]{accountId + ""}, null);
            while (cursor != null && cursor.moveToNext()) {
                total += cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return total;
    }
}
