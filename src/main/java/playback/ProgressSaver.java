package playback;

import com.video.JZVideo.JZMediaManager;

/**
 * Puts the shared video player back at a saved playback position.
 */
public class ProgressSaver {

    /**
     * @param position milliseconds from the start
     */
    public static void restorePosition(long position) {
        JZMediaManager.seekTo(position);
    }
}
