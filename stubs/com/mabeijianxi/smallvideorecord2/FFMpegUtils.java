// Stand-in for small-video-record's FFMpegUtils (com.mabeijianxi.smallvideorecord2; the library
// and its native FFmpeg are not served): cutting a clip runs through FFmpegBridge, which cannot
// run here, so it reports failure.
package com.mabeijianxi.smallvideorecord2;

import com.mabeijianxi.smallvideorecord2.jniinterface.FFmpegBridge;

import java.util.Locale;

public class FFMpegUtils {
    /** Copies the part of videoPath from startTime for duration seconds to outputPath. */
    public static boolean captureCopy(String videoPath, String outputPath, float startTime, float duration) {
        String cmd = String.format(Locale.US, "ffmpeg -ss %.3f -t %.3f -i %s -c copy %s", startTime, duration, videoPath, outputPath);
        return FFmpegBridge.jxFFmpegCMDRun(cmd) == 0;
    }
}
