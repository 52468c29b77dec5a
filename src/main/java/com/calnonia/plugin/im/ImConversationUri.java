/*
 * Builds the content URI of the conversation table by joining the authority string from resources
 * with the t_im_conversation path; getUri returns the same URI.
 */
package com.calnonia.plugin.im;

import android.content.Context;
import android.net.Uri;

import app.res2.ResStrings;

/**
 * 返回会话表的 Content URI
 */
public class ImConversationUri {
    public static Uri getConversationUri(Context context) {
        return Uri.parse("content://" + context.getResources().getString(ResStrings.authorities_im) + "/t_im_conversation");
    }

    public static Uri getUri(Context context) {
        return getConversationUri(context);
    }
}
