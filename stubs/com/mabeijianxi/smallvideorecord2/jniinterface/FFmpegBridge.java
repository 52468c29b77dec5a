// Stand-in for small-video-record's FFmpegBridge (com.mabeijianxi.smallvideorecord2; the library
// and its native FFmpeg are not served). There is no FFmpeg here: a command is not run and the
// result is the failure code.
package com.mabeijianxi.smallvideorecord2.jniinterface;

public class FFmpegBridge {
    public static final int ALL_RECORD_END = 1;

    /** Runs an ffmpeg command line; gives 0 on success, here always the failure code -1. */
    public static int jxFFmpegCMDRun(String cmd) {
        return -1;
    }
}
