/*
 * Holds one contact's profile, relationship state, privacy flags and counters, and builds itself
 * from a server JSON object. The static toCloudContact parser is the main entry. It reads
 * top-level keys from the given object and profile keys from a nested object chosen by profileKey.
 * Several fields are written more than once, so later assignments win; for example, relationJson
 * values replace the flat relationFlag. Display helpers then read the parsed fields: name lookups
 * consult the remark cache and per-id nicknames, depth helpers turn minDepth into labels, and
 * status helpers map inviteFlag and fansInviteFlag to text. The class also serves as an adapter
 * list item whose view type comes from getSearchType.
 */
package com.calnonia.core.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import android.content.Context;
import android.text.TextUtils;

import app.account.BaseApplication;
import app.res.DrawableRes;

import com.calnonia.util.ChatHistoryManager;
import com.calnonia.util.CollectionUtil;
import com.calnonia.util.DateUtil;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ListItem and MultiItemEntity so an instance can go straight into adapter lists. The
 * position, bottom-line and item-type members near the end of the class serve those two
 * interfaces.
 */
public class CloudContact extends BaseContact implements ListItem, MultiItemEntity {
    /**
     * Kept at zero, so Java serialization treats any serialized form with the same class name as
     * compatible, whatever fields have been added or removed since.
     */
    private static final long serialVersionUID = 0L;
    /**
     * Filled by the parser from the aid of the last entry in the detail array, not from the
     * profile aid, which goes to setId instead.
     */
    private long aid;
    /**
     * Starts empty and is replaced with the content of the last detail entry when the detail array
     * has at least one element.
     */
    private String sayHelloContent = "";
    /**
     * Parallel to sayHelloContentArr: index z in both arrays comes from the same detail entry.
     * Both stay null when detail is missing or empty.
     */
    private long[] sayHelloAidArr;
    private String[] sayHelloContentArr;
    private int fansFriendFlag;
    private String signature;
    private String signatureToFans;
    /**
     * Raw server remark. getRemark prefers the ChatHistoryManager cache over this value, while
     * getOriRemark returns it untouched.
     */
    private String remark = "";
    private String remarkDes;
    private String remarkImage;
    private String mobiles;
    /**
     * Parsed from the top-level key beFriendTime, not from a key with this field's name.
     */
    private long timeBecomeFriend = 0;
    private boolean isMarkAsNewFriend = false;
    private String mLabel;
    private int strangerViewInfo;
    private int contactFlag;
    private int sameFriendCount;
    private int sameGroupCount;
    private int sameHomeGuestFlag;
    private String sameHomeGuestList;
    private int sameHomeGuestSize;
    private String sameHomeNameListFirstName;

    private String feedToFriendFlag;
    private int feedToStrangerFlag;
    private String fansSource;
    private String source;
    private int friendCount;
    private int oftenFlag;
    private int disturbFlag;//消息免打扰
    private int followMsgDisturbFlag;
    private int unfollowFlag;
    /**
     * The parser never sets this, so it stays false until setOftenFlagForDisplay is called. It is
     * independent of the numeric oftenFlag.
     */
    private boolean oftenFlagForDisplay = false;
    private int notifiBatchImFlag;//是否单独向粉丝群推送消息
    private int unReceiveBatchImFlag;//是否屏蔽批量消息

    private String curCall;
    private String callJsonStr;
    /**
     * Overwritten by the parser with profile chatType, which becomes 0 again when the key is
     * absent.
     */
    private int chatType = 0;
    private long followTime;
    private long beFollowTime;
    private String beFriendAddress;
    private int status;

    /**
     * Starts empty and is only replaced when the top-level JSON carries bindStatus.
     */
    private String bindStatus = "";
    private boolean needUpdateInfo = false;
    private int relationFlag;
    private boolean recommendFlag;
    private int primarySortIndex;

    /**
     * Public and not final, so an assignment anywhere changes the value seen by every contact
     * instance.
     */
    public static double INTIMACY_RATE_ADD_FRIEND_MIN_VALUE = 0.2d;
    public static final int FANS_BORDER_TYPE_NONE = 0;
    public static final int FANS_BORDER_TYPE_STABLE_FRIEND = 1;
    public static final int FANS_BORDER_TYPE_FANS_FRIEND_TA_IS_DA_V = 2;
    public static final int FANS_BORDER_TYPE_FANS_FRIEND_TA_IS_MY_FAN = 3;
    public static final int FANS_BORDER_TYPE_FANS_FRIEND_EXPIRE = 4;
    public static final int FANS_BORDER_TYPE_FANS_FRIEND_CAN_ADD_USE_MONEY = 5;
    public static final int FANS_BORDER_TYPE_FANS_FRIEND_CAN_ADD_FREE = 6;
    public static final int FANS_BORDER_TYPE_FANS_FRIEND_CANNOT_ADD = 7;

    /**
     * Relation codes start at 1. A relationFlag of 0, which optInt yields when the key is absent,
     * therefore matches none of them, and getFollowState returns false for it.
     */
    public static final int RELATION_FLAG_NONE = 1;
    public static final int RELATION_FLAG_I_FOLLOW_TA = 2;//我关注了他
    public static final int RELATION_FLAG_TA_FOLLOW_I = 3;//他关注了我
    public static final int RELATION_FLAG_FOLLOW_EACH_OTHER = 4;//互相关注
    public static final int RELATION_FLAG_I_SILENCE_FOLLOW_TA = 5;//我静默关注了他
    public static final int RELATION_FLAG_I_SILENCE_FOLLOW_TA_AND_TA_FOLLOW_ME = 6;//我静默关注了他,他关注了我

    private long helpTime;
    private int accountHelpCount;
    private int accountHelpCountInChannel;

    private String areaCode;
    private String background;// 背景
    private ArrayList<String> cPhones;//用户手机号
    private ArrayList<String> cEmails;//邮箱

    private int talkChannel;
    /**
     * Starts as an empty list. parseSocialAndInterestingJson clears and refills this same object
     * unless a setter has replaced it.
     */
    private List<Interest> interestList = new ArrayList<Interest>();

    /**
     * Each list starts empty so the parser can append through the getters without null checks.
     * relationChainList receives the callWay entries, and the two tag lists receive the sticker
     * entries.
     */
    private List<RelationChain> relationChainList = new ArrayList<RelationChain>();
    /**
     * Holds one inner list per group in callJson.allCallWay, keeping the grouping of the server's
     * nested arrays.
     */
    private ArrayList<ArrayList<RelationChain>> allRelationChainList = new ArrayList<ArrayList<RelationChain>>();
    private List<RelationTag> selfRelationTagList = new ArrayList<RelationTag>();
    private List<RelationTag> friendRelationTagList = new ArrayList<RelationTag>();

    private BusinessCard businessCard; // 个人认证卡
    private CloudContactExt cloudContactExt;

    /**
     * Stays zero unless a relationJson object supplies minDepth. The depth helpers use the larger
     * of this value and the depth the caller passes.
     */
    private int minDepth;
    private int knowWay;
    private int strangeFlag;

    public static final String FANSSOURCE_UNKNOW = "0";//关注状态未知
    public static final String FANSSOURCE_CONTACT = "1";
    public static final String FANSSOURCE_QRCODE = "2";//扫码关注
    public static final String FANSSOURCE_GROUP_CHAT = "3";//群聊中关注
    public static final String FANSSOURCE_CARD = "4";
    public static final String FANSSOURCE_FRIENDID = "5";//通过好友码 关注
    public static final String FANSSOURCE_NEED_SECOND_CONFIRM = "6";

    /**
     * Invite codes run from 0 to 4. The parser's setContactType call defaults to INVITE_FLAG_DONE
     * (4) when inviteFlag is missing, but setInviteFlag defaults to 0 for the same missing key.
     * The two fields can therefore disagree.
     */
    public static final int INVITE_FLAG_I_INVITE_TA_NEED_SECOND_CONFIRM = 0;//我请求他，需要二次确认
    public static final int INVITE_FLAG_TA_INVITE_ME_NEED_SECOND_CONFIRM = 1;//他请求我,需要二次确认
    public static final int INVITE_FLAG_I_INVITE_TA_NO_SECOND_CONFIRM = 2;//我请求他，不需要二次确认
    public static final int INVITE_FLAG_TA_INVITE_ME_NO_SECOND_CONFIRM = 3;//他请求我,不需要二次确认
    public static final int INVITE_FLAG_DONE = 4;//完成

    private int followFlag;

    public int getLikeFlag() {
        return likeFlag;
    }

    public void setLikeFlag(int likeFlag) {
        this.likeFlag = likeFlag;
    }

    /**
     * Read only from the top-level likeFlag key, and only when that key exists.
     */
    private int likeFlag;

    public int getFollowFlag() {
        return followFlag;
    }

    public void setFollowFlag(int followFlag) {
        this.followFlag = followFlag;
    }

    public String getFansFriendPrice() {
        return fansFriendPrice;
    }

    public void setFansFriendPrice(String fansFriendPrice) {
        this.fansFriendPrice = fansFriendPrice;
    }

    /**
     * Source codes are strings matched against the source field. getNewFriendFlagStr compares
     * against the literal "6", the same value as SOURCE_NEED_SECOND_CONFIRM.
     */
    public static final String SOURCE_UNKNOW = "0";//未知
    public static final String SOURCE_CONTACT = "1";//添加手机联系人
    public static final String SOURCE_QRCODE = "2";//扫描二维码
    public static final String SOURCE_GROUP_CHAT = "3";//从群里添加
    public static final String SOURCE_FRIENDID = "5";//根据好友id添加
    public static final String SOURCE_CARD = "4";//扫描名片添加
    public static final String SOURCE_INVITATION_CODE = "7";// 根据邀请码添加好友
    public static final String SOURCE_FANS_UPDATE = "8";// 根据粉丝升级添加好友
    public static final String SOURCE_NEED_SECOND_CONFIRM = "6";//等待互相确认
    public static final String SOURCE_CONTACT_MATCH = "9";

    private int summonFlag;

    private int viewInfoFlag; //查看资料
    private int viewDynamicFlag; //查看动态可见范围

    /**
     * Holds the whole fansFriendPrice object serialized back to a JSON string. Its day and price
     * members are also stored separately in day and price.
     */
    private String fansFriendPrice;

    private String disShowFollowListFlag;//是否显示关注列表
    private String disShowFansListFlag;//是否显示粉丝列表
    private int disShowNearFeedFlag;
    private int disShowFeedFlag;
    private int disShowTempNearFeedFlag;
    private int disShowFeelingFlag;
    private String disShowAgreeListFlag;//是否显示赞列表
    private int disShowCardFlag;//是否显示个人名片
    private String disShowDisAgreeListFlag;//是否显示踩列表

    /**
     * Compared with getAccountId in getNewFansFlagStr to decide which text a pending fans request
     * shows.
     */
    private long raid;// 操作者
    private int fansCount;// 粉丝数
    private int likeCount;// 喜欢数
    private int oftenFriendFlag = 0;
    private int oftenFansFriendFlag = 0;

    private int inviteFlag;
    /**
     * Filled from the top-level JSON key status, not from a key named fansInviteFlag.
     * getNewFansFlagStr gives texts to the values 0, 1 and 2.
     */
    private int fansInviteFlag;

    private String socialId;
    private long updateSocialIdTime;
    private long resetQRCodeTime;

    private int noSeeActiveFlag;
    private int noSeeFeedFlag;
    private int noSeeNearFeedFlag;
    private int noSeeTempNearFeedFlag;

    private int beNoStickerFlag;
    private int noStickerFlag;

    private int noSeeRmsgFlag;
    private int beDisShowRmsgFlag;

    private int noSeeMoreRmsgFlag;
    private int beDisShowMoreRmsgFlag;

    private int noSeeRmsgToMoreFlag;
    private int beDisShowRmsgToMoreFlag;

    private int noSeeMoreRmsgToMoreFlag;
    private int beDisShowMoreRmsgToMoreFlag;

    private int authFlag;

    private int disFansImFlag;
    private int disFansImFlagToP;
    private int disFansImFlagToShowP;
    private int disShowActiveFlag;//是否显示动态
    private int bedisShowActiveFlag;
    private int beDisShowCardFlag;//ta是否准备显示卡片
    private int followCount;
    private int followedHomeCount;
    private int dayFansCount;
    private int weekFansCount;
    private int monthFansCount;
    private int viewCountByOtherToMe;
    private int viewCountByMeToOther;


    private String hometown;
    private int singleFlag;
    private String title;
    private long prestige;

    private String dataIntegrity; //	资料完整度
    private long socialUpdateTime; //	修改标签时间
    private int socialFlag; //	社会化认证标识
    private double activeScoreRate; //	活跃值
    private int interactScore; //	互动积分
    private int activeScore; //	活跃度值
    private int relationScore;//关系链的积分
    /**
     * The five depth counters come from the relationLinkCount object, whose members are keyed by
     * the strings "1" to "5".
     */
    private int depth1LinkCount;
    private int depth2LinkCount;
    private int depth3LinkCount;
    private int depth4LinkCount;
    private int depth5LinkCount;
    private String socialJson; //	社会化认证扩展
    private String interestJson; //	兴趣爱好
    private String otherDes;
    private String otherDesToFans;
    /**
     * Set only when the top-level JSON has a bridge key, and otherwise left null.
     */
    private BridgeBean bridge;

    /**
     * The three fans-friend times are parsed from string values. An absent key becomes 0.
     */
    private long beFansFriendTime;
    private long likeTime;
    private long expireTime;
    private long expireTimeToMe;
    /**
     * getRealFansFriendExpireTime compares this id with getAccountId to choose between expireTime
     * and expireTimeToMe.
     */
    private long senderFansFriendApplyAid;

    private int likeType;
    private int identity;
    private String work;
    private int beAgreeNum;
    private int beNeutralNum;
    private int beDisAgreeNum;
    private int beLikeNum;

    private String feeling;
    private int logoFlag;
    private String logos;

    private long feelingTime;
    private String selfDes;
    private String selfDesToFans;
    private int selfFlag;
    private String day;
    private String price;
    private double range;
    private List<Reputation> reputations;
    private SchoolInfo schoolInfo;
    private boolean isConcern = false;
    private double intimacyRate;

    /**
     * Maps numeric ids, parsed from the keys of profile.nicknameJson, to nicknames. Both nickname
     * lookup helpers check it before falling back to getName.
     */
    private HashMap<Long, String> nicknameJsonMap = new HashMap<>();

    private long allAttitudeCount;
    private long allCommentCount;
    private long allAgreeCount;
    private long allDisAgreeCount;
    private long dayAgreeCount;
    private long weekAgreeCount;
    private long monthAgreeCount;
    private long dayDisAgreeCount;
    private long weekDisAgreeCount;
    private long monthDisAgreeCount;

    /**
     * Built from the top-level detail array by AddContentListBean.getAddContentListBean. The same
     * array also feeds the say-hello fields.
     */
    private List<AddContentListBean> addContentListBeans;
    private List<SpreadWay> spreadWays;

    public String getCurCall() {
        return curCall;
    }

    public void setCurCall(String curCall) {
        this.curCall = curCall;
    }

    public String getCallJsonStr() {
        return callJsonStr;
    }

    public void setCallJsonStr(String callJsonStr) {
        this.callJsonStr = callJsonStr;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }


    public int getPowerValue() {
        return powerValue;
    }

    public void setPowerValue(int powerValue) {
        this.powerValue = powerValue;
    }

    private int powerValue;

    /**
     * Delegates with the nested key profile, so profile fields are read from jo.profile while
     * relation and flag fields are read from jo itself.
     */
    public static CloudContact toCloudContact(JSONObject jo) {
        return toCloudContact(jo, "profile");
    }

    /**
     * Builds a contact in one pass, in this order: relation-chain data, flags guarded by has
     * checks, price and time fields, profile fields, then fields read unconditionally. Order
     * matters because followCount, fansCount, oftenFlag, blackFlag, friendFlag, relationFlag and
     * the price fields can be written twice, and the last write wins. Missing keys mostly become
     * optInt or optString defaults of 0 or the empty string.
     */
    public static CloudContact toCloudContact(JSONObject jo, String profileKey) {
        jo = ContactJsonUtils.nonNull(jo);
        CloudContact cl = new CloudContact();
        JSONArray ja;

        // Stamps the creation time. setRelationFlag stamps the current time again each time the
        // parser calls it further down.
        cl.setUpdateDataTime(System.currentTimeMillis());

        // The raw callJson text is kept in callJsonStr, while curCall, callWay and allCallWay are
        // read from the parsed object.
        if (jo.has("callJson")) { //如果有关系链的数据
            cl.setCallJsonStr(jo.optString("callJson"));
            JSONObject callJson = jo.optJSONObject("callJson");
            cl.setCurCall(callJson.optString("curCall"));//当前显示的调用方式
            ja = callJson.optJSONArray("callWay");
            // Each callWay element becomes one RelationChain appended to relationChainList,
            // keeping the server order. An empty or absent array adds nothing.
            if (ja != null && ja.length() > 0) { //这是没有取“全部”的默认关系呼叫数据
                for (int z = 0; z < ja.length(); z++) {
                    JSONObject jocw = ja.optJSONObject(z);
                    RelationChain rj = new RelationChain(jocw);
                    cl.getRelationChainList().add(rj);
                }
            }
            // allCallWay is an array of arrays. For example, [[a,b],[c]] produces two inner lists
            // of sizes 2 and 1 in allRelationChainList.
            if (callJson.has("allCallWay")) { //这是所有关系链的数据
                ja = callJson.optJSONArray("allCallWay");
                if (ja != null && ja.length() > 0) {
                    for (int y = 0; y < ja.length(); y++) {
                        JSONArray childJargay = ja.optJSONArray(y);
                        ArrayList<RelationChain> childRelationChainList = new ArrayList<RelationChain>();
                        for (int i = 0; i < childJargay.length(); i++) {
                            JSONObject jocw = childJargay.optJSONObject(i);
                            RelationChain rj = new RelationChain(jocw);
                            childRelationChainList.add(rj);
                        }
                        cl.getAllRelationChainList().add(childRelationChainList);
                    }
                }
            }
        }

        // Each flag in this run is written only when its key is present. An absent key leaves the
        // field at its initial value instead of forcing it to zero.
        if (jo.has("unReceiveBatchImFlag")) {
            cl.setUnReceiveBatchImFlag(jo.optInt("unReceiveBatchImFlag"));
        }
        if (jo.has("notifiBatchImFlag")) {
            cl.setNotifiBatchImFlag(jo.optInt("notifiBatchImFlag"));
        }
        if (jo.has("bindStatus")) {
            cl.setBindStatus(jo.optString("bindStatus"));
        }
        if (jo.has("noSeeRmsgFlag")) {
            cl.setNoSeeRmsgFlag(jo.optInt("noSeeRmsgFlag"));
        }
        if (jo.has("beDisShowRmsgFlag")) {
            cl.setBeDisShowRmsgFlag(jo.optInt("beDisShowRmsgFlag"));
        }
        if (jo.has("noSeeMoreRmsgFlag")) {
            cl.setNoSeeMoreRmsgFlag(jo.optInt("noSeeMoreRmsgFlag"));
        }
        if (jo.has("beDisShowMoreRmsgFlag")) {
            cl.setBeDisShowMoreRmsgFlag(jo.optInt("beDisShowMoreRmsgFlag"));
        }
        if (jo.has("noSeeRmsgToMoreFlag")) {
            cl.setNoSeeRmsgToMoreFlag(jo.optInt("noSeeRmsgToMoreFlag"));
        }
        if (jo.has("beDisShowRmsgToMoreFlag")) {
            cl.setBeDisShowRmsgToMoreFlag(jo.optInt("beDisShowRmsgToMoreFlag"));
        }
        if (jo.has("noSeeMoreRmsgToMoreFlag")) {
            cl.setNoSeeMoreRmsgToMoreFlag(jo.optInt("noSeeMoreRmsgToMoreFlag"));
        }
        if (jo.has("beDisShowMoreRmsgToMoreFlag")) {
            cl.setBeDisShowMoreRmsgToMoreFlag(jo.optInt("beDisShowMoreRmsgToMoreFlag"));
        }
        if (jo.has("noStickerFlag")) {
            cl.setNoStickerFlag(jo.optInt("noStickerFlag"));
        }
        if (jo.has("beNoStickerFlag")) {
            cl.setBeNoStickerFlag(jo.optInt("beNoStickerFlag"));
        }
        if (jo.has("viewCountByOtherToMe")) {
            cl.setViewCountByOtherToMe(jo.optInt("viewCountByOtherToMe"));
        }
        if (jo.has("viewCountByMeToOther")) {
            cl.setViewCountByMeToOther(jo.optInt("viewCountByMeToOther"));
        }
        if (jo.has("interactScore")) {
            cl.setInteractScore(jo.optInt("interactScore"));
        }
        if (jo.has("activeScore")) {
            cl.setActiveScore(jo.optInt("activeScore"));
        }
        if (jo.has("activeScoreRate")) {
            cl.setActiveScoreRate(jo.optDouble("activeScoreRate"));
        }
        // Reads relationLinkCount members "1" through "5" into the five depth counters, and its
        // relationScore member into relationScore.
        if (jo.has("relationLinkCount")) {
            JSONObject relationLinkCount = jo.optJSONObject("relationLinkCount");
            cl.setDepth1LinkCount(relationLinkCount.optInt("1"));
            cl.setDepth2LinkCount(relationLinkCount.optInt("2"));
            cl.setDepth3LinkCount(relationLinkCount.optInt("3"));
            cl.setDepth4LinkCount(relationLinkCount.optInt("4"));
            cl.setDepth5LinkCount(relationLinkCount.optInt("5"));
            cl.setRelationScore(relationLinkCount.optInt("relationScore"));
        }
        if (jo.has("bridge")) {
            JSONObject bridge = jo.optJSONObject("bridge");
            cl.setBridge(new BridgeBean(bridge));
        }
        if (jo.has("blackFlag")) {
            cl.setBlackFlag(jo.optInt("blackFlag"));
        }
        if (jo.has("followTime")) {
            cl.setFollowTime(jo.optLong("followTime"));
        }
        if (jo.has("friendFlag")) {
            cl.setFriendFlag(jo.optInt("friendFlag"));
        }
        if (jo.has("fansFriendFlag")) {
            cl.setFansFriendFlag(jo.optInt("fansFriendFlag"));
        }
        if (jo.has("intimacyRate")) {
            cl.setIntimacyRate(jo.optDouble("intimacyRate"));
        }
        if (jo.has("fansCount")) {
            cl.setFansCount(jo.optInt("fansCount"));
        }
        if (jo.has("followCount")) {
            cl.setFollowCount(jo.optInt("followCount"));
        }
        if (jo.has("likeCount")) {
            cl.setLikeCount(jo.optInt("likeCount"));
        }
        if (jo.has("unfollowFlag")) {
            cl.setUnfollowFlag(jo.optInt("unfollowFlag"));
        }
        if (jo.has("oftenFlag")) {
            cl.setOftenFlag(jo.optInt("oftenFlag"));
        }
        if (jo.has("followMsgDisturbFlag")) {
            cl.setFollowMsgDisturbFlag(jo.optInt("followMsgDisturbFlag"));
        }
        if (jo.has("disturbFlag")) {
            cl.setDisturbFlag(jo.optInt("disturbFlag"));
        }
        if (jo.has("beAgreeNum")) {
            cl.setBeAgreeNum(jo.optInt("beAgreeNum"));
        }
        if (jo.has("beDisAgreeNum")) {
            cl.setBeDisAgreeNum(jo.optInt("beDisAgreeNum"));
        }
        if (jo.has("beNeutralNum")) {
            cl.setBeNeutralNum(jo.optInt("beNeutralNum"));
        }

        // The catch skips this block when fansFriendPrice is not a JSON object, because
        // optJSONObject then returns null and the next call throws. The rest of the parse
        // continues.
        try {
            if (jo.has("fansFriendPrice")) {
                JSONObject priceJo = jo.optJSONObject("fansFriendPrice");
                cl.setDay(priceJo.optString("day"));
                cl.setPrice(priceJo.optString("price"));
                cl.setFansFriendPrice(priceJo.toString());
            }
        } catch (Exception e) {
        }

        // Read without a has check, so it becomes 0 when sameHomeGuestFlag is absent.
        cl.setSameHomeGuestFlag(jo.optInt("sameHomeGuestFlag"));

        cl.setSenderFansFriendApplyAid(jo.optLong("senderFansFriendApplyAid"));
        // Read as a string and parsed, so both a JSON number and a numeric string work, and an
        // absent key gives 0. A non-numeric string throws NumberFormatException out of the whole
        // parse, because no catch surrounds these lines.
        String beFansFriendTime = jo.optString("beFansFriendTime");
        cl.setBeFansFriendTime(TextUtils.isEmpty(beFansFriendTime) ? 0 : Long.parseLong(beFansFriendTime));
        String expireTime = jo.optString("expireTime");
        cl.setExpireTime(TextUtils.isEmpty(expireTime) ? 0 : Long.parseLong(expireTime));
        String expireTimeToMe = jo.optString("expireTimeToMe");
        cl.setExpireTimeToMe(TextUtils.isEmpty(expireTimeToMe) ? 0 : Long.parseLong(expireTimeToMe));

        // profile part, or the whole object when no key is given
        JSONObject profile = ContactJsonUtils.nonNull(TextUtils.isEmpty(profileKey) ? jo : jo.optJSONObject(profileKey));
        // likeFlag comes from the top-level object, while likeType and likeTime below come from
        // the profile object.
        if (jo.has("likeFlag")) {
            cl.setLikeFlag(jo.optInt("likeFlag"));
        }
        // Tries the string form first. When parsing fails, including on the empty string returned
        // for a missing key, it uses optLong only if the key exists, so likeTime otherwise stays
        // 0.
        long likeTime = 0;
        try {
            // A profile-level fansFriendPrice replaces the day, price and JSON string written from
            // the top level above.
            if (profile.has("fansFriendPrice")) {
                JSONObject priceJo = profile.optJSONObject("fansFriendPrice");
                cl.setDay(priceJo.optString("day"));
                cl.setPrice(priceJo.optString("price"));
                cl.setFansFriendPrice(priceJo.toString());
            }
        } catch (Exception e) {
        }
        cl.setLikeType(profile.optInt("likeType"));
        try {
            likeTime = Long.parseLong(profile.optString("likeTime"));
        } catch (Exception e) {
            if (profile.has("likeTime")) likeTime = profile.optLong("likeTime");
        }
        // Every list entry becomes a RelationTag that shares the one stickerDes read from the same
        // sticker object. Entries go into friendRelationTagList in order.
        if (profile.has("friendStickerJson")) {
            JSONObject sticker = profile.optJSONObject("friendStickerJson");
            String stickerDes = sticker.optString("stickerDes");
            JSONArray ja3 = sticker.optJSONArray("list");
            if (ja3 != null && ja3.length() > 0) {
                for (int z = 0; z < ja3.length(); z++) {
                    JSONObject jo3 = ja3.optJSONObject(z);
                    RelationTag rt = new RelationTag(jo3, stickerDes);
                    cl.getFriendRelationTagList().add(rt);
                }
            }
        }
        // Same handling as friendStickerJson, but the tags go into selfRelationTagList.
        if (profile.has("selfStickerJson")) {
            JSONObject sticker = profile.optJSONObject("selfStickerJson");
            String stickerDes = sticker.optString("stickerDes");
            JSONArray ja3 = sticker.optJSONArray("list");
            if (ja3 != null && ja3.length() > 0) {
                for (int z = 0; z < ja3.length(); z++) {
                    JSONObject jo3 = ja3.optJSONObject(z);
                    RelationTag rt = new RelationTag(jo3, stickerDes);
                    cl.getSelfRelationTagList().add(rt);
                }
            }
        }

        cl.setLogoFlag(profile.optInt("logoFlag"));
        cl.setLikeTime(likeTime);
        cl.setChatType(profile.optInt("chatType"));
        // background is read from the top-level object, unlike the surrounding profile fields.
        cl.setBackground(jo.optString("background"));
        // The contact id comes from profile.aid. The class's own aid field is filled later from
        // the detail array.
        cl.setId(profile.optLong("aid"));
        cl.setAuthFlag(profile.optInt("authFlag"));
        cl.setFeeling(profile.optString("feeling"));
        cl.setSelfDes(profile.optString("selfDes"));
        cl.setOtherDes(profile.optString("otherDes"));
        cl.setSelfDesToFans(profile.optString("selfDesToFans"));
        cl.setOtherDesToFans(profile.optString("otherDesToFans"));
        cl.setFeelingTime(profile.optLong("feelingTime"));
        cl.setName(profile.optString("name"));
        cl.setNickname(profile.optString("nickname"));
        cl.setAreaCode(profile.optString("areaCode"));

        // Computed from getName, which this class overrides to prefer the remark. The remark field
        // still holds its empty initial value here, so any remark used can only come from the
        // ChatHistoryManager cache.
        cl.setSort_key(CollectionUtil.toPinyin(cl.getName()));
        // A failure in the pinyin or alpha conversion is swallowed, leaving fAlpha unset while
        // sort_key keeps its value.
        try {
            cl.setfAlpha(CollectionUtil.toAlpha(CollectionUtil.toPinyin(
                    cl.getName()).toUpperCase(Locale.getDefault())));
        } catch (Exception e) {
        }

        cl.setLogo(profile.optString("logo"));
        cl.setStatus(profile.optInt("s"));
        // Splits the comma-separated mobile string and passes each part through StringUtil.trim,
        // keeping only the non-empty results. For example, "a,,b" yields [a, b]. cPhones stays
        // null when mobile is empty.
        String mobiles_ = profile.optString("mobile");
        String names = mobiles_;
        if (StringUtil.isNotEmpty(names)) {
            ArrayList<String> phoneList = new ArrayList<String>();
            for (int i = 0; i < names.split(",").length; i++) {
                String phone = StringUtil.trim(names.split(",")[i]);
                if (StringUtil.isNotEmpty(phone)) {
                    phoneList.add(phone);
                }
            }
            cl.setcPhones(phoneList);
        }

        // The birthday is always stored, but the age is computed only for a non-empty birthday.
        // Otherwise the age keeps its default.
        cl.setBirthday(profile.optString("birthday"));
        if (StringUtil.isNotEmpty(profile.optString("birthday"))) {
            cl.setAge(DateUtil.getAge(profile.optString("birthday")));
        }
        cl.setGender(profile.optInt("gender"));
        cl.setAddress(profile.optString("lbsAddress"));

        // The signature pair comes from the profile keys des and desToFans.
        cl.setSignature(profile.optString("des"));
        cl.setSignatureToFans(profile.optString("desToFans"));
        cl.setTitle(profile.optString("title"));
        cl.setPrestige(profile.optLong("prestige"));
        cl.setDataIntegrity(profile.optString("dataIntegrity"));
        cl.setHometown(profile.optString("hometown"));
        cl.setSingleFlag(profile.optInt("singleFlag"));
        cl.setSocialUpdateTime(profile.optLong("socialUpdateTime"));
        cl.setSocialFlag(profile.optInt("socialFlag"));
        cl.setLogos(profile.optString("logos"));
        cl.setPowerValue(profile.optInt("powerValue"));
        cl.setRange(profile.optDouble("range"));
        cl.setSummonFlag(profile.optInt("summonFlag"));

        // Must run after setSocialFlag above, because the parser branches on socialFlag to choose
        // between reading work and building schoolInfo.
        cl.parseSocialAndInterestingJson(profile);

        // isNull is true for both an absent key and a JSON null. The top-level remark is tried
        // first.
        if (!jo.isNull("remark")) {
            cl.setRemark(jo.optString("remark"));
        }
        // The profile remark is used only when getRemark is still empty. A remark already in the
        // ChatHistoryManager cache therefore keeps the profile value out.
        if (TextUtils.isEmpty(cl.getRemark())
                && !profile.isNull("remark")) {
            cl.setRemark(profile.optString("remark"));
        }
        cl.setmLabel(jo.optString("tag"));
        cl.setStrangerViewInfo(jo.optInt("strangerViewInfo"));
        cl.setContactFlag(jo.optInt("contactFlag"));
        cl.setSameFriendCount(jo.optInt("sameFriendCount"));
        // The JSON key qCount feeds sameGroupCount.
        cl.setSameGroupCount(jo.optInt("qCount"));
        // Stores the array length as a string, not the guests. For example, an array of 3 entries
        // stores "3", and a missing key stores "0".
        if (jo.has("sameHomeGuestList")) {
            cl.setSameHomeGuestList("" + jo.optJSONArray("sameHomeGuestList").length());
        } else {
            cl.setSameHomeGuestList("" + 0);
        }
        cl.setSource(jo.optString("source"));
        cl.setFansSource(jo.optString("fansSource"));
        cl.setBeLikeNum(jo.optInt("beLikeNum"));
        cl.setOftenFlag(jo.optInt("oftenFlag"));
        cl.setIdentity(profile.optInt("identity"));

        // BusinessCard is created only when authJson exists. Otherwise getBusinessCard later
        // returns a fresh default.
        if (profile.has("authJson")) {
            JSONObject authJson = profile.optJSONObject("authJson");
            cl.setBusinessCard(new BusinessCard(authJson));
        }

        if (jo.has("extRemark")) {
            JSONObject extRemark = jo.optJSONObject("extRemark");
            cl.setMobiles(extRemark.optString("mobiles"));
            cl.setRemarkDes(extRemark.optString("remarkDes"));
            cl.setRemarkImage(extRemark.optString("remarkImage"));
        }

        // Always builds an extension object from profile fields, so after parsing
        // getCloudContactExt returns this instance rather than a temporary default.
        CloudContactExt cce = new CloudContactExt();
        cce.setConstellation(profile.optInt("constellation"));
        cce.setHometown(profile.optString("hometown"));
        cce.setOccupation(profile.optString("occupation"));
        cce.setCompany(profile.optString("company"));
        cce.setUniversity(profile.optString("university"));
        cl.setCloudContactExt(cce);

        // contactType defaults to INVITE_FLAG_DONE (4) when inviteFlag is missing, so getStatusStr
        // then shows the mutual-friend text.
        cl.setContactType(jo.optInt("inviteFlag", 4));
        // Any non-zero oftenFlag counts as often. For example, both 1 and 2 give true.
        cl.setIsOften(jo.optInt("oftenFlag") != 0);
        cl.setBlackFlag(jo.optInt("blackFlag"));
        cl.setInviteFlag(jo.optInt("inviteFlag"));
        // fansInviteFlag is taken from the top-level status key, while setStatus above used the
        // profile key s.
        cl.setFansInviteFlag(jo.optInt("status"));
        cl.setRaid(jo.optLong("raid"));
        cl.setViewInfoFlag(jo.optInt("viewInfoFlag"));
        cl.setViewDynamicFlag(jo.optInt("viewDynamicFlag"));
        cl.setMobile(jo.optString("mobile"));
        cl.setTimeBecomeFriend(jo.optLong("beFriendTime"));
        cl.setBeFollowTime(jo.optLong("beFollowTime"));
        cl.setBeFriendAddress(jo.optString("beFriendAddress"));
        cl.setRelationFlag(jo.optInt("relationFlag"));
        cl.setFriendCount(jo.optInt("friendCount"));
        cl.setDisShowFollowListFlag(jo.optString("disShowFollowListFlag"));
        cl.setFeedToStrangerFlag(jo.optInt("feedToStrangerFlag"));
        cl.setDisShowFansListFlag(jo.optString("disShowFansListFlag"));
        cl.setDisShowAgreeListFlag(jo.optString("disShowAgreeListFlag"));
        cl.setDisShowDisAgreeListFlag(jo.optString("disShowDisAgreeListFlag"));
        cl.setfeedToFriendFlag(jo.optString("feedToFriendFlag"));
        cl.setDisShowFeedFlag(jo.optInt("disShowFeedFlag"));
        cl.setDisShowNearFeedFlag(jo.optInt("disShowNearFeedFlag"));
        cl.setDisShowTempNearFeedFlag(jo.optInt("disShowTempNearFeedFlag"));
        cl.setDisShowFeelingFlag(jo.optInt("disShowFeelingFlag"));
        cl.setNoSeeFeedFlag(jo.optInt("noSeeFeedFlag"));
        cl.setNoSeeNearFeedFlag(jo.optInt("noSeeNearFeedFlag"));
        cl.setNoSeeTempNearFeedFlag(jo.optInt("noSeeTempNearFeedFlag"));
        cl.setDisShowCardFlag(jo.optInt("disShowCardFlag"));
        cl.setOftenFriendFlag(jo.optInt("oftenFriendFlag"));
        cl.setOftenFansFriendFlag(jo.optInt("oftenFansFriendFlag"));
        cl.setSocialId(jo.optString("socialId"));
        cl.setUpdateSocialIdTime(jo.optLong("updateSocialIdTime"));
        cl.setResetQRCodeTime(jo.optLong("resetQRCodeTime"));
        cl.setFollowFlag(jo.optInt("followFlag"));
        cl.setNoSeeActiveFlag(jo.optInt("noSeeActiveFlag"));
        // Parsed with Integer.parseInt on the string form, so a present but non-integer value
        // throws out of the parse. An absent key leaves the field at 0.
        if (jo.has("disFansImFlag"))
            cl.setDisFansImFlag(Integer.parseInt(jo.optString("disFansImFlag")));
        cl.setDisFansImFlagToP(jo.optInt("disFansImFlagToP"));
        cl.setDisFansImFlagToShowP(jo.optInt("disFansImFlagToShowP"));
        cl.setDisShowActiveFlag(jo
                .optInt("disShowActiveFlag"));
        cl.setBeDisShowCardFlag(jo
                .optInt("beDisShowCardFlag"));
        cl.setBedisShowActiveFlag(jo
                .optInt("beDisShowActiveFlag"));
        // These unconditional writes replace the followCount and fansCount set under has checks
        // earlier. A missing key resets them to 0 here.
        cl.setFollowCount(jo.optInt("followCount"));
        cl.setFansCount(jo.optInt("fansCount"));
        cl.setFollowedHomeCount(jo.optInt("followedHomeCount"));

        // reputation is read from the profile object and converted by
        // Reputation.getReputationList.
        cl.setReputations(Reputation.getReputationList(profile
                .optJSONArray("reputation")));

        cl.setAddContentListBeans(AddContentListBean.getAddContentListBean(jo.optJSONArray("detail")));

        // The last entry supplies sayHelloContent and aid; with three entries that is index 2. The
        // arrays then take all three entries in order. If getJSONObject throws inside the loop,
        // content and aid are already set but the arrays are not, and the exception is only
        // printed.
        JSONArray addContenLists = jo.optJSONArray("detail");
        if (addContenLists != null && addContenLists.length() > 0) {
            try {
                JSONObject info = addContenLists.getJSONObject(addContenLists.length() - 1);
                String content = info.optString("content");
                long addtime = info.optLong("aid");
                cl.setSayHelloContent(content);
                cl.setAid(addtime);

                //需要为多条展示句柄准备数据
                String[] sayHelloContentArr = new String[addContenLists.length()];
                long[] sayHelloAidArr = new long[addContenLists.length()];
                for (int z = 0; z < addContenLists.length(); z++) {
                    JSONObject info1 = addContenLists.getJSONObject(z);
                    String content1 = info1.optString("content");
                    long aid1 = info1.optLong("aid");
                    sayHelloAidArr[z] = aid1;
                    sayHelloContentArr[z] = content1;
                }
                cl.setSayHelloContentArr(sayHelloContentArr);
                cl.setSayHelloAidArr(sayHelloAidArr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each key is parsed as a long. A non-numeric key throws, which stops the loop but keeps
        // the entries already put into the map.
        JSONObject nicknameJsonMap = profile.optJSONObject("nicknameJson");
        if (nicknameJsonMap != null) {
            try {
                Iterator<String> quanId = nicknameJsonMap.keys();
                while (quanId.hasNext()) {
                    String aid = quanId.next();
                    String nickname = nicknameJsonMap.getString(aid);
                    cl.getNicknameJsonMap().put(Long.parseLong(aid), nickname);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A relationJson in the profile overrides relationFlag and friendFlag read earlier. A
        // top-level relationJson is applied after it, so its values win when both exist.
        if (profile.has("relationJson")) {
            JSONObject relationJson = profile.optJSONObject("relationJson");
            cl.setRelationFlag(relationJson.optInt("relationFlag"));
            cl.setFriendFlag(relationJson.optInt("friendFlag"));
            cl.setMinDepth(relationJson.optInt("minDepth"));
            cl.setStrangeFlag(relationJson.optInt("strangeFlag"));
            cl.setKnowWay(relationJson.optInt("knowWay"));
        }
        if (jo.has("relationJson")) {
            JSONObject relationJson = jo.optJSONObject("relationJson");
            cl.setRelationFlag(relationJson.optInt("relationFlag"));
            cl.setFriendFlag(relationJson.optInt("friendFlag"));
            cl.setMinDepth(relationJson.optInt("minDepth"));
            cl.setStrangeFlag(relationJson.optInt("strangeFlag"));
            cl.setKnowWay(relationJson.optInt("knowWay"));
        }

        // selfTag is a JSON string whose keys are type numbers and whose values are
        // space-separated sub-labels. Any exception, such as bad JSON, a non-numeric key or a type
        // past the cache, discards every label, because setLabelList is only reached after the
        // loop.
        if (jo.has("selfTag")) {
            List<PersonLabel> personLabelList = new ArrayList<PersonLabel>();
            String selfTagStr = jo.optString("selfTag");
            JSONObject jo4 = null;
            try {
                jo4 = new JSONObject(selfTagStr);
                Iterator<String> iterator = jo4.keys();
                while (iterator.hasNext()) {
                    PersonLabel sp = new PersonLabel();
                    String key = iterator.next();
                    // For example, the key "2" reads index 1 of the quan type cache, and its value
                    // "a b" gives the sub-labels a and b.
                    sp.setType(key);
                    // the type is a 1-based index into the cached quan types
                    sp.setName(((QuanType) BaseApplication.getInstance().getQuanTypeCache()
                            .get(Integer.valueOf(sp.getType()).intValue() - 1)).getName());
                    String sonValueOfSelfTag = jo4.optString(sp.getType());
                    if (StringUtil.isNotEmpty(sonValueOfSelfTag)) {
                        if (sonValueOfSelfTag.contains(" ")) {
                            String[] sonValues = sonValueOfSelfTag.split(" ");
                            for (int i = 0; i < sonValues.length; i++) {
                                sp.getSonLabelList().add(sonValues[i]);
                            }
                        } else {
                            sp.getSonLabelList().add(sonValueOfSelfTag);
                        }
                    }
                    personLabelList.add(sp);
                }
                cl.setLabelList(personLabelList);
            } catch (Exception e) {
            }
        }

        // The three count fields are taken from personStat only when the top-level object lacks
        // the matching key. The period counters below are always taken from it.
        if (jo.has("personStat")) {
            JSONObject personStat = jo.optJSONObject("personStat");
            if (!jo.has("beAgreeNum")) {
                cl.setBeAgreeNum(personStat.optInt("allBeAgreeCount"));
            }
            if (!jo.has("fansCount")) {
                cl.setFansCount(personStat.optInt("allFansCount"));
            }
            if (!jo.has("beDisAgreeNum")) {
                cl.setBeDisAgreeNum(personStat.optInt("allBeDisAgreeCount"));
            }
            cl.setAllAttitudeCount(personStat.optLong("allAttitudeCount"));
            cl.setAllCommentCount(personStat.optLong("allCommentCount"));
            cl.setAllAgreeCount(personStat.optLong("allAgreeCount"));
            cl.setDayAgreeCount(personStat.optLong("dayAgreeCount"));
            cl.setWeekAgreeCount(personStat.optLong("weekAgreeCount"));
            cl.setMonthAgreeCount(personStat.optLong("monthAgreeCount"));
            cl.setAllDisAgreeCount(personStat.optLong("allDisAgreeCount"));
            cl.setDayDisAgreeCount(personStat.optLong("dayDisAgreeCount"));
            cl.setWeekDisAgreeCount(personStat.optLong("weekDisAgreeCount"));
            cl.setMonthDisAgreeCount(personStat.optLong("monthDisAgreeCount"));
        }

        cl.setSpreadWays(SpreadWay.getSpreadWayList(profile.optJSONArray("spreadWayList")));
        // The help fields are read only when accountHelpCount is present. helpTime is parsed from
        // its string form, and empty becomes 0.
        if (jo.has("accountHelpCount")) {
            String helpTime = jo.optString("helpTime");
            cl.setHelpTime(StringUtil.isEmpty(helpTime) ? 0 : Long.parseLong(helpTime));
            cl.setAccountHelpCount(jo.optInt("accountHelpCount"));
            cl.setAccountHelpCountInChannel(jo.optInt("accountHelpCountInChannel"));
        }
        return cl;
    }

    public int getAccountHelpCount() {
        return accountHelpCount;
    }

    public void setAccountHelpCount(int accountHelpCount) {
        this.accountHelpCount = accountHelpCount;
    }

    public int getAccountHelpCountInChannel() {
        return accountHelpCountInChannel;
    }

    public void setAccountHelpCountInChannel(int accountHelpCountInChannel) {
        this.accountHelpCountInChannel = accountHelpCountInChannel;
    }

    public long getHelpTime() {
        return helpTime;
    }

    public void setHelpTime(long helpTime) {
        this.helpTime = helpTime;
    }

    public List<SpreadWay> getSpreadWays() {
        return spreadWays;
    }

    public void setSpreadWays(List<SpreadWay> spreadWays) {
        this.spreadWays = spreadWays;
    }

    public long getAllAttitudeCount() {
        return allAttitudeCount;
    }

    public void setAllAttitudeCount(long allAttitudeCount) {
        this.allAttitudeCount = allAttitudeCount;
    }

    public long getAllCommentCount() {
        return allCommentCount;
    }

    public void setAllCommentCount(long allCommentCount) {
        this.allCommentCount = allCommentCount;
    }

    public long getAllAgreeCount() {
        return allAgreeCount;
    }

    public void setAllAgreeCount(long allAgreeCount) {
        this.allAgreeCount = allAgreeCount;
    }

    public long getAllDisAgreeCount() {
        return allDisAgreeCount;
    }

    public void setAllDisAgreeCount(long allDisAgreeCount) {
        this.allDisAgreeCount = allDisAgreeCount;
    }

    public long getDayAgreeCount() {
        return dayAgreeCount;
    }

    public void setDayAgreeCount(long dayAgreeCount) {
        this.dayAgreeCount = dayAgreeCount;
    }

    public long getWeekAgreeCount() {
        return weekAgreeCount;
    }

    public void setWeekAgreeCount(long weekAgreeCount) {
        this.weekAgreeCount = weekAgreeCount;
    }

    public long getMonthAgreeCount() {
        return monthAgreeCount;
    }

    public void setMonthAgreeCount(long monthAgreeCount) {
        this.monthAgreeCount = monthAgreeCount;
    }

    public long getDayDisAgreeCount() {
        return dayDisAgreeCount;
    }

    public void setDayDisAgreeCount(long dayDisAgreeCount) {
        this.dayDisAgreeCount = dayDisAgreeCount;
    }

    public long getWeekDisAgreeCount() {
        return weekDisAgreeCount;
    }

    public void setWeekDisAgreeCount(long weekDisAgreeCount) {
        this.weekDisAgreeCount = weekDisAgreeCount;
    }

    public long getMonthDisAgreeCount() {
        return monthDisAgreeCount;
    }

    public void setMonthDisAgreeCount(long monthDisAgreeCount) {
        this.monthDisAgreeCount = monthDisAgreeCount;
    }

    /**
     * Returns the live map. The parser fills it through this getter, and callers' changes are
     * shared with this contact.
     */
    public HashMap<Long, String> getNicknameJsonMap() {
        return nicknameJsonMap;
    }

    public void setNicknameJsonMap(HashMap<Long, String> nicknameJsonMap) {
        this.nicknameJsonMap = nicknameJsonMap;
    }

    public List<AddContentListBean> getAddContentListBeans() {
        return addContentListBeans;
    }

    public void setAddContentListBeans(List<AddContentListBean> addContentListBeans) {
        this.addContentListBeans = addContentListBeans;
    }

    public double getIntimacyRate() {
        return intimacyRate;
    }

    public void setIntimacyRate(double intimacyRate) {
        this.intimacyRate = intimacyRate;
    }

    public void setMinDepth(int minDepth) {
        this.minDepth = minDepth;
    }

    public int getKnowWay() {
        return knowWay;
    }

    public void setKnowWay(int knowWay) {
        this.knowWay = knowWay;
    }

    public int getStrangeFlag() {
        return strangeFlag;
    }

    public void setStrangeFlag(int strangeFlag) {
        this.strangeFlag = strangeFlag;
    }

    public boolean isConcern() {
        return isConcern;
    }

    public void setConcern(boolean concern) {
        isConcern = concern;
    }

    public String getFansSource() {
        return fansSource;
    }

    public void setFansSource(String fansSource) {
        this.fansSource = fansSource;
    }

    /**
     * Returns the stored list as set by the parser. It may be whatever
     * Reputation.getReputationList produced, including for a missing reputation array.
     */
    @Override
    public List<Reputation> getReputations() {
        return reputations;
    }

    public void setReputations(List<Reputation> reputations) {
        this.reputations = reputations;
    }

    public String getDisShowFollowListFlag() {
        return disShowFollowListFlag;
    }

    public void setDisShowFollowListFlag(String disShowFollowListFlag) {
        this.disShowFollowListFlag = disShowFollowListFlag;
    }

    public String getDisShowFansListFlag() {
        return disShowFansListFlag;
    }

    public void setDisShowFansListFlag(String disShowFansListFlag) {
        this.disShowFansListFlag = disShowFansListFlag;
    }

    public String getDisShowAgreeListFlag() {
        return disShowAgreeListFlag;
    }

    public void setDisShowAgreeListFlag(String disShowAgreeListFlag) {
        this.disShowAgreeListFlag = disShowAgreeListFlag;
    }

    public String getDisShowDisAgreeListFlag() {
        return disShowDisAgreeListFlag;
    }

    public void setDisShowDisAgreeListFlag(String disShowDisAgreeListFlag) {
        this.disShowDisAgreeListFlag = disShowDisAgreeListFlag;
    }

    public String getfeedToFriendFlag() {
        return feedToFriendFlag;
    }

    public void setfeedToFriendFlag(String feedToFriendFlag) {
        this.feedToFriendFlag = feedToFriendFlag;
    }

    public int getFeedToStrangerFlag() {
        return feedToStrangerFlag;
    }

    public void setFeedToStrangerFlag(int feedToStrangerFlag) {
        this.feedToStrangerFlag = feedToStrangerFlag;
    }

    public int getNotifiBatchImFlag() {
        return notifiBatchImFlag;
    }

    public int getUnReceiveBatchImFlag() {
        return unReceiveBatchImFlag;
    }

    public void setUnReceiveBatchImFlag(int unReceiveBatchImFlag) {
        this.unReceiveBatchImFlag = unReceiveBatchImFlag;
    }


    public void setNotifiBatchImFlag(int notifiBatchImFlag) {
        this.notifiBatchImFlag = notifiBatchImFlag;
    }

    public int getUnfollowFlag() {
        return unfollowFlag;
    }

    public void setUnfollowFlag(int unfollowFlag) {
        this.unfollowFlag = unfollowFlag;
    }

    public int getBeDisShowCardFlag() {
        return beDisShowCardFlag;
    }

    public void setBeDisShowCardFlag(int beDisShowCardFlag) {
        this.beDisShowCardFlag = beDisShowCardFlag;
    }

    public int getDisShowCardFlag() {
        return disShowCardFlag;
    }

    public void setDisShowCardFlag(int disShowCardFlag) {
        this.disShowCardFlag = disShowCardFlag;
    }

    public int getDisturbFlag() {
        return disturbFlag;
    }

    public void setDisturbFlag(int disturbFlag) {
        this.disturbFlag = disturbFlag;
    }

    public int getFollowMsgDisturbFlag() {
        return followMsgDisturbFlag;
    }

    public void setFollowMsgDisturbFlag(int followMsgDisturbFlag) {
        this.followMsgDisturbFlag = followMsgDisturbFlag;
    }

    public int getOftenFlag() {
        return oftenFlag;
    }

    public void setOftenFlag(int oftenFlag) {
        this.oftenFlag = oftenFlag;
    }

    public boolean isOftenFlagForDisplay() {
        return oftenFlagForDisplay;
    }

    public void setOftenFlagForDisplay(boolean oftenFlagForDisplay) {
        this.oftenFlagForDisplay = oftenFlagForDisplay;
    }

    public String getMobiles() {
        return mobiles;
    }

    public void setMobiles(String mobiles) {
        this.mobiles = mobiles;
    }

    /**
     * Copies only the id, display fields, friend flags and sort key. Lists, remark, relation state
     * and counters stay at their defaults. The name is copied through getName, so the clone can
     * receive the remark as its name.
     */
    public static CloudContact simplyClone(CloudContact contact) {
        CloudContact cl = new CloudContact();
        cl.setAccountId(contact.getAccountId());
        cl.setName(contact.getName());
        cl.setLogo(contact.getLogo());
        cl.setfAlpha(contact.getfAlpha());
        cl.setMobile(contact.getMobile());
        cl.setFriendFlag(contact.getFriendFlag());
        cl.setFansFriendFlag(contact.getFansFriendFlag());
        cl.setOftenFansFriendFlag(contact.getOftenFansFriendFlag());
        cl.setOftenFriendFlag(contact.getOftenFriendFlag());
        cl.setSort_key(contact.getSort_key());
        return cl;
    }

    /**
     * Returns the nickname stored for this id when it is non-empty. Otherwise it returns getName,
     * which may itself be the remark.
     */
    public String getNameConcernQuanNick(long quanId) {
        String nickname = nicknameJsonMap.get(quanId);
        if (!TextUtils.isEmpty(nickname)) return nickname;
        return getName();
    }

    /**
     * Checks in order: the remark when remark names are enabled, then the normalized nickname for
     * the id, then getName.
     */
    public String getNameConcernBackupConcernQuanNick(long assignId) {
        if (isNeedRemarkName && !TextUtils.isEmpty(getRemark())) {
            return getRemark();
        }
        String nickname = nicknameJsonMap.get(assignId);
        if (!TextUtils.isEmpty(nickname)) return StringUtil.normalize(nickname);
        return getName();
    }

    public String getSocialJson() {
        return socialJson;
    }

    public void setSocialJson(String socialJson) {
        this.socialJson = socialJson;
    }

    public String getInterestJson() {
        return interestJson;
    }

    public void setInterestJson(String interestJson) {
        this.interestJson = interestJson;
    }

    public int getTalkChannel() {
        return talkChannel;
    }

    public void setTalkChannel(int talkChannel) {
        this.talkChannel = talkChannel;
    }

    public List<Interest> getInterestList() {
        return interestList;
    }

    public void setInterestList(List<Interest> interestList) {
        this.interestList = interestList;
    }

    private List<PersonLabel> labelList = new ArrayList<PersonLabel>();

    /**
     * Returns the raw remark field, without the ChatHistoryManager cache or normalization that
     * getRemark applies.
     */
    public String getOriRemark() {
        return remark;
    }

    public List<PersonLabel> getLabelList() {
        return labelList;
    }

    public void setLabelList(List<PersonLabel> labelList) {
        this.labelList = labelList;
    }

    public int getOftenFriendFlag() {
        return oftenFriendFlag;
    }

    public void setOftenFriendFlag(int oftenFriendFlag) {
        this.oftenFriendFlag = oftenFriendFlag;
    }

    public int getOftenFansFriendFlag() {
        return oftenFansFriendFlag;
    }

    public void setOftenFansFriendFlag(int oftenFansFriendFlag) {
        this.oftenFansFriendFlag = oftenFansFriendFlag;
    }


    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public long getRaid() {
        return raid;
    }

    public void setRaid(long raid) {
        this.raid = raid;
    }

    public long getBeFansFriendTime() {
        return beFansFriendTime;
    }

    public String getBeFriendAddress() {
        return beFriendAddress;
    }

    public void setBeFriendAddress(String beFriendAddress) {
        this.beFriendAddress = beFriendAddress;
    }

    public void setBeFansFriendTime(long beFansFriendTime) {
        this.beFansFriendTime = beFansFriendTime;
    }

    public long getLikeTime() {
        return likeTime;
    }

    public void setLikeTime(long likeTime) {
        this.likeTime = likeTime;
    }

    public int getPrimarySortIndex() {
        return primarySortIndex;
    }

    public void setPrimarySortIndex(int primarySortIndex) {
        this.primarySortIndex = primarySortIndex;
    }

    public int getInviteFlag() {
        return inviteFlag;
    }

    public void setInviteFlag(int inviteFlag) {
        this.inviteFlag = inviteFlag;
    }

    public int getFansInviteFlag() {
        return fansInviteFlag;
    }

    public void setFansInviteFlag(int fansInviteFlag) {
        this.fansInviteFlag = fansInviteFlag;
    }

    /**
     * Uses the larger of minDepth and assignDepth. A depth of 0 or less gives empty text, depths 1
     * to 4 get their own label, and anything from 5 up shares the 5 label. For example, minDepth 2
     * with assignDepth 3 gives the 3 label, and minDepth 0 with assignDepth 7 gives the 5 label.
     */
    public String getCurDepthRelationStr(int assignDepth) {
        int depth = Math.max(minDepth, assignDepth);
        if (depth <= 0) {
            return "";
        } else {
            String depthText = "5度";
            if (depth == 1) {
                depthText = "1度";
            } else if (depth == 2) {
                depthText = "2度";
            } else if (depth == 3) {
                depthText = "3度";
            } else if (depth == 4) {
                depthText = "4度";
            }
            return depthText;
        }
    }

    /**
     * Same depth rule as getCurDepthRelationStr, but each label carries the longer suffix.
     */
    public String getCurDepthRelationStrFullName(int assignDepth) {
        int depth = Math.max(minDepth, assignDepth);
        if (depth <= 0) {
            return "";
        } else {
            String depthText = "5度人脉";
            if (depth == 1) {
                depthText = "1度人脉";
            } else if (depth == 2) {
                depthText = "2度人脉";
            } else if (depth == 3) {
                depthText = "3度人脉";
            } else if (depth == 4) {
                depthText = "4度人脉";
            }
            return depthText;
        }
    }

    /**
     * Despite its name, this returns the larger of minDepth and assignDepth. For example, minDepth
     * 1 with assignDepth 3 returns 3.
     */
    public int getMinDepth(int assignDepth) {
        return Math.max(minDepth, assignDepth);
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getExpireTimeToMe() {
        return expireTimeToMe;
    }

    public void setExpireTimeToMe(long expireTimeToMe) {
        this.expireTimeToMe = expireTimeToMe;
    }

    public long getSenderFansFriendApplyAid() {
        return senderFansFriendApplyAid;
    }

    public void setSenderFansFriendApplyAid(long senderFansFriendApplyAid) {
        this.senderFansFriendApplyAid = senderFansFriendApplyAid;
    }

    /**
     * Returns expireTimeToMe when senderFansFriendApplyAid equals getAccountId, and expireTime
     * otherwise. If both ids are 0, expireTimeToMe is chosen.
     */
    public long getRealFansFriendExpireTime() {
        if (senderFansFriendApplyAid == getAccountId()) {
            return expireTimeToMe;
        } else {
            return expireTime;
        }
    }

    /**
     * A blocked contact always gets the black icon, whatever its type. Only types 0 and 4 have
     * their own icons, and every other type shows the addable icon.
     */
    public int getContactTypeIconRes() {
        if (isBlack()) {
            return DrawableRes.contact_type_black;
        }
        switch (getContactType()) {
            case INVITE_FLAG_I_INVITE_TA_NEED_SECOND_CONFIRM:
                return DrawableRes.contact_type_invitable;
            case INVITE_FLAG_DONE:
                return DrawableRes.contact_type_like_each_other;
            default:
                return DrawableRes.contact_type_addable;
        }
    }

    /**
     * friendFlag 1 is checked before inviteFlag, so an added contact never shows the waiting text
     * even when inviteFlag is 2.
     */
    public String getContactTypeStrForLocalList() {
        if (getFriendFlag() == 1) {
            return "已添加";
        }
        if (inviteFlag == INVITE_FLAG_I_INVITE_TA_NO_SECOND_CONFIRM) {
            return "等待验证";
        }
        return "添加";
    }

    /**
     * The blocked state is checked first. Types 0 to 4 each map to a label, and any other value
     * gives the invalid text.
     */
    public String getStatusStr() {
        if (isBlack()) {
            return "已屏蔽";
        }
        switch (getContactType()) {
            case INVITE_FLAG_I_INVITE_TA_NEED_SECOND_CONFIRM:
                return "手机联系人";
            case INVITE_FLAG_TA_INVITE_ME_NEED_SECOND_CONFIRM:
                return "可添加";
            case INVITE_FLAG_I_INVITE_TA_NO_SECOND_CONFIRM:
                return "等待验证";
            case INVITE_FLAG_TA_INVITE_ME_NO_SECOND_CONFIRM:
                return "可接受";
            case INVITE_FLAG_DONE:
                return "互为好友";
            default:
                return "无效";
        }
    }

    /**
     * For fansInviteFlag 0, the text depends on whether raid equals getAccountId. Values 1 and 2
     * map to agreed and refused texts, and any other value returns empty.
     */
    public String getNewFansFlagStr() {
        if (fansInviteFlag == 0) {
            if (getRaid() == getAccountId()) {
                return "等待验证";
            }
            return "同意";
        }
        if (fansInviteFlag == 1) {
            return "已同意";
        }
        if (fansInviteFlag == 2) {
            return "已拒绝";
        }
        return "";
    }

    /**
     * The flags are checked in the order 0, 1, 3, 2, 4. Flag 3 shows the waiting-confirm text only
     * when source is "6". Unknown flags return empty.
     */
    public String getNewFriendFlagStr() {
        if (inviteFlag == INVITE_FLAG_I_INVITE_TA_NEED_SECOND_CONFIRM) {
            return "等待验证";
        }
        if (inviteFlag == INVITE_FLAG_TA_INVITE_ME_NEED_SECOND_CONFIRM) {
            return "同意";
        }
        if (inviteFlag == INVITE_FLAG_TA_INVITE_ME_NO_SECOND_CONFIRM) {
            if ("6".equals(source)) {
                return "等待确认";
            }
            return "同意";
        }
        if (inviteFlag == INVITE_FLAG_I_INVITE_TA_NO_SECOND_CONFIRM) {
            return "等待验证";
        }
        if (inviteFlag == INVITE_FLAG_DONE) {
            return "已同意";
        }
        return "";
    }

    /**
     * Builds a drawable name from the part of feeling before the first colon, or from the whole
     * feeling. For example, feeling "3:x" looks up icon_person_heart_small_3. getIdentifier
     * returns 0 when no drawable has that name.
     */
    public int getMoodImage(Context context) {
        if (getFeeling().contains(":")) {
            return context.getResources()
                    .getIdentifier("icon_person_heart_small_" + getFeeling().split(":")[0], "drawable",
                            context.getPackageName());
        }
        return context.getResources()
                .getIdentifier("icon_person_heart_small_" + getFeeling(), "drawable", context.getPackageName());
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isMarkAsNewFriend() {
        return isMarkAsNewFriend;
    }

    public void setIsMarkAsNewFriend(boolean isMarkAsNewFriend) {
        this.isMarkAsNewFriend = isMarkAsNewFriend;
    }

    /**
     * Returns the remark when remark names are enabled and getRemark is non-empty. Otherwise it
     * returns the base name. Sorting keys and clones built from getName inherit this choice.
     */
    @Override
    public String getName() {
        if (isNeedRemarkName) {
            if (!TextUtils.isEmpty(getRemark())) {
                return getRemark();
            }
        }
        return super.getName();
    }

    @Override
    public String getRealName() {
        return super.getRealName();
    }

    public ArrayList<String> getcPhones() {
        return cPhones;
    }

    public void setcPhones(ArrayList<String> cPhones) {
        this.cPhones = cPhones;
    }

    public ArrayList<String> getcEmails() {
        return cEmails;
    }

    public void setcEmails(ArrayList<String> cEmails) {
        this.cEmails = cEmails;
    }

    @Override
    public long getType() {
        return 1L;
    }

    /**
     * The cached remark for this account id takes priority over the stored field. Either value is
     * passed through StringUtil.normalize before it is returned.
     */
    @Override
    public String getRemark() {
        if (ChatHistoryManager.getInstance().getRemark(getAccountId()) != null) {
            return StringUtil.normalize(ChatHistoryManager
                    .getInstance().getRemark(getAccountId()));
        }
        return StringUtil.normalize(remark);
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getTimeBecomeFriend() {
        return timeBecomeFriend;
    }

    public void setTimeBecomeFriend(long timeBecomeFriend) {
        this.timeBecomeFriend = timeBecomeFriend;
    }

    public long getFollowTime() {
        return followTime;
    }

    public void setFollowTime(long followTime) {
        this.followTime = followTime;
    }

    public long getBeFollowTime() {
        return beFollowTime;
    }

    public void setBeFollowTime(long beFollowTime) {
        this.beFollowTime = beFollowTime;
    }


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSelfDes() {
        return selfDes;
    }

    public void setSelfDes(String selfDes) {
        this.selfDes = selfDes;
    }

    public String getSelfDesToFans() {
        return selfDesToFans;
    }

    public void setSelfDesToFans(String selfDesToFans) {
        this.selfDesToFans = selfDesToFans;
    }

    public String getSignatureToFans() {
        return signatureToFans;
    }

    public void setSignatureToFans(String signatureToFans) {
        this.signatureToFans = signatureToFans;
    }

    public String getSayHelloContent() {
        return sayHelloContent;
    }

    public void setSayHelloContent(String sayHelloContent) {
        this.sayHelloContent = sayHelloContent;
    }

    public long getAid() {
        return aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public int getFansFriendFlag() {
        return fansFriendFlag;
    }

    public void setFansFriendFlag(int fansFriendFlag) {
        this.fansFriendFlag = fansFriendFlag;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getHometown() {
        return hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public int getSingleFlag() {
        return singleFlag;
    }

    public void setSingleFlag(int singleFlag) {
        this.singleFlag = singleFlag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getPrestige() {
        return prestige;
    }

    public void setPrestige(long prestige) {
        this.prestige = prestige;
    }

    public int getDepth1LinkCount() {
        return depth1LinkCount;
    }

    public void setDepth1LinkCount(int depth1LinkCount) {
        this.depth1LinkCount = depth1LinkCount;
    }

    public int getDepth2LinkCount() {
        return depth2LinkCount;
    }

    public void setDepth2LinkCount(int depth2LinkCount) {
        this.depth2LinkCount = depth2LinkCount;
    }

    public int getDepth3LinkCount() {
        return depth3LinkCount;
    }

    public void setDepth3LinkCount(int depth3LinkCount) {
        this.depth3LinkCount = depth3LinkCount;
    }

    public int getDepth4LinkCount() {
        return depth4LinkCount;
    }

    public void setDepth4LinkCount(int depth4LinkCount) {
        this.depth4LinkCount = depth4LinkCount;
    }

    public int getDepth5LinkCount() {
        return depth5LinkCount;
    }

    public void setDepth5LinkCount(int depth5LinkCount) {
        this.depth5LinkCount = depth5LinkCount;
    }

    public int getActiveScore() {
        return activeScore;
    }

    public void setActiveScore(int activeScore) {
        this.activeScore = activeScore;
    }

    public int getInteractScore() {
        return interactScore;
    }

    public void setInteractScore(int interactScore) {
        this.interactScore = interactScore;
    }

    public double getActiveScoreRate() {
        return activeScoreRate;
    }

    public void setActiveScoreRate(double activeScoreRate) {
        this.activeScoreRate = activeScoreRate;
    }

    public String getDataIntegrity() {
        return dataIntegrity;
    }

    public void setDataIntegrity(String dataIntegrity) {
        this.dataIntegrity = dataIntegrity;
    }

    public long getSocialUpdateTime() {
        return socialUpdateTime;
    }

    public void setSocialUpdateTime(long socialUpdateTime) {
        this.socialUpdateTime = socialUpdateTime;
    }

    public int getSocialFlag() {
        return socialFlag;
    }

    public void setSocialFlag(int socialFlag) {
        this.socialFlag = socialFlag;
    }

    public int getAuthFlag() {
        return authFlag;
    }

    public void setAuthFlag(int authFlag) {
        this.authFlag = authFlag;
    }

    public int getViewInfoFlag() {
        return viewInfoFlag;
    }

    public void setViewInfoFlag(int viewInfoFlag) {
        this.viewInfoFlag = viewInfoFlag;
    }

    public int getViewDynamicFlag() {
        return viewDynamicFlag;
    }

    public void setViewDynamicFlag(int viewDynamicFlag) {
        this.viewDynamicFlag = viewDynamicFlag;
    }

    public int getViewCountByOtherToMe() {
        return viewCountByOtherToMe;
    }

    public void setViewCountByOtherToMe(int viewCountByOtherToMe) {
        this.viewCountByOtherToMe = viewCountByOtherToMe;
    }

    public int getViewCountByMeToOther() {
        return viewCountByMeToOther;
    }

    public void setViewCountByMeToOther(int viewCountByMeToOther) {
        this.viewCountByMeToOther = viewCountByMeToOther;
    }

    public int getDisShowNearFeedFlag() {
        return disShowNearFeedFlag;
    }

    public void setDisShowNearFeedFlag(int disShowNearFeedFlag) {
        this.disShowNearFeedFlag = disShowNearFeedFlag;
    }

    public int getDisShowFeedFlag() {
        return disShowFeedFlag;
    }

    public void setDisShowFeedFlag(int disShowFeedFlag) {
        this.disShowFeedFlag = disShowFeedFlag;
    }

    public int getDisShowTempNearFeedFlag() {
        return disShowTempNearFeedFlag;
    }

    public void setDisShowTempNearFeedFlag(int disShowTempNearFeedFlag) {
        this.disShowTempNearFeedFlag = disShowTempNearFeedFlag;
    }

    public int getDisShowFeelingFlag() {
        return disShowFeelingFlag;
    }

    public void setDisShowFeelingFlag(int disShowFeelingFlag) {
        this.disShowFeelingFlag = disShowFeelingFlag;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getSocialId() {
        return socialId;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public long getUpdateSocialIdTime() {
        return updateSocialIdTime;
    }

    public void setUpdateSocialIdTime(long updateSocialIdTime) {
        this.updateSocialIdTime = updateSocialIdTime;
    }

    public long getResetQRCodeTime() {
        return resetQRCodeTime;
    }

    public void setResetQRCodeTime(long resetQRCodeTime) {
        this.resetQRCodeTime = resetQRCodeTime;
    }

    public int getNoSeeActiveFlag() {
        return noSeeActiveFlag;
    }

    public void setNoSeeActiveFlag(int noSeeActiveFlag) {
        this.noSeeActiveFlag = noSeeActiveFlag;
    }

    public int getNoSeeFeedFlag() {
        return noSeeFeedFlag;
    }

    public void setNoSeeFeedFlag(int noSeeFeedFlag) {
        this.noSeeFeedFlag = noSeeFeedFlag;
    }

    public int getNoSeeNearFeedFlag() {
        return noSeeNearFeedFlag;
    }

    public void setNoSeeNearFeedFlag(int noSeeNearFeedFlag) {
        this.noSeeNearFeedFlag = noSeeNearFeedFlag;
    }

    public int getNoSeeTempNearFeedFlag() {
        return noSeeTempNearFeedFlag;
    }

    public void setNoSeeTempNearFeedFlag(int noSeeTempNearFeedFlag) {
        this.noSeeTempNearFeedFlag = noSeeTempNearFeedFlag;
    }

    public int getNoSeeRmsgFlag() {
        return noSeeRmsgFlag;
    }

    public void setNoSeeRmsgFlag(int noSeeRmsgFlag) {
        this.noSeeRmsgFlag = noSeeRmsgFlag;
    }

    public int getBeDisShowRmsgFlag() {
        return beDisShowRmsgFlag;
    }

    public void setBeDisShowRmsgFlag(int beDisShowRmsgFlag) {
        this.beDisShowRmsgFlag = beDisShowRmsgFlag;
    }

    public int getNoSeeMoreRmsgFlag() {
        return noSeeMoreRmsgFlag;
    }

    public void setNoSeeMoreRmsgFlag(int noSeeMoreRmsgFlag) {
        this.noSeeMoreRmsgFlag = noSeeMoreRmsgFlag;
    }

    public int getBeDisShowMoreRmsgFlag() {
        return beDisShowMoreRmsgFlag;
    }

    public void setBeDisShowMoreRmsgFlag(int beDisShowMoreRmsgFlag) {
        this.beDisShowMoreRmsgFlag = beDisShowMoreRmsgFlag;
    }

    public int getNoSeeRmsgToMoreFlag() {
        return noSeeRmsgToMoreFlag;
    }

    public void setNoSeeRmsgToMoreFlag(int noSeeRmsgToMoreFlag) {
        this.noSeeRmsgToMoreFlag = noSeeRmsgToMoreFlag;
    }

    public int getBeDisShowRmsgToMoreFlag() {
        return beDisShowRmsgToMoreFlag;
    }

    public void setBeDisShowRmsgToMoreFlag(int beDisShowRmsgToMoreFlag) {
        this.beDisShowRmsgToMoreFlag = beDisShowRmsgToMoreFlag;
    }

    public int getNoSeeMoreRmsgToMoreFlag() {
        return noSeeMoreRmsgToMoreFlag;
    }

    public void setNoSeeMoreRmsgToMoreFlag(int noSeeMoreRmsgToMoreFlag) {
        this.noSeeMoreRmsgToMoreFlag = noSeeMoreRmsgToMoreFlag;
    }

    public int getBeDisShowMoreRmsgToMoreFlag() {
        return beDisShowMoreRmsgToMoreFlag;
    }

    public void setBeDisShowMoreRmsgToMoreFlag(int beDisShowMoreRmsgToMoreFlag) {
        this.beDisShowMoreRmsgToMoreFlag = beDisShowMoreRmsgToMoreFlag;
    }

    public int getNoStickerFlag() {
        return noStickerFlag;
    }

    public void setNoStickerFlag(int noStickerFlag) {
        this.noStickerFlag = noStickerFlag;
    }

    public int getBeNoStickerFlag() {
        return beNoStickerFlag;
    }

    public void setBeNoStickerFlag(int beNoStickerFlag) {
        this.beNoStickerFlag = beNoStickerFlag;
    }

    public int getDisFansImFlag() {
        return disFansImFlag;
    }

    public void setDisFansImFlag(int disFansImFlag) {
        this.disFansImFlag = disFansImFlag;
    }

    public int getDisFansImFlagToP() {
        return disFansImFlagToP;
    }

    public void setDisFansImFlagToP(int disFansImFlagToP) {
        this.disFansImFlagToP = disFansImFlagToP;
    }

    public int getDisFansImFlagToShowP() {
        return disFansImFlagToShowP;
    }

    public void setDisFansImFlagToShowP(int disFansImFlagToShowP) {
        this.disFansImFlagToShowP = disFansImFlagToShowP;
    }

    public int getDisShowActiveFlag() {
        return disShowActiveFlag;
    }

    public void setDisShowActiveFlag(int disShowActiveFlag) {
        this.disShowActiveFlag = disShowActiveFlag;
    }

    public int getBedisShowActiveFlag() {
        return bedisShowActiveFlag;
    }

    public void setBedisShowActiveFlag(int bedisShowActiveFlag) {
        this.bedisShowActiveFlag = bedisShowActiveFlag;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getDayFansCount() {
        return dayFansCount;
    }

    public void setDayFansCount(int dayFansCount) {
        this.dayFansCount = dayFansCount;
    }

    public int getWeekFansCount() {
        return weekFansCount;
    }

    public void setWeekFansCount(int weekFansCount) {
        this.weekFansCount = weekFansCount;
    }

    public int getMonthFansCount() {
        return monthFansCount;
    }

    public void setMonthFansCount(int monthFansCount) {
        this.monthFansCount = monthFansCount;
    }

    public int getFollowedHomeCount() {
        return followedHomeCount;
    }

    public void setFollowedHomeCount(int followedHomeCount) {
        this.followedHomeCount = followedHomeCount;
    }

    public BridgeBean getBridge() {
        return bridge;
    }

    public void setBridge(BridgeBean bridge) {
        this.bridge = bridge;
    }

    public int getSummonFlag() {
        return summonFlag;
    }

    public void setSummonFlag(int summonFlag) {
        this.summonFlag = summonFlag;
    }

    public long getFeelingTime() {
        return feelingTime;
    }

    public void setFeelingTime(long feelingTime) {
        this.feelingTime = feelingTime;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getLikeType() {
        return likeType;
    }

    public void setLikeType(int likeType) {
        this.likeType = likeType;
    }

    public String getWork() {
        return work;
    }

    public void setWork(String work) {
        this.work = work;
    }

    public int getBeAgreeNum() {
        return beAgreeNum;
    }

    public void setBeAgreeNum(int beAgreeNum) {
        this.beAgreeNum = beAgreeNum;
    }

    public int getBeNeutralNum() {
        return beNeutralNum;
    }

    public void setBeNeutralNum(int beNeutralNum) {
        this.beNeutralNum = beNeutralNum;
    }

    public int getBeDisAgreeNum() {
        return beDisAgreeNum;
    }

    public void setBeDisAgreeNum(int beDisAgreeNum) {
        this.beDisAgreeNum = beDisAgreeNum;
    }

    public String getFeeling() {
        return feeling;
    }

    public void setFeeling(String feeling) {
        this.feeling = feeling;
    }

    public int getLogoFlag() {
        return logoFlag;
    }

    public void setLogoFlag(int logoFlag) {
        this.logoFlag = logoFlag;
    }

    public String getLogos() {
        return logos;
    }

    public void setLogos(String logos) {
        this.logos = logos;
    }

    public SchoolInfo getSchoolInfo() {
        return schoolInfo;
    }

    public void setSchoolInfo(SchoolInfo schoolInfo) {
        this.schoolInfo = schoolInfo;
    }

    public int getStrangerViewInfo() {
        return strangerViewInfo;
    }

    public void setStrangerViewInfo(int strangerViewInfo) {
        this.strangerViewInfo = strangerViewInfo;
    }

    public double getRange() {
        return range;
    }

    public void setRange(double range) {
        this.range = range;
    }

    public String getOtherDesToFans() {
        return otherDesToFans;
    }

    public void setOtherDesToFans(String otherDesToFans) {
        this.otherDesToFans = otherDesToFans;
    }

    public String getOtherDes() {
        return otherDes;
    }

    public void setOtherDes(String otherDes) {
        this.otherDes = otherDes;
    }

    /**
     * Returns the array itself, so callers share it with this contact.
     */
    public String[] getSayHelloContentArr() {
        return sayHelloContentArr;
    }

    public void setSayHelloContentArr(String[] sayHelloContentArr) {
        this.sayHelloContentArr = sayHelloContentArr;
    }

    public long[] getSayHelloAidArr() {
        return sayHelloAidArr;
    }

    public void setSayHelloAidArr(long[] sayHelloAidArr) {
        this.sayHelloAidArr = sayHelloAidArr;
    }

    public boolean isRecommendFlag() {
        return recommendFlag;
    }

    public void setRecommendFlag(boolean recommendFlag) {
        this.recommendFlag = recommendFlag;
    }

    @Override
    public int getItemPosition() {
        return itemPosition;
    }

    /**
     * Adapters built on MultiItemEntity choose the layout from getItemType, which here always
     * equals getSearchType.
     */
    @Override
    public int getItemType() {
        return getSearchType();
    }

    @Override
    public void setItemPosition(int pos) {
        itemPosition = pos;
    }

    @Override
    public int getSearchType() {
        return 19;
    }

    /**
     * Divider flags for the list row. Both start false and only the ListItem setters change them.
     */
    private boolean hasBottomThickLine = false;
    private boolean hasBottomLine = false;
    private int itemPosition = 0;


    @Override
    public boolean hasThickBottomLine() {
        return hasBottomThickLine;
    }

    @Override
    public boolean hasThinBottomLine() {
        return hasBottomLine;
    }

    @Override
    public void setHasBottomThickLine(boolean enable) {
        hasBottomThickLine = enable;
    }

    @Override
    public void setHasBottomThinLine(boolean enable) {
        hasBottomLine = enable;
    }

    /**
     * Prefixes the id, so id 42 gives "person_42".
     */
    @Override
    public String getModelUstr() {
        return "person_" + getId();
    }

    /**
     * Compares only the even positions of the space-split key against sort_key. For example, "a b
     * c" against "a x c" checks indexes 0 and 2 and returns true. A key with more parts than
     * sort_key, or a null key, throws inside the try and yields false.
     */
    public boolean isSamePinyin(String key) {
        try {
            String[] keys = key.split(" ");
            String[] sort_keys = getSort_key().split(" ");
            for (int i = 0; i < keys.length; i = i + 2) {
                if (!keys[i].equals(sort_keys[i]))
                    return false;
            }
        } catch (Exception ignored) {
            return false;
        }
        return true;
    }

    /**
     * Formats the raw day for display: "1" gives the 24-hour text, "long" or "-1" gives the
     * permanent text, and any other value gets the day suffix, so "7" shows as seven days. Null or
     * empty is returned unchanged.
     */
    public String getDay() {
        if (TextUtils.isEmpty(day)) return day;
        if (day.equals("1")) return "24小时";
        if (day.equals("long") || day.equals("-1")) return "永久";
        return day + "天";
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public int getRelationFlag() {
        return relationFlag;
    }

    /**
     * Also stamps the update time, so every parser call refreshes it. changeRelationFlag writes
     * the field directly and does not stamp the time.
     */
    public void setRelationFlag(int relationFlag) {
        this.relationFlag = relationFlag;
        this.setUpdateDataTime(System.currentTimeMillis());
    }

    /**
     * Only codes 2, 4, 5 and 6 count as following. Codes 1 and 3, and any unknown value including
     * 0, give false.
     */
    public boolean getFollowState(int relationFlag) {
        return relationFlag == RELATION_FLAG_I_FOLLOW_TA
                || relationFlag == RELATION_FLAG_FOLLOW_EACH_OTHER
                || relationFlag == RELATION_FLAG_I_SILENCE_FOLLOW_TA
                || relationFlag == RELATION_FLAG_I_SILENCE_FOLLOW_TA_AND_TA_FOLLOW_ME;
    }

    public boolean getFollowState() {
        return getFollowState(relationFlag);
    }

    /**
     * Unfollowing keeps the other side's follow: 4 or 6 becomes 3, and anything else becomes 1.
     * Following from 3 gives 4, or 6 when silent. From any other code it gives 2, or 5 when
     * silent. For example, 3 followed silently becomes 6.
     */
    public void changeRelationFlag(boolean isFollow, boolean isFollowSilence) {
        if (!isFollow) {//取消关注
            if (relationFlag == RELATION_FLAG_I_SILENCE_FOLLOW_TA_AND_TA_FOLLOW_ME
                    || relationFlag == RELATION_FLAG_FOLLOW_EACH_OTHER) {
                relationFlag = RELATION_FLAG_TA_FOLLOW_I;
            } else {
                relationFlag = RELATION_FLAG_NONE;
            }
        } else {//关注
            if (!isFollowSilence) {//非静默关注
                if (relationFlag == RELATION_FLAG_TA_FOLLOW_I) {
                    relationFlag = RELATION_FLAG_FOLLOW_EACH_OTHER;
                } else {
                    relationFlag = RELATION_FLAG_I_FOLLOW_TA;
                }
            } else {
                if (relationFlag == RELATION_FLAG_TA_FOLLOW_I) {
                    relationFlag = RELATION_FLAG_I_SILENCE_FOLLOW_TA_AND_TA_FOLLOW_ME;
                } else {
                    relationFlag = RELATION_FLAG_I_SILENCE_FOLLOW_TA;
                }
            }
        }
    }

    /**
     * socialJson is always stored as text. When socialFlag is 1, work comes from its industryName,
     * but only if the value is a JSON object. Otherwise the text is parsed into schoolInfo, and a
     * parse failure such as empty text is swallowed. Interests are then rebuilt: the list is
     * cleared, each key/value pair becomes an Interest, and the list is sorted. Empty or invalid
     * interestJson leaves the list empty.
     */
    private void parseSocialAndInterestingJson(JSONObject jo) {
        socialJson = jo.optString("socialJson");
        if (socialFlag == 1) {
            JSONObject jsonObject = jo.optJSONObject("socialJson");
            if (jsonObject != null) {
                work = jsonObject.optString("industryName");
            }
        } else {
            try {
                JSONObject jo1 = new JSONObject(socialJson);
                schoolInfo = new SchoolInfo(jo1, 1);
            } catch (Exception e) {
            }
        }
        interestJson = jo.optString("interestJson");
        interestList.clear();
        try {
            JSONObject jo2 = new JSONObject(interestJson);
            Iterator<String> iterator = jo2.keys();
            while (iterator != null && iterator.hasNext()) {
                String code = iterator.next();
                String name = jo2.optString(code);
                Interest interest = new Interest();
                interest.setCode(code);
                interest.setName(name);
                interestList.add(interest);
            }
            Collections.sort(interestList);
        } catch (Exception e1) {
        }
    }

    public int getSameHomeGuestFlag() {
        return sameHomeGuestFlag;
    }

    public void setSameHomeGuestFlag(int sameHomeGuestFlag) {
        this.sameHomeGuestFlag = sameHomeGuestFlag;
    }

    public String getSameHomeGuestList() {
        return sameHomeGuestList;
    }

    public void setSameHomeGuestList(String sameHomeGuestList) {
        this.sameHomeGuestList = sameHomeGuestList;
    }

    public int getRelationScore() {
        return relationScore;
    }

    public void setRelationScore(int relationScore) {
        this.relationScore = relationScore;
    }

    public int getSameHomeGuestSize() {
        return sameHomeGuestSize;
    }

    public void setSameHomeGuestSize(int sameHomeGuestSize) {
        this.sameHomeGuestSize = sameHomeGuestSize;
    }

    public String getSameHomeNameListFirstName() {
        return sameHomeNameListFirstName;
    }

    public void setSameHomeNameListFirstName(String sameHomeNameListFirstName) {
        this.sameHomeNameListFirstName = sameHomeNameListFirstName;
    }

    public List<RelationChain> getRelationChainList() {
        return relationChainList;
    }

    public void setRelationChainList(List<RelationChain> relationChainList) {
        this.relationChainList = relationChainList;
    }

    public ArrayList<ArrayList<RelationChain>> getAllRelationChainList() {
        return allRelationChainList;
    }

    public void setAllRelationChainList(ArrayList<ArrayList<RelationChain>> allRelationChainList) {
        this.allRelationChainList = allRelationChainList;
    }

    public boolean isNeedUpdateInfo() {
        return needUpdateInfo;
    }

    public void setNeedUpdateInfo(boolean needUpdateInfo) {
        this.needUpdateInfo = needUpdateInfo;
    }

    public String getBindStatus() {
        return bindStatus;
    }

    public void setBindStatus(String bindStatus) {
        this.bindStatus = bindStatus;
    }

    public List<RelationTag> getFriendRelationTagList() {
        return friendRelationTagList;
    }

    public void setFriendRelationTagList(List<RelationTag> friendRelationTagList) {
        this.friendRelationTagList = friendRelationTagList;
    }

    public List<RelationTag> getSelfRelationTagList() {
        return selfRelationTagList;
    }

    public void setSelfRelationTagList(List<RelationTag> selfRelationTagList) {
        this.selfRelationTagList = selfRelationTagList;
    }

    /**
     * When no card was parsed, this returns a new empty card on every call without storing it, so
     * changes made to that default are not kept.
     */
    public BusinessCard getBusinessCard() {
        return businessCard == null ? new BusinessCard() : businessCard;
    }

    public void setBusinessCard(BusinessCard businessCard) {
        this.businessCard = businessCard;
    }

    public int getContactFlag() {
        return contactFlag;
    }

    public void setContactFlag(int contactFlag) {
        this.contactFlag = contactFlag;
    }

    public String getRemarkDes() {
        return remarkDes;
    }

    public void setRemarkDes(String remarkDes) {
        this.remarkDes = remarkDes;
    }

    public String getRemarkImage() {
        return remarkImage;
    }

    public void setRemarkImage(String remarkImage) {
        this.remarkImage = remarkImage;
    }

    public int getSelfFlag() {
        return selfFlag;
    }

    public void setSelfFlag(int selfFlag) {
        this.selfFlag = selfFlag;
    }

    public int getSameFriendCount() {
        return sameFriendCount;
    }

    public void setSameFriendCount(int sameFriendCount) {
        this.sameFriendCount = sameFriendCount;
    }

    public int getSameGroupCount() {
        return sameGroupCount;
    }

    public void setSameGroupCount(int sameGroupCount) {
        this.sameGroupCount = sameGroupCount;
    }

    public String getmLabel() {
        return mLabel;
    }

    public void setmLabel(String mLabel) {
        this.mLabel = mLabel;
    }

    /**
     * Same pattern as getBusinessCard: a missing extension yields a new, unstored default on each
     * call.
     */
    public CloudContactExt getCloudContactExt() {
        return cloudContactExt == null ? new CloudContactExt() : cloudContactExt;
    }

    public void setCloudContactExt(CloudContactExt cloudContactExt) {
        this.cloudContactExt = cloudContactExt;
    }

    public int getFriendCount() {
        return friendCount;
    }

    public void setFriendCount(int friendCount) {
        this.friendCount = friendCount;
    }

    public int getBeLikeNum() {
        return beLikeNum;
    }

    public void setBeLikeNum(int beLikeNum) {
        this.beLikeNum = beLikeNum;
    }
}
