/*
 * Wraps the server's room, message, face and area endpoints as static request helpers. Each helper
 * packs its arguments into a new DefaultRequestParams and passes it, with a fixed URL and the
 * caller's listener, to HttpClient.request. Room data that comes back is stored through
 * applyGroupInfo, which writes the database row, merges it into an already loaded ChatGroup, and
 * copies single fields into per-room ChatSettings. The static currentDiscussId links setOnline to
 * setOffline and endDiscussOnline. Four nested listener bases read the ok/msg/data/code reply
 * envelope and turn it into typed callbacks; they differ in which thread runs the hooks and in
 * what order.
 */
package com.calnonia.plugin.im;

import android.content.Context;
import android.text.TextUtils;

import app.config.ServerUrls;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.http.HttpClient;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.StringUtil;

import http.DefaultRequestParams;
import http.JsonRequestListener;
import http.ObjectRequestListener;
import http.RequestListener;

import settings.CacheKeys;
import settings.ChatSettings;

import app.account.BaseApplication;

import com.calnonia.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Every field, method and nested class shown is static, so callers never need an instance. Every
 * request helper returns void, so results reach callers only through the listener they pass in.
 */
public class GroupController extends ContactHelper {
    /**
     * Endpoint URLs are built in two ways: apiBase followed by a path that starts with a slash, or
     * ServerUrls.baseUrlSlash followed by a path without one. When adding an endpoint, keep the
     * same pairing as its neighbours.
     */
    private static final String    apiBase                        = ServerUrls.baseUrl;
    private static final String    getinfoUrl                     = apiBase + "/room/getRoom";
    private static final String    changeJoinFlagUrl              = apiBase + "/room/changeJoinFlag";
    private static final String    changeInviteFlagUrl            = apiBase + "/room/changeInviteFlag";
    private static final String    changeTempChatFlagUrl          = apiBase + "/room/changeTempChatFlag";
    private static final String    joinRoomUrl                    = ServerUrls.baseUrlSlash + "room/joinRoom";
    private static final String    changeCardExampleUrl           = ServerUrls.baseUrlSlash + "room/changeCardExample";
    private static final String    changeCardUrl                  = ServerUrls.baseUrlSlash
            + "room/changeCard";
    private static final String    changeChatRestrictionUrl       = ServerUrls.baseUrlSlash
            + "room/changeChatRestriction";
    private static final String    changeDisableChatFlagUrl       = ServerUrls.baseUrlSlash
            + "room/changeDisableChatFlag";
    private static final String    changeRuleUrl                  = ServerUrls.baseUrlSlash
            + "room/changeRule";
    private static final String    updateRoomUrl                  = ServerUrls.baseUrlSlash
            + "room/updateRoom";
    private static final String    addAdminUrl                    = ServerUrls.baseUrlSlash
            + "room/addAdmin";
    private static final String    deleteAdminUrl                 = ServerUrls.baseUrlSlash
            + "room/deleteAdmin";

    /**
     * Public, unlike the other URL constants, so code outside this class can refer to the account
     * search endpoint; searchAccountListByName below posts to it.
     */
    public static final String     searchAccountListByNameUrl     = ServerUrls.baseUrlSlash
            + "account/searchAccountListByName";

    private static final String    searchSchoolUrl                = ServerUrls.baseUrlSlash
            + "relationRoom/searchSchool";
    private static final String    getAreaUrl                     = ServerUrls.baseUrlSlash
            + "relationRoom/getArea";
    private static final String    getChildAreaUrl                = ServerUrls.baseUrlSlash
            + "area/getChildArea";

    // 个人操作
    private static final String    deletePersonUrl                = ServerUrls.baseUrlSlash
            + "room/deletePerson";

    private static final String    recommendPersonUrl             = ServerUrls.baseUrlSlash
            + "room/recommendPerson";
    private static final String    deleteRecommendPersonUrl       = ServerUrls.baseUrlSlash
            + "room/deleteRecommendPerson";

    private static final String    getOfficalTagListUrl           = apiBase + "/room/getOfficalTagList";
    private static final String    getUserDefinedFaceUrl          = ServerUrls.baseUrlSlash
            + "message/getUserDefinedFace";
    private static final String    addUserDefinedFaceUrl          = ServerUrls.baseUrlSlash
            + "message/addUserDefinedFace";
    private static final String    removeUserDefinedFaceUrl       = ServerUrls.baseUrlSlash
            + "message/removeUserDefinedFace";
    private static final String    revocationImUrl                = ServerUrls.baseUrlSlash
            + "message/revocationIm";
    /** 会话匿名密钥获取 */
    private static final String    getAnonymousIdUrl              = ServerUrls.baseUrlSlash
            + "message/getAnonymousID";
    private static final String    reportRoomImAutoUrl            = ServerUrls.baseUrlSlash
            + "message/reportRoomImAuto";
    private static final String    getAtAllRemainUrl             = ServerUrls.baseUrlSlash
            + "message/getAtAllRemain";

    /**
     * Process-wide id of the discussion last recorded by setOnline, with 0 meaning none. It is not
     * keyed by room, so one value serves every room. While it is 0, setOffline and
     * endDiscussOnline send nothing.
     */
    public static long             currentDiscussId               = 0;
    private static final String    setOnlineUrl                   = ServerUrls.baseUrlSlash
            + "room/setOnline";
    private static final String    setOfflineUrl                  = ServerUrls.baseUrlSlash
            + "room/setOffline";

    /**
     * 群会话列表
     */
    private static final String    getChatListUrl                 = ServerUrls.baseUrlSlash
            + "message/getChatList";

    /**
     * 群标记对方删除我的im可见
     */
    private static final String    markDeleteImUrl                = ServerUrls.baseUrlSlash
            + "message/markDeleteIm";

    // 设置自动通过邀请
    private static final String    changeAutoApplyInviteFlagUrl   = apiBase
            + "/room/changeAutoApplyInviteFlag";

    /**
     * 获取IM评论
     */
    private static final String    getImCommentListUrl            = apiBase + "/message/getImCommentList";
    private static final String    likeImUrl                      = apiBase + "/message/likeIm";
    private static final String    unlikeImUrl                    = apiBase + "/message/unlikeIm";

    /**
     * Like every helper here, it builds a fresh parameter set for each call. flag is forwarded as
     * given, with no range check on this side.
     */
    public static void changeAutoApplyInviteFlag(long roomId, int flag, JsonCallback callback) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("roomId", roomId);
        params.putInt("flag", flag);

        HttpClient.request(changeAutoApplyInviteFlagUrl, params, callback);
    }

    /**
     * enable goes out as an int. saveGroupSettings, however, stores the server's cardEnable as a
     * String, so code reading that setting back must use the String getter.
     */
    public static void changeCard(long roomId, String card, int enable, RequestListener mListener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("roomId", roomId);
        params.putString("card", card);
        params.putInt("enable", enable);

        HttpClient.request(changeCardUrl, params, mListener);
    }

    public static void changeCardExample(long roomId, String format, String example, int enable,
            RequestListener mListener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("roomId", roomId);
        params.putString("format", format);
        params.putString("example", example);
        params.putInt("enable", enable);

        HttpClient.request(changeCardExampleUrl, params, mListener);
    }

    /**
     * Sends the room-wide mute flag. saveGroupSettings later mirrors the server's disableChat
     * value into KEY_GROUP_DISABLE_CHAT.
     */
    public static void changeDisableChatFlag(long roomId, int flag, RequestListener mListener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("roomId", roomId);
        params.putInt("flag", flag);

        HttpClient.request(changeDisableChatFlagUrl, params, mListener);
    }

    /**
     * setTag labels the request. Here, and in changeJoinFlag, changeTempChatFlag, getRoom,
     * getOfficalTagList and searchAccountListByName, the label equals the method name; most other
     * helpers set no tag at all.
     */
    public static void changeInviteFlag(long roomId, int flag, JsonCallback callback) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("roomId", roomId);
        params.putInt("flag", flag);
        params.setTag("changeInviteFlag");
        HttpClient.request(changeInviteFlagUrl, params, callback);
    }

    public static void changeJoinFlag(long roomId, int flag, JsonCallback callback) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("roomId", roomId);
        params.putInt("flag", flag);
        params.setTag("changeJoinFlag");
        HttpClient.request(changeJoinFlagUrl, params, callback);
    }

    /**
     * Same shape as changeCard: the text and its enable switch travel together. The stored
     * counterparts, rule and ruleEnable, are both kept as Strings.
     */
    public static void changeRule(long roomId, String rule, int enable, RequestListener mListener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("roomId", roomId);
        params.putString("rule", rule);
        params.putInt("enable", enable);

        HttpClient.request(changeRuleUrl, params, mListener);
    }

    /**
     * The interval is sent under the key second exactly as passed; no unit conversion happens
     * here.
     */
    public static void changeChatRestriction(long roomId, int second, RequestListener mListener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("roomId", roomId);
        params.putInt("second", second);

        HttpClient.request(changeChatRestrictionUrl, params, mListener);
    }

    public static void changeTempChatFlag(long roomId, int flag, JsonCallback callback) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("roomId", roomId);
        params.putInt("flag", flag);
        params.setTag("changeTempChatFlag");
        HttpClient.request(changeTempChatFlagUrl, params, callback);
    }

    /**
     * Removes one admin per call, while addAdmin accepts a whole list.
     */
    public static void deleteAdmin(long roomId, long personId, RequestListener mListener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("roomId", roomId);
        params.putLong("personId", personId);

        HttpClient.request(deleteAdminUrl, params, mListener);
    }

    /**
     * The id list is collapsed into one string by StringUtil.joinIds and sent under the singular
     * key personId.
     */
    public static void deletePerson(long roomId, ArrayList<Long> personId, RequestListener mListener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("roomId", roomId);
        params.putString("personId", StringUtil.joinIds(personId));

        HttpClient.request(deletePersonUrl, params, mListener);
    }

    /**
     * Undoes recommendPerson for one person in one room. Only the two ids are sent, not the time
     * values recommendPerson included.
     */
    public static void deleteRecommendPerson(long roomId, long personId, RequestListener mListener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("roomId", roomId);
        params.putLong("personId", personId);

        HttpClient.request(deleteRecommendPersonUrl, params, mListener);
    }

    public static void getAnonymousId(long roomId, RequestListener mListener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("roomId", roomId);

        HttpClient.request(getAnonymousIdUrl, params, mListener);
    }

    /**
     * Sends an empty parameter set. getChildArea does the same against area/getChildArea, so
     * neither call can pick a parent area through these helpers.
     */
    public static void getArea(RequestListener mListener) {
        DefaultRequestParams params = new DefaultRequestParams();

        HttpClient.request(getAreaUrl, params, mListener);
    }

    /**
     * Asks the server for the remaining at-all count of one room; the answer is left entirely to
     * the listener.
     */
    public static void getAtAllRemain(long roomId, RequestListener mListener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("roomId", roomId);

        HttpClient.request(getAtAllRemainUrl, params, mListener);
    }

    /**
     * topicId is added only when it is positive; every other value is always sent, even when 0.
     * For example, topicId 0 sends type, toAid, homeId, lastChatId, flag and num, but no topicId
     * key.
     */
    public static void getChatList(int type, long toAid, long homeId, long topicId, long lastChatId,
            int flag, int num, RequestListener requestListener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putInt("type", type);
        params.putLong("toAid", toAid);
        params.putLong("homeId", homeId);
        if (topicId > 0) {
            params.putLong("topicId", topicId);
        }
        params.putLong("lastChatId", lastChatId);
        params.putInt("flag", flag);
        params.putInt("num", num);

        HttpClient.request(getChatListUrl, params, requestListener);
    }

    public static void getChildArea(RequestListener mListener) {
        DefaultRequestParams params = new DefaultRequestParams();

        HttpClient.request(getChildAreaUrl, params, mListener);
    }

    /**
     * Reads the group-list version from settings scoped to the current user id. A user with
     * nothing stored gets 0, the fallback passed to getLong. saveGroupInfo records group rows
     * against this value.
     */
    public static long getGroupListVersion(Context c) {
        ChatSettings sets = ChatSettings.getInstance(c, BaseApplication.getInstance()
                .getUserId());
        return sets.getLong(CacheKeys.userKey("KEY_VERSION_GROUP_LIST"),
                0);
    }

    /**
     * Argument names differ from the names sent to the server. imId goes out as commentId, imType
     * as commentType, latestTime as lastChatId and pageSize as num, so the paging cursor travels
     * in the field named lastChatId.
     */
    public static void getImCommentList(long imId, int imType, long latestTime, int pageSize,
            JsonCallback jsonCallback) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("commentId", imId);
        params.putInt("commentType", imType);
        params.putLong("lastChatId", latestTime);
        params.putInt("num", pageSize);

        HttpClient.request(getImCommentListUrl, params, jsonCallback);
    }

    public static void getRoom(long roomId, JsonCallback jsonCallback) {
        DefaultRequestParams params = new DefaultRequestParams();

        params.putLong("roomId", roomId);
        params.setTag("getRoom");
        HttpClient.request(getinfoUrl, params, jsonCallback);
    }

    /**
     * type is the only filter sent. The listener parameter is named jsonCallback but accepts any
     * RequestListener.
     */
    public static void getOfficalTagList(int type, RequestListener jsonCallback) {
        DefaultRequestParams params = new DefaultRequestParams();

        params.putInt("type", type);
        params.setTag("getOfficalTagList");
        HttpClient.request(getOfficalTagListUrl, params, jsonCallback);
    }

    /**
     * state is sent under the key tag, the same key that addUserDefinedFace and
     * removeUserDefinedFace fill from their tag argument.
     */
    public static void getUserDefinedFace(int state, RequestListener requestListener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putInt("tag", state);
        HttpClient.request(getUserDefinedFaceUrl, params, requestListener);
    }

    /**
     * InviteFlag is sent as joinType; des and sendDynFlag pass through unchanged.
     */
    public static void joinRoom(long roomId, int InviteFlag, String des, int sendDynFlag,
            RequestListener l) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("roomId", roomId);
        params.putInt("joinType", InviteFlag);
        params.putString("des", des);
        params.putInt("sendDynFlag", sendDynFlag);

        HttpClient.request(GroupController.joinRoomUrl, params, l);
    }

    /**
     * likeIm sends a likeType alongside the id, while unlikeIm sends only imId.
     */
    public static void likeIm(long imId, int likeType, JsonCallback jsonCallback) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("imId", imId);
        params.putInt("likeType", likeType);

        HttpClient.request(likeImUrl, params, jsonCallback);
    }

    /**
     * chatId travels as a String here, unlike the long chat ids that revocationIm and
     * reportRoomImAuto send.
     */
    public static void markDeleteIm(int type, long toAid, long homeId, String chatId,
            RequestListener mListener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putInt("type", type);
        params.putLong("toAid", toAid);
        params.putLong("homeId", homeId);
        params.putString("chatId", chatId);

        HttpClient.request(markDeleteImUrl, params, mListener);
    }

    /**
     * fid becomes personId, startTime becomes time and s becomes timeStr. The server therefore
     * receives both a numeric time and a text form chosen by the caller.
     */
    public static void recommendPerson(long roomId, long fid, long startTime, String s,
            RequestListener mListener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("roomId", roomId);
        params.putLong("personId", fid);
        params.putLong("time", startTime);
        params.putString("timeStr", s);

        HttpClient.request(recommendPersonUrl, params, mListener);
    }

    /**
     * Mirrors addUserDefinedFace with the same tag and picjar keys, but posts to the removal
     * endpoint.
     */
    public static void removeUserDefinedFace(int tag, String picjar, RequestListener requestListener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putInt("tag", tag);
        params.putString("picjar", picjar);

        HttpClient.request(removeUserDefinedFaceUrl, params, requestListener);
    }

    /**
     * The id is sent as chatRecordId, and the request is tagged reportRoomIm rather than with the
     * method's own name.
     */
    public static void reportRoomImAuto(long chatId, RequestListener requestListener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("chatRecordId", chatId);
        params.setTag("reportRoomIm");
        HttpClient.request(reportRoomImAutoUrl, params, requestListener);
    }

    /**
     * Only the chat id is sent; the room is not named in the request.
     */
    public static void revocationIm(long chatId, RequestListener requestListener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("chatId", chatId);

        HttpClient.request(revocationImUrl, params, requestListener);
    }

    /**
     * Paging is passed straight through as pageNum and pageSize; the URL used is the public
     * constant defined above.
     */
    public static void searchAccountListByName(String keyword, int pageNum, int pageSize,
            RequestListener mListener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putString("keyword", keyword);
        params.putInt("pageNum", pageNum);
        params.putInt("pageSize", pageSize);
        params.setTag("searchAccountListByName");
        HttpClient.request(searchAccountListByNameUrl, params, mListener);
    }

    /**
     * keyword and areacode are both sent as Strings, even when null or empty; this method does not
     * filter them.
     */
    public static void searchSchool(String keyword, String areacode, RequestListener mListener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putString("keyword", keyword);
        params.putString("areacode", areacode);

        HttpClient.request(searchSchoolUrl, params, mListener);
    }

    /**
     * 结束在线讨论
     * 
     * @param roomId
     * @param mListener
     */
    public static void endDiscussOnline(long roomId, RequestListener mListener) {
        // Returns without any request when no discussion is recorded. A second endDiscussOnline
        // after the first therefore sends nothing.
        if (currentDiscussId == 0) {
            return;
        }
        // The id is cleared before the request goes out, so it is gone even if the request then
        // fails. Later setOffline or endDiscussOnline calls are skipped until setOnline records a
        // new id.
        currentDiscussId = 0;
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("roomId", roomId);

        HttpClient.request(setOfflineUrl, params, mListener);
    }

    /**
     * 设为离线，不会清除当前讨论
     * 
     * @param roomId
     * @param mListener
     */
    public static void setOffline(long roomId, RequestListener mListener) {
        // Same guard as endDiscussOnline, but the id stays set. Repeated setOffline calls keep
        // sending, and endDiscussOnline can still close the discussion afterwards.
        if (currentDiscussId == 0) {
            return;
        }
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("roomId", roomId);

        HttpClient.request(setOfflineUrl, params, mListener);
    }

    /**
     * 记录当前讨论并设为在线
     * 
     * @param roomId
     * @param discussId
     */
    public static void setOnline(long roomId, long discussId, RequestListener mListener) {
        // The id is recorded before sending and whatever the outcome. Example: setOnline(r, 7)
        // sets the id to 7; setOffline then sends and keeps 7; endDiscussOnline sends and resets
        // it to 0; a further endDiscussOnline does nothing. Passing discussId 0 disarms both.
        currentDiscussId = discussId;

        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("roomId", roomId);
        params.putLong("discussId", discussId);

        HttpClient.request(setOnlineUrl, params, mListener);
    }

    /**
     * Sends only imId, with no like type.
     */
    public static void unlikeIm(long imId, JsonCallback jsonCallback) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("imId", imId);

        HttpClient.request(unlikeImUrl, params, jsonCallback);
    }

    /**
     * Stores info against the version already saved, so the stored group-list version does not
     * advance. false is the merge flag handed on to ChatGroup.mergeInfo.
     */
    public static void saveGroupInfo(Context c, JSONObject info) {
        applyGroupInfo(c, info, getGroupListVersion(c), false);
    }

    /**
     * A null context makes the whole call do nothing. Otherwise the steps run in order: the
     * database write with targetVersion, then a merge with flag b into the ChatGroup that
     * ChatGroupManager holds for the room, and finally the per-room settings. A room with no
     * loaded group gets only the database and settings updates.
     */
    public static void applyGroupInfo(Context c, JSONObject info, long targetVersion, boolean b) {
        if (c != null) {
            ImDbHelper.saveGroup(c, info,
                    targetVersion);
            // The room id comes from the JSON's id field, not from a parameter, so info must carry
            // its own id. That id keys the group lookup and every setting written below.
            long roomId = JsonUtil.getField(info, "id", Long.class);
            ChatGroup group = ChatGroupManager.getInstance().getGroup(roomId);
            if (group != null) {
                group.mergeInfo(info, b);
            }
            saveGroupSettings(c, info, roomId);
        }
    }

    /**
     * 根据群信息更新群设置项
     */
    public static void saveGroupSettings(Context c, JSONObject info, long roomId) {
        // The settings object is chosen by the current user id, and each key is built per room
        // through CacheKeys.groupKey. Each field in info overwrites its stored value on every
        // call.
        ChatSettings sets = ChatSettings.getInstance(c, BaseApplication.getInstance()
                .getUserId());
        // 标签组
        sets.putString(c, CacheKeys.groupKey(roomId,
                "KEY_GROUP_TAGS"), JsonUtil.getField(info, "tags", String.class));
        // 群名片开关
        sets.putString(c,
                CacheKeys.groupKey(roomId, "KEY_GROUP_CARD_FORMAT"),
                JsonUtil.getField(info, "cardFormat", String.class));
        // cardEnable and ruleEnable are stored as Strings while the other flags are ints, so
        // readers must use the matching getter type for each key.
        sets.putString(c,
                CacheKeys.groupKey(roomId, "KEY_GROUP_CARD_ENABLE"),
                JsonUtil.getField(info, "cardEnable", String.class));
        // The group rule text and, below, its enable switch come from the rule and ruleEnable
        // fields of info.
        sets.putString(c, CacheKeys.groupKey(roomId, "KEY_GROUP_RULE"),
                JsonUtil.getField(info, "rule", String.class));
        sets.putString(c,
                CacheKeys.groupKey(roomId, "KEY_GROUP_RULE_ENABLE"),
                JsonUtil.getField(info, "ruleEnable", String.class));
        // 允许群聊聊标志
        sets.putInt(c,
                CacheKeys.groupKey(roomId, "KEY_GROUP_JOIN_FLAG"),
                JsonUtil.getField(info, "joinFlag", Integer.class));
        // 允许群成员邀请标志
        sets.putInt(c,
                CacheKeys.groupKey(roomId, "KEY_GROUP_INVITE_FLAG"),
                JsonUtil.getField(info, "inviteFlag", Integer.class));
        // No request helper in this class changes friendFlag; here it is copied from info like the
        // other flags.
        sets.putInt(c,
                CacheKeys.groupKey(roomId, "KEY_GROUP_FRIEND_FLAG"),
                JsonUtil.getField(info, "friendFlag", Integer.class));
        // 临时消息标志
        sets.putInt(c,
                CacheKeys.groupKey(roomId, "KEY_GROUP_TEMP_CHAT_FLAG"),
                JsonUtil.getField(info, "tempChatFlag", Integer.class));
        // 聊天频率标志
        sets.putInt(c, CacheKeys.groupKey(roomId,
                "KEY_GROUP_CHAT_FREQUENCY"),
                JsonUtil.getField(info, "chatFrequency", Integer.class));
        // 全员禁言标志
        sets.putInt(c, CacheKeys.groupKey(roomId,
                "KEY_GROUP_DISABLE_CHAT"), JsonUtil.getField(info, "disableChat", Integer.class));
        // hideFlag and shareFlag, like friendFlag, are only copied from the server data in this
        // class.
        sets.putInt(c,
                CacheKeys.groupKey(roomId, "KEY_GROUP_HIDE_FLAG"),
                JsonUtil.getField(info, "hideFlag", Integer.class));
        // From here on, several keys are named differently from their JSON fields. For example,
        // hideDyn is stored under KEY_GROUP_HIDE_DYNAMIC and autoapplyinviteFlag under
        // KEY_GROUP_RELATION_APPLY_FLAG. JSON names must match exactly; allowtargetfriendflag, for
        // instance, is all lower case.
        sets.putInt(c, CacheKeys.groupKey(roomId,
                "KEY_GROUP_SHARE_FLAG"),
                JsonUtil.getField(info, "shareFlag", Integer.class));
        // 我的群消息是否可见
        sets.putInt(c,
                CacheKeys.groupKey(roomId, "KEY_GROUP_MY_MESSAGE_FLAG"),
                JsonUtil.getField(info, "myMessageFlag", Integer.class));
        // 我的朋友是否可见
        sets.putInt(c,
                CacheKeys.groupKey(roomId, "KEY_GROUP_MY_FRIEND_FLAG"),
                JsonUtil.getField(info, "myFriendFlag", Integer.class));
        // 我的名片
        sets.putString(c,
                CacheKeys.groupKey(roomId, "KEY_GROUP_MY_CARD"),
                JsonUtil.getField(info, "myCard", String.class));
        // 不允许看的人
        sets.putString(c,
                CacheKeys.groupKey(roomId, "KEY_GROUP_NOT_WATCH_IDS"),
                JsonUtil.getField(info, "notWatchIds", String.class));

        // 默认相册类型
        sets.putInt(c, CacheKeys.groupKey(roomId,
                "KEY_GROUP_DEFAUL_TALBUM"), JsonUtil.getField(info, "defaultAlbum", Integer.class));
        // 群动态权限
        sets.putInt(c, CacheKeys.groupKey(roomId,
                "KEY_GROUP_HIDE_DYNAMIC"), JsonUtil.getField(info, "hideDyn", Integer.class));
        // 被邀请人自动通过好友申请
        sets.putInt(c, CacheKeys.groupKey(roomId,
                "KEY_GROUP_ALLOW_TARGET_FRIEND_FLAG"),
                JsonUtil.getField(info, "allowtargetfriendflag", Integer.class));
        // 接受加好友申请标志
        sets.putInt(c, CacheKeys.groupKey(roomId,
                "KEY_GROUP_RELATION_APPLY_FLAG"),
                JsonUtil.getField(info, "autoapplyinviteFlag", Integer.class));

    }

    /**
     * Only roomId is always sent. A value of -1 for privacy, type, latitude or lontitude, or null
     * for any String, leaves that key out. Example: updateRoom(5, -1, 2, "A", null, null, null,
     * -1, -1, null, l) sends only roomId, type and name.
     */
    public static void updateRoom(long roomId, int privacy, int type, String name, String logo,
            String tags, String des, double latitude, double lontitude, String address,
            RequestListener requestListener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("roomId", roomId);
        if (privacy != -1) {
            params.putInt("privacy", privacy);
        }
        if (type != -1) {
            params.putInt("type", type);
        }
        if (name != null) {
            params.putString("name", name);
        }
        if (logo != null) {
            params.putString("logo", logo);
        }
        if (tags != null) {
            params.putString("tags", tags);
        }
        if (des != null) {
            params.putString("des", des);
        }

        // The coordinates go out as lat and lng. A coordinate exactly equal to -1.0 matches the
        // omit value, so it is never sent.
        if (latitude != -1) {
            params.putDouble("lat", latitude);
        }
        if (lontitude != -1) {
            params.putDouble("lng", lontitude);
        }
        if (address != null) {
            params.putString("address", address);
        }
        HttpClient.request(updateRoomUrl, params, requestListener);
    }

    /**
     * Fills the location arguments with the omit values -1, -1 and null, so no lat, lng or address
     * key is sent. portrait is passed through as the logo.
     */
    public static void updateRoomSimple(long roomId, int privacy, int type, String name,
            String portrait, String tags, String des, RequestListener requestListener) {
        updateRoom(roomId, privacy, type, name, portrait, tags, des, -1, -1, null, requestListener);
    }

    /**
     * A null list throws NullPointerException at size().
     */
    public static void addAdmin(long roomId, ArrayList<Long> adminids, RequestListener l) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("roomId", roomId);
        String personIds = "";
        // Each id is followed by a comma; for example, [5, 9] builds "5,9," before
        // StringUtil.trimEnd is applied. An empty list leaves the empty string.
        for (int i = 0; i < adminids.size(); i++) {
            personIds = personIds + String.valueOf(adminids.get(i)) + ",";
        }
        params.putString("personId", StringUtil.trimEnd(personIds));

        HttpClient.request(addAdminUrl, params, l);
    }

    /** 用户添加自定义表情 */
    public static void addUserDefinedFace(int tag, String picjar, RequestListener l) {
        // tag and picjar use the same keys as removeUserDefinedFace, so one tag value addresses
        // the same face set for both.
        DefaultRequestParams params = new DefaultRequestParams();
        params.putInt("tag", tag);
        params.putString("picjar", picjar);
        HttpClient.request(addUserDefinedFaceUrl, params, l);
    }

    /**
     * Gives JsonCallback a ready onFailure that shows the message as a toast through the
     * application context. Subclasses still have to implement onSuccess(tag, JSONObject).
     */
    public static abstract class ToastFailureCallback extends JsonCallback {

        @Override
        public void onFailure(Object tag, String msg) {
            // Network errors arrive here as the fixed text "网络异常" through JsonCallback's
            // HTTPException overload; server messages arrive as sent.
            ToastUtil.show(BaseApplication.getInstance(), msg);
        }
    }

    /**
     * 让所有回调都在主线程做
     */
    public static abstract class MainThreadCallback implements JsonRequestListener {

        /**
         * Transport errors collapse into fixed text. parseResponse also routes here, with a null
         * HTTPException, when the server says not ok and gives no message.
         */
        @Override
        public void onFailure(Object tag, HTTPException error) {
            onFailure(tag, "网络异常");
        }

        /**
         * Runs on whatever thread delivers the response. On ok:false it posts the failure task and
         * then onFailureDetail to the application handler, and returns null. On ok:true it
         * extracts data and returns what the subclass's onSuccess(tag, JSONObject) returns, run on
         * the current thread, not through the handler.
         */
        @Override
        public Object parseResponse(final Object tag, final String response) {
            try {
                if (!JsonUtil.parseField(response, "ok", Boolean.class)) {
                    final String msg = JsonUtil.parseField(response, "msg", String.class);
                    if (TextUtils.isEmpty(msg)) {
                        BaseApplication.getInstance().getHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                onFailure(tag, (HTTPException) null);
                            }
                        });

                    } else {
                        BaseApplication.getInstance().getHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                onFailure(tag, msg);
                            }
                        });
                    }
                    // Posted after the onFailure task. Handler tasks run in posting order, so a
                    // subclass sees onFailure before onFailureDetail.
                    BaseApplication.getInstance().getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            onFailureDetail(tag, msg, response);
                        }
                    });
                    return null;
                }
                // A missing or unparsable data field does not fail the call; onSuccess simply
                // receives null.
                JSONObject json;
                try {
                    json = JsonUtil.parseField(response, "data", JSONObject.class);
                } catch (Exception e) {
                    json = null;
                }
                return onSuccess(tag, json);
            } catch (Exception e) {
                e.printStackTrace();
                BaseApplication.getInstance().getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        onFailure(tag, "数据异常");
                    }
                });
                return null;
            }
        }

        @Override
        public void onSuccess(final Object tag, final String response) {
            // parseResponse runs first. It then posts a zero-delay task that parses data a second
            // time and calls onJsonSuccess with both the result and that data. A null result,
            // whether from failure or from a subclass returning null, skips onJsonSuccess.
            final Object result = parseResponse(tag, response);
            // 在主线程中执行
            BaseApplication.getInstance().getHandler()
                    .postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (result != null) {
                                JSONObject json;
                                try {
                                    json = JsonUtil.parseField(response, "data", JSONObject.class);
                                } catch (Exception e) {
                                    json = null;
                                }
                                onJsonSuccess(tag, result, json);
                            }
                        }
                    }, 0);
        }

        public abstract void onFailure(Object tag, String msg);

        public void onFailureDetail(Object tag, String msg, String response) {
        }

        /**
         * The value returned here decides delivery: null suppresses onJsonSuccess, and any other
         * value is passed on to it.
         */
        public abstract Object onSuccess(Object tag, JSONObject jsonData);
    }

    /**
     * 失败回调在主线程执行
     */
    public static abstract class MainThreadParsingCallback implements ObjectRequestListener {

        @Override
        public void onFailure(Object tag, HTTPException error) {
            onFailure(tag, "网络异常");
        }

        /**
         * Same envelope handling as MainThreadCallback.parseResponse. Failures are posted to the
         * handler and yield null; on success, onSuccess(tag, JSONObject) runs on the calling
         * thread and its value is returned.
         */
        @Override
        public Object parseResponse(final Object tag, final String response) {
            try {
                if (!JsonUtil.parseField(response, "ok", Boolean.class)) {
                    final String msg = JsonUtil.parseField(response, "msg", String.class);
                    if (TextUtils.isEmpty(msg)) {
                        BaseApplication.getInstance().getHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                onFailure(tag, (HTTPException) null);
                            }
                        });

                    } else {
                        BaseApplication.getInstance().getHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                onFailure(tag, msg);
                            }
                        });
                    }
                    BaseApplication.getInstance().getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            onFailureDetail(tag, msg, response);
                        }
                    });
                    return null;
                }
                JSONObject json;
                try {
                    json = JsonUtil.parseField(response, "data", JSONObject.class);
                } catch (Exception e) {
                    json = null;
                }
                return onSuccess(tag, json);
            } catch (Exception e) {
                e.printStackTrace();
                BaseApplication.getInstance().getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        onFailure(tag, "数据异常");
                    }
                });
                return null;
            }
        }

        /**
         * Empty: the raw string is ignored here, so this class acts on replies only inside
         * parseResponse.
         */
        @Override
        public void onSuccess(Object tag, String response) {
        }

        /** The result of onSuccess(tag, JSONObject), on the main thread; null results are not delivered. */
        @Override
        public void onResponse(Object tag, Object result) {
        }

        public abstract void onFailure(Object tag, String msg);

        public void onFailureDetail(Object tag, String msg, String response) {
        }

        /**
         * Its return value is exactly what parseResponse returns on success.
         */
        public abstract Object onSuccess(Object tag, JSONObject jsonData);
    }

    /**
     * Unlike the two handler-based bases, every hook here runs synchronously on whichever thread
     * calls onSuccess or onFailure.
     */
    public static abstract class JsonCallback implements RequestListener {

        @Override
        public void onFailure(Object tag, HTTPException error) {
            onFailure(tag, "网络异常");
        }

        @Override
        public void onSuccess(Object tag, String response) {
            try {
                // On ok:false the order is onFailure, then onFailureDetail, then onError. An empty
                // msg goes through the HTTPException overload, so onFailure(tag, String) receives
                // "网络异常", while onFailureDetail still gets the empty or null msg.
                if (!JsonUtil.parseField(response, "ok", Boolean.class)) {
                    String msg = JsonUtil.parseField(response, "msg", String.class);
                    if (TextUtils.isEmpty(msg)) {
                        onFailure(tag, (HTTPException) null);
                    } else {
                        onFailure(tag, msg);
                    }
                    onFailureDetail(tag, msg, response);
                    // code is read with opt, so an absent code reaches onError as the text "null"
                    // through String.valueOf. GroupCallback passes "" in that case.
                    onError(tag, String.valueOf(new JSONObject(response).opt("code")), response);
                    return;
                }
                JSONObject json;
                try {
                    json = JsonUtil.parseField(response, "data", JSONObject.class);
                } catch (Exception e) {
                    json = null;
                }
                // data that is missing or cannot be parsed arrives as null, so implementations
                // must accept a null jsonData on success.
                onSuccess(tag, json);
            } catch (Exception e) {
                // Any exception in the block above, including one thrown by a subclass hook, is
                // logged and reported as onFailure with "数据异常".
                e.printStackTrace();
                onFailure(tag, "数据异常");
            }
        }

        public abstract void onFailure(Object tag, String msg);

        public void onFailureDetail(Object tag, String msg, String response) {
        }

        /** After onFailureDetail on ok:false: the answer's code and the whole answer. */
        public void onError(Object tag, String code, String response) {
        }

        public abstract void onSuccess(Object tag, JSONObject jsonData);
    }

    /**
     * JsonCallback with a typed data object (the answer's "data"). On ok:false it calls
     * onFailure(tag, msg), then onError(tag, code, response) and onFailureDetail(tag, msg,
     * response), so callers can read fields beyond "msg" (e.g. "sensitiveList").
     */
    public static abstract class GroupCallback<T extends JSONObject> implements RequestListener {

        @Override
        public void onFailure(Object tag, HTTPException error) {
            onFailure(tag, "网络异常");
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onSuccess(Object tag, String response) {
            try {
                if (!JsonUtil.parseField(response, "ok", Boolean.class)) {
                    String msg = JsonUtil.parseField(response, "msg", String.class);
                    // An empty msg is replaced directly by "网络异常" here, and onError runs before
                    // onFailureDetail, the reverse of JsonCallback's order.
                    onFailure(tag, TextUtils.isEmpty(msg) ? "网络异常" : msg);
                    // opt gives null for an absent code, which is mapped to the empty string
                    // rather than "null".
                    Object code = new JSONObject(response).opt("code");
                    onError(tag, code == null ? "" : String.valueOf(code), response);
                    onFailureDetail(tag, msg, response);
                    return;
                }
                JSONObject json;
                try {
                    json = JsonUtil.parseField(response, "data", JSONObject.class);
                } catch (Exception e) {
                    json = null;
                }
                // Because of erasure, the cast is not checked at this point. If T is a subclass of
                // JSONObject, a ClassCastException is raised when this call hands the object to
                // the subclass's onSuccess. This try block then catches it and reports it as
                // "数据异常".
                onSuccess(tag, (T) json);
            } catch (Exception e) {
                e.printStackTrace();
                onFailure(tag, "数据异常");
            }
        }

        /**
         * Unlike the other bases, onFailure is optional here and does nothing by default. A
         * subclass that does not override it gets no failure notice beyond onError and
         * onFailureDetail.
         */
        public void onFailure(Object tag, String msg) {
        }

        public void onError(Object tag, String code, String response) {
        }

        public void onFailureDetail(Object tag, String msg, String response) {
        }

        public abstract void onSuccess(Object tag, T data);
    }
}
