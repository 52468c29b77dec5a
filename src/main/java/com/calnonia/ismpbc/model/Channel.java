/*
 * Models a channel or shared-account entry that is parsed from server JSON and then shown in lists
 * and search results. The JSON constructor unwraps the object, stamps the update time, and copies
 * scalar fields, relation flags, the sender, and the nested message and follower arrays. Display
 * state such as recommend style, bottom lines and item position is set afterwards by list code.
 * Together with id and category, that state decides the row type returned by getItemType.
 * Ownership checks compare the sender's account id with the current user id from BaseApplication.
 */
package com.calnonia.ismpbc.model;

import android.text.TextUtils;

import app.account.BaseApplication;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calnonia.core.model.BaseBean;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.ContactJsonUtils;
import com.calnonia.core.model.FileTypes;
import com.calnonia.core.model.ListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 频道实体类
 */
public class Channel extends BaseBean implements MultiItemEntity, ListItem, FileTypes {

    private static final long serialVersionUID = 0;

    /**
     * The two category values tested by getItemType, getSearchType and getSelfFlag. Any other
     * value, including the 0 that a JSON object without category yields, is treated like a channel
     * there.
     */
    public static final int CATEGORY_CHANNEL = 1;//分类-频道类型
    public static final int CATEGORY_SHARE_ACCOUNT = 2;//分类-共享账号

    public static final int RELATIONFLAG_NOTHING = 1;//所属频道 --> 无关系
    public static final int RELATIONFLAG_FOLLOWED = 2;//所属频道 --> 已关注

    /**
     * Negative ids mark placeholder rows rather than server channels. getItemType checks them
     * before category, so they always get their own row type.
     */
    public static final long SPECIAL_ID_NO_RECENT_PUBLISH = -1;//最近发布的频道 --> 暂无频道
    public static final long SPECIAL_ID_CHANNEL_TYPE_TITLE = -2;//频道模块 --> 频道分类标题
    public static final long LOCAL_ID_CHAT_ROOM = -9999;//聊天室频道

    public static final long CHANNEL_ID_FRIEND_MOMENT = 1;//朋友圈频道
    public static final long CHANNEL_ID_MOMENT = 2;//动态频道
    public static final long CHANNEL_ID_RECOMMEND = 3;//推荐频道
    public static final long CHANNEL_ID_COMMONGOOD = 4;//公共频道
    public static final long CHANNEL_ID_GOODS = 13;
    public static final long CHANNEL_ID_QUICKPOST = 21;//快帖

    public static final long SELF_CHANNEL_ID_START_INDEX = 10000;//自己起的频道Id
    public static final long CHANNEL_ID_VOTE = 20;//投票
    public static final long CHANNEL_ID_ORGANIZATE_MOMENT = 9000;//组织机构相关的频道
    public static final long CHANNEL_ID_FRIEND_QUESTION_AND_ANSWER = 9999;//朋友圈问答
    public static final long CHANNEL_ID_MAKE_FRIEND = 9997;//加好友
    public static final long CHANNEL_ID_JOBS = 9996; //直聘
    public static final long CHANNEL_ID_REWARD_HELP = 9998; //悬赏帮帮
    private long id;
    private long aid;
    private String name; //频道名称
    private String logo; //头像
    private String des; //描述
    private String tag;//标签
    private String templateIds; //模板Id列表
    private int platformFlag;
    private long createTime; //创建时间
    private int status;
    private int auditStatus;
    private int topFlag;
    private int blackFlag;
    private int followFlag;
    private int rmsgCount; //频道信息条数
    private int followerNum; //关注频道人数
    private long lastActiveTime; //最近活跃时间
    private int canReadRmsgCount; //能看到的rmsg条数
    private int unReadRmsgCount; //未读消息条数
    private int type;
    /**
     * The channel default applies only to the no-argument constructor. The JSON constructor
     * overwrites it with optInt, which gives 0 when the key is absent.
     */
    private int category = CATEGORY_CHANNEL;
    private int relationFollowerNum;
    /**
     * Both lists start empty and non-null, so the JSON constructor can append to them directly.
     * The setters replace the reference rather than copying.
     */
    private ArrayList<CloudContact> relationFollowerList = new ArrayList<CloudContact>();
    private ArrayList<Rmsg> subRmsgList = new ArrayList<Rmsg>();
    private int adminFlag;
    private int defaultFlag;
    private String extStr;
    private CloudContact sender;
    private int relationFlag; //所属频道 属性 --> 与我的关系
    private int strangeFlag;
    private int selfFlag;//所属频道 属性 --> 是否是自己创建的
    private int friendFlag;

    /**
     * These four values are never read from JSON. List code sets them through setters, and the
     * thick bottom line is on by default.
     */
    private boolean isRecommendChannelStyle = false; //是否按推荐频道样式显示
    private boolean hasBottomLine = false;
    private boolean hasBottomThickLine = true;
    private int itemPosition = 0;

    public Channel() {
    }

    public Channel(JSONObject json) {
        // All reads below use the object returned by unwrap, not the argument as passed.
        json = ContactJsonUtils.unwrap(json);
        // Records when this instance was built from server data; setFollowFlag refreshes the same
        // timestamp.
        setUpdateDataTime(System.currentTimeMillis());
        this.id = json.optLong("id");
        this.aid = json.optLong("aid");
        this.name = json.optString("name");
        this.logo = json.optString("logo");
        this.des = json.optString("des");
        this.tag = json.optString("tag");
        this.templateIds = json.optString("templateIds");
        this.platformFlag = json.optInt("platformFlag");
        this.createTime = json.optLong("createTime");
        this.status = json.optInt("status");
        this.auditStatus = json.optInt("auditStatus");
        this.topFlag = json.optInt("topFlag");
        this.blackFlag = json.optInt("blackFlag");
        this.followFlag = json.optInt("followFlag");
        this.rmsgCount = json.optInt("rmsgCount");
        this.followerNum = json.optInt("followerNum");
        this.lastActiveTime = json.optLong("lastActiveTime");
        this.canReadRmsgCount = json.optInt("canReadRmsgCount");
        this.unReadRmsgCount = json.optInt("unReadRmsgCount");
        this.type = json.optInt("type");
        this.category = json.optInt("category");
        this.relationFollowerNum = json.optInt("relationFollowerNum");
        this.adminFlag = json.optInt("adminFlag");
        this.defaultFlag = json.optInt("defaultFlag");
        // Stores the ext object as its JSON text, or an empty string when ext is missing or not an
        // object, so extStr is never null after this constructor.
        this.extStr = json.optJSONObject("ext") == null ? "" : json.optJSONObject("ext").toString();
        this.sender = CloudContact.toCloudContact(json, "sender");
        // The four relation flags come from a nested relationJson object; without it they stay 0.
        if (json.optJSONObject("relationJson") != null) {
            JSONObject relationJson = json.optJSONObject("relationJson");
            this.relationFlag = relationJson.optInt("relationFlag");
            this.strangeFlag = relationJson.optInt("strangeFlag");
            this.selfFlag = relationJson.optInt("selfFlag");
            this.friendFlag = relationJson.optInt("friendFlag");
        }
        // Each element is parsed on its own. If getJSONObject or the Rmsg constructor throws, the
        // stack trace is printed and that element is skipped, so one bad entry does not drop the
        // rest. A key whose value is not an array is ignored.
        if (json.has("subRmsgList")) {
            JSONArray array = json.optJSONArray("subRmsgList");
            if (array != null) {
                for (int i = 0, num = array.length(); i < num; i++) {
                    try {
                        JSONObject obj = array.getJSONObject(i);
                        Rmsg object = new Rmsg(obj);
                        subRmsgList.add(object);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (json.has("relationFollowerList")) {
            JSONArray array = json.optJSONArray("relationFollowerList");
            if (array != null) {
                for (int i = 0, num = array.length(); i < num; i++) {
                    try {
                        JSONObject obj = array.getJSONObject(i);
                        // Followers are read from each array element itself, passing an empty key
                        // to toCloudContact. Failures are handled the same way as in subRmsgList.
                        CloudContact mContact = CloudContact.toCloudContact(obj, "");
                        relationFollowerList.add(mContact);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public int getAdminFlag() {
        return adminFlag;
    }

    public long getAid() {
        return aid;
    }

    public int getAuditStatus() {
        return auditStatus;
    }

    public int getBlackFlag() {
        return blackFlag;
    }

    public int getCanReadRmsgCount() {
        return canReadRmsgCount;
    }

    public int getCategory() {
        return category;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getDefaultFlag() {
        return defaultFlag;
    }

    public String getDes() {
        return des;
    }

    public int getFollowFlag() {
        return followFlag;
    }

    public int getFollowerNum() {
        return followerNum;
    }

    public int getFriendFlag() {
        return friendFlag;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public int getItemPosition() {
        return itemPosition;
    }

    /**
     * Checks run in a fixed order: the two placeholder ids first, then recommend style, then
     * category. For example, id -1 returns 1202 whatever its category. A category-1 channel with
     * recommend style returns 1204, and a category of 0 or any unknown value falls through to
     * 1200.
     */
    @Override
    public int getItemType() {
        if (id == SPECIAL_ID_NO_RECENT_PUBLISH) {//最近发布-暂无频道内容
            return 1202;
        }
        if (id == SPECIAL_ID_CHANNEL_TYPE_TITLE) {//频道模块-频道分类标题
            return 1203;
        }
        if (isRecommendChannelStyle && category == CATEGORY_CHANNEL) {
            return 1204;
        }
        if (category == CATEGORY_CHANNEL){
            return 1200;
        }
        if (category == CATEGORY_SHARE_ACCOUNT) {
            return 1201;
        }
        return 1200;
    }

    public long getLastActiveTime() {
        return lastActiveTime;
    }

    @Override
    public String getLogo() {
        return logo;
    }

    @Override
    public String getModelUstr() {
        // Builds the key from the id, so id 42 gives channel_42; changing the id changes this key.
        return "channel_" + getId();
    }

    @Override
    public String getName() {
        // A null or empty name is shown as the fixed placeholder 其它 instead.
        if (TextUtils.isEmpty(name))
            return "其它";
        return name;
    }

    public int getPlatformFlag() {
        return platformFlag;
    }

    public int getRelationFlag() {
        return relationFlag;
    }

    public ArrayList<CloudContact> getRelationFollowerList() {
        return relationFollowerList;
    }

    public int getRelationFollowerNum() {
        return relationFollowerNum;
    }

    public int getRmsgCount() {
        return rmsgCount;
    }

    @Override
    public int getSearchType() {
        // Only the shared-account category gets 16; every other category, including 0, gets 25.
        if (category == CATEGORY_SHARE_ACCOUNT) {
            return 16;
        } else {
            return 25;
        }
    }

    public int getSelfFlag() {
        // For a shared account with a sender, ownership is computed live: 1 when the sender's
        // account id equals the current user id, else 0, ignoring the stored selfFlag. All other
        // cases return the flag parsed from relationJson or set by setSelfFlag.
        if(category == CATEGORY_SHARE_ACCOUNT&&sender!=null)
            return sender.getAccountId()==BaseApplication.getInstance().getUserId()?1:0;
        return selfFlag;
    }

    public CloudContact getSender() {
        return sender;
    }

    public int getStatus() {
        return status;
    }

    public int getStrangeFlag() {
        return strangeFlag;
    }

    public ArrayList<Rmsg> getSubRmsgList() {
        return subRmsgList;
    }

    public String getTag() {
        return tag;
    }

    public String getTemplateIds() {
        return templateIds;
    }

    public int getTopFlag() {
        return topFlag;
    }

    public int getType() {
        return type;
    }

    public int getUnReadRmsgCount() {
        return unReadRmsgCount;
    }

    public boolean hasRmsgContent() {
        // True if either count is above 0, so a channel with rmsgCount 3 and canReadRmsgCount 0
        // still counts as having content.
        return getCanReadRmsgCount() > 0 || getRmsgCount() > 0;
    }

    @Override
    public boolean hasThickBottomLine() {
        return hasBottomThickLine;
    }

    @Override
    public boolean hasThinBottomLine() {
        return hasBottomLine;
    }

    public boolean isAdmin() {
        // The current user is admin either as the sender or through adminFlag equal to 1. A null
        // sender leaves only the flag check.
        return (this.getSender() != null && this.getSender().getAccountId() == BaseApplication.getInstance().getUserId()) || adminFlag == 1;
    }

    public boolean isRecommendChannelStyle() {
        return isRecommendChannelStyle;
    }

    public void setAdminFlag(int adminFlag) {
        this.adminFlag = adminFlag;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public void setAuditStatus(int auditStatus) {
        this.auditStatus = auditStatus;
    }

    public void setBlackFlag(int blackFlag) {
        this.blackFlag = blackFlag;
    }

    public void setCanReadRmsgCount(int canReadRmsgCount) {
        this.canReadRmsgCount = canReadRmsgCount;
    }

    /**
     * Changing category also changes the row type, the search type and how getSelfFlag decides.
     */
    public void setCategory(int category) {
        this.category = category;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDefaultFlag(int defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setFollowFlag(int followFlag) {
        this.followFlag = followFlag;
        // Unlike the other setters, this one also stamps the update time, as the JSON constructor
        // does.
        setUpdateDataTime(System.currentTimeMillis());
    }

    public void setFollowerNum(int followerNum) {
        this.followerNum = followerNum;
    }

    public void setFriendFlag(int friendFlag) {
        this.friendFlag = friendFlag;
    }

    @Override
    public void setHasBottomThickLine(boolean hasBottomThickLine) {
        this.hasBottomThickLine = hasBottomThickLine;
    }

    @Override
    public void setHasBottomThinLine(boolean hasBottomLine) {
        this.hasBottomLine = hasBottomLine;
    }

    /**
     * The id also decides the placeholder row types in getItemType and the key from getModelUstr.
     */
    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }

    public void setLastActiveTime(long lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlatformFlag(int platformFlag) {
        this.platformFlag = platformFlag;
    }

    /**
     * Only changes getItemType for category-1 channels; other categories ignore it.
     */
    public void setRecommendChannelStyle(boolean isRecommendChannelStyle) {
        this.isRecommendChannelStyle = isRecommendChannelStyle;
    }

    public void setRelationFlag(int relationFlag) {
        this.relationFlag = relationFlag;
    }

    /**
     * Stores the given list itself, so later changes by the caller show through
     * getRelationFollowerList.
     */
    public void setRelationFollowerList(ArrayList<CloudContact> relationFollowerList) {
        this.relationFollowerList = relationFollowerList;
    }

    public void setRelationFollowerNum(int relationFollowerNum) {
        this.relationFollowerNum = relationFollowerNum;
    }

    public void setRmsgCount(int rmsgCount) {
        this.rmsgCount = rmsgCount;
    }

    public void setSelfFlag(int selfFlag) {
        this.selfFlag = selfFlag;
    }

    public void setSender(CloudContact sender) {
        this.sender = sender;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStrangeFlag(int strangeFlag) {
        this.strangeFlag = strangeFlag;
    }

    /**
     * Works like setRelationFollowerList: the caller's list becomes this object's list.
     */
    public void setSubRmsgList(ArrayList<Rmsg> subRmsgList) {
        this.subRmsgList = subRmsgList;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTemplateIds(String templateIds) {
        this.templateIds = templateIds;
    }

    public void setTopFlag(int topFlag) {
        this.topFlag = topFlag;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnReadRmsgCount(int unReadRmsgCount) {
        this.unReadRmsgCount = unReadRmsgCount;
    }
}
