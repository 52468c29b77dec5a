package com.calnonia.util;

import com.calnonia.ismpbc.util.EntityCacheController;

/**
 * Drops what a page cached under its key in the current account's model cache, so the next
 * load starts from the server.
 */
public class CacheRemover {

    private static CacheRemover instance;

    public static synchronized CacheRemover getInstance() {
        if (instance == null) {
            instance = new CacheRemover();
        }
        return instance;
    }

    public void remove(String key) {
        EntityCacheController.switchAccountCache().removeModelByKey(key);
    }

    public void removeByKey(String key) {
        remove(key);
    }
}
