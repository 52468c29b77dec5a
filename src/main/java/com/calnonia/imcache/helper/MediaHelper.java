/*
 * Forwards the camera request unchanged to ActivityNavigator; from and requestCode are not
 * checked, and nothing is kept.
 */
package com.calnonia.imcache.helper;

import android.content.Context;

import com.calnonia.ismpbc.helper.ActivityNavigator;

/** Opens the camera, through {@link ActivityNavigator}. */
public class MediaHelper {

    public static void openCamera(Context context, int from, int requestCode) {
        ActivityNavigator.openCamera(context, from, requestCode);
    }
}
