/*
 * Runs the send task for IM messages that carry a file and for batch sends to several recipients.
 * uploadFiles posts the local file to the upload endpoint, plus a second thumbnail file for
 * fileType 5, reports progress through TransferStateManager and rewrites the message's paths to
 * the server paths. sendToNet then builds the batch-send request in sendIm. onSendResult either
 * writes one local row per recipient from the batch reply or turns a failure code into a toast or
 * a local system message. The static foulFlag carries a sensitive-word decision from one failed
 * reply into the next request.
 */
package com.calnonia.plugin.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import app.account.BaseApplication;
import com.calnonia.core.controller.ActivityStack;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.controller.TransferStateManager;
import com.calnonia.core.http.HttpClient;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.util.IntentLauncher;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.MoneyUtils;
import com.calnonia.util.SensitiveWordChecker;
import com.calnonia.util.StringUtil;
import task.BaseIMTask;
import message.MessageSender;
import http.DefaultRequestParams;
import http.RequestListener;
import com.calnonia.util.ToastUtil;
import upload.UploadProgressListener;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传文件，发送图片／语音／视频
 */
public class ImUploadHandler extends BaseIMTask<IM> {

    /**
     * Set by the -1004 branch of onSendResult and sent by the next sendIm call, which then resets
     * it to 0; being static, it is shared by all handler instances.
     */
    protected static int foulFlag;
    private Context context;

    public ImUploadHandler(Context ctx, IM data) {
        super(data);
        new Handler();
        // A plain IM is resolved through the application into an IMForDisplay and stored in
        // message; an IMForDisplay argument leaves message as the base constructor set it.
        if (!(data instanceof IMForDisplay)) {
            message = (IMForDisplay) BaseApplication.getInstance().resolveObject(data);
        }
        this.context = ctx;
    }

    @Override
    public void saveToDb() {
    }

    @Override
    public boolean needsUpload() {
        ToastUtil.log("im", "needUpload =" + ImDbHelper.countPendingUpload(context, message));
        // An upload is needed only when the pending-upload count is above zero.
        return ImDbHelper.countPendingUpload(context, message) > 0;
    }

    /**
     * Maps fileType to the server's uploadType: 1 to 1, 3 to 3, 2 to 2, 5 to 4, 9 to 0, and any
     * other value to 1. For example, fileType 5 yields a URL ending in
     * uploadType=4&originalFlag=1&uploadModule=1.
     */
    private String getFileUploadUrl() {
        int type2 = 2;

        if (message.getFileType() == 1) {
            type2 = 1;
        } else if (message.getFileType() == 3) {
            type2 = 3;
        } else if (message.getFileType() == 2) {
            type2 = 2;
        } else if (message.getFileType() == 5) {
            type2 = 4;
        } else if (message.getFileType() == 9) {
            type2 = 0;
        } else {
            type2 = 1;
        }
        //拼接文件类型
        String url2 = MessageSender.uploadUrl + "?apiCode=" + BaseApplication.getInstance().getApiCode2() + "&uploadType=" + type2 + "&originalFlag=1&uploadModule=1";
        ToastUtil.log("IM上传", "上传URL -- " + url2);
        return url2;
    }

    /**
     * Builds the same URL shape with the upload type passed in directly; uploadFiles uses type 1
     * for the thumbnail of a fileType 5 message.
     */
    public static String buildUploadUrl(int type) {
        return MessageSender.uploadUrl + "?apiCode=" + BaseApplication.getInstance().getApiCode2() + "&uploadType=" + type + "&originalFlag=1&uploadModule=1";
    }

    @Override
    public String uploadFiles() {
        String filePath = "";
        BaseApplication.getInstance().getUserId();
        message.generateUidStr();
        final long id = message.getId();
        final String url = getFileUploadUrl();
        // Registers the transfer under the message id before the upload starts, so the progress
        // and completion callbacks can address it by that id.
        TransferStateManager.getInstance().markPendingById(id, url);
        BaseApplication.getInstance().onUploadFinished(message);
        String result = "";
        String videoThumbResult = "";
        try {
            ToastUtil.log("IM上传", "文件长度 -- " + new File(message.getFilePath()).length() + " 字节    路径 -- " + message.getFilePath());
            // uploadFile returns the raw reply body. The listener multiplies the percentage by 100
            // and truncates it, so 0.425 is stored as 42. On completion it notifies the
            // application and marks the transfer finished.
            result = HttpClient.uploadFile(url, message.getFilePath(), new UploadProgressListener() {
                @Override
                public void onProgress(long transferedBytes, long totalBytes, float percentage, float speed) {
                    TransferStateManager.getInstance().setProgressById(id, (int) (percentage * 100));
                }

                //load完毕
                @Override
                public void onComplete() {
                    super.onComplete();
                    BaseApplication.getInstance().onUploadUpdate(message);
                    TransferStateManager.getInstance().markFinishedById(id);
                }
            });
            // Only fileType 5 uploads a second file, the image at getFileImagePath, and it does so
            // without a progress listener.
            if (message.getFileType() == 5) {
                ToastUtil.log("IM上传", "视频缩略图 文件长度 -- " + new File(message.getFileImagePath()).length() + " 字节    路径 -- " + message.getFilePath());
                videoThumbResult = HttpClient.uploadFile(buildUploadUrl(1), message.getFileImagePath(), null);

            }
        } catch (Exception e) {
            // Both exceptions and OutOfMemoryError leave result empty, so the method returns an
            // empty string below instead of propagating the error.
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // A null reply and a missing filePath both become an empty string, so the single emptiness
        // check below covers both cases.
        filePath = JsonUtil.parseValue(result == null ? "" : result, "filePath", String.class);
        filePath = filePath == null ? "" : filePath;

        filePath = filePath.trim();
        ToastUtil.log("im", "IMHandler sendImToNet im upload file uploadPath = " + filePath);

        String videoThumbUploadPath = "";
        if (message.getFileType() == 5) {
            videoThumbResult = videoThumbResult == null ? "" : videoThumbResult;
            videoThumbUploadPath = JsonUtil.parseValue(videoThumbResult, "filePath", String.class);
            videoThumbUploadPath = videoThumbUploadPath == null ? "" : videoThumbUploadPath;
            videoThumbUploadPath = videoThumbUploadPath.trim();
            ToastUtil.log("im", "视频的缩略图 videoThumbUploadPath = " + videoThumbUploadPath);
        }
        // An empty return value tells the caller that the upload failed.
        if (StringUtil.isEmpty(filePath)) {
            return "";
        }

        // A filePath that parses as a number is a status code, not a path, so any numeric value
        // returns empty. Only values of zero or less are logged; for example, "-3" is logged and
        // returns empty, while "12" returns empty without a log.
        try {
            long code = Long.parseLong(filePath);
            if (code <= 0) {
                ToastUtil.error("im", "IMHandler sendImToNet im upload file failed with ERROR CODE " + code);
            }
            return "";
        } catch (Exception ignored) {
        }
        // Every "/opt" in the path is removed, so "/opt/im/a.jpg" becomes "/im/a.jpg". The result
        // is written back to the message so that sendIm posts the server path.
        filePath = filePath.replace("/opt", "").trim();
        message.setFilePath(filePath);
        if (message.getFileType() == 5) {
            // The thumbnail path is cleaned the same way and stored even when its upload gave no
            // path, in which case an empty path is set.
            videoThumbUploadPath = videoThumbUploadPath.replace("/opt", "").trim();
            message.setFileImagePath(videoThumbUploadPath);

        }
        return filePath;
    }

    @Override
    public boolean sendToNet(String filePath, RequestListener l) {
        // The uploaded path replaces the message's path only when the message is flagged for
        // upload. The request is posted only when isSendToNet is true; otherwise false is
        // returned.
        ToastUtil.log("im", "sendToNet t.isNeedToUpload()=" + message.isNeedToUpload() + ",t.isSendToNet()=" + message.isSendToNet());
        if (message.isNeedToUpload())
            message.setFilePath(filePath);
        if (message.isSendToNet())
            return sendIm(context, message, l);
        else return false;
    }


    /**
     * When ok is false, the reply's code selects a reaction and the application is told the send
     * failed for that conversation. When ok is true, each batchResultJar entry becomes a saved
     * local message. The finally block always shows a success or failure notice on the top
     * BaseActivity and posts the hide-batch intent on EventBus, even when parsing throws.
     */
    @Override
    public void onSendResult(String result) {
        Activity topActivity = null;
        boolean isSuccess = false;
        try {
            JSONObject resultJson = new JSONObject(result);
            boolean resultCode = JsonUtil.getValue(resultJson, "ok", Boolean.class);
            String msg = JsonUtil.getValue(resultJson, "msg", String.class);
            if (!resultCode) {
                resetState();
                int code = JsonUtil.getValue(resultJson, "code", Integer.class);
                if (code == -9) {
                    // Code -9 deletes the local message row and shows the server msg as a toast.
                    // The toast branches cast context to Activity, so they need an Activity to
                    // have been passed to the constructor.
                    ImDbHelper.deleteMessage(context, message.getId());
                    ToastUtil.showToast((Activity) context, msg, Toast.LENGTH_SHORT);
                } else if (code == -7) {
                    long createTime = JsonUtil.getValue(resultJson, "createTime", Long.class);
                    // A zero createTime is replaced by the current time, so the inserted system
                    // message always carries a date.
                    if (createTime == 0) {
                        createTime = System.currentTimeMillis();
                    }
                    String toName = message.getToAccountName();
                    if (TextUtils.isEmpty(toName)) {
                        toName = "";
                    }
                    String tip = toName + "开启了朋友验证，你还不是他（她）的朋友，请先发送朋友验证请求，对方验证通过后，才能聊天。发送朋友验证";
                    ImDbHelper.insertSystemMessage(context, 0, message.getToAccount(), tip, createTime, message.packageTalkChannelExt());

                } else if (code == -10) {
                    // In a group (imGroupId > 0), 嘉宾 in the server message is replaced with 成员
                    // before the toast is shown.
                    if (message.getImGroupId() > 0) {
                        msg = msg.replace("嘉宾", "成员");
                    }
                    ToastUtil.showToast((Activity) context, msg, Toast.LENGTH_SHORT);
                } else if (code == -21) {//因粉丝好友到期 不能聊天
                    // Code -21 looks up the contact and inserts a system message. The timestamp is
                    // taken before the asynchronous query, so both callbacks date the message
                    // identically. On failure, the setting placeholder is filled with an empty
                    // string.
                    final long toAccount = message.getToAccount();
                    final String toName = message.getToAccountName();
                    final long PING_JIA_DE_CREATE_TIME = System.currentTimeMillis();
                    ContactHelper.queryMobilePerson(0, toAccount, new RoomApi.JsonCallback() {
                        @Override
                        public void onFailure(Object o, String code) {
                            String enterTip = String.format("你与%s" + "的粉丝好友关系已到期，如果想继续聊天，请按对方当前粉丝好友设置“%s”进行验证，验证通过后才能继续聊天。去验证", toName, "");
                            ImDbHelper.insertSystemMessage(context, 0, message.getToAccount(), enterTip, PING_JIA_DE_CREATE_TIME, message.packageTalkChannelExt());

                        }

                        @Override
                        public void onSuccess(Object o, JSONObject friendInfo) {
                            CloudContact contact = CloudContact.toCloudContact(friendInfo, "profile");

                            String day = contact.getDay();
                            String price = contact.getPrice();
                            if (StringUtil.isNotEmpty(contact.getPrice())) {
                                price = MoneyUtils.divide(contact.getPrice(), "100");
                            }

                            // The placeholder gets a fixed label, with the contact's day value
                            // appended when either day or price is non-empty.
                            String times = "聊天时长";
                            if (!StringUtil.isEmpty(day) || !StringUtil.isEmpty(price)) {
                                times += day;
                            }

                            String enterTip = String.format("你与%s" + "的粉丝好友关系已到期，如果想继续聊天，请按对方当前粉丝好友设置“%s”进行验证，验证通过后才能继续聊天。去验证", toName, times);
                            ImDbHelper.insertSystemMessage(context, 0, message.getToAccount(), enterTip, PING_JIA_DE_CREATE_TIME, message.packageTalkChannelExt());

                        }
                    });


                } else if (code == -22) {
                    ///取消关注
                    String toName = message.getToAccountName();
                    // Codes -22, -23, -24 and -25 each insert a fixed system message to the
                    // recipient, dated with the current time; -24 and -25 use the same text.
                    String tip = toName + "已经取消对你的关注。请先关注对方后，才能留言。立即关注";
                    long createTime = System.currentTimeMillis();
                    ImDbHelper.insertSystemMessage(context, 0, message.getToAccount(), tip, createTime, message.packageTalkChannelExt());

                } else if (code == -23) {
                    //目前的状态是你“悄悄关注”对方，还没有出现在他（她）的粉丝列表里，不能给对方留言。请先关注对方后，才能留言。立即关注

                    String tip = "目前的状态是你“悄悄关注”对方，还没有出现在他（她）的粉丝列表里，不能给对方留言。请先关注对方后，才能留言。立即关注";
                    long createTime = System.currentTimeMillis();
                    ImDbHelper.insertSystemMessage(context, 0, message.getToAccount(), tip, createTime, message.packageTalkChannelExt());
                } else if (code == -24) {
                    String toName = message.getToAccountName();
                    String tip1 = toName + "开启了禁止留言，暂时无法给他留言。";
                    long createTime = System.currentTimeMillis();
                    ImDbHelper.insertSystemMessage(context, 0, message.getToAccount(), tip1, createTime, message.packageTalkChannelExt());
                } else if (code == -25) {
                    String toName = message.getToAccountName();
                    String tip2 = toName + "开启了禁止留言，暂时无法给他留言。";
                    long createTime = System.currentTimeMillis();
                    ImDbHelper.insertSystemMessage(context, 0, message.getToAccount(), tip2, createTime, message.packageTalkChannelExt());
                } else if (code == -1004) {
                    // The whole reply is passed to SensitiveWordChecker, and its boolean is stored
                    // in foulFlag as 1 or 0 for the next send.
                    foulFlag = SensitiveWordChecker.showSensitiveWarning(context, resultJson.toString()) ? 1 : 0;
                } else {
                    ToastUtil.showToast((Activity) context, msg, Toast.LENGTH_SHORT);
                }
                // The peer is the recipient when the current user sent the message and the sender
                // otherwise; for example, a message from user 7 (current) to 9 reports 9.
                long otherAccount = message.getFromAccount() == BaseApplication.getInstance().getUserId() ? message.getToAccount() : message.getFromAccount();
                BaseApplication.getInstance().onSendFailed(message.getImGroupId(), otherAccount);
            } else {
                //批量发送成功
                isSuccess = true;
                try {
                    JSONArray batchResultJar = JsonUtil.getValue(resultJson, "batchResultJar", JSONArray.class);
                    // A missing batchResultJar returns early, but finally still runs and shows the
                    // success notice, because isSuccess is already true.
                    if (batchResultJar == null)
                        return;
                    for (int j = 0; j < batchResultJar.length(); j++) {
                        try {
                            JSONObject objectJSONObject = batchResultJar.getJSONObject(j);
                            JSONObject data = objectJSONObject.getJSONObject("data");
                            // mBatchImSend is the task's own message object, so each iteration
                            // overwrites that one instance with the recipient, chatId, date, ext
                            // and content before saving. A malformed entry is skipped by the inner
                            // catch without stopping the loop.
                            IM mBatchImSend = message;
                            mBatchImSend.setId(data.getLong("chatId"));
                            mBatchImSend.setSendToNet(false);
                            mBatchImSend.setAccountId(BaseApplication.getInstance().getUserId());
                            mBatchImSend.setFromAccount(BaseApplication.getInstance().getUserId());
                            mBatchImSend.setToAccount(objectJSONObject.getLong("id"));
                            mBatchImSend.setImGroupId(0L);
                            mBatchImSend.setDate(data.getLong("createTime"));
                            mBatchImSend.setExtJson(data.getJSONObject("extJson").toString());
                            mBatchImSend.setMsg(data.getString("content"));
                            mBatchImSend.setStatus(0);
                            ImDbHelper.saveIm(context, mBatchImSend);
                            ImDbHelper.updateImStatus(context, mBatchImSend);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    resetState();
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            resetState();
            e.printStackTrace();
        } finally {
            topActivity = ActivityStack.getInstance().top();
            if (isSuccess && topActivity != null && topActivity instanceof BaseActivity) {
                ((BaseActivity) topActivity).showSuccess("群发消息成功");
            } else if (!isSuccess && topActivity != null && topActivity instanceof BaseActivity) {
                ((BaseActivity) topActivity).showError("群发消息失败");
            }
            EventBus.getDefault().post(new Intent("NotificationMultiFragment_" + "INTENT_HIDE_BATCH_IM"));
        }
    }

    @Override
    public void onCancel() {

    }


    @Override
    public void onFinish() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onSent() {
        // Forwards to onSendComplete, whose body is empty.
        onSendComplete();
    }

    /**
     * Builds the batch-send request from the given message and posts it to
     * ImDbHelper.batchSendImUrl, always returning true; the reply reaches the listener, not this
     * method.
     */
    public boolean sendIm(Context mActivity, IM mBatchImSend, RequestListener l) {
        mBatchImSend.getStatus();
        DefaultRequestParams params = new DefaultRequestParams();
        params.putInt("spaceId", 5);
        // A group message sends homeId with receiverAccountId 0, and a direct message (group id 0)
        // sends the recipient with homeId 0. A negative group id sends neither field.
        if (mBatchImSend.getImGroupId() > 0) {
            params.putLong("homeId", mBatchImSend.getImGroupId());
            params.putInt("receiverAccountId", 0);
        } else if (mBatchImSend.getImGroupId() == 0) {
            params.putLong("receiverAccountId", mBatchImSend.getToAccount());
            params.putInt("homeId", 0);

            IntentLauncher.isSpecialNumber(mBatchImSend.getToAccount());
        }
        params.putInt("roomType", mBatchImSend.getRoomType());

        params.putString("content", mBatchImSend.getMsg());
        params.putLong("fileSize", mBatchImSend.getFileSize());
        params.putInt("fileType", mBatchImSend.getFileType());
        params.putLong("fileTime", mBatchImSend.getFileTime());
        params.putString("filePath", mBatchImSend.getFilePath());
        if (!TextUtils.isEmpty(mBatchImSend.getFileImagePath()) && mBatchImSend.getFileType() == 5) {
            params.putString("fileImagePath", mBatchImSend.getFileImagePath());
        }
        if (mBatchImSend.isUseOriginal()) {
            params.putInt("originalFlag", 1);
        }
        // For fileTypes 1, 2 and 5, ext is set to the clientJson object inside extJson when
        // present, otherwise to the raw extJson string.
        if (mBatchImSend.getFileType() == 2 || mBatchImSend.getFileType() == 1 || mBatchImSend.getFileType() == 5) {
            try {
                String clientStringBuilder = mBatchImSend.getExtJson();
                JSONObject obj = JsonUtil.parseValue(clientStringBuilder, "clientJson", JSONObject.class);
                if (obj != null) {
                    params.putString("ext", obj.toString());
                } else {
                    params.putString("ext", clientStringBuilder);
                }

            } catch (Exception ignored) {

            }

        }
        params.putInt("anonymous", mBatchImSend.getHideNameFlag());
        params.putLong("parentId", mBatchImSend.getQuote());

        // Later blocks can overwrite ext: this one for the listed fileTypes or when isSendExtJson
        // is set, and the single-chat block last. For a direct message, the talkChannel version
        // therefore wins whenever extJson parses as JSON.
        if (mBatchImSend.isSendExtJson() || mBatchImSend.getFileType() == 15
                || mBatchImSend.getFileType() == 22
                || mBatchImSend.getFileType() == 10
                || mBatchImSend.getFileType() == 23
                || mBatchImSend.getFileType() == 28
                || mBatchImSend.getFileType() == 13
        ) {
            try {
                String clientStringBuilder = mBatchImSend.getExtJson();
                JSONObject exJson = new JSONObject(clientStringBuilder);
                if (exJson.has("clientJson")) {
                    clientStringBuilder = exJson.getJSONObject("clientJson").toString();
                }
                params.putString("ext", clientStringBuilder.toString());
            } catch (Exception ignored) {

            }
        }

        //单聊消息，在 ext 中增加 talkChannel 字段
        if (mBatchImSend.getImGroupId() == 0) {
            try {
                String clientStringBuilder = mBatchImSend.getExtJson();
                // talkChannel is added inside clientJson when present, otherwise at the top level;
                // for example, {"clientJson":{"a":1}} sends {"a":1,"talkChannel":1}.
                JSONObject exJson = new JSONObject(clientStringBuilder);
                if (exJson.has("clientJson")) {
                    JSONObject clientObject = exJson.getJSONObject("clientJson");
                    clientObject.put("talkChannel", 1);
                    params.putString("ext", clientObject.toString());
                } else {

                    exJson.put("talkChannel", 1);
                    params.putString("ext", exJson.toString());
                }
            } catch (Exception ignored) {
            }
        }


        if (!TextUtils.isEmpty(mBatchImSend.getNotifyAtIds())) {
            params.putString("at", mBatchImSend.getNotifyAtIds());
        }

        if (mBatchImSend.getTopicId() > 0) {
            params.putLong("topicId", mBatchImSend.getTopicId());
        }
        if (mBatchImSend.getForwardId() > 0) {
            params.putLong("forwardId", mBatchImSend.getForwardId());
        }

        // The pending foulFlag is consumed here, so it applies to one request only.
        params.putInt("foulFlag", foulFlag);
        foulFlag = 0;
        // receiverAids lists the batch recipients, and the per-recipient results come back as
        // batchResultJar in onSendResult.
        params.putString("receiverAids", mBatchImSend.getBatchIMSendToIds());

        HttpClient.post(ImDbHelper.batchSendImUrl, params, l);
        return true;
    }

    private void resetState() {
    }

    public void onSendComplete() {
    }
}
