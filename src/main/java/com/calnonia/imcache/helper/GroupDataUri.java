/*
 * Remembers the newest active id in shared preferences. When recordLatestActiveId sees a larger
 * id, it saves it and calls notifyActiveCountChanged. That method posts a refresh Intent on
 * EventBus if WatchRoomFragment is resumed, and otherwise calls setOnCountRefreshListener with
 * null.
 */
package com.calnonia.imcache.helper;

import android.content.Intent;

import app.account.BaseApplication;
import app.fragment2.WatchRoomFragment;

import com.calnonia.util.SharedPrefUtils;

import org.greenrobot.eventbus.EventBus;

public class GroupDataUri {
    public interface OnCountRefreshListener {
    }

    private static void notifyActiveCountChanged() {
        // The refresh event is posted only while the fragment is resumed.
        if (WatchRoomFragment.resumed) {
            EventBus.getDefault().post(new Intent("WatchRoomFragment_INTENT_REFRESH_NEW_ACTIVE_MSG_COUNT_ONLY"));
        } else {
            setOnCountRefreshListener(null);
        }
    }

    public static void setOnCountRefreshListener(OnCountRefreshListener listener) {
    }

    public static void clearActiveCount() {
    }

    public static void resetActiveCount() {
    }

    public static void recordLatestActiveId(long newId) {
        BaseApplication c = BaseApplication.getInstance();
        // Only a strictly larger id is saved and announced. With the default of 0, any first
        // positive id is stored, and equal or older ids do nothing.
        if (newId > SharedPrefUtils.getLongPref(c, "WatchRoomFragment_SP_ALL_ACTIVE_LAST_ID", "KEY_LAST_ID", 0L)) {
            SharedPrefUtils.putLongPref(c, "WatchRoomFragment_SP_ALL_ACTIVE_LAST_ID", "KEY_LAST_ID", newId);
            notifyActiveCountChanged();
        }
    }
}
