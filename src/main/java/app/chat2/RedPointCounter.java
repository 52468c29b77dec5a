package app.chat2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.calnonia.plugin.im.ImConversationUri;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import app.account.BaseApplication;

/**
 * The red points of a one-to-one chat page: its face-chat tab (new_msg_count_face_chat) and its
 * message tab (newmsgcount), per peer and talk channel (show_flag_new). A registered page is
 * told by "RedPointCounter_INTENT_REFRESH" when they change.
 */
public class RedPointCounter {

    public static final String ACTION_REFRESH = "RedPointCounter_INTENT_REFRESH";
    private static final Map<String, Integer> registered = new HashMap<>();

    private static String key(long accountId, int channel) {
        return accountId + "_" + channel;
    }

    /** A chat page with the peer and channel is open, on the tab index. */
    public static void register(long accountId, int channel, int index) {
        registered.put(key(accountId, channel), index);
    }

    public static void remove(long accountId, int channel) {
        registered.remove(key(accountId, channel));
    }

    public static int getFaceChatCount(long accountId, int channel) {
        return count(accountId, channel, "new_msg_count_face_chat");
    }

    public static int getRedPointCount(long accountId, int channel) {
        return count(accountId, channel, "newmsgcount");
    }

    /** Clears a tab's count: type 0 the face-chat tab, otherwise the message tab. */
    public static void clearRedPoint(long accountId, int channel, int type) {
        update(accountId, channel, type == 0 ? "new_msg_count_face_chat" : "newmsgcount", 0);
        refresh();
    }

    /** Sets the face-chat tab's count. */
    public static void setNewMsgCount(long accountId, int channel, int count) {
        update(accountId, channel, "new_msg_count_face_chat", count);
        refresh();
    }

    /** Tells open pages to redraw their red points. */
    public static void refresh() {
        EventBus.getDefault().post(new Intent(ACTION_REFRESH));
    }

    private static int count(long accountId, int channel, String column) {
        return ImUnreadCounter.sum(BaseApplication.getInstance(),
                "accountid =? and rids =? and imgroupid =0 and show_flag_new =?",
                new String[]{String.valueOf(BaseApplication.getInstance().getUserId()), String.valueOf(accountId),
                        String.valueOf(channel)}, column);
    }

    private static void update(long accountId, int channel, String column, int value) {
        Context context = BaseApplication.getInstance();
        ContentValues values = new ContentValues();
        values.put(column, value);
        try {
            context.getContentResolver().update(ImConversationUri.getConversationUri(context), values,
                    "accountid =? and rids =? and imgroupid =0 and show_flag_new =?",
                    new String[]{String.valueOf(BaseApplication.getInstance().getUserId()), String.valueOf(accountId),
                            String.valueOf(channel)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
