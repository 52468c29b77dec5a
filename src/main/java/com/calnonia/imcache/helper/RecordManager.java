/*
 * Keeps a per-user cache of records in the myrecord table and converts between its rows and
 * MyRecord objects, using a new RecordDao for each call. Reads filter by loginId, parse the stored
 * "lat,lng" text back into coordinates and rebuild media lists. A media row whose local file has
 * gone is deleted and left out of the result. Writes store only the first media item of a record.
 * syncRecords ties these together: it fetches the server list, compares it with what
 * getRecordsByContent returns, inserts the missing records with insertRecord and reports the
 * outcome to a RecordCallback.
 */
package com.calnonia.imcache.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.calnonia.core.model.MediaResource;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.ismpbc.model.MyRecord;
import com.calnonia.util.StringUtils;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.http.HttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.ServerUrls;
import http.DefaultRequestParams;
import http.RequestListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordManager {

    /**
     * The shared instance is created on the first getInstance call and then reused. It holds no
     * data of its own, since every method works through a fresh RecordDao.
     */
    private static RecordManager instance;

    public interface RecordCallback {
        /**
         * success is true only when the server reply parsed and its ok field was true. A failed
         * request or bad JSON gives false.
         */
        void onResult(boolean success);
    }

    protected RecordManager() {

    }

    public static RecordManager getInstance() {

        if (null == instance) {
            instance = new RecordManager();
        }
        return instance;
    }

    /**
     * 删除本地的缓存
     *
     * @param userId  根据当前的用户Id来删除
     */
    public boolean deleteByLoginId(Context context, long userId) {
        RecordDao dao = new RecordDao(context);
        // The user id is matched as text, so 42 becomes the argument "42". Success means the DAO
        // returned anything other than -1.
        return dao.delete("loginId=?", new String[]{userId + ""}) != -1;
    }

    /**
     * The readers call this to drop a media row whose local file no longer exists.
     */
    public boolean deleteById(Context context, long id) {
        RecordDao dao = new RecordDao(context);
        return dao.delete("id=?", new String[]{String.valueOf(id)}) != -1;
    }

    //按好友标记查询
    public List<MyRecord> getRecordsByTag(Context context, long userId, int tagFriend, String newOld) {
        // Returns this user's rows with the given tag in descending order, with newOld passed
        // straight to RecordDao.queryDescending. tagFriend is compared as text, so 1 becomes "1".
        List<MyRecord> list = new ArrayList<MyRecord>();
        RecordDao dao = new RecordDao(context);

        String selection = "loginId=? and tagFriend=?";//查询的指定的列

        String[] selections = new String[2];//查询的指定的列的值
        selections[0] = userId + "";
        selections[1] = tagFriend + "";

        Cursor cursor = dao.queryDescending(null, selection, selections, newOld);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MyRecord record = new MyRecord();
                record.setId(cursor.getLong(cursor.getColumnIndex("id")));
                record.setAid((cursor.getLong(cursor.getColumnIndex("aid"))));
                record.setContent(cursor.getString(cursor.getColumnIndex("content")));
                record.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
                record.setType(cursor.getInt(cursor.getColumnIndex("type")));

                record.setTagFriend(cursor.getInt(cursor.getColumnIndex("tagFriend")));

                record.setAudioText(cursor.getString(cursor.getColumnIndex("audioText")));
                record.setAudioTextEdited(cursor.getInt(cursor.getColumnIndex("isAudioTextEdited")) == 1);

                record.setFromType(cursor.getString(cursor.getColumnIndex("fromType")));
                record.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                record.setLoginId(cursor.getLong(cursor.getColumnIndex("loginId")));

                // The insert methods store latlng as "lat,lng", so "30.5,114.3" gives lat 30.5 and
                // lng 114.3. A value without a comma leaves the coordinates unset.
                String latlng = cursor.getString(cursor.getColumnIndex("latlng"));
                if (latlng.contains(",")) {
                    record.setLat(Double.parseDouble(latlng.split(",")[0]));
                    record.setLng(Double.parseDouble(latlng.split(",")[1]));
                }

                record.setOpen(cursor.getInt(cursor.getColumnIndex("isOpen")) == 1);

                //读取媒体文件
                if (record.getType() != 1) {
                    // Every type except 1 is treated here as carrying media, so type 8 rows also
                    // go through the file check below.
                    ArrayList<MediaResource> mediaList = new ArrayList<MediaResource>();

                    String filePath = cursor.getString(cursor.getColumnIndex("filePath"));
                    String fileLocalPath = cursor.getString(cursor.getColumnIndex("fileLocalPath"));

                    File file = new File(fileLocalPath);
                    // A row whose local file is gone is deleted from the table and skipped, so
                    // later reads no longer see it.
                    if (!file.exists()) {
                        deleteById(context, record.getId());
                        continue;
                    }

                    //多个文件路径
                    if (filePath.contains(",")) {
                        // A comma-separated filePath such as "a.jpg,b.jpg" yields two
                        // MediaResource objects holding only their paths. The other file columns
                        // are read only when there is a single path.
                        String[] file_path = filePath.split(",");
                        for (int i = 0; i < file_path.length; i++) {
                            MediaResource resource = new MediaResource();
                            resource.setFilePath(file_path[i]);
                            mediaList.add(resource);
                        }
                    } else {
                        String fileImagePath = cursor.getString(cursor.getColumnIndex("fileImagePath"));
                        long fileTime = cursor.getLong(cursor.getColumnIndex("fileTime"));
                        long fileSize = cursor.getLong(cursor.getColumnIndex("fileSize"));
                        int fileType = cursor.getInt(cursor.getColumnIndex("fileType"));
                        String imageSize = cursor.getString(cursor.getColumnIndex("imageSize"));
                        MediaResource resource = new MediaResource();
                        resource.setFilePath(filePath);
                        resource.setFileImagePath(fileImagePath);
                        resource.setFileLocalPath(fileLocalPath);
                        resource.setFileTime(fileTime);
                        resource.setFileSize(fileSize);
                        resource.setFileType(fileType);
                        resource.setImageSize(imageSize);
                        mediaList.add(resource);
                    }

                    record.setMediaList(mediaList);
                }
                list.add(record);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 查询某个用户当前的所有缓存的消息
     *
     * @param content 搜索的数据
     */
    public List<MyRecord> getRecordsForCurrentUser(Context context, String content) {
        // The user id comes from the application object, so this reads the cache of whoever is
        // logged in when the call is made.
        long userId = GroupApplication.getInstance2().getUserId();
        return getRecordsByContent(context, content, userId);
    }

    public List<MyRecord> getRecordsByContent(Context context, String content, long userId) {
        List<MyRecord> list = new ArrayList<MyRecord>();
        RecordDao dao = new RecordDao(context);

        Cursor cursor = null;

        // Empty content returns all of the user's rows. Otherwise content must match the stored
        // text exactly, because the selection uses = and not LIKE.
        if (StringUtils.isEmpty(content)) {
            String selection = "loginId=?";//查询的指定的列

            String[] selections = new String[1];//查询的指定的列的值
            selections[0] = userId + "";
            cursor = dao.queryAscending(null, selection, selections);
        } else {
            String selection = "loginId=? and content=?";//查询的指定的列

            String[] selections = new String[2];//查询的指定的列的值
            selections[0] = userId + "";
            selections[1] = content;
            cursor = dao.queryAscending(null, selection, selections);
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MyRecord record = new MyRecord();
                record.setId(cursor.getLong(cursor.getColumnIndex("id")));
                record.setAid((cursor.getLong(cursor.getColumnIndex("aid"))));
                record.setContent(cursor.getString(cursor.getColumnIndex("content")));
                record.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
                record.setType(cursor.getInt(cursor.getColumnIndex("type")));
                // Unlike getRecordsByTag, this reader fills extJsonStr and never reads tagFriend.
                record.setExtJsonStr(cursor.getString(cursor.getColumnIndex("extJsonStr")));
                record.setAudioText(cursor.getString(cursor.getColumnIndex("audioText")));
                record.setAudioTextEdited(cursor.getInt(cursor.getColumnIndex("isAudioTextEdited")) == 1);

                record.setFromType(cursor.getString(cursor.getColumnIndex("fromType")));
                record.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                record.setLoginId(cursor.getLong(cursor.getColumnIndex("loginId")));

                String latlng = cursor.getString(cursor.getColumnIndex("latlng"));
                if (latlng.contains(",")) {
                    record.setLat(Double.parseDouble(latlng.split(",")[0]));
                    record.setLng(Double.parseDouble(latlng.split(",")[1]));
                }

                record.setOpen(cursor.getInt(cursor.getColumnIndex("isOpen")) == 1);

                //读取媒体文件
                if (record.getType() != 1 && record.getType() != 8) {
                    // Types 1 and 8 carry no media here, which matches what insertRecord writes
                    // for them.
                    ArrayList<MediaResource> mediaList = new ArrayList<MediaResource>();

                    String filePath = cursor.getString(cursor.getColumnIndex("filePath"));
                    String fileLocalPath = cursor.getString(cursor.getColumnIndex("fileLocalPath"));

                    File file = new File(fileLocalPath);
                    if (!file.exists()) {
                        deleteById(context, record.getId());
                        continue;
                    }

                    //多个文件路径
                    if (filePath.contains(",")) {
                        String[] file_path = filePath.split(",");
                        for (int i = 0; i < file_path.length; i++) {
                            MediaResource resource = new MediaResource();
                            resource.setFilePath(file_path[i]);
                            mediaList.add(resource);
                        }
                    } else {
                        String fileImagePath = cursor.getString(cursor.getColumnIndex("fileImagePath"));
                        long fileTime = cursor.getLong(cursor.getColumnIndex("fileTime"));
                        long fileSize = cursor.getLong(cursor.getColumnIndex("fileSize"));
                        int fileType = cursor.getInt(cursor.getColumnIndex("fileType"));
                        String imageSize = cursor.getString(cursor.getColumnIndex("imageSize"));
                        MediaResource resource = new MediaResource();
                        resource.setFilePath(filePath);
                        resource.setFileImagePath(fileImagePath);
                        resource.setFileLocalPath(fileLocalPath);
                        resource.setFileTime(fileTime);
                        resource.setFileSize(fileSize);
                        resource.setFileType(fileType);
                        resource.setImageSize(imageSize);
                        mediaList.add(resource);
                    }

                    record.setMediaList(mediaList);
                }
                list.add(record);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Stores a record under tagFriend for the given user, and getRecordsByTag reads these rows
     * back. It writes no extJsonStr. For any type other than 1 the media list must be non-empty,
     * because its first item is read without a check.
     */
    public boolean insertFriendRecord(Context context, MyRecord record, long userId, int tagFriend) {
        RecordDao dao = new RecordDao(context);
        ContentValues values = new ContentValues();
        values.put("id", record.getId());
        values.put("aid", record.getAid());
        values.put("content", record.getContent());
        values.put("createTime", record.getCreateTime());
        values.put("type", record.getType());
        values.put("tagFriend", tagFriend);
        values.put("loginId", userId);

        values.put("audioText", record.getAudioText());
        // The readers treat this flag as set only when the column's integer value equals 1.
        values.put("isAudioTextEdited", record.isAudioTextEdited());

        values.put("fromType", record.getFromType());
        values.put("address", record.getAddress());
        // Coordinates are joined as "lat,lng", so 30.5 and 114.3 give "30.5,114.3", which the
        // readers split on the comma.
        values.put("latlng", record.getLat() + "," + record.getLng());

        //保存第一个媒体文件
        if (record.getType() != 1) {
            // Only the first MediaResource is saved, and any further items in the list are not
            // stored.
            MediaResource resource = record.getMediaList().get(0);
            values.put("filePath", resource.getFilePath());
            values.put("fileImagePath", resource.getFileImagePath());
            values.put("fileLocalPath", resource.getFileLocalPath());
            values.put("fileTime", resource.getFileTime());
            values.put("fileSize", resource.getFileSize());
            values.put("fileType", resource.getFileType());
            values.put("imageSize", resource.getImageSize());
            // Media records start with isOpen false and type 1 records with true. The readers turn
            // this column back into the record's open flag.
            values.put("isOpen", false);
        } else {
            values.put("isOpen", true);
        }

        long lid = dao.insert(values);
        return lid > -1 ? true : false;
    }

    /**
     * Stores a record with its extJsonStr for the given user. Types 1 and 8 skip the media
     * columns, and any other type must bring at least one media item. syncRecords uses this method
     * to fill in records from the server.
     */
    public boolean insertRecord(Context context, MyRecord record, long userId) {
        RecordDao dao = new RecordDao(context);
        ContentValues values = new ContentValues();
        values.put("id", record.getId());
        values.put("aid", record.getAid());
        values.put("content", record.getContent());
        values.put("createTime", record.getCreateTime());
        values.put("type", record.getType());
        values.put("extJsonStr", record.getExtJsonStr());
        values.put("loginId", userId);

        values.put("audioText", record.getAudioText());
        values.put("isAudioTextEdited", record.isAudioTextEdited());

        values.put("fromType", record.getFromType());
        values.put("address", record.getAddress());
        values.put("latlng", record.getLat() + "," + record.getLng());

        //保存第一个媒体文件
        if (record.getType() != 1 && record.getType() != 8) {
            MediaResource resource = record.getMediaList().get(0);
            values.put("filePath", resource.getFilePath());
            values.put("fileImagePath", resource.getFileImagePath());
            values.put("fileLocalPath", resource.getFileLocalPath());
            values.put("fileTime", resource.getFileTime());
            values.put("fileSize", resource.getFileSize());
            values.put("fileType", resource.getFileType());
            values.put("imageSize", resource.getImageSize());
            values.put("isOpen", false);
        } else {
            values.put("isOpen", true);
        }

        long lid = dao.insert(values);
        return lid > -1 ? true : false;
    }

    /**
     * Fetches the user's records from the server (relation/getMyRecordList) and stores the ones
     * not stored here yet (a record whose media is missing is skipped). The callback hears
     * whether the fetch worked; it runs on the request's thread.
     */
    public void syncRecords(final RecordCallback callback) {
        // The application object serves both as the Context for the DAO and as the source of the
        // user whose records are fetched.
        final Context context = GroupApplication.getInstance2();
        final long userId = GroupApplication.getInstance2().getUserId();
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("aid", userId);
        HttpClient.request(ServerUrls.baseUrlSlash + "relation/getMyRecordList", params, new RequestListener() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                // A failed request reports false through notifyCallback and changes nothing
                // locally.
                notifyCallback(callback);
            }

            @Override
            public void onSuccess(Object tag, String data) {
                boolean ok = false;
                try {
                    JSONObject json = new JSONObject(data);
                    ok = json.optBoolean("ok");
                    JSONObject body = json.optJSONObject("data");
                    // The list is read from data.list first, and from the top level only when
                    // there is no data object.
                    JSONArray list = body == null ? json.optJSONArray("list") : body.optJSONArray("list");
                    if (ok && list != null) {
                        // The local set is read once, before the loop. That read itself deletes
                        // rows whose media file is missing, so those records are not found here
                        // and get inserted again from the server copy.
                        List<MyRecord> local = getRecordsByContent(context, "", userId);
                        for (int i = 0; i < list.length(); i++) {
                            MyRecord record = new MyRecord(list.optJSONObject(i));
                            // A record already cached under the same id is left untouched, so
                            // server-side changes to it are not copied in.
                            if (containsId(local, record.getId())) {
                                continue;
                            }
                            // A media-type record without media is skipped, because insertRecord
                            // would otherwise read the first item of an empty or missing list.
                            if (record.getType() != 1 && record.getType() != 8
                                    && (record.getMediaList() == null || record.getMediaList().isEmpty())) {
                                continue;
                            }
                            // The insert result is ignored, so ok reflects only the server reply
                            // and the parsing.
                            insertRecord(context, record, userId);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Text that is not valid JSON reports false.
                    ok = false;
                }
                // When callback is null, the outcome is dropped.
                if (callback != null) {
                    callback.onResult(ok);
                }
            }
        });
    }

    /**
     * Scans the list linearly for the id, and a null list counts as containing nothing.
     */
    private static boolean containsId(List<MyRecord> records, long id) {
        if (records != null) {
            for (MyRecord r : records) {
                if (r.getId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reports a failure to a non-null callback. syncRecords calls this when its request fails.
     */
    public void notifyCallback(RecordCallback callback) {
        if (callback != null) {
            callback.onResult(false);
        }
    }

    /**
     * 根据记录的ID来删除
     */
    public boolean deleteRecords(Context context, List<MyRecord> list) {
        boolean hasDeleted = false;
        // A null or empty list returns false without touching the database.
        if (list != null && list.size() > 0) {
            // Ids are joined with a leading comma and that first comma is then cut off. For
            // example, ids 3, 7 and 9 give "3,7,9" and the clause "id in (3,7,9)".
            String ids = "";
            for (MyRecord temp : list) {
                ids += "," + temp.getId();
            }

            if (ids.startsWith(",")) {
                ids = ids.substring(1);
            }
            RecordDao dao = new RecordDao(context);
            int ret = dao.delete("id in (" + ids + ")", null);
            if (ret != -1) {
                hasDeleted = true;
            }
        }
        return hasDeleted;
    }

    /**
     * 更新现有的记录
     *
     * @param record 现在的可以编辑的数据
     */
    public boolean updateExistingRecord(Context context, MyRecord record) {
        // Only the editable fields are written: audio text, content, the edited flag and, for type
        // 2, the first media item's paths. isOpen is reset to false on every update.
        RecordDao dao = new RecordDao(context);
        ContentValues values = new ContentValues();

        values.put("audioText", record.getAudioText());
        values.put("content", record.getContent());
        values.put("isOpen", false);
        values.put("isAudioTextEdited", record.isAudioTextEdited());

        if (record.getType() == 2) {
            values.put("filePath", record.getMediaList().get(0).getFilePath());
            values.put("fileLocalPath", record.getMediaList().get(0).getFileLocalPath());
        }

        boolean success = false;
        // The row is looked up first, so a record missing from the cache returns false, and any
        // update count above -1 counts as success.
        Cursor cursor = dao.queryAscending(null, "id=?", new String[]{record.getId() + ""});
        if (cursor != null && cursor.moveToFirst()) {
            String whereClause = "id=?";
            String[] whereArgs = new String[]{String.valueOf(record.getId())};
            int i = dao.update(values, whereClause, whereArgs);
            if (i > -1) {
                success = true;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return success;
    }

}
