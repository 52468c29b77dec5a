/*
 * Models one message item parsed from a server JSON object and tells list adapters which row
 * layout to use for it. The JSON constructor copies flat fields, reads extra values from the ext
 * field both as text and as a nested object, and builds nested contacts, organisations and media.
 * It calls itself again for forwarded, source and target messages. getItemType combines the id,
 * the official-account topic, the template id, the lookMode prefix, the category and the IM
 * details flag into a view type, using the static helpers to check it against the supported
 * tables. The quote methods turn the target comment into a one-line preview and an optional image
 * click handler for an IMQuoteLayout.
 */
package com.calnonia.ismpbc.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.calnonia.core.model.BaseBean;
import com.calnonia.core.model.BeanJsonUtil;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.FileTypes;
import com.calnonia.core.model.ListItem;
import com.calnonia.core.model.MediaResource;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.util.RmsgViewCounter;
import com.calnonia.ismpbc.util.parsehtml.website.WeChatOfficialAccount;
import com.calnonia.plugin.im.IMQuoteLayout;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.KeyboardUtil;

import app.account.BaseApplication;
import app.chat.ImagePreviewHelper;
import compat.ColorUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides its own getters it answers the ListItem queries (position, separator lines, search type,
 * model key) and MultiItemEntity's getItemType; many of its fields are declared after the methods.
 */
public class Rmsg extends BaseBean implements ListItem, FileTypes, MultiItemEntity {
    /**
     * Values of type; only TYPE_ORGANIZATION is tested in this class, where it switches
     * getChannelNameInAdapter to the organisation wording.
     */
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_ORGANIZATION = 2;
    public static final int TYPE_CHAT_ROOM = 3;
    public static final int TYPE_SUBSCRIBE_ACCOUNT = 4; //订阅号

    /**
     * Template ids; getItemType adds 1000 to templateId, so TEMPLATE_SHARE_URL gives search type
     * 1002, and the constructor builds a Vote only for TEMPLATE_VOTE.
     */
    public static final int TEMPLATE_PIC_AND_TEXT = 1;
    public static final int TEMPLATE_SHARE_URL = 2;
    public static final int TEMPLATE_VOTE = 3;//投票
    public static final int TEMPLATE_FORWARD = 4;
    public static final int TEMPLATE_SB_JOIN_RELATION_CIRCLE = 101;
    public static final int TEMPLATE_REWARD_HELP = 101;
    public static final int TEMPLATE_OFFICIAL_CALL = 105;

    /**
     * Values of category. After the id and topic checks, a share-account item returns 1150 unless
     * its template type is in SUPPORT_TYPE_ARR but not in SUPPORT_TYPE_FOR_SHARE_ACCOUNT_ARR;
     * templateId 1 gives 1001, while templateId 2 and unsupported ids give 1150.
     */
    public static final int CATEGORY_CHANNEL = 1;
    public static final int CATEGORY_SHARE_ACCOUNT = 2;

    //渠道
    /**
     * 官方渠道
     */
    public static final long CHANNEL_9000 = 9000;
    /**
     * Channel template ids; through getItemType's 1000 offset, 9001 to 9003 become the search
     * types 10001 to 10003 listed in SUPPORT_TYPE_ARR.
     */
    public static final long CHANNEL_9000_TEMPLATE_9001 = 9001;
    public static final long CHANNEL_9000_TEMPLATE_9002 = 9002;
    public static final long CHANNEL_9000_TEMPLATE_9003 = 9003;
    /**
     * Unprefixed view types that getItemType may return for a template, each equal to 1000 plus a
     * templateId, e.g. templateId 4 gives 1004; order does not matter because isSupportThisType
     * scans the whole array.
     */
    public static final int[] SUPPORT_TYPE_ARR = new int[]{1001, 1002, 1101, 1003, 1102, 1103, 10001, 10002, 10003, 1105, 1004};
    /**
     * Template types that a share-account item collapses to the single type 1150; they are
     * compared with the search type after its lookMode prefix is removed.
     */
    public static final int[] SUPPORT_TYPE_FOR_SHARE_ACCOUNT_ARR = new int[]{1002};
    //本地节点ID
    public static final long LOCAL_ID_LAST_READ_TIPS = -1;
    /**
     * Negative ids mark local placeholder rows; getItemType maps -1, -2, -3 and -4 onto 1195,
     * 1196, 1197 and 1198, and any other negative id onto 1199.
     */
    public static final long LOCAL_ID_NO_RELATION_TIPS = -2;
    public static final long LOCAL_ID_NO_RELATION_RMSG_TIPS = -3;
    public static final long LOCAL_ID_RMSG_READ_OVER_TIPS = -4;
    private static final long serialVersionUID = 0;
    private boolean isSearchNode = false; // 是否是搜索节点
    /**
     * Set through setIMListDetailsMode. It only matters in getItemType for records whose template
     * is unsupported and whose category is not the share account, where it picks 99991 for the
     * current user's own messages and 99990 otherwise.
     */
    private boolean isIMListDetailsMode = false; // 是否是 IM 列表详情模式
    private int subType; // 子模版类型
    /**
     * Keeps the whole incoming object as text, before BeanJsonUtil.getBody narrows it, and stays
     * empty for objects built with the no-argument constructor.
     */
    private String bodyJsonStr = "";//原始json串
    /**
     * Filled by the JSON constructor with one nested Rmsg per element of forwardRmsgList; the
     * getter hands out this list itself, so callers that modify it change this record.
     */
    private ArrayList<Rmsg> forwardRmsgList = new ArrayList<Rmsg>();
    /**
     * Holds one MediaResource per object in the medialist array; null or non-object elements are
     * skipped rather than stored.
     */
    private ArrayList<MediaResource> mediaList = new ArrayList<MediaResource>();
    /**
     * Becomes the ten-million prefix of the template search type in getItemType, which strips it
     * again before matching and returning.
     */
    private int lookMode = 0;
    /**
     * Read back through the ListItem methods hasThinBottomLine and hasThickBottomLine; by default
     * a row has the thick separator and no thin one.
     */
    private boolean hasBottomLine = false;//是否有分割线
    private boolean hasBottomThickLine = true;//是否有粗分隔线
    /**
     * Both default to 2, but when ext is a JSON object the constructor overwrites them with its
     * noComment and noShare values, and a missing key there yields 0 rather than 2.
     */
    private int commentSign = 2;
    private int shareSign = 2;
    private int category = 1;   //分类 1、渠道 2、共享客户
    /**
     * Each contact list gets one entry per array element that converts without an exception; the
     * matching count fields are parsed separately and are not derived from these lists.
     */
    private ArrayList<CloudContact> relationLikeList = new ArrayList<CloudContact>();
    private ArrayList<CloudContact> likeList = new ArrayList<CloudContact>();
    private ArrayList<CloudContact> relationCommentPersonList = new ArrayList<CloudContact>();
    /**
     * getChannelNameInAdapter shows only the first name and the list size from the same-home list.
     */
    private ArrayList<AldeRioInfo> sameHomeList = new ArrayList<AldeRioInfo>();
    /**
     * Rendered in order, with gray arrows between the names, by getChannelNameInAdapter(true).
     */
    private ArrayList<AldeRioInfo> spreadHomeList = new ArrayList<AldeRioInfo>(); // 扩散路径，组织列表
    /**
     * Stored and returned by the ListItem position methods; this class never sets it on its own.
     */
    private int itemPosition = 0;

    /**
     * Leaves every field at its declared default: id 0, type 1, category 1, empty lists, and null
     * sender, channel and home objects. getItemType therefore takes the template path with
     * templateId 0, giving search type 1000, which is not in the supported table.
     */
    public Rmsg() {

    }

    /**
     * Takes the outer response object: the raw text is kept, and all fields are read from the body
     * that BeanJsonUtil.getBody returns. Missing keys fall back to the org.json opt defaults, so
     * numbers become 0, strings empty, booleans false, and lat and lng NaN.
     */
    public Rmsg(JSONObject object) {
        // Stamps the parse time through BaseBean before any field is read.
        setUpdateDataTime(System.currentTimeMillis());
        bodyJsonStr = object.toString();
        JSONObject json = BeanJsonUtil.getBody(object);
        id = json.optLong("id");
        // Only positive ids are counted, so local placeholder ids and records without an id never
        // reach RmsgViewCounter; nested messages parsed below are also counted, because they go
        // through this same constructor.
        if (id > 0) {
            RmsgViewCounter.getInstance().record(id);
        }
        aid = json.optLong("aid");
        channelId = json.optLong("channelId");
        templateId = json.optLong("templateId");
        // Overwrites the declared default of 1; a body without a type key yields 0, which is not
        // TYPE_ORGANIZATION.
        type = json.optInt("type");
        subType = json.optInt("subType");
        title = json.optString("title");
        content = json.optString("content");
        tagFlag = json.optInt("tagFlag");
        tag = json.optString("tag");
        sysTag = json.optString("sysTag");
        lat = json.optDouble("lat");
        lng = json.optDouble("lng");
        address = json.optString("address");
        areacode = json.optString("areacode");
        createTime = json.optLong("createTime");
        status = json.optInt("status");
        privacy = json.optInt("privacy");
        spreadDepth = json.optInt("spreadDepth");
        whiteAids = json.optString("whiteAids");
        blackAids = json.optString("blackAids");
        atAids = json.optString("atAids");
        auditStatus = json.optInt("auditStatus");
        commentCount = json.optInt("commentCount");
        forwardCount = json.optInt("forwardCount");
        firstCommentCount = json.optInt("firstCommentCount");
        canReadFirstCommentCount = json.optInt("canReadFirstCommentCount");
        likeCount = json.optInt("likeCount");
        friendCommentCount = json.optInt("friendCommentCount");
        friendLikeCount = json.optInt("friendLikeCount");
        likeFlag = json.optBoolean("likeFlag");
        saveTime = json.optLong("saveTime");
        saveFlag = json.optInt("saveFlag");
        // As with type, an absent key yields 0 here, which is neither CATEGORY_CHANNEL nor
        // CATEGORY_SHARE_ACCOUNT.
        category = json.optInt("category");
        relationLikeCount = json.optInt("relationLikeCount");
        relationDuiCount = json.optInt("relationDuiCount");
        relationCommentPersonNum = json.optInt("relationCommentPersonNum");
        relationCommentCount = json.optInt("relationCommentCount");
        helpCount = json.optInt("helpCount");
        friendHelpCount = json.optInt("friendHelpCount");
        // The server boolean is stored as 1 or 0, so helpFlag can stay an int like the other
        // flags.
        helpFlag = json.optBoolean("helpFlag") ? 1 : 0;
        helpAids = json.optString("helpAids");

        //扩展字段
        ext = json.optString("ext");
        if (!TextUtils.isEmpty(ext)) {
            // These keys are looked up in the ext text; the ids read here are what
            // getFatherHomeInfo and getSonHomeInfo match against the parsed home objects.
            wxgzhTopicId = JsonUtil.getValue(ext, "wxgzhTopicId", Long.class).longValue();
            fatherHomeId = JsonUtil.getValue(ext, "fatherHomeId", Long.class).longValue();
            sonHomeId = JsonUtil.getValue(ext, "sonHomeId", Long.class).longValue();
            rewardType = JsonUtil.getValue(ext, "rewardType", Integer.class).intValue();
            call = JsonUtil.getValue(ext, "call", String.class);
            JSONObject articleJson = JsonUtil.getValue(ext, "article", JSONObject.class);
            // extArticle stays null when ext has no article object; this Article is built with a
            // second argument of true, unlike the top-level article parsed below.
            if (articleJson != null) {
                extArticle = new Article(articleJson, true);
            }
            reason = JsonUtil.getValue(ext, "reason", String.class);
        }

        // A present wxgzhTopic key makes getItemType return 1151 for any non-negative id, before
        // the template is looked at.
        if (json.has("wxgzhTopic")) {
            wxgzhTopic = new WeChatOfficialAccount(json.optJSONObject("wxgzhTopic"));
        }
        homeId = json.optLong("homeId");
        pubHomeIds = json.optString("pubHomeIds");
        extHomeIds = json.optString("extHomeIds");
        pubFlag = json.optInt("pubFlag");
        topFlag = json.optInt("topFlag");
        allowCommentFlag = json.optInt("allowCommentFlag");
        // The three home objects are parsed without regard to fatherHomeId and sonHomeId; matching
        // them to those ids is left to the getters.
        if (json.has("home")) {
            homeInfo = new AldeRioInfo(json.optJSONObject("home"));
        }
        if (json.has("sonHome")) {
            sonHomeInfo = new AldeRioInfo(json.optJSONObject("sonHome"));
        }
        if (json.has("fatherHome")) {
            fatherHomeInfo = new AldeRioInfo(json.optJSONObject("fatherHome"));
        }

        // Non-object elements are skipped, so list positions need not match array positions.
        JSONArray sameHomeArray = json.optJSONArray("sameHomeList");
        if (sameHomeArray != null) {
            for (int i = 0; i < sameHomeArray.length(); i++) {
                if (sameHomeArray.optJSONObject(i) != null) {
                    AldeRioInfo info = new AldeRioInfo(sameHomeArray.optJSONObject(i));
                    sameHomeList.add(info);
                }
            }
        }

        JSONArray spreadHomeArray = json.optJSONArray("spreadHomeList");
        if (spreadHomeArray != null) {
            for (int i = 0; i < spreadHomeArray.length(); i++) {
                if (spreadHomeArray.optJSONObject(i) != null) {
                    AldeRioInfo info = new AldeRioInfo(spreadHomeArray.optJSONObject(i));
                    spreadHomeList.add(info);
                }
            }
        }

        // This branch runs only when ext is a JSON object, not when it is a string holding JSON
        // text.
        if (json.optJSONObject("ext") != null) {
            JSONObject extJson = json.optJSONObject("ext");
            commentSign = extJson.optInt("noComment");
            shareSign = extJson.optInt("noShare");
            if (extJson.has("relationLinkCount")) {
                JSONObject linkCountJson = extJson.optJSONObject("relationLinkCount");
                // Link counts for depths 1 to 5 are stored under the string keys "1" to "5"; a
                // missing depth reads as 0.
                depth1LinkCount = linkCountJson.optInt("1");
                depth2LinkCount = linkCountJson.optInt("2");
                depth3LinkCount = linkCountJson.optInt("3");
                depth4LinkCount = linkCountJson.optInt("4");
                depth5LinkCount = linkCountJson.optInt("5");
                relationScore = linkCountJson.optInt("relationScore");
            }
            // These ids are read with optInt, so they are held as ints even though id itself is a
            // long.
            forwardRmsgCommentId = extJson.optInt("forwardRmsgCommentId");
            sourceRmsgId = extJson.optInt("sourceRmsgId");
            targetRmsgId = extJson.optInt("targetRmsgId");
            forwardRmsgIds = extJson.optString("forwardRmsgIds");
        }

        // The key is lower-case medialist; each object becomes a MediaResource through
        // newInstanceWithStr.
        JSONArray mediaArray = json.optJSONArray("medialist");
        if (mediaArray != null) {
            for (int i = 0; i < mediaArray.length(); i++) {
                if (mediaArray.optJSONObject(i) != null) {
                    MediaResource resource = MediaResource.newInstanceWithStr(mediaArray.optJSONObject(i));
                    mediaList.add(resource);
                }
            }
        }

        if (json.has("relationLikeList")) {
            JSONArray array = json.optJSONArray("relationLikeList");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // getJSONObject throws for a non-object element; the catch logs it and moves
                    // on, so one bad element does not stop the rest of the message from being
                    // parsed.
                    try {
                        CloudContact contact = CloudContact.toCloudContact(array.getJSONObject(i), "");
                        relationLikeList.add(contact);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (json.has("relationCommentPersonList")) {
            JSONArray array = json.optJSONArray("relationCommentPersonList");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        CloudContact contact = CloudContact.toCloudContact(array.getJSONObject(i), "");
                        relationCommentPersonList.add(contact);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (json.has("likeList")) {
            JSONArray array = json.optJSONArray("likeList");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        CloudContact contact = CloudContact.toCloudContact(array.getJSONObject(i), "");
                        likeList.add(contact);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (json.has("forwardRmsgList")) {
            JSONArray array = json.optJSONArray("forwardRmsgList");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject forwardJson = array.getJSONObject(i);
                        // Forwarded, source and target messages are parsed by calling this
                        // constructor again, so each nested message gets its own lists, item type
                        // and view-counter record.
                        forwardRmsgList.add(new Rmsg(forwardJson));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (json.has("sourceRmsg")) {
            JSONObject sourceJson = json.optJSONObject("sourceRmsg");
            sourceRmsg = new Rmsg(sourceJson);
        }
        // The sender is read even when its key is absent, whereas showPerson, channel and the
        // other nested objects stay null unless their key exists.
        sender = CloudContact.toCloudContact(json, "sender");
        if (json.has("showPerson")) {
            showPerson = CloudContact.toCloudContact(json, "showPerson");
        }
        if (json.has("channel")) {
            channel = new Channel(json.optJSONObject("channel"));
        }
        if (json.has("template")) {
            template = new Template(json.optJSONObject("template"));
        }
        if (json.has("article")) {
            article = new Article(json.optJSONObject("article"));
        }
        if (json.has("targetRmsg")) {
            targetRmsg = new Rmsg(json.optJSONObject("targetRmsg"));
        }
        if (json.has("targetRmsgComment")) {
            // targetRmsgComment feeds getQuoteDisplayContent and setQuoteFrameData; without it,
            // neither method produces quote text.
            targetRmsgComment = new RmsgComment(json.optJSONObject("targetRmsgComment"));
        }
        // The Vote is built from the whole body rather than from a nested object, and only for the
        // vote template; for any other template, vote stays null.
        if (templateId == TEMPLATE_VOTE) {
            vote = new Vote(json);
        }
    }

    //item类型是否支持
    public static boolean isSupportThisType(int realItemType) {
        // Compares exact values, so a search type that still carries a lookMode prefix never
        // matches; getItemType strips the prefix before calling.
        for (int i = 0; i < SUPPORT_TYPE_ARR.length; i++) {
            if (SUPPORT_TYPE_ARR[i] == realItemType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the lookMode prefix in the ten-millions place: lookMode 2 and itemType 1002 give
     * 20001002. The multiplication is done in int, so the result is exact only for lookMode from
     * -214 to 214.
     */
    public static int generateItemTypeByLookMode(int lookMode, int itemType) {
        return lookMode * 10000000 + itemType;
    }

    //item类型是否支持用于共享用户
    public static boolean isSupportThisTypeForShareAccount(int realItemType) {

        // Removes the lookMode prefix first: 20001002 % 10000000 is 1002, which is in the
        // share-account table. A negative input keeps its sign under %, so it never matches.
        realItemType = realItemType % 10000000;

        for (int i = 0; i < SUPPORT_TYPE_FOR_SHARE_ACCOUNT_ARR.length; i++) {
            if (SUPPORT_TYPE_FOR_SHARE_ACCOUNT_ARR[i] == realItemType) {
                return true;
            }
        }
        return false;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getAid() {
        return aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public int getAllowCommentFlag() {
        return allowCommentFlag;
    }

    public void setAllowCommentFlag(int allowCommentFlag) {
        this.allowCommentFlag = allowCommentFlag;
    }

    public String getAreacode() {
        return areacode;
    }

    public void setAreacode(String areacode) {
        this.areacode = areacode;
    }

    public Article getArticle() {
        return article;
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    public String getAtAids() {
        return atAids;
    }

    public void setAtAids(String atAids) {
        this.atAids = atAids;
    }

    public int getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(int auditStatus) {
        this.auditStatus = auditStatus;
    }

    public String getBlackAids() {
        return blackAids;
    }

    public void setBlackAids(String blackAids) {
        this.blackAids = blackAids;
    }

    public String getBodyJsonStr() {
        return bodyJsonStr;
    }

    public String getCall() {
        return call;
    }

    public void setCall(String call) {
        this.call = call;
    }

    public int getCanReadFirstCommentCount() {
        return canReadFirstCommentCount;
    }

    public void setCanReadFirstCommentCount(int canReadFirstCommentCount) {
        this.canReadFirstCommentCount = canReadFirstCommentCount;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    /**
     * Both channel getters return an empty string instead of null when no channel object was
     * parsed.
     */
    public String getChannelDesc() {
        if (channel == null) {
            return "";
        }
        return channel.getDes();
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        if (channel == null) {
            return "";
        }
        return channel.getName();
    }

    /**
     * 在相应列表中显示圈子名词的数据
     */
    public CharSequence getChannelNameInAdapter() {
        // Delegates with isSpread false, so this form never shows the spread path.
        return getChannelNameInAdapter(false);
    }

    /**
     * 在相应列表中显示圈子名词的数据
     */
    public CharSequence getChannelNameInAdapter(boolean isSpread) {
        // Organisation messages are labelled from their home lists and never from the channel,
        // even when a channel was parsed.
        if (type == TYPE_ORGANIZATION) {
            String originText = "";
            if (isSpread) {
                // When isSpread is set but the spread list is empty, control falls through to the
                // empty string after this block, not to the same-home wording.
                if (!spreadHomeList.isEmpty()) {
                    //扩散路径
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    builder.append("订阅关系：");
                    for (int i = 0; i < spreadHomeList.size(); i++) {
                        builder.append(spreadHomeList.get(i).getName());
                        if (i < spreadHomeList.size() - 1) {
                            // Only the arrows between names are colored gray; names A, B and C
                            // give 订阅关系：A → B → C, with no arrow after the last name.
                            builder.append(" → ", new ForegroundColorSpan(ColorUtil.getColor(BaseApplication.getInstance(), R.color.gray)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    return builder;
                }
            } else {
                //组织
                if (!sameHomeList.isEmpty()) {
                    // One organisation gives 来自：A组织; three give 来自：A 等3个组织, naming only the first
                    // entry.
                    if (sameHomeList.size() == 1) {
                        originText = "来自：" + sameHomeList.get(0).getName() + "组织";
                    } else {
                        originText = "来自：" + sameHomeList.get(0).getName() + " 等" + sameHomeList.size() + "个组织";
                    }
                    return originText;
                } else {
                    return "";
                }
            }
            return "";
        }
        // The null check comes first, so channelId 9999 without a parsed channel object still
        // yields an empty label.
        if (channel == null) {
            return "";
        }
        if (channelId == 9999) {
            return "来自：朋友问答";
        }
        // platformFlag 1 selects the 官方 wording and any other value the 自建 wording, followed by
        // the channel name.
        return "来自" + (channel.getPlatformFlag() == 1 ? "官方" : "自建") + "俱乐部：" + channel.getName();
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getCommentSign() {
        return commentSign;
    }

    public void setCommentSign(int commentSign) {
        this.commentSign = commentSign;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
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

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public Article getExtArticle() {
        return extArticle;
    }

    public void setExtArticle(Article extArticle) {
        this.extArticle = extArticle;
    }

    public String getExtHomeIds() {
        return extHomeIds;
    }

    public void setExtHomeIds(String extHomeIds) {
        this.extHomeIds = extHomeIds;
    }

    /**
     * When fatherHomeId is set, the parsed objects are matched by id, so a father id that belongs
     * to the object parsed as sonHome returns that object. For example, fatherHomeId 7 with
     * fatherHomeInfo id 5 and sonHomeInfo id 7 returns sonHomeInfo; with no match, homeInfo is
     * returned.
     */
    public AldeRioInfo getFatherHomeInfo() {

        //按父组织ID匹配已解析的组织，匹配不到时返回主组织
        if (fatherHomeId != 0) {
            if (fatherHomeInfo != null && fatherHomeInfo.getId() == fatherHomeId) {
                return fatherHomeInfo;
            } else if (sonHomeInfo != null && sonHomeInfo.getId() == fatherHomeId) {
                return sonHomeInfo;
            } else {
                return homeInfo;
            }
        } else {
            return homeInfo;
        }
    }

    /**
     * Only replaces the stored object; the getter returns it only when its id equals a non-zero
     * fatherHomeId.
     */
    public void setFatherHomeInfo(AldeRioInfo fatherHomeInfo) {
        this.fatherHomeInfo = fatherHomeInfo;
    }

    public int getFirstCommentCount() {
        return firstCommentCount;
    }

    public void setFirstCommentCount(int firstCommentCount) {
        this.firstCommentCount = firstCommentCount;
    }

    public int getForwardCount() {
        return forwardCount;
    }

    public void setForwardCount(int forwardCount) {
        this.forwardCount = forwardCount;
    }

    public int getForwardRmsgCommentId() {
        return forwardRmsgCommentId;
    }

    public void setForwardRmsgCommentId(int forwardRmsgCommentId) {
        this.forwardRmsgCommentId = forwardRmsgCommentId;
    }

    public String getForwardRmsgIds() {
        return forwardRmsgIds;
    }

    public void setForwardRmsgIds(String forwardRmsgIds) {
        this.forwardRmsgIds = forwardRmsgIds;
    }

    public ArrayList<Rmsg> getForwardRmsgList() {
        return forwardRmsgList;
    }

    public void setForwardRmsgList(ArrayList<Rmsg> forwardRmsgList) {
        this.forwardRmsgList = forwardRmsgList;
    }

    public int getFriendCommentCount() {
        return friendCommentCount;
    }

    public void setFriendCommentCount(int friendCommentCount) {
        this.friendCommentCount = friendCommentCount;
    }

    public int getFriendHelpCount() {
        return friendHelpCount;
    }

    public void setFriendHelpCount(int friendHelpCount) {
        this.friendHelpCount = friendHelpCount;
    }

    public int getFriendLikeCount() {
        return friendLikeCount;
    }

    public void setFriendLikeCount(int friendLikeCount) {
        this.friendLikeCount = friendLikeCount;
    }

    public String getHelpAids() {
        return helpAids;
    }

    public void setHelpAids(String helpAids) {
        this.helpAids = helpAids;
    }

    public int getHelpCount() {
        return helpCount;
    }

    public void setHelpCount(int helpCount) {
        this.helpCount = helpCount;
    }

    public int getHelpFlag() {
        return helpFlag;
    }

    public void setHelpFlag(int helpFlag) {
        this.helpFlag = helpFlag;
    }

    public long getHomeId() {
        return homeId;
    }

    public void setHomeId(long homeId) {
        this.homeId = homeId;
    }

    public AldeRioInfo getHomeInfo() {
        return homeInfo;
    }

    public void setHomeInfo(AldeRioInfo homeInfo) {
        this.homeInfo = homeInfo;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public int getItemPosition() {
        return itemPosition;
    }

    @Override
    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }

    /**
     * Always 1 for this class; no field feeds it.
     */
    public int getLikeType() {
        return 1;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    /**
     * Checks run in order: negative local ids, then an official-account topic, then the
     * template-derived type. The first match wins, so a placeholder row that also has a topic
     * still gets its placeholder type.
     */
    @Override
    public int getItemType() {

        //特殊节点判断
        if (id < 0) {
            if (id == LOCAL_ID_LAST_READ_TIPS) {
                return 1195;
            }
            if (id == LOCAL_ID_NO_RELATION_TIPS) {
                return 1196;
            }
            if (id == LOCAL_ID_NO_RELATION_RMSG_TIPS) {
                return 1197;
            }
            if (id == LOCAL_ID_RMSG_READ_OVER_TIPS) {
                return 1198;
            }
            // Any negative id other than -1 to -4 gets 1199, the same type used for unmatched
            // templates.
            return 1199;
        } else if (wxgzhTopic != null) {
            //微信公众号
            return 1151;
        } else {

            //模版判断
            int searchType = (int) (lookMode * 10000000 + 1000 + templateId);
            // searchType is lookMode × 10000000 + 1000 + templateId, cast to int; lookMode 1 with
            // templateId 2 gives 10001002, and the share-account helper strips the prefix itself.
            if (category == CATEGORY_SHARE_ACCOUNT && isSupportThisTypeForShareAccount(searchType)) {
                return 1150;
            }
            // The adapters register and bind the template types without the lookMode prefix,
            // so a supported template returns its unprefixed type.
            if (isSupportThisType(searchType % 10000000)) {
                return searchType % 10000000;
            }

            // A share-account item whose template is in neither table also ends as 1150;
            // templateId 50 gives 1050, which is not supported, so it takes this return.
            if (category == CATEGORY_SHARE_ACCOUNT) {
                return 1150;//未支持的共享账户的通知类型生成默认类型
            }

            //聊天列表话题节点判断
            if (isIMListDetailsMode) {
                if (sender.getAccountId() == BaseApplication.getInstance().getUserId()) {
                    return 99991;
                } else {
                    return 99990;
                }
            }

            // Records that match nothing else, including those with templateId 0, fall back to
            // 1199.
            return 1199;
        }
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public ArrayList<CloudContact> getLikeList() {
        return likeList;
    }

    public void setLikeList(ArrayList<CloudContact> likeList) {
        this.likeList = likeList;
    }

    @Override
    public boolean hasThickBottomLine() {
        return hasBottomThickLine;
    }

    @Override
    public boolean hasThinBottomLine() {
        return hasBottomLine;
    }

    public boolean isIMListDetailsMode() {
        return isIMListDetailsMode;
    }

    public void setIMListDetailsMode(boolean IMListDetailsMode) {
        isIMListDetailsMode = IMListDetailsMode;
    }

    public boolean isLikeFlag() {
        return likeFlag;
    }

    public void setLikeFlag(boolean likeFlag) {
        this.likeFlag = likeFlag;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setLookMode(int lookMode) {
        this.lookMode = lookMode;
    }

    public ArrayList<MediaResource> getMediaList() {
        return mediaList;
    }

    public void setMediaList(ArrayList<MediaResource> mediaList) {
        this.mediaList = mediaList;
    }

    @Override
    public String getModelUstr() {
        // Built from the id, so two records with the same id share a key, and local placeholders
        // give keys such as rmsg_-1.
        return "rmsg_" + getId();
    }

    public int getPrivacy() {
        return privacy;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    public int getPubFlag() {
        return pubFlag;
    }

    public void setPubFlag(int pubFlag) {
        this.pubFlag = pubFlag;
    }

    public String getPubHomeIds() {
        return pubHomeIds;
    }

    public void setPubHomeIds(String pubHomeIds) {
        this.pubHomeIds = pubHomeIds;
    }


    /**
     * 引用显示内容
     */
    public String getQuoteDisplayContent() {

        // Returns null, not an empty string, when there is no target comment, whereas
        // setQuoteFrameData passes empty text in that case.
        if (targetRmsgComment == null) {
            return null;
        }

        String quoteText;

        String name = targetRmsgComment.getSender().getName();
        String content = targetRmsgComment.getContent();//引用默认先显示评论内容

        // Only the first media entry is looked at: file types 1 and 2 replace the text with [图片]
        // and type 5 with [视频], so the quote reads name：[图片]; any other type keeps the comment's
        // own text.
        if (targetRmsgComment.getMediaList() != null && !targetRmsgComment.getMediaList().isEmpty()) {

            MediaResource resource = targetRmsgComment.getMediaList().get(0);

            //图片处理
            if (resource.getFileType() == 1 || resource.getFileType() == 2) {
                content = "[图片]";
            }

            //视频处理
            if (resource.getFileType() == 5) {
                content = "[视频]";
            }
        }

        quoteText = name + "：" + content;

        return quoteText;
    }

    /**
     * 设置引用相关信息
     */
    public void setQuoteFrameData(final Context context, final IMQuoteLayout quoteLayout) {

        // Works out the quote text and an optional click handler, then hands both to quoteLayout
        // in one setQuoteText call at the end; every branch assigns both variables before that
        // call.
        String quoteText;
        View.OnClickListener quoteOnclickListener;

        if (targetRmsgComment != null) {

            String name = targetRmsgComment.getSender().getName();
            String content = targetRmsgComment.getContent();
            final MediaResource resource;

            // Without media, there is no click handler and the comment text is shown unchanged.
            if (targetRmsgComment.getMediaList() == null || targetRmsgComment.getMediaList().isEmpty()) {
                quoteOnclickListener = null;
            } else {

                resource = targetRmsgComment.getMediaList().get(0);
                final int width;
                final int height;

                //图片处理
                if (resource.getFileType() == 1 || resource.getFileType() == 2) {

                    content = "[图片]";

                    // The image size is read when the frame is set up, not at click time, and is
                    // passed to the preview along with the file path and image path.
                    width = resource.getImageSizeArr()[0];
                    height = resource.getImageSizeArr()[1];

                    // An image without a file path still gets the [图片] text but no click handler.
                    if (TextUtils.isEmpty(resource.getFilePath())) {
                        quoteOnclickListener = null;
                    } else {
                        quoteOnclickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The context must be an Activity for the tap to work, since it is
                                // cast here; quoteLayout itself is passed along with index 0 and
                                // the status bar height.
                                ImagePreviewHelper.showImageListDefault((Activity) context, resource.getFilePath(), resource.getFileImagePath(), width, height, quoteLayout, 0, KeyboardUtil.getStatusBarHeight(context));
                            }
                        };
                    }
                } else {
                    // Non-image media, video included, keeps the comment's own text here and gets
                    // no click handler, unlike getQuoteDisplayContent, which shows [视频].
                    quoteOnclickListener = null;
                }
            }

            quoteText = name + "：" + content;

        } else {
            // With no target comment the layout still receives a call, with empty text and no
            // listener.
            quoteText = "";
            quoteOnclickListener = null;
        }

        quoteLayout.setQuoteText(quoteText, quoteOnclickListener);
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getRelationCommentCount() {
        return relationCommentCount;
    }

    public void setRelationCommentCount(int relationCommentCount) {
        this.relationCommentCount = relationCommentCount;
    }

    public ArrayList<CloudContact> getRelationCommentPersonList() {
        return relationCommentPersonList;
    }

    public void setRelationCommentPersonList(ArrayList<CloudContact> relationCommentPersonList) {
        this.relationCommentPersonList = relationCommentPersonList;
    }

    public int getRelationCommentPersonNum() {
        return relationCommentPersonNum;
    }

    public void setRelationCommentPersonNum(int relationCommentPersonNum) {
        this.relationCommentPersonNum = relationCommentPersonNum;
    }

    public int getRelationDuiCount() {
        return relationDuiCount;
    }

    public void setRelationDuiCount(int relationDuiCount) {
        this.relationDuiCount = relationDuiCount;
    }

    public int getRelationLikeCount() {
        return relationLikeCount;
    }

    public void setRelationLikeCount(int relationLikeCount) {
        this.relationLikeCount = relationLikeCount;
    }

    public ArrayList<CloudContact> getRelationLikeList() {
        return relationLikeList;
    }

    public void setRelationLikeList(ArrayList<CloudContact> relationLikeList) {
        this.relationLikeList = relationLikeList;
    }

    public int getRelationScore() {
        return relationScore;
    }

    public void setRelationScore(int relationScore) {
        this.relationScore = relationScore;
    }

    public int getRewardType() {
        return rewardType;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public ArrayList<AldeRioInfo> getSameHomeList() {
        return sameHomeList;
    }

    public void setSameHomeList(ArrayList<AldeRioInfo> sameHomeList) {
        this.sameHomeList = sameHomeList;
    }

    public int getSaveFlag() {
        return saveFlag;
    }

    public void setSaveFlag(int saveFlag) {
        this.saveFlag = saveFlag;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    /**
     * The same value for every Rmsg, whatever its template or lookMode.
     */
    @Override
    public int getSearchType() {
        return 7;
    }

    public CloudContact getSender() {
        return sender;
    }

    public void setSender(CloudContact sender) {
        this.sender = sender;
    }

    public int getShareSign() {
        return shareSign;
    }

    public void setShareSign(int shareSign) {
        this.shareSign = shareSign;
    }

    public CloudContact getShowPerson() {
        return showPerson;
    }

    public void setShowPerson(CloudContact showPerson) {
        this.showPerson = showPerson;
    }

    /**
     * Mirrors getFatherHomeInfo but keys on sonHomeId: the parsed son object is checked first,
     * then the father object, and homeInfo is the fallback, including when sonHomeId is 0.
     */
    public AldeRioInfo getSonHomeInfo() {

        //按子组织ID匹配已解析的组织，匹配不到时返回主组织
        if (sonHomeId != 0) {
            if (sonHomeInfo != null && sonHomeInfo.getId() == sonHomeId) {
                return sonHomeInfo;
            } else if (fatherHomeInfo != null && fatherHomeInfo.getId() == sonHomeId) {
                return fatherHomeInfo;
            } else {
                return homeInfo;
            }
        } else {
            return homeInfo;
        }
    }

    public void setSonHomeInfo(AldeRioInfo sonHomeInfo) {
        this.sonHomeInfo = sonHomeInfo;
    }

    public Rmsg getSourceRmsg() {
        return sourceRmsg;
    }

    public void setSourceRmsg(Rmsg sourceRmsg) {
        this.sourceRmsg = sourceRmsg;
    }

    public int getSourceRmsgId() {
        return sourceRmsgId;
    }

    public void setSourceRmsgId(int sourceRmsgId) {
        this.sourceRmsgId = sourceRmsgId;
    }

    public int getSpreadDepth() {
        return spreadDepth;
    }

    public void setSpreadDepth(int spreadDepth) {
        this.spreadDepth = spreadDepth;
    }

    public ArrayList<AldeRioInfo> getSpreadHomeList() {
        return spreadHomeList;
    }

    public void setSpreadHomeList(ArrayList<AldeRioInfo> spreadHomeList) {
        this.spreadHomeList = spreadHomeList;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getSysTag() {
        return sysTag;
    }

    public void setSysTag(String sysTag) {
        this.sysTag = sysTag;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getTagFlag() {
        return tagFlag;
    }

    public void setTagFlag(int tagFlag) {
        this.tagFlag = tagFlag;
    }

    public Rmsg getTargetRmsg() {
        return targetRmsg;
    }

    public void setTargetRmsg(Rmsg targetRmsg) {
        this.targetRmsg = targetRmsg;
    }

    public RmsgComment getTargetRmsgComment() {
        return targetRmsgComment;
    }

    public void setTargetRmsgComment(RmsgComment targetRmsgComment) {
        this.targetRmsgComment = targetRmsgComment;
    }

    public int getTargetRmsgId() {
        return targetRmsgId;
    }

    public void setTargetRmsgId(int targetRmsgId) {
        this.targetRmsgId = targetRmsgId;
    }

    public Template getTemplate() {
        return template;
    }

    public void setTemplate(Template template) {
        this.template = template;
    }

    public long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(long templateId) {
        this.templateId = templateId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTopFlag() {
        return topFlag;
    }

    public void setTopFlag(int topFlag) {
        this.topFlag = topFlag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Vote getVote() {
        return vote;
    }

    public void setVote(Vote vote) {
        this.vote = vote;
    }

    public String getWhiteAids() {
        return whiteAids;
    }

    public void setWhiteAids(String whiteAids) {
        this.whiteAids = whiteAids;
    }

    public WeChatOfficialAccount getWxgzhTopic() {
        return wxgzhTopic;
    }

    public long getWxgzhTopicId() {
        return wxgzhTopicId;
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
     * Positive for server records and negative for local placeholder rows; 0 is what a body
     * without an id key gives.
     */
    private long id;

    private long aid;

    private long channelId;

    /**
     * Combined with lookMode into getItemType's search type, after 1000 is added.
     */
    private long templateId;

    /**
     * Starts at 1 for objects built without JSON; the JSON constructor always overwrites it.
     */
    private int type = 1;

    private String title;// 标题

    private String content;//内容

    private String tag;

    private int tagFlag;

    private String sysTag;

    /**
     * Holds NaN when the body has no coordinate, since optDouble falls back to NaN.
     */
    private double lat;

    private double lng;

    private String address;//地址

    private String areacode;

    private long createTime = 0;//创建时间

    private int status;

    private int privacy;//隐私模式

    private int spreadDepth;//扩散深度

    private String whiteAids;//白名单

    private String blackAids;//黑名单

    private String atAids;

    private int auditStatus;

    private int commentCount;

    private int forwardCount;

    private int firstCommentCount;

    private int canReadFirstCommentCount;

    private int likeCount;

    private int friendCommentCount;

    private int friendLikeCount;

    private boolean likeFlag;//是否赞过

    private long saveTime;//收藏时间

    private int saveFlag;

    private int relationLikeCount;

    private int relationDuiCount;

    private int relationCommentPersonNum;

    private int relationCommentCount;

    private int helpCount;

    private int friendHelpCount;

    /**
     * Holds 1 or 0 after parsing; setHelpFlag accepts any int.
     */
    private int helpFlag;

    private String helpAids;

    /**
     * The constructor also reads this value as an object when the body holds ext as a JSON object.
     */
    private String ext;//扩展字段json串

    private long wxgzhTopicId;

    /**
     * fatherHomeId and sonHomeId come only from the ext text; a value of 0 makes the matching
     * getter return homeInfo.
     */
    private long fatherHomeId;//父组织ID

    private long sonHomeId;//子组织ID

    private int rewardType;

    private String call;

    /**
     * Parsed from ext's article object, separately from the top-level article field.
     */
    private com.calnonia.ismpbc.model.Article extArticle;

    private String reason;

    /**
     * Non-null only when the body had a wxgzhTopic key; it has no setter.
     */
    private WeChatOfficialAccount wxgzhTopic;

    private long homeId;//组织Id

    private String pubHomeIds;

    private String extHomeIds;

    private int pubFlag;

    private int topFlag;

    private int allowCommentFlag;

    /**
     * homeInfo is the fallback for both home getters when their ids are 0 or unmatched.
     */
    private AldeRioInfo homeInfo;//组织

    private AldeRioInfo sonHomeInfo;//子组织

    private AldeRioInfo fatherHomeInfo;//父组织

    private int depth1LinkCount;

    private int depth2LinkCount;

    private int depth3LinkCount;

    private int depth4LinkCount;

    private int depth5LinkCount;

    private int relationScore;

    /**
     * These ids come only from an ext JSON object and stay 0 when ext is absent or plain text.
     */
    private int forwardRmsgCommentId;

    private int sourceRmsgId;

    private int targetRmsgId;

    private String forwardRmsgIds;

    /**
     * Nested messages built by this class's JSON constructor; they are null unless their key was
     * present.
     */
    private Rmsg sourceRmsg;

    private Rmsg targetRmsg;

    /**
     * Drives both quote methods; its sender and first media entry decide the preview.
     */
    private com.calnonia.ismpbc.model.RmsgComment targetRmsgComment;

    /**
     * Compared against the current user in getItemType's IM details branch.
     */
    private CloudContact sender;

    private CloudContact showPerson;

    /**
     * Read by the channel name getters; getChannelNameInAdapter ignores it for organisation
     * messages.
     */
    private Channel channel;//渠道

    private Template template;

    private com.calnonia.ismpbc.model.Article article;

    /**
     * Set by the constructor only for TEMPLATE_VOTE, from the whole body.
     */
    private com.calnonia.ismpbc.model.Vote vote;



}
