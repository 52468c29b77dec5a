// Stand-in for mp3recorder's DataEncodeThread (com.czt.mp3recorder; the library is not served):
// a handler thread that encodes the PCM chunks it is given with LameUtil and appends the bytes to
// the mp3 file; a stop or error message flushes, closes the file and ends the thread. As the
// LameUtil stand-in gives plain PCM, the file starts with a WAV header whose lengths are written
// when it closes.
package com.czt.mp3recorder;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.czt.mp3recorder.util.LameUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import callback.RecordCallback;

public class DataEncodeThread extends HandlerThread implements AudioRecord.OnRecordPositionUpdateListener {
    private static final int PROCESS_STOP = 1;
    private static final int PROCESS_ERROR = 2;
    private static final int PROCESS_DATA = 3;

    private final byte[] mp3Buffer;
    private final FileOutputStream os;
    private final RecordCallback callback;
    private Handler handler;

    public DataEncodeThread(byte[] mp3Buffer, File file, int bufferSize, RecordCallback callback) throws FileNotFoundException {
        super("DataEncodeThread");
        this.os = new FileOutputStream(file);
        try {
            os.write(wavHeader(0));
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.mp3Buffer = mp3Buffer.length >= (int) (7200 + bufferSize * 2 * 1.25) ? mp3Buffer : new byte[(int) (7200 + bufferSize * 2 * 1.25)];
        this.callback = callback;
    }

    @Override
    public synchronized void start() {
        super.start();
        handler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == PROCESS_DATA) {
                    short[] data = (short[]) msg.obj;
                    encode(data, msg.arg1);
                } else {
                    finish(msg.what == PROCESS_STOP);
                }
            }
        };
    }

    public Handler getHandler() {
        return handler;
    }

    /** Queues a copy of size samples of pcm for encoding. */
    public void addTask(short[] pcm, int size, byte[] buffer) {
        short[] copy = new short[size];
        System.arraycopy(pcm, 0, copy, 0, size);
        handler.obtainMessage(PROCESS_DATA, size, 0, copy).sendToTarget();
    }

    public void sendStopMessage() {
        handler.sendEmptyMessage(PROCESS_STOP);
    }

    public void sendErrorMessage() {
        handler.sendEmptyMessage(PROCESS_ERROR);
    }

    private void encode(short[] data, int size) {
        if (callback != null) {
            callback.onPcmData(data, size);
        }
        int encoded = LameUtil.encode(data, data, size, mp3Buffer);
        if (encoded > 0) {
            try {
                os.write(mp3Buffer, 0, encoded);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void finish(boolean success) {
        try {
            int flushed = LameUtil.flush(mp3Buffer);
            if (flushed > 0) {
                os.write(mp3Buffer, 0, flushed);
            }
        } catch (IOException e) {
            success = false;
        } finally {
            try {
                long dataLength = os.getChannel().size() - 44;
                os.getChannel().write(java.nio.ByteBuffer.wrap(wavHeader((int) dataLength)), 0);
            } catch (IOException e) {
                success = false;
            }
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            LameUtil.close();
        }
        if (callback != null) {
            callback.onRecordFinished(success);
        }
        quitSafely();
    }

    /** A 44-byte header of 16-bit PCM WAV holding dataLength bytes, at LameUtil's rate and channels. */
    private static byte[] wavHeader(int dataLength) {
        int rate = LameUtil.getSampleRate() > 0 ? LameUtil.getSampleRate() : 44100;
        int channels = LameUtil.getChannels() > 0 ? LameUtil.getChannels() : 1;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels).putInt(rate)
                .putInt(rate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        b.put("data".getBytes()).putInt(dataLength);
        return b.array();
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
    }
}
