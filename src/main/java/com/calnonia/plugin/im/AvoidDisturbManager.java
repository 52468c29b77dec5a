/*
 * Keeps a per-user table of boolean do-not-disturb flags, keyed by chat and type, in a static map
 * backed by a file in the logged-in user's directory. getInstance compares the current login id
 * with cachedUid and reloads the map when they differ, so a held instance always works on
 * whichever user's map was last loaded. setAvoid stores one flag and then writes the whole map
 * back to that user's file.
 */
package com.calnonia.plugin.im;

import android.content.Context;

import app.account.BaseApplication;
import com.calnonia.util.FileUtil;

import java.util.HashMap;

public class AvoidDisturbManager {

    private static AvoidDisturbManager instance = new AvoidDisturbManager();
    private static HashMap<String, Boolean> avoidMap;
    private static long cachedUid = 0;

    private AvoidDisturbManager() {
        avoidMap = new HashMap<>();
        cachedUid = BaseApplication.getInstance().getUserId();
        loadMap();
    }

    /**
     * A positive groupId gives a group key that ignores uid; otherwise the key is a single-chat
     * key. For example, uid 7, groupId 0, type 2 gives "7_0_2", and groupId 5, type 2 gives
     * "0_5_2" whatever the uid.
     */
    private String buildKey(long uid, long groupId, int type) {
        return groupId > 0 ? "0_" + groupId + "_" + type : uid + "_0_" + type;
    }

    public static AvoidDisturbManager getInstance() {
        if (cachedUid != BaseApplication.getInstance().getUserId()) {
            cachedUid = BaseApplication.getInstance().getUserId();
            loadMap();
        }
        return instance;
    }

    /**
     * Reads the file of cachedUid. A null result starts avoidMap empty.
     */
    private static void loadMap() {
        HashMap<String, Boolean> map = (HashMap<String, Boolean>) FileUtil.readObject(
                FileUtil.getUserDir(BaseApplication.getInstance(), cachedUid) + "avoidDisturbManager_1");
        if (map != null) {
            avoidMap = map;
        } else {
            avoidMap = new HashMap<>();
        }
    }

    private static void saveMap(Context context) {
        FileUtil.writeUserObject(context, "avoidDisturbManager_1",
                cachedUid, avoidMap);
    }

    public void setAvoid(long uid, long groupId, int type, boolean isAvoid) {
        String key = buildKey(uid, groupId, type);
        // Both true and false are stored, so turning a flag off leaves an entry instead of
        // removing one; the file is then rewritten for cachedUid.
        avoidMap.put(key, isAvoid);
        saveMap(BaseApplication.getInstance());
    }
}
