// Stand-in for the Ringdroid-style SoundFile (com.audio.crop.soundfile; the library is not
// served): a small working replacement that reads 16-bit PCM WAV files into memory, keeps the
// samples, the sample rate and the channel count, and writes a time range back out as WAV. Other
// formats are refused with an IOException, since there is no decoder here.
package com.audio.crop.soundfile;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class SoundFile {
    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    private static final int SAMPLES_PER_FRAME = 1024;

    private int sampleRate;
    private int channels;
    private ShortBuffer samples;
    private int numSamples;

    private SoundFile() {
    }

    public static SoundFile create(String fileName, ProgressListener progressListener) throws IOException {
        File file = new File(fileName);
        if (!file.exists()) {
            throw new java.io.FileNotFoundException(fileName);
        }
        SoundFile soundFile = new SoundFile();
        soundFile.readWav(file, progressListener);
        return soundFile;
    }

    private static int readIntLE(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    private void readWav(File file, ProgressListener listener) throws IOException {
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
        }
        if (data.length < 12 || data[0] != 'R' || data[1] != 'I' || data[2] != 'F' || data[3] != 'F'
                || data[8] != 'W' || data[9] != 'A' || data[10] != 'V' || data[11] != 'E') {
            throw new IOException("not a WAV file: " + file.getName());
        }
        int pos = 12;
        int bits = 16;
        while (pos + 8 <= data.length) {
            String id = new String(data, pos, 4, "US-ASCII");
            int size = readIntLE(data, pos + 4);
            int body = pos + 8;
            if ("fmt ".equals(id)) {
                channels = (data[body + 2] & 0xff) | (data[body + 3] & 0xff) << 8;
                sampleRate = readIntLE(data, body + 4);
                bits = (data[body + 14] & 0xff) | (data[body + 15] & 0xff) << 8;
            } else if ("data".equals(id)) {
                if (bits != 16) {
                    throw new IOException("only 16-bit PCM is read");
                }
                // A data size of 0 is a recording still being written: its samples are the rest.
                int length = size <= 0 ? data.length - body : Math.min(size, data.length - body);
                ByteBuffer buffer = ByteBuffer.wrap(data, body, length).order(ByteOrder.LITTLE_ENDIAN);
                samples = buffer.asShortBuffer();
                numSamples = length / 2 / Math.max(1, channels);
                // The listener is told only once, with 1.0, after the data is read, and its answer
                // is ignored; a Ringdroid SoundFile reports progress as decoding goes and stops
                // when the listener returns false.
                if (listener != null) {
                    listener.reportProgress(1.0);
                }
                return;
            }
            pos = body + size + (size & 1);
        }
        throw new IOException("no audio data in " + file.getName());
    }

    public ShortBuffer getSamples() {
        ShortBuffer copy = samples.duplicate();
        copy.rewind();
        return copy;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getNumSamples() {
        return numSamples;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    public int getNumFrames() {
        return numSamples / SAMPLES_PER_FRAME;
    }

    /** The loudest sample of each frame, for drawing a waveform. */
    public int[] getFrameGains() {
        int frames = getNumFrames();
        int[] gains = new int[frames];
        ShortBuffer all = getSamples();
        for (int f = 0; f < frames; f++) {
            int max = 0;
            for (int i = f * SAMPLES_PER_FRAME * channels; i < (f + 1) * SAMPLES_PER_FRAME * channels && i < all.limit(); i++) {
                max = Math.max(max, Math.abs(all.get(i)));
            }
            gains[f] = max / 256;
        }
        return gains;
    }

    /** Writes the samples from startTime to endTime (in seconds) to outputFile as WAV. */
    public void WriteFile(File outputFile, float startTime, float endTime) throws IOException {
        int startSample = Math.max(0, Math.min(numSamples, (int) (startTime * sampleRate)));
        int endSample = Math.max(startSample, Math.min(numSamples, (int) (endTime * sampleRate)));
        int count = (endSample - startSample) * channels;
        ByteBuffer out = ByteBuffer.allocate(44 + count * 2).order(ByteOrder.LITTLE_ENDIAN);
        out.put("RIFF".getBytes("US-ASCII")).putInt(36 + count * 2).put("WAVE".getBytes("US-ASCII"));
        out.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(sampleRate).putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        out.put("data".getBytes("US-ASCII")).putInt(count * 2);
        ShortBuffer all = getSamples();
        for (int i = startSample * channels; i < startSample * channels + count; i++) {
            out.putShort(all.get(i));
        }
        try (FileOutputStream os = new FileOutputStream(outputFile)) {
            os.write(out.array());
        }
    }
}
