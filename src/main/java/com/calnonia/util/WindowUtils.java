package com.calnonia.util;

import android.app.Activity;
import android.graphics.Color;

import statusbar.StatusBarHelper;

/** Window look shared by the white-header list screens: a white status bar with dark icons. */
public class WindowUtils {

    public static void setupWindow(Activity activity) {
        StatusBarHelper.setColor(activity, Color.WHITE, 0);
        StatusBarHelper.setLightMode(activity);
    }
}
