/*
 * Keeps a per-account queue of background upload entities, saved to a file, and works through it
 * one head at a time on the main Handler. processQueue drops heads whose uid was cancelled,
 * rotates heads that are not ready, drops killed ones, and otherwise marks the head uploading and
 * dispatches it. For a AldeRioPostInfo the media is uploaded first, and the result is then
 * submitted through postHome or publishHome according to publishType. The callbacks retry after
 * one second on upload failure or one specific server message; otherwise they call
 * finishCurrentEntity, which removes the head, saves and moves on. Callers need getInstance before
 * any queue use, because the queue and account id are static and are swapped there.
 */
package com.calnonia.ismpbc.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.os.Handler;

import com.google.gson.Gson;
import com.calnonia.core.controller.ActivityStack;
import com.calnonia.core.model.BaseUploadInBackgroundEntity;
import com.calnonia.core.model.MediaResource;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.ImThreadManager;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.BitmapUtils;
import com.calnonia.util.FileUtil;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.JsonUtil;
import app.account.BaseApplication;
import app.location.LocationHelper;
import app.sync.MediaUploader;
import com.calnonia.util.ToastUtil;
import task.TaskScheduler;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class UploadInBackgroundController {
    /**
     * Created when the class initialises, so it posts to that thread's looper. enqueue, every
     * retry and the delayed processQueue runs all execute there.
     */
    Handler                          handler             = new Handler();
    private static UploadInBackgroundController instance            = new UploadInBackgroundController();
    /**
     * Static and replaced by getInstance on each account change. The list itself is the lock for
     * queue reads and writes, so code running after a swap locks the new list.
     */
    private static ArrayList<BaseUploadInBackgroundEntity> entityQueue;
    /**
     * Uids added through ignoreUid live in memory only and are not saved with the queue.
     * processQueue removes any head whose uid is listed.
     */
    private ArrayList<Long>          cancelledUids       = new ArrayList();
    /**
     * A single Runnable instance, so removeCallbacks can cancel a pending delayed run before
     * another one is scheduled.
     */
    private            Runnable           processQueueTask   = new Runnable() {
        public void run() {
            processQueue();
        }
    };
    /**
     * 0 means no signed-in user.
     */
    private static long                        currentAccountId;

    private UploadInBackgroundController() {

    }

    /**
     * Removes index 0 on the assumption that the head is the entity that just finished, then saves
     * and starts the next. The success paths pass false because they post their own events.
     * processQueue runs while the lock is still held, which works because Java monitors are
     * reentrant.
     */
    final void finishCurrentEntity(boolean notifyUpdate) {
        synchronized (entityQueue) {
            if (entityQueue.isEmpty()) {
                return;
            }
            entityQueue.remove(0);
            saveQueue();
            processQueue();
            if (notifyUpdate) {
                postUpdateEvent();
            }

        }
    }

    /**
     * With no user (id 0) the queue is a fresh list kept only in memory. On an account change the
     * saved queue is read and its uploading flags are cleared, so the next processQueue starts its
     * head again; an upload in flight keeps its flag.
     */
    public static UploadInBackgroundController getInstance() {
        long userId = BaseApplication.getInstance().getUserId();
        if (userId == 0L) {
            currentAccountId = 0L;
            entityQueue = new ArrayList();
        } else if (currentAccountId != userId) {
            // another account: load that account's saved queue
            currentAccountId = userId;
            // The file name here must match the one saveQueue passes to FileUtil.saveObject, or
            // the saved queue is never found.
            ArrayList savedQueue = (ArrayList) FileUtil.readObject(FileUtil.getUserDir(BaseApplication.getInstance(), currentAccountId) + "UploadInBackgroundController2");
            if (savedQueue != null) {
                entityQueue = savedQueue;
            } else {
                entityQueue = new ArrayList();
            }
            for (int i = 0; i < entityQueue.size(); ++i) {
                entityQueue.get(i).setUploading(false);
            }
        } else if (entityQueue == null) {
            entityQueue = new ArrayList();
        }

        return instance;
    }

    /**
     * Writes happen on TaskScheduler so disk I/O leaves the caller's thread. Both entityQueue and
     * currentAccountId are read when the task runs, not when it is scheduled. The copy taken under
     * the lock keeps serialisation clear of concurrent edits.
     */
    private static void saveQueue() {
        Runnable saveTask = new Runnable() {
            public void run() {
                ArrayList queueCopy;
                synchronized (entityQueue) {
                    queueCopy = new ArrayList(entityQueue);
                }
                FileUtil.saveObject(BaseApplication.getInstance(), "UploadInBackgroundController2", currentAccountId, queueCopy);
            }
        };
        TaskScheduler.getScheduler().schedule(122, saveTask);
    }

    /**
     * Content type 2 goes through MediaUploader, and 7 or a post without media (text alone) is
     * submitted straight away with no files. Every other type uploads getLocalFilePath through
     * MediaUploadHandler.
     */
    private void uploadEntity(BaseUploadInBackgroundEntity entity) {
        if (entity instanceof AldeRioPostInfo) {
            AldeRioPostInfo postInfo = (AldeRioPostInfo) entity;
            if (postInfo.getContentType() == 2 && !postInfo.getMediaList().isEmpty()) {
                this.uploadMediaPost(postInfo);
            } else if (postInfo.getContentType()==7 || postInfo.getMediaList().isEmpty()) {
                this.submitPost(new ArrayList(), postInfo);
            } else {
                this.uploadFilePost(postInfo);
            }
        } else if (entity instanceof IM) {
            IM im = (IM) entity;
        }

    }

    private ArrayList<MediaResource> buildMediaResources(ArrayList<String> paths) {
        ArrayList<MediaResource> resources = new ArrayList<>();
        if (paths != null && paths.size() > 0) {
            for (int i = 0; i < paths.size(); ++i) {
                int width = 0;
                String path = paths.get(i).replace("file://", "");
                if (ImageUrlUtil.isImagePath(path)) {
                    byte[] bytes = FileUtil.readBytes(path);
                    int height;
                    if (bytes != null) {
                        Bitmap bitmap = BitmapUtils.decodeSafely(path, bytes);
                        height = bitmap.getHeight();
                        width = bitmap.getWidth();
                    } else {
                        height = 0;
                    }

                    MediaResource resource =new MediaResource();
                    int fileType;
                    // Only paths that already passed the image check arrive here; of those, a
                    // video file becomes type 2 and the rest type 1.
                    if (FileUtil.isVideoFile(path, null)) {
                        fileType = 2;
                    } else {
                        fileType = 1;
                    }

                    resource.setFileName("");
                    resource.setFilePath(paths.get(i));
                    resource.setFileSize(new File(path).length());
                    resource.setFileTime(0L);
                    resource.setImageSize(width + "," + height);
                    resource.setFileImagePath("");
                    resource.setSourcePathType(0);
                    resource.setFileType(fileType);
                    resource.setPageJSon("");
                    resource.setFileImagePath("");
                    resources.add(resource);
                }
            }
        }

        return resources;
    }

    /**
     * If the local file is gone, the head is finished with an update event. Otherwise the file is
     * uploaded under the post's uid, and FileUploadCallback retries by calling this method again,
     * so retries stop once the file disappears.
     */
    final void uploadFilePost(AldeRioPostInfo postInfo) {
        String localFilePath = postInfo.getLocalFilePath();
        if (!new File(localFilePath).exists()) {
            this.finishCurrentEntity(true);
        } else {
            UploadInBackgroundController.FileUploadCallback callback = new UploadInBackgroundController.FileUploadCallback(this, postInfo);
            MediaUploadHandler uploadHandler = new MediaUploadHandler(BaseApplication.getInstance());
            uploadHandler.setCallback(callback);
            ArrayList paths = new ArrayList();
            paths.add(localFilePath);
            uploadHandler.uploadVideosForId(paths, postInfo.getUidLong());
        }
    }

    /**
     * Uploads only the post's single local path. buildMediaResources returns an empty list when
     * that path fails isImagePath.
     */
    final void uploadMediaPost(AldeRioPostInfo postInfo) {
        MediaUploader uploader = new MediaUploader();
        UploadInBackgroundController.MediaUploadCallback callback = new UploadInBackgroundController.MediaUploadCallback(this, postInfo);
        uploader.setMediaCallback(callback);
        String firstThumbParam = ImageUrlUtil.buildThumbParam(1, 2, 0);
        String secondThumbParam = ImageUrlUtil.buildThumbParam(1, 1, 0);
        ArrayList paths = new ArrayList();
        paths.add(postInfo.getLocalFilePath());
        ArrayList resources = this.buildMediaResources(paths);
        uploader.uploadMediaFiles(firstThumbParam, secondThumbParam, resources);
    }

    /**
     * Takes effect the next time processQueue looks at the head.
     */
    public void ignoreUid(long uid) {
        this.cancelledUids.add(uid);
    }

    /**
     * Posted to the handler so that adding, saving, processing and notifying all run in that order
     * on the handler thread.
     */
    public void enqueue(final BaseUploadInBackgroundEntity entity) {
        handler.post(new Runnable() {
            public void run() {
                synchronized (entityQueue) {
                    entityQueue.add(entity);
                    saveQueue();
                    processQueue();
                    postUpdateEvent();
                }
            }
        });
    }

    /**
     * Matches on exact getBelongToStr equality and returns a new list, cast unchecked to T.
     */
    public <T extends BaseUploadInBackgroundEntity> ArrayList<T> getEntitiesByBelongTo(String belongTo) {
        ArrayList result = new ArrayList();
        synchronized (entityQueue) {
            for (int i = 0; i < entityQueue.size(); ++i) {
                if (entityQueue.get(i).getBelongToStr().equals(belongTo)) {
                    result.add(entityQueue.get(i));
                }
            }
            return result;
        }
    }

    public boolean hasPendingEntities() {
        // Reads the static field into a local once, so the null check and the lock use the same
        // list.
        ArrayList<BaseUploadInBackgroundEntity> queue = entityQueue;
        if (queue == null) {
            return false;
        }
        synchronized (queue) {
            return !entityQueue.isEmpty();
        }
    }

    /**
     * Builds a AldeRioPostInfo with publishType 1 and queues it. A mediaType other than 1, 2
     * or 5 leaves mediaList empty. For type 5, filePath must contain a dot.
     */
    public void publishPost(ArrayList<AldeRioInfo> homeInfos,String content,int mediaType,long duration,String filePath, double latitude,double longitude,String address,String areaCode,int contentType,String extJsonStr,int width, int height,int homePrivacy) {
        MediaResource resource = new MediaResource();
        resource.setImageSize(width+","+height);
        ArrayList<MediaResource> mediaList=new ArrayList<>();
        if (mediaType==5) {
            // milliseconds rounded to whole seconds
            if (duration % 1000 >= 500) {
                duration=duration / 1000 + 1;
            } else {
                duration=duration / 1000;
            }
            resource.setFileTime(duration);
            resource.setFilePath(filePath);
            resource.setFileType(mediaType);
            // For example, "/a/b/clip.mp4" gives the thumbnail path "/a/b/clip_thumb.jpg".
            String thumbImagePath=filePath.substring(0, filePath.lastIndexOf("."))+"_thumb.jpg";
            ImDbHelper.saveBitmapFile(thumbImagePath, BitmapUtils.getVideoFrame(filePath));
            resource.setFileImagePath(thumbImagePath);
            mediaList.add(resource);
        }else if (mediaType==1||mediaType==2){
            resource.setFilePath(filePath);
            resource.setFileType(mediaType);
            mediaList.add(resource);
        }

        AldeRioPostInfo postInfo = new AldeRioPostInfo();
        postInfo.setHomePrivacy(0);
        postInfo.setPublishType(1);
        postInfo.setSender(BaseApplication.getInstance().getContact2());
        postInfo.setCtime(System.currentTimeMillis());
        postInfo.setLocalFilePath(filePath);
        postInfo.setMediaList(mediaList);
        postInfo.setAid(BaseApplication.getInstance().getUserId());
        postInfo.setLat(latitude);
        postInfo.setLng(longitude);
        postInfo.setAreacode(areaCode);
        postInfo.setAddress(address);
        postInfo.setContentType(contentType);
        // Both type and contentType receive the caller's contentType.
        postInfo.setType(contentType);
        postInfo.setExtJsonStr(extJsonStr);
        postInfo.setContent(content);
        postInfo.generateUidStr();

        String pubHomeIds = null;
        StringBuffer buffer = new StringBuffer();
        // Ids are joined with commas and the trailing comma is cut, so ids 3 and 8 give "3,8". A
        // null or empty list leaves pubHomeIds null.
        if (homeInfos != null && homeInfos.size() > 0) {
            for(int i = 0; i < homeInfos.size(); ++i) {
                buffer.append(homeInfos.get(i).getId());
                buffer.append(",");
            }
            pubHomeIds = buffer.toString().substring(0, buffer.length() - 1);
        }
        postInfo.setPubHomeIds(pubHomeIds);
        // This overrides the 0 set above, so the caller's value is the one sent.
        postInfo.setHomePrivacy(homePrivacy);
        // Goes through getInstance so the current account's queue is loaded before enqueueing.
        getInstance().enqueue(postInfo);
    }

    /**
     * Sends only the first resource of fileList and removes it from that list, so the retry tasks
     * can put it back at the front. publishType 0 uses postHome with the device's saved location;
     * publishType 1 uses publishHome with the post's own coordinates, address and home ids. Any
     * other publishType makes no request.
     */
    protected void submitPost(ArrayList<MediaResource> fileList, AldeRioPostInfo postInfo) {
        BaseApplication app = BaseApplication.getInstance();
        MediaResource resource = fileList.isEmpty() ? null : fileList.remove(0);
        ArrayList singleResourceList = new ArrayList();
        if (resource != null) {
            singleResourceList.add(resource);
        }
        // A JSON array with zero or one element, for example "[]" for a post without media.
        String mediaJson = new Gson().toJson(singleResourceList);
        double latitude = LocationHelper.getSavedLatitude(app);
        double longitude = LocationHelper.getSavedLongitude(app);
        String content = postInfo.getContent();
        if (postInfo.getPublishType() == 0) {
            AldeRioApi.postHome("", content, postInfo.getHomeId(), postInfo.getSingleChatId(), 4, 0L, mediaJson, "", "", 0.0D, 0, 0, 0, 0, 2, 2, "", latitude, longitude, "", "", 1, "", "", "", 1, new PostHomeCallback(this, postInfo, app, fileList, resource));
        } else if (postInfo.getPublishType() == 1) {
            AldeRioApi.publishHome("", content,  postInfo.getHomeId(), postInfo.getContentType(), 0L, mediaJson, "", "",  0.0D, 0, 0, 0, 0, 2, 2, "",  postInfo.getLat(),  postInfo.getLng(),  postInfo.getAddress(),  postInfo.getAreacode(), postInfo.getHomePrivacy(), "",  "",  postInfo.getExtJsonStr(),  postInfo.getPubHomeIds(), new PublishHomeCallback(this, postInfo, singleResourceList, resource, fileList));
        }

    }

    /**
     * Posted on EventBus, not sent as an Android broadcast.
     */
    public void postUpdateEvent() {
        EventBus.getDefault().post(new Intent("UploadInBackgroundController_INTENT_UPDATE_BY_UPLOAD_IN_BACKGROUND_CONTROLLER"));
    }

    /**
     * Cancels any pending delayed run first, so at most one stays queued. After each removal it
     * calls itself again to examine the new head.
     */
    public void processQueue() {
        this.handler.removeCallbacks(this.processQueueTask);
        synchronized (entityQueue) {
            if (entityQueue.isEmpty()) {
                return;
            }

            BaseUploadInBackgroundEntity entity = entityQueue.get(0);
            if (this.cancelledUids.contains(entity.getUidLong())) {
                entityQueue.remove(entity);
                saveQueue();
                processQueue();
                return;
            }

            // While an upload is in flight nothing else starts until its callback calls
            // finishCurrentEntity.
            if (entity.isUploading()) {
                return;
            }

            // Any value other than 1 or 2 starts the upload now.
            int turn = entity.yourTurn();
            // 1: not ready yet, move it to the back and look again in a second
            if (turn == 1) {
                entityQueue.remove(entity);
                // For example, [A, B] with A not ready becomes [B, A], but B is not examined until
                // the delayed run a second later. The rotation is not saved.
                entityQueue.add(entity);
                this.handler.removeCallbacks(this.processQueueTask);
                this.handler.postDelayed(this.processQueueTask, 1000L);
                return;
            }

            // 2: the entity is dropped from the queue
            if (turn == 2) {
                entityQueue.remove(entity);
                entity.killed();
                saveQueue();
                processQueue();
                return;
            }

            // The flag is set before dispatch, so a processQueue call while this head is in flight
            // returns at the isUploading check. getInstance clears the flag when it reloads an
            // account's queue.
            entity.setUploading(true);
            this.uploadEntity(entity);
        }
    }

    /**
     * Failure and an empty result both rerun uploadFilePost after one second; a non-empty result
     * goes to submitPost. onComplete does nothing.
     */
    class FileUploadCallback implements MediaUploadHandler.UploadCallback {
        final UploadInBackgroundController controller;
        final AldeRioPostInfo          postInfo;

        FileUploadCallback(UploadInBackgroundController controller, AldeRioPostInfo postInfo) {
            this.controller=controller;
            this.postInfo=postInfo;
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onFailure() {
            controller.handler.postDelayed(new RetryFileUploadTask(this), 1000L);
        }

        @Override
        public void onSuccess(ArrayList<MediaResource> resources) {
            if (resources != null && resources.size() > 0) {
                // Copied so that submitPost's remove(0) does not change the uploader's own list.
                ArrayList uploaded = new ArrayList(resources);
                controller.submitPost(uploaded, postInfo);
            } else {
                controller.handler.postDelayed(new RetryFileUploadTaskEmpty(this), 1000L);
            }

        }

        class RetryFileUploadTask implements Runnable {
            final FileUploadCallback callback;

            RetryFileUploadTask(FileUploadCallback callback) {
                this.callback=callback;
            }
            public void run() {
                controller.uploadFilePost(postInfo);
            }
        }
        class RetryFileUploadTaskEmpty implements Runnable {
            final FileUploadCallback callback;

            RetryFileUploadTaskEmpty(FileUploadCallback callback) {
                this.callback=callback;
            }

            public void run() {
                controller.uploadFilePost(postInfo);
            }
        }

    }

    /**
     * Mirrors FileUploadCallback for MediaUploader. Errors and empty results rerun uploadMediaPost
     * after one second, and this path has no file-existence check.
     */
    class MediaUploadCallback implements MediaUploader.MediaCallback {
        final UploadInBackgroundController controller;
        final AldeRioPostInfo          postInfo;

        MediaUploadCallback(UploadInBackgroundController controller, AldeRioPostInfo postInfo) {
            this.controller=controller;
            this.postInfo=postInfo;
        }

        @Override
        public void onError() {
            controller.handler.postDelayed(new RetryMediaUploadTask(this), 1000L);
        }

        @Override
        public void onProgress() {
        }

        @Override
        public void onSuccess(ArrayList<MediaResource> resources) {
            if (resources != null && resources.size() > 0) {
                ArrayList uploaded = new ArrayList(resources);
                controller.submitPost(uploaded, postInfo);
            } else {
                controller.handler.postDelayed(new RetryMediaUploadTaskEmpty(this), 1000L);
            }

        }

        class RetryMediaUploadTask implements Runnable {
            final MediaUploadCallback callback;

            RetryMediaUploadTask(MediaUploadCallback callback) {
                this.callback=callback;
            }

            public void run() {
                controller.uploadMediaPost(postInfo);
            }
        }

        class RetryMediaUploadTaskEmpty implements Runnable {
            final MediaUploadCallback callback;

            RetryMediaUploadTaskEmpty(MediaUploadCallback callback) {
                this.callback=callback;
            }

            public void run() {
                controller.uploadMediaPost(postInfo);
            }
        }
    }

    /**
     * Handles the publishType 0 request. It keeps the sent resource and the remaining list so a
     * retry can rebuild the same fileList.
     */
    class PostHomeCallback extends RoomApi.JsonCallback {
        final UploadInBackgroundController controller;
        final AldeRioPostInfo          postInfo;
        final Context context;
        final ArrayList remainingMedia;
        final MediaResource resource;

        PostHomeCallback(UploadInBackgroundController controller, AldeRioPostInfo postInfo, Context context, ArrayList remainingMedia, MediaResource resource) {
            this.controller=controller;
            this.postInfo=postInfo;
            this.context = context;
            this.remainingMedia = remainingMedia;
            this.resource = resource;
        }


        @Override
        public void onFailure(Object tag, String message) {
            // a data error is retried after a second, anything else is shown and dropped
            if ("数据异常".equals(message)) {
                controller.handler.postDelayed(new RetryPostHomeTask(this), 1000L);
            } else {
                ToastUtil.showToast(message);
                controller.finishCurrentEntity(true);
            }

        }

        @Override
        public void onSuccess(Object tag, JSONObject object) {
            // Pairs the post's local uidStr with the id the server returned.
            Intent intent = new Intent("UploadInBackgroundController_INTENT_UPDATE_POST_ID");
            intent.putExtra("uidStr", postInfo.getUidStr());
            intent.putExtra("id", object.optLong("id"));
            EventBus.getDefault().post(intent);
            // A face chat message is saved when homePrivacy is 6 or there is no home. The
            // saved-chat lookup runs only when homeId is 0.
            if (postInfo.getHomePrivacy() == 6 || postInfo.getHomeId() == 0L) {
                boolean hasSavedFaceChat = postInfo.getHomeId() == 0L && ImDbHelper.hasSavedFaceChat(this.context, postInfo.getSingleChatId());
                ImThreadManager.saveFaceChatMessageInternal(BaseApplication.getInstance(), postInfo.getSingleChatId(), postInfo.getHomeId(), System.currentTimeMillis(), TextUtils.join("", postInfo.getDisplayInFaceChatCoverList()), postInfo.getTalkChannel(), hasSavedFaceChat, true);
            }

            // Finishes without the generic update event, then asks for new face chat data for this
            // homeId and singleChatId.
            controller.finishCurrentEntity(false);
            Intent loadNewDataIntent = new Intent("GroupFaceChatVideoListFragment_INTENT_FACE_CHAT_LOAD_NEW_DATA");
            loadNewDataIntent.putExtra("homeId", postInfo.getHomeId());
            loadNewDataIntent.putExtra("singleChatId", postInfo.getSingleChatId());
            EventBus.getDefault().post(loadNewDataIntent);
        }
        class RetryPostHomeTask implements Runnable {
            final PostHomeCallback callback;

            RetryPostHomeTask(PostHomeCallback callback) {
                this.callback=callback;
            }

            public void run() {
                // For example, if fileList was [r1, r2], submitPost sent r1 and left [r2]; this
                // step restores [r1, r2] before resending.
                callback.remainingMedia.add(0, callback.resource);
                controller.submitPost(remainingMedia, postInfo);
            }
        }

    }

    /**
     * Handles the publishType 1 request, keeping the one-element list that was sent so it can be
     * written into the local record.
     */
    class PublishHomeCallback extends RoomApi.JsonCallback {
        final UploadInBackgroundController controller;
        final AldeRioPostInfo          postInfo;
        final ArrayList singleResourceList;
        final MediaResource resource;
        final ArrayList remainingMedia;

        PublishHomeCallback(UploadInBackgroundController controller, AldeRioPostInfo postInfo, ArrayList singleResourceList, MediaResource resource, ArrayList remainingMedia) {
            this.controller=controller;
            this.postInfo=postInfo;
            this.singleResourceList = singleResourceList;
            this.resource = resource;
            this.remainingMedia = remainingMedia;
        }


        @Override
        public void onFailure(Object tag, String message) {
            if ("数据异常".equals(message)) {
                controller.handler.postDelayed(new RetryPublishHomeTask(this), 1000L);
            } else {
                ToastUtil.showToast(message);
                controller.finishCurrentEntity(true);
            }

        }

        @Override
        public void onSuccess(Object tag, JSONObject object) {
            // The head is finished before the response id is read, so the next entity starts even
            // while this post's local bookkeeping is still running.
            controller.finishCurrentEntity(false);
            long postId = JsonUtil.getValue(object, "id", Long.class).longValue();
            Intent intent = new Intent("UploadInBackgroundController_INTENT_UPDATE_POST_ID");
            intent.putExtra("uidStr", postInfo.getUidStr());
            intent.putExtra("id", postId);
            EventBus.getDefault().post(intent);
            long homeId = postInfo.getHomeId();
            // Only home posts get a local face chat post record, with the post serialised as
            // feedJson. fileTime goes from seconds back to milliseconds, so 3 becomes 3000;
            // without a resource the paths are empty and the time is 0.
            if (homeId > 0L) {
                String extJson = "";

                try {
                    JSONObject extObject = new JSONObject();
                    extObject.put("feedJson", postInfo.toJson(singleResourceList));
                    extJson = extObject.toString();
                } catch (Exception e) {
                    ;
                }

                String filePath = resource != null ? resource.getFilePath() : "";
                String fileImagePath = resource != null ? resource.getFileImagePath() : "";
                long fileTime = resource != null ? resource.getFileTime() * 1000L : 0L;
                ImDbHelper.saveFaceChatPost(ActivityStack.getInstance().top(), postId, filePath, fileImagePath, fileTime, 0L, homeId, false, extJson);
            }

            // The full-data refresh is posted two seconds after success.
            controller.handler.postDelayed(new Runnable() {
                public void run() {
                    Intent updateIntent = new Intent("UploadInBackgroundController_INTENT_UPDATE_ALL_DATA");
                    EventBus.getDefault().post(updateIntent);
                }
            }, 2000L);
        }
        class RetryPublishHomeTask implements Runnable {
            final PublishHomeCallback callback;

            RetryPublishHomeTask(PublishHomeCallback callback) {
                this.callback=callback;
            }

            public void run() {
                // Same restore-and-resend as RetryPostHomeTask: the sent resource goes back to the
                // front of the remaining list.
                callback.remainingMedia.add(0, callback.resource);
                controller.submitPost(remainingMedia, postInfo);
            }
        }

    }
}
