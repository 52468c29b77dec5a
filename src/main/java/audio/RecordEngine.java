/*
 * Records through one shared instance. start opens the output file, writes the AMR header, sets up
 * an optional encoder and starts the AudioRecord on the caller's thread. A worker thread then
 * loops: it reads PCM, updates the loudness, feeds the listener and the encoder, and stops once
 * stop clears the recording flag. From then on the worker alone owns the recorder, codec and file,
 * and it releases all three when its loop ends. setOutputFile has to be called before start.
 */
package audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The one microphone recorder of the app. It reads 8 kHz mono 16-bit PCM, hands every buffer to
 * the listener (live speech recognition), tracks the loudness, and encodes the sound to an AMR-NB
 * file ("#!AMR\n" and the frames) at the output path. Where the device has no AMR encoder the
 * file keeps only its header, while listener and loudness still work.
 */
public class RecordEngine {
    private static final int SAMPLE_RATE = 8000;
    private static final RecordEngine INSTANCE = new RecordEngine();

    private String outputFile;
    /**
     * Volatile because the worker checks it every loop while stop clears it from another thread;
     * getAmplitude and getElapsed also return 0 whenever it is false.
     */
    private volatile boolean recording;
    private volatile double amplitude;
    private long startTime;
    private Thread thread;

    public static RecordEngine getInstance() {
        return INSTANCE;
    }

    public void setOutputFile(String path) {
        this.outputFile = path;
    }

    /**
     * Loudness of the latest buffer, 0 to about 90 (decibels over the quietest sample).
     */
    public double getAmplitude() {
        return recording ? amplitude : 0;
    }

    /**
     * Seconds since start, 0 when not recording.
     */
    public double getElapsed() {
        return recording ? (System.currentTimeMillis() - startTime) / 1000.0 : 0;
    }

    /**
     * Starting again while recording first stops the old session, waiting up to one second for its
     * worker, before a new file is opened at outputFile.
     */
    public synchronized void start(final GroupController listener) throws IOException {
        if (recording) {
            stop();
        }
        // At least 640 bytes, that is 320 16-bit samples or 40 ms at 8000 Hz, when the platform
        // minimum is smaller.
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 320 * 2);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        FileOutputStream file = null;
        MediaCodec codec = null;
        try {
            // A null outputFile throws here. The catch below then releases the AudioRecord and
            // rethrows, and recording stays false.
            file = new FileOutputStream(outputFile);
            file.write("#!AMR\n".getBytes("US-ASCII"));
            // createEncoder returns null instead of throwing, so recording goes on without a
            // codec.
            codec = createEncoder();
            record.startRecording();
        } catch (IOException | RuntimeException e) {
            record.release();
            if (codec != null) {
                codec.release();
            }
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
            }
            throw e;
        }
        final FileOutputStream out = file;
        final MediaCodec encoder = codec;
        recording = true;
        amplitude = 0;
        startTime = System.currentTimeMillis();
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                try {
                    while (recording) {
                        int read = record.read(buffer, 0, buffer.length);
                        // Zero or a negative error code skips the buffer, and the loop reads again
                        // while recording is still true.
                        if (read <= 0) {
                            continue;
                        }
                        amplitude = loudness(buffer, read);
                        if (listener != null) {
                            // The listener gets the reused buffer, which the next read overwrites,
                            // so a listener that keeps data must copy the first read bytes.
                            listener.onAudioData(buffer, read);
                        }
                        if (encoder != null) {
                            encode(encoder, info, buffer, read, out);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        record.stop();
                    } catch (Exception ignored) {
                    }
                    record.release();
                    if (encoder != null) {
                        try {
                            encoder.stop();
                        } catch (Exception ignored) {
                        }
                        encoder.release();
                    }
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }, "RecordEngine");
        thread.start();
    }

    /**
     * Only signals the worker and waits up to one second; if it takes longer, the worker still
     * releases its resources on its own. Called from the worker itself, it skips the join, which
     * would otherwise wait on its own thread.
     */
    public synchronized void stop() {
        recording = false;
        Thread t = thread;
        thread = null;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(1000);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private static MediaCodec createEncoder() {
        try {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, SAMPLE_RATE, 1);
            // 12200 bit/s is the highest AMR-NB mode.
            format.setInteger(MediaFormat.KEY_BIT_RATE, 12200);
            MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AMR_NB);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            return codec;
        } catch (Exception e) {
            return null;
        }
    }

    private static void encode(MediaCodec codec, MediaCodec.BufferInfo info, byte[] pcm, int length,
                               FileOutputStream out) throws IOException {
        // Waits up to 10 ms for a free input buffer. If none comes, this read's PCM is left out of
        // the file, though the listener and loudness have already seen it.
        int inIndex = codec.dequeueInputBuffer(10000);
        if (inIndex >= 0) {
            ByteBuffer in = codec.getInputBuffer(inIndex);
            in.clear();
            int n = Math.min(length, in.remaining());
            in.put(pcm, 0, n);
            codec.queueInputBuffer(inIndex, 0, n, System.nanoTime() / 1000, 0);
        }
        int outIndex;
        // Drains every output that is ready now, without waiting; frames not yet ready are written
        // after a later read.
        while ((outIndex = codec.dequeueOutputBuffer(info, 0)) >= 0) {
            ByteBuffer frame = codec.getOutputBuffer(outIndex);
            byte[] bytes = new byte[info.size];
            frame.position(info.offset);
            frame.get(bytes);
            // The codec-config buffer carries no audio.
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                out.write(bytes);
            }
            codec.releaseOutputBuffer(outIndex, false);
        }
    }

    private static double loudness(byte[] pcm, int length) {
        long sum = 0;
        int samples = length / 2;
        for (int i = 0; i + 1 < length; i += 2) {
            // Little-endian 16-bit: the low byte is masked to 0..255 and the high byte keeps its
            // sign, so the bytes 0x00, 0x80 give -32768.
            int s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += (long) s * s;
        }
        // A single byte holds no whole sample, so a length of 1 returns 0 instead of dividing by
        // zero.
        if (samples == 0) {
            return 0;
        }
        double rms = Math.sqrt(sum / (double) samples);
        // Decibels of the RMS: an RMS of 1000 gives 20 × 3 = 60, and full scale 32767 gives about
        // 90.3. Below 1 it reports 0, so the result is never negative.
        return rms < 1 ? 0 : 20 * Math.log10(rms);
    }
}
