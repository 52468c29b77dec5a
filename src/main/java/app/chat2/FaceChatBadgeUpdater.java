/*
 * Sums the face-chat unread column over every row of the cursor, restores the cursor's position,
 * and posts the badge event only when the total has changed since the last post.
 */
package app.chat2;

import android.content.Intent;
import android.database.Cursor;

import org.greenrobot.eventbus.EventBus;

/**
 * Totals the face-chat unread counts of the conversation list's rows and posts the total
 * ("FaceChatBadgeUpdater_INTENT_BADGE", extra "count") for the face-chat tab's badge.
 */
public class FaceChatBadgeUpdater {

    public static final String ACTION_BADGE = "FaceChatBadgeUpdater_INTENT_BADGE";
    /**
     * Starts at -1 so that the first call posts even a total of 0.
     */
    private static int lastCount = -1;

    public static void updateFaceChatBadge(Cursor cursor) {
        int total = 0;
        if (cursor != null && !cursor.isClosed()) {
            int column = cursor.getColumnIndex("new_msg_count_face_chat");
            if (column >= 0) {
                int position = cursor.getPosition();
                if (cursor.moveToFirst()) {
                    do {
                        total += cursor.getInt(column);
                    } while (cursor.moveToNext());
                }
                // Put back where it was, so the caller's place in the cursor is kept.
                cursor.moveToPosition(position);
            }
        }
        if (total != lastCount) {
            lastCount = total;
            Intent intent = new Intent(ACTION_BADGE);
            intent.putExtra("count", total);
            EventBus.getDefault().post(intent);
        }
    }
}
