package audio;

/** Receives what the record engine captures while recording. */
public interface GroupController {

    /** size bytes of PCM audio in buffer. */
    void onAudioData(byte[] buffer, int size);

    /** The loudness of the sound just recorded. */
    default void onProgress(double power) {
    }
}
