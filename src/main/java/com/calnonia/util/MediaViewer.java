package com.calnonia.util;

import android.content.Context;

import com.calnonia.ismpbc.helper.ActivityNavigator;

/** Opens a video of a comment or note in the player. */
public class MediaViewer extends ActivityNavigator {

    public static void open(Context context, String url, String picUrl, String title, boolean silent, long position) {
        openVideoPlayer(context, url, picUrl, title, silent, position);
    }
}
