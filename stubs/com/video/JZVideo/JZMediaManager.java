// Stand-in for the project's vendored JiaoZiVideoPlayer 6 media manager (com.video.JZVideo; not
// served under this package): acts on the player that is playing now (cn.jzvd.Jzvd.CURRENT_JZVD).
package com.video.JZVideo;

import cn.jzvd.Jzvd;

public class JZMediaManager {
    public static void seekTo(long time) {
        Jzvd current = Jzvd.CURRENT_JZVD;
        if (current != null && current.mediaInterface != null) {
            current.mediaInterface.seekTo(time);
        }
    }

    public static long getCurrentPosition() {
        Jzvd current = Jzvd.CURRENT_JZVD;
        return current != null && current.mediaInterface != null ? current.mediaInterface.getCurrentPosition() : 0;
    }
}
