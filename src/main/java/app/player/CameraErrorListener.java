package app.player;

/** The camera could not be opened, or the microphone may not be used. */
public interface CameraErrorListener {
    void onError();

    void onAudioPermissionError();
}
