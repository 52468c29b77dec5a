/*
 * Builds the cache key for an IM list from user id, module and limit, and holds one shared
 * red-point view.
 */
package com.calnonia.core.controller;

import com.calnonia.core.widget.view.CusRedPointCleanerView;

public class ImListKeys {
    /**
     * Static, so every caller sees the same instance until another assignment replaces it.
     */
    public static CusRedPointCleanerView redPointView;

    public static String buildListKey(long imUid, long module, int limit) {
        return "IM.LIST$" + imUid + "_" + module + "_" + limit;
    }
}
