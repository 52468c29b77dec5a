/*
 * Model of one home or group parsed from a JSON object. It holds the home's settings, flags,
 * counters and member lists, plus its last chat record and feed. It reaches list adapters through
 * MultiItemEntity and ListItem. The JSON constructor fills most fields, and setters and helper
 * methods keep local state in step afterwards. Those helpers cover member lookups by account id
 * against the current user from BaseApplication, two not-followed id lists chosen by privacy, a
 * comma-separated subscription string that is parsed and rewritten on each change, and unread
 * counters raised as new items arrive.
 */
package com.calnonia.ismpbc.model;

import app.account.BaseApplication;
import com.calnonia.core.model.AbsModel;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.ListItem;
import com.calnonia.core.model.Reputation;
import com.calnonia.plugin.im.IM;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class AldeRioInfo extends AbsModel implements MultiItemEntity, ListItem {

    private static final long serialVersionUID = 0L;

    private AldeRioMember homePerson;
    private int privacy;
    private boolean strange;
    /**
     * 0 when the JSON lacks "id"; getModelUstr builds the cache key from it.
     */
    private long id;
    /**
     * Compared in isCreator; 0 when the JSON lacks it, which never matches because isCreator
     * rejects an aid of 0.
     */
    private long creatorAid;
    private int commentImFlag;
    private int commentFeedFlag;
    private String name;
    private String logo;
    private int guestNumFirstCheckListSize;
    /**
     * List fields start empty, so a missing JSON key gives an empty list rather than null.
     */
    private ArrayList<String> chatGroupLogos = new ArrayList<String>();
    private ArrayList<AldeRioMember> memberList = new ArrayList<AldeRioMember>();
    private long lastReadImId;
    private long lastReadFeedId;
    private boolean topicReadStatHasUnreadCountData;
    /**
     * Typed as plain Object. The constructor does not fill it; only setTopicReadStatList replaces
     * it.
     */
    private ArrayList<Object> topicReadStatList = new ArrayList<Object>();
    /**
     * Paired with unreadImCount: receiveNewIm sets this true whenever it increments that count,
     * while setUnreadImCount leaves it unchanged.
     */
    private boolean hasUnreadImCountValue;
    private int unreadImCount;
    private boolean hasUnreadFeedCountValue;
    private int unreadFeedCount;
    private int unreadCommentCountFromSql;
    private int unreadPraiseCountFromSql;
    private int unreadAllNotificationCountFromSql;
    private long newCommentOrPraiseTime;
    /**
     * Two id lists, chosen in notFollowedList by privacy. PRIVACY_PERSONAL uses this one, and
     * every other privacy value uses notFollowedHomeIdList.
     */
    private ArrayList<Long> notFollowedPersonalHomeIdList = new ArrayList<Long>();
    private ArrayList<Long> notFollowedHomeIdList = new ArrayList<Long>();
    /**
     * Read as the value 1 in onlyFollow and canMyselfWatchThisLockedHome; any other value counts
     * as not joined there.
     */
    private int joinFlag;
    private int followFlag;
    private int quietFollowFlag;
    private int followerFlag;
    private int fansNum;
    private int guestNum;
    private int newFollowerNum;
    private String icon;
    private CloudContact creator;
    private String des;
    private long noticeTime;
    private long noticeSenderAid;
    private String noticeStr;
    private int homeImCommentDisturbFlag;
    private int homeVideoFeedCommentDisturbFlag;
    private int homeVideoFeedDisturbFlag;
    private int myMessageFlag;
    private String editSetting;
    /**
     * Kept as a boolean although the JSON carries an int. The constructor maps only 1 to true, as
     * it does for waitToDoFlag and topFaceChatFlag.
     */
    private boolean topMsgFlag;
    private int imTopFlag;
    private int approvalFlag;
    private String background;
    private String keywords;
    private int noActiveFlag;
    private String tag;
    /**
     * Not read from JSON. It is set only through setLastChatRecord, receiveNewIm and
     * updateLastChatRecord.
     */
    private IM lastChatRecord;
    private AldeRioPostInfo lastFeed;
    private int autoBeFatherFlag;
    private int limitFatherMsgFlag;
    private int limitSonMsgFlag;
    private int sonCount;
    private int fatherCount;
    private String checkFeedTitle;
    private boolean waitToDoFlag;
    private String onlyLogo;
    private long createTime;
    private int type;
    private int status;
    private int beSubscribedNum;
    private int rmsgNum;
    private boolean inThisHome;
    private Topic nowTopic;
    private int unreadImCountAllTopic;
    private boolean topFaceChatFlag;
    private String friendListJsonStr;
    private String followListJsonStr;
    private boolean change;
    private String realName;
    private boolean saveToBook;
    private boolean mute;
    private ArrayList<Long> bloggerAids = new ArrayList<Long>();
    private CloudContact profileSimple;
    private String nameAddSuffix;
    private int itemType;
    private String hangyeTypeStr;
    private int totalNum;
    /**
     * Comma-separated home ids kept as one string. isSubscribed, subscribe and unsubscribe parse
     * it with subscribeIdList, and the last two rewrite it with saveSubscribeIdList.
     */
    private String subscribeHomeIds;
    private String color;
    private int suffixType;
    private String fullName;
    private int managerCount;
    private int recommendFlag;
    private int chatFlag;
    private String desDisplay;
    private boolean option;
    private int optionCode;
    private String optionMsg;
    private int videoFeedTopFlag;
    private String[] chatGroupLogosArr;
    private long updateTime;
    private IM hotRecord;
    private ArrayList<CloudContact> lastChatPersonList = new ArrayList<CloudContact>();
    private int unreadImCountForChatRoom;
    private String suffixStr;
    private String personCountAndSonCountInfo;
    private int watchType;
    /**
     * Used by getName only when name is null or empty and this value is not.
     */
    private String defaultName;
    private ArrayList<String> iconList = new ArrayList<String>();
    private long flagImId;
    private int watchGuestNum;
    private int watchFansNum;
    private int watchVisitorNum;
    private ArrayList<AldeRioMember> guestList = new ArrayList<AldeRioMember>();
    private ArrayList<AldeRioMember> fansList = new ArrayList<AldeRioMember>();

    public AldeRioInfo() {
    }

    public AldeRioInfo(JSONObject json) {
        // A null json leaves every field at its default with empty lists, as the no-argument
        // constructor does.
        if (json == null) {
            return;
        }
        // A nested object is built only when its key holds a JSON object, so homePerson, lastFeed
        // and nowTopic can each be null.
        this.homePerson = json.optJSONObject("homePerson") == null ? null : new AldeRioMember(json.optJSONObject("homePerson"));
        this.privacy = json.optInt("privacy");
        this.strange = json.optBoolean("strange");
        this.id = json.optLong("id");
        this.creatorAid = json.optLong("creatorAid");
        this.commentImFlag = json.optInt("commentImFlag");
        this.commentFeedFlag = json.optInt("commentFeedFlag");
        this.name = json.optString("name");
        this.logo = json.optString("logo");
        this.guestNumFirstCheckListSize = json.optInt("guestNumFirstCheckListSize");
        // Every index is kept, unlike the object lists further down, so a non-string element is
        // stored as its text form; a number 5 becomes "5".
        JSONArray chatGroupLogosArray = json.optJSONArray("chatGroupLogos");
        if (chatGroupLogosArray != null) {
            JSONArray array = chatGroupLogosArray;
            for (int i = 0; i < array.length(); i++) {
                chatGroupLogos.add(array.optString(i));
            }
        }
        // Member entries that are not JSON objects are skipped, so memberList can hold fewer
        // entries than the JSON array.
        JSONArray memberListArray = json.optJSONArray("memberList");
        if (memberListArray != null) {
            JSONArray array = memberListArray;
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    memberList.add(new AldeRioMember(array.optJSONObject(i)));
                }
            }
        }
        this.lastReadImId = json.optLong("lastReadImId");
        this.lastReadFeedId = json.optLong("lastReadFeedId");
        this.topicReadStatHasUnreadCountData = json.optBoolean("topicReadStatHasUnreadCountData");
        this.hasUnreadImCountValue = json.optBoolean("hasUnreadImCountValue");
        this.unreadImCount = json.optInt("unreadImCount");
        this.hasUnreadFeedCountValue = json.optBoolean("hasUnreadFeedCountValue");
        this.unreadFeedCount = json.optInt("unreadFeedCount");
        this.unreadCommentCountFromSql = json.optInt("unreadCommentCountFromSql");
        this.unreadPraiseCountFromSql = json.optInt("unreadPraiseCountFromSql");
        this.unreadAllNotificationCountFromSql = json.optInt("unreadAllNotificationCountFromSql");
        this.newCommentOrPraiseTime = json.optLong("newCommentOrPraiseTime");
        JSONArray notFollowedPersonalHomeIdListArray = json.optJSONArray("notFollowedPersonalHomeIdList");
        if (notFollowedPersonalHomeIdListArray != null) {
            JSONArray array = notFollowedPersonalHomeIdListArray;
            for (int i = 0; i < array.length(); i++) {
                // optLong gives 0 for an element that is neither a number nor a numeric string, so
                // a bad entry adds 0 instead of being skipped.
                notFollowedPersonalHomeIdList.add(array.optLong(i));
            }
        }
        JSONArray notFollowedHomeIdListArray = json.optJSONArray("notFollowedHomeIdList");
        if (notFollowedHomeIdListArray != null) {
            JSONArray array = notFollowedHomeIdListArray;
            for (int i = 0; i < array.length(); i++) {
                notFollowedHomeIdList.add(array.optLong(i));
            }
        }
        this.joinFlag = json.optInt("joinFlag");
        this.followFlag = json.optInt("followFlag");
        this.quietFollowFlag = json.optInt("quietFollowFlag");
        this.followerFlag = json.optInt("followerFlag");
        this.fansNum = json.optInt("fansNum");
        this.guestNum = json.optInt("guestNum");
        this.newFollowerNum = json.optInt("newFollowerNum");
        this.icon = json.optString("icon");
        // Creator and profileSimple are read by key from the whole object through
        // CloudContact.toCloudContact.
        this.creator = CloudContact.toCloudContact(json, "creator");
        this.des = json.optString("des");
        this.noticeTime = json.optLong("noticeTime");
        this.noticeSenderAid = json.optLong("noticeSenderAid");
        this.noticeStr = json.optString("noticeStr");
        this.homeImCommentDisturbFlag = json.optInt("homeImCommentDisturbFlag");
        this.homeVideoFeedCommentDisturbFlag = json.optInt("homeVideoFeedCommentDisturbFlag");
        this.homeVideoFeedDisturbFlag = json.optInt("homeVideoFeedDisturbFlag");
        this.myMessageFlag = json.optInt("myMessageFlag");
        this.editSetting = json.optString("editSetting");
        // Only 1 maps to true; 0, 2 or a missing key all give false.
        this.topMsgFlag = json.optInt("topMsgFlag") == 1;
        this.imTopFlag = json.optInt("imTopFlag");
        this.approvalFlag = json.optInt("approvalFlag");
        this.background = json.optString("background");
        this.keywords = json.optString("keywords");
        this.noActiveFlag = json.optInt("noActiveFlag");
        this.tag = json.optString("tag");
        this.lastFeed = json.optJSONObject("lastFeed") == null ? null : new AldeRioPostInfo(json.optJSONObject("lastFeed"));
        this.autoBeFatherFlag = json.optInt("autoBeFatherFlag");
        this.limitFatherMsgFlag = json.optInt("limitFatherMsgFlag");
        this.limitSonMsgFlag = json.optInt("limitSonMsgFlag");
        this.sonCount = json.optInt("sonCount");
        this.fatherCount = json.optInt("fatherCount");
        this.checkFeedTitle = json.optString("checkFeedTitle");
        this.waitToDoFlag = json.optInt("waitToDoFlag") == 1;
        this.onlyLogo = json.optString("onlyLogo");
        this.createTime = json.optLong("createTime");
        this.type = json.optInt("type");
        this.status = json.optInt("status");
        this.beSubscribedNum = json.optInt("beSubscribedNum");
        this.rmsgNum = json.optInt("rmsgNum");
        this.inThisHome = json.optBoolean("inThisHome");
        this.nowTopic = json.optJSONObject("nowTopic") == null ? null : new Topic(json.optJSONObject("nowTopic"));
        this.unreadImCountAllTopic = json.optInt("unreadImCountAllTopic");
        this.topFaceChatFlag = json.optInt("topFaceChatFlag") == 1;
        this.friendListJsonStr = json.optString("friendListJsonStr");
        this.followListJsonStr = json.optString("followListJsonStr");
        this.change = json.optBoolean("change");
        this.realName = json.optString("realName");
        this.saveToBook = json.optBoolean("saveToBook");
        this.mute = json.optBoolean("mute");
        JSONArray bloggerAidsArray = json.optJSONArray("bloggerAids");
        if (bloggerAidsArray != null) {
            JSONArray array = bloggerAidsArray;
            for (int i = 0; i < array.length(); i++) {
                bloggerAids.add(array.optLong(i));
            }
        }
        this.profileSimple = CloudContact.toCloudContact(json, "profileSimple");
        this.nameAddSuffix = json.optString("nameAddSuffix");
        this.itemType = json.optInt("itemType");
        this.hangyeTypeStr = json.optString("hangyeTypeStr");
        this.totalNum = json.optInt("totalNum");
        this.subscribeHomeIds = json.optString("subscribeHomeIds");
        this.color = json.optString("color");
        this.suffixType = json.optInt("suffixType");
        this.fullName = json.optString("fullName");
        this.managerCount = json.optInt("managerCount");
        this.recommendFlag = json.optInt("recommendFlag");
        this.chatFlag = json.optInt("chatFlag");
        this.desDisplay = json.optString("desDisplay");
        this.option = json.optBoolean("option");
        this.optionCode = json.optInt("optionCode");
        this.optionMsg = json.optString("optionMsg");
        this.videoFeedTopFlag = json.optInt("videoFeedTopFlag");
        this.updateTime = json.optLong("updateTime");
        JSONArray lastChatPersonListArray = json.optJSONArray("lastChatPersonList");
        if (lastChatPersonListArray != null) {
            JSONArray array = lastChatPersonListArray;
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    // Each contact here comes from the array element itself with an empty key,
                    // unlike creator above, which is looked up by key.
                    lastChatPersonList.add(CloudContact.toCloudContact(array.optJSONObject(i), ""));
                }
            }
        }
        this.unreadImCountForChatRoom = json.optInt("unreadImCountForChatRoom");
        this.suffixStr = json.optString("suffixStr");
        this.personCountAndSonCountInfo = json.optString("personCountAndSonCountInfo");
        this.watchType = json.optInt("watchType");
        this.defaultName = json.optString("defaultName");
        JSONArray iconListArray = json.optJSONArray("iconList");
        if (iconListArray != null) {
            JSONArray array = iconListArray;
            for (int i = 0; i < array.length(); i++) {
                iconList.add(array.optString(i));
            }
        }
        this.flagImId = json.optLong("flagImId");
        this.watchGuestNum = json.optInt("watchGuestNum");
        this.watchFansNum = json.optInt("watchFansNum");
        this.watchVisitorNum = json.optInt("watchVisitorNum");
        JSONArray guestListArray = json.optJSONArray("guestList");
        if (guestListArray != null) {
            JSONArray array = guestListArray;
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    guestList.add(new AldeRioMember(array.optJSONObject(i)));
                }
            }
        }
        JSONArray fansListArray = json.optJSONArray("fansList");
        if (fansListArray != null) {
            JSONArray array = fansListArray;
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    fansList.add(new AldeRioMember(array.optJSONObject(i)));
                }
            }
        }
    }

    public AldeRioMember getHomePerson() {
        return homePerson;
    }

    public int getPrivacy() {
        return privacy;
    }

    public boolean isStrange() {
        return strange;
    }

    public long getId() {
        return id;
    }

    @Override
    public String getModelUstr() {
        // The cache key EntityCacheController looks homes up by: "home_" plus the id.
        return "home_" + getId();
    }

    public long getCreatorAid() {
        return creatorAid;
    }

    public int getCommentImFlag() {
        return commentImFlag;
    }

    public int getCommentFeedFlag() {
        return commentFeedFlag;
    }

    /** A group nobody named goes by the name the server makes of its members (defaultName). */
    public String getName() {
        // Example: name "" with defaultName "x" returns "x". Name null with defaultName "" returns
        // null, so callers can still get null.
        return (name == null || name.isEmpty()) && defaultName != null && !defaultName.isEmpty() ? defaultName : name;
    }

    public String getLogo() {
        return logo;
    }

    public int getGuestNumFirstCheckListSize() {
        return guestNumFirstCheckListSize;
    }

    public ArrayList<String> getChatGroupLogos() {
        return chatGroupLogos;
    }

    public ArrayList<AldeRioMember> getMemberList() {
        return memberList;
    }

    public long getLastReadImId() {
        return lastReadImId;
    }

    public long getLastReadFeedId() {
        return lastReadFeedId;
    }

    public boolean isTopicReadStatHasUnreadCountData() {
        return topicReadStatHasUnreadCountData;
    }

    public ArrayList<Object> getTopicReadStatList() {
        return topicReadStatList;
    }

    public boolean isHasUnreadImCountValue() {
        return hasUnreadImCountValue;
    }

    public int getUnreadImCount() {
        return unreadImCount;
    }

    public boolean isHasUnreadFeedCountValue() {
        return hasUnreadFeedCountValue;
    }

    public int getUnreadFeedCount() {
        return unreadFeedCount;
    }

    public int getUnreadCommentCountFromSql() {
        return unreadCommentCountFromSql;
    }

    public int getUnreadPraiseCountFromSql() {
        return unreadPraiseCountFromSql;
    }

    public int getUnreadAllNotificationCountFromSql() {
        return unreadAllNotificationCountFromSql;
    }

    public long getNewCommentOrPraiseTime() {
        return newCommentOrPraiseTime;
    }

    public ArrayList<Long> getNotFollowedPersonalHomeIdList() {
        return notFollowedPersonalHomeIdList;
    }

    public ArrayList<Long> getNotFollowedHomeIdList() {
        return notFollowedHomeIdList;
    }

    public int getJoinFlag() {
        return joinFlag;
    }

    public int getFollowFlag() {
        return followFlag;
    }

    public int getQuietFollowFlag() {
        return quietFollowFlag;
    }

    public int getFollowerFlag() {
        return followerFlag;
    }

    public int getFansNum() {
        return fansNum;
    }

    public int getGuestNum() {
        return guestNum;
    }

    public int getNewFollowerNum() {
        return newFollowerNum;
    }

    public String getIcon() {
        return icon;
    }

    public CloudContact getCreator() {
        return creator;
    }

    public String getDes() {
        return des;
    }

    public long getNoticeTime() {
        return noticeTime;
    }

    public long getNoticeSenderAid() {
        return noticeSenderAid;
    }

    public String getNoticeStr() {
        return noticeStr;
    }

    public int getHomeImCommentDisturbFlag() {
        return homeImCommentDisturbFlag;
    }

    public int getHomeVideoFeedCommentDisturbFlag() {
        return homeVideoFeedCommentDisturbFlag;
    }

    public int getHomeVideoFeedDisturbFlag() {
        return homeVideoFeedDisturbFlag;
    }

    public int getMyMessageFlag() {
        return myMessageFlag;
    }

    public String getEditSetting() {
        return editSetting;
    }

    public boolean isTopMsgFlag() {
        return topMsgFlag;
    }

    public int getImTopFlag() {
        return imTopFlag;
    }

    public int getApprovalFlag() {
        return approvalFlag;
    }

    public String getBackground() {
        return background;
    }

    public String getKeywords() {
        return keywords;
    }

    public int getNoActiveFlag() {
        return noActiveFlag;
    }

    public String getTag() {
        return tag;
    }

    public IM getLastChatRecord() {
        return lastChatRecord;
    }

    public AldeRioPostInfo getLastFeed() {
        return lastFeed;
    }

    public int getAutoBeFatherFlag() {
        return autoBeFatherFlag;
    }

    public int getLimitFatherMsgFlag() {
        return limitFatherMsgFlag;
    }

    public int getLimitSonMsgFlag() {
        return limitSonMsgFlag;
    }

    public int getSonCount() {
        return sonCount;
    }

    public int getFatherCount() {
        return fatherCount;
    }

    public String getCheckFeedTitle() {
        return checkFeedTitle;
    }

    public boolean isWaitToDoFlag() {
        return waitToDoFlag;
    }

    public String getOnlyLogo() {
        return onlyLogo;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public int getBeSubscribedNum() {
        return beSubscribedNum;
    }

    public int getRmsgNum() {
        return rmsgNum;
    }

    public boolean isInThisHome() {
        return inThisHome;
    }

    public Topic getNowTopic() {
        return nowTopic;
    }

    public int getUnreadImCountAllTopic() {
        return unreadImCountAllTopic;
    }

    public boolean isTopFaceChatFlag() {
        return topFaceChatFlag;
    }

    public String getFriendListJsonStr() {
        return friendListJsonStr;
    }

    public String getFollowListJsonStr() {
        return followListJsonStr;
    }

    public boolean isChange() {
        return change;
    }

    public String getRealName() {
        return realName;
    }

    public boolean isSaveToBook() {
        return saveToBook;
    }

    public boolean isMute() {
        return mute;
    }

    public ArrayList<Long> getBloggerAids() {
        return bloggerAids;
    }

    public CloudContact getProfileSimple() {
        return profileSimple;
    }

    public String getNameAddSuffix() {
        return nameAddSuffix;
    }

    public int getItemType() {
        return itemType;
    }

    public String getHangyeTypeStr() {
        return hangyeTypeStr;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public String getSubscribeHomeIds() {
        return subscribeHomeIds;
    }

    public String getColor() {
        return color;
    }

    public int getSuffixType() {
        return suffixType;
    }

    public String getFullName() {
        return fullName;
    }

    public int getManagerCount() {
        return managerCount;
    }

    public int getRecommendFlag() {
        return recommendFlag;
    }

    public int getChatFlag() {
        return chatFlag;
    }

    public String getDesDisplay() {
        return desDisplay;
    }

    public boolean isOption() {
        return option;
    }

    public int getOptionCode() {
        return optionCode;
    }

    public String getOptionMsg() {
        return optionMsg;
    }

    public int getVideoFeedTopFlag() {
        return videoFeedTopFlag;
    }

    public String[] getChatGroupLogosArr() {
        return chatGroupLogosArr;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public IM getHotRecord() {
        return hotRecord;
    }

    public ArrayList<CloudContact> getLastChatPersonList() {
        return lastChatPersonList;
    }

    public int getUnreadImCountForChatRoom() {
        return unreadImCountForChatRoom;
    }

    public String getSuffixStr() {
        return suffixStr;
    }

    public String getPersonCountAndSonCountInfo() {
        return personCountAndSonCountInfo;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCreatorAid(long creatorAid) {
        this.creatorAid = creatorAid;
    }

    public void setCreator(CloudContact creator) {
        this.creator = creator;
    }

    public void setNoticeStr(String noticeStr) {
        this.noticeStr = noticeStr;
    }

    public void setNoticeSenderAid(long noticeSenderAid) {
        this.noticeSenderAid = noticeSenderAid;
    }

    public void setNoticeTime(long noticeTime) {
        this.noticeTime = noticeTime;
    }

    /**
     * An empty name set here still lets getName fall back to defaultName.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setApprovalFlag(int approvalFlag) {
        this.approvalFlag = approvalFlag;
    }

    public void setLastReadFeedId(long lastReadFeedId) {
        this.lastReadFeedId = lastReadFeedId;
    }

    public void setUnreadFeedCount(int unreadFeedCount) {
        this.unreadFeedCount = unreadFeedCount;
    }

    /**
     * Replaces the list that findMember, removePerson, isAboveManager and findMyself iterate
     * directly, so it must not be null.
     */
    public void setMemberList(ArrayList<AldeRioMember> memberList) {
        this.memberList = memberList;
    }

    public void setHasUnreadImCountValue(boolean hasUnreadImCountValue) {
        this.hasUnreadImCountValue = hasUnreadImCountValue;
    }

    public void setHasUnreadFeedCountValue(boolean hasUnreadFeedCountValue) {
        this.hasUnreadFeedCountValue = hasUnreadFeedCountValue;
    }

    /**
     * The int is widened to long, so setId(5) and setId(5L) store the same id.
     */
    public void setId(int id) {
        this.id = (long) id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNewCommentOrPraiseTime(long newCommentOrPraiseTime) {
        this.newCommentOrPraiseTime = newCommentOrPraiseTime;
    }

    public void setJoinFlag(int joinFlag) {
        this.joinFlag = joinFlag;
    }

    public void setWatchType(int watchType) {
        this.watchType = watchType;
    }

    public void setWaitToDoFlag(boolean waitToDoFlag) {
        this.waitToDoFlag = waitToDoFlag;
    }

    /**
     * Takes the boolean form directly; the int-to-boolean mapping happens only in the JSON
     * constructor.
     */
    public void setTopMsgFlag(boolean topMsgFlag) {
        this.topMsgFlag = topMsgFlag;
    }

    public void setMyMessageFlag(int myMessageFlag) {
        this.myMessageFlag = myMessageFlag;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setLastFeed(AldeRioPostInfo lastFeed) {
        this.lastFeed = lastFeed;
    }

    public void setHomeVideoFeedDisturbFlag(int homeVideoFeedDisturbFlag) {
        this.homeVideoFeedDisturbFlag = homeVideoFeedDisturbFlag;
    }

    public void setHomeImCommentDisturbFlag(int homeImCommentDisturbFlag) {
        this.homeImCommentDisturbFlag = homeImCommentDisturbFlag;
    }

    /**
     * Replaces the record unconditionally, unlike updateLastChatRecord, which compares dates
     * first.
     */
    public void setLastChatRecord(IM lastChatRecord) {
        this.lastChatRecord = lastChatRecord;
    }

    public void setUnreadCommentCountFromSql(int unreadCommentCountFromSql) {
        this.unreadCommentCountFromSql = unreadCommentCountFromSql;
    }

    public void setUnreadPraiseCountFromSql(int unreadPraiseCountFromSql) {
        this.unreadPraiseCountFromSql = unreadPraiseCountFromSql;
    }

    public void setFollowFlag(int followFlag) {
        this.followFlag = followFlag;
    }

    public void setSaveToBook(boolean saveToBook) {
        this.saveToBook = saveToBook;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setTopFaceChatFlag(boolean topFaceChatFlag) {
        this.topFaceChatFlag = topFaceChatFlag;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setGuestNum(int guestNum) {
        this.guestNum = guestNum;
    }

    public void setNoActiveFlag(int noActiveFlag) {
        this.noActiveFlag = noActiveFlag;
    }

    public void setAutoBeFatherFlag(int autoBeFatherFlag) {
        this.autoBeFatherFlag = autoBeFatherFlag;
    }

    public void setLimitFatherMsgFlag(int limitFatherMsgFlag) {
        this.limitFatherMsgFlag = limitFatherMsgFlag;
    }

    public void setLimitSonMsgFlag(int limitSonMsgFlag) {
        this.limitSonMsgFlag = limitSonMsgFlag;
    }

    public void setCommentImFlag(int commentImFlag) {
        this.commentImFlag = commentImFlag;
    }

    public void setCommentFeedFlag(int commentFeedFlag) {
        this.commentFeedFlag = commentFeedFlag;
    }

    public void setFollowerFlag(int followerFlag) {
        this.followerFlag = followerFlag;
    }

    public void setEditSetting(String editSetting) {
        this.editSetting = editSetting;
    }

    public void setChatFlag(int chatFlag) {
        this.chatFlag = chatFlag;
    }

    public void setRecommendFlag(int recommendFlag) {
        this.recommendFlag = recommendFlag;
    }

    public void setQuietFollowFlag(int quietFollowFlag) {
        this.quietFollowFlag = quietFollowFlag;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    public void setOption(boolean option) {
        this.option = option;
    }

    public void setOptionMsg(String optionMsg) {
        this.optionMsg = optionMsg;
    }

    public void setOptionCode(int optionCode) {
        this.optionCode = optionCode;
    }

    public void setHomeVideoFeedCommentDisturbFlag(int homeVideoFeedCommentDisturbFlag) {
        this.homeVideoFeedCommentDisturbFlag = homeVideoFeedCommentDisturbFlag;
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }

    public void setIconList(ArrayList<String> iconList) {
        this.iconList = iconList;
    }

    public void setFlagImId(long flagImId) {
        this.flagImId = flagImId;
    }

    public void setNowTopic(Topic nowTopic) {
        this.nowTopic = nowTopic;
    }

    public void setWatchGuestNum(int watchGuestNum) {
        this.watchGuestNum = watchGuestNum;
    }

    public void setWatchFansNum(int watchFansNum) {
        this.watchFansNum = watchFansNum;
    }

    public void setWatchVisitorNum(int watchVisitorNum) {
        this.watchVisitorNum = watchVisitorNum;
    }

    public ArrayList<AldeRioMember> getGuestList() {
        return guestList;
    }

    public void setGuestList(ArrayList<AldeRioMember> guestList) {
        this.guestList = guestList;
    }

    public void setFansList(ArrayList<AldeRioMember> fansList) {
        this.fansList = fansList;
    }

    public void setLastReadImId(long lastReadImId) {
        this.lastReadImId = lastReadImId;
    }

    public void setTopicReadStatList(ArrayList<Object> topicReadStatList) {
        this.topicReadStatList = topicReadStatList;
    }

    /**
     * Also called from updateTopicRoomJar. It does not touch hasUnreadImCountValue.
     */
    public void setUnreadImCount(int unreadImCount) {
        this.unreadImCount = unreadImCount;
    }

    public void setUnreadAllNotificationCountFromSql(int unreadAllNotificationCountFromSql) {
        this.unreadAllNotificationCountFromSql = unreadAllNotificationCountFromSql;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public void setNewFollowerNum(int newFollowerNum) {
        this.newFollowerNum = newFollowerNum;
    }

    public void setHomePerson(AldeRioMember homePerson) {
        this.homePerson = homePerson;
    }

    public void setImTopFlag(int imTopFlag) {
        this.imTopFlag = imTopFlag;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setSonCount(int sonCount) {
        this.sonCount = sonCount;
    }

    public void setFatherCount(int fatherCount) {
        this.fatherCount = fatherCount;
    }

    public void setBeSubscribedNum(int beSubscribedNum) {
        this.beSubscribedNum = beSubscribedNum;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * ListItem methods answered with fixed values for a home: gender 0, an empty remark and no
     * reputations, while both name variants return getName.
     */
    @Override
    public int getPersonGender() {
        return 0;
    }

    @Override
    public String getRemark() {
        return "";
    }

    @Override
    public String getNameOnlyQuanNick() {
        return getName();
    }

    @Override
    public String getNameConcernAll() {
        return getName();
    }

    @Override
    public List<Reputation> getReputations() {
        // A new empty list on each call, so adding to it changes nothing held here.
        return new ArrayList<Reputation>();
    }

    /**
     * Privacy values; within this class only PRIVACY_PERSONAL is tested, in notFollowedList and
     * getSuffix.
     */
    public static final int PRIVACY_PERSONAL = 0;//个人主页
    public static final int PRIVACY_PUBLIC = 1;//公开圈
    public static final int PRIVACY_PRIVATE = 2;//私密圈

    public AldeRioInfo(JSONObject json, boolean notify) {
        this(json);
    }

    /**
     * Compares against the current user id from BaseApplication.
     */
    public boolean isCreator() {
        return isCreator(BaseApplication.getInstance().getUserId());
    }

    public boolean isCreator(long aid) {
        // An aid of 0 never counts as creator, even when creatorAid is also 0 because the JSON
        // lacked it.
        return aid != 0 && aid == creatorAid;
    }

    /**
     * The creator check comes first; otherwise the member entry decides, and an aid with no member
     * entry gives false.
     */
    public boolean isAboveManager(long aid) {
        if (isCreator(aid)) {
            return true;
        }
        AldeRioMember member = findMember(aid);
        return member != null && member.isAboveManager();
    }

    /**
     * Linear scan of memberList that skips null entries and returns the first match, so with
     * duplicate aids only the earlier entry is ever found.
     */
    private AldeRioMember findMember(long aid) {
        for (AldeRioMember member : memberList) {
            if (member != null && member.getAccountId() == aid) {
                return member;
            }
        }
        return null;
    }

    public AldeRioMember findMyself() {
        return findMember(BaseApplication.getInstance().getUserId());
    }

    /**
     * Returns the removed member, or null when none matched. Each call removes at most one entry,
     * so a duplicate aid needs a second call.
     */
    public AldeRioMember removePerson(long aid) {
        AldeRioMember member = findMember(aid);
        if (member != null) {
            memberList.remove(member);
        }
        return member;
    }

    public String getMemberTitle(long aid) {
        AldeRioMember member = findMember(aid);
        // Returns an empty string, not null, when the aid is not a member.
        return member == null ? "" : member.getTitle();
    }

    // Followed only: not joined as a member, but following.
    public boolean onlyFollow() {
        return joinFlag != 1 && followFlag == 1;
    }

    // A locked home can be watched by its creator and its members only.
    public boolean canMyselfWatchThisLockedHome() {
        // Any one of three checks is enough: being the creator, joinFlag 1, or a member entry for
        // the current user.
        return isCreator() || joinFlag == 1 || findMyself() != null;
    }

    /**
     * PRIVACY_PERSONAL (0) selects the personal list; 1, 2 or any other value selects
     * notFollowedHomeIdList.
     */
    private ArrayList<Long> notFollowedList(int privacy) {
        return privacy == PRIVACY_PERSONAL ? notFollowedPersonalHomeIdList : notFollowedHomeIdList;
    }

    public boolean removeNotFollowedHomeIdList(long homeId, int privacy) {
        // Removes one occurrence and returns false when homeId was not in the chosen list.
        return notFollowedList(privacy).remove(Long.valueOf(homeId));
    }

    /**
     * Skips duplicates, so putting the same id twice keeps one entry.
     */
    public void putNotFollowedHomeIdList(long homeId, int privacy) {
        ArrayList<Long> list = notFollowedList(privacy);
        if (!list.contains(homeId)) {
            list.add(homeId);
        }
    }

    public boolean isNotFollowedHome(long homeId) {
        // Looks in both lists whatever the home's privacy is.
        return notFollowedHomeIdList.contains(homeId) || notFollowedPersonalHomeIdList.contains(homeId);
    }

    /**
     * Parses subscribeHomeIds afresh on each call. "12, ,x,34" gives [12, 34]: the blank part is
     * skipped and the non-numeric one is logged and dropped. Null gives an empty list.
     */
    private ArrayList<Long> subscribeIdList() {
        ArrayList<Long> ids = new ArrayList<Long>();
        if (subscribeHomeIds != null) {
            for (String s : subscribeHomeIds.split(",")) {
                if (s.trim().length() > 0) {
                    try {
                        ids.add(Long.parseLong(s.trim()));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ids;
    }

    /**
     * Joins with commas and no spaces, so [12, 34] becomes "12,34".
     */
    private void saveSubscribeIdList(ArrayList<Long> ids) {
        StringBuilder sb = new StringBuilder();
        for (Long id : ids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(id);
        }
        subscribeHomeIds = sb.toString();
    }

    public boolean isSubscribed(long homeId) {
        // The list is rebuilt from the string on every call, so the cost grows with the number of
        // ids.
        return subscribeIdList().contains(homeId);
    }

    public void subscribe(long homeId) {
        // Rewrites the string only when the id is new. That rewrite also drops any unparsable
        // parts, since it is built from the parsed list.
        ArrayList<Long> ids = subscribeIdList();
        if (!ids.contains(homeId)) {
            ids.add(homeId);
            saveSubscribeIdList(ids);
        }
    }

    public void unsubscribe(long homeId) {
        // Always rewrites, even when homeId was absent, so any unsubscribe call also drops blank
        // or unparsable parts.
        ArrayList<Long> ids = subscribeIdList();
        ids.remove(Long.valueOf(homeId));
        saveSubscribeIdList(ids);
    }

    /**
     * Copies only the room's unread count; a null room changes nothing.
     */
    public void updateTopicRoomJar(TopicRoom topicRoom) {
        if (topicRoom != null) {
            setUnreadImCount(topicRoom.getUnreadImCount());
        }
    }

    /**
     * A null im is ignored. Otherwise it becomes lastChatRecord whatever its date, and add also
     * raises unreadImCount by one and sets hasUnreadImCountValue.
     */
    public void receiveNewIm(IM im, boolean add) {
        if (im == null) {
            return;
        }
        lastChatRecord = im;
        if (add) {
            unreadImCount++;
            hasUnreadImCountValue = true;
        }
    }

    public void updateLastChatRecord(IM im) {
        // Keeps the newer record: im replaces it when getDate() is not earlier, so an equal date
        // also replaces. A stored 100 is kept against an incoming 90.
        if (im != null && (lastChatRecord == null || im.getDate() >= lastChatRecord.getDate())) {
            lastChatRecord = im;
        }
    }

    public void updateLastFeed(AldeRioPostInfo feed) {
        // A null feed leaves the current lastFeed in place.
        if (feed != null) {
            lastFeed = feed;
        }
    }

    public String getLastImMsg(IM im) {
        // Reads the im passed in, not lastChatRecord; null gives an empty string.
        return im == null ? "" : im.getContent();
    }

    /**
     * Adds the counts as given, so negative values lower the totals; nothing here stops them going
     * below zero.
     */
    public void addUnreadCommentOrPraiseFromSql(int commentCount, int praiseCount) {
        unreadCommentCountFromSql += commentCount;
        unreadPraiseCountFromSql += praiseCount;
    }

    public void addUnreadNotificationFromSql(int count) {
        unreadAllNotificationCountFromSql += count;
    }

    public static String getSuffix(int privacy) {
        // Only personal homes get the suffix; every other privacy value gets an empty string.
        return privacy == PRIVACY_PERSONAL ? "的主页" : "";
    }

    public boolean isAboveManager() {
        // Same check as isAboveManager(long), for the current user id from BaseApplication.
        return isAboveManager(BaseApplication.getInstance().getUserId());
    }

}
