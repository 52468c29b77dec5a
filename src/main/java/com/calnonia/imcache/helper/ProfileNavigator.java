package com.calnonia.imcache.helper;

import android.content.Context;

import com.calnonia.ismpbc.helper.ActivityNavigator;

/** Opens a person's profile, through {@link ActivityNavigator}. */
public class ProfileNavigator {

    public static void openProfile(Context context, long accountId) {
        ActivityNavigator.openPersonPage(context, accountId);
    }
}
