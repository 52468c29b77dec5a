package app.config;

/**
 * Addresses of the app's own backend and of the pages it links to. All of them come from one
 * setting that points at this machine: the system property {@code app.server.url} (or the
 * environment variable {@code APP_SERVER_URL}), default {@code http://127.0.0.1:18080/}, where the
 * backend stand-in listens. {@code app.server.env} selects the environment (1, 2, 3, 4, other) and
 * {@code app.server.debug} the debug flag.
 */
public class ServerUrls {
    public static final String SERVER_URL_KEY = "app.server.url";
    public static final String ENV_KEY = "app.server.env";
    public static final String DEBUG_KEY = "app.server.debug";
    public static final int DEFAULT_PORT = 18080;

    public static final int env = readInt(ENV_KEY, 0);
    public static final boolean isDebug = Boolean.parseBoolean(read(DEBUG_KEY, "false"));

    /** API root with the trailing slash: baseUrlSlash + "account/login". */
    public static final String baseUrlSlash = withSlash(read(SERVER_URL_KEY, "http://127.0.0.1:" + DEFAULT_PORT + "/"));
    /** API root without the trailing slash: baseUrl + "/room/getRoom". */
    public static final String baseUrl = baseUrlSlash.substring(0, baseUrlSlash.length() - 1);
    public static final String BASE_URL = baseUrlSlash;
    /** Prefix of server-relative media paths (no trailing slash). */
    public static final String apiBaseUrl = baseUrl;
    public static final String API_BASE_URL = baseUrl;
    /** Media domain (no trailing slash). */
    public static final String domainUrl = noSlash(read("app.server.domain", baseUrl));
    public static final String DOMAIN_URL = domainUrl;
    public static final String secureDomainUrl = domainUrl;
    public static final String FILE_SERVER = domainUrl;
    public static final String FILE_HOST = domainUrl;
    /** Host of the H5 pages (no trailing slash): hostUrl + "/portal/invite-code/index.html". */
    public static final String hostUrl = noSlash(read("app.server.web", baseUrl));
    /** The map host that serves static map images (staticimage?...). */
    public static final String mapUrl = noSlash(read("app.map.url", baseUrl));
    public static final String WEB_HOST = hostUrl;
    public static final String h5BaseUrl = hostUrl + "/";

    public static final String shareUrl = hostUrl + "/share/post.html?postId=";
    public static final String SHARE_URL = hostUrl + "/share/record.html?pointId=";
    public static final String videoChatUrl = hostUrl + "/share/videoChat.html?postId=";
    public static final String quanliaoDetailUrl = hostUrl + "/share/bestIm.html?postId=";
    /** String.format patterns: (rmsgId, accountId), (articleId), (articleId, level), (articleId, commentId), (key). */
    public static final String rmShareUrl = hostUrl + "/rm/share/index.html?id=%d&shareAccountId=%d";
    public static final String articleUrl = hostUrl + "/article/index.html?id=%d";
    public static final String articleLevelUrl = hostUrl + "/article/index.html?id=%d&level=%d";
    public static final String commentUrl = hostUrl + "/article/comment.html?articleId=%d&commentId=%d";
    public static final String selectedCommentUrl = hostUrl + "/article/selected.html?key=%s";

    /** WeChat app credentials: only from the setting, never in the code. */
    public static final String wxAppId = read("app.wx.appId", "");
    public static final String wxAppSecret = read("app.wx.appSecret", "");

    /** appType of a comment target: A for feed / best-IM posts, B for home posts and face-chat videos. */
    public static final int statusCodeA = 10002;
    public static final int statusCodeB = 10003;

    public static String read(String key, String def) {
        String v = null;
        try {
            v = System.getProperty(key);
            if (v == null || v.length() == 0) {
                v = System.getenv(key.toUpperCase().replace('.', '_'));
            }
        } catch (SecurityException e) {
            v = null;
        }
        return v == null || v.length() == 0 ? def : v;
    }

    private static int readInt(String key, int def) {
        try {
            return Integer.parseInt(read(key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }

    private static String noSlash(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
