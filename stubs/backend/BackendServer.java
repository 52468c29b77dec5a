package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own backend server (the maker's HTTP API, which can't be had). A small
 * plain-Java server on the JDK's com.sun.net.httpserver that speaks the app's protocol: form
 * posts to "module/action" paths, the session key "apiCode" as a parameter, and answers
 * {"ok", "code", "msg", "data"}. It keeps what it is sent in memory (accounts, friends and follows,
 * chat messages, feed posts and comments, rooms, wallet records) and answers from that, with the
 * field names the app's parsers read (friend requests, likes, collections, groups and their
 * members, uploaded files served back under /upload/). Paths the app sends whose data the stand-in
 * does not keep answer an empty list or an empty data object. Payment answers are always "unpaid"
 * (or ok:false). Unknown paths answer ok:false with code 404.
 *
 * Start it from tests with {@code new BackendServer().start(port)} and {@code stop()}, or from a
 * shell with {@code main} (port argument, default 18080); the app reaches it through the setting
 * app.server.url (app.config.ServerUrls). A push-center stand-in (PushCenterStandIn) runs beside it.
 */
public class BackendServer {
    public static final int DEFAULT_PORT = 18080;

    /** One handler per path. */
    interface Route {
        Map<String, Object> handle(Req req) throws Exception;
    }

    /** One request: its parameters and the account its apiCode names (null when none). */
    static final class Req {
        final String path;
        final Map<String, String> params;
        final Account me;
        final byte[] body;

        Req(String path, Map<String, String> params, Account me, byte[] body) {
            this.path = path;
            this.params = params;
            this.me = me;
            this.body = body;
        }

        String str(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        long num(String key) {
            try {
                return Long.parseLong(str(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    static final class Account {
        long aid;
        String mobile;
        String password;
        String name;
        String logo = "";
        int gender;
        String apiCode;
        /** The device of the last login (its "mobileId"). */
        String mobileId = "";
        final Set<Long> friends = new LinkedHashSet<>();
        final Set<Long> follows = new LinkedHashSet<>();
        final List<Map<String, Object>> walletRecords = new ArrayList<>();
        boolean walletActive;
        /** Friend requests to this account: requester aid -> the request's text. */
        final Map<Long, String> friendRequests = new LinkedHashMap<>();
        /** Fans-friend requests to this account: requester aid -> the request's text. */
        final Map<Long, String> fansRequests = new LinkedHashMap<>();
        final List<Map<String, Object>> collects = new ArrayList<>();
        /** Custom stickers: tag -> picture paths. */
        final Map<Long, List<String>> faces = new HashMap<>();
        String payPassword = "";
        /** Remark names given to other accounts, and the accounts blocked. */
        final Map<Long, String> remarks = new HashMap<>();
        final Set<Long> blocked = new LinkedHashSet<>();
        final List<Map<String, Object>> records = new ArrayList<>();
        /** Account defence: on, and the devices (mobileId -> deviceName) it trusts. */
        boolean defended;
        final Map<String, String> devices = new LinkedHashMap<>();
    }

    private final Object lock = new Object();
    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> byApiCode = new HashMap<>();
    private final Map<String, String> safeCodes = new HashMap<>();
    /** Third-party logins: "oauthType:oauthId" -> aid. */
    private final Map<String, Long> oauthIds = new HashMap<>();
    private final List<Map<String, Object>> messages = new ArrayList<>();
    private final List<Map<String, Object>> posts = new ArrayList<>();
    private final List<Map<String, Object>> comments = new ArrayList<>();
    /** Comments on articles (articleComment/*), as Comment reads them. */
    private final List<Map<String, Object>> articleComments = new ArrayList<>();
    private final Map<Long, Map<String, Object>> rooms = new LinkedHashMap<>();
    /** Who liked which post: post id -> aids. */
    private final Map<Long, Set<Long>> likes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> open = new LinkedHashSet<>();
    private final Random random = new Random();
    private long nextAid = 10001;
    private long nextId = 1;
    private String splashImg = "";
    private String splashUrl = "";
    private String pushCenterUrl = "";
    private HttpServer server;
    /** Messages sent to an account, for the push-center stand-in to deliver. */
    private MessageSink sink;

    /** Receives each chat message the backend stores (the push-center stand-in). */
    public interface MessageSink {
        void onMessage(long toAid, String messageJson);
    }

    public BackendServer() {
        defineRoutes();
    }

    // ------------------------------------------------------------ lifecycle

    public synchronized BackendServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** http://127.0.0.1:port/ : the value for the app's app.server.url setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        int pushPort = args.length > 1 ? Integer.parseInt(args[1]) : PushCenterStandIn.DEFAULT_HTTP_PORT;
        BackendServer backend = new BackendServer().start(port);
        PushCenterStandIn push = new PushCenterStandIn(backend).start(pushPort, 0);
        backend.setPushCenterUrl(push.httpUrl());
        System.out.println("backend stand-in on " + backend.baseUrl() + ", push center on " + push.httpUrl());
    }

    // ------------------------------------------------------------ test set-up

    /** Registers an account as account/regMobile does and returns its aid. */
    public long registerAccount(String mobile, String password, String name) {
        synchronized (lock) {
            return createAccount(mobile, password, name).aid;
        }
    }

    /** Makes two accounts friends (and each follows the other). */
    public void makeFriends(long a, long b) {
        synchronized (lock) {
            Account x = accounts.get(a);
            Account y = accounts.get(b);
            x.friends.add(b);
            y.friends.add(a);
            x.follows.add(b);
            y.follows.add(a);
        }
    }

    public void setSplashAd(String img, String url) {
        splashImg = img == null ? "" : img;
        splashUrl = url == null ? "" : url;
    }

    /** The push-center address handed out at login (data.pushCenterUrl). */
    public void setPushCenterUrl(String url) {
        pushCenterUrl = url == null ? "" : url;
    }

    void setMessageSink(MessageSink sink) {
        this.sink = sink;
    }

    /** The SMS code last "sent" to a mobile (the stand-in sends no SMS). */
    public String getSentSafeCode(String mobile) {
        synchronized (lock) {
            return safeCodes.get(mobile);
        }
    }

    /** The apiCode of the account's current session, null when not logged in. */
    public String apiCodeOf(long aid) {
        synchronized (lock) {
            Account a = accounts.get(aid);
            return a == null ? null : a.apiCode;
        }
    }

    Account accountByApiCode(String apiCode) {
        synchronized (lock) {
            return apiCode == null ? null : byApiCode.get(apiCode);
        }
    }

    /** A copy of the chat messages stored so far. */
    public List<Map<String, Object>> messages() {
        synchronized (lock) {
            return new ArrayList<>(messages);
        }
    }

    // ------------------------------------------------------------ routes

    private void route(String path, boolean needsLogin, Route r) {
        routes.put(path, r);
        if (!needsLogin) {
            open.add(path);
        }
    }

    /**
     * List queries of kinds the stand-in keeps no data of (homes, channels, notes, rankings, ...):
     * they answer the empty result their parsers read, {list: []}.
     */
    private static final String[] EMPTY_LISTS = {
            "account/getInvitationCodeList", "account/getInviteList", "account/getLabelRankList",
            "account/getTypeLabelList", "account/requestInviteCodeList", "account/requestInvitedList",
            "appointment/getAppointmentList", "common/getActiveList", "common/getCadreList",
            "common/getCalendarList", "common/getFanList", "common/getFindMapList", "common/getForwardList",
            "common/getIntimacyList", "common/getSocialValList", "common/loadMyFindMapList",
            "common/loadOtherFindMapList", "common/requestAttentionList", "common/requestSaveToBookList",
            "common/searchTerritoryList", "common/toServerGetMyActiveRecordList", "feed/fetchPostList",
            "feed/getCollectList", "feed/getCommentChainList", "feed/getCommentList", "feed/getEssenceList",
            "feed/getPraiseList", "feed/searchCollectList", "home/getAldeRioList", "home/getFaceChatHomeList",
            "home/getHomeLabelList", "home/getHomeList", "home/getHomeMemberList", "home/getHomePostList",
            "home/getMemberList", "home/getMyHomeList", "home/getNoteList", "home/getParentHomeList",
            "home/getPersonHomeList", "home/getRelativeHomeList", "home/getSubHomeList", "home/getTypeHomeList",
            "home/loadMemberList", "home/requestAldeRioList", "home/requestGroupReportList",
            "home/requestHomeList", "home/requestMemberList", "message/getNoticeList",
            "organization/getMyOrganizationList", "organization/getSubscribedAccountList",
            "organization/getSubscribedGroupList", "organization/getSubscribedList",
            "organization/getWxgzhSubscribedList", "relation/getBlackList", "relation/getContactList",
            "relation/getNewFansList", "relation/getNewFriendList", "relation/getPersonActiveList",
            "relation/getPersonLabelList", "relation/getPersonRankList", "relation/getPersonTagList",
            "relation/getPrivacyLimitList", "relation/getRecommendFriendList",
            "relation/getRecommendPersonList", "relation/loadConcernList", "relation/loadPersonActiveList",
            "relation/requestContactList", "rmsg/fetchChannelRmsgList", "rmsg/fetchPersonRmsgList",
            "rmsg/getChannelBlackList", "rmsg/getChannelList", "rmsg/getChannelRmsgList",
            "rmsg/getCreatedChannelList", "rmsg/getJoinedChannelList", "rmsg/getMyChannelList",
            "rmsg/getPersonalRmsgList", "rmsg/getRmsgCommentList", "rmsg/getRmsgHelpList", "rmsg/getRmsgList",
            "rmsg/getRmsgPraiseList", "rmsg/getRmsgSessionList", "rmsg/getTagRmsgList",
            "rmsg/requestChannelList", "rmsg/requestRecommendRmsgList", "rmsg/requestRmsgList",
            "rmsg/searchChannelList", "room/getHotWatchRoomList", "room/getJoinedTopicRoomList",
            "room/getTopicRoomList", "room/getWatchRoomHotRecordList"
            , "relation/fetchRecommendPersons", "rmsg/getChannelListByType",
            // further list queries the app's API layer sends, with nothing kept behind them
            "account/getProfilesByIds", "account/queryInvitationCode", "account/searchAccount",
            "account/searchOfficialAccounts", "article/getGuessArticleList", "article/getHomeArticleList",
            "article/getHotTagList", "article/getLevelTagList", "article/getSaveArticleList",
            "articleComment/getArticleTopicList", "articleComment/getCommentListByIds",
            "articleComment/getHomeCommentList", "articleComment/getHotCommentList",
            "articleComment/getRelationCommentList", "articleComment/getSaveCommentList",
            "articleComment/getSonCommentList", "common/getPopularityRecords", "common/loadAppointTypes",
            "common/loadFindMaps", "common/loadNoteDetail", "common/loadNotes", "common/loadTopicDetail",
            "common/queryApplyStatus", "common/searchContent", "feed/fetchPostComment", "feed/fetchPostInfo",
            "feed/loadComments", "feed/loadLatestComments", "feed/loadPostDetail",
            "feed/queryVideoForwardPath", "feed/searchCollection", "feed/searchCollections",
            "home/fetchActiveAboutHome", "home/getFaceToFaceGroupMembers", "home/getHomeGuestList",
            "home/getHomeMembers", "home/getLevelHomeIds", "home/getMembers", "home/getRecommendMembers",
            "home/inviteMembers", "home/removeGroupMembers", "home/removeMembers", "home/requestHomeMembers",
            "home/searchAldeRio", "home/searchVirtualHomes", "message/queryWritingStatus",
            "relation/getCloudContactPage", "relation/getFriendTimeLines", "relation/getInvitedPersons",
            "relation/getPersonActives", "relation/getPrivacyList", "relation/queryContactsByMobiles",
            "relation/removeFromBlackList", "relation/searchContacts", "relationRoom/searchSchool",
            "rmsg/getRmsgChildComments", "rmsg/getRmsgSessionComments", "rmsg/searchChannels",
            "rmsg/searchRmsgs", "room/searchWatchRooms", "wallet/addTradeIds", "wallet/getTradeIds"};

    /**
     * Actions and single-object queries of kinds the stand-in keeps no data of (settings flags,
     * tags, homes' options, articles, ...): they answer ok with an empty data object. No payment
     * is among them.
     */
    private static final String[] PLAIN_OK = {
            "account/bindAccount", "account/cancelAccount", "account/changePassword", "account/checkFollow",
            "account/checkFollowDo", "account/checkInviteCode", "account/confirmBindSafeCode",
            "account/defendConfirm", "account/getInfluenceRank", "account/getInviteCode",
            "account/getProfile", "account/getResetQRCodeTime", "account/getVerifyFriends",
            "account/modifyMobileNum", "account/oauthByQRCode", "account/oauthLogin", "account/reportUser",
            "account/requestChildRegCode", "account/requestInvitationCode", "account/requestInvitationCodes",
            "account/requestProfile", "account/requestTagTree", "account/sendDependLoginSafeCode",
            "account/sendDependSafeCode", "account/sendModifyBindSafeCode", "account/setAudioChangeFlag",
            "account/setDisAddFriendSource", "account/setDisableMobileSearch", "account/setUserBackground",
            "account/submitInviteCode", "account/unsubscribeAccount", "account/updateProfile",
            "account/updateUserInfo", "account/updateUserProfile", "account/verifyFriends",
            "account/verityPassword", "appointment/addSchedule", "appointment/agreeAppointmentItem",
            "appointment/getAppointmentDetail", "appointment/getAppointmentFindMap",
            "appointment/getAppointments", "appointment/modifyAppointment", "appointment/respondAppointment",
            "appointment/sendAppointment", "appointment/sendAppointmentReply", "area/getChildArea",
            "article/checkArticleUrl", "article/createArticle", "article/getArticle", "article/parseArticle",
            "article/saveArticle", "article/unSaveArticle", "article/updateArticle", "article/viewArticle",
            "articleComment/createComment", "articleComment/deleteComment", "articleComment/getComment",
            "articleComment/getCommentListBySenderAid", "articleComment/getCommentListByTargetAid",
            "articleComment/getCommentStat", "articleComment/saveComment", "articleComment/unSaveComment",
            "articleComment/viewComment", "common/changeDisShowActive", "common/checkUrl",
            "common/createFindMap", "common/deleteCalendarEvent", "common/deleteFindMap",
            "common/editIdentity", "common/findBindView", "common/getApplyStatus", "common/getCalendarEvent",
            "common/getClientInfo", "common/getDynamicLogo", "common/getFindMapDetail", "common/getFindMaps",
            "common/getNote", "common/like", "common/publish", "common/publishNote", "common/removeBan",
            "common/removeCadre", "common/removeFromBook", "common/replyGreeting", "common/reportComplaint",
            "common/requestCancelSaveToBook", "common/requestForwardCount", "common/requestNewContentCount",
            "common/resetQRCode", "common/saveCalendar", "common/saveToBook", "common/sendNote",
            "common/setDisShowActiveFlag", "common/setDisShowMoodFlag", "common/setDisturb",
            "common/setDisturbFlag", "common/setVerifyCode", "common/shovel", "common/submitVote",
            "common/transferCreator", "common/uncollect", "common/unlike", "common/updateAutoBeFatherFlag",
            "common/updateBackground", "common/updateDescription", "common/updateEditSetting",
            "common/updateFeeling", "common/updateKeywords", "common/updateName", "common/updateNftLogo",
            "common/updateNoActiveFlag", "common/updateNoStickerFlag", "common/updateRecommendFlag",
            "common/updateRemark", "common/updateSocialId", "feed/addComment", "feed/changeNoSeeHeFeed",
            "feed/changeNoSeeHeNearFeed", "feed/changeNoSeeMeFeed", "feed/changeNoSeeMeNearFeed",
            "feed/clearAllFaceChatVideos", "feed/collect", "feed/collectPost", "feed/deleteCollect",
            "feed/deleteCollection", "feed/deleteComment", "feed/deletePost", "feed/forwardPost",
            "feed/getBestImFeed", "feed/getCollectionDetail", "feed/getFeedCommentDetail",
            "feed/getPersonPosts", "feed/getPostDetail", "feed/getPostInfo", "feed/likeComment",
            "feed/likeFeedComment", "feed/likePost", "feed/markFeedRead", "feed/postAppointment",
            "feed/reportComment", "feed/reportEssence", "feed/reportPost", "feed/requestFeedDetail",
            "feed/requestPublishPost", "feed/requestVideoDownload", "feed/requestVideoFile",
            "feed/sendComment", "feed/setCommentFeedFlag", "feed/setCommentImFlag",
            "feed/setDisShowFeedFlag", "feed/setDisShowNearFeedFlag", "feed/setEssence",
            "feed/setEssenceBatch", "feed/setEssenceState", "feed/setFeedBlockContact",
            "feed/setFeedMuteContact", "feed/setPostEssence", "feed/submitVideo", "feed/uncollectPost",
            "feed/unlikeComment", "feed/unlikeFeedComment", "feed/unlikePost", "feed/updateNoSeeVideoFeed",
            "feed/uploadVideo", "feedback/createFeedback", "home/addAdmins", "home/addHomeGuest",
            "home/addManagers", "home/agreeHomeGuest", "home/agreeSubHomeApply", "home/applyToBeSubHome",
            "home/cancelFaceToFaceGroup", "home/createAldeRio", "home/deleteAndExitHome",
            "home/deleteAndQuitHome", "home/deleteGuest", "home/enterFaceToFaceGroup", "home/followAldeRio",
            "home/followHome", "home/getHighLevelHomes", "home/getHomeByPrivacy", "home/getHomeDetail",
            "home/getHomePosts", "home/getHomeRelations", "home/getMyHomes", "home/inviteHomeGuest",
            "home/inviteMembersWithReason", "home/joinFaceToFaceGroup", "home/joinHome",
            "home/modifyHomeInfo", "home/postHome", "home/publishHome", "home/quitHome", "home/refreshHome",
            "home/releaseHomeRelation", "home/removeAdmin", "home/removeManager", "home/requestChildHomes",
            "home/requestGroupForwardCount", "home/requestHomeInfo", "home/setGuestInfo",
            "home/setHomeChatBackground", "home/setHomeImCommentDisturbFlag", "home/setHomeMessageFlag",
            "home/setHomeStatus", "home/setHomeTopFlag", "home/setHomeVideoFeedCommentDisturbFlag",
            "home/setHomeVideoFeedDisturbFlag", "home/setManagers", "home/setMemberBannedTime",
            "home/setNickname", "home/transferManager", "home/unfollowHome", "home/unmuteMember",
            "home/updateHomeInfo", "home/updateHomeKeywords", "home/updateHomeLogo", "home/updateHomeName",
            "home/updatePrice", "message/addUserDefinedFace", "message/cancelTopMessage",
            "message/cancelTopMsg", "message/changeDisFansIm", "message/clearAllChatMessages",
            "message/clearChatHistory", "message/createBestIm", "message/getAnonymousID",
            "message/getAtAllRemain", "message/getImInfos", "message/getNotices",
            "message/getUserDefinedFace", "message/markDeleteIm", "message/removeUserDefinedFace",
            "message/reportRoomImAuto", "message/reportStopWriting", "message/reportWriting",
            "message/sendBatchIm", "message/sendImComment", "message/setFollowMsgDisturb",
            "message/setFriendChatBackground", "message/setMessageFlag", "message/setTopMessage",
            "message/setTopMsg", "message/syncImToCloud", "message/updateChatFlag",
            "message/updateDisPushOnlineMsgFlag", "message/updateDisShowOnlineMsgFlag",
            "message/updateLimitFatherMsgFlag", "message/updateLimitSonMsgFlag", "message/updateMessageFlag",
            "message/updateNotifyBatchImFlag", "message/updateUnReceiveBatchImFlag",
            "organization/addGroupSubscription", "organization/applyForLowLevel",
            "organization/bindWeChatOfficialAccount", "organization/cancelSubscribe",
            "organization/deleteSubscriber", "organization/getSubOrganizations",
            "organization/getWeChatOfficialAccount", "organization/postVote",
            "organization/removeGroupSubscription", "organization/subscribeAccount",
            "organization/unbindWeChatOfficialAccount", "organization/updateWeChatOfficialAccountBiz",
            "paywallet/authSMSCode", "paywallet/sendSMSCode", "paywallet/updateRewardStatus",
            "relation/addContact", "relation/addToBlacklist", "relation/changeCardFlag",
            "relation/changeNoSeeActive", "relation/changeNoSeeHeMap", "relation/changeNoSeeMeFeel",
            "relation/createPersonTag", "relation/deleteInvite", "relation/deletePersonTag",
            "relation/followAccount", "relation/followPerson", "relation/getPersonListForType",
            "relation/quietFollow", "relation/removeFollower", "relation/removeFromBlacklist",
            "relation/renamePersonTag", "relation/reply", "relation/requestFollowCount",
            "relation/setBlockMyContactsFromTheirContactsShares",
            "relation/setBlockMyContactsFromTheirShares",
            "relation/setBlockTheirContactsFromMyContactsShares",
            "relation/setBlockTheirContactsFromMyShares", "relation/setBlockThemFromMyContactsShares",
            "relation/setBlockThemFromMyShares", "relation/setDisShowCardFlag",
            "relation/setDiskBlockContact", "relation/setDiskMuteContact", "relation/setFansAddSetting",
            "relation/setGoodFriend", "relation/setGoodFriendOther", "relation/setHideTheirContactsShares",
            "relation/setHideTheirShares", "relation/setRemarkInfo", "relation/setRemarkName",
            "relation/setStarFriend", "relation/setTempDiskBlockContact", "relation/setTempDiskMuteContact",
            "relation/setUnfollow", "relation/updateBusinessCard", "relation/updateContact",
            "relation/updateFollowerFlag", "relation/updateOftenFriendFlag", "relation/updatePersonLabel",
            "relation/updatePersonTags", "relation/uploadContactMobiles", "relationRoom/getArea",
            "rmsg/addRmsgComment", "rmsg/blackChannel", "rmsg/cancelPraiseRmsg", "rmsg/collectRmsg",
            "rmsg/createCustomChannel", "rmsg/createShareAccount", "rmsg/deleteBlackChannel",
            "rmsg/deleteRmsg", "rmsg/followChannel", "rmsg/getChannelFans", "rmsg/getChannelInfo",
            "rmsg/getChannelTags", "rmsg/getFollowedChannels", "rmsg/getMyCollectedRmsgs",
            "rmsg/getMyJoinedRmsgs", "rmsg/getRecommendedChannels", "rmsg/getRmsg", "rmsg/getRmsgDetail",
            "rmsg/getRmsgStats", "rmsg/getSelfCreatedChannels", "rmsg/likeRmsg", "rmsg/listRmsgs",
            "rmsg/modifyChannel", "rmsg/praiseRmsg", "rmsg/publishRmsg", "rmsg/removeBlackChannel",
            "rmsg/requestAccountChannels", "rmsg/requestOwnedChannels", "rmsg/requestRecentChannels",
            "rmsg/sendRmsgComment", "rmsg/toServerBlackChannel", "rmsg/toServerFollowChannel",
            "rmsg/toServerGetChannelFans", "rmsg/toServerGetChannelManagers",
            "rmsg/toServerSetChannelManagers", "rmsg/toServerTopChannel", "rmsg/toServerUnBlackChannel",
            "rmsg/toServerUnFollowChannel", "rmsg/toServerUnTopChannel", "rmsg/toggleRmsgCommentLike",
            "rmsg/topChannel", "rmsg/topRmsg", "rmsg/uncollectRmsg", "rmsg/unfollowChannel",
            "rmsg/unlikeRmsg", "rmsg/untopChannel", "rmsg/untopRmsg", "rmsg/updateBeDisShowMoreRmsgFlag",
            "rmsg/updateBeDisShowMoreRmsgToMoreFlag", "rmsg/updateBeDisShowRmsgFlag",
            "rmsg/updateBeDisShowRmsgToMoreFlag", "rmsg/updateNoSeeMoreRmsgFlag",
            "rmsg/updateNoSeeMoreRmsgToMoreFlag", "rmsg/updateNoSeeRmsgFlag",
            "rmsg/updateNoSeeRmsgToMoreFlag", "room/addAdmin", "room/approveEnter", "room/changeCard",
            "room/changeCardExample", "room/changeChatRestriction", "room/changeDisableChatFlag",
            "room/changeRule", "room/createWatchRoom", "room/deleteAdmin", "room/deletePerson",
            "room/deleteRecommendPerson", "room/enterHistoryHall", "room/followRoom", "room/joinTopicRoom",
            "room/quietFollowRoom", "room/quitTopicRoom", "room/recommendPerson", "room/setOffline",
            "room/setOnline", "room/unwatchTopicRoom", "room/updateRoom", "room/updateTopicRoomSort",
            "room/watchTopicRoom", "wallet/addTradeId", "wallet/deleteTradeId", "wallet/getNextId",
            "wallet/getPublicKey", "wallet/setPublicKey", "wallet/share", "wallet/useCamera",
            "wallet/useRecord"};

    private void defineRoutes() {
        for (String path : EMPTY_LISTS) {
            route(path, true, r -> ok(Json.obj("list", new ArrayList<>(), "rows", new ArrayList<>())));
        }
        for (String path : PLAIN_OK) {
            route(path, true, r -> ok(Json.obj()));
        }
        // --- account
        route("account/sendRegisterSafeCode", false, this::sendSafeCode);
        route("account/sendResetPwdSafeCode", false, this::sendSafeCode);
        route("account/sendBindSafeCode", false, this::sendSafeCode);
        route("account/confirmRegistorSafeCode", false, this::confirmSafeCode);
        route("account/confirmRestPwdSafeCode", false, this::confirmSafeCode);
        route("account/regMobile", false, this::register);
        route("account/login", false, this::login);
        route("account/resetPassword", false, this::resetPassword);
        route("account/checkMobileId", false, this::checkMobileId);
        route("account/logout", true, r -> {
            synchronized (lock) {
                byApiCode.remove(r.me.apiCode);
                r.me.apiCode = null;
            }
            return ok(Json.obj());
        });
        route("account/pushOnlineMsg", true, r -> ok(Json.obj()));
        route("account/oauthLogin", false, this::oauthLogin);
        route("account/sendModifyBindSafeCode", true, this::sendSafeCode);
        // codes for the account's own mobile (second login step, defence, password change)
        for (String path : new String[]{"account/sendDependLoginSafeCode", "account/sendDependSafeCode"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    safeCodes.put(r.me.mobile, String.format("%06d", random.nextInt(1000000)));
                }
                return ok(Json.obj());
            });
        }
        route("account/confirmBindSafeCode", true, this::confirmSafeCode);
        route("account/defendConfirm", true, r -> {
            synchronized (lock) {
                if (!codeMatches(r.me.mobile, r)) {
                    return fail(-7, "验证码错误");
                }
                r.me.devices.put(r.str("mobileId"), r.str("deviceName"));
                return ok(session(r.me));
            }
        });
        route("account/verityPassword", true, r -> {
            synchronized (lock) {
                return passwordMatches(r.me.password, r.str("password")) ? ok(Json.obj()) : fail(-1, "密码错误");
            }
        });
        route("account/changePassword", true, r -> {
            synchronized (lock) {
                if (r.str("password").isEmpty() || !r.str("password").equals(r.str("confirmPwd"))) {
                    return fail(-1, "两次输入的密码不一致");
                }
                if (safeCodes.containsKey(r.me.mobile) && !codeMatches(r.me.mobile, r)) {
                    return fail(-7, "验证码错误");
                }
                r.me.password = r.str("password");
                return ok(Json.obj());
            }
        });
        route("account/modifyMobileNum", true, r -> {
            synchronized (lock) {
                String mobile = r.str("mobile");
                if (!codeMatches(mobile, r)) {
                    return fail(-7, "验证码错误");
                }
                if (findByMobile(mobile) != null) {
                    return fail(-1, "该手机号已注册");
                }
                r.me.mobile = mobile;
                return ok(Json.obj("mobile", mobile));
            }
        });
        // binding a phone to a third-party account (apiCode sent when logged in)
        route("account/bindAccount", false, r -> {
            synchronized (lock) {
                String mobile = r.str("mobile");
                if (mobile.isEmpty() || r.str("password").isEmpty()
                        || !r.str("password").equals(r.str("confirmPwd"))) {
                    return fail(-1, "请输入手机号和一致的密码");
                }
                if (!codeMatches(mobile, r)) {
                    return fail(-7, "验证码错误");
                }
                Account a = r.me;
                if (findByMobile(mobile) != null && findByMobile(mobile) != a) {
                    return fail(-1, "该手机号已注册");
                }
                if (a == null) {
                    a = createAccount(mobile, r.str("password"), "");
                }
                a.mobile = mobile;
                a.password = r.str("password");
                return ok(session(a));
            }
        });
        for (String path : new String[]{"account/getProfile", "account/requestProfile"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    Account a = accounts.get(r.num("id") > 0 ? r.num("id") : r.me.aid);
                    if (a == null) {
                        return fail(-1, "用户不存在");
                    }
                    Map<String, Object> c = contact(r.me, a);
                    c.put("friendCount", a.friends.size());
                    c.put("followCount", a.follows.size());
                    c.put("fansCount", fansOf(a).size());
                    return ok(c);
                }
            });
        }
        for (String path : new String[]{"account/updateProfile", "account/updateUserInfo", "account/updateUserProfile",
                "account/editMTProfile"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    if (!r.str("name").isEmpty()) {
                        r.me.name = r.str("name");
                    }
                    if (!r.str("logo").isEmpty()) {
                        r.me.logo = r.str("logo");
                    }
                    return ok(profile(r.me));
                }
            });
        }
        route("account/cancelAccount", true, r -> {
            synchronized (lock) {
                byApiCode.remove(r.me.apiCode);
                r.me.apiCode = null;
                accounts.remove(r.me.aid);
                for (Account a : accounts.values()) {
                    a.friends.remove(r.me.aid);
                    a.follows.remove(r.me.aid);
                }
            }
            return ok(Json.obj());
        });
        route("account/getAccountConfigs", true, r -> ok(Json.obj()));
        route("account/setAccountConfig", true, r -> ok(Json.obj()));
        route("account/getMobilePerson", true, r -> {
            synchronized (lock) {
                // the person page asks by account (ContactHelper.queryMobilePerson)
                if (r.num("showAccountId") > 0) {
                    Account a = accounts.get(r.num("showAccountId"));
                    return a == null ? fail(-1, "账户不存在") : ok(contact(r.me, a));
                }
                for (Account a : accounts.values()) {
                    if (!a.mobile.isEmpty() && a.mobile.equals(r.str("mobile"))) {
                        return ok(contact(r.me, a));
                    }
                }
            }
            return fail(-1, "该手机号未注册");
        });
        // --- splash ad (AldeRioApi.requestSplashAd)
        route("common/requestSplashAd", false, r -> ok(Json.obj("img", splashImg, "url", splashUrl)));
        // --- relations (contacts tab)
        route("relation/getFriendList", true, r -> ok(Json.obj("list", contacts(r.me, r.me.friends))));
        route("relation/getFollowList", true, r -> ok(Json.obj("list", contacts(r.me, whose(r).follows))));
        route("relation/getFansList", true, r -> ok(Json.obj("list", contacts(r.me, fansOf(whose(r))))));
        route("relation/getFollowerList", true, r -> ok(Json.obj("list", contacts(r.me, fansOf(r.me)))));
        route("relation/follow", true, r -> follow(r, true));
        route("relation/addFollow", true, r -> follow(r, true));
        route("relation/cancelFollow", true, r -> follow(r, false));
        route("relation/unfollow", true, r -> follow(r, false));
        // --- messages (message tab and chat)
        route("message/sendIm", true, this::sendIm);
        // one message to each of receiverAids (comma separated)
        route("message/sendBatchIm", true, r -> {
            List<Object> ids = new ArrayList<>();
            for (long to : idsIn(r.str("receiverAids"))) {
                if (to == r.me.aid) {
                    continue;
                }
                Map<String, String> one = new HashMap<>(r.params);
                one.put("receiverAccountId", String.valueOf(to));
                Map<String, Object> answer = sendIm(new Req(r.path, one, r.me, r.body));
                if (Boolean.TRUE.equals(answer.get("ok"))) {
                    ids.add(((Map<?, ?>) answer.get("data")).get("chatId"));
                }
            }
            return ok(Json.obj("chatIds", ids, "createTime", System.currentTimeMillis()));
        });
        route("message/getChatList", true, this::chatList);
        route("message/getConversationList", true, this::conversationList);
        route("message/revocationIm", true, r -> {
            synchronized (lock) {
                messages.removeIf(m -> ((Long) m.get("id")) == r.num("chatId") && ((Long) m.get("sAid")) == r.me.aid);
            }
            return ok(Json.obj());
        });
        // --- feed (circle of friends)
        route("feed/publishPost", true, this::publishPost);
        route("feed/publishMoment", true, this::publishPost);
        route("feed/publishFeed", true, this::publishPost);
        route("feed/requestPublishPost", true, this::publishPost);
        route("feed/getFriendFeed", true, this::friendFeed);
        route("feed/getPersonFeed", true, this::personFeed);
        route("feedComment/addComment", true, this::addComment);
        // FeedApi sends the post as feed_id; appId is still read for other callers
        route("feedComment/getCommentList", true, r -> {
            synchronized (lock) {
                return ok(Json.obj("list", commentsOf(feedIdOf(r))));
            }
        });
        route("feedComment/getAllCommentList", true, r -> {
            synchronized (lock) {
                return ok(Json.obj("list", commentsOf(feedIdOf(r))));
            }
        });
        route("feedComment/deleteComment", true, this::deleteComment);
        route("feed/getFeed", true, r -> {
            synchronized (lock) {
                Map<String, Object> p = postById(feedIdOf(r));
                return p == null ? fail(-1, "动态不存在或已删除") : ok(postView(r.me, p));
            }
        });
        route("feed/like", true, r -> like(r, true));
        route("feed/unlike", true, r -> like(r, false));
        route("feed/deleteFeed", true, this::deleteFeed);
        for (String path : new String[]{"feed/getPostDetail", "feed/getPostInfo", "feed/requestFeedDetail"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    Map<String, Object> p = postById(feedIdOf(r));
                    return p == null ? fail(-1, "动态不存在或已删除") : ok(postView(r.me, p));
                }
            });
        }
        // the other comment calls of the API layer (postId, replyId, imageJson)
        route("feed/addComment", true, this::addComment);
        route("feed/deleteComment", true, this::deleteComment);
        route("feed/getCommentList", true, r -> {
            synchronized (lock) {
                return ok(Json.obj("list", commentsOf(feedIdOf(r))));
            }
        });
        // --- article comments: created ones list under their article (or all of them for a home)
        route("articleComment/createComment", true, r -> {
            synchronized (lock) {
                long id = nextId++;
                long now = System.currentTimeMillis();
                Map<String, Object> c = Json.obj("id", id, "articleId", r.num("articleId"), "targetId", r.num("targetId"),
                        "senderAid", r.me.aid, "content", r.str("content"), "atAids", r.str("atAids"),
                        "scoreFlag", (int) r.num("scoreFlag"), "score", r.str("score").isEmpty() ? 0 : r.num("score"),
                        "topic", r.str("topic"), "createTime", now, "status", 0, "agreeNum", 0, "disAgreeNum", 0,
                        "replyNum", 0);
                c.put("sender", profile(r.me));
                for (Map<String, Object> t : articleComments) {
                    if (((Long) t.get("id")) == r.num("targetId")) {
                        c.put("targetAid", t.get("senderAid"));
                        t.put("replyNum", ((Integer) t.get("replyNum")) + 1);
                    }
                }
                articleComments.add(0, c);
                return ok(c);
            }
        });
        for (String path : new String[]{"articleComment/getHomeCommentList", "articleComment/getRelationCommentList",
                "articleComment/getHotCommentList", "articleComment/getSonCommentList",
                "articleComment/getCommentListBySenderAid", "articleComment/getCommentListByTargetAid",
                "articleComment/getCommentListByIds"}) {
            route(path, true, r -> ok(Json.obj("list", articleCommentsFor(r))));
        }
        route("articleComment/getComment", true, r -> {
            synchronized (lock) {
                for (Map<String, Object> c : articleComments) {
                    if (((Long) c.get("id")) == r.num("commentId")) {
                        return ok(c);
                    }
                }
                return fail(-1, "评论不存在");
            }
        });
        route("articleComment/deleteComment", true, r -> {
            synchronized (lock) {
                boolean gone = articleComments.removeIf(c -> ((Long) c.get("id")) == r.num("commentId")
                        && ((Long) c.get("senderAid")) == r.me.aid);
                return gone ? ok(Json.obj()) : fail(-1, "评论不存在");
            }
        });
        // --- rooms
        route("room/createRoom", true, this::createRoom);
        for (String path : new String[]{"room/getRoom", "room/getRoom.jsp"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    Map<String, Object> room = rooms.get(r.num("roomId"));
                    return room == null ? fail(-1, "群不存在") : ok(roomView(r.me, room));
                }
            });
        }
        route("room/joinRoom", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("roomId"));
                if (room == null) {
                    return fail(-1, "群不存在");
                }
                if (!memberIds(room).contains(r.me.aid)) {
                    memberIds(room).add(r.me.aid);
                }
                return ok(roomView(r.me, room));
            }
        });
        // --- wallet and payment (WalletApi): records kept, nothing is ever paid (status 1 = waiting)
        route("paywallet/getWallet", true, r -> ok(Json.obj("wallet", wallet(r.me))));
        route("paywallet/activeWallet", true, r -> {
            synchronized (lock) {
                if (r.str("passWord").isEmpty() || !r.str("passWord").equals(r.str("passConfirm"))) {
                    return fail(-1, "两次输入的支付密码不一致");
                }
                r.me.walletActive = true;
                r.me.payPassword = r.str("passWord");
                return ok(Json.obj("wallet", wallet(r.me)));
            }
        });
        route("paywallet/setPassWord", true, r -> {
            synchronized (lock) {
                if (r.str("passWord").isEmpty() || !r.str("passWord").equals(r.str("passConfirm"))) {
                    return fail(-1, "两次输入的支付密码不一致");
                }
                r.me.payPassword = r.str("passWord");
                return ok(Json.obj());
            }
        });
        route("paywallet/getConfiguration", true, r -> ok(Json.obj("config", Json.obj())));
        route("paywallet/sendSMSCode", true, r -> ok(Json.obj()));
        route("paywallet/authSMSCode", true, r -> ok(Json.obj()));
        // bills: WalletTransactionAct reads data.records (TransactionRecord: amount, createTime, subject, unit)
        route("paywallet/getRecords", true, r -> {
            synchronized (lock) {
                List<Object> records = new ArrayList<>();
                for (int i = r.me.walletRecords.size() - 1; i >= 0; i--) {
                    Map<String, Object> rec = r.me.walletRecords.get(i);
                    Map<String, Object> bill = new LinkedHashMap<>(rec);
                    bill.put("amount", String.valueOf(rec.get("amount")));
                    bill.put("createTime", String.valueOf(rec.get("createTime")));
                    bill.put("subject", ((Integer) rec.get("status")) == 2 ? "充值" : "充值(未支付)");
                    bill.put("unit", "豆");
                    records.add(bill);
                }
                return ok(Json.obj("currencyType", (int) r.num("currencyType"), "showType", (int) r.num("showType"),
                        "pageSize", (int) r.num("pageSize"), "pageNum", (int) r.num("pageNum"),
                        "records", records, "list", records));
            }
        });
        route("payment/createCharge", true, this::createOrder);
        route("payment/queryCharge", true, r -> {
            synchronized (lock) {
                return ok(Json.obj("orderId", r.str("orderId"), "status", 1, "wallet", wallet(r.me)));
            }
        });
        route("room/updateGroupNotice", true, r -> updateRoomField(r, "noticeStr", r.str("notice")));
        route("room/updateGroupDes", true, r -> updateRoomField(r, "des", r.str("des")));
        for (String flag : new String[]{"JoinFlag", "InviteFlag", "TempChatFlag", "AutoApplyInviteFlag",
                "DisableChatFlag"}) {
            String field = Character.toLowerCase(flag.charAt(0)) + flag.substring(1);
            route("room/change" + flag, true, r -> updateRoomField(r, field, (int) r.num("flag")));
        }
        route("room/changeChatRestriction", true, r -> updateRoomField(r, "chatRestriction", (int) r.num("second")));
        route("room/updateRoom", true, this::updateRoom);
        route("room/getOfficalTagList", true, r -> ok(Json.obj("list", new ArrayList<>())));
        route("room/deletePerson", true, r -> removeMembers(r, r.num("roomId"), Collections.singleton(r.num("personId"))));
        route("home/removeMembers", true, r -> removeMembers(r, r.num("homeInfoId"), idsIn(r.str("aids"))));
        route("home/removeGroupMembers", true,
                r -> removeMembers(r, r.num("talkGroupInfoId"), idsIn(r.str("memberIds"))));
        route("home/quitHome", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("homeId"));
                if (room == null) {
                    return fail(-1, "群不存在");
                }
                memberIds(room).remove(r.me.aid);
                return ok(Json.obj());
            }
        });
        route("home/updateHomeName", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("homeInfoId"));
                if (room == null) {
                    return fail(-1, "群不存在");
                }
                room.put("name", r.str("newName"));
                return ok(Json.obj());
            }
        });
        route("home/getMembers", true, r -> {
            synchronized (lock) {
                return ok(Json.obj("list", membersOf(rooms.get(r.num("homeId")))));
            }
        });
        for (String path : new String[]{"home/requestHomeList", "home/getMyHomeList"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    List<Object> list = new ArrayList<>();
                    for (Map<String, Object> room : rooms.values()) {
                        if (memberIds(room).contains(r.me.aid)) {
                            list.add(roomView(r.me, room));
                        }
                    }
                    return ok(Json.obj("list", list));
                }
            });
        }
        // --- custom stickers (tag, picjar: the picture's stored path)
        route("message/getUserDefinedFace", true, r -> {
            synchronized (lock) {
                List<Object> list = new ArrayList<>();
                for (String path : r.me.faces.getOrDefault(r.num("tag"), Collections.emptyList())) {
                    list.add(Json.obj("picjar", path, "filePath", path, "tag", r.num("tag")));
                }
                return ok(Json.obj("list", list));
            }
        });
        route("message/addUserDefinedFace", true, r -> {
            synchronized (lock) {
                if (r.str("picjar").isEmpty()) {
                    return fail(-1, "图片为空");
                }
                r.me.faces.computeIfAbsent(r.num("tag"), k -> new ArrayList<>()).add(r.str("picjar"));
                return ok(Json.obj());
            }
        });
        route("message/removeUserDefinedFace", true, r -> {
            synchronized (lock) {
                List<String> paths = r.me.faces.get(r.num("tag"));
                if (paths != null) {
                    paths.remove(r.str("picjar"));
                }
                return ok(Json.obj());
            }
        });
        // --- chat odds and ends the room screens call
        route("message/getImCommentList", true, r -> ok(Json.obj("list", new ArrayList<>())));
        route("message/likeIm", true, r -> ok(Json.obj()));
        route("message/unlikeIm", true, r -> ok(Json.obj()));
        route("message/getChatBackground", true, r -> ok(Json.obj()));
        route("message/getHomeChatBackground", true, r -> ok(Json.obj()));
        route("account/editLatlng", true, r -> ok(Json.obj()));
        route("feed/getLikeFeedPersonList", true, r -> {
            synchronized (lock) {
                Map<String, Object> p = postById(feedIdOf(r));
                Object list = p == null ? new ArrayList<>() : postView(r.me, p).get("likePersonList");
                return ok(Json.obj("list", list));
            }
        });
        // --- homes (group chats made by home/createHome; their members)
        route("home/createHome", true, this::createHome);
        route("home/createAldeRio", true, this::createHome);
        route("home/getHomeInfo", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("homeId"));
                return room == null ? fail(-1, "群不存在") : ok(roomView(r.me, room));
            }
        });
        route("home/getMemberList", true, r -> {
            synchronized (lock) {
                long id = r.num("orgId") > 0 ? r.num("orgId") : r.num("homeId");
                return ok(Json.obj("list", membersOf(rooms.get(id))));
            }
        });
        // --- friend and fans-friend requests: kept for the other account until handled
        for (String path : new String[]{"relation/applyFriend", "relation/sendFriendRequest",
                "relation/sendAddFriendRequest", "relation/sendFriendApply", "relation/applyAddFriend"}) {
            route(path, true, r -> request(r, false));
        }
        route("relation/applyFansFriend", true, r -> request(r, true));
        for (String path : new String[]{"relation/acceptFriendRequest", "relation/acceptFriendApply",
                "relation/handleFriendApply"}) {
            route(path, true, r -> answerRequest(r, false));
        }
        for (String path : new String[]{"relation/acceptFansFriendRequest", "relation/handleFansFriendApply",
                "relation/replyFansRequest"}) {
            route(path, true, r -> answerRequest(r, true));
        }
        route("relation/getNewFriendList", true, r -> ok(Json.obj("list", requestsTo(r.me, false))));
        route("relation/getNewFansList", true, r -> ok(Json.obj("list", requestsTo(r.me, true))));
        route("relation/deleteNewFans", true, r -> {
            synchronized (lock) {
                r.me.fansRequests.remove(r.num("accountId"));
            }
            return ok(Json.obj());
        });
        for (String path : new String[]{"relation/deleteFriend", "relation/removeContact"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    long other = r.num("accountId");
                    r.me.friends.remove(other);
                    Account o = accounts.get(other);
                    if (o != null) {
                        o.friends.remove(r.me.aid);
                    }
                }
                return ok(Json.obj());
            });
        }
        for (String path : new String[]{"relation/followQuietly", "relation/quietlyFollow", "relation/followUser"}) {
            route(path, true, r -> follow(r, true));
        }
        route("relation/unfollowUser", true, r -> {
            synchronized (lock) {
                r.me.follows.remove(r.num("aid"));
            }
            return ok(Json.obj());
        });
        route("relation/getPersonProfile", true, r -> {
            synchronized (lock) {
                Account a = accounts.get(r.num("accountId"));
                return a == null ? fail(-1, "用户不存在") : ok(contact(r.me, a));
            }
        });
        route("relation/getContactsByAids", true, r -> ok(Json.obj("list", contacts(r.me, idsIn(r.str("aidList"))))));
        route("account/searchAccountListByName", true, r -> search(r, r.str("keyword")));
        route("relation/searchFriend", true, r -> search(r, r.str("content")));
        route("relation/searchPersons", true, r -> search(r, r.str("key")));
        route("relation/setRemarkName", true, r -> {
            synchronized (lock) {
                r.me.remarks.put(r.num("accountId"), r.str("remarkName"));
            }
            return ok(Json.obj());
        });
        route("relation/addToBlacklist", true, r -> {
            synchronized (lock) {
                if (!accounts.containsKey(r.num("accountId"))) {
                    return fail(-1, "用户不存在");
                }
                r.me.blocked.add(r.num("accountId"));
            }
            return ok(Json.obj());
        });
        for (String path : new String[]{"relation/removeFromBlackList", "relation/removeFromBlacklist"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    r.me.blocked.remove(r.num("accountId"));
                }
                return ok(Json.obj());
            });
        }
        // GroupBlackList reads each person from profileSimple
        route("relation/getBlackList", true, r -> ok(Json.obj("list", withProfileSimple(contacts(r.me, r.me.blocked)))));
        route("account/searchAccount", true, r -> search(r, r.str("matchStr")));
        // my contacts whose name or mobile contains the keyword
        route("relation/searchContacts", true, r -> {
            synchronized (lock) {
                List<Object> list = new ArrayList<>();
                String kw = r.str("keyword");
                for (long aid : r.me.friends) {
                    Account a = accounts.get(aid);
                    if (a != null && !kw.isEmpty() && (a.name.contains(kw) || a.mobile.contains(kw))) {
                        list.add(contact(r.me, a));
                    }
                }
                return ok(Json.obj("list", list));
            }
        });
        // the registered accounts among the phone's contacts (mobiles comma separated)
        route("relation/queryContactsByMobiles", true, r -> {
            synchronized (lock) {
                List<Object> list = new ArrayList<>();
                for (String mobile : r.str("mobiles").split("[,;\\s\\[\\]\"]+")) {
                    Account a = mobile.isEmpty() ? null : findByMobile(mobile);
                    if (a != null && a != r.me) {
                        Map<String, Object> c = contact(r.me, a);
                        c.put("inviteFlag", inviteFlag(r.me, a));
                        list.add(c);
                    }
                }
                // GroupLocalContactActivity matches them by profileSimple's mobile
                return ok(Json.obj("list", withProfileSimple(list)));
            }
        });
        // --- collections and self-records (MyRecord items)
        route("collect/addCollect", true, r -> {
            synchronized (lock) {
                Map<String, Object> c = record(r.me, (int) r.num("type"), r.str("content"), r.str("mediaList"));
                c.put("fromAccountId", r.num("fromAccountId"));
                c.put("filePath", r.str("filePath"));
                r.me.collects.add(0, c);
                return ok(Json.obj("id", String.valueOf(c.get("id"))));
            }
        });
        route("collect/deleteCollect", true, r -> {
            synchronized (lock) {
                Set<String> ids = new LinkedHashSet<>();
                for (Long id : idsIn(r.str("ids"))) {
                    ids.add(String.valueOf(id));
                }
                String filePath = r.str("filePath");
                r.me.collects.removeIf(c -> ids.contains(String.valueOf(c.get("id")))
                        || (ids.isEmpty() && !filePath.isEmpty() && filePath.equals(c.get("filePath"))));
            }
            return ok(Json.obj());
        });
        route("feed/getCollectList", true, r -> ok(Json.obj("list", collectsOf(r.me, r.str("keyword"), r.str("recordIds")))));
        route("feed/searchCollectList", true, r -> ok(Json.obj("list", collectsOf(r.me, r.str("keyword"), r.str("loadedIds")))));
        route("relation/publishRecord", true, r -> {
            synchronized (lock) {
                Map<String, Object> rec = record(r.me, (int) r.num("type"), r.str("content"), r.str("mediaList"));
                rec.put("extJsonStr", r.str("json"));
                r.me.records.add(0, rec);
                return ok(Json.obj("id", rec.get("id")));
            }
        });
        route("relation/getMyRecordList", true, r -> {
            synchronized (lock) {
                return ok(Json.obj("list", new ArrayList<>(r.me.records)));
            }
        });
        // --- account defence and devices (account & security)
        route("account/defendAccount", true, r -> {
            synchronized (lock) {
                r.me.defended = true;
                r.me.devices.put(r.str("mobileId"), r.str("deviceName"));
            }
            return ok(Json.obj("defendFlag", 1));
        });
        route("account/undefendAccount", true, r -> {
            synchronized (lock) {
                r.me.defended = false;
                r.me.devices.clear();
            }
            return ok(Json.obj("defendFlag", 0));
        });
        route("account/findDeviceView", true, r -> {
            synchronized (lock) {
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, String> d : r.me.devices.entrySet()) {
                    list.add(Json.obj("mobileId", d.getKey(), "deviceName", d.getValue()));
                }
                return ok(Json.obj("list", list, "defendFlag", r.me.defended ? 1 : 0));
            }
        });
        route("account/deleteDevice", true, r -> {
            synchronized (lock) {
                r.me.devices.remove(r.str("mobileId"));
            }
            return ok(Json.obj());
        });
        // --- update check: the newest version is the one the app runs (versionCode sent or 0)
        route("account/getLatestVersion", false, r -> ok(Json.obj("versionCode", 0, "versionName", "",
                "updateLog", "", "downloadUrl", "", "forceUpdate", 0)));
        // --- relation-depth posts: per-channel counts (nothing is kept of channels: zeros)
        route("rmsg/fetchChannelStatistics", true, r -> {
            List<Object> list = new ArrayList<>();
            for (Long id : idsIn(r.str("channelIds"))) {
                list.add(Json.obj("channelId", id, "sendCount", 0, "beCommentCount", 0, "beVoteCount", 0,
                        "beLikeCount", 0));
            }
            return ok(Json.obj("list", list));
        });
        // --- reward help would move money: refused like every payment here
        route("rmsg/acceptRewardHelp", true, r -> fail(-1, "支付暂不可用"));
        // --- equity wallet (sign in, config); no keys or rewards are kept
        route("wallet/login", true, r -> ok(Json.obj("aid", r.me.aid, "token", r.me.apiCode)));
        route("wallet/getConfig", true, r -> ok(Json.obj()));
        // --- uploads
        route("file/upload", true, this::upload);
        // --- issue #8: account

        // --- issue #9: IM

        // --- issue #10: contacts
        // outside apps handing over an avatar (ChangeNFTIconAct): their registration, then the logo
        route("common/getClientInfo", true, r -> {
            synchronized (lock) {
                String secret = clients.get(r.str("client_id"));
                return secret == null ? fail(-1, "应用不存在")
                        : ok(Json.obj("client_id", r.str("client_id"), "client_secret", secret));
            }
        });
        route("common/updateNftLogo", true, r -> {
            synchronized (lock) {
                if (r.str("logoUrl").isEmpty()) {
                    return fail(-1, "头像地址为空");
                }
                r.me.logo = r.str("logoUrl");
                return ok(profile(r.me));
            }
        });
        // the terms of becoming my fans-friend: settingJson {day, price}; price -1 asks no payment
        route("relation/setFansAddSetting", true, r -> {
            String setting = r.str("settingJson").trim();
            if (!setting.startsWith("{") || !setting.endsWith("}")) {
                return fail(-1, "设置格式错误");
            }
            synchronized (lock) {
                fansSettings.put(r.me.aid, setting);
            }
            return ok(Json.obj());
        });
        // private notes about a contact (RemarkActivity): {remarkDes, mobiles, remarkImage}
        route("relation/setRemarkInfo", true, r -> {
            synchronized (lock) {
                if (!accounts.containsKey(r.num("accountId"))) {
                    return fail(-1, "用户不存在");
                }
                remarkInfos.put(r.me.aid + ":" + r.num("accountId"), r.str("remarkInfo"));
            }
            return ok(Json.obj());
        });
        // person tags (PersonTagStateController): tagList [{personTag, count, aids}] and personToTag {aid: "tag tag"}
        route("relation/getPersonTagList", true, r -> ok(personTagList(r.me)));
        route("relation/updatePersonTags", true, r -> {
            synchronized (lock) {
                Set<String> tags = new LinkedHashSet<>();
                for (String t : r.str("personTags").trim().split("\\s+")) {
                    if (!t.isEmpty()) {
                        tags.add(t);
                    }
                }
                tagsOf(r.me).put(r.num("personId"), tags);
            }
            return ok(Json.obj());
        });
        route("relation/createPersonTag", true, r -> {
            synchronized (lock) {
                String name = r.str("tagName").trim();
                if (name.isEmpty() || name.contains(" ")) {
                    return fail(-1, "标签名不能为空或含空格");
                }
                for (long aid : idsIn(r.str("aids"))) {
                    tagsOf(r.me).computeIfAbsent(aid, k -> new LinkedHashSet<>()).add(name);
                }
            }
            return ok(Json.obj());
        });
        route("relation/deletePersonTag", true, r -> {
            synchronized (lock) {
                for (Set<String> tags : tagsOf(r.me).values()) {
                    tags.remove(r.str("personTag"));
                }
            }
            return ok(Json.obj());
        });
        route("relation/renamePersonTag", true, r -> {
            synchronized (lock) {
                for (Set<String> tags : tagsOf(r.me).values()) {
                    if (tags.remove(r.str("oldTag"))) {
                        tags.add(r.str("tagName"));
                    }
                }
            }
            return ok(Json.obj());
        });

        // --- issue #11: feed

        // --- issue #12: notes, articles, channels, organisations

        // --- issue #13: circles and rooms

        // --- issue #14: media

        // --- issue #15: wallet

        // --- issue #16: map, calendar, search, share, links, notifications

    }

    // ------------------------------------------------------------ account

    private Account createAccount(String mobile, String password, String name) {
        Account a = new Account();
        a.aid = nextAid++;
        a.mobile = mobile;
        a.password = password;
        a.name = name == null || name.isEmpty() ? mobile : name;
        accounts.put(a.aid, a);
        return a;
    }

    private Account findByMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (!a.mobile.isEmpty() && a.mobile.equals(mobile)) {
                return a;
            }
        }
        return null;
    }

    private Map<String, Object> sendSafeCode(Req r) {
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (lock) {
            safeCodes.put(r.str("mobile"), code);
        }
        return ok(Json.obj());
    }

    /** The code sent (as "code" or "safeCode") is the one last sent to the mobile. */
    private boolean codeMatches(String mobile, Req r) {
        String code = safeCodes.get(mobile);
        return code != null && (code.equals(r.str("code")) || code.equals(r.str("safeCode")));
    }

    /** Confirms an SMS code (sent as "code" or "safeCode"); data.safeCode is what regMobile then sends. */
    private Map<String, Object> confirmSafeCode(Req r) {
        synchronized (lock) {
            if (!codeMatches(r.str("mobile"), r)) {
                return fail(-7, "验证码错误");
            }
            return ok(Json.obj("safeCode", safeCodes.get(r.str("mobile"))));
        }
    }

    /** account/oauthLogin: the account of this QQ/WeChat id (made on first use, with no phone yet). */
    private Map<String, Object> oauthLogin(Req r) {
        synchronized (lock) {
            if (r.str("oauthId").isEmpty()) {
                return fail(-1, "授权失败");
            }
            String key = r.num("oauthType") + ":" + r.str("oauthId");
            Account a = oauthIds.containsKey(key) ? accounts.get(oauthIds.get(key)) : null;
            if (a == null) {
                a = createAccount("", UUID.randomUUID().toString(), r.str("name"));
                a.logo = r.str("logo");
                a.gender = (int) r.num("gender");
                oauthIds.put(key, a.aid);
            }
            a.mobileId = r.str("mobileId");
            Map<String, Object> data = session(a);
            data.put("bindFlag", a.mobile.isEmpty() ? 0 : 1);
            data.put("mobile", a.mobile);
            return ok(data);
        }
    }

    private Map<String, Object> register(Req r) {
        synchronized (lock) {
            String mobile = r.str("mobile");
            if (mobile.isEmpty() || r.str("password").isEmpty()) {
                return fail(-1, "请输入手机号和密码");
            }
            if (findByMobile(mobile) != null) {
                return fail(-1, "该手机号已注册");
            }
            String code = safeCodes.get(mobile);
            if (code != null && !code.equals(r.str("safeCode"))) {
                return fail(-7, "验证码错误");
            }
            Account a = createAccount(mobile, r.str("password"), r.str("name"));
            a.logo = r.str("logo");
            a.gender = (int) r.num("gender");
            a.mobileId = r.str("mobileId");
            return ok(session(a));
        }
    }

    private Map<String, Object> login(Req r) {
        synchronized (lock) {
            Account a = findByMobile(r.str("mobileOrEmail"));
            if (a == null || !passwordMatches(a.password, r.str("password"))) {
                return fail(-1, "用户名或密码错误");
            }
            a.mobileId = r.str("mobileId");
            return ok(session(a));
        }
    }

    /** The device check: the account's last login must have come from this device (mobileId). */
    private Map<String, Object> checkMobileId(Req r) {
        synchronized (lock) {
            Account a = accounts.get(r.num("accountId"));
            if (a == null) {
                return fail(-1, "用户不存在");
            }
            if (!a.mobileId.isEmpty() && !a.mobileId.equals(r.str("mobileId"))) {
                return fail(-2, "你的账号已经在其他设备登录");
            }
            return ok(Json.obj());
        }
    }

    private Map<String, Object> resetPassword(Req r) {
        synchronized (lock) {
            Account a = findByMobile(r.str("mobile"));
            String code = safeCodes.get(r.str("mobile"));
            if (a == null || code == null || !code.equals(r.str("safeCode"))) {
                return fail(-7, "验证码错误");
            }
            a.password = r.str("password");
            return ok(Json.obj());
        }
    }

    /** The app sends the password raw or digested (MD5, hex); either matches the stored one. */
    private static boolean passwordMatches(String stored, String sent) {
        return stored.equals(sent) || md5(stored).equalsIgnoreCase(sent);
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new session: the login answer's data (AccountInfo / CloudContact.toCloudContact read it). */
    private Map<String, Object> session(Account a) {
        if (a.apiCode != null) {
            byApiCode.remove(a.apiCode);
        }
        a.apiCode = UUID.randomUUID().toString().replace("-", "");
        byApiCode.put(a.apiCode, a);
        Map<String, Object> data = Json.obj(
                "apiCode", a.apiCode,
                "aid", a.aid,
                "loginStatus", 1,
                "regCode", "",
                "checkCode", "",
                "followCount", a.follows.size(),
                "pushCenterUrl", pushCenterUrl,
                "imageServerUrl", "", "audioServerUrl", "", "videoServerUrl", "", "fileServerUrl", "");
        data.put("profile", profile(a));
        return data;
    }

    private static Map<String, Object> profile(Account a) {
        return Json.obj("aid", a.aid, "accountId", a.aid, "name", a.name, "logo", a.logo, "mobile", a.mobile,
                "gender", a.gender);
    }

    /** One contact as the contact parsers read it: relation flags at the top, the person in "profile". */
    private Map<String, Object> contact(Account me, Account other) {
        Map<String, Object> c = Json.obj("aid", other.aid, "accountId", other.aid,
                "friendFlag", me.friends.contains(other.aid) ? 1 : 0,
                "followFlag", me.follows.contains(other.aid) ? 1 : 0, "relationFlag", relationFlag(me, other),
                "remark", me.remarks.getOrDefault(other.aid, ""),
                "remarkName", me.remarks.getOrDefault(other.aid, ""),
                "blackFlag", me.blocked.contains(other.aid) ? 1 : 0, "profile", profile(other));
        // the terms of becoming their fans-friend, as they set them (relation/setFansAddSetting)
        if (fansSettings.containsKey(other.aid)) {
            c.put("fansFriendPrice", new Json.Raw(fansSettings.get(other.aid)));
        }
        return c;
    }

    private List<Object> contacts(Account me, Set<Long> ids) {
        List<Object> list = new ArrayList<>();
        synchronized (lock) {
            for (long id : ids) {
                Account a = accounts.get(id);
                if (a != null) {
                    list.add(contact(me, a));
                }
            }
        }
        return list;
    }

    /** The account a list is asked for (targetAccountId or userId), else the caller. */
    private Account whose(Req r) {
        synchronized (lock) {
            for (String key : new String[]{"targetAccountId", "userId"}) {
                Account a = accounts.get(r.num(key));
                if (a != null) {
                    return a;
                }
            }
            return r.me;
        }
    }

    /** The accounts that follow me. */
    private Set<Long> fansOf(Account me) {
        Set<Long> fans = new LinkedHashSet<>();
        synchronized (lock) {
            for (Account a : accounts.values()) {
                if (a.follows.contains(me.aid)) {
                    fans.add(a.aid);
                }
            }
        }
        return fans;
    }

    private Map<String, Object> follow(Req r, boolean on) {
        synchronized (lock) {
            Account other = target(r);
            if (other == null) {
                return fail(-1, "用户不存在");
            }
            long target = other.aid;
            if (on) {
                r.me.follows.add(target);
            } else {
                r.me.follows.remove(target);
            }
            return ok(Json.obj());
        }
    }

    // ------------------------------------------------------------ requests, search, records

    /** The account a request names: accountId (or id, or str), else the one with that mobile. */
    private Account target(Req r) {
        for (String key : new String[]{"accountId", "id", "str"}) {
            Set<Long> ids = idsIn(r.str(key));
            if (!ids.isEmpty() && accounts.containsKey(ids.iterator().next())) {
                return accounts.get(ids.iterator().next());
            }
        }
        return r.str("mobile").isEmpty() ? null : findByMobile(r.str("mobile"));
    }

    /** A friend (or fans-friend) request: kept for the other account until handled. */
    private Map<String, Object> request(Req r, boolean fans) {
        synchronized (lock) {
            Account other = target(r);
            if (other == null || other == r.me) {
                return fail(-1, "用户不存在");
            }
            String des = !r.str("des").isEmpty() ? r.str("des") : r.str("verify");
            (fans ? other.fansRequests : other.friendRequests).put(r.me.aid, des);
            return ok(Json.obj());
        }
    }

    /** Accepts (type other than 2, the refusal) a pending request from accountId. */
    private Map<String, Object> answerRequest(Req r, boolean fans) {
        synchronized (lock) {
            Account other = target(r);
            Map<Long, String> pending = fans ? r.me.fansRequests : r.me.friendRequests;
            if (other == null || !pending.containsKey(other.aid)) {
                return fail(-1, "申请不存在或已处理");
            }
            pending.remove(other.aid);
            if (r.num("type") != 2) {
                if (fans) {
                    other.follows.add(r.me.aid);
                } else {
                    r.me.friends.add(other.aid);
                    other.friends.add(r.me.aid);
                    r.me.follows.add(other.aid);
                    other.follows.add(r.me.aid);
                }
            }
            return ok(Json.obj());
        }
    }

    private List<Object> requestsTo(Account me, boolean fans) {
        List<Object> list = new ArrayList<>();
        synchronized (lock) {
            for (Map.Entry<Long, String> e : (fans ? me.fansRequests : me.friendRequests).entrySet()) {
                Account a = accounts.get(e.getKey());
                if (a != null) {
                    Map<String, Object> c = contact(me, a);
                    c.put("des", e.getValue());
                    c.put("status", 0);
                    // NewFansListAct reads the person from profileSimple; raid: the one asked
                    c.put("profileSimple", profile(a));
                    c.put("raid", me.aid);
                    list.add(c);
                }
            }
        }
        return list;
    }

    /** Accounts whose name or mobile contains the keyword (not the caller). */
    private Map<String, Object> search(Req r, String keyword) {
        List<Object> list = new ArrayList<>();
        synchronized (lock) {
            if (!keyword.isEmpty()) {
                for (Account a : accounts.values()) {
                    if (a != r.me && (a.name.contains(keyword) || a.mobile.contains(keyword))) {
                        Map<String, Object> c = contact(r.me, a);
                        c.put("addFriendFlag", 0);
                        list.add(c);
                    }
                }
            }
        }
        return ok(Json.obj("list", list, "size", list.size()));
    }

    /** A collection or self-record as MyRecord reads it. */
    private Map<String, Object> record(Account me, int type, String content, String mediaList) {
        return Json.obj("id", nextId++, "aid", me.aid, "loginId", me.aid, "type", type, "content", content,
                "mediaList", Json.rawArray(mediaList), "createTime", System.currentTimeMillis());
    }

    /** My collections, newest first, matching the keyword, leaving out the ids already loaded. */
    private List<Object> collectsOf(Account me, String keyword, String loadedIds) {
        Set<Long> loaded = idsIn(loadedIds);
        List<Object> list = new ArrayList<>();
        synchronized (lock) {
            for (Map<String, Object> c : me.collects) {
                if (!loaded.contains((Long) c.get("id"))
                        && (keyword.isEmpty() || String.valueOf(c.get("content")).contains(keyword))) {
                    list.add(c);
                }
            }
        }
        return list;
    }

    // ------------------------------------------------------------ messages

    private Map<String, Object> sendIm(Req r) {
        Map<String, Object> m;
        synchronized (lock) {
            long to = r.num("receiverAccountId");
            long homeId = r.num("homeId");
            if (homeId == 0 && !accounts.containsKey(to)) {
                return fail(-1, "用户不存在");
            }
            if (homeId == 0 && accounts.get(to).blocked.contains(r.me.aid)) {
                return fail(-1, "消息已发出，但被对方拒收了");
            }
            long id = nextId++;
            long now = System.currentTimeMillis();
            m = Json.obj("id", id, "chatId", id, "sAid", r.me.aid, "rAid", to, "homeId", homeId,
                    "content", r.str("content"), "fileType", (int) r.num("fileType"),
                    "filePath", r.str("filePath"), "fileImagePath", r.str("fileImagePath"),
                    "fileSize", r.num("fileSize"), "fileTime", r.num("fileTime"),
                    "createTime", now, "sendTime", now, "topicId", r.num("topicId"), "at", r.str("at"),
                    "parentId", r.num("parentId"), "anonymous", (int) r.num("anonymous"),
                    "forwardId", r.num("forwardId"), "ext", r.str("ext"), "type", r.num("homeId") > 0 ? 1 : 0);
            String ext = r.str("ext").trim();
            m.put("extJson", ext.startsWith("{") && ext.endsWith("}") ? new Json.Raw(ext) : Json.obj());
            m.put("sProfileSimple", profile(r.me));
            messages.add(m);
        }
        if (sink != null) {
            long to = (Long) m.get("rAid");
            if (to > 0) {
                sink.onMessage(to, Json.write(m));
            }
        }
        Object extJson = m.get("extJson");
        return ok(Json.obj("chatId", m.get("id"), "id", m.get("id"), "createTime", m.get("createTime"),
                "filePath", m.get("filePath"), "fileImagePath", m.get("fileImagePath"), "extJson", extJson));
    }

    /** message/getChatList: type 0 one-to-one with toAid, 1 the room homeId; older than lastChatId (0: newest). */
    private Map<String, Object> chatList(Req r) {
        long toAid = r.num("toAid");
        long homeId = r.num("homeId");
        long last = r.num("lastChatId");
        int num = (int) Math.max(1, Math.min(r.num("num") <= 0 ? 20 : r.num("num"), 200));
        List<Object> list = new ArrayList<>();
        synchronized (lock) {
            List<Map<String, Object>> all = new ArrayList<>(messages);
            Collections.reverse(all);
            for (Map<String, Object> m : all) {
                long id = (Long) m.get("id");
                long s = (Long) m.get("sAid");
                long t = (Long) m.get("rAid");
                boolean match = r.num("type") == 1 ? ((Long) m.get("homeId")) == homeId
                        : ((s == r.me.aid && t == toAid) || (s == toAid && t == r.me.aid));
                if (match && (last <= 0 || id < last)) {
                    list.add(m);
                    if (list.size() >= num) {
                        break;
                    }
                }
            }
        }
        Collections.reverse(list);
        return ok(Json.obj("list", list));
    }

    /** The latest message of each one-to-one conversation of the caller (message tab). */
    private Map<String, Object> conversationList(Req r) {
        Map<Long, Map<String, Object>> latest = new LinkedHashMap<>();
        synchronized (lock) {
            for (Map<String, Object> m : messages) {
                long s = (Long) m.get("sAid");
                long t = (Long) m.get("rAid");
                if (s == r.me.aid || t == r.me.aid) {
                    latest.remove(s == r.me.aid ? t : s);
                    latest.put(s == r.me.aid ? t : s, m);
                }
            }
        }
        List<Object> list = new ArrayList<>(latest.values());
        Collections.reverse(list);
        return ok(Json.obj("list", list));
    }

    // ------------------------------------------------------------ feed

    private Map<String, Object> publishPost(Req r) {
        synchronized (lock) {
            long id = nextId++;
            long now = System.currentTimeMillis();
            String media = !r.str("medialist").isEmpty() ? r.str("medialist")
                    : !r.str("mediaList").isEmpty() ? r.str("mediaList") : r.str("mediaJson");
            Map<String, Object> p = Json.obj("id", id, "aid", r.me.aid, "accountId", r.me.aid,
                    "content", r.str("content"), "title", r.str("title"), "mediaList", Json.rawArray(media),
                    "createTime", now, "ctime", now, "commentsNum", 0, "likeCount", 0,
                    "mtype", (int) r.num("mtype"),
                    "address", !r.str("address").isEmpty() ? r.str("address") : r.str("locationName"));
            p.put("profile", profile(r.me));
            p.put("sender", profile(r.me));
            posts.add(p);
            return ok(Json.obj("id", id, "addActiveScore", 0));
        }
    }

    private List<Object> feedOf(Account me, Set<Long> authors, int rows, String existIds) {
        Set<String> seen = new LinkedHashSet<>();
        for (String s : existIds.split(",")) {
            if (!s.trim().isEmpty()) {
                seen.add(s.trim());
            }
        }
        List<Object> list = new ArrayList<>();
        List<Map<String, Object>> all = new ArrayList<>(posts);
        Collections.reverse(all);
        for (Map<String, Object> p : all) {
            if (authors.contains((Long) p.get("aid")) && !seen.contains(String.valueOf(p.get("id")))) {
                list.add(postView(me, p));
                if (list.size() >= rows) {
                    break;
                }
            }
        }
        return list;
    }

    private Map<String, Object> friendFeed(Req r) {
        synchronized (lock) {
            Set<Long> authors = new LinkedHashSet<>(r.me.friends);
            authors.add(r.me.aid);
            int rows = r.num("rows") > 0 ? (int) r.num("rows") : 20;
            return ok(Json.obj("list", feedOf(r.me, authors, rows, r.str("existIds"))));
        }
    }

    private Map<String, Object> personFeed(Req r) {
        synchronized (lock) {
            long who = r.num("accountId") > 0 ? r.num("accountId") : r.me.aid;
            int rows = r.num("rows") > 0 ? (int) r.num("rows") : 20;
            return ok(Json.obj("list", feedOf(r.me, Collections.singleton(who), rows, r.str("existIds"))));
        }
    }

    private Map<String, Object> addComment(Req r) {
        synchronized (lock) {
            long postId = feedIdOf(r);
            Map<String, Object> post = postById(postId);
            if (post == null) {
                return fail(-1, "内容不存在");
            }
            long id = nextId++;
            long targetId = r.num("targetId") > 0 ? r.num("targetId") : r.num("replyId");
            String media = !r.str("medialist").isEmpty() ? r.str("medialist") : r.str("imageJson");
            Map<String, Object> c = Json.obj("id", id, "appId", postId, "appType", (int) r.num("appType"),
                    "targetId", targetId, "aid", r.me.aid, "content", r.str("content"),
                    "medialist", media, "createTime", System.currentTimeMillis(),
                    "ctime", System.currentTimeMillis(), "senderAid", r.me.aid, "valid", 1);
            c.put("profile", profile(r.me));
            c.put("sender", profile(r.me));
            for (Object o : comments) {
                Map<?, ?> target = (Map<?, ?>) o;
                if (((Long) target.get("id")) == targetId) {
                    c.put("targetAid", target.get("aid"));
                    c.put("targetComment", target);
                }
            }
            comments.add(c);
            post.put("commentsNum", ((Integer) post.get("commentsNum")) + 1);
            return ok(Json.obj("id", id));
        }
    }

    /**
     * Article comments matching what a list query names: the article (articleId), the comment
     * replied to (targetId, son lists), sender/target aids, or ids; existIds are left out.
     */
    private List<Object> articleCommentsFor(Req r) {
        Set<Long> loaded = idsIn(r.str("existIds"));
        Set<Long> ids = idsIn(r.str("ids"));
        int rows = r.num("rows") > 0 ? (int) r.num("rows") : 50;
        List<Object> list = new ArrayList<>();
        synchronized (lock) {
            for (Map<String, Object> c : articleComments) {
                boolean match = !loaded.contains((Long) c.get("id"))
                        && (r.num("articleId") <= 0 || ((Long) c.get("articleId")) == r.num("articleId"))
                        && (r.num("targetId") <= 0 || ((Long) c.get("targetId")) == r.num("targetId"))
                        && (ids.isEmpty() || !r.path.endsWith("ByIds") || ids.contains((Long) c.get("id")))
                        && (!r.path.endsWith("BySenderAid") || ((Long) c.get("senderAid")) == aidParam(r))
                        && (!r.path.endsWith("ByTargetAid") || aidParam(r) == toLong(c.get("targetAid")));
                if (match) {
                    list.add(c);
                    if (list.size() >= rows) {
                        break;
                    }
                }
            }
        }
        return list;
    }

    private static long aidParam(Req r) {
        for (String key : new String[]{"senderAid", "targetAid", "aid", "accountId"}) {
            if (r.num(key) > 0) {
                return r.num(key);
            }
        }
        return r.me.aid;
    }

    private static long toLong(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : 0;
    }

    /** The post a feed request names: feed_id (FeedApi), else appId, postId, postInfoId or id. */
    private static long feedIdOf(Req r) {
        for (String key : new String[]{"feed_id", "appId", "postId", "postInfoId", "id"}) {
            if (r.num(key) > 0) {
                return r.num(key);
            }
        }
        return 0;
    }

    private Map<String, Object> postById(long id) {
        for (Map<String, Object> p : posts) {
            if (((Long) p.get("id")) == id) {
                return p;
            }
        }
        return null;
    }

    /** A post as one viewer sees it: its like count and the viewer's like flag, its comments. */
    private Map<String, Object> postView(Account me, Map<String, Object> p) {
        Map<String, Object> copy = new LinkedHashMap<>(p);
        Set<Long> who = likes.getOrDefault((Long) p.get("id"), Collections.emptySet());
        copy.put("likeCount", who.size());
        copy.put("likeFlag", me != null && who.contains(me.aid) ? 1 : 0);
        List<Object> likers = new ArrayList<>();
        for (long aid : who) {
            Account a = accounts.get(aid);
            if (a != null) {
                likers.add(profile(a));
            }
        }
        copy.put("likePersonList", likers);
        List<Object> list = commentsOf((Long) p.get("id"));
        copy.put("commentList", list);
        copy.put("commentsNum", list.size());
        copy.put("allCommentCount", list.size());
        return copy;
    }

    private Map<String, Object> like(Req r, boolean on) {
        synchronized (lock) {
            Map<String, Object> p = postById(feedIdOf(r));
            if (p == null) {
                return fail(-1, "动态不存在或已删除");
            }
            Set<Long> who = likes.computeIfAbsent((Long) p.get("id"), k -> new LinkedHashSet<>());
            if (on) {
                who.add(r.me.aid);
            } else {
                who.remove(r.me.aid);
            }
            return ok(Json.obj("likeCount", who.size(), "likeFlag", on ? 1 : 0));
        }
    }

    /** feed/deleteFeed: the caller's own posts named in "ids" (comma separated). */
    private Map<String, Object> deleteFeed(Req r) {
        synchronized (lock) {
            Set<Long> ids = idsIn(r.str("ids"));
            posts.removeIf(p -> ids.contains((Long) p.get("id")) && ((Long) p.get("aid")) == r.me.aid);
            return ok(Json.obj());
        }
    }

    /** feedComment/deleteComment (comment_id): the caller's comment, or any on the caller's post. */
    private Map<String, Object> deleteComment(Req r) {
        synchronized (lock) {
            long id = r.num("comment_id") > 0 ? r.num("comment_id") : r.num("commentId");
            Map<String, Object> c = null;
            for (Map<String, Object> x : comments) {
                if (((Long) x.get("id")) == id) {
                    c = x;
                }
            }
            if (c == null) {
                return fail(-1, "评论不存在");
            }
            Map<String, Object> post = postById((Long) c.get("appId"));
            boolean mine = ((Long) c.get("aid")) == r.me.aid
                    || (post != null && ((Long) post.get("aid")) == r.me.aid);
            if (!mine) {
                return fail(-1, "无权删除");
            }
            comments.remove(c);
            return ok(Json.obj());
        }
    }

    /** The numbers in a list text: "1,2,3", "[1,2]" or a JSON array of objects with ids alike. */
    static Set<Long> idsIn(String text) {
        Set<Long> ids = new LinkedHashSet<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+").matcher(text == null ? "" : text);
        while (m.find()) {
            try {
                ids.add(Long.parseLong(m.group()));
            } catch (NumberFormatException ignored) {
                // too long for an id
            }
        }
        return ids;
    }

    private List<Object> commentsOf(long postId) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : comments) {
            if (((Long) c.get("appId")) == postId) {
                list.add(c);
            }
        }
        return list;
    }

    // ------------------------------------------------------------ rooms

    private Map<String, Object> createRoom(Req r) {
        synchronized (lock) {
            long id = nextId++;
            Map<String, Object> room = Json.obj("id", id, "roomId", id, "name", r.str("name"),
                    "logo", r.str("logo"), "des", r.str("des"), "creatorAid", r.me.aid);
            List<Long> members = new ArrayList<>();
            members.add(r.me.aid);
            room.put("memberIds", members);
            rooms.put(id, room);
            return ok(room);
        }
    }

    private Map<String, Object> updateRoomField(Req r, String field, Object value) {
        synchronized (lock) {
            Map<String, Object> room = rooms.get(r.num("roomId"));
            if (room == null) {
                return fail(-1, "群不存在");
            }
            room.put(field, value);
            return ok(Json.obj());
        }
    }

    /**
     * home/createHome: a group chat of the caller and the accounts in aidList. Its name comes as
     * "name" or the first text argument ("str"); the members are listed in the answer.
     */
    private Map<String, Object> createHome(Req r) {
        synchronized (lock) {
            long id = nextId++;
            String name = !r.str("name").isEmpty() ? r.str("name") : r.str("str");
            Map<String, Object> room = Json.obj("id", id, "roomId", id, "homeId", id, "name", name,
                    "logo", !r.str("logo").isEmpty() ? r.str("logo") : r.str("avatarPath"),
                    "des", !r.str("des").isEmpty() ? r.str("des") : r.str("desc"), "creatorAid", r.me.aid,
                    "createTime", System.currentTimeMillis());
            List<Long> members = new ArrayList<>();
            members.add(r.me.aid);
            for (long aid : idsIn(r.str("aidList"))) {
                if (accounts.containsKey(aid) && !members.contains(aid)) {
                    members.add(aid);
                }
            }
            room.put("memberIds", members);
            rooms.put(id, room);
            return ok(roomView(r.me, room));
        }
    }

    /** A room as AldeRioInfo reads it, with its members in memberList and their count in totalNum. */
    private Map<String, Object> roomView(Account me, Map<String, Object> room) {
        Map<String, Object> v = new LinkedHashMap<>(room);
        List<Object> members = membersOf(room);
        if (String.valueOf(v.get("name")).isEmpty()) {
            StringBuilder name = new StringBuilder();
            for (long aid : memberIds(room)) {
                Account a = accounts.get(aid);
                if (a != null && name.length() < 30) {
                    name.append(name.length() == 0 ? "" : "、").append(a.name);
                }
            }
            v.put("defaultName", name.toString());
        }
        v.put("memberList", members);
        v.put("totalNum", members.size());
        v.put("memberCount", members.size());
        v.put("inThisHome", me != null && memberIds(room).contains(me.aid));
        return v;
    }

    /** room/updateRoom: the fields sent (-1 and empty ones are left as they are). */
    private Map<String, Object> updateRoom(Req r) {
        synchronized (lock) {
            Map<String, Object> room = rooms.get(r.num("roomId"));
            if (room == null) {
                return fail(-1, "群不存在");
            }
            for (String key : new String[]{"name", "logo", "tags", "des", "address", "lat", "lng"}) {
                if (!r.str(key).isEmpty()) {
                    room.put(key, r.str(key));
                }
            }
            for (String key : new String[]{"privacy", "type"}) {
                if (!r.str(key).isEmpty() && r.num(key) != -1) {
                    room.put(key, (int) r.num(key));
                }
            }
            return ok(roomView(r.me, room));
        }
    }

    /** Removes members (not the creator); only the creator may. */
    private Map<String, Object> removeMembers(Req r, long roomId, Set<Long> aids) {
        synchronized (lock) {
            Map<String, Object> room = rooms.get(roomId);
            if (room == null) {
                return fail(-1, "群不存在");
            }
            long creator = (Long) room.get("creatorAid");
            if (creator != r.me.aid) {
                return fail(-1, "只有群主可以移除成员");
            }
            memberIds(room).removeIf(aid -> aids.contains(aid) && aid != creator);
            return ok(Json.obj());
        }
    }

    /** A room's members as AldeRioMember reads them (the person in "profileSimple"). */
    private List<Object> membersOf(Map<String, Object> room) {
        List<Object> list = new ArrayList<>();
        if (room == null) {
            return list;
        }
        for (long aid : memberIds(room)) {
            Account a = accounts.get(aid);
            if (a == null) {
                continue;
            }
            boolean creator = ((Long) room.get("creatorAid")) == aid;
            Map<String, Object> m = Json.obj("aid", aid, "accountId", aid, "name", a.name, "logo", a.logo,
                    "homeId", room.get("id"), "joinTime", room.get("createTime"), "aboveManager", creator,
                    "manager", creator, "banTime", 0);
            m.put("profileSimple", profile(a));
            m.put("profile", profile(a));
            m.put("person", profile(a));
            list.add(m);
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private static List<Long> memberIds(Map<String, Object> room) {
        return (List<Long>) room.get("memberIds");
    }

    // ------------------------------------------------------------ wallet

    /** A charge order is recorded and stays unpaid (status 1): no payment ever completes here. */
    private Map<String, Object> createOrder(Req r) {
        synchronized (lock) {
            String orderId = "S" + (nextId++);
            Map<String, Object> rec = Json.obj("orderId", orderId, "amount", r.num("amount"),
                    "channel", r.str("channel"), "status", 1, "createTime", System.currentTimeMillis());
            r.me.walletRecords.add(rec);
            return ok(Json.obj("orderId", orderId, "status", 1, "channel", r.str("channel"), "charge", Json.obj(),
                    "wallet", wallet(r.me)));
        }
    }

    /**
     * The wallet as WalletModel reads it: status 1 once activated (0 before); the balance is the
     * sum of the paid (status 2) records, and no record here is ever paid.
     */
    private static Map<String, Object> wallet(Account a) {
        long balance = 0;
        int chargeNum = 0;
        for (Map<String, Object> rec : a.walletRecords) {
            if (((Integer) rec.get("status")) == 2) {
                balance += (Long) rec.get("amount");
                chargeNum++;
            }
        }
        return Json.obj("accountId", a.aid, "mobile", a.mobile, "balance", balance, "cash", 0,
                "chargeNum", chargeNum, "chargeAmount", balance, "status", a.walletActive ? 1 : 0,
                "activeFlag", a.walletActive ? 1 : 0);
    }

    // ------------------------------------------------------------ uploads

    /**
     * file/upload (multipart/form-data, one part "file"; apiCode, uploadType, ... in the query):
     * keeps the file's bytes and answers the stored path, which GET /upload/<name> serves.
     */
    private Map<String, Object> upload(Req r) {
        byte[] content = filePart(r.body);
        String name;
        synchronized (lock) {
            name = "f" + (nextId++) + extensionOf(r.body);
            files.put(name, content);
        }
        return ok(Json.obj("filePath", "/upload/" + name, "fileSize", content.length));
    }

    /** The first part's content of a multipart body (the whole body when it is not multipart). */
    static byte[] filePart(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("--")) {
            return body;
        }
        int eol = text.indexOf("\r\n");
        int headersEnd = text.indexOf("\r\n\r\n");
        if (eol < 0 || headersEnd < 0) {
            return body;
        }
        String boundary = text.substring(0, eol);
        int start = headersEnd + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        if (end < 0) {
            end = body.length;
        }
        byte[] out = new byte[end - start];
        System.arraycopy(body, start, out, 0, out.length);
        return out;
    }

    /** ".jpg" etc. from the part's filename, "" when there is none. */
    private static String extensionOf(byte[] body) {
        String head = new String(body, 0, Math.min(body.length, 1024), StandardCharsets.ISO_8859_1);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"[^\"]*?(\\.[A-Za-z0-9]{1,5})\"")
                .matcher(head);
        return m.find() ? m.group(1) : "";
    }

    // ------------------------------------------------------------ transport

    static Map<String, Object> ok(Object data) {
        return Json.obj("ok", true, "code", 0, "msg", "", "data", data);
    }

    static Map<String, Object> fail(int code, String msg) {
        return Json.obj("ok", false, "code", code, "msg", msg, "data", Json.obj());
    }

    private void serve(HttpExchange ex) throws IOException {
        Map<String, Object> answer;
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath();
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            if (path.startsWith("upload/") && "GET".equals(ex.getRequestMethod())) {
                byte[] file;
                synchronized (lock) {
                    file = files.get(path.substring("upload/".length()));
                }
                sendBytes(ex, file == null ? 404 : 200, file == null ? new byte[0] : file,
                        "application/octet-stream");
                return;
            }
            Route route = routes.get(path);
            Account me = accountByApiCode(params.get("apiCode"));
            if (route == null) {
                status = 404;
                answer = fail(404, "未知接口: " + path);
            } else if (me == null && !open.contains(path)) {
                answer = fail(-100, "账户token失效");
            } else {
                answer = route.handle(new Req(path, params, me, body));
            }
        } catch (Exception e) {
            status = 500;
            answer = fail(500, "服务器异常: " + e);
        }
        sendBytes(ex, status, Json.write(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
    }

    private static void sendBytes(HttpExchange ex, int status, byte[] out, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    // ------------------------------------------------------------ issue #8: account

    // ------------------------------------------------------------ issue #9: IM

    // ------------------------------------------------------------ issue #10: contacts

    /** Private notes: "owner:person" -> remarkInfo JSON. */
    private final Map<String, String> remarkInfos = new HashMap<>();

    /** The private notes account a keeps about account b (remarkInfo JSON), or null. */
    public String remarkInfoOf(long a, long b) {
        synchronized (lock) {
            return remarkInfos.get(a + ":" + b);
        }
    }

    /** Fans-friend terms each account set: aid -> settingJson. */
    private final Map<Long, String> fansSettings = new HashMap<>();

    /** The fans-friend terms the account set (settingJson), or null. */
    public String fansSettingOf(long aid) {
        synchronized (lock) {
            return fansSettings.get(aid);
        }
    }

    /** Outside apps allowed to hand over an avatar: client_id -> client_secret. */
    private final Map<String, String> clients = new HashMap<>();

    /** Registers an outside app (common/getClientInfo answers its secret). */
    public void registerClient(String clientId, String secret) {
        synchronized (lock) {
            clients.put(clientId, secret);
        }
    }

    /** Whether account a blocked account b. */
    public boolean blocked(long a, long b) {
        synchronized (lock) {
            return accounts.get(a).blocked.contains(b);
        }
    }

    /** The account's logo as the server keeps it. */
    public String logoOf(long aid) {
        synchronized (lock) {
            return accounts.get(aid).logo;
        }
    }

    /** The phone-book state (BaseContact type): 4 friends, 2 I asked, 3 they asked, 1 neither. */
    private static int inviteFlag(Account me, Account other) {
        return me.friends.contains(other.aid) ? 4 : other.friendRequests.containsKey(me.aid) ? 2
                : me.friendRequests.containsKey(other.aid) ? 3 : 1;
    }

    /** The contacts, each with its person also under profileSimple (and the mobile on top). */
    @SuppressWarnings("unchecked")
    private static List<Object> withProfileSimple(List<Object> contacts) {
        for (Object c : contacts) {
            Map<String, Object> m = (Map<String, Object>) c;
            m.put("profileSimple", m.get("profile"));
            m.put("mobile", ((Map<String, Object>) m.get("profile")).get("mobile"));
        }
        return contacts;
    }

    /** Person tags: owner aid -> (tagged aid -> tags). */
    private final Map<Long, Map<Long, Set<String>>> personTags = new HashMap<>();

    private Map<Long, Set<String>> tagsOf(Account me) {
        return personTags.computeIfAbsent(me.aid, k -> new LinkedHashMap<>());
    }

    private Map<String, Object> personTagList(Account me) {
        synchronized (lock) {
            Map<String, List<String>> byTag = new LinkedHashMap<>();
            Map<String, Object> personToTag = new LinkedHashMap<>();
            for (Map.Entry<Long, Set<String>> e : tagsOf(me).entrySet()) {
                if (e.getValue().isEmpty()) {
                    continue;
                }
                personToTag.put(String.valueOf(e.getKey()), String.join(" ", e.getValue()));
                for (String tag : e.getValue()) {
                    byTag.computeIfAbsent(tag, k -> new ArrayList<>()).add(String.valueOf(e.getKey()));
                }
            }
            List<Object> tagList = new ArrayList<>();
            for (Map.Entry<String, List<String>> e : byTag.entrySet()) {
                tagList.add(Json.obj("personTag", e.getKey(), "count", e.getValue().size(),
                        "aids", String.join(",", e.getValue())));
            }
            return Json.obj("tagList", tagList, "personToTag", personToTag);
        }
    }

    /** CloudContact's relationFlag: 1 none, 2 I follow them, 3 they follow me, 4 both. */
    private static int relationFlag(Account me, Account other) {
        boolean mine = me.follows.contains(other.aid);
        boolean theirs = other.follows.contains(me.aid);
        return mine && theirs ? 4 : mine ? 2 : theirs ? 3 : 1;
    }

    /** The friend requests to the account: requester -> text. */
    public Map<Long, String> friendRequestsTo(long aid) {
        synchronized (lock) {
            return new HashMap<>(accounts.get(aid).friendRequests);
        }
    }

    /** The fans-friend requests to the account: requester -> text. */
    public Map<Long, String> fansRequestsTo(long aid) {
        synchronized (lock) {
            return new HashMap<>(accounts.get(aid).fansRequests);
        }
    }

    /** The remark name account a gave account b, or null. */
    public String remarkOf(long a, long b) {
        synchronized (lock) {
            return accounts.get(a).remarks.get(b);
        }
    }

    /** Whether the two accounts are friends (on a's side). */
    public boolean friends(long a, long b) {
        synchronized (lock) {
            return accounts.get(a).friends.contains(b);
        }
    }

    /** The account's name as the server keeps it. */
    public String nameOf(long aid) {
        synchronized (lock) {
            return accounts.get(aid).name;
        }
    }

    /** Whether account a follows account b. */
    public boolean follows(long a, long b) {
        synchronized (lock) {
            return accounts.get(a).follows.contains(b);
        }
    }

    /** Account a follows account b. */
    public void follow(long a, long b) {
        synchronized (lock) {
            accounts.get(a).follows.add(b);
        }
    }

    // ------------------------------------------------------------ issue #11: feed

    // ------------------------------------------------------------ issue #12: notes, articles, channels, organisations

    // ------------------------------------------------------------ issue #13: circles and rooms

    // ------------------------------------------------------------ issue #14: media

    // ------------------------------------------------------------ issue #15: wallet

    // ------------------------------------------------------------ issue #16: map, calendar, search, share, links, notifications
}
