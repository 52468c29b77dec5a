package app.chat2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.calnonia.core.http.HTTPException;
import com.calnonia.core.http.HttpClient;
import com.calnonia.core.model.MediaResource;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.imcache.helper.RecordManager;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.model.MyRecord;
import com.calnonia.util.ImageUrlUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import http.RequestListener;

/**
 * Publishes the user's own records ("我的记录"): type 1 text, 2 pictures, 3 voice, 4 video. Local
 * files are uploaded first (one by one, off the main thread); the record's JSON then goes to
 * relation/publishRecord, and "com.calnonia.action.RECORD_PUBLISHED" is posted on the EventBus.
 */
public class RecordSender {

    public static final String ACTION_RECORD_PUBLISHED = "com.calnonia.action.RECORD_PUBLISHED";

    private static RecordSender instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized RecordSender getInstance() {
        if (instance == null) {
            instance = new RecordSender();
        }
        return instance;
    }

    public void publishRecord(Activity activity, int type, String content, List<String> filePaths) {
        sendRecord(activity, type, content, filePaths, 0L, 0);
    }

    /** As publishRecord, for a record about accountId, tagFriend marking it for a friend. */
    public void sendRecord(final Activity activity, final int type, final String content, final List<String> filePaths,
                           final long accountId, final int tagFriend) {
        keepRecord(GroupApplication.getInstance2(), type, content, filePaths, accountId, tagFriend);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<MediaResource> medias = new ArrayList<>();
                if (filePaths != null) {
                    for (String path : filePaths) {
                        MediaResource media = upload(type, path);
                        if (media == null) {
                            report(activity, false);
                            return;
                        }
                        medias.add(media);
                    }
                }
                String json = buildRecordJson(content, medias.isEmpty() ? null : medias, accountId, tagFriend);
                AldeRioApi.publishRecord(type, json, new RequestListener() {
                    @Override
                    public void onFailure(Object tag, HTTPException e) {
                        report(activity, false);
                    }

                    @Override
                    public void onSuccess(Object tag, String data) {
                        boolean ok = false;
                        try {
                            ok = new JSONObject(data).optBoolean("ok");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        report(activity, ok);
                    }
                });
            }
        }, "record-send").start();
    }

    /**
     * Stores the record in the local record table first, its first file under its local path, so
     * the record lists show it at once and read its file from there; a record about a friend is
     * kept under that friend with its tag. Then "ACTION_ADD_ONE_MY_RECORD" is posted.
     */
    private void keepRecord(Context context, int type, String content, List<String> filePaths, long accountId, int tagFriend) {
        MyRecord record = new MyRecord();
        long now = System.currentTimeMillis();
        record.setId(now);
        record.setCreateTime(now);
        record.setType(type);
        record.setContent(content == null ? "" : content);
        record.setAid(GroupApplication.getInstance2().getUserId());
        ArrayList<MediaResource> medias = new ArrayList<>();
        if (filePaths != null) {
            for (String path : filePaths) {
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                String local = path.startsWith("file://") ? path.substring("file://".length()) : path;
                MediaResource media = new MediaResource();
                media.setFilePath(local);
                media.setFileLocalPath(local);
                media.setFileType(type == 2 ? 1 : type == 3 ? 3 : type == 4 ? 2 : 4);
                media.setFileName(new File(local).getName());
                media.setFileSize(new File(local).length());
                medias.add(media);
            }
        }
        if (type != 1 && medias.isEmpty()) {
            return;
        }
        record.setMediaList(medias);
        if (accountId > 0) {
            RecordManager.getInstance().insertFriendRecord(context, record, accountId, tagFriend);
        } else {
            RecordManager.getInstance().insertRecord(context, record, GroupApplication.getInstance2().getUserId());
        }
        EventBus.getDefault().post(new android.content.Intent("com.calnonia.action.ACTION_ADD_ONE_MY_RECORD"));
    }

    /** The record's JSON: its text and its files. */
    public String buildRecordJson(String content, List<MediaResource> medias) {
        return buildRecordJson(content, medias, 0L, 0);
    }

    private String buildRecordJson(String content, List<MediaResource> medias, long accountId, int tagFriend) {
        JSONObject json = new JSONObject();
        try {
            json.put("content", content == null ? "" : content);
            JSONArray list = new JSONArray();
            if (medias != null) {
                for (MediaResource mr : medias) {
                    JSONObject m = new JSONObject();
                    m.put("filePath", mr.getFilePath());
                    m.put("fileImagePath", mr.getFileImagePath());
                    m.put("fileType", mr.getFileType());
                    m.put("fileTime", mr.getFileTime());
                    m.put("fileSize", mr.getFileSize());
                    m.put("fileName", mr.getFileName());
                    m.put("content", mr.getContent());
                    list.put(m);
                }
            }
            json.put("mediaList", list);
            if (accountId > 0) {
                json.put("aid", accountId);
            }
            if (tagFriend != 0) {
                json.put("tagFriend", tagFriend);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** Uploads one local file; null when it fails. A server path is taken as is. */
    private MediaResource upload(int type, String path) {
        MediaResource media = new MediaResource();
        int fileType = type == 2 ? 1 : type == 3 ? 3 : type == 4 ? 2 : 4;
        media.setFileType(fileType);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        File file = new File(path);
        if (!file.isFile()) {
            media.setFilePath(path);
            return media;
        }
        media.setFileName(file.getName());
        media.setFileSize(file.length());
        media.setFileLocalPath(path);
        int uploadType = type == 2 ? 1 : type == 3 ? 3 : type == 4 ? 2 : 4;
        String response = HttpClient.uploadFile(ImageUrlUtil.getUploadUrl(2, uploadType, 1), path, (upload.UploadProgressListener) null);
        try {
            JSONObject result = new JSONObject(response);
            if (!result.optBoolean("ok")) {
                return null;
            }
            JSONObject data = result.optJSONObject("data");
            if (data == null) {
                return null;
            }
            media.setFilePath(data.optString("filePath"));
            media.setFileImagePath(data.optString("fileImagePath"));
            return media;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    private void report(final Activity activity, final boolean ok) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    EventBus.getDefault().post(new android.content.Intent(ACTION_RECORD_PUBLISHED));
                } else if (activity != null && !activity.isFinishing()) {
                    Toast.makeText(activity, "发送失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
