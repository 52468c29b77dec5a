/*
 * Holds one chat message as the app models it: the parsed form of a server JSON message, the row
 * form of the local message table, and the item a chat or search list shows. The JSON constructor
 * and the Cursor constructor both fill the same fields, and toDB writes them back under the column
 * names the Cursor constructor reads. Many flags live inside the extJson string rather than in
 * fields; each helper re-parses that string on every call, and each setter rewrites it whole.
 * Voice messages get their recognised text through dealTranslateResult, which stores it in memory
 * first and then updates the database row in the background.
 */
package com.calnonia.plugin.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;

import app.account.BaseApplication;
import app.config.ServerUrls;
import app.task2.IntAsyncTask;
import app.task2.Task;
import com.calnonia.util.ToastUtil;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calnonia.core.controller.TransferStateManager;
import com.calnonia.core.model.BaseUploadInBackgroundEntity;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.ListItem;
import com.calnonia.core.model.ModelItem;
import com.calnonia.core.model.VoiceMessage;
import com.calnonia.util.EventManager;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.NickNameCache;
import com.calnonia.util.StringUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对应im表的一个entity
 */
public class IM extends BaseUploadInBackgroundEntity implements Cloneable, ModelItem, MultiItemEntity, ListItem, VoiceMessage {

    /**
     * Compile-time constant flag with no effect on any method in this class.
     */
    public static final boolean DEBUG_MODE = false;
    public static final int COMMENT_TYPE_GLOBAL = 1;//全局评论
    public static final int COMMENT_TYPE_POINT_ONE = 1;//点对点评论
    private static final long serialVersionUID = 0;

    /**
     * Built once when the class loads, from the external storage directory plus a trailing slash,
     * so later changes to that directory are not seen.
     */
    public static final String SDPATH = Environment.getExternalStorageDirectory() + "/";
    /**
     * Prefix of the key built by getBelongToStr, which is "IM_" followed by the other party's id,
     * "_", then imGroupId.
     */
    public static final String BELONG_PREFIX = "IM_";

    public static final int TALK_CHANNEL_ALL = 0;//所有人
    public static final int TALK_CHANNEL_FRIEND = 1;//朋友
    public static final int TALK_CHANNEL_FANS = 2;//粉丝
    public static final int SHOW_FLAG_NEW_INNER = 0;
    public static final int SHOW_FLAG_NEW_NORMAL = 1;
    public static final int SOURCE_ORIGINAL = 0;//原生得
    public static final int SOURCE_SHARE = 1;//分享而来
    private boolean useOriginal;  //是否使用原图
    private long accountId;//该数据所属用户id
    private int activeMode;//活跃模式
    private String content;
    private String msg = "";  //消息内容
    /**
     * The JSON constructor stores 0 when the sender is the logged-in user and 1 for anyone else;
     * rows read from the database keep whatever value was stored.
     */
    private int type; //消息类型（已发送 已接收）
    /**
     * The JSON constructor sets -2 for a received voice (fileType 3) or video (fileType 5)
     * message, overriding the server status.
     */
    private int status; //消息状态
    private long date;//消息时间
    private long insertDBTime;
    private int fileType;  //消息的媒体文件类型
    private long fileSize;//文件大小
    private String fileName;//文件名
    private long fromAccount;//发送人
    private int isMy;
    private long toAccount;//接收人
    private String toAccountName;
    private String toAccountLogo;
    private long groupId;
    /**
     * Zero marks a one-to-one chat; getSingleChatUid, getFromAccountName(true) and the JSON
     * constructor all branch on whether this is 0.
     */
    private long imGroupId;//homeid
    private String imGroupName;
    private String fromAccountName;//发送人名字
    private String fromAccountRealName;//发送人真实名字
    private String fromAccountLogo;//发送人头像
    private int fromAccountGender;//发送人性别
    private long imGroupNum;
    private long organizationId;
    private int roomType;
    /**
     * Kept as a JSON string, not an object, so it can be stored in a single text column; every
     * reader re-parses it and every writer replaces it with a fresh serialisation.
     */
    private String extJson;//扩展字段
    private int anonymous;  //匿名
    /**
     * Set only by the JSON constructor when the message carries a sender profile, or through
     * setSender; rows read from the database leave it null.
     */
    private CloudContact sender;//发送人对象
    private String nickName;
    private long id;
    /**
     * Server-side id; 0 means the server has not assigned one yet, in which case lookups fall back
     * to the local row id.
     */
    private long imId;  //消息id
    private String fileImagePath;
    private String filePath;
    private long fileTime;
    /**
     * For fileType 81, 82 and 9999 this holds the whole pageJson array as text; getShareList turns
     * it back into objects.
     */
    private String shareUrls;//分享图的URL  由[]包着的数组
    private String originalPath;//原图地址
    private int originalSize;//原图大小
    /**
     * Written to and read from the filelocalpath column; canTranslate needs it non-empty before a
     * voice message can be transcribed.
     */
    private String tempFilePath;//本地文件路径（语音和图片）
    private String tempFilePathOri;
    private String dateFormat;
    private boolean isSendToNet = true;
    private boolean isSendExtJson = false;
    private boolean isSelectedInIMEditMode = false;//是否处于选中状态
    private long discussId;
    private boolean needNotifyChange = true;
    /**
     * Defaults to true, so a message is stored unless a caller turns this off.
     */
    private boolean isInsertToDb = true;//是否在收到消息时插入db
    private boolean isStrangerChat = false;//是否是陌生人聊天
    private boolean isLocalSend = false;
    private boolean isInYourEyes = true;
    private String tempVoiceTranslateText = "";//临时语音转成文本结果
    private boolean isFromFaceChat = false;

    private boolean needUpdateGroupLastContent = true;//是否需要刷新聊天组的最后一个聊天记录
    private boolean isWatchRoomIM = false;
    private boolean isFastReplyIM = false;
    private boolean needRemind = true;//是否需要提醒
    /**
     * Filled from extJson by the JSON constructor, taken from clientJson when that object exists
     * and from the extJson root otherwise.
     */
    private int talkChannel = TALK_CHANNEL_ALL;
    /**
     * Defaults to the normal flag; the Cursor constructor replaces it with the stored value and
     * toDB writes it back.
     */
    private int showFlagNew = SHOW_FLAG_NEW_NORMAL;
    private int searchCount = 0;
    private int mType = 0;
    private boolean forceUpdateShowFlagNew = false;//是否强制执行更新showflagnew
    private boolean isActiveType = false;//是否是活跃模式
    /**
     * When true, getItemType shifts the list view type by 2000 so search results use their own
     * layouts.
     */
    private boolean isSearchNode = false;//是否是搜索模式
    private String multiPicBrowserFilePath = "";
    private int multiPicBrowserStarPosition = 0;

    private boolean hasBottomLine = true;//是否有底部细线
    private boolean hasBottomThickLine = false;//是否有底部粗线

    private long srcRoomId;
    private String topicJsonStr;

    /**
     * Starts as an empty string; setNotifyAtIds never replaces it with an empty value.
     */
    private String at = "";

    private String batchIMSendToIds = "";

    private long transmitTargetAccountId;
    private long transmitTargetImGroupId;//转发到的homeid
    private int transmitTargetTalkChannel;//转发到的talkchannel

    public String getBatchIMSendToIds() {
        return batchIMSendToIds;
    }

    public void setBatchIMSendToIds(String batchIMSendToIds) {
        this.batchIMSendToIds = batchIMSendToIds;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    private long topicId;


    private int commentType;
    private long commentId;
    private int curUnderCount;
    private int curCommentCount;
    private int curLikeFlag;//当前登录人是否点赞
    private int curLikeCount;
    private long forwardId;
    private int creamFlag;
    private int privacy;
    private int reportCount;
    private int reportDealType;

    public IM() {
    }

    /**
     * Same as the two-argument constructor with false; the boolean parameter is not read anywhere
     * in the shown constructor body.
     */
    public IM(JSONObject jsonObj) {
        this(jsonObj, false);
    }

    private long parseFileTime(long fileTime) {
        return fileTime;
    }

    public IM(JSONObject jsonObj, boolean notifi) {
        // The owning account is always the logged-in user for messages parsed from the network,
        // regardless of sender or receiver.
        accountId = BaseApplication.getInstance().getUserId();
        imId = jsonObj.optLong("id");
        fileImagePath = jsonObj.optString("fileImagePath");
        filePath = jsonObj.optString("filePath");
        fileSize = jsonObj.optLong("fileSize");
        status = jsonObj.optInt("status");
        // Falls back to sendTime only when createTime is absent or 0; optLong returns 0 for a
        // missing key, so a message with neither stays at 0.
        date = jsonObj.optLong("createTime");
        if (date == 0) {
            date = jsonObj.optLong("sendTime");
        }
        fileType = jsonObj.optInt("fileType");
        fileName = jsonObj.optString("fileName");
        fileTime = parseFileTime(jsonObj.optLong("fileTime"));
        toAccount = jsonObj.optLong("rAid");
        reportCount = jsonObj.optInt("reportCount");
        reportDealType = jsonObj.optInt("reportDealType");
        // homeType goes into privacy; roomType is then reset to 0 on the next line, so JSON-built
        // messages always start with roomType 0.
        privacy=roomType=jsonObj.optInt("homeType");
        roomType = 0;
        at = jsonObj.optString("at");
        // The null check matters because optJSONObject on an explicit JSON null returns null and
        // toString would then fail; srcRoomId is read only after extJson has been assigned.
        if (jsonObj.has("extJson") && !jsonObj.isNull("extJson")) {
            extJson = jsonObj.optJSONObject("extJson").toString();
            srcRoomId = getSrcRoomIdFromExtJson();
            try {
                JSONObject json = new JSONObject(extJson);
                JSONObject clientJson = json.optJSONObject("clientJson");
                if (clientJson != null) {
                    talkChannel = clientJson.optInt("talkChannel");
                } else {
                    talkChannel = json.optInt("talkChannel");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // homeId gives the first value for imGroupId; a home object found below replaces it only
        // when that object has its own "id" key.
        imGroupId = jsonObj.optLong("homeId");
        if (jsonObj.has("showFlagNew") && imGroupId == 0) {
            showFlagNew = jsonObj.optInt("showFlagNew");
            showFlagNew = SHOW_FLAG_NEW_NORMAL;
            isStrangerChat = false;
        }

        // Looks for the home object in four places, in this order: "home" on the message,
        // "homeJson" on the message, then "home" and "homeJson" at the root of extJson; the first
        // non-null wins.
        JSONObject jsonHomes = jsonObj.optJSONObject("home");
        if (jsonHomes == null) {
            jsonHomes = jsonObj.optJSONObject("homeJson");
        }
        if (jsonHomes == null) {
            jsonHomes = TextUtils.isEmpty(extJson) ? null : getExtJsonNodeNoRecursion(null, "home", JSONObject.class);
        }
        if (jsonHomes == null) {
            jsonHomes = TextUtils.isEmpty(extJson) ? null : getExtJsonNodeNoRecursion(null, "homeJson", JSONObject.class);
        }
        // privacy from the home object overrides the homeType value taken earlier, and its name
        // becomes imGroupName.
        if (jsonHomes != null) {
            privacy = jsonHomes.optInt("privacy");
            if(jsonHomes.has("id")) {
                imGroupId = jsonHomes.optLong("id");
            }
            imGroupName = jsonHomes.optString("name");
        }
        // sAid is only a first value; a sender profile below overwrites fromAccount with its
        // "aid".
        fromAccount = jsonObj.optLong("sAid");
        JSONObject jsonsProfileSimple = jsonObj.optJSONObject("sProfileSimple");
        if (jsonsProfileSimple != null) {
            //取对应的gender和name以及logo
            sender = CloudContact.toCloudContact(jsonsProfileSimple, "");
            // Values come through JsonUtil.getValue with a boxed type, so gender is unboxed into
            // an int on the following lines.
            fromAccount = JsonUtil.getValue(jsonsProfileSimple, "aid", Long.class);
            fromAccountName = JsonUtil.getValue(jsonsProfileSimple, "name", String.class);
            // The real name keeps the profile name even after a non-empty nickname replaces
            // fromAccountName below; getFromAccountRealName depends on this.
            fromAccountRealName = fromAccountName;
            fromAccountLogo = JsonUtil.getValue(jsonsProfileSimple, "logo", String.class);
            int gender = JsonUtil.getValue(jsonsProfileSimple, "gender", Integer.class);
            fromAccountGender = gender;
            // In a one-to-one chat there is no group name, so the sender's profile name stands in
            // as the conversation title.
            if (imGroupId == 0) {
                imGroupName = fromAccountName;
            }
            // Example: name "Lin" with nickname "Boss" leaves fromAccountName "Boss" and
            // fromAccountRealName "Lin"; with an empty nickname both stay "Lin".
            nickName = JsonUtil.getValue(jsonsProfileSimple, "nickname", String.class);
            if (!TextUtils.isEmpty(nickName)) {
                fromAccountName = nickName;
            }
        }
        JSONObject jsonTopic = jsonObj.optJSONObject("topicJson");
        if (jsonTopic != null) {
            topicJsonStr = jsonTopic.toString();
        }
        content = jsonObj.optString("content");
        msg = jsonObj.optString("msg");

        // filePath has already been set above, which parsePageJson needs when it records an
        // original image for it.
        JSONArray jsonArray = JsonUtil.getValue(jsonObj, "pageJson", JSONArray.class);
        if (jsonArray != null) {
            parsePageJson(fileType, jsonArray);
        }
        organizationId = jsonObj.optLong("organizationId");

        // Uses the fileType from the top-level JSON; dealMediaList runs later and may change
        // fileType without re-running this rule.
        if (getFromAccount() != accountId && (fileType == 5 || fileType == 3)) {
            //没下载收信操作
            status = -2;
        }
        commentId = jsonObj.optLong("commentId");
        commentType = jsonObj.optInt("commentType");
        // Prefers curCommentCount and accepts the older commentCount key only when curCommentCount
        // is absent.
        if (jsonObj.has("curCommentCount")) {
            curCommentCount = jsonObj.optInt("curCommentCount");
        } else {
            curCommentCount = jsonObj.optInt("commentCount");
        }

        curUnderCount = jsonObj.optInt("curUnderCount");
        curLikeFlag = jsonObj.optInt("curLikeFlag");
        // A plain like (1) is replaced by the server's curLikeType value, so this field can carry
        // the kind of like rather than only 0 or 1.
        if (curLikeFlag == 1) {
            curLikeFlag = jsonObj.optInt("curLikeType");
        }
        curLikeCount = jsonObj.optInt("curLikeCount");
        topicId = jsonObj.optLong("topicId");
        creamFlag = jsonObj.optInt("creamFlag");
        forwardId = jsonObj.optLong("forwardId");
        // Direction is decided against the logged-in user at parse time: 0 when the message is
        // from this user, 1 otherwise.
        if (getFromAccount() == BaseApplication.getInstance().getUserId()) {
            setType(0);
        } else {
            setType(1);
        }

        // Runs last, so the first mediaList entry overrides fileTime, fileType, filePath and
        // fileImagePath set earlier in the constructor.
        dealMediaList(jsonObj);
    }

    /**
     * Does nothing for a null or empty array; otherwise it either keeps the whole array as text or
     * reads only its first element, depending on fileType.
     */
    private void parsePageJson(int fileType, JSONArray pageJsonArray) {
        if (pageJsonArray == null || pageJsonArray.length() == 0) {
            return;
        }
        // For the two combined-send types the array is kept whole in shareUrls so getShareList can
        // rebuild every entry.
        if (fileType == 81 || fileType == 82) {
            //图文双发和视频双发
            shareUrls = pageJsonArray.toString();
        } else if (fileType == 9999) {
            shareUrls = pageJsonArray.toString();
        } else {
            // Other types look only at element 0, and only an originalFlag of exactly 1 records
            // the original image path and size.
            JSONObject pageJson = pageJsonArray.optJSONObject(0);
            if (pageJson != null && pageJson.optInt("originalFlag") == 1) {
                originalPath = pageJson.optString("originalPath");
                originalSize = pageJson.optInt("originalSize");
                //记录原图地址和大小
                EventManager.getInstance().addOriginalImage(ImageUrlUtil.getFullUrl(filePath), ImageUrlUtil.getFullUrl(originalPath), originalSize);
            }
        }
    }

    /**
     * Only the first mediaList entry is used; an absent key or an empty array leaves every field
     * untouched.
     */
    private void dealMediaList(JSONObject msgJson) {
        try {
            if (msgJson.has("mediaList")) {
                JSONArray mediaArray = msgJson.optJSONArray("mediaList");
                if (mediaArray != null && mediaArray.length() > 0) {
                    // Any failure here, such as a first element that is not an object, is caught
                    // and logged, leaving the fields set so far.
                    JSONObject firstJob = mediaArray.optJSONObject(0);
                    setFileTime(firstJob.optInt("fileTime"));
                    setFileType(firstJob.optInt("fileType"));
                    setFilePath(firstJob.optString("filePath"));
                    setFileImagePath(firstJob.optString("fileImagePath"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cursor must already be positioned on a row; the first group of columns uses
     * getColumnIndexOrThrow, so a missing one throws IllegalArgumentException.
     */
    public IM(Cursor cursor) {
        accountId = cursor.getLong(cursor
                .getColumnIndexOrThrow("accountid"));
        fromAccount = cursor.getLong(cursor
                .getColumnIndexOrThrow("fromaccountid"));

        fromAccountName = cursor.getString(cursor
                .getColumnIndexOrThrow("fromAccountName"));
        fromAccountRealName = cursor.getString(cursor
                .getColumnIndexOrThrow("fromAccountRealName"));
        fromAccountLogo = cursor.getString(cursor
                .getColumnIndexOrThrow("fromAccountLogo"));
        fromAccountGender = cursor.getInt(cursor
                .getColumnIndexOrThrow("fromAccountGender"));

        toAccount = cursor.getLong(cursor
                .getColumnIndexOrThrow("toacccountid"));

        fileType = cursor.getInt(cursor
                .getColumnIndexOrThrow("filetype"));
        date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
        status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
        groupId = cursor.getLong(cursor.getColumnIndexOrThrow("groupid"));
        imGroupId = cursor.getLong(cursor
                .getColumnIndexOrThrow("imgroupid"));

        // _id is the local row key; it becomes getId and is the fallback key for updates and for
        // getVoiceId when imId is 0.
        id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        fileImagePath = cursor.getString(cursor
                .getColumnIndexOrThrow("fileimagepath"));
        filePath = cursor.getString(cursor
                .getColumnIndexOrThrow("filepath"));
        tempFilePath = cursor.getString(cursor
                .getColumnIndexOrThrow("filelocalpath"));
        fileTime = cursor.getInt(cursor.getColumnIndexOrThrow("filetime"));
        msg = cursor.getString(cursor.getColumnIndexOrThrow("msg"));
        fileName = cursor.getString(cursor.getColumnIndexOrThrow("filename"));
        imId = cursor.getLong(cursor.getColumnIndexOrThrow("imid"));
        fileSize = cursor.getLong(cursor.getColumnIndexOrThrow("filesize"));
        shareUrls = cursor.getString(cursor.getColumnIndexOrThrow("shareurls"));
        // The ext_1, ext_2 and ext_3 columns are read after the named sender columns, so their
        // values replace the name, logo and gender read above; toDB writes the same values to both
        // sets.
        fromAccountName = cursor.getString(cursor.getColumnIndexOrThrow("ext_1"));
        fromAccountLogo = cursor.getString(cursor.getColumnIndexOrThrow("ext_2"));
        fromAccountGender = cursor.getInt(cursor.getColumnIndexOrThrow("ext_3"));
        organizationId = cursor.getLong(cursor.getColumnIndexOrThrow("organizationId"));
        roomType = cursor.getInt(cursor.getColumnIndexOrThrow("roomType"));

        // From here on getColumnIndex is used, which returns -1 rather than throwing when a column
        // is missing.
        extJson = cursor.getString(cursor.getColumnIndex("extJson"));

        discussId = cursor.getLong(cursor.getColumnIndex("discussId"));
        srcRoomId = cursor.getLong(cursor.getColumnIndex("srcRoomId"));
        curCommentCount = cursor.getInt(cursor.getColumnIndex("comment_count"));
        curLikeCount = cursor.getInt(cursor.getColumnIndex("like_count"));
        curLikeFlag = cursor.getInt(cursor.getColumnIndex("cur_like_flag"));
        creamFlag = cursor.getInt(cursor.getColumnIndex("best_im_flag"));
        privacy = cursor.getInt(cursor.getColumnIndex("privacy"));
        talkChannel = cursor.getInt(cursor.getColumnIndex("talkChannel"));
        showFlagNew = cursor.getInt(cursor.getColumnIndex("show_flag_new"));
        topicId = cursor.getLong(cursor.getColumnIndex("topic_id"));
    }

    /**
     * Builds the row for the local message table under the same column names the Cursor
     * constructor reads; the local _id is not written.
     */
    public ContentValues toDB() {
        ContentValues values = new ContentValues();
        values.put("accountid", accountId);
        values.put("msg", getMsg());
        values.put("groupid", getGroupId());
        values.put("imgroupid", getImGroupId());
        values.put("toacccountid", getToAccount());
        values.put("fromaccountid", getFromAccount());
        values.put("fromAccountName", getFromAccountName());
        values.put("fromAccountLogo", getFromAccountLogo());
        values.put("fromAccountGender", getFromAccountGender());
        values.put("filetype", getFileType());
        values.put("date", getDate());
        values.put("filesize", getFileSize());
        // Written from the fields directly rather than through getters, so the values set by the
        // JSON constructor are stored as they are.
        values.put("type", type);
        values.put("status", status);
        // Path columns are added only when non-empty, so an update built from these values leaves
        // an existing stored path in place instead of blanking it.
        if (StringUtil.isNotEmpty(getFilePath())) {
            values.put("filepath", getFilePath());
        }
        if (StringUtil.isNotEmpty(getTempFilePath())) {
            values.put("filelocalpath", getTempFilePath());
        }
        // getFileName derives the name from fileType, so only types 1, 2, 3 and 5 ever put a
        // filename column into the values.
        if (StringUtil.isNotEmpty(getFileName())) {
            values.put("filename", getFileName());
        }
        // An existing local file or a network URL is stored with every "/opt" removed; otherwise a
        // path that ImageUrlUtil.isServerRelativePath accepts is stored as ServerUrls.apiBaseUrl
        // followed by the path with "/opt" removed, and any other path as the bare stripped path.
        if (StringUtil.isNotEmpty(getFileImagePath())) {
            if (!new File(getFileImagePath()).exists() && !ImageUrlUtil.isNetUrl(getFileImagePath())) {
                if (ImageUrlUtil.isServerRelativePath(getFileImagePath())) {
                    values.put("fileimagepath", ServerUrls.apiBaseUrl + getFileImagePath().replace("/opt", ""));
                } else {
                    values.put("fileimagepath", getFileImagePath().replace("/opt", ""));
                }
            } else {
                values.put("fileimagepath", getFileImagePath().replace("/opt", ""));
            }
        }
        // From here every remaining column is written unconditionally, so nulls in these fields
        // are stored as nulls.
        values.put("filetime", getFileTime());
        values.put("shareurls", shareUrls);
        values.put("ext_1", fromAccountName);
        values.put("ext_2", fromAccountLogo);
        values.put("ext_3", fromAccountGender);
        values.put("fromAccountRealName", fromAccountRealName);
        values.put("organizationId", organizationId);
        values.put("roomType", roomType);
        values.put("extJson", extJson);
        values.put("imid", imId);
        values.put("discussId", discussId);
        values.put("srcRoomId", srcRoomId);
        values.put("comment_count", curCommentCount);
        values.put("like_count", curLikeCount);
        values.put("cur_like_flag", curLikeFlag);
        values.put("best_im_flag", creamFlag);
        values.put("privacy", privacy);
        values.put("talkChannel", talkChannel);
        values.put("show_flag_new", showFlagNew);
        values.put("topic_id", topicId);
        return values;
    }


    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    /**
     * True only when extJson parses and holds an "anonymousjson" object; empty or malformed
     * extJson gives false.
     */
    public boolean hasHideNameFlag() {
        if (!TextUtils.isEmpty(extJson)) {
            try {
                if (new JSONObject(extJson).optJSONObject("anonymousjson") != null) {
                    return true;
                }
            } catch (Exception e) {

            }
        }
        return false;
    }

    /**
     * Returns the separate anonymous field, which nothing in this class sets from JSON or the
     * database; hasHideNameFlag looks at extJson instead.
     */
    public int getHideNameFlag() {
        return anonymous;
    }

    public void setHideNameFlag(final int hideNameFlag) {
        anonymous = hideNameFlag;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    /**
     * The name is chosen from fileType alone, not from the stored field: 1 gives image.jpg, 2
     * image.gif, 3 voice.amr, 5 video.mp4, and any other type an empty string.
     */
    public String getFileName() {
        switch (getFileType()) {
            case 2: {
                return "image.gif";
            }
            case 3: {
                return "voice.amr";
            }
            case 1: {
                return "image.jpg";
            }
            case 5: {
                return "video.mp4";
            }

            default:
                return "";
        }
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(long fromAccount) {
        this.fromAccount = fromAccount;
    }

    /**
     * Same as getFromAccountName(false), so it never falls back to the group name.
     */
    public String getFromAccountName() {
        return getFromAccountName(false);
    }

    /**
     * Falls back to fromAccountName when no real name was set, as happens for rows from the
     * database if fromAccountRealName was stored empty.
     */
    public String getFromAccountRealName() {
        if (TextUtils.isEmpty(fromAccountRealName)) {
            return fromAccountName;
        } else {
            return fromAccountRealName;
        }
    }

    public void setFromAccountName(String fromAccountName) {
        this.fromAccountName = fromAccountName;
    }

    public String getFromAccountLogo() {
        return fromAccountLogo;
    }

    public void setFromAccountLogo(String fromAccountLogo) {
        this.fromAccountLogo = fromAccountLogo;
    }

    public int getFromAccountGender() {
        return fromAccountGender;
    }

    public void setFromAccountGender(int fromAccountGender) {
        this.fromAccountGender = fromAccountGender;
    }

    public long getToAccount() {
        return toAccount;
    }

    public void setToAccount(long toAccount) {
        this.toAccount = toAccount;
    }

    public String getToAccountName() {
        return toAccountName;
    }

    public void setToAccountName(String toAccountName) {
        this.toAccountName = toAccountName;
    }

    public String getToAccountLogo() {
        return toAccountLogo;
    }

    public void setToAccountLogo(String toAccountLogo) {
        this.toAccountLogo = toAccountLogo;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFileImagePath() {
        return fileImagePath;
    }

    public void setFileImagePath(String fileImagePath) {
        this.fileImagePath = fileImagePath;
    }

    public long getImId() {
        return imId;
    }

    public void setImId(long imId) {
        this.imId = imId;
    }

    //有imId时用imId，否则用本地id
    public long getVoiceId() {
        // Example: a sent voice message still waiting for the server has imId 0 and local id 17,
        // so 17 is returned; once imId 9001 arrives, 9001 is used.
        if (imId > 0) {
            return imId;
        }
        return id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    //走马灯评论时候的图片专用函数
    public String getGiftData() {
        return shareUrls;
    }

    public long getImGroupId() {
        return imGroupId;
    }

    public void setImGroupId(long imGroupId) {
        this.imGroupId = imGroupId;
    }

    public long getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(long organizationId) {
        this.organizationId = organizationId;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public String getShareUrls() {
        return shareUrls;
    }

    /**
     * Returns null when shareUrls is empty or is not a JSON array; otherwise a list, possibly
     * empty, of one ShareUrl per element.
     */
    public ArrayList<ShareUrl> getShareList() {
        if (StringUtil.isNotEmpty(shareUrls)) {
            try {
                JSONArray shareArray = new JSONArray(shareUrls);
                ArrayList<ShareUrl> tv_shares = new ArrayList<ShareUrl>();
                for (int i = 0; i < shareArray.length(); i++) {
                    JSONObject share = shareArray.optJSONObject(i);
                    // Entries that serialise to an empty object are skipped rather than turned
                    // into ShareUrl items.
                    if (share.toString().equals("{}")) {
                        continue;
                    }
                    ShareUrl tv_share = new ShareUrl(share);
                    tv_shares.add(tv_share);
                }
                return tv_shares;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void setShareUrls(String shareUrls) {
        this.shareUrls = shareUrls;
    }

    public String getExtJson() {
        return extJson;
    }

    public void setExtJson(String extJson) {
        this.extJson = extJson;
    }

    /**
     * 获取extJson节点
     *
     * @param parentNode null表示直接从根节点上取
     */
    public <T> T getExtJsonNode(String parentNode, String childNode, Class<T> clz) {
        // With a parent name, the parent object is fetched first and the child read from it; with
        // an empty or null parent, the child is read straight from extJson; any exception gives
        // null.
        try {
            if (!TextUtils.isEmpty(parentNode)) {
                JSONObject parent = JsonUtil.getValueFromString(extJson, parentNode, JSONObject.class);
                return JsonUtil.getValue(parent, childNode, clz);
            } else {
                return JsonUtil.getValueFromString(extJson, childNode, clz);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Reads the child directly from the chosen object with opt, so the value comes back exactly as
     * stored; the clz argument is not checked at run time, so a value of another type only fails
     * where the caller uses it.
     */
    public <T> T getExtJsonNodeNoRecursion(String parentNode, String childNode, Class<T> clz) {
        try {
            if (!TextUtils.isEmpty(parentNode)) {
                JSONObject parent = JsonUtil.getValueFromString(extJson, parentNode, JSONObject.class);
                // A missing parent node returns null rather than throwing.
                if (parent == null) {
                    return null;
                }
                return (T) parent.opt(childNode);
            } else {
                // Parses the whole of extJson again on each call; an empty or malformed extJson
                // makes the constructor throw, which the catch turns into null.
                return (T) new JSONObject(extJson).opt(childNode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads imWithGift.giftLogo from extJson, strips "/opt" and expands it through
     * ImageUrlUtil.getFullUrl; a missing imWithGift object or empty extJson ends in the catch and
     * returns null.
     */
    public String getGiftImg() {
        try {
            return ImageUrlUtil.getFullUrl(new JSONObject(extJson).optJSONObject("imWithGift").optString("giftLogo").replace("/opt", ""));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns -1 both for an empty extJson and when imWithGift is missing or extJson does not
     * parse; otherwise the gift's type, which is 0 when imWithGift has no type key.
     */
    public int getGiftType() {
        if (TextUtils.isEmpty(extJson)) {
            return -1;
        }
        try {
            return new JSONObject(extJson).optJSONObject("imWithGift").optInt("type");
        } catch (Exception e) {
            return -1;
        }
    }

    //is click
    public void setClicked() {
        // Read-modify-write of extJson: starts from an empty object when extJson is empty, sets
        // isClicked to true, and stores the result back; a malformed extJson is left unchanged.
        try {
            JSONObject extJsonObject = null;

            if (TextUtils.isEmpty(extJson)) {
                extJsonObject = new JSONObject();
            } else {
                extJsonObject = new JSONObject(extJson);
            }
            extJsonObject.put("isClicked", true);
            extJson = extJsonObject.toString();
        } catch (Exception e) {

        }
    }

    /**
     * False when extJson is empty, malformed or lacks a boolean isClicked; getBoolean throws in
     * those cases and the catch falls through to false.
     */
    public boolean isClicked() {
        try {
            return new JSONObject(extJson).getBoolean("isClicked");
        } catch (Exception e) {
        }
        return false;
    }

    //is need to upload
    public void setNeedToUpload(boolean needToUpload) {
        // Same read-modify-write pattern as setClicked, storing isNeedToUpload into extJson.
        try {
            JSONObject extJsonObject = null;

            if (TextUtils.isEmpty(extJson)) {
                extJsonObject = new JSONObject();
            } else {
                extJsonObject = new JSONObject(extJson);
            }
            extJsonObject.put("isNeedToUpload", needToUpload);
            extJson = extJsonObject.toString();
        } catch (Exception e) {

        }
    }

    /**
     * Defaults to true: a message that never had the flag written, or whose extJson does not
     * parse, counts as needing upload.
     */
    public boolean isNeedToUpload() {
        try {
            return new JSONObject(extJson).getBoolean("isNeedToUpload");
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Writes isClicked false explicitly, so isClicked then reads false from the stored flag rather
     * than from the default.
     */
    public void setUnclicked() {
        try {
            JSONObject extJsonObject = null;

            if (TextUtils.isEmpty(extJson)) {
                extJsonObject = new JSONObject();
            } else {
                extJsonObject = new JSONObject(extJson);
            }
            extJsonObject.put("isClicked", false);
            extJson = extJsonObject.toString();
        } catch (Exception e) {

        }
    }

    public boolean isUseOriginal() {
        return useOriginal;
    }

    public void setUseOriginal(boolean useOriginal) {
        this.useOriginal = useOriginal;
    }

    @Override
    public void setHasBottomThinLine(boolean isHasBottomLine) {
        this.hasBottomLine = isHasBottomLine;
    }

    @Override
    public boolean hasThinBottomLine() {
        return hasBottomLine;
    }

    @Override
    public void setHasBottomThickLine(boolean isHasBottomLine) {
        this.hasBottomThickLine = isHasBottomLine;
    }

    @Override
    public boolean hasThickBottomLine() {
        return hasBottomThickLine;
    }

    /**
     * The list view type is the fileType itself; in search mode it is fileType plus 2000, so a
     * voice message (3) becomes 2003.
     */
    @Override
    public int getItemType() {
        if (isSearchNode) {
            return getFileType() + 2000;
        } else {
            return getFileType();
        }
    }

    public boolean isSelectedInIMEditMode() {
        return isSelectedInIMEditMode;
    }

    public void setSelectedInIMEditMode(boolean isSelectedInIMEditMode) {
        this.isSelectedInIMEditMode = isSelectedInIMEditMode;
    }

    /**
     * Flips the edit-mode selection; calling it twice restores the previous state.
     */
    public void changeSelectedInIMEditMode() {
        isSelectedInIMEditMode = !isSelectedInIMEditMode;
    }


    public long getDiscussId() {
        return discussId;
    }

    public void setDiscussId(long discussId) {
        this.discussId = discussId;
    }

    public boolean isNeedNotifyChange() {
        return needNotifyChange;
    }

    public void setNeedNotifyChange(boolean needNotifyChange) {
        this.needNotifyChange = needNotifyChange;
    }

    public boolean isSendToNet() {
        return isSendToNet;
    }

    public void setSendToNet(boolean isSendToNet) {
        this.isSendToNet = isSendToNet;
    }

    public boolean isSendExtJson() {
        return isSendExtJson;
    }

    public void setSendExtJson(boolean isSendExtJson) {
        this.isSendExtJson = isSendExtJson;
    }

    public boolean isInsertToDb() {
        return isInsertToDb;
    }

    public void setInsertToDb(boolean isInsertToDb) {
        this.isInsertToDb = isInsertToDb;
    }

    public int getIsMy() {
        return isMy;
    }

    public void setIsMy(int isMy) {
        this.isMy = isMy;
    }

    public boolean isStrangerChat() {
        return isStrangerChat;
    }

    public void setStrangerChat(boolean isStrangerChat) {
        this.isStrangerChat = isStrangerChat;
    }

    /**
     * Messages with no positive sender id, including 0 when sAid was absent, are treated as
     * notification messages.
     */
    public boolean isNotifiIM() {
        return (fromAccount <= 0);
    }

    public int getSendSource() {
        return sendSource;
    }

    public void setSendSource(int sendSource) {
        this.sendSource = sendSource;
    }


    public boolean isLocalSend() {
        return isLocalSend;
    }

    public void setLocalSend(boolean isLocalSend) {
        this.isLocalSend = isLocalSend;
    }

    public boolean isInYourEyes() {
        return isInYourEyes;
    }

    public void setInYourEyes(boolean isInYourEyes) {
        this.isInYourEyes = isInYourEyes;
    }

    public CloudContact getSender() {
        return sender;
    }

    public void setSender(CloudContact sender) {
        this.sender = sender;
    }

    /**
     * A remark name from NickNameCache for the sender takes priority over the nickname parsed from
     * the sender profile.
     */
    public String getNickName() {
        String remarkName = NickNameCache.getInstance().getNickName(fromAccount);
        if (!TextUtils.isEmpty(remarkName)) {
            return remarkName;
        }
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getReportCount() {
        return reportCount;
    }

    public void setReportCount(int reportCount) {
        this.reportCount = reportCount;
    }

    public int getReportDealType() {
        return reportDealType;
    }

    public void setReportDealType(int reportDealType) {
        this.reportDealType = reportDealType;
    }


    /**
     * Only a voice message (fileType 3) with a local file can be transcribed, and only while msg
     * is empty or still holds the "nothing heard" placeholder that dealTranslateResult writes.
     */
    @Override
    public boolean canTranslate() {
        if (getFileType() == 3 && !TextUtils.isEmpty(getTempFilePath())) {
            return TextUtils.isEmpty(getMsg()) || getMsg().equals("[什么都没有听到]");
        } else {
            return false;
        }
    }

    @Override
    public String getLocalVoiceFilePath() {
        return getTempFilePath();
    }

    public String getTempFilePath() {
        return tempFilePath;
    }

    public void setTempFilePath(String tempFilePath) {
        this.tempFilePath = tempFilePath;
    }

    public String getTempFilePathOri() {
        return tempFilePathOri;
    }

    public void setTempFilePathOri(String tempFilePathOri) {
        this.tempFilePathOri = tempFilePathOri;
    }

    @Override
    public String getTempVoiceTranslateText() {
        return tempVoiceTranslateText;
    }

    @Override
    public void setTempVoiceTranslateText(String tempVoiceTranslateText) {
        this.tempVoiceTranslateText = tempVoiceTranslateText;
    }


    /**
     * In a one-to-one chat (imGroupId 0) returns the other party: toAccount when this user sent
     * the message, fromAccount otherwise; in a group it always returns the sender.
     */
    public long getSingleChatUid() {
        if (imGroupId == 0) {
            return fromAccount == BaseApplication.getInstance().getUserId() ? toAccount : fromAccount;
        } else {
            return fromAccount;
        }
    }

    /**
     * Uses the other party as seen from the logged-in user. Example: user 7 receives from 42 in
     * private chat, toAccount 7 and imGroupId 0, giving "IM_42_0"; when 7 sends to 42, toAccount
     * is 42 and the key is again "IM_42_0".
     */
    @Override
    public String getBelongToStr() {
        return BELONG_PREFIX + (toAccount == BaseApplication.getInstance().getUserId() ? fromAccount : toAccount) + "_" + imGroupId;
    }

    /**
     * Appends System.nanoTime to the conversation key so two uploads in the same conversation get
     * different ids, and records the local row id as the numeric id.
     */
    @Override
    public void generateUidStr() {
        uidStr = getBelongToStr() + "_" + System.nanoTime();
        uidLong = getId();
    }

    /**
     * Two messages match when they share a non-zero server id, or else a non-zero local id; two
     * unsaved messages with both ids 0 never match.
     */
    @Override
    public boolean checkSameModel(ModelItem item) {
        if (!(item instanceof IM)) {
            return false;
        }
        IM im = (IM) item;
        if (getImId() != 0 && getImId() == im.getImId()) {
            return true;
        }
        return getId() != 0 && getId() == im.getId();
    }

    /**
     * Called when the background upload is stopped; hands this message to IMSendTask.markImFailed.
     */
    @Override
    public void killed() {
        IMSendTask.markImFailed(this);
    }

    public boolean isHasNewComment() {
        return hasNewComment;
    }

    private boolean hasNewComment;

    public void setHasNewComment(boolean hasNewComment) {
        this.hasNewComment = hasNewComment;
    }

    private boolean isRealTime;//是否需要实时刷新

    public boolean isRealTime() {
        return isRealTime;
    }

    public void setRealTime(boolean realTime) {
        isRealTime = realTime;
    }

    public long getQuote() {
        return quoteImId;
    }

    public void setQuote(long quoteId) {
        quoteImId = quoteId;
    }

    private long quoteImId;//回复的imid

    public boolean isNeedRemind() {
        return needRemind;
    }

    public void setNeedRemind(boolean needRemind) {
        this.needRemind = needRemind;
    }

    public void setFromAccountRealName(String fromAccountRealName) {
        this.fromAccountRealName = fromAccountRealName;
    }

    public boolean isFromFaceChat() {
        return isFromFaceChat;
    }

    public void setFromFaceChat(boolean fromFaceChat) {
        isFromFaceChat = fromFaceChat;
    }

    public boolean isNeedUpdateGroupLastContent() {
        return needUpdateGroupLastContent;
    }

    public void setNeedUpdateGroupLastContent(boolean needUpdateGroupLastContent) {
        this.needUpdateGroupLastContent = needUpdateGroupLastContent;
    }

    /**
     * Picks the display name in order: anonymous name (or "匿名" when that name is empty), then the
     * remark or profile nickname, then the sender name; the group name is used only when imGroup
     * is true, the sender name is null and the message is in a group.
     */
    public String getFromAccountName(boolean imGroup) {
        if (hasHideNameFlag()) {
            // The anonymous object is fetched again here after hasHideNameFlag has confirmed it
            // exists.
            String anonymousName = JsonUtil.getValue(
                    JsonUtil.getValueFromString(extJson, "anonymousjson", JSONObject.class)
                    , "name"
                    , String.class);
            return TextUtils.isEmpty(anonymousName) ? "匿名" : anonymousName;
        }
        String nickName = getNickName();
        if (!TextUtils.isEmpty(nickName)) {
            return nickName;
        }

        // Never returns null: a missing group or sender name becomes an empty string.
        if (imGroup && fromAccountName == null && imGroupId > 0) {
            return imGroupName != null ? imGroupName : "";
        } else {
            return fromAccountName != null ? fromAccountName : "";
        }
    }

    public boolean isWatchRoomIM() {
        return isWatchRoomIM;
    }

    public void setWatchRoomIM(boolean watchRoomIM) {
        isWatchRoomIM = watchRoomIM;
    }

    public boolean isFastReplyIM() {
        return isFastReplyIM;
    }

    public void setFastReplyIM(boolean fastReplyIM) {
        isFastReplyIM = fastReplyIM;
    }

    public int getTalkChannel() {
        return talkChannel;
    }

    public void setTalkChannel(int talkChannel) {
        this.talkChannel = talkChannel;
    }

    /**
     * Returns 0 for an empty extJson; otherwise the root "srcroomid" value read through
     * getExtJsonNode and unboxed to long.
     */
    public long getSrcRoomIdFromExtJson() {
        if (TextUtils.isEmpty(extJson)) {
            return 0;
        }
        return getExtJsonNode(null, "srcroomid", Long.class);
    }

    public long getSrcRoomId() {
        return srcRoomId;
    }

    public void setSrcRoomId(long srcRoomId) {
        this.srcRoomId = srcRoomId;
    }

    public int getShowFlagNew() {
        return showFlagNew;
    }

    public void setShowFlagNew(int showFlagNew) {
        this.showFlagNew = showFlagNew;
    }

    public int getSearchCount() {
        return searchCount;
    }

    public void setSearchCount(int searchCount) {
        this.searchCount = searchCount;
    }

    /**
     * Falls back to toAccountName when no group name was set, which gives one-to-one chats a title
     * from the receiver.
     */
    public String getImGroupName() {
        if (!TextUtils.isEmpty(imGroupName)) {
            return imGroupName;
        }
        return toAccountName;
    }

    public void setImGroupName(String imGroupName) {
        this.imGroupName = imGroupName;
    }

    public long getImGroupNum() {
        return imGroupNum;
    }

    public void setImGroupNum(long imGroupNum) {
        this.imGroupNum = imGroupNum;
    }

    public long getFileTime() {
        return fileTime;
    }

    public void setFileTime(long fileTime) {
        this.fileTime = fileTime;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * 活跃列表中展示的消息内容
     *
     * @return
     */
    public String getMsgForActiveList() {
        // Images (1, 2), voice (3), video (4, 5), location (8) and chat records (15) get a fixed
        // summary; every other type shows its message text.
        switch (fileType) {
            case 1:
            case 2:
                return "发布了一张[图片]";
            case 3:
                return "发布了一条[语音]";
            case 4:
            case 5:
                return "发布了一条[视频]";
            case 8:// 定位
                return "发布了一个[定位]";
            case 15://聊天记录
                return "发布了一条[聊天记录]";
            default:
                return getMsg();
        }
    }

    /**
     * Types 1 and 2 are images directly; type 10 counts as an image only when extJson has a
     * feedJson object whose type is 2. A missing feedJson or bad JSON is caught and gives false.
     */
    public boolean isImageType() {
        if (getFileType() == 1 || getFileType() == 2) {
            return true;
        }
        if (getFileType() == 10 && !TextUtils.isEmpty(getExtJson())) {
            try {
                if (JsonUtil.getValue(new JSONObject(getExtJson()), "feedJson", JSONObject.class).optInt("type") == 2) {
                    return true;
                }
            } catch (Exception e) {

            }
        }
        return false;
    }

    /**
     * Types 4 and 5 are videos directly; type 10 counts only when feedJson.type in extJson is 4,
     * with the same false result on missing or bad JSON.
     */
    public boolean isVideoType() {
        if (getFileType() == 5 || getFileType() == 4) {
            return true;
        }
        if (getFileType() == 10 && !TextUtils.isEmpty(getExtJson())) {
            try {
                if (JsonUtil.getValue(new JSONObject(getExtJson()), "feedJson", JSONObject.class).optInt("type") == 4) {
                    return true;
                }
            } catch (Exception e) {

            }
        }
        return false;
    }

    /**
     * Type 23 is a link card directly; type 10 counts only when extJson has a "link" object
     * containing a "url" key.
     */
    public boolean isUrlCardType() {
        if (getFileType() == 23) {
            return true;
        }
        if (getFileType() == 10 && !TextUtils.isEmpty(getExtJson())) {
            try {
                if (JsonUtil.getValue(new JSONObject(getExtJson()), "link", JSONObject.class).has("url")) {
                    return true;
                }
            } catch (Exception e) {

            }
        }
        return false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Returns 1 when TransferStateManager reports an active transfer for this local id, 2
     * otherwise.
     */
    @Override
    public int yourTurn() {
        return TransferStateManager.getInstance().isActiveById(this.getId()) ? 1 : 2;
    }

    @Override
    public int getItemPosition() {
        return 0;
    }

    @Override
    public void setItemPosition(int position) {

    }

    @Override
    public int getSearchType() {
        return 10;
    }

    /**
     * Produces a small JSON object holding talkChannel and showFlagNew for sending with the
     * message; returns null if building it fails.
     */
    public String packageTalkChannelExt() {
        try {
            JSONObject json = new JSONObject();
            json.put("talkChannel", talkChannel);
            json.put("showFlagNew", showFlagNew);
            return json.toString();
        } catch (Exception e) {

        }
        return null;
    }

    private String formatFilePath() {

        if (getFileType() == 81 || getFileType() == 82) {
            //图文双发和视频双发
            return getFilePath();
        }

        String tmpFilePath = "";
        if (StringUtil.isNotEmpty(getFilePath())) {
            if (getFilePath().startsWith(SDPATH)) {
                tmpFilePath = getFilePath();
            } else {
                if (StringUtil.isHttpUrl(getFilePath())) {
                    tmpFilePath = getFilePath();
                } else if (ImageUrlUtil.isServerRelativePath(getFilePath())) {
                    String imagePath = getFilePath().replace("/opt", "");
                    tmpFilePath = ServerUrls.apiBaseUrl + imagePath;
                } else {
                    tmpFilePath = getFilePath().replace("/opt", "");
                }
            }
        } else {
            tmpFilePath = getFilePath();
        }

        return tmpFilePath;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public int getCurUnderCount() {
        return curUnderCount;
    }

    public void setCurUnderCount(int curUnderCount) {
        this.curUnderCount = curUnderCount;
    }

    public int getCurCommentCount() {
        return curCommentCount;
    }

    public void setCurCommentCount(int curCommentCount) {
        this.curCommentCount = curCommentCount;
    }

    public int getCurLikeFlag() {
        return curLikeFlag;
    }

    public void setCurLikeFlag(int curLikeFlag) {
        this.curLikeFlag = curLikeFlag;
    }

    public int getCurLikeCount() {
        return curLikeCount;
    }

    public void setCurLikeCount(int curLikeCount) {
        this.curLikeCount = curLikeCount;
    }

    public long getForwardId() {
        return forwardId;
    }

    public void setForwardId(long forwardId) {
        this.forwardId = forwardId;
    }

    public int getCreamFlag() {
        return creamFlag;
    }

    public void setCreamFlag(int creamFlag) {
        this.creamFlag = creamFlag;
    }

    public long getInsertDBTime() {
        return insertDBTime;
    }

    public void setInsertDBTime(long insertDBTime) {
        this.insertDBTime = insertDBTime;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public boolean isForceUpdateShowFlagNew() {
        return forceUpdateShowFlagNew;
    }

    public void setForceUpdateShowFlagNew(boolean forceUpdateShowFlagNew) {
        this.forceUpdateShowFlagNew = forceUpdateShowFlagNew;
    }

    public boolean isActiveType() {
        return isActiveType;
    }

    /**
     * Sets the active-mode flag and the mode together so the two cannot drift apart through a
     * single call.
     */
    public void setActiveType(boolean isActiveType, int type) {
        this.isActiveType = isActiveType;
        activeMode = type;
    }

    public int getActiveMode() {
        return activeMode;
    }

    public void setActiveMode(int activeMode) {
        this.activeMode = activeMode;
    }

    public void setSearchNode(boolean isSearchNode) {
        this.isSearchNode = isSearchNode;
    }

    public String getMsgMax100() {
        return getMsgMax100(msg);
    }

    /**
     * Cuts to the first 100 chars; a 150-char message returns its first 100 and null or shorter
     * text is returned as is. Counting is in Java chars, so a cut can fall inside a surrogate
     * pair.
     */
    public String getMsgMax100(String msg) {
        if (!TextUtils.isEmpty(msg) && msg.length() > 100) {
            return msg.substring(0, 100);
        }
        return msg;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getNotifyAtIds() {
        return at;
    }

    /**
     * An empty or null argument is ignored, keeping the previous value instead of clearing it.
     */
    public void setNotifyAtIds(String at) {
        if (TextUtils.isEmpty(at)) {
            return;
        }
        this.at = at;
    }

    public String getMultiPicBrowserFilePath() {
        return multiPicBrowserFilePath;
    }

    public void setMultiPicBrowserFilePath(String multiPicBrowserFilePath) {
        this.multiPicBrowserFilePath = multiPicBrowserFilePath;
    }

    public int getMultiPicBrowserStarPosition() {
        return multiPicBrowserStarPosition;
    }

    public void setMultiPicBrowserStarPosition(int multiPicBrowserStarPosition) {
        this.multiPicBrowserStarPosition = multiPicBrowserStarPosition;
    }

    public String getTitleStr() {
        return titleStr;
    }

    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }

    private String titleStr;

    public int getPrivacy() {
        return privacy;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    private int sendSource = SOURCE_ORIGINAL;
    private boolean isFileTypeChange = false;

    public boolean isFileTypeChange() {
        return isFileTypeChange;
    }

    public void setFileTypeChange(boolean isFileTypeChange) {
        this.isFileTypeChange = isFileTypeChange;
    }

    public void setHistoryMsg(boolean isHisfory) {
        isHistoryMsg = isHisfory;
    }

    //是否是历史消息
    public boolean isHistoryMsg() {
        return isHistoryMsg;
    }

    private boolean isHistoryMsg = false;

    public long getTransmitTargetAccountId() {
        return transmitTargetAccountId;
    }

    public void setTransmitTargetAccountId(long transmitTargetAccountId) {
        this.transmitTargetAccountId = transmitTargetAccountId;
    }

    public long getTransmitTargetImGroupId() {
        return transmitTargetImGroupId;
    }

    public void setTransmitTargetImGroupId(long transmitTargetImGroupId) {
        this.transmitTargetImGroupId = transmitTargetImGroupId;
    }

    public int getTransmitTargetTalkChannel() {
        return transmitTargetTalkChannel;
    }

    public void setTransmitTargetTalkChannel(int transmitTargetTalkChannel) {
        this.transmitTargetTalkChannel = transmitTargetTalkChannel;
    }

    public String getTopicJsonStr() {
        return topicJsonStr;
    }

    public void setTopicJsonStr(String topicJsonStr) {
        this.topicJsonStr = topicJsonStr;
    }

    /**
     * Each addExtJsonNode overload is a read-modify-write on extJson: starts from an empty object
     * when extJson is empty, sets the key, and stores the new text; a malformed extJson is left
     * unchanged.
     */
    public void addExtJsonNode(String parentNode, long nodeValue) {
        try {
            JSONObject json = null;
            if (TextUtils.isEmpty(extJson)) {
                json = new JSONObject();
            } else {
                json = new JSONObject(extJson);
            }
            json.put(parentNode, nodeValue);
            extJson = json.toString();
        } catch (Exception e) {

        }
    }

    /**
     * With org.json, putting a null object removes the key, so passing null here deletes that node
     * from extJson.
     */
    public void addExtJsonNode(String parentNode, JSONObject jobj) {
        try {
            JSONObject json = null;
            if (TextUtils.isEmpty(extJson)) {
                json = new JSONObject();
            } else {
                json = new JSONObject(extJson);
            }
            json.put(parentNode, jobj);
            extJson = json.toString();
        } catch (Exception e) {

        }
    }

    /**
     * Accepts any value org.json can store; a null value removes the key, and a non-finite number
     * makes put throw, leaving extJson unchanged.
     */
    public void addExtJsonNode(String parentNode, Object value) {
        try {
            JSONObject json = null;
            if (TextUtils.isEmpty(extJson)) {
                json = new JSONObject();
            } else {
                json = new JSONObject(extJson);
            }
            json.put(parentNode, value);
            extJson = json.toString();
        } catch (Exception e) {

        }
    }

    public boolean isCunGanJoinSys() {
        return isCunGanJoinSys;
    }

    public void setCunGanJoinSys(boolean cunGanJoinSys) {
        isCunGanJoinSys = cunGanJoinSys;
    }

    private boolean isCunGanJoinSys;

    /**
     * Updates msg in memory at once, then writes it to the local table on a background task so the
     * caller is not blocked.
     */
    public void reWriteVoiceTranslateMsgToDb(String text) {
        // Null is normalised to an empty string so the stored column never receives null.
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        setMsg(text);
        // The final copy lets the anonymous Task read the text after this method has returned.
        final String translatedText = text;
        IntAsyncTask.with(null).setTask(new Task() {
            @Override
            public int run() {
                ContentValues values = new ContentValues();
                values.put("msg", translatedText);
                // Rows synced with the server are matched on imid; messages without a server id
                // yet are matched on the local _id.
                if (getImId() > 0) {
                    BaseApplication.getInstance().getContentResolver().update(
                            ImDbUri.getImUri(BaseApplication.getInstance()),
                            values,
                            "imid = ? ",
                            new String[]{
                                    "" + getImId()
                            }
                    );
                } else {
                    BaseApplication.getInstance().getContentResolver().update(
                            ImDbUri.getImUri(BaseApplication.getInstance()),
                            values,
                            "_id = ? ",
                            new String[]{
                                    "" + getId()
                            }
                    );
                }
                //通知数据改变
                BaseApplication.getInstance().onRecordDelete(imId, getSingleChatUid(), imGroupId, topicId);
                return 0;
            }
        }).execute();
    }

    /**
     * An empty result from a synthesis pass becomes the "nothing heard" placeholder; an empty
     * result otherwise shows a failure toast and stores an empty string. Either way the text is
     * written through reWriteVoiceTranslateMsgToDb.
     */
    @Override
    public void dealTranslateResult(boolean isSynthesis, String result) {
        if (TextUtils.isEmpty(result)) {
            if (isSynthesis) {
                result = "[什么都没有听到]";
            }
        }
        if (TextUtils.isEmpty(result)) {
            ToastUtil.show("语音转文字失败");
            result = "";
        }
        reWriteVoiceTranslateMsgToDb(result);
    }

    /**
     * Returns batchJson.expireTime from extJson, or 0 when batchJson is absent or extJson cannot
     * be read.
     */
    public long getBatchExpireTime() {
        try {
            JSONObject json = JsonUtil.getValueFromString(extJson, "batchJson", JSONObject.class);
            if (json != null) {
                return json.optLong("expireTime");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * True only when extJson holds a batchJson object whose batchFlag is exactly 1.
     */
    public boolean isBatchIM() {
        try {
            JSONObject json = JsonUtil.getValueFromString(extJson, "batchJson", JSONObject.class);
            return json != null && (json.optInt("batchFlag") == 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only when batchJson.notifiFlag is exactly 1; absent or unreadable data gives false.
     */
    public boolean needNotifyBatchIM() {
        try {
            JSONObject json = JsonUtil.getValueFromString(extJson, "batchJson", JSONObject.class);
            return json != null && (json.optInt("notifiFlag") == 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only for a batch message with a positive expiry that has passed. Example: batchFlag 1
     * and expireTime 1000 with the clock at 2000 gives true; expireTime 0 never expires.
     */
    public boolean needRecycleBatchIM() {
        try {
            JSONObject json = JsonUtil.getValueFromString(extJson, "batchJson", JSONObject.class);
            if (json != null) {
                int batchFlag = json.optInt("batchFlag");
                long expireTime = json.optLong("expireTime");
                return batchFlag == 1 && expireTime > 0 && (System.currentTimeMillis() > expireTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same rule as the instance method, applied to a raw extJson string, so a stored row can be
     * checked without building an IM first.
     */
    public static boolean needRecycleBatchIM(String extJson) {
        try {
            JSONObject json = JsonUtil.getValueFromString(extJson, "batchJson", JSONObject.class);
            if (json != null) {
                int batchFlag = json.optInt("batchFlag");
                long expireTime = json.optLong("expireTime");
                return batchFlag == 1 && expireTime > 0 && (System.currentTimeMillis() > expireTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Lists the main identity, file, sender and group fields for logging; the comment and like
     * counters and the flag fields are left out.
     */
    @Override
    public String toString() {
        return "IM{" +
                "accountId=" + accountId +
                ", useOriginal=" + useOriginal +
                ", id=" + id +
                ", imId=" + imId +
                ", msg='" + msg + '\'' +
                ", type=" + type +
                ", fileImagePath='" + fileImagePath + '\'' +
                ", filePath='" + filePath + '\'' +
                ", fileSize=" + fileSize +
                ", status=" + status +
                ", date=" + date +
                ", fileType=" + fileType +
                ", fileName='" + fileName + '\'' +
                ", fromAccount=" + fromAccount +
                ", fileTime=" + fileTime +
                ", toAccount=" + toAccount +
                ", groupId=" + groupId +
                ", imGroupId=" + imGroupId +
                ", imGroupName='" + imGroupName + '\'' +
                ", fromAccountName='" + fromAccountName + '\'' +
                ", fromAccountLogo='" + fromAccountLogo + '\'' +
                ", fromAccountGender=" + fromAccountGender +
                ", imGroupNum=" + imGroupNum +
                ", shareUrls='" + shareUrls + '\'' +
                ", organizationId=" + organizationId +
                ", roomType=" + roomType +
                ", extJson='" + extJson + '\'' +
                ", sendSource=" + sendSource +
                ", tempFilePath='" + tempFilePath + '\'' +
                ", originalPath='" + originalPath + '\'' +
                ", originalSize=" + originalSize +
                ", isSendToNet=" + isSendToNet +
                ", isSelectedInIMEditMode=" + isSelectedInIMEditMode +
                ", searchCount=" + searchCount +
                ", isMy=" + isMy +
                '}';
    }
}
