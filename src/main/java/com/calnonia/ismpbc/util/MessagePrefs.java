/*
 * Stores the id of the latest feed message in a private preferences file kept for each user.
 */
package com.calnonia.ismpbc.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.account.BaseApplication;

/**
 *
 * 最新提醒Preference文件，用于保存最新id信息
 */
public class MessagePrefs {
    /**
     * Built once, when the class initialises, from the user id at that moment; if the user changes
     * later in the same process, writes still go to the first user's file.
     */
    public static final String newestMsgPrefName=
            "msg_newest"+ BaseApplication.getInstance().getUserId();


    public static void saveLastFeedId(Context ctx,long id){
        SharedPreferences prefs =ctx.getSharedPreferences(newestMsgPrefName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String key="msg_last.feed.id";
        editor.putLong(key, id);
        // commit writes synchronously and its success result is ignored.
        editor.commit();
    }
}
