/*
 * Feed entry built from one JSON object. The constructor copies the scalar fields and builds
 * nested AldeRioPostInfo, AldeRioInfo, IMInGroup, CloudContact and IM objects. Getters and a few
 * setters expose them, and getItemType lets a multi-type list adapter pick a layout. The entry
 * also reports its read flag through FileWithBackupStrategyManager.ReadStateCallback.
 */
package com.calnonia.ismpbc.model;

import com.calnonia.core.model.CloudContact;
import com.calnonia.ismpbc.util.FileWithBackupStrategyManager;
import com.calnonia.plugin.im.IM;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.io.Serializable;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActiveAboutHome implements MultiItemEntity, Serializable, FileWithBackupStrategyManager.ReadStateCallback {

    /**
     * Pinned serial id: Java serialization does not recompute it from the fields, so adding a
     * field does not by itself reject older serialized copies.
     */
    private static final long serialVersionUID = 0L;

    private int id;
    private AldeRioPostInfo postInfo;
    private int itemType;
    private CloudContact sender;
    private long homeId;
    private long senderAid;
    private long createTime;
    private AldeRioInfo homeInfo;
    private IMInGroup im;
    private double lng;
    private double lat;
    private int type;
    private int feedType;
    private long topicId;
    private int hotFlag;
    /**
     * The three lists start empty and have no setters; the JSON constructor only appends to them,
     * so they are never null even when their keys are absent.
     */
    private ArrayList<CloudContact> recommendPersonList = new ArrayList<CloudContact>();
    private ArrayList<IM> chatList = new ArrayList<IM>();
    private ArrayList<AldeRioPostInfo> faceChatList = new ArrayList<AldeRioPostInfo>();
    private boolean read;

    public ActiveAboutHome() {
    }

    public ActiveAboutHome(JSONObject json) {
        // A null json leaves every field at its default, exactly like the no-argument constructor,
        // with empty lists.
        if (json == null) {
            return;
        }
        this.id = json.optInt("id");
        // A nested object is built only when its key holds a JSON object; otherwise the field
        // stays null, so callers must null-check postInfo, homeInfo and im.
        this.postInfo = json.optJSONObject("postInfo") == null ? null : new AldeRioPostInfo(json.optJSONObject("postInfo"));
        this.itemType = json.optInt("itemType");
        // The sender is read by key from the whole object, while recommendPersonList entries below
        // pass the element itself with an empty key.
        this.sender = CloudContact.toCloudContact(json, "sender");
        this.homeId = json.optLong("homeId");
        this.senderAid = json.optLong("senderAid");
        this.createTime = json.optLong("createTime");
        this.homeInfo = json.optJSONObject("homeInfo") == null ? null : new AldeRioInfo(json.optJSONObject("homeInfo"));
        this.im = json.optJSONObject("im") == null ? null : new IMInGroup(json.optJSONObject("im"));
        // optDouble returns NaN, not 0, when lng or lat is missing, so a missing position has to
        // be tested with Double.isNaN.
        this.lng = json.optDouble("lng");
        this.lat = json.optDouble("lat");
        this.type = json.optInt("type");
        this.feedType = json.optInt("feedType");
        this.topicId = json.optLong("topicId");
        this.hotFlag = json.optInt("hotFlag");
        JSONArray recommendPersonListArray = json.optJSONArray("recommendPersonList");
        if (recommendPersonListArray != null) {
            JSONArray array = recommendPersonListArray;
            for (int i = 0; i < array.length(); i++) {
                // Elements that are not JSON objects are skipped, so a list can be shorter than
                // its JSON array. For [{..}, 5, {..}], two contacts are added.
                if (array.optJSONObject(i) != null) {
                    recommendPersonList.add(CloudContact.toCloudContact(array.optJSONObject(i), ""));
                }
            }
        }
        JSONArray chatListArray = json.optJSONArray("chatList");
        if (chatListArray != null) {
            JSONArray array = chatListArray;
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    chatList.add(new IM(array.optJSONObject(i)));
                }
            }
        }
        JSONArray faceChatListArray = json.optJSONArray("faceChatList");
        if (faceChatListArray != null) {
            JSONArray array = faceChatListArray;
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    faceChatList.add(new AldeRioPostInfo(array.optJSONObject(i)));
                }
            }
        }
        // A missing "read" key reads as false, so such an entry reports unread through isRead.
        this.read = json.optBoolean("read");
    }

    public int getId() {
        return id;
    }

    public AldeRioPostInfo getPostInfo() {
        return postInfo;
    }

    public int getItemType() {
        return itemType;
    }

    public CloudContact getSender() {
        return sender;
    }

    public long getHomeId() {
        return homeId;
    }

    public long getSenderAid() {
        return senderAid;
    }

    public long getCreateTime() {
        return createTime;
    }

    public AldeRioInfo getHomeInfo() {
        return homeInfo;
    }

    public IMInGroup getIm() {
        return im;
    }

    public double getLng() {
        return lng;
    }

    public double getLat() {
        return lat;
    }

    public int getType() {
        return type;
    }

    public int getFeedType() {
        return feedType;
    }

    public long getTopicId() {
        return topicId;
    }

    public int getHotFlag() {
        return hotFlag;
    }

    public ArrayList<CloudContact> getRecommendPersonList() {
        return recommendPersonList;
    }

    public ArrayList<IM> getChatList() {
        return chatList;
    }

    public ArrayList<AldeRioPostInfo> getFaceChatList() {
        return faceChatList;
    }

    /**
     * Implements ReadStateCallback. No setter changes read, so the value comes only from the JSON
     * the entry was built from.
     */
    @Override
    public boolean isRead() {
        return read;
    }

    /**
     * Only these few fields have setters. The id, item type, location, topic and the lists can
     * change only through the returned list references.
     */
    public void setHotFlag(int hotFlag) {
        this.hotFlag = hotFlag;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    public void setPostInfo(AldeRioPostInfo postInfo) {
        this.postInfo = postInfo;
    }

    public void setHomeInfo(AldeRioInfo homeInfo) {
        this.homeInfo = homeInfo;
    }

    public void setSender(CloudContact sender) {
        this.sender = sender;
    }

    public void setSenderAid(long senderAid) {
        this.senderAid = senderAid;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setHomeId(long homeId) {
        this.homeId = homeId;
    }

}
