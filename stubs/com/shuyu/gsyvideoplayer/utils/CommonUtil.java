// Stand-in for GSYVideoPlayer's CommonUtil (the library is not served): time formatting.
package com.shuyu.gsyvideoplayer.utils;

import java.util.Locale;

public class CommonUtil {
    /** "mm:ss", or "h:mm:ss" from an hour on, for a time in milliseconds. */
    public static String stringForTime(int timeMs) {
        if (timeMs <= 0 || timeMs >= 24 * 60 * 60 * 1000) {
            return "00:00";
        }
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    /** The same format for a time in milliseconds given as a long. */
    public static String formatTime(long timeMs) {
        return stringForTime((int) Math.min(Integer.MAX_VALUE, Math.max(0, timeMs)));
    }
}
