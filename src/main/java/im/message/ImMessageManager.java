package im.message;

import android.content.Context;
import android.content.Intent;

import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.IMForDisplay;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.ImThreadManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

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
        if (notify) {
            notifyNewMessage(im);
        }
    }

    /** A batch of pushed messages (each a command JSON holding "message", or the message itself). */
    public void onMessageBatch(List<JSONObject> commands) {
        if (commands == null || commands.isEmpty()) {
            return;
        }
        IM last = null;
        for (JSONObject command : commands) {
            if (command == null) {
                continue;
            }
            JSONObject message = command.optJSONObject("message");
            IM im = new IMForDisplay(message != null ? message : command, true);
            saveImInternal(im, false, 0L, false, true);
            last = im;
        }
        if (last != null) {
            notifyNewMessage(last);
        }
    }

    public void onNewIm(IM im) {
        saveIm(im);
    }
}
