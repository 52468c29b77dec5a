/*
 * Holds one member record as a contact, built from a JSON object whose top-level keys fill the
 * member fields. The identity inherited from CloudContact (account id, name and logo) is copied
 * from a nested contact. The plain JSON constructor takes it from profileSimple. homePersonJson
 * runs that constructor first and then overwrites the identity from the person object.
 * getLogoCoverType later reads the account id and the aboveManager flag to pick an avatar cover,
 * and only a few fields have setters, so the rest stay as parsed.
 */
package com.calnonia.ismpbc.model;

import com.calnonia.core.model.CloudContact;
import java.util.HashMap;
import org.json.JSONObject;

public class AldeRioMember extends CloudContact {

    private static final long serialVersionUID = 0L;

    private boolean aboveManager;
    private int realTitle;
    private CloudContact profileSimple;
    private long joinTime;
    private String joinSource;
    private CloudContact invitePersonSimple;
    private boolean manager;
    private long payTime;
    private int beNoSeeVideoFeedCount;
    private boolean noSeeVideoFeedFlag;
    private long homeId;
    private HashMap<Integer,String> selfTagMap;
    private boolean change;
    private String guestInfo;
    private String nameConcernBackup;
    private long banTime;

    public AldeRioMember() {
    }

    /**
     * A null json leaves every field at its Java default and the inherited identity unset, while a
     * missing key reads as 0 or false instead of throwing.
     */
    public AldeRioMember(JSONObject json) {
        if (json == null) {
            return;
        }
        this.aboveManager = json.optBoolean("aboveManager");
        this.realTitle = json.optInt("realTitle");
        this.profileSimple = CloudContact.toCloudContact(json, "profileSimple");
        this.joinTime = json.optLong("joinTime");
        this.joinSource = json.optString("joinSource");
        this.invitePersonSimple = CloudContact.toCloudContact(json, "invitePersonSimple");
        this.manager = json.optBoolean("manager");
        this.payTime = json.optLong("payTime");
        this.beNoSeeVideoFeedCount = json.optInt("beNoSeeVideoFeedCount");
        // The flag arrives as a number and only 1 maps to true, so 0, 2 or a missing key all give
        // false.
        this.noSeeVideoFeedFlag = json.optInt("noSeeVideoFeedFlag") == 1;
        this.homeId = json.optLong("homeId");
        this.change = json.optBoolean("change");
        this.guestInfo = json.optString("guestInfo");
        this.nameConcernBackup = json.optString("nameConcernBackup");
        this.banTime = json.optLong("banTime");
        // The member is the person of profileSimple.
        if (profileSimple != null) {
            setAccountId(profileSimple.getAccountId());
            setName(profileSimple.getName());
            setLogo(profileSimple.getLogo());
        }
    }

    public boolean isAboveManager() {
        return aboveManager;
    }

    public int getRealTitle() {
        return realTitle;
    }

    public CloudContact getProfileSimple() {
        return profileSimple;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public String getJoinSource() {
        return joinSource;
    }

    public CloudContact getInvitePersonSimple() {
        return invitePersonSimple;
    }

    public boolean isManager() {
        return manager;
    }

    public long getPayTime() {
        return payTime;
    }

    public int getBeNoSeeVideoFeedCount() {
        return beNoSeeVideoFeedCount;
    }

    public boolean isNoSeeVideoFeedFlag() {
        return noSeeVideoFeedFlag;
    }

    public long getHomeId() {
        return homeId;
    }

    public HashMap<Integer,String> getSelfTagMap() {
        return selfTagMap;
    }

    public boolean isChange() {
        return change;
    }

    public String getGuestInfo() {
        return guestInfo;
    }

    public String getNameConcernBackup() {
        return nameConcernBackup;
    }

    public long getBanTime() {
        return banTime;
    }

    public void setBanTime(long banTime) {
        this.banTime = banTime;
    }

    /**
     * The int overload widens to long, so passing 300 stores 300L, and an int argument picks this
     * overload over the long one.
     */
    public void setBanTime(int banTime) {
        this.banTime = (long) banTime;
    }

    public void setProfileSimple(CloudContact profileSimple) {
        this.profileSimple = profileSimple;
    }

    public void setGuestInfo(String guestInfo) {
        this.guestInfo = guestInfo;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    public void setNoSeeVideoFeedFlag(boolean noSeeVideoFeedFlag) {
        this.noSeeVideoFeedFlag = noSeeVideoFeedFlag;
    }

    public void setRealTitle(int realTitle) {
        this.realTitle = realTitle;
    }

    public void setBeNoSeeVideoFeedCount(int beNoSeeVideoFeedCount) {
        this.beNoSeeVideoFeedCount = beNoSeeVideoFeedCount;
    }

    /**
     * These are the values getLogoCoverType returns.
     */
    public static final int LOGO_COVER_NONE = 0;
    public static final int LOGO_COVER_CREATOR = 1;
    public static final int LOGO_COVER_MANAGER = 2;

    /**
     * Builds a member from identity values alone, so the member fields keep their defaults and
     * profileSimple stays null.
     */
    public AldeRioMember(long accountId, String name, String logo, int gender) {
        setAccountId(accountId);
        setName(name);
        setLogo(logo);
        setGender(gender);
    }

    // A home member JSON carries the person under "person"; the member fields sit on the top level.
    public static AldeRioMember homePersonJson(JSONObject json) {
        AldeRioMember member = new AldeRioMember(json);
        // The person key must hold an object before it is parsed, so a JSON without it keeps
        // whatever identity profileSimple supplied in the constructor.
        if (json != null && json.optJSONObject("person") != null) {
            CloudContact person = CloudContact.toCloudContact(json, "person");
            member.setAccountId(person.getAccountId());
            member.setName(person.getName());
            member.setLogo(person.getLogo());
            // Replacing profileSimple keeps getProfileSimple in step with the identity just copied
            // from person.
            member.setProfileSimple(person);
        }
        return member;
    }

    // Cover shown over the avatar: creator of a public/private home, then managers.
    public int getLogoCoverType(int privacy, long creatorAid) {
        // Privacy 0 suppresses any cover, even for the creator. With privacy 1 and an account id
        // equal to creatorAid, the result is LOGO_COVER_CREATOR before aboveManager is checked, so
        // a creator who is also above manager still gets 1.
        if (privacy == 0) {
            return LOGO_COVER_NONE;
        }
        if (getAccountId() == creatorAid) {
            return LOGO_COVER_CREATOR;
        }
        // This reads aboveManager rather than the manager field, so a member with manager true but
        // aboveManager false gets LOGO_COVER_NONE.
        return isAboveManager() ? LOGO_COVER_MANAGER : LOGO_COVER_NONE;
    }

}
