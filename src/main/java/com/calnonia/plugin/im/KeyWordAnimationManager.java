/*
 * Scans message text for fixed keywords and records, per chat, the list of picture drawables those
 * keywords map to. The record is kept in a static map loaded per user from a file. loadForUser
 * must run before triggerKeyWordAnimation, because the map is null until it is loaded. When new
 * pictures are added, the map is saved in the background and an intent is posted on the default
 * EventBus.
 */
package com.calnonia.plugin.im;

import android.content.Context;
import android.content.Intent;

import app.res2.DrawableIds;
import com.calnonia.util.FileUtil;
import task.TaskScheduler;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class KeyWordAnimationManager {

    private static KeyWordAnimationManager instance = new KeyWordAnimationManager();
    /**
     * Several keywords share one drawable, such as the four English phrases, and matching is a
     * case-sensitive substring test, so "I Miss You" matches none of them.
     */
    private final HashMap<String, Integer> keyWordPicMap;
    /**
     * Keyed by "friendUid_groupId"; each value lists drawable ids without repeats.
     */
    private static HashMap<String, ArrayList<Integer>> cachedAnimations;
    /**
     * Owner of cachedAnimations; saveAnimations writes the map under this user.
     */
    private static long cachedUid;

    private KeyWordAnimationManager() {
        keyWordPicMap = new HashMap();
        keyWordPicMap.put("生日快乐", DrawableIds.key_word_pic_gift);
        keyWordPicMap.put("恭喜发财", DrawableIds.key_word_pic_money);
        keyWordPicMap.put("我想你了", DrawableIds.key_word_pic_2_hearts);
        keyWordPicMap.put("想你了", DrawableIds.key_word_pic_2_hearts);
        keyWordPicMap.put("i miss you", DrawableIds.key_word_pic_2_hearts);
        keyWordPicMap.put("i miss u", DrawableIds.key_word_pic_2_hearts);
        keyWordPicMap.put("miss you", DrawableIds.key_word_pic_2_hearts);
        keyWordPicMap.put("miss u", DrawableIds.key_word_pic_2_hearts);
        keyWordPicMap.put("我爱你", DrawableIds.key_word_pic_big_heart);
        keyWordPicMap.put("么么哒", DrawableIds.key_word_pic_kiss);
        keyWordPicMap.put("嫁给我", DrawableIds.key_word_pic_ring);
        keyWordPicMap.put("年年有余", DrawableIds.key_word_pic_cash);
        keyWordPicMap.put("花开富贵", DrawableIds.key_word_pic_flower);
        keyWordPicMap.put("药不能停", DrawableIds.key_word_pic_pill);
        keyWordPicMap.put("恭喜", DrawableIds.key_word_pic_congratulation);
    }

    private static synchronized HashMap<String, ArrayList<Integer>> getAnimationMap() {
        return cachedAnimations;
    }

    private synchronized static HashMap<String, ArrayList<Integer>> copyAnimationMap() {
        // A shallow clone, so the writer gets a separate map while the ArrayList values stay
        // shared with the live one.
        return (HashMap<String, ArrayList<Integer>>) getAnimationMap().clone();
    }

    /**
     * A uid of 0 gets a fresh empty map on every call and resets cachedUid to 0. A new uid
     * reads that user's file, or starts empty when nothing is read. The same uid keeps the cache
     * and only fills it in when it is null.
     */
    public static KeyWordAnimationManager loadForUser(Context context, long uid) {
        if (uid == 0) {
            cachedUid = 0;
            cachedAnimations = new HashMap<>();
        } else if (cachedUid != uid) {
            cachedUid = uid;
            HashMap animations = (HashMap) FileUtil.readObject(FileUtil.getUserDir(context, uid) + "keyWordAnimationManager1");
            if (animations != null) {
                cachedAnimations = animations;
            } else {
                cachedAnimations = new HashMap<>();
            }
        } else if (cachedAnimations == null) {
            cachedAnimations = new HashMap<>();
        }
        return instance;
    }

    private static void saveAnimations(final Context context) {
        // The uid is taken when the save is scheduled, so a user switch before the task runs still
        // writes to the earlier user. The map copy, though, is made when the task runs.
        final long uid = cachedUid;
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                FileUtil.writeUserObject(context,
                        "keyWordAnimationManager1", uid, copyAnimationMap());
            }
        };
        TaskScheduler.getInstance().execute(103, runnable);
    }

    public void triggerKeyWordAnimation(Context context, long friendUid, long groupId, String content) {
        // For example, friendUid 42 and groupId 0 give the key "42_0".
        String key = friendUid + "_" + groupId;
        ArrayList<Integer> resList = getAnimationMap().get(key);
        // A fresh list is kept only if a keyword matches; otherwise nothing is stored.
        if (resList == null) {
            resList = new ArrayList<>();
        }

        boolean isChanged = false;
        // Overlapping keywords can both match: "恭喜发财" also contains "恭喜" and adds two pictures.
        // "我想你了" matches "我想你了" and "想你了", but both map to one drawable, so it is added once.
        // HashMap key order sets the order in which new ids are appended.
        for (String keyWord : keyWordPicMap.keySet()) {
            if (content.contains(keyWord) && !resList.contains(keyWordPicMap.get(keyWord))) {
                resList.add(keyWordPicMap.get(keyWord));
                isChanged = true;
            }
        }
        // The event and the save happen only when at least one new picture was added, so repeating
        // a keyword in the same chat triggers nothing.
        if (isChanged) {
            getAnimationMap().put(key, resList);
            EventBus.getDefault().post(new Intent("com.calnonia.lx.help.group.ACTION_RECEIVE_KEY_WORD_ANIMATION"));
            saveAnimations(context);
        }
    }
}
