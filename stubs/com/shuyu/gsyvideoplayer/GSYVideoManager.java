// Stand-in for GSYVideoPlayer's GSYVideoManager (the library is not served): the shared mute
// switch and the cache folder.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import java.io.File;

public class GSYVideoManager {
    private static final GSYVideoManager INSTANCE = new GSYVideoManager();

    private boolean needMute;

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    public boolean isNeedMute() {
        return needMute;
    }

    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
        com.shuyu.gsyvideoplayer.video.base.GSYVideoView.applyMuteToAll(needMute);
    }

    /** Deletes the files of the default video cache folder. */
    public static void clearAllDefaultCache(Context context) {
        File dir = new File(context.getCacheDir(), "video-cache");
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
