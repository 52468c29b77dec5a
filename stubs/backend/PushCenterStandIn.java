package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the app's own push center and push server (the maker's, which can't be had).
 * 1) HTTP: a POST of the JSON registration ({apiCode, token, ...}, header commandId=1001) answers
 * the PushServerInfo shape {ok, code, data:{hosts:["127.0.0.1"], ports:[tcp port], sessionId}}.
 * 2) A TLS socket (the app's push connection is TLS) with the app's frames: 4-byte big-endian
 * length + JSON header {sessionId, commandId, ...}, then 4-byte length + JSON command. Its key and
 * self-signed certificate for 127.0.0.1 are made at start with the JDK's keytool; clientContext()
 * trusts that certificate (a test installs it as the default). Client commands handled: 1001
 * open session (answered by 61001 with errorCode 200, then the messages waiting for that account),
 * 1002 close, 1003 receipts, 1004 heartbeat (answered by 61004). Chat messages that the backend
 * stand-in stores for an account are pushed to its open sessions as 61000 frames
 * {message:{messageType:3, ...the message's fields}}.
 */
public class PushCenterStandIn implements BackendServer.MessageSink {
    public static final int DEFAULT_HTTP_PORT = 18081;
    private static final Pattern NUM = Pattern.compile("\"%s\"\\s*:\\s*\"?(-?\\d+)");
    private static final Pattern STR = Pattern.compile("\"%s\"\\s*:\\s*\"([^\"]*)\"");

    private final BackendServer backend;
    private HttpServer http;
    private ServerSocket tcp;
    private KeyStore keys;
    private static final char[] PASS = "standin".toCharArray();
    private final Map<String, Long> sessions = new ConcurrentHashMap<>();
    private final Map<Long, List<String>> waiting = new ConcurrentHashMap<>();
    private final List<Conn> conns = new CopyOnWriteArrayList<>();

    private static final class Conn {
        final Socket socket;
        final DataOutputStream out;
        volatile long aid;
        volatile String sessionId = "";

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }
    }

    public PushCenterStandIn(BackendServer backend) {
        this.backend = backend;
        backend.setMessageSink(this);
    }

    /** Starts the HTTP registration on httpPort and the socket on tcpPort (0: any free port). */
    public synchronized PushCenterStandIn start(int httpPort, int tcpPort) throws IOException {
        keys = makeKeys();
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASS);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            tcp = ctx.getServerSocketFactory().createServerSocket();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        tcp.bind(new InetSocketAddress("127.0.0.1", tcpPort));
        Thread acceptor = new Thread(this::acceptLoop, "push-stand-in-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::register);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        try {
            if (tcp != null) {
                tcp.close();
            }
        } catch (IOException ignored) {
        }
        for (Conn c : conns) {
            try {
                c.socket.close();
            } catch (IOException ignored) {
            }
        }
        conns.clear();
    }

    /** A key pair and a self-signed certificate for 127.0.0.1, made by the JDK's keytool. */
    private static KeyStore makeKeys() throws IOException {
        File file = File.createTempFile("push-stand-in", ".p12");
        file.delete();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "push", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", file.getPath(), "-storepass", new String(PASS), "-keypass", new String(PASS))
                .redirectErrorStream(true).start();
        BackendServer.readAll(p.getInputStream());
        try {
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(file)) {
                ks.load(in, PASS);
            }
            return ks;
        } catch (InterruptedException | GeneralSecurityException e) {
            throw new IOException(e);
        } finally {
            file.delete();
        }
    }

    /** A TLS context that trusts this stand-in's certificate (for the app's side). */
    public SSLContext clientContext() throws GeneralSecurityException {
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        try {
            trust.load(null, null);
        } catch (IOException e) {
            throw new GeneralSecurityException(e);
        }
        trust.setCertificateEntry("push", keys.getCertificate("push"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        return ctx;
    }

    public String httpUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public int socketPort() {
        return tcp.getLocalPort();
    }

    private void register(HttpExchange ex) throws IOException {
        String body = new String(BackendServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String apiCode = str(body, "apiCode");
        BackendServer.Account a = backend.accountByApiCode(apiCode);
        Map<String, Object> answer;
        if (a == null) {
            answer = BackendServer.fail(-100, "账户token失效");
        } else {
            String sessionId = UUID.randomUUID().toString().replace("-", "");
            sessions.put(sessionId, a.aid);
            answer = BackendServer.ok(Json.obj("hosts", Arrays.asList("127.0.0.1"),
                    "ports", Arrays.asList(socketPort()), "sessionId", sessionId));
        }
        byte[] out = Json.write(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private void acceptLoop() {
        while (!tcp.isClosed()) {
            try {
                final Conn c = new Conn(tcp.accept());
                conns.add(c);
                Thread t = new Thread(() -> readLoop(c), "push-stand-in-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readLoop(Conn c) {
        try {
            DataInputStream in = new DataInputStream(c.socket.getInputStream());
            while (true) {
                String header = readPart(in);
                String command = readPart(in);
                int commandId = (int) num(header, "commandId");
                if (commandId == 1001) {
                    c.sessionId = str(header, "sessionId");
                    Long aid = sessions.get(c.sessionId);
                    if (aid == null) {
                        send(c, 61001, "{\"errorCode\":204,\"status\":204}");
                        continue;
                    }
                    c.aid = aid;
                    send(c, 61001, "{\"errorCode\":200,\"status\":200}");
                    List<String> queued = waiting.remove(aid);
                    if (queued != null) {
                        for (String m : queued) {
                            deliver(c, m);
                        }
                    }
                } else if (commandId == 1004) {
                    send(c, 61004, "{\"errorCode\":200}");
                } else if (commandId == 1002) {
                    send(c, 61002, "{}");
                    break;
                }
            }
        } catch (IOException ignored) {
            // connection closed
        } finally {
            conns.remove(c);
            try {
                c.socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void onMessage(long toAid, String messageJson) {
        boolean sent = false;
        for (Conn c : conns) {
            if (c.aid == toAid) {
                try {
                    deliver(c, messageJson);
                    sent = true;
                } catch (IOException ignored) {
                }
            }
        }
        if (!sent) {
            waiting.computeIfAbsent(toAid, k -> new CopyOnWriteArrayList<>()).add(messageJson);
        }
    }

    private void deliver(Conn c, String messageJson) throws IOException {
        // the app reads the chat message itself under "message", marked with messageType 3; a
        // notice comes marked already (messageType 1, the notice under "im")
        send(c, 61000, "{\"message\":" + (messageJson.startsWith("{\"messageType\"") ? messageJson
                : "{\"messageType\":3," + messageJson.substring(1)) + "}");
    }

    private static String readPart(DataInputStream in) throws IOException {
        int len = in.readInt();
        byte[] b = new byte[len];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    private static void send(Conn c, int commandId, String command) throws IOException {
        byte[] h = Json.write(Json.obj("sessionId", c.sessionId, "commandId", commandId, "version", "v1.0.0",
                "encode", 0, "encrypt", 0)).getBytes(StandardCharsets.UTF_8);
        byte[] b = command.getBytes(StandardCharsets.UTF_8);
        synchronized (c.out) {
            c.out.writeInt(h.length);
            c.out.write(h);
            c.out.writeInt(b.length);
            c.out.write(b);
            c.out.flush();
        }
    }

    private static long num(String json, String key) {
        Matcher m = Pattern.compile(String.format(NUM.pattern(), key)).matcher(json);
        return m.find() ? Long.parseLong(m.group(1)) : 0;
    }

    private static String str(String json, String key) {
        Matcher m = Pattern.compile(String.format(STR.pattern(), key)).matcher(json);
        return m.find() ? m.group(1) : "";
    }

    /** Accounts with an open socket session (for tests). */
    public List<Long> connectedAccounts() {
        List<Long> list = new ArrayList<>();
        for (Conn c : conns) {
            if (c.aid > 0) {
                list.add(c.aid);
            }
        }
        return list;
    }
}
