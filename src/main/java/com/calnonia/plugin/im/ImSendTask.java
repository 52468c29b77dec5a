/*
 * Sends one chat message through the BaseIMTask hooks. saveToDb inserts the local row and stores
 * its id on the message. uploadFile sends any attached file, plus a thumbnail for file type 5
 * (logged as video), reporting progress under that id. sendMessage then posts the message fields
 * to the comment endpoint. onSendResult writes the server id and time into the message row and the
 * conversation row, or sets status -1 on failure.
 */
package com.calnonia.plugin.im;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.account.BaseApplication;
import app.config.ServerUrls;
import http.DefaultRequestParams;
import http.RequestListener;
import upload.UploadProgressListener;
import com.calnonia.core.controller.TransferStateManager;
import com.calnonia.core.http.HttpClient;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.IntentLauncher;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.StringUtil;
import task.BaseIMTask;
import message.MessageSender;
import com.calnonia.util.ToastUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ImSendTask extends BaseIMTask<IM> {

    /**
     * The single endpoint sendToNet posts every message to, direct and group alike.
     */
    public static final String SEND_IM_COMMENT_URL = ServerUrls.baseUrlSlash + "message/sendImComment";//发送评论
    private Context context;

    public ImSendTask(Context context, IM im) {
        super(im);
        this.context = context;
    }

    /**
     * Picks the uploadType query value from the file type: 1, 2 and 3 pass through, 5 becomes 4,
     * and anything else becomes 1. The query also always requests originalFlag 1 and uploadModule
     * 1.
     */
    private String buildUploadUrl() {
        // 根据文件类型确定上传类型
        int uploadType;
        if (im.getFileType() == 1) {
            uploadType = 1;
        } else if (im.getFileType() == 3) {
            uploadType = 3;
        } else if (im.getFileType() == 2) {
            uploadType = 2;
        } else if (im.getFileType() == 5) {
            uploadType = 4;
        } else {
            uploadType = 1;
        }

        String uploadModule = "1";

        String url = MessageSender.UPLOAD_FILE_URL + "?apiCode=" + BaseApplication.getInstance().getApiCode2() + "&uploadType="
                + uploadType + "&originalFlag=" + "1" + "&uploadModule=" + uploadModule;
        ToastUtil.log("IM上传", "上传URL -- " + url);
        return url;
    }

    /**
     * Targets the row by the local id set in saveToDb. If the message was never inserted, the id
     * may match no row.
     */
    private void markSendFailed() {
        ContentValues updateValues = new ContentValues();
        updateValues.put("status", -1);
        context.getContentResolver().update(ImDbUri.getImUri(context), updateValues,
                "_id = ? ", new String[]{im.getId() + ""});
    }

    /**
     * A non-positive insert result leaves the message's id unchanged.
     */
    @Override
    public void saveToDb() {
        long rowId = ImDbHelper.insertIm(context, im);
        if (rowId > 0) {
            im.setId(rowId);
        }
    }

    @Override
    public boolean needUpload() {
        ToastUtil.log("im", "needUpload =" + ImDbHelper.queryNeedUpload(context, im));
        return ImDbHelper.queryNeedUpload(context, im) > 0;
    }

    @Override
    public void onPrepare() {
    }

    /**
     * The outer catch turns a parse error or thrown exception into a failed status, so a bad
     * response never leaves the row marked as sent. A chatId of zero or less, or ok false, also
     * marks the row failed.
     */
    @Override
    public void onSendResult(String netResJson) {
        try {
            JSONObject respJson = new JSONObject(netResJson);
            boolean ok = JsonUtil.getValue(respJson, "ok", Boolean.class).booleanValue();
            String msg = JsonUtil.getValue(respJson, "msg", String.class);
            if (ok) {
                long chatId = JsonUtil.getValue(respJson, "chatId", Long.class).longValue();
                if (chatId > 0) {
                    long imTime = JsonUtil.getValue(respJson, "createTime", Long.class).longValue();
                    // Messages not stored locally only get the server time and id in memory. They
                    // optionally raise a change event and skip every database update.
                    if (!im.isInsertToDb()) {
                        // 不存储不操作进数据库
                        im.setDate(imTime);
                        im.setImId(chatId);

                        if (im.isNeedNotifyChange()) {
                            EventBus.getDefault()
                                    .post(new Intent("com.calnonia.action.send.im.data.set.change"));
                        }

                        return;
                    }

                    // This same ContentValues object is reused for the message-row update below,
                    // so status and ext_3 go to both rows.
                    ContentValues updateValues = new ContentValues();
                    if (!im.isNeedNotifyChange()) {
                        updateValues.put("ext_3", 0);
                    }

                    im.setDate(imTime);
                    ChatSequenceManager.recordMessageTime(im);

                    // The conversation row is matched by the message's group id and gets status 1
                    // here, before the message-specific columns are added.
                    updateValues.put("status", 1);
                    context.getContentResolver().update(ImConversationUri.getConversationUri(context),
                            updateValues, "_id = ? ", new String[]{im.getGroupId() + ""});

                    updateValues.put("imid", chatId);
                    // For the listed file types, a remote path is stored in place of the local
                    // one. A path starting with the server base URL is shortened: baseUrlSlash +
                    // "x/y.jpg" becomes "/x/y.jpg".
                    if ((im.getFileType() == 1 || im.getFileType() == 5
                            || im.getFileType() == 3)
                            && !ImageUrlUtil.isLocalPath(im.getFilePath())) {
                        String filePath = im.getFilePath();
                        if (filePath != null && filePath.startsWith(ServerUrls.baseUrlSlash)) {
                            filePath = filePath.replace(ServerUrls.baseUrlSlash, "/");
                        }
                        updateValues.put("filepath", filePath);
                    }
                    updateValues.put("date", imTime);
                    context.getContentResolver().update(ImDbUri.getImUri(context), updateValues,
                            "_id = ? ", new String[]{im.getId() + ""});

                    // A fresh set of values, so the conversation summary update does not carry the
                    // message columns above. It runs only when a summary is non-empty.
                    ContentValues updateValues2 = new ContentValues();
                    if (!im.isNeedNotifyChange()) {
                        updateValues2.put("ext_3", 0);
                    }

                    String summary = ImThreadManager.getMessageSummary(im);
                    if (StringUtil.isNotEmpty(summary)) {
                        updateValues2.put("msg", summary);
                        updateValues2.put("latesttime", imTime);
                        updateValues2.put("latesttime_for_order", imTime);
                        context.getContentResolver().update(ImConversationUri.getConversationUri(context),
                                updateValues2, "_id = ? ", new String[]{im.getGroupId() + ""});
                    }
                } else {
                    // The cast requires the task to have been created with an Activity; any other
                    // Context throws here and is caught as a send failure.
                    ToastUtil.show((Activity) context, "发送失败，未知错误", 0);
                    markSendFailed();
                }
            } else {
                markSendFailed();
                ToastUtil.show((Activity) context, msg, 0);
            }
        } catch (Exception e) {
            markSendFailed();
            e.printStackTrace();
        }
    }

    @Override
    public boolean sendMessage(String resultJson, RequestListener rrequestListener) {
        ToastUtil.log("im", "sendToNet t.isNeedToUpload()=" + im.isNeedToUpload() + ",t.isSendToNet()=" + im.isSendToNet());
        if (im.isNeedToUpload()) {
            im.setFilePath(resultJson);
        }
        if (im.isSendToNet()) {
            return sendToNet(context, im, rrequestListener);
        }
        return false;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onStartSend() {
        notifyNetSend();
    }

    @Override
    public void onComplete() {
    }

    /**
     * Returns the server path of the uploaded file, or "" on any failure.
     */
    @Override
    public String uploadFile() {
        String uploadPath = "";

        BaseApplication app = BaseApplication.getInstance();
        app.getUserId();

        // 上传
        final long chatId = im.getId();

        String text = buildUploadUrl();

        TransferStateManager.getInstance().markPendingById(chatId, text);

        String uploadResult = "";
        String thumbUploadPath;
        try {
            ToastUtil.log("IM上传", "文件长度 -- " + new File(im.getFilePath()).length() + " 字节"
                    + "    路径 -- " + im.getFilePath());
            uploadResult = HttpClient.uploadFile(text, im.getFilePath(), new UploadProgressListener() {

                @Override
                public void onProgress(long currentLength, long allLength, float percent, float speed) {
                    TransferStateManager.getInstance().setProgressById(chatId, (int) (percent * 100));
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    TransferStateManager.getInstance().markFinishedById(chatId);
                }
            });
            // The thumbnail goes to the same upload URL without progress reporting. Any failure in
            // either upload empties the thumbnail path, and a failure in the main upload leaves
            // uploadResult empty.
            if (im.getFileType() == 5) {
                ToastUtil.log("IM上传", "视频缩略图 文件长度 -- " + new File(im.getFileImagePath()).length() + " 字节"
                        + "    路径 -- " + im.getFilePath());
                thumbUploadPath = HttpClient.uploadFile(text, im.getFileImagePath(), null);
            } else {
                thumbUploadPath = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            thumbUploadPath = "";
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            thumbUploadPath = "";
        }
        // A null or missing "filePath" becomes "", which leads to the early empty return below.
        String filePath = JsonUtil.parseValue(uploadResult == null ? "" : uploadResult, "filePath",
                String.class);
        if (filePath == null) {
            filePath = "";
        }
        uploadPath = filePath.trim();
        ToastUtil.log("im", "IMHandler sendImToNet im upload file uploadPath = "
                + uploadPath);

        if (im.getFileType() == 5) {
            if (thumbUploadPath == null) {
                thumbUploadPath = "";
            }
            String thumbFilePath = JsonUtil.parseValue(
                    thumbUploadPath, "filePath", String.class);
            if (thumbFilePath == null) {
                thumbFilePath = "";
            }
            thumbUploadPath = thumbFilePath.trim();
            ToastUtil.log("im", "视频的缩略图 videoThumbUploadPath = "
                    + thumbUploadPath);
        }

        if (StringUtil.isEmpty(uploadPath))
            return "";

        long fileId = -1;
        // A value that parses as a number counts as an error code, not a path, so the method
        // returns "" and also logs when the value is zero or less. Only a value that does not
        // parse reaches the catch, where it is taken as the real path.
        try {
            fileId = Long.parseLong(uploadPath);
            if (fileId <= 0) {
                ToastUtil.logError("im",
                        "IMHandler sendImToNet im upload file failed with ERROR CODE "
                                + fileId);
            }
            return "";
        } catch (Exception e) {
            // Example: " /opt/files/a.jpg " becomes "/files/a.jpg" after removing "/opt" and
            // trimming, and is stored on the message.
            uploadPath = uploadPath.replace("/opt", "");
            uploadPath = uploadPath.trim();

            im.setFilePath(uploadPath);

            if (im.getFileType() == 5) {
                thumbUploadPath = thumbUploadPath.replace("/opt", "");
                thumbUploadPath = thumbUploadPath.trim();

                im.setFileImagePath(thumbUploadPath);
                return uploadPath;
            }

            return uploadPath;
        }
    }

    protected boolean sendToNet(Context context, IM im,
                                RequestListener requestListener) {
        // Messages with status -4 are never posted, and the caller gets false.
        if (im.getStatus() == -4) {
            return false;
        }

        DefaultRequestParams params = new DefaultRequestParams();
        params.putInt("spaceId", 5);
        // A positive group id sends to that group with receiver 0. Zero sends directly to the
        // target account with home 0. A negative id sets neither field.
        if (im.getImGroupId() > 0) {
            params.putLong("homeId", im.getImGroupId());
            params.putInt("receiverAccountId", 0);
        } else if (im.getImGroupId() == 0) {
            params.putLong("receiverAccountId", im.getToAccount());
            params.putInt("homeId", 0);

            IntentLauncher.isSpecialNumber(im.getToAccount());
        }

        params.putInt("roomType", im.getRoomType());
        params.putString("content", im.getMsg());
        params.putInt("fileType", im.getFileType());
        params.putLong("fileTime", im.getFileTime());
        params.putString("filePath", im.getFilePath());
        if (!TextUtils.isEmpty(im.getFileImagePath()) && im.getFileType() == 5) {
            params.putString("fileImagePath", im.getFileImagePath());
        }
        if (im.isUseOriginal())
            params.putInt("originalFlag", 1);
        // For file types 1 and 2 the "ext" field gets the "clientJson" object from the message's
        // ext JSON. A missing or unparsable value just leaves the field out.
        if (im.getFileType() == 2 || im.getFileType() == 1) {
            try {
                params.putString("ext",
                        JsonUtil.parseValue(im.getExtJson(),
                                "clientJson", JSONObject.class).toString());
            } catch (Exception e) {
            }
        }
        // When set, this overwrites any "ext" value from the step above with the full ext JSON.
        if (im.isSendExtJson()) {
            try {
                params.putString("ext", im.getExtJson().toString());
            } catch (Exception e) {
            }
        }
        params.putInt("anonymous", im.getHideNameFlag());

        //传入父资讯ID
        params.putLong("parentId", im.getQuote());
        //传入@人的ID
        if (!TextUtils.isEmpty(im.getNotifyAtIds())) {
            params.putString("at", im.getNotifyAtIds());
        }
        //评论id
        params.putLong("commentId", im.getCommentId());
        //评论类型
        params.putInt("commentType", im.getCommentType());

        //评论的话题id
        if (im.getTopicId() > 0) {
            params.putLong("topicId", im.getTopicId());
        }

        // The request is asynchronous, and the result goes to the listener. Returning true only
        // means a request was issued.
        HttpClient.post(SEND_IM_COMMENT_URL, params,
                requestListener);
        return true;
    }

    public void notifyNetSend() {
        context.sendBroadcast(new Intent("com.calnonia.action.send.im.net"));
    }
}
