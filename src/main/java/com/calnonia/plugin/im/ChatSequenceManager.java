/*
 * Keeps, per chat, the latest message time seen in this process, and hands out the next sequence
 * number for a chat from it. Group chats use the key "gid_0" and single chats "0_uid", so the two
 * kinds never collide. Nothing is persisted.
 */
package com.calnonia.plugin.im;

import java.util.HashMap;

/**
 * Record local message time table
 */
public class ChatSequenceManager {
    private static HashMap<String, Long> lastTimeMap = new HashMap<String, Long>();

    public static String buildGroupKey(long gid) {
        return gid + "_0";
    }

    public static String buildSingleKey(long uid) {
        return "0_" + uid;
    }

    public static long nextSequence(String key) {
        Long lastTime = lastTimeMap.get(key);
        // A chat with no recorded time starts from the wall clock. Otherwise the last time plus 1
        // is returned, e.g. 1000 gives 1001. Nothing is recorded here, so two calls without a
        // recordMessageTime between them return the same value.
        if (lastTime == null) {
            return System.currentTimeMillis();
        } else {
            return lastTime + 1;
        }
    }

    public static long nextGroupSequence(long gid) {
        return nextSequence(buildGroupKey(gid));
    }

    public static long nextSingleSequence(long uid) {
        return nextSequence(buildSingleKey(uid));
    }

    public static void recordMessageTime(IM im) {
        // A positive group id picks the group key; anything else is treated as a single chat with
        // the other user's uid.
        if (im.getImGroupId() > 0) {
            putLastTime(buildGroupKey(im.getImGroupId()), im.getDate());
        } else {
            putLastTime(buildSingleKey(im.getSingleChatUid()), im.getDate());
        }
    }

    /** Takes in a message being shown: its time becomes the chat's latest, if later. */
    public static void normalize(IM im) {
        if (im != null && im.getDate() > 0) {
            recordMessageTime(im);
        }
    }

    public static void putLastTime(String key, long time) {
        Long lastTime = lastTimeMap.get(key);
        // Keeps the maximum: recording 900 after 1000 leaves 1000, recording 1200 replaces it.
        if (lastTime == null) {
            lastTimeMap.put(key, time);
        } else {
            if (lastTime < time) {
                lastTimeMap.put(key, time);
            }
        }
    }
}
