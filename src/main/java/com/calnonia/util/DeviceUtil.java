package com.calnonia.util;

import android.content.Context;

/** The phone's system and screen. */
public class DeviceUtil {

    /** 2 MIUI, 3 EMUI, 4 Flyme (systems with their own push), 1 any other. */
    public static int getOsType(Context context) {
        switch (OSUtils.getRomType()) {
            case MIUI:
                return 2;
            case EMUI:
                return 3;
            case FLYME:
                return 4;
            default:
                return 1;
        }
    }

    public static void copyToClipboard(Context context, String text) {
        KeyboardUtil.copyText(context, text);
    }

    public static int getScreenWidth(Context context) {
        return KeyboardUtil.getScreenWidth(context);
    }
}
