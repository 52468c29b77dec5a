/*
 * Every public method here is one backend call: it names a module/action path and lists its
 * arguments as alternating keys and values, params turns those into typed form fields, and post
 * sends them. Null values never reach the request, so a null String argument just drops its key,
 * while primitive arguments are always sent, 0 included. Booleans go as 1 or 0, and CloudContact
 * and Map values are spread into several keys of their own. The three upload-address methods build
 * a query string instead of posting.
 */
package com.calnonia.imcache.helper;

import app.account.BaseApplication;
import app.config.ServerUrls;

import com.calnonia.core.http.HttpClient;
import com.calnonia.core.model.CloudContact;

import http.DefaultRequestParams;
import http.RequestListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's server facade: one static method per backend call. Each posts its arguments as form
 * parameters to ServerUrls.baseUrlSlash + "module/action" through HttpClient (which adds the
 * common parameters and the apiCode) and hands the {ok, code, msg, data} answer to the listener
 * the caller passes (RoomApi.JsonCallback, MainThreadParsingCallback, ...: HttpClient delivers
 * each kind on its own thread).
 */
public class AldeRioApi {
    /**
     * Built once when the class loads, from baseUrlSlash as it is at that moment; getUploadUrl
     * appends its query to it.
     */
    public static final String uploadUrl = ServerUrls.baseUrlSlash + "file/upload";

    /** Posts key/value pairs (null values are left out) to baseUrlSlash + path. */
    private static void post(String path, RequestListener listener, Object... kv) {
        // The reply comes back tagged with the action's name, which the listeners tell apart by.
        HttpClient.request(ServerUrls.baseUrlSlash + path, params(kv).setTag(path.substring(path.lastIndexOf('/') + 1)), listener);
    }

    /**
     * kv is read as key, value, key, value. ("homeId", 5L, "des", null, "flag", true) gives
     * homeId=5 as a long and flag=1, with des left out. An empty kv gives empty parameters, and a
     * key that is not a String throws ClassCastException at the cast.
     */
    private static DefaultRequestParams params(Object... kv) {
        DefaultRequestParams params = new DefaultRequestParams();
        // The bound needs both members of a pair: for 5 elements i takes 0 and 2, so a trailing
        // key with no value is ignored.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            String key = (String) kv[i];
            Object value = kv[i + 1];
            // A null value drops its key as well, so optional String arguments that are null are
            // simply not posted.
            if (value == null) {
                continue;
            }
            // Primitive int arguments are boxed to Integer by the varargs call and land here, so
            // an int is always sent, 0 included.
            if (value instanceof Integer) {
                params.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                params.putLong(key, (Long) value);
            } else if (value instanceof Double || value instanceof Float) {
                params.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                // true becomes 1 and false becomes 0.
                params.putInt(key, (Boolean) value ? 1 : 0);
            } else if (value instanceof CloudContact) {
                // The key the caller passed ("contact") is ignored; the contact's fields go under
                // fixed keys of their own, and accountId is always written.
                CloudContact contact = (CloudContact) value;
                params.putLong("accountId", contact.getAccountId());
                params.putString("name", contact.getName());
                params.putString("remark", contact.getRemark());
                // logo is added only when it is non-null, unlike name and remark, which are passed
                // to putString as they are.
                if (contact.getLogo() != null) {
                    params.putString("logo", contact.getLogo());
                }
                // the introductions the profile edit screens change, under the keys the profile carries them
                String[][] des = {{"des", contact.getSignature()}, {"desToFans", contact.getSignatureToFans()}, {"selfDes", contact.getSelfDes()},
                        {"otherDes", contact.getOtherDes()}, {"selfDesToFans", contact.getSelfDesToFans()}, {"otherDesToFans", contact.getOtherDesToFans()}};
                // Each introduction key is added only when its value is non-null, so a contact
                // with no fans signature sends no desToFans.
                for (String[] desPair : des) {
                    if (desPair[1] != null) {
                        params.putString(desPair[0], desPair[1]);
                    }
                }
            } else if (value instanceof Map) {
                // The key the caller passed is ignored; each entry goes under String.valueOf of
                // its own key, as text, in the map's iteration order, and entries with null values
                // are skipped.
                for (Object element : ((Map<?, ?>) value).entrySet()) {
                    Map.Entry<?, ?> entry = (Map.Entry<?, ?>) element;
                    if (entry.getValue() != null) {
                        params.putString(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                    }
                }
            } else {
                // Strings and any other type end up as text through String.valueOf.
                params.putString(key, String.valueOf(value));
            }
        }
        return params;
    }

    /**
     * The address a file is uploaded to (HttpClient.uploadFile / MediaUploader): the file service
     * with the session and the kind of upload. filePath names the local file (not sent).
     */
    public static String getUploadUrl(int uploadType, int originalFlag, int uploadModule, String filePath) {
        // With uploadType 1, originalFlag 0 and uploadModule 2 the result is uploadUrl +
        // "?apiCode=" + the current apiCode + "&uploadType=1&originalFlag=0&uploadModule=2"; the
        // apiCode is read at the time of the call.
        return uploadUrl + "?apiCode=" + BaseApplication.getInstance().getApiCode2() + "&uploadType=" + uploadType
                + "&originalFlag=" + originalFlag + "&uploadModule=" + uploadModule;
    }

    public static String buildUploadUrl(int uploadType, int originalFlag, int uploadModule, String filePath) {
        // Gives the same string as getUploadUrl for the same arguments.
        return getUploadUrl(uploadType, originalFlag, uploadModule, filePath);
    }

    /** The upload address that MediaUploader.uploadFiles takes as its task code. */
    public static String getUploadTaskCode(int uploadType, int originalFlag, int uploadModule, String filePath) {
        return getUploadUrl(uploadType, originalFlag, uploadModule, filePath);
    }

    /** Submits the invitation code typed in after registration; data.childRegCode. */
    public static void submitInviteCode(String inviteCode, RequestListener listener) {
        // A null code sends no inviteCode key; the reply is tagged submitInviteCode.
        post("account/submitInviteCode", listener, "inviteCode", inviteCode);
    }
    /**
     * Sends accountId as text, left out when null, and type as an int; the reply is tagged
     * acceptFansFriendRequest.
     */
    public static void acceptFansFriendRequest(String accountId, int type, CloudContact contact, RequestListener listener) {
        post("relation/acceptFansFriendRequest", listener, "accountId", accountId, "type", type);
    }

    /**
     * accountId, des and fansSource go as text and each is dropped when null; lat and lng are
     * always sent as doubles, so a 0.0 position is posted as it is.
     */
    public static void applyFansFriend(String accountId, String des, String fansSource, double lat, double lng, RequestListener listener) {
        post("relation/applyFansFriend", listener, "accountId", accountId, "des", des, "fansSource", fansSource, "lat", lat, "lng", lng);
    }

    /**
     * Shares relation/applyFriend, and therefore the tag applyFriend, with the other
     * applyFriend-style methods; here mobile comes before accountId and both are text.
     */
    public static void applyFriendById(String mobile, String accountId, String des, String remark, String source, double lat, double lng, RequestListener listener) {
        post("relation/applyFriend", listener, "mobile", mobile, "accountId", accountId, "des", des, "remark", remark, "source", source, "lat", lat, "lng", lng);
    }

    /**
     * Posts to the same path as applyFriendById, but accountId goes as a long and is always sent,
     * while only the String fields can drop out.
     */
    public static void applyFriendToAccount(long accountId, String mobile, String des, String remark, String source, double lat, double lng, RequestListener listener) {
        post("relation/applyFriend", listener, "accountId", accountId, "mobile", mobile, "des", des, "remark", remark, "source", source, "lat", lat, "lng", lng);
    }

    /**
     * Several ids or mobiles go as one string under the singular keys accountId and mobile; unlike
     * applyFriendById, no remark key is sent.
     */
    public static void applyMultiFriends(String accountIds, String mobiles, String des, String source, double lat, double lng, RequestListener listener) {
        post("relation/applyFriend", listener, "accountId", accountIds, "mobile", mobiles, "des", des, "source", source, "lat", lat, "lng", lng);
    }

    /**
     * All three ids are longs and always sent, so an unknown id has to be passed as some number
     * and cannot be left out.
     */
    public static void approveEnter(long homeId, long targetId, long dealId, RequestListener listener) {
        post("room/approveEnter", listener, "homeId", homeId, "targetId", targetId, "dealId", dealId);
    }

    /**
     * Posts to appointment/getAppointmentList, so its reply carries the tag getAppointmentList,
     * the same as the no-argument getAppointmentList below; a null keyword is left out.
     */
    public static void fetchAppointments(long accountId, int type, String keyword, RequestListener listener) {
        post("appointment/getAppointmentList", listener, "accountId", accountId, "type", type, "keyword", keyword);
    }

    /**
     * Posts to feed/getCommentList and shares the tag getCommentList with all three getCommentList
     * overloads; keyword is the only argument that can drop out.
     */
    public static void fetchComments(long roomId, String keyword, int type, long id, long homeId, RequestListener listener) {
        post("feed/getCommentList", listener, "roomId", roomId, "keyword", keyword, "type", type, "id", id, "homeId", homeId);
    }

    /**
     * Posts to home/getNoteList with homeId as a long; the reply is tagged getNoteList.
     */
    public static void fetchNotes(long homeId, RequestListener listener) {
        post("home/getNoteList", listener, "homeId", homeId);
    }

    /**
     * name goes as text and is left out when null; accountId is always sent as a long.
     */
    public static void followQuietly(long accountId, String name, RequestListener listener) {
        post("relation/followQuietly", listener, "accountId", accountId, "name", name);
    }

    /**
     * count is always sent as an int; a null keyword is not sent.
     */
    public static void getMyJoinedRmsgs(String keyword, int count, RequestListener listener) {
        post("rmsg/getMyJoinedRmsgs", listener, "keyword", keyword, "count", count);
    }

    /**
     * roomId and type are always sent; the reply is tagged getNotices.
     */
    public static void getNotices(long roomId, int type, RequestListener listener) {
        post("message/getNotices", listener, "roomId", roomId, "type", type);
    }

    /**
     * A null des sends only roomId.
     */
    public static void joinRoom(long roomId, String des, RequestListener listener) {
        post("room/joinRoom", listener, "roomId", roomId, "des", des);
    }

    /**
     * Twenty-four fields are posted in the order given; every int and long is always sent, while
     * each String is dropped when null, so optional text can be passed as null.
     */
    public static void postVote(String content, String subject, String title, long id, int type, int privacy, String whiteList, int discussPrivacy, String location, String imgUrls, String remindList, int type2, int seeType, int orgVisible, String hint, String subHint, String paramJson, String extra, long organizationId, long targetHomeId, String pubHomeIds, String parentHomeids, int type3, int ignoreSensitive, RequestListener listener) {
        post("organization/postVote", listener, "content", content, "subject", subject, "title", title, "id", id, "type", type, "privacy", privacy, "whiteList", whiteList, "discussPrivacy", discussPrivacy, "location", location, "imgUrls", imgUrls, "remindList", remindList, "type2", type2, "seeType", seeType, "orgVisible", orgVisible, "hint", hint, "subHint", subHint, "paramJson", paramJson, "extra", extra, "organizationId", organizationId, "targetHomeId", targetHomeId, "pubHomeIds", pubHomeIds, "parentHomeids", parentHomeids, "type3", type3, "ignoreSensitive", ignoreSensitive);
    }

    /**
     * json is posted as a plain text value; nothing here parses or checks it.
     */
    public static void publishRecord(int type, String json, RequestListener listener) {
        post("relation/publishRecord", listener, "type", type, "json", json);
    }

    /**
     * filePath is text and dropped when null; accountId, roomId and type are always sent.
     */
    public static void queryVideoForwardPath(String filePath, long accountId, long roomId, int type, RequestListener listener) {
        post("feed/queryVideoForwardPath", listener, "filePath", filePath, "accountId", accountId, "roomId", roomId, "type", type);
    }

    /**
     * content is dropped when null, which leaves only accountId in the request.
     */
    public static void reply(long accountId, String content, RequestListener listener) {
        post("relation/reply", listener, "accountId", accountId, "content", content);
    }

    /**
     * No pairs are given, so the request carries only what HttpClient adds; the reply is tagged
     * requestChildRegCode.
     */
    public static void requestChildRegCode(RequestListener listener) {
        post("account/requestChildRegCode", listener);
    }

    /**
     * No arguments are posted beyond what HttpClient adds.
     */
    public static void requestInviteCodeList(RequestListener listener) {
        post("account/requestInviteCodeList", listener);
    }

    /**
     * size is always sent as an int; lastIds goes as text and is left out when null.
     */
    public static void requestInvitedList(int size, String lastIds, RequestListener listener) {
        post("account/requestInvitedList", listener, "size", size, "lastIds", lastIds);
    }

    /**
     * remarkInfo goes as text and is left out when null.
     */
    public static void setRemarkInfo(long accountId, String remarkInfo, RequestListener listener) {
        post("relation/setRemarkInfo", listener, "accountId", accountId, "remarkInfo", remarkInfo);
    }

    /**
     * remarkName goes as text and is left out when null; tagged setRemarkName.
     */
    public static void setRemarkName(long accountId, String remarkName, RequestListener listener) {
        post("relation/setRemarkName", listener, "accountId", accountId, "remarkName", remarkName);
    }

    /**
     * Same keys as queryVideoForwardPath, sent to feed/submitVideo instead.
     */
    public static void submitVideo(String filePath, long accountId, long roomId, int type, RequestListener listener) {
        post("feed/submitVideo", listener, "filePath", filePath, "accountId", accountId, "roomId", roomId, "type", type);
    }

    /**
     * des is left out when null, leaving only roomId.
     */
    public static void updateGroupDes(long roomId, String des, RequestListener listener) {
        post("room/updateGroupDes", listener, "roomId", roomId, "des", des);
    }

    /**
     * notice is left out when null.
     */
    public static void updateGroupNotice(long roomId, String notice, RequestListener listener) {
        post("room/updateGroupNotice", listener, "roomId", roomId, "notice", notice);
    }

    /**
     * One of two getActiveList overloads, both posting to common/getActiveList and tagged
     * getActiveList; this one sends minId and maxId and a position as doubles.
     */
    public static void getActiveList(long homeId, long minId, long maxId, int dataType, double lat, double lng, RequestListener listener) {
        post("common/getActiveList", listener, "homeId", homeId, "minId", minId, "maxId", maxId, "dataType", dataType, "lat", lat, "lng", lng);
    }

    /**
     * Shares rmsg/requestChannelList and its tag with the overload further down, which has no
     * content4 or symbol; the six ids are longs and always sent.
     */
    public static void requestChannelList(String content, String content2, String content3, String content4, long id, long id2, long id3, long id4, long id5, long id6, int type, int symbol, String ids, String keyword, int pageSize, RequestListener listener) {
        post("rmsg/requestChannelList", listener, "content", content, "content2", content2, "content3", content3, "content4", content4, "id", id, "id2", id2, "id3", id3, "id4", id4, "id5", id5, "id6", id6, "type", type, "symbol", symbol, "ids", ids, "keyword", keyword, "pageSize", pageSize);
    }

    /**
     * Same key set as applyFriendById (mobile, accountId, des, remark, source, lat, lng) but
     * posted to relation/acceptFriendApply.
     */
    public static void acceptFriendApply(String mobile, String accountId, String des, String remark, String source, double lat, double lng, RequestListener listener) {
        post("relation/acceptFriendApply", listener, "mobile", mobile, "accountId", accountId, "des", des, "remark", remark, "source", source, "lat", lat, "lng", lng);
    }

    /**
     * The contact is spread by params after the accountId string, so the contact's own accountId
     * is written under the same key afterwards; a null contact adds nothing.
     */
    public static void acceptFriendRequest(String accountId, int type, CloudContact contact, RequestListener listener) {
        post("relation/acceptFriendRequest", listener, "accountId", accountId, "type", type, "contact", contact);
    }

    /**
     * rmsgCommentId is always sent as a long.
     */
    public static void acceptRewardHelp(long rmsgCommentId, RequestListener listener) {
        post("rmsg/acceptRewardHelp", listener, "rmsgCommentId", rmsgCommentId);
    }

    /**
     * finalAccountId goes as text; homeId is always sent.
     */
    public static void addAdmins(long homeId, String finalAccountId, RequestListener listener) {
        post("home/addAdmins", listener, "homeId", homeId, "finalAccountId", finalAccountId);
    }

    /**
     * content and imageJson are dropped when null; the four ids and sourceType are always sent.
     */
    public static void addComment(long targetHomeId, long replyId, long postId, String content, String imageJson, long fromHomeId, int sourceType, RequestListener listener) {
        post("feed/addComment", listener, "targetHomeId", targetHomeId, "replyId", replyId, "postId", postId, "content", content, "imageJson", imageJson, "fromHomeId", fromHomeId, "sourceType", sourceType);
    }

    /**
     * name is dropped when null; tagged addContact.
     */
    public static void addContact(long accountId, String name, RequestListener listener) {
        post("relation/addContact", listener, "accountId", accountId, "name", name);
    }

    /**
     * Same keys as addContact, posted to relation/addFollow.
     */
    public static void addFollow(long accountId, String name, RequestListener listener) {
        post("relation/addFollow", listener, "accountId", accountId, "name", name);
    }

    /**
     * accountId is text here, so it is left out when null, as is str2.
     */
    public static void addGroupSubscription(long groupId, String accountId, String str2, RequestListener listener) {
        post("organization/addGroupSubscription", listener, "groupId", groupId, "accountId", accountId, "str2", str2);
    }

    /**
     * ids goes as one text value and is dropped when null.
     */
    public static void addManagers(long homeId, String ids, RequestListener listener) {
        post("home/addManagers", listener, "homeId", homeId, "ids", ids);
    }

    /**
     * Of the eleven fields, comment, str, mediaJO and ext are the only ones that can drop out; the
     * ids and flags are always sent.
     */
    public static void addRmsgComment(long userId, long rmsgCommentId, long quoteCommentId, String comment, String str, String mediaJO, String ext, long currentHomeId, int sensitiveFlag, int type, int forwardFlag, RequestListener listener) {
        post("rmsg/addRmsgComment", listener, "userId", userId, "rmsgCommentId", rmsgCommentId, "quoteCommentId", quoteCommentId, "comment", comment, "str", str, "mediaJO", mediaJO, "ext", ext, "currentHomeId", currentHomeId, "sensitiveFlag", sensitiveFlag, "type", type, "forwardFlag", forwardFlag);
    }

    /**
     * startTime, endTime, alarmTime and repeatEndTime are longs passed through unchanged; nothing
     * here converts units.
     */
    public static void addSchedule(long id, int type, String name, String str, String str2, long startTime, long endTime, long alarmTime, int type2, String str3, int type3, int type4, int repeatMode, long repeatEndTime, long id3, int type5, RequestListener listener) {
        post("appointment/addSchedule", listener, "id", id, "type", type, "name", name, "str", str, "str2", str2, "startTime", startTime, "endTime", endTime, "alarmTime", alarmTime, "type2", type2, "str3", str3, "type3", type3, "type4", type4, "repeatMode", repeatMode, "repeatEndTime", repeatEndTime, "id3", id3, "type5", type5);
    }

    /**
     * accountId is always sent; removeFromBlackList and removeFromBlacklist below post to
     * different paths.
     */
    public static void addToBlacklist(long accountId, RequestListener listener) {
        post("relation/addToBlacklist", listener, "accountId", accountId);
    }

    /**
     * version goes as text and is left out when null.
     */
    public static void agreeAppointmentItem(long appointmentId, int type, String version, RequestListener listener) {
        post("appointment/agreeAppointmentItem", listener, "appointmentId", appointmentId, "type", type, "version", version);
    }

    /**
     * homeId, homeInfoId and dealId are always sent as longs.
     */
    public static void agreeSubHomeApply(long homeId, long homeInfoId, long dealId, RequestListener listener) {
        post("home/agreeSubHomeApply", listener, "homeId", homeId, "homeInfoId", homeInfoId, "dealId", dealId);
    }

    /**
     * name goes as text and is left out when null.
     */
    public static void applyAddFriend(long accountId, String name, RequestListener listener) {
        post("relation/applyAddFriend", listener, "accountId", accountId, "name", name);
    }

    /**
     * The reason is posted under the key str, not reason.
     */
    public static void applyForLowLevel(String commitHomeInfos, long organizationId, String reason, RequestListener listener) {
        post("organization/applyForLowLevel", listener, "commitHomeInfos", commitHomeInfos, "organizationId", organizationId, "str", reason);
    }

    /**
     * Posts to relation/applyFriend with only accountId and name; shares the tag applyFriend with
     * the other overloads.
     */
    public static void applyFriend(long accountId, String name, RequestListener listener) {
        post("relation/applyFriend", listener, "accountId", accountId, "name", name);
    }

    /**
     * accountId is text in this overload, so a null accountId is left out, while lat and lng are
     * always sent.
     */
    public static void applyFriend(String accountId, String mobile, String des, String remark, String source, double lat, double lng, RequestListener listener) {
        post("relation/applyFriend", listener, "accountId", accountId, "mobile", mobile, "des", des, "remark", remark, "source", source, "lat", lat, "lng", lng);
    }

    /**
     * selectedIds and reason go as text; homeInfoId is always sent.
     */
    public static void applyToBeSubHome(String selectedIds, long homeInfoId, String reason, RequestListener listener) {
        post("home/applyToBeSubHome", listener, "selectedIds", selectedIds, "homeInfoId", homeInfoId, "reason", reason);
    }

    /**
     * The six text fields are each dropped when null; homeId is always sent.
     */
    public static void bindWeChatOfficialAccount(long homeId, String str, String wxId, String wxName, String wxAccount, String wxLogo, String wxDesc, RequestListener listener) {
        post("organization/bindWeChatOfficialAccount", listener, "homeId", homeId, "str", str, "wxId", wxId, "wxName", wxName, "wxAccount", wxAccount, "wxLogo", wxLogo, "wxDesc", wxDesc);
    }

    /**
     * channelId is always sent as a long.
     */
    public static void blackChannel(long channelId, RequestListener listener) {
        post("rmsg/blackChannel", listener, "channelId", channelId);
    }

    /**
     * No pairs, only what HttpClient adds; tagged cancelAccount.
     */
    public static void cancelAccount(RequestListener listener) {
        post("account/cancelAccount", listener);
    }

    /**
     * homeId is always sent; tagged cancelFaceToFaceGroup.
     */
    public static void cancelFaceToFaceGroup(long homeId, RequestListener listener) {
        post("home/cancelFaceToFaceGroup", listener, "homeId", homeId);
    }

    /**
     * accountId is always sent as a long.
     */
    public static void cancelFollow(long accountId, RequestListener listener) {
        post("relation/cancelFollow", listener, "accountId", accountId);
    }

    /**
     * rmsgId is always sent.
     */
    public static void cancelPraiseRmsg(long rmsgId, RequestListener listener) {
        post("rmsg/cancelPraiseRmsg", listener, "rmsgId", rmsgId);
    }

    /**
     * homeInfoId is always sent.
     */
    public static void cancelSubscribe(long homeInfoId, RequestListener listener) {
        post("organization/cancelSubscribe", listener, "homeInfoId", homeInfoId);
    }

    /**
     * Sends the same keys, type and vHomeInfoId, as setTopMessage, to message/cancelTopMessage.
     */
    public static void cancelTopMessage(int type, long vHomeInfoId, RequestListener listener) {
        post("message/cancelTopMessage", listener, "type", type, "vHomeInfoId", vHomeInfoId);
    }

    /**
     * Sends the same keys as setTopMsg, to message/cancelTopMsg.
     */
    public static void cancelTopMsg(int type, long id, RequestListener listener) {
        post("message/cancelTopMsg", listener, "type", type, "id", id);
    }

    /**
     * Both values are always sent; the flag is an int, so the caller chooses its numeric form.
     */
    public static void changeCardFlag(long accountId, int disShowCardFlag, RequestListener listener) {
        post("relation/changeCardFlag", listener, "accountId", accountId, "disShowCardFlag", disShowCardFlag);
    }

    /**
     * accountId and disFansImFlag are always sent.
     */
    public static void changeDisFansIm(long accountId, int disFansImFlag, RequestListener listener) {
        post("message/changeDisFansIm", listener, "accountId", accountId, "disFansImFlag", disFansImFlag);
    }

    /**
     * Posted under the common module with disShowActiveFlag as an int.
     */
    public static void changeDisShowActive(long accountId, int disShowActiveFlag, RequestListener listener) {
        post("common/changeDisShowActive", listener, "accountId", accountId, "disShowActiveFlag", disShowActiveFlag);
    }

    /**
     * noSeeActiveFlag is sent as an int.
     */
    public static void changeNoSeeActive(long accountId, int noSeeActiveFlag, RequestListener listener) {
        post("relation/changeNoSeeActive", listener, "accountId", accountId, "noSeeActiveFlag", noSeeActiveFlag);
    }

    /**
     * Posted under feed with noSeeFeedFlag as an int.
     */
    public static void changeNoSeeHeFeed(long accountId, int noSeeFeedFlag, RequestListener listener) {
        post("feed/changeNoSeeHeFeed", listener, "accountId", accountId, "noSeeFeedFlag", noSeeFeedFlag);
    }

    /**
     * Uses the key noSeeNearFeedFlag, like changeNoSeeHeNearFeed, but posts to
     * relation/changeNoSeeHeMap.
     */
    public static void changeNoSeeHeMap(long accountId, int noSeeNearFeedFlag, RequestListener listener) {
        post("relation/changeNoSeeHeMap", listener, "accountId", accountId, "noSeeNearFeedFlag", noSeeNearFeedFlag);
    }

    /**
     * Same key as changeNoSeeHeMap, sent to feed/changeNoSeeHeNearFeed.
     */
    public static void changeNoSeeHeNearFeed(long accountId, int noSeeNearFeedFlag, RequestListener listener) {
        post("feed/changeNoSeeHeNearFeed", listener, "accountId", accountId, "noSeeNearFeedFlag", noSeeNearFeedFlag);
    }

    /**
     * disShowFeedFlag is always sent.
     */
    public static void changeNoSeeMeFeed(long accountId, int disShowFeedFlag, RequestListener listener) {
        post("feed/changeNoSeeMeFeed", listener, "accountId", accountId, "disShowFeedFlag", disShowFeedFlag);
    }

    /**
     * disShowFeelingFlag is always sent.
     */
    public static void changeNoSeeMeFeel(long accountId, int disShowFeelingFlag, RequestListener listener) {
        post("relation/changeNoSeeMeFeel", listener, "accountId", accountId, "disShowFeelingFlag", disShowFeelingFlag);
    }

    /**
     * disShowNearFeedFlag is always sent.
     */
    public static void changeNoSeeMeNearFeed(long accountId, int disShowNearFeedFlag, RequestListener listener) {
        post("feed/changeNoSeeMeNearFeed", listener, "accountId", accountId, "disShowNearFeedFlag", disShowNearFeedFlag);
    }

    /**
     * A null code sends no inviteCode key.
     */
    public static void checkInviteCode(String inviteCode, RequestListener listener) {
        post("account/checkInviteCode", listener, "inviteCode", inviteCode);
    }

    /**
     * url is posted as a form value; how it is encoded is left to HttpClient.
     */
    public static void checkUrl(String url, RequestListener listener) {
        post("common/checkUrl", listener, "url", url);
    }

    /**
     * homeId is always sent.
     */
    public static void clearAllChatMessages(long homeId, RequestListener listener) {
        post("message/clearAllChatMessages", listener, "homeId", homeId);
    }

    /**
     * homeId is always sent; posted under the feed module.
     */
    public static void clearAllFaceChatVideos(long homeId, RequestListener listener) {
        post("feed/clearAllFaceChatVideos", listener, "homeId", homeId);
    }

    /**
     * homeInfoId is always sent.
     */
    public static void clearChatHistory(long homeInfoId, RequestListener listener) {
        post("message/clearChatHistory", listener, "homeInfoId", homeInfoId);
    }

    /**
     * Posts postId to feed/collect; collectPost uses the same key on its own path.
     */
    public static void collect(long postId, RequestListener listener) {
        post("feed/collect", listener, "postId", postId);
    }

    /**
     * Same key as collect, sent to feed/collectPost.
     */
    public static void collectPost(long postId, RequestListener listener) {
        post("feed/collectPost", listener, "postId", postId);
    }

    /**
     * rmsgId is always sent.
     */
    public static void collectRmsg(long rmsgId, RequestListener listener) {
        post("rmsg/collectRmsg", listener, "rmsgId", rmsgId);
    }

    /**
     * One of two createAldeRio overloads that share the path and the tag createAldeRio; this one
     * has twelve values and no trailing long, while the other ends in a long flag, which is how
     * Java picks between them.
     */
    public static void createAldeRio(String name, String desc, String issueType, int issueKeepType, String avatarPath, int publicProperty, int strategyId, String password, String str, String str2, int joinType, int type, RequestListener listener) {
        post("home/createAldeRio", listener, "name", name, "desc", desc, "issueType", issueType, "issueKeepType", issueKeepType, "avatarPath", avatarPath, "publicProperty", publicProperty, "strategyId", strategyId, "password", password, "str", str, "str2", str2, "joinType", joinType, "type", type);
    }

    /**
     * Differs from the overload above by its final long flag, which goes through putLong; content,
     * str, path, str2, str3 and str4 are dropped when null.
     */
    public static void createAldeRio(String name, String content, String str, int type2, String path, int type3, int type, String str2, String str3, String str4, int type4, int type5, long flag, RequestListener listener) {
        post("home/createAldeRio", listener, "name", name, "content", content, "str", str, "type2", type2, "path", path, "type3", type3, "type", type, "str2", str2, "str3", str3, "str4", str4, "type4", type4, "type5", type5, "flag", flag);
    }

    /**
     * postIds goes as one text value.
     */
    public static void createBestIm(long homeId, String postIds, String content, RequestListener listener) {
        post("message/createBestIm", listener, "homeId", homeId, "postIds", postIds, "content", content);
    }

    /**
     * name, logo, des, str4, templateIds and str5 are each left out when null; type is always
     * sent.
     */
    public static void createCustomChannel(String name, String logo, String des, String str4, String templateIds, int type, String str5, RequestListener listener) {
        post("rmsg/createCustomChannel", listener, "name", name, "logo", logo, "des", des, "str4", str4, "templateIds", templateIds, "type", type, "str5", str5);
    }

    /**
     * lat and lng are always sent as doubles; whiteAids and blackAids are dropped when null.
     */
    public static void createFindMap(String content, int isTmp, int msgType, String arrStr, double lat, double lng, String address, int privacy, String whiteAids, String blackAids, RequestListener listener) {
        post("common/createFindMap", listener, "content", content, "isTmp", isTmp, "msgType", msgType, "arrStr", arrStr, "lat", lat, "lng", lng, "address", address, "privacy", privacy, "whiteAids", whiteAids, "blackAids", blackAids);
    }

    /**
     * The six String fields can drop out; the four ints are always sent.
     */
    public static void createHome(String str, String str2, String str3, int type, String str4, int type2, int type3, String aidList, String str5, String str6, int type4, RequestListener listener) {
        post("home/createHome", listener, "str", str, "str2", str2, "str3", str3, "type", type, "str4", str4, "type2", type2, "type3", type3, "aidList", aidList, "str5", str5, "str6", str6, "type4", type4);
    }

    /**
     * aids goes as one text value.
     */
    public static void createPersonTag(String tagName, String aids, RequestListener listener) {
        post("relation/createPersonTag", listener, "tagName", tagName, "aids", aids);
    }

    /**
     * Same text keys as createCustomChannel plus tag, category and ext.
     */
    public static void createShareAccount(String name, String logo, String des, String tag, String templateIds, int type, int category, String ext, RequestListener listener) {
        post("rmsg/createShareAccount", listener, "name", name, "logo", logo, "des", des, "tag", tag, "templateIds", templateIds, "type", type, "category", category, "ext", ext);
    }

    /**
     * activeFlag is posted under the key type4; there is no activeFlag key in the request.
     */
    public static void createWatchRoom(String name, String desc, String labels, int labelId, String imagePath, int type, int type2, String accountIds, String str, String str2, int type3, int activeFlag, RequestListener listener) {
        post("room/createWatchRoom", listener, "name", name, "desc", desc, "labels", labels, "labelId", labelId, "imagePath", imagePath, "type", type, "type2", type2, "accountIds", accountIds, "str", str, "str2", str2, "type3", type3, "type4", activeFlag);
    }

    /**
     * orgId is always sent; deleteAndQuitHome sends the same key to a different path.
     */
    public static void deleteAndExitHome(long orgId, RequestListener listener) {
        post("home/deleteAndExitHome", listener, "orgId", orgId);
    }

    /**
     * Same key as deleteAndExitHome, sent to home/deleteAndQuitHome.
     */
    public static void deleteAndQuitHome(long orgId, RequestListener listener) {
        post("home/deleteAndQuitHome", listener, "orgId", orgId);
    }

    /**
     * channelId is always sent.
     */
    public static void deleteBlackChannel(long channelId, RequestListener listener) {
        post("rmsg/deleteBlackChannel", listener, "channelId", channelId);
    }

    /**
     * eventId and deleteMode are always sent.
     */
    public static void deleteCalendarEvent(long eventId, int deleteMode, RequestListener listener) {
        post("common/deleteCalendarEvent", listener, "eventId", eventId, "deleteMode", deleteMode);
    }

    /**
     * Posts collectId to feed/deleteCollect; deleteCollection uses collectionId on its own path.
     */
    public static void deleteCollect(long collectId, RequestListener listener) {
        post("feed/deleteCollect", listener, "collectId", collectId);
    }

    /**
     * collectionId is always sent.
     */
    public static void deleteCollection(long collectionId, RequestListener listener) {
        post("feed/deleteCollection", listener, "collectionId", collectionId);
    }

    /**
     * commentId is always sent.
     */
    public static void deleteComment(long commentId, RequestListener listener) {
        post("feed/deleteComment", listener, "commentId", commentId);
    }

    /**
     * fid is text and is left out when null.
     */
    public static void deleteFindMap(String fid, RequestListener listener) {
        post("common/deleteFindMap", listener, "fid", fid);
    }

    /**
     * accountId is text here, so a null id sends an empty request.
     */
    public static void deleteFriend(String accountId, RequestListener listener) {
        post("relation/deleteFriend", listener, "accountId", accountId);
    }

    /**
     * accountId is text and is left out when null.
     */
    public static void deleteNewFans(String accountId, RequestListener listener) {
        post("relation/deleteNewFans", listener, "accountId", accountId);
    }

    /**
     * personTag is text and is left out when null.
     */
    public static void deletePersonTag(String personTag, RequestListener listener) {
        post("relation/deletePersonTag", listener, "personTag", personTag);
    }

    /**
     * Both deletePost overloads post to feed/deletePost and are tagged deletePost; this one sends
     * only postId, as text.
     */
    public static void deletePost(String postId, RequestListener listener) {
        post("feed/deletePost", listener, "postId", postId);
    }

    /**
     * Sends homeId, id and type instead of postId, all always present.
     */
    public static void deletePost(long homeId, long id, int type, RequestListener listener) {
        post("feed/deletePost", listener, "homeId", homeId, "id", id, "type", type);
    }

    /**
     * The long form always sends rmsgId.
     */
    public static void deleteRmsg(long rmsgId, RequestListener listener) {
        post("rmsg/deleteRmsg", listener, "rmsgId", rmsgId);
    }

    /**
     * The String form drops rmsgId when it is null, leaving no parameters.
     */
    public static void deleteRmsg(String rmsgId, RequestListener listener) {
        post("rmsg/deleteRmsg", listener, "rmsgId", rmsgId);
    }

    /**
     * organizationId and id are always sent.
     */
    public static void deleteSubscriber(long organizationId, long id, RequestListener listener) {
        post("organization/deleteSubscriber", listener, "organizationId", organizationId, "id", id);
    }

    /**
     * authOptions is always sent; the three text fields drop out when null.
     */
    public static void editIdentity(int authOptions, String industry, String specialty, String identityUrls, RequestListener listener) {
        post("common/editIdentity", listener, "authOptions", authOptions, "industry", industry, "specialty", specialty, "identityUrls", identityUrls);
    }

    /**
     * homeId is always sent.
     */
    public static void enterFaceToFaceGroup(long homeId, RequestListener listener) {
        post("home/enterFaceToFaceGroup", listener, "homeId", homeId);
    }

    /**
     * hallId and historyTopicAndHallsId are always sent.
     */
    public static void enterHistoryHall(long hallId, long historyTopicAndHallsId, RequestListener listener) {
        post("room/enterHistoryHall", listener, "hallId", hallId, "historyTopicAndHallsId", historyTopicAndHallsId);
    }

    /**
     * The two ids and two type values are always sent.
     */
    public static void fetchActiveAboutHome(long minId, long maxId, long id, int type, int type2, RequestListener listener) {
        post("home/fetchActiveAboutHome", listener, "minId", minId, "maxId", maxId, "id", id, "type", type, "type2", type2);
    }

    /**
     * channelId and lastId are text here and drop out when null; the four numbered ids are longs
     * and always sent.
     */
    public static void fetchChannelRmsgList(String str, String tag, int type, String channelId, String str2, long id, long id2, long id3, long id4, int type2, int type3, String lastId, int pageSize, int type4, RequestListener listener) {
        post("rmsg/fetchChannelRmsgList", listener, "str", str, "tag", tag, "type", type, "channelId", channelId, "str2", str2, "id", id, "id2", id2, "id3", id3, "id4", id4, "type2", type2, "type3", type3, "lastId", lastId, "pageSize", pageSize, "type4", type4);
    }

    /**
     * channelIds goes as one text value.
     */
    public static void fetchChannelStatistics(long personAid, String channelIds, RequestListener listener) {
        post("rmsg/fetchChannelStatistics", listener, "personAid", personAid, "channelIds", channelIds);
    }

    /**
     * Twelve fields; str, str2, channelId, str3 and lastId can drop out.
     */
    public static void fetchPersonRmsgList(long personAid, String str, String str2, String channelId, String str3, long id, long id2, long id3, long id4, String lastId, int pageSize, RequestListener listener) {
        post("rmsg/fetchPersonRmsgList", listener, "personAid", personAid, "str", str, "str2", str2, "channelId", channelId, "str3", str3, "id", id, "id2", id2, "id3", id3, "id4", id4, "lastId", lastId, "pageSize", pageSize);
    }

    /**
     * postCommentId and id are always sent.
     */
    public static void fetchPostComment(long postCommentId, long id, RequestListener listener) {
        post("feed/fetchPostComment", listener, "postCommentId", postCommentId, "id", id);
    }

    /**
     * postInfoId is always sent.
     */
    public static void fetchPostInfo(long postInfoId, RequestListener listener) {
        post("feed/fetchPostInfo", listener, "postInfoId", postInfoId);
    }

    /**
     * str is the only field that can drop out.
     */
    public static void fetchPostList(long homeId, long singleChatAccountId, int type, long sinceId, long maxId, int type2, String str, int type3, RequestListener listener) {
        post("feed/fetchPostList", listener, "homeId", homeId, "singleChatAccountId", singleChatAccountId, "type", type, "sinceId", sinceId, "maxId", maxId, "type2", type2, "str", str, "type3", type3);
    }

    /**
     * No arguments are posted beyond HttpClient's own.
     */
    public static void fetchRecommendPersons(RequestListener listener) {
        post("relation/fetchRecommendPersons", listener);
    }

    /**
     * No arguments are posted beyond HttpClient's own.
     */
    public static void findBindView(RequestListener listener) {
        post("common/findBindView", listener);
    }

    /**
     * Both follow overloads post to relation/follow; this one sends only id.
     */
    public static void follow(long id, RequestListener listener) {
        post("relation/follow", listener, "id", id);
    }

    /**
     * Sends accountId and remarkName instead of id; a null remarkName leaves only accountId.
     */
    public static void follow(long accountId, String remarkName, RequestListener listener) {
        post("relation/follow", listener, "accountId", accountId, "remarkName", remarkName);
    }

    /**
     * flag is a boolean, so it goes as 1 or 0; extra is dropped when null.
     */
    public static void followAccount(long accountId, String extra, boolean flag, RequestListener listener) {
        post("relation/followAccount", listener, "accountId", accountId, "extra", extra, "flag", flag);
    }

    /**
     * id is always sent.
     */
    public static void followAldeRio(long id, RequestListener listener) {
        post("home/followAldeRio", listener, "id", id);
    }

    /**
     * channelId is always sent.
     */
    public static void followChannel(long channelId, RequestListener listener) {
        post("rmsg/followChannel", listener, "channelId", channelId);
    }

    /**
     * Both followHome overloads post to home/followHome; this one sends homeInfoId.
     */
    public static void followHome(long homeInfoId, RequestListener listener) {
        post("home/followHome", listener, "homeInfoId", homeInfoId);
    }

    /**
     * Sends homeId and type instead of homeInfoId.
     */
    public static void followHome(long homeId, int type, RequestListener listener) {
        post("home/followHome", listener, "homeId", homeId, "type", type);
    }

    /**
     * name is dropped when null.
     */
    public static void followPerson(long accountId, String name, RequestListener listener) {
        post("relation/followPerson", listener, "accountId", accountId, "name", name);
    }

    /**
     * id is always sent.
     */
    public static void followRoom(long id, RequestListener listener) {
        post("room/followRoom", listener, "id", id);
    }

    /**
     * Same keys as followPerson, sent to relation/followUser.
     */
    public static void followUser(long accountId, String name, RequestListener listener) {
        post("relation/followUser", listener, "accountId", accountId, "name", name);
    }

    /**
     * mediaList and content are dropped when null.
     */
    public static void forwardPost(long rmsgId, String content, String mediaList, int forwardSensitiveFlag, RequestListener listener) {
        post("feed/forwardPost", listener, "rmsgId", rmsgId, "content", content, "mediaList", mediaList, "forwardSensitiveFlag", forwardSensitiveFlag);
    }

    /**
     * Posts to common/g3, so its reply is tagged g3.
     */
    public static void getWatchRoomRankList(int privacy, int type2, String str, int count, String str2, RequestListener listener) {
        post("common/g3", listener, "privacy", privacy, "type2", type2, "str", str, "count", count, "str2", str2);
    }

    /**
     * The second getActiveList overload: it sends startId, endId and three type values instead of
     * minId, maxId and a position.
     */
    public static void getActiveList(long startId, long endId, int dataType, long homeId, int type, int type2, int type3, RequestListener listener) {
        post("common/getActiveList", listener, "startId", startId, "endId", endId, "dataType", dataType, "homeId", homeId, "type", type, "type2", type2, "type3", type3);
    }

    /**
     * Both getAldeRioList overloads share home/getAldeRioList; this one sends type alone.
     */
    public static void getAldeRioList(int type, RequestListener listener) {
        post("home/getAldeRioList", listener, "type", type);
    }

    /**
     * count is posted under the key type3; str and deleteIds drop out when null.
     */
    public static void getAldeRioList(int type, int type2, String str, int count, String deleteIds, RequestListener listener) {
        post("home/getAldeRioList", listener, "type", type, "type2", type2, "str", str, "type3", count, "deleteIds", deleteIds);
    }

    /**
     * remainMyHomeInfoIDs goes as text.
     */
    public static void getApplyStatus(String remainMyHomeInfoIDs, long organizationId, RequestListener listener) {
        post("common/getApplyStatus", listener, "remainMyHomeInfoIDs", remainMyHomeInfoIDs, "organizationId", organizationId);
    }

    /**
     * appointmentId is always sent.
     */
    public static void getAppointmentDetail(long appointmentId, RequestListener listener) {
        post("appointment/getAppointmentDetail", listener, "appointmentId", appointmentId);
    }

    /**
     * appointmentId is always sent.
     */
    public static void getAppointmentFindMap(long appointmentId, RequestListener listener) {
        post("appointment/getAppointmentFindMap", listener, "appointmentId", appointmentId);
    }

    /**
     * Sends nothing of its own; fetchAppointments posts to the same path with filters.
     */
    public static void getAppointmentList(RequestListener listener) {
        post("appointment/getAppointmentList", listener);
    }

    /**
     * appType is a long, so it goes through putLong; pagingIds is dropped when null.
     */
    public static void getAppointments(int type, long appType, int type2, String pagingIds, RequestListener listener) {
        post("appointment/getAppointments", listener, "type", type, "appType", appType, "type2", type2, "pagingIds", pagingIds);
    }

    /**
     * currentPostId is always sent.
     */
    public static void getBestImFeed(long currentPostId, RequestListener listener) {
        post("feed/getBestImFeed", listener, "currentPostId", currentPostId);
    }

    /**
     * Both getBlackList overloads post to relation/getBlackList; this one sends no pairs.
     */
    public static void getBlackList(RequestListener listener) {
        post("relation/getBlackList", listener);
    }

    /**
     * Adds id and type to the same path.
     */
    public static void getBlackList(long id, int type, RequestListener listener) {
        post("relation/getBlackList", listener, "id", id, "type", type);
    }

    /**
     * hallId is always sent.
     */
    public static void getCadreList(long hallId, RequestListener listener) {
        post("common/getCadreList", listener, "hallId", hallId);
    }

    /**
     * eventId is always sent.
     */
    public static void getCalendarEvent(long eventId, RequestListener listener) {
        post("common/getCalendarEvent", listener, "eventId", eventId);
    }

    /**
     * direction is a long, so it is posted through putLong; eventIds drops out when null.
     */
    public static void getCalendarList(int pageSize, long groupId, String eventIds, long std, long direction, int eventType, RequestListener listener) {
        post("common/getCalendarList", listener, "pageSize", pageSize, "groupId", groupId, "eventIds", eventIds, "std", std, "direction", direction, "eventType", eventType);
    }

    /**
     * accountId and category are always sent.
     */
    public static void getChannelBlackList(long accountId, int category, RequestListener listener) {
        post("rmsg/getChannelBlackList", listener, "accountId", accountId, "category", category);
    }

    /**
     * Same keys as getFanList and toServerGetChannelFans except that this one is keyed by
     * channelId, posted to rmsg/getChannelFans.
     */
    public static void getChannelFans(long channelId, int count, String loadedIds, int type, RequestListener listener) {
        post("rmsg/getChannelFans", listener, "channelId", channelId, "count", count, "loadedIds", loadedIds, "type", type);
    }

    /**
     * id is always sent.
     */
    public static void getChannelInfo(long id, RequestListener listener) {
        post("rmsg/getChannelInfo", listener, "id", id);
    }

    /**
     * One of four getChannelList overloads, all tagged getChannelList; this one posts nothing of
     * its own.
     */
    public static void getChannelList(RequestListener listener) {
        post("rmsg/getChannelList", listener);
    }

    /**
     * Sends only id.
     */
    public static void getChannelList(long id, RequestListener listener) {
        post("rmsg/getChannelList", listener, "id", id);
    }

    /**
     * Sends id and type.
     */
    public static void getChannelList(long id, int type, RequestListener listener) {
        post("rmsg/getChannelList", listener, "id", id, "type", type);
    }

    /**
     * The long form: the four numbered ids are always sent, and excludeIds and the three strings
     * drop out when null.
     */
    public static void getChannelList(String str, String str2, String str3, int type, int type2, long id, long id2, long id3, long id4, String excludeIds, int pageSize, RequestListener listener) {
        post("rmsg/getChannelList", listener, "str", str, "str2", str2, "str3", str3, "type", type, "type2", type2, "id", id, "id2", id2, "id3", id3, "id4", id4, "excludeIds", excludeIds, "pageSize", pageSize);
    }

    /**
     * accountId and category are always sent.
     */
    public static void getChannelListByType(long accountId, int category, RequestListener listener) {
        post("rmsg/getChannelListByType", listener, "accountId", accountId, "category", category);
    }

    /**
     * pageCursor is posted under str4, while cursor goes under its own key.
     */
    public static void getChannelRmsgList(String str, String str2, int type, String cursor, String str3, long id, long id2, long id3, long id4, int type2, int type3, String pageCursor, int size, int type4, RequestListener listener) {
        post("rmsg/getChannelRmsgList", listener, "str", str, "str2", str2, "type", type, "cursor", cursor, "str3", str3, "id", id, "id2", id2, "id3", id3, "id4", id4, "type2", type2, "type3", type3, "str4", pageCursor, "size", size, "type4", type4);
    }

    /**
     * channelId is always sent.
     */
    public static void getChannelTags(long channelId, RequestListener listener) {
        post("rmsg/getChannelTags", listener, "channelId", channelId);
    }

    /**
     * Uses the key client_id with an underscore, as given.
     */
    public static void getClientInfo(String client_id, RequestListener listener) {
        post("common/getClientInfo", listener, "client_id", client_id);
    }

    /**
     * passport is text, cursor a long and pageSize an int.
     */
    public static void getCloudContactPage(String passport, long cursor, int pageSize, RequestListener listener) {
        post("relation/getCloudContactPage", listener, "passport", passport, "cursor", cursor, "pageSize", pageSize);
    }

    /**
     * recordIds and keyword drop out when null.
     */
    public static void getCollectList(int type, String recordIds, int collectType, String keyword, RequestListener listener) {
        post("feed/getCollectList", listener, "type", type, "recordIds", recordIds, "collectType", collectType, "keyword", keyword);
    }

    /**
     * collectionId is always sent.
     */
    public static void getCollectionDetail(long collectionId, RequestListener listener) {
        post("feed/getCollectionDetail", listener, "collectionId", collectionId);
    }

    /**
     * str is the only field that can drop out.
     */
    public static void getCommentChainList(int type, long rmsgId, int type2, int type3, int type4, int type5, String str, int count, RequestListener listener) {
        post("feed/getCommentChainList", listener, "type", type, "rmsgId", rmsgId, "type2", type2, "type3", type3, "type4", type4, "type5", type5, "str", str, "count", count);
    }

    /**
     * One of three getCommentList overloads, all tagged getCommentList like fetchComments; this
     * one sends commentId, foldIds and pageSize.
     */
    public static void getCommentList(long commentId, String foldIds, int pageSize, RequestListener listener) {
        post("feed/getCommentList", listener, "commentId", commentId, "foldIds", foldIds, "pageSize", pageSize);
    }

    /**
     * Sends homeId, postId, sortType and pageIndex as text.
     */
    public static void getCommentList(long homeId, long postId, int sortType, String pageIndex, RequestListener listener) {
        post("feed/getCommentList", listener, "homeId", homeId, "postId", postId, "sortType", sortType, "pageIndex", pageIndex);
    }

    /**
     * lastCursor and excludeIds are text and drop out when null.
     */
    public static void getCommentList(String lastCursor, long rmsgId, long id, String excludeIds, int type, RequestListener listener) {
        post("feed/getCommentList", listener, "lastCursor", lastCursor, "rmsgId", rmsgId, "id", id, "excludeIds", excludeIds, "type", type);
    }

    /**
     * The page size goes under the lower-case key pagesize.
     */
    public static void getContactList(int type, int type2, String str, int pagesize, String cursor, RequestListener listener) {
        post("relation/getContactList", listener, "type", type, "type2", type2, "str", str, "pagesize", pagesize, "cursor", cursor);
    }

    /**
     * aidList goes as one text value.
     */
    public static void getContactsByAids(String aidList, RequestListener listener) {
        post("relation/getContactsByAids", listener, "aidList", aidList);
    }

    /**
     * accountId is always sent.
     */
    public static void getCreatedChannelList(long accountId, RequestListener listener) {
        post("rmsg/getCreatedChannelList", listener, "accountId", accountId);
    }

    /**
     * No arguments are posted beyond HttpClient's own.
     */
    public static void getDynamicLogo(RequestListener listener) {
        post("common/getDynamicLogo", listener);
    }

    /**
     * startSaid and endSaid are longs and always sent.
     */
    public static void getEssenceList(long homeId, String str, long startSaid, long endSaid, int count, RequestListener listener) {
        post("feed/getEssenceList", listener, "homeId", homeId, "str", str, "startSaid", startSaid, "endSaid", endSaid, "count", count);
    }

    /**
     * No pairs are sent.
     */
    public static void getFaceChatHomeList(RequestListener listener) {
        post("home/getFaceChatHomeList", listener);
    }

    /**
     * homeId is always sent.
     */
    public static void getFaceToFaceGroupMembers(long homeId, RequestListener listener) {
        post("home/getFaceToFaceGroupMembers", listener, "homeId", homeId);
    }

    /**
     * Same keys as getChannelFans, posted to common/getFanList.
     */
    public static void getFanList(long channelId, int count, String loadedIds, int type, RequestListener listener) {
        post("common/getFanList", listener, "channelId", channelId, "count", count, "loadedIds", loadedIds, "type", type);
    }

    /**
     * start is a long, pageSize an int.
     */
    public static void getFansList(long userId, long start, int pageSize, RequestListener listener) {
        post("relation/getFansList", listener, "userId", userId, "start", start, "pageSize", pageSize);
    }

    /**
     * homeId and topCommentId are always sent.
     */
    public static void getFeedCommentDetail(long homeId, long topCommentId, RequestListener listener) {
        post("feed/getFeedCommentDetail", listener, "homeId", homeId, "topCommentId", topCommentId);
    }

    /**
     * engagementId is always sent.
     */
    public static void getFindMapDetail(long engagementId, RequestListener listener) {
        post("common/getFindMapDetail", listener, "engagementId", engagementId);
    }

    /**
     * filterKey drops out when null.
     */
    public static void getFindMapList(long accountId, int type, String filterKey, RequestListener listener) {
        post("common/getFindMapList", listener, "accountId", accountId, "type", type, "filterKey", filterKey);
    }

    /**
     * str drops out when null.
     */
    public static void getFindMaps(int type, String str, RequestListener listener) {
        post("common/getFindMaps", listener, "type", type, "str", str);
    }

    /**
     * Both getFollowList overloads share relation/getFollowList; this one sends userId.
     */
    public static void getFollowList(long userId, RequestListener listener) {
        post("relation/getFollowList", listener, "userId", userId);
    }

    /**
     * Sends targetAccountId and type instead of userId.
     */
    public static void getFollowList(long targetAccountId, int type, RequestListener listener) {
        post("relation/getFollowList", listener, "targetAccountId", targetAccountId, "type", type);
    }

    /**
     * id is always sent.
     */
    public static void getFollowedChannels(long id, RequestListener listener) {
        post("rmsg/getFollowedChannels", listener, "id", id);
    }

    /**
     * lastId is a long and always sent, so a first page still carries some value.
     */
    public static void getFollowerList(long homeInfoId, long lastId, RequestListener listener) {
        post("relation/getFollowerList", listener, "homeInfoId", homeInfoId, "lastId", lastId);
    }

    /**
     * lastCursor is text and drops out when null; count is always sent.
     */
    public static void getForwardList(long rmsgId, String lastCursor, int count, RequestListener listener) {
        post("common/getForwardList", listener, "rmsgId", rmsgId, "lastCursor", lastCursor, "count", count);
    }

    /**
     * aid is always sent.
     */
    public static void getFriendList(long aid, RequestListener listener) {
        post("relation/getFriendList", listener, "aid", aid);
    }

    /**
     * lastIds and str drop out when null.
     */
    public static void getFriendTimeLines(int pageSize, String lastIds, String str, int type, RequestListener listener) {
        post("relation/getFriendTimeLines", listener, "pageSize", pageSize, "lastIds", lastIds, "str", str, "type", type);
    }

    /**
     * organizationId is always sent.
     */
    public static void getHighLevelHomes(long organizationId, RequestListener listener) {
        post("home/getHighLevelHomes", listener, "organizationId", organizationId);
    }

    /**
     * type is always sent.
     */
    public static void getHomeByPrivacy(int type, RequestListener listener) {
        post("home/getHomeByPrivacy", listener, "type", type);
    }

    /**
     * homeId is posted under the key p.
     */
    public static void getHomeDetail(long homeId, RequestListener listener) {
        post("home/getHomeDetail", listener, "p", homeId);
    }

    /**
     * Unlike getHomeDetail, this sends the id under homeId.
     */
    public static void getHomeInfo(long homeId, RequestListener listener) {
        post("home/getHomeInfo", listener, "homeId", homeId);
    }

    /**
     * ids drops out when null.
     */
    public static void getHomeLabelList(int type2, int type, int count, String ids, RequestListener listener) {
        post("home/getHomeLabelList", listener, "type2", type2, "type", type, "count", count, "ids", ids);
    }

    /**
     * type is always sent.
     */
    public static void getHomeList(int type, RequestListener listener) {
        post("home/getHomeList", listener, "type", type);
    }

    /**
     * homeId is always sent.
     */
    public static void getHomeMemberList(long homeId, RequestListener listener) {
        post("home/getHomeMemberList", listener, "homeId", homeId);
    }

    /**
     * Both getHomeMembers overloads post to home/getHomeMembers; this one sends homeId only.
     */
    public static void getHomeMembers(long homeId, RequestListener listener) {
        post("home/getHomeMembers", listener, "homeId", homeId);
    }

    /**
     * Adds three type values to homeId.
     */
    public static void getHomeMembers(long homeId, int type, int type2, int type3, RequestListener listener) {
        post("home/getHomeMembers", listener, "homeId", homeId, "type", type, "type2", type2, "type3", type3);
    }

    /**
     * beforeId and afterId are always sent as longs.
     */
    public static void getHomePostList(long homeId, int type, int type2, long beforeId, long afterId, int type3, String str, RequestListener listener) {
        post("home/getHomePostList", listener, "homeId", homeId, "type", type, "type2", type2, "beforeId", beforeId, "afterId", afterId, "type3", type3, "str", str);
    }

    /**
     * keyword is the only field that can drop out.
     */
    public static void getHomePosts(long aldeRioId, long id, int type, long id2, long id3, int type2, String keyword, RequestListener listener) {
        post("home/getHomePosts", listener, "aldeRioId", aldeRioId, "id", id, "type", type, "id2", id2, "id3", id3, "type2", type2, "keyword", keyword);
    }

    /**
     * orgId is always sent.
     */
    public static void getHomeRelations(long orgId, RequestListener listener) {
        post("home/getHomeRelations", listener, "orgId", orgId);
    }

    /**
     * ids drops out when null.
     */
    public static void getHotWatchRoomList(int count, String ids, RequestListener listener) {
        post("room/getHotWatchRoomList", listener, "count", count, "ids", ids);
    }

    /**
     * id is text here and drops out when null.
     */
    public static void getImInfos(String id, RequestListener listener) {
        post("message/getImInfos", listener, "id", id);
    }

    /**
     * pageIndex and pageSize are ints and always sent.
     */
    public static void getInfluenceRank(int pageIndex, int pageSize, RequestListener listener) {
        post("account/getInfluenceRank", listener, "pageIndex", pageIndex, "pageSize", pageSize);
    }

    /**
     * showingMine is an int, not a boolean, so it is sent as given.
     */
    public static void getIntimacyList(long aid, int showingMine, long startId, int count, RequestListener listener) {
        post("common/getIntimacyList", listener, "aid", aid, "showingMine", showingMine, "startId", startId, "count", count);
    }

    /**
     * Same keys as getInfluenceRank, posted to account/getInvitationCodeList.
     */
    public static void getInvitationCodeList(int pageIndex, int pageSize, RequestListener listener) {
        post("account/getInvitationCodeList", listener, "pageIndex", pageIndex, "pageSize", pageSize);
    }

    /**
     * No pairs are sent.
     */
    public static void getInviteCode(RequestListener listener) {
        post("account/getInviteCode", listener);
    }

    /**
     * Same keys as requestInvitedList, posted to account/getInviteList.
     */
    public static void getInviteList(int size, String lastIds, RequestListener listener) {
        post("account/getInviteList", listener, "size", size, "lastIds", lastIds);
    }

    /**
     * The key is aIDs, in that case.
     */
    public static void getInvitedPersons(String aIDs, RequestListener listener) {
        post("relation/getInvitedPersons", listener, "aIDs", aIDs);
    }

    /**
     * accountId is always sent.
     */
    public static void getJoinedChannelList(long accountId, RequestListener listener) {
        post("rmsg/getJoinedChannelList", listener, "accountId", accountId);
    }

    /**
     * nodeId is always sent.
     */
    public static void getJoinedTopicRoomList(long nodeId, RequestListener listener) {
        post("room/getJoinedTopicRoomList", listener, "nodeId", nodeId);
    }

    /**
     * str drops out when null.
     */
    public static void getLabelRankList(int type2, int type, int type3, String str, RequestListener listener) {
        post("account/getLabelRankList", listener, "type2", type2, "type", type, "type3", type3, "str", str);
    }

    /**
     * orgId is always sent.
     */
    public static void getLevelHomeIds(long orgId, RequestListener listener) {
        post("home/getLevelHomeIds", listener, "orgId", orgId);
    }

    /**
     * orgId and the three type values are always sent.
     */
    public static void getMemberList(long orgId, int type, int type2, int type3, RequestListener listener) {
        post("home/getMemberList", listener, "orgId", orgId, "type", type, "type2", type2, "type3", type3);
    }

    /**
     * homeId is always sent.
     */
    public static void getMembers(long homeId, RequestListener listener) {
        post("home/getMembers", listener, "homeId", homeId);
    }

    /**
     * accountId is always sent.
     */
    public static void getMyChannelList(long accountId, RequestListener listener) {
        post("rmsg/getMyChannelList", listener, "accountId", accountId);
    }

    /**
     * Same keys as getMyJoinedRmsgs, posted to rmsg/getMyCollectedRmsgs.
     */
    public static void getMyCollectedRmsgs(String keyword, int count, RequestListener listener) {
        post("rmsg/getMyCollectedRmsgs", listener, "keyword", keyword, "count", count);
    }

    /**
     * type is always sent.
     */
    public static void getMyHomeList(int type, RequestListener listener) {
        post("home/getMyHomeList", listener, "type", type);
    }

    /**
     * No pairs are sent.
     */
    public static void getMyHomes(RequestListener listener) {
        post("home/getMyHomes", listener);
    }

    /**
     * type is always sent.
     */
    public static void getMyOrganizationList(int type, RequestListener listener) {
        post("organization/getMyOrganizationList", listener, "type", type);
    }

    /**
     * No pairs are sent.
     */
    public static void getNewFansList(RequestListener listener) {
        post("relation/getNewFansList", listener);
    }

    /**
     * No pairs are sent.
     */
    public static void getNewFriendList(RequestListener listener) {
        post("relation/getNewFriendList", listener);
    }

    /**
     * noteId is always sent.
     */
    public static void getNote(long noteId, RequestListener listener) {
        post("common/getNote", listener, "noteId", noteId);
    }

    /**
     * page is an int and always sent.
     */
    public static void getNoticeList(long homeId, int page, RequestListener listener) {
        post("message/getNoticeList", listener, "homeId", homeId, "page", page);
    }

    /**
     * homeId is always sent.
     */
    public static void getParentHomeList(long homeId, RequestListener listener) {
        post("home/getParentHomeList", listener, "homeId", homeId);
    }

    /**
     * startId and endId are longs and always sent.
     */
    public static void getPersonActiveList(long personId, long startId, long endId, long homeId, int type, int type2, RequestListener listener) {
        post("relation/getPersonActiveList", listener, "personId", personId, "startId", startId, "endId", endId, "homeId", homeId, "type", type, "type2", type2);
    }

    /**
     * topId and bottomId are longs and always sent.
     */
    public static void getPersonActives(long personId, long topId, long bottomId, int type, int type2, int type3, RequestListener listener) {
        post("relation/getPersonActives", listener, "personId", personId, "topId", topId, "bottomId", bottomId, "type", type, "type2", type2, "type3", type3);
    }

    /**
     * personId is an int here, so it goes through putInt.
     */
    public static void getPersonHomeList(int personId, int page, RequestListener listener) {
        post("home/getPersonHomeList", listener, "personId", personId, "page", page);
    }

    /**
     * Same keys as getHomeLabelList, posted under relation.
     */
    public static void getPersonLabelList(int type2, int type, int count, String ids, RequestListener listener) {
        post("relation/getPersonLabelList", listener, "type2", type2, "type", type, "count", count, "ids", ids);
    }

    /**
     * tag, areaCode and lastId drop out when null.
     */
    public static void getPersonListForType(int sortType, int type, String tag, String areaCode, int maxNum, String lastId, RequestListener listener) {
        post("relation/getPersonListForType", listener, "sortType", sortType, "type", type, "tag", tag, "areaCode", areaCode, "maxNum", maxNum, "lastId", lastId);
    }

    /**
     * lastIds drops out when null.
     */
    public static void getPersonPosts(long personId, int feedType, String lastIds, RequestListener listener) {
        post("feed/getPersonPosts", listener, "personId", personId, "feedType", feedType, "lastIds", lastIds);
    }

    /**
     * accountId is always sent.
     */
    public static void getPersonProfile(long accountId, RequestListener listener) {
        post("relation/getPersonProfile", listener, "accountId", accountId);
    }

    /**
     * str, selectedAreaCode and str2 drop out when null.
     */
    public static void getPersonRankList(int sortType, int type, String str, String selectedAreaCode, int type2, String str2, RequestListener listener) {
        post("relation/getPersonRankList", listener, "sortType", sortType, "type", type, "str", str, "selectedAreaCode", selectedAreaCode, "type2", type2, "str2", str2);
    }

    /**
     * No pairs are sent.
     */
    public static void getPersonTagList(RequestListener listener) {
        post("relation/getPersonTagList", listener);
    }

    /**
     * lastId is text here and drops out when null.
     */
    public static void getPersonalRmsgList(long accountId, String str, String str2, String str3, String str4, int type, int type2, int type3, int type4, String lastId, int count, RequestListener listener) {
        post("rmsg/getPersonalRmsgList", listener, "accountId", accountId, "str", str, "str2", str2, "str3", str3, "str4", str4, "type", type, "type2", type2, "type3", type3, "type4", type4, "lastId", lastId, "count", count);
    }

    /**
     * excludeIds drops out when null.
     */
    public static void getPopularityRecords(int count, String excludeIds, int type, RequestListener listener) {
        post("common/getPopularityRecords", listener, "count", count, "excludeIds", excludeIds, "type", type);
    }

    /**
     * postId is always sent.
     */
    public static void getPostDetail(long postId, RequestListener listener) {
        post("feed/getPostDetail", listener, "postId", postId);
    }

    /**
     * id is always sent.
     */
    public static void getPostInfo(long id, RequestListener listener) {
        post("feed/getPostInfo", listener, "id", id);
    }

    /**
     * keyword drops out when null.
     */
    public static void getPraiseList(long rmsgId, int count, String keyword, int type2, int type3, RequestListener listener) {
        post("feed/getPraiseList", listener, "rmsgId", rmsgId, "count", count, "keyword", keyword, "type2", type2, "type3", type3);
    }

    /**
     * requestCode is always sent.
     */
    public static void getPrivacyLimitList(int requestCode, RequestListener listener) {
        post("relation/getPrivacyLimitList", listener, "requestCode", requestCode);
    }

    /**
     * id is always sent.
     */
    public static void getProfile(long id, RequestListener listener) {
        post("account/getProfile", listener, "id", id);
    }

    /**
     * ids goes as one text value.
     */
    public static void getProfilesByIds(String ids, RequestListener listener) {
        post("account/getProfilesByIds", listener, "ids", ids);
    }

    /**
     * id and type are always sent.
     */
    public static void getRecommendFriendList(long id, int type, RequestListener listener) {
        post("relation/getRecommendFriendList", listener, "id", id, "type", type);
    }

    /**
     * str, str2 and aids drop out when null.
     */
    public static void getRecommendMembers(int type, int type2, String str, String str2, int limit, String aids, RequestListener listener) {
        post("home/getRecommendMembers", listener, "type", type, "type2", type2, "str", str, "str2", str2, "limit", limit, "aids", aids);
    }

    /**
     * str and str2 drop out when null.
     */
    public static void getRecommendPersonList(int type, int type2, String str, int type3, String str2, RequestListener listener) {
        post("relation/getRecommendPersonList", listener, "type", type, "type2", type2, "str", str, "type3", type3, "str2", str2);
    }

    /**
     * No pairs are sent.
     */
    public static void getRecommendedChannels(RequestListener listener) {
        post("rmsg/getRecommendedChannels", listener);
    }

    /**
     * roomId is always sent.
     */
    public static void getRelativeHomeList(long roomId, RequestListener listener) {
        post("home/getRelativeHomeList", listener, "roomId", roomId);
    }

    /**
     * id is always sent.
     */
    public static void getRmsg(long id, RequestListener listener) {
        post("rmsg/getRmsg", listener, "id", id);
    }

    /**
     * keyword is the only field that can drop out.
     */
    public static void getRmsgChildComments(int type, long rmsgId, long firstCommentId, long lastCommentId, long id, long targetCommentId, String keyword, int pageSize, RequestListener listener) {
        post("rmsg/getRmsgChildComments", listener, "type", type, "rmsgId", rmsgId, "firstCommentId", firstCommentId, "lastCommentId", lastCommentId, "id", id, "targetCommentId", targetCommentId, "keyword", keyword, "pageSize", pageSize);
    }

    /**
     * cursor is text and drops out when null.
     */
    public static void getRmsgCommentList(long rmsgId, String cursor, int count, RequestListener listener) {
        post("rmsg/getRmsgCommentList", listener, "rmsgId", rmsgId, "cursor", cursor, "count", count);
    }

    /**
     * rmsgId is always sent.
     */
    public static void getRmsgDetail(long rmsgId, RequestListener listener) {
        post("rmsg/getRmsgDetail", listener, "rmsgId", rmsgId);
    }

    /**
     * str drops out when null.
     */
    public static void getRmsgHelpList(long rmsgId, int count, String str, int type2, RequestListener listener) {
        post("rmsg/getRmsgHelpList", listener, "rmsgId", rmsgId, "count", count, "str", str, "type2", type2);
    }

    /**
     * One of five getRmsgList overloads, all posting to rmsg/getRmsgList and tagged getRmsgList;
     * this one sends only cursor and size.
     */
    public static void getRmsgList(String cursor, int size, RequestListener listener) {
        post("rmsg/getRmsgList", listener, "cursor", cursor, "size", size);
    }

    /**
     * str, str2 and lastIds drop out when null; the ids are always sent.
     */
    public static void getRmsgList(String str, String str2, int type, long id, long id2, long id3, long id4, String lastIds, int size, RequestListener listener) {
        post("rmsg/getRmsgList", listener, "str", str, "str2", str2, "type", type, "id", id, "id2", id2, "id3", id3, "id4", id4, "lastIds", lastIds, "size", size);
    }

    /**
     * Starts with homeId and type; keyword is the last text field.
     */
    public static void getRmsgList(long homeId, int type, String str, String str2, int type2, long id, long id2, long id3, long id4, String keyword, int count, RequestListener listener) {
        post("rmsg/getRmsgList", listener, "homeId", homeId, "type", type, "str", str, "str2", str2, "type2", type2, "id", id, "id2", id2, "id3", id3, "id4", id4, "keyword", keyword, "count", count);
    }

    /**
     * Starts with id and four strings, and Java tells it apart from the homeId overload by the
     * String in second place.
     */
    public static void getRmsgList(long id, String str, String str2, String str3, String str4, int type, int type2, int type3, int type4, String keyword, int count, RequestListener listener) {
        post("rmsg/getRmsgList", listener, "id", id, "str", str, "str2", str2, "str3", str3, "str4", str4, "type", type, "type2", type2, "type3", type3, "type4", type4, "keyword", keyword, "count", count);
    }

    /**
     * shareAccountId and lastids are text here; lastids keeps its lower-case key.
     */
    public static void getRmsgList(String str, String str2, int type, String shareAccountId, String str3, int type2, int type3, int type4, int type5, int type6, int type7, String lastids, int size, int type8, RequestListener listener) {
        post("rmsg/getRmsgList", listener, "str", str, "str2", str2, "type", type, "shareAccountId", shareAccountId, "str3", str3, "type2", type2, "type3", type3, "type4", type4, "type5", type5, "type6", type6, "type7", type7, "lastids", lastids, "size", size, "type8", type8);
    }

    /**
     * str drops out when null.
     */
    public static void getRmsgPraiseList(long rmsgId, int count, String str, int type2, int type3, RequestListener listener) {
        post("rmsg/getRmsgPraiseList", listener, "rmsgId", rmsgId, "count", count, "str", str, "type2", type2, "type3", type3);
    }

    /**
     * keyword is the only field that can drop out.
     */
    public static void getRmsgSessionComments(long rmsgId, long sessionAid, long lastCommentId, long firstCommentId, long targetCommentId, String keyword, int pageSize, RequestListener listener) {
        post("rmsg/getRmsgSessionComments", listener, "rmsgId", rmsgId, "sessionAid", sessionAid, "lastCommentId", lastCommentId, "firstCommentId", firstCommentId, "targetCommentId", targetCommentId, "keyword", keyword, "pageSize", pageSize);
    }

    /**
     * rmsgId is always sent.
     */
    public static void getRmsgSessionList(long rmsgId, RequestListener listener) {
        post("rmsg/getRmsgSessionList", listener, "rmsgId", rmsgId);
    }

    /**
     * rmsgCommentId is always sent.
     */
    public static void getRmsgStats(long rmsgCommentId, RequestListener listener) {
        post("rmsg/getRmsgStats", listener, "rmsgCommentId", rmsgCommentId);
    }

    /**
     * id is always sent.
     */
    public static void getSelfCreatedChannels(long id, RequestListener listener) {
        post("rmsg/getSelfCreatedChannels", listener, "id", id);
    }

    /**
     * str drops out when null.
     */
    public static void getSocialValList(int type, String str, int count, RequestListener listener) {
        post("common/getSocialValList", listener, "type", type, "str", str, "count", count);
    }

    /**
     * homeId is always sent.
     */
    public static void getSubHomeList(long homeId, RequestListener listener) {
        post("home/getSubHomeList", listener, "homeId", homeId);
    }

    /**
     * organizationId is always sent.
     */
    public static void getSubOrganizations(long organizationId, RequestListener listener) {
        post("organization/getSubOrganizations", listener, "organizationId", organizationId);
    }

    /**
     * homeId is always sent.
     */
    public static void getSubscribedAccountList(long homeId, RequestListener listener) {
        post("organization/getSubscribedAccountList", listener, "homeId", homeId);
    }

    /**
     * keyword drops out when null.
     */
    public static void getSubscribedGroupList(long homeId, String keyword, int pageSize, RequestListener listener) {
        post("organization/getSubscribedGroupList", listener, "homeId", homeId, "keyword", keyword, "pageSize", pageSize);
    }

    /**
     * keyword drops out when null.
     */
    public static void getSubscribedList(long orgId, String keyword, RequestListener listener) {
        post("organization/getSubscribedList", listener, "orgId", orgId, "keyword", keyword);
    }

    /**
     * hasIds, tagTitle and the three strings drop out when null; the count limit is always sent.
     */
    public static void getTagRmsgList(String str, String tagTitle, int type, String str2, String str3, long id, long id2, long id3, long id4, int type2, int type3, String hasIds, int count, int type5, RequestListener listener) {
        post("rmsg/getTagRmsgList", listener, "str", str, "tagTitle", tagTitle, "type", type, "str2", str2, "str3", str3, "id", id, "id2", id2, "id3", id3, "id4", id4, "type2", type2, "type3", type3, "hasIds", hasIds, "count", count, "type5", type5);
    }

    /**
     * nodeId is always sent.
     */
    public static void getTopicRoomList(long nodeId, RequestListener listener) {
        post("room/getTopicRoomList", listener, "nodeId", nodeId);
    }

    /**
     * tag and lastIds drop out when null.
     */
    public static void getTypeHomeList(int type2, int type, String tag, int pageSize, String lastIds, RequestListener listener) {
        post("home/getTypeHomeList", listener, "type2", type2, "type", type, "tag", tag, "pageSize", pageSize, "lastIds", lastIds);
    }

    /**
     * str drops out when null.
     */
    public static void getTypeLabelList(int page, int type, int pageSize, String str, RequestListener listener) {
        post("account/getTypeLabelList", listener, "page", page, "type", type, "pageSize", pageSize, "str", str);
    }

    /**
     * excludeIds drops out when null.
     */
    public static void getWatchRoomHotRecordList(int requestCount, String excludeIds, RequestListener listener) {
        post("room/getWatchRoomHotRecordList", listener, "requestCount", requestCount, "excludeIds", excludeIds);
    }

    /**
     * homeId is always sent.
     */
    public static void getWeChatOfficialAccount(long homeId, RequestListener listener) {
        post("organization/getWeChatOfficialAccount", listener, "homeId", homeId);
    }

    /**
     * nextId is text and drops out when null.
     */
    public static void getWxgzhSubscribedList(long accountId, String nextId, int expectCount, RequestListener listener) {
        post("organization/getWxgzhSubscribedList", listener, "accountId", accountId, "nextId", nextId, "expectCount", expectCount);
    }

    /**
     * The contact is spread after accountId, so its own accountId is written to the same key
     * afterwards.
     */
    public static void handleFansFriendApply(String accountId, int type, CloudContact contact, RequestListener listener) {
        post("relation/handleFansFriendApply", listener, "accountId", accountId, "type", type, "contact", contact);
    }

    /**
     * Same parameter handling as handleFansFriendApply, posted to relation/handleFriendApply.
     */
    public static void handleFriendApply(String accountId, int type, CloudContact contact, RequestListener listener) {
        post("relation/handleFriendApply", listener, "accountId", accountId, "type", type, "contact", contact);
    }

    /**
     * accountId is text and drops out when null.
     */
    public static void inviteHomeGuest(long homeId, String accountId, RequestListener listener) {
        post("home/inviteHomeGuest", listener, "homeId", homeId, "accountId", accountId);
    }

    /**
     * roomId goes to a home-module path.
     */
    public static void inviteMembers(long roomId, String accountIds, RequestListener listener) {
        post("home/inviteMembers", listener, "roomId", roomId, "accountIds", accountIds);
    }

    /**
     * The reason is posted under the key str.
     */
    public static void inviteMembersWithReason(long organizationId, String finalAccountIds, String reason, RequestListener listener) {
        post("home/inviteMembersWithReason", listener, "organizationId", organizationId, "finalAccountIds", finalAccountIds, "str", reason);
    }

    /**
     * latitude is posted as value and longitude as value2, both doubles that are always sent.
     */
    public static void joinFaceToFaceGroup(String inputCode, double latitude, double longitude, RequestListener listener) {
        post("home/joinFaceToFaceGroup", listener, "inputCode", inputCode, "value", latitude, "value2", longitude);
    }

    /**
     * Both joinHome overloads post to home/joinHome; this one sends homeId under p along with str.
     */
    public static void joinHome(long homeId, String str, RequestListener listener) {
        post("home/joinHome", listener, "p", homeId, "str", str);
    }

    /**
     * type is a long here, so joinHome(5, 2) picks this overload and sends type through putLong.
     */
    public static void joinHome(long homeId, long type, RequestListener listener) {
        post("home/joinHome", listener, "homeId", homeId, "type", type);
    }

    /**
     * roomId is always sent.
     */
    public static void joinTopicRoom(long roomId, RequestListener listener) {
        post("room/joinTopicRoom", listener, "roomId", roomId);
    }

    /**
     * likeType is always sent.
     */
    public static void like(long homeId, long postId, int likeType, RequestListener listener) {
        post("common/like", listener, "homeId", homeId, "postId", postId, "likeType", likeType);
    }

    /**
     * id is always sent.
     */
    public static void likeComment(long id, RequestListener listener) {
        post("feed/likeComment", listener, "id", id);
    }

    /**
     * commentId is always sent.
     */
    public static void likeFeedComment(long commentId, RequestListener listener) {
        post("feed/likeFeedComment", listener, "commentId", commentId);
    }

    /**
     * flag is an int here and is sent as given.
     */
    public static void likePost(long homeId, long targetId, int flag, RequestListener listener) {
        post("feed/likePost", listener, "homeId", homeId, "targetId", targetId, "flag", flag);
    }

    /**
     * rmsgCommentId is always sent.
     */
    public static void likeRmsg(long rmsgCommentId, RequestListener listener) {
        post("rmsg/likeRmsg", listener, "rmsgCommentId", rmsgCommentId);
    }

    /**
     * lastId is a long and always sent; filter drops out when null.
     */
    public static void listRmsgs(long organizationId, int scopeType, String str, String str2, int type, int type2, int type3, int type4, long lastId, String filter, int maxCount, RequestListener listener) {
        post("rmsg/listRmsgs", listener, "organizationId", organizationId, "scopeType", scopeType, "str", str, "str2", str2, "type", type, "type2", type2, "type3", type3, "type4", type4, "lastId", lastId, "filter", filter, "maxCount", maxCount);
    }

    /**
     * No pairs are sent.
     */
    public static void loadAppointTypes(RequestListener listener) {
        post("common/loadAppointTypes", listener);
    }

    /**
     * alreadyLoadId is text and drops out when null.
     */
    public static void loadComments(long homeId, long postId, int sortType, String alreadyLoadId, RequestListener listener) {
        post("feed/loadComments", listener, "homeId", homeId, "postId", postId, "sortType", sortType, "alreadyLoadId", alreadyLoadId);
    }

    /**
     * id and type are always sent.
     */
    public static void loadConcernList(long id, int type, RequestListener listener) {
        post("relation/loadConcernList", listener, "id", id, "type", type);
    }

    /**
     * centerLat, centerLng and lastDistance are doubles that are always sent.
     */
    public static void loadFindMaps(int pageNo, int pageSize, String loadedIds, double centerLat, double centerLng, double lastDistance, int queryType, long id, RequestListener listener) {
        post("common/loadFindMaps", listener, "pageNo", pageNo, "pageSize", pageSize, "loadedIds", loadedIds, "centerLat", centerLat, "centerLng", centerLng, "lastDistance", lastDistance, "queryType", queryType, "id", id);
    }

    /**
     * alreadyLoadId is text and drops out when null.
     */
    public static void loadLatestComments(long activeId, int sortType, String alreadyLoadId, RequestListener listener) {
        post("feed/loadLatestComments", listener, "activeId", activeId, "sortType", sortType, "alreadyLoadId", alreadyLoadId);
    }

    /**
     * homeInfoId is always sent.
     */
    public static void loadMemberList(long homeInfoId, RequestListener listener) {
        post("home/loadMemberList", listener, "homeInfoId", homeInfoId);
    }

    /**
     * ids drops out when null.
     */
    public static void loadMyFindMapList(int type, String ids, RequestListener listener) {
        post("common/loadMyFindMapList", listener, "type", type, "ids", ids);
    }

    /**
     * noteId is always sent.
     */
    public static void loadNoteDetail(long noteId, RequestListener listener) {
        post("common/loadNoteDetail", listener, "noteId", noteId);
    }

    /**
     * filterText is the only field that can drop out.
     */
    public static void loadNotes(long homeId, int type, long joinId, long beforeNoteId, long afterNoteId, long targetCommentId, String filterText, int pageSize, RequestListener listener) {
        post("common/loadNotes", listener, "homeId", homeId, "type", type, "joinId", joinId, "beforeNoteId", beforeNoteId, "afterNoteId", afterNoteId, "targetCommentId", targetCommentId, "filterText", filterText, "pageSize", pageSize);
    }

    /**
     * ids drops out when null.
     */
    public static void loadOtherFindMapList(long aid, int type, String ids, RequestListener listener) {
        post("common/loadOtherFindMapList", listener, "aid", aid, "type", type, "ids", ids);
    }

    /**
     * time is a long and always sent.
     */
    public static void loadPersonActiveList(long personId, long id, long time, long homeId, int type, int type2, RequestListener listener) {
        post("relation/loadPersonActiveList", listener, "personId", personId, "id", id, "time", time, "homeId", homeId, "type", type, "type2", type2);
    }

    /**
     * postId is always sent.
     */
    public static void loadPostDetail(long postId, RequestListener listener) {
        post("feed/loadPostDetail", listener, "postId", postId);
    }

    /**
     * topicId is always sent.
     */
    public static void loadTopicDetail(long topicId, RequestListener listener) {
        post("common/loadTopicDetail", listener, "topicId", topicId);
    }

    /**
     * homeId and feedId are always sent.
     */
    public static void markFeedRead(long homeId, long feedId, RequestListener listener) {
        post("feed/markFeedRead", listener, "homeId", homeId, "feedId", feedId);
    }

    /**
     * addressLat and addressLng are doubles that are always sent; version is text.
     */
    public static void modifyAppointment(long appointmentId, long selectedTime, String addressTitle, String version, double addressLat, double addressLng, RequestListener listener) {
        post("appointment/modifyAppointment", listener, "appointmentId", appointmentId, "selectedTime", selectedTime, "addressTitle", addressTitle, "version", version, "addressLat", addressLat, "addressLng", addressLng);
    }

    /**
     * name, logo, des, tag and templateIds drop out when null.
     */
    public static void modifyChannel(long channelId, String name, String logo, String des, String tag, String templateIds, int type, RequestListener listener) {
        post("rmsg/modifyChannel", listener, "channelId", channelId, "name", name, "logo", logo, "des", des, "tag", tag, "templateIds", templateIds, "type", type);
    }

    /**
     * Same keys as the first updateHomeInfo overload, posted to home/modifyHomeInfo.
     */
    public static void modifyHomeInfo(long homeInfoId, String name, String des, String keywords, int type, String logo, String color, String background, int suffixType, int privacy, RequestListener listener) {
        post("home/modifyHomeInfo", listener, "homeInfoId", homeInfoId, "name", name, "des", des, "keywords", keywords, "type", type, "logo", logo, "color", color, "background", background, "suffixType", suffixType, "privacy", privacy);
    }

    /**
     * Posts to common/n3, so the reply is tagged n3.
     */
    public static void getMyInvitationCodeList(int page, int pageSize, RequestListener listener) {
        post("common/n3", listener, "page", page, "pageSize", pageSize);
    }

    /**
     * inviteMode is posted under type2.
     */
    public static void postAppointment(long personId, int type, long targetId, int inviteMode, long postTime, String address, String more, String hi, double lat, double lng, RequestListener listener) {
        post("feed/postAppointment", listener, "personId", personId, "type", type, "targetId", targetId, "type2", inviteMode, "postTime", postTime, "address", address, "more", more, "hi", hi, "lat", lat, "lng", lng);
    }

    /**
     * Twenty-seven fields in order; value, latitude and longitude are doubles and the ints and
     * longs are always sent.
     */
    public static void postHome(String str, String content, long homeId, long singleChatId, int type, long id, String mediaJson, String str2, String str3, double value, int type2, int type3, int type4, int type5, int type6, int type7, String str4, double latitude, double longitude, String str5, String str6, int type8, String str7, String str8, String str9, int type9, RequestListener listener) {
        post("home/postHome", listener, "str", str, "content", content, "homeId", homeId, "singleChatId", singleChatId, "type", type, "id", id, "mediaJson", mediaJson, "str2", str2, "str3", str3, "value", value, "type2", type2, "type3", type3, "type4", type4, "type5", type5, "type6", type6, "type7", type7, "str4", str4, "latitude", latitude, "longitude", longitude, "str5", str5, "str6", str6, "type8", type8, "str7", str7, "str8", str8, "str9", str9, "type9", type9);
    }

    /**
     * rmsgId is always sent.
     */
    public static void praiseRmsg(long rmsgId, RequestListener listener) {
        post("rmsg/praiseRmsg", listener, "rmsgId", rmsgId);
    }

    /**
     * positionLat and positionLng are always sent; the text fields drop out when null.
     */
    public static void publish(String str, String subject, String tagText, long channelId, int type, double positionLat, double positionLng, String positionTitle, String location, String pic, int type2, int type3, int privacy, int isVoteAnonymous, String whiteListIds, String blackListIds, String message, String inviteAccountIds, int pendingCount, RequestListener listener) {
        post("common/publish", listener, "str", str, "subject", subject, "tagText", tagText, "channelId", channelId, "type", type, "positionLat", positionLat, "positionLng", positionLng, "positionTitle", positionTitle, "location", location, "pic", pic, "type2", type2, "type3", type3, "privacy", privacy, "isVoteAnonymous", isVoteAnonymous, "whiteListIds", whiteListIds, "blackListIds", blackListIds, "message", message, "inviteAccountIds", inviteAccountIds, "pendingCount", pendingCount);
    }

    /**
     * One of two publishFeed overloads sharing feed/publishFeed; this one has shareAccountId and
     * attr_json.
     */
    public static void publishFeed(String str, String content, String str2, long shareAccountId, int type, double latitude, double longitude, String str3, String str4, String mediaList, int type2, int type3, int shareType, int shareart, String str6, String str7, String attr_json, String str8, int type4, RequestListener listener) {
        post("feed/publishFeed", listener, "str", str, "content", content, "str2", str2, "shareAccountId", shareAccountId, "type", type, "latitude", latitude, "longitude", longitude, "str3", str3, "str4", str4, "mediaList", mediaList, "type2", type2, "type3", type3, "shareType", shareType, "shareart", shareart, "str6", str6, "str7", str7, "attr_json", attr_json, "str8", str8, "type4", type4);
    }

    /**
     * The longer overload, with organizationId, sendTo and fromhomeids.
     */
    public static void publishFeed(String str, String title, String str2, long id, int type, double latitude, double longitude, String locationTitle, String locationName, String mediaList, int discussType, int type2, int selectType, int isSixinType, String hint, String subHint, String extra, String str4, int publishType, long organizationId, String sendTo, String fromhomeids, int type3, int pendingType, RequestListener listener) {
        post("feed/publishFeed", listener, "str", str, "title", title, "str2", str2, "id", id, "type", type, "latitude", latitude, "longitude", longitude, "locationTitle", locationTitle, "locationName", locationName, "mediaList", mediaList, "discussType", discussType, "type2", type2, "selectType", selectType, "isSixinType", isSixinType, "hint", hint, "subHint", subHint, "extra", extra, "str4", str4, "publishType", publishType, "organizationId", organizationId, "sendTo", sendTo, "fromhomeids", fromhomeids, "type3", type3, "pendingType", pendingType);
    }

    /**
     * lat is a double but lng is a String, so lat is always sent while lng drops out when null.
     */
    public static void publishHome(String str, String content, long homeId, int contentType, long id, String mediaJson, String str3, String str4, double value, int type, int type2, int type3, int type4, int type5, int type6, String str5, double lat, String lng, String address, String areacode, int homePrivacy, String str6, String str7, String extJsonStr, String pubHomeIds, RequestListener listener) {
        post("home/publishHome", listener, "str", str, "content", content, "homeId", homeId, "contentType", contentType, "id", id, "mediaJson", mediaJson, "str3", str3, "str4", str4, "value", value, "type", type, "type2", type2, "type3", type3, "type4", type4, "type5", type5, "type6", type6, "str5", str5, "lat", lat, "lng", lng, "address", address, "areacode", areacode, "homePrivacy", homePrivacy, "str6", str6, "str7", str7, "extJsonStr", extJsonStr, "pubHomeIds", pubHomeIds);
    }

    /**
     * convertId and parentConvertId are text and drop out when null.
     */
    public static void publishMoment(String str, String argTxt, String str2, long id, int type, double latitude, double longitude, String locationTitle, String locationName, String argMedia, int discussType, int type2, int seeType, int publishType, String hint, String subHint, String str3, String str4, int type3, long organizationId, String convertId, String parentConvertId, int type4, int pendingType, RequestListener listener) {
        post("feed/publishMoment", listener, "str", str, "argTxt", argTxt, "str2", str2, "id", id, "type", type, "latitude", latitude, "longitude", longitude, "locationTitle", locationTitle, "locationName", locationName, "argMedia", argMedia, "discussType", discussType, "type2", type2, "seeType", seeType, "publishType", publishType, "hint", hint, "subHint", subHint, "str3", str3, "str4", str4, "type3", type3, "organizationId", organizationId, "convertId", convertId, "parentConvertId", parentConvertId, "type4", type4, "pendingType", pendingType);
    }

    /**
     * toAids, str, content, str2, mediaList and ext drop out when null.
     */
    public static void publishNote(long homeId, int type, String toAids, String str, long id, String content, String str2, String mediaList, String ext, int sensitiveFlag, RequestListener listener) {
        post("common/publishNote", listener, "homeId", homeId, "type", type, "toAids", toAids, "str", str, "id", id, "content", content, "str2", str2, "mediaList", mediaList, "ext", ext, "sensitiveFlag", sensitiveFlag);
    }

    /**
     * One of two publishPost overloads on feed/publishPost, told apart by Java through argument
     * types: this one takes tagText as its third argument, a String.
     */
    public static void publishPost(String title, String content, String tagText, long channelId, int type, double positionLat, double positionLng, String positionTitle, String location, String mediaList, int type2, int type3, int flag, int visibilityFlag, String inviteAccountIds, String blackListIds, String extra, String whiteListIds, int pendingCount, RequestListener listener) {
        post("feed/publishPost", listener, "title", title, "content", content, "tagText", tagText, "channelId", channelId, "type", type, "positionLat", positionLat, "positionLng", positionLng, "positionTitle", positionTitle, "location", location, "mediaList", mediaList, "type2", type2, "type3", type3, "flag", flag, "visibilityFlag", visibilityFlag, "inviteAccountIds", inviteAccountIds, "blackListIds", blackListIds, "extra", extra, "whiteListIds", whiteListIds, "pendingCount", pendingCount);
    }

    /**
     * The other overload, whose third argument is the long postId; price is a double.
     */
    public static void publishPost(String title, String content, long postId, int uploadType, int postType, String movieJson, String selectedIds, String userIds, double price, int trialTextCount, int trialImageCount, int videoDuration, int audioDuration, int commentPermission, int sharePermission, String str, double latitude, double longitude, String address, String provinceCode, int type, String str2, String str3, String str4, String str5, RequestListener listener) {
        post("feed/publishPost", listener, "title", title, "content", content, "postId", postId, "uploadType", uploadType, "postType", postType, "movieJson", movieJson, "selectedIds", selectedIds, "userIds", userIds, "price", price, "trialTextCount", trialTextCount, "trialImageCount", trialImageCount, "videoDuration", videoDuration, "audioDuration", audioDuration, "commentPermission", commentPermission, "sharePermission", sharePermission, "str", str, "latitude", latitude, "longitude", longitude, "address", address, "provinceCode", provinceCode, "type", type, "str2", str2, "str3", str3, "str4", str4, "str5", str5);
    }

    /**
     * locationFlag is posted under type4.
     */
    public static void publishRmsg(String str, String content, String str2, long id, int type, double latitude, double longitude, String locationAddress, String adCode, String mediaUrl, int type2, int type3, int publishType, int locationFlag, String str3, String str4, String str5, String str6, int sensitiveFlag, RequestListener listener) {
        post("rmsg/publishRmsg", listener, "str", str, "content", content, "str2", str2, "id", id, "type", type, "latitude", latitude, "longitude", longitude, "locationAddress", locationAddress, "adCode", adCode, "mediaUrl", mediaUrl, "type2", type2, "type3", type3, "publishType", publishType, "type4", locationFlag, "str3", str3, "str4", str4, "str5", str5, "str6", str6, "sensitiveFlag", sensitiveFlag);
    }

    /**
     * homeIds goes as one text value.
     */
    public static void queryApplyStatus(String homeIds, long homeInfoId, RequestListener listener) {
        post("common/queryApplyStatus", listener, "homeIds", homeIds, "homeInfoId", homeInfoId);
    }

    /**
     * mobiles goes as one text value.
     */
    public static void queryContactsByMobiles(String mobiles, RequestListener listener) {
        post("relation/queryContactsByMobiles", listener, "mobiles", mobiles);
    }

    /**
     * invitationCode drops out when null.
     */
    public static void queryInvitationCode(String invitationCode, RequestListener listener) {
        post("account/queryInvitationCode", listener, "invitationCode", invitationCode);
    }

    /**
     * Same keys as reportWriting and reportStopWriting, posted to message/queryWritingStatus.
     */
    public static void queryWritingStatus(long roomId, int chatType, RequestListener listener) {
        post("message/queryWritingStatus", listener, "roomId", roomId, "chatType", chatType);
    }

    /**
     * id is always sent.
     */
    public static void quietFollow(long id, RequestListener listener) {
        post("relation/quietFollow", listener, "id", id);
    }

    /**
     * id is always sent.
     */
    public static void quietFollowRoom(long id, RequestListener listener) {
        post("room/quietFollowRoom", listener, "id", id);
    }

    /**
     * remarkName drops out when null.
     */
    public static void quietlyFollow(long accountId, String remarkName, RequestListener listener) {
        post("relation/quietlyFollow", listener, "accountId", accountId, "remarkName", remarkName);
    }

    /**
     * homeId is always sent.
     */
    public static void quitHome(long homeId, RequestListener listener) {
        post("home/quitHome", listener, "homeId", homeId);
    }

    /**
     * roomId is always sent.
     */
    public static void quitTopicRoom(long roomId, RequestListener listener) {
        post("room/quitTopicRoom", listener, "roomId", roomId);
    }

    /**
     * Builds empty params directly and sets the same tag that post would give home/refreshHome.
     */
    public static void refreshHome(RequestListener listener) {
        // tagged: the "me" tab tells its answers apart by tag
        DefaultRequestParams params = params();
        // The tag must be set before request, which takes the params as they are.
        params.setTag("refreshHome");
        HttpClient.request(ServerUrls.baseUrlSlash + "home/refreshHome", params, listener);
    }

    /**
     * homeInfoId is text here and drops out when null.
     */
    public static void releaseHomeRelation(long homeId, String homeInfoId, RequestListener listener) {
        post("home/releaseHomeRelation", listener, "homeId", homeId, "homeInfoId", homeInfoId);
    }

    /**
     * memberId is always sent.
     */
    public static void removeAdmin(long homeId, long memberId, RequestListener listener) {
        post("home/removeAdmin", listener, "homeId", homeId, "memberId", memberId);
    }

    /**
     * Posted under the common module.
     */
    public static void removeBan(long homeId, long accountId, RequestListener listener) {
        post("common/removeBan", listener, "homeId", homeId, "accountId", accountId);
    }

    /**
     * channelId is always sent.
     */
    public static void removeBlackChannel(long channelId, RequestListener listener) {
        post("rmsg/removeBlackChannel", listener, "channelId", channelId);
    }

    /**
     * aid and type are always sent.
     */
    public static void removeCadre(long hallId, long aid, int type, RequestListener listener) {
        post("common/removeCadre", listener, "hallId", hallId, "aid", aid, "type", type);
    }

    /**
     * accountId is always sent.
     */
    public static void removeContact(long accountId, RequestListener listener) {
        post("relation/removeContact", listener, "accountId", accountId);
    }

    /**
     * accountId is text and drops out when null.
     */
    public static void removeFollower(long homeInfoId, String accountId, RequestListener listener) {
        post("relation/removeFollower", listener, "homeInfoId", homeInfoId, "accountId", accountId);
    }

    /**
     * Posts to relation/removeFromBlackList; removeFromBlacklist posts to a path differing only by
     * case, with the same key.
     */
    public static void removeFromBlackList(long accountId, RequestListener listener) {
        post("relation/removeFromBlackList", listener, "accountId", accountId);
    }

    /**
     * Same key as removeFromBlackList, with the path spelled with a lower-case l.
     */
    public static void removeFromBlacklist(long accountId, RequestListener listener) {
        post("relation/removeFromBlacklist", listener, "accountId", accountId);
    }

    /**
     * homeInfoId is text and drops out when null.
     */
    public static void removeFromBook(String homeInfoId, RequestListener listener) {
        post("common/removeFromBook", listener, "homeInfoId", homeInfoId);
    }

    /**
     * memberIds goes as one text value.
     */
    public static void removeGroupMembers(long talkGroupInfoId, String memberIds, RequestListener listener) {
        post("home/removeGroupMembers", listener, "talkGroupInfoId", talkGroupInfoId, "memberIds", memberIds);
    }

    /**
     * accountId is a long here, unlike addGroupSubscription, so it is always sent.
     */
    public static void removeGroupSubscription(long groupId, long accountId, RequestListener listener) {
        post("organization/removeGroupSubscription", listener, "groupId", groupId, "accountId", accountId);
    }

    /**
     * shareAccountId and accountId are always sent.
     */
    public static void removeManager(long shareAccountId, long accountId, RequestListener listener) {
        post("home/removeManager", listener, "shareAccountId", shareAccountId, "accountId", accountId);
    }

    /**
     * aids goes as one text value.
     */
    public static void removeMembers(long homeInfoId, String aids, RequestListener listener) {
        post("home/removeMembers", listener, "homeInfoId", homeInfoId, "aids", aids);
    }

    /**
     * oldTag and tagName drop out when null.
     */
    public static void renamePersonTag(String oldTag, String tagName, RequestListener listener) {
        post("relation/renamePersonTag", listener, "oldTag", oldTag, "tagName", tagName);
    }

    /**
     * The contact is spread after accountId, so its own accountId is written to the same key
     * afterwards.
     */
    public static void replyFansRequest(String accountId, int type, CloudContact contact, RequestListener listener) {
        post("relation/replyFansRequest", listener, "accountId", accountId, "type", type, "contact", contact);
    }

    /**
     * content drops out when null.
     */
    public static void replyGreeting(long accountId, String content, RequestListener listener) {
        post("common/replyGreeting", listener, "accountId", accountId, "content", content);
    }

    /**
     * reportReason drops out when null.
     */
    public static void reportComment(long commentId, String reportReason, RequestListener listener) {
        post("feed/reportComment", listener, "commentId", commentId, "reportReason", reportReason);
    }

    /**
     * The params map is not posted under the key params: its entries are spread under their own
     * keys as text, while imagePathsJson goes under str.
     */
    public static void reportComplaint(int complaintFrom, HashMap<String,Object> params, String reasonText, String imagePathsJson, String content, RequestListener listener) {
        post("common/reportComplaint", listener, "complaintFrom", complaintFrom, "params", params, "reasonText", reasonText, "str", imagePathsJson, "content", content);
    }

    /**
     * reason drops out when null.
     */
    public static void reportEssence(long postId, String reason, RequestListener listener) {
        post("feed/reportEssence", listener, "postId", postId, "reason", reason);
    }

    /**
     * Same keys as reportEssence, posted to feed/reportPost.
     */
    public static void reportPost(long postId, String reason, RequestListener listener) {
        post("feed/reportPost", listener, "postId", postId, "reason", reason);
    }

    /**
     * roomId and chatType are always sent.
     */
    public static void reportStopWriting(long roomId, int chatType, RequestListener listener) {
        post("message/reportStopWriting", listener, "roomId", roomId, "chatType", chatType);
    }

    /**
     * reportType is text and drops out when null.
     */
    public static void reportUser(long contactId, String reportType, RequestListener listener) {
        post("account/reportUser", listener, "contactId", contactId, "reportType", reportType);
    }

    /**
     * Same keys as reportStopWriting, posted to message/reportWriting.
     */
    public static void reportWriting(long roomId, int chatType, RequestListener listener) {
        post("message/reportWriting", listener, "roomId", roomId, "chatType", chatType);
    }

    /**
     * accountId and category are always sent.
     */
    public static void requestAccountChannels(long accountId, int category, RequestListener listener) {
        post("rmsg/requestAccountChannels", listener, "accountId", accountId, "category", category);
    }

    /**
     * type is always sent.
     */
    public static void requestAldeRioList(int type, RequestListener listener) {
        post("home/requestAldeRioList", listener, "type", type);
    }

    /**
     * targetId and type are always sent.
     */
    public static void requestAttentionList(long targetId, int type, RequestListener listener) {
        post("common/requestAttentionList", listener, "targetId", targetId, "type", type);
    }

    /**
     * entryId is text and drops out when null.
     */
    public static void requestCancelSaveToBook(String entryId, RequestListener listener) {
        post("common/requestCancelSaveToBook", listener, "entryId", entryId);
    }

    /**
     * The shorter requestChannelList overload: no content4 or symbol key is sent.
     */
    public static void requestChannelList(String str, String str2, String str3, int type2, int type, long id, long id2, long id3, long id4, String ids, int pageSize, RequestListener listener) {
        post("rmsg/requestChannelList", listener, "str", str, "str2", str2, "str3", str3, "type2", type2, "type", type, "id", id, "id2", id2, "id3", id3, "id4", id4, "ids", ids, "pageSize", pageSize);
    }

    /**
     * id is always sent.
     */
    public static void requestChildHomes(long id, RequestListener listener) {
        post("home/requestChildHomes", listener, "id", id);
    }

    /**
     * id is always sent.
     */
    public static void requestContactList(long id, RequestListener listener) {
        post("relation/requestContactList", listener, "id", id);
    }

    /**
     * postInfoId is always sent.
     */
    public static void requestFeedDetail(long postInfoId, RequestListener listener) {
        post("feed/requestFeedDetail", listener, "postInfoId", postInfoId);
    }

    /**
     * id is always sent.
     */
    public static void requestFollowCount(long id, RequestListener listener) {
        post("relation/requestFollowCount", listener, "id", id);
    }

    /**
     * messageId is text and drops out when null.
     */
    public static void requestForwardCount(String messageId, RequestListener listener) {
        post("common/requestForwardCount", listener, "messageId", messageId);
    }

    /**
     * groupId is text here and drops out when null.
     */
    public static void requestGroupForwardCount(String groupId, RequestListener listener) {
        post("home/requestGroupForwardCount", listener, "groupId", groupId);
    }

    /**
     * groupId is a long here and always sent.
     */
    public static void requestGroupReportList(long groupId, RequestListener listener) {
        post("home/requestGroupReportList", listener, "groupId", groupId);
    }

    /**
     * infoId is always sent.
     */
    public static void requestHomeInfo(long infoId, RequestListener listener) {
        post("home/requestHomeInfo", listener, "infoId", infoId);
    }

    /**
     * type is always sent.
     */
    public static void requestHomeList(int type, RequestListener listener) {
        post("home/requestHomeList", listener, "type", type);
    }

    /**
     * id is always sent.
     */
    public static void requestHomeMembers(long id, RequestListener listener) {
        post("home/requestHomeMembers", listener, "id", id);
    }

    /**
     * invitationCode drops out when null.
     */
    public static void requestInvitationCode(String invitationCode, RequestListener listener) {
        post("account/requestInvitationCode", listener, "invitationCode", invitationCode);
    }

    /**
     * pageIndex and pageSize are always sent.
     */
    public static void requestInvitationCodes(int pageIndex, int pageSize, RequestListener listener) {
        post("account/requestInvitationCodes", listener, "pageIndex", pageIndex, "pageSize", pageSize);
    }

    /**
     * organizationId is always sent.
     */
    public static void requestMemberList(long organizationId, RequestListener listener) {
        post("home/requestMemberList", listener, "organizationId", organizationId);
    }

    /**
     * type and id are always sent.
     */
    public static void requestNewContentCount(int type, long id, RequestListener listener) {
        post("common/requestNewContentCount", listener, "type", type, "id", id);
    }

    /**
     * No pairs are sent.
     */
    public static void requestOwnedChannels(RequestListener listener) {
        post("rmsg/requestOwnedChannels", listener);
    }

    /**
     * id is always sent.
     */
    public static void requestProfile(long id, RequestListener listener) {
        post("account/requestProfile", listener, "id", id);
    }

    /**
     * amount, latitude and longitude are doubles; the text fields drop out when null.
     */
    public static void requestPublishPost(String str, String content, long id, int publishMode, long id2, String mediaJson, String str2, String accountIds, double amount, int countA, int countB, int countC, int countD, int typeA, int typeB, String str3, double latitude, double longitude, String locationName, String cityCode, int privacyType, String excludeIds, String includeIds, String feelingJson, String str4, RequestListener listener) {
        post("feed/requestPublishPost", listener, "str", str, "content", content, "id", id, "publishMode", publishMode, "id2", id2, "mediaJson", mediaJson, "str2", str2, "accountIds", accountIds, "amount", amount, "countA", countA, "countB", countB, "countC", countC, "countD", countD, "typeA", typeA, "typeB", typeB, "str3", str3, "latitude", latitude, "longitude", longitude, "locationName", locationName, "cityCode", cityCode, "privacyType", privacyType, "excludeIds", excludeIds, "includeIds", includeIds, "feelingJson", feelingJson, "str4", str4);
    }

    /**
     * accountId is always sent.
     */
    public static void requestRecentChannels(long accountId, RequestListener listener) {
        post("rmsg/requestRecentChannels", listener, "accountId", accountId);
    }

    /**
     * keyword drops out when null.
     */
    public static void requestRecommendRmsgList(String keyword, int count, RequestListener listener) {
        post("rmsg/requestRecommendRmsgList", listener, "keyword", keyword, "count", count);
    }

    /**
     * Both requestRmsgList overloads post to rmsg/requestRmsgList; this one starts with accountId
     * and sends category as text.
     */
    public static void requestRmsgList(long accountId, String str, String str2, String category, String str3, int type, int type2, int type3, int type4, String idFrom, int pageSize, RequestListener listener) {
        post("rmsg/requestRmsgList", listener, "accountId", accountId, "str", str, "str2", str2, "category", category, "str3", str3, "type", type, "type2", type2, "type3", type3, "type4", type4, "idFrom", idFrom, "pageSize", pageSize);
    }

    /**
     * The other overload starts with type and adds channelId, noChannelId and the seek values.
     */
    public static void requestRmsgList(int type, String str, String extraId, int type2, String channelId, String noChannelId, String str2, long id, long id2, long id3, long id4, int seekReqType, int seekSymbol, String keyword, int count, int channelFlag, RequestListener listener) {
        post("rmsg/requestRmsgList", listener, "type", type, "str", str, "extraId", extraId, "type2", type2, "channelId", channelId, "noChannelId", noChannelId, "str2", str2, "id", id, "id2", id2, "id3", id3, "id4", id4, "seekReqType", seekReqType, "seekSymbol", seekSymbol, "keyword", keyword, "count", count, "channelFlag", channelFlag);
    }

    /**
     * No pairs are sent.
     */
    public static void requestSaveToBookList(RequestListener listener) {
        post("common/requestSaveToBookList", listener);
    }

    /**
     * No pairs are sent.
     */
    public static void requestSplashAd(RequestListener listener) {
        post("common/requestSplashAd", listener);
    }

    /**
     * No pairs are sent.
     */
    public static void requestTagTree(RequestListener listener) {
        post("account/requestTagTree", listener);
    }

    /**
     * Uses the key filePath with a capital P.
     */
    public static void requestVideoDownload(String filePath, long aid, long homeId, int type, RequestListener listener) {
        post("feed/requestVideoDownload", listener, "filePath", filePath, "aid", aid, "homeId", homeId, "type", type);
    }

    /**
     * Uses the key filepath, all lower case, unlike requestVideoDownload.
     */
    public static void requestVideoFile(String filepath, long aid, long homeId, int type, RequestListener listener) {
        post("feed/requestVideoFile", listener, "filepath", filepath, "aid", aid, "homeId", homeId, "type", type);
    }

    /**
     * No pairs are sent.
     */
    public static void resetQRCode(RequestListener listener) {
        post("common/resetQRCode", listener);
    }

    /**
     * action is always sent; version drops out when null.
     */
    public static void respondAppointment(long appointmentId, int action, String version, RequestListener listener) {
        post("appointment/respondAppointment", listener, "appointmentId", appointmentId, "action", action, "version", version);
    }

    /**
     * startTime, endTime, alarmTime, stopTime and extraTime are longs passed through unchanged;
     * wholeDay is an int.
     */
    public static void saveCalendar(long eventId, int calendarType, String title, String remark, String location, long startTime, long endTime, long alarmTime, int notifyType, String extraText, int type, int wholeDay, int rule, long stopTime, long extraTime, int extraFlag, RequestListener listener) {
        post("common/saveCalendar", listener, "eventId", eventId, "calendarType", calendarType, "title", title, "remark", remark, "location", location, "startTime", startTime, "endTime", endTime, "alarmTime", alarmTime, "notifyType", notifyType, "extraText", extraText, "type", type, "wholeDay", wholeDay, "rule", rule, "stopTime", stopTime, "extraTime", extraTime, "extraFlag", extraFlag);
    }

    /**
     * homeInfoId is text and drops out when null.
     */
    public static void saveToBook(String homeInfoId, RequestListener listener) {
        post("common/saveToBook", listener, "homeInfoId", homeInfoId);
    }

    /**
     * matchStr drops out when null.
     */
    public static void searchAccount(String matchStr, RequestListener listener) {
        post("account/searchAccount", listener, "matchStr", matchStr);
    }

    /**
     * Both searchAldeRio overloads put the page under the key p.
     */
    public static void searchAldeRio(String keyword, int page, int count, RequestListener listener) {
        post("home/searchAldeRio", listener, "keyword", keyword, "p", page, "count", count);
    }

    /**
     * Adds privacy, type2, subject and two more strings to keyword, p and count.
     */
    public static void searchAldeRio(int privacy, int type2, String keyword, String subject, String str2, String str3, int page, int count, RequestListener listener) {
        post("home/searchAldeRio", listener, "privacy", privacy, "type2", type2, "keyword", keyword, "subject", subject, "str2", str2, "str3", str3, "p", page, "count", count);
    }

    /**
     * lastIds drops out when null.
     */
    public static void searchChannelList(String keyword, String str, String str2, int type, int type2, int type3, long id, long id2, long id3, long id4, String lastIds, int type4, RequestListener listener) {
        post("rmsg/searchChannelList", listener, "keyword", keyword, "str", str, "str2", str2, "type", type, "type2", type2, "type3", type3, "id", id, "id2", id2, "id3", id3, "id4", id4, "lastIds", lastIds, "type4", type4);
    }

    /**
     * query and the three strings drop out when null.
     */
    public static void searchChannels(String query, String str, String str2, int type, int type2, int type3, int type4, int type5, int type6, int type7, String str3, int count, RequestListener listener) {
        post("rmsg/searchChannels", listener, "query", query, "str", str, "str2", str2, "type", type, "type2", type2, "type3", type3, "type4", type4, "type5", type5, "type6", type6, "type7", type7, "str3", str3, "count", count);
    }

    /**
     * loadedIds and keyword drop out when null.
     */
    public static void searchCollectList(int pageSize, String loadedIds, int type, String keyword, RequestListener listener) {
        post("feed/searchCollectList", listener, "pageSize", pageSize, "loadedIds", loadedIds, "type", type, "keyword", keyword);
    }

    /**
     * pageCursor and keyword drop out when null.
     */
    public static void searchCollection(int pageSize, String pageCursor, int type, String keyword, RequestListener listener) {
        post("feed/searchCollection", listener, "pageSize", pageSize, "pageCursor", pageCursor, "type", type, "keyword", keyword);
    }

    /**
     * str and keyword drop out when null.
     */
    public static void searchCollections(int type, String str, int type2, String keyword, RequestListener listener) {
        post("feed/searchCollections", listener, "type", type, "str", str, "type2", type2, "keyword", keyword);
    }

    /**
     * keyword drops out when null.
     */
    public static void searchContacts(String keyword, int pageNo, int type, RequestListener listener) {
        post("relation/searchContacts", listener, "keyword", keyword, "pageNo", pageNo, "type", type);
    }

    /**
     * query and the four strings drop out when null.
     */
    public static void searchContent(int type, String query, String str, String str2, String str3, int type2, int type3, int type4, int type5, int type6, String str4, int count, RequestListener listener) {
        post("common/searchContent", listener, "type", type, "query", query, "str", str, "str2", str2, "str3", str3, "type2", type2, "type3", type3, "type4", type4, "type5", type5, "type6", type6, "str4", str4, "count", count);
    }

    /**
     * content drops out when null.
     */
    public static void searchFriend(String content, RequestListener listener) {
        post("relation/searchFriend", listener, "content", content);
    }

    /**
     * query and str drop out when null.
     */
    public static void searchOfficialAccounts(String query, int type, String str, RequestListener listener) {
        post("account/searchOfficialAccounts", listener, "query", query, "type", type, "str", str);
    }

    /**
     * key drops out when null.
     */
    public static void searchPersons(String key, int page, int type, RequestListener listener) {
        post("relation/searchPersons", listener, "key", key, "page", page, "type", type);
    }

    /**
     * loadedIds and keyword drop out when null.
     */
    public static void searchRmsgs(int type, String keyword, String str, String str2, String str3, int type2, long id, long id2, long id3, long id4, String loadedIds, int count, RequestListener listener) {
        post("rmsg/searchRmsgs", listener, "type", type, "keyword", keyword, "str", str, "str2", str2, "str3", str3, "type2", type2, "id", id, "id2", id2, "id3", id3, "id4", id4, "loadedIds", loadedIds, "count", count);
    }

    /**
     * lat, lng and distance are doubles that are always sent.
     */
    public static void searchTerritoryList(String keyword, int type, int type2, String atIds, double lat, double lng, double distance, int type3, long id, RequestListener listener) {
        post("common/searchTerritoryList", listener, "keyword", keyword, "type", type, "type2", type2, "atIds", atIds, "lat", lat, "lng", lng, "distance", distance, "type3", type3, "id", id);
    }

    /**
     * keyword, query, str and str2 drop out when null.
     */
    public static void searchVirtualHomes(int type, int type2, String keyword, String query, String str, String str2, int pageNo, int type3, RequestListener listener) {
        post("home/searchVirtualHomes", listener, "type", type, "type2", type2, "keyword", keyword, "query", query, "str", str, "str2", str2, "pageNo", pageNo, "type3", type3);
    }

    /**
     * key drops out when null.
     */
    public static void searchWatchRooms(String key, int startPage, int type, RequestListener listener) {
        post("room/searchWatchRooms", listener, "key", key, "startPage", startPage, "type", type);
    }

    /**
     * accountId is a long here and always sent.
     */
    public static void sendAddFriendRequest(long accountId, String mobile, String des, String remark, String source, double lat, double lng, RequestListener listener) {
        post("relation/sendAddFriendRequest", listener, "accountId", accountId, "mobile", mobile, "des", des, "remark", remark, "source", source, "lat", lat, "lng", lng);
    }

    /**
     * comment and str drop out when null.
     */
    public static void sendAppointment(long id, long commentId, long findMapId, String comment, String str, long id3, int appType, RequestListener listener) {
        post("appointment/sendAppointment", listener, "id", id, "commentId", commentId, "findMapId", findMapId, "comment", comment, "str", str, "id3", id3, "appType", appType);
    }

    /**
     * msg drops out when null.
     */
    public static void sendAppointmentReply(long appointmentId, int type, String msg, RequestListener listener) {
        post("appointment/sendAppointmentReply", listener, "appointmentId", appointmentId, "type", type, "msg", msg);
    }

    /**
     * content and mediaList drop out when null.
     */
    public static void sendComment(long homeId, long replyId, long postId, String content, String mediaList, long fromHomeId, int appType, RequestListener listener) {
        post("feed/sendComment", listener, "homeId", homeId, "replyId", replyId, "postId", postId, "content", content, "mediaList", mediaList, "fromHomeId", fromHomeId, "appType", appType);
    }

    /**
     * The contact is spread after accountId and writes its own accountId to the same key
     * afterwards.
     */
    public static void sendFriendApply(String accountId, int type, CloudContact contact, RequestListener listener) {
        post("relation/sendFriendApply", listener, "accountId", accountId, "type", type, "contact", contact);
    }

    /**
     * verify, des and sourceType drop out when null.
     */
    public static void sendFriendRequest(String mobile, String accountId, String verify, String des, String sourceType, double lat, double lng, RequestListener listener) {
        post("relation/sendFriendRequest", listener, "mobile", mobile, "accountId", accountId, "verify", verify, "des", des, "sourceType", sourceType, "lat", lat, "lng", lng);
    }

    /**
     * content, fileDetailJson and str2 drop out when null.
     */
    public static void sendNote(long homeId, int type, long joinId, long parentNoteId, String content, String fileDetailJson, String str2, int sensitiveFlag, RequestListener listener) {
        post("common/sendNote", listener, "homeId", homeId, "type", type, "joinId", joinId, "parentNoteId", parentNoteId, "content", content, "fileDetailJson", fileDetailJson, "str2", str2, "sensitiveFlag", sensitiveFlag);
    }

    /**
     * content, str2, mediasJson and extraJson drop out when null.
     */
    public static void sendRmsgComment(long sessionAid, long rmsgId, long replyId, String content, String str2, String mediasJson, String extraJson, long currentHomeId, int sensitiveFlag, long firstCommentId, int type, RequestListener listener) {
        post("rmsg/sendRmsgComment", listener, "sessionAid", sessionAid, "rmsgId", rmsgId, "replyId", replyId, "content", content, "str2", str2, "mediasJson", mediasJson, "extraJson", extraJson, "currentHomeId", currentHomeId, "sensitiveFlag", sensitiveFlag, "firstCommentId", firstCommentId, "type", type);
    }

    /**
     * The six setBlock... methods send the same keys, accountId and finalType, and differ only in
     * path and tag.
     */
    public static void setBlockMyContactsFromTheirContactsShares(long accountId, int finalType, RequestListener listener) {
        post("relation/setBlockMyContactsFromTheirContactsShares", listener, "accountId", accountId, "finalType", finalType);
    }

    /**
     * Same keys as the other setBlock methods.
     */
    public static void setBlockMyContactsFromTheirShares(long accountId, int finalType, RequestListener listener) {
        post("relation/setBlockMyContactsFromTheirShares", listener, "accountId", accountId, "finalType", finalType);
    }

    /**
     * Same keys as the other setBlock methods.
     */
    public static void setBlockTheirContactsFromMyContactsShares(long accountId, int finalType, RequestListener listener) {
        post("relation/setBlockTheirContactsFromMyContactsShares", listener, "accountId", accountId, "finalType", finalType);
    }

    /**
     * Same keys as the other setBlock methods.
     */
    public static void setBlockTheirContactsFromMyShares(long accountId, int finalType, RequestListener listener) {
        post("relation/setBlockTheirContactsFromMyShares", listener, "accountId", accountId, "finalType", finalType);
    }

    /**
     * Same keys as the other setBlock methods.
     */
    public static void setBlockThemFromMyContactsShares(long accountId, int finalType, RequestListener listener) {
        post("relation/setBlockThemFromMyContactsShares", listener, "accountId", accountId, "finalType", finalType);
    }

    /**
     * Same keys as the other setBlock methods.
     */
    public static void setBlockThemFromMyShares(long accountId, int finalType, RequestListener listener) {
        post("relation/setBlockThemFromMyShares", listener, "accountId", accountId, "finalType", finalType);
    }

    /**
     * commentFeedFlag is an int and always sent.
     */
    public static void setCommentFeedFlag(long homeId, int commentFeedFlag, RequestListener listener) {
        post("feed/setCommentFeedFlag", listener, "homeId", homeId, "commentFeedFlag", commentFeedFlag);
    }

    /**
     * commentImFlag is an int and always sent.
     */
    public static void setCommentImFlag(long homeId, int commentImFlag, RequestListener listener) {
        post("feed/setCommentImFlag", listener, "homeId", homeId, "commentImFlag", commentImFlag);
    }

    /**
     * activeFlag is an int and always sent.
     */
    public static void setDisShowActiveFlag(long accountId, int activeFlag, RequestListener listener) {
        post("common/setDisShowActiveFlag", listener, "accountId", accountId, "activeFlag", activeFlag);
    }

    /**
     * cardFlag is an int and always sent.
     */
    public static void setDisShowCardFlag(long accountId, int cardFlag, RequestListener listener) {
        post("relation/setDisShowCardFlag", listener, "accountId", accountId, "cardFlag", cardFlag);
    }

    /**
     * feedFlag is an int and always sent.
     */
    public static void setDisShowFeedFlag(long accountId, int feedFlag, RequestListener listener) {
        post("feed/setDisShowFeedFlag", listener, "accountId", accountId, "feedFlag", feedFlag);
    }

    /**
     * moodFlag is an int and always sent.
     */
    public static void setDisShowMoodFlag(long accountId, int moodFlag, RequestListener listener) {
        post("common/setDisShowMoodFlag", listener, "accountId", accountId, "moodFlag", moodFlag);
    }

    /**
     * nearFeedFlag is an int and always sent.
     */
    public static void setDisShowNearFeedFlag(long accountId, int nearFeedFlag, RequestListener listener) {
        post("feed/setDisShowNearFeedFlag", listener, "accountId", accountId, "nearFeedFlag", nearFeedFlag);
    }

    /**
     * accountId and type are always sent.
     */
    public static void setDiskBlockContact(long accountId, int type, RequestListener listener) {
        post("relation/setDiskBlockContact", listener, "accountId", accountId, "type", type);
    }

    /**
     * Same keys as setDiskBlockContact.
     */
    public static void setDiskMuteContact(long accountId, int type, RequestListener listener) {
        post("relation/setDiskMuteContact", listener, "accountId", accountId, "type", type);
    }

    /**
     * disturbFlag is an int and always sent.
     */
    public static void setDisturb(long contactId, int disturbFlag, RequestListener listener) {
        post("common/setDisturb", listener, "contactId", contactId, "disturbFlag", disturbFlag);
    }

    /**
     * accountId and type are always sent.
     */
    public static void setDisturbFlag(long accountId, int type, RequestListener listener) {
        post("common/setDisturbFlag", listener, "accountId", accountId, "type", type);
    }

    /**
     * essenceStatus is an int and always sent.
     */
    public static void setEssence(long postId, int essenceStatus, RequestListener listener) {
        post("feed/setEssence", listener, "postId", postId, "essenceStatus", essenceStatus);
    }

    /**
     * idStr goes as one text value.
     */
    public static void setEssenceBatch(String idStr, int essenceState, RequestListener listener) {
        post("feed/setEssenceBatch", listener, "idStr", idStr, "essenceState", essenceState);
    }

    /**
     * id and essenceState are always sent.
     */
    public static void setEssenceState(long id, int essenceState, RequestListener listener) {
        post("feed/setEssenceState", listener, "id", id, "essenceState", essenceState);
    }

    /**
     * settingJson is posted as plain text.
     */
    public static void setFansAddSetting(String settingJson, RequestListener listener) {
        post("relation/setFansAddSetting", listener, "settingJson", settingJson);
    }

    /**
     * accountId and type are always sent.
     */
    public static void setFeedBlockContact(long accountId, int type, RequestListener listener) {
        post("feed/setFeedBlockContact", listener, "accountId", accountId, "type", type);
    }

    /**
     * Same keys as setFeedBlockContact.
     */
    public static void setFeedMuteContact(long accountId, int type, RequestListener listener) {
        post("feed/setFeedMuteContact", listener, "accountId", accountId, "type", type);
    }

    /**
     * contactId and type are always sent.
     */
    public static void setFollowMsgDisturb(long contactId, int type, RequestListener listener) {
        post("message/setFollowMsgDisturb", listener, "contactId", contactId, "type", type);
    }

    /**
     * filePath drops out when null.
     */
    public static void setFriendChatBackground(long toAccountId, String filePath, RequestListener listener) {
        post("message/setFriendChatBackground", listener, "toAccountId", toAccountId, "filePath", filePath);
    }

    /**
     * flag is a boolean and goes as 1 or 0.
     */
    public static void setGoodFriend(long accountId, boolean flag, RequestListener listener) {
        post("relation/setGoodFriend", listener, "accountId", accountId, "flag", flag);
    }

    /**
     * flag goes as 1 or 0.
     */
    public static void setGoodFriendOther(long accountId, boolean flag, RequestListener listener) {
        post("relation/setGoodFriendOther", listener, "accountId", accountId, "flag", flag);
    }

    /**
     * accountId and finalType are always sent.
     */
    public static void setHideTheirContactsShares(long accountId, int finalType, RequestListener listener) {
        post("relation/setHideTheirContactsShares", listener, "accountId", accountId, "finalType", finalType);
    }

    /**
     * Same keys as setHideTheirContactsShares.
     */
    public static void setHideTheirShares(long accountId, int finalType, RequestListener listener) {
        post("relation/setHideTheirShares", listener, "accountId", accountId, "finalType", finalType);
    }

    /**
     * filePath drops out when null.
     */
    public static void setHomeChatBackground(long homeId, String filePath, RequestListener listener) {
        post("home/setHomeChatBackground", listener, "homeId", homeId, "filePath", filePath);
    }

    /**
     * homeId and type are always sent.
     */
    public static void setHomeImCommentDisturbFlag(long homeId, int type, RequestListener listener) {
        post("home/setHomeImCommentDisturbFlag", listener, "homeId", homeId, "type", type);
    }

    /**
     * homeInfoId and type are always sent.
     */
    public static void setHomeMessageFlag(long homeInfoId, int type, RequestListener listener) {
        post("home/setHomeMessageFlag", listener, "homeInfoId", homeInfoId, "type", type);
    }

    /**
     * organizationId and type are always sent.
     */
    public static void setHomeStatus(long organizationId, int type, RequestListener listener) {
        post("home/setHomeStatus", listener, "organizationId", organizationId, "type", type);
    }

    /**
     * homeId and type are always sent.
     */
    public static void setHomeTopFlag(long homeId, int type, RequestListener listener) {
        post("home/setHomeTopFlag", listener, "homeId", homeId, "type", type);
    }

    /**
     * homeId and type are always sent.
     */
    public static void setHomeVideoFeedCommentDisturbFlag(long homeId, int type, RequestListener listener) {
        post("home/setHomeVideoFeedCommentDisturbFlag", listener, "homeId", homeId, "type", type);
    }

    /**
     * Same keys as setHomeVideoFeedCommentDisturbFlag.
     */
    public static void setHomeVideoFeedDisturbFlag(long homeId, int type, RequestListener listener) {
        post("home/setHomeVideoFeedDisturbFlag", listener, "homeId", homeId, "type", type);
    }

    /**
     * mgidString drops out when null.
     */
    public static void setManagers(long shareAccountId, String mgidString, RequestListener listener) {
        post("home/setManagers", listener, "shareAccountId", shareAccountId, "mgidString", mgidString);
    }

    /**
     * selectedIndex is a long, so it goes through putLong.
     */
    public static void setMemberBannedTime(long groupId, long contactId, long selectedIndex, RequestListener listener) {
        post("home/setMemberBannedTime", listener, "groupId", groupId, "contactId", contactId, "selectedIndex", selectedIndex);
    }

    /**
     * Same keys as setHomeMessageFlag, posted under message.
     */
    public static void setMessageFlag(long homeInfoId, int type, RequestListener listener) {
        post("message/setMessageFlag", listener, "homeInfoId", homeInfoId, "type", type);
    }

    /**
     * feedId and essenceState are always sent.
     */
    public static void setPostEssence(long feedId, int essenceState, RequestListener listener) {
        post("feed/setPostEssence", listener, "feedId", feedId, "essenceState", essenceState);
    }

    /**
     * toggleSelected is a boolean and goes as 1 or 0.
     */
    public static void setStarFriend(long accountId, boolean toggleSelected, RequestListener listener) {
        post("relation/setStarFriend", listener, "accountId", accountId, "toggleSelected", toggleSelected);
    }

    /**
     * accountId and type are always sent.
     */
    public static void setTempDiskBlockContact(long accountId, int type, RequestListener listener) {
        post("relation/setTempDiskBlockContact", listener, "accountId", accountId, "type", type);
    }

    /**
     * Same keys as setTempDiskBlockContact.
     */
    public static void setTempDiskMuteContact(long accountId, int type, RequestListener listener) {
        post("relation/setTempDiskMuteContact", listener, "accountId", accountId, "type", type);
    }

    /**
     * Counterpart of cancelTopMessage with the same keys.
     */
    public static void setTopMessage(int type, long vHomeInfoId, RequestListener listener) {
        post("message/setTopMessage", listener, "type", type, "vHomeInfoId", vHomeInfoId);
    }

    /**
     * Counterpart of cancelTopMsg with the same keys.
     */
    public static void setTopMsg(int type, long id, RequestListener listener) {
        post("message/setTopMsg", listener, "type", type, "id", id);
    }

    /**
     * checked goes as 1 or 0.
     */
    public static void setUnfollow(long contactId, boolean checked, RequestListener listener) {
        post("relation/setUnfollow", listener, "contactId", contactId, "checked", checked);
    }

    /**
     * path drops out when null.
     */
    public static void setUserBackground(String path, RequestListener listener) {
        post("account/setUserBackground", listener, "path", path);
    }

    /**
     * code drops out when null.
     */
    public static void setVerifyCode(String code, RequestListener listener) {
        post("common/setVerifyCode", listener, "code", code);
    }

    /**
     * homeId, postId and type are always sent.
     */
    public static void shovel(long homeId, long postId, int type, RequestListener listener) {
        post("common/shovel", listener, "homeId", homeId, "postId", postId, "type", type);
    }

    /**
     * itemIdx is always sent, so 0 is a valid choice in the request.
     */
    public static void submitVote(long rmsgId, int itemIdx, RequestListener listener) {
        post("common/submitVote", listener, "rmsgId", rmsgId, "itemIdx", itemIdx);
    }

    /**
     * str drops out when null.
     */
    public static void subscribeAccount(long id, String str, RequestListener listener) {
        post("organization/subscribeAccount", listener, "id", id, "str", str);
    }

    /**
     * imId is always sent.
     */
    public static void syncImToCloud(long imId, RequestListener listener) {
        post("message/syncImToCloud", listener, "imId", imId);
    }

    /**
     * The toServer... methods all key the channel by shareAccountId, which is always sent.
     */
    public static void toServerBlackChannel(long shareAccountId, RequestListener listener) {
        post("rmsg/toServerBlackChannel", listener, "shareAccountId", shareAccountId);
    }

    /**
     * shareAccountId is always sent.
     */
    public static void toServerFollowChannel(long shareAccountId, RequestListener listener) {
        post("rmsg/toServerFollowChannel", listener, "shareAccountId", shareAccountId);
    }

    /**
     * Same keys as getChannelFans, with shareAccountId in place of channelId.
     */
    public static void toServerGetChannelFans(long shareAccountId, int count, String loadedIds, int type, RequestListener listener) {
        post("rmsg/toServerGetChannelFans", listener, "shareAccountId", shareAccountId, "count", count, "loadedIds", loadedIds, "type", type);
    }

    /**
     * shareAccountId is always sent.
     */
    public static void toServerGetChannelManagers(long shareAccountId, RequestListener listener) {
        post("rmsg/toServerGetChannelManagers", listener, "shareAccountId", shareAccountId);
    }

    /**
     * loadedIds drops out when null.
     */
    public static void toServerGetMyActiveRecordList(String loadedIds, int type, int count, RequestListener listener) {
        post("common/toServerGetMyActiveRecordList", listener, "loadedIds", loadedIds, "type", type, "count", count);
    }

    /**
     * ids drops out when null.
     */
    public static void toServerSetChannelManagers(long shareAccountId, String ids, RequestListener listener) {
        post("rmsg/toServerSetChannelManagers", listener, "shareAccountId", shareAccountId, "ids", ids);
    }

    /**
     * shareAccountId is always sent.
     */
    public static void toServerTopChannel(long shareAccountId, RequestListener listener) {
        post("rmsg/toServerTopChannel", listener, "shareAccountId", shareAccountId);
    }

    /**
     * shareAccountId is always sent.
     */
    public static void toServerUnBlackChannel(long shareAccountId, RequestListener listener) {
        post("rmsg/toServerUnBlackChannel", listener, "shareAccountId", shareAccountId);
    }

    /**
     * shareAccountId is always sent.
     */
    public static void toServerUnFollowChannel(long shareAccountId, RequestListener listener) {
        post("rmsg/toServerUnFollowChannel", listener, "shareAccountId", shareAccountId);
    }

    /**
     * shareAccountId is always sent.
     */
    public static void toServerUnTopChannel(long shareAccountId, RequestListener listener) {
        post("rmsg/toServerUnTopChannel", listener, "shareAccountId", shareAccountId);
    }

    /**
     * entityId is always sent.
     */
    public static void toggleRmsgCommentLike(long entityId, RequestListener listener) {
        post("rmsg/toggleRmsgCommentLike", listener, "entityId", entityId);
    }

    /**
     * channelId is always sent.
     */
    public static void topChannel(long channelId, RequestListener listener) {
        post("rmsg/topChannel", listener, "channelId", channelId);
    }

    /**
     * homeId and rmsgId are always sent.
     */
    public static void topRmsg(long homeId, long rmsgId, RequestListener listener) {
        post("rmsg/topRmsg", listener, "homeId", homeId, "rmsgId", rmsgId);
    }

    /**
     * homeId and accountId are always sent.
     */
    public static void transferCreator(long homeId, long accountId, RequestListener listener) {
        post("common/transferCreator", listener, "homeId", homeId, "accountId", accountId);
    }

    /**
     * Same keys as transferCreator, posted to home/transferManager.
     */
    public static void transferManager(long homeId, long accountId, RequestListener listener) {
        post("home/transferManager", listener, "homeId", homeId, "accountId", accountId);
    }

    /**
     * homeId and accountId are always sent.
     */
    public static void unbindWeChatOfficialAccount(long homeId, long accountId, RequestListener listener) {
        post("organization/unbindWeChatOfficialAccount", listener, "homeId", homeId, "accountId", accountId);
    }

    /**
     * Posts postId under the common module, unlike uncollectPost.
     */
    public static void uncollect(long postId, RequestListener listener) {
        post("common/uncollect", listener, "postId", postId);
    }

    /**
     * Sends the id under targetId.
     */
    public static void uncollectPost(long targetId, RequestListener listener) {
        post("feed/uncollectPost", listener, "targetId", targetId);
    }

    /**
     * rmsgId is always sent.
     */
    public static void uncollectRmsg(long rmsgId, RequestListener listener) {
        post("rmsg/uncollectRmsg", listener, "rmsgId", rmsgId);
    }

    /**
     * accountId is always sent.
     */
    public static void unfollow(long accountId, RequestListener listener) {
        post("relation/unfollow", listener, "accountId", accountId);
    }

    /**
     * channelId is always sent.
     */
    public static void unfollowChannel(long channelId, RequestListener listener) {
        post("rmsg/unfollowChannel", listener, "channelId", channelId);
    }

    /**
     * homeInfoId is always sent.
     */
    public static void unfollowHome(long homeInfoId, RequestListener listener) {
        post("home/unfollowHome", listener, "homeInfoId", homeInfoId);
    }

    /**
     * aid is always sent.
     */
    public static void unfollowUser(long aid, RequestListener listener) {
        post("relation/unfollowUser", listener, "aid", aid);
    }

    /**
     * homeId and postId are always sent.
     */
    public static void unlike(long homeId, long postId, RequestListener listener) {
        post("common/unlike", listener, "homeId", homeId, "postId", postId);
    }

    /**
     * id is always sent.
     */
    public static void unlikeComment(long id, RequestListener listener) {
        post("feed/unlikeComment", listener, "id", id);
    }

    /**
     * commentId is always sent.
     */
    public static void unlikeFeedComment(long commentId, RequestListener listener) {
        post("feed/unlikeFeedComment", listener, "commentId", commentId);
    }

    /**
     * homeId and targetId are always sent.
     */
    public static void unlikePost(long homeId, long targetId, RequestListener listener) {
        post("feed/unlikePost", listener, "homeId", homeId, "targetId", targetId);
    }

    /**
     * rmsgCommentId is always sent.
     */
    public static void unlikeRmsg(long rmsgCommentId, RequestListener listener) {
        post("rmsg/unlikeRmsg", listener, "rmsgCommentId", rmsgCommentId);
    }

    /**
     * imGroupId and fromAccount are always sent.
     */
    public static void unmuteMember(long imGroupId, long fromAccount, RequestListener listener) {
        post("home/unmuteMember", listener, "imGroupId", imGroupId, "fromAccount", fromAccount);
    }

    /**
     * id is always sent.
     */
    public static void unsubscribeAccount(long id, RequestListener listener) {
        post("account/unsubscribeAccount", listener, "id", id);
    }

    /**
     * channelId is always sent.
     */
    public static void untopChannel(long channelId, RequestListener listener) {
        post("rmsg/untopChannel", listener, "channelId", channelId);
    }

    /**
     * homeId and rmsgId are always sent.
     */
    public static void untopRmsg(long homeId, long rmsgId, RequestListener listener) {
        post("rmsg/untopRmsg", listener, "homeId", homeId, "rmsgId", rmsgId);
    }

    /**
     * roomId is always sent.
     */
    public static void unwatchTopicRoom(long roomId, RequestListener listener) {
        post("room/unwatchTopicRoom", listener, "roomId", roomId);
    }

    /**
     * autoBeFatherFlag is an int and always sent.
     */
    public static void updateAutoBeFatherFlag(long homeInfoId, int autoBeFatherFlag, RequestListener listener) {
        post("common/updateAutoBeFatherFlag", listener, "homeInfoId", homeInfoId, "autoBeFatherFlag", autoBeFatherFlag);
    }

    /**
     * path drops out when null.
     */
    public static void updateBackground(String path, RequestListener listener) {
        post("common/updateBackground", listener, "path", path);
    }

    /**
     * accountId and the flag are always sent.
     */
    public static void updateBeDisShowMoreRmsgFlag(long accountId, int beDisShowMoreRmsgFlag, RequestListener listener) {
        post("rmsg/updateBeDisShowMoreRmsgFlag", listener, "accountId", accountId, "beDisShowMoreRmsgFlag", beDisShowMoreRmsgFlag);
    }

    /**
     * accountId and the flag are always sent.
     */
    public static void updateBeDisShowMoreRmsgToMoreFlag(long accountId, int beDisShowMoreRmsgToMoreFlag, RequestListener listener) {
        post("rmsg/updateBeDisShowMoreRmsgToMoreFlag", listener, "accountId", accountId, "beDisShowMoreRmsgToMoreFlag", beDisShowMoreRmsgToMoreFlag);
    }

    /**
     * accountId and the flag are always sent.
     */
    public static void updateBeDisShowRmsgFlag(long accountId, int beDisShowRmsgFlag, RequestListener listener) {
        post("rmsg/updateBeDisShowRmsgFlag", listener, "accountId", accountId, "beDisShowRmsgFlag", beDisShowRmsgFlag);
    }

    /**
     * accountId and the flag are always sent.
     */
    public static void updateBeDisShowRmsgToMoreFlag(long accountId, int beDisShowRmsgToMoreFlag, RequestListener listener) {
        post("rmsg/updateBeDisShowRmsgToMoreFlag", listener, "accountId", accountId, "beDisShowRmsgToMoreFlag", beDisShowRmsgToMoreFlag);
    }

    /**
     * businessCardJson is posted as plain text.
     */
    public static void updateBusinessCard(String businessCardJson, RequestListener listener) {
        post("relation/updateBusinessCard", listener, "businessCardJson", businessCardJson);
    }

    /**
     * homeId and type are always sent.
     */
    public static void updateChatFlag(long homeId, int type, RequestListener listener) {
        post("message/updateChatFlag", listener, "homeId", homeId, "type", type);
    }

    /**
     * Only the contact's spread fields are sent, since "contact" itself never becomes a key.
     */
    public static void updateContact(CloudContact contact, RequestListener listener) {
        post("relation/updateContact", listener, "contact", contact);
    }

    /**
     * editText drops out when null.
     */
    public static void updateDescription(long groupId, String editText, RequestListener listener) {
        post("common/updateDescription", listener, "groupId", groupId, "editText", editText);
    }

    /**
     * type is always sent.
     */
    public static void updateDisPushOnlineMsgFlag(int type, RequestListener listener) {
        post("message/updateDisPushOnlineMsgFlag", listener, "type", type);
    }

    /**
     * type is always sent.
     */
    public static void updateDisShowOnlineMsgFlag(int type, RequestListener listener) {
        post("message/updateDisShowOnlineMsgFlag", listener, "type", type);
    }

    /**
     * editSetting drops out when null.
     */
    public static void updateEditSetting(long homeId, String editSetting, RequestListener listener) {
        post("common/updateEditSetting", listener, "homeId", homeId, "editSetting", editSetting);
    }

    /**
     * endTime is a long and always sent.
     */
    public static void updateFeeling(String selectContent, long endTime, RequestListener listener) {
        post("common/updateFeeling", listener, "selectContent", selectContent, "endTime", endTime);
    }

    /**
     * followerFlag is an int and always sent.
     */
    public static void updateFollowerFlag(long homeId, int followerFlag, RequestListener listener) {
        post("relation/updateFollowerFlag", listener, "homeId", homeId, "followerFlag", followerFlag);
    }

    /**
     * Both updateHomeInfo overloads post to home/updateHomeInfo; this one sends homeInfoId and a
     * String color that drops out when null.
     */
    public static void updateHomeInfo(long homeInfoId, String name, String des, String keywords, int type, String logo, String color, String background, int suffixType, int privacy, RequestListener listener) {
        post("home/updateHomeInfo", listener, "homeInfoId", homeInfoId, "name", name, "des", des, "keywords", keywords, "type", type, "logo", logo, "color", color, "background", background, "suffixType", suffixType, "privacy", privacy);
    }

    /**
     * Java picks this overload when color is an int; it sends homeId instead of homeInfoId, and
     * color goes through putInt.
     */
    public static void updateHomeInfo(long homeId, String name, String des, String keywords, int type, String logo, int color, String background, int suffixType, int privacy, RequestListener listener) {
        post("home/updateHomeInfo", listener, "homeId", homeId, "name", name, "des", des, "keywords", keywords, "type", type, "logo", logo, "color", color, "background", background, "suffixType", suffixType, "privacy", privacy);
    }

    /**
     * keywords drops out when null.
     */
    public static void updateHomeKeywords(long homeId, String keywords, RequestListener listener) {
        post("home/updateHomeKeywords", listener, "homeId", homeId, "keywords", keywords);
    }

    /**
     * url drops out when null.
     */
    public static void updateHomeLogo(long homeInfoId, String url, RequestListener listener) {
        post("home/updateHomeLogo", listener, "homeInfoId", homeInfoId, "url", url);
    }

    /**
     * newName drops out when null.
     */
    public static void updateHomeName(long homeInfoId, String newName, RequestListener listener) {
        post("home/updateHomeName", listener, "homeInfoId", homeInfoId, "newName", newName);
    }

    /**
     * Sends the same key as updateHomeKeywords, but keyed by homeInfoId and posted under common.
     */
    public static void updateKeywords(long homeInfoId, String keywords, RequestListener listener) {
        post("common/updateKeywords", listener, "homeInfoId", homeInfoId, "keywords", keywords);
    }

    /**
     * homeInfoId and type are always sent.
     */
    public static void updateLimitFatherMsgFlag(long homeInfoId, int type, RequestListener listener) {
        post("message/updateLimitFatherMsgFlag", listener, "homeInfoId", homeInfoId, "type", type);
    }

    /**
     * Same keys as updateLimitFatherMsgFlag.
     */
    public static void updateLimitSonMsgFlag(long homeInfoId, int type, RequestListener listener) {
        post("message/updateLimitSonMsgFlag", listener, "homeInfoId", homeInfoId, "type", type);
    }

    /**
     * homeInfoId and type are always sent.
     */
    public static void updateMessageFlag(long homeInfoId, int type, RequestListener listener) {
        post("message/updateMessageFlag", listener, "homeInfoId", homeInfoId, "type", type);
    }

    /**
     * name drops out when null.
     */
    public static void updateName(long homeInfoId, String name, RequestListener listener) {
        post("common/updateName", listener, "homeInfoId", homeInfoId, "name", name);
    }

    /**
     * logoUrl, relatedUrl and the three strings drop out when null.
     */
    public static void updateNftLogo(String logoUrl, String relatedUrl, String str, String str2, String str3, RequestListener listener) {
        post("common/updateNftLogo", listener, "logoUrl", logoUrl, "relatedUrl", relatedUrl, "str", str, "str2", str2, "str3", str3);
    }

    /**
     * noActiveFlag is an int and always sent.
     */
    public static void updateNoActiveFlag(long homeInfoId, int noActiveFlag, RequestListener listener) {
        post("common/updateNoActiveFlag", listener, "homeInfoId", homeInfoId, "noActiveFlag", noActiveFlag);
    }

    /**
     * accountId and the flag are always sent.
     */
    public static void updateNoSeeMoreRmsgFlag(long accountId, int noSeeMoreRmsgFlag, RequestListener listener) {
        post("rmsg/updateNoSeeMoreRmsgFlag", listener, "accountId", accountId, "noSeeMoreRmsgFlag", noSeeMoreRmsgFlag);
    }

    /**
     * accountId and the flag are always sent.
     */
    public static void updateNoSeeMoreRmsgToMoreFlag(long accountId, int noSeeMoreRmsgToMoreFlag, RequestListener listener) {
        post("rmsg/updateNoSeeMoreRmsgToMoreFlag", listener, "accountId", accountId, "noSeeMoreRmsgToMoreFlag", noSeeMoreRmsgToMoreFlag);
    }

    /**
     * accountId and the flag are always sent.
     */
    public static void updateNoSeeRmsgFlag(long accountId, int noSeeRmsgFlag, RequestListener listener) {
        post("rmsg/updateNoSeeRmsgFlag", listener, "accountId", accountId, "noSeeRmsgFlag", noSeeRmsgFlag);
    }

    /**
     * accountId and the flag are always sent.
     */
    public static void updateNoSeeRmsgToMoreFlag(long accountId, int noSeeRmsgToMoreFlag, RequestListener listener) {
        post("rmsg/updateNoSeeRmsgToMoreFlag", listener, "accountId", accountId, "noSeeRmsgToMoreFlag", noSeeRmsgToMoreFlag);
    }

    /**
     * blockedAccountIds and blockAccountIds go as text and drop out when null.
     */
    public static void updateNoSeeVideoFeed(long homeId, String blockedAccountIds, String blockAccountIds, RequestListener listener) {
        post("feed/updateNoSeeVideoFeed", listener, "homeId", homeId, "blockedAccountIds", blockedAccountIds, "blockAccountIds", blockAccountIds);
    }

    /**
     * noStickerFlag is an int and always sent.
     */
    public static void updateNoStickerFlag(long accountId, int noStickerFlag, RequestListener listener) {
        post("common/updateNoStickerFlag", listener, "accountId", accountId, "noStickerFlag", noStickerFlag);
    }

    /**
     * accountId and type are always sent.
     */
    public static void updateNotifyBatchImFlag(long accountId, int type, RequestListener listener) {
        post("message/updateNotifyBatchImFlag", listener, "accountId", accountId, "type", type);
    }

    /**
     * checked goes as 1 or 0.
     */
    public static void updateOftenFriendFlag(long accountId, boolean checked, RequestListener listener) {
        post("relation/updateOftenFriendFlag", listener, "accountId", accountId, "checked", checked);
    }

    /**
     * label drops out when null.
     */
    public static void updatePersonLabel(String label, RequestListener listener) {
        post("relation/updatePersonLabel", listener, "label", label);
    }

    /**
     * personTags drops out when null.
     */
    public static void updatePersonTags(long personId, String personTags, RequestListener listener) {
        post("relation/updatePersonTags", listener, "personId", personId, "personTags", personTags);
    }

    /**
     * Posts to account/editMTProfile, so its reply is tagged editMTProfile, not updateProfile.
     */
    public static void updateProfile(CloudContact contact, RequestListener listener) {
        post("account/editMTProfile", listener, "contact", contact);
    }

    /**
     * recommendFlag is an int and always sent.
     */
    public static void updateRecommendFlag(long homeInfoId, int recommendFlag, RequestListener listener) {
        post("common/updateRecommendFlag", listener, "homeInfoId", homeInfoId, "recommendFlag", recommendFlag);
    }

    /**
     * newRemark drops out when null.
     */
    public static void updateRemark(long accountId, String newRemark, RequestListener listener) {
        post("common/updateRemark", listener, "accountId", accountId, "newRemark", newRemark);
    }

    /**
     * Posted under the paywallet module; reason drops out when null.
     */
    public static void updateRewardStatus(long rmsgCommentId, int status, String reason, RequestListener listener) {
        post("paywallet/updateRewardStatus", listener, "rmsgCommentId", rmsgCommentId, "status", status, "reason", reason);
    }

    /**
     * socialId drops out when null.
     */
    public static void updateSocialId(String socialId, RequestListener listener) {
        post("common/updateSocialId", listener, "socialId", socialId);
    }

    /**
     * ids goes as one text value giving the order.
     */
    public static void updateTopicRoomSort(long groupId, String ids, RequestListener listener) {
        post("room/updateTopicRoomSort", listener, "groupId", groupId, "ids", ids);
    }

    /**
     * accountId and type are always sent.
     */
    public static void updateUnReceiveBatchImFlag(long accountId, int type, RequestListener listener) {
        post("message/updateUnReceiveBatchImFlag", listener, "accountId", accountId, "type", type);
    }

    /**
     * Only the contact's spread fields are posted, tagged updateUserInfo.
     */
    public static void updateUserInfo(CloudContact contact, RequestListener listener) {
        post("account/updateUserInfo", listener, "contact", contact);
    }

    /**
     * Same parameters as updateUserInfo, posted to account/updateUserProfile.
     */
    public static void updateUserProfile(CloudContact contact, RequestListener listener) {
        post("account/updateUserProfile", listener, "contact", contact);
    }

    /**
     * biz drops out when null.
     */
    public static void updateWeChatOfficialAccountBiz(long id, String biz, RequestListener listener) {
        post("organization/updateWeChatOfficialAccountBiz", listener, "id", id, "biz", biz);
    }

    /**
     * selectedMobiles goes as one text value.
     */
    public static void uploadContactMobiles(String selectedMobiles, RequestListener listener) {
        post("relation/uploadContactMobiles", listener, "selectedMobiles", selectedMobiles);
    }

    /**
     * pathString drops out when null.
     */
    public static void uploadVideo(String pathString, long creatorAid, long friendId, int type, RequestListener listener) {
        post("feed/uploadVideo", listener, "pathString", pathString, "creatorAid", creatorAid, "friendId", friendId, "type", type);
    }

    /**
     * Posts to common/v3, so the reply is tagged v3; afterId drops out when null.
     */
    public static void getShareAccountRmsgList(int category, int type2, int type3, String afterId, int size, RequestListener listener) {
        post("common/v3", listener, "category", category, "type2", type2, "type3", type3, "afterId", afterId, "size", size);
    }

    /**
     * roomId is always sent; unwatchTopicRoom sends the same key to its own path.
     */
    public static void watchTopicRoom(long roomId, RequestListener listener) {
        post("room/watchTopicRoom", listener, "roomId", roomId);
    }
}
