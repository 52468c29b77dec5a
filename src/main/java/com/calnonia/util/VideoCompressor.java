/*
 * Compresses videos one at a time with an ffmpeg command. enqueue adds a task and schedules a
 * queue check 500 ms later. processNext takes the oldest task, has Glide decode a frame to learn
 * the video's width and height, then runs ffmpeg on a new thread. When that thread or the frame
 * load finishes, busy is cleared and another check is scheduled, so the queue drains one task at a
 * time. The worker thread posts its results and errors to the callback through the shared Handler.
 */
package com.calnonia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mabeijianxi.smallvideorecord2.jniinterface.FFmpegBridge;

import java.io.File;
import java.util.ArrayList;

/**
 * 视频压缩管理器：
 * - 任务入队后延迟 500ms 开始处理
 * - 一次只处理一个
 */
public class VideoCompressor {

    /**
     * Resolved once when the class loads, so output goes to the folder of the user who was logged
     * in at that moment.
     */
    public static final String videoDir = StoragePaths.getUserDir("VIDEO") + File.separator;
    private static VideoCompressor instance = new VideoCompressor();

    private ArrayList<CompressTask> queue = new ArrayList<>();
    /**
     * Created without a Looper argument, so it runs callbacks on the thread that first loads this
     * class.
     */
    private Handler handler = new Handler();
    /**
     * Stops a second task from starting while one is in flight. processNext sets it, and it is
     * cleared only after the current task ends.
     */
    private boolean busy = false;

    private VideoCompressor() {
    }

    public static VideoCompressor getInstance() {
        return instance;
    }

    // 压缩任务结构
    public static class CompressTask {
        Context context;
        String sourcePath;
        /**
         * Size cap in kilobytes for ffmpeg's -fs option. The constructor always overwrites this
         * default.
         */
        int maxSizeKb = 20000;
        CompressCallback callback;

        public CompressTask(Context context, String sourcePath, int maxSizeKb, CompressCallback callback) {
            this.context = context;
            this.sourcePath = sourcePath;
            this.maxSizeKb = maxSizeKb;
            this.callback = callback;
        }
    }

    // 回调接口
    /** The same callback, under the name some screens use. */
    public interface CompressListener extends CompressCallback {
    }

    public interface CompressCallback {
        void onQueued(String sourcePath);

        void onStart(String sourcePath);

        void onCompressed(String source, String compressed);

        void onError(Exception e);
    }

    // 延迟执行的队列检查
    private Runnable processRunnable = new Runnable() {
        @Override
        public void run() {
            processNext();
        }
    };

    // 处理压缩任务
    private void processNext() {
        // An empty queue or a running task ends the check; the task that is finishing schedules
        // the next one.
        if (queue.isEmpty() || busy) {
            return;
        }
        busy = true;
        final CompressTask task = queue.remove(0);
        Glide.with(task.context)
                .asBitmap()
                .load(task.sourcePath)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        // The decoded frame's size becomes the output size passed to -s.
                        int videoWidth = resource.getWidth();
                        int videoHeight = resource.getHeight();

                        task.callback.onStart(task.sourcePath);
                        new Thread() {
                            public void run() {
                                com.calnonia.util.ToastUtil.print("压缩前 " + new File(task.sourcePath).length() + " 字节");
                                long start = System.currentTimeMillis();
                                try {
                                    final String compressedPath = videoDir + System.nanoTime() + "_compressed.mp4";
                                    // A path containing whitespace is refused because the path is
                                    // spliced into a space-separated command string.
                                    if (task.sourcePath == null || task.sourcePath.matches("(?s).*\\s.*")) {
                                        throw new IllegalArgumentException("invalid video path: " + task.sourcePath);
                                    }
                                    // For example, maxSizeKb 20000 and a 720x1280 frame give -fs
                                    // 20000k and -s 720x1280. The output file is named from
                                    // System.nanoTime plus _compressed.mp4.
                                    final String comand = String.format("ffmpeg -threads 16 -i %s -fs %dk -c:v libx264 -preset:v ultrafast  -c:v libx264 -s %dx%d %s",
                                            task.sourcePath, task.maxSizeKb, videoWidth, videoHeight, compressedPath);
                                    FFmpegBridge.jxFFmpegCMDRun(comand);
                                    com.calnonia.util.ToastUtil.print("压缩后 " + new File(compressedPath).length() + " 字节");
                                    com.calnonia.util.ToastUtil.print("压缩耗时 " + (System.currentTimeMillis() - start) + " ms");
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 完成回调
                                            task.callback.onCompressed(task.sourcePath, compressedPath);
                                        }
                                    });
                                } catch (final Exception e) {
                                    e.printStackTrace();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            task.callback.onError(e);
                                        }
                                    });
                                } finally {
                                    // Runs after both success and failure, so one bad file cannot
                                    // stall the queue.
                                    busy = false;
                                    // Removing before posting keeps at most one check pending from
                                    // these call sites.
                                    handler.removeCallbacks(processRunnable);
                                    handler.postDelayed(processRunnable, 500L);
                                }
                            }
                        }.start();

                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        busy = false;
                        // This error callback fires directly rather than through the handler.
                        task.callback.onError(new Exception("failed to decode video frame: " + task.sourcePath));
                        handler.removeCallbacks(processRunnable);
                        handler.postDelayed(processRunnable, 500L);
                    }
                });
    }

    /**
     * 添加任务（外部调用）
     */
    public void enqueue(CompressTask task) {
        queue.add(task);
        task.callback.onQueued(task.sourcePath);
        // While a task is running, a new task only waits; the running task's completion schedules
        // the next check.
        if (busy) {
            // 正在处理中，仅入队
            return;
        }
        // 500ms 后开始处理
        handler.removeCallbacks(processRunnable);
        handler.postDelayed(processRunnable, 500L);
    }
}
