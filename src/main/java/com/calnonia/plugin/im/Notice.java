/*
 * Holds one chat room announcement, built from a server JSON object and read through getters, with
 * a few setters for later edits. The JSON constructor maps server keys onto fields and reduces the
 * image field to a single path. It builds the creator either from a nested sender object or from
 * the announcement object itself. The read flag and the owner name start unset and change only
 * through their setters.
 */
package com.calnonia.plugin.im;

import com.calnonia.util.StringUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天室系统公告bean
 */
public class Notice implements Serializable {
    private static final long serialVersionUID = 0L;

    private long id;

    private long roomId;

    private String title;

    private String picUrl;  // 内容里面的图片或视频地址

    private String detail;

    private int valid;

    private int type;

    private long createTime;

    private long editTime;

    private long ownerId;

    private String ownerName;

    private boolean read = false;

    /**
     * Defaults to an empty member, so getCreator returns an object even for a notice built without
     * JSON.
     */
    private GroupMember creator = new GroupMember();

    public Notice() {
    }

    public Notice(JSONObject o) throws JSONException {
        // A null object yields a notice with all defaults, including the empty creator.
        if (o == null)
            return;
        roomId = o.optLong("room_id");
        valid = o.optInt("valid");
        this.picUrl = o.optString("image");
        // A value starting with / is kept as a path. Any other non-empty value is parsed as a JSON
        // array and replaced by the first element's filePath, so a non-array value makes the
        // constructor throw JSONException. Example: [{"filePath":"/a.png"}] yields /a.png, while
        // an empty array keeps the raw string.
        if (!this.picUrl.startsWith("/") && StringUtils.isNotEmpty(picUrl)) {
            JSONArray picArr = new JSONArray(picUrl);
            if (picArr.length() > 0) {
                JSONObject picObj = (JSONObject) picArr.opt(0);
                if (picObj != null) {
                    picUrl = picObj.optString("filePath");
                }
            }
        }
        createTime = o.optLong("ctime");
        editTime = o.optLong("editTime");
        ownerId = o.optLong("creator_id");
        id = o.optInt("id");
        title = o.optString("title");
        type = o.optInt("type");
        detail = o.optString("content");
        // Without a nested sender, the creator's fields are read from the announcement object
        // itself.
        if (o.optJSONObject("sender") == null) {
            creator = new GroupMember(o);
        } else {
            creator = GroupMember.newInstanceWithStr(o.optJSONObject("sender"));
        }
    }

    public long getCreateTime() {
        return createTime;
    }

    public GroupMember getCreator() {
        return creator;
    }

    public String getDetail() {
        return detail;
    }

    public long getEditTime() {
        return editTime;
    }

    public long getId() {
        return id;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public long getRoomId() {
        return roomId;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getValid() {
        return valid;
    }

    public boolean isRead() {
        return read;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}
