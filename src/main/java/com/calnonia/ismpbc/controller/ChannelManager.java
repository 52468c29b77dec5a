package com.calnonia.ismpbc.controller;

import android.text.TextUtils;

import com.calnonia.core.model.AbsModel;
import com.calnonia.ismpbc.model.Channel;
import com.calnonia.ismpbc.util.EntityCacheController;

/**
 * Looks up channels of the signed-in account by their tag.
 */
public class ChannelManager {

    private static final ChannelManager instance = new ChannelManager();

    public static ChannelManager getInstance() {
        return instance;
    }

    /**
     * The type of the followed or administered channel carrying this tag; 0 when none does.
     */
    public int getChannelType(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return 0;
        }
        EntityCacheController cache = EntityCacheController.switchAccountCache();
        for (AbsModel model : cache.getFollowedChannels().values()) {
            if (model instanceof Channel && tag.equals(((Channel) model).getTag())) {
                return ((Channel) model).getType();
            }
        }
        for (AbsModel model : cache.getAdminChannels().values()) {
            if (model instanceof Channel && tag.equals(((Channel) model).getTag())) {
                return ((Channel) model).getType();
            }
        }
        return 0;
    }
}
