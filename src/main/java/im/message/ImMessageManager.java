package im.message;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.calnonia.imcache.helper.MessageCache;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.IMForDisplay;
import com.calnonia.plugin.im.ImConversationUri;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.ImThreadManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.account.BaseApplication;

/**
 * Stores the messages that arrive (pushed one by one or in batches, or loaded as history) in the
 * local IM store, each once (by its server id), in its conversation thread, and tells the open
 * pages ("com.calnonia.action.send.im.data.set.change").
 */
public class ImMessageManager {

    public static final String ACTION_DATA_SET_CHANGE = "com.calnonia.action.send.im.data.set.change";

    private static ImMessageManager instance;

    public static synchronized ImMessageManager getInstance() {
        if (instance == null) {
            instance = new ImMessageManager();
        }
        return instance;
    }

    /** Announces a stored message to the open pages. */
    public static void notifyNewMessage(IM im) {
        Intent intent = new Intent(ACTION_DATA_SET_CHANGE);
        if (im != null) {
            intent.putExtra("imId", im.getImId());
            intent.putExtra("imGroupId", im.getImGroupId());
        }
        EventBus.getDefault().post(intent);
    }

    /** Stores loaded history messages that are not stored yet; no announcement. */
    public void insertImBatch(List<? extends IM> messages) {
        if (messages == null) {
            return;
        }
        for (IM im : messages) {
            saveImInternal(im, true, 0L, false, false);
        }
    }

    /** Stores a received message and announces it. */
    public void saveIm(IM im) {
        saveImInternal(im, false, 0L, true, true);
    }

    /**
     * Stores the message unless one with its server id is stored already. history marks loaded
     * history; groupId is its thread (0: found or made here); notify announces it; markUnread
     * leaves it unread (new) rather than read.
     */
    public void saveImInternal(IM im, boolean history, long groupId, boolean notify, boolean markUnread) {
        if (im == null) {
            return;
        }
        Context context = BaseApplication.getInstance();
        if (im.getImId() > 0 && ImDbHelper.findIm(context, im.getImId()) != null) {
            return;
        }
        if (im.getAccountId() <= 0) {
            im.setAccountId(BaseApplication.getInstance().getUserId());
        }
        im.setGroupId(groupId > 0 ? groupId : ImThreadManager.getThreadIdForIm(context, im));
        ImDbHelper.insertIm(context, im);
        if (markUnread && !history && im.getFromAccount() != BaseApplication.getInstance().getUserId()) {
            addUnread(context, im.getGroupId());
        }
        if (notify) {
            notifyNewMessage(im);
        }
    }

    /** One more unread message in the conversation thread (its local id). */
    private static void addUnread(Context context, long threadId) {
        Uri uri = ImConversationUri.getConversationUri(context);
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"newmsgcount"}, "_id = ?",
                new String[]{String.valueOf(threadId)}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("newmsgcount", cursor.getInt(0) + 1);
                context.getContentResolver().update(uri, values, "_id = ?", new String[]{String.valueOf(threadId)});
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** A batch of pushed messages (each a command JSON holding "message", or the message itself). */
    public void onMessageBatch(List<JSONObject> commands) {
        if (commands == null || commands.isEmpty()) {
            return;
        }
        IM last = null;
        final List<IMForDisplay> received = new ArrayList<>();
        for (JSONObject command : commands) {
            if (command == null) {
                continue;
            }
            JSONObject message = command.optJSONObject("message");
            IMForDisplay im = new IMForDisplay(message != null ? message : command, true);
            saveImInternal(im, false, 0L, false, true);
            received.add(im);
            last = im;
        }
        if (last != null) {
            notifyNewMessage(last);
        }
        // An open chat lists what MessageCache keeps for it: those lists are its list's data, so the stored messages
        // go in on the main thread (this runs on a push worker), from a list of their own. The one-to-one chat open
        // on the sender reads it.
        BaseApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                for (IMForDisplay im : received) {
                    MessageCache.getInstance().onNewMessage(im);
                    if (im.getImGroupId() == 0) {
                        EventBus.getDefault().post(new Intent("com.calnonia.lx.help.group.ACTION_CLEAR_MSG_NEW_UNREAD_COUNT")
                                .putExtra("toAid", im.getFromAccount()));
                    }
                }
            }
        });
    }

    public void onNewIm(IM im) {
        saveIm(im);
    }
}
