package manager;

import android.webkit.CookieManager;

/**
 * Process-wide web state shared by every web screen: cookies are accepted and written through
 * to storage before a page opens, so sessions set by one page are seen by the next.
 */
public class GlobalStateManager {
    private static final GlobalStateManager INSTANCE = new GlobalStateManager();

    public static GlobalStateManager getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        try {
            CookieManager cookies = CookieManager.getInstance();
            cookies.setAcceptCookie(true);
            cookies.flush();
        } catch (Exception e) {
            // No WebView provider (for example while it is being updated): nothing to refresh.
        }
    }
}
