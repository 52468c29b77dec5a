package app.chat2;

import android.content.Context;
import android.database.Cursor;

import com.calnonia.plugin.im.ImConversationUri;

import app.account.BaseApplication;

/** Unread message counts read from the conversation table. */
public class ImUnreadCounter {

    /** The unread count of the conversation with a person (rids) or a group (imGroupId). */
    public static int getConversationUnread(long rids, long imGroupId) {
        Context context = BaseApplication.getInstance();
        String selection = "accountid =? and rids =? and imgroupid =?";
        String[] args = new String[]{String.valueOf(BaseApplication.getInstance().getUserId()), String.valueOf(rids),
                String.valueOf(imGroupId)};
        return sum(context, selection, args, "newmsgcount");
    }

    static int sum(Context context, String selection, String[] args, String column) {
        int total = 0;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ImConversationUri.getConversationUri(context),
                    new String[]{column}, selection, args, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    total += cursor.getInt(0);
                }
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
