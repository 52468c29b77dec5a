package com.calnonia.util;

import android.content.Context;

import com.calnonia.ismpbc.helper.ActivityNavigator;

/** Plays a forwarded video in the simple media player. */
public class MediaPlayUtil extends ActivityNavigator {

    public static void startPlay(Context context, String url, String picUrl, String title) {
        openMediaPlayerSimple(context, url, picUrl, title);
    }
}
