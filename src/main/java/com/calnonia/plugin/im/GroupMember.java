package com.calnonia.plugin.im;

import android.text.TextUtils;

import com.calnonia.core.model.AbsModel;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.Reputation;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A member of a chat group: account, name and logo, role (adminFlag: 2 creator, 1 admin,
 * 0 member), join / last-active / ban times, the recommendation shown for the member, and
 * whether the list shows the member starred (specialFlag).
 */
public class GroupMember extends AbsModel {
    private static final long serialVersionUID = 1L;

    private long accountId;
    private String name;
    private String logo;
    private int adminFlag;
    private long banTime;
    private long joinTime;
    private long lastActiveTime;
    private int recommendTime;
    private String recommendStr;
    private boolean specialFlag;

    public GroupMember() {
    }

    /** A member from its JSON (the account id under "accountId", "aid" or "id"). */
    public GroupMember(JSONObject json) {
        if (json == null) {
            return;
        }
        accountId = json.optLong("accountId", json.optLong("aid", json.optLong("id")));
        name = json.optString("name");
        logo = json.optString("logo");
        adminFlag = json.optInt("adminFlag");
        banTime = json.optLong("banTime");
        joinTime = json.optLong("joinTime", json.optLong("createTime"));
        lastActiveTime = json.optLong("lastActiveTime");
        recommendTime = json.optInt("recommendTime");
        recommendStr = json.optString("recommendStr");
    }

    public static GroupMember newInstanceWithStr(JSONObject json) {
        return json == null ? null : new GroupMember(json);
    }

    /** A copy of this member. */
    public GroupMember toNewInstance() {
        GroupMember m = new GroupMember();
        m.accountId = accountId;
        m.name = name;
        m.logo = logo;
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
        CloudContact contact = new CloudContact();
        contact.setAccountId(accountId);
        contact.setId(accountId);
        contact.setName(name);
        contact.setLogo(logo);
        return contact;
    }

    /** The letter the member is listed under: the name's first Latin letter, else '#'. */
    public char getTopChar() {
        if (!TextUtils.isEmpty(name)) {
            char c = Character.toUpperCase(name.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return c;
            }
        }
        return '#';
    }

    @Override
    public long getId() {
        return accountId;
    }

    @Override
    public String getNameOnlyQuanNick() {
        return name;
    }

    @Override
    public String getRealName() {
        return name;
    }

    @Override
    public String getNameConcernAll() {
        return name;
    }

    @Override
    public String getRemark() {
        return null;
    }

    /** Members carry no gender: 0, unknown. */
    @Override
    public int getPersonGender() {
        return 0;
    }

    @Override
    public List<Reputation> getReputations() {
        return new ArrayList<>();
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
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
