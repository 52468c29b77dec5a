/*
 * Static forwarders to ActivityNavigator for targets reached from post lists. No state is held.
 * Each call maps onto one navigator method, sometimes under a different name.
 */
package com.calnonia.imcache.helper;

import android.content.Context;

import com.calnonia.ismpbc.helper.ActivityNavigator;

import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.model.GroupReportModel;
import com.calnonia.plugin.im.IM;

/** Opens pages from the home's post lists, through {@link ActivityNavigator}. */
public class PageRouter {

    /**
     * This uses openPersonPageFrom, the variant that also takes the home, unlike the one-argument
     * person page helpers.
     */
    public static void openPersonPage(Context context, long accountId, long homeId) {
        ActivityNavigator.openPersonPageFrom(context, accountId, homeId);
    }

    public static void openMapPage(Context context, String title, double lat, double lng) {
        ActivityNavigator.openMapView(context, title, lat, lng);
    }

    /** A shared link / article message. */
    public static void openImMessage(Context context, IM im) {
        // The message opens as a web article through openWebArticle.
        ActivityNavigator.openWebArticle(context, im);
    }

    /**
     * A paid video goes to the simple media player with only path, cover and title, not to the
     * video player that openVideoDetail uses.
     */
    public static void openPaidVideo(Context context, String path, String picUrl, String title) {
        ActivityNavigator.openMediaPlayerSimple(context, path, picUrl, title);
    }

    public static void openVideoDetail(Context context, String url, String picUrl, long homeId, AldeRioPostInfo post,
                                       boolean silent) {
        // The post and the silent flag are forwarded unchanged to openVideoPlayer.
        ActivityNavigator.openVideoPlayer(context, url, picUrl, homeId, post, silent);
    }

    public static void openReportPage(Context context, int from, GroupReportModel model) {
        ActivityNavigator.openReport(context, from, model);
    }

    public static void openInviteCodeList(Context context) {
        ActivityNavigator.openInviteCodeList(context);
    }
}
