package app.config;

/**
 * Builds the app's own action URIs, e.g. buildActionUri("ismpbc_contacts", "detail") gives
 * "lianxi_ismpbc://ismpbc_contacts/detail".
 */
public class ActionUri {
    public static final String SCHEME_PREFIX = "lianxi_";

    public static String buildActionUri(String host, String path) {
        int cut = host.indexOf('_');
        String app = cut > 0 ? host.substring(0, cut) : host;
        return SCHEME_PREFIX + app + "://" + host + "/" + path;
    }
}
