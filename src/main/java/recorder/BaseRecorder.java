package recorder;

/**
 * Base of the PCM recorders: each buffer read from the microphone goes through onPcmRead, which
 * keeps the loudness of the latest buffer.
 */
public abstract class BaseRecorder {
    /**
     * Root mean square of the latest buffer's samples.
     */
    protected int volume;

    protected void onPcmRead(short[] buffer, int readSize) {
        if (readSize <= 0) {
            return;
        }
        double sum = 0;
        for (int i = 0; i < readSize; i++) {
            sum += buffer[i] * buffer[i];
        }
        volume = (int) Math.sqrt(sum / readSize);
    }
}
