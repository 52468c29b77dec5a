package app.chat2;

import android.content.Intent;

import com.calnonia.ismpbc.util.AldeRioCache;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the homes' cached unread counts and tells the room lists to redraw: refresh() posts
 * "WatchRoomFragment_INTENT_REFRESH_DATA" and the main list's refresh. The tab of a home that the
 * user is looking at is remembered (markVisible), and its count is cleared when refreshed.
 */
public class CacheRefresher {

    /** Tabs of a home page: 1 videos, 2 posts. */
    private static final Map<Long, Integer> visibleTabs = new HashMap<>();

    public static int getUnreadCount(long homeId) {
        return AldeRioCache.getInstance().getUnreadFeedCount(homeId);
    }

    /** Only clearing is kept: the count comes from the server otherwise. */
    public static void setUnreadCount(long homeId, int count) {
        if (count <= 0) {
            AldeRioCache.getInstance().clearUnreadFeedCount(homeId);
        }
    }

    public static void markVisible(long homeId, int tab) {
        visibleTabs.put(homeId, tab);
    }

    public static void refresh() {
        EventBus.getDefault().post(new Intent("WatchRoomFragment_INTENT_REFRESH_DATA"));
        EventBus.getDefault().post(new Intent("com.calnonia.action.ACTION_MAIN_RMSG_LIST_DATA_REFRESH"));
    }

    /** The home's tab was shown or left: its unread count is spent, and the lists redraw. */
    public static void refresh(long homeId, int tab) {
        visibleTabs.put(homeId, tab);
        if (getUnreadCount(homeId) > 0) {
            setUnreadCount(homeId, 0);
        }
        refresh();
    }
}
