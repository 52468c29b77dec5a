/*
 * Answers whether night mode is on by reading the application's current configuration through one
 * lazily created, lock-guarded shared instance.
 */
package com.calnonia.plugin.im;

import android.content.res.Configuration;

import app.account.BaseApplication;

/** Whether the app shows in the system's night (dark) mode. */
public class ThemeManager {

    private static ThemeManager instance;

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public boolean isNightMode() {
        // The mask drops the uiMode type bits, leaving only the night flag to compare.
        int mode = BaseApplication.getInstance().getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }
}
