/*
 * Forwards each call unchanged to ActivityNavigator and keeps no state. Some methods reach targets
 * with other names: openFollowFansList goes to openMyFollow and openMapLocation goes to
 * openMapView.
 */
package com.calnonia.imcache.helper;

import android.content.Context;

import com.calnonia.ismpbc.helper.ActivityNavigator;

import com.calnonia.ismpbc.model.GroupReportModel;

/** Opens pages from the drawer and record screens, through {@link ActivityNavigator}. */
public class JumpHelper {

    public static void openPersonPage(Context context, long accountId, long homeId, String source, int from) {
        // source and from pass through as given; this class reads neither.
        ActivityNavigator.openPersonPageWithFrom(context, accountId, homeId, source, from);
    }

    public static void openReport(Context context, int from, GroupReportModel model) {
        ActivityNavigator.openReport(context, from, model);
    }

    public static void openQrCode(Context context, int from) {
        ActivityNavigator.openQrCode(context, from);
    }

    public static void openModifyDrawerBg(Context context) {
        ActivityNavigator.openModifyDrawerBg(context);
    }

    /** The follow list of the account: type 1 follows, 2 fans. */
    public static void openFollowFansList(Context context, long accountId, int type, int requestCode) {
        // type is not checked here, so a value other than 1 or 2 reaches openMyFollow as is.
        ActivityNavigator.openMyFollow(context, accountId, type, requestCode);
    }

    public static void openMapLocation(Context context, String title, double lat, double lng) {
        ActivityNavigator.openMapView(context, title, lat, lng);
    }
}
