package com.calnonia.ismpbc.util;

import android.text.TextUtils;

import com.calnonia.core.model.AbsModel;
import com.calnonia.ismpbc.model.Channel;

/**
 * Unread rmsg counts of the followed channels, as the cached channels hold them. An empty
 * channel id stands for all followed channels.
 */
public class RmsgUnreadCounter {

    private static final RmsgUnreadCounter instance = new RmsgUnreadCounter();

    public static RmsgUnreadCounter getInstance() {
        return instance;
    }

    private static long parseId(String channelId) {
        try {
            return Long.parseLong(channelId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // Asks the server for the channel again, which refreshes its unread count in the cache.
    public void fetchUnreadCounts(String channelId) {
        EntityCacheController cache = EntityCacheController.switchAccountCache();
        if (TextUtils.isEmpty(channelId)) {
            for (AbsModel model : cache.getFollowedChannels().values()) {
                cache.refreshChannel(model.getId());
            }
        } else if (parseId(channelId) > 0) {
            cache.refreshChannel(parseId(channelId));
        }
    }

    public int getUnreadCounts(String channelId) {
        long id = TextUtils.isEmpty(channelId) ? 0 : parseId(channelId);
        int count = 0;
        for (AbsModel model : EntityCacheController.switchAccountCache().getFollowedChannels().values()) {
            if (model instanceof Channel && (id == 0 || model.getId() == id)) {
                count += ((Channel) model).getUnReadRmsgCount();
            }
        }
        return count;
    }
}
