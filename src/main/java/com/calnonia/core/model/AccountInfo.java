/*
 * Holds one account's passport, password and api code, its follow count, a set of int privacy and
 * feed flags, and the account's CloudContact profile. The JSON constructor reads everything from
 * the response's "data" object. As it does so, it also writes push-center, media-server and
 * message-notify settings into app-wide config, so building one changes more than this object. The
 * no-arg constructor plus setters allow filling the fields piece by piece instead. getContact()
 * never returns null.
 */
package com.calnonia.core.model;

import android.content.Context;

import app.config.MediaDomains;
import app.config.MsgNotifySettings;
import app.push.PushCenterConfig;

import java.io.Serializable;

import org.json.JSONObject;

public class AccountInfo implements Serializable {
    private static final long serialVersionUID = 0L;
    /**
     * May be null; getContact() then hands out a new CloudContact on each call, and that object is
     * never stored, so changes made to it are lost.
     */
    private CloudContact contact;

    /**
     * passport and passWord come only from the constructor arguments or the setters, never from
     * the JSON.
     */
    private String passport;
    private String passWord;
    private String apiCode;

    private long followCount;// 关注好友数量

    /**
     * Per their comments these flags are 1 for yes and 0 for no. optInt returns 0 for an absent
     * key, so a missing flag reads as "no".
     */
    private int autoAddFriend;// 是否自动同意好友请求 1：是，0否
    private int recommendContactFlag;// 是否允许推荐名片 1：是，0否
    private int disFansImFlag;// 是否允许粉丝IM 1：是，0否
    private int feedToFriendFlag; // 是否允许朋友看我的讯 1：是，0否
    private int feedToStrangerFlag;// 是否允许陌生人看我的讯 1：是，0否
    private int nearFeedToFriendFlag; // 是否允许朋友看我的身边讯 1：是，0否
    private int nearFeedToStrangerFlag;// 是否允许陌生人看我的身边讯 1：是，0否
    private int newFriendFeedFlag; // 是否允许看新朋友的讯 1：是，0否
    private int newNearFeedFlag;// 是否允许看身边陌生人的讯 1：是，0否
    private int disableMobileSearch;// 不允许手机搜索
    /**
     * "" when parsed from JSON with the key absent, but null after the no-arg constructor.
     */
    private String disAddFriendSource; // 隐藏加好友来源
    private int disShowFollowListFlag;// 不让任何人看我关注的好友列表 1：是，0否
    private int disShowFansListFlag;// 不让任何人看我的粉丝 1：是，0否
    private int disShowFriendListFlag; // 不让任何人看我的好友 1：是，0否
    private int audioChangeFlag; // 开启变声 1：是，0否
    private int disShowActiveToAllFlag; // 屏蔽我的动态 1：是，0否
    private int disShowAgreeListFlag; // 屏蔽谁点来的PV 1：是，0否
    private int disShowDisAgreeListFlag; // 屏蔽谁谁点去的 1：是，0否
    private int robotFlag;
    private int disShowLocationFlag = 0; // 不让任何人定位我

    public AccountInfo() {
    }

    /**
     * Goes through getContact(), so with no contact set it reads the id of a throwaway
     * CloudContact.
     */
    @Deprecated
    public long getAccountId() {
        return getContact().getId();
    }

    public String getApiCode() {
        return this.apiCode;
    }

    public int getAudioChangeFlag() {
        return this.audioChangeFlag;
    }

    public int getAutoAddFriend() {
        return this.autoAddFriend;
    }

    public CloudContact getContact() {
        return this.contact == null ? new CloudContact() : this.contact;
    }

    public String getDisAddFriendSource() {
        return this.disAddFriendSource;
    }

    public int getDisFansImFlag() {
        return this.disFansImFlag;
    }

    public int getDisShowActiveToAllFlag() {
        return this.disShowActiveToAllFlag;
    }

    public int getDisShowAgreeListFlag() {
        return this.disShowAgreeListFlag;
    }

    public int getDisShowDisAgreeListFlag() {
        return this.disShowDisAgreeListFlag;
    }

    public int getDisShowFansListFlag() {
        return this.disShowFansListFlag;
    }

    public int getDisShowFollowListFlag() {
        return this.disShowFollowListFlag;
    }

    public int getDisShowFriendListFlag() {
        return this.disShowFriendListFlag;
    }

    public int getDisShowLocationFlag() {
        return this.disShowLocationFlag;
    }

    public int getDisableMobileSearch() {
        return this.disableMobileSearch;
    }

    public int getFeedToFriendFlag() {
        return this.feedToFriendFlag;
    }

    public int getFeedToStrangerFlag() {
        return this.feedToStrangerFlag;
    }

    public long getFollowCount() {
        return this.followCount;
    }

    public int getNearFeedToFriendFlag() {
        return this.nearFeedToFriendFlag;
    }

    public int getNearFeedToStrangerFlag() {
        return this.nearFeedToStrangerFlag;
    }

    public int getNewFriendFeedFlag() {
        return this.newFriendFeedFlag;
    }

    public int getNewNearFeedFlag() {
        return this.newNearFeedFlag;
    }

    public String getPassWord() {
        return this.passWord;
    }

    public String getPassport() {
        return this.passport;
    }

    public int getRecommendContactFlag() {
        return this.recommendContactFlag;
    }

    public int getRobotFlag() {
        return this.robotFlag;
    }

    public void setApiCode(String apiCode) {
        this.apiCode = apiCode;
    }

    public void setAudioChangeFlag(int audioChangeFlag) {
        this.audioChangeFlag = audioChangeFlag;
    }

    public void setAutoAddFriend(int autoAddFriend) {
        this.autoAddFriend = autoAddFriend;
    }

    public void setContact(CloudContact contact) {
        this.contact = contact;
    }

    public void setDisAddFriendSource(String disAddFriendSource) {
        this.disAddFriendSource = disAddFriendSource;
    }

    public void setDisFansImFlag(int disFansImFlag) {
        this.disFansImFlag = disFansImFlag;
    }

    public void setDisShowActiveToAllFlag(int disShowActiveToAllFlag) {
        this.disShowActiveToAllFlag = disShowActiveToAllFlag;
    }

    public void setDisShowAgreeListFlag(int disShowAgreeListFlag) {
        this.disShowAgreeListFlag = disShowAgreeListFlag;
    }

    public void setDisShowDisAgreeListFlag(int disShowDisAgreeListFlag) {
        this.disShowDisAgreeListFlag = disShowDisAgreeListFlag;
    }

    public void setDisShowFansListFlag(int disShowFansListFlag) {
        this.disShowFansListFlag = disShowFansListFlag;
    }

    public void setDisShowFollowListFlag(int disShowFollowListFlag) {
        this.disShowFollowListFlag = disShowFollowListFlag;
    }

    public void setDisShowFriendListFlag(int disShowFriendListFlag) {
        this.disShowFriendListFlag = disShowFriendListFlag;
    }

    public void setDisShowLocationFlag(int disShowLocationFlag) {
        this.disShowLocationFlag = disShowLocationFlag;
    }

    public void setDisableMobileSearch(int disableMobileSearch) {
        this.disableMobileSearch = disableMobileSearch;
    }

    public void setFeedToFriendFlag(int feedToFriendFlag) {
        this.feedToFriendFlag = feedToFriendFlag;
    }

    public void setFeedToStrangerFlag(int feedToStrangerFlag) {
        this.feedToStrangerFlag = feedToStrangerFlag;
    }

    public void setFollowCount(long followCount) {
        this.followCount = followCount;
    }

    public void setNearFeedToFriendFlag(int nearFeedToFriendFlag) {
        this.nearFeedToFriendFlag = nearFeedToFriendFlag;
    }

    public void setNearFeedToStrangerFlag(int nearFeedToStrangerFlag) {
        this.nearFeedToStrangerFlag = nearFeedToStrangerFlag;
    }

    public void setNewFriendFeedFlag(int newFriendFeedFlag) {
        this.newFriendFeedFlag = newFriendFeedFlag;
    }

    public void setNewNearFeedFlag(int newNearFeedFlag) {
        this.newNearFeedFlag = newNearFeedFlag;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public void setPassport(String passport) {
        this.passport = passport;
    }

    public void setRecommendContactFlag(int recommendContactFlag) {
        this.recommendContactFlag = recommendContactFlag;
    }

    public void setRobotFlag(int robotFlag) {
        this.robotFlag = robotFlag;
    }

    /**
     * Besides filling the fields, this constructor saves push, media-domain and notify settings
     * through static config classes, so it has effects beyond this object.
     */
    public AccountInfo(Context context, String passport, String passWord,
                       JSONObject job) {
        this.passport = passport;
        this.passWord = passWord;

        // job must contain a "data" object. If it does not, dataJson is null and the next line
        // throws NullPointerException.
        JSONObject dataJson = job.optJSONObject("data");

        // optString gives "" when the key is absent, so apiCode is never null after this
        // constructor.
        this.apiCode = dataJson.optString("apiCode");

        // aid is not kept in a field. It only keys the push-center info saved below; the account
        // id is later read back through the contact built at the end.
        long aid = dataJson.optLong("aid");
        this.followCount = dataJson.optLong("followCount");// 关注好友数量

        // Push-center info is saved here, and the media server addresses are saved right after,
        // before any flag is read. A failure in these calls therefore aborts construction.
        PushCenterConfig.savePushCenterInfo(context, aid, dataJson.optString("pushCenterUrl"));
        //保存媒资服务器地址
        MediaDomains.saveDomains(dataJson.optString("imageServerUrl"), dataJson.optString("audioServerUrl"),
                dataJson.optString("videoServerUrl"), dataJson.optString("fileServerUrl"));

        // The notify settings read their own keys from the same data object.
        MsgNotifySettings.applySettingsFromJson(context, dataJson);

        this.autoAddFriend = dataJson.optInt("autoAddFriend");// 是否自动同意好友请求
        this.recommendContactFlag = dataJson.optInt("recommendContactFlag");// 是否允许推荐名片
        this.disFansImFlag = dataJson.optInt("disFansImFlag");// 是否允许粉丝IM

        this.feedToFriendFlag = dataJson.optInt("feedToFriendFlag");// 是否允许朋友看我的讯
        this.feedToStrangerFlag = dataJson.optInt("feedToStrangerFlag");// 是否允许陌生人看我的讯

        this.nearFeedToFriendFlag = dataJson.optInt("nearFeedToFriendFlag");// 是否允许朋友看我的身边讯
        this.nearFeedToStrangerFlag = dataJson
                .optInt("nearFeedToStrangerFlag");// 是否允许陌生人看我的身边讯

        this.newFriendFeedFlag = dataJson.optInt("newFriendFeedFlag");// 是否允许看新朋友的讯
        this.newNearFeedFlag = dataJson.optInt("newNearFeedFlag");// 是否允许看身边陌生人的讯

        this.disableMobileSearch = dataJson.optInt("disableMobileSearch");// 不允许手机搜索
        this.disAddFriendSource = dataJson.optString("disAddFriendSource");// 隐藏加好友来源

        // No inline comment here; like the rest, this flag is 1 or 0 and becomes 0 when the key is
        // absent.
        this.disShowFollowListFlag = dataJson.optInt("disShowFollowListFlag");
        this.disShowFansListFlag = dataJson.optInt("disShowFansListFlag");// 不让任何人看我的粉丝
        this.disShowFriendListFlag = dataJson.optInt("disShowFriendListFlag");// 不让任何人看我的好友
        this.audioChangeFlag = dataJson.optInt("audioChangeFlag");// 开启变声 1：是，0否
        this.disShowActiveToAllFlag = dataJson
                .optInt("disShowActiveToAllFlag");// 屏蔽我的动态 1：是，0否
        this.disShowAgreeListFlag = dataJson.optInt("disShowAgreeListFlag");// 屏蔽谁点来的PV
        this.disShowDisAgreeListFlag = dataJson
                .optInt("disShowDisAgreeListFlag");// 屏蔽谁谁点去的

        this.robotFlag = dataJson.optInt("robotFlag");
        this.disShowLocationFlag = dataJson.optInt("disShowLocationFlag");// 不让任何人定位我

        // The contact is built last, from the same data object, so profile fields such as the
        // account id come from "data" too.
        this.contact = CloudContact.toCloudContact(dataJson);
    }

    /** When the user last reset their invite QR code (it is part of the code). */
    public long getResetQRCodeTime() {
        // Returns the throwaway placeholder's value when no contact is set.
        return getContact().getResetQRCodeTime();
    }
}
