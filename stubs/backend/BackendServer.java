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
 * field names the app's parsers read. Payment answers are always "unpaid". Unknown paths answer
 * ok:false with code 404.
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
    }

    private final Object lock = new Object();
    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> byApiCode = new HashMap<>();
    private final Map<String, String> safeCodes = new HashMap<>();
    private final List<Map<String, Object>> messages = new ArrayList<>();
    private final List<Map<String, Object>> posts = new ArrayList<>();
    private final List<Map<String, Object>> comments = new ArrayList<>();
    private final Map<Long, Map<String, Object>> rooms = new LinkedHashMap<>();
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
            , "relation/fetchRecommendPersons", "rmsg/getChannelListByType"};

    private void defineRoutes() {
        for (String path : EMPTY_LISTS) {
            route(path, true, r -> ok(Json.obj("list", new ArrayList<>())));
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
        route("account/getAccountConfigs", true, r -> ok(Json.obj()));
        route("account/setAccountConfig", true, r -> ok(Json.obj()));
        route("account/getMobilePerson", true, r -> {
            synchronized (lock) {
                for (Account a : accounts.values()) {
                    if (a.mobile.equals(r.str("mobile"))) {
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
        route("relation/getFollowList", true, r -> ok(Json.obj("list", contacts(r.me, r.me.follows))));
        route("relation/getFansList", true, r -> ok(Json.obj("list", contacts(r.me, fansOf(r.me)))));
        route("relation/getFollowerList", true, r -> ok(Json.obj("list", contacts(r.me, fansOf(r.me)))));
        route("relation/follow", true, r -> follow(r, true));
        route("relation/addFollow", true, r -> follow(r, true));
        route("relation/cancelFollow", true, r -> follow(r, false));
        route("relation/unfollow", true, r -> follow(r, false));
        // --- messages (message tab and chat)
        route("message/sendIm", true, this::sendIm);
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
        route("feed/getFriendFeed", true, this::friendFeed);
        route("feed/getPersonFeed", true, this::personFeed);
        route("feedComment/addComment", true, this::addComment);
        route("feedComment/getCommentList", true, r -> ok(Json.obj("list", commentsOf(r.num("appId")))));
        // --- rooms
        route("room/createRoom", true, this::createRoom);
        route("room/getRoom", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("roomId"));
                return room == null ? fail(-1, "群不存在") : ok(room);
            }
        });
        route("room/joinRoom", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("roomId"));
                if (room == null) {
                    return fail(-1, "群不存在");
                }
                memberIds(room).add(r.me.aid);
                return ok(room);
            }
        });
        // --- wallet and payment (WalletApi): records kept, nothing is ever paid (status 1 = waiting)
        route("paywallet/getWallet", true, r -> ok(Json.obj("wallet", wallet(r.me))));
        route("paywallet/activeWallet", true, r -> {
            synchronized (lock) {
                r.me.walletActive = true;
            }
            return ok(Json.obj("wallet", wallet(r.me)));
        });
        route("paywallet/setPassWord", true, r -> ok(Json.obj()));
        route("paywallet/getConfiguration", true, r -> ok(Json.obj()));
        route("paywallet/getRecords", true, r -> {
            synchronized (lock) {
                return ok(Json.obj("list", new ArrayList<>(r.me.walletRecords)));
            }
        });
        route("payment/createCharge", true, this::createOrder);
        route("payment/queryCharge", true, r -> {
            synchronized (lock) {
                return ok(Json.obj("orderId", r.str("orderId"), "status", 1, "wallet", wallet(r.me)));
            }
        });
        // --- uploads
        route("file/upload", true, this::upload);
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
            if (a.mobile.equals(mobile)) {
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

    private Map<String, Object> confirmSafeCode(Req r) {
        synchronized (lock) {
            String code = safeCodes.get(r.str("mobile"));
            if (code == null || !code.equals(r.str("safeCode"))) {
                return fail(-7, "验证码错误");
            }
        }
        return ok(Json.obj());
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
        return Json.obj("aid", other.aid, "accountId", other.aid,
                "friendFlag", me.friends.contains(other.aid) ? 1 : 0,
                "followFlag", me.follows.contains(other.aid) ? 1 : 0,
                "remark", "", "profile", profile(other));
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
            long target = r.num("accountId");
            if (!accounts.containsKey(target)) {
                return fail(-1, "用户不存在");
            }
            if (on) {
                r.me.follows.add(target);
            } else {
                r.me.follows.remove(target);
            }
            return ok(Json.obj());
        }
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
            long id = nextId++;
            long now = System.currentTimeMillis();
            m = Json.obj("id", id, "chatId", id, "sAid", r.me.aid, "rAid", to, "homeId", homeId,
                    "content", r.str("content"), "fileType", (int) r.num("fileType"),
                    "filePath", r.str("filePath"), "fileImagePath", r.str("fileImagePath"),
                    "fileSize", r.num("fileSize"), "fileTime", r.num("fileTime"),
                    "createTime", now, "sendTime", now);
            m.put("sProfileSimple", profile(r.me));
            messages.add(m);
        }
        if (sink != null) {
            long to = (Long) m.get("rAid");
            if (to > 0) {
                sink.onMessage(to, Json.write(m));
            }
        }
        return ok(Json.obj("chatId", m.get("id"), "createTime", m.get("createTime")));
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
            String media = !r.str("medialist").isEmpty() ? r.str("medialist") : r.str("mediaList");
            Map<String, Object> p = Json.obj("id", id, "aid", r.me.aid, "accountId", r.me.aid,
                    "content", r.str("content"), "title", r.str("title"), "mediaList", Json.rawArray(media),
                    "createTime", now, "ctime", now, "commentsNum", 0, "likeCount", 0);
            p.put("profile", profile(r.me));
            posts.add(p);
            return ok(Json.obj("id", id, "addActiveScore", 0));
        }
    }

    private List<Object> feedOf(Set<Long> authors, int rows, String existIds) {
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
                Map<String, Object> copy = new LinkedHashMap<>(p);
                copy.put("commentList", commentsOf((Long) p.get("id")));
                list.add(copy);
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
            return ok(Json.obj("list", feedOf(authors, rows, r.str("existIds"))));
        }
    }

    private Map<String, Object> personFeed(Req r) {
        synchronized (lock) {
            long who = r.num("accountId") > 0 ? r.num("accountId") : r.me.aid;
            int rows = r.num("rows") > 0 ? (int) r.num("rows") : 20;
            return ok(Json.obj("list", feedOf(Collections.singleton(who), rows, r.str("existIds"))));
        }
    }

    private Map<String, Object> addComment(Req r) {
        synchronized (lock) {
            long postId = r.num("appId");
            Map<String, Object> post = null;
            for (Map<String, Object> p : posts) {
                if (((Long) p.get("id")) == postId) {
                    post = p;
                }
            }
            if (post == null) {
                return fail(-1, "内容不存在");
            }
            long id = nextId++;
            Map<String, Object> c = Json.obj("id", id, "appId", postId, "appType", (int) r.num("appType"),
                    "targetId", r.num("targetId"), "aid", r.me.aid, "content", r.str("content"),
                    "medialist", r.str("medialist"), "createTime", System.currentTimeMillis());
            c.put("profile", profile(r.me));
            comments.add(c);
            post.put("commentsNum", ((Integer) post.get("commentsNum")) + 1);
            return ok(Json.obj("id", id));
        }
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
            return ok(Json.obj("orderId", orderId, "status", 1, "charge", Json.obj()));
        }
    }

    private static Map<String, Object> wallet(Account a) {
        return Json.obj("balance", 0, "activeFlag", a.walletActive ? 1 : 0);
    }

    // ------------------------------------------------------------ uploads

    private Map<String, Object> upload(Req r) {
        String name = "f" + (nextId++);
        synchronized (lock) {
            files.put(name, r.body);
        }
        return ok(Json.obj("filePath", "/upload/" + name));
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
        byte[] out = Json.write(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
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
}
