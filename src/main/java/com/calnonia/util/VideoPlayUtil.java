/*
 * Passes each video-opening call unchanged to the inherited openVideoPlayer.
 */
package com.calnonia.util;

import android.content.Context;

import com.calnonia.ismpbc.helper.ActivityNavigator;

/** Opens a video in the player. */
public class VideoPlayUtil extends ActivityNavigator {

    public static void openVideo(Context context, String url, String picUrl, String title, boolean silent, long position) {
        openVideoPlayer(context, url, picUrl, title, silent, position);
    }
}
