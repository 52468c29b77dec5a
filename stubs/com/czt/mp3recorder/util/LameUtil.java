// Stand-in for mp3recorder's LameUtil (com.czt.mp3recorder; the library and its native LAME
// encoder are not served). Without the native encoder the samples are not compressed: encode
// gives them as 16-bit little-endian PCM, which DataEncodeThread keeps in a WAV container, so a
// recording is a real, decodable file of what was recorded.
package com.czt.mp3recorder.util;

public class LameUtil {
    private static int inSampleRate;
    private static int outChannel;

    public static void init(int inSamplerate, int inChannel, int outSamplerate, int outBitrate, int quality) {
        inSampleRate = inSamplerate;
        outChannel = inChannel;
    }

    /** The sample rate and channel count given to init (for the file's header). */
    public static int getSampleRate() {
        return inSampleRate;
    }

    public static int getChannels() {
        return outChannel;
    }

    /** Writes the samples into mp3buf as 16-bit little-endian PCM and gives the number of bytes. */
    public static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        int n = Math.min(samples, mp3buf.length / 2);
        for (int i = 0; i < n; i++) {
            mp3buf[2 * i] = (byte) bufferLeft[i];
            mp3buf[2 * i + 1] = (byte) (bufferLeft[i] >> 8);
        }
        return n * 2;
    }

    /** Writes the encoder's remaining bytes into mp3buf and gives their number (none are held). */
    public static int flush(byte[] mp3buf) {
        return 0;
    }

    public static void close() {
        inSampleRate = 0;
        outChannel = 0;
    }
}
