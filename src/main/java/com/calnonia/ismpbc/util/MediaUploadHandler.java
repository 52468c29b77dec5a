/*
 * Uploads local video files, together with a thumbnail frame of each, and reports the outcome
 * through UploadCallback. For each path, the calling thread fetches an upload token, marks the
 * transfer pending in TransferStateManager, reads the duration and builds a MediaResource. It then
 * wraps the upload work in a Thread inside a ThreadTask and enqueues it on TaskQueue, calling
 * tryStart once after every file is queued. Each task uploads the video with progress updates,
 * saves and uploads a thumbnail, and parses the returned paths. It then either clears the queue
 * and reports failure, or asks the queue whether the batch is done. uploadPath,
 * videoThumbUploadPath and uploadedResources are instance fields shared by every task of a call.
 */
package com.calnonia.ismpbc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.text.TextUtils;

import com.calnonia.core.controller.TransferStateManager;
import com.calnonia.core.http.HttpClient;
import com.calnonia.core.model.MediaResource;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.util.BitmapUtils;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.StringUtil;

import app.account.BaseApplication;
import com.calnonia.util.ToastUtil;
import upload.UploadProgressListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 上传视频及其缩略图
 */

public class MediaUploadHandler {

    public static final String LOG_TAG = "o0";

    private Context context;
    // 接口回调
    private UploadCallback callback;
    // 视频上传的缩略图
    public String videoThumbUploadPath="";

    // 文件上传后Path
    public String uploadPath = "";
    // 最终的上传完的资源
    private ArrayList<MediaResource> uploadedResources = new ArrayList<>();
    //主线程的handler
    private Handler handler = new Handler();

    /**
     * The Handler field uses the no-argument constructor, so all callbacks run on the Looper of
     * the thread that creates this object. Build it on the main thread when callbacks touch the
     * UI.
     */
    public MediaUploadHandler(Context context) {
        this.context = context;
    }

    /**
     * Called with 4 for each video and 1 for each thumbnail, and a fresh token is requested for
     * every file.
     */
    private String getUploadToken(int type) {
        String uploadToken = "";
        uploadToken = AldeRioApi.getUploadUrl(type, 1, 2, null);
        return uploadToken;
    }


    /**
     * 获取视频预览图
     * @param ctx
     * @param videoPath
     * @param sizeType
     * @return
     */
    public static Bitmap createVideoThumbnail(final android.content.Context ctx, String videoPath,
                                              int sizeType) {
        // Delegates to BitmapUtils.getVideoFrame. If it returns null, saveBitmap returns without
        // writing anything.
        Bitmap bitmap = null;
        bitmap = BitmapUtils.getVideoFrame(videoPath);
        return bitmap;
    }

    /**
     * 在UI线程中通知失败的回调方法
     */
    private void notifyFailure() {
        // The upload thread calls this, but posting makes onFailure run on the handler's thread.
        // callback is read when the Runnable runs, so a callback set in between still receives it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * 在UI线程中提示成功的回调方法
     * @param uploadedArray 上传完的资源
     */
    private void notifySuccess(final ArrayList<MediaResource> uploadedArray) {
        // The list passed is the shared uploadedResources field itself, so a later upload call
        // that clears it also empties what the callback holds.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onSuccess(uploadedArray);
                }
            }
        });
    }

    /**
     * 通知结束
     */
    private void notifyComplete() {
        // Posted when a task succeeds but TaskQueue.completeCurrent returns false.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (null != callback) {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * 保存Bitmap
     * @param path
     * @param bitmap
     */
    public static void saveBitmap(String path, Bitmap bitmap) {
        // An empty path or a null bitmap returns without writing. Parent directories are created
        // as needed, and IO errors are printed rather than thrown, so callers cannot tell whether
        // the file was written.
        if (StringUtil.isEmpty(path) || null == bitmap) return;

        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        FileOutputStream fileOutputStream = null;
        try {
            file.createNewFile();
            fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // PNG is lossless, so Android ignores the quality value of 100 for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * onSuccess and onComplete are reached only after a task that counts as successful, and
     * onFailure after any failed task.
     */
    public interface UploadCallback {
        // 提示成功(返回上传完的资源)
        public void onSuccess(ArrayList<MediaResource> uploadedArray);

        // 提示失败
        public void onFailure();

        public void onComplete();
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }


    /**
     * Every file uses the application's user id as its transfer key. uploadVideosForId takes the
     * key from the caller instead and also records the thumbnail size.
     */
    public void uploadVideos(ArrayList<String> pathStrings) {
        // 需要上传的文件数量
        final int fileCount = pathStrings.size();
        // 清空当次上传的message容器
        uploadedResources.clear();
        long userId = BaseApplication.getInstance().getUserId();
        // 开始遍历需要上传的集合
        for (int index = 0; index < fileCount; index++) {
            final String filePath = pathStrings.get(index).replace("file://", "");
            final String token = getUploadToken(4);
            final MediaResource resource = new MediaResource();
            resource.setFileType(4);
            // Every file registers under the same user id, each with its own token.
            TransferStateManager.getInstance().markPendingById(userId, token);
            // 获取视频时间
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            // Runs on the calling thread before the task is queued. A path the retriever cannot
            // open throws here and stops the loop.
            mmr.setDataSource(filePath);
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(duration)) {
                long fileTime = Long.parseLong(duration);
                // Rounds milliseconds to the nearest second, with halves rounding up: 2499 ms
                // gives 2 and 2500 ms gives 3.
                if (fileTime % 1000 >= 500) {
                    fileTime = fileTime / 1000 + 1;
                } else {
                    fileTime = fileTime / 1000;
                }
                resource.setFileTime(fileTime);
            }

            // 创建对象上传
            Thread uploadThread = new Thread() {

                @Override
                public void run() {
                    // 是否上传成功
                    boolean canSendIM = true;

                    // 开启上传任务，更换filePath为后台返回处理完成的filePath
                    try {
                        // Both uploads and the thumbnail handling share one try block, so any
                        // Exception or OutOfMemoryError sets canSendIM to false. The
                        // post-processing below still runs.
                        final File file = new File(filePath);
                        ToastUtil.info("上传", "文件长度 -- " + file.length() + " 字节    路径 -- " + filePath);
                        resource.setFileSize(file.length());
                        // The raw server response is stored here and reduced to its filePath field
                        // after the try block.
                        uploadPath = HttpClient.upload(token, filePath, new UploadProgressListener() {
                            @Override
                            public void onFinish() {
                                super.onFinish();
                                TransferStateManager.getInstance().markFinishedById(userId);
                            }

                            @Override
                            public void onProgress(long total, long current, float rate, float speed) {
                                // rate is scaled to a percentage and truncated, so 0.456 becomes
                                // 45.
                                TransferStateManager.getInstance().setProgressById(userId,(int)(rate * 100));
                            }
                        });
                        resource.setFilePath(uploadPath);

                        // 上传视频缩略图
                        Bitmap videoThumbnail = createVideoThumbnail(context, filePath, 150);
                        // The thumbnail is written next to the video with a .jpg extension, so
                        // "/sdcard/a.mp4" gives "/sdcard/a.jpg". A path without a dot throws here
                        // and counts as a failure.
                        String thumbPath = filePath.substring(0, filePath.lastIndexOf("."))
                                + ".jpg";
                        saveBitmap(thumbPath, videoThumbnail);

                        ToastUtil.info("上传", "视频缩略图   路径 -- " + thumbPath);
                        String tokenThumb = getUploadToken(1);
                        String strResponse = HttpClient.upload(tokenThumb,
                                thumbPath, null);
                        JSONObject jsonObject = new JSONObject(strResponse);
                        boolean  flag =  jsonObject.optBoolean("ok");
                        String msg = jsonObject.optString("msg");
                        // When ok is false or missing, videoThumbUploadPath keeps its previous
                        // value, which is shared across tasks.
                        if (flag) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            videoThumbUploadPath = JsonUtil.getField(data, "filePath", String.class);
                        }
                        resource.setFileImagePath(videoThumbUploadPath);
                    } catch (Exception e) {
                        canSendIM = false;
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        canSendIM = false;
                    }

                    // 转成对象，取里面的filePath字段解析出来
                    if (null == uploadPath) uploadPath = "";
                    // A null result becomes an empty string, and the empty check below then marks
                    // the task failed.
                    uploadPath = JsonUtil.parseField(uploadPath, "filePath", String.class);
                    if (null == uploadPath) uploadPath = "";
                    uploadPath = uploadPath.trim();
                    ToastUtil.info(LOG_TAG, "IMHandler sendImToNet im upload file uploadPath = " + uploadPath);
                    resource.setFilePath(uploadPath);

                    if (null == videoThumbUploadPath) videoThumbUploadPath ="";
                    videoThumbUploadPath = videoThumbUploadPath.trim();

                    ToastUtil.info(LOG_TAG, "视频的缩略图 videoThumbUploadPath = " + videoThumbUploadPath);


                    // 检测上传文件是否取得了地址信息，如果没有取得，则设置为发送失败
                    if (StringUtil.isEmpty(uploadPath)) {
                        canSendIM = false;
                    }
                    // 如果最终上传的路径字符串能解析为不大于0的long，则认为远程接口上传失败
                    try {
                        // A number of 0 or less is treated as a server error code: the task fails
                        // but the resource is still added. A positive number is neither flagged
                        // nor added. Anything else, including an empty string, throws
                        // NumberFormatException and is added after every "/opt" is removed, so
                        // "/opt/v/a.mp4" becomes "/v/a.mp4".
                        long errorNum = Long.parseLong(uploadPath);
                        if (errorNum <= 0) {
                            canSendIM = false;
                            ToastUtil.error(LOG_TAG, "IMHandler sendImToNet im upload file failed with ERROR CODE " + errorNum);
                            uploadedResources.add(resource);
                        }
                    } catch (Exception e) {
                        // 不是long，可以正常生成消息
                        uploadPath = uploadPath.replace("/opt", "").trim();
                        resource.setFilePath(uploadPath);
                        uploadedResources.add(resource);
                    }

                    boolean complete;
                    // A failed task calls clearTasks and reports onFailure. A successful one calls
                    // completeCurrent and reports onSuccess with the whole list when that returns
                    // true, otherwise onComplete.
                    if (!canSendIM) {
                        TaskQueue.getInstance().clearTasks();
                        notifyFailure();
                    } else {
                        complete = TaskQueue.getInstance().completeCurrent();
                        if (complete) {
                            notifySuccess(uploadedResources);
                        } else {
                            notifyComplete();
                        }
                    }
                }

            };
            //将此上传任务加入任务队列中
            ThreadTask thread = new ThreadTask();
            // The thread is not started here; it runs only when ThreadTask.start is called.
            thread.setThread(uploadThread);
            TaskQueue.getInstance().enqueue(thread);

        }
        //尝试启动任务队列中的上传任务
        TaskQueue.getInstance().tryStart();
    }

    /**
     * 上传视频资源，进度按传入的id记录
     */
    public void uploadVideosForId(ArrayList<String> pathStrings,long userId) {
        // 需要上传的文件数量
        final int fileCount = pathStrings.size();
        // 清空当次上传的message容器
        uploadedResources.clear();

        // 开始遍历需要上传的集合
        for (int index = 0; index < fileCount; index++) {
            final String filePath = pathStrings.get(index).replace("file://", "");
            final String token = getUploadToken(4);
            final MediaResource resource = new MediaResource();
            resource.setFileType(4);
            // Pending state, progress and completion are tracked under the caller's id rather than
            // the application's user id.
            TransferStateManager.getInstance().markPendingById(userId, token);
            // 获取视频时间
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(filePath);
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(duration)) {
                long fileTime = Long.parseLong(duration);
                if (fileTime % 1000 >= 500) {
                    fileTime = fileTime / 1000 + 1;
                } else {
                    fileTime = fileTime / 1000;
                }
                resource.setFileTime(fileTime);
            }

            // 创建对象上传
            Thread uploadThread = new Thread() {

                @Override
                public void run() {
                    // 是否上传成功
                    boolean canSendIM = true;

                    // 开启上传任务，更换filePath为后台返回处理完成的filePath
                    try {
                        final File file = new File(filePath);
                        ToastUtil.info("上传", "文件长度 -- " + file.length() + " 字节    路径 -- " + filePath);
                        resource.setFileSize(file.length());
                        uploadPath = HttpClient.upload(token, filePath, new UploadProgressListener() {
                            @Override
                            public void onFinish() {
                                super.onFinish();
                                TransferStateManager.getInstance().markFinishedById(userId);
                            }

                            @Override
                            public void onProgress(long total, long current, float rate, float speed) {
                                TransferStateManager.getInstance().setProgressById(userId,(int)(rate * 100));
                            }
                        });

                        // 上传视频缩略图
                        Bitmap videoThumbnail = createVideoThumbnail(context, filePath, 150);

                        // Records the frame size as "width,height", for example "1280,720". It is
                        // skipped when no frame could be read.
                        if (null != videoThumbnail){
                            resource.setImageSize(videoThumbnail.getWidth() +","+ videoThumbnail.getHeight());
                        }

                        String thumbPath = filePath.substring(0, filePath.lastIndexOf("."))
                                + ".jpg";
                        saveBitmap(thumbPath, videoThumbnail);

                        ToastUtil.info("上传", "视频缩略图   路径 -- " + thumbPath);
                        String tokenThumb = getUploadToken(1);
                        String strResponse = HttpClient.upload(tokenThumb,
                                thumbPath, null);
                        JSONObject jsonObject = new JSONObject(strResponse);
                        boolean  flag =  jsonObject.optBoolean("ok");
                        String msg = jsonObject.optString("msg");
                        if (flag) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            videoThumbUploadPath = JsonUtil.getField(data, "filePath", String.class);
                        }
                        resource.setFileImagePath(videoThumbUploadPath);
                    } catch (Exception e) {
                        canSendIM = false;
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        canSendIM = false;
                    }

                    // 转成对象，取里面的filePath字段解析出来
                    if (null == uploadPath) uploadPath = "";
                    uploadPath = JsonUtil.parseField(uploadPath, "filePath", String.class);
                    if (null == uploadPath) uploadPath = "";
                    uploadPath = uploadPath.trim();
                    ToastUtil.info(LOG_TAG, "IMHandler sendImToNet im upload file uploadPath = " + uploadPath);
                    resource.setFilePath(uploadPath);

                    if (null == videoThumbUploadPath) videoThumbUploadPath ="";
                    videoThumbUploadPath = videoThumbUploadPath.trim();

                    ToastUtil.info(LOG_TAG, "视频的缩略图 videoThumbUploadPath = " + videoThumbUploadPath);


                    // 检测上传文件是否取得了地址信息，如果没有取得，则设置为发送失败
                    if (StringUtil.isEmpty(uploadPath)) {
                        canSendIM = false;
                    }
                    // 如果最终上传的路径字符串能解析为不大于0的long，则认为远程接口上传失败
                    try {
                        // Same rules as in uploadVideos: 0 or less fails but is kept, a positive
                        // number is not added, and anything else has "/opt" removed and is kept.
                        long errorNum = Long.parseLong(uploadPath);
                        if (errorNum <= 0) {
                            canSendIM = false;
                            ToastUtil.error(LOG_TAG, "IMHandler sendImToNet im upload file failed with ERROR CODE " + errorNum);
                            uploadedResources.add(resource);
                        }
                    } catch (Exception e) {
                        // 不是long，可以正常生成消息
                        uploadPath = uploadPath.replace("/opt", "").trim();
                        resource.setFilePath(uploadPath);
                        uploadedResources.add(resource);
                    }

                    boolean complete;
                    if (!canSendIM) {
                        TaskQueue.getInstance().clearTasks();
                        notifyFailure();
                    } else {
                        // The success and failure paths are the same as in uploadVideos, including
                        // passing the shared uploadedResources list to onSuccess.
                        complete = TaskQueue.getInstance().completeCurrent();
                        if (complete) {
                            notifySuccess(uploadedResources);
                        } else {
                            notifyComplete();
                        }
                    }
                }

            };
            //将此上传任务加入任务队列中
            ThreadTask thread = new ThreadTask();
            thread.setThread(uploadThread);
            TaskQueue.getInstance().enqueue(thread);

        }
        //尝试启动任务队列中的上传任务
        TaskQueue.getInstance().tryStart();
    }

}
