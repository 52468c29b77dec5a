// Stand-in for mp3recorder's LameUtil (com.czt.mp3recorder; the library and its native LAME
// encoder are not served). Without the native encoder nothing is encoded: encode and flush
// produce no bytes, so a recording gives an empty file.
package com.czt.mp3recorder.util;

public class LameUtil {
    private static int inSampleRate;
    private static int outChannel;

    public static void init(int inSamplerate, int inChannel, int outSamplerate, int outBitrate, int quality) {
        inSampleRate = inSamplerate;
        outChannel = inChannel;
    }

    /** Encodes samples into mp3buf and gives the number of bytes written (none here). */
    public static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        return 0;
    }

    /** Writes the encoder's remaining bytes into mp3buf and gives their number (none here). */
    public static int flush(byte[] mp3buf) {
        return 0;
    }

    public static void close() {
        inSampleRate = 0;
        outChannel = 0;
    }
}
