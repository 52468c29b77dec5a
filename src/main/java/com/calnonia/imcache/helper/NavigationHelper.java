package com.calnonia.imcache.helper;

import android.content.Context;

import com.calnonia.ismpbc.helper.ActivityNavigator;

/** Opens pages from menus and drawers, through {@link ActivityNavigator}. */
public class NavigationHelper {

    public static void openPersonPage(Context context, long accountId) {
        ActivityNavigator.openPersonPage(context, accountId);
    }

    /** A person seen in a home: source "0" / "1" and from tell the page where it was opened. */
    public static void openPersonPageById(Context context, long accountId, long homeId, String source, int from) {
        ActivityNavigator.openPersonPageWithFrom(context, accountId, homeId, source, from);
    }

    public static void openQrCode(Context context, int from) {
        ActivityNavigator.openQrCode(context, from);
    }

    public static void openSettings(Context context) {
        ActivityNavigator.openSettings(context);
    }

    public static void openLocalContacts(Context context) {
        ActivityNavigator.openLocalContactInvite(context);
    }

    public static void openGroupContacts(Context context) {
        ActivityNavigator.openContacts(context);
    }

    public static void openLocationPicker(Context context, int requestCode) {
        ActivityNavigator.openLocationSearch(context, requestCode);
    }
}
