/*
 * Converts a voice clip to WAV in two steps. convert copies the stream to a temporary file in dir,
 * because MediaExtractor reads from a path. decodeToWav then takes the first audio track, runs it
 * through a MediaCodec decoder and writes the raw output after a 44-byte placeholder. writeHeader
 * fills that placeholder with a RIFF/WAVE header sized from the bytes actually written. The
 * temporary copy is deleted whether decoding succeeds or not.
 */
package app.audio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * Decodes a voice clip (AMR, or any format the device decodes) into a 16-bit PCM WAV file, the
 * input that speech recognition reads.
 */
public class AudioConverter {

    /**
     * Each dequeue waits at most 10 ms (10000 µs), so the loop keeps alternating between feeding
     * input and draining output.
     */
    private static final long TIMEOUT_US = 10000;

    /** Writes the decoded clip to dir/name; returns the WAV file, or null when decoding failed. */
    public File convert(InputStream in, String dir, String name) throws IOException {
        File source = File.createTempFile("convert_", ".amr", new File(dir));
        try {
            FileOutputStream fos = new FileOutputStream(source);
            try {
                byte[] buf = new byte[8192];
                int n;
                // Copies until read returns 0 or -1. Both streams are closed in finally even if a
                // write fails.
                while ((n = in.read(buf)) > 0) {
                    fos.write(buf, 0, n);
                }
            } finally {
                fos.close();
                in.close();
            }
            File out = new File(dir, name);
            return decodeToWav(source.getPath(), out) ? out : null;
        } finally {
            // Runs after decoding has finished, so the source file exists for the whole time the
            // extractor reads it.
            source.delete();
        }
    }

    private boolean decodeToWav(String sourcePath, File out) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        RandomAccessFile wav = new RandomAccessFile(out, "rw");
        try {
            extractor.setDataSource(sourcePath);
            int track = -1;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    track = i;
                    break;
                }
            }
            if (track < 0) {
                return false;
            }
            extractor.selectTrack(track);
            MediaFormat format = extractor.getTrackFormat(track);
            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            wav.setLength(0);
            // Reserves room for the header, whose sizes are unknown until all the PCM has been
            // written.
            wav.write(new byte[44]);
            long dataSize = 0;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;
            while (!outputDone) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(inIndex);
                        int size = extractor.readSampleData(buffer, 0);
                        // A negative size means the extractor has no more samples. An empty buffer
                        // flagged END_OF_STREAM then tells the codec to flush.
                        if (size < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex >= 0) {
                    ByteBuffer buffer = codec.getOutputBuffer(outIndex);
                    if (info.size > 0 && buffer != null) {
                        byte[] pcm = new byte[info.size];
                        // The codec's data starts at info.offset, and get(pcm) reads exactly
                        // info.size bytes from there.
                        buffer.position(info.offset);
                        buffer.get(pcm);
                        wav.write(pcm);
                        dataSize += pcm.length;
                    }
                    codec.releaseOutputBuffer(outIndex, false);
                    // Output ends only when the codec passes the end-of-stream flag back, after
                    // all queued input has been decoded.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputDone = true;
                    }
                }
            }
            writeHeader(wav, dataSize, sampleRate, channels);
            // A clip that decodes to no PCM counts as a failure, and convert then returns null;
            // the header-only file remains at the output path.
            return dataSize > 0;
        } finally {
            if (codec != null) {
                codec.stop();
                codec.release();
            }
            extractor.release();
            wav.close();
        }
    }

    private static void writeHeader(RandomAccessFile wav, long dataSize, int sampleRate, int channels) throws IOException {
        // Bytes per second for 16-bit samples: 8000 Hz mono gives 8000 × 1 × 2 = 16000.
        int byteRate = sampleRate * channels * 2;
        ByteBuffer h = ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus 8, which is 36 header bytes plus the data. For
        // example, 16000 data bytes give 16036.
        h.put("RIFF".getBytes("US-ASCII")).putInt((int) (36 + dataSize)).put("WAVE".getBytes("US-ASCII"));
        // fmt chunk: size 16, format 1 (PCM), the channel count, the rates, a block align of
        // channels × 2, and 16 bits per sample.
        h.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(sampleRate).putInt(byteRate).putShort((short) (channels * 2)).putShort((short) 16);
        h.put("data".getBytes("US-ASCII")).putInt((int) dataSize);
        wav.seek(0);
        wav.write(h.array());
    }
}
