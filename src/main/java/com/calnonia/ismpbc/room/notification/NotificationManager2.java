/*
 * Keeps one shared instance plus static per-account state: the account id the state belongs to,
 * and a map of ids to NotificationRoom read from a serialized file in that account's directory.
 * initForAccount sets up that map and must run before anything reads it, since the map stays null
 * until then. Posting goes through the default EventBus as an EventMessage with code 100, whose
 * data is either a node or null for a plain refresh.
 */
package com.calnonia.ismpbc.room.notification;

import android.content.Context;

import com.calnonia.core.model.EventMessage;
import com.calnonia.util.FileUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class NotificationManager2 {
    /**
     * Created eagerly and never replaced, so every initForAccount call returns this same object
     * whatever account it switches to.
     */
    private static NotificationManager2 instance = new NotificationManager2();

    /**
     * Remembers which account the current map was loaded for; comparing it with the incoming id
     * decides whether to reload from disk.
     */
    private static long ownerId;

    public static NotificationManager2 initForAccount(Context context, long accountId) {
        // Account 0 gets an empty, unsaved map and clears ownerId. A later call with a real
        // account then takes the account-change branch and reloads its saved map.
        if (accountId == 0) {
            ownerId = 0;
            rooms = new HashMap<>();
        } else if (ownerId != accountId) {
            //首次进入或账户发生变化
            ownerId = accountId;
            // The cast is unchecked; a null result, such as when nothing was saved for this
            // account yet, falls through to an empty map on the next line.
            HashMap<Long, NotificationRoom> map = (HashMap<Long, NotificationRoom>) FileUtil.readObject(FileUtil.getAccountPath(context, accountId) + "ChatGroupNotificationManager_5");
            rooms = map != null ? map : new HashMap<Long, NotificationRoom>();
        } else {
            //同一个账号重复登录
            if (rooms == null) {
                // A repeat call for the same account keeps the loaded map and only fills it in if
                // it is still null.
                rooms = new HashMap<>();
            }
        }
        return instance;
    }

    private static HashMap<Long, NotificationRoom> rooms;

    private NotificationManager2() {
    }

    public void notifyRefresh() {
        // eventbus事件
        postNotification(null);
    }

    /**
     * Subscribers tell events apart by code 100; with a null node this is the same event that
     * notifyRefresh sends.
     */
    public void postNotification(NotificationNode node) {
        EventMessage event = new EventMessage(100);
        event.setData(node);
        EventBus.getDefault().post(event);
    }

    /**
     * Returns false for every type, so callers never see a silenced notification.
     */
    public boolean isSilenced(int notificationType) {
        return false;
    }

}
