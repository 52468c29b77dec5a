/*
 * Builds the content-provider URI for the IM table from the authority in a string resource, with
 * getUri as an alias.
 */
package com.calnonia.plugin.im;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import app.res2.ResStrings;

public class ImDbUri implements BaseColumns {

    public static Uri getImUri(Context context) {
        return Uri.parse("content://" + context.getResources().getString(ResStrings.authorities_im) + "/t_im");
    }


    public static Uri getUri(Context context) {
        return getImUri(context);
    }
}
