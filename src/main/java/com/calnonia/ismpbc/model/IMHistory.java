package com.calnonia.ismpbc.model;

import com.calnonia.core.model.ListItem;
import com.calnonia.plugin.im.IM;
import java.io.Serializable;
import org.json.JSONObject;

public class IMHistory implements ListItem, Serializable {

    private static final long serialVersionUID = 0L;

    private long rids;
    private int itemType;
    private String name;
    private String logo;
    private String displayStr;
    private long roomId;
    private int searchResultCount;
    private IM currentDisplayIM;
    private long groupId;
    private String searchKey;
    private int privacy;

    public IMHistory() {
    }

    public IMHistory(JSONObject json) {
        if (json == null) {
            return;
        }
        this.rids = json.optLong("rids");
        this.name = json.optString("name");
        this.logo = json.optString("logo");
        this.displayStr = json.optString("displayStr");
        this.roomId = json.optLong("roomId");
        this.searchResultCount = json.optInt("searchResultCount");
        this.groupId = json.optLong("groupId");
        this.searchKey = json.optString("searchKey");
        this.privacy = json.optInt("privacy");
    }

    public long getRids() {
        return rids;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getDisplayStr() {
        return displayStr;
    }

    public long getRoomId() {
        return roomId;
    }

    public int getSearchResultCount() {
        return searchResultCount;
    }

    public IM getCurrentDisplayIM() {
        return currentDisplayIM;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void setCurrentDisplayIM(IM currentDisplayIM) {
        this.currentDisplayIM = currentDisplayIM;
    }

    public void setSearchResultCount(int searchResultCount) {
        this.searchResultCount = searchResultCount;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setRids(long rids) {
        this.rids = rids;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

}
