/*
 * Static forwarders to ActivityNavigator, used from list screens. No state is kept, and each
 * method passes its arguments straight on. What a page does with from, source or requestCode is
 * decided by the navigator.
 */
package com.calnonia.imcache.helper;

import android.content.Context;

import com.calnonia.ismpbc.helper.ActivityNavigator;

import com.calnonia.ismpbc.model.GroupReportModel;

/** Opens detail pages from lists, through {@link ActivityNavigator}. */
public class PageNavigator {

    public static void openPersonPage(Context context, long accountId) {
        ActivityNavigator.openPersonPage(context, accountId);
    }

    /**
     * Despite the shared name, this calls openPersonPageWithFrom, which also carries homeId,
     * source and from along with the account.
     */
    public static void openPersonPageById(Context context, long accountId, long homeId, String source, int from) {
        ActivityNavigator.openPersonPageWithFrom(context, accountId, homeId, source, from);
    }

    public static void openReport(Context context, int from, GroupReportModel model) {
        ActivityNavigator.openReport(context, from, model);
    }

    public static void openCircleDetail(Context context, long feedId) {
        ActivityNavigator.openCircleDetail(context, feedId);
    }

    /**
     * requestCode is passed through untouched.
     */
    public static void openCollectDetail(Context context, long collectId, int requestCode) {
        ActivityNavigator.openCollectDetail(context, collectId, requestCode);
    }

    public static void openLocationSearch(Context context, int requestCode) {
        ActivityNavigator.openLocationSearch(context, requestCode);
    }

    /**
     * Title and coordinates are forwarded as given, with no range check here.
     */
    public static void openMapView(Context context, String title, double lat, double lng) {
        ActivityNavigator.openMapView(context, title, lat, lng);
    }
}
