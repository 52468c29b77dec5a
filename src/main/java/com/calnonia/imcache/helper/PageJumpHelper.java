/*
 * Static forwarders from this package to ActivityNavigator for person pages. No state is held
 * between calls, and each method passes its arguments on unchanged.
 */
package com.calnonia.imcache.helper;

import android.content.Context;

import com.calnonia.ismpbc.helper.ActivityNavigator;

import com.calnonia.core.model.CloudContact;

/** Opens person pages, through {@link ActivityNavigator}. */
public class PageJumpHelper {

    public static void openPersonPage(Context context, long accountId) {
        ActivityNavigator.openPersonPage(context, accountId);
    }

    /**
     * This opens the same page as openPersonPage, because both call
     * ActivityNavigator.openPersonPage.
     */
    public static void openPersonDetail(Context context, long accountId) {
        ActivityNavigator.openPersonPage(context, accountId);
    }

    /**
     * The contact is handed on as given.
     */
    public static void openPersonInfoEdit(Context context, long accountId, CloudContact contact) {
        ActivityNavigator.openPersonInfoEdit(context, accountId, contact);
    }
}
