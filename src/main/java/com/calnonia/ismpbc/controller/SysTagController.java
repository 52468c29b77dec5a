package com.calnonia.ismpbc.controller;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * Heat (how much it is used) of the system tags, as last reported by the server.
 */
public class SysTagController {

    private static final SysTagController instance = new SysTagController();

    private final HashMap<String, Integer> heats = new HashMap<String, Integer>();

    public static SysTagController getInstance() {
        return instance;
    }

    public synchronized void setTagHeat(String tag, int heat) {
        heats.put(tag, heat);
    }

    // 0 for an empty or unknown tag.
    public synchronized int getTagHeat(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return 0;
        }
        Integer heat = heats.get(tag);
        return heat == null ? 0 : heat;
    }
}
