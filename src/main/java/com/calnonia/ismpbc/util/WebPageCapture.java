/*
 * Renders a WebView into one or more JPEG slices on disk, copies those slices into the gallery,
 * and lets callers check for or open a saved snapshot. captureLongView measures the view at its
 * full content size and, on a background task, draws it slice by slice. Each Bitmap goes to
 * ShareCallback.onEvent, and the outcome is reported on the app handler. captureWebPageInternal
 * provides that callback. It saves each slice under a name built from the link id, server
 * environment, URL key and 1-based part number, deletes leftover slices from a longer earlier
 * capture, and hands off to saveToAlbumInternal. Static capturingKeys and startTimes, keyed by the
 * URL key, block a second capture of a URL already in progress and limit automatic retries to ten
 * seconds from the first start.
 */
package com.calnonia.ismpbc.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.account.BaseApplication;
import app.config.ServerUrls;
import app.task2.IntArrayTask;
import app.task2.IntAsyncTask;
import app.task2.Task;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.util.CacheKeyUtil;
import com.calnonia.util.StoragePaths;
import com.calnonia.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class WebPageCapture extends WidgetUtil {

    /**
     * Keys with a capture in progress; each of the two collections is locked on itself.
     */
    private static ArrayList<String> capturingKeys = new ArrayList<>();
    /**
     * Time of the first attempt per key. markCapturing writes it only when absent or zero, so
     * retries keep the original time and the ten-second window counts from the first try.
     */
    private static HashMap<String, Long> startTimes = new HashMap<String, Long>();

    private static void markCapturing(String key) {
        synchronized (capturingKeys) {
            if (!capturingKeys.contains(key)) {
                capturingKeys.add(key);
            }
        }
        synchronized (startTimes) {
            Long startTime = startTimes.get(key);
            if (startTime == null || startTime == 0) {
                startTimes.put(key, System.currentTimeMillis());
            }
        }
    }

    /**
     * Not a retry, so it is ignored while a capture of the same URL is still marked.
     */
    public static void captureWebPage(BaseActivity activity, WebView webView, String url, long linkId) {
        captureWebPageInternal(activity, webView, url, linkId, false);
    }

    private static void captureWebPageInternal(final BaseActivity activity, final WebView webView, final String url, final long linkId, final boolean isRetry) {
        final String key = CacheKeyUtil.toKey(url);
        final String saveDir = StoragePaths.snapshotDir;
        synchronized (capturingKeys) {
            // A retry skips this check, because the key is still marked from the attempt that
            // failed.
            if (capturingKeys.contains(key) && !isRetry) {
                return;
            }
        }

        captureLongView(webView, new ShareCallback() {
            @Override
            public void onStart() {
                // Runs only after captureLongView has validated the view, so early size failures
                // never mark the key.
                markCapturing(key);
                activity.showTipMessage("正在生成内容快照");
            }

            @Override
            public int onEvent(int step, int total, Object... data) {
                try {
                    Bitmap bitmap = (Bitmap) data[0];
                    BitmapSaver.saveBitmapToDir(activity, bitmap, saveDir, buildCaptureFileName(linkId, key, step), false);
                } catch (OutOfMemoryError e) {
                    return 1;
                }
                return 0;
            }

            @Override
            public void onProgress(int total, int finished) {
                // The key is cleared before the activity check, so a later capture of this URL is
                // allowed even when the activity is finishing.
                unmarkCapturing(key);
                if (!activity.isFinishing()) {
                    // 1 means the last slice failed to save. Any value other than 1 or 2 counts as
                    // success and goes on to pruning and the album copy.
                    if (finished == 1) {
                        ToastUtil.show("获取内容快照失败");
                        activity.dismissTip();
                    } else if (finished == 2) {
                        ToastUtil.show("获取内容快照成功，保存到相册失败，可之后手动选择保存到相册。");
                        activity.dismissTip();
                    } else {
                        // Example: an earlier capture left 5 slices and this one made 3, so slice
                        // indexes 3 and 4 (files _part-4 and _part-5) are deleted.
                        deleteOldParts(linkId, key, total);
                        saveToAlbumInternal(activity, url, linkId, total);
                    }
                }
                // Posted in every case, including when the activity is finishing.
                EventBus.getDefault().post(new Intent("ArticleDescActivity_EVENT_CHECK_SHOW_CAPTURE_TIPS"));
            }

            @Override
            public void onResult(boolean canRetry, String err) {
                ToastUtil.show(err);
                // Example: a retryable failure 4 s after the first start retries at once; one at
                // 12 s shows the failure message and gives up.
                if (canRetry) {
                    long startTime = startTimes.get(key);
                    if (System.currentTimeMillis() - startTime < 10 * 1000) {
                        captureWebPageInternal(activity, webView, url, linkId, true);
                        return;
                    }
                    ToastUtil.show("保存网页长图失败，请重试");
                }
                activity.dismissTip();
                unmarkCapturing(key);
            }
        });
    }

    /**
     * 删除从 total 开始的多余分片文件
     */
    private static void deleteOldParts(long linkId, String key, int total) {
        // Starts at the first index past the current slices and deletes upward until a file is
        // missing, so a gap in the numbering ends the sweep.
        int part = total;
        while (true) {
            String path = StoragePaths.snapshotDir + File.separator + buildCaptureFileName(linkId, key, part);
            File file = new File(path);
            if (file.exists()) {
                file.delete();
                part++;
            } else {
                return;
            }
        }
    }

    public static String buildCaptureFileName(long linkId, String key, int part) {
        String partSuffix = partSuffix(part);
        // Example: linkId 42, part 0 gives 42_<env>_<key>_part-1.jpg. Including the environment
        // keeps captures made against different servers apart.
        return linkId + "_" + ServerUrls.env + "_" + key + partSuffix + ".jpg";
    }

    public static String partSuffix(int part0) {
        // Turns a 0-based index into the 1-based number used in file names.
        return "_part-" + (part0 + 1);
    }

    public static boolean hasCapture(String url, long linkId) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String key = CacheKeyUtil.toKey(url);
        // Only the first slice is checked. It stands for the whole capture.
        String path = StoragePaths.snapshotDir + File.separator + buildCaptureFileName(linkId, key, 0);
        File file = new File(path);
        return file.exists();
    }

    public static String getCapturePath(String url, long linkId) {
        String key = CacheKeyUtil.toKey(url);
        String path = StoragePaths.snapshotDir + File.separator + buildCaptureFileName(linkId, key, 0);
        File file = new File(path);
        if (file.exists()) {
            return path;
        }
        return null;
    }

    /**
     * 加载文章快照长图
     */
    public static void openCapture(Context context, String url, long linkId) {
        String filePath = getCapturePath(url, linkId);
        // getCapturePath already returns null for a missing file; the second check only covers a
        // file removed in between.
        if (filePath == null || !new File(filePath).exists()) {
            ToastUtil.show("文件已失效，请重新生成快照");
            return;
        }
        // Opening is left to an EventBus subscriber, which gets the URL and the first slice's
        // path.
        Intent intent = new Intent("INTENT_CHANGE_TO_WEBVIEW_CAPTURE");
        intent.putExtra("url", url);
        intent.putExtra("filePath", filePath);
        EventBus.getDefault().post(intent);
    }

    private static void unmarkCapturing(String key) {
        synchronized (capturingKeys) {
            capturingKeys.remove(key);
        }
        synchronized (startTimes) {
            startTimes.remove(key);
        }
    }

    public static void saveToAlbum(final BaseActivity activity, final String url, long linkId) {
        // A count of 1 copies only the first slice.
        saveToAlbumInternal(activity, url, linkId, 1);
    }

    /**
     * 将快照的各个分片依次保存到相册
     */
    private static void saveToAlbumInternal(final BaseActivity activity, final String url, final long linkId, final int partCount) {
        final String key = CacheKeyUtil.toKey(url);
        final String saveDir = StoragePaths.snapshotDir;
        activity.showTipMessage("正在保存到相册");
        IntAsyncTask.IntTaskBuilder taskBuilder = IntAsyncTask.builder(
                new IntArrayTask() {
                    @Override
                    public void deliver(int... taskResults) {
                        activity.showSuccess("已保存到相册");
                    }
                }
        );
        // All slices are checked before anything runs. If any one is missing, nothing is copied,
        // the tip is dismissed, and the method returns without executing the builder.
        for (int i = 0; i < partCount; i++) {
            // A final copy of the loop index, which the anonymous Task needs to capture.
            final int partIndex = i;
            String partSuffix = partSuffix(i);
            String savePath = saveDir + File.separator + buildCaptureFileName(linkId, key, i);
            File file = new File(savePath);
            if (file.exists()) {
                taskBuilder.addTask(new Task() {
                    @Override
                    public int run() {
                        BitmapSaver.insertImageToGallery(activity, saveDir, buildCaptureFileName(linkId, key, partIndex));
                        return 0;
                    }
                });
            } else {
                activity.dismissTip();
                ToastUtil.show("文件已失效，请重新生成快照");
                return;
            }
        }
        // Runs the queued copies. The builder's deliver callback shows the success message once
        // they are done.
        taskBuilder.execute();
    }

    /**
     * 将长视图分段绘制成 Bitmap，逐段交给回调处理
     */
    public static void captureLongView(final View webView,
                                       final ShareCallback shareCb) {
        if (webView == null) {
            shareCb.onResult(false, "浏览器异常");
            return;
        }
        webView.setDrawingCacheEnabled(true);
        webView.buildDrawingCache();
        // Measuring with UNSPECIFIED in both directions makes the view report its full content
        // size rather than just the visible area.
        webView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        webView.requestLayout();
        int width = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        webView.measure(width, height);
        // A zero size fails without onStart and without a retry.
        if (webView.getMeasuredWidth() <= 0 || webView.getMeasuredHeight() <= 0) {
            shareCb.onResult(false, "浏览器异常");
            return;
        }
        shareCb.onStart();

        IntAsyncTask.builder(null)
                .addTask(new Task() {
                    @Override
                    public int run() {
                        Bitmap bitmap;
                        int totalHeight = webView.getMeasuredHeight();
                        int maxHeight = 50000;
                        int step = 0;
                        int partCount = 1;
                        int partHeight = totalHeight;
                        // 逐次增加分段数，直到每段高度不超过 maxHeight
                        while (partHeight > maxHeight) {
                            // Example: a 120000-pixel page gives 60000 with 2 slices, still over
                            // 50000, then 40000 with 3 slices, so three slices of 40000 are drawn.
                            partCount++;
                            partHeight = totalHeight / partCount;
                        }
                        int result = 0;
                        while (step < partCount) {

                            // On out of memory, a collection is requested and the allocation tried
                            // once more. A second failure posts a non-retryable error and ends the
                            // task without onProgress.
                            try {
                                bitmap = Bitmap.createBitmap(webView.getMeasuredWidth(),
                                        partHeight,
                                        Bitmap.Config.ARGB_8888);
                            } catch (OutOfMemoryError err) {
                                System.gc();
                                try {
                                    bitmap = Bitmap.createBitmap(webView.getMeasuredWidth(),
                                            partHeight,
                                            Bitmap.Config.ARGB_8888);
                                } catch (OutOfMemoryError e0) {
                                    e0.printStackTrace();
                                    BaseApplication.getInstance().getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            shareCb.onResult(false, "文章内容过长，处理失败");
                                        }
                                    });
                                    return 0;
                                }
                            }

                            try {
                                Canvas canvas;
                                canvas = new Canvas(bitmap);
                                canvas.save();
                                // Shifting the canvas up by step × partHeight draws just that
                                // band. Example: step 2 at height 40000 covers rows 80000 to
                                // 119999.
                                canvas.translate(0, -step * partHeight);
                                webView.draw(canvas);
                                canvas.restore();
                                // The callback runs on this background thread. The bitmap is
                                // recycled right after, so the callback must not keep a reference
                                // to it.
                                result = shareCb.onEvent(step, partCount, bitmap);
                                if (!bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                            } catch (Exception e0) {
                                e0.printStackTrace();
                                if (!bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                                System.gc();
                                ToastUtil.showDebug("网页保存出错 - 重试");
                                BaseApplication.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        shareCb.onResult(true, null);
                                    }
                                });
                                return 0;
                            } catch (OutOfMemoryError e0) {
                                e0.printStackTrace();
                                if (!bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                                System.gc();
                                ToastUtil.showDebug("网页保存出错 - 内存溢出");
                                BaseApplication.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        shareCb.onResult(false, "文章内容过长，处理失败");
                                    }
                                });
                                break;
                            }
                            step++;
                        }
                        webView.setDrawingCacheEnabled(false);
                        webView.destroyDrawingCache();
                        int textureCount = partCount;
                        int finalResult = result;
                        // Delivered on the app handler, so onProgress can touch activity views and
                        // show toasts.
                        BaseApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                shareCb.onProgress(textureCount, finalResult);
                            }
                        });
                        return 0;
                    }
                }).execute();
    }
}
