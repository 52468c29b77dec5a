package com.calnonia.util;

import android.content.Context;

import com.calnonia.ismpbc.util.EntityCacheController;

/**
 * Work done once after sign-in, off the main thread, so the first pages open quickly: the
 * account's model cache is read from disk and the device id is settled.
 */
public class AppPreloader {

    public static void preload(Context context) {
        EntityCacheController.switchAccountCache();
        KeyboardUtil.getMobileId(context);
    }
}
