package com.calnonia.imcache.helper;

import android.content.Context;

import com.calnonia.ismpbc.helper.ActivityNavigator;

/** Opens pages from fragments, through {@link ActivityNavigator}. */
public class IntentHelper {

    public static void openPersonPageFrom(Context context, long accountId, long homeId) {
        ActivityNavigator.openPersonPageFrom(context, accountId, homeId);
    }

    /** Edits a logo (a home's): its id, current logo and the request code of the result. */
    public static void openLogoEdit(Context context, long id, String logo, int requestCode) {
        ActivityNavigator.openHeaderIcon(context, id, logo, requestCode);
    }

    public static void openVideoList(Context context, int requestCode) {
        ActivityNavigator.openVideoList(context, requestCode);
    }
}
