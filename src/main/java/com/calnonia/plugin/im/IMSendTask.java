/*
 * Sends one IM message through the BaseIMTask hooks. saveToDb stores the message locally and
 * records its insert time. needsUpload checks for pending uploads, and uploadFiles uploads the
 * attached file and returns the server path. sendToNet puts that path on the message and posts a
 * form through postImToNet, and onSendResult parses the reply to either update the local message
 * and conversation rows or mark the row failed and add a tip message. The shared state is the im
 * object, whose id, paths, date and status are rewritten along the way, plus the static foulFlag,
 * which one failed reply sets and the next post sends and resets.
 */
package com.calnonia.plugin.im;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import app.account.BaseApplication;
import app.chat.ImRecordWriter;
import app.config.ServerUrls;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.controller.TransferStateManager;
import com.calnonia.core.http.HttpClient;
import com.calnonia.core.model.CloudContact;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.IntentLauncher;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.MoneyUtils;
import com.calnonia.util.SensitiveWordChecker;
import com.calnonia.util.StringUtil;
import http.DefaultRequestParams;
import http.RequestListener;
import upload.UploadProgressListener;
import com.calnonia.util.ToastUtil;
import task.BaseIMTask;
import message.MessageSender;

import java.io.File;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class IMSendTask extends BaseIMTask<IM> {

    /**
     * Used for database helpers, broadcasts and toasts; the toast calls cast it to Activity, so
     * the error paths need an Activity context.
     */
    private Context context;
    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so the delayed
     * broadcast in notifySent runs on that thread.
     */
    private Handler mainHandler = new Handler();

    /**
     * If the message is not already an IMForDisplay, it is resolved through BaseApplication and
     * cast, and both the base-class im and message fields point at the resolved object; otherwise
     * the value given to super is kept.
     */
    public IMSendTask(Context context, IM im) {
        super(im);
        if (!(im instanceof IMForDisplay)) {
            this.im = (IMForDisplay) BaseApplication.getInstance().resolveObject(im);
            this.message = this.im;
        }
        this.context = context;
    }

    private String getUploadUrl() {
        // Maps the message file type to the server upload type: 3→3, 2→2, 5→4, 9→0, and any other
        // type, including 1, →1. For example, file type 5 yields a URL ending in
        // uploadType=4&originalFlag=1&uploadModule=1.
        int uploadType = 1;
        if (im.getFileType() == 3) {
            uploadType = 3;
        } else if (im.getFileType() == 2) {
            uploadType = 2;
        } else if (im.getFileType() == 5) {
            uploadType = 4;
        } else if (im.getFileType() == 9) {
            uploadType = 0;
        }
        String url = MessageSender.uploadUrl + "?apiCode=" + BaseApplication.getInstance().getApiCode2()
                + "&uploadType=" + uploadType + "&originalFlag=1&uploadModule=1";
        ToastUtil.log("IM上传", "上传URL -- " + url);
        return url;
    }

    // 指定上传类型的上传地址，originalFlag 固定为 1
    public static String getUploadUrlForType(int uploadType) {
        // uploadFiles uses this with type 1 for the second upload that file type 5 makes.
        return MessageSender.uploadUrl + "?apiCode=" + BaseApplication.getInstance().getApiCode2() +
                "&uploadType=" + uploadType + "&originalFlag=1&uploadModule=1";
    }

    /**
     * Reads expireTimeToMe from the raw send reply and acts only when it is positive and already
     * in the past. A missing or unreadable value leaves it at 0, so nothing happens. The tip time
     * is captured before the asynchronous profile query, so the tip is dated when the check ran,
     * not when the query returns.
     */
    private void checkFriendExpire(String json) {
        long expireTime = 0;
        try {
            expireTime = JsonUtil.getFromString(json, "expireTimeToMe", Long.class);
        } catch (Exception e) {
        }
        if (expireTime > 0 && expireTime < System.currentTimeMillis()) {
            im.getToAccount();
            String accountName = im.getToAccountName();
            long now = System.currentTimeMillis();
            // Both callbacks insert the same template; they differ only in what fills the second
            // placeholder.
            ContactHelper.queryMobilePerson(0, BaseApplication.getInstance().getUserId(), new GroupController.JsonCallback() {
                @Override
                public void onFailure(Object tag, String message) {
                    // On failure, the second placeholder is filled with an empty string.
                    String txt = "你与%s的粉丝好友关系已到期，对方需根据你当前的粉丝好友设置“%s”进行验证，通过对方的验证后，对方才能回复你的消息。";
                    txt = String.format(txt, accountName, "");
                    ImDbHelper.insertTipMessage(context, 0, im.getToAccount(), txt, now, im.packageTalkChannelExt());
                }

                @Override
                public void onSuccess(Object tag, JSONObject object) {
                    CloudContact bean = CloudContact.toCloudContact(object, "profile");
                    String day = bean.getDay();
                    String price = bean.getPrice();
                    // price is used only in the emptiness test below; the inserted text carries
                    // only day.
                    if (StringUtil.isNotEmpty(bean.getPrice())) {
                        price = MoneyUtils.divide(bean.getPrice(), "100");
                    }
                    String sign;
                    // If either day or price is non-empty, the sign is the fixed prefix followed
                    // by day (day "30" gives the prefix plus "30"); otherwise it is just the
                    // prefix.
                    if (!StringUtil.isEmpty(day) || !StringUtil.isEmpty(price)) {
                        sign = "聊天时长" + day;
                    } else {
                        sign = "聊天时长";
                    }
                    String txt = "你与%s的粉丝好友关系已到期，对方需根据你当前的粉丝好友设置“%s”进行验证，通过对方的验证后，对方才能回复你的消息。";
                    txt = String.format(txt, accountName, sign);
                    ImDbHelper.insertTipMessage(context, 0, im.getToAccount(), txt, now, im.packageTalkChannelExt());
                }
            });
        }
    }

    private void markSendFailed() {
        markImFailed(im);
    }

    /**
     * Sets status -1 both on the object and on the IM table row whose _id matches the message id.
     * It is static so code without a task instance can call it.
     */
    public static void markImFailed(IM im) {
        ContentValues values = new ContentValues();
        values.put("status", -1);//发送失败
        im.setStatus(-1);
        BaseApplication.getInstance().getContentResolver().update(ImDbUri.getImUri(BaseApplication.getInstance()), values, "_id = ? ", new String[]{im.getId() + ""});
    }

    /**
     * Static, so it is shared by every task. A -1004 reply sets it, and the next postImToNet from
     * any task sends it and resets it to 0.
     */
    protected static int foulFlag = 0;

    /**
     * Marks the message failed first and then branches on the server code. After whichever branch
     * runs, it reports the other party to onMemberAdded.
     */
    private void handleSendError(JSONObject object) {
        markSendFailed();
        int code = JsonUtil.getFromObject(object, "code", Integer.class);
        String msg = JsonUtil.getFromObject(object, "msg", String.class);
        if (code == -9) {
            // Code -9 deletes the local row outright, after the failed mark, and shows the server
            // message.
            ImDbHelper.deleteIm(context, im.getId());
            ToastUtil.show((Activity) context, msg, Toast.LENGTH_SHORT);
        } else if (code == -7) {
            // Code -7 dates the tip with the server createTime, falling back to the current time
            // when that is 0.
            long createTime = JsonUtil.getFromObject(object, "createTime", Long.class);
            if (createTime == 0) {
                createTime = System.currentTimeMillis();
            }
            String imName = TextUtils.isEmpty(im.getToAccountName()) ? "" : im.getToAccountName();
            String msgImOnStateUnknown = imName + "开启了朋友验证，你还不是他（她）的朋友，请先发送朋友验证请求，对方验证通过后，才能聊天。发送朋友验证";
            ImDbHelper.insertTipMessage(context, 0, im.getToAccount(), msgImOnStateUnknown, createTime, im.packageTalkChannelExt());
        } else if (code == -10) {
            // For group messages (imGroupId > 0), one word in the server text is substituted
            // before it is shown.
            if (im.getImGroupId() > 0) {
                msg = msg.replace("嘉宾", "成员");
            }
            ToastUtil.show((Activity) context, msg, Toast.LENGTH_SHORT);
        } else if (code == -21) {
            // Code -21 queries the recipient's profile and inserts an expiry tip, using the same
            // day/price logic as checkFriendExpire with a different template.
            long account = im.getToAccount();
            String accountName = im.getToAccountName();
            long now = System.currentTimeMillis();
            ContactHelper.queryMobilePerson(0, account, new GroupController.JsonCallback() {
                @Override
                public void onFailure(Object tag, String message) {
                    String txt = "你与%s的粉丝好友关系已到期，如果想继续聊天，请按对方当前粉丝好友设置“%s”进行验证，验证通过后才能继续聊天。去验证";
                    txt = String.format(txt, accountName, "");
                    ImDbHelper.insertTipMessage(context, 0, im.getToAccount(), txt, now, im.packageTalkChannelExt());
                }

                @Override
                public void onSuccess(Object tag, JSONObject object) {
                    CloudContact bean = CloudContact.toCloudContact(object, "profile");
                    String day = bean.getDay();
                    String price = bean.getPrice();
                    if (StringUtil.isNotEmpty(bean.getPrice())) {
                        price = MoneyUtils.divide(bean.getPrice(), "100");
                    }
                    String sign;
                    if (!StringUtil.isEmpty(day) || !StringUtil.isEmpty(price)) {
                        sign = "聊天时长" + day;
                    } else {
                        sign = "聊天时长";
                    }
                    String txt = "你与%s的粉丝好友关系已到期，如果想继续聊天，请按对方当前粉丝好友设置“%s”进行验证，验证通过后才能继续聊天。去验证";
                    txt = String.format(txt, accountName, sign);
                    ImDbHelper.insertTipMessage(context, 0, im.getToAccount(), txt, now, im.packageTalkChannelExt());
                }
            });

        } else if (code == -22) {
            // Codes -22 to -25 each insert a fixed tip dated now; -24 and -25 produce the same
            // text.
            String imName = im.getToAccountName() + "已经取消对你的关注。请先关注对方后，才能留言。立即关注";
            long createTime = System.currentTimeMillis();
            ImDbHelper.insertTipMessage(context, 0, im.getToAccount(), imName, createTime, im.packageTalkChannelExt());

        } else if (code == -23) {
            String imName = "目前的状态是你“悄悄关注”对方，还没有出现在他（她）的粉丝列表里，不能给对方留言。请先关注对方后，才能留言。立即关注";
            long createTime = System.currentTimeMillis();
            ImDbHelper.insertTipMessage(context, 0, im.getToAccount(), imName, createTime, im.packageTalkChannelExt());

        } else if (code == -24) {
            String imName = im.getToAccountName() + "开启了禁止留言，暂时无法给他留言。";
            long createTime = System.currentTimeMillis();
            ImDbHelper.insertTipMessage(context, 0, im.getToAccount(), imName, createTime, im.packageTalkChannelExt());

        } else if (code == -25) {
            String imName = im.getToAccountName() + "开启了禁止留言，暂时无法给他留言。";
            long createTime = System.currentTimeMillis();
            ImDbHelper.insertTipMessage(context, 0, im.getToAccount(), imName, createTime, im.packageTalkChannelExt());

        } else if (code == -1004) {
            // Code -1004 shows nothing; it only sets foulFlag to 1 when the checker returns true
            // and to 0 otherwise.
            foulFlag = SensitiveWordChecker.check(context, object.toString()) ? 1 : 0;

        } else {
            // Any other code, including ones not listed above, shows the server message as a
            // toast.
            ToastUtil.show((Activity) context, msg, Toast.LENGTH_SHORT);
        }
        // Picks the other party: the recipient when the current user sent the message, otherwise
        // the sender.
        long accountId = im.getFromAccount() == BaseApplication.getInstance().getUserId() ? im.getToAccount() : im.getFromAccount();
        BaseApplication.getInstance().onMemberAdded(im.getImGroupId(), accountId);
    }

    public void notifySent() {
        // Makes the broadcast fire no earlier than 500 ms after the row was inserted. Inserted 120
        // ms ago gives a delay of 380; inserted 800 ms ago gives -300, which is clamped to 0.
        long delay = 500 - (System.currentTimeMillis() - im.getInsertDBTime());
        if (delay < 0) delay = 0;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.calnonia.action.send.im.net");
                intent.putExtra("im", im);
                context.sendBroadcast(intent);
            }
        }, delay);
        // The fast-reply notice is posted at once on EventBus as an Intent object, not as a system
        // broadcast, and it is not delayed.
        if (im.isFastReplyIM()) {
            Intent intent = new Intent("com.calnonia.lx.help.group.ACTION_SHOW_FAST_REPLY_TIPS");
            intent.putExtra("createTime", im.getDate());
            intent.putExtra("toAccountId", im.getToAccount());
            intent.putExtra("homeId", im.getImGroupId());
            EventBus.getDefault().post(intent);
        }
    }

    @Override
    public void saveToDb() {
        // The insert time recorded below is what notifySent measures its 500 ms from.
        long id = ImDbHelper.insertIm(context, im);
        im.setInsertDBTime(System.currentTimeMillis());
        if (im.getFileType() == 1 ||
                im.getFileType() == 5 ||
                im.getFileType() == 9) {
            // For file types 1, 5 and 9 with a valid id and an empty or local path, the transfer
            // is marked pending with an empty URL so a pending state exists before uploadFiles
            // re-marks it with the real URL.
            if (id > 0) {
                if (TextUtils.isEmpty(im.getFilePath()) || ImageUrlUtil.isLocalPath(im.getFilePath())) {
                    TransferStateManager.getInstance().markPendingById(id, "");
                }
            }
            // 通知消息列表刷新
            EventBus.getDefault().post(
                    new Intent("HallIMListController_INTENT_ACTION_NOTIFY_DATASET_CHANGE_ONLY_NOTIFY"));
        }
        // A failed insert leaves the previous id on the object.
        if (id > 0) {
            im.setId(id);
        }
    }

    @Override
    public boolean needsUpload() {
        ToastUtil.log("im", "needUpload =" + ImDbHelper.countPendingUploads(context, im));
        // Counts pending uploads a second time after the log line; true when at least one is
        // pending.
        return ImDbHelper.countPendingUploads(context, im) > 0;
    }

    @Override
    public void onSendResult(String json) {
        // Four outcomes: ok with chatId > 0 is a success; ok with chatId ≤ 0 shows a generic toast
        // and marks the message failed; ok false goes to handleSendError; any exception, including
        // unparseable JSON, marks the message failed.
        try {
            JSONObject object = new JSONObject(json);
            boolean ok = JsonUtil.getFromObject(object, "ok", Boolean.class);
            String msg = JsonUtil.getFromObject(object, "msg", String.class);
            if (ok) {
                long chatId = JsonUtil.getFromObject(object, "chatId", Long.class);
                if (chatId > 0) {
                    long newDate = JsonUtil.getFromObject(object, "createTime", Long.class);
                    // Watch-room messages get the server date here, before the branch below.
                    updateDateIfWatchRoom(newDate);
                    // For messages not stored in the local table, the record goes to
                    // ImRecordWriter and the method returns early. None of the row updates,
                    // summary updates or expiry check below run for them.
                    if (!im.isInsertToDb()) {
                        im.setDate(newDate);
                        im.setImId(chatId);
                        ImRecordWriter.getInstance().saveImRecord(im);
                        if (im.isNeedNotifyChange()) {
                            EventBus.getDefault().post(new Intent("com.calnonia.action.send.im.data.set.change"));
                        }
                        return;
                    }
                    ContentValues values = new ContentValues();
                    // ext_3 is set to 0 on both the message row and the thread row when no change
                    // notification is wanted.
                    if (!im.isNeedNotifyChange()) {
                        values.put("ext_3", 0);
                    }
                    // The local date is kept so the date column is rewritten only when the server
                    // time differs enough.
                    long oldDate = im.getDate();
                    im.setDate(newDate);
                    ChatSequenceManager.recordMessageTime(im);
                    im.setImId(chatId);
                    im.setSender(BaseApplication.getInstance().getContact2());
                    if (im.getImGroupId() > 0 && im.getPrivacy() != 1) {
                        BaseApplication.getInstance().onObjectEvent(im);
                    }
                    values.put("status", 1);//已发送
                    im.setStatus(1);
                    // The conversation row is updated with values as they stand now (status, and
                    // ext_3 when set). Keys added after this line go only into the message-row
                    // update further down, so moving this line would change which columns the
                    // conversation row receives.
                    context.getContentResolver().update(ImConversationUri.getConversationUri(context), values, "_id = ? ", new String[]{im.getGroupId() + ""});
                    values.put("imid", chatId);
                    // Types 26 and 27 merge each object under the reply's data.extJson into the
                    // message's ext json. Both objects must be present; if either is missing, the
                    // exception reaches the outer catch and the message is marked failed.
                    if (im.getFileType() == 26 || im.getFileType() == 27) {
                        JSONObject data = object.optJSONObject("data");
                        JSONObject extJson = data.optJSONObject("extJson");
                        Iterator<String> keyitr = extJson.keys();
                        while (keyitr.hasNext()) {
                            String key = keyitr.next();
                            JSONObject value = extJson.optJSONObject(key);
                            im.addExtJsonNode(key, value);
                        }
                        values.put("extJson", im.getExtJson());
                    }
                    // For types 1, 5 and 3 with a remote path, the server base prefix is stored as
                    // "/", so baseUrlSlash followed by x/y.jpg is saved as /x/y.jpg.
                    // String.replace swaps every occurrence, not only the leading one.
                    if ((im.getFileType() == 1
                            || im.getFileType() == 5
                            || im.getFileType() == 3)
                            && !ImageUrlUtil.isLocalPath(im.getFilePath())) {
                        String p = im.getFilePath();
                        if (p != null && p.startsWith(ServerUrls.baseUrlSlash)) {
                            p = p.replace(ServerUrls.baseUrlSlash, "/");
                        }
                        values.put("filepath", p);
                        String fp = im.getFileImagePath();
                        if (fp != null && fp.startsWith(ServerUrls.baseUrlSlash)) {
                            fp = fp.replace(ServerUrls.baseUrlSlash, "/");
                        }
                        if (!TextUtils.isEmpty(fp))
                            values.put("fileimagepath", fp);
                    }
                    // Type 9 stores the remote path unchanged and reports it, with the temp path,
                    // to onTextEvent.
                    if (im.getFileType() == 9 && !ImageUrlUtil.isLocalPath(im.getFilePath())) {
                        values.put("filepath", im.getFilePath());
                        BaseApplication.getInstance().onTextEvent(im.getFilePath(),im.getTempFilePath());
                    }
                    // For types 1, 2, 9, 5 and 4, the date column changes only when server and
                    // local times differ by more than 60000 ms. An old time of 1000000 and a new
                    // time of 1045000 keeps the old value; a gap of 61000 writes the new one. All
                    // other types always take the server time.
                    if (im.getFileType() == 1
                            || im.getFileType() == 2
                            || im.getFileType() == 9
                            || im.getFileType() == 5
                            || im.getFileType() == 4) {
                        if (Math.abs(oldDate - newDate) > (60 * 1000)) {
                            values.put("date", newDate);
                        }
                    } else {
                        values.put("date", newDate);
                    }
                    // Type 12 takes its ext json from an IM built out of the reply's data object.
                    if (im.getFileType() == 12) {
                        JSONObject data = object.optJSONObject("data");
                        IM remoteIM = new IM(data);
                        values.put("extJson", remoteIM.getExtJson());
                    }
                    context.getContentResolver().update(ImDbUri.getImUri(context), values, "_id = ? ", new String[]{im.getId() + ""});
                    ContentValues threadValues = new ContentValues();
                    if (!im.isNeedNotifyChange()) {
                        threadValues.put("ext_3", 0);
                    }
                    // The thread row is written only when the message should update the last
                    // content and its summary is non-empty; otherwise ext_3 in threadValues is
                    // never applied.
                    String msgSummary = ImThreadManager.getMessageSummary(im);
                    if (im.isNeedUpdateGroupLastContent() && StringUtil.isNotEmpty(msgSummary)) {
                        threadValues.put("msg", msgSummary);
                        threadValues.put("latesttime", newDate);
                        threadValues.put("latesttime_for_order", newDate);
                        context.getContentResolver().update(ImConversationUri.getConversationUri(context), threadValues, "_id = ? ", new String[]{im.getGroupId() + ""});
                    }
                    // check friend is valid
                    checkFriendExpire(json);
                } else {
                    ToastUtil.show((Activity) context, "发送失败，未知错误", Toast.LENGTH_SHORT);
                    markSendFailed();
                }

            } else {
                handleSendError(object);
            }
        } catch (Exception e) {
            markSendFailed();
            e.printStackTrace();
        }

    }

    /**
     * Replaces the file path with the upload result only when the message needs an upload. Returns
     * true only when a post was issued, and false means nothing was sent.
     */
    @Override
    public boolean sendToNet(String uploadPath, RequestListener listener) {
        ToastUtil.log("im", "sendToNet t.isNeedToUpload()=" + im.isNeedToUpload() + ",t.isSendToNet()=" + im.isSendToNet());
        if (im.isNeedToUpload()) {
            im.setFilePath(uploadPath);
        }
        if (im.isSendToNet()) {
            return postImToNet(context, im, listener);
        }
        return false;
    }

    @Override
    public void onSent() {
        notifySent();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFinish() {
    }

    /**
     * Generates the uid, marks the transfer pending with the real URL, then uploads synchronously.
     * Progress is stored as an int of the reported fraction times 100, so 0.425 becomes 42.
     */
    @Override
    public String uploadFiles() {
        BaseApplication.getInstance().getUserId();
        im.generateUidStr();
        final long id = im.getId();
        String url = getUploadUrl();
        TransferStateManager.getInstance().markPendingById(id, url);
        BaseApplication.getInstance().onUploadFinished(im);
        String ret = "";
        String videoThumbRet = "";
        // Exceptions and OutOfMemoryError are both only logged; ret then stays empty and the
        // method returns "".
        try {
            ToastUtil.log("IM上传", "文件长度 -- " + new File(im.getFilePath()).length()
                    + " 字节    路径 -- " + im.getFilePath());
            ret = HttpClient.uploadFile(url, im.getFilePath(), new UploadProgressListener() {
                @Override
                public void onProgress(long currentBytes, long totalBytes, float currentBytesPercent, float currentBytesPercentPreSeconds) {
                    TransferStateManager.getInstance().setProgressById(id, (int) (currentBytesPercent * 100));
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    BaseApplication.getInstance().onUploadUpdate(im);
                    TransferStateManager.getInstance().markFinishedById(id);
                }
            });

            // File type 5 makes a second upload of getFileImagePath with upload type 1 and no
            // progress listener.
            if (im.getFileType() == 5) {
                ToastUtil.log("IM上传", "视频缩略图 文件长度 -- " + new File(im.getFileImagePath()).length()
                        + " 字节    路径 -- " + im.getFilePath());
                videoThumbRet = HttpClient.uploadFile(getUploadUrlForType(1), im.getFileImagePath(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (ret == null) {
            ret = "";
        }
        // A null filePath becomes "" and surrounding spaces are trimmed.
        String uploadPath = JsonUtil.getFromString(ret, "filePath", String.class);
        if (uploadPath == null) uploadPath = "";
        uploadPath = uploadPath.trim();
        ToastUtil.log("im", "IMHandler sendImToNet im upload file uploadPath = " + uploadPath);

        if (im.getFileType() == 5) {
            if (videoThumbRet == null) {
                videoThumbRet = "";
            }
            String videoThumbUploadPath = JsonUtil.getFromString(videoThumbRet, "filePath", String.class);
            if (videoThumbUploadPath == null) videoThumbUploadPath = "";
            videoThumbRet = videoThumbUploadPath.trim();
            ToastUtil.log("im", "视频的缩略图 videoThumbUploadPath = " + videoThumbRet);
        }
        // An empty path means the upload failed, so "" is returned.
        if (StringUtil.isEmpty(uploadPath)) return "";
        // A path that parses as a number is a server code, and "" is returned whatever its sign;
        // only values ≤ 0 are logged. A non-numeric path reaches the catch, which is the success
        // branch: "/opt/files/a.jpg" becomes "/files/a.jpg", is stored on im and is returned.
        try {
            long code = Long.parseLong(uploadPath);
            if (code <= 0)
                ToastUtil.logError("im", "IMHandler sendImToNet im upload file failed with ERROR CODE " + code);
            return "";
        } catch (Exception e) {
            String fileUrl = uploadPath.replace("/opt", "").trim();
            im.setFilePath(fileUrl);
            if (im.getFileType() == 5) {
                // The thumbnail path gets the same /opt stripping; if its upload failed, it is
                // empty.
                String fileImageUrl = videoThumbRet.replace("/opt", "").trim();
                im.setFileImagePath(fileImageUrl);
            }
            return fileUrl;
        }
    }

    /**
     * Builds the send form and posts it asynchronously. A group message (imGroupId > 0) sends
     * homeId with receiver 0. A one-to-one message (imGroupId == 0) sends the receiver with homeId
     * 0 and records the chat target. A negative group id sets neither field.
     */
    public boolean postImToNet(Context context, IM im, RequestListener listener) {
        im.getStatus();
        DefaultRequestParams param = new DefaultRequestParams();
        param.putInt("spaceId",
                5);
        if (im.getImGroupId() > 0) {
            param.putLong("homeId",
                    im.getImGroupId());
            param.putInt("receiverAccountId", 0);
        } else if (im.getImGroupId() == 0) {
            param.putLong("receiverAccountId",
                    im.getToAccount());
            param.putInt("homeId", 0);
            IntentLauncher.recordChatTarget(im.getToAccount());
        }
        param.putInt("roomType",
                im.getRoomType());
        param.putString("content",
                im.getMsg());
        param.putLong("fileSize",
                im.getFileSize());
        param.putInt("fileType",
                im.getFileType());
        param.putLong("fileTime",
                im.getFileTime());
        param.putString("filePath",
                im.getFilePath());
        // fileImagePath is sent only for file type 5.
        if (!TextUtils.isEmpty(im.getFileImagePath()) && im.getFileType() == 5) {
            param.putString("fileImagePath",
                    im.getFileImagePath());
        }
        if (im.isUseOriginal()) {
            param.putInt("originalFlag", 1);
        }

        // Up to three blocks below put the ext key. For a one-to-one message, the last one runs
        // whenever the ext json parses. This first block sends the clientJson sub-object when it
        // exists, otherwise the raw ext string.
        if (im.getFileType() == 2 || im.getFileType() == 1 || im.getFileType() == 5) {
            try {
                String clientJsonStr = im.getExtJson();
                JSONObject extJson = JsonUtil.getFromString(clientJsonStr, "clientJson", JSONObject.class);
                param.putString("ext",
                        extJson != null ? extJson.toString() : clientJsonStr);
            } catch (Exception e) {
            }
        }
        param.putInt("anonymous",
                im.getHideNameFlag());
        param.putLong("parentId",
                im.getQuote());
        // Parses strictly; if the ext string is null or invalid, the exception skips the ext put
        // for this block.
        if (im.isSendExtJson() || im.getFileType() == 15 ||
                im.getFileType() == 22 || im.getFileType() == 10
                || im.getFileType() == 23 || im.getFileType() == 28
                || im.getFileType() == 13) {
            try {
                String clientJsonStr = im.getExtJson();
                JSONObject extJson = new JSONObject(clientJsonStr);
                param.putString("ext",
                        extJson.has("clientJson") ? extJson.getJSONObject("clientJson").toString() : clientJsonStr.toString());
            } catch (Exception e) {
            }
        }
        // 单聊消息标记 talkChannel
        if (im.getImGroupId() == 0) {
            try {
                String clientJsonStr = im.getExtJson();
                JSONObject extJson = new JSONObject(clientJsonStr);

                if (extJson.has("clientJson")) {
                    extJson = extJson.getJSONObject("clientJson");
                }
                // talkChannel is added to clientJson when present, otherwise to the whole object,
                // so {"clientJson":{"a":1}} is sent as {"a":1,"talkChannel":1}.
                extJson.put("talkChannel", 1);
                param.putString("ext",
                        extJson.toString());
            } catch (Exception e) {
            }
        }
        // at is sent only when non-empty, and topicId and forwardId only when positive.
        if (!TextUtils.isEmpty(im.getNotifyAtIds())) {
            param.putString("at", im.getNotifyAtIds());
        }
        if (im.getTopicId() > 0) {
            param.putLong("topicId", im.getTopicId());
        }


        if (im.getForwardId() > 0) {
            param.putLong("forwardId", im.getForwardId());
        }
        // The flag is sent once and then cleared, so a -1004 result affects only the next post.
        param.putInt("foulFlag", foulFlag);
        foulFlag = 0;

        // The reply arrives later through the listener; returning true means only that the request
        // was issued.
        HttpClient.post(ImDbHelper.sendImUrl, param, listener);

        return true;
    }

    /**
     * Only watch-room messages take the server date through this protected hook.
     */
    protected void updateDateIfWatchRoom(long newDate) {
        if (im.isWatchRoomIM()) {
            im.setDate(newDate);
        }
    }

}
