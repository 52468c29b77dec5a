package com.calnonia.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.account.BaseApplication;

/**
 * Keeps the location last picked on the map screens, so a publish screen opened afterwards can
 * read it. init/reset forget it before a new pick; load/prepare read the saved one.
 */
public class AppCacheManager {

    private static final String PREFS = "app_cache";
    private static AppCacheManager instance;

    private boolean loaded;
    private double lat;
    private double lng;
    private String address = "";

    public static synchronized AppCacheManager getInstance() {
        if (instance == null) {
            instance = new AppCacheManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized void load() {
        SharedPreferences sp = prefs();
        lat = Double.longBitsToDouble(sp.getLong("lat", Double.doubleToLongBits(0)));
        lng = Double.longBitsToDouble(sp.getLong("lng", Double.doubleToLongBits(0)));
        address = sp.getString("address", "");
        loaded = true;
    }

    public synchronized void prepare() {
        if (!loaded) {
            load();
        }
    }

    public synchronized void init() {
        reset();
        loaded = true;
    }

    public synchronized void reset() {
        lat = 0;
        lng = 0;
        address = "";
        prefs().edit().clear().apply();
    }
}
