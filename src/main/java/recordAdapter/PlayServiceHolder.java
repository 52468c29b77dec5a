package recordAdapter;

import com.audio.play.PlayService;

/**
 * Keeps the bound music service for the audio screen and its media-button receiver; null until
 * the service connects.
 */
public class PlayServiceHolder {
    private static PlayService playService;

    public static PlayService getPlayService() {
        return playService;
    }

    public static void setPlayService(PlayService service) {
        playService = service;
    }
}
