/*
 * Records 44100 Hz mono 16-bit PCM from the microphone and passes it to a DataEncodeThread, which
 * encodes it with LAME into mp3File. start2 sets up the AudioRecord, buffers and encoder thread,
 * then starts a reader thread that loops while recording is true. Each successful read goes to the
 * encoder, to onPcmRead and to the volume list. The caller's thread and the reader thread share
 * the recording and paused flags: stop clears recording, and the reader then releases the
 * AudioRecord and sends the encoder a stop or error message.
 */
package com.czt.mp3recorder;

import android.media.AudioRecord;
import android.os.Handler;

import com.czt.mp3recorder.util.LameUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import callback.RecordCallback;
import recorder.BaseRecorder;

public class Mp3Recorder extends BaseRecorder {
    private static final PCMFormat pcmFormat = PCMFormat.PCM_16BIT;
    /**
     * 音频公共类
     */
    private AudioRecord audioRecord = null;
    /**
     * 缓存区大小
     */
    private int bufferSize;
    /**
     * 是否暂停编码的标志
     */
    private boolean paused;

    /**
     * 编码线程
     */
    private DataEncodeThread encodeThread;

    /**
     * Also serves as the reader loop's condition; clearing it ends the loop after the current read
     * returns.
     */
    private boolean recording = false;
    /**
     * 文件名(带路径)
     */
    private File mp3File;

    /**
     * 原始音频数据
     */
    private short[] pcmBuffer;
    /**
     * 原始音频数据转化后的字节数据
     */
    private byte[] mp3Buffer;

    /**
     * 默认的数据缓存的集合长度
     */
    private int maxVolumeCount;

    /**
     * 错误消息是否已经发出的标识
     */
    private boolean errorSent;
    /**
     * 录音出错时接收通知的handler
     */
    private Handler handler;
    /**
     * 缓存的音量数据
     */
    private ArrayList<Short> volumes;

    /**
     * @param mp3File         保存录音文件的路径(带文件名)
     */
    public Mp3Recorder(File mp3File) {
        this.mp3File = mp3File;
    }

    /**
     * 传入文件目录，删除文件或文件夹
     *
     * @param fileName 文件或文件夹名
     */
    public static void deleteRecursive(String fileName) {
        // Children are deleted before their directory, because File.delete does not remove a
        // non-empty directory.
        File file = new File(fileName);
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else {
                for (String childName : file.list()) {
                    deleteRecursive(fileName + File.separator + childName);
                }
                file.delete();
            }
        }
    }

    /**
     * 初始化录音机
     */
    private void initRecorder(RecordCallback callback) throws IOException {
        // 根据采样率，采样精度，单双声道来计算缓冲区的最小大小.
        // 44100Hz采样率，16 = 单声道输入
        this.bufferSize = AudioRecord.getMinBufferSize(44100,
                16, pcmFormat.getAudioFormat());
        // 缓冲区大小调整为160帧的整数倍
        int bytesPerFrame = pcmFormat.getBytesPerFrame();
        // Rounds the buffer up to a whole number of the 160-frame notification periods set below.
        // For example, a 3528-byte minimum at 2 bytes per frame is 1764 frames; 1764 % 160 = 4, so
        // 156 frames are added, giving 1920 frames and 3840 bytes.
        int frameSize = bufferSize / bytesPerFrame;
        if (frameSize % 160 != 0) {
            frameSize += 160 - frameSize % 160;
            this.bufferSize = frameSize * bytesPerFrame;
        }
        // 创建AudioRecorder对象，音频源1为麦克风
        audioRecord = new AudioRecord(1, 44100,
                16, pcmFormat.getAudioFormat(), this.bufferSize);

        //申请缓存
        pcmBuffer = new short[this.bufferSize];
        mp3Buffer = new byte[this.bufferSize * 2];

        //lame 初始化
        LameUtil.init(44100, 1, 44100, 32, 7);
        //开启编码线程
        encodeThread = new DataEncodeThread(mp3Buffer, mp3File, bufferSize,callback);
        // The thread is started first, then registered as the position listener, so its handler
        // receives a callback every 160 recorded frames.
        encodeThread.start();

        audioRecord.setRecordPositionUpdateListener(encodeThread, encodeThread.getHandler());
        //每多少次缓冲区处理一次
        audioRecord.setPositionNotificationPeriod(160);
    }

    /**
     * 音频二进制数据转byte[]使用
     */
    public byte[] toByteArray(short[] arr) {
        // Writes each sample high byte first (big-endian), so 0x1234 becomes 0x12, 0x34, and the
        // output is twice as long as the input.
        byte[] bytes = new byte[arr.length << 1];
        for (int i = 0, len = arr.length; i < len; i++) {
            int targ = i << 1;
            bytes[targ] = (byte) (arr[i] >> 8);
            bytes[targ + 1] = (byte) (arr[i] >> 0);
        }
        return bytes;
    }

    /**
     * 按每300个采样点一块记录缓冲区的最大音量
     */
    private void updateVolumes(short[] data, int size) {
        // Records one value per full 300-sample block, so 1000 samples give 3 values and the last
        // 100 are dropped. The list is trimmed from the front before each add, so once full it
        // holds maxVolumeCount + 1 entries.
        int blockSize = 300;
        if (volumes == null) {
            return;
        }
        int len = size / blockSize;
        // 块内没有更大的值时沿用上一次记录的最大值
        short maxtmp = 0;
        for (short n = 0, i = 0; n < len; n++) {
            short blockMax = 0;
            short tmp = 1000;
            for (int j = i; j < i + blockSize; j++) {
                if (data[j] > blockMax) {
                    blockMax = data[j];
                    maxtmp = blockMax;
                } else if (data[j] < tmp) {
                    tmp = data[j];
                }
            }
            if (volumes.size() > maxVolumeCount) {
                volumes.remove(0);
            }
            volumes.add(maxtmp);
            i += blockSize;
        }
    }

    /************************get&&set***************************/
    public boolean isPaused() {
        return paused;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void start2(RecordCallback callback) throws IOException {
        // Calling start2 again while recording does nothing, so no second reader thread or encoder
        // is created.
        if (recording) {
            return;
        }

        recording = true;

        // Setup happens before startRecording. If startRecording throws, the error is only logged,
        // and the failed reads are then handled by the loop.
        initRecorder(callback);

        try {
            audioRecord.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
        }

        new Thread() {
            // Set when the loop ends because of a read error; it decides which message the encoder
            // receives after the loop.
            boolean needError = false;

            @Override
            public void run() {
                //设置线程的优先级
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

                while (recording) {

                    // Reads up to bufferSize samples and blocks until they are available.
                    int read = audioRecord.read(pcmBuffer, 0, bufferSize);
                    //数据格式化处理使用
                    mp3Buffer = toByteArray(pcmBuffer);
                    // An error is reported once through the handler and ends the loop. With no
                    // handler set, recording stays true and the loop keeps reading.
                    if (read == AudioRecord.ERROR_INVALID_OPERATION
                            || read == AudioRecord.ERROR_BAD_VALUE) {
                        //错误：无效操作或参数错误
                        if (handler != null && !errorSent) {
                            errorSent = true;
                            handler.sendEmptyMessage(22);
                            recording = false;
                            needError = true;
                        }

                    } else if (read > 0) {
                        // While paused, the samples just read are discarded rather than queued, so
                        // the paused span is missing from the file.
                        if (paused) {
                            continue;
                        }
                        // 读取成功后，读出的字节数要么是0(没有数据)，要么是负数(出错)，要么是实际读出的字节数
                        encodeThread.addTask(pcmBuffer, read, mp3Buffer);//参数一是数据缓存区，参数二是有效数据的大小
                        onPcmRead(pcmBuffer, read);
                        //更新音量列表
                        updateVolumes(pcmBuffer, read);

                    } else if (read <= 0) {
                        //返回数据字节数<=0，则认为出现了错误
                        if (handler != null && !errorSent) {
                            errorSent = true;
                            handler.sendEmptyMessage(22);
                            recording = false;
                            needError = true;
                        }
                    }

                }
                // Runs on the reader thread after the loop, so the AudioRecord is released only
                // after stop has been noticed.
                try {
                    audioRecord.stop();
                    audioRecord.release();
                    audioRecord = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Tells encodeThread how the loop ended: sendErrorMessage() after an error,
                // sendStopMessage() otherwise.
                if (needError) {
                    encodeThread.sendErrorMessage();
                } else {
                    encodeThread.sendStopMessage();
                }
            }
        }.start();
    }


    public void stop() {
        // Only clears the flags. The reader thread stops, releases the recorder and signals the
        // encoder on its own, after stop returns.
        paused = false;
        recording = false;
    }
}
