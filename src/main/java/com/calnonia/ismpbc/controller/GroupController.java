package com.calnonia.ismpbc.controller;

import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import app.config.MsgNotifySettings;

/** Whether message notifications may show their content, and applying a change of that. */
public class GroupController {

    private static GroupController instance;

    public static synchronized GroupController getInstance() {
        if (instance == null) {
            instance = new GroupController();
        }
        return instance;
    }

    /** Content can be shown only while the system lets the app post notifications. */
    public boolean canShowDetails(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Applies the "show details" setting to what is on screen: with details turned off, the
     * message notifications already shown (which carry their text) are taken away.
     */
    public void updateNotificationDetails(Context context) {
        if (!MsgNotifySettings.isShowDetail(context)) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancelAll();
            }
        }
    }
}
