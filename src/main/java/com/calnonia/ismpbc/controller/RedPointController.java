/*
 * Keeps each red point's count in shared preferences under a key built from the signed-in user's
 * id and the point id, so each account has its own set. Reads go straight to preferences.
 * updateRedPoint writes the count, then shows the bound view for that point if it is still alive,
 * or hides it for zero or less. Binding a view does not set its visibility by itself.
 */
package com.calnonia.ismpbc.controller;

import android.content.Context;
import android.view.View;

import app.account.BaseApplication;

import com.calnonia.util.SharedPrefUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Numbered red points of the side menu entries, kept per account in preferences. A bound view
 * follows later updates of its point.
 */
public class RedPointController {

    private static final String PREF_TAG = "RedPointController";
    private static final RedPointController instance = new RedPointController();

    /**
     * One view per point id, so binding again replaces the earlier view. Weak references let a
     * bound view be collected once its screen is gone.
     */
    private final HashMap<Integer, WeakReference<View>> boundViews = new HashMap<Integer, WeakReference<View>>();

    public static RedPointController getInstance() {
        return instance;
    }

    private static Context context() {
        return BaseApplication.getInstance();
    }

    private static String key(int pointId) {
        return "red_point_" + BaseApplication.getInstance().getUserId() + "_" + pointId;
    }

    public int getCount(int pointId) {
        return SharedPrefUtils.getIntPref(context(), PREF_TAG, key(pointId), 0);
    }

    public boolean hasRedPoint(int pointId) {
        return getCount(pointId) > 0;
    }

    /**
     * Sets the count of a red point; null clears it.
     */
    public void updateRedPoint(int pointId, Integer count) {
        // Zero and negative counts both leave the point hidden.
        SharedPrefUtils.putIntPref(context(), PREF_TAG, key(pointId), count == null ? 0 : count);
        WeakReference<View> ref = boundViews.get(pointId);
        View view = ref == null ? null : ref.get();
        if (view != null) {
            view.setVisibility(hasRedPoint(pointId) ? View.VISIBLE : View.GONE);
        }
    }

    public void bindRedPointView(View view, int pointId) {
        boundViews.put(pointId, new WeakReference<View>(view));
    }
}
