/*
 * Thin static pass-throughs that hand each call's arguments unchanged to the matching
 * ActivityNavigator method. No state is kept and no call order is needed; any checks or intent
 * building happen in ActivityNavigator.
 */
package com.calnonia.imcache.helper;

import android.content.Context;

import com.calnonia.ismpbc.helper.ActivityNavigator;

import com.calnonia.core.model.MediaResource;
import com.calnonia.plugin.im.IM;

import java.util.ArrayList;

/** Opens pages from posts and messages, through {@link ActivityNavigator}. */
public class AppNavigator {

    public static void openPersonPageFrom(Context context, long accountId, long homeId) {
        ActivityNavigator.openPersonPageFrom(context, accountId, homeId);
    }

    public static void openGalleryDefault(Context context, ArrayList<MediaResource> medias, int index, int type) {
        // index and type are not checked here, so whether index must fall within medias is decided
        // by ActivityNavigator.
        ActivityNavigator.openGalleryDefault(context, medias, index, type);
    }

    public static void openMapView(Context context, String title, double lat, double lng) {
        ActivityNavigator.openMapView(context, title, lat, lng);
    }

    public static void openWebArticle(Context context, IM im) {
        ActivityNavigator.openWebArticle(context, im);
    }
}
