/*
 * Thin layer over WalletPrefs for the gesture lock and the payment password. Every method except
 * refreshGestureState forwards to a single WalletPrefs call with the same context, so storage keys
 * and format live there. refreshGestureState is the only method that does more: it posts the
 * current enabled flag on the default EventBus so subscribers can react.
 */
package com.calnonia.ismpbc.equity;

import android.content.Context;
import android.content.Intent;

import com.calnonia.ismpbc.wallet.WalletPrefs;

import org.greenrobot.eventbus.EventBus;

/**
 * Gesture and payment passwords of the equity screens, kept in the wallet's preferences.
 */
public class GestureStorage {

    /**
     * Action of the Intent that refreshGestureState posts. Subscribers match on this exact string,
     * so renaming it cuts them off.
     */
    public static final String ACTION_GESTURE_STATE_CHANGED = "GestureStorage_ACTION_GESTURE_STATE_CHANGED";

    public static boolean hasGesturePassword(Context context) {
        return WalletPrefs.hasGesture(context);
    }

    public static boolean isGestureEnabled(Context context) {
        return WalletPrefs.isGestureEnabled(context);
    }

    public static void setGestureEnabled(Context context, boolean enabled) {
        WalletPrefs.setGestureEnabled(context, enabled);
    }

    public static void saveGesture(Context context, String gesture) {
        WalletPrefs.setGestureDetails(context, gesture);
    }

    // Tells the open wallet screens that the gesture setting changed.
    public static void refreshGestureState(Context context) {
        Intent intent = new Intent(ACTION_GESTURE_STATE_CHANGED);
        // The extra is read back from WalletPrefs at call time, so call this after
        // setGestureEnabled for the new value to go out.
        intent.putExtra("enabled", isGestureEnabled(context));
        EventBus.getDefault().post(intent);
    }

    public static String getPayPassword(Context context) {
        return WalletPrefs.getDealPwd(context);
    }

    public static void savePayPassword(Context context, String password) {
        WalletPrefs.setDealPwd(context, password);
    }
}
