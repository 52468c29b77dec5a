package com.calnonia.ismpbc.model;

import android.text.TextUtils;

import app.account.BaseApplication;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.model.ModelItem;
import com.calnonia.core.model.RecordItem;
import com.calnonia.imcache.helper.RecordManager;
import com.calnonia.util.ToastUtil;
import java.io.Serializable;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyRecord implements Serializable, RecordItem {

    private static final long serialVersionUID = 0L;

    private long id;
    private int type;
    private long createTime;
    private ArrayList<MediaResource> mediaList = new ArrayList<MediaResource>();
    private String content;
    private String extJsonStr;
    private long aid;
    private String audioText;
    private boolean audioTextEdited;
    private int fromType;
    private String address;
    private double lat;
    private double lng;
    private String forwardPath;
    private int tagFriend;
    private CloudContact fromPerson;
    private boolean open;
    private long loginId;
    private transient String tempVoiceTranslateText;

    public MyRecord() {
    }

    public MyRecord(JSONObject json) {
        if (json == null) {
            return;
        }
        this.id = json.optLong("id");
        this.type = json.optInt("type");
        this.createTime = json.optLong("createTime");
        JSONArray mediaListArray = json.optJSONArray("mediaList");
        if (mediaListArray != null) {
            JSONArray array = mediaListArray;
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    mediaList.add(MediaResource.newInstanceWithStr(array.optJSONObject(i)));
                }
            }
        }
        this.content = json.optString("content");
        this.extJsonStr = json.optString("extJsonStr");
        this.aid = json.optLong("aid");
        this.audioText = json.optString("audioText");
        this.audioTextEdited = json.optBoolean("audioTextEdited");
        this.fromType = json.optInt("fromType");
        this.address = json.optString("address");
        this.lat = json.optDouble("lat", 0);
        this.lng = json.optDouble("lng", 0);
        this.forwardPath = json.optString("forwardPath");
        this.tagFriend = json.optInt("tagFriend");
        this.fromPerson = CloudContact.toCloudContact(json, "fromPerson");
        this.open = json.optBoolean("open");
        this.loginId = json.optLong("loginId");
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public ArrayList<MediaResource> getMediaList() {
        return mediaList;
    }

    public String getContent() {
        return content;
    }

    public String getExtJsonStr() {
        return extJsonStr;
    }

    public long getAid() {
        return aid;
    }

    public String getAudioText() {
        return audioText;
    }

    public boolean isAudioTextEdited() {
        return audioTextEdited;
    }

    public int getFromType() {
        return fromType;
    }

    public String getAddress() {
        return address;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getForwardPath() {
        return forwardPath;
    }

    public int getTagFriend() {
        return tagFriend;
    }

    public CloudContact getFromPerson() {
        return fromPerson;
    }

    public boolean isOpen() {
        return open;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTagFriend(int tagFriend) {
        this.tagFriend = tagFriend;
    }

    public void setAudioText(String audioText) {
        this.audioText = audioText;
    }

    public void setAudioTextEdited(boolean audioTextEdited) {
        this.audioTextEdited = audioTextEdited;
    }

    public void setFromType(String fromType) {
        this.fromType = Integer.parseInt(fromType);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLoginId(long loginId) {
        this.loginId = loginId;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setExtJsonStr(String extJsonStr) {
        this.extJsonStr = extJsonStr;
    }

    public void setForwardPath(String forwardPath) {
        this.forwardPath = forwardPath;
    }

    public void setMediaList(ArrayList<MediaResource> mediaList) {
        this.mediaList = mediaList;
    }


    /** The voice file on this device: the local copy first, else a path not yet uploaded. */
    @Override
    public String getLocalVoiceFilePath() {
        if (mediaList == null || mediaList.isEmpty() || mediaList.get(0) == null) {
            return null;
        }
        MediaResource mr = mediaList.get(0);
        if (!TextUtils.isEmpty(mr.getFileLocalPath())) {
            return mr.getFileLocalPath();
        }
        return mr.getFilePath();
    }

    /** Only a voice record (type 3) with a file and no recognized text yet. */
    @Override
    public boolean canTranslate() {
        return type == 3 && !TextUtils.isEmpty(getLocalVoiceFilePath()) && TextUtils.isEmpty(audioText);
    }

    /** The same record: equal ids; a record without an id matches only itself. */
    @Override
    public boolean checkSameModel(ModelItem item) {
        if (!(item instanceof MyRecord)) {
            return false;
        }
        MyRecord other = (MyRecord) item;
        return other == this || (id != 0 && id == other.id);
    }

    @Override
    public String getTempVoiceTranslateText() {
        return tempVoiceTranslateText;
    }

    @Override
    public void setTempVoiceTranslateText(String tempVoiceTranslateText) {
        this.tempVoiceTranslateText = tempVoiceTranslateText;
    }

    /**
     * A successful but empty recognition stores "[什么都没有听到]"; a failure shows a toast and keeps
     * the record untouched, so it can be translated again. A result is stored in the record table.
     */
    @Override
    public void dealTranslateResult(boolean success, String result) {
        tempVoiceTranslateText = null;
        if (TextUtils.isEmpty(result) && success) {
            result = "[什么都没有听到]";
        }
        if (!success || TextUtils.isEmpty(result)) {
            ToastUtil.show("语音转文字失败");
            return;
        }
        audioText = result;
        audioTextEdited = false;
        RecordManager.getInstance().updateExistingRecord(BaseApplication.getInstance(), this);
    }

}
