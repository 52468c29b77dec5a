/*
 * Builds one group member either from a server JSON object or by copying another member, and can
 * narrow it to a CloudContact. The JSON path tolerates several key names for the same value, and
 * missing keys fall back to defaults instead of failing. The starred flag is never taken from
 * JSON; it is set only through its setter or carried over by toNewInstance.
 */
package com.calnonia.plugin.im;

import com.calnonia.core.model.BaseContact;
import com.calnonia.core.model.CloudContact;

import org.json.JSONObject;

/**
 * A member of a chat group: the person (account, name, logo), the role (adminFlag: 2 creator,
 * 1 admin, 0 member), join / last-active / ban times, the recommendation shown for the member,
 * and whether the list shows the member starred (specialFlag).
 */
public class GroupMember extends BaseContact {
    private static final long serialVersionUID = 1L;

    private int adminFlag;
    private long banTime;
    private long joinTime;
    private long lastActiveTime;
    private int recommendTime;
    private String recommendStr;
    /**
     * Starts false for every parsed member; only setSpecialFlag or a copy changes it.
     */
    private boolean specialFlag;

    public GroupMember() {
    }

    /** A member from its JSON (the account id under "accountId", "aid" or "id"). */
    public GroupMember(JSONObject json) {
        // A null object leaves every field at its Java default: ids 0, strings null.
        if (json == null) {
            return;
        }
        // Keys are tried in order, and a missing key falls through to the next. For example,
        // {"aid":7} gives 7, {"accountId":3,"id":9} gives 3, and no key at all gives 0. The same
        // value goes into both accountId and id.
        long id = json.optLong("accountId", json.optLong("aid", json.optLong("id")));
        setAccountId(id);
        setId(id);
        // optString returns an empty string for a missing key. A parsed member therefore has ""
        // here, where the no-argument constructor leaves null.
        setName(json.optString("name"));
        setLogo(json.optString("logo"));
        adminFlag = json.optInt("adminFlag");
        banTime = json.optLong("banTime");
        // Older payloads that carry only createTime still get a join time.
        joinTime = json.optLong("joinTime", json.optLong("createTime"));
        lastActiveTime = json.optLong("lastActiveTime");
        recommendTime = json.optInt("recommendTime");
        recommendStr = json.optString("recommendStr");
    }

    public static GroupMember newInstanceWithStr(JSONObject json) {
        // Unlike the constructor, which turns a null into an empty member, this returns null.
        return json == null ? null : new GroupMember(json);
    }

    /** A copy of this member. */
    public GroupMember toNewInstance() {
        GroupMember m = new GroupMember();
        m.setAccountId(getAccountId());
        // The copy's id comes from the account id, so the copy has id equal to accountId even if
        // the source's two ids differ.
        m.setId(getAccountId());
        m.setName(getName());
        m.setLogo(getLogo());
        m.adminFlag = adminFlag;
        m.banTime = banTime;
        m.joinTime = joinTime;
        m.lastActiveTime = lastActiveTime;
        m.recommendTime = recommendTime;
        m.recommendStr = recommendStr;
        m.specialFlag = specialFlag;
        return m;
    }

    public CloudContact toCloudContact() {
        // Only the identity fields are carried over; role, times, recommendation and the starred
        // flag are dropped.
        CloudContact contact = new CloudContact();
        contact.setAccountId(getAccountId());
        contact.setId(getAccountId());
        contact.setName(getName());
        contact.setLogo(getLogo());
        return contact;
    }

    public int getAdminFlag() {
        return adminFlag;
    }

    public void setAdminFlag(int adminFlag) {
        this.adminFlag = adminFlag;
    }

    public long getBanTime() {
        return banTime;
    }

    public void setBanTime(long banTime) {
        this.banTime = banTime;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public long getLastActiveTime() {
        return lastActiveTime;
    }

    public int getRecommendTime() {
        return recommendTime;
    }

    public void setRecommendTime(int recommendTime) {
        this.recommendTime = recommendTime;
    }

    public String getRecommendStr() {
        return recommendStr;
    }

    public void setRecommendStr(String recommendStr) {
        this.recommendStr = recommendStr;
    }

    public boolean isSpecialFlag() {
        return specialFlag;
    }

    public void setSpecialFlag(boolean specialFlag) {
        this.specialFlag = specialFlag;
    }
}
