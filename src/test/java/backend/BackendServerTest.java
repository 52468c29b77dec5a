package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The backend stand-in on a plain JVM: the protocol the app's API layer speaks (form posts to
 * module/action, the apiCode parameter, the {ok, code, msg, data} envelope) and the rules the
 * jobs rest on (login with a registered phone and password, wrong password refused, session
 * required, unknown paths refused, payment never completes, push delivery).
 */
public class BackendServerTest {
    private BackendServer backend;
    private PushCenterStandIn push;
    private String base;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer().start(0);
        push = new PushCenterStandIn(backend).start(0, 0);
        backend.setPushCenterUrl(push.httpUrl());
        base = backend.baseUrl();
    }

    @After
    public void tearDown() {
        push.stop();
        backend.stop();
    }

    private String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new String(BackendServer.readAll(in), StandardCharsets.UTF_8);
    }

    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\":\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private String login(String mobile, String password) throws Exception {
        return post("account/login", "mobileOrEmail=" + mobile + "&password=" + password + "&branch=2");
    }

    @Test
    public void registeredPhoneAndPasswordLogInAndGetAnApiCode() throws Exception {
        long aid = backend.registerAccount("13800000001", "pw123456", "Ann");
        String answer = login("13800000001", BackendServer.md5("pw123456"));
        assertEquals("true", field(answer, "ok"));
        assertEquals(String.valueOf(aid), field(answer, "aid"));
        assertEquals(backend.apiCodeOf(aid), field(answer, "apiCode"));
        assertEquals("1", field(answer, "loginStatus"));
        assertEquals("Ann", field(answer, "name"));
        String friends = post("relation/getFriendList", "apiCode=" + field(answer, "apiCode"));
        assertTrue(friends, friends.contains("\"list\":[]"));
    }

    @Test
    public void wrongPasswordIsRefusedWithAMessageAndAnEmptyData() throws Exception {
        backend.registerAccount("13800000002", "right", "Bob");
        String answer = login("13800000002", "wrong");
        assertEquals("false", field(answer, "ok"));
        assertTrue(answer, answer.contains("\"msg\":\"用户名或密码错误\""));
        assertTrue(answer, answer.contains("\"data\":{}"));
    }

    @Test
    public void callsWithoutAValidApiCodeAreRefusedAsTokenInvalid() throws Exception {
        String answer = post("relation/getFriendList", "apiCode=nope");
        assertEquals("false", field(answer, "ok"));
        assertTrue(answer, answer.contains("token失效"));
    }

    @Test
    public void unknownPathsAnswerNotFound() throws Exception {
        String answer = post("nothing/here", "");
        assertEquals("false", field(answer, "ok"));
        assertEquals("404", field(answer, "code"));
    }

    @Test
    public void registerThroughTheApiThenChatBetweenFriends() throws Exception {
        String reg = post("account/regMobile", "mobile=13800000003&password=a1b2c3&name=Cat");
        assertEquals("true", field(reg, "ok"));
        String again = post("account/regMobile", "mobile=13800000003&password=x&name=Cat");
        assertEquals("false", field(again, "ok"));
        long cat = Long.parseLong(field(reg, "aid"));
        long dog = backend.registerAccount("13800000004", "d", "Dog");
        backend.makeFriends(cat, dog);
        String apiCode = field(login("13800000003", "a1b2c3"), "apiCode");
        String friends = post("relation/getFriendList", "apiCode=" + apiCode);
        assertTrue(friends, friends.contains("\"name\":\"Dog\""));
        String sent = post("message/sendIm", "apiCode=" + apiCode + "&receiverAccountId=" + dog + "&content=hi&fileType=0");
        assertEquals("true", field(sent, "ok"));
        String list = post("message/getChatList", "apiCode=" + apiCode + "&type=0&toAid=" + dog + "&num=20");
        assertTrue(list, list.contains("\"content\":\"hi\""));
        assertTrue(list, list.contains("\"sAid\":" + cat));
    }

    @Test
    public void splashAdAndPaymentsAnswerFromTheStandIn() throws Exception {
        long aid = backend.registerAccount("13800000005", "p", "Eve");
        String apiCode = field(login("13800000005", "p"), "apiCode");
        String ad = post("common/requestSplashAd", "apiCode=" + apiCode);
        assertEquals("", field(ad, "img"));
        String order = post("payment/createCharge", "apiCode=" + apiCode + "&channel=wx&amount=100");
        String status = post("payment/queryCharge", "apiCode=" + apiCode + "&orderId=" + field(order, "orderId"));
        assertEquals("1", field(status, "status"));
        assertTrue(backend.apiCodeOf(aid) != null);
    }

    @Test
    public void thePushCenterDeliversMessagesOverTheFramedSocket() throws Exception {
        long a = backend.registerAccount("13800000006", "p", "A");
        long b = backend.registerAccount("13800000007", "p", "B");
        String codeA = field(login("13800000006", "p"), "apiCode");
        String codeB = field(login("13800000007", "p"), "apiCode");
        HttpURLConnection c = (HttpURLConnection) new URL(push.httpUrl()).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("commandId", "1001");
        try (OutputStream os = c.getOutputStream()) {
            os.write(("{\"apiCode\":\"" + codeB + "\",\"token\":" + b + "}").getBytes(StandardCharsets.UTF_8));
        }
        String info = new String(BackendServer.readAll(c.getInputStream()), StandardCharsets.UTF_8);
        String sessionId = field(info, "sessionId");
        try (Socket s = new Socket("127.0.0.1", push.socketPort())) {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            DataInputStream in = new DataInputStream(s.getInputStream());
            writePart(out, "{\"sessionId\":\"" + sessionId + "\",\"commandId\":1001}");
            writePart(out, "{\"appId\":\"1005\",\"token\":" + b + "}");
            assertTrue(readPart(in).contains("61001"));
            assertTrue(readPart(in).contains("200"));
            post("message/sendIm", "apiCode=" + codeA + "&receiverAccountId=" + b + "&content=ping");
            assertTrue(readPart(in).contains("61000"));
            assertTrue(readPart(in).contains("ping"));
        }
        assertTrue(a > 0);
    }

    @Test
    public void friendsSeePostsAndCommentsInTheFriendFeed() throws Exception {
        long a = backend.registerAccount("13800000008", "p", "Poster");
        long b = backend.registerAccount("13800000009", "p", "Reader");
        backend.makeFriends(a, b);
        String codeA = field(login("13800000008", "p"), "apiCode");
        String codeB = field(login("13800000009", "p"), "apiCode");
        String pub = post("feed/publishPost", "apiCode=" + codeA + "&content=hello&medialist=%5B%5D");
        String postId = field(pub, "id");
        post("feedComment/addComment", "apiCode=" + codeB + "&appId=" + postId + "&content=nice&appType=10002");
        String feed = post("feed/getFriendFeed", "apiCode=" + codeB + "&rows=20");
        assertTrue(feed, feed.contains("\"content\":\"hello\""));
        assertTrue(feed, feed.contains("\"mediaList\":[]"));
        assertTrue(feed, feed.contains("\"content\":\"nice\""));
        assertEquals("1", field(feed, "commentsNum"));
    }

    @Test
    public void theDeviceCheckRefusesAnotherDevice() throws Exception {
        long aid = backend.registerAccount("13800000010", "p", "Dev");
        post("account/login", "mobileOrEmail=13800000010&password=p&mobileId=phone-1");
        assertEquals("true", field(post("account/checkMobileId", "accountId=" + aid + "&mobileId=phone-1"), "ok"));
        String other = post("account/checkMobileId", "accountId=" + aid + "&mobileId=phone-2");
        assertEquals("false", field(other, "ok"));
        assertEquals("-2", field(other, "code"));
    }

    private static void writePart(DataOutputStream out, String json) throws Exception {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
        out.flush();
    }

    private static String readPart(DataInputStream in) throws Exception {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }
}
