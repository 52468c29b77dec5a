// Stand-in for mp3recorder's record callback (repackaged here as callback.RecordCallback; the
// library is not served): told each PCM chunk the encoder takes, and when the recording is done.
package callback;

public interface RecordCallback {
    void onPcmData(short[] data, int size);

    void onRecordFinished(boolean success);
}
