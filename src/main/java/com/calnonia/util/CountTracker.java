/*
 * Counts events per kind in the "count_tracker" preferences, keeping both count_<kind> and the
 * time of the latest event as last_<kind>.
 */
package com.calnonia.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.account.BaseApplication;

/** How often something happened on this install, one counter per kind (1: app start). */
public class CountTracker {

    private static CountTracker instance;

    public static synchronized CountTracker getInstance() {
        if (instance == null) {
            instance = new CountTracker();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences("count_tracker", Context.MODE_PRIVATE);
    }

    /**
     * The read and the increment happen under the instance lock, so two calls cannot store the
     * same total; the third track(1) leaves count_1 at 3.
     */
    public synchronized void track(int kind) {
        SharedPreferences sp = prefs();
        sp.edit().putLong("count_" + kind, sp.getLong("count_" + kind, 0) + 1)
                .putLong("last_" + kind, System.currentTimeMillis()).apply();
    }

    /**
     * A kind never tracked reads as 0.
     */
    public long getCount(int kind) {
        return prefs().getLong("count_" + kind, 0);
    }
}
