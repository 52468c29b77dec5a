package com.calnonia.imcache.helper;

import android.content.Context;

import com.calnonia.ismpbc.helper.ActivityNavigator;

/** Opens a person's page, through {@link ActivityNavigator}. */
public class PersonPageHelper {

    public static void openPersonPage(Context context, long accountId) {
        ActivityNavigator.openPersonPage(context, accountId);
    }
}
