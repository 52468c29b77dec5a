package com.calnonia.imcache.helper;

import android.content.Context;

import com.calnonia.ismpbc.helper.ActivityNavigator;

/** Opens person pages from member lists, through {@link ActivityNavigator}. */
public class PersonNavigator {

    public static void openPersonPage(Context context, long accountId) {
        ActivityNavigator.openPersonPage(context, accountId);
    }

    public static void openPersonDetail(Context context, long accountId) {
        ActivityNavigator.openPersonPage(context, accountId);
    }

    /** A member as seen in the home. */
    public static void openMemberDetail(Context context, long accountId, long homeId) {
        ActivityNavigator.openPersonPageFrom(context, accountId, homeId);
    }
}
