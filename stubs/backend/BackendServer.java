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
 * members, homes, posts and settings, uploaded files served back under /upload/); each path the
 * app sends has its own handler. Payment answers are always "unpaid" (or ok:false). Unknown paths
 * answer ok:false with code 404.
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
        /** The account's own settings and profile fields as it set them. */
        final Map<String, Object> kept = new LinkedHashMap<>();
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

    private void defineRoutes() {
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
        route("account/pushOnlineMsg", true, this::pushOnlineMsg);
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
                // the session of the login's first step stays (LoginVerificationAct keeps its apiCode)
                String apiCode = r.me.apiCode;
                Map<String, Object> data = session(r.me);
                byApiCode.remove(r.me.apiCode);
                r.me.apiCode = apiCode;
                byApiCode.put(apiCode, r.me);
                data.put("apiCode", apiCode);
                return ok(data);
            }
        });
        route("account/verityPassword", true, r -> {
            synchronized (lock) {
                Map<String, Object> refused = captchaRefusal(r.me.mobile, r.str("random"), -2, -3);
                if (refused != null) {
                    return refused;
                }
                if (!passwordMatches(r.me.password, r.str("password"))) {
                    loginMisses.merge(r.me.mobile, 1, Integer::sum);
                    return fail(-1, "密码错误");
                }
                loginMisses.remove(r.me.mobile);
                // the checked password earns a one-time code for the change that follows
                safeCodes.put(r.me.mobile, String.format("%06d", random.nextInt(1000000)));
                return ok(Json.obj("safeCode", safeCodes.get(r.me.mobile)));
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
                    return ok(personView(r.me, a));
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
        // kept settings read back as "<prefix>_<aid>" on top of the answer (AccountApi.loadAccountConfigs)
        route("account/getAccountConfigs", true, r -> {
            synchronized (lock) {
                Map<String, Object> data = Json.obj();
                for (String prefix : r.str("prefixs").split(",")) {
                    if (!prefix.trim().isEmpty()) {
                        data.put(prefix.trim() + "_" + r.me.aid, accountConfig(r.me.aid, prefix.trim()));
                    }
                }
                Map<String, Object> answer = ok(data);
                answer.putAll(data);
                return answer;
            }
        });
        route("account/setAccountConfig", true, r -> {
            synchronized (lock) {
                accountConfigs.computeIfAbsent(r.me.aid, k -> new HashMap<>()).put(r.str("prefix"), r.str("value"));
                return ok(Json.obj());
            }
        });
        route("account/getMobilePerson", true, r -> {
            synchronized (lock) {
                // the person page asks by account (ContactHelper.queryMobilePerson)
                if (r.num("showAccountId") > 0) {
                    Account a = accounts.get(r.num("showAccountId"));
                    return a == null ? fail(-1, "账户不存在") : ok(personView(r.me, a));
                }
                for (Account a : accounts.values()) {
                    if (!a.mobile.isEmpty() && a.mobile.equals(r.str("mobile"))) {
                        return ok(personView(r.me, a));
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
            List<Map<String, Object>> gone = new ArrayList<>();
            synchronized (lock) {
                messages.stream().filter(m -> ((Long) m.get("id")) == r.num("chatId") && ((Long) m.get("sAid")) == r.me.aid).forEach(gone::add);
                messages.removeAll(gone);
            }
            // the receiver's app is told to turn the message into a recall notice (push sysChangeType 603)
            for (Map<String, Object> m : gone) {
                if (sink != null && ((Long) m.get("rAid")) > 0) {
                    sink.onMessage((Long) m.get("rAid"), Json.write(Json.obj("messageType", 2, "sysChangeType", 603,
                            "im", Json.obj("delChatId", m.get("id"), "delType", 0, "createTime", System.currentTimeMillis()))));
                }
            }
            return ok(Json.obj());
        });
        // --- feed (circle of friends)
        route("feed/getFriendFeed", true, this::friendFeed);
        route("feed/getPersonFeed", true, this::personFeed);
        route("feedComment/addComment", true, this::addComment);
        // FeedApi sends the post as feed_id; appId is still read for other callers
        route("feedComment/getCommentList", true, r -> {
            synchronized (lock) {
                return ok(Json.obj("list", commentsOf(feedIdOf(r))));
            }
        });
        // the board's count of the post's comments is read from "num"
        route("feedComment/getAllCommentList", true, r -> {
            synchronized (lock) {
                List<Object> list = commentsOf(feedIdOf(r));
                return ok(Json.obj("list", list, "num", list.size()));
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
                Map<String, Object> answer = new LinkedHashMap<>(c);
                answer.put("comment", articleCommentView(r.me, c));
                return ok(answer);
            }
        });
        for (String path : new String[]{"articleComment/getHomeCommentList", "articleComment/getRelationCommentList",
                "articleComment/getHotCommentList", "articleComment/getSonCommentList",
                "articleComment/getCommentListBySenderAid", "articleComment/getCommentListByTargetAid"}) {
            route(path, true, r -> ok(Json.obj("list", articleCommentsFor(r))));
        }
        route("articleComment/getComment", true, r -> {
            synchronized (lock) {
                for (Map<String, Object> c : articleComments) {
                    if (((Long) c.get("id")) == r.num("commentId")) {
                        return ok(articleCommentView(r.me, c));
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
        // recharge gears in pennies (WalletServerConfig: androidChargeGears / balanceToPeny)
        route("paywallet/getConfiguration", true, r -> ok(Json.obj("config", Json.obj("balanceToPeny", 100,
                "cashToPeny", 100, "balanceName", "豆", "cashName", "币", "androidChargeGears",
                Json.obj("g1", 600, "g2", 3000, "g3", 9800), "chargeMinValue", 600, "chargeMaxValue", 9800))));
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
        // the notice is kept on the room, and with the room's earlier notices (getNotices)
        route("room/updateGroupNotice", true, r -> {
            synchronized (lock) {
                if (rooms.containsKey(r.num("roomId"))) {
                    long id = nextId++;
                    roomNotices.add(0, Json.obj("id", id, "room_id", r.num("roomId"), "valid", 1, "type", 1, "title", "",
                            "content", r.str("notice"), "ctime", System.currentTimeMillis(), "editTime", System.currentTimeMillis(),
                            "creator_id", r.me.aid, "sender", profile(r.me)));
                }
                return updateRoomField(r, "noticeStr", r.str("notice"));
            }
        });
        route("room/updateGroupDes", true, r -> updateRoomField(r, "des", r.str("des")));
        for (String flag : new String[]{"JoinFlag", "InviteFlag", "TempChatFlag", "AutoApplyInviteFlag",
                "DisableChatFlag"}) {
            String field = Character.toLowerCase(flag.charAt(0)) + flag.substring(1);
            route("room/change" + flag, true, r -> updateRoomField(r, field, (int) r.num("flag")));
        }
        route("room/changeChatRestriction", true, r -> updateRoomField(r, "chatRestriction", (int) r.num("second")));
        route("room/updateRoom", true, this::updateRoom);
        // the official tags of a room's kind: the tags rooms of that kind carry, each once
        route("room/getOfficalTagList", true, r -> {
            synchronized (lock) {
                Set<String> tags = new LinkedHashSet<>();
                for (Map<String, Object> room : rooms.values()) {
                    if (toLong(room.get("privacy")) == r.num("type")) {
                        for (String t : String.valueOf(room.getOrDefault("tags", "")).split("[,\\s]+")) {
                            if (!t.isEmpty()) {
                                tags.add(t);
                            }
                        }
                    }
                }
                List<Object> list = new ArrayList<>();
                for (String t : tags) {
                    list.add(Json.obj("name", t, "tag", t));
                }
                return ok(Json.obj("list", list));
            }
        });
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
        // my homes; type 5: my watch rooms, as WatchRoomAdapter lays them out (itemType 1300)
        for (String path : new String[]{"home/requestHomeList", "home/getMyHomeList"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    List<Object> list = new ArrayList<>();
                    for (Map<String, Object> room : rooms.values()) {
                        boolean watch = Boolean.TRUE.equals(room.get("watchRoom"));
                        if (memberIds(room).contains(r.me.aid) && (r.num("type") != 5 || watch)) {
                            Map<String, Object> v = roomView(r.me, room);
                            if (watch) {
                                v.put("itemType", 1300);
                            }
                            list.add(v);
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
        // comments on a chat message (message/sendImComment names it by commentId), and its likes
        route("message/getImCommentList", true, r -> {
            synchronized (lock) {
                List<Object> list = new ArrayList<>();
                int num = r.num("num") > 0 ? (int) r.num("num") : 20;
                for (Map<String, Object> m : messages) {
                    if (toLong(m.get("commentId")) == r.num("commentId") && r.num("commentId") > 0
                            && toLong(m.get("id")) > r.num("lastChatId") && list.size() < num) {
                        list.add(m);
                    }
                }
                return ok(Json.obj("list", list));
            }
        });
        route("message/likeIm", true, r -> likeIm(r, true));
        route("message/unlikeIm", true, r -> likeIm(r, false));
        route("message/getChatBackground", true, r -> {
            synchronized (lock) {
                String path = chatBackgrounds.getOrDefault(r.me.aid + "_" + r.num("showAccountId"), "");
                // ChatBackgroundManager reads filePath on top of the answer
                Map<String, Object> answer = ok(Json.obj("filePath", path));
                answer.put("filePath", path);
                return answer;
            }
        });
        route("message/getHomeChatBackground", true, r -> {
            synchronized (lock) {
                String path = homeChatBackgrounds.getOrDefault(r.num("homeId") > 0 ? r.num("homeId") : r.num("groupId"), "");
                Map<String, Object> answer = ok(Json.obj("filePath", path));
                answer.put("filePath", path);
                return answer;
            }
        });
        // where the account is (LocationHelper): kept on its profile
        route("account/editLatlng", true, r -> {
            synchronized (lock) {
                for (String key : new String[]{"lat", "lng", "shengName", "shiName", "lbsAddress"}) {
                    r.me.kept.put(key, r.str(key));
                }
                return ok(Json.obj());
            }
        });
        route("feed/getLikeFeedPersonList", true, r -> {
            synchronized (lock) {
                Map<String, Object> p = postById(feedIdOf(r));
                Object list = p == null ? new ArrayList<>() : postView(r.me, p).get("likePersonList");
                return ok(Json.obj("list", list));
            }
        });
        // --- homes (group chats made by home/createHome; their members)
        route("home/createHome", true, this::createHome);
        route("home/createAldeRio", true, r -> {
            synchronized (lock) {
                Map<String, Object> answer = createHome(r);
                // the kind asked for (6 circle or organisation, 7 chat room, 8 subscription account ...),
                // the seventh value of either form the app sends
                int kind = (int) (r.num("strategyId") > 0 ? r.num("strategyId") : r.num("type"));
                if (kind > 0) {
                    rooms.get(toLong(((Map<?, ?>) answer.get("data")).get("id"))).put("privacy", kind);
                    ((Map<String, Object>) answer.get("data")).put("privacy", kind);
                }
                return answer;
            }
        });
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
        // requests to me: inviteFlag 1, they asked and wait for me (CloudContact.getNewFriendFlagStr: 同意)
        route("relation/getNewFriendList", true, r -> {
            List<Object> list = requestsTo(r.me, false);
            for (Object o : list) {
                ((Map<String, Object>) o).put("inviteFlag", 1);
            }
            return ok(Json.obj("list", list));
        });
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
                return a == null ? fail(-1, "用户不存在") : ok(personView(r.me, a));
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
                if (!codeMatches(r.me.mobile, r)) {
                    return fail(-7, "验证码错误");
                }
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
        // --- update check: the newest version is 0 (none newer) until a test publishes one (setLatestVersion)
        route("account/getLatestVersion", false, r -> ok(Json.obj("versionCode", latestVersionCode,
                "versionName", latestVersionName, "updateLog", latestVersionLog, "downloadUrl", "", "forceUpdate", 0)));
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
        route("wallet/login", true, r -> {
            synchronized (lock) {
                equitySignIns.merge(r.me.aid, 1, Integer::sum);
            }
            return ok(Json.obj("aid", r.me.aid, "token", r.me.apiCode));
        });
        // --- uploads
        route("file/upload", true, this::upload);
        // --- account, relation, message, home, room, organization, relationRoom, area (part A):
        // every path of these modules the app sends, kept and read back (handlers in the section of these modules further down)
        // invitation codes: only codes handed out (and not used) are taken; submitting uses one
        // (before registration too: no session then)
        route("account/submitInviteCode", false, r -> submitInviteCode(r, r.str("inviteCode"), true));
        route("account/checkInviteCode", false, r -> submitInviteCode(r, r.str("inviteCode"), false));
        // the account's own codes (childRegCode for friends, childRegCodeToFans for fans), one code's card
        // (InvitationCode: id, name, img, usedNum), the pages of my codes and the ranking by codes used
        for (String path : new String[]{"account/getInviteCode", "account/requestChildRegCode"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    List<Map<String, Object>> mine = inviteCodesOf(r.me.aid);
                    return ok(Json.obj("childRegCode", mine.get(0).get("icid"), "childRegCodeToFans", mine.get(1).get("icid")));
                }
            });
        }
        route("account/requestInvitationCode", true, r -> {
            synchronized (lock) {
                for (Map.Entry<Long, List<Map<String, Object>>> e : inviteCodes.entrySet()) {
                    for (int i = 0; i < e.getValue().size(); i++) {
                        if (e.getValue().get(i).get("icid").equals(r.str("invitationCode"))) {
                            return ok(invitationCodeView(e.getKey(), i));
                        }
                    }
                }
                return ok(invitationCodeView(r.me.aid, 0));
            }
        });
        for (String path : new String[]{"account/requestInvitationCodes", "account/getInvitationCodeList"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    List<Object> list = new ArrayList<>();
                    for (int i = 0; i < inviteCodesOf(r.me.aid).size(); i++) {
                        list.add(invitationCodeView(r.me.aid, i));
                    }
                    return ok(Json.obj("list", page(list, r.num("pageIndex"), r.num("pageSize"))));
                }
            });
        }
        route("account/getInfluenceRank", true, r -> {
            synchronized (lock) {
                List<Object> list = new ArrayList<>();
                for (long aid : inviteCodes.keySet()) {
                    if (accounts.containsKey(aid)) {
                        list.add(invitationCodeView(aid, -1));
                    }
                }
                list.sort((x, y) -> Integer.compare((Integer) ((Map<?, ?>) y).get("usedNum"), (Integer) ((Map<?, ?>) x).get("usedNum")));
                for (int i = 0; i < list.size(); i++) {
                    ((Map<String, Object>) list.get(i)).put("index", i + 1);
                }
                return ok(Json.obj("list", page(list, r.num("pageIndex"), r.num("pageSize"))));
            }
        });
        // the people who registered with my codes, "size" at most, after the ids loaded
        for (String path : new String[]{"account/requestInvitedList", "account/getInviteList"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    Set<Long> ids = new LinkedHashSet<>();
                    for (Map<String, Object> code : inviteCodesOf(r.me.aid)) {
                        if (toLong(code.get("usedAid")) > 0) {
                            ids.add(toLong(code.get("usedAid")));
                        }
                    }
                    ids.removeAll(idsIn(r.str("lastIds")));
                    List<Object> list = contacts(r.me, ids);
                    int size = r.num("size") > 0 ? (int) r.num("size") : list.size();
                    return ok(Json.obj("list", list.subList(0, Math.min(size, list.size()))));
                }
            });
        }
        route("account/getProfilesByIds", true, r -> ok(Json.obj("list", contacts(r.me, idsIn(r.str("ids"))))));
        // a report about a person, kept with the reports of the other modules
        route("account/reportUser", true, r -> {
            synchronized (lock) {
                if (!accounts.containsKey(r.num("contactId"))) {
                    return fail(-1, "用户不存在");
                }
                reports.add(Json.obj("aid", r.me.aid, "showAccountId", r.num("contactId"), "reportType", r.str("reportType")));
                return ok(Json.obj());
            }
        });
        route("account/queryInvitationCode", true, r -> submitInviteCode(r, r.str("invitationCode"), false));
        // searching an account: by its mobile (a friend may be asked: addFriendFlag 1), its social id or name (0)
        route("account/searchAccount", true, this::searchAccount);
        // the account's own settings kept for its later logins (LoginDlg: AccountInfo reads them from the session)
        route("account/setDisableMobileSearch", true, r -> keepSelf(r, "disableMobileSearch", (int) r.num("disableMobileSearch")));
        route("account/setDisAddFriendSource", true, r -> keepSelf(r, "disAddFriendSource", r.str("disAddFriendSource")));
        route("account/setAudioChangeFlag", true, r -> keepSelf(r, "audioChangeFlag", (int) r.num("audioChangeFlag")));
        route("account/setUserBackground", true, r -> keepSelf(r, "background", r.str("path")));
        // per-contact switches (kept for the pair, read back on the contact by the field the app parses)
        keepPersonRoute("relation/changeCardFlag", "accountId", "disShowCardFlag", "disShowCardFlag");
        keepPersonRoute("relation/setDisShowCardFlag", "accountId", "disShowCardFlag", "cardFlag");
        keepPersonRoute("relation/changeNoSeeActive", "accountId", "noSeeActiveFlag", "noSeeActiveFlag");
        keepPersonRoute("relation/changeNoSeeHeMap", "accountId", "noSeeNearFeedFlag", "noSeeNearFeedFlag");
        keepPersonRoute("relation/changeNoSeeMeFeel", "accountId", "disShowFeelingFlag", "disShowFeelingFlag");
        keepPersonRoute("relation/updateOftenFriendFlag", "accountId", "oftenFriendFlag", "checked");
        keepPersonRoute("relation/setGoodFriend", "accountId", "oftenFriendFlag", "flag");
        keepPersonRoute("relation/setGoodFriendOther", "accountId", "oftenFansFriendFlag", "flag");
        keepPersonRoute("relation/setStarFriend", "accountId", "oftenFriendFlag", "toggleSelected");
        keepPersonRoute("relation/setUnfollow", "contactId", "unfollowFlag", "checked");
        keepPersonRoute("message/changeDisFansIm", "accountId", "disFansImFlag", "disFansImFlag");
        keepPersonRoute("message/setFollowMsgDisturb", "contactId", "followMsgDisturbFlag", "type");
        keepPersonRoute("message/updateNotifyBatchImFlag", "accountId", "notifiBatchImFlag", "type");
        keepPersonRoute("message/updateUnReceiveBatchImFlag", "accountId", "unReceiveBatchImFlag", "type");
        // privacy lists: who may not see what (finalType 0 adds, 1 removes; type 1 adds, 0 removes),
        // read back by getPrivacyLimitList (requestCode 9..16) and getPrivacyList (type 3..6; types 1 and 2 are
        // the feed flags disShowFeedFlag and noSeeFeedFlag, set by feed/setFeedBlockContact and setFeedMuteContact)
        String[][] limitLists = {{"relation/setHideTheirShares", "10"}, {"relation/setHideTheirContactsShares", "12"},
                {"relation/setBlockThemFromMyShares", "9"}, {"relation/setBlockThemFromMyContactsShares", "11"},
                {"relation/setBlockMyContactsFromTheirShares", "14"},
                {"relation/setBlockMyContactsFromTheirContactsShares", "16"},
                {"relation/setBlockTheirContactsFromMyShares", "13"},
                {"relation/setBlockTheirContactsFromMyContactsShares", "15"}};
        for (String[] l : limitLists) {
            route(l[0], true, r -> keepOnList(r, "limit" + l[1], r.num("accountId"), r.num("finalType") == 0));
        }
        String[][] privacyLists = {{"relation/setDiskBlockContact", "3"}, {"relation/setDiskMuteContact", "4"},
                {"relation/setTempDiskBlockContact", "5"}, {"relation/setTempDiskMuteContact", "6"}};
        for (String[] l : privacyLists) {
            route(l[0], true, r -> keepOnList(r, "privacy" + l[1], r.num("accountId"), r.num("type") == 1));
        }
        route("relation/getPrivacyLimitList", true, r -> ok(Json.obj("list", listed(r.me, "limit" + r.num("requestCode")))));
        route("relation/getPrivacyList", true, r -> ok(Json.obj("list", r.num("type") == 1 || r.num("type") == 2
                ? contacts(r.me, personsFlagged(r.me.aid, r.num("type") == 1 ? "disShowFeedFlag" : "noSeeFeedFlag"))
                : listed(r.me, "privacy" + r.num("type")))));
        // homes by name (of one kind when privacy is sent: 8 subscription accounts), a page of "count" from page "p"
        route("home/searchAldeRio", true, r -> {
            synchronized (lock) {
                String kw = r.str("keyword");
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> room : rooms.values()) {
                    if ((r.num("privacy") <= 0 || toLong(room.get("privacy")) == r.num("privacy")) && !kw.isEmpty() && String.valueOf(room.get("name")).contains(kw)
                            && toLong(room.get("recommendFlag")) != -1) {
                        Map<String, Object> v = roomView(r.me, room);
                        if (toLong(room.get("privacy")) == 8) {
                            v.put("itemType", 1500); // the row of a subscription account
                        }
                        list.add(v);
                    }
                }
                int size = r.num("count") > 0 ? (int) r.num("count") : 20;
                int from = (int) Math.min(list.size(), Math.max(0, r.num("p") - 1) * size);
                return ok(Json.obj("list", list.subList(from, Math.min(from + size, list.size()))));
            }
        });
        // comments on a chat message (sent as messages naming it by commentId), and its likes
        route("message/sendImComment", true, r -> {
            Map<String, Object> answer = sendIm(r);
            synchronized (lock) {
                Object data = answer.get("data");
                if (data instanceof Map && ((Map<?, ?>) data).get("id") != null) {
                    for (Map<String, Object> m : messages) {
                        if (m.get("id").equals(((Map<?, ?>) data).get("id"))) {
                            m.put("commentId", r.num("commentId"));
                            m.put("commentType", (int) r.num("commentType"));
                        }
                    }
                }
            }
            return answer;
        });
        // a home's chat background, set by its members and read back (ChatBackgroundManager reads filePath on top)
        route("home/setHomeChatBackground", true, r -> {
            synchronized (lock) {
                if (!rooms.containsKey(r.num("homeId"))) {
                    return fail(-1, "群不存在");
                }
                homeChatBackgrounds.put(r.num("homeId"), r.str("filePath"));
                return ok(Json.obj());
            }
        });

        // my profile as the edit screens send it (relation/updateContact: name, logo and the introductions)
        route("relation/updateContact", true, r -> {
            synchronized (lock) {
                if (!r.str("name").isEmpty()) {
                    r.me.name = r.str("name");
                }
                if (!r.str("logo").isEmpty()) {
                    r.me.logo = r.str("logo");
                }
                for (String key : new String[]{"des", "desToFans", "selfDes", "otherDes", "selfDesToFans", "otherDesToFans"}) {
                    if (r.params.containsKey(key)) {
                        r.me.kept.put(key, r.str(key));
                    }
                }
                return ok(profile(r.me));
            }
        });
        // the business card (profile authJson)
        route("relation/updateBusinessCard", true, r -> {
            String card = r.str("businessCardJson").trim();
            if (!card.startsWith("{") || !card.endsWith("}")) {
                return fail(-1, "名片格式错误");
            }
            return keepSelf(r, "authJson", new Json.Raw(card));
        });

        // following: by the account (followAccount: flag 1 follows, 0 stops), quietly, and adding a contact
        for (String path : new String[]{"relation/followPerson", "relation/addContact", "relation/quietFollow"}) {
            route(path, true, r -> follow(r, true));
        }
        route("relation/followAccount", true, r -> follow(r, r.num("flag") == 1));
        // a fan of mine (accountId) no longer follows me
        route("relation/removeFollower", true, r -> {
            synchronized (lock) {
                Account fan = accounts.get(r.num("accountId"));
                if (fan == null) {
                    return fail(-1, "用户不存在");
                }
                fan.follows.remove(r.me.aid);
                return ok(Json.obj());
            }
        });
        // a reply to a person's greeting: kept with their request to me and told to them as my request text
        route("relation/reply", true, r -> {
            synchronized (lock) {
                Account other = accounts.get(r.num("accountId"));
                if (other == null) {
                    return fail(-1, "用户不存在");
                }
                if (r.str("content").trim().isEmpty()) {
                    return fail(-1, "内容不能为空");
                }
                other.friendRequests.put(r.me.aid, r.str("content"));
                pushRequest(r.me, other, false, r.str("content"));
                return ok(Json.obj());
            }
        });
        // a request I sent, taken back (ContactHelper: accountId)
        route("relation/deleteInvite", true, r -> {
            synchronized (lock) {
                Account other = accounts.get(r.num("accountId"));
                if (other != null) {
                    other.friendRequests.remove(r.me.aid);
                    r.me.friendRequests.remove(other.aid);
                }
                return ok(Json.obj());
            }
        });
        // my friends, as the contact pickers list them (each person also in profileSimple): a page of pagesize
        // after the one the cursor names (the last aid shown)
        for (String path : new String[]{"relation/getContactList", "relation/requestContactList"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    List<Long> ids = new ArrayList<>(r.me.friends);
                    int from = ids.indexOf(r.num("cursor")) + 1;
                    int size = r.num("pagesize") > 0 ? (int) r.num("pagesize") : ids.size();
                    Set<Long> pageIds = new LinkedHashSet<>(ids.subList(from, Math.min(ids.size(), from + size)));
                    return ok(Json.obj("list", withProfileSimple(contacts(r.me, pageIds))));
                }
            });
        }
        route("relation/requestFollowCount", true, r -> {
            synchronized (lock) {
                Account a = accounts.getOrDefault(r.num("id"), r.me);
                return ok(Json.obj("followCount", a.follows.size(), "fansCount", fansOf(a).size(), "friendCount", a.friends.size()));
            }
        });
        // the phone book I uploaded; the registered accounts in it, a page after the cursor (aid)
        route("relation/uploadContactMobiles", true, r -> {
            synchronized (lock) {
                Set<String> book = phoneBooks.computeIfAbsent(r.me.aid, k -> new LinkedHashSet<>());
                for (String m : r.str("selectedMobiles").split("[,;\\s\\[\\]\"]+")) {
                    if (!m.isEmpty()) {
                        book.add(m);
                    }
                }
                return ok(Json.obj("count", book.size()));
            }
        });
        route("relation/getCloudContactPage", true, r -> {
            synchronized (lock) {
                Set<Long> ids = new LinkedHashSet<>();
                for (String m : phoneBooks.getOrDefault(r.me.aid, Collections.emptySet())) {
                    Account a = findByMobile(m);
                    if (a != null && a != r.me && a.aid > r.num("cursor")) {
                        ids.add(a.aid);
                    }
                }
                List<Object> list = withProfileSimple(contacts(r.me, ids));
                int size = r.num("pageSize") > 0 ? (int) r.num("pageSize") : 50;
                return ok(Json.obj("list", new ArrayList<>(list.subList(0, Math.min(size, list.size())))));
            }
        });
        // people I may know: my friends' friends who are not mine yet, the most common friends first
        for (String path : new String[]{"relation/getRecommendFriendList", "relation/getRecommendPersonList",
                "relation/fetchRecommendPersons"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    Set<Long> ids = new LinkedHashSet<>();
                    for (long f : r.me.friends) {
                        Account friend = accounts.get(f);
                        if (friend != null) {
                            ids.addAll(friend.friends);
                        }
                    }
                    ids.remove(r.me.aid);
                    ids.removeAll(r.me.friends);
                    List<Object> list = contacts(r.me, ids);
                    list.sort((x, y) -> Integer.compare((Integer) ((Map<?, ?>) y).get("sameFriendCount"),
                            (Integer) ((Map<?, ?>) x).get("sameFriendCount")));
                    return ok(Json.obj("list", withProfileSimple(list)));
                }
            });
        }
        route("relation/getInvitedPersons", true, r -> ok(Json.obj("list", contacts(r.me, idsIn(r.str("aIDs"))))));
        // whether a circle's new followers are told to me (per home)
        keepHomeRoute("relation/updateFollowerFlag", "homeId", "followerFlag", "followerFlag");

        // a home's own switches for me (top of the list, message and chat flags, disturb flags), read back on the home
        for (String path : new String[]{"message/setTopMsg", "message/cancelTopMsg", "message/setTopMessage",
                "message/cancelTopMessage"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    long id = r.num("id") > 0 ? r.num("id") : r.num("vHomeInfoId");
                    int on = path.contains("/set") ? 1 : 0;
                    if (r.num("type") == 2 || rooms.containsKey(id)) {
                        flagsOf("home", r.me.aid, id).put("topMsgFlag", on);
                    } else {
                        flagsOf("person", r.me.aid, id).put("topMsgFlag", on);
                    }
                    return ok(Json.obj("topMsgFlag", on));
                }
            });
        }
        keepHomeRoute("message/setMessageFlag", "homeInfoId", "myMessageFlag", "type");
        keepHomeRoute("message/updateMessageFlag", "homeInfoId", "myMessageFlag", "type");
        keepHomeRoute("home/setHomeMessageFlag", "homeInfoId", "myMessageFlag", "type");
        keepHomeRoute("message/updateChatFlag", "homeId", "chatFlag", "type");
        keepHomeRoute("message/updateLimitFatherMsgFlag", "homeInfoId", "limitFatherMsgFlag", "type");
        keepHomeRoute("message/updateLimitSonMsgFlag", "homeInfoId", "limitSonMsgFlag", "type");
        keepHomeRoute("home/setHomeImCommentDisturbFlag", "homeId", "homeImCommentDisturbFlag", "type");
        keepHomeRoute("home/setHomeVideoFeedCommentDisturbFlag", "homeId", "homeVideoFeedCommentDisturbFlag", "type");
        keepHomeRoute("home/setHomeVideoFeedDisturbFlag", "homeId", "homeVideoFeedDisturbFlag", "type");
        keepHomeRoute("home/setHomeTopFlag", "homeId", "topFaceChatFlag", "type");
        // my chat history of a home cleared (for me), and a home's whole chat cleared by its creator or an admin
        route("message/clearChatHistory", true, r -> {
            synchronized (lock) {
                flagsOf("home", r.me.aid, r.num("homeInfoId")).put("clearedChatId", nextId - 1);
                return ok(Json.obj());
            }
        });
        route("message/clearAllChatMessages", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("homeId"));
                if (room == null) {
                    return fail(-1, "群不存在");
                }
                if (toLong(room.get("creatorAid")) != r.me.aid && !adminIds(room).contains(r.me.aid)) {
                    return fail(-1, "没有权限");
                }
                messages.removeIf(m -> toLong(m.get("homeId")) == r.num("homeId"));
                return ok(Json.obj());
            }
        });
        // a message deleted from my view of a chat (chatId: one id or several)
        route("message/markDeleteIm", true, r -> {
            synchronized (lock) {
                hiddenIms.computeIfAbsent(r.me.aid, k -> new LinkedHashSet<>()).addAll(idsIn(r.str("chatId")));
                return ok(Json.obj());
            }
        });
        // messages by id (one or several), a message kept to the cloud, and a message reported
        route("message/getImInfos", true, r -> {
            synchronized (lock) {
                Set<Long> ids = idsIn(r.str("id"));
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> m : messages) {
                    if (ids.contains(toLong(m.get("id")))) {
                        list.add(m);
                    }
                }
                return ok(Json.obj("list", list));
            }
        });
        route("message/syncImToCloud", true, r -> {
            synchronized (lock) {
                for (Map<String, Object> m : messages) {
                    if (toLong(m.get("id")) == r.num("imId")) {
                        m.put("cloudFlag", 1);
                        return ok(Json.obj());
                    }
                }
                return fail(-1, "消息不存在或已撤回");
            }
        });
        route("message/reportRoomImAuto", true, r -> {
            synchronized (lock) {
                reports.add(Json.obj("aid", r.me.aid, "chatRecordId", r.num("chatRecordId")));
                return ok(Json.obj());
            }
        });
        // a room's notices (Notice: room_id, content, ctime, creator_id), newest first, 20 a page
        route("message/getNotices", true, r -> ok(Json.obj("list", noticesOf(r.num("roomId"), 1))));
        route("message/getNoticeList", true, r -> ok(Json.obj("list", noticesOf(r.num("homeId"), r.num("page")))));
        // who is writing in a chat: kept for ten seconds after reportWriting, until reportStopWriting
        for (String path : new String[]{"message/reportWriting", "message/reportStopWriting"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    String key = r.num("chatType") + ":" + r.num("roomId") + ":" + r.me.aid;
                    if (path.endsWith("reportWriting")) {
                        writing.put(key, System.currentTimeMillis());
                    } else {
                        writing.remove(key);
                    }
                    return ok(Json.obj());
                }
            });
        }
        route("message/queryWritingStatus", true, r -> {
            synchronized (lock) {
                // one-to-one: the other (roomId) writing to me; a room: anyone else in it
                boolean one = !rooms.containsKey(r.num("roomId"));
                for (Map.Entry<String, Long> w : writing.entrySet()) {
                    String[] k = w.getKey().split(":");
                    boolean match = one ? Long.parseLong(k[2]) == r.num("roomId") && Long.parseLong(k[1]) == r.me.aid
                            : Long.parseLong(k[1]) == r.num("roomId") && Long.parseLong(k[2]) != r.me.aid;
                    if (match && w.getValue() > System.currentTimeMillis() - 10000) {
                        return ok(Json.obj("isWriting", 1, "accountId", Long.parseLong(k[2])));
                    }
                }
                return ok(Json.obj("isWriting", 0));
            }
        });
        // an anonymous name for me in a room (kept while the room lasts), and the @all mentions left today (3 a day)
        route("message/getAnonymousID", true, r -> {
            synchronized (lock) {
                if (!rooms.containsKey(r.num("roomId"))) {
                    return fail(-1, "群不存在");
                }
                Map<String, Object> f = flagsOf("home", r.me.aid, r.num("roomId"));
                if (!f.containsKey("anonymousName")) {
                    f.put("anonymousName", "匿名" + (1000 + random.nextInt(9000)));
                    f.put("anonymousColor", 1 + random.nextInt(6));
                }
                return ok(Json.obj("name", f.get("anonymousName"), "namecolor", f.get("anonymousColor")));
            }
        });
        route("message/getAtAllRemain", true, r -> {
            synchronized (lock) {
                long dayStart = System.currentTimeMillis() - System.currentTimeMillis() % 86400000L;
                int used = 0;
                for (Map<String, Object> m : messages) {
                    if (toLong(m.get("homeId")) == r.num("roomId") && toLong(m.get("sAid")) == r.me.aid
                            && toLong(m.get("createTime")) >= dayStart && String.valueOf(m.get("at")).contains("-1")) {
                        used++;
                    }
                }
                return ok(Json.obj("atallremain", Math.max(0, 3 - used)));
            }
        });

        // following homes and rooms (followAldeRio/followRoom: id; followHome: homeInfoId or homeId), quietly too
        for (String path : new String[]{"home/followAldeRio", "home/followHome", "room/followRoom", "room/quietFollowRoom",
                "home/unfollowHome"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    Map<String, Object> room = rooms.get(homeIdOf(r, "id", "homeInfoId", "homeId"));
                    if (room == null) {
                        return fail(-1, "群不存在");
                    }
                    if (path.endsWith("quietFollowRoom")) {
                        flagsOf("home", r.me.aid, toLong(room.get("id"))).put("quietFollowFlag", 1);
                    }
                    return followHome(r.me, room, !path.endsWith("unfollowHome"));
                }
            });
        }
        // leaving a home (orgId); its creator deletes it
        for (String path : new String[]{"home/deleteAndExitHome", "home/deleteAndQuitHome"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    Map<String, Object> room = rooms.get(r.num("orgId"));
                    if (room == null) {
                        return fail(-1, "群不存在");
                    }
                    if (toLong(room.get("creatorAid")) == r.me.aid) {
                        rooms.remove(r.num("orgId"));
                    } else {
                        memberIds(room).remove(Long.valueOf(r.me.aid));
                        adminIds(room).remove(r.me.aid);
                    }
                    return ok(Json.obj());
                }
            });
        }
        // the homes I am in, of one kind (type: the home's privacy; 0 or less: all)
        for (String path : new String[]{"home/getHomeList", "home/getMyHomes", "home/getHomeByPrivacy",
                "home/requestAldeRioList", "home/getAldeRioList", "home/refreshHome"}) {
            route(path, true, r -> ok(Json.obj("list", homesWhere(r.me, room -> memberIds(room).contains(r.me.aid)
                    && (r.num("type") <= 0 || toLong(room.get("privacy")) == r.num("type"))))));
        }
        // the homes a person is in, 20 a page
        route("home/getPersonHomeList", true, r -> ok(Json.obj("list", page(homesWhere(r.me,
                room -> memberIds(room).contains(r.num("personId"))), r.num("page"), 20))));
        // homes by their tag or keywords (type: privacy, 0 all), after the ids loaded
        route("home/getTypeHomeList", true, r -> {
            Set<Long> loaded = idsIn(r.str("lastIds"));
            List<Object> list = homesWhere(r.me, room -> (r.num("type") <= 0 || toLong(room.get("privacy")) == r.num("type"))
                    && !loaded.contains(toLong(room.get("id"))) && (r.str("tag").isEmpty()
                    || String.valueOf(room.getOrDefault("keywords", "")).contains(r.str("tag"))
                    || String.valueOf(room.getOrDefault("tags", "")).contains(r.str("tag"))));
            return ok(Json.obj("list", page(list, 1, r.num("pageSize"))));
        });
        route("home/getHomeLabelList", true, r -> {
            synchronized (lock) {
                Map<String, Integer> counts = new LinkedHashMap<>();
                for (Map<String, Object> room : rooms.values()) {
                    for (String t : String.valueOf(room.getOrDefault("keywords", "")).split("[,\\s]+")) {
                        if (!t.isEmpty()) {
                            counts.merge(t, 1, Integer::sum);
                        }
                    }
                }
                List<Object> list = new ArrayList<>();
                counts.forEach((t, n) -> list.add(Json.obj("tag", t, "name", t, "count", n)));
                return ok(Json.obj("list", page(list, 1, r.num("count"))));
            }
        });
        // homes under a home (parentHomeId), the homes above it, and joining one under another
        for (String path : new String[]{"home/getSubHomeList", "home/requestChildHomes", "home/getRelativeHomeList",
                "organization/getSubOrganizations", "home/getHomeRelations"}) {
            route(path, true, r -> {
                long id = homeIdOf(r, "homeId", "id", "roomId", "organizationId", "orgId");
                return ok(Json.obj("list", homesWhere(r.me, room -> toLong(room.get("parentHomeId")) == id)));
            });
        }
        route("home/getLevelHomeIds", true, r -> {
            synchronized (lock) {
                List<Object> ids = new ArrayList<>();
                for (Map<String, Object> room : rooms.values()) {
                    if (toLong(room.get("parentHomeId")) == r.num("orgId")) {
                        ids.add(room.get("id"));
                    }
                }
                return ok(Json.obj("list", ids, "ids", ids));
            }
        });
        for (String path : new String[]{"home/getParentHomeList", "home/getHighLevelHomes"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    Map<String, Object> room = rooms.get(homeIdOf(r, "homeId", "organizationId"));
                    List<Object> list = new ArrayList<>();
                    while (room != null && rooms.containsKey(toLong(room.get("parentHomeId"))) && list.size() < 20) {
                        room = rooms.get(toLong(room.get("parentHomeId")));
                        list.add(roomView(r.me, room));
                    }
                    return ok(Json.obj("list", list));
                }
            });
        }
        // asking to join homes under another (selectedIds under homeInfoId), answered by the upper home's creator
        route("home/applyToBeSubHome", true, r -> {
            synchronized (lock) {
                if (!rooms.containsKey(r.num("homeInfoId"))) {
                    return fail(-1, "群不存在");
                }
                for (long id : idsIn(r.str("selectedIds"))) {
                    if (rooms.containsKey(id)) {
                        rooms.get(id).put("parentApplyId", r.num("homeInfoId"));
                    }
                }
                return ok(Json.obj());
            }
        });
        route("organization/applyForLowLevel", true, r -> {
            synchronized (lock) {
                if (!rooms.containsKey(r.num("organizationId"))) {
                    return fail(-1, "组织不存在");
                }
                for (long id : idsIn(r.str("commitHomeInfos"))) {
                    if (rooms.containsKey(id)) {
                        rooms.get(id).put("parentApplyId", r.num("organizationId"));
                    }
                }
                return ok(Json.obj());
            }
        });
        route("home/agreeSubHomeApply", true, r -> {
            synchronized (lock) {
                Map<String, Object> sub = rooms.get(r.num("homeInfoId"));
                Map<String, Object> upper = rooms.get(r.num("homeId"));
                if (sub == null || upper == null || toLong(sub.get("parentApplyId")) != r.num("homeId")) {
                    return fail(-1, "申请不存在或已处理");
                }
                if (toLong(upper.get("creatorAid")) != r.me.aid && !adminIds(upper).contains(r.me.aid)) {
                    return fail(-1, "没有权限");
                }
                sub.remove("parentApplyId");
                sub.put("parentHomeId", r.num("homeId"));
                return ok(Json.obj());
            }
        });
        route("home/releaseHomeRelation", true, r -> {
            synchronized (lock) {
                Map<String, Object> sub = rooms.get(r.num("homeInfoId"));
                if (sub == null || toLong(sub.get("parentHomeId")) != r.num("homeId")) {
                    return fail(-1, "关系不存在");
                }
                sub.remove("parentHomeId");
                return ok(Json.obj());
            }
        });
        // inviting people into a home: they are added (accountIds / finalAccountIds)
        route("home/inviteMembers", true, r -> addMembers(r, r.num("roomId"), idsIn(r.str("accountIds"))));
        route("home/inviteMembersWithReason", true, r -> addMembers(r, r.num("organizationId"), idsIn(r.str("finalAccountIds"))));
        // my friends who are not in the home (aids: the ones already picked stay out), at most limit
        route("home/getRecommendMembers", true, r -> {
            synchronized (lock) {
                Set<Long> ids = new LinkedHashSet<>(r.me.friends);
                ids.removeAll(idsIn(r.str("aids")));
                List<Object> list = contacts(r.me, ids);
                return ok(Json.obj("list", page(list, 1, r.num("limit"))));
            }
        });
        route("home/requestMemberList", true, r -> {
            synchronized (lock) {
                return ok(Json.obj("list", membersOf(rooms.get(r.num("organizationId")))));
            }
        });
        // managers: named by the creator (addManagers: homeId, ids; setManagers: shareAccountId, mgidString),
        // one removed, and the home handed to another member
        route("home/addManagers", true, r -> setAdmins(r, r.num("homeId"), idsIn(r.str("ids")), false));
        route("home/setManagers", true, r -> setAdmins(r, r.num("shareAccountId"), idsIn(r.str("mgidString")), true));
        route("home/removeManager", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("shareAccountId"));
                if (room == null || toLong(room.get("creatorAid")) != r.me.aid) {
                    return fail(-1, "只有创建者可以设置管理员");
                }
                adminIds(room).remove(r.num("accountId"));
                return ok(Json.obj());
            }
        });
        route("home/transferManager", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("homeId"));
                if (room == null || toLong(room.get("creatorAid")) != r.me.aid) {
                    return fail(-1, "只有创建者可以转让");
                }
                if (!memberIds(room).contains(r.num("accountId"))) {
                    return fail(-1, "对方不在群中");
                }
                room.put("creatorAid", r.num("accountId"));
                adminIds(room).remove(r.num("accountId"));
                return ok(Json.obj());
            }
        });
        // a home's info, logo and status, by its creator or an admin
        route("home/modifyHomeInfo", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("homeInfoId"));
                if (room == null) {
                    return fail(-1, "群不存在");
                }
                if (toLong(room.get("creatorAid")) != r.me.aid && !adminIds(room).contains(r.me.aid)) {
                    return fail(-1, "没有修改权限");
                }
                for (String key : new String[]{"name", "des", "keywords", "logo", "color", "background"}) {
                    if (!r.str(key).isEmpty()) {
                        room.put(key, r.str(key));
                    }
                }
                for (String key : new String[]{"suffixType", "privacy", "type"}) {
                    if (!r.str(key).isEmpty() && r.num(key) >= 0) {
                        room.put(key, (int) r.num(key));
                    }
                }
                return ok(roomView(r.me, room));
            }
        });
        route("home/updateHomeLogo", true, r -> updateHomeField(r, r.num("homeInfoId"), "logo", r.str("url")));
        route("home/setHomeStatus", true, r -> updateHomeField(r, r.num("organizationId"), "status", (int) r.num("type")));
        // a member's own name in a home, a guest's title, and a member banned from talking (until a time) or let talk again
        route("home/setNickname", true, r -> keepMember(r, r.num("homeId"), r.me.aid, "nickname", r.str("nickname")));
        route("home/setGuestInfo", true, r -> keepMember(r, r.num("homeId"), r.num("personId"), "guestInfo", r.str("guestInfo")));
        route("home/setMemberBannedTime", true, r -> {
            // the picked choice: 1 ten minutes, 2 an hour, 3 a day, else a week
            long[] spans = {0, 600000L, 3600000L, 86400000L, 604800000L};
            long span = spans[(int) Math.max(1, Math.min(4, r.num("selectedIndex")))];
            return keepMember(r, r.num("groupId"), r.num("contactId"), "banTime", System.currentTimeMillis() + span);
        });
        route("home/unmuteMember", true, r -> keepMember(r, r.num("imGroupId"), r.num("fromAccount"), "banTime", 0L));
        // a home's guests (watch rooms): added by its creator or admins, invited by members and then agreed to,
        // listed and removed
        route("home/addHomeGuest", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("homeId"));
                if (room == null) {
                    return fail(-1, "群不存在");
                }
                for (long aid : idsIn(r.str("guestAids"))) {
                    if (accounts.containsKey(aid) && !guestIds(room).contains(aid)) {
                        guestIds(room).add(aid);
                        flagsOf("member", aid, r.num("homeId")).put("guestInfo", r.str("reason"));
                    }
                }
                return ok(Json.obj());
            }
        });
        route("home/inviteHomeGuest", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("homeId"));
                Account guest = accounts.get(r.num("accountId"));
                if (room == null || guest == null) {
                    return fail(-1, room == null ? "群不存在" : "用户不存在");
                }
                if (toLong(room.get("creatorAid")) == r.me.aid || adminIds(room).contains(r.me.aid)) {
                    if (!guestIds(room).contains(guest.aid)) {
                        guestIds(room).add(guest.aid);
                    }
                    return ok(Json.obj());
                }
                // a member's invitation waits for the creator: told in the home's chat with what confirming needs
                long inviteId = nextId++;
                guestInvites.put(inviteId, Json.obj("homeId", r.num("homeId"), "guestAid", guest.aid, "inviterAid", r.me.aid));
                Map<String, String> form = new HashMap<>();
                form.put("homeId", String.valueOf(r.num("homeId")));
                form.put("content", r.me.name + "邀请朋友加入：" + guest.name);
                form.put("ext", Json.write(Json.obj("home", Json.obj("id", r.num("homeId")), "sProfileSimple", profile(guest),
                        "inviteId", inviteId, "dealId", inviteId)));
                sendIm(new Req(r.path, form, r.me, r.body));
                return ok(Json.obj("inviteId", inviteId));
            }
        });
        route("home/agreeHomeGuest", true, r -> {
            synchronized (lock) {
                Map<String, Object> invite = guestInvites.get(r.num("inviteId"));
                Map<String, Object> room = rooms.get(r.num("homeId"));
                if (invite == null || room == null) {
                    return fail(-1, "邀请已处理");
                }
                if (toLong(room.get("creatorAid")) != r.me.aid && !adminIds(room).contains(r.me.aid)) {
                    return fail(-1, "没有权限");
                }
                guestInvites.remove(r.num("inviteId"));
                if (!guestIds(room).contains(toLong(invite.get("guestAid")))) {
                    guestIds(room).add(toLong(invite.get("guestAid")));
                }
                return ok(Json.obj());
            }
        });
        route("home/deleteGuest", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("homeId"));
                if (room == null) {
                    return fail(-1, "群不存在");
                }
                guestIds(room).removeAll(idsIn(r.str("personIds")));
                return ok(Json.obj());
            }
        });
        route("home/getHomeGuestList", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("homeId"));
                List<Object> list = new ArrayList<>();
                if (room != null) {
                    for (Object c : contacts(r.me, new LinkedHashSet<>(guestIds(room)))) {
                        Map<String, Object> g = (Map<String, Object>) c;
                        g.putAll(flagsOf("member", toLong(g.get("aid")), r.num("homeId")));
                        g.put("profileSimple", g.get("profile"));
                        list.add(g);
                    }
                }
                return ok(Json.obj("list", page(list, r.num("pageNum"), r.num("pageSize"))));
            }
        });
        // reports about a group, and how often its posts were forwarded (kept reports and messages naming it)
        route("home/requestGroupReportList", true, r -> {
            synchronized (lock) {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> rep : reports) {
                    if (String.valueOf(r.num("groupId")).equals(String.valueOf(rep.get("homeId")))) {
                        list.add(rep);
                    }
                }
                return ok(Json.obj("list", list));
            }
        });
        route("home/requestGroupForwardCount", true, r -> {
            synchronized (lock) {
                int n = 0;
                for (Map<String, Object> m : messages) {
                    n += toLong(m.get("homeId")) == r.num("groupId") && toLong(m.get("forwardId")) > 0 ? 1 : 0;
                }
                return ok(Json.obj("count", n, "forwardCount", n));
            }
        });
        // room admins (addAdmin: personId, several comma separated) by the room's creator
        route("room/addAdmin", true, r -> setAdmins(r, r.num("roomId"), idsIn(r.str("personId")), false));
        route("room/deleteAdmin", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("roomId"));
                if (room == null || toLong(room.get("creatorAid")) != r.me.aid) {
                    return fail(-1, room == null ? "群不存在" : "只有群主可以设置管理员");
                }
                adminIds(room).remove(r.num("personId"));
                return ok(Json.obj());
            }
        });
        // a room's rules and member card format, kept on the room by its creator or an admin
        route("room/changeRule", true, r -> updateHomeField(r, r.num("roomId"), "rule", r.num("enable") == 1 ? r.str("rule") : ""));
        route("room/changeCard", true, r -> updateHomeField(r, r.num("roomId"), "card", r.num("enable") == 1 ? r.str("card") : ""));
        route("room/changeCardExample", true, r -> {
            Map<String, Object> answer = updateHomeField(r, r.num("roomId"), "cardFormat", r.str("format"));
            return Boolean.TRUE.equals(answer.get("ok")) ? updateHomeField(r, r.num("roomId"), "cardExample",
                    r.num("enable") == 1 ? r.str("example") : "") : answer;
        });
        // recommended people of a room (personId, until time), and taking one back
        route("room/recommendPerson", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("roomId"));
                if (room == null || !accounts.containsKey(r.num("personId"))) {
                    return fail(-1, room == null ? "群不存在" : "用户不存在");
                }
                recommended(room).put(String.valueOf(r.num("personId")), Json.obj("personId", r.num("personId"),
                        "time", r.num("time"), "timeStr", r.str("timeStr"), "person", profile(accounts.get(r.num("personId")))));
                return ok(Json.obj());
            }
        });
        route("room/deleteRecommendPerson", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("roomId"));
                if (room == null) {
                    return fail(-1, "群不存在");
                }
                recommended(room).remove(String.valueOf(r.num("personId")));
                return ok(Json.obj());
            }
        });
        // who is online in a room (and in which discussion), read back on the room as onlineIds
        route("room/setOnline", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("roomId"));
                if (room == null) {
                    return fail(-1, "群不存在");
                }
                online(room).put(String.valueOf(r.me.aid), r.num("discussId"));
                return ok(Json.obj("onlineNum", online(room).size()));
            }
        });
        route("room/setOffline", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("roomId"));
                if (room != null) {
                    online(room).remove(String.valueOf(r.me.aid));
                }
                return ok(Json.obj());
            }
        });
        // a request to watch a room (assistant node) approved by its creator: the person becomes a member
        route("room/approveEnter", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("homeId"));
                if (room == null || !accounts.containsKey(r.num("targetId"))) {
                    return fail(-1, room == null ? "群不存在" : "用户不存在");
                }
                if (toLong(room.get("creatorAid")) != r.me.aid && !adminIds(room).contains(r.me.aid)) {
                    return fail(-1, "没有权限");
                }
                if (!memberIds(room).contains(r.num("targetId"))) {
                    memberIds(room).add(r.num("targetId"));
                }
                return ok(Json.obj());
            }
        });
        // topic rooms: watched ones (per account), their order in a home, and entering a past hall
        for (String path : new String[]{"room/watchTopicRoom", "room/unwatchTopicRoom"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    if (!topicRooms.containsKey(r.num("roomId"))) {
                        return fail(-1, "话题不存在");
                    }
                    flagsOf("topic", r.me.aid, r.num("roomId")).put("watchFlag", path.endsWith("/watchTopicRoom") ? 1 : 0);
                    return ok(Json.obj());
                }
            });
        }
        route("room/updateTopicRoomSort", true, r -> {
            synchronized (lock) {
                int i = 0;
                for (long id : idsIn(r.str("ids"))) {
                    if (topicRooms.containsKey(id)) {
                        topicRooms.get(id).put("sort", i++);
                    }
                }
                return ok(Json.obj());
            }
        });
        route("room/enterHistoryHall", true, r -> {
            synchronized (lock) {
                Map<String, Object> topic = topicRooms.get(r.num("hallId"));
                if (topic == null) {
                    return fail(-1, "话题不存在");
                }
                flagsOf("topic", r.me.aid, r.num("hallId")).put("lastEnterTime", System.currentTimeMillis());
                return ok(topic);
            }
        });
        // groups subscribed to a subscription account (groupId subscribes to accountId), and taken off
        for (String path : new String[]{"organization/addGroupSubscription", "organization/removeGroupSubscription"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    Map<String, Object> org = rooms.get(r.num("accountId"));
                    if (org == null || !rooms.containsKey(r.num("groupId"))) {
                        return fail(-1, "订阅号不存在");
                    }
                    if (path.endsWith("addGroupSubscription")) {
                        subscribedGroups(org).add(r.num("groupId"));
                    } else {
                        subscribedGroups(org).remove(r.num("groupId"));
                    }
                    return ok(Json.obj());
                }
            });
        }
        route("organization/getSubscribedGroupList", true, r -> {
            synchronized (lock) {
                Map<String, Object> org = rooms.get(r.num("homeId"));
                Set<Long> ids = org == null ? Collections.emptySet() : subscribedGroups(org);
                return ok(Json.obj("list", homesWhere(r.me, room -> ids.contains(toLong(room.get("id")))
                        && String.valueOf(room.get("name")).contains(r.str("keyword")))));
            }
        });
        for (String path : new String[]{"organization/getSubscribedAccountList", "organization/getSubscribedList"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    Map<String, Object> org = rooms.get(homeIdOf(r, "homeId", "orgId"));
                    List<Object> list = new ArrayList<>();
                    for (Object m : membersOf(org)) {
                        if (String.valueOf(((Map<?, ?>) m).get("name")).contains(r.str("keyword"))) {
                            list.add(m);
                        }
                    }
                    return ok(Json.obj("list", list));
                }
            });
        }
        route("organization/deleteSubscriber", true, r -> removeMembers(r, r.num("organizationId"), Collections.singleton(r.num("id"))));
        // a WeChat official account bound to a home: kept, read back, its biz changed, unbound
        route("organization/bindWeChatOfficialAccount", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("homeId"));
                if (room == null) {
                    return fail(-1, "组织不存在");
                }
                Map<String, Object> wx = Json.obj("id", nextId++, "homeId", r.num("homeId"), "wxId", r.str("wxId"),
                        "wxName", r.str("wxName"), "wxAccount", r.str("wxAccount"), "wxLogo", r.str("wxLogo"),
                        "wxDesc", r.str("wxDesc"), "biz", r.str("biz"), "bindAid", r.me.aid);
                room.put("wxOfficialAccount", wx);
                return ok(wx);
            }
        });
        route("organization/getWeChatOfficialAccount", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("homeId"));
                Object wx = room == null ? null : room.get("wxOfficialAccount");
                return wx == null ? ok(Json.obj()) : ok(wx);
            }
        });
        route("organization/unbindWeChatOfficialAccount", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("homeId"));
                if (room != null) {
                    room.remove("wxOfficialAccount");
                }
                return ok(Json.obj());
            }
        });
        route("organization/updateWeChatOfficialAccountBiz", true, r -> {
            synchronized (lock) {
                for (Map<String, Object> room : rooms.values()) {
                    Map<String, Object> wx = (Map<String, Object>) room.get("wxOfficialAccount");
                    if (wx != null && toLong(wx.get("id")) == r.num("id")) {
                        wx.put("biz", r.str("biz"));
                        return ok(wx);
                    }
                }
                return fail(-1, "公众号不存在");
            }
        });
        // the official accounts bound by homes I subscribed to (by their subscription account), after nextId
        route("organization/getWxgzhSubscribedList", true, r -> {
            synchronized (lock) {
                List<Object> list = new ArrayList<>();
                long who = r.num("accountId") > 0 ? r.num("accountId") : r.me.aid;
                for (Map<String, Object> room : rooms.values()) {
                    Object wx = room.get("wxOfficialAccount");
                    if (wx != null && memberIds(room).contains(who) && toLong(((Map<?, ?>) wx).get("id")) > r.num("nextId")) {
                        list.add(wx);
                    }
                }
                return ok(Json.obj("list", page(list, 1, r.num("expectCount"))));
            }
        });
        route("account/searchOfficialAccounts", true, r -> {
            synchronized (lock) {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> room : rooms.values()) {
                    Map<?, ?> wx = (Map<?, ?>) room.get("wxOfficialAccount");
                    if (wx != null && !r.str("query").isEmpty() && String.valueOf(wx.get("wxName")).contains(r.str("query"))) {
                        list.add(wx);
                    }
                }
                return ok(Json.obj("list", list));
            }
        });

        // the watch rooms' hot records: the rooms by their members, leaving out the ones shown (itemType 1300)
        route("room/getWatchRoomHotRecordList", true, r -> ok(Json.obj("list", watchRanking(r.me,
                idsIn(r.str("excludeIds")), (int) r.num("requestCount")))));
        // a login on a new device checked by the people the account follows: some it follows among others,
        // then the ones the user picked must all be followed (the device is trusted then)
        route("account/checkFollow", false, r -> {
            synchronized (lock) {
                Account a = findByMobile(r.str("mobile"));
                if (a == null) {
                    return fail(-1, "用户不存在");
                }
                if (a.follows.size() < 3) {
                    return fail(-2, "关注的人不足");
                }
                List<Object> list = contacts(a, a.follows);
                for (Account other : accounts.values()) {
                    if (list.size() >= a.follows.size() + 6) {
                        break;
                    }
                    if (other != a && !a.follows.contains(other.aid)) {
                        list.add(contact(a, other));
                    }
                }
                Collections.shuffle(list, random);
                return ok(Json.obj("list", list, "personList", list));
            }
        });
        route("account/checkFollowDo", false, r -> {
            synchronized (lock) {
                Account a = findByMobile(r.str("mobile"));
                Set<Long> ids = idsIn(r.str("accountIds"));
                if (a == null || ids.size() < 3 || !a.follows.containsAll(ids)) {
                    return fail(-1, "验证失败");
                }
                a.devices.put(r.str("mobileId"), r.str("deviceName"));
                return ok(Json.obj());
            }
        });
        // when a person's QR code was last renewed (0: never)
        route("account/getResetQRCodeTime", true, r -> {
            synchronized (lock) {
                Account a = accounts.get(r.num("personId"));
                return a == null ? fail(-1, "用户不存在")
                        : ok(Json.obj("resetQRCodeTime", a.kept.getOrDefault("resetQRCodeTime", 0L)));
            }
        });
        // a web page's login QR code (pageId) scanned by the logged-in app: the page is logged in as the account
        route("account/oauthByQRCode", true, r -> {
            synchronized (lock) {
                if (r.str("pageId").isEmpty()) {
                    return fail(-1, "二维码无效");
                }
                qrLogins.put(r.str("pageId"), r.me.aid);
                return ok(Json.obj("pageId", r.str("pageId")));
            }
        });
        // personal labels: mine kept (label, words split by spaces or commas), the labels people carry with
        // their counts (a page of count/pageSize), the people with one label, and the tree and ranking of labels
        route("relation/updatePersonLabel", true, r -> keepSelf(r, "personLabel", r.str("label").trim()));
        for (String path : new String[]{"relation/getPersonLabelList", "account/getTypeLabelList",
                "account/getLabelRankList", "account/requestTagTree"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    Map<String, Integer> counts = new LinkedHashMap<>();
                    for (Account a : accounts.values()) {
                        for (String l : labelsOf(a)) {
                            counts.merge(l, 1, Integer::sum);
                        }
                    }
                    List<Object> list = new ArrayList<>();
                    counts.forEach((l, n) -> list.add(Json.obj("name", l, "tag", l, "label", l, "count", n, "personCount", n)));
                    list.sort((x, y) -> Integer.compare((Integer) ((Map<?, ?>) y).get("count"), (Integer) ((Map<?, ?>) x).get("count")));
                    long size = r.num("count") > 0 ? r.num("count") : r.num("pageSize");
                    return ok(Json.obj("list", page(list, Math.max(1, r.num("page")), size)));
                }
            });
        }
        route("relation/getPersonListForType", true, r -> {
            synchronized (lock) {
                Set<Long> ids = new LinkedHashSet<>();
                for (Account a : accounts.values()) {
                    if (a.aid > r.num("lastId") && (r.str("tag").isEmpty() || labelsOf(a).contains(r.str("tag")))) {
                        ids.add(a.aid);
                    }
                }
                List<Object> list = contacts(r.me, ids);
                return ok(Json.obj("list", page(list, 1, r.num("maxNum"))));
            }
        });
        // people ranked by their fans (most first)
        route("relation/getPersonRankList", true, r -> {
            synchronized (lock) {
                List<Object> list = contacts(r.me, new LinkedHashSet<>(accounts.keySet()));
                for (Object o : list) {
                    ((Map<String, Object>) o).put("fansCount", fansOf(accounts.get(toLong(((Map<?, ?>) o).get("aid")))).size());
                }
                list.sort((x, y) -> Integer.compare((Integer) ((Map<?, ?>) y).get("fansCount"), (Integer) ((Map<?, ?>) x).get("fansCount")));
                for (int i = 0; i < list.size(); i++) {
                    ((Map<String, Object>) list.get(i)).put("rank", i + 1);
                }
                return ok(Json.obj("list", list));
            }
        });
        // my friends, newest friendship first, a page after the ids loaded (FriendTimeLineActivity)
        route("relation/getFriendTimeLines", true, r -> {
            synchronized (lock) {
                List<Long> ids = new ArrayList<>(r.me.friends);
                Collections.reverse(ids);
                ids.removeAll(idsIn(r.str("lastIds")));
                List<Object> list = contacts(r.me, new LinkedHashSet<>(ids));
                return ok(Json.obj("list", page(list, 1, r.num("pageSize"))));
            }
        });
        // a person's doings in homes (relation/getPersonActiveList's answer), and a home's posts
        for (String path : new String[]{"relation/getPersonActives", "relation/loadPersonActiveList"}) {
            route(path, true, this::personActiveList);
        }
        route("home/getHomePosts", true, r -> {
            Map<String, String> form = new HashMap<>(r.params);
            form.put("homeId", String.valueOf(r.num("aldeRioId") > 0 ? r.num("aldeRioId") : r.num("id")));
            return homePostList(new Req(r.path, form, r.me, r.body));
        });
        route("home/fetchActiveAboutHome", true, r -> {
            Map<String, String> form = new HashMap<>(r.params);
            form.put("homeId", String.valueOf(r.num("id")));
            return homePostList(new Req(r.path, form, r.me, r.body));
        });
        // areas: the provinces and cities accounts are in (account/editLatlng), and schools people named
        route("relationRoom/getArea", true, r -> {
            synchronized (lock) {
                Map<String, Object> areas = new LinkedHashMap<>();
                for (Account a : accounts.values()) {
                    String name = String.valueOf(a.kept.getOrDefault("shengName", ""));
                    if (!name.isEmpty()) {
                        areas.put(name, Json.obj("name", name, "id", Math.abs(name.hashCode() % 1000000)));
                    }
                }
                return ok(Json.obj("areas", new ArrayList<>(areas.values())));
            }
        });
        route("area/getChildArea", true, r -> {
            synchronized (lock) {
                Map<String, Object> areas = new LinkedHashMap<>();
                for (Account a : accounts.values()) {
                    String name = String.valueOf(a.kept.getOrDefault("shiName", ""));
                    if (!name.isEmpty()) {
                        areas.put(name, Json.obj("name", name, "id", Math.abs(name.hashCode() % 1000000)));
                    }
                }
                return ok(Json.obj("list", page(new ArrayList<>(areas.values()), 1, r.num("num"))));
            }
        });
        route("relationRoom/searchSchool", true, r -> {
            synchronized (lock) {
                Set<String> schools = new LinkedHashSet<>();
                for (Account a : accounts.values()) {
                    String school = String.valueOf(a.kept.getOrDefault("university", ""));
                    if (!school.isEmpty() && school.contains(r.str("keyword"))) {
                        schools.add(school);
                    }
                }
                List<Object> list = new ArrayList<>();
                for (String s : schools) {
                    list.add(Json.obj("name", s, "id", Math.abs(s.hashCode() % 1000000)));
                }
                return ok(Json.obj("list", list));
            }
        });

        // --- account
        // friend verification of a login on a new device: the user picks three of their friends
        route("account/getVerifyFriends", true, r -> {
            synchronized (lock) {
                if (r.me.friends.size() < 3) {
                    return fail(-2, "好友数不足");
                }
                List<Object> list = contacts(r.me, r.me.friends);
                for (Account other : accounts.values()) {
                    if (list.size() >= r.me.friends.size() + 6) {
                        break;
                    }
                    if (other != r.me && !r.me.friends.contains(other.aid)) {
                        list.add(contact(r.me, other));
                    }
                }
                Collections.shuffle(list, random);
                return ok(Json.obj("personList", list));
            }
        });
        route("account/verifyFriends", true, r -> {
            synchronized (lock) {
                Set<Long> ids = idsIn(r.str("friendIds"));
                if (ids.size() < 3 || !r.me.friends.containsAll(ids)) {
                    return fail(-1, "验证失败");
                }
                r.me.devices.put(r.str("mobileId"), "");
                return ok(Json.obj());
            }
        });
        // the account's bindings as account & security lists them: its phone (A0001); replaces the plain answer
        route("common/findBindView", true, r -> {
            synchronized (lock) {
                return ok(Json.obj("list", Collections.singletonList(Json.obj("bindType", "A0001",
                        "bindFlag", r.me.mobile.isEmpty() ? 0 : 1, "nickName", r.me.mobile))));
            }
        });
        // an account's invitation codes: three, made on its first look, unused (0) until someone registers with
        // one (1); replaces the empty list
        route("account/requestInviteCodeList", true, r -> {
            synchronized (lock) {
                return ok(Json.obj("list", new ArrayList<Object>(inviteCodesOf(r.me.aid)), "activeScoreRate", 0,
                        "activeScore", 0));
            }
        });

        // --- IM
        // the people the account (id) follows; type 1 only those who follow it back (the forward
        // screen's new-chat picker); replaces the empty list above
        route("relation/loadConcernList", true, r -> {
            synchronized (lock) {
                Account who = accounts.getOrDefault(r.num("id"), r.me);
                Set<Long> ids = new LinkedHashSet<>(who.follows);
                if (r.num("type") == 1) {
                    ids.retainAll(fansOf(who));
                }
                return ok(Json.obj("list", contacts(r.me, ids)));
            }
        });
        // face-to-face groups: the people near each other (value, value2: latitude, longitude; -180 when
        // the phone has no position) who typed the same 4-digit code; entering makes the group chat
        route("home/joinFaceToFaceGroup", true, r -> {
            synchronized (lock) {
                String code = r.str("inputCode");
                if (code.length() != 4) {
                    return fail(-1, "请输入4位数字");
                }
                double lat = dbl(r.str("value")), lng = dbl(r.str("value2"));
                if (lat == -180 || lng == -180) {
                    return fail(-1, "无法获取到当前位置信息");
                }
                Map<String, Object> group = nearFaceGroup(code, lat, lng);
                if (group == null) {
                    long id = nextId++;
                    group = Json.obj("id", id, "code", code, "creatorAid", r.me.aid, "lat", lat, "lng", lng,
                            "createTime", System.currentTimeMillis(), "memberIds", new ArrayList<Long>());
                    faceGroups.put(code + "@" + id, group);
                }
                if (!memberIds(group).contains(r.me.aid)) {
                    memberIds(group).add(r.me.aid);
                }
                return ok(faceGroupView(group));
            }
        });
        route("home/getFaceToFaceGroupMembers", true, r -> {
            synchronized (lock) {
                Map<String, Object> group = faceGroupById(r.num("homeId"));
                return group == null ? fail(-1, "面对面建群已失效") : ok(faceGroupView(group));
            }
        });
        route("home/enterFaceToFaceGroup", true, r -> {
            synchronized (lock) {
                Map<String, Object> group = faceGroupById(r.num("homeId"));
                if (group == null || !memberIds(group).contains(r.me.aid)) {
                    return fail(-1, "面对面建群已失效");
                }
                long id = (Long) group.get("id");
                Map<String, Object> room = rooms.get(id);
                if (room == null) {
                    room = Json.obj("id", id, "roomId", id, "homeId", id, "name", "", "logo", "", "des", "",
                            "creatorAid", group.get("creatorAid"), "createTime", group.get("createTime"), "privacy", 6);
                    room.put("memberIds", new ArrayList<>(memberIds(group)));
                    rooms.put(id, room);
                }
                return ok(roomView(r.me, room));
            }
        });
        route("home/cancelFaceToFaceGroup", true, r -> {
            synchronized (lock) {
                Map<String, Object> group = faceGroupById(r.num("homeId"));
                if (group != null) {
                    memberIds(group).remove(r.me.aid);
                }
                return ok(Json.obj());
            }
        });
        // online messages: whether the account shows (receives) and pushes (sends) them; 0 on, 1 off
        for (String flag : new String[]{"disShowOnlineMsgFlag", "disPushOnlineMsgFlag"}) {
            String path = "message/update" + Character.toUpperCase(flag.charAt(0)) + flag.substring(1);
            route(path, true, r -> {
                synchronized (lock) {
                    onlineMsgFlags.computeIfAbsent(r.me.aid, k -> new HashMap<>()).put(flag, (int) r.num("type"));
                    return ok(Json.obj());
                }
            });
        }
        // a chat's mute switch (type 1 mutes, -1 unmutes) and its background, kept per account
        route("common/setDisturbFlag", true, r -> {
            synchronized (lock) {
                Set<Long> muted = mutedChats.computeIfAbsent(r.me.aid, k -> new LinkedHashSet<>());
                if (r.num("type") == 1) {
                    muted.add(r.num("accountId"));
                } else {
                    muted.remove(r.num("accountId"));
                }
                return ok(Json.obj());
            }
        });
        route("message/setFriendChatBackground", true, r -> {
            synchronized (lock) {
                chatBackgrounds.put(r.me.aid + "_" + r.num("toAccountId"), r.str("filePath"));
                return ok(Json.obj());
            }
        });
        // feedback to the service team (account 9527), kept in the order it came
        route("feedback/createFeedback", true, r -> {
            synchronized (lock) {
                if (r.str("content").trim().isEmpty()) {
                    return fail(-1, "反馈内容为空");
                }
                long id = nextId++;
                feedbacks.add(Json.obj("id", id, "aid", r.me.aid, "content", r.str("content"),
                        "feedbackIcon", r.str("feedbackIcon"), "createTime", System.currentTimeMillis()));
                return ok(Json.obj("id", id, "createTime", System.currentTimeMillis()));
            }
        });
        route("home/requestHomeMembers", true, r -> {
            synchronized (lock) {
                return ok(Json.obj("list", membersOf(rooms.get(r.num("id")))));
            }
        });

        // --- contacts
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

        // --- feed
        // relation-depth posts (rmsg): kept, listed back by the viewer's relation depth to the sender
        route("rmsg/publishRmsg", true, r -> {
            synchronized (lock) {
                if (r.str("content").trim().isEmpty() && r.str("mediaUrl").isEmpty()) {
                    return fail(-1, "内容不能为空");
                }
                long id = nextId++;
                // the fifth value the app sends is the post's template (1: text and pictures)
                int template = r.num("type") > 0 ? (int) r.num("type") : 1;
                Map<String, Object> m = Json.obj("id", id, "aid", r.me.aid, "channelId", r.num("id"),
                        "type", template, "templateId", template, "category", 1, "content", r.str("content"),
                        "medialist", Json.rawArray(r.str("mediaUrl")), "address", r.str("locationAddress"),
                        "areacode", r.str("adCode"), "createTime", System.currentTimeMillis(), "status", 0);
                if (!r.str("locationAddress").isEmpty()) {
                    m.put("lat", Double.parseDouble(r.str("latitude")));
                    m.put("lng", Double.parseDouble(r.str("longitude")));
                }
                m.put("mediaUrl", r.str("mediaUrl"));
                m.put("sender", profile(r.me));
                rmsgs.add(0, m);
                return ok(Json.obj("id", id, "addActiveScore", 0));
            }
        });
        // collected relation-depth posts: per account, newest first
        for (String path : new String[]{"rmsg/collectRmsg", "rmsg/uncollectRmsg"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    Map<String, Object> m = rmsgById(r.num("rmsgId"));
                    if (m == null) {
                        return fail(-1, "动态不存在或已删除");
                    }
                    List<Long> mine = rmsgCollects.computeIfAbsent(r.me.aid, k -> new ArrayList<>());
                    mine.remove(m.get("id"));
                    if (r.path.endsWith("/collectRmsg")) {
                        mine.add(0, (Long) m.get("id"));
                    }
                    return ok(Json.obj());
                }
            });
        }
        route("rmsg/getMyCollectedRmsgs", true, r -> {
            synchronized (lock) {
                List<Object> list = new ArrayList<>();
                for (long id : rmsgCollects.getOrDefault(r.me.aid, Collections.emptyList())) {
                    Map<String, Object> m = rmsgById(id);
                    if (m != null && String.valueOf(m.get("content")).contains(r.str("keyword"))) {
                        list.add(rmsgView(r.me, m));
                    }
                }
                return ok(Json.obj("list", list));
            }
        });
        // a relation-depth post's comments, oldest first (the detail's comment page)
        route("feed/getCommentChainList", true, r -> ok(Json.obj("list", rmsgCommentsWhere(r.me, r.num("rmsgId"), c -> true))));
        // reports (complaints) kept with what they name: rmsgId, feedId, homeId, showAccountId, ...
        route("common/reportComplaint", true, r -> {
            synchronized (lock) {
                Map<String, Object> report = new LinkedHashMap<>(r.params);
                report.remove("apiCode");
                report.put("aid", r.me.aid);
                reports.add(report);
                return ok(Json.obj("id", nextId++));
            }
        });
        route("rmsg/requestRmsgList", true, r -> {
            synchronized (lock) {
                int depthWanted = (int) r.num("seekReqType");
                boolean exact = r.num("seekSymbol") != 0;
                int rows = r.num("count") > 0 ? (int) r.num("count") : 20;
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> m : rmsgs) {
                    int d = depth(r.me, (Long) m.get("aid"));
                    boolean in = depthWanted <= 0 ? d <= 5 || r.me.follows.contains((Long) m.get("aid"))
                            : exact ? d == depthWanted : d >= 1 && d <= depthWanted;
                    if (in && list.size() < rows && !rmsgHiddenFrom(r.me, toLong(m.get("aid")))) {
                        list.add(rmsgView(r.me, m));
                    }
                }
                return ok(Json.obj("list", list));
            }
        });
        for (String path : new String[]{"rmsg/likeRmsg", "rmsg/unlikeRmsg"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    Map<String, Object> m = rmsgById(r.num("rmsgCommentId"));
                    if (m == null) {
                        return fail(-1, "动态不存在或已删除");
                    }
                    Set<Long> who = rmsgLikes.computeIfAbsent((Long) m.get("id"), k -> new LinkedHashSet<>());
                    if (r.path.endsWith("/likeRmsg")) {
                        who.add(r.me.aid);
                    } else {
                        who.remove(r.me.aid);
                    }
                    return ok(Json.obj("likeCount", who.size()));
                }
            });
        }
        route("rmsg/addRmsgComment", true, r -> {
            synchronized (lock) {
                Map<String, Object> m = rmsgById(r.num("rmsgCommentId"));
                if (m == null) {
                    return fail(-1, "动态不存在或已删除");
                }
                if (r.str("comment").trim().isEmpty()) {
                    return fail(-1, "评论内容不能为空");
                }
                // its talk: the commenter's with the post's sender, or, for the sender's answer, the quoted one's
                Map<String, Object> quoted = toLong(m.get("aid")) == r.me.aid ? rmsgCommentById(r.num("quoteCommentId")) : null;
                long session = quoted != null ? toLong(quoted.get("sessionAid")) : r.me.aid;
                long id = nextId++;
                Map<String, Object> c = Json.obj("id", id, "rmsgId", m.get("id"), "aid", r.me.aid, "senderAid", r.me.aid,
                        "sessionAid", session, "quoteCommentId", r.num("quoteCommentId"), "content", r.str("comment"),
                        "createTime", System.currentTimeMillis());
                c.put("sender", profile(r.me));
                rmsgComments.add(c);
                return ok(Json.obj("id", id, "addActiveScore", 0));
            }
        });

        // a post to one's own posts (the feed tab's 随感, through the upload queue): kept with its
        // link (extJsonStr), place (lat, lng, address, areacode), visibility (homePrivacy) and homes
        route("home/publishHome", true, r -> {
            Map<String, Object> answer = publishPost(r);
            synchronized (lock) {
                Map<String, Object> p = postById((Long) ((Map<?, ?>) answer.get("data")).get("id"));
                for (String key : new String[]{"extJsonStr", "areacode", "pubHomeIds", "lat", "lng"}) {
                    p.put(key, r.str(key));
                }
                p.put("contentType", (int) r.num("contentType"));
                p.put("homePrivacy", (int) r.num("homePrivacy"));
            }
            return answer;
        });

        // collections: searched by their content, one shown with the person it came from, deleted
        route("feed/searchCollections", true, r -> ok(Json.obj("list", collectsOf(r.me, r.str("keyword"), ""))));
        route("feed/getCollectionDetail", true, r -> {
            synchronized (lock) {
                for (Map<String, Object> c : r.me.collects) {
                    if (toLong(c.get("id")) == r.num("collectionId")) {
                        Map<String, Object> view = new LinkedHashMap<>(c);
                        Account from = accounts.get(toLong(c.get("fromAccountId")));
                        view.put("fromPerson", profile(from != null ? from : r.me));
                        return ok(view);
                    }
                }
                return fail(-1, "收藏不存在或已删除");
            }
        });
        route("feed/deleteCollection", true, r -> {
            synchronized (lock) {
                r.me.collects.removeIf(c -> toLong(c.get("id")) == r.num("collectionId"));
            }
            return ok(Json.obj());
        });
        // a person's posts in homes, as the person page's 动态 lists them: {arr: [ActiveAboutHome]}
        route("relation/getPersonActiveList", true, this::personActiveList);
        // essence sets of a home's face-chat videos: kept, announced in the home's chat, read back by id
        route("message/createBestIm", true, this::createBestIm);
        route("feed/getBestImFeed", true, r -> {
            synchronized (lock) {
                for (Map<String, Object> set : bestImSets) {
                    if (toLong(set.get("id")) == r.num("currentPostId")) {
                        Map<String, Object> view = new LinkedHashMap<>(set);
                        List<Object> videos = new ArrayList<>();
                        for (Object id : (List<?>) set.get("postIds")) {
                            Map<String, Object> p = postById((Long) id);
                            if (p != null) {
                                videos.add(postView(r.me, p));
                            }
                        }
                        view.put("bestImFeedList", videos);
                        return ok(view);
                    }
                }
            }
            return fail(-1, "精华不存在或已删除");
        });

        // --- notes, articles, channels, organisations
        // articles: created from a link once, found again by their link, filled in by parseArticle
        // posts of the relation feed (rmsg): published ones list back under their author (none when no author is named:
        // the main tab's recommended top-up asks by cursor alone), and collected ones per account
        route("rmsg/getRmsgList", true, r -> {
            synchronized (lock) {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> m : rmsgs) {
                    if (toLong(m.get("aid")) == r.num("id")
                            && (r.str("keyword").isEmpty() || m.get("content").toString().contains(r.str("keyword")))) {
                        list.add(rmsgView(r.me, m));
                    }
                }
                return ok(Json.obj("list", list));
            }
        });
        for (String path : new String[]{"rmsg/getRmsg", "rmsg/getRmsgDetail"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    Map<String, Object> m = rmsgById(r.num("rmsgId") > 0 ? r.num("rmsgId") : r.num("id"));
                    return m == null ? fail(-1, "内容不存在或已删除") : ok(rmsgView(r.me, m));
                }
            });
        }
        // publishing by template (3: a vote, whose items come in "message"), kept with the other rmsgs
        route("common/publish", true, r -> {
            synchronized (lock) {
                long id = nextId++;
                Map<String, Object> m = Json.obj("id", id, "aid", r.me.aid, "channelId", r.num("channelId"),
                        "templateId", r.num("type"), "type", (int) r.num("type"), "title", r.str("subject"),
                        "content", r.str("subject"), "address", r.str("location"), "privacy", (int) r.num("privacy"),
                        "createTime", System.currentTimeMillis(), "status", 0, "commentCount", 0, "likeCount", 0);
                List<String> items = voteItemsOf(r.str("message"));
                if (!items.isEmpty()) {
                    m.put("voteContentList", items);
                    m.put("voteCountList", new ArrayList<>(Collections.nCopies(items.size(), 0)));
                    m.put("votedPersonCount", 0);
                }
                rmsgs.add(0, m);
                return ok(Json.obj("id", id, "addActiveScore", 0));
            }
        });
        // clubs (channels): the official kinds, and the ones accounts create and follow
        route("rmsg/getChannelList", true, r -> {
            if (r.num("id") > 0) {
                // an account's clubs: the ones it made or follows
                return ok(Json.obj("list", channelsWhere(r.me, c -> toLong(c.get("aid")) == r.num("id")
                        || followedChannels.getOrDefault(r.num("id"), Collections.emptySet()).contains(toLong(c.get("id"))))));
            }
            List<Object> kinds = new ArrayList<>();
            String[] names = {"生活", "科技", "读书"};
            for (int i = 0; i < names.length; i++) {
                kinds.add(Json.obj("type", i + 1, "name", names[i], "logo", ""));
            }
            return ok(Json.obj("list", kinds));
        });
        route("rmsg/createCustomChannel", true, r -> {
            synchronized (lock) {
                long id = nextId++;
                channels.put(id, Json.obj("id", id, "aid", r.me.aid, "name", r.str("name"), "logo", r.str("logo"),
                        "des", r.str("des"), "templateIds", r.str("templateIds"), "type", (int) r.num("type"),
                        "category", 1, "status", 0, "createTime", System.currentTimeMillis()));
                return ok(Json.obj("id", id));
            }
        });
        route("rmsg/getSelfCreatedChannels", true, r -> ok(Json.obj("list", channelsWhere(r.me,
                c -> toLong(c.get("aid")) == (r.num("id") > 0 ? r.num("id") : r.me.aid)))));
        route("rmsg/getFollowedChannels", true, r -> ok(Json.obj("list", channelsWhere(r.me,
                c -> followedChannels.getOrDefault(r.num("id") > 0 ? r.num("id") : r.me.aid, Collections.emptySet())
                        .contains(toLong(c.get("id")))))));
        route("rmsg/getRecommendedChannels", true, r -> ok(Json.obj("list", channelsWhere(r.me, c -> true))));
        for (String path : new String[]{"rmsg/followChannel", "rmsg/unfollowChannel"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    if (!channels.containsKey(r.num("channelId"))) {
                        return fail(-1, "该俱乐部已删除");
                    }
                    Set<Long> mine = followedChannels.computeIfAbsent(r.me.aid, k -> new LinkedHashSet<>());
                    if (path.endsWith("/followChannel")) {
                        mine.add(r.num("channelId"));
                    } else {
                        mine.remove(r.num("channelId"));
                    }
                    return ok(Json.obj());
                }
            });
        }
        route("rmsg/getChannelInfo", true, r -> {
            synchronized (lock) {
                Map<String, Object> c = channels.get(r.num("channelId") > 0 ? r.num("channelId") : r.num("id"));
                return c == null ? fail(-1, "该俱乐部已删除") : ok(channelView(r.me, c));
            }
        });
        route("article/checkArticleUrl", true, r -> {
            synchronized (lock) {
                Map<String, Object> a = articleByUrl(r.str("url"));
                // an article not kept yet is id -1, which the app's screens create then
                return a == null ? ok(Json.obj("id", -1)) : ok(a);
            }
        });
        route("article/createArticle", true, r -> {
            synchronized (lock) {
                Map<String, Object> a = articleByUrl(r.str("url"));
                if (a == null) {
                    a = Json.obj("id", nextId++, "url", r.str("url"), "senderAid", r.me.aid,
                            "createTime", System.currentTimeMillis(), "commentNum", 0, "viewNum", 0, "status", 0);
                    articles.put((Long) a.get("id"), a);
                }
                fillArticle(a, r);
                return ok(a);
            }
        });
        for (String path : new String[]{"article/parseArticle", "article/updateArticle"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    Map<String, Object> a = articles.get(r.num("articleId"));
                    if (a == null) {
                        return fail(-1, "文章不存在");
                    }
                    fillArticle(a, r);
                    if (!r.str("tag").isEmpty()) {
                        a.put("tag", r.str("tag"));
                    }
                    return ok(a);
                }
            });
        }
        route("article/getArticle", true, r -> {
            synchronized (lock) {
                Map<String, Object> a = articles.get(r.num("articleId"));
                return a == null ? fail(-1, "文章不存在") : ok(articleView(r.me, a));
            }
        });
        route("article/viewArticle", true, r -> {
            synchronized (lock) {
                Map<String, Object> a = articles.get(r.num("articleId"));
                if (a != null) {
                    a.put("viewNum", ((Integer) a.get("viewNum")) + 1);
                }
                return a == null ? fail(-1, "文章不存在") : ok(Json.obj());
            }
        });
        for (String path : new String[]{"article/saveArticle", "article/unSaveArticle"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    if (!articles.containsKey(r.num("articleId"))) {
                        return fail(-1, "文章不存在");
                    }
                    Set<Long> saved = savedArticles.computeIfAbsent(r.me.aid, k -> new LinkedHashSet<>());
                    if (path.endsWith("saveArticle") && !path.endsWith("unSaveArticle")) {
                        saved.add(r.num("articleId"));
                        articleSaveTimes.put(r.me.aid + "_" + r.num("articleId"), System.currentTimeMillis());
                    } else {
                        saved.remove(r.num("articleId"));
                    }
                    return ok(Json.obj());
                }
            });
        }
        route("article/getSaveArticleList", true, r -> {
            synchronized (lock) {
                List<Object> list = new ArrayList<>();
                for (Long id : savedArticles.getOrDefault(r.me.aid, Collections.emptySet())) {
                    Map<String, Object> v = articleView(r.me, articles.get(id));
                    v.put("saveTime", articleSaveTimes.get(r.me.aid + "_" + id));
                    list.add(v);
                }
                Collections.reverse(list);
                return ok(Json.obj("list", list));
            }
        });

        // the posts an account joined in: the others' posts it commented on, newest first
        route("rmsg/getMyJoinedRmsgs", true, r -> {
            synchronized (lock) {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> m : rmsgs) {
                    boolean joined = false;
                    for (Map<String, Object> c : rmsgComments) {
                        joined |= c.get("rmsgId").equals(m.get("id")) && toLong(c.get("aid")) == r.me.aid;
                    }
                    if (joined && toLong(m.get("aid")) != r.me.aid
                            && (r.str("keyword").isEmpty() || m.get("content").toString().contains(r.str("keyword")))) {
                        list.add(rmsgView(r.me, m));
                    }
                }
                return ok(Json.obj("list", list));
            }
        });
        // subscription accounts (homes of privacy 8): a person subscribes by joining them, and leaves
        // from the account's header or its settings
        route("organization/subscribeAccount", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("id"));
                if (room == null) {
                    return fail(-1, "订阅号不存在");
                }
                if (!memberIds(room).contains(r.me.aid)) {
                    memberIds(room).add(r.me.aid);
                }
                return ok(roomView(r.me, room));
            }
        });
        for (String path : new String[]{"account/unsubscribeAccount", "organization/cancelSubscribe"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    Map<String, Object> room = rooms.get(r.num("id") > 0 ? r.num("id") : r.num("homeInfoId"));
                    if (room == null) {
                        return fail(-1, "订阅号不存在");
                    }
                    if (toLong(room.get("creatorAid")) == r.me.aid) {
                        return fail(-1, "创建者不能取消订阅");
                    }
                    memberIds(room).remove(Long.valueOf(r.me.aid));
                    return ok(Json.obj());
                }
            });
        }
        // notes: a home's talk with each person (session homeId_joinId); the person writes from the
        // home's page, the home's admins answer or write to many at once (publishNote); each note
        // tells the other side by a notice of type 1400001
        route("common/sendNote", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("homeId"));
                if (room == null) {
                    return fail(-1, "订阅号不存在");
                }
                long joinId = r.num("joinId") > 0 ? r.num("joinId") : r.me.aid;
                return ok(Json.obj("note", noteView(keepNote(r.me, room, joinId, r.str("content"), r.str("fileDetailJson"),
                        r.num("parentNoteId")))));
            }
        });
        route("common/publishNote", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("homeId"));
                if (room == null) {
                    return fail(-1, "订阅号不存在");
                }
                if (!adminIds(room).contains(r.me.aid) && toLong(room.get("creatorAid")) != r.me.aid) {
                    return fail(-1, "没有群发权限");
                }
                List<Long> to = new ArrayList<>(idsIn(r.str("toAids")));
                if (to.isEmpty()) {
                    to = new ArrayList<>(memberIds(room));
                    to.remove(r.me.aid);
                }
                for (long aid : to) {
                    keepNote(r.me, room, aid, r.str("content"), r.str("mediaList"), 0);
                }
                return ok(Json.obj());
            }
        });
        // an account's talks as its managers see them: the latest note of each person's talk
        route("home/getNoteList", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("homeId"));
                if (room == null || !adminIds(room).contains(r.me.aid) && toLong(room.get("creatorAid")) != r.me.aid) {
                    return fail(-1, "没有查看权限");
                }
                Map<Object, Object> latest = new LinkedHashMap<>();
                for (Map<String, Object> n : notes) {
                    if (toLong(n.get("appId")) == r.num("homeId")) {
                        latest.remove(n.get("joinId"));
                        latest.put(n.get("joinId"), noteView(n));
                    }
                }
                List<Object> list = new ArrayList<>(latest.values());
                Collections.reverse(list);
                return ok(Json.obj("list", list));
            }
        });
        route("common/loadNotes", true, r -> {
            synchronized (lock) {
                long joinId = r.num("joinId") > 0 ? r.num("joinId") : r.me.aid;
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> n : notes) {
                    if (toLong(n.get("appId")) == r.num("homeId") && toLong(n.get("joinId")) == joinId) {
                        list.add(noteView(n));
                    }
                }
                int size = r.num("pageSize") > 0 ? (int) r.num("pageSize") : 20;
                return ok(Json.obj("list", list.subList(Math.max(0, list.size() - size), list.size())));
            }
        });
        route("common/loadNoteDetail", true, r -> {
            synchronized (lock) {
                for (Map<String, Object> n : notes) {
                    if (toLong(n.get("id")) == r.num("noteId")) {
                        return ok(noteView(n));
                    }
                }
                return fail(-1, "留言不存在");
            }
        });
        // my organisations: the homes of this privacy (type) I am in
        route("organization/getMyOrganizationList", true, r -> {
            synchronized (lock) {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> room : rooms.values()) {
                    if (memberIds(room).contains(r.me.aid) && toLong(room.get("privacy")) == r.num("type")) {
                        list.add(roomView(r.me, room));
                    }
                }
                return ok(Json.obj("list", list));
            }
        });
        // the search of homes of one privacy (type 8: subscription accounts) by name, 20 a page
        route("home/searchVirtualHomes", true, r -> {
            synchronized (lock) {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> room : rooms.values()) {
                    if (toLong(room.get("privacy")) == r.num("type") && !r.str("keyword").isEmpty()
                            && String.valueOf(room.get("name")).contains(r.str("keyword")) && toLong(room.get("recommendFlag")) != -1) {
                        Map<String, Object> v = roomView(r.me, room);
                        v.put("itemType", r.num("type") == 8 ? 1500 : 1311); // the row of a subscription account / organisation
                        list.add(v);
                    }
                }
                int from = (int) Math.max(0, (r.num("pageNo") - 1) * 20);
                return ok(Json.obj("list", list.subList(Math.min(from, list.size()), Math.min(from + 20, list.size()))));
            }
        });
        // a vote published in an organisation (OrganizePublishVoteAct): its subject, and its options in paramJson
        route("organization/postVote", true, r -> {
            Map<String, String> form = new HashMap<>(r.params);
            form.put("content", r.str("subject"));
            form.put("title", r.str("subject"));
            Map<String, Object> answer = publishPost(new Req(r.path, form, r.me, r.body));
            synchronized (lock) {
                postById(toLong(((Map<?, ?>) answer.get("data")).get("id"))).put("paramJson", r.str("paramJson"));
            }
            return answer;
        });
        // a subscription account's subscribers (its members), as its settings list them
        route("home/getHomeMemberList", true, r -> {
            synchronized (lock) {
                return ok(Json.obj("list", membersOf(rooms.get(r.num("homeId")))));
            }
        });
        // a subscription account's keyword for subscribing, and whether search lists it (-1: not), by its creator
        route("home/updateHomeKeywords", true, r -> updateHomeField(r, r.num("homeId"), "keywords", r.str("keywords")));
        route("common/updateRecommendFlag", true, r -> updateHomeField(r, r.num("homeInfoId"), "recommendFlag", (int) r.num("recommendFlag")));

        // --- circles and rooms
        // a circle's name, logo, intro and keywords, by its creator or an admin (either way the
        // app sends them: homeInfoId/name/logo/des/keywords or homeId/newNameValue/logoUrl)
        route("home/updateHomeInfo", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("homeId") > 0 ? r.num("homeId") : r.num("homeInfoId"));
                if (room == null) {
                    return fail(-1, "群不存在");
                }
                if ((Long) room.get("creatorAid") != r.me.aid && !adminIds(room).contains(r.me.aid)) {
                    return fail(-1, "没有修改权限");
                }
                String[][] fields = {{"name", "newNameValue"}, {"name", "name"}, {"logo", "logoUrl"}, {"logo", "logo"},
                        {"des", "des"}, {"keywords", "keywords"}};
                for (String[] f : fields) {
                    if (!r.str(f[1]).isEmpty()) {
                        room.put(f[0], r.str(f[1]));
                    }
                }
                return ok(roomView(r.me, room));
            }
        });
        // a circle's introduction, by its creator or an admin
        route("common/updateDescription", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("groupId"));
                if (room == null) {
                    return fail(-1, "群不存在");
                }
                if ((Long) room.get("creatorAid") != r.me.aid && !adminIds(room).contains(r.me.aid)) {
                    return fail(-1, "没有修改权限");
                }
                room.put("des", r.str("editText"));
                return ok(Json.obj());
            }
        });
        route("home/requestHomeInfo", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("infoId"));
                return room == null ? fail(-1, "群不存在") : ok(roomView(r.me, room));
            }
        });
        // a home's members with their titles (1 creator, 2 admin); the creator names the admins
        route("home/getHomeMembers", true, r -> {
            synchronized (lock) {
                return ok(Json.obj("list", membersOf(rooms.get(r.num("homeId")))));
            }
        });
        for (String path : new String[]{"home/addAdmins", "home/removeAdmin"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    Map<String, Object> room = rooms.get(r.num("homeId"));
                    if (room == null) {
                        return fail(-1, "群不存在");
                    }
                    if ((Long) room.get("creatorAid") != r.me.aid) {
                        return fail(-1, "只有创建者可以设置管理员");
                    }
                    if (r.path.endsWith("addAdmins")) {
                        for (long aid : idsIn(r.str("finalAccountId"))) {
                            if (memberIds(room).contains(aid)) {
                                adminIds(room).add(aid);
                            }
                        }
                    } else {
                        adminIds(room).remove(r.num("memberId"));
                    }
                    return ok(Json.obj());
                }
            });
        }
        // topic rooms (halls) of a home, "nodeId": listed with my joinFlag; joined and quit
        route("room/getTopicRoomList", true, r -> ok(Json.obj("list", topicRoomsOf(r.me, r.num("nodeId"), false))));
        route("room/getJoinedTopicRoomList", true, r -> ok(Json.obj("list", topicRoomsOf(r.me, r.num("nodeId"), true))));
        for (String path : new String[]{"room/joinTopicRoom", "room/quitTopicRoom"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    Map<String, Object> topic = topicRooms.get(r.num("roomId"));
                    if (topic == null) {
                        return fail(-1, "话题不存在");
                    }
                    if (r.path.endsWith("joinTopicRoom")) {
                        topicRoomMembers(topic).add(r.me.aid);
                    } else {
                        topicRoomMembers(topic).remove(r.me.aid);
                    }
                    return ok(Json.obj());
                }
            });
        }
        // watch rooms (living rooms, privacy 0): made by room/createWatchRoom with the friends in
        // accountIds as guests; found by the hot list and by name
        route("room/createWatchRoom", true, r -> {
            synchronized (lock) {
                long id = nextId++;
                Map<String, Object> room = Json.obj("id", id, "roomId", id, "homeId", id, "name", r.str("name"),
                        "logo", r.str("imagePath"), "des", r.str("desc"), "keywords", r.str("labels"),
                        "labelId", (int) r.num("labelId"), "privacy", 0, "watchRoom", true, "creatorAid", r.me.aid,
                        "createTime", System.currentTimeMillis());
                List<Long> members = new ArrayList<>();
                members.add(r.me.aid);
                for (long aid : idsIn(r.str("accountIds"))) {
                    if (accounts.containsKey(aid) && !members.contains(aid)) {
                        members.add(aid);
                    }
                }
                room.put("memberIds", members);
                rooms.put(id, room);
                return ok(roomView(r.me, room));
            }
        });
        // the hot list: the watch rooms by their members, most first (itemType 1300, count)
        route("room/getHotWatchRoomList", true, r -> ok(Json.obj("list", watchRanking(r.me, idsIn(r.str("ids")),
                (int) r.num("count")))));
        // one page holds every match: later pages are empty
        route("room/searchWatchRooms", true, r -> {
            List<Object> list = r.str("key").isEmpty() || r.num("startPage") > 1 ? new ArrayList<>()
                    : watchRooms(r.me, r.str("key"), Collections.emptySet());
            for (Object o : list) {
                ((Map<String, Object>) o).put("itemType", 1300);
            }
            return ok(Json.obj("list", list));
        });
        // a home's detail (ConfirmJoinHomeAct, by "p"), its members, its price and joining it
        route("home/getHomeDetail", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("p") > 0 ? r.num("p") : r.num("homeId"));
                return room == null ? fail(-1, "群不存在") : ok(roomView(r.me, room));
            }
        });
        route("home/loadMemberList", true, r -> {
            synchronized (lock) {
                return ok(Json.obj("list", membersOf(rooms.get(r.num("homeInfoId")))));
            }
        });
        route("home/updatePrice", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("homeId"));
                if (room == null) {
                    return fail(-1, "群不存在");
                }
                if ((Long) room.get("creatorAid") != r.me.aid) {
                    return fail(-1, "只有群主可以修改");
                }
                // the app sends price 0 along with the approval flag: a price is only ever raised here
                if (r.num("price") > 0) {
                    room.put("price", r.num("price"));
                }
                room.put("approvalFlag", (int) r.num("approvalFlag"));
                return ok(Json.obj());
            }
        });
        // joining a priced home needs its entry paid, and no payment completes here
        route("home/joinHome", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("p") > 0 ? r.num("p") : r.num("homeId"));
                if (room == null) {
                    return fail(-1, "群不存在");
                }
                if (!memberIds(room).contains(r.me.aid)) {
                    if (toLong(room.get("price")) > 0 && !paidHomeEntries.contains(room.get("id") + ":" + r.me.aid)) {
                        return fail(-2, "加入需支付" + room.get("price") + "，尚未支付");
                    }
                    memberIds(room).add(r.me.aid);
                }
                return ok(Json.obj("accountId", r.me.aid, "homeId", room.get("id"), "title", "3"));
            }
        });

        // --- media
        // face-chat videos: a post to a home (homeId) or to a one-to-one face chat (singleChatId)
        route("home/postHome", true, this::postHome);
        route("home/getHomePostList", true, this::homePostList);

        // --- wallet

        // --- map, calendar, search, share, links, notifications
        route("relation/searchContacts", true, this::searchContacts);
        route("common/createFindMap", true, r -> ok(Json.obj("id", addFindMap(r.me.aid, r.str("content"), (int) r.num("msgType"),
                r.str("arrStr"), dbl(r.str("lat")), dbl(r.str("lng")), r.str("address")))));
        route("common/loadFindMaps", true, r -> {
            Set<Long> loaded = idsIn(r.str("loadedIds"));
            List<Object> list = new ArrayList<>();
            synchronized (lock) {
                for (Map<String, Object> f : findMaps) {
                    if (!loaded.contains((Long) f.get("id"))) {
                        list.add(f);
                    }
                }
            }
            return ok(Json.obj("list", list));
        });
        route("common/getFindMapDetail", true, r -> {
            synchronized (lock) {
                for (Map<String, Object> f : findMaps) {
                    if (f.get("id").equals(r.num("engagementId"))) {
                        return ok(f);
                    }
                }
            }
            return fail(1, "地盘不存在");
        });
        route("feed/postAppointment", true, this::postAppointment);
        route("common/saveCalendar", true, this::saveCalendar);
        route("common/getCalendarList", true, this::calendarList);
        route("common/getCalendarEvent", true, this::calendarEvent);
        route("common/deleteCalendarEvent", true, r -> {
            synchronized (lock) {
                calendarEvents.removeIf(e -> e.get("aid").equals(r.me.aid) && e.get("eventid").equals(r.num("eventId")));
            }
            return ok(Json.obj());
        });

        // --- feed, rmsg, common, article, articleComment, appointment, wallet, paywallet
        // posts: a post to a club (channelId) is a relation-depth post; every other keeps every field it is sent
        for (String path : new String[]{"feed/publishPost", "feed/publishFeed", "feed/publishMoment", "feed/requestPublishPost"}) {
            route(path, true, this::publishKept);
        }
        route("feed/forwardPost", true, this::forwardRmsg);
        route("feed/getFeedCommentDetail", true, r -> {
            synchronized (lock) {
                Map<String, Object> c = commentById(r.num("topCommentId"));
                return c == null ? fail(-1, "评论不存在或已删除") : ok(c);
            }
        });
        // searches: kept items whose text holds the keyword
        route("common/searchContent", true, r -> ok(Json.obj("list", page(rmsgsMatching(r.me, r.str("query")), r, "loadedIds", "count"))));
        route("rmsg/searchRmsgs", true, r -> ok(Json.obj("list", page(rmsgsMatching(r.me, r.str("keyword")), r, "loadedIds", "count"))));
        route("feed/searchCollection", true, r -> ok(Json.obj("list", page(r.str("keyword").trim().isEmpty() ? new ArrayList<>()
                : collectsOf(r.me, r.str("keyword"), ""), r, "pageCursor", "pageSize"))));
        // share accounts: clubs of category 2, made by their creator
        route("rmsg/createShareAccount", true, r -> {
            synchronized (lock) {
                if (r.str("name").trim().isEmpty()) {
                    return fail(-1, "名称不能为空");
                }
                long id = nextId++;
                Map<String, Object> c = Json.obj("id", id, "aid", r.me.aid, "name", r.str("name"), "logo", r.str("logo"),
                        "des", r.str("des"), "tag", r.str("tag"), "templateIds", r.str("templateIds"), "type", (int) r.num("type"),
                        "category", r.num("category") > 0 ? (int) r.num("category") : 2, "ext", r.str("ext"), "status", 0,
                        "createTime", System.currentTimeMillis());
                channels.put(id, c);
                return ok(channelView(r.me, c));
            }
        });
        // what raised my popularity: others' comments on my posts and relation-depth posts, and their likes
        route("common/getPopularityRecords", true, r -> ok(Json.obj("list", page(popularityOf(r.me), r, "excludeIds", "count"))));
        // the equity wallet's state: signed in or not
        route("wallet/getConfig", true, r -> {
            synchronized (lock) {
                boolean in = equitySignIns.getOrDefault(r.me.aid, 0) > 0;
                return ok(Json.obj("code", in ? "1" : "0", "msg", in ? "已登录" : "未登录", "aid", r.me.aid));
            }
        });
        // the pay password's reset: a code to the account's mobile, then checked
        route("paywallet/sendSMSCode", true, r -> {
            synchronized (lock) {
                safeCodes.put(r.me.mobile, String.format("%06d", random.nextInt(1000000)));
                return ok(Json.obj("mobile", r.me.mobile));
            }
        });
        route("paywallet/authSMSCode", true, r -> {
            synchronized (lock) {
                String sent = safeCodes.get(r.me.mobile);
                if (sent == null || !sent.equals(r.str("code"))) {
                    return fail(-7, "验证码错误");
                }
                return ok(Json.obj());
            }
        });
        // appointments (find-map 相约): asked, answered, changed, agreed, read back
        route("appointment/sendAppointment", true, this::sendAppointment);
        route("appointment/getAppointmentDetail", true, r -> {
            synchronized (lock) {
                Map<String, Object> a = appointmentById(r.num("appointmentId"));
                return a == null ? fail(-1, "相约不存在") : ok(a);
            }
        });
        route("appointment/getAppointmentFindMap", true, r -> {
            synchronized (lock) {
                Map<String, Object> a = appointmentById(r.num("appointmentId"));
                Object f = a == null ? null : a.get("findMap");
                return f == null ? fail(-1, "地盘已被删除") : ok(f);
            }
        });
        route("appointment/getAppointments", true, r -> {
            synchronized (lock) {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> a : appointmentsOf(r.me.aid)) {
                    if (r.num("appType") <= 0 || toLong(a.get("appType")) == r.num("appType")) {
                        list.add(a);
                    }
                }
                return ok(Json.obj("list", page(list, r, "pagingIds", "")));
            }
        });
        route("appointment/getAppointmentList", true, r -> {
            synchronized (lock) {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> a : appointmentsOf(r.num("accountId") > 0 ? r.num("accountId") : r.me.aid)) {
                    if ((r.num("type") <= 0 || toLong(a.get("type")) == r.num("type"))
                            && (r.str("keyword").isEmpty() || String.valueOf(a.get("des")).contains(r.str("keyword")))) {
                        list.add(a);
                    }
                }
                return ok(Json.obj("list", list));
            }
        });
        route("appointment/modifyAppointment", true, r -> changeAppointment(r, a -> {
            a.put("meetTime", r.num("selectedTime"));
            a.put("meetAddress", r.str("addressTitle"));
            a.put("lat", dbl(r.str("addressLat")));
            a.put("lng", dbl(r.str("addressLng")));
            a.put("modify", true);
        }));
        route("appointment/respondAppointment", true, r -> changeAppointment(r, a -> a.put("status", (int) r.num("action"))));
        route("appointment/agreeAppointmentItem", true, r -> changeAppointment(r, a -> {
            a.put("status", 1);
            a.put(r.num("type") == 2 ? "addressFlag" : "timeFlag", 1);
        }));
        route("appointment/sendAppointmentReply", true, r -> changeAppointment(r, a -> ((List<Object>) a.computeIfAbsent("replyJarList",
                k -> new ArrayList<>())).add(Json.obj("aid", r.me.aid, "msg", r.str("msg"), "type", (int) r.num("type"),
                "createTime", System.currentTimeMillis()))));
        route("appointment/addSchedule", true, r -> {
            synchronized (lock) {
                if (r.str("name").trim().isEmpty()) {
                    return fail(-1, "日程名称不能为空");
                }
                long id = nextId++;
                calendarEvents.add(Json.obj("aid", r.me.aid, "id", String.valueOf(id), "eventid", id, "summary", r.str("name"),
                        "description", "", "location", "", "startTime", r.num("startTime"), "endTime", r.num("endTime"),
                        "alarmTime", r.num("alarmTime"), "wholeday", 0L, "rule", r.num("repeatMode"), "stoptime", r.num("repeatEndTime")));
                return ok(Json.obj("eventid", id));
            }
        });
        // feed posts: collected, liked, reported, deleted, marked essence, read back with those marks
        for (String path : new String[]{"feed/collect", "feed/collectPost"}) {
            route(path, true, r -> collectPost(r, r.num("postId"), true));
        }
        route("feed/uncollectPost", true, r -> collectPost(r, r.num("targetId"), false));
        route("common/uncollect", true, r -> collectPost(r, r.num("postId"), false));
        route("feed/deleteCollect", true, r -> {
            synchronized (lock) {
                boolean gone = r.me.collects.removeIf(c -> toLong(c.get("id")) == r.num("collectId"));
                return gone ? ok(Json.obj()) : fail(-1, "收藏不存在或已删除");
            }
        });
        route("common/like", true, r -> likePost(r, r.num("postId"), true));
        route("common/unlike", true, r -> likePost(r, r.num("postId"), false));
        route("feed/likePost", true, r -> likePost(r, r.num("targetId"), true));
        route("feed/unlikePost", true, r -> likePost(r, r.num("targetId"), false));
        // a shovel: the post is dug up again (its time renewed) in its home
        route("common/shovel", true, r -> {
            synchronized (lock) {
                Map<String, Object> p = postById(r.num("postId"));
                if (p == null) {
                    return fail(-1, "动态不存在或已删除");
                }
                p.put("shovelTime", System.currentTimeMillis());
                p.put("shovelCount", (int) toLong(p.get("shovelCount")) + 1);
                return ok(Json.obj("shovelCount", p.get("shovelCount")));
            }
        });
        route("feed/likeComment", true, r -> likeComment(r, r.num("id"), true));
        route("feed/unlikeComment", true, r -> likeComment(r, r.num("id"), false));
        route("feed/likeFeedComment", true, r -> likeComment(r, r.num("commentId"), true));
        route("feed/unlikeFeedComment", true, r -> likeComment(r, r.num("commentId"), false));
        route("feed/reportPost", true, r -> reportKept(r, "postId", r.num("postId"), r.str("reason")));
        route("feed/reportEssence", true, r -> reportKept(r, "postId", r.num("postId"), r.str("reason")));
        route("feed/reportComment", true, r -> reportKept(r, "commentId", r.num("commentId"), r.str("reportReason")));
        route("feed/deletePost", true, r -> {
            synchronized (lock) {
                long id = r.num("postId") > 0 ? r.num("postId") : r.num("id");
                Map<String, Object> p = postById(id);
                if (p == null) {
                    return fail(-1, "动态不存在或已删除");
                }
                Map<String, Object> home = rooms.get(toLong(p.get("homeId")));
                if (toLong(p.get("aid")) != r.me.aid && (home == null || toLong(home.get("creatorAid")) != r.me.aid)) {
                    return fail(-1, "无权删除");
                }
                posts.remove(p);
                return ok(Json.obj());
            }
        });
        route("feed/clearAllFaceChatVideos", true, r -> {
            synchronized (lock) {
                posts.removeIf(p -> toLong(p.get("aid")) == r.me.aid && toLong(p.get("homeId")) == r.num("homeId"));
                return ok(Json.obj());
            }
        });
        route("feed/setEssence", true, r -> setEssence(r, Collections.singleton(r.num("postId")), (int) r.num("essenceStatus")));
        route("feed/setPostEssence", true, r -> setEssence(r, Collections.singleton(r.num("feedId")), (int) r.num("essenceState")));
        route("feed/setEssenceState", true, r -> setEssence(r, Collections.singleton(r.num("id")), (int) r.num("essenceState")));
        route("feed/setEssenceBatch", true, r -> setEssence(r, idsIn(r.str("idStr")), (int) r.num("essenceState")));
        // a home's essence posts, newest first, after the ones already shown
        route("feed/getEssenceList", true, r -> {
            synchronized (lock) {
                List<Object> list = new ArrayList<>();
                for (int i = posts.size() - 1; i >= 0; i--) {
                    Map<String, Object> p = posts.get(i);
                    if (toLong(p.get("homeId")) == r.num("homeId") && toLong(p.get("essenceStatus")) == 1
                            && (r.num("startSaid") <= 0 || toLong(p.get("id")) < r.num("startSaid"))) {
                        list.add(postView25(r.me, p));
                    }
                }
                return ok(Json.obj("list", page(list, r, "", "count")));
            }
        });
        for (String path : new String[]{"feed/loadPostDetail", "feed/fetchPostInfo"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    Map<String, Object> p = postById(feedIdOf(r));
                    return p == null ? fail(-1, "动态不存在或已删除") : ok(postView25(r.me, p));
                }
            });
        }
        route("feed/fetchPostComment", true, r -> {
            synchronized (lock) {
                Map<String, Object> c = commentById(r.num("postCommentId"));
                return c == null ? fail(-1, "评论不存在或已删除") : ok(commentView25(r.me, c));
            }
        });
        route("feed/loadComments", true, r -> ok(Json.obj("list", page(commentViews25(r.me, r.num("postId")), r, "alreadyLoadId", ""))));
        route("feed/loadLatestComments", true, r -> ok(Json.obj("list", page(commentViews25(r.me, r.num("activeId")), r, "alreadyLoadId", ""))));
        route("feed/sendComment", true, r -> {
            Map<String, String> form = new HashMap<>(r.params);
            form.putIfAbsent("medialist", r.str("mediaList"));
            return addComment(new Req(r.path, form, r.me, r.body));
        });
        route("feed/markFeedRead", true, r -> {
            synchronized (lock) {
                Map<String, Object> p = postById(r.num("feedId"));
                if (p == null) {
                    return fail(-1, "动态不存在或已删除");
                }
                keptSettings.put(r.me.aid + " read " + p.get("id"), "1");
                return ok(Json.obj());
            }
        });
        // a person's posts (not those in homes), newest first, after the ones already loaded
        route("feed/getPersonPosts", true, r -> {
            synchronized (lock) {
                List<Object> list = new ArrayList<>();
                for (int i = posts.size() - 1; i >= 0; i--) {
                    Map<String, Object> p = posts.get(i);
                    if (toLong(p.get("aid")) == r.num("personId") && visibleInFeed(r.me, p)) {
                        list.add(postView25(r.me, p));
                    }
                }
                return ok(Json.obj("list", page(list, r, "lastIds", "")));
            }
        });
        // a home's (or a one-to-one face chat's) posts between sinceId and maxId, newest first
        route("feed/fetchPostList", true, r -> {
            synchronized (lock) {
                List<Object> list = new ArrayList<>();
                for (int i = posts.size() - 1; i >= 0; i--) {
                    Map<String, Object> p = posts.get(i);
                    long id = toLong(p.get("id"));
                    boolean where = r.num("homeId") > 0 ? toLong(p.get("homeId")) == r.num("homeId")
                            : toLong(p.get("singleChatId")) == r.num("singleChatAccountId") && r.num("singleChatAccountId") > 0;
                    if (where && (r.num("sinceId") <= 0 || id > r.num("sinceId")) && (r.num("maxId") <= 0 || id < r.num("maxId"))) {
                        Map<String, Object> v = postView25(r.me, p);
                        v.put("readFlag", settingOf(r.me.aid, "read", id).isEmpty() ? 0 : 1);
                        list.add(v);
                    }
                }
                return ok(Json.obj("list", list));
            }
        });
        // the likers of a relation-depth post whose names hold the keyword
        route("feed/getPraiseList", true, r -> ok(Json.obj("list", page(rmsgLikers(r.num("rmsgId"), r.str("keyword")), r, "", "count"))));
        // videos: a file handed in is kept; its download path is asked for by the file it was sent as
        for (String path : new String[]{"feed/submitVideo", "feed/uploadVideo"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    String file = !r.str("filePath").isEmpty() ? r.str("filePath") : r.str("pathString");
                    if (file.isEmpty()) {
                        return fail(-1, "视频为空");
                    }
                    Map<String, Object> v = keep("video", r);
                    v.put("filePath", file);
                    return ok(Json.obj("id", v.get("id"), "filePath", file, "url", file));
                }
            });
        }
        for (String path : new String[]{"feed/queryVideoForwardPath", "feed/requestVideoDownload", "feed/requestVideoFile"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    String file = !r.str("filePath").isEmpty() ? r.str("filePath") : r.str("filepath");
                    for (Map<String, Object> v : kept("video")) {
                        if (file.equals(v.get("filePath"))) {
                            return ok(Json.obj("filePath", file, "url", file, "forwardPath", file, "id", v.get("id")));
                        }
                    }
                    for (Map<String, Object> p : posts) {
                        if (String.valueOf(p.get("mediaList")).contains(file) && !file.isEmpty()) {
                            return ok(Json.obj("filePath", file, "url", file, "forwardPath", file, "id", p.get("id")));
                        }
                    }
                    return fail(-1, "视频不存在");
                }
            });
        }
        // an account's settings about another's posts: kept per account and target, answered back
        route("feed/changeNoSeeHeFeed", true, r -> personSetting(r, "accountId", "noSeeFeedFlag", "noSeeFeedFlag"));
        route("feed/changeNoSeeHeNearFeed", true, r -> personSetting(r, "accountId", "noSeeNearFeedFlag", "noSeeNearFeedFlag"));
        route("feed/changeNoSeeMeFeed", true, r -> personSetting(r, "accountId", "disShowFeedFlag", "disShowFeedFlag"));
        route("feed/changeNoSeeMeNearFeed", true, r -> personSetting(r, "accountId", "disShowNearFeedFlag", "disShowNearFeedFlag"));
        route("feed/setDisShowFeedFlag", true, r -> personSetting(r, "accountId", "feedFlag", "disShowFeedFlag"));
        route("feed/setDisShowNearFeedFlag", true, r -> personSetting(r, "accountId", "nearFeedFlag", "disShowNearFeedFlag"));
        route("feed/setFeedBlockContact", true, r -> personSetting(r, "accountId", "type", "disShowFeedFlag"));
        route("feed/setFeedMuteContact", true, r -> personSetting(r, "accountId", "type", "noSeeFeedFlag"));
        route("feed/setCommentFeedFlag", true, r -> homeSetting(r, "commentFeedFlag"));
        route("feed/setCommentImFlag", true, r -> homeSetting(r, "commentImFlag"));
        route("feed/updateNoSeeVideoFeed", true, r -> {
            synchronized (lock) {
                keptSettings.put(r.me.aid + " " + r.path + " " + r.num("homeId"), r.str("blockAccountIds"));
                keptSettings.put(r.me.aid + " " + r.path + " blocked " + r.num("homeId"), r.str("blockedAccountIds"));
                return ok(Json.obj("homeId", r.num("homeId"), "blockAccountIds", r.str("blockAccountIds"),
                        "blockedAccountIds", r.str("blockedAccountIds")));
            }
        });
        // relation-depth posts (rmsg): deleted, liked, pinned, commented, counted
        route("rmsg/deleteRmsg", true, r -> {
            synchronized (lock) {
                Set<Long> ids = idsIn(r.str("rmsgId"));
                boolean gone = rmsgs.removeIf(m -> ids.contains(toLong(m.get("id"))) && toLong(m.get("aid")) == r.me.aid);
                return gone ? ok(Json.obj()) : fail(-1, "内容不存在或已删除");
            }
        });
        for (String path : new String[]{"rmsg/praiseRmsg", "rmsg/cancelPraiseRmsg"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    Map<String, Object> m = rmsgById(r.num("rmsgId"));
                    if (m == null) {
                        return fail(-1, "内容不存在或已删除");
                    }
                    Set<Long> who = rmsgLikes.computeIfAbsent(toLong(m.get("id")), k -> new LinkedHashSet<>());
                    if (!r.path.endsWith("cancelPraiseRmsg") && who.add(r.me.aid)) {
                        likedBy(r.me, toLong(m.get("aid")), toLong(m.get("id")));
                    } else if (r.path.endsWith("cancelPraiseRmsg")) {
                        who.remove(r.me.aid);
                    }
                    return ok(Json.obj("likeCount", who.size()));
                }
            });
        }
        for (String path : new String[]{"rmsg/topRmsg", "rmsg/untopRmsg"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    Map<String, Object> m = rmsgById(r.num("rmsgId"));
                    Map<String, Object> home = rooms.get(r.num("homeId"));
                    if (m == null) {
                        return fail(-1, "内容不存在或已删除");
                    }
                    if (toLong(m.get("aid")) != r.me.aid && (home == null || toLong(home.get("creatorAid")) != r.me.aid
                            && !adminIds(home).contains(r.me.aid))) {
                        return fail(-1, "没有置顶的权限");
                    }
                    m.put("topFlag", r.path.endsWith("/topRmsg") ? 1 : 0);
                    return ok(Json.obj("topFlag", m.get("topFlag")));
                }
            });
        }
        route("rmsg/sendRmsgComment", true, r -> {
            synchronized (lock) {
                Map<String, Object> m = rmsgById(r.num("rmsgId"));
                if (m == null) {
                    return fail(-1, "内容不存在或已删除");
                }
                if (r.str("content").trim().isEmpty() && Json.rawArray(r.str("mediasJson")).text.equals("[]")) {
                    return fail(-1, "评论内容不能为空");
                }
                long id = nextId++;
                Map<String, Object> c = Json.obj("id", id, "rmsgId", m.get("id"), "aid", r.me.aid, "senderAid", r.me.aid,
                        "sessionAid", r.num("sessionAid") > 0 ? r.num("sessionAid") : r.me.aid, "quoteCommentId", r.num("replyId"),
                        "firstCommentId", r.num("firstCommentId"), "content", r.str("content"),
                        "mediaList", Json.rawArray(r.str("mediasJson")), "ext", r.str("extraJson"), "createTime", System.currentTimeMillis());
                c.put("sender", profile(r.me));
                Map<String, Object> target = rmsgCommentById(r.num("replyId"));
                if (target != null) {
                    c.put("targetComment", new LinkedHashMap<>(target));
                }
                rmsgComments.add(c);
                return ok(Json.obj("id", id, "comment", c, "addActiveScore", 0));
            }
        });
        // a post's comments: all (after the cursor), one person's talk with the author, or one with its answers
        route("rmsg/getRmsgCommentList", true, r -> ok(Json.obj("list", page(rmsgCommentsWhere(r.me, r.num("rmsgId"), c -> true),
                r, "cursor", "count"))));
        route("rmsg/getRmsgSessionComments", true, r -> ok(Json.obj("list", page(rmsgCommentsWhere(r.me, r.num("rmsgId"),
                c -> toLong(c.getOrDefault("sessionAid", c.get("aid"))) == r.num("sessionAid")
                        && String.valueOf(c.get("content")).contains(r.str("keyword"))
                        && (r.num("lastCommentId") <= 0 || toLong(c.get("id")) > r.num("lastCommentId"))), r, "", "pageSize"))));
        route("rmsg/getRmsgChildComments", true, r -> ok(Json.obj("list", page(rmsgCommentsWhere(r.me, r.num("rmsgId"),
                c -> (toLong(c.get("firstCommentId")) == r.num("firstCommentId") || toLong(c.get("id")) == r.num("firstCommentId"))
                        && String.valueOf(c.get("content")).contains(r.str("keyword"))
                        && (r.num("lastCommentId") <= 0 || toLong(c.get("id")) > r.num("lastCommentId"))), r, "", "pageSize"))));
        // the talks under a post: each commenter's latest comment, with how many they wrote
        route("rmsg/getRmsgSessionList", true, r -> {
            synchronized (lock) {
                Map<Long, Map<String, Object>> latest = new LinkedHashMap<>();
                for (Object o : rmsgCommentsWhere(r.me, r.num("rmsgId"), c -> true)) {
                    Map<String, Object> c = (Map<String, Object>) o;
                    long who = toLong(c.getOrDefault("sessionAid", c.get("aid")));
                    int count = latest.containsKey(who) ? (int) toLong(latest.get(who).get("sessionCommentCount")) : 0;
                    c.put("sessionCommentCount", count + 1);
                    latest.put(who, c);
                }
                return ok(Json.obj("list", new ArrayList<>(latest.values())));
            }
        });
        route("rmsg/toggleRmsgCommentLike", true, r -> {
            synchronized (lock) {
                for (Map<String, Object> c : rmsgComments) {
                    if (toLong(c.get("id")) == r.num("entityId")) {
                        Set<Long> who = rmsgCommentLikes.computeIfAbsent(r.num("entityId"), k -> new LinkedHashSet<>());
                        if (!who.remove(r.me.aid)) {
                            who.add(r.me.aid);
                        }
                        return ok(Json.obj("likeCount", who.size(), "likeFlag", who.contains(r.me.aid) ? 1 : 0));
                    }
                }
                return fail(-1, "评论不存在或已删除");
            }
        });
        route("rmsg/getRmsgPraiseList", true, r -> ok(Json.obj("list", page(rmsgLikers(r.num("rmsgId"), ""), r, "", "count"))));
        // those who helped with a reward post: the commenters its author accepted
        route("rmsg/getRmsgHelpList", true, r -> ok(Json.obj("list", page(rmsgCommentsWhere(r.me, r.num("rmsgId"),
                c -> toLong(c.get("helpFlag")) == 1), r, "", "count"))));
        route("paywallet/updateRewardStatus", true, r -> {
            synchronized (lock) {
                for (Map<String, Object> c : rmsgComments) {
                    if (toLong(c.get("id")) == r.num("rmsgCommentId")) {
                        Map<String, Object> m = rmsgById(toLong(c.get("rmsgId")));
                        if (m == null || toLong(m.get("aid")) != r.me.aid) {
                            return fail(-1, "只有发布者可以处理");
                        }
                        c.put("rewardStatus", (int) r.num("status"));
                        c.put("rewardReason", r.str("reason"));
                        return ok(Json.obj("rewardStatus", c.get("rewardStatus")));
                    }
                }
                return fail(-1, "评论不存在或已删除");
            }
        });
        route("rmsg/getRmsgStats", true, r -> {
            synchronized (lock) {
                Map<String, Object> m = rmsgById(r.num("rmsgCommentId"));
                if (m == null) {
                    return fail(-1, "内容不存在或已删除");
                }
                Map<String, Object> v = rmsgView(r.me, m);
                int saves = 0;
                for (List<Long> ids : rmsgCollects.values()) {
                    saves += ids.contains(toLong(m.get("id"))) ? 1 : 0;
                }
                return ok(Json.obj("showCount", v.get("commentCount"), "commentCount", v.get("commentCount"),
                        "viewCount", (int) toLong(m.get("viewCount")), "likeCount", v.get("likeCount"), "saveCount", saves,
                        "forwardCount", (int) toLong(m.get("forwardCount"))));
            }
        });
        // the posts that forwarded this one
        route("common/getForwardList", true, r -> {
            synchronized (lock) {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> m : rmsgs) {
                    if (String.valueOf(m.get("ext")).contains("\"sourceRmsgId\":" + r.num("rmsgId") + ",")) {
                        list.add(rmsgView(r.me, m));
                    }
                }
                return ok(Json.obj("list", page(list, r, "lastCursor", "count")));
            }
        });
        // lists of relation-depth posts: a club's, a person's, a tag's, an organisation's, recommended ones
        route("rmsg/fetchChannelRmsgList", true, r -> ok(Json.obj("list", page(rmsgsWhere(r.me,
                m -> toLong(m.get("channelId")) == r.num("channelId") && String.valueOf(m.get("tag")).contains(r.str("tag"))),
                r, "lastId", "pageSize"))));
        route("rmsg/fetchPersonRmsgList", true, r -> ok(Json.obj("list", page(rmsgsWhere(r.me,
                m -> toLong(m.get("aid")) == r.num("personAid") && (r.num("channelId") <= 0 || toLong(m.get("channelId")) == r.num("channelId"))),
                r, "lastId", "pageSize"))));
        route("rmsg/getPersonalRmsgList", true, r -> ok(Json.obj("list", page(rmsgsWhere(r.me,
                m -> toLong(m.get("aid")) == r.num("accountId")), r, "lastId", "count"))));
        route("rmsg/getTagRmsgList", true, r -> ok(Json.obj("list", page(rmsgsWhere(r.me,
                m -> !r.str("tagTitle").isEmpty() && String.valueOf(m.get("tag")).contains(r.str("tagTitle"))), r, "hasIds", ""))));
        // an organisation's posts (moments, votes, articles published to it), newest first
        route("rmsg/listRmsgs", true, r -> {
            synchronized (lock) {
                List<Object> list = new ArrayList<>();
                for (int i = posts.size() - 1; i >= 0; i--) {
                    Map<String, Object> p = posts.get(i);
                    if (toLong(p.get("organizationId")) == r.num("organizationId")
                            && (String.valueOf(p.get("content")) + p.get("title")).contains(r.str("filter"))) {
                        Map<String, Object> v = postView25(r.me, p);
                        v.put("medialist", p.get("mediaList"));
                        v.put("homeId", p.get("organizationId"));
                        list.add(v);
                    }
                }
                return ok(Json.obj("list", page(list, r, "lastId", "maxCount")));
            }
        });
        route("rmsg/requestRecommendRmsgList", true, r -> ok(Json.obj("list", page(rmsgsWhere(r.me,
                m -> toLong(m.get("aid")) != r.me.aid && String.valueOf(m.get("content")).contains(r.str("keyword"))), r, "", "count"))));
        // the posts of the clubs of a category (2: share accounts) I made or follow
        route("rmsg/getChannelRmsgList", true, r -> ok(Json.obj("list", page(rmsgsWhere(r.me, m -> {
            Map<String, Object> c = channels.get(toLong(m.get("channelId")));
            return c != null && toLong(c.get("category")) == r.num("type") && (toLong(c.get("aid")) == r.me.aid
                    || followedChannels.getOrDefault(r.me.aid, Collections.emptySet()).contains(toLong(c.get("id"))));
        }), r, "cursor", "size"))));
        // clubs and share accounts (channels): searched, listed by kind and person, blacked, pinned, changed
        route("rmsg/searchChannels", true, r -> ok(Json.obj("list", page(channelsWhere(r.me, c -> !r.str("query").trim().isEmpty()
                && String.valueOf(c.get("name")).contains(r.str("query").trim())), r, "", "count"))));
        route("rmsg/searchChannelList", true, r -> ok(Json.obj("list", page(channelsWhere(r.me, c -> !r.str("keyword").trim().isEmpty()
                && String.valueOf(c.get("name")).contains(r.str("keyword").trim())), r, "lastIds", ""))));
        route("rmsg/requestChannelList", true, r -> ok(Json.obj("list", page(channelsWhere(r.me, c -> r.num("type") <= 0
                || toLong(c.get("type")) == r.num("type")), r, "ids", "pageSize"))));
        for (String path : new String[]{"rmsg/getChannelListByType", "rmsg/requestAccountChannels"}) {
            route(path, true, r -> ok(Json.obj("list", channelsWhere(r.me, c -> toLong(c.get("category")) == r.num("category")
                    && (toLong(c.get("aid")) == accountOf(r) || followedChannels.getOrDefault(accountOf(r), Collections.emptySet())
                    .contains(toLong(c.get("id"))))))));
        }
        route("rmsg/requestOwnedChannels", true, r -> ok(Json.obj("list", channelsWhere(r.me, c -> toLong(c.get("aid")) == r.me.aid))));
        route("rmsg/getCreatedChannelList", true, r -> ok(Json.obj("list", channelsWhere(r.me, c -> toLong(c.get("aid")) == accountOf(r)))));
        route("rmsg/getJoinedChannelList", true, r -> ok(Json.obj("list", channelsWhere(r.me, c -> followedChannels
                .getOrDefault(accountOf(r), Collections.emptySet()).contains(toLong(c.get("id")))))));
        route("rmsg/getMyChannelList", true, r -> ok(Json.obj("list", channelsWhere(r.me, c -> toLong(c.get("aid")) == accountOf(r)
                || followedChannels.getOrDefault(accountOf(r), Collections.emptySet()).contains(toLong(c.get("id")))))));
        // the clubs I posted in or followed, latest first
        route("rmsg/requestRecentChannels", true, r -> {
            synchronized (lock) {
                Set<Long> ids = new LinkedHashSet<>();
                for (Map<String, Object> m : rmsgs) {
                    if (toLong(m.get("aid")) == accountOf(r) && channels.containsKey(toLong(m.get("channelId")))) {
                        ids.add(toLong(m.get("channelId")));
                    }
                }
                ids.addAll(followedChannels.getOrDefault(accountOf(r), Collections.emptySet()));
                List<Object> list = new ArrayList<>();
                for (long id : ids) {
                    list.add(channelView(r.me, channels.get(id)));
                }
                return ok(Json.obj("list", list));
            }
        });
        route("rmsg/getChannelBlackList", true, r -> ok(Json.obj("list", channelsWhere(r.me, c -> toLong(c.get("category")) == r.num("category")
                && !settingOf(accountOf(r), "black", c.get("id")).isEmpty()))));
        for (String[] p : new String[][]{{"rmsg/blackChannel", "channelId", "black"}, {"rmsg/toServerBlackChannel", "shareAccountId", "black"},
                {"rmsg/removeBlackChannel", "channelId", ""}, {"rmsg/deleteBlackChannel", "channelId", ""},
                {"rmsg/toServerUnBlackChannel", "shareAccountId", ""}}) {
            route(p[0], true, r -> channelMark(r, r.num(p[1]), "black", !p[2].isEmpty()));
        }
        for (String[] p : new String[][]{{"rmsg/topChannel", "channelId", "top"}, {"rmsg/toServerTopChannel", "shareAccountId", "top"},
                {"rmsg/untopChannel", "channelId", ""}, {"rmsg/toServerUnTopChannel", "shareAccountId", ""}}) {
            route(p[0], true, r -> channelMark(r, r.num(p[1]), "top", !p[2].isEmpty()));
        }
        for (String path : new String[]{"rmsg/toServerFollowChannel", "rmsg/toServerUnFollowChannel"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    if (!channels.containsKey(r.num("shareAccountId"))) {
                        return fail(-1, "该俱乐部已删除");
                    }
                    Set<Long> mine = followedChannels.computeIfAbsent(r.me.aid, k -> new LinkedHashSet<>());
                    if (path.endsWith("/toServerFollowChannel")) {
                        mine.add(r.num("shareAccountId"));
                    } else {
                        mine.remove(r.num("shareAccountId"));
                    }
                    return ok(Json.obj());
                }
            });
        }
        // a club's followers, as profiles
        route("rmsg/getChannelFans", true, r -> ok(Json.obj("list", page(channelFans(r.num("channelId")), r, "loadedIds", "count"))));
        route("rmsg/toServerGetChannelFans", true, r -> ok(Json.obj("list", page(channelFans(r.num("shareAccountId")), r, "loadedIds", "count"))));
        route("common/getFanList", true, r -> ok(Json.obj("list", page(channelFans(r.num("channelId")), r, "loadedIds", "count"))));
        // a share account's managers, named by its creator
        route("rmsg/toServerSetChannelManagers", true, r -> {
            synchronized (lock) {
                Map<String, Object> c = channels.get(r.num("shareAccountId"));
                if (c == null) {
                    return fail(-1, "该俱乐部已删除");
                }
                if (toLong(c.get("aid")) != r.me.aid) {
                    return fail(-1, "只有创建者可以设置管理员");
                }
                c.put("managerIds", r.str("ids"));
                return ok(Json.obj());
            }
        });
        route("rmsg/toServerGetChannelManagers", true, r -> {
            synchronized (lock) {
                Map<String, Object> c = channels.get(r.num("shareAccountId"));
                return c == null ? fail(-1, "该俱乐部已删除")
                        : ok(Json.obj("list", contacts(r.me, idsIn(String.valueOf(c.getOrDefault("managerIds", ""))))));
            }
        });
        route("rmsg/modifyChannel", true, r -> {
            synchronized (lock) {
                Map<String, Object> c = channels.get(r.num("channelId"));
                if (c == null) {
                    return fail(-1, "该俱乐部已删除");
                }
                if (toLong(c.get("aid")) != r.me.aid) {
                    return fail(-1, "只有创建者可以修改");
                }
                for (String key : new String[]{"name", "logo", "des", "tag", "templateIds"}) {
                    if (r.params.containsKey(key)) {
                        c.put(key, r.str(key));
                    }
                }
                if (r.params.containsKey("type")) {
                    c.put("type", (int) r.num("type"));
                }
                return ok(channelView(r.me, c));
            }
        });
        // a club's tags: the tags its posts carry
        route("rmsg/getChannelTags", true, r -> {
            synchronized (lock) {
                Set<String> tags = new LinkedHashSet<>();
                Map<String, Object> c = channels.get(r.num("channelId"));
                if (c != null && !String.valueOf(c.get("tag")).isEmpty() && c.get("tag") != null) {
                    tags.add(String.valueOf(c.get("tag")));
                }
                for (Map<String, Object> m : rmsgs) {
                    if (toLong(m.get("channelId")) == r.num("channelId") && m.get("tag") != null && !String.valueOf(m.get("tag")).isEmpty()) {
                        tags.add(String.valueOf(m.get("tag")));
                    }
                }
                List<Object> list = new ArrayList<>();
                for (String t : tags) {
                    list.add(Json.obj("name", t, "title", t));
                }
                return ok(Json.obj("list", list));
            }
        });
        // an account's settings about relation-depth posts: kept per account and target
        for (String flag : new String[]{"BeDisShowMoreRmsgFlag", "BeDisShowMoreRmsgToMoreFlag", "BeDisShowRmsgFlag",
                "BeDisShowRmsgToMoreFlag", "NoSeeMoreRmsgFlag", "NoSeeMoreRmsgToMoreFlag", "NoSeeRmsgFlag", "NoSeeRmsgToMoreFlag"}) {
            String field = Character.toLowerCase(flag.charAt(0)) + flag.substring(1);
            route("rmsg/update" + flag, true, r -> personSetting(r, "accountId", field, field));
        }
        // find-map posts: the appointment kinds, mine and another's (by kind), deleted by their sender
        route("common/loadAppointTypes", true, r -> {
            String[] names = {"吃饭", "聊天", "K歌", "咖啡", "电影", "逛街", "运动健身", "喝酒", "桌游", "读书写作", "游戏", "户外"};
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < names.length; i++) {
                list.add(Json.obj("type", i + 1, "name", names[i]));
            }
            return ok(Json.obj("list", list));
        });
        route("common/getFindMaps", true, r -> ok(Json.obj("list", findMapsWhere(r.me.aid, (int) r.num("type"), ""))));
        route("common/loadMyFindMapList", true, r -> ok(Json.obj("list", page(findMapsWhere(r.me.aid, (int) r.num("type"), ""), r, "ids", ""))));
        route("common/loadOtherFindMapList", true, r -> ok(Json.obj("list", page(findMapsWhere(r.num("aid"), (int) r.num("type"), ""), r, "ids", ""))));
        route("common/getFindMapList", true, r -> ok(Json.obj("list", findMapsWhere(r.num("accountId"), (int) r.num("type"), r.str("filterKey")))));
        route("common/deleteFindMap", true, r -> {
            synchronized (lock) {
                boolean gone = findMaps.removeIf(f -> toLong(f.get("id")) == r.num("fid")
                        && toLong(((Map<?, ?>) f.get("sender")).get("aid")) == r.me.aid);
                return gone ? ok(Json.obj()) : fail(-1, "地盘不存在");
            }
        });
        // a vote on a published vote: one per account, counted on its item
        route("common/submitVote", true, r -> {
            synchronized (lock) {
                Map<String, Object> m = rmsgById(r.num("rmsgId"));
                if (m == null || !(m.get("voteCountList") instanceof List)) {
                    return fail(-1, "投票不存在");
                }
                List<Integer> counts = (List<Integer>) m.get("voteCountList");
                int item = (int) r.num("itemIdx");
                if (item < 0 || item >= counts.size()) {
                    return fail(-1, "没有这个选项");
                }
                if (!settingOf(r.me.aid, "vote", m.get("id")).isEmpty()) {
                    return fail(-1, "你已经投过票了");
                }
                keptSettings.put(r.me.aid + " vote " + m.get("id"), String.valueOf(item));
                counts.set(item, counts.get(item) + 1);
                m.put("votedPersonCount", (int) toLong(m.get("votedPersonCount")) + 1);
                return ok(rmsgView(r.me, m));
            }
        });
        // how close I am to others: the messages between us, most first
        route("common/getIntimacyList", true, r -> {
            synchronized (lock) {
                long who = r.num("aid") > 0 ? r.num("aid") : r.me.aid;
                Map<Long, Integer> counts = new LinkedHashMap<>();
                Map<Long, Long> times = new HashMap<>();
                for (Map<String, Object> m : messages) {
                    long s = toLong(m.get("sAid"));
                    long t = toLong(m.get("rAid"));
                    long other = s == who ? t : t == who ? s : 0;
                    if (other > 0 && accounts.containsKey(other)) {
                        counts.merge(other, 1, Integer::sum);
                        times.put(other, toLong(m.get("createTime")));
                    }
                }
                List<Object> list = new ArrayList<>();
                counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(e -> {
                    Map<String, Object> rec = Json.obj("id", e.getKey(), "type", 1, "score", (double) e.getValue(),
                            "scoreText", "+" + e.getValue(), "createTime", times.get(e.getKey()), "sortTime", times.get(e.getKey()));
                    rec.put("profile", profile(accounts.get(e.getKey())));
                    list.add(rec);
                });
                return ok(Json.obj("intimacyList", page(list, r, "", "count"), "list", page(list, r, "", "count")));
            }
        });
        // how many new posts wait in the post tab since I last looked (type 1), and forwards of a message
        route("common/requestNewContentCount", true, r -> {
            synchronized (lock) {
                long since = Long.parseLong("0" + settingOf(r.me.aid, r.path, r.num("type")).trim());
                int count = 0;
                for (Map<String, Object> m : rmsgs) {
                    count += toLong(m.get("aid")) != r.me.aid && toLong(m.get("createTime")) > since ? 1 : 0;
                }
                keptSettings.put(r.me.aid + " " + r.path + " " + r.num("type"), String.valueOf(System.currentTimeMillis()));
                return ok(Json.obj("count", count, "-1", count));
            }
        });
        route("common/requestForwardCount", true, r -> {
            synchronized (lock) {
                List<Object> list = new ArrayList<>();
                for (long id : idsIn(r.str("messageId"))) {
                    Map<String, Object> m = rmsgById(id);
                    list.add(Json.obj("id", id, "forwardCount", m == null ? 0 : (int) toLong(m.get("forwardCount"))));
                }
                return ok(Json.obj("list", list, "forwardCount", list.isEmpty() ? 0 : ((Map<?, ?>) list.get(0)).get("forwardCount")));
            }
        });
        // homes saved to my address book, listed back and removed
        route("common/saveToBook", true, r -> {
            synchronized (lock) {
                if (!rooms.containsKey(r.num("homeInfoId"))) {
                    return fail(-1, "群不存在");
                }
                keptSettings.put(r.me.aid + " book " + r.num("homeInfoId"), "1");
                return ok(Json.obj());
            }
        });
        for (String[] p : new String[][]{{"common/removeFromBook", "homeInfoId"}, {"common/requestCancelSaveToBook", "entryId"}}) {
            route(p[0], true, r -> {
                synchronized (lock) {
                    keptSettings.remove(r.me.aid + " book " + r.num(p[1]));
                    return ok(Json.obj());
                }
            });
        }
        route("common/requestSaveToBookList", true, r -> {
            synchronized (lock) {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> room : rooms.values()) {
                    if (!settingOf(r.me.aid, "book", room.get("id")).isEmpty()) {
                        list.add(roomView(r.me, room));
                    }
                }
                return ok(Json.obj("list", list));
            }
        });
        // a home's name, keywords and flags, by its creator or admins
        route("common/updateName", true, r -> updateHome25(r, "name", r.str("name")));
        route("common/updateKeywords", true, r -> updateHome25(r, "keywords", r.str("keywords")));
        route("common/updateNoActiveFlag", true, r -> updateHome25(r, "noActiveFlag", (int) r.num("noActiveFlag")));
        route("common/updateAutoBeFatherFlag", true, r -> updateHome25(r, "autoBeFatherFlag", (int) r.num("autoBeFatherFlag")));
        route("common/updateEditSetting", true, r -> updateHome25(r, "editSetting", r.str("editSetting")));
        route("common/transferCreator", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("homeId"));
                if (room == null) {
                    return fail(-1, "群不存在");
                }
                if (toLong(room.get("creatorAid")) != r.me.aid) {
                    return fail(-1, "只有创建者可以转让");
                }
                if (!memberIds(room).contains(r.num("accountId"))) {
                    return fail(-1, "只能转让给群成员");
                }
                room.put("creatorAid", r.num("accountId"));
                return ok(Json.obj());
            }
        });
        // a member's ban in a home lifted by the creator or an admin
        route("common/removeBan", true, r -> updateHome25(r, "bannedUntil_" + r.num("accountId"), 0L));
        // a hall's cadres (a topic room's managers): listed and removed
        route("common/getCadreList", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("hallId"));
                return room == null ? fail(-1, "群不存在") : ok(Json.obj("list", contacts(r.me, new LinkedHashSet<>(adminIds(room)))));
            }
        });
        route("common/removeCadre", true, r -> {
            synchronized (lock) {
                Map<String, Object> room = rooms.get(r.num("hallId"));
                if (room == null) {
                    return fail(-1, "群不存在");
                }
                if (toLong(room.get("creatorAid")) != r.me.aid) {
                    return fail(-1, "只有创建者可以撤销");
                }
                adminIds(room).remove(r.num("aid"));
                return ok(Json.obj());
            }
        });
        // my own settings and those about another account: kept, answered back
        route("common/changeDisShowActive", true, r -> personSetting(r, "accountId", "disShowActiveFlag", "disShowActiveFlag"));
        route("common/setDisShowActiveFlag", true, r -> personSetting(r, "accountId", "activeFlag", "disShowActiveFlag"));
        route("common/setDisShowMoodFlag", true, r -> personSetting(r, "accountId", "moodFlag", "disShowFeelingFlag"));
        route("common/setDisturb", true, r -> personSetting(r, "contactId", "disturbFlag", "disturbFlag"));
        route("common/updateNoStickerFlag", true, r -> personSetting(r, "accountId", "noStickerFlag", "noStickerFlag"));
        route("common/updateRemark", true, r -> {
            synchronized (lock) {
                r.me.remarks.put(r.num("accountId"), r.str("newRemark"));
                return ok(Json.obj("accountId", r.num("accountId"), "remark", r.str("newRemark")));
            }
        });
        route("common/updateSocialId", true, r -> {
            synchronized (lock) {
                String id = r.str("socialId").trim();
                if (id.isEmpty()) {
                    return fail(-1, "悦聚号不能为空");
                }
                for (Account a : accounts.values()) {
                    if (a != r.me && id.equals(a.kept.get("socialId"))) {
                        return fail(-1, "该悦聚号已被使用");
                    }
                }
                r.me.kept.put("socialId", id);
                return ok(Json.obj("socialId", id));
            }
        });
        route("common/updateFeeling", true, r -> {
            synchronized (lock) {
                r.me.kept.put("feeling", r.str("selectContent"));
                r.me.kept.put("feelingTime", r.num("endTime"));
                return ok(Json.obj("feeling", r.str("selectContent"), "endTime", r.num("endTime")));
            }
        });
        route("common/updateBackground", true, r -> {
            synchronized (lock) {
                r.me.kept.put("background", r.str("path"));
                return ok(Json.obj("background", r.str("path")));
            }
        });
        route("common/setVerifyCode", true, r -> {
            synchronized (lock) {
                keptSettings.put(r.me.aid + " verifyCode", r.str("code"));
                return ok(Json.obj());
            }
        });
        // my QR code's key: renewed, so the old code no longer finds me
        route("common/resetQRCode", true, r -> {
            synchronized (lock) {
                String key = UUID.randomUUID().toString().replace("-", "");
                keptSettings.put(r.me.aid + " qrKey", key);
                r.me.kept.put("resetQRCodeTime", System.currentTimeMillis());
                return ok(Json.obj("qrKey", key, "resetTime", System.currentTimeMillis()));
            }
        });
        // identity certification asked for: kept with what it was sent, waiting (0) until checked
        route("common/editIdentity", true, r -> {
            synchronized (lock) {
                Map<String, Object> rec = keep("identity", r);
                rec.put("status", 0);
                return ok(Json.obj("id", rec.get("id"), "status", 0));
            }
        });
        // a greeting answered: a chat message to its sender
        route("common/replyGreeting", true, r -> {
            Map<String, String> form = new HashMap<>(r.params);
            form.put("receiverAccountId", r.str("accountId"));
            form.put("content", r.str("content"));
            return sendIm(new Req(r.path, form, r.me, r.body));
        });
        // a link checked: an article kept under it, else the link itself
        route("common/checkUrl", true, r -> {
            synchronized (lock) {
                Map<String, Object> a = articleByUrl(r.str("url"));
                return a != null ? ok(articleView(r.me, a)) : ok(Json.obj("id", -1, "url", r.str("url")));
            }
        });
        // the organisations (homes) of those named that asked to join this one, and their state
        for (String[] p : new String[][]{{"common/getApplyStatus", "remainMyHomeInfoIDs", "organizationId"},
                {"common/queryApplyStatus", "homeIds", "homeInfoId"}}) {
            route(p[0], true, r -> {
                synchronized (lock) {
                    List<Object> list = new ArrayList<>();
                    long upper = r.num(p[2]);
                    for (long id : idsIn(r.str(p[1]))) {
                        // -1 the upper home itself, -4 already under it (home/agreeSubHomeApply), -5 asked
                        // (organization/applyForLowLevel, home/applyToBeSubHome), 0 free to ask
                        Map<String, Object> room = rooms.get(id);
                        int s = id == upper ? -1 : room != null && toLong(room.get("parentHomeId")) == upper ? -4
                                : room != null && toLong(room.get("parentApplyId")) == upper ? -5 : 0;
                        list.add(Json.obj("homeId", id, "homeInfoId", id, "s", s, "status", s,
                                "msg", s == -4 ? "已是下级" : s == -5 ? "申请中" : ""));
                    }
                    return ok(Json.obj("list", list));
                }
            });
        }
        // articles: guessed (the newest others shared), a home's, their tags; comments saved, viewed, counted
        route("article/getGuessArticleList", true, r -> ok(Json.obj("list", page(articlesWhere(r.me, a -> true), r, "existIds", "rows"))));
        route("article/getHomeArticleList", true, r -> ok(Json.obj("list", page(articlesWhere(r.me, a -> {
            for (Map<String, Object> m : rmsgs) {
                if (toLong(m.get("homeId")) == r.num("homeId") && m.get("article") instanceof Map
                        && toLong(((Map<?, ?>) m.get("article")).get("id")) == toLong(a.get("id"))) {
                    return true;
                }
            }
            return false;
        }), r, "existIds", "rows"))));
        route("article/getHotTagList", true, r -> {
            synchronized (lock) {
                Map<String, Integer> used = new LinkedHashMap<>();
                for (Map<String, Object> a : articles.values()) {
                    for (String t : String.valueOf(a.getOrDefault("tag", "")).split("[,\\s]+")) {
                        if (!t.isEmpty()) {
                            used.merge(t, 1, Integer::sum);
                        }
                    }
                }
                List<Object> list = new ArrayList<>();
                used.entrySet().stream().sorted((x, y) -> y.getValue() - x.getValue())
                        .forEach(e -> list.add(Json.obj("name", e.getKey(), "count", e.getValue())));
                return ok(Json.obj("list", page(list, r, "", "pageSize")));
            }
        });
        route("article/getLevelTagList", true, r -> {
            synchronized (lock) {
                Map<String, Set<String>> groups = new LinkedHashMap<>();
                for (Map<String, Object> a : articles.values()) {
                    String[] tags = String.valueOf(a.getOrDefault("tag", "")).trim().split("[,\\s]+");
                    if (!tags[0].isEmpty()) {
                        Set<String> children = groups.computeIfAbsent(tags[0], k -> new LinkedHashSet<>());
                        children.addAll(java.util.Arrays.asList(tags).subList(1, tags.length));
                    }
                }
                List<Object> rows = new ArrayList<>();
                groups.forEach((k, v) -> rows.add(Json.obj("keyword", k, "childTags", String.join(" ", v))));
                return ok(Json.obj("rows", rows, "list", rows));
            }
        });
        route("articleComment/getCommentListByIds", true, r -> {
            Map<String, String> form = new HashMap<>(r.params);
            form.putIfAbsent("ids", r.str("commentIds"));
            return ok(Json.obj("list", articleCommentsFor(new Req(r.path, form, r.me, r.body))));
        });
        route("articleComment/getArticleTopicList", true, r -> {
            synchronized (lock) {
                Map<String, Map<String, Object>> topics = new LinkedHashMap<>();
                for (Map<String, Object> c : articleComments) {
                    String topic = String.valueOf(c.getOrDefault("topic", ""));
                    if (!topic.isEmpty() && topic.contains(r.str("keyword"))) {
                        Map<String, Object> t = topics.computeIfAbsent(topic, k -> Json.obj("id", k, "keyword", k, "allUsedNum", 0,
                                "createTime", c.get("createTime"), "status", 0));
                        t.put("allUsedNum", (int) toLong(t.get("allUsedNum")) + 1);
                        if (!t.containsKey("lastComment")) {
                            t.put("lastComment", articleCommentView(r.me, c));
                        }
                    }
                }
                return ok(Json.obj("list", page(new ArrayList<>(topics.values()), r, "", "pageSize")));
            }
        });
        for (String path : new String[]{"articleComment/saveComment", "articleComment/unSaveComment"}) {
            route(path, true, r -> {
                synchronized (lock) {
                    if (articleCommentById(r.num("commentId")) == null) {
                        return fail(-1, "评论不存在");
                    }
                    if (path.endsWith("/saveComment")) {
                        keptSettings.put(r.me.aid + " savedComment " + r.num("commentId"), String.valueOf(System.currentTimeMillis()));
                    } else {
                        keptSettings.remove(r.me.aid + " savedComment " + r.num("commentId"));
                    }
                    return ok(Json.obj());
                }
            });
        }
        route("articleComment/getSaveCommentList", true, r -> {
            synchronized (lock) {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> c : articleComments) {
                    String saved = settingOf(r.me.aid, "savedComment", c.get("id"));
                    if (!saved.isEmpty()) {
                        Map<String, Object> v = articleCommentView(r.me, c);
                        v.put("saveTime", Long.parseLong(saved));
                        v.put("saveFlag", 1);
                        list.add(v);
                    }
                }
                return ok(Json.obj("list", page(list, r, "existIds", "rows")));
            }
        });
        route("articleComment/viewComment", true, r -> {
            synchronized (lock) {
                Map<String, Object> c = articleCommentById(r.num("commentId"));
                if (c == null) {
                    return fail(-1, "评论不存在");
                }
                c.put("viewCount", (int) toLong(c.get("viewCount")) + 1);
                return ok(Json.obj("viewCount", c.get("viewCount")));
            }
        });
        route("articleComment/getCommentStat", true, r -> {
            synchronized (lock) {
                Map<String, Object> c = articleCommentById(r.num("commentId"));
                if (c == null) {
                    return fail(-1, "评论不存在");
                }
                int saves = 0;
                for (Map.Entry<String, String> e : keptSettings.entrySet()) {
                    saves += e.getKey().endsWith(" savedComment " + c.get("id")) ? 1 : 0;
                }
                int forwards = 0;
                for (Map<String, Object> m : rmsgs) {
                    forwards += String.valueOf(m.get("ext")).contains("\"commentId\":" + c.get("id")) ? 1 : 0;
                }
                return ok(Json.obj("viewCount", (int) toLong(c.get("viewCount")), "showCount", (int) toLong(c.get("viewCount")),
                        "replyCount", (int) toLong(c.get("replyNum")), "saveCount", saves, "forwardCount", forwards));
            }
        });
        // the people in my relation chain (1st to 5th degree), nearest first
        route("common/getSocialValList", true, r -> {
            synchronized (lock) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Account a : accounts.values()) {
                    int d = a.aid == r.me.aid ? 0 : depth(r.me, a.aid);
                    if (d >= 1 && d <= 5) {
                        Map<String, Object> rec = Json.obj("id", a.aid, "oppAid", a.aid, "depth", d, "createTime", 0L);
                        rec.put("profile", profile(a));
                        list.add(rec);
                    }
                }
                list.sort((x, y) -> (int) toLong(x.get("depth")) - (int) toLong(y.get("depth")));
                return ok(Json.obj("list", page(list, r, "", "count")));
            }
        });
        // what I did that counts as activity: my posts and comments, newest first (no score is given here)
        route("common/toServerGetMyActiveRecordList", true, r -> {
            synchronized (lock) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> m : rmsgs) {
                    if (toLong(m.get("aid")) == r.me.aid) {
                        list.add(Json.obj("id", m.get("id"), "typeStr", "发布", "createTime", m.get("createTime"), "score", 0));
                    }
                }
                for (Map<String, Object> c : rmsgComments) {
                    if (toLong(c.get("aid")) == r.me.aid) {
                        list.add(Json.obj("id", c.get("id"), "typeStr", "评论", "createTime", c.get("createTime"), "score", 0));
                    }
                }
                list.sort((x, y) -> Long.compare(toLong(y.get("createTime")), toLong(x.get("createTime"))));
                return ok(Json.obj("list", page(list, r, "loadedIds", "count"), "activeScore", 0, "activeScoreRate", 0, "n", list.size()));
            }
        });
        // homes of a privacy (0: watch rooms) ranked by their members
        route("common/g3", true, r -> {
            synchronized (lock) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> room : rooms.values()) {
                    if (toLong(room.get("privacy")) == r.num("privacy")) {
                        list.add(room);
                    }
                }
                list.sort((x, y) -> memberIds(y).size() - memberIds(x).size());
                List<Object> views = new ArrayList<>();
                for (Map<String, Object> room : list) {
                    views.add(roomView(r.me, room));
                }
                return ok(Json.obj("list", page(views, r, "", "count")));
            }
        });
        // the posts of the share accounts (clubs of a category) I follow or made, after afterId
        route("common/v3", true, r -> ok(Json.obj("list", page(rmsgsWhere(r.me, m -> {
            Map<String, Object> c = channels.get(toLong(m.get("channelId")));
            return c != null && toLong(c.get("category")) == r.num("category") && (toLong(c.get("aid")) == r.me.aid
                    || followedChannels.getOrDefault(r.me.aid, Collections.emptySet()).contains(toLong(c.get("id"))));
        }), r, "afterId", "size"))));
        // my invitation codes, a page at a time
        route("common/n3", true, r -> {
            synchronized (lock) {
                List<Map<String, Object>> codes = inviteCodesOf(r.me.aid);
                int size = r.num("pageSize") > 0 ? (int) r.num("pageSize") : 20;
                int from = (int) Math.max(0, (Math.max(1, r.num("page")) - 1) * size);
                return ok(Json.obj("list", new ArrayList<Object>(codes.subList(Math.min(from, codes.size()),
                        Math.min(from + size, codes.size())))));
            }
        });
        // a home's posts between minId/startId and maxId/endId, newest first
        route("common/getActiveList", true, r -> {
            synchronized (lock) {
                long low = Math.max(r.num("minId"), r.num("startId"));
                long high = Math.max(r.num("maxId"), r.num("endId"));
                List<Object> list = new ArrayList<>();
                for (int i = posts.size() - 1; i >= 0; i--) {
                    Map<String, Object> p = posts.get(i);
                    long id = toLong(p.get("id"));
                    if (toLong(p.get("homeId")) == r.num("homeId") && (low <= 0 || id > low) && (high <= 0 || id < high)) {
                        list.add(postView25(r.me, p));
                    }
                }
                return ok(Json.obj("list", list));
            }
        });
        // find-map posts whose text holds the keyword, within distance (metres) of lat/lng when given
        route("common/searchTerritoryList", true, r -> {
            synchronized (lock) {
                List<Object> list = new ArrayList<>();
                String kw = r.str("keyword").trim();
                for (Map<String, Object> f : findMaps) {
                    double dLat = (dbl(String.valueOf(f.get("lat"))) - dbl(r.str("lat"))) * 111000;
                    double dLng = (dbl(String.valueOf(f.get("lng"))) - dbl(r.str("lng"))) * 111000
                            * Math.cos(Math.toRadians(dbl(r.str("lat"))));
                    boolean near = r.num("distance") <= 0 && dbl(r.str("distance")) <= 0
                            || Math.sqrt(dLat * dLat + dLng * dLng) <= dbl(r.str("distance"));
                    if (!kw.isEmpty() && String.valueOf(f.get("content")).contains(kw) && near) {
                        list.add(f);
                    }
                }
                return ok(Json.obj("list", list));
            }
        });
        // the people who follow an account
        route("common/requestAttentionList", true, r -> {
            synchronized (lock) {
                Account a = accounts.get(r.num("targetId") > 0 ? r.num("targetId") : r.me.aid);
                return a == null ? fail(-1, "用户不存在") : ok(Json.obj("list", contacts(r.me, fansOf(a))));
            }
        });
        route("common/getNote", true, r -> {
            synchronized (lock) {
                for (Map<String, Object> n : notes) {
                    if (toLong(n.get("id")) == r.num("noteId")) {
                        return ok(noteView(n));
                    }
                }
                return fail(-1, "留言不存在");
            }
        });
        route("common/loadTopicDetail", true, r -> {
            synchronized (lock) {
                Map<String, Object> topic = topicRooms.get(r.num("topicId"));
                if (topic == null) {
                    return fail(-1, "话题不存在");
                }
                Map<String, Object> v = new LinkedHashMap<>(topic);
                v.put("memberCount", topicRoomMembers(topic).size());
                v.put("joinFlag", topicRoomMembers(topic).contains(r.me.aid) ? 1 : 0);
                return ok(v);
            }
        });
        // the app's logo of the day: the picture the server shows at start
        route("common/getDynamicLogo", true, r -> ok(Json.obj("img", splashImg, "logo", splashImg, "url", splashUrl)));

        // --- the face-chat homes (AllFaceChatListAct): the homes I am in or follow,
        // followFlag telling the two sections apart
        route("home/getFaceChatHomeList", true, r -> {
            synchronized (lock) {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> room : rooms.values()) {
                    if (memberIds(room).contains(r.me.aid) || followerIds(room).contains(r.me.aid)) {
                        list.add(roomView(r.me, room));
                    }
                }
                return ok(Json.obj("list", list));
            }
        });
        // the account's own mobile and social id (an account starts with its aid as its id, and
        // common/updateSocialId changes it) at the top of its login answer and of its own person
        // page, where the contact parser reads them
        for (String path : new String[]{"account/login", "account/getMobilePerson"}) {
            Route answer = routes.get(path);
            route(path, !open.contains(path), r -> {
                Map<String, Object> res = answer.handle(r);
                synchronized (lock) {
                    Object data = res.get("data");
                    Account a = data instanceof Map ? accounts.get(toLong(((Map<?, ?>) data).get("aid"))) : null;
                    if (a != null && (path.equals("account/login") || r.me == a)) {
                        ((Map<String, Object>) data).put("mobile", a.mobile);
                        ((Map<String, Object>) data).put("socialId", a.kept.getOrDefault("socialId", String.valueOf(a.aid)));
                    }
                }
                return res;
            });
        }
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
        // four digits: the registration screen's code boxes hold four
        String code = String.format("%04d", random.nextInt(10000));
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
            useInviteCode(r.str("inviteCode"), a.aid);
            a.logo = r.str("logo");
            a.gender = (int) r.num("gender");
            a.mobileId = r.str("mobileId");
            Map<String, Object> answer = ok(session(a));
            // the online-message settings (LoginDlg hands the whole answer to OnlineMsgNotifier)
            answer.put("disShowOnlineMsgFlag", onlineMsgFlag(a.aid, "disShowOnlineMsgFlag"));
            answer.put("disPushOnlineMsgFlag", onlineMsgFlag(a.aid, "disPushOnlineMsgFlag"));
            return answer;
        }
    }

    private Map<String, Object> login(Req r) {
        synchronized (lock) {
            Map<String, Object> refused = captchaRefusal(r.str("mobileOrEmail"), r.str("random"), -6, -7);
            if (refused != null) {
                return refused;
            }
            Account a = findByMobile(r.str("mobileOrEmail"));
            if (a == null || !passwordMatches(a.password, r.str("password"))) {
                loginMisses.merge(r.str("mobileOrEmail"), 1, Integer::sum);
                return fail(-1, "用户名或密码错误");
            }
            loginMisses.remove(r.str("mobileOrEmail"));
            if (frozen.contains(a.aid)) {
                return fail(-101, "你的帐号存在违规情况，已被冻结，请联系客服");
            }
            a.mobileId = r.str("mobileId");
            Map<String, Object> data = session(a);
            if (a.defended && !a.devices.containsKey(a.mobileId)) {
                data.put("loginStatus", 2); // a protected account on a new device: second step
            }
            return ok(data);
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
                "checkCode", keptSettings.getOrDefault(a.aid + " verifyCode", ""), // common/setVerifyCode (LoginDlg keeps it)
                "followCount", a.follows.size(),
                "pushCenterUrl", pushCenterUrl,
                "imageServerUrl", "", "audioServerUrl", "", "videoServerUrl", "", "fileServerUrl", "");
        data.putAll(a.kept);
        data.put("profile", profile(a));
        return data;
    }

    private static Map<String, Object> profile(Account a) {
        Map<String, Object> p = Json.obj("aid", a.aid, "accountId", a.aid, "name", a.name, "logo", a.logo, "mobile", a.mobile,
                "gender", a.gender);
        p.putAll(a.kept);
        return p;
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
        // what I set for this person, our common friends, and my notes about them (RemarkActivity)
        c.putAll(flagsOf("person", me.aid, other.aid));
        // what they set for me, read by the person pages (their card, their activity, stickers)
        c.put("beDisShowCardFlag", personFlag(other.aid, me.aid, "disShowCardFlag"));
        c.put("beDisShowActiveFlag", personFlag(other.aid, me.aid, "disShowActiveFlag"));
        c.put("beNoStickerFlag", personFlag(other.aid, me.aid, "noStickerFlag"));
        c.put("background", other.kept.getOrDefault("background", "")); // their cover (common/updateBackground)
        c.put("sameFriendCount", sameFriendCount(me, other));
        String notes = remarkInfos.getOrDefault(me.aid + ":" + other.aid, "").trim();
        if (notes.startsWith("{") && notes.endsWith("}")) {
            c.put("extRemark", new Json.Raw(notes));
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
            if (other == null && rooms.containsKey(r.num("id"))) {
                return followHome(r.me, rooms.get(r.num("id")), on);
            }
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
            pushRequest(r.me, other, fans, des);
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
        List<Long> groupTo = new ArrayList<>();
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
                    "content", r.str("content"), "msg", r.str("content"), "fileType", (int) r.num("fileType"),
                    "filePath", r.str("filePath"), "fileImagePath", r.str("fileImagePath"),
                    "fileSize", r.num("fileSize"), "fileTime", r.num("fileTime"),
                    "createTime", now, "sendTime", now, "topicId", r.num("topicId"), "at", r.str("at"),
                    "parentId", r.num("parentId"), "anonymous", (int) r.num("anonymous"),
                    "forwardId", r.num("forwardId"), "ext", r.str("ext"), "type", r.num("homeId") > 0 ? 1 : 0);
            String ext = r.str("ext").trim();
            m.put("extJson", ext.startsWith("{") && ext.endsWith("}") ? new Json.Raw(withClientJson(ext)) : Json.obj());
            m.put("sProfileSimple", profile(r.me));
            Map<String, Object> room = homeId > 0 ? rooms.get(homeId) : null;
            if (room != null) {
                // a group message names its group, and goes to the group's other members
                m.put("home", Json.obj("id", homeId, "privacy", room.getOrDefault("privacy", 0),
                        "name", room.get("name")));
                groupTo = new ArrayList<>(memberIds(room));
                groupTo.remove(r.me.aid);
            }
            messages.add(m);
        }
        if (sink != null) {
            long to = (Long) m.get("rAid");
            if (to > 0) {
                sink.onMessage(to, Json.write(m));
            }
            for (long member : groupTo) {
                sink.onMessage(member, Json.write(m));
            }
        }
        Object extJson = m.get("extJson");
        Map<String, Object> answer = ok(Json.obj("chatId", m.get("id"), "id", m.get("id"), "createTime", m.get("createTime"),
                "filePath", m.get("filePath"), "fileImagePath", m.get("fileImagePath"), "extJson", extJson));
        // the chat send task reads chatId and createTime beside ok
        answer.put("chatId", m.get("id"));
        answer.put("createTime", m.get("createTime"));
        return answer;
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
                // what I cleared (clearChatHistory) or deleted (markDeleteIm) stays out
                match &= id > toLong(flagsOf("home", r.me.aid, homeId).getOrDefault("clearedChatId", 0L))
                        && !hiddenIms.getOrDefault(r.me.aid, Collections.emptySet()).contains(id);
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
            p.put("extra", r.str("extra"));
            if (r.num("organizationId") > 0) {
                p.put("organizationId", r.num("organizationId")); // the organisation it went to
            }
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
            if (authors.contains((Long) p.get("aid")) && !seen.contains(String.valueOf(p.get("id")))
                    && visibleInFeed(me, p) && !feedHiddenFrom(me, (Long) p.get("aid"))) {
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
            // the comment board names the commenter as a member of the post's home
            Map<String, Object> home = rooms.get(toLong(post.get("homeId")));
            c.put("member", home != null ? memberOf(home, r.me)
                    : Json.obj("accountId", r.me.aid, "name", r.me.name, "profileSimple", profile(r.me)));
            comments.add(c);
            post.put("commentsNum", ((Integer) post.get("commentsNum")) + 1);
            return ok(Json.obj("id", id, "comment", c));
        }
    }

    /**
     * Article comments (as Comment reads them) matching what a list query names: the article (articleId), the comment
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
                    list.add(articleCommentView(r.me, c));
                    if (list.size() >= rows) {
                        break;
                    }
                }
            }
        }
        return list;
    }

    private static long aidParam(Req r) {
        for (String key : new String[]{"senderAid", "targetAid", "showAccountId", "aid", "accountId"}) {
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
            // a group chat made by picking friends is a home of privacy 6 (the talk page)
            room.put("privacy", 6);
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
        v.put("desDisplay", v.get("des"));
        v.put("memberList", members);
        v.put("totalNum", members.size());
        v.put("memberCount", members.size());
        v.put("guestNum", members.size());
        v.put("followFlag", me != null && followerIds(room).contains(me.aid) ? 1 : 0);
        v.put("newFollowerNum", followerIds(room).size());
        Account creator = accounts.get(toLong(room.get("creatorAid")));
        if (creator != null) {
            v.put("creator", profile(creator));
        }
        if (me != null) {
            v.putAll(flagsOf("home", me.aid, toLong(room.get("id")))); // my switches for this home
        }
        v.put("inThisHome", me != null && memberIds(room).contains(me.aid));
        v.put("joinFlag", me != null && memberIds(room).contains(me.aid) ? 1 : 0);
        for (Object m : members) {
            if (me != null && toLong(((Map<?, ?>) m).get("aid")) == me.aid) {
                v.put("homePerson", m); // my place in the home
            }
        }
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
            if (a != null) {
                list.add(memberOf(room, a));
            }
        }
        return list;
    }

    /** One member of a room as AldeRioMember reads it. */
    private Map<String, Object> memberOf(Map<String, Object> room, Account a) {
        long aid = a.aid;
        boolean creator = ((Long) room.get("creatorAid")) == aid;
        boolean admin = adminIds(room).contains(aid);
        Map<String, Object> m = Json.obj("aid", aid, "accountId", aid, "name", a.name, "logo", a.logo,
                "homeId", room.get("id"), "joinTime", room.get("createTime"), "aboveManager", creator || admin,
                "manager", creator || admin, "realTitle", creator ? 1 : admin ? 2 : 3, "banTime", 0);
        m.put("profileSimple", profile(a));
        m.put("profile", profile(a));
        m.put("person", profile(a));
        m.putAll(flagsOf("member", aid, toLong(room.get("id")))); // nickname, guestInfo, banTime
        return m;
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
                "passWord", a.payPassword,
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
        Map<String, Object> answer = ok(Json.obj("filePath", "/upload/" + name, "fileSize", content.length));
        // the video uploads read the path from the top of the answer
        answer.put("filePath", "/upload/" + name);
        return answer;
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
            if (path.equals("account/getRandomImage") || path.equals("account/getRandomImageByAid")) {
                Account owner = accountByApiCode(params.get("apiCode"));
                sendBytes(ex, 200, captchaImage(path.endsWith("ByAid") ? (owner == null ? null : owner.mobile)
                        : params.get("mobileOrEmail")), "image/png");
                return;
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
            if (path.equals("staticimage")) {
                sendBytes(ex, 200, staticMap(params), "image/png");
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

    // ------------------------------------------------------------ account, relation, message, home, room, organization, relationRoom, area

    /** Values the set/change calls keep per pair: "kind:owner:target" (person, home) -> field -> value. */
    private final Map<String, Map<String, Object>> keptFlags = new HashMap<>();
    /** Named person lists of an account (privacy lists): "aid:list" -> aids. */
    private final Map<String, Set<Long>> keptLists = new HashMap<>();
    /** Likes of chat messages: message id -> (aid -> like type). */
    private final Map<Long, Map<Long, Integer>> imLikes = new HashMap<>();
    private final Map<Long, String> homeChatBackgrounds = new HashMap<>();

    private Map<String, Object> flagsOf(String kind, long owner, long target) {
        return keptFlags.computeIfAbsent(kind + ":" + owner + ":" + target, k -> new LinkedHashMap<>());
    }

    /** A route keeping one number sent (valueKey) as field for the pair (me, the account sent as idKey). */
    private void keepPersonRoute(String path, String idKey, String field, String valueKey) {
        route(path, true, r -> {
            synchronized (lock) {
                if (!accounts.containsKey(r.num(idKey))) {
                    return fail(-1, "用户不存在");
                }
                flagsOf("person", r.me.aid, r.num(idKey)).put(field, (int) r.num(valueKey));
                return ok(Json.obj(field, (int) r.num(valueKey)));
            }
        });
    }

    /** A route keeping one number sent (valueKey) as field for the pair (me, the home sent as idKey). */
    private void keepHomeRoute(String path, String idKey, String field, String valueKey) {
        route(path, true, r -> {
            synchronized (lock) {
                if (!rooms.containsKey(r.num(idKey))) {
                    return fail(-1, "群不存在");
                }
                flagsOf("home", r.me.aid, r.num(idKey)).put(field, (int) r.num(valueKey));
                return ok(Json.obj(field, (int) r.num(valueKey)));
            }
        });
    }

    /** One of the account's own settings, kept on its profile and its session. */
    private Map<String, Object> keepSelf(Req r, String field, Object value) {
        synchronized (lock) {
            r.me.kept.put(field, value);
            return ok(Json.obj(field, value));
        }
    }

    private Map<String, Object> keepOnList(Req r, String list, long aid, boolean add) {
        synchronized (lock) {
            if (!accounts.containsKey(aid)) {
                return fail(-1, "用户不存在");
            }
            Set<Long> ids = keptLists.computeIfAbsent(r.me.aid + ":" + list, k -> new LinkedHashSet<>());
            if (add) {
                ids.add(aid);
            } else {
                ids.remove(aid);
            }
            return ok(Json.obj());
        }
    }

    private List<Object> listed(Account me, String list) {
        synchronized (lock) {
            return contacts(me, keptLists.getOrDefault(me.aid + ":" + list, Collections.emptySet()));
        }
    }

    /** The friends two accounts have in common. */
    private int sameFriendCount(Account me, Account other) {
        Set<Long> same = new LinkedHashSet<>(me.friends);
        same.retainAll(other.friends);
        return same.size();
    }

    /**
     * A person as the person page and the profile reads take it: the contact, its counts, the
     * friend request between the two (inviteFlag 1 they asked me, 0 I asked them, 4 friends; with
     * the request's text in detail) and the person's fields also in "profile".
     */
    private Map<String, Object> personView(Account me, Account a) {
        Map<String, Object> c = contact(me, a);
        c.put("friendCount", a.friends.size());
        c.put("followCount", a.follows.size());
        c.put("fansCount", fansOf(a).size());
        Map<String, Object> p = new LinkedHashMap<>((Map<String, Object>) c.get("profile"));
        p.put("friendCount", a.friends.size());
        p.put("followCount", a.follows.size());
        p.put("fansCount", fansOf(a).size());
        c.put("profile", p);
        if (me.friends.contains(a.aid)) {
            c.put("inviteFlag", 4);
        } else if (me.friendRequests.containsKey(a.aid)) {
            c.put("inviteFlag", 1);
            c.put("detail", Collections.singletonList(Json.obj("aid", a.aid, "content", me.friendRequests.get(a.aid))));
        } else if (a.friendRequests.containsKey(me.aid)) {
            c.put("inviteFlag", 0);
            c.put("detail", Collections.singletonList(Json.obj("aid", me.aid, "content", a.friendRequests.get(me.aid))));
        }
        return c;
    }

    /** A friend request (210002) or a new fans-friend request (210001) told to the account asked, as the assistant lists read it. */
    private void pushRequest(Account from, Account to, boolean fans, String text) {
        if (sink == null) {
            return;
        }
        long now = System.currentTimeMillis();
        sink.onMessage(to.aid, Json.write(Json.obj("messageType", 1, "im", Json.obj("type", fans ? 210001 : 210002,
                "notificationId", nextId++, "createTime", now, "content", text.isEmpty() ? "请求添加你为好友" : text,
                "sProfileSimple", profile(from), "detail", Collections.singletonList(Json.obj("aid", from.aid, "content", text))))));
    }

    /** An invitation code handed out and not used yet (use: it is used by the caller, who gets their own codes). */
    private Map<String, Object> submitInviteCode(Req r, String icid, boolean use) {
        synchronized (lock) {
            for (Map.Entry<Long, List<Map<String, Object>>> e : inviteCodes.entrySet()) {
                for (Map<String, Object> code : e.getValue()) {
                    if (!icid.isEmpty() && icid.equalsIgnoreCase((String) code.get("icid"))) {
                        if (r.me != null && e.getKey() == r.me.aid) {
                            return fail(-1, "不能填写自己的邀请码");
                        }
                        if (!Integer.valueOf(0).equals(code.get("status"))) {
                            return fail(-1, "邀请码已被使用");
                        }
                        if (use && r.me != null) {
                            code.put("status", 1);
                            code.put("usedAid", r.me.aid);
                        }
                        if (r.me == null) {
                            return ok(Json.obj("ownerAid", e.getKey()));
                        }
                        List<Map<String, Object>> mine = inviteCodesOf(r.me.aid);
                        return ok(Json.obj("ownerAid", e.getKey(), "childRegCode", mine.get(0).get("icid"),
                                "childRegCodeToFans", mine.get(1).get("icid")));
                    }
                }
            }
            return fail(-1, "邀请码不存在");
        }
    }

    /** account/searchAccount (matchStr): by mobile (addFriendFlag 1, unless the account hides it), by social id or name (0). */
    private Map<String, Object> searchAccount(Req r) {
        String key = r.str("matchStr").trim();
        List<Object> list = new ArrayList<>();
        synchronized (lock) {
            for (Account a : accounts.values()) {
                if (a == r.me || key.isEmpty()) {
                    continue;
                }
                boolean byMobile = key.equals(a.mobile) && !"1".equals(String.valueOf(a.kept.get("disableMobileSearch")));
                if (byMobile || key.equals(String.valueOf(a.kept.get("socialId"))) || a.name.contains(key)) {
                    Map<String, Object> c = personView(r.me, a);
                    c.put("addFriendFlag", byMobile ? 1 : 0);
                    list.add(c);
                }
            }
        }
        return ok(Json.obj("list", list, "size", list.size()));
    }

    /** The account came online: each friend or fan that shows such notices gets one (push sysChangeType 104). */
    private Map<String, Object> pushOnlineMsg(Req r) {
        synchronized (lock) {
            if (onlineMsgFlag(r.me.aid, "disPushOnlineMsgFlag") == 1 || sink == null) {
                return ok(Json.obj());
            }
            Set<Long> to = new LinkedHashSet<>(r.me.friends);
            to.addAll(fansOf(r.me));
            for (long aid : to) {
                Account other = accounts.get(aid);
                if (other == null || onlineMsgFlag(aid, "disShowOnlineMsgFlag") == 1) {
                    continue;
                }
                sink.onMessage(aid, Json.write(Json.obj("messageType", 2, "sysChangeType", 104, "im",
                        Json.obj("createTime", System.currentTimeMillis(), "sysChangeData", Json.obj("sProfileSimple",
                                profile(r.me), "friendFlag", other.friends.contains(r.me.aid) ? 1 : 0,
                                "followFlag", other.follows.contains(r.me.aid) ? 1 : 0)))));
            }
            return ok(Json.obj("count", to.size()));
        }
    }

    /** The watch rooms by their members (most first), leaving out the ids given, at most count (0: all). */
    private List<Object> watchRanking(Account me, Set<Long> leaveOut, int count) {
        List<Object> list = watchRooms(me, "", leaveOut);
        list.sort((x, y) -> Integer.compare((Integer) ((Map<?, ?>) y).get("totalNum"), (Integer) ((Map<?, ?>) x).get("totalNum")));
        List<Object> top = new ArrayList<>(list.subList(0, count > 0 ? Math.min(count, list.size()) : list.size()));
        for (Object o : top) {
            ((Map<String, Object>) o).put("itemType", 1300);
        }
        return top;
    }

    /** A like (likeType) of a chat message by the caller, or its removal; the message carries the count. */
    private Map<String, Object> likeIm(Req r, boolean like) {
        synchronized (lock) {
            for (Map<String, Object> m : messages) {
                if (toLong(m.get("id")) == r.num("imId")) {
                    Map<Long, Integer> who = imLikes.computeIfAbsent(r.num("imId"), k -> new LinkedHashMap<>());
                    if (like) {
                        who.put(r.me.aid, (int) r.num("likeType"));
                    } else {
                        who.remove(r.me.aid);
                    }
                    m.put("curLikeCount", who.size());
                    // the chat's others see the like (push sysChangeType 604 like, 605 unlike)
                    Account sender = accounts.get(toLong(m.get("sAid")));
                    Map<String, Object> room = rooms.get(toLong(m.get("homeId")));
                    Set<Long> to = new LinkedHashSet<>(room != null ? memberIds(room) : java.util.Arrays.asList(toLong(m.get("sAid")), toLong(m.get("rAid"))));
                    to.remove(r.me.aid);
                    for (long aid : to) {
                        if (sink != null && sender != null && accounts.containsKey(aid)) {
                            sink.onMessage(aid, Json.write(Json.obj("messageType", 2, "sysChangeType", like ? 604 : 605, "im",
                                    Json.obj("imId", m.get("id"), "homeId", m.get("homeId"), "likeCount", who.size(),
                                            "likeType", (int) r.num("likeType"), "sProfileSimple", profile(r.me),
                                            "profileSimple", profile(sender), "createTime", System.currentTimeMillis()))));
                        }
                    }
                    return ok(Json.obj("likeCount", who.size()));
                }
            }
            return fail(-1, "消息不存在或已撤回");
        }
    }

    /** One invitation code as InvitationCode reads it: the code (id), its owner (aid, name, img) and the codes used. */
    private Map<String, Object> invitationCodeView(long aid, int index) {
        List<Map<String, Object>> codes = inviteCodesOf(aid);
        int used = 0;
        for (Map<String, Object> c : codes) {
            used += Integer.valueOf(1).equals(c.get("status")) ? 1 : 0;
        }
        Account a = accounts.get(aid);
        Map<String, Object> code = codes.get(Math.max(index, 0));
        return Json.obj("id", code.get("icid"), "aid", aid, "name", a == null ? "" : a.name, "img", a == null ? "" : a.logo,
                "usedNum", index < 0 ? used : (Integer) code.get("status"), "index", index + 1, "inviteCodeIndex", index + 1);
    }

    /** Page pageIndex (from 1; 0 also the first) of pageSize items (0: all). */
    private static List<Object> page(List<Object> list, long pageIndex, long pageSize) {
        if (pageSize <= 0) {
            return list;
        }
        int from = (int) Math.min(list.size(), Math.max(0, pageIndex - 1) * pageSize);
        return new ArrayList<>(list.subList(from, (int) Math.min(list.size(), from + pageSize)));
    }

    /** The phone book each account uploaded (mobiles). */
    private final Map<Long, Set<String>> phoneBooks = new HashMap<>();

    /** Room notices, newest first; messages each account deleted from its view; who writes where (type:room:aid -> time). */
    private final List<Map<String, Object>> roomNotices = new ArrayList<>();
    private final Map<Long, Set<Long>> hiddenIms = new HashMap<>();
    private final Map<String, Long> writing = new HashMap<>();

    private List<Object> noticesOf(long roomId, long page) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> n : roomNotices) {
            if (toLong(n.get("room_id")) == roomId) {
                list.add(n);
            }
        }
        return page(list, page, 20);
    }

    /** Guest invitations waiting for a home's creator: inviteId -> homeId, guestAid, inviterAid. */
    private final Map<Long, Map<String, Object>> guestInvites = new HashMap<>();

    /** The first of the keys sent that names a kept home (0 when none does). */
    private long homeIdOf(Req r, String... keys) {
        for (String key : keys) {
            if (rooms.containsKey(r.num(key))) {
                return r.num(key);
            }
        }
        return 0;
    }

    private List<Object> homesWhere(Account me, java.util.function.Predicate<Map<String, Object>> which) {
        synchronized (lock) {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> room : rooms.values()) {
                if (which.test(room)) {
                    list.add(roomView(me, room));
                }
            }
            return list;
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Long> guestIds(Map<String, Object> room) {
        return (List<Long>) room.computeIfAbsent("guestIds", k -> new ArrayList<Long>());
    }

    /** The accounts added to a home by one of its members. */
    private Map<String, Object> addMembers(Req r, long homeId, Set<Long> ids) {
        synchronized (lock) {
            Map<String, Object> room = rooms.get(homeId);
            if (room == null) {
                return fail(-1, "群不存在");
            }
            if (!memberIds(room).contains(r.me.aid)) {
                return fail(-1, "你不在群中");
            }
            for (long aid : ids) {
                if (accounts.containsKey(aid) && !memberIds(room).contains(aid)) {
                    memberIds(room).add(aid);
                    // the members are told who joined and by whom (push sysChangeType 511)
                    Map<String, Object> who = profile(accounts.get(aid));
                    who.put("curHomeId", homeId);
                    for (long member : memberIds(room)) {
                        if (sink != null && member != r.me.aid) {
                            sink.onMessage(member, Json.write(Json.obj("messageType", 2, "sysChangeType", 511, "im",
                                    Json.obj("homeId", homeId, "profileSimple", who, "sProfileSimple", profile(r.me),
                                            "home", Json.obj("id", homeId, "privacy", room.getOrDefault("privacy", 0)),
                                            "createTime", System.currentTimeMillis()))));
                        }
                    }
                }
            }
            return ok(roomView(r.me, room));
        }
    }

    /** The creator names admins among the members (replacing the earlier ones when replace). */
    private Map<String, Object> setAdmins(Req r, long homeId, Set<Long> ids, boolean replace) {
        synchronized (lock) {
            Map<String, Object> room = rooms.get(homeId);
            if (room == null) {
                return fail(-1, "群不存在");
            }
            if (toLong(room.get("creatorAid")) != r.me.aid) {
                return fail(-1, "只有创建者可以设置管理员");
            }
            if (replace) {
                adminIds(room).clear();
            }
            for (long aid : ids) {
                if (memberIds(room).contains(aid)) {
                    adminIds(room).add(aid);
                }
            }
            return ok(Json.obj());
        }
    }

    /** One value kept for a member of a home (nickname, guestInfo, banTime), shown on the member. */
    private Map<String, Object> keepMember(Req r, long homeId, long aid, String field, Object value) {
        synchronized (lock) {
            if (!rooms.containsKey(homeId)) {
                return fail(-1, "群不存在");
            }
            flagsOf("member", aid, homeId).put(field, value);
            return ok(Json.obj(field, value));
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> recommended(Map<String, Object> room) {
        return (Map<String, Object>) room.computeIfAbsent("recommendList", k -> new LinkedHashMap<String, Object>());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> online(Map<String, Object> room) {
        return (Map<String, Object>) room.computeIfAbsent("onlineIds", k -> new LinkedHashMap<String, Object>());
    }

    @SuppressWarnings("unchecked")
    private static Set<Long> subscribedGroups(Map<String, Object> org) {
        return (Set<Long>) org.computeIfAbsent("subscribedGroupIds", k -> new LinkedHashSet<Long>());
    }

    /** Web pages logged in by a scan of their QR code: pageId -> aid. */
    private final Map<String, Long> qrLogins = new HashMap<>();

    /** The personal labels an account set (relation/updatePersonLabel). */
    private static Set<String> labelsOf(Account a) {
        Set<String> labels = new LinkedHashSet<>();
        for (String l : String.valueOf(a.kept.getOrDefault("personLabel", "")).split("[,，\\s]+")) {
            if (!l.isEmpty()) {
                labels.add(l);
            }
        }
        return labels;
    }

    // ------------------------------------------------------------ account

    /** The newest client version account/getLatestVersion names (0 until a test publishes one). */
    private volatile int latestVersionCode;
    private volatile String latestVersionName = "";
    private volatile String latestVersionLog = "";

    public void setLatestVersion(int code, String name, String log) {
        latestVersionName = name;
        latestVersionLog = log;
        latestVersionCode = code;
    }

    /** Invitation codes by owner aid: icid, status (0 unused, 1 used) and usedAid. */
    private final Map<Long, List<Map<String, Object>>> inviteCodes = new HashMap<>();

    private List<Map<String, Object>> inviteCodesOf(long aid) {
        return inviteCodes.computeIfAbsent(aid, k -> {
            List<Map<String, Object>> codes = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                // six letters and digits
                String icid = Long.toString(60466176L + random.nextInt(2116316160), 36).toUpperCase();
                codes.add(Json.obj("icid", icid, "status", 0, "usedAid", 0));
            }
            return codes;
        });
    }

    /** A registration with an unused invitation code uses it up for the new account. */
    private void useInviteCode(String icid, long aid) {
        if (icid.isEmpty()) {
            return;
        }
        for (List<Map<String, Object>> codes : inviteCodes.values()) {
            for (Map<String, Object> code : codes) {
                if (icid.equalsIgnoreCase((String) code.get("icid")) && Integer.valueOf(0).equals(code.get("status"))) {
                    code.put("status", 1);
                    code.put("usedAid", aid);
                    return;
                }
            }
        }
    }

    /**
     * Wrong passwords in a row by passport (a login's, or the logged-in account's phone for a password check);
     * from three on, the next try needs the code of a picture (captchas).
     */
    private final Map<String, Integer> loginMisses = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();

    /** The code the last picture for this passport shows (null when none is waiting). */
    public String getCaptcha(String passport) {
        synchronized (lock) {
            return captchas.get(passport);
        }
    }

    /** needed while a picture code is due and none came, wrong for a wrong one (codes of the caller); good once. */
    private Map<String, Object> captchaRefusal(String passport, String random, int needed, int wrong) {
        if (loginMisses.getOrDefault(passport, 0) < 3) {
            return null;
        }
        if (random.isEmpty()) {
            return fail(needed, "请输入图片验证码");
        }
        String code = captchas.remove(passport);
        return random.equalsIgnoreCase(code) ? null : fail(wrong, "验证码不正确");
    }

    /** account/getRandomImage(ByAid): a new four-digit code for the passport, drawn as seven-segment digits (PNG). */
    private byte[] captchaImage(String passport) throws IOException {
        String code = String.format("%04d", random.nextInt(10000));
        synchronized (lock) {
            captchas.put(passport == null ? "" : passport, code);
        }
        // segments a-g of 0-9, as bits 0-6
        int[] digits = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
        int[][] bars = {{4, 0, 12, 3}, {16, 3, 3, 12}, {16, 18, 3, 12}, {4, 30, 12, 3}, {1, 18, 3, 12}, {1, 3, 3, 12},
                {4, 15, 12, 3}};
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(100, 44, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 100, 44);
        g.setColor(new java.awt.Color(40, 60, 140));
        for (int i = 0; i < 4; i++) {
            int segments = digits[code.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((segments & (1 << s)) != 0) {
                    g.fillRect(6 + i * 24 + bars[s][0], 5 + bars[s][1], bars[s][2], bars[s][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Accounts frozen for breaking the rules: their logins are refused with -101. */
    private final Set<Long> frozen = new LinkedHashSet<>();

    public void freezeAccount(long aid) {
        synchronized (lock) {
            frozen.add(aid);
        }
    }

    /** Turns on account protection, trusting no device yet: the next login takes the second step. */
    public void defendAccount(long aid) {
        synchronized (lock) {
            accounts.get(aid).defended = true;
        }
    }

    // ------------------------------------------------------------ IM
    private final List<Map<String, Object>> feedbacks = new ArrayList<>();
    private final Map<String, Map<String, Object>> faceGroups = new LinkedHashMap<>();
    private final Map<Long, Map<String, Integer>> onlineMsgFlags = new HashMap<>();

    /** The custom sticker paths an account keeps under this tag. */
    public List<String> faces(long aid, long tag) {
        synchronized (lock) {
            return new ArrayList<>(accounts.get(aid).faces.getOrDefault(tag, Collections.emptyList()));
        }
    }

    /** An account's online-message flag as last set (disShowOnlineMsgFlag / disPushOnlineMsgFlag; 0 when never set). */
    public int onlineMsgFlag(long aid, String flag) {
        synchronized (lock) {
            return onlineMsgFlags.getOrDefault(aid, Collections.emptyMap()).getOrDefault(flag, 0);
        }
    }

    private Map<String, Object> faceGroupById(long id) {
        for (Map<String, Object> group : faceGroups.values()) {
            if (((Long) group.get("id")) == id) {
                return group;
            }
        }
        return null;
    }

    /** The face-to-face group with this code started within a kilometre of the position, or null. */
    private Map<String, Object> nearFaceGroup(String code, double lat, double lng) {
        for (Map<String, Object> group : faceGroups.values()) {
            double dLat = Math.toRadians(lat - (Double) group.get("lat"));
            double dLng = Math.toRadians(lng - (Double) group.get("lng")) * Math.cos(Math.toRadians(lat));
            if (code.equals(group.get("code")) && 6371000 * Math.hypot(dLat, dLng) < 1000) {
                return group;
            }
        }
        return null;
    }

    /** A face-to-face group as the joining screen reads it: its id and the people in it. */
    private Map<String, Object> faceGroupView(Map<String, Object> group) {
        List<Object> people = new ArrayList<>();
        for (long aid : memberIds(group)) {
            Account a = accounts.get(aid);
            if (a != null) {
                people.add(profile(a));
            }
        }
        return Json.obj("id", group.get("id"), "personList", people, "invalidFlag", 0);
    }

    private final Map<Long, Set<Long>> mutedChats = new HashMap<>();
    private final Map<String, String> chatBackgrounds = new HashMap<>();
    private final Map<Long, Map<String, String>> accountConfigs = new HashMap<>();

    /** An account setting kept by account/setAccountConfig ("" when none). */
    public String accountConfig(long aid, String prefix) {
        synchronized (lock) {
            return accountConfigs.getOrDefault(aid, Collections.emptyMap()).getOrDefault(prefix, "");
        }
    }
    private static final long TEAM_AID = 9527L;

    /** A copy of the feedback sent to the service team so far. */
    public List<Map<String, Object>> feedbacks() {
        synchronized (lock) {
            return new ArrayList<>(feedbacks);
        }
    }

    /** The service team (account 9527) writes to account aid, as its own chat message. */
    public void teamWrites(long aid, String text) {
        Account team;
        synchronized (lock) {
            team = accounts.get(TEAM_AID);
            if (team == null) {
                team = new Account();
                team.aid = TEAM_AID;
                team.mobile = "";
                team.name = "意见反馈";
                accounts.put(TEAM_AID, team);
            }
        }
        Map<String, String> form = new HashMap<>();
        form.put("receiverAccountId", String.valueOf(aid));
        form.put("content", text);
        sendIm(new Req("message/sendIm", form, team, new byte[0]));
    }

    /** Whether account aid muted its chat with other. */
    public boolean muted(long aid, long other) {
        synchronized (lock) {
            return mutedChats.getOrDefault(aid, Collections.emptySet()).contains(other);
        }
    }

    /** The background account aid set for its chat with other ("" when none). */
    public String chatBackground(long aid, long other) {
        synchronized (lock) {
            return chatBackgrounds.getOrDefault(aid + "_" + other, "");
        }
    }

    /**
     * A chat message's extJson as receivers read it: the nodes the sender put in ext (homeCard,
     * feedJson, ...) and the same ext again under clientJson (imageSize, forwardRmsg, ...).
     */
    private static String withClientJson(String ext) {
        if (ext.contains("\"clientJson\"")) {
            return ext;
        }
        String inner = ext.substring(1, ext.length() - 1).trim();
        return "{" + inner + (inner.isEmpty() ? "" : ",") + "\"clientJson\":" + ext + "}";
    }

    // ------------------------------------------------------------ contacts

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

    // ------------------------------------------------------------ feed

    /** Relation-depth posts, newest first; their likes (rmsg id -> aids) and comments. */
    private final List<Map<String, Object>> rmsgs = new ArrayList<>();
    private final Map<Long, Set<Long>> rmsgLikes = new HashMap<>();
    private final List<Map<String, Object>> rmsgComments = new ArrayList<>();
    private final List<Map<String, Object>> reports = new ArrayList<>();
    /** Collected relation-depth posts: aid -> rmsg ids, newest first. */
    private final Map<Long, List<Long>> rmsgCollects = new HashMap<>();

    /** The friend-chain distance from me to an account: 0 for myself, 1 for a friend, ... 6 beyond 5. */
    private int depth(Account me, long aid) {
        Set<Long> seen = new LinkedHashSet<>(Collections.singleton(me.aid));
        Set<Long> ring = new LinkedHashSet<>(seen);
        for (int d = 0; d <= 5; d++) {
            if (ring.contains(aid)) {
                return d;
            }
            Set<Long> next = new LinkedHashSet<>();
            for (long x : ring) {
                Account a = accounts.get(x);
                if (a != null) {
                    for (long f : a.friends) {
                        if (seen.add(f)) {
                            next.add(f);
                        }
                    }
                }
            }
            ring = next;
        }
        return 6;
    }

    /** The reports (complaints) received so far, each with its parameters and the reporter's aid. */
    public List<Map<String, Object>> reports() {
        synchronized (lock) {
            return new ArrayList<>(reports);
        }
    }

    /** Stores a relation-depth text post of an account, as rmsg/publishRmsg does; returns its id. */
    public long postRmsg(long aid, String content) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        return idAnsweredTo(aid, "rmsg/publishRmsg", params);
    }

    /** The id in the answer of a path's handler, asked by an account with these form params. */
    private long idAnsweredTo(long aid, String path, Map<String, String> params) throws Exception {
        Account a;
        synchronized (lock) {
            a = accounts.get(aid);
        }
        Map<?, ?> data = (Map<?, ?>) routes.get(path).handle(new Req(path, params, a, new byte[0])).get("data");
        return (Long) data.get("id");
    }

    /** Stores a text post to the friends' feed of an account, as feed/publishPost does; returns its id. */
    public long addPost(long aid, String content) {
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        Account a;
        synchronized (lock) {
            a = accounts.get(aid);
        }
        return (Long) ((Map<?, ?>) publishPost(new Req("feed/publishPost", params, a, new byte[0])).get("data")).get("id");
    }

    /** A copy of the relation-depth posts stored so far, newest first. */
    public List<Map<String, Object>> rmsgs() {
        synchronized (lock) {
            return new ArrayList<>(rmsgs);
        }
    }

    /** A copy of the comments on relation-depth posts, oldest first. */
    public List<Map<String, Object>> rmsgComments() {
        synchronized (lock) {
            return new ArrayList<>(rmsgComments);
        }
    }

    /** Who liked a relation-depth post. */
    public Set<Long> rmsgLikes(long rmsgId) {
        synchronized (lock) {
            return new LinkedHashSet<>(rmsgLikes.getOrDefault(rmsgId, Collections.emptySet()));
        }
    }



    /** A copy of the feed posts stored so far, oldest first. */
    public List<Map<String, Object>> posts() {
        synchronized (lock) {
            return new ArrayList<>(posts);
        }
    }

    /** Who liked a feed post. */
    public Set<Long> likesOf(long postId) {
        synchronized (lock) {
            return new LinkedHashSet<>(likes.getOrDefault(postId, Collections.emptySet()));
        }
    }

    /** A copy of the feed comments stored so far, oldest first. */
    public List<Map<String, Object>> comments() {
        synchronized (lock) {
            return new ArrayList<>(comments);
        }
    }

    /** Stores a post of an account to a home, as home/postHome does; returns its id. */
    public long addHomePost(long aid, long homeId, String content, String mediaJson) {
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("homeId", String.valueOf(homeId));
        params.put("mediaJson", mediaJson);
        Account a;
        synchronized (lock) {
            a = accounts.get(aid);
        }
        return (Long) ((Map<?, ?>) postHome(new Req("home/postHome", params, a, new byte[0])).get("data")).get("id");
    }

    /** A fans-friend request from one account to another, as relation/applyFansFriend keeps it. */
    public void requestFans(long from, long to, String des) {
        synchronized (lock) {
            accounts.get(to).fansRequests.put(from, des);
        }
    }

    /** The essence sets made so far (message/createBestIm). */
    private final List<Map<String, Object>> bestImSets = new ArrayList<>();

    /**
     * message/createBestIm: an essence set of the home's posts named in postIds (comma separated),
     * kept and announced in the home's chat as a message of type 22 that carries it (videoSetFeed).
     */
    private Map<String, Object> createBestIm(Req r) {
        Map<String, Object> set;
        synchronized (lock) {
            if (!rooms.containsKey(r.num("homeId"))) {
                return fail(-1, "群不存在");
            }
            List<Long> ids = new ArrayList<>();
            List<Object> videos = new ArrayList<>();
            for (long id : idsIn(r.str("postIds"))) {
                Map<String, Object> p = postById(id);
                if (p != null && toLong(p.get("homeId")) == r.num("homeId")) {
                    ids.add(id);
                    videos.add(postView(r.me, p));
                }
            }
            if (ids.isEmpty()) {
                return fail(-1, "请选择视频");
            }
            long now = System.currentTimeMillis();
            set = Json.obj("id", nextId++, "aid", r.me.aid, "homeId", r.num("homeId"), "content", r.str("content"),
                    "createTime", now, "ctime", now, "sender", profile(r.me), "profile", profile(r.me), "postIds", ids);
            bestImSets.add(set);
            set = new LinkedHashMap<>(set);
            set.put("bestImFeedList", videos);
        }
        Map<String, String> params = new HashMap<>();
        params.put("homeId", String.valueOf(r.num("homeId")));
        params.put("fileType", "22");
        params.put("content", r.str("content"));
        params.put("ext", Json.write(Json.obj("videoSetFeed", set)));
        sendIm(new Req("message/sendIm", params, r.me, new byte[0]));
        return ok(Json.obj("id", set.get("id")));
    }

    /** An essence set made by an account of a home's posts, as message/createBestIm makes it; returns its id. */
    public long createBestIm(long aid, long homeId, String postIds, String content) {
        Map<String, String> params = new HashMap<>();
        params.put("homeId", String.valueOf(homeId));
        params.put("postIds", postIds);
        params.put("content", content);
        Account a;
        synchronized (lock) {
            a = accounts.get(aid);
        }
        return (Long) ((Map<?, ?>) createBestIm(new Req("message/createBestIm", params, a, new byte[0])).get("data")).get("id");
    }

    /** Stores a message of an account in a home's chat, as message/sendIm does; returns its id. */
    public long addHomeMessage(long aid, long homeId, int fileType, String content, String ext) {
        Map<String, String> params = new HashMap<>();
        params.put("homeId", String.valueOf(homeId));
        params.put("fileType", String.valueOf(fileType));
        params.put("content", content);
        params.put("ext", ext);
        Account a;
        synchronized (lock) {
            a = accounts.get(aid);
        }
        return (Long) ((Map<?, ?>) sendIm(new Req("message/sendIm", params, a, new byte[0])).get("data")).get("id");
    }

    /**
     * relation/getPersonActiveList: the person's posts and chat messages in homes, newest first,
     * older than startId (when given) or newer than endId (a pull-down refresh), in one home when
     * homeId is given. itemType of a post by its media: 196 a video, 197 pictures, 198 text, with the
     * message that carries it in the home's chat (im: the post's id, a video, the post as feedJson); of
     * a message 200 + its type.
     */
    private Map<String, Object> personActiveList(Req r) {
        List<Map<String, Object>> items = new ArrayList<>();
        synchronized (lock) {
            for (Map<String, Object> p : posts) {
                Map<String, Object> room = rooms.get(toLong(p.get("homeId")));
                if (toLong(p.get("aid")) == r.num("personId") && room != null) {
                    String media = String.valueOf(p.get("mediaList"));
                    Map<String, Object> post = postView(r.me, p);
                    post.put("homeInfo", roomView(r.me, room));
                    items.add(Json.obj("id", p.get("id"), "itemType", media.contains(".mp4") ? 196 : media.contains("filePath") ? 197 : 198,
                            "type", 1, "feedType", 1, "postInfo", post, "sender", p.get("sender"), "senderAid", p.get("aid"),
                            "homeId", p.get("homeId"), "homeInfo", roomView(r.me, room), "createTime", p.get("createTime"),
                            "im", Json.obj("id", p.get("id"), "sAid", p.get("aid"), "homeId", p.get("homeId"), "fileType", 5,
                                    "createTime", p.get("createTime"), "sProfileSimple", p.get("sender"), "extJson", Json.obj("feedJson", post))));
                }
            }
            for (Map<String, Object> m : messages) {
                Map<String, Object> room = rooms.get(toLong(m.get("homeId")));
                if (toLong(m.get("sAid")) == r.num("personId") && room != null) {
                    items.add(Json.obj("id", m.get("id"), "itemType", 200 + (Integer) m.get("fileType"), "type", 2,
                            "im", m, "sender", m.get("sProfileSimple"), "senderAid", m.get("sAid"), "homeId", m.get("homeId"),
                            "homeInfo", roomView(r.me, room), "createTime", m.get("createTime")));
                }
            }
        }
        items.sort((a, b) -> Long.compare(toLong(b.get("id")), toLong(a.get("id"))));
        List<Object> arr = new ArrayList<>();
        for (Map<String, Object> item : items) {
            long id = toLong(item.get("id"));
            if ((r.num("homeId") <= 0 || r.num("homeId") == toLong(item.get("homeId")))
                    && (r.num("startId") > 0 ? id <= r.num("startId") : r.num("endId") <= 0 || id > r.num("endId"))) {
                arr.add(item);
            }
        }
        return ok(Json.obj("arr", arr));
    }

    /** A post to one's own posts is in the feeds unless it is secret (homePrivacy 3: the author alone) or kept off them (2). */
    private static boolean visibleInFeed(Account me, Map<String, Object> p) {
        Object privacy = p.get("homePrivacy");
        return !Integer.valueOf(2).equals(privacy) && !(Integer.valueOf(3).equals(privacy) && me.aid != (Long) p.get("aid"));
    }

    // ------------------------------------------------------------ notes, articles, channels, organisations

    /** Articles by id, and the ids each account saved. */
    private final Map<Long, Map<String, Object>> articles = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> savedArticles = new HashMap<>();
    /** When each account saved each article ("aid_articleId"). */
    private final Map<String, Long> articleSaveTimes = new HashMap<>();

    /** A copy of the articles kept so far. */
    public List<Map<String, Object>> articles() {
        synchronized (lock) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> a : articles.values()) {
                list.add(new LinkedHashMap<>(a));
            }
            return list;
        }
    }


    /** A copy of the relation-feed posts an account published, newest first. */
    public List<Map<String, Object>> rmsgsOf(long aid) {
        synchronized (lock) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> m : rmsgs) {
                if (toLong(m.get("aid")) == aid) {
                    list.add(new LinkedHashMap<>(m));
                }
            }
            return list;
        }
    }

    private Map<String, Object> rmsgById(long id) {
        for (Map<String, Object> m : rmsgs) {
            if (toLong(m.get("id")) == id) {
                return m;
            }
        }
        return null;
    }

    /** The item texts of a vote as the app sends it: {"voteItems": {"1": "...", "2": "..."}, ...}. */
    static List<String> voteItemsOf(String message) {
        List<String> items = new ArrayList<>();
        int at = message.indexOf("\"voteItems\"");
        if (at < 0) {
            return items;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"(\\d+)\":\"((?:[^\"\\\\]|\\\\.)*)\"")
                .matcher(message.substring(at, message.indexOf('}', at) + 1));
        while (m.find()) {
            items.add(m.group(2).replace("\\\"", "\"").replace("\\/", "/").replace("\\\\", "\\"));
        }
        return items;
    }

    /** A relation-depth post as one viewer sees it: likes, comments and flags. */
    private Map<String, Object> rmsgView(Account me, Map<String, Object> m) {
        Map<String, Object> v = new LinkedHashMap<>(m);
        Set<Long> who = rmsgLikes.getOrDefault(toLong(m.get("id")), Collections.emptySet());
        v.put("likeCount", who.size());
        v.put("likeFlag", who.contains(me.aid));
        int comments = 0;
        for (Map<String, Object> c : rmsgComments) {
            if (c.get("rmsgId").equals(m.get("id"))) {
                comments++;
            }
        }
        v.put("commentCount", comments);
        v.put("firstCommentCount", comments);
        v.put("canReadFirstCommentCount", comments);
        v.put("spreadDepth", depth(me, toLong(m.get("aid"))));
        Account author = accounts.get(toLong(m.get("aid")));
        if (author != null) {
            v.put("sender", profile(author));
        }
        v.put("saveFlag", rmsgCollects.getOrDefault(me.aid, Collections.emptyList()).contains(toLong(m.get("id"))) ? 1 : 0);
        return v;
    }

    /** Clubs by id, and the ones each account follows. */
    private final Map<Long, Map<String, Object>> channels = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> followedChannels = new HashMap<>();

    /** A copy of the clubs kept so far. */
    public List<Map<String, Object>> channels() {
        synchronized (lock) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> c : channels.values()) {
                list.add(new LinkedHashMap<>(c));
            }
            return list;
        }
    }

    /** Makes a subscription account (a home of privacy 8) of an account; returns its id. */
    public long addSubscribeAccount(long ownerAid, String name, String des) {
        long id = createHome(ownerAid, name, 0);
        synchronized (lock) {
            rooms.get(id).put("privacy", 8);
            rooms.get(id).put("des", des);
            return id;
        }
    }

    /** Notes of the homes' talks with persons, oldest first. */
    private final List<Map<String, Object>> notes = new ArrayList<>();

    /** A copy of the notes of one home's talk with one person, oldest first. */
    public List<Map<String, Object>> notesOf(long homeId, long joinId) {
        synchronized (lock) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> n : notes) {
                if (toLong(n.get("appId")) == homeId && toLong(n.get("joinId")) == joinId) {
                    list.add(new LinkedHashMap<>(n));
                }
            }
            return list;
        }
    }

    /** Publishes a note of a home's admin to a person, as common/publishNote does; returns its id. */
    public long publishNote(long adminAid, long homeId, long toAid, String content) {
        synchronized (lock) {
            return toLong(keepNote(accounts.get(adminAid), rooms.get(homeId), toAid, content, "", 0).get("id"));
        }
    }

    /**
     * Keeps a note of the talk between a home and a person (text, or the first of the media the
     * app sends as a JSON list: voice, picture, video) and tells the other side: the person, or
     * the home's creator and admins when the person wrote.
     */
    private Map<String, Object> keepNote(Account from, Map<String, Object> room, long joinId, String text, String media,
                                         long parentNoteId) {
        long homeId = toLong(room.get("id"));
        java.util.regex.Matcher path = java.util.regex.Pattern.compile("\"filePath\":\"([^\"]*)\"").matcher(media);
        java.util.regex.Matcher type = java.util.regex.Pattern.compile("\"fileType\":(\\d+)").matcher(media);
        java.util.regex.Matcher time = java.util.regex.Pattern.compile("\"fileTime\":(\\d+)").matcher(media);
        Map<String, Object> n = Json.obj("id", nextId++, "appId", homeId, "joinId", joinId,
                "sessionId", homeId + "_" + joinId, "senderAid", from.aid, "content", text,
                "filePath", path.find() ? path.group(1).replace("\\/", "/") : "",
                "fileType", type.find() ? Integer.parseInt(type.group(1)) : 0,
                "fileTime", time.find() ? Integer.parseInt(time.group(1)) : 0,
                "createTime", System.currentTimeMillis());
        for (Map<String, Object> t : notes) {
            if (toLong(t.get("id")) == parentNoteId) {
                n.put("targetNote", new LinkedHashMap<>(t));
            }
        }
        notes.add(n);
        List<Long> to = new ArrayList<>();
        if (from.aid == joinId) {
            to.add(toLong(room.get("creatorAid")));
            to.addAll(adminIds(room));
        } else {
            to.add(joinId);
        }
        if (sink != null) {
            for (long aid : new LinkedHashSet<>(to)) {
                if (aid != from.aid) {
                    sink.onMessage(aid, Json.write(Json.obj("messageType", 1, "im", Json.obj("type", 1400001,
                            "homeId", homeId, "notificationId", n.get("id"), "createTime", n.get("createTime"),
                            "content", text.isEmpty() ? "[留言]" : text, "note", noteView(n)))));
                }
            }
        }
        return n;
    }

    /** A note as Note reads it, with its home and the person the home talks with. */
    private Map<String, Object> noteView(Map<String, Object> n) {
        Map<String, Object> v = new LinkedHashMap<>(n);
        Map<String, Object> room = rooms.get(toLong(n.get("appId")));
        if (room != null) {
            v.put("noteToHome", Json.obj("id", room.get("id"), "name", room.get("name"), "logo", room.get("logo"),
                    "creatorAid", room.get("creatorAid"), "privacy", room.get("privacy")));
        }
        Account person = accounts.get(toLong(n.get("joinId")));
        if (person != null) {
            v.put("noteJoinPerson", profile(person));
        }
        return v;
    }

    /** Keeps a club made by an account, as rmsg/createCustomChannel would; returns its id. */
    public long addChannel(long aid, String name) {
        synchronized (lock) {
            long id = nextId++;
            channels.put(id, Json.obj("id", id, "aid", aid, "name", name, "logo", "", "des", "", "templateIds", "1",
                    "type", 1, "category", 1, "status", 0, "createTime", System.currentTimeMillis()));
            return id;
        }
    }

    /** The clubs an account follows. */
    public Set<Long> followedChannelsOf(long aid) {
        synchronized (lock) {
            return new LinkedHashSet<>(followedChannels.getOrDefault(aid, Collections.emptySet()));
        }
    }

    /** Whether the account keeps the club pinned (rmsg/topChannel). */
    public boolean pinnedChannel(long aid, long channelId) {
        synchronized (lock) {
            return keptSettings.containsKey(aid + " top " + channelId);
        }
    }

    private List<Object> channelsWhere(Account me, java.util.function.Predicate<Map<String, Object>> which) {
        synchronized (lock) {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> c : channels.values()) {
                if (which.test(c)) {
                    list.add(channelView(me, c));
                }
            }
            Collections.reverse(list);
            return list;
        }
    }

    private Map<String, Object> channelView(Account me, Map<String, Object> c) {
        Map<String, Object> v = new LinkedHashMap<>(c);
        int followers = 0;
        for (Set<Long> f : followedChannels.values()) {
            followers += f.contains(toLong(c.get("id"))) ? 1 : 0;
        }
        v.put("followerNum", followers);
        v.put("followFlag", followedChannels.getOrDefault(me.aid, Collections.emptySet()).contains(toLong(c.get("id"))) ? 1 : 0);
        v.put("adminFlag", toLong(c.get("aid")) == me.aid ? 1 : 0);
        return v;
    }

    /** A comment with its article and the comment it answers, as Comment reads them. */
    private Map<String, Object> articleCommentView(Account me, Map<String, Object> c) {
        Map<String, Object> v = new LinkedHashMap<>(c);
        Map<String, Object> a = articles.get(toLong(c.get("articleId")));
        if (a != null) {
            v.put("article", articleView(me, a));
        }
        for (Map<String, Object> t : articleComments) {
            if (toLong(t.get("id")) == toLong(c.get("targetId"))) {
                v.put("targetComment", new LinkedHashMap<>(t));
            }
        }
        return v;
    }

    /** Keeps an article as article/createArticle would, and returns its id. */
    public long addArticle(String url, String title) {
        synchronized (lock) {
            long id = nextId++;
            articles.put(id, Json.obj("id", id, "url", url, "title", title, "senderAid", 0L,
                    "createTime", System.currentTimeMillis(), "commentNum", 0, "viewNum", 0, "status", 0));
            return id;
        }
    }

    /** Keeps an account's comment on an article, as articleComment/createComment does; returns its id. */
    public long addArticleComment(long aid, long articleId, String content) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("articleId", String.valueOf(articleId));
        params.put("content", content);
        return idAnsweredTo(aid, "articleComment/createComment", params);
    }

    /** The ids of the articles an account saved. */
    public Set<Long> savedArticlesOf(long aid) {
        synchronized (lock) {
            return new LinkedHashSet<>(savedArticles.getOrDefault(aid, Collections.emptySet()));
        }
    }

    /** A copy of the article comments kept so far, newest first. */
    public List<Map<String, Object>> articleComments() {
        synchronized (lock) {
            return new ArrayList<>(articleComments);
        }
    }

    /** A copy of the posts an account published. */
    public List<Map<String, Object>> postsOf(long aid) {
        synchronized (lock) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> p : posts) {
                if (((Long) p.get("aid")) == aid) {
                    list.add(new LinkedHashMap<>(p));
                }
            }
            return list;
        }
    }

    private Map<String, Object> articleByUrl(String url) {
        for (Map<String, Object> a : articles.values()) {
            if (a.get("url").equals(url)) {
                return a;
            }
        }
        return null;
    }

    /** Takes the fields a parse of the page sent, keeping earlier values for those it left empty. */
    private static void fillArticle(Map<String, Object> a, Req r) {
        for (String key : new String[]{"sourceWeb", "sourceIcon", "author", "title", "content", "image", "ext"}) {
            if (!r.str(key).isEmpty() || !a.containsKey(key)) {
                a.put(key, r.str(key));
            }
        }
    }

    private Map<String, Object> articleView(Account me, Map<String, Object> a) {
        Map<String, Object> v = new LinkedHashMap<>(a);
        long n = 0;
        for (Map<String, Object> c : articleComments) {
            if (toLong(c.get("articleId")) == (Long) a.get("id")) {
                n++;
            }
        }
        v.put("commentNum", n);
        v.putIfAbsent("realScore", 0.0);
        // how many chose each of the eleven attitudes, in the order the app shows them
        v.putIfAbsent("attitudeNumList", new ArrayList<>(Collections.nCopies(11, 0)));
        v.put("saveFlag", savedArticles.getOrDefault(me.aid, Collections.emptySet()).contains((Long) a.get("id")) ? 1 : 0);
        return v;
    }

    /** Sets one field of a home, for its creator or an admin. */
    private Map<String, Object> updateHomeField(Req r, long homeId, String key, Object value) {
        synchronized (lock) {
            Map<String, Object> room = rooms.get(homeId);
            if (room == null) {
                return fail(-1, "订阅号不存在");
            }
            if (toLong(room.get("creatorAid")) != r.me.aid && !adminIds(room).contains(r.me.aid)) {
                return fail(-1, "没有修改权限");
            }
            room.put(key, value);
            return ok(Json.obj());
        }
    }

    // ------------------------------------------------------------ circles and rooms
    /** Topic rooms by id: id, homeId, content, createTime and the members' aids. */
    private final Map<Long, Map<String, Object>> topicRooms = new LinkedHashMap<>();

    /** Opens a topic room (a hall) in a home, as the home's managers do on the server. */
    public long addTopicRoom(long homeId, String content) {
        synchronized (lock) {
            long id = nextId++;
            Map<String, Object> topic = Json.obj("id", id, "homeId", homeId, "content", content,
                    "createTime", System.currentTimeMillis());
            topic.put("memberIds", new LinkedHashSet<Long>());
            topicRooms.put(id, topic);
            return id;
        }
    }

    /** Whether an account has joined a topic room. */
    public boolean inTopicRoom(long topicId, long aid) {
        synchronized (lock) {
            return topicRoomMembers(topicRooms.get(topicId)).contains(aid);
        }
    }

    @SuppressWarnings("unchecked")
    private static Set<Long> topicRoomMembers(Map<String, Object> topic) {
        return (Set<Long>) topic.get("memberIds");
    }

    private List<Object> topicRoomsOf(Account me, long homeId, boolean joinedOnly) {
        synchronized (lock) {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> topic : topicRooms.values()) {
                boolean joined = topicRoomMembers(topic).contains(me.aid);
                if (toLong(topic.get("homeId")) == homeId && (joined || !joinedOnly)) {
                    list.add(Json.obj("id", topic.get("id"), "homeId", homeId, "content", topic.get("content"),
                            "createTime", topic.get("createTime"), "joinFlag", joined ? 1 : 0,
                            "memberCount", topicRoomMembers(topic).size()));
                }
            }
            return list;
        }
    }

    /** The watch rooms whose name holds the key, newest first, but those already loaded. */
    private List<Object> watchRooms(Account me, String key, Set<Long> loaded) {
        synchronized (lock) {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> room : rooms.values()) {
                if (Boolean.TRUE.equals(room.get("watchRoom")) && String.valueOf(room.get("name")).contains(key)
                        && !loaded.contains((Long) room.get("id"))) {
                    list.add(0, roomView(me, room));
                }
            }
            return list;
        }
    }

    @SuppressWarnings("unchecked")
    private static Set<Long> adminIds(Map<String, Object> room) {
        return (Set<Long>) room.computeIfAbsent("adminIds", k -> new LinkedHashSet<Long>());
    }

    /** The admins of a home. */
    public Set<Long> adminsOfHome(long homeId) {
        synchronized (lock) {
            return new LinkedHashSet<>(adminIds(rooms.get(homeId)));
        }
    }

    /** One field of a home or room as the stand-in keeps it (name, des, noticeStr, price, ...). */
    public Object homeField(long homeId, String key) {
        synchronized (lock) {
            Map<String, Object> room = rooms.get(homeId);
            return room == null ? null : room.get(key);
        }
    }

    @SuppressWarnings("unchecked")
    private static Set<Long> followerIds(Map<String, Object> room) {
        return (Set<Long>) room.computeIfAbsent("followerIds", k -> new LinkedHashSet<Long>());
    }

    /** relation/follow naming a home ("id"): the caller follows it (or stops). */
    private Map<String, Object> followHome(Account me, Map<String, Object> room, boolean on) {
        if (on) {
            followerIds(room).add(me.aid);
        } else {
            followerIds(room).remove(me.aid);
        }
        return ok(Json.obj());
    }

    /** The followers of a home or room. */
    public Set<Long> followersOfHome(long homeId) {
        synchronized (lock) {
            return new LinkedHashSet<>(followerIds(rooms.get(homeId)));
        }
    }

    /** Paid entries to priced homes, "homeId:aid"; nothing here adds one. */
    private final Set<String> paidHomeEntries = new LinkedHashSet<>();

    /** Puts an account into a home, as an accepted invitation does. */
    public void addHomeMember(long homeId, long aid) {
        synchronized (lock) {
            List<Long> ids = memberIds(rooms.get(homeId));
            if (!ids.contains(aid)) {
                ids.add(aid);
            }
        }
    }

    /** A watch room made by an account, as room/createWatchRoom makes it. */
    public long createWatchRoom(long ownerAid, String name) {
        long id = createHome(ownerAid, name, 0);
        synchronized (lock) {
            rooms.get(id).put("privacy", 0);
            rooms.get(id).put("watchRoom", true);
        }
        return id;
    }

    /** A home (a circle, privacy 6) made by an account; price 0 is free to join. */
    public long createHome(long ownerAid, String name, long price) {
        synchronized (lock) {
            long id = nextId++;
            Map<String, Object> room = Json.obj("id", id, "roomId", id, "homeId", id, "name", name, "logo", "",
                    "des", "", "creatorAid", ownerAid, "createTime", System.currentTimeMillis(), "price", price,
                    "privacy", 6);
            List<Long> members = new ArrayList<>();
            members.add(ownerAid);
            room.put("memberIds", members);
            rooms.put(id, room);
            return id;
        }
    }

    /** The ids of the homes and rooms of this name, oldest first. */
    public List<Long> homesNamed(String name) {
        synchronized (lock) {
            List<Long> ids = new ArrayList<>();
            for (Map<String, Object> room : rooms.values()) {
                if (name.equals(room.get("name"))) {
                    ids.add((Long) room.get("id"));
                }
            }
            return ids;
        }
    }

    /** The members of a home or room. */
    public List<Long> membersOfHome(long homeId) {
        synchronized (lock) {
            Map<String, Object> room = rooms.get(homeId);
            return room == null ? new ArrayList<>() : new ArrayList<>(memberIds(room));
        }
    }

    // ------------------------------------------------------------ media

    /** home/postHome: a feed post that also names its home and its one-to-one face chat. */
    private Map<String, Object> postHome(Req r) {
        Map<String, Object> answer = publishPost(r);
        synchronized (lock) {
            Map<String, Object> p = postById((Long) ((Map<?, ?>) answer.get("data")).get("id"));
            p.put("homeId", r.num("homeId"));
            p.put("singleChatId", r.num("singleChatId"));
            p.put("type", (int) r.num("type"));
        }
        return answer;
    }

    /** home/getHomePostList: a home's posts, newest first, older than beforeId / newer than afterId. */
    private Map<String, Object> homePostList(Req r) {
        List<Object> list = new ArrayList<>();
        synchronized (lock) {
            for (int i = posts.size() - 1; i >= 0; i--) {
                Map<String, Object> p = posts.get(i);
                long id = (Long) p.get("id");
                if (p.containsKey("homeId") && r.num("homeId") == toLong(p.get("homeId"))
                        && (r.num("beforeId") <= 0 || id < r.num("beforeId")) && id > r.num("afterId")) {
                    list.add(postView(r.me, p));
                }
            }
        }
        return ok(Json.obj("list", list));
    }

    // ------------------------------------------------------------ wallet

    /** Activates an account's wallet with a pay password (as the app sends it, hashed). */
    public void activateWallet(long aid, String payPassword) {
        synchronized (lock) {
            accounts.get(aid).walletActive = true;
            accounts.get(aid).payPassword = payPassword;
        }
    }

    /** The account's charge orders: orderId, amount, channel, status (1 unpaid, 2 paid). */
    public List<Map<String, Object>> walletOrders(long aid) {
        synchronized (lock) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> rec : accounts.get(aid).walletRecords) {
                list.add(new LinkedHashMap<>(rec));
            }
            return list;
        }
    }

    /** A recharge the test itself marks paid (status 2): the only way a balance grows here. */
    public void addPaidCharge(long aid, long amount) {
        synchronized (lock) {
            accounts.get(aid).walletRecords.add(Json.obj("orderId", "S" + (nextId++), "amount", amount,
                    "channel", "test", "status", 2, "createTime", System.currentTimeMillis()));
        }
    }

    /** Sign-ins to the equity wallet (wallet/login) per account. */
    private final Map<Long, Integer> equitySignIns = new HashMap<>();

    /** How often the account signed in to the equity wallet. */
    public int equitySignIns(long aid) {
        synchronized (lock) {
            return equitySignIns.getOrDefault(aid, 0);
        }
    }

    /** The account's pay password as the server keeps it (as the app sends it, hashed). */
    public String payPasswordOf(long aid) {
        synchronized (lock) {
            return accounts.get(aid).payPassword;
        }
    }

    /** Whether the account's wallet is activated. */
    public boolean walletActive(long aid) {
        synchronized (lock) {
            return accounts.get(aid).walletActive;
        }
    }

    // ------------------------------------------------------------ map, calendar, search, share, links, notifications

    /**
     * The map host's static image (GET staticimage?width&height&center&markers...): a plain
     * width x height picture, grey with a red marker in its middle when markers are asked for.
     */
    static byte[] staticMap(Map<String, String> params) throws IOException {
        int w = (int) Math.max(1, Math.min(1024, num(params.get("width"), 360)));
        int h = (int) Math.max(1, Math.min(1024, num(params.get("height"), 300)));
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean marker = params.containsKey("markers") && Math.abs(x - w / 2) < 6 && Math.abs(y - h / 2) < 6;
                image.setRGB(x, y, marker ? 0xFF0000 : 0xE8E4DC);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static long num(String v, long def) {
        try {
            return Long.parseLong(v.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** Find-map posts (people and appointments on the map), newest first, as FindMap reads them. */
    private final List<Map<String, Object>> findMaps = new ArrayList<>();

    /** Puts a find-map post of the account at lat/lng (as common/createFindMap does) and returns its id. */
    public long addFindMap(long aid, String content, int mtype, String appointments, double lat, double lng, String address) {
        synchronized (lock) {
            long id = nextId++;
            findMaps.add(0, Json.obj("id", id, "mtype", mtype, "content", content, "lat", lat, "lng", lng,
                    "address", address, "commentCount", 0, "sender", profile(accounts.get(aid)),
                    "appointmentList", Json.rawArray(appointments.isEmpty() ? "[]" : appointments),
                    "createTime", System.currentTimeMillis()));
            return id;
        }
    }

    private static double dbl(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Appointments asked for (feed/postAppointment), newest first, as Appointment reads them. */
    private final List<Map<String, Object>> appointments = new ArrayList<>();

    /** Keeps an appointment the caller asks of personId (type2 10003: on a find-map post targetId). */
    private Map<String, Object> postAppointment(Req r) {
        synchronized (lock) {
            Account to = accounts.get(r.num("personId"));
            if (to == null) {
                return fail(1, "用户不存在");
            }
            long id = nextId++;
            Map<String, Object> a = Json.obj("id", id, "type", r.num("type"), "appType", r.num("type2"),
                    "meetTime", r.num("postTime"), "meetAddress", r.str("address"), "des", r.str("more"),
                    "hi", r.str("hi"), "lat", dbl(r.str("lat")), "lng", dbl(r.str("lng")), "status", 0,
                    "createTime", System.currentTimeMillis(), "senderAid", r.me.aid, "receiverAid", to.aid,
                    "sender", profile(r.me), "receiver", profile(to));
            for (Map<String, Object> f : findMaps) {
                if (f.get("id").equals(r.num("targetId"))) {
                    a.put("findMap", f);
                }
            }
            appointments.add(0, a);
            return ok(Json.obj("id", id));
        }
    }

    /** A copy of the appointments the account asked for or was asked (newest first). */
    public List<Map<String, Object>> appointmentsOf(long aid) {
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (lock) {
            for (Map<String, Object> a : appointments) {
                if (a.get("senderAid").equals(aid) || a.get("receiverAid").equals(aid)) {
                    list.add(a);
                }
            }
        }
        return list;
    }

    /** A copy of the account's collections (newest first). */
    public List<Map<String, Object>> collectsOf(long aid) {
        synchronized (lock) {
            return new ArrayList<>(accounts.get(aid).collects);
        }
    }

    /** Calendar events (schedules) of all accounts, as CalendarListBean reads them, with the owner's aid. */
    private final List<Map<String, Object>> calendarEvents = new ArrayList<>();

    /** Stores a new event (eventId 0) or replaces the caller's event eventId; answers its eventid. */
    private Map<String, Object> saveCalendar(Req r) {
        if (r.str("title").trim().isEmpty()) {
            return fail(1, "标题不能为空");
        }
        synchronized (lock) {
            long given = r.num("eventId");
            calendarEvents.removeIf(e -> e.get("aid").equals(r.me.aid) && e.get("eventid").equals(given));
            long id = given > 0 ? given : nextId++;
            calendarEvents.add(Json.obj("aid", r.me.aid, "id", String.valueOf(id), "eventid", id,
                    "summary", r.str("title"), "description", r.str("remark"), "location", r.str("location"),
                    "startTime", r.num("startTime"), "endTime", r.num("endTime"), "alarmTime", r.num("alarmTime"),
                    "wholeday", r.num("wholeDay"), "rule", r.num("rule"), "stoptime", r.num("stopTime")));
            return ok(Json.obj("eventid", id));
        }
    }

    /** The caller's events that end after std, by start time, leaving out those in eventIds. */
    private Map<String, Object> calendarList(Req r) {
        List<String> loaded = java.util.Arrays.asList(r.str("eventIds").split(","));
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (lock) {
            for (Map<String, Object> e : calendarEvents) {
                if (e.get("aid").equals(r.me.aid) && (Long) e.get("endTime") >= r.num("std") && !loaded.contains(e.get("id"))) {
                    list.add(e);
                }
            }
        }
        list.sort((a, b) -> Long.compare((Long) a.get("startTime"), (Long) b.get("startTime")));
        return ok(Json.obj("list", list));
    }

    private Map<String, Object> calendarEvent(Req r) {
        synchronized (lock) {
            for (Map<String, Object> e : calendarEvents) {
                if (e.get("aid").equals(r.me.aid) && e.get("eventid").equals(r.num("eventId"))) {
                    return ok(e);
                }
            }
        }
        return fail(1, "日程不存在");
    }

    /** Other accounts whose name or mobile holds the keyword. */
    private Map<String, Object> searchContacts(Req r) {
        String keyword = r.str("keyword").trim();
        List<Object> list = new ArrayList<>();
        synchronized (lock) {
            for (Account a : accounts.values()) {
                if (!keyword.isEmpty() && a.aid != r.me.aid && (a.name.contains(keyword) || a.mobile.contains(keyword))) {
                    list.add(contact(r.me, a));
                }
            }
        }
        return ok(Json.obj("list", list));
    }

    // ------------------------------------------------------------ feed, rmsg, common, article, articleComment, appointment, wallet, paywallet

    /** Records of the kinds these paths keep (video files, popularity, ...), by kind, newest first. */
    private final Map<String, List<Map<String, Object>>> keptRecords = new HashMap<>();
    /** Settings an account set, by "aid path target": the value sent. */
    private final Map<String, String> keptSettings = new HashMap<>();

    private List<Map<String, Object>> kept(String kind) {
        return keptRecords.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    /** Keeps a record of the kind with every parameter sent but the session, its id, sender and time. */
    private Map<String, Object> keep(String kind, Req r) {
        Map<String, Object> rec = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (!e.getKey().equals("apiCode")) {
                rec.put(e.getKey(), e.getValue());
            }
        }
        rec.put("id", nextId++);
        rec.put("aid", r.me.aid);
        rec.put("senderAid", r.me.aid);
        rec.put("createTime", System.currentTimeMillis());
        rec.put("sender", profile(r.me));
        kept(kind).add(0, rec);
        return rec;
    }

    /** Keeps the value an account sets (valueKey) on a target (targetKey) and answers both. */
    private Map<String, Object> setting(Req r, String targetKey, String valueKey) {
        synchronized (lock) {
            keptSettings.put(r.me.aid + " " + r.path + " " + r.str(targetKey), r.str(valueKey));
            return ok(Json.obj(targetKey, r.str(targetKey), valueKey, r.str(valueKey)));
        }
    }

    /** The value an account set on a target through a path, "" when never set. */
    private String settingOf(long aid, String path, Object target) {
        return keptSettings.getOrDefault(aid + " " + path + " " + target, "");
    }

    // ------------------------------------------------------------ joins of parts A (#24) and B (#25)

    /**
     * A setting about another account (targetKey) kept with part A's flags for the pair, under the
     * field the contact parsers read, so the person pages and the privacy lists answer it.
     */
    private Map<String, Object> personSetting(Req r, String targetKey, String valueKey, String field) {
        synchronized (lock) {
            flagsOf("person", r.me.aid, r.num(targetKey)).put(field, (int) r.num(valueKey));
            return ok(Json.obj(targetKey, r.str(targetKey), valueKey, r.str(valueKey)));
        }
    }

    /** A switch of a whole home that its managers set (GroupManagerSettingAct), kept on the home the home views answer. */
    private Map<String, Object> homeSetting(Req r, String field) {
        synchronized (lock) {
            Map<String, Object> room = rooms.get(r.num("homeId"));
            if (room == null) {
                return fail(-1, "群不存在");
            }
            room.put(field, (int) r.num(field));
            return ok(Json.obj("homeId", r.str("homeId"), field, r.str(field)));
        }
    }

    /** The flag an owner set for a target, 0 when never set. */
    private int personFlag(long owner, long target, String field) {
        synchronized (lock) {
            Map<String, Object> f = keptFlags.get("person:" + owner + ":" + target);
            return f == null ? 0 : (int) toLong(f.get(field));
        }
    }

    /** The accounts an owner set the flag to 1 for. */
    private Set<Long> personsFlagged(long owner, String field) {
        Set<Long> ids = new LinkedHashSet<>();
        String prefix = "person:" + owner + ":";
        synchronized (lock) {
            for (Map.Entry<String, Map<String, Object>> e : keptFlags.entrySet()) {
                if (e.getKey().startsWith(prefix) && toLong(e.getValue().get(field)) == 1) {
                    ids.add(Long.parseLong(e.getKey().substring(prefix.length())));
                }
            }
        }
        return ids;
    }

    /**
     * One page of a list: the ids named by loadedKey left out (a cursor key: everything up to the
     * item it names), at most as many as sizeKey asks for.
     */
    private static List<Object> page(List<?> all, Req r, String loadedKey, String sizeKey) {
        List<Object> list = new ArrayList<>();
        String loaded = loadedKey.isEmpty() ? "" : r.str(loadedKey);
        boolean cursor = java.util.Arrays.asList("cursor", "pageCursor", "lastCursor", "lastId", "afterId").contains(loadedKey);
        Set<Long> ids = idsIn(loaded);
        boolean past = !cursor || loaded.trim().isEmpty() || "0".equals(loaded.trim());
        long size = sizeKey.isEmpty() ? 0 : r.num(sizeKey);
        for (Object o : all) {
            long id = o instanceof Map ? toLong(((Map<?, ?>) o).get("id")) : 0;
            if (!past) {
                past = ids.contains(id);
                continue;
            }
            if (!cursor && ids.contains(id)) {
                continue;
            }
            if (size > 0 && list.size() >= size) {
                break;
            }
            list.add(o);
        }
        return list;
    }

    /** Relation-depth posts whose title or text holds the keyword (none for an empty one). */
    private List<Object> rmsgsMatching(Account me, String keyword) {
        synchronized (lock) {
            List<Object> list = new ArrayList<>();
            String kw = keyword.trim();
            for (Map<String, Object> m : rmsgs) {
                if (!kw.isEmpty() && (String.valueOf(m.get("content")).contains(kw) || String.valueOf(m.get("title")).contains(kw))) {
                    list.add(rmsgView(me, m));
                }
            }
            return list;
        }
    }

    private Map<String, Object> rmsgCommentById(long id) {
        for (Map<String, Object> c : rmsgComments) {
            if (toLong(c.get("id")) == id) {
                return c;
            }
        }
        return null;
    }

    private Map<String, Object> commentById(long id) {
        for (Map<String, Object> c : comments) {
            if (toLong(c.get("id")) == id) {
                return c;
            }
        }
        return null;
    }

    /**
     * feed/publishPost and its kin: a post to a club (channelId sent: the moment and recommended
     * article publishers) or to a share account (shareAccountId) is kept as a relation-depth post of
     * that club with its article; any other as a feed post with every field it is sent (price, trial
     * counts, who may see and discuss ...).
     */
    private Map<String, Object> publishKept(Req r) {
        if (r.params.containsKey("channelId") || r.num("shareAccountId") > 0) {
            long channelId = r.params.containsKey("channelId") ? r.num("channelId") : r.num("shareAccountId");
            String extra = !r.str("extra").isEmpty() ? r.str("extra") : r.str("attr_json");
            synchronized (lock) {
                if (r.str("content").trim().isEmpty()) {
                    return fail(-1, "内容不能为空");
                }
                long id = nextId++;
                int template = r.num("type") > 0 ? (int) r.num("type") : 1;
                Map<String, Object> m = Json.obj("id", id, "aid", r.me.aid, "channelId", channelId, "type", template,
                        "templateId", template, "category", 1, "content", r.str("content"), "title", r.str("title"),
                        "tag", r.str("tagText"), "medialist", Json.rawArray(r.str("mediaList")), "address", r.str("location"),
                        "privacy", (int) r.num("flag"), "whiteAids", r.str("whiteListIds"), "blackAids", r.str("blackListIds"),
                        "atAids", r.str("inviteAccountIds"), "ext", extra, "createTime", System.currentTimeMillis(), "status", 0);
                java.util.regex.Matcher article = java.util.regex.Pattern.compile("\"articleId\"\\s*:\\s*(\\d+)").matcher(extra);
                if (article.find() && articles.containsKey(Long.parseLong(article.group(1)))) {
                    m.put("article", articleView(r.me, articles.get(Long.parseLong(article.group(1)))));
                }
                m.put("sender", profile(r.me));
                rmsgs.add(0, m);
                return ok(Json.obj("id", id, "addActiveScore", 0));
            }
        }
        Map<String, String> form = new HashMap<>(r.params);
        if (r.params.containsKey("argTxt")) {
            // the organisation's moment: its text in argTxt, its media in argMedia
            form.put("content", r.str("argTxt"));
            form.put("mediaList", r.str("argMedia"));
        }
        Map<String, Object> answer = publishPost(new Req(r.path, form, r.me, r.body));
        synchronized (lock) {
            Map<String, Object> p = postById(toLong(((Map<?, ?>) answer.get("data")).get("id")));
            for (Map.Entry<String, String> e : form.entrySet()) {
                if (!e.getKey().equals("apiCode")) {
                    p.putIfAbsent(e.getKey(), e.getValue());
                }
            }
        }
        return answer;
    }

    /** feed/forwardPost: a relation-depth post forwarded with the forwarder's words, counted on its source. */
    private Map<String, Object> forwardRmsg(Req r) {
        synchronized (lock) {
            Map<String, Object> source = rmsgById(r.num("rmsgId"));
            if (source == null) {
                return fail(-1, "内容不存在或已删除");
            }
            long id = nextId++;
            Map<String, Object> m = Json.obj("id", id, "aid", r.me.aid, "channelId", source.get("channelId"),
                    "type", source.get("type"), "templateId", source.get("templateId"), "category", 1,
                    "content", r.str("content"), "medialist", Json.rawArray(r.str("mediaList")),
                    "createTime", System.currentTimeMillis(), "status", 0,
                    "ext", new Json.Raw(Json.write(Json.obj("sourceRmsgId", source.get("id"), "targetRmsgId", source.get("id")))));
            m.put("sourceRmsg", rmsgView(r.me, source));
            m.put("targetRmsg", rmsgView(r.me, source));
            m.put("sender", profile(r.me));
            source.put("forwardCount", (int) toLong(source.get("forwardCount")) + 1);
            rmsgs.add(0, m);
            return ok(Json.obj("id", id, "addActiveScore", 0));
        }
    }

    /** Others' comments on my posts and relation-depth posts, and their likes of them, newest first. */
    private List<Object> popularityOf(Account me) {
        synchronized (lock) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> c : comments) {
                Map<String, Object> p = postById(toLong(c.get("appId")));
                if (p != null && toLong(p.get("aid")) == me.aid && toLong(c.get("aid")) != me.aid) {
                    list.add(Json.obj("id", c.get("id"), "type", 2, "createTime", c.get("createTime"), "scoreString", "+1",
                            "sender", c.get("sender")));
                }
            }
            for (Map<String, Object> c : rmsgComments) {
                Map<String, Object> m = rmsgById(toLong(c.get("rmsgId")));
                if (m != null && toLong(m.get("aid")) == me.aid && toLong(c.get("aid")) != me.aid) {
                    list.add(Json.obj("id", c.get("id"), "type", 2, "createTime", c.get("createTime"), "scoreString", "+1",
                            "sender", c.get("sender")));
                }
            }
            for (Map<String, Object> rec : kept("popularity")) {
                if (toLong(rec.get("targetAid")) == me.aid) {
                    list.add(rec);
                }
            }
            list.sort((a, b) -> Long.compare(toLong(b.get("createTime")), toLong(a.get("createTime"))));
            return new ArrayList<>(list);
        }
    }

    /** A like that raises the liked item's owner's popularity (kept unless it is the owner's own). */
    private void likedBy(Account me, long ownerAid, long itemId) {
        if (ownerAid != me.aid) {
            kept("popularity").add(0, Json.obj("id", nextId++, "type", 1, "createTime", System.currentTimeMillis(),
                    "scoreString", "+1", "targetAid", ownerAid, "itemId", itemId, "sender", profile(me)));
        }
    }

    private Map<String, Object> appointmentById(long id) {
        for (Map<String, Object> a : appointments) {
            if (toLong(a.get("id")) == id) {
                return a;
            }
        }
        return null;
    }

    /** A change to an appointment by one of its two sides: its version goes up. */
    private Map<String, Object> changeAppointment(Req r, java.util.function.Consumer<Map<String, Object>> change) {
        synchronized (lock) {
            Map<String, Object> a = appointmentById(r.num("appointmentId"));
            if (a == null) {
                return fail(-1, "相约不存在");
            }
            if (toLong(a.get("senderAid")) != r.me.aid && toLong(a.get("receiverAid")) != r.me.aid) {
                return fail(-1, "无权操作");
            }
            change.accept(a);
            a.put("lastAid", r.me.aid);
            a.put("version", String.valueOf(Long.parseLong(String.valueOf(a.getOrDefault("version", "0"))) + 1));
            return ok(a);
        }
    }

    /**
     * appointment/sendAppointment: a reply (comment) to the appointment asked on a find-map post's
     * comment (commentId, findMapId); a new appointment to the post's owner when none is kept yet.
     */
    private Map<String, Object> sendAppointment(Req r) {
        synchronized (lock) {
            Map<String, Object> found = null;
            for (Map<String, Object> a : appointments) {
                Object f = a.get("findMap");
                if (toLong(a.get("commentId")) == r.num("commentId") && f instanceof Map
                        && toLong(((Map<?, ?>) f).get("id")) == r.num("findMapId")) {
                    found = a;
                }
            }
            if (found == null) {
                Map<String, Object> findMap = null;
                for (Map<String, Object> f : findMaps) {
                    if (toLong(f.get("id")) == r.num("findMapId")) {
                        findMap = f;
                    }
                }
                if (findMap == null) {
                    return fail(-1, "地盘已被删除");
                }
                Account to = accounts.get(toLong(((Map<?, ?>) findMap.get("sender")).get("aid")));
                found = Json.obj("id", nextId++, "type", 0L, "appType", r.num("appType"), "commentId", r.num("commentId"),
                        "des", r.str("comment"), "status", 0, "createTime", System.currentTimeMillis(), "senderAid", r.me.aid,
                        "receiverAid", to == null ? 0L : to.aid, "sender", profile(r.me), "receiver", to == null ? null : profile(to));
                found.put("findMap", findMap);
                appointments.add(0, found);
            }
            ((List<Object>) found.computeIfAbsent("replyJarList", k -> new ArrayList<>())).add(Json.obj("aid", r.me.aid,
                    "msg", r.str("comment"), "createTime", System.currentTimeMillis()));
            return ok(Json.obj("id", found.get("id")));
        }
    }

    /** Collects (or drops from my collections) a post, kept as a record naming it. */
    private Map<String, Object> collectPost(Req r, long postId, boolean on) {
        synchronized (lock) {
            Map<String, Object> p = postById(postId);
            if (on && p == null) {
                return fail(-1, "动态不存在或已删除");
            }
            r.me.collects.removeIf(c -> toLong(c.get("postId")) == postId);
            if (on) {
                Map<String, Object> c = record(r.me, 1, String.valueOf(p.get("content")), String.valueOf(p.get("mediaList")));
                c.put("postId", postId);
                c.put("fromAccountId", p.get("aid"));
                r.me.collects.add(0, c);
                return ok(Json.obj("id", String.valueOf(c.get("id"))));
            }
            return ok(Json.obj());
        }
    }

    /** Likes or unlikes a post (the likes feed/like keeps); the liker raises its owner's popularity. */
    private Map<String, Object> likePost(Req r, long postId, boolean on) {
        synchronized (lock) {
            Map<String, Object> p = postById(postId);
            if (p == null) {
                return fail(-1, "动态不存在或已删除");
            }
            Set<Long> who = likes.computeIfAbsent(postId, k -> new LinkedHashSet<>());
            if (on && who.add(r.me.aid)) {
                likedBy(r.me, toLong(p.get("aid")), postId);
            } else if (!on) {
                who.remove(r.me.aid);
            }
            return ok(Json.obj("likeCount", who.size(), "likeFlag", on ? 1 : 0));
        }
    }

    /** Who liked which feed comment: comment id -> aids. */
    private final Map<Long, Set<Long>> commentLikes = new HashMap<>();

    private Map<String, Object> likeComment(Req r, long commentId, boolean on) {
        synchronized (lock) {
            Map<String, Object> c = commentById(commentId);
            if (c == null) {
                return fail(-1, "评论不存在或已删除");
            }
            Set<Long> who = commentLikes.computeIfAbsent(commentId, k -> new LinkedHashSet<>());
            if (on) {
                who.add(r.me.aid);
            } else {
                who.remove(r.me.aid);
            }
            c.put("likeCount", who.size());
            return ok(Json.obj("likeCount", who.size(), "likeFlag", on ? 1 : 0));
        }
    }

    /** A report kept with the reports of common/reportComplaint: what it names, and why. */
    private Map<String, Object> reportKept(Req r, String key, long id, String reason) {
        synchronized (lock) {
            if (id <= 0) {
                return fail(-1, "举报的内容不存在");
            }
            reports.add(Json.obj(key, String.valueOf(id), "reasonText", reason, "aid", r.me.aid, "path", r.path));
            return ok(Json.obj("id", nextId++));
        }
    }

    /** Marks posts as essence (1) or not (0), by their home's creator or admins, or their sender. */
    private Map<String, Object> setEssence(Req r, Set<Long> ids, int status) {
        synchronized (lock) {
            for (long id : ids) {
                Map<String, Object> p = postById(id);
                if (p == null) {
                    return fail(-1, "动态不存在或已删除");
                }
                Map<String, Object> home = rooms.get(toLong(p.get("homeId")));
                boolean may = toLong(p.get("aid")) == r.me.aid
                        || home != null && (toLong(home.get("creatorAid")) == r.me.aid || adminIds(home).contains(r.me.aid));
                if (!may) {
                    return fail(-1, "没有设置精华的权限");
                }
                p.put("essenceStatus", status);
            }
            return ok(Json.obj("essenceStatus", status));
        }
    }

    /** A post as one viewer sees it, with whether the viewer collected it. */
    private Map<String, Object> postView25(Account me, Map<String, Object> p) {
        Map<String, Object> v = postView(me, p);
        boolean saved = false;
        for (Map<String, Object> c : me.collects) {
            saved |= toLong(c.get("postId")) == toLong(p.get("id"));
        }
        v.put("collected", saved);
        v.put("saveFlag", saved ? 1 : 0);
        v.put("essenceStatus", (int) toLong(p.get("essenceStatus")));
        return v;
    }

    /** A feed comment with its likes as one viewer sees them. */
    private Map<String, Object> commentView25(Account me, Map<String, Object> c) {
        Map<String, Object> v = new LinkedHashMap<>(c);
        Set<Long> who = commentLikes.getOrDefault(toLong(c.get("id")), Collections.emptySet());
        v.put("likeCount", who.size());
        v.put("likeFlag", who.contains(me.aid) ? 1 : 0);
        return v;
    }

    private List<Object> commentViews25(Account me, long postId) {
        synchronized (lock) {
            List<Object> list = new ArrayList<>();
            for (Object c : commentsOf(postId)) {
                list.add(commentView25(me, (Map<String, Object>) c));
            }
            return list;
        }
    }

    /** The people who liked a relation-depth post, those whose names hold the keyword. */
    private List<Object> rmsgLikers(long rmsgId, String keyword) {
        synchronized (lock) {
            List<Object> list = new ArrayList<>();
            for (long aid : rmsgLikes.getOrDefault(rmsgId, Collections.emptySet())) {
                Account a = accounts.get(aid);
                if (a != null && a.name.contains(keyword)) {
                    Map<String, Object> p = profile(a);
                    p.put("id", a.aid);
                    list.add(p);
                }
            }
            return list;
        }
    }

    /** Who liked which relation-depth post comment: comment id -> aids. */
    private final Map<Long, Set<Long>> rmsgCommentLikes = new HashMap<>();

    /** A post's comments the test accepts, oldest first, each with the post and its likes as the viewer sees them. */
    private List<Object> rmsgCommentsWhere(Account me, long rmsgId, java.util.function.Predicate<Map<String, Object>> which) {
        synchronized (lock) {
            List<Object> list = new ArrayList<>();
            Map<String, Object> m = rmsgById(rmsgId);
            for (Map<String, Object> c : rmsgComments) {
                if (toLong(c.get("rmsgId")) == rmsgId && which.test(c)) {
                    Map<String, Object> v = new LinkedHashMap<>(c);
                    Set<Long> who = rmsgCommentLikes.getOrDefault(toLong(c.get("id")), Collections.emptySet());
                    v.put("likeCount", who.size());
                    v.put("likeFlag", who.contains(me.aid) ? 1 : 0);
                    v.put("rmsg", m == null ? null : rmsgView(me, m));
                    list.add(v);
                }
            }
            return list;
        }
    }

    /** The relation-depth posts the test accepts, newest first, as the viewer sees them. */
    private List<Object> rmsgsWhere(Account me, java.util.function.Predicate<Map<String, Object>> which) {
        synchronized (lock) {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> m : rmsgs) {
                if (which.test(m)) {
                    list.add(rmsgView(me, m));
                }
            }
            return list;
        }
    }

    /** The account a list names (accountId, else id), else the caller. */
    private static long accountOf(Req r) {
        return r.num("accountId") > 0 ? r.num("accountId") : r.num("id") > 0 ? r.num("id") : r.me.aid;
    }

    /** Marks (or unmarks) a club for the caller: "black" hides it, "top" pins it. */
    private Map<String, Object> channelMark(Req r, long channelId, String mark, boolean on) {
        synchronized (lock) {
            if (!channels.containsKey(channelId)) {
                return fail(-1, "该俱乐部已删除");
            }
            String key = r.me.aid + " " + mark + " " + channelId;
            if (on) {
                keptSettings.put(key, "1");
            } else {
                keptSettings.remove(key);
            }
            return ok(Json.obj(mark + "Flag", on ? 1 : 0));
        }
    }

    /** The followers of a club, as profiles with their aid as id. */
    private List<Object> channelFans(long channelId) {
        synchronized (lock) {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<Long, Set<Long>> e : followedChannels.entrySet()) {
                Account a = accounts.get(e.getKey());
                if (a != null && e.getValue().contains(channelId)) {
                    Map<String, Object> p = profile(a);
                    p.put("id", a.aid);
                    list.add(p);
                }
            }
            return list;
        }
    }

    /** An account's find-map posts (of one kind when mtype > 0) whose text holds the keyword. */
    private List<Object> findMapsWhere(long aid, int mtype, String keyword) {
        synchronized (lock) {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> f : findMaps) {
                if (toLong(((Map<?, ?>) f.get("sender")).get("aid")) == aid && (mtype <= 0 || toLong(f.get("mtype")) == mtype)
                        && String.valueOf(f.get("content")).contains(keyword)) {
                    list.add(f);
                }
            }
            return list;
        }
    }

    /** Sets one field of a home (homeInfoId or homeId), by its creator or an admin. */
    private Map<String, Object> updateHome25(Req r, String field, Object value) {
        synchronized (lock) {
            Map<String, Object> room = rooms.get(r.num("homeInfoId") > 0 ? r.num("homeInfoId") : r.num("homeId"));
            if (room == null) {
                return fail(-1, "群不存在");
            }
            if (toLong(room.get("creatorAid")) != r.me.aid && !adminIds(room).contains(r.me.aid)) {
                return fail(-1, "没有修改权限");
            }
            room.put(field, value);
            return ok(roomView(r.me, room));
        }
    }

    /** The kept articles the test accepts, newest first, as the viewer sees them. */
    private List<Object> articlesWhere(Account me, java.util.function.Predicate<Map<String, Object>> which) {
        synchronized (lock) {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> a : articles.values()) {
                if (which.test(a)) {
                    list.add(0, articleView(me, a));
                }
            }
            return list;
        }
    }

    private Map<String, Object> articleCommentById(long id) {
        for (Map<String, Object> c : articleComments) {
            if (toLong(c.get("id")) == id) {
                return c;
            }
        }
        return null;
    }

    /**
     * Whether a viewer's feed leaves out an author's posts: the viewer chose not to see them
     * (feed/changeNoSeeHeFeed, setFeedMuteContact), or the author chose not to show them to the viewer
     * (changeNoSeeMeFeed, setDisShowFeedFlag, setFeedBlockContact).
     */
    private boolean feedHiddenFrom(Account me, long author) {
        return author != me.aid && (personFlag(me.aid, author, "noSeeFeedFlag") == 1
                || personFlag(author, me.aid, "disShowFeedFlag") == 1);
    }

    /** The same for relation-depth posts (rmsg/updateNoSeeRmsgFlag, rmsg/updateBeDisShowRmsgFlag). */
    private boolean rmsgHiddenFrom(Account me, long author) {
        return author != me.aid && (personFlag(me.aid, author, "noSeeRmsgFlag") == 1
                || personFlag(author, me.aid, "beDisShowRmsgFlag") == 1);
    }
}
